/*
 * Continuation for Repository.load: each resume stores the result, sets the top bit of
 * resultState, and calls load again with this continuation as its last argument and null as its
 * first.
 */
package unnamed;

@SuppressWarnings("all")
public final class ResultContinuation extends ContinuationBase {
   public Object result;
   public int resultState;
   public final Repository owner;
   public ResultDelegate delegate;

   public ResultContinuation(Repository owner, ContinuationBase completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.resultState |= Integer.MIN_VALUE;
      return this.owner.load(null, this);
   }
}
