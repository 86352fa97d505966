/*
 * Loads and shows interstitial video through the Mintegral handler. loadInterstitial checks that
 * the SDK class exists, builds a new handler and starts the first load. The handler's listener
 * forwards load, click, close and show-failure events to the shared callbacks. Closing an ad
 * starts another load on the main thread and sets callbackSuppressed, so the listener hears load
 * results only for requests started by loadInterstitial.
 */
package com.elvatix.adunion.interstitial.impl;

import android.app.Activity;

import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.stat.AdStatistics;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.exception.AdErrors;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;
import com.elvatix.library.util.ThreadUtils;
import com.elvatix.library.util.ClassUtils;

/**
 * interstitial ad implementation for MintegralSDK
 *
 */
public class MintegralInterstitial extends BaseInterstitialPlatform {
    /**
     * use to check class is exists in the project
     */
    private static final String INTERSTITIAL_CLASS_NAME = "com.mintegral.msdk.out.MTGInterstitialHandler";

    /**
     * Replaced on every loadInterstitial call; both the listener and the reload driven by a close
     * go through this field.
     */
    private MTGInterstitialVideoHandler videoHandler;

    @Override
    public void loadInterstitial(Activity activity, final AdPosition adPosition, OnAuInterstitialAdListener listener) {
        callbacks.setListener(listener);
        callbacks.setAdPosition(adPosition);
        if (ClassUtils.isClassNotExists(INTERSTITIAL_CLASS_NAME)) {
            callbacks.onInterstitialLoadFailed(AdErrors.getAdLoadFailedMessage("Interstitial",
                    AdErrors.getPlatformNoAd(INTERSTITIAL_CLASS_NAME)));
            return;
        }
        // Cleared on every new load, so load results are forwarded again after an earlier close
        // set the flag.
        callbackSuppressed.set(false);
        videoHandler = new MTGInterstitialVideoHandler(activity, adPosition.positionId);
        videoHandler.setInterstitialVideoListener(new InterstitialVideoListener() {

            @Override
            public void onLoadSuccess(String s) {

            }

            @Override
            public void onVideoLoadSuccess(String s) {
                if (callbackSuppressed.get()) {
                    return;
                }
                callbacks.onInterstitialLoaded();
            }

            @Override
            public void onVideoLoadFail(String s) {
                if (callbackSuppressed.get()) {
                    return;
                }
                callbacks.onInterstitialLoadFailed(AdErrors.getAdLoadFailedMessage("Interstitial", s));

            }

            // Show failures are not suppressed and reach the listener as load failures; this is
            // how a show with no video ready gets reported, since show does not check readiness.
            @Override
            public void onShowFail(String s) {
                callbacks.onInterstitialLoadFailed(AdErrors.getAdLoadFailedMessage("Interstitial", s));
            }

            @Override
            public void onVideoAdClicked(String s) {
                callbacks.onInterstitialClicked();
            }

            @Override
            public void onVideoComplete(String s) {

            }

            @Override
            public void onEndcardShow(String s) {

            }

            @Override
            public void onAdShow() {
                AdStatistics.statAdShowEvent(adPosition, AdTypes.INTERSTITIAL);
            }

            /**
             * callback
             * the interstitial ad on close; preloads the next ad
             */
            @Override
            public void onAdClose(boolean b) {
                callbacks.onInterstitialClosed();

                // On the main thread: reload, record the request, then set the suppression flag.
                // Example: load, show, close; the later onVideoLoadSuccess from this reload is
                // dropped, and the listener gets no second loaded call.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        videoHandler.load();
                        AdStatistics.statAdRequestEvent(adPosition, AdTypes.INTERSTITIAL);
                        callbackSuppressed.set(true);
                    }
                });
            }
        });
        //load ad
        videoHandler.load();
        // Each loadInterstitial records one request event here, and each close records another.
        AdStatistics.statAdRequestEvent(adPosition, AdTypes.INTERSTITIAL);
    }

    @Override
    public void show() {
        if (ClassUtils.isClassNotExists(INTERSTITIAL_CLASS_NAME)) {
            callbacks.onInterstitialLoadFailed(AdErrors.getAdLoadFailedMessage("Interstitial",
                    AdErrors.getPlatformNoAd(INTERSTITIAL_CLASS_NAME)));
            return;
        }

        // Only the handler's existence is checked, not whether a video has loaded; the show is
        // posted to the main thread.
        if (videoHandler != null) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    videoHandler.show();
                }
            });
        } else {
            callbacks.onInterstitialLoadFailed(AdErrors.getAdLoadFailedMessage("Interstitial",
                    "AD not ready now!"));
        }
    }

    @Override
    public void onDestroy() {
    }
}
