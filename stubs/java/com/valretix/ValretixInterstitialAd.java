/*
 * Stand-in for the Valretix ad SDK's interstitial: a position that fills is always ready; show
 * opens the ad in a plain dialog. Rules: standin.ads.StandInAds.
 */
package com.valretix;

import android.app.Activity;

import standin.ads.StandInAds;

public class ValretixInterstitialAd {
    public ValretixInterstitialAd(Activity activity) {
    }

    public boolean isReady(String posId) {
        return StandInAds.refusal(posId) == 0;
    }

    public void show(Activity activity, String posId, AdInteractionListener listener) {
        int code = StandInAds.refusal(posId);
        if (code != 0) {
            StandInAds.post(() -> listener.onAdError(code, StandInAds.describe(code)));
            return;
        }
        StandInAds.dialog(activity, "Valretix stand-in interstitial", listener::onAdDisplayed, listener::onAdClicked, listener::onAdDismissed);
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdDisplayed();

        void onAdDismissed();

        void onAdError(int code, String message);
    }
}
