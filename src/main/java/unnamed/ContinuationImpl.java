package unnamed;

import kotlin.coroutines.Continuation;

/** {@link ContinuationBase} under a second name. */
@SuppressWarnings("all")
public abstract class ContinuationImpl extends ContinuationBase {
   public ContinuationImpl(Continuation<Object> completion) {
      super(completion);
   }
}
