/*
 * Wraps the Valretix interstitial ad object. loadInterstitial checks the SDK class, creates the ad
 * object once per instance and reports loaded at once without any request. show then checks
 * readiness for the position id, records a request event and displays the ad with a listener that
 * forwards click, display, dismiss and error events.
 */
package com.elvatix.adunion.interstitial.impl;

import android.app.Activity;

import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.stat.AdStatistics;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.exception.AdErrors;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;
import com.elvatix.library.util.ObjectUtils;
import com.elvatix.library.util.ClassUtils;
import com.valretix.ValretixInterstitialAd;

/**
 * interstitial ad implementation for valretix ad platform
 *
 */
public class ValretixInterstitial extends BaseInterstitialPlatform {
    /**
     * use to check class is exists in the project
     */
    private static final String INTERSTITIAL_CLASS_NAME = "com.valretix.ValretixInterstitialAd";
    private ValretixInterstitialAd valretixAd;
    private Activity activity;
    private AdPosition adPosition;

    @Override
    public void loadInterstitial(Activity activity, final AdPosition adPosition, OnAuInterstitialAdListener listener) {
        callbacks.setListener(listener);
        callbacks.setAdPosition(adPosition);

        if (ClassUtils.isClassNotExists(INTERSTITIAL_CLASS_NAME)) {
            callbacks.onInterstitialLoadFailed(AdErrors.getAdLoadFailedMessage("Interstitial",
                    AdErrors.getPlatformNoAd(INTERSTITIAL_CLASS_NAME)));
            return;
        }
        this.adPosition = adPosition;
        this.activity = activity;

        // Created only on the first successful load; later loads reuse it even when a different
        // activity is passed.
        if (valretixAd == null) {
            valretixAd = new ValretixInterstitialAd(activity);
        }

        // Loaded is reported without waiting on the SDK; real readiness is only checked in show.
        callbacks.onInterstitialLoaded();
    }

    @Override
    public void show() {
        if (ClassUtils.isClassNotExists(INTERSTITIAL_CLASS_NAME)) {
            callbacks.onInterstitialLoadFailed(AdErrors.getAdLoadFailedMessage("Interstitial",
                    AdErrors.getPlatformNoAd(INTERSTITIAL_CLASS_NAME)));
            return;
        }
        // Example: calling show right after load, before the SDK is ready for this position id,
        // reports "AD not ready now!" even though loaded was already sent.
        if (ObjectUtils.checkObjectNotNull(valretixAd) && valretixAd.isReady(adPosition.positionId)) {
            // The request event is recorded at show time, just before display.
            AdStatistics.statAdRequestEvent(adPosition, AdTypes.INTERSTITIAL);
            valretixAd.show(activity, adPosition.positionId, new ValretixInterstitialAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    callbacks.onInterstitialClicked();
                }

                @Override
                public void onAdDisplayed() {
                    // Display fires the loaded callback a second time, after the one sent by
                    // loadInterstitial, along with the show statistic.
                    callbacks.onInterstitialLoaded();
                    AdStatistics.statAdShowEvent(adPosition, AdTypes.INTERSTITIAL);
                }

                @Override
                public void onAdDismissed() {
                    callbacks.onInterstitialClosed();
                }

                @Override
                public void onAdError(int errorCode, String errorMsg) {
                    // Display errors reach the listener as load failures.
                    callbacks.onInterstitialLoadFailed(AdErrors.getAdLoadFailedMessage("Interstitial",
                            errorCode, errorMsg));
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
