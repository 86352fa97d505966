/*
 * Stand-in for the Valretix ad SDK's log helper: Android's log.
 */
package com.valretix.common.utils;

import android.util.Log;

/**
 * Forwards to android.util.Log; w(message) uses the fixed TAG.
 */
public final class LogUtil {
    private static final String TAG = "ValretixAds";

    private LogUtil() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
