package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/** A suspend block seen from Java: it takes the continuation to resume when it suspends. */
public interface SuspendBlock extends Function1<Continuation<Object>, Object> {
}
