package unnamed;

@SuppressWarnings("all")
public final class TypeIntrinsics {
   /** Checks that the block is a function of that many arguments, or throws ClassCastException. */
   public static Object markArity(int arity, Object block) {
      return kotlin.jvm.internal.TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, arity);
   }
}
