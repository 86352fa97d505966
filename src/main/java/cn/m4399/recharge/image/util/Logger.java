/*
 * Sends error, info, warning, debug and exception messages through printLog to the Android log
 * under ImageLoader.TAG. Debug output is written only after setDebugEnabled(true). The flags are
 * volatile, so a change made on one thread is seen by logging threads.
 */
package cn.m4399.recharge.image.util;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Help class for logging and exception handling
 * 
 */
public final class Logger {
	private static volatile boolean loggingEnabled = true;
	private static volatile boolean debugEnabled;

	public static void setDebugEnabled(boolean debugEnabled) {
		Logger.debugEnabled = debugEnabled;
	}

	public static void logError(String message, Object... args) {
		printLog(Log.ERROR, null, message, args);
	}

	public static void logInfo(String message, Object... args) {
		printLog(Log.INFO, null, message, args);
	}

	public static void logWarning(String message, Object... args) {
		printLog(Log.WARN, null, message, args);
	}

	public static void logDebug(String message, Object... args) {
		if (debugEnabled) {
			printLog(Log.DEBUG, null, message, args);
		}
	}

	public static void logException(Throwable ex) {
		printLog(Log.ERROR, ex, null, new Object[0]);
	}

	private static void printLog(int priority, Throwable ex, String message, Object... args) {
		if (!loggingEnabled)
			return;

		// String.format runs only when arguments are given, so a message with a percent sign and
		// no arguments is printed unchanged.
		if (args.length > 0) {
			message = String.format(message, args);
		}

		if (ex != null) {
			// When an exception comes without a message, its own message is used, and its stack
			// trace is added on the next line.
			if (message == null) {
				message = ex.getMessage();
			}
			message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(ex));
		}

		Log.println(priority, ImageLoader.TAG, message);
	}
}
