/*
 * Null-safe equality and ordered map building for Java callers.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

@SuppressWarnings("all")
public final class Util {
   public static boolean equal(Object a, Object b) {
      return Objects.equals(a, b);
   }

   /** A map of the pairs, in their order. */
   public static Map mapOf(Pair... pairs) {
      // A later pair with the same key replaces the value but keeps the key's first position:
      // (a,1), (b,2), (a,3) gives a=3, b=2.
      Map map = new LinkedHashMap(pairs.length);
      for (Pair pair : pairs) {
         map.put(pair.first, pair.second);
      }

      return map;
   }
}
