package unnamed;

import kotlin.jvm.internal.ReflectionFactory;

@SuppressWarnings("all")
public final class Reflection {
   public static final ReflectionFactory factory = new ReflectionFactory();
}
