/*
 * setup() takes the activity through create, start and resume, and then its channel is called
 * directly with each parsed call. Answers posted to the main thread run only when the paused
 * looper is idled, so each call is polled. Calls that the app pushed toward Dart are printed once
 * each, using a count that carries over from one call to the next.
 */
package app.dravonor.sosu_music;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.MessageChannel;
import unnamed.MethodCall;

/**
 * The start command (see README.md), not a test: launches MainActivity under Robolectric with an
 * intent whose link is -Dlink, then plays the Dart UI's part. It sends each call of -Dcalls through
 * the channel that MainActivity registered and prints each answer and each call that the app sent
 * to the Dart side. Calls are separated by ';', each a method name, then optionally a space and
 * key=value pairs separated by ','; true and false are sent as Booleans.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws InterruptedException {
        String link = System.getProperty("link", "");
        // An unset or empty link starts the activity as a plain launch with no data.
        Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        int shown = 0;
        for (String text : System.getProperty("calls", "").split(";")) {
            String[] call = text.trim().split(" ", 2);
            // Skips empty entries, such as the one an unset property leaves or the one between two
            // adjacent ';'.
            if (call[0].isEmpty()) continue;
            // Stays null, not an empty map, when the call has no argument part.
            Map<String, Object> arguments = null;
            if (call.length > 1) {
                arguments = new LinkedHashMap<>();
                for (String pair : call[1].split(",")) {
                    // Only the first '=' splits, so x=a=b gives key x and value a=b; a pair
                    // without '=' gets an empty value.
                    String[] entry = pair.split("=", 2);
                    String value = entry.length > 1 ? entry[1] : "";
                    // Only exact lowercase true or false become Booleans; numbers stay strings.
                    arguments.put(entry[0], value.equals("true") || value.equals("false") ? Boolean.valueOf(value) : value);
                }
            }
            MessageChannel.Reply reply = activity.channel.receive(call[0], arguments);
            // Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so
            // that posted answers can run.
            for (int i = 0; i < 500 && !reply.answered; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A call that is still unanswered after the wait is printed as pending rather than
            // failing the run.
            System.out.println(call[0] + " -> " + (reply.notImplemented ? "not implemented"
                    : reply.answered ? reply.value : "no answer yet"));
            for (; shown < activity.channel.sent.size(); shown++) {
                MethodCall sent = activity.channel.sent.get(shown);
                System.out.println("sent to Dart: " + sent.method + " " + sent.arguments);
            }
        }
    }
}
