/*
 * The support library's log: printf-style messages under one tag. The "IfDebug" and "IfVisible"
 * forms print only while the ad SDK runs debuggable (AdOptions.debuggable) or the tag's info level
 * is loggable.
 */
package cn.m4399.support;

import android.util.Log;

public class Logger {
    private static final String TAG = "m4399support";

    private static volatile boolean debuggable;

    public static void setDebuggable(boolean debuggable) {
        Logger.debuggable = debuggable;
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void infoIfVisible(String format, Object... args) {
        if (debuggable || Log.isLoggable(TAG, Log.INFO)) {
            info(format, args);
        }
    }

    public static void wtf(String format, Object... args) {
        Log.wtf(TAG, String.format(format, args));
    }

    public static void wtfIfDebug(String format, Object... args) {
        if (debuggable) {
            wtf(format, args);
        }
    }
}
