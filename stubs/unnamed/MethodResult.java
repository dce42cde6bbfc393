// Stand-in for the Flutter engine's method-channel result: the answer to one call.
package unnamed;

/**
 * There is no error method here, while Flutter's result also has error.
 */
public interface MethodResult {
   void success(Object result);

   void notImplemented();
}
