// Stand-in for the Flutter engine's method-call handler: takes the calls of the Dart side.
package unnamed;

public interface MethodCallHandler {
   void onMethodCall(MethodCall call, MethodResult result);
}
