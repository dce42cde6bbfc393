/*
 * Reads the rest of a reader into one string and leaves the reader open.
 */
package unnamed;

import java.io.Reader;

import kotlin.io.TextStreamsKt;

@SuppressWarnings("all")
public final class ReaderUtils {
   public static String readText(Reader reader) {
      return TextStreamsKt.readText(reader);
   }
}
