package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

@SuppressWarnings("all")
public final class CollectionUtils {
   public static List take(int count, List list) {
      return CollectionsKt.take(list, count);
   }

   /**
    * Joins the items with the separator. A null prefix, postfix or transform is left out, and no
    * limit is set; {@code defaults} is Kotlin's mask of the arguments so left to their defaults.
    */
   public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int defaults) {
      return CollectionsKt.joinToString(items, separator, prefix != null ? prefix : "", postfix != null ? postfix : "", -1, "...", transform);
   }
}
