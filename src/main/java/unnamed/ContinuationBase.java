/*
 * Lets Java code declare the state machine of a suspend function, handing the caller's
 * continuation to Kotlin's base class as its completion.
 */
package unnamed;

import kotlin.coroutines.Continuation;

/** Kotlin's base of a suspend function's state machine, which Java may extend. */
@SuppressWarnings("all")
public abstract class ContinuationBase extends kotlin.coroutines.jvm.internal.ContinuationImpl {
   public ContinuationBase(Continuation<Object> completion) {
      super(completion);
   }
}
