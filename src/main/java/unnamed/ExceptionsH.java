package unnamed;

@SuppressWarnings("all")
public final class ExceptionsH {
   public static void illegalState(String message) {
      throw new IllegalStateException(message);
   }
}
