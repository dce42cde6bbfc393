/*
 * Continuation that runs a one-argument suspend block. The first resume checks the incoming
 * result, sets label to 1 and invokes the block with itself. A second resume rethrows a failure or
 * returns the value and sets label to 2, and any later resume throws.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.TypeIntrinsics;

@SuppressWarnings("all")
public final class SuspendInvokeContinuation extends ContinuationBase {
   public int label;
   public final SuspendBlock body;

   public SuspendInvokeContinuation(SuspendBlock body, Continuation continuation) {
      super(continuation);
      this.body = body;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      int label = this.label;
      if (label != 0) {
         if (label == 1) {
            this.label = 2;
            ResultKt.throwOnFailure(result);
            return result;
         }

         throw new IllegalStateException("This coroutine had already completed");
      }

      this.label = 1;
      ResultKt.throwOnFailure(result);
      SuspendBlock body = this.body;
      // Checks that body is a function of arity one before it is called with this continuation.
      TypeIntrinsics.beforeCheckcastToFunctionOfArity(body, 1);
      return body.invoke(this);
   }
}
