/*
 * Shows that the adapter's invoke answers the receiver's simple class name, not the result of the
 * named method, and that reflect answers the reference itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class FunctionReferenceAdapterTest {
   @Test
   public void invokeNamesTheReceiversClassAndReflectAnswersTheReference() {
      FunctionReferenceAdapter reference = new FunctionReferenceAdapter(new StringBuilder("x"), StringBuilder.class, "toString", "toString()Ljava/lang/String;");
      assertEquals("StringBuilder", reference.invoke());
      assertSame(reference, reference.reflect());
   }
}
