/*
 * Loads and shows interstitials through the GDT unified interstitial SDK. loadInterstitial stores
 * the listener and position and checks that the SDK class is present. loadAd then builds a fresh
 * ad object whose listener drives the adReady flag and the shared callbacks. show displays an ad
 * only when adReady is set, and clears it. Closing an ad triggers a new loadAd on the main thread,
 * so one loadInterstitial call keeps a new ad coming after each close.
 */
package com.elvatix.adunion.interstitial.impl;

import android.app.Activity;

import com.elvatix.adunion.core.config.AdPositionRegistry;
import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.stat.AdStatistics;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.exception.AdErrors;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;
import com.elvatix.library.util.ThreadUtils;
import com.elvatix.library.util.ClassUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * interstitial ad implementation for GDTSDK
 *
 */
public class GdtInterstitial extends BaseInterstitialPlatform implements UnifiedInterstitialMediaListener {
    /**
     * use to check class has exists in the project
     */
    private static final String INTERSTITIAL_CLASS_NAME = "com.qq.e.ads.interstitial.InterstitialAD";
    private UnifiedInterstitialAD interstitialAd;
    private AdPosition adPosition;
    private Activity activity;
    /**
     * Set only by onADReceive, and cleared by a new load, a failed load and each show; show checks
     * it, so an ad is displayed at most once per successful load.
     */
    private AtomicBoolean adReady = new AtomicBoolean(false);

    @Override
    public void loadInterstitial(Activity activity, AdPosition adPosition, OnAuInterstitialAdListener listener) {
        // The listener and position go to callbacks before the class check, so that even the
        // missing-SDK failure reaches the caller.
        callbacks.setListener(listener);
        callbacks.setAdPosition(adPosition);
        if (ClassUtils.isClassNotExists(INTERSTITIAL_CLASS_NAME)) {
            callbacks.onInterstitialLoadFailed(AdErrors.getAdLoadFailedMessage("Interstitial",
                    AdErrors.getPlatformNoAd(INTERSTITIAL_CLASS_NAME)));
            return;
        }

        this.adPosition = adPosition;
        this.activity = activity;
        loadAd();
    }

    /**
     * request ad from platform by adposition info
     */
    protected void loadAd() {
        // Read before any field changes, because the app id it holds is needed to construct the
        // SDK ad.
        PlatformData platformData = AdPositionRegistry.getPlatformData(adPosition.platformName);
        // Any previous ad is closed and destroyed before it is replaced, so a reload after close
        // does not keep the old SDK ad alive.
        if (interstitialAd != null) {
            interstitialAd.close();
            interstitialAd.destroy();
            interstitialAd = null;
        }
        // Cleared before the request, so show reports not ready until the new ad arrives.
        adReady.set(false);
        //init ad
        if (interstitialAd == null) {
            interstitialAd = new UnifiedInterstitialAD(activity, platformData.appId, adPosition.positionId, new UnifiedInterstitialADListener() {
                @Override
                public void onADReceive() {
                    adReady.set(true);
                    callbacks.onInterstitialLoaded();
                    // pattern type 2 is a video ad
                    if (interstitialAd.getAdPatternType() == 2) {
                        interstitialAd.setMediaListener(GdtInterstitial.this);
                    }
                }

                @Override
                public void onVideoCached() {

                }

                @Override
                public void onNoAD(AdError adError) {
                    // A null error still clears the ready flag below but sends no failure to the
                    // listener.
                    if (adError != null) {
                        callbacks.onInterstitialLoadFailed(AdErrors.getAdLoadFailedMessage("Interstitial",
                                adError.getErrorCode(), adError.getErrorMsg()));
                    }
                    adReady.set(false);
                }

                @Override
                public void onADOpened() {

                }

                @Override
                public void onADExposure() {

                }

                @Override
                public void onADClicked() {
                    callbacks.onInterstitialClicked();
                }

                @Override
                public void onADLeftApplication() {

                }

                // Closing starts the next request: the listener hears the close first, then loadAd
                // and the request statistic run on the main thread. This is the only place in this
                // file that records a request event, so the first load from loadInterstitial is
                // not counted here.
                @Override
                public void onADClosed() {
                    callbacks.onInterstitialClosed();
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            loadAd();
                            AdStatistics.statAdRequestEvent(adPosition, AdTypes.INTERSTITIAL);
                        }
                    });
                }
            });
        }
        configureVideo();
        interstitialAd.loadAD();
    }

    /**
     * configure video playback options
     */
    private void configureVideo() {
        // Muted autoplay with policy value 1, and accepted video length bounded from 5 to 30;
        // applied before every loadAD call because loadAd always builds a new ad object.
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(true)
                .setAutoPlayPolicy(1)
                .build();
        interstitialAd.setVideoOption(videoOption);
        interstitialAd.setMinVideoDuration(5);
        interstitialAd.setMaxVideoDuration(30);
        interstitialAd.setVideoPlayPolicy(1);
    }

    @Override
    public void show() {
        if (ClassUtils.isClassNotExists(INTERSTITIAL_CLASS_NAME)) {
            callbacks.onInterstitialLoadFailed(AdErrors.getAdLoadFailedMessage("Interstitial",
                    AdErrors.getPlatformNoAd(INTERSTITIAL_CLASS_NAME)));
            return;
        }
        // Example: after one onADReceive, the first show displays the ad and clears adReady; a
        // second show before the next onADReceive fails with "AD not ready now!".
        if (interstitialAd != null && adReady.get() == true) {
            interstitialAd.show();
            adReady.set(false);
        } else {
            callbacks.onInterstitialLoadFailed(AdErrors.getAdLoadFailedMessage("Interstitial",
                    "AD not ready now!"));
        }
    }

    /**
     * Releases the current SDK ad when one has been created.
     */
    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void onVideoInit() {
    }

    @Override
    public void onVideoLoading() {
    }

    @Override
    public void onVideoReady(long l) {
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoPause() {
    }

    @Override
    public void onVideoComplete() {
    }

    /**
     * Only video ads reach this, since the media listener is attached in onADReceive for pattern
     * type 2; playback errors surface through the load-failed callback.
     */
    @Override
    public void onVideoError(AdError adError) {
        callbacks.onInterstitialLoadFailed(AdErrors.getAdLoadFailedMessage("Interstitial",
                adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    public void onVideoPageOpen() {
    }

    @Override
    public void onVideoPageClose() {
    }

}
