/*
 * Stand-in for the TouTiao ad SDK's full screen video (rules: standin.ads.StandInAds).
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;

import standin.ads.StandInAds;

public class TTFullScreenVideoAd extends StandInAd {
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(Context context, AdSlot slot, String title) {
        super(context, slot, title);
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        // onSkippedVideo is never called in this stub, unlike the real ad, which reports a skip.
        StandInAds.video(activity, title, listener::onAdShow, listener::onVideoComplete, () -> {
            listener.onAdVideoBarClick();
            clicked();
        }, listener::onAdClose);
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
