package unnamed;

/** The text helpers of {@link StringUtils}, under a second name. */
public final class Strings extends StringUtils {
}
