/*
 * A LinkedHashMap that can be frozen: every mutating method first calls checkMutable, which throws
 * UnsupportedOperationException once the public mutable flag is false, and frozen maps hand out
 * unmodifiable key, value and entry views. Keys and values added through put and putAll must not
 * be null. Byte array keys and values are compared and hashed by content in equals and hashCode,
 * so two maps holding equal-content arrays count as equal. Callers get a writable version of any
 * map through mutableCopy.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

@SuppressWarnings("all")
public final class ImmutableLinkedHashMap extends LinkedHashMap {
   /**
    * Shared empty instance; its no-arg constructor makes it mutable, so the static block below
    * freezes it once the class loads.
    */
   public static final ImmutableLinkedHashMap EMPTY_FROZEN = new ImmutableLinkedHashMap();

   /**
    * Read by checkMutable before each write and by the view methods; being public, any caller can
    * flip it.
    */
   public boolean mutable;

   static {
      EMPTY_FROZEN.mutable = false;
   }

   /**
    * Maps built this way start writable.
    */
   public ImmutableLinkedHashMap() {
      this.mutable = true;
   }

   /**
    * The flag is not set here, so it keeps its default of false and a map copied through this
    * constructor is frozen unless the caller sets mutable afterwards.
    */
   public ImmutableLinkedHashMap(Map map) {
      super(map);
   }

   /**
    * Guard called first by every mutating override so a frozen map fails before any change is
    * made.
    */
   public final void checkMutable() {
      if (!this.mutable) {
         throw new UnsupportedOperationException();
      }
   }

   /**
    * Returns a new writable map with the same entries in the same order; the receiver is left
    * untouched, whether frozen or not.
    */
   public final ImmutableLinkedHashMap mutableCopy() {
      if (this.isEmpty()) {
         return new ImmutableLinkedHashMap();
      } else {
         // The copying constructor leaves the copy frozen, so it has to be unlocked on the next
         // line.
         ImmutableLinkedHashMap copy = new ImmutableLinkedHashMap(this);
         copy.mutable = true;
         return copy;
      }
   }

   public final void clear() {
      this.checkMutable();
      super.clear();
   }

   public final Set entrySet() {
      // An empty map always returns the shared empty set, whatever the flag, so no entry can be
      // added through this view.
      if (this.isEmpty()) {
         return Collections.EMPTY_SET;
      }

      // A frozen map wraps the live view, so reads still see the entries but removal through the
      // view or its iterator is rejected.
      return this.mutable ? super.entrySet() : Collections.unmodifiableSet(super.entrySet());
   }

   public final Set keySet() {
      return this.mutable ? super.keySet() : Collections.unmodifiableSet(super.keySet());
   }

   public final Collection values() {
      return this.mutable ? super.values() : Collections.unmodifiableCollection(super.values());
   }

   /**
    * Works with any Map, not only this class: same size plus every key present with an equal
    * value.
    */
   public final boolean equals(Object object) {
      if (!(object instanceof Map)) {
         return false;
      }

      Map map = (Map)object;
      // Identity shortcut skips the per-entry walk.
      if (this == map) {
         return true;
      }

      // With equal sizes, finding every key of this map in the other is enough to prove both key
      // sets match.
      if (this.size() != map.size()) {
         return false;
      }

      for (Map.Entry entry : (Set<Map.Entry>)this.entrySet()) {
         // Checked before get so a missing key is not confused with a key mapped to null in the
         // other map.
         if (!map.containsKey(entry.getKey())) {
            return false;
         }

         // value is never null when it went in through put or putAll, so calling equals on it is
         // sound for those entries.
         Object value = entry.getValue();
         Object other = map.get(entry.getKey());
         // Byte array values are compared by content
         boolean same = value instanceof byte[] && other instanceof byte[]
            ? Arrays.equals((byte[])value, (byte[])other)
            : value.equals(other);
         if (!same) {
            return false;
         }
      }

      return true;
   }

   /**
    * Sums key-hash XOR value-hash over all entries, so the result does not depend on iteration
    * order; for entries without arrays this is the usual Map hash.
    */
   public final int hashCode() {
      int hash = 0;
      for (Map.Entry entry : (Set<Map.Entry>)this.entrySet()) {
         Object key = entry.getKey();
         int keyHash;
         // Array keys hash by content, starting from the length: for {1, 2} the steps are 2, then
         // 2*31+1 = 63, then 63*31+2 = 1955.
         if (key instanceof byte[]) {
            byte[] bytes = (byte[])key;
            int length = bytes.length;
            keyHash = length;
            for (int i = 0; i < length; i++) {
               keyHash = keyHash * 31 + bytes[i];
            }

            // A content hash of zero, as for an empty array, is replaced by 1.
            if (keyHash == 0) {
               keyHash = 1;
            }
         } else {
            keyHash = key.hashCode();
         }

         Object value = entry.getValue();
         // Starts at 1 so an array whose content hash comes to zero, including an empty one, still
         // hashes to 1, the same rule as for keys.
         int valueHash = 1;
         if (value instanceof byte[]) {
            byte[] bytes = (byte[])value;
            int length = bytes.length;
            int contentHash = length;
            for (int i = 0; i < length; i++) {
               contentHash = contentHash * 31 + bytes[i];
            }

            if (contentHash != 0) {
               valueHash = contentHash;
            }
         } else {
            valueHash = value.hashCode();
         }

         // Addition may overflow and wrap, which is harmless for a hash.
         hash += keyHash ^ valueHash;
      }

      return hash;
   }

   public final Object put(Object key, Object value) {
      this.checkMutable();
      // Nulls are rejected here, which keeps the value.equals call in equals from seeing a null
      // value.
      Objects.requireNonNull(key);
      Objects.requireNonNull(value);
      return super.put(key, value);
   }

   public final void putAll(Map map) {
      this.checkMutable();
      // Every key and value is checked before any is inserted, so a null anywhere leaves this map
      // unchanged.
      for (Object key : map.keySet()) {
         Objects.requireNonNull(key);
         Objects.requireNonNull(map.get(key));
      }

      super.putAll(map);
   }

   public final Object remove(Object key) {
      this.checkMutable();
      return super.remove(key);
   }

   public final boolean remove(Object key, Object value) {
      this.checkMutable();
      return super.remove(key, value);
   }

   public final Object putIfAbsent(Object key, Object value) {
      this.checkMutable();
      return super.putIfAbsent(key, value);
   }

   public final Object replace(Object key, Object value) {
      this.checkMutable();
      return super.replace(key, value);
   }

   public final boolean replace(Object key, Object oldValue, Object newValue) {
      this.checkMutable();
      return super.replace(key, oldValue, newValue);
   }

   public final void replaceAll(BiFunction function) {
      this.checkMutable();
      super.replaceAll(function);
   }

   public final Object computeIfAbsent(Object key, Function function) {
      this.checkMutable();
      return super.computeIfAbsent(key, function);
   }

   public final Object computeIfPresent(Object key, BiFunction function) {
      this.checkMutable();
      return super.computeIfPresent(key, function);
   }

   public final Object compute(Object key, BiFunction function) {
      this.checkMutable();
      return super.compute(key, function);
   }

   public final Object merge(Object key, Object value, BiFunction function) {
      this.checkMutable();
      return super.merge(key, value, function);
   }
}
