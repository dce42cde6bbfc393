// Stand-in for the Flutter engine's key-event receiver: told whether the Dart side handled a key.
package unnamed;

public interface KeyEventReceiver {
   void setHandled(boolean handled);
}
