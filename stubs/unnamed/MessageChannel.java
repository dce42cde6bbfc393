// Stand-in for the Flutter engine's method channel to the Dart side, which no registry here
// serves. It keeps each call sent to the Dart side, and hands a call from the Dart side to the
// registered handler.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class MessageChannel {
   public final String name;
   public MethodCallHandler handler;
   /** Each call sent to the Dart side, in order. */
   public final List<MethodCall> sent = new ArrayList<>();

   /**
    * Takes only a name here, while Flutter's channel also needs a binary messenger.
    */
   public MessageChannel(String name) {
      this.name = name;
   }

   public void setMethodCallHandler(MethodCallHandler handler) {
      this.handler = handler;
   }

   /** Sends a call to the Dart side; no Dart side runs here, so the callback is never answered. */
   public void invoke(String method, Object arguments, MethodResult callback) {
      sent.add(new MethodCall(method, arguments));
   }

   /** Hands a call from the Dart side to the handler; the reply holds the answer once given. */
   public Reply receive(String method, Object arguments) {
      Reply reply = new Reply();
      // With no handler set this throws NullPointerException, while Flutter answers such a call as
      // not implemented.
      handler.onMethodCall(new MethodCall(method, arguments), reply);
      return reply;
   }

   /** The answer to one call from the Dart side. */
   public static final class Reply implements MethodResult {
      public boolean answered;
      public boolean notImplemented;
      public Object value;

      @Override
      public void success(Object result) {
         value = result;
         answered = true;
      }

      @Override
      public void notImplemented() {
         notImplemented = true;
         answered = true;
      }
   }
}
