/*
 * Serves a single SDK template (express) feed ad as a framework interstitial. init records the
 * screen size in pixels and initializes the shared TouTiaoAdsAgent, and initSdk copies that
 * agent's SDK handles before each load. loadInterstitial sizes the express view from the
 * orientation and the recorded width, requests one express ad, wraps the first result in a
 * NativeExpressInterstitial, stores it in the ad params under "interstitialAd" and starts its
 * load. openInterstitial must later receive the same params object to find and show it. Each
 * wrapper callback is forwarded to the params' listener, and the entry is dropped on close, when
 * missing at show time, or when loading or showing throws.
 */
package com.brirator.plugins.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.framework.utils.AppUtils;
import com.brirator.plugins.ads.ttads.NativeExpressInterstitial;
import com.brirator.plugins.ads.ttads.NativeExpressInterstitialListener;

import java.util.List;

/**
 * 穿山甲模板信息流广告
 */

public class TouTiaoFeedExpressAdsAgent extends BaseAdAgent {

    /**
     * Shares its tag string with the plain feed agent, so both agents log under one tag.
     */
    public static final String TAG = "TouTiaoAdsAgent";
    public static final String AGENTNAME = "TouTiaoFeedExpress";

    /**
     * Null until initSdk copies them from TouTiaoAdsAgent; loadInterstitial replaces mTTAdNative
     * with one created for the caller's activity.
     */
    public TTAdManager mTTAdManager = null;
    public TTAdNative mTTAdNative = null;

    private static TouTiaoFeedExpressAdsAgent mInstance = null;

    /**
     * Pixel size captured once by init; a later rotation does not update it, and before init both
     * stay at 0.
     */
    int screenWidth;
    int screenHeight;

    /**
     * Lazily created on the first call and reused afterwards.
     */
    public static TouTiaoFeedExpressAdsAgent getInstance() {
        if (mInstance == null) {
            mInstance = new TouTiaoFeedExpressAdsAgent();
        }
        return mInstance;
    }


    @Override
    public boolean init(Activity activity) {
        // mIsInited is a base-class flag; once set, the metrics are not read again.
        if (mIsInited) {
            return true;
        }

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // The shared agent's init result is ignored, so init reports true regardless.
        TouTiaoAdsAgent.getInstance().init(activity);

        onInitFinish();
        return true;
    }

    @Override
    protected void loadAdSource(Activity activity, IAdSourceParamInternal adSourceParam) {
        // Initializes the SDK with the source's app id; the returned flag is dropped here and
        // checked again at load time.
        initSdk(activity, adSourceParam.getAppId());
    }

    /**
     * Re-copies the shared agent's handles on every call so both agents use the same SDK manager;
     * returns the shared agent's init result.
     */
    protected boolean initSdk(Activity activity, String appId) {
        boolean toutiaoInit = TouTiaoAdsAgent.getInstance().initSdk(activity, appId);

        mTTAdManager = TouTiaoAdsAgent.getInstance().mTTAdManager;
        mTTAdNative = TouTiaoAdsAgent.getInstance().mTTAdNative;

        return toutiaoInit;
    }

    @Override
    protected void loadInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        // On init failure CODE_INIT_ERROR is reported and no request is made.
        boolean toutiaoInitSucess = initSdk(activity, adParamInternal.getAppId());
        if (!toutiaoInitSucess) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        //创建TTAdNative对象
        try {
            // The loader is bound to the requesting activity. The width below is in dp: in
            // portrait the recorded pixel width goes through AppUtils.px2dp, so a 1080-pixel-wide
            // screen passes px2dp(1080); in landscape a fixed 300 is used, and if init never ran,
            // portrait gives px2dp(0).
            mTTAdNative = mTTAdManager.createAdNative(activity);

            //创建广告请求参数AdSlot
            int expressWidth = AppUtils.isScreenPortrait() ? AppUtils.px2dp(screenWidth) : 300;
            // Passed as the height of the expected express size; only the width is computed from
            // the screen.
            int expressHeight = 0;
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(adParamInternal.getAdPlacementId())
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(expressWidth, expressHeight) //期望express的大小，单位dp
                    .setImageAcceptedSize(640, 320)
                    .build();

            //加载广告
            mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    // An SDK error is reported as CODE_AD_LOAD_FAIL with the SDK's code and
                    // message attached.
                    Log.d(TAG, "loadNativeExpressAd onError: code = " + code + ", message = " + message);
                    AdError adError = new AdError(AdError.CODE_AD_LOAD_FAIL);
                    adError.setSdkCode(code);
                    adError.setSdkMsg(message);
                    adParamInternal.getAdListener().onLoadFail(adError);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ad) {
                    // A null or empty list is a load failure whose message records the size, such
                    // as "ad.size = 0" or "ad.size = null".
                    if (ad == null || ad.size() == 0) {
                        String error = "loadNativeExpressAd onNativeExpressAdLoad: ad.size = " + (ad == null ? null : ad.size());
                        Log.d(TAG, error);
                        adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL, error));
                        return;
                    }

                    // The first ad is the only one used, in line with the ad count of 1 in the
                    // request.
                    TTNativeExpressAd feedAd = ad.get(0);

                    // The image mode only feeds the log line.
                    int viewType = feedAd.getImageMode();
                    Log.d(TAG, "loadNativeExpressAd onNativeExpressAdLoad: size = " + ad.size() + ", viewType = " + viewType);

                    // Framework load success is reported only once the wrapper's own loadAd
                    // reports success, not when the SDK list arrives.
                    NativeExpressInterstitial interstitial = new NativeExpressInterstitial.Builder(activity, feedAd)
                            .setAdListener(new NativeExpressInterstitialListener() {

                                @Override
                                public void onLoadSuccess() {
                                    Log.d(TAG, "NativeExpressInterstitial onLoadSuccess");
                                    adParamInternal.getAdListener().onLoadSuccess();
                                }

                                @Override
                                public void onLoadFail(AdError e) {
                                    Log.d(TAG, "NativeExpressInterstitial onLoadFail, errorCode:" + e.getCode()
                                            + ", errorMsg:" + e.getMsg()
                                            +", sdkCode:" + e.getSdkCode()
                                            +", sdkMsg:" + e.getSdkMsg());

                                    adParamInternal.getAdListener().onLoadFail(e);
                                }

                                @Override
                                public void onShowSuccess() {
                                    Log.d(TAG, "NativeExpressInterstitial onShowSuccess");
                                    adParamInternal.getAdListener().onShowSuccess();

                                }

                                @Override
                                public void onShowFailed(AdError e) {
                                    Log.d(TAG, "NativeExpressInterstitial onShowFailed, errorCode:" + e.getCode()
                                            + ", errorMsg:" + e.getMsg()
                                            +", sdkCode:" + e.getSdkCode()
                                            +", sdkMsg:" + e.getSdkMsg());
                                    adParamInternal.getAdListener().onShowFailed(e);
                                }

                                @Override
                                public void onClose() {
                                    Log.d(TAG, "NativeExpressInterstitial onClose");
                                    // Removing the entry before forwarding onClose makes a later
                                    // openInterstitial with the same params report "no ad".
                                    removeInterstitial(adParamInternal);
                                    adParamInternal.getAdListener().onClose();
                                }

                                @Override
                                public void onClicked() {
                                    Log.d(TAG, "NativeExpressInterstitial onClicked");
                                    adParamInternal.getAdListener().onClicked();
                                }
                            })
                            .build();
                    // Stored under the key read by openInterstitial; if the wrapper later reports
                    // a load failure the entry is not removed here.
                    adParamInternal.setUserParam("interstitialAd", interstitial);
                    interstitial.loadAd();
                }
            });
        } catch (Throwable ex) {
            // Any throwable during loader creation or the request drops the entry and reports a
            // plain load failure without SDK details.
            removeInterstitial(adParamInternal);
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL));
        }
    }


    @Override
    protected void openInterstitial(Activity activity, IAdParamInternal adParamInternal) {
        try {
            // Anything other than a NativeExpressInterstitial under this key makes the cast throw,
            // and the catch reports that as a show failure.
            NativeExpressInterstitial interstitial = (NativeExpressInterstitial) adParamInternal.getUserParam("interstitialAd");
            if (interstitial != null) {
                interstitial.show();
            } else {
                // A missing entry means nothing was loaded for these params or it was already
                // removed by close or a failure.
                removeInterstitial(adParamInternal);
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }

        } catch (Throwable ex) {
            removeInterstitial(adParamInternal);
            // The show failure message is the exception's toString.
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, ex.toString()));
        }
    }

    @Override
    protected void closeInterstitial(Activity activity, IAdParamInternal adParamInternal) {
        // Only the params entry is removed before onClose is reported; the wrapper itself is not
        // told to close.
        removeInterstitial(adParamInternal);
        adParamInternal.getAdListener().onClose();
    }

    private void removeInterstitial(IAdParamInternal adParamInternal) {
        adParamInternal.removeUserParam("interstitialAd");
    }


    @Override
    public String getAdAgentName() {
        // Returns "TouTiaoFeedExpress", which separates this agent from the plain feed agent.
        return AGENTNAME;
    }
}
