package mobi.oneway.export.f;

import android.util.Log;

/**
 * The shell's log, written in debug mode (OnewaySdk.setDebugMode).
 */
public class SdkLog {
    private static volatile boolean debug;

    private SdkLog() {
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void log(String message) {
        if (debug) {
            Log.d("OnewaySdk", message);
        }
    }
}
