// Stand-in for an outside library's reflected methods: the fast form (three arguments) and the fallback (two).
package lifecycle;

import java.lang.reflect.Method;

public final class ReflectionHelper {
    public static Method fastMethod;
    public static Method fallbackMethod;

    private ReflectionHelper() {
    }
}
