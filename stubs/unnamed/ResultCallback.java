// Stand-in for the Flutter engine's method-channel result: the answer to one call.
package unnamed;

public interface ResultCallback {
   void success(Object result);

   void notImplemented();
}
