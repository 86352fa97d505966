/*
 * Stand-in for the TouTiao ad SDK's reward video: played to its end, it reports complete and a
 * verified reward (1 "reward"). Rules: standin.ads.StandInAds.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;

import standin.ads.StandInAds;

public class TTRewardVideoAd extends StandInAd {
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(Context context, AdSlot slot, String title) {
        super(context, slot, title);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        download = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        StandInAds.video(activity, title, listener::onAdShow, () -> {
            listener.onVideoComplete();
            // Fixed values here; the real SDK reports the verification result and the reward set
            // for the slot.
            listener.onRewardVerify(true, 1, "reward");
        }, () -> {
            listener.onAdVideoBarClick();
            clicked();
        }, listener::onAdClose);
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
