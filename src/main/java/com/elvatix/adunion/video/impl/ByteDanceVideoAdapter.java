/*
 * Adapts a reward-video SDK to VideoAdPlatform. preloadVideoAd verifies two SDK classes, creates
 * an ad-native loader from the SDK's ad manager and calls requestAd, which loads one reward video
 * for the position. The loaded ad is kept in rewardVideoAd until show plays it and clears it, so
 * each loaded ad is shown a single time. Playback events are passed to callbackHelper. Closing an
 * ad triggers a new requestAd with the preload position, which keeps the load-show cycle going.
 */
package com.elvatix.adunion.video.impl;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.stat.AdStatistics;
import com.elvatix.adunion.exception.AdErrors;
import com.elvatix.adunion.listener.OnAuVideoAdListener;
import com.elvatix.library.util.ClassUtils;
import com.elvatix.library.util.ObjectUtils;
import com.elvatix.library.util.ThreadUtils;

public class ByteDanceVideoAdapter extends BaseVideoAdapter {
    private static final String TT_AD_MANAGER_CLASS_NAME = "com.bytedance.sdk.openadsdk.TTAdManager";
    private static final String TT_AD_NATIVE_CLASS_NAME = "com.bytedance.sdk.openadsdk.TTAdNative";

    private TTAdNative adNative = null;
    private TTRewardVideoAd rewardVideoAd;

    @Override
    public void preloadVideoAd(Activity activity, final AdPosition adPosition, OnAuVideoAdListener listener) {
        callbackHelper.setListener(listener);
        callbackHelper.setAdPosition(adPosition);

        // Unlike the load failures in requestAd, these missing-class failures go straight to the
        // caller's listener, and only when it is non-null.
        if (ClassUtils.isClassNotExists(TT_AD_MANAGER_CLASS_NAME)) {
            if (ObjectUtils.checkObjectNotNull(listener)) {
                listener.onVideoAdFailed(AdErrors.getAdLoadFailedMessage(
                        "Video",
                        AdErrors.getPlatformNoAd(TT_AD_MANAGER_CLASS_NAME)));
            }
            return;
        }

        if (ClassUtils.isClassNotExists(TT_AD_NATIVE_CLASS_NAME)) {
            if (ObjectUtils.checkObjectNotNull(listener)) {
                listener.onVideoAdFailed(AdErrors.getAdLoadFailedMessage(
                        "Video",
                        AdErrors.getPlatformNoAd(TT_AD_NATIVE_CLASS_NAME)));
            }
            return;
        }

        // A new loader is built on every preload, bound to the given activity, and requestAd
        // depends on it being set.
        adNative = TTAdSdk.getAdManager().createAdNative(activity);

        requestAd(adPosition);
    }

    private void requestAd(final AdPosition adPosition){
        // The slot asks for the position's code id, allows deep links, accepts images of 1080 by
        // 1920 and carries a fixed user id.
        AdSlot rewardAdSlot = new AdSlot.Builder()
                .setCodeId(adPosition.positionId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setUserID("user123")
                .build();

        adNative.loadRewardVideoAd(rewardAdSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage("Video", code, msg));
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // The interaction listener is attached before onVideoAdLoaded is reported, so a
                // caller that shows the ad right away still receives show, click and close events.
                rewardVideoAd = ttRewardVideoAd;
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        callbackHelper.onVideoAdShow();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        callbackHelper.onVideoAdClicked();
                    }

                    @Override
                    public void onAdClose() {
                        callbackHelper.onVideoAdClosed();
                        // requestAd runs again on the main thread with the adPosition captured at
                        // preload time, and the new request is recorded for statistics.
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                requestAd(adPosition);
                                AdStatistics.statAdRequestEvent(adPosition, AdTypes.VIDEO);
                            }
                        });
                    }

                    @Override
                    public void onVideoComplete() {
                        callbackHelper.onVideoAdComplete();
                    }

                    @Override
                    public void onVideoError() {
                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s) {
                    }

                    // A skipped video is reported as closed, but unlike onAdClose it starts no new
                    // request.
                    @Override
                    public void onSkippedVideo() {
                        callbackHelper.onVideoAdClosed();
                    }
                });
                callbackHelper.onVideoAdLoaded();
            }

            @Override
            public void onRewardVideoCached() {

            }
        });
    }

    @Override
    public void show(Activity activity, AdPosition adPosition) {
        if(rewardVideoAd != null){
            rewardVideoAd.showRewardVideoAd(activity);
            // Clearing the reference makes a second show report "AD not ready now!" until the next
            // load succeeds.
            rewardVideoAd = null;
        }else{
            callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage("Video", "AD not ready now!"));
        }
    }
}
