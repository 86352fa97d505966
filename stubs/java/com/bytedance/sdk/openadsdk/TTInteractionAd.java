/*
 * Stand-in for the TouTiao ad SDK's interstitial, shown in a dialog (rules: standin.ads.StandInAds).
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;

import standin.ads.StandInAds;

public class TTInteractionAd extends StandInAd {
    private AdInteractionListener listener;

    TTInteractionAd(Context context, AdSlot slot, String title) {
        super(context, slot, title);
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return type;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        download = listener;
    }

    /**
     * In this stub, a local dialog with the title appears; the real SDK shows a creative fetched
     * from its ad server.
     */
    public void showInteractionAd(Activity activity) {
        StandInAds.dialog(activity, title, listener::onAdShow, () -> {
            listener.onAdClicked();
            clicked();
        }, listener::onAdDismiss);
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdDismiss();
    }
}
