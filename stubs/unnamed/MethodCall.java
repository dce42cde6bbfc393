// Stand-in for the Flutter engine's method call: a method name and its arguments.
package unnamed;

import java.util.Map;

public final class MethodCall {
   public final String method;
   public final Object arguments;

   public MethodCall(String method, Object arguments) {
      this.method = method;
      this.arguments = arguments;
   }

   /** One entry of a map of arguments; null when there are no arguments. */
   public Object argument(String key) {
      // JSONObject arguments throw here, while Flutter reads them with opt.
      return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
   }
}
