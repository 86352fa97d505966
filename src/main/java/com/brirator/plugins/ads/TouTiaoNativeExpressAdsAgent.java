/*
 * Adapts the ByteDance open ad SDK's template-rendered ("express") ads to the framework's
 * BaseAdAgent contract for interstitials and banners, and hands video calls to TouTiaoAdsAgent.
 * SDK setup also lives in the shared TouTiaoAdsAgent: initSdk copies its manager and native
 * handles into this agent before every load. A load keeps only the first returned
 * TTNativeExpressAd, stored in the request's user params under "ttNativeExpressAd". Banners also
 * store their rendered view under "bannerAdView". The open, close and remove methods read and
 * clear those same keys, so an open works only after a load on the same param has rendered.
 */
package com.brirator.plugins.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.plugins.ads.ttads.DownloadListener;

import java.util.List;

/**
 * 穿山甲(头条) 模板渲染 广告接入
 */
public class TouTiaoNativeExpressAdsAgent extends BaseAdAgent {
    /**
     * Same tag string as the other TouTiao agents in this package, so all their log lines appear
     * under one filter.
     */
    public static final String TAG = "TouTiaoAdsAgent";
    public static final String AGENTNAME = "TouTiaoNativeExpress";

    /**
     * Returns one instance for the process; it is created on the first call and reused afterwards.
     */
    public static TouTiaoNativeExpressAdsAgent getInstance() {
        if (mInstance == null) {
            mInstance = new TouTiaoNativeExpressAdsAgent();
        }
        return mInstance;
    }

    private static TouTiaoNativeExpressAdsAgent mInstance = null;
    /**
     * Both handles are copied from TouTiaoAdsAgent by initSdk. Each load then replaces mTTAdNative
     * with one created from the Activity passed to that load.
     */
    public TTAdManager mTTAdManager = null;
    public TTAdNative mTTAdNative = null;

    int screenWidth;	//手机屏幕实际宽度
    int screenHeight;	//手机屏幕实际高度

    @Override
    public String getAdAgentName() {
        return AGENTNAME;
    }

    /**
     * If mIsInited is already set, returns true at once. Otherwise it records the display size in
     * pixels, initializes the shared TouTiaoAdsAgent and calls onInitFinish. Both paths return
     * true.
     */
    @Override
    public boolean init(final Activity context) {
        if (mIsInited) {
            return true;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        TouTiaoAdsAgent.getInstance().init(context);
        onInitFinish();

        return true;
    }

    /**
     * Only makes sure the SDK is set up for the source's app id; the boolean result is dropped
     * here.
     */
    @Override
    protected void loadAdSource(final Activity context, final IAdSourceParamInternal param) {
        initSdk(context, param.getAppId());
    }

    /**
     * The handles are copied whatever the result, so after any call these fields mirror the shared
     * agent. The shared agent's result is returned unchanged.
     */
    protected boolean initSdk(final Activity context, final String appId) {
        boolean rst = TouTiaoAdsAgent.getInstance().initSdk(context, appId);
        mTTAdManager = TouTiaoAdsAgent.getInstance().mTTAdManager;
        mTTAdNative = TouTiaoAdsAgent.getInstance().mTTAdNative;
        return rst;
    }

    @Override
    protected void loadInterstitial(final Activity context, final IAdParamInternal param) {
        // Without a working SDK no request is made; the caller gets CODE_INIT_ERROR instead.
        if (!initSdk(context, param.getAppId())) {
            param.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        try {
            // Creates a fresh TTAdNative tied to the current Activity, so the ad is requested from
            // the screen that asked for it.
            mTTAdNative = mTTAdManager.createAdNative(context);

            // Asks for a single ad with a square express view; only ad.get(0) is ever used below.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(param.getAdPlacementId())
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(350f, 350f)
                    .setImageAcceptedSize(640, 320)
                    .build();

            mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    // Copies the SDK's own code and message onto the AdError, so the listener sees
                    // both the framework code and the SDK's cause.
                    Log.d(TAG, "loadInteractionExpressAd onError: code = " + code + ", message = " + message);
                    AdError error = new AdError(AdError.CODE_AD_LOAD_FAIL);
                    error.setSdkCode(code);
                    error.setSdkMsg(message);
                    param.getAdListener().onLoadFail(error);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ad) {
                    // A null or empty list counts as a load failure. The message shows the size,
                    // e.g. "ad.size = null" for a null list and "ad.size = 0" for an empty one.
                    if (ad == null || ad.size() == 0) {
                        String msg = "loadInteractionExpressAd onNativeExpressAdLoad: ad.size = " + (ad == null ? null : ad.size());
                        Log.d(TAG, msg);
                        param.getAdListener().onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL, msg));
                        return;
                    }

                    Log.d(TAG, "loadInteractionExpressAd onNativeExpressAdLoad: size = " + ad.size());

                    TTNativeExpressAd ttNativeExpressAd = ad.get(0);
                    // Stored before rendering so that openInterstitial and removeInterstitial can
                    // find the ad under this key.
                    param.setUserParam("ttNativeExpressAd", ttNativeExpressAd);
                    // Maps the SDK's interaction events to the framework listener. Dismissal goes
                    // through closeInterstitial, so the ad is destroyed before onClose is sent.
                    ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                        @Override
                        public void onAdDismiss() {
                            closeInterstitial(context, param);
                        }

                        @Override
                        public void onAdClicked(View view, int type) {
                            param.getAdListener().onClicked();
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            param.getAdListener().onShowSuccess();
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            String errorMsg = "loadInteractionExpressAd onRenderFail: code = " + code + ", msg = " + msg;
                            Log.d(TAG, errorMsg);
                            // Render failure is reported as a load failure, because load success
                            // is only signalled once rendering is done.
                            param.getAdListener().onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL, errorMsg));
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            Log.d(TAG, "loadInteractionExpressAd onRenderSuccess");
                            // The framework hears onLoadSuccess only here, after render, not when
                            // the ad is fetched.
                            param.getAdListener().onLoadSuccess();
                        }
                    });

                    // Picking a dislike reason closes through closeBanner, which destroys the
                    // stored ad, clears its keys and sends onClose. Cancelling the dislike dialog
                    // does nothing.
                    ttNativeExpressAd.setDislikeCallback(context, new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int position, String value) {
                            Log.d(TAG, "TTNativeExpressAd Dislike onSelected: value = " + value);
                            closeBanner(context, param);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    // 下载类广告
                    if (ttNativeExpressAd.getInteractionType() == 4) {
                        // The download listener is attached before render() is called below.
                        ttNativeExpressAd.setDownloadListener(new DownloadListener(context));
                    }

                    // 调用render开始渲染广告
                    ttNativeExpressAd.render();
                }
            });
        } catch (Throwable e) {
            // Any exception while building or starting the request destroys whatever ad is stored,
            // clears the key and reports a plain load failure.
            removeInterstitial(param);
            param.getAdListener().onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL));
        }
    }

    @Override
    protected void openInterstitial(Activity context, IAdParamInternal param) {
        try {
            // A missing ad means no load has succeeded for this param, or the ad was already
            // removed. In that case the show fails with "no ad".
            TTNativeExpressAd ttNativeExpressAd = (TTNativeExpressAd) param.getUserParam("ttNativeExpressAd");
            if (ttNativeExpressAd != null) {
                ttNativeExpressAd.showInteractionExpressAd(context);
            } else {
                removeInterstitial(param);
                param.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable e) {
            removeInterstitial(param);
            // The exception's text becomes the error message, so the caller sees the cause.
            param.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, e.toString()));
        }
    }

    @Override
    protected void closeInterstitial(final Activity context, final IAdParamInternal param) {
        // The ad is destroyed and its key cleared before the listener hears onClose.
        removeInterstitial(param);
        param.getAdListener().onClose();
    }

    /**
     * Errors from destroy() are only printed, so the key is always removed afterwards and a later
     * open reports "no ad".
     */
    private void removeInterstitial(final IAdParamInternal param) {
        try {
            TTNativeExpressAd ttNativeExpressAd = (TTNativeExpressAd) param.getUserParam("ttNativeExpressAd");
            if (ttNativeExpressAd != null) {
                ttNativeExpressAd.destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        param.removeUserParam("ttNativeExpressAd");
    }

    @Override
    protected void loadBanner(final Activity context, final IAdParamInternal param) {
        // Same init guard as loadInterstitial: no request is made without a working SDK.
        if (!initSdk(context, param.getAppId())) {
            param.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        try {
            mTTAdNative = mTTAdManager.createAdNative(context);

            // A single wide, short express view suited to a banner strip; apart from the size and
            // the load call, the request matches the interstitial one.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(param.getAdPlacementId())
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(600f, 50f)
                    .setImageAcceptedSize(640, 320)
                    .build();

            mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.d(TAG, "loadBannerExpressAd onError: code = " + code + ", message = " + message);
                    AdError error = new AdError(AdError.CODE_AD_LOAD_FAIL);
                    error.setSdkCode(code);
                    error.setSdkMsg(message);
                    param.getAdListener().onLoadFail(error);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ad) {
                    if (ad == null || ad.size() == 0) {
                        String msg = "loadBannerExpressAd onNativeExpressAdLoad: ad.size = " + (ad == null ? null : ad.size());
                        Log.d(TAG, msg);
                        param.getAdListener().onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL, msg));
                        return;
                    }

                    Log.d(TAG, "loadBannerExpressAd onNativeExpressAdLoad: size = " + ad.size());

                    TTNativeExpressAd ttNativeExpressAd = ad.get(0);
                    param.setUserParam("ttNativeExpressAd", ttNativeExpressAd);
                    // Uses the express listener, which has no dismiss callback; the banner is
                    // closed only through the dislike callback or closeBanner.
                    ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            param.getAdListener().onClicked();
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            param.getAdListener().onShowSuccess();
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            String errorMsg = "loadBannerExpressAd onRenderFail: code = " + code + ", msg = " + msg;
                            Log.d(TAG, errorMsg);
                            param.getAdListener().onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL, errorMsg));
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            Log.d(TAG, "loadBannerExpressAd onRenderSuccess");
                            // The rendered view is stored before onLoadSuccess, because openBanner
                            // shows this view rather than the ad object.
                            param.setUserParam("bannerAdView", view);
                            param.getAdListener().onLoadSuccess();
                        }
                    });

                    ttNativeExpressAd.setDislikeCallback(context, new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int position, String value) {
                            Log.d(TAG, "TTNativeExpressAd Dislike onSelected: value = " + value);
                            closeBanner(context, param);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    // 下载类广告
                    if (ttNativeExpressAd.getInteractionType() == 4) {
                        ttNativeExpressAd.setDownloadListener(new DownloadListener(context));
                    }

                    // 调用render开始渲染广告
                    ttNativeExpressAd.render();
                }
            });
        } catch (Throwable e) {
            // Clears the stored ad the same way as a failed interstitial load and reports a plain
            // load failure.
            removeInterstitial(param);
            param.getAdListener().onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL));
        }
    }

    @Override
    protected void openBanner(Activity context, IAdParamInternal param) {
        try {
            // The view exists only after onRenderSuccess, so a fetched but unrendered banner still
            // fails with "no ad".
            View bannerAdView = (View) param.getUserParam("bannerAdView");
            if (bannerAdView != null) {
                showAdView(param, bannerAdView);
            } else {
                removeBanner(param);
                param.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable e) {
            // Clears both banner keys so a failed show leaves no stale view or ad behind.
            removeBanner(param);
            param.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, e.toString()));
        }
    }

    @Override
    protected void closeBanner(final Activity context, final IAdParamInternal param) {
        removeBanner(param);
        param.getAdListener().onClose();
    }

    /**
     * Destroys the ad and detaches its view through removeAdView; errors are only printed. Both
     * keys are always removed afterwards, so a later openBanner reports "no ad".
     */
    private void removeBanner(final IAdParamInternal param) {
        try {
            TTNativeExpressAd ttNativeExpressAd = (TTNativeExpressAd) param.getUserParam("ttNativeExpressAd");
            View bannerAdView = (View) param.getUserParam("bannerAdView");
            if (ttNativeExpressAd != null) {
                ttNativeExpressAd.destroy();
            }
            if (bannerAdView != null) {
                removeAdView(param, bannerAdView);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        param.removeUserParam("ttNativeExpressAd");
        param.removeUserParam("bannerAdView");
    }

    /**
     * Videos are not handled here: the same param is passed straight to the shared
     * TouTiaoAdsAgent.
     */
    @Override
    protected void loadVideo(Activity context, IAdParamInternal param) {
        TouTiaoAdsAgent.getInstance().loadVideo(context, param);
    }

    @Override
    protected void openVideo(Activity context, IAdParamInternal param) {
        TouTiaoAdsAgent.getInstance().openVideo(context, param);
    }
}
