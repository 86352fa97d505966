/*
 * Adapts a reward-video SDK to VideoAdPlatform through one MTGRewardVideoHandler, bound to the
 * first activity and position id. preloadVideoAd installs a new RewardVideoListener on each call
 * and starts a load. show checks the SDK class again and plays through the handler. Load, show,
 * click, completion and close events become callbackHelper calls. Each close schedules another
 * load on the main thread so the next show has an ad.
 */
package com.elvatix.adunion.video.impl;

import android.app.Activity;

import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.stat.AdStatistics;
import com.elvatix.adunion.exception.AdErrors;
import com.elvatix.adunion.listener.OnAuVideoAdListener;
import com.elvatix.adunion.video.api.VideoAdPlatform;
import com.elvatix.library.util.ClassUtils;
import com.elvatix.library.util.ObjectUtils;
import com.elvatix.library.util.ThreadUtils;

public class MintegralVideoAdapter extends BaseVideoAdapter implements VideoAdPlatform {
    public static final String CLASS_NAME = "com.mintegral.msdk.out.MTGRewardVideoHandler";

    private MTGRewardVideoHandler rewardVideoHandler;

    @Override
    public void preloadVideoAd(Activity activity, final AdPosition adPosition, OnAuVideoAdListener listener) {
        // Stored before the class check so the missing-SDK failure is also delivered through
        // callbackHelper.
        callbackHelper.setListener(listener);
        callbackHelper.setAdPosition(adPosition);

        if (ClassUtils.isClassNotExists(CLASS_NAME)) {
            callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage(
                    "Video",
                    AdErrors.getPlatformNoAd(CLASS_NAME)));
            return;
        }

        // Created only once. Later preloads keep the handler with its original activity and
        // position id, even if different ones are passed.
        if (null == rewardVideoHandler) {
            rewardVideoHandler = new MTGRewardVideoHandler(activity, adPosition.positionId);
        }

        // The listener is replaced on each call, so its close handler records statistics for the
        // adPosition of the latest preload.
        rewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onVideoLoadSuccess(String s) {
                callbackHelper.onVideoAdLoaded();
            }

            @Override
            public void onLoadSuccess(String s) {

            }

            @Override
            public void onVideoLoadFail(String s) {
                callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage("Video", s));
            }

            @Override
            public void onAdShow() {
                callbackHelper.onVideoAdShow();
            }

            @Override
            public void onAdClose(boolean b, String s, float v) {
                // The close arguments are ignored, and completion is reported separately through
                // onVideoComplete.
                callbackHelper.onVideoAdClosed();
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rewardVideoHandler != null) {
                            rewardVideoHandler.load();
                            AdStatistics.statAdRequestEvent(adPosition, AdTypes.VIDEO);
                        }
                    }
                });
            }

            @Override
            public void onShowFail(String s) {
                // Show failures are reported in the same load-failed message format as load
                // errors.
                callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage("Video", s));
            }

            @Override
            public void onVideoAdClicked(String s) {
                callbackHelper.onVideoAdClicked();
            }

            @Override
            public void onVideoComplete(String s) {
                callbackHelper.onVideoAdComplete();
            }

            @Override
            public void onEndcardShow(String s) {

            }
        });
        rewardVideoHandler.load();
    }

    @Override
    public void show(Activity activity, AdPosition adPosition) {
        // show can run without a prior preload, so the class check is repeated here before the
        // handler is used.
        if (ClassUtils.isClassNotExists(CLASS_NAME)) {
            callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage(
                    "Video",
                    AdErrors.getPlatformNoAd(CLASS_NAME)));
            return;
        }

        // Only a non-null handler is checked here, with no readiness check before show is called.
        if (ObjectUtils.checkObjectNotNull(rewardVideoHandler)) {
            rewardVideoHandler.show("1");
        } else {
            callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage("Video", "AD not ready now!"));
        }
    }
}
