/*
 * Creates an object through a constructor picked by its exact parameter types, including private
 * ones that callers could not otherwise reach.
 */
package cn.jiguang.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/** Reflection helpers. */
public final class ReflectUtils {
    private ReflectUtils() {
    }

    /** A new instance of clazz through its constructor taking types, given args. */
    public static <T> T newInstance(Class<T> clazz, Object[] args, Class<?>[] types)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Constructor<T> constructor = clazz.getDeclaredConstructor(types);
        // Turns off the access check, so a private or package-private constructor can also be
        // invoked.
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }
}
