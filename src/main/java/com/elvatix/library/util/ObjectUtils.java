/*
 * A null check as a named predicate: true for any non-null object.
 */
package com.elvatix.library.util;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean checkObjectNotNull(Object object) {
        return object != null;
    }
}
