/*
 * Checks that ForegroundStartExceptions recognises Android's foreground-service start refusal, a
 * subclass of IllegalStateException, by its type. The refusal is recognised and cast to the same
 * object, while a plain IllegalStateException is not recognised.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ForegroundServiceStartNotAllowedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForegroundStartExceptionsTest {
   @Test
   public void tellsAndCastsTheForegroundStartRefusal() {
      IllegalStateException refused = new ForegroundServiceStartNotAllowedException("not now");
      assertTrue(ForegroundStartExceptions.isForegroundStartException(refused));
      assertSame(refused, ForegroundStartExceptions.asForegroundStartException(refused));
      assertFalse(ForegroundStartExceptions.isForegroundStartException(new IllegalStateException("other")));
   }
}
