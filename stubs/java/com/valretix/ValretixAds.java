/*
 * Stand-in for the Valretix ad SDK's entry point (the ad service is not rebuilt): init marks the SDK
 * ready; its stand-in ads need nothing more. Rules of its ads: standin.ads.StandInAds.
 */
package com.valretix;

import android.content.Context;

public final class ValretixAds {
    private static String appId;

    private ValretixAds() {
    }

    public static boolean isSdkReady() {
        return appId != null;
    }

    public static void init(Context context, String appId) {
        ValretixAds.appId = appId;
    }

    /** How an ad ended: seen to its end, or skipped. */
    public enum FinishState {
        COMPLETED, SKIPPED
    }
}
