// Stand-in for the Flutter engine's key-event channel: takes the Dart side's reply to a key event.
package unnamed;

public interface KeyEventHandler {
   void onKeyEventReply(Object reply);
}
