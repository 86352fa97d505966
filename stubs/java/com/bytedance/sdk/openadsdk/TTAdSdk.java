/*
 * Stand-in for the TouTiao ad SDK's entry point: one ad manager, ready with or without init. init
 * writes the app id and name it is given to the log (tag "TTAdSdk"), where a run shows them and a
 * test reads them.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
        Log.i("TTAdSdk", "init(" + config.appId + "," + config.appName + ")");
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
