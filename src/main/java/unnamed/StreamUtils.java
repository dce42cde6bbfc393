package unnamed;

/** The stream helpers of {@link Streams}, under a second name. */
public final class StreamUtils extends Streams {
}
