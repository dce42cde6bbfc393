package unnamed;

/** Kotlin's reflected function. */
@SuppressWarnings("all")
public interface KFunction extends kotlin.reflect.KFunction {
}
