/*
 * Views an array as a list that is backed by it, so a set on the list writes into the array.
 */
package unnamed;

import java.util.List;

import kotlin.collections.ArraysKt;

@SuppressWarnings("all")
public final class Lists {
   public static <T> List<T> asList(T[] array) {
      return ArraysKt.asList(array);
   }
}
