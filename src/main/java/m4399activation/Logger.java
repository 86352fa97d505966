/*
 * Logs under one tag: errors always, warnings only while the activation run's debug flag is set.
 */
package m4399activation;

import android.util.Log;

public class Logger {
    private static final String TAG = "m4399activation";

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void warn(String message) {
        if (ActivationManager.Holder.INSTANCE.debug) {
            Log.w(TAG, String.valueOf(message));
        }
    }
}
