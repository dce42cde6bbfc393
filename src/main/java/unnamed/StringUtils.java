/*
 * Java entry points to Kotlin's text helpers, with Kotlin's defaults filled in.
 */
package unnamed;

import java.util.List;

import kotlin.text.StringsKt;

@SuppressWarnings("all")
public final class StringUtils {
   public static CharSequence trim(CharSequence text) {
      // Drops the leading and trailing characters that Kotlin counts as whitespace.
      return StringsKt.trim(text);
   }

   /** Splits at each occurrence of the delimiter, taken literally. */
   public static List<String> split(CharSequence text, String delimiter) {
      // Has no limit and keeps empty pieces: "a,,b" split at "," gives a, an empty string and b.
      return StringsKt.split(text, new String[]{delimiter}, false, 0);
   }

   public static boolean isBlank(CharSequence text) {
      // True for empty text or text made only of whitespace.
      return StringsKt.isBlank(text);
   }
}
