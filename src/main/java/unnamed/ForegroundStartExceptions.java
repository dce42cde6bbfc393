/*
 * Lets callers check whether an IllegalStateException is the platform's refusal to start a
 * foreground service, and cast it to that narrower type.
 */
package unnamed;

import android.app.ForegroundServiceStartNotAllowedException;

@SuppressWarnings("all")
public abstract class ForegroundStartExceptions {
   public static ForegroundServiceStartNotAllowedException asForegroundStartException(IllegalStateException e) {
      return (ForegroundServiceStartNotAllowedException)e;
   }

   public static boolean isForegroundStartException(IllegalStateException e) {
      return e instanceof ForegroundServiceStartNotAllowedException;
   }
}
