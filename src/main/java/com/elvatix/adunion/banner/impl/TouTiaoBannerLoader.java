/*
 * Loads one ByteDance native express banner and relays its events to an OnAuBannerAdListener.
 * loadAd checks the activity and that two SDK classes are present, creates a TTAdNative for the
 * activity and requests an ad. The first ad returned gets interaction and dislike callbacks before
 * render is called. The listener gets onBannerLoaded only on render success, with the rendered
 * view, and a show event is recorded then. Load errors, an empty result and render failure all
 * arrive as onBannerFailed.
 */
package com.elvatix.adunion.banner.impl;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.stat.AdStatistics;
import com.elvatix.adunion.exception.AdErrors;
import com.elvatix.adunion.listener.OnAuBannerAdListener;
import com.elvatix.library.util.ClassUtils;
import com.elvatix.library.util.ObjectUtils;

import java.util.List;

public class TouTiaoBannerLoader extends BaseBannerLoader {

    private static final String AD_MANAGER_CLASS_NAME = "com.bytedance.sdk.openadsdk.TTAdManager";
    private static final String NATIVE_AD_CLASS_NAME = "com.bytedance.sdk.openadsdk.TTAdNative";
    private TTAdNative adNative = null;
    /**
     * Holds the most recently loaded ad; each successful load replaces it.
     */
    private TTNativeExpressAd expressAd;
    private OnAuBannerAdListener listener;

    @Override
    protected void loadAd(OnAuBannerAdListener listener) {
        this.listener = listener;
        Activity activity = getValidActivity();
        if (activity == null) {
            listener.onBannerFailed(AdErrors.getAdLoadFailedMessage("Banner", "Activity is null"));
            return;
        }
        // The manager class and the native interface class are each probed by name, and the first
        // one missing is named in the failure instead of causing a class-loading error.
        if (ClassUtils.isClassNotExists(AD_MANAGER_CLASS_NAME)) {
            if (ObjectUtils.checkObjectNotNull(listener)) {
                listener.onBannerFailed(AdErrors.getAdLoadFailedMessage("Banner",
                        AdErrors.getPlatformNoAd(AD_MANAGER_CLASS_NAME)));
            }
            return;
        }
        if (ClassUtils.isClassNotExists(NATIVE_AD_CLASS_NAME)) {
            if (ObjectUtils.checkObjectNotNull(listener)) {
                listener.onBannerFailed(AdErrors.getAdLoadFailedMessage("Banner",
                        AdErrors.getPlatformNoAd(NATIVE_AD_CLASS_NAME)));
            }
            return;
        }
        // A new TTAdNative is created on every load, tied to the current activity.
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        loadExpressAd(position, activity);
    }

    private void loadExpressAd(AdPosition position, final Activity activity) {
        // The slot asks for a single ad, and both accepted sizes keep a 6.4:1 ratio, since 320 /
        // 50 and 640 / 100 both give 6.4.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(position.positionId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(320, 50)
                .setImageAcceptedSize(640, 100)
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (ObjectUtils.checkObjectNotNull(listener)) {
                    listener.onBannerFailed(AdErrors.getAdLoadFailedMessage("Banner", code, message));
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list is reported as a failure rather than treated as a load.
                if (ads == null || ads.size() == 0) {
                    if (ObjectUtils.checkObjectNotNull(listener)) {
                        listener.onBannerFailed(AdErrors.getAdLoadFailedMessage("Banner", "Ad list is empty"));
                    }
                    return;
                }
                // Only the first ad is used even if more are returned.
                expressAd = ads.get(0);
                // 30 * 1000 gives 30000, passed as the slide interval.
                expressAd.setSlideIntervalTime(30 * 1000);
                // Callbacks are attached before render is called so the render result reaches this
                // loader's listener.
                bindAdInteraction(activity, expressAd);
                expressAd.render();
            }
        });
    }


    private void bindAdInteraction(Activity activity, final TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (ObjectUtils.checkObjectNotNull(listener)) {
                    listener.onBannerClicked();
                    AdStatistics.statAdClickEvent(position, AdTypes.BANNER);
                }
            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                if (ObjectUtils.checkObjectNotNull(listener)) {
                    listener.onBannerFailed(AdErrors.getAdLoadFailedMessage("Banner", code, msg));
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                if (ObjectUtils.checkObjectNotNull(listener)) {
                    listener.onBannerLoaded(view);
                    AdStatistics.statAdShowEvent(position, AdTypes.BANNER);
                }
            }
        });
        // The dislike callback is bound for every ad, before the interaction-type check below can
        // return early.
        bindDislike(activity, ad);
        // 仅下载类广告设置下载监听
        if (ad.getInteractionType() != 4) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });
    }

    private void bindDislike(Activity activity, TTNativeExpressAd ad) {
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                if (ObjectUtils.checkObjectNotNull(listener)) {
                    listener.onBannerClosed();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
