/*
 * The application context of the support library, set when the ad SDK initialises.
 */
package cn.m4399.support;

import android.content.Context;

public class SupportSdk {
    private static Context context;

    public static void init(Context context) {
        SupportSdk.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
