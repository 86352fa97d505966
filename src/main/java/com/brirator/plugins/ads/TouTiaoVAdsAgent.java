/*
 * Serves the ByteDance open ad SDK's full-screen video ads through the framework's interstitial
 * calls. The SDK setup and handles come from the shared TouTiaoAdsAgent, as in the express agent.
 * On fetch, the TTFullScreenVideoAd is stored in the request's user params under
 * "ttFullScreenVideoAd", but load success is reported only when the SDK says the video is cached.
 * Finishing the video is reported as onReward. Closing or removing just drops the key; no destroy
 * call is made on the video ad.
 */
package com.brirator.plugins.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.framework.utils.AppUtils;

/**
 * 穿山甲(头条) 全屏视频 广告接入
 */
public class TouTiaoVAdsAgent extends BaseAdAgent {
    public static final String TAG = "TouTiaoAdsAgent";
    public static final String AGENTNAME = "TouTiaoV";

    /**
     * Returns one instance for the process; TouTiaoVExpressAdsAgent forwards its calls to this
     * instance.
     */
    public static TouTiaoVAdsAgent getInstance() {
        if (mInstance == null) {
            mInstance = new TouTiaoVAdsAgent();
        }
        return mInstance;
    }

    private static TouTiaoVAdsAgent mInstance = null;
    public TTAdManager mTTAdManager = null;
    public TTAdNative mTTAdNative = null;

    int screenWidth;	//手机屏幕实际宽度
    int screenHeight;	//手机屏幕实际高度

    @Override
    public String getAdAgentName() {
        return AGENTNAME;
    }

    /**
     * Returns true at once when already initialized; otherwise records the screen size,
     * initializes the shared TouTiaoAdsAgent and calls onInitFinish.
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

    @Override
    protected void loadAdSource(final Activity context, final IAdSourceParamInternal param) {
        initSdk(context, param.getAppId());
    }

    /**
     * Delegates to the shared agent and then copies its handles, so each load uses the shared
     * manager. Returns the shared agent's result.
     */
    protected boolean initSdk(final Activity context, final String appId) {
        boolean rst = TouTiaoAdsAgent.getInstance().initSdk(context, appId);
        mTTAdManager = TouTiaoAdsAgent.getInstance().mTTAdManager;
        mTTAdNative = TouTiaoAdsAgent.getInstance().mTTAdNative;
        return rst;
    }

    @Override
    protected void loadInterstitial(final Activity context, final IAdParamInternal param) {
        // If SDK setup fails, no request is made and the caller gets CODE_INIT_ERROR.
        if (!initSdk(context, param.getAppId())) {
            param.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        try {
            // A fresh TTAdNative is created for the Activity making this request.
            mTTAdNative = mTTAdManager.createAdNative(context);

            // 方向: 1 竖屏, 2 横屏
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(param.getAdPlacementId())
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setOrientation(AppUtils.isScreenPortrait() ? 1 : 2)
                    .build();

            // The SDK answers with onError, or with onFullScreenVideoAdLoad followed later by
            // onFullScreenVideoCached.
            mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.d(TAG, "loadFullScreenVideoAd onError: code = " + code + ", message = " + message);
                    AdError error = new AdError(AdError.CODE_AD_LOAD_FAIL);
                    error.setSdkCode(code);
                    error.setSdkMsg(message);
                    // Carries the SDK code and message on the framework error.
                    param.getAdListener().onLoadFail(error);
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    Log.d(TAG, "loadFullScreenVideoAd onFullScreenVideoAdLoad");

                    // Stored at fetch time, before caching finishes, so openInterstitial can find
                    // the ad even before onLoadSuccess has been sent.
                    param.setUserParam("ttFullScreenVideoAd", ad);
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            Log.d(TAG, "loadFullScreenVideoAd onAdShow");
                            param.getAdListener().onShowSuccess();
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Log.d(TAG, "loadFullScreenVideoAd onAdVideoBarClick");
                            param.getAdListener().onClicked();
                        }

                        @Override
                        public void onAdClose() {
                            Log.d(TAG, "loadFullScreenVideoAd onAdClose");
                            param.getAdListener().onClose();
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.d(TAG, "loadFullScreenVideoAd onVideoComplete");
                            // Watching to the end is what earns onReward.
                            param.getAdListener().onReward();
                        }

                        @Override
                        public void onSkippedVideo() {
                            // A skip is only logged, so a skipped video gives no reward.
                            Log.d(TAG, "loadFullScreenVideoAd onSkippedVideo");
                        }
                    });
                }

                @Override
                public void onFullScreenVideoCached() {
                    Log.d(TAG, "loadFullScreenVideoAd onFullScreenVideoCached");
                    // Load success waits for the video to be cached, so a caller that opens only
                    // after onLoadSuccess shows a video that is ready.
                    param.getAdListener().onLoadSuccess();
                }
            });
        } catch (Throwable e) {
            // Clears any stored ad and reports a plain load failure when building or starting the
            // request throws.
            removeInterstitial(param);
            param.getAdListener().onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL));
        }
    }

    @Override
    protected void openInterstitial(Activity context, IAdParamInternal param) {
        try {
            // Missing means no fetch succeeded for this param or it was removed; the show then
            // fails with "no ad".
            TTFullScreenVideoAd ttFullScreenVideoAd = (TTFullScreenVideoAd) param.getUserParam("ttFullScreenVideoAd");
            if (ttFullScreenVideoAd != null) {
                ttFullScreenVideoAd.showFullScreenVideoAd(context);
            } else {
                removeInterstitial(param);
                param.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable e) {
            removeInterstitial(param);
            param.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, e.toString()));
        }
    }

    @Override
    protected void closeInterstitial(final Activity context, final IAdParamInternal param) {
        // Drops the stored ad before telling the listener onClose.
        removeInterstitial(param);
        param.getAdListener().onClose();
    }

    /**
     * Only forgets the ad by clearing its key; a later open on this param reports "no ad".
     */
    private void removeInterstitial(final IAdParamInternal param) {
        param.removeUserParam("ttFullScreenVideoAd");
    }

}
