/*
 * A callable with no arguments whose result has no fixed type.
 */
package unnamed;

public interface FunctionBase {
   Object invoke();
}
