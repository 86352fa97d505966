/*
 * Loads and shows a GDT splash ad in the caller's container. It first checks by reflection that
 * the SDK class exists, and reports a load failure through the listener if it does not. The app id
 * comes from the platform data registered under the position's platform name, and the position id
 * comes from the position itself. SDK callbacks are forwarded to the listener, and exposure and
 * click are also recorded in statistics. The lifecycle hooks do nothing.
 */
package com.elvatix.adunion.splash.impl;

import android.app.Activity;
import android.view.ViewGroup;

import com.elvatix.adunion.core.config.AdPositionRegistry;
import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.core.stat.AdStatistics;
import com.elvatix.adunion.exception.AdErrors;
import com.elvatix.adunion.listener.OnAuSplashAdListener;
import com.elvatix.adunion.splash2.SplashApi;
import com.elvatix.library.util.ClassUtils;
import com.elvatix.library.util.ObjectUtils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * GDT splash ad platform
 */
public class QqSplashApi implements SplashApi {
    private static final String SDK_CLASS_NAME = "com.qq.e.ads.splash.SplashAD";

    @Override
    public void loadSplash(final Activity context, final ViewGroup container, final AdPosition position,
                           final OnAuSplashAdListener listener) {
        // The class check runs before any SDK type is touched, so a missing SDK becomes a load
        // failure rather than a class-loading error.
        if (ClassUtils.isClassNotExists(SDK_CLASS_NAME)) {
            if (listener != null) {
                listener.onSplashLoadFailed(AdErrors.getAdLoadFailedMessage("Splash",
                        AdErrors.getPlatformNoAd(SDK_CLASS_NAME)));
            }
            return;
        }
        // The app id belongs to the platform as a whole and is looked up by platform name, while
        // the position id belongs to this ad slot.
        final PlatformData platformData = AdPositionRegistry.getPlatformData(position.platformName);
        SplashAD splashAd = new SplashAD(context, platformData.appId, position.positionId,
                new SplashADListener() {
                    @Override
                    public void onADDismissed() {
                        if (ObjectUtils.checkObjectNotNull(listener)) {
                            listener.onSplashDismissed();
                        }
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        if (ObjectUtils.checkObjectNotNull(listener)) {
                            listener.onSplashLoadFailed(AdErrors.getAdLoadFailedMessage("Splash",
                                    adError.getErrorCode(), adError.getErrorMsg()));
                        }
                    }

                    @Override
                    public void onADPresent() {
                        if (ObjectUtils.checkObjectNotNull(listener)) {
                            listener.onSplashExposure();
                            // Statistics are recorded only inside the listener check, so a load
                            // with a null listener records no show or click events.
                            AdStatistics.statAdShowEvent(position, AdTypes.SPLASH);
                        }
                    }

                    @Override
                    public void onADClicked() {
                        if (ObjectUtils.checkObjectNotNull(listener)) {
                            listener.onSplashClicked();
                            AdStatistics.statAdClickEvent(position, AdTypes.SPLASH);
                        }
                    }

                    // Countdown ticks and the SDK's own exposure event are ignored; exposure is
                    // reported to the listener from onADPresent instead.
                    @Override
                    public void onADTick(long l) {

                    }

                    @Override
                    public void onADExposure() {

                    }
                });
        // One call both requests the ad and asks the SDK to show it in the container; every
        // outcome arrives only through the listener built above.
        splashAd.fetchAndShowIn(container);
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
