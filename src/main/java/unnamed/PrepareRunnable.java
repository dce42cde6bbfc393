/*
 * Runs on a worker thread and asks the activity to prepare a runtime in the home folder. Any
 * exception becomes false. The Boolean is then posted to the main thread, and the method result is
 * answered from there.
 */
package unnamed;

import app.dravonor.sosu_music.MainActivity;

import java.io.File;

/** Prepares the runtime under the given home off the main thread and answers on the main thread. */
@SuppressWarnings("all")
public final class PrepareRunnable implements Runnable {
   public final MainActivity activity;
   public final String home;
   public final MethodResult result;

   public PrepareRunnable(MainActivity activity, String home, MethodResult result) {
      this.activity = activity;
      this.home = home;
      this.result = result;
   }

   @Override
   public final void run() {
      boolean prepared;
      try {
         prepared = this.activity.prepareRuntime(new File(this.home));
      } catch (Exception e) {
         prepared = false;
      }

      // Boxed into an effectively final local so that the posted lambda can capture it.
      Boolean answer = prepared;
      this.activity.runOnUiThread(() -> this.result.success(answer));
   }
}
