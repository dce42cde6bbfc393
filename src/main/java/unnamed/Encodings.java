/*
 * Holds the one charset that the app's text reading and writing share.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

@SuppressWarnings("all")
public final class Encodings {
   /** The encoding of the app's own text files: UTF-8. */
   public static final Charset DEFAULT = StandardCharsets.UTF_8;
}
