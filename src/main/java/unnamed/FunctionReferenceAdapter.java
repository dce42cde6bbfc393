/*
 * A function reference bound to a receiver that reports itself as its own reflected function and,
 * when invoked, returns the simple name of the receiver's class.
 */
package unnamed;

@SuppressWarnings("all")
public final class FunctionReferenceAdapter extends FunctionReference implements FunctionBase {
   public FunctionReferenceAdapter(Object receiver, Class owner, String name, String signature) {
      super(receiver, owner, name, signature);
   }

   @Override
   public final KFunction reflect() {
      return this;
   }

   @Override
   public final Object invoke() {
      return receiver.getClass().getSimpleName();
   }
}
