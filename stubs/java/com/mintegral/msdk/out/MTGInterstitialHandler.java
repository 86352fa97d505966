/*
 * Stand-in for the Mintegral ad SDK's interstitial for the "unit_id" property: preload readies a
 * local ad, show() shows it once in a dialog. Rules: standin.ads.StandInAds.
 */
package com.mintegral.msdk.out;

import android.content.Context;

import java.util.Map;

import standin.ads.StandInAds;

public class MTGInterstitialHandler {
    private final Context context;
    private final String unitId;
    private InterstitialListener listener;
    private boolean loaded;

    public MTGInterstitialHandler(Context context, Map<String, Object> properties) {
        this.context = context;
        this.unitId = (String) properties.get("unit_id");
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        StandInAds.answer(StandInAds.refusal(unitId), code -> listener.onInterstitialLoadFail(StandInAds.describe(code)), () -> {
            loaded = true;
            listener.onInterstitialLoadSuccess();
        });
    }

    public void show() {
        if (!loaded) {
            StandInAds.post(() -> listener.onInterstitialShowFail(StandInAds.describe(StandInAds.NOT_READY)));
            return;
        }
        loaded = false;
        // A local dialog here, not the interstitial creative the real SDK loaded for the unit.
        StandInAds.dialog(context, "Mintegral stand-in interstitial", listener::onInterstitialShowSuccess,
                listener::onInterstitialAdClick, listener::onInterstitialClosed);
    }
}
