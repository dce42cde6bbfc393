/*
 * Drives MainActivity under Robolectric through its channel, as the Dart side would, and checks
 * each answer along with what Android records: started activities, broadcasts, permission
 * requests, locks and install sessions. Most methods answer synchronously and go through call.
 * Permission requests and runtime preparation answer later on the main thread, so they go through
 * send and then await. Each test builds a fresh activity with start, and shadows set the device
 * state that a method reads before it is called.
 */
package app.dravonor.sosu_music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

import unnamed.MessageChannel;

/** The app's jobs, called through the channel that MainActivity registers, as the Dart UI calls them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so that tests can deliver new intents to the running activity and destroy it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start(String link) {
        // A null link still gives a VIEW intent, only without data.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link))).setup();
        activity = controller.get();
    }

    /**
     * Answers the raw reply, which may still be unanswered or may be marked not implemented.
     */
    private MessageChannel.Reply send(String method, Object arguments) {
        return activity.channel.receive(method, arguments);
    }

    /**
     * For methods that answer synchronously; the assertion message names the method that did not.
     */
    private Object call(String method, Object arguments) {
        MessageChannel.Reply reply = send(method, arguments);
        assertTrue(method + " answers at once", reply.answered);
        return reply.value;
    }

    /** Waits for an answer that comes later on the main thread. */
    private Object await(MessageChannel.Reply reply) throws InterruptedException {
        // Polls for up to about five seconds, 500 rounds of 10 ms, and idles the paused main
        // looper each round so that answers posted to it run.
        for (int i = 0; i < 500 && !reply.answered; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(reply.answered);
        return reply.value;
    }

    /**
     * Pops the next activity start that the app recorded, or null if there is none; each start is
     * seen only once.
     */
    private Intent nextStarted() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    /**
     * The shadow package manager, used to fake the permission rationale, the install permission
     * and which activities resolve.
     */
    private ShadowPackageManager packages() {
        return shadowOf(activity.getPackageManager());
    }

    /**
     * The link the activity started with is handed out by takeLink once and then cleared, so a
     * second call answers null.
     */
    @Test
    public void startingLinkWaitsForTakeLinkOnce() {
        start("sosu://room/42");
        assertEquals("sosu://room/42", call("takeLink", null));
        assertNull(call("takeLink", null));
    }

    /**
     * Only a custom-scheme link that arrives in a later intent is pushed to Dart, as a link call
     * whose arguments are the link string. A web link, at start or later, and a non-VIEW intent
     * are dropped, and the web start link is not kept for takeLink either.
     */
    @Test
    public void laterLinkIsSentToDartAndOtherIntentsAreIgnored() {
        start("https://example.org/room");
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sosu://join/7")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/x")));
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertNull(call("takeLink", null));
        assertEquals(1, activity.channel.sent.size());
        assertEquals("link", activity.channel.sent.get(0).method);
        assertEquals("sosu://join/7", activity.channel.sent.get(0).arguments);
    }

    /**
     * A request is answered when Android delivers the permission result, not when it is made.
     * While it is pending, another request answers pending at once instead of asking again, and a
     * result with a different request code is ignored. Once the permission is already granted,
     * hasAudioAccess is true and a request answers granted without asking.
     */
    @Test
    public void audioAccessIsAskedOnceAndAnsweredWhenAndroidReplies() {
        start(null);
        assertEquals(false, call("hasAudioAccess", null));
        MessageChannel.Reply first = send("requestAudioAccess", null);
        assertFalse(first.answered);
        assertEquals(4711, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("pending", call("requestAudioAccess", null));
        activity.onRequestPermissionsResult(1, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(first.answered);
        activity.onRequestPermissionsResult(4711, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("granted", first.value);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        assertEquals(true, call("hasAudioAccess", null));
        assertEquals("granted", call("requestAudioAccess", null));
    }

    /**
     * A refusal answers blocked when Android would show no rationale and denied when it would; an
     * empty grant array counts as a refusal.
     */
    @Test
    public void refusedAudioAccessIsDeniedWhileARationaleShowsElseBlocked() {
        start(null);
        MessageChannel.Reply blocked = send("requestAudioAccess", null);
        activity.onRequestPermissionsResult(4711, new String[0], new int[0]);
        assertEquals("blocked", blocked.value);
        packages().setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO, true);
        MessageChannel.Reply denied = send("requestAudioAccess", null);
        activity.onRequestPermissionsResult(4711, new String[0], new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("denied", denied.value);
    }

    /**
     * Preparation answers true later, once the runtime is unpacked with its encodings package,
     * version file and ca.pem. An extra file survives a second call, so a runtime that is complete
     * and current is left alone. A missing encodings init file or a different version string wipes
     * the folder, extra file included, and installs again. Without a home argument the call
     * answers false at once.
     */
    @Test
    public void preparePythonInstallsTheBundledRuntimeOnce() throws Exception {
        start(null);
        File home = new File(activity.getFilesDir(), "python");
        assertEquals(true, await(send("preparePython", Map.of("home", home.getPath()))));
        File init = new File(home, "lib/python3.12/encodings/__init__.py");
        assertTrue(init.exists());
        assertEquals("3.12.4", Files.readString(new File(home, "version.txt").toPath()));
        assertTrue(new File(home, "ca.pem").exists());

        File kept = new File(home, "kept");
        assertTrue(kept.createNewFile());
        assertEquals(true, await(send("preparePython", Map.of("home", home.getPath()))));
        assertTrue("a current runtime is left alone", kept.exists());

        assertTrue(init.delete());
        assertEquals(true, await(send("preparePython", Map.of("home", home.getPath()))));
        assertFalse("a runtime without encodings is reinstalled", kept.exists());
        assertTrue(init.exists());

        assertTrue(kept.createNewFile());
        Files.writeString(new File(home, "version.txt").toPath(), "3.11.9");
        assertEquals(true, await(send("preparePython", Map.of("home", home.getPath()))));
        assertFalse("another version is reinstalled", kept.exists());
        assertEquals("3.12.4", Files.readString(new File(home, "version.txt").toPath()));

        assertEquals(false, call("preparePython", Map.of()));
    }

    /**
     * Each lock call takes a one-entry map whose boolean holds or releases the lock, and it
     * answers true. Destroying the activity releases every lock that is still held, including one
     * taken again after a release.
     */
    @Test
    public void locksAreTakenReleasedAndFreedWithTheActivity() {
        start(null);
        assertEquals(true, call("wifiLock", Map.of("", true)));
        assertEquals(true, call("multicastLock", Map.of("", true)));
        assertTrue(activity.wifiLock.isHeld());
        assertTrue(activity.multicastLock.isHeld());
        assertEquals(true, call("wifiLock", Map.of("", false)));
        assertFalse(activity.wifiLock.isHeld());
        call("wifiLock", Map.of("", true));
        controller.destroy();
        assertFalse(activity.wifiLock.isHeld());
        assertFalse(activity.multicastLock.isHeld());
    }

    /**
     * The session id is non-zero and stays the same across calls. Opening is broadcast once, and
     * closing is broadcast on destroy with the same id, so there are exactly two broadcasts.
     */
    @Test
    public void audioSessionIsOpenedOnceAndClosedWithTheActivity() {
        start(null);
        int session = (Integer) call("audioSession", null);
        assertNotEquals(0, session);
        assertEquals(session, call("audioSession", null));
        controller.destroy();
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION, sent.get(0).getAction());
        assertEquals(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION, sent.get(1).getAction());
        assertEquals(session, sent.get(1).getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0));
    }

    /**
     * With no output devices reported, the answer is the speaker with an empty name; wired
     * headphones beside the speaker become the named output.
     */
    @Test
    public void audioOutputNamesTheSpeakerOrThePreferredOutput() {
        start(null);
        assertEquals(Map.of("kind", "speaker", "name", ""), call("audioOutput", null));
        AudioManager audio = activity.getSystemService(AudioManager.class);
        shadowOf(audio).setOutputDevices(List.of(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build(),
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build()));
        assertEquals("wired", ((Map<?, ?>) call("audioOutput", null)).get("kind"));
    }

    /**
     * Without a device-name setting, the answer joins maker and model with the maker's first
     * letter capitalised, so acme and Tab 9 give Acme Tab 9. A device name that is set wins and is
     * trimmed.
     */
    @Test
    public void deviceNameComesFromSettingsElseMakerAndModel() {
        start(null);
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("Tab 9");
        assertEquals("Acme Tab 9", call("deviceName", null));
        Settings.Global.putString(activity.getContentResolver(), "device_name", "  Kitchen  ");
        assertEquals("Kitchen", call("deviceName", null));
    }

    /**
     * batteryUnrestricted mirrors whether power optimizations are ignored for this package. With
     * activity checks off, both screens start directly. With checks on and nothing resolvable,
     * openBatterySettings answers false; once app details resolve, requestBatteryUnrestricted
     * falls back to them and answers true.
     */
    @Test
    public void batteryScreensOpenOrFallBackToAppSettings() {
        start(null);
        assertEquals(false, call("batteryUnrestricted", null));
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        assertEquals(true, call("batteryUnrestricted", null));

        assertEquals(true, call("requestBatteryUnrestricted", null));
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, nextStarted().getAction());
        assertEquals(true, call("openBatterySettings", null));
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, nextStarted().getAction());

        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(false, call("openBatterySettings", null));
        resolveAppSettings();
        assertEquals(true, call("requestBatteryUnrestricted", null));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
    }

    /**
     * Registers a settings activity for the app-details intent with this package's data, so that
     * it resolves once Robolectric checks started activities.
     */
    private void resolveAppSettings() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = packages().addActivityIfNotPresent(new ComponentName("android.settings", "Details"));
        packages().addResolveInfoForIntent(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())), info);
    }

    /**
     * hasAutostart depends on the maker: it is true for the first maker set and false for the
     * second. openAutostart is not gated by it. With the second maker set, it still starts the
     * security-centre screen while activities go unchecked, and it falls back to app details once
     * only those resolve.
     */
    @Test
    public void autostartOpensTheMakersScreenElseAppSettings() {
        start(null);
        ShadowBuild.setManufacturer("Redmi");
        assertEquals(true, call("hasAutostart", null));
        ShadowBuild.setManufacturer("Google");
        assertEquals(false, call("hasAutostart", null));

        assertEquals(true, call("openAutostart", null));
        assertEquals("com.miui.securitycenter", nextStarted().getComponent().getPackageName());
        shadowOf(activity.getApplication()).checkActivities(true);
        resolveAppSettings();
        assertEquals(true, call("openAutostart", null));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
    }

    /**
     * The app-details screen opens for this package, with the package named in a package: URI.
     */
    @Test
    public void openAppSettingsShowsTheAppsDetails() {
        start(null);
        assertEquals(true, call("openAppSettings", null));
        Intent opened = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:app.dravonor.sosu_music", opened.getDataString());
    }

    /**
     * installUpdate answers missing when there is no path or the file does not exist. When the app
     * may not request installs, it answers permission and opens the unknown-sources screen.
     * Otherwise it answers an empty string, and after the main looper runs there is one install
     * session; a status without pending user action starts no activity.
     */
    @Test
    public void installUpdateCommitsASessionOnceInstallsAreAllowed() throws Exception {
        start(null);
        assertEquals("missing", call("installUpdate", Map.of()));
        File apk = new File(activity.getCacheDir(), "update.apk");
        assertEquals("missing", call("installUpdate", Map.of("path", apk.getPath())));
        Files.write(apk.toPath(), new byte[] {1, 2, 3});

        packages().setCanRequestPackageInstalls(false);
        assertEquals("permission", call("installUpdate", Map.of("path", apk.getPath())));
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStarted().getAction());

        packages().setCanRequestPackageInstalls(true);
        assertEquals("", call("installUpdate", Map.of("path", apk.getPath())));
        shadowOf(Looper.getMainLooper()).idle();
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        assertEquals(1, installer.getAllSessions().size());
        assertNull("the status without user action starts nothing", nextStarted());
    }

    /**
     * The update receiver ignores every status except pending user action, even when a
     * confirmation intent is attached. For that status it starts the carried intent with
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from outside an
     * activity. The looper is idled after each broadcast so that the receiver runs.
     */
    @Test
    public void updateReceiverStartsTheConfirmationOnlyForPendingUserAction() {
        start(null);
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        activity.sendBroadcast(new Intent(activity, UpdateReceiver.class)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
        activity.sendBroadcast(new Intent(activity, UpdateReceiver.class)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = nextStarted();
        assertEquals(confirm.getAction(), started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * musicFolder ends in Music and nativeLibraryDir is the app's own; moveToBack answers true,
     * and an unknown method is marked not implemented rather than answered.
     */
    @Test
    public void foldersBackgroundAndUnknownMethods() {
        start(null);
        assertTrue(((String) call("musicFolder", null)).endsWith("Music"));
        assertEquals(activity.getApplicationInfo().nativeLibraryDir, call("nativeLibraryDir", null));
        assertEquals(true, call("moveToBack", null));
        assertTrue(send("noSuchMethod", null).notImplemented);
    }
}
