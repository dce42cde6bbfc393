/*
 * Binds a receiver to a named method for Kotlin's function-reference machinery; the arity and the
 * flags passed to the base class are both zero, so the referenced function takes no arguments.
 */
package unnamed;

/** A reference to a function bound to its receiver, on Kotlin's function reference. */
@SuppressWarnings("all")
public abstract class FunctionReference extends kotlin.jvm.internal.FunctionReference implements KFunction {
   public FunctionReference(Object receiver, Class owner, String name, String signature) {
      super(0, receiver, owner, name, signature, 0);
   }

   /** The function that this reference stands for. */
   public abstract KFunction reflect();
}
