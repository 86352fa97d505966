package com.elvatix.library.util;

/**
 * Tells whether a channel's SDK is in the app, by one of its class names.
 */
public final class ClassUtils {
    private ClassUtils() {
    }

    public static boolean isClassNotExists(String className) {
        try {
            Class.forName(className);
            return false;
        } catch (ClassNotFoundException | LinkageError e) {
            return true;
        }
    }
}
