/*
 * Passes straight through to android.util.Log at info and error level, with tag and message
 * unchanged.
 */
package com.elvatix.library.util;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
