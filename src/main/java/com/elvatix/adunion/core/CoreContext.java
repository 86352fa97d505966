package com.elvatix.adunion.core;

import android.content.Context;

/**
 * What the SDK's parts share: the app context (set by AdUnionSDK.init), the app id (set when the
 * config loads) and the SDK's version, which the config request, the statistics and the
 * User-Agent carry.
 */
public final class CoreContext {
    private static final String SDK_VERSION = "1.0.0";
    private static Context applicationContext;
    private static String appId;

    private CoreContext() {
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getPackageName() {
        return applicationContext.getPackageName();
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
