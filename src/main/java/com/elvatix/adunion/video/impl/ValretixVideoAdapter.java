/*
 * Adapts a reward-video SDK to VideoAdPlatform, with this class as the SDK's ad listener.
 * preloadVideoAd creates the ValretixVideoAd object once and issues no load request of its own.
 * Load results arrive through onAdLoaded and onAdLoadFailed. show plays the position only when the
 * SDK reports it ready for that position id. On dismissal, completion is reported before closure
 * when the video finished.
 */
package com.elvatix.adunion.video.impl;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.exception.AdErrors;
import com.elvatix.adunion.listener.OnAuVideoAdListener;
import com.elvatix.library.util.ClassUtils;
import com.valretix.ValretixVideoAd;

/**
 * description：reward ad adapter from Valretix
 * <br>
 */
public class ValretixVideoAdapter extends BaseVideoAdapter implements ValretixVideoAd.AdListener {
    private static final String VALRETIX_AD_CLASS_NAME = "com.valretix.ValretixVideoAd";

    private ValretixVideoAd valretixVideoAd;

    @Override
    public void preloadVideoAd(Activity activity, AdPosition adPosition, OnAuVideoAdListener listener) {
        callbackHelper.setListener(listener);
        callbackHelper.setAdPosition(adPosition);

        if (ClassUtils.isClassNotExists(VALRETIX_AD_CLASS_NAME)) {
            callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage(
                    "Video",
                    AdErrors.getPlatformNoAd(VALRETIX_AD_CLASS_NAME)));
            return;
        }

        if (valretixVideoAd == null) {
            // Created once with the first activity. Later preloads reuse it, and the position is
            // supplied at show time instead.
            valretixVideoAd = new ValretixVideoAd(activity, this);
        }
    }

    @Override
    public void show(Activity activity, AdPosition adPosition) {
        if (ClassUtils.isClassNotExists(VALRETIX_AD_CLASS_NAME)) {
            callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage(
                    "Video",
                    AdErrors.getPlatformNoAd(VALRETIX_AD_CLASS_NAME)));
            return;
        }

        // Readiness is checked for the position id, and that same id is then passed to show.
        if (valretixVideoAd != null && valretixVideoAd.isReady(adPosition.positionId)) {
            valretixVideoAd.show(activity, adPosition.positionId);
        } else {
            callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage("Video", "AD not ready now!"));
        }
    }

    @Override
    public void onAdLoaded() {
        callbackHelper.onVideoAdLoaded();
    }

    @Override
    public void onAdLoadFailed(int code, String msg) {
        callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage("Video", code, msg));
    }

    @Override
    public void onAdDisplayed(String blockId) {
        callbackHelper.onVideoAdShow();
    }

    @Override
    public void onAdClicked(String blockId) {
        callbackHelper.onVideoAdClicked();
    }

    @Override
    public void onAdDismissed(String blockId, boolean isVideoFinish) {
        // onVideoAdComplete comes before onVideoAdClosed, and a video dismissed early reports only
        // the close.
        if (isVideoFinish) {
            callbackHelper.onVideoAdComplete();
        }
        callbackHelper.onVideoAdClosed();
    }

    @Override
    public void onAdError(String blockId, int code, String msg) {
        // Display-time errors use the same load-failed message format, and the block id is left
        // out.
        callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage("Video", code, msg));
    }
}
