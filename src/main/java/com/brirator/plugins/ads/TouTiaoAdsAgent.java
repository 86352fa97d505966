/*
 * Adapts the TTAdSdk ad SDK to the framework's BaseAdAgent lifecycle for four ad kinds: splash,
 * interstitial, banner and reward video. Each load method first calls initSdk with the request's
 * appId, then asks the shared TTAdNative for an ad and keeps the returned SDK object in the
 * request's user params. The matching open method reads that object back and shows it, and the
 * remove helpers clear those keys. SDK callbacks are translated into the framework listener's
 * load, show, click, close and reward events. init must run before any load, because it captures
 * the screen size that the ad slot dimensions are built from.
 */
package com.brirator.plugins.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.framework.ads.internal.IShowSplashCallback;
import com.brirator.framework.ads.internal.SplashAdActivity;
import com.brirator.framework.utils.AppUtils;
import com.brirator.framework.utils.SysConfig;
import com.brirator.plugins.ads.ttads.DownloadListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * One agent object serves every request through getInstance. Per-ad state lives in each
 * IAdParamInternal, not in fields, so several ads can be loaded at once.
 */
public class TouTiaoAdsAgent extends BaseAdAgent {

    public static final String TAG = "TouTiaoAdsAgent";
    public static final String AGENTNAME = "TouTiao";
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static TouTiaoAdsAgent mInstance = null;

    private static final int REQUEST_PERMISSIONS_CODE = 101;
    /**
     * Both SDK handles are null until initSdk succeeds. Every load method except splash calls
     * initSdk before using them. loadInterstitial replaces mTTAdNative with one bound to its own
     * activity, and later banner and video loads reuse that one.
     */
    public TTAdManager mTTAdManager = null;
    public TTAdNative mTTAdNative = null;
    /**
     * The appId the SDK was last initialised with. It stays null until the first successful
     * initSdk, and it is what lets repeat calls skip re-initialisation.
     */
    private String mCurrentInitedSdkAppid;

    /**
     * Pixel size of the display, taken once in init. Both stay 0 until init runs, so ad slots
     * built before then would request a 0x0 size.
     */
    int screenWidth;
    int screenHeight;

    /**
     * Returns the shared agent, creating it on the first call.
     */
    public static TouTiaoAdsAgent getInstance() {
        if (mInstance == null) {
            mInstance = new TouTiaoAdsAgent();
        }
        return mInstance;
    }

    @Override
    public boolean init(Activity activity) {
        // 通过反射调用可选的 PluginUtils.init
        try {
            // Any failure, such as the class or method not existing, lands in the empty catch, so
            // init continues without the helper.
            Class<?> clsPermissionManager = Class.forName("com.brirator.plugins.ads.ttads.PluginUtils");
            Method init = clsPermissionManager.getMethod("init", Context.class);
            init.invoke(null, activity);
        } catch (Exception e) {
        }

        // The size is read only here, so it reflects the orientation at init time and is not
        // refreshed on rotation.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        // Reports completion to the base class. The method returns true whether or not the
        // reflective call worked.
        onInitFinish();
        return true;
    }

    @Override
    protected void loadAdSource(Activity activity, IAdSourceParamInternal ipInternal) {
        // Initialises the SDK for this source's appId and nothing more. The boolean result of
        // initSdk is ignored here.
        initSdk(activity, ipInternal.getAppId());
    }

    /**
     * Three cases. If the same non-empty appId is already initialised, return true at once. If a
     * non-empty appId differs, initialise and record it. If the appId is empty or null, return
     * false even when an earlier init exists. Example: "A" initialises, a second "A" returns
     * early, "B" re-initialises, and "" returns false.
     */
    protected boolean initSdk(Activity activity, String sdkAppid) {
        // 已用同一 appId 初始化过，则不重复初始化
        if (!TextUtils.isEmpty(mCurrentInitedSdkAppid) && mCurrentInitedSdkAppid.equals(sdkAppid)) {
            return true;
        }

        if (!TextUtils.isEmpty(sdkAppid) && !sdkAppid.equals(mCurrentInitedSdkAppid)) {
            // The SDK is initialised with the application context, so it does not keep the passed
            // activity alive.
            TTAdSdk.init(activity.getApplicationContext(),
                    new TTAdConfig.Builder()
                            .appId(sdkAppid)
                            .useTextureView(true) //使用TextureView播放视频
                            .appName(SysConfig.getAppName())
                            .titleBarTheme(1)
                            .allowShowNotify(true) //是否允许sdk展示通知栏提示
                            .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                            .debug(SysConfig.isDebug())
                            .directDownloadNetworkType(4, 3, 5)
                            //允许直接下载的网络状态集合
                            .supportMultiProcess(false) //是否支持多进程
                            .build());

            // The native loader is bound to the activity passed to this call. Later loads keep
            // using it until the next re-init or an interstitial load replaces it.
            mTTAdManager = TTAdSdk.getAdManager();
            mTTAdNative = mTTAdManager.createAdNative(activity);
            mTTAdManager.requestPermissionIfNecessary(activity);

            // Recorded only after init and handle creation finish. If any of those throw, the next
            // call tries again instead of returning early.
            this.mCurrentInitedSdkAppid = sdkAppid;
            return true;
        }
        return false;
    }

    @Override
    protected void loadSplash(Activity activity, final IAdParamInternal adParamInternal) {
        // Only the SDK is prepared here, and success is reported without fetching anything. The
        // splash ad itself is requested in openSplash.
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        adParamInternal.getAdListener().onLoadSuccess();
    }

    @Override
    protected void openSplash(final Activity activity, final IAdParamInternal adParamInternal) {
        // The splash slot asks for an image sized to the whole screen captured in init.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adParamInternal.getAdPlacementId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(this.screenWidth, this.screenHeight)
                .build();

        // The last argument, 3000, is the load timeout passed to the SDK. Because loading happens
        // in the open phase, both errors and timeouts are reported as onShowFailed rather than
        // onLoadFail.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                // The SDK code and message are copied onto the AdError so callers can see the
                // SDK's own reason. A timeout carries no such detail.
                Log.d(TAG, "SplashAd onError, code:" + code + ", message:" + message);
                AdError err = new AdError(AdError.CODE_AD_LOAD_FAIL);
                err.setSdkCode(code);
                err.setSdkMsg(message);
                adParamInternal.getAdListener().onShowFailed(err);
            }

            @Override
            public void onTimeout() {
                Log.d(TAG, "SplashAd onTimeout");
                AdError err = new AdError(AdError.CODE_AD_LOAD_FAIL);
                adParamInternal.getAdListener().onShowFailed(err);
            }

            @Override
            public void onSplashAdLoad(final TTSplashAd ttSplashAd) {
                Log.d(TAG, "SplashAd onSplashAdLoad");
                // showSplash hands back a SplashAdActivity through the callback. The ad's listener
                // and view can only be attached once that activity exists.
                TouTiaoAdsAgent.this.showSplash(activity, adParamInternal, new IShowSplashCallback() {
                    @Override
                    public void show(SplashAdActivity splashAdActivity) {
                        ttSplashAd.setSplashInteractionListener(new SplashListener(adParamInternal, splashAdActivity));
                        new SplashListener(adParamInternal, splashAdActivity).bindSplashAd(ttSplashAd);
                        // The splash view is placed inside the splash activity's root layout, so
                        // it lives and dies with that activity.
                        splashAdActivity.getRootLayout().addView(ttSplashAd.getSplashView());
                    }
                });

            }
        }, 3000);


    }

    @Override
    protected void loadInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        try {
            // A new native loader is created with this activity on every interstitial load, and it
            // replaces the shared field used by banner and video loads.
            this.mTTAdNative = mTTAdManager.createAdNative(activity);
            // The requested image is square, with each side at 80% of the screen width. Example: a
            // width of 1080 gives 864x864, because the cast truncates 864.0.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(adParamInternal.getAdPlacementId())
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize((int) (this.screenWidth * 0.8), (int) (this.screenWidth * 0.8))
                    .build();


            mTTAdNative.loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.d(TAG, "loadInterstitial onError: code = " + code + ", message = " + message);
                    AdError err = new AdError(AdError.CODE_AD_LOAD_FAIL);
                    err.setSdkCode(code);
                    err.setSdkMsg(message);
                    adParamInternal.getAdListener().onLoadFail(err);
                }

                @Override
                public void onInteractionAdLoad(TTInteractionAd ttInteractionAd) {
                    Log.d(TAG, "loadInterstitial onInteractionAdLoad");
                    // Stored under "interstitialAd" so openInterstitial can find it. Any earlier
                    // ad under the same key is overwritten.
                    adParamInternal.setUserParam("interstitialAd", ttInteractionAd);
                    ttInteractionAd.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            Log.d(TAG, "ttInteractionAd onAdClicked");
                            adParamInternal.getAdListener().onClicked();
                        }

                        @Override
                        public void onAdShow() {
                            Log.d(TAG, "ttInteractionAd onAdShow");
                            adParamInternal.getAdListener().onShowSuccess();
                        }

                        @Override
                        public void onAdDismiss() {
                            Log.d(TAG, "ttInteractionAd onAdDismiss");
                            // The stored ad is cleared before onClose. A later openInterstitial
                            // without a new load therefore reports "no ad".
                            removeInterstitial(adParamInternal);
                            adParamInternal.getAdListener().onClose();
                        }
                    });
                    if (ttInteractionAd.getInteractionType() == 4) {
                        //apk下载类型广告设置下载监听
                        ttInteractionAd.setDownloadListener(new DownloadListener(activity));
                    }
                    // Success is reported only after the listeners are attached, so show and click
                    // events from the ad cannot be missed.
                    adParamInternal.getAdListener().onLoadSuccess();
                }
            });
        } catch (Throwable th) {
            // Catches synchronous failures while building the request and reports them as a load
            // failure. Errors that arrive asynchronously go through onError instead.
            removeInterstitial(adParamInternal);
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL));
        }

    }

    @Override
    protected void openInterstitial(Activity activity, IAdParamInternal adParamInternal) {
        try {
            // If nothing is stored under the key, the result is null and the "no ad" branch is
            // taken. A wrongly typed value throws and goes to the catch.
            TTInteractionAd ttInteractionAd = (TTInteractionAd) adParamInternal.getUserParam("interstitialAd");
            if (ttInteractionAd != null) {
                ttInteractionAd.showInteractionAd(activity);
            } else {
                removeInterstitial(adParamInternal);
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable th) {
            removeInterstitial(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, th.toString()));
        }

    }

    @Override
    protected void closeInterstitial(Activity activity, IAdParamInternal adParamInternal) {
        // Clears only the stored reference and reports the close. No SDK dismiss call is made
        // here.
        removeInterstitial(adParamInternal);
        adParamInternal.getAdListener().onClose();
    }

    private void removeInterstitial(IAdParamInternal adParamInternal) {
        adParamInternal.removeUserParam("interstitialAd");
    }

    @Override
    protected void loadBanner(final Activity activity, final IAdParamInternal adParamInternal) {
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }
        int width = 0;
        int height = 0;

        // In landscape the banner is 300dp wide with a 600:90 aspect. At density 3.0 that is 900px
        // wide and 900*90/600 = 135px high. In portrait it takes the full screen width and 57dp of
        // height, which is 171px at density 3.0.
        if (AppUtils.isScreenLandScape(activity)) {
            width = dpToPx(300f);
            height = (width * 90) / 600;
        } else {
            width = screenWidth;
            height = dpToPx(57f);
        }

        // The size is saved so openBanner can give its container exactly the size the slot
        // requested.
        adParamInternal.setUserParam("bannerWidth", width);
        adParamInternal.setUserParam("bannerHeight", height);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adParamInternal.getAdPlacementId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .build();
        // Uses whatever native loader is current: the one from the last SDK init, or from the most
        // recent interstitial load.
        mTTAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "loadBannerAd onError, code =" + code + ", message =" + message);
                AdError err = new AdError(AdError.CODE_AD_LOAD_FAIL);
                err.setSdkCode(code);
                err.setSdkMsg(message);
                adParamInternal.getAdListener().onLoadFail(err);
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ttBannerAd) {
                Log.d(TAG, "loadBannerAd onBannerAdLoad");
                adParamInternal.setUserParam("bannerAd", ttBannerAd);
                adParamInternal.getAdListener().onLoadSuccess();

                // The refresh interval is applied only when it lies between 30 and 120 inclusive.
                // A value of 20 or 150 is ignored and the SDK default stays; a value of 60 is
                // passed through.
                if (adParamInternal.hasParam("refreshInterval")) {
                    int refreshIntervalParam = adParamInternal.getParamInt("refreshInterval", 0);
                    if (refreshIntervalParam >= 30 && refreshIntervalParam <= 120) {
                        ttBannerAd.setSlideIntervalTime(refreshIntervalParam);
                    }
                }

                ttBannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "ttBannerAd onAdClicked: type = " + type);
                        adParamInternal.getAdListener().onClicked();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "ttBannerAd onAdShow: type = " + type);
                        adParamInternal.getAdListener().onShowSuccess();
                    }
                });

                ttBannerAd.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        Log.d(TAG, "ttBannerAd onSelected: position = " + position + ", value = " + value);
                        // Choosing a dislike reason counts as a close. removeBanner then takes the
                        // shown container off screen and drops the stored ad.
                        adParamInternal.getAdListener().onClose();
                        removeBanner(adParamInternal);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the dislike dialog leaves the banner in place and sends no
                        // event.
                        Log.d(TAG, "ttBannerAd onCancel");
                    }
                });

                ttBannerAd.setDownloadListener(new DownloadListener(activity));
            }
        });
    }

    @Override
    protected void openBanner(final Activity activity, final IAdParamInternal adParamInternal) {
        try {
            TTBannerAd ttBannerAd = (TTBannerAd) adParamInternal.getUserParam("bannerAd");
            if (ttBannerAd != null) {
                try {
                    // The banner view is wrapped in a container sized from the values saved by
                    // loadBanner. If those values are missing, unboxing null throws and the inner
                    // catch reports a show failure.
                    FrameLayout container = new FrameLayout(activity);
                    int width = (Integer) adParamInternal.getUserParam("bannerWidth");
                    int height = (Integer) adParamInternal.getUserParam("bannerHeight");
                    
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                    container.setLayoutParams(params);
                    container.addView(ttBannerAd.getBannerView());

                    // The container is stored only after showAdView returns. If showing throws,
                    // removeBanner finds no view to remove.
                    showAdView(adParamInternal, container);
                    adParamInternal.setUserParam("bannerAdView", container);
                    return;
                } catch (Throwable th) {
                    Log.d(TAG, "openBanner error: " + th.toString());
                    removeBanner(adParamInternal);
                    adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, th.toString()));
                    return;
                }
            }
            // Reached only when no banner ad is stored, for example when load was never called or
            // the ad was already removed.
            removeBanner(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
        } catch (Throwable th) {
            removeBanner(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, th.toString()));
        }

    }

    @Override
    protected void closeBanner(Activity activity, IAdParamInternal adParamInternal) {
        removeBanner(adParamInternal);
        adParamInternal.getAdListener().onClose();
    }

    private void removeBanner(IAdParamInternal adParamInternal) {
        try {
            // The container was stored by openBanner. If the banner was loaded but never opened,
            // the key is empty and no view removal is attempted.
            View bannerAdView = (View) adParamInternal.getUserParam("bannerAdView");
            if (bannerAdView != null) {
                removeAdView(adParamInternal, bannerAdView);
            }
        } catch (Throwable th) {
            // Errors while removing the view are printed and swallowed. This guarantees the two
            // keys below are always cleared.
            th.printStackTrace();
        }
        adParamInternal.removeUserParam("bannerAdView");
        adParamInternal.removeUserParam("bannerAd");
    }

    @Override
    protected void loadVideo(final Activity activity, final IAdParamInternal adParamInternal) {
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        // 2: 横屏, 1: 竖屏
        int orientation = AppUtils.isScreenLandScape(activity) ? 2 : 1;

        // One ad is requested, sized to the full screen. The device id is passed as the user ID,
        // and the orientation is taken from the current screen.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adParamInternal.getAdPlacementId())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(screenWidth, screenHeight)
                .setUserID(SysConfig.getDeviceId())
                .setOrientation(orientation)
                .build();

        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "loadRewardVideoAd onError: code = " + code + ", message = " + message);
                AdError err = new AdError(AdError.CODE_AD_LOAD_FAIL);
                err.setSdkCode(code);
                err.setSdkMsg(message);
                adParamInternal.getAdListener().onLoadFail(err);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // Stored before the listeners are attached and before onLoadSuccess, so openVideo
                // can find it as soon as success is reported.
                adParamInternal.setUserParam("rewardVideoAd", ttRewardVideoAd);
                Log.d(TAG, "loadRewardVideoAd onRewardVideoAdLoad");
                ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "TTRewardVideoAd onAdShow");
                        adParamInternal.getAdListener().onShowSuccess();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "TTRewardVideoAd onAdVideoBarClick");
                        adParamInternal.getAdListener().onClicked();
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "TTRewardVideoAd onAdClose");
                        // Closing the video does not remove the stored ad. It stays under
                        // "rewardVideoAd" until openVideo fails or a new load overwrites it.
                        adParamInternal.getAdListener().onClose();
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "TTRewardVideoAd onVideoComplete");
                    }

                    @Override
                    public void onVideoError() {
                        // Playback errors surface as show failures, with no SDK detail attached.
                        adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL));
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Log.d(TAG, "TTRewardVideoAd onRewardVerify");
                        // The reward is forwarded only when the SDK verifies it. The amount and
                        // name are not passed on.
                        if (rewardVerify) {
                            adParamInternal.getAdListener().onReward();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });

                ttRewardVideoAd.setDownloadListener(new DownloadListener(activity));
                adParamInternal.getAdListener().onLoadSuccess();
            }

            @Override
            public void onRewardVideoCached() {
                Log.d(TAG, "loadRewardVideoAd onRewardVideoCached");
            }
        });
    }

    @Override
    protected void openVideo(final Activity activity, final IAdParamInternal adParamInternal) {
        try {
            // Same lookup pattern as interstitials: a missing entry means "no ad", and any
            // exception during show clears the entry and reports the error text.
            TTRewardVideoAd ttRewardVideoAd = (TTRewardVideoAd) adParamInternal.getUserParam("rewardVideoAd");
            if (ttRewardVideoAd != null) {
                ttRewardVideoAd.showRewardVideoAd(activity);
            } else {
                removeVideo(adParamInternal);
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable th) {
            removeVideo(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, th.toString()));
        }
    }

    protected void removeVideo(IAdParamInternal adParamInternal) {
        adParamInternal.removeUserParam("rewardVideoAd");
    }


    @Override
    public String getAdAgentName() {
        return AGENTNAME;
    }

    /**
     * Uses the system display density rather than the activity's, rounding to the nearest pixel.
     * Example: 57dp at density 2.75 is 156.75, which rounds to 157.
     */
    public static int dpToPx(float f) {
        return Math.round(f * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Bridges splash ad events to the framework listener and to the hosting splash activity. The
     * activity is held weakly, so SDK callbacks that arrive late do not keep a finished activity
     * alive.
     */
    class SplashListener implements TTSplashAd.AdInteractionListener {

        IAdParamInternal adParamInternal;

        WeakReference<SplashAdActivity> weakSplashAdActivity;
        TTSplashAd splashAd;

        public SplashListener(IAdParamInternal adParamInternal, SplashAdActivity weakSplashAdActivity) {
            this.adParamInternal = adParamInternal;
            this.weakSplashAdActivity = new WeakReference<>(weakSplashAdActivity);
        }

        public void bindSplashAd(TTSplashAd splashAd) {
            this.splashAd = splashAd;
        }

        /**
         * The activity is closed only if it has not already been collected. Otherwise the call
         * does nothing.
         */
        void close() {
            if (weakSplashAdActivity.get() != null) {
                weakSplashAdActivity.get().close();
            }
        }

        @Override
        public void onAdClicked(View view, int type) {
            Log.d(TAG, "SplashAd onADClicked");
            adParamInternal.getAdListener().onClicked();
        }

        @Override
        public void onAdShow(View view, int type) {
            Log.d(TAG, "SplashAd onAdShow");
            adParamInternal.getAdListener().onShowSuccess();
            // Tells the splash activity the ad appeared, in addition to notifying the framework
            // listener.
            if (weakSplashAdActivity.get() != null) {
                weakSplashAdActivity.get().onShowSuccess();
            }
        }

        @Override
        public void onAdSkip() {
            Log.d(TAG, "SplashAd onAdSkip");
            // Both a skip and the natural end of the countdown count as a close, and both then
            // finish the splash activity.
            adParamInternal.getAdListener().onClose();
            close();
        }

        @Override
        public void onAdTimeOver() {
            Log.d(TAG, "SplashAd onAdTimeOver");
            adParamInternal.getAdListener().onClose();
            close();
        }
    }

}
