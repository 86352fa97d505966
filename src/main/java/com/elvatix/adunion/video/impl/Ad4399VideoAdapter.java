/*
 * Adapts a rewarded-video SDK to VideoAdPlatform. preloadVideoAd checks that the SDK's loader
 * class is present, takes the SDK's video singleton and initializes it with a prototype carrying
 * the position id. show plays the ad through that same singleton. SDK load, play and dismissal
 * events are turned into callbackHelper calls, so preloadVideoAd must run first to set the
 * listener and the position. After each dismissal the singleton is asked to load again, so an ad
 * can be ready for the next show.
 */
package com.elvatix.adunion.video.impl;

import android.app.Activity;

import cn.m4399.ad.advert.abs.AbsRewardedVideoAd;
import cn.m4399.ad.api.AdLoader;
import cn.m4399.ad.api.AdRequest;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.api.VideoAdListener;
import cn.m4399.ad.api.VideoAdSingleton;

import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.exception.AdErrors;
import com.elvatix.adunion.core.stat.AdStatistics;
import com.elvatix.adunion.listener.OnAuVideoAdListener;
import com.elvatix.library.util.ClassUtils;
import com.elvatix.library.util.ThreadUtils;

public class Ad4399VideoAdapter extends BaseVideoAdapter {
    public static final String CLASS_NAME = "cn.m4399.ad.api.AdLoader";

    private VideoAdSingleton videoAdSingleton;

    @Override
    public void preloadVideoAd(Activity activity, AdPosition adPosition, OnAuVideoAdListener listener) {
        // The listener and position are stored before the class check, so even the missing-SDK
        // failure below is reported through callbackHelper.
        callbackHelper.setListener(listener);
        callbackHelper.setAdPosition(adPosition);

        if (ClassUtils.isClassNotExists(CLASS_NAME)) {
            callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage(
                    "Video",
                    AdErrors.getPlatformNoAd(CLASS_NAME)));
            return;
        }

        // videoAdSingleton stays null until this point, and show relies on that to detect that
        // preloading never got past the class check.
        videoAdSingleton = VideoAdSingleton.getInstance();
        final AdLoader.Listener adListener = new AdLoader.Listener() {
            @Override
            public void onAdLoaded(Advert advert) {
                callbackHelper.onVideoAdLoaded();
            }

            @Override
            public void onAdLoadFailed(String s) {
                callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage("Video", s));
            }
        };

        AbsRewardedVideoAd.Prototype prototype = new AbsRewardedVideoAd.Prototype()
                .withUnitId(adPosition.positionId)
                .withRequest(new AdRequest());

        videoAdSingleton.initialize(prototype, adListener);
    }

    @Override
    public void show(Activity activity, final AdPosition adPosition) {
        if (videoAdSingleton == null) {
            callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage("Video", "AD not ready now!"));
            return;
        }

        // Each event first calls the SDK's default handler through super and then reports the
        // matching callbackHelper event. Player-created, play-start and hidden events go to the
        // SDK handler only.
        videoAdSingleton.show(activity, new VideoAdListener() {
            @Override
            public void onVideoPlayerCreated() {
                super.onVideoPlayerCreated();
            }

            @Override
            public void onVideoPlayStart() {
                super.onVideoPlayStart();
            }

            @Override
            public void onVideoPlayCompleted() {
                super.onVideoPlayCompleted();
                callbackHelper.onVideoAdComplete();
            }

            @Override
            public void onAdImpressed() {
                super.onAdImpressed();
                callbackHelper.onVideoAdShow();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                callbackHelper.onVideoAdClicked();
            }

            @Override
            public void onAdDismissed() {
                super.onAdDismissed();
                callbackHelper.onVideoAdClosed();

                // The next ad is requested on the main thread. The request is counted for
                // statistics with the position passed to show, not the one given to
                // preloadVideoAd.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        videoAdSingleton.load();
                        AdStatistics.statAdRequestEvent(adPosition, AdTypes.VIDEO);
                    }
                });
            }

            @Override
            public void onAdHided(boolean b) {
                super.onAdHided(b);
            }

            @Override
            public void onAdError(String s) {
                super.onAdError(s);
                callbackHelper.onVideoAdFailed(AdErrors.getAdLoadFailedMessage("Video", s));
            }
        });
    }
}
