/*
 * Java entry points to Kotlin's collection helpers, with the arguments put in Java's order or the
 * defaults filled in.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

@SuppressWarnings("all")
public final class CollectionUtils {
   /**
    * Answers the first count items, or all of them when count exceeds the size; Kotlin's take
    * throws on a negative count.
    */
   public static List take(int count, List list) {
      return CollectionsKt.take(list, count);
   }

   /** Joins the items with the separator, with no prefix, postfix or limit. */
   public static String joinToString(Iterable items, CharSequence separator) {
      return CollectionsKt.joinToString(items, separator, "", "", -1, "...", null);
   }
}
