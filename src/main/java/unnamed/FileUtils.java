/*
 * Byte-level file and stream helpers: writeText encodes the whole text in memory, makes one write,
 * and neither flushes nor closes the stream; readBytes loads the whole file at once.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import kotlin.io.FilesKt;

@SuppressWarnings("all")
public final class FileUtils {
   public static void writeText(OutputStream output, String text, Charset charset) throws IOException {
      output.write(text.getBytes(charset));
   }

   public static byte[] readBytes(File file) {
      return FilesKt.readBytes(file);
   }
}
