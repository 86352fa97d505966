/*
 * Adapts a reward-video SDK to VideoAdPlatform, with this class acting as the SDK's event
 * listener. preloadVideoAd builds one RewardVideoAD from the platform's app id and the position
 * id, then loads it. onADLoad marks the ad ready and onVideoCached reports it loaded. show plays
 * the ad only when it is ready, not yet shown and not within a margin of its expiry. Closing the
 * ad starts a new load on the main thread.
 */
package com.elvatix.adunion.video.impl;

import android.app.Activity;
import android.os.SystemClock;

import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.exception.AdErrors;
import com.elvatix.adunion.core.config.AdPositionRegistry;
import com.elvatix.adunion.core.stat.AdStatistics;
import com.elvatix.adunion.listener.OnAuVideoAdListener;
import com.elvatix.library.util.ClassUtils;
import com.elvatix.library.util.ThreadUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

/**
 * description：GDT reward ad adapter
 * <br>
 */
public class GdtRewardVideoAdapter extends BaseVideoAdapter implements RewardVideoADListener {
    private static final String GDT_AD_CLASS_NAME = "com.qq.e.ads.rewardvideo.RewardVideoAD";
    /**
     * This margin is subtracted from the expiry time. For example, with an expire timestamp of
     * 60000 ms, isAdValid holds only while elapsedRealtime is below 59000.
     */
    private static final long EXPIRY_MARGIN_MS = 1000L;

    private RewardVideoAD rewardVideoAd;
    private boolean adReady;
    private AdPosition adPosition;

    @Override
    public void preloadVideoAd(Activity activity, AdPosition adPosition, OnAuVideoAdListener listener) {
        callbackHelper.setListener(listener);
        callbackHelper.setAdPosition(adPosition);
        // Kept so the reload statistics in onADClose can name the position.
        this.adPosition = adPosition;

        if (ClassUtils.isClassNotExists(GDT_AD_CLASS_NAME)) {
            callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage(
                    "Video",
                    AdErrors.getPlatformNoAd(GDT_AD_CLASS_NAME)));
            return;
        }

        // Reset before each load so that show refuses the ad until onADLoad fires again.
        adReady = false;
        final PlatformData platformData = AdPositionRegistry.getPlatformData(adPosition.platformName);

        // The SDK object is created once, with the first activity and position, and later preloads
        // reuse it and only reload.
        if (rewardVideoAd == null) {
            rewardVideoAd = new RewardVideoAD(activity, platformData.appId, adPosition.positionId, this);
        }

        loadAd();
    }

    @Override
    public void show(Activity activity, AdPosition adPosition) {
        if (rewardVideoAd == null || !adReady) {
            callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage("Video", "AD not ready now!"));
            return;
        }

        // An ad that has already been shown is rejected rather than played again.
        if (rewardVideoAd.hasShown()) {
            callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage("Video", "AD can only be displayed once!"));
            return;
        }

        if (isAdValid()) {
            rewardVideoAd.showAD();
        } else {
            callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage("Video", "AD has expired"));
        }
    }

    private boolean isAdValid() {
        // Compares the device's elapsedRealtime clock with the SDK's expire timestamp minus
        // EXPIRY_MARGIN_MS. A null ad is never valid.
        return rewardVideoAd != null && SystemClock.elapsedRealtime() < (rewardVideoAd.getExpireTimestamp() - EXPIRY_MARGIN_MS);
    }

    private void loadAd() {
        if (rewardVideoAd == null) {
            return;
        }
        rewardVideoAd.loadAD();
    }

    @Override
    public void onADLoad() {
        adReady = true; // enable ad to be shown
    }

    @Override
    public void onVideoCached() {
        // The loaded event is reported only once the video is cached, not when the ad data arrives
        // in onADLoad.
        callbackHelper.onVideoAdLoaded();
    }

    @Override
    public void onADExpose() {
        callbackHelper.onVideoAdShow();
    }

    @Override
    public void onADClick() {
        callbackHelper.onVideoAdClicked();
    }

    @Override
    public void onReward() {
        // do nothing
    }

    @Override
    public void onVideoComplete() {
        callbackHelper.onVideoAdComplete();
    }

    @Override
    public void onADClose() {
        callbackHelper.onVideoAdClosed();

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (rewardVideoAd != null) {
                    rewardVideoAd.loadAD();
                    AdStatistics.statAdRequestEvent(adPosition, AdTypes.VIDEO);
                }
            }
        });

    }

    @Override
    public void onADShow() {
        // do nothing
    }

    @Override
    public void onError(AdError adError) {
        // A null error still reports a failure, using a fixed message in place of a code and text.
        if (adError != null) {
            callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage("Video", adError.getErrorCode(), adError.getErrorMsg()));
        } else {
            callbackHelper.onVideoAdFailed("no ad filling");
        }
    }
}
