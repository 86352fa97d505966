/*
 * Loads a Valretix splash ad into the caller's container, after a reflection check that the SDK
 * class exists. Constructing ValretixSplashAd with the container, position id and listener is the
 * only step taken; no reference to it is kept. Each SDK callback is reposted to the main thread
 * through ThreadUtils before it reaches the caller's listener. Show and click also record
 * statistics. The ready callback is ignored, and the lifecycle hooks do nothing.
 */
package com.elvatix.adunion.splash.impl;

import android.app.Activity;
import android.view.ViewGroup;

import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.stat.AdStatistics;
import com.elvatix.adunion.exception.AdErrors;
import com.elvatix.adunion.listener.OnAuSplashAdListener;
import com.elvatix.adunion.splash2.SplashApi;
import com.elvatix.library.util.ClassUtils;
import com.elvatix.library.util.ObjectUtils;
import com.elvatix.library.util.ThreadUtils;
import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixSplashAd;

/**
 * valretix splash ad platform
 */
public class ValretixSplashApi implements SplashApi {
    private static final String SDK_CLASS_NAME = "com.valretix.ValretixSplashAd";

    @Override
    public void loadSplash(final Activity context, ViewGroup container, final AdPosition position,
                           final OnAuSplashAdListener listener) {
        // If the SDK class is absent, the failure is reported at once and no SDK type is loaded.
        if (ClassUtils.isClassNotExists(SDK_CLASS_NAME)) {
            if (listener != null) {
                listener.onSplashLoadFailed(AdErrors.getAdLoadFailedMessage("Splash",
                        AdErrors.getPlatformNoAd(SDK_CLASS_NAME)));
            }
            return;
        }
        // The ad object is not stored, so nothing in this class can reach it later.
        new ValretixSplashAd(context, container,
                position.positionId, new IValretixAdsListener() {
                    @Override
                    public void onAdsReady(String s) {

                    }

                    @Override
                    public void onAdsPresent(String s) {
                        // Every callback is reposted to the main thread, so listener code can
                        // touch views even when the SDK calls back on another thread; the listener
                        // therefore runs some time after the SDK event.
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ObjectUtils.checkObjectNotNull(listener)) {
                                    listener.onSplashExposure();
                                    AdStatistics.statAdShowEvent(position, AdTypes.SPLASH);
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdsClick(String s) {
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ObjectUtils.checkObjectNotNull(listener)) {
                                    listener.onSplashClicked();
                                    AdStatistics.statAdClickEvent(position, AdTypes.SPLASH);
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdsDismissed(String s, ValretixAds.FinishState finishState) {
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ObjectUtils.checkObjectNotNull(listener)) {
                                    listener.onSplashDismissed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdsFailure(String s, ValretixAdsError adsError, final String message) {
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ObjectUtils.checkObjectNotNull(listener)) {
                                    listener.onSplashLoadFailed(AdErrors.getAdLoadFailedMessage("Splash", message));
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }
}
