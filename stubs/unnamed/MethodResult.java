// Stand-in for the Flutter engine's method-channel result, under the name the handler takes.
package unnamed;

public interface MethodResult extends ResultCallback {
}
