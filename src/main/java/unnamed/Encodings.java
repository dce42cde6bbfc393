package unnamed;

import java.nio.charset.Charset;

@SuppressWarnings("all")
public final class Encodings {
   /** The encoding of the app's own text files: {@link Charsets#UTF_8}. */
   public static final Charset DEFAULT = Charsets.UTF_8;
}
