/*
 * Stand-in for UMeng's common SDK set-up (com.umeng.commonsdk.UMConfigure): the analytics service
 * can't be reached here. init writes the app key, channel and device type it is given to the log
 * (tag "UMConfigure"), where a run shows them and a test reads them.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static final String TAG = "UMConfigure";

    public static void setLogEnabled(boolean enabled) {
        Log.i(TAG, "setLogEnabled(" + enabled + ")");
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i(TAG, "init(" + appKey + "," + channel + "," + deviceType + ")");
    }
}
