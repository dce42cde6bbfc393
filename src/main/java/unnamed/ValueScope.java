/*
 * A marker type with no members, handed to ValueSupplier.getValue.
 */
package unnamed;

public interface ValueScope {
}
