/*
 * Pins down three rules of ImmutableLinkedHashMap: a frozen map refuses every change, a map never
 * stores null, and byte-array values take part in equality and hashing by content. The no-argument
 * constructor gives a mutable map and the copying constructor a frozen one. mutableCopy gives a
 * mutable copy and leaves its source unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.util.Map;

import org.junit.Test;

public class ImmutableLinkedHashMapTest {
   /**
    * Every mutator throws UnsupportedOperationException on a frozen map, including changes made
    * through its key-set and entry-set views.
    */
   @Test
   public void frozenMapsRefuseChangesAndTheirMutableCopiesTakeThem() {
      ImmutableLinkedHashMap frozen = ImmutableLinkedHashMap.EMPTY_FROZEN;
      assertThrows(UnsupportedOperationException.class, () -> frozen.put("a", 1));
      assertThrows(UnsupportedOperationException.class, () -> frozen.putAll(Map.of("a", 1)));
      assertThrows(UnsupportedOperationException.class, () -> frozen.remove("a"));
      assertThrows(UnsupportedOperationException.class, frozen::clear);
      assertThrows(UnsupportedOperationException.class, () -> frozen.putIfAbsent("a", 1));
      assertThrows(UnsupportedOperationException.class, () -> frozen.merge("a", 1, (x, y) -> y));
      ImmutableLinkedHashMap copy = frozen.mutableCopy();
      copy.put("a", 1);
      assertEquals(Map.of("a", 1), copy);
      assertEquals(0, frozen.size());

      ImmutableLinkedHashMap filled = new ImmutableLinkedHashMap(copy);
      assertThrows(UnsupportedOperationException.class, () -> filled.put("b", 2));
      assertThrows(UnsupportedOperationException.class, () -> filled.remove("a", 1));
      assertThrows(UnsupportedOperationException.class, () -> filled.keySet().remove("a"));
      assertThrows(UnsupportedOperationException.class, () -> filled.entrySet().clear());
      assertEquals(Map.of("a", 1), filled);
      ImmutableLinkedHashMap filledCopy = filled.mutableCopy();
      filledCopy.put("b", 2);
      assertEquals(Map.of("a", 1, "b", 2), filledCopy);
   }

   /**
    * Java arrays compare by identity, so equality by content here comes from the map itself;
    * reversing the bytes makes the maps differ.
    */
   @Test
   public void byteArrayValuesCompareAndHashByContent() {
      ImmutableLinkedHashMap a = new ImmutableLinkedHashMap();
      ImmutableLinkedHashMap b = new ImmutableLinkedHashMap();
      a.put("k", new byte[] {1, 2});
      b.put("k", new byte[] {1, 2});
      assertEquals(a, b);
      assertEquals(a.hashCode(), b.hashCode());
      b.put("k", new byte[] {2, 1});
      assertNotEquals(a, b);
   }

   /**
    * Null is refused as a key, as a value and inside putAll, and the map is left empty afterwards.
    */
   @Test
   public void nullKeysAndValuesAreRefused() {
      ImmutableLinkedHashMap map = new ImmutableLinkedHashMap();
      assertThrows(NullPointerException.class, () -> map.put(null, 1));
      assertThrows(NullPointerException.class, () -> map.put("k", null));
      assertThrows(NullPointerException.class, () -> map.putAll(java.util.Collections.singletonMap("k", null)));
      assertEquals(0, map.size());
   }
}
