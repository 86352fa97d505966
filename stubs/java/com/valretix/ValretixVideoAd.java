/*
 * Stand-in for the Valretix ad SDK's rewarded video: it reports itself loaded once made (it loads on
 * its own); a position that fills is ready; show plays the video in a plain dialog and reports,
 * when it is dismissed, whether it was seen to its end. Rules: standin.ads.StandInAds.
 */
package com.valretix;

import android.app.Activity;

import standin.ads.StandInAds;

public class ValretixVideoAd {
    private final AdListener listener;

    public ValretixVideoAd(Activity activity, AdListener listener) {
        this.listener = listener;
        StandInAds.post(listener::onAdLoaded);
    }

    public boolean isReady(String blockId) {
        return StandInAds.refusal(blockId) == 0;
    }

    public void show(Activity activity, String blockId) {
        boolean[] finished = {false};
        StandInAds.video(activity, "Valretix stand-in video", () -> listener.onAdDisplayed(blockId),
                () -> finished[0] = true, () -> listener.onAdClicked(blockId),
                () -> listener.onAdDismissed(blockId, finished[0]));
    }

    public interface AdListener {
        void onAdLoaded();

        void onAdLoadFailed(int code, String message);

        void onAdDisplayed(String blockId);

        void onAdClicked(String blockId);

        void onAdDismissed(String blockId, boolean isVideoFinish);

        void onAdError(String blockId, int code, String message);
    }
}
