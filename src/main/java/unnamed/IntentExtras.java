/*
 * Reads a nested intent extra through the type-checked getter, which answers null when the extra
 * is missing or is not an Intent.
 */
package unnamed;

import android.content.Intent;

@SuppressWarnings("all")
public final class IntentExtras {
   /** The intent carried in {@link Intent#EXTRA_INTENT}, such as the installer's confirmation. */
   public static Intent readIntent(Intent intent) {
      return intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
   }
}
