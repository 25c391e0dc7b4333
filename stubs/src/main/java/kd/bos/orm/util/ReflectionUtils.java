// Stand-in for the host platform's class kd.bos.orm.util.ReflectionUtils.
package kd.bos.orm.util;

import java.lang.reflect.Method;

public class ReflectionUtils {
    private ReflectionUtils() {
    }

    public static void makeAccessible(Method method) {
        method.setAccessible(true);
    }
}
