// Stand-in for the platform (not the real implementation): class lookups by name.
package com.bradato.platform.util;

/**
 * Reflection helpers of the platform.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * @return true if the named class can be loaded and is the type or a subtype of it; false if it
     *         cannot be found
     */
    public static boolean isSubclass(String className, Class<?> type) {
        if (className == null) {
            return false;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ReflectionUtils.class.getClassLoader();
        }
        try {
            return type.isAssignableFrom(Class.forName(className, false, loader));
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
