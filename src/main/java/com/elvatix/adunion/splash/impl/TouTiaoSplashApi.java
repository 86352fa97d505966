/*
 * Loads a TouTiao splash ad and shows it in the caller's container. It first checks that both the
 * ad manager and ad native SDK classes exist. It then creates a TTAdNative for the activity and
 * requests a splash with a fixed slot and a 3000 ms timeout. On success the ad view replaces the
 * container's children, and interaction callbacks go to the listener stored in a field; shows and
 * clicks are also recorded in statistics. Timeout, skip and countdown end are all reported as
 * dismissal, and the lifecycle hooks do nothing.
 */
package com.elvatix.adunion.splash.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.stat.AdStatistics;
import com.elvatix.adunion.exception.AdErrors;
import com.elvatix.adunion.listener.OnAuSplashAdListener;
import com.elvatix.adunion.splash2.SplashApi;
import com.elvatix.library.util.ClassUtils;
import com.elvatix.library.util.ObjectUtils;

/**
 * TouTiao splash ad platform
 */
public class TouTiaoSplashApi implements SplashApi {
    /**
     * Replaced on each loadSplash call; requestSplash relies on it having been set just before.
     */
    private TTAdNative mTTAdNative = null;
    /**
     * Shared by every request from this instance, so if loadSplash is called again before earlier
     * callbacks arrive, those callbacks reach the newer listener.
     */
    private OnAuSplashAdListener splashListener;

    private static final String AD_NATIVE_CLASS_NAME = "com.bytedance.sdk.openadsdk.TTAdNative";
    private static final String AD_MANAGER_CLASS_NAME = "com.bytedance.sdk.openadsdk.TTAdManager";

    @Override
    public void loadSplash(Activity context, final ViewGroup container, final AdPosition position,
                           OnAuSplashAdListener listener) {
        // Stored before the class checks so it is already in place when the SDK callbacks read the
        // field.
        splashListener = listener;
        // The manager class is checked before the native class; only the first missing one is
        // reported, and the load stops there.
        if (ClassUtils.isClassNotExists(AD_MANAGER_CLASS_NAME)) {
            if (ObjectUtils.checkObjectNotNull(listener)) {
                listener.onSplashLoadFailed(AdErrors.getAdLoadFailedMessage("Splash",
                        AdErrors.getPlatformNoAd(AD_MANAGER_CLASS_NAME)));
            }
            return;
        }
        if (ClassUtils.isClassNotExists(AD_NATIVE_CLASS_NAME)) {
            if (ObjectUtils.checkObjectNotNull(listener)) {
                listener.onSplashLoadFailed(AdErrors.getAdLoadFailedMessage("Splash",
                        AdErrors.getPlatformNoAd(AD_NATIVE_CLASS_NAME)));
            }
            return;
        }
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        requestSplash(container, position);
    }

    /**
     * The slot asks for 1080x1920 creatives with deep-link support, and the trailing 3000 passed
     * to loadSplashAd is the timeout in milliseconds.
     */
    private void requestSplash(final ViewGroup container, final AdPosition position) {
        //创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(position.positionId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        //加载开屏广告，并设置超时时间
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                if (ObjectUtils.checkObjectNotNull(splashListener)) {
                    splashListener.onSplashLoadFailed(AdErrors.getAdLoadFailedMessage("Splash", code, message));
                }
            }

            // A load timeout is reported as dismissal, not failure, so the caller moves on exactly
            // as if the splash had finished.
            @Override
            public void onTimeout() {
                if (ObjectUtils.checkObjectNotNull(splashListener)) {
                    splashListener.onSplashDismissed();
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // A null ad returns without calling the listener, so the caller gets no callback
                // for this request.
                if (ad == null) {
                    return;
                }
                //广告加载成功，取出ad.getSplashView()进行展示
                View view = ad.getSplashView();
                //将SplashView展示到container中
                container.removeAllViews();
                // The container is cleared first so the splash view ends up as its only child.
                container.addView(view);
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        if (ObjectUtils.checkObjectNotNull(splashListener)) {
                            splashListener.onSplashClicked();
                            AdStatistics.statAdClickEvent(position, AdTypes.SPLASH);
                        }
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        if (ObjectUtils.checkObjectNotNull(splashListener)) {
                            splashListener.onSplashExposure();
                            AdStatistics.statAdShowEvent(position, AdTypes.SPLASH);
                        }
                    }

                    // Skipping and the countdown running out both end the splash the same way, as
                    // a single dismissal.
                    @Override
                    public void onAdSkip() {
                        if (ObjectUtils.checkObjectNotNull(splashListener)) {
                            splashListener.onSplashDismissed();
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        if (ObjectUtils.checkObjectNotNull(splashListener)) {
                            splashListener.onSplashDismissed();
                        }
                    }
                });

            }
        }, 3000);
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
