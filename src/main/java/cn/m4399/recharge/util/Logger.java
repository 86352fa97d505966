/*
 * The payment SDK's log: info and error lines always go to the Android log under one tag; the
 * debug forms (infoIfLevelAllows, debugError, logDebugObject, infoObject) only after
 * setDebugMode(true). Messages are formats with arguments; a message without arguments is printed
 * as it is, and (tag, message) calls print both.
 */
package cn.m4399.recharge.util;

import android.util.Log;

public final class Logger {
    private static final String TAG = "m4399_recharge";
    private static volatile boolean debugMode;

    private Logger() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void infoIfLevelAllows(String format, Object... args) {
        if (debugMode) {
            info(format, args);
        }
    }

    public static void debugError(String format, Object... args) {
        if (debugMode) {
            error(format, args);
        }
    }

    public static void logDebugObject(Object object) {
        infoIfLevelAllows("%s", object);
    }

    public static void logDebugObject(String tag, Object object) {
        infoIfLevelAllows("%s: %s", tag, object);
    }

    public static void infoObject(Object object) {
        logDebugObject(object);
    }

    public static void logWtf(String message) {
        Log.wtf(TAG, message);
    }

    private static String format(String format, Object... args) {
        if (args.length == 0) {
            return format;
        }
        if (format != null && !format.contains("%")) {
            // A (tag, message) call: the first argument is the message.
            StringBuilder line = new StringBuilder(format);
            for (Object arg : args) {
                line.append(": ").append(arg);
            }
            return line.toString();
        }
        return String.format(format, args);
    }
}
