/*
 * Stream helpers that leave closing to the caller, plus a close that keeps an earlier failure as
 * the primary one.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("all")
public final class Streams {
   /** Copies the rest of the input to the output, leaving both open. */
   public static long copy(InputStream input, OutputStream output) throws IOException {
      // Reads up to the end of the input and answers the number of bytes copied.
      return input.transferTo(output);
   }

   /** Closes after a failure; a failure of the close is added to the first as suppressed. */
   public static void closeSuppressed(Closeable closeable, Throwable cause) {
      // cause must not be null, because addSuppressed throws on null.
      try {
         closeable.close();
      } catch (Throwable closeFailure) {
         cause.addSuppressed(closeFailure);
      }
   }
}
