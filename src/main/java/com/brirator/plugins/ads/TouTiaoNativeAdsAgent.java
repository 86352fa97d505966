/*
 * Connects native ads from the openadsdk SDK to the framework's BaseAdAgent lifecycle for splash,
 * interstitial and banner placements. SDK setup is handed to the shared TouTiaoAdsAgent singleton,
 * and initSdk copies its manager and native loader into this agent's fields. The interstitial and
 * banner loads request a native ad through an AdSlot, wrap the first result in a
 * NativeInterstitial or NativeBanner, and store it in the ad param's user map under
 * "interstitialAd" or "bannerAd". The matching open method reads it back from there to show it.
 * Each SDK and wrapper callback is logged and forwarded to the ad param's listener, and the close
 * and failure paths clear the stored entry.
 */
package com.brirator.plugins.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.framework.ads.internal.IShowSplashCallback;
import com.brirator.framework.ads.internal.SplashAdActivity;
import com.brirator.plugins.ads.ttads.NativeBanner;
import com.brirator.plugins.ads.ttads.NativeBannerListener;
import com.brirator.plugins.ads.ttads.NativeInterstitial;
import com.brirator.plugins.ads.ttads.NativeInterstitialListener;
import com.brirator.plugins.ads.ttads.NativeSplash;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Agent that serves native ads and takes its SDK objects from TouTiaoAdsAgent instead of creating
 * its own.
 */
public class TouTiaoNativeAdsAgent extends BaseAdAgent {

    /**
     * Name returned by getAdAgentName to identify this agent.
     */
    public static final String AGENTNAME    = "TouTiaoNative";
    /**
     * Log tag used by every Log.d call in this class, including the anonymous listeners.
     */
    public static final String TAG          = "TouTiaoAdsAgent";

    /**
     * Copied from TouTiaoAdsAgent by initSdk and null until then. loadBanner calls createAdNative
     * on it without calling initSdk first, so it must have been set by an earlier initSdk call; if
     * it is still null, the call throws and loadBanner's catch reports a load failure.
     */
    public TTAdManager mTTAdManager = null;
    /**
     * Replaced with a new createAdNative(act) result on each interstitial or banner load, so it is
     * bound to the activity of the latest request.
     */
    public TTAdNative mTTAdNative = null;

    /**
     * Created lazily by getInstance; the public constructor still lets callers make separate
     * instances.
     */
    private static TouTiaoNativeAdsAgent mInstance  = null;

    public static TouTiaoNativeAdsAgent getInstance() {
        if (mInstance == null) {
            mInstance = new TouTiaoNativeAdsAgent();
        }
        return mInstance;
    }

    public TouTiaoNativeAdsAgent() {}

    @Override
    public String getAdAgentName() {
        return AGENTNAME;
    }

    @Override
    public boolean init(Activity act) {
        if (mIsInited) {
            return true;
        }

        TouTiaoAdsAgent.getInstance().init(act);

        onInitFinish();
        return true;
    }

    @Override
    protected void loadAdSource(Activity act, IAdSourceParamInternal adParamInternal) {
        // Only makes sure the SDK is set up with the source's app id; the boolean result is
        // discarded and no listener is called.
        initSdk(act, adParamInternal.getAppId());
    }

    protected boolean initSdk(Activity act, String appId) {
        // Its result decides whether the load methods go on; the fields below are copied even when
        // it returns false.
        boolean isInit = TouTiaoAdsAgent.getInstance().initSdk(act, appId);
        mTTAdManager = TouTiaoAdsAgent.getInstance().mTTAdManager;
        mTTAdNative = TouTiaoAdsAgent.getInstance().mTTAdNative;
        return isInit;
    }

    @Override
    protected void loadSplash(Activity act, final IAdParamInternal adParamInternal) {
        // The splash load only checks SDK initialisation and reports success right away;
        // NativeSplash fetches the actual ad later, when openSplash shows it.
        if (!initSdk(act, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        adParamInternal.getAdListener().onLoadSuccess();
    }

    @Override
    protected void openSplash(Activity act, final IAdParamInternal adParamInternal) {
        // showSplash from BaseAdAgent supplies the SplashAdActivity; the callback builds a
        // NativeSplash inside that activity's root layout using the app id and placement id.
        showSplash(act, adParamInternal, new IShowSplashCallback() {
            @Override
            public void show(SplashAdActivity splashAdActivity) {
                try {
                    new NativeSplash(splashAdActivity, splashAdActivity.getRootLayout(), adParamInternal.getAppId(),
                            adParamInternal.getAdPlacementId(), new SplashListener(adParamInternal, splashAdActivity));
                }
                catch (Throwable e) {
                    // Any exception from building the NativeSplash closes the splash activity so
                    // the user is not left on an empty screen.
                    splashAdActivity.close();
                }
            }
        });
    }

    /**
     * Forwards NativeSplash events first to the ad listener and then to the splash activity. The
     * activity is held through a WeakReference so a late callback does not keep a finished
     * activity in memory.
     */
    class SplashListener implements NativeSplash.SplashListener {
        IAdParamInternal adParamInternal;
        WeakReference<SplashAdActivity> weakSplashAdActivity;
        public SplashListener(IAdParamInternal adParamInternal, SplashAdActivity splashAdActivity) {
            this.adParamInternal = adParamInternal;
            this.weakSplashAdActivity = new WeakReference<>(splashAdActivity);
        }

        @Override
        public void onShowSuccess() {
            Log.d(TAG, "Native SplashAd onADPresent");
            adParamInternal.getAdListener().onShowSuccess();
            // The activity may already have been collected, in which case only the ad listener is
            // told.
            if (weakSplashAdActivity.get() != null) {
                weakSplashAdActivity.get().onShowSuccess();
            }
        }

        @Override
        public void onShowFailed(AdError adError) {
            Log.d(TAG, "Native SplashAd onShowFailed: " + adError.toString());
            // A show failure closes the splash activity just as onClose does; onClicked leaves it
            // open.
            adParamInternal.getAdListener().onShowFailed(adError);
            if (weakSplashAdActivity.get() != null) {
                weakSplashAdActivity.get().close();
            }
        }

        @Override
        public void onClose() {
            Log.d(TAG, "Native SplashAd onClose");
            adParamInternal.getAdListener().onClose();
            if (weakSplashAdActivity.get() != null) {
                weakSplashAdActivity.get().close();
            }
        }

        @Override
        public void onClicked() {
            Log.d(TAG, "Native SplashAd onClicked");
            adParamInternal.getAdListener().onClicked();
        }
    }

    @Override
    protected void loadInterstitial(final Activity act, final IAdParamInternal adParamInternal) {
        // Stops with CODE_INIT_ERROR before any request is made when the SDK could not be
        // initialised.
        if (!initSdk(act, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        try {
            // A native loader is created for this activity on every interstitial load rather than
            // reusing the one copied in initSdk.
            this.mTTAdNative = mTTAdManager.createAdNative(act);
            int imgSize;
            int imgWidth;
            DisplayMetrics dm = act.getResources().getDisplayMetrics();
            imgWidth = dm.widthPixels;
            // square image at 80% of the screen width
            imgSize = (int) (imgWidth * 0.8);

            // Same request shape as the banner's except for the image size and the native ad type
            // value.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(adParamInternal.getAdPlacementId())
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(imgSize, imgSize)
                    .setNativeAdType(2)
                    .build();
            // The request runs asynchronously; onLoadSuccess reaches the ad listener only after
            // the NativeInterstitial wrapper finishes its own loadAd.
            this.mTTAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
                @Override
                public void onError(int i, String s) {
                    // The SDK's numeric code and message are kept on an AdError with
                    // CODE_AD_LOAD_FAIL so listeners can tell SDK failures from framework ones.
                    Log.d(TAG, "NativeInterstitial onError: code = " + i + ", message = " + s);
                    AdError error = new AdError(AdError.CODE_AD_LOAD_FAIL);
                    error.setSdkCode(i);
                    error.setSdkMsg(s);
                    adParamInternal.getAdListener().onLoadFail(error);
                }

                @Override
                public void onNativeAdLoad(List<TTNativeAd> list) {
                    Log.d(TAG, "NativeInterstitial onNativeAdLoad: size = " + list.size());
                    // Only the first returned ad is used, even if the list holds more.
                    TTNativeAd ttNativeAd = list.get(0);
                    if (ttNativeAd != null) {
                        NativeInterstitial nativeInterstitial = new NativeInterstitial.Builder(act, ttNativeAd)
                                .setAdListener(new NativeInterstitialListener() {
                                    @Override
                                    public void onLoadSuccess() {
                                        Log.d(TAG, "NativeInterstitial onLoadSuccess");
                                        adParamInternal.getAdListener().onLoadSuccess();
                                    }

                                    @Override
                                    public void onLoadFail(AdError adError) {
                                        Log.d(TAG, "NativeInterstitial onLoadFail, errorCode:" + adError.getCode()
                                                + ", errorMsg:" + adError.getMsg()
                                                + ", sdkCode:" + adError.getSdkCode()
                                                + ", sdkMsg:" + adError.getSdkMsg());
                                        adParamInternal.getAdListener().onLoadFail(adError);
                                    }

                                    @Override
                                    public void onShowSuccess() {
                                        Log.d(TAG, "NativeInterstitial onShowSuccess");
                                        adParamInternal.getAdListener().onShowSuccess();
                                    }

                                    @Override
                                    public void onShowFailed(AdError adError) {
                                        Log.d(TAG, "NativeInterstitial onShowFailed, errorCode:" + adError.getCode()
                                                + ", errorMsg:" + adError.getMsg()
                                                + ", sdkCode:" + adError.getSdkCode()
                                                + ", sdkMsg:" + adError.getSdkMsg());
                                        adParamInternal.getAdListener().onShowFailed(adError);
                                    }

                                    @Override
                                    public void onClose() {
                                        Log.d(TAG, "NativeInterstitial onClose");
                                        // The stored entry is cleared before the listener hears
                                        // onClose, so a later openInterstitial without a new load
                                        // reports "no ad".
                                        removeInterstitial(adParamInternal);
                                        adParamInternal.getAdListener().onClose();
                                    }

                                    @Override
                                    public void onClicked() {
                                        Log.d(TAG, "NativeInterstitial onClicked");
                                        adParamInternal.getAdListener().onClicked();
                                    }
                                })
                                .build();
                        // Stored before loadAd so that openInterstitial can find the wrapper once
                        // the load completes.
                        adParamInternal.setUserParam("interstitialAd", nativeInterstitial);
                        nativeInterstitial.loadAd();
                    }
                }
            });
        }
        catch (Throwable e) {
            // Covers errors thrown while the request is being set up, such as from createAdNative;
            // any stale wrapper is dropped before the failure is reported.
            removeInterstitial(adParamInternal);
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL));
        }
    }

    @Override
    protected void openInterstitial(Activity act, IAdParamInternal adParamInternal) {
        try {
            // Reads the wrapper stored by loadInterstitial. A missing entry, because nothing
            // loaded or it was already closed, becomes a show failure with "no ad". A wrong type
            // or a throwing show() is caught below and reported with the exception text.
            NativeInterstitial nativeInterstitial = (NativeInterstitial) adParamInternal.getUserParam("interstitialAd");
            if (nativeInterstitial != null) {
                nativeInterstitial.show();
            }
            else {
                removeInterstitial(adParamInternal);
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        }
        catch (Throwable e) {
            removeInterstitial(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, e.toString()));
        }
    }

    @Override
    protected void closeInterstitial(Activity act, IAdParamInternal adParamInternal) {
        // Only drops the stored wrapper and reports onClose; nothing is called on the wrapper
        // itself.
        removeInterstitial(adParamInternal);
        adParamInternal.getAdListener().onClose();
    }

    private void removeInterstitial(IAdParamInternal adParamInternal) {
        // Unlike removeBanner, this only removes the map entry and leaves the wrapper untouched.
        adParamInternal.removeUserParam("interstitialAd");
    }

    @Override
    protected void loadBanner(final Activity act, final IAdParamInternal adParamInternal) {
        try {
            // No initSdk call here, so this relies on mTTAdManager having been set by an earlier
            // loadAdSource or load call.
            this.mTTAdNative = mTTAdManager.createAdNative(act);

            // The banner asks for one ad at a fixed 600 x 257 image size, whatever the screen
            // size.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(adParamInternal.getAdPlacementId())
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 257)
                    .setNativeAdType(1)
                    .setAdCount(1)
                    .build();

            this.mTTAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
                @Override
                public void onError(int i, String s) {
                    Log.d(TAG, "NativeBanner onError: code = " + i + ", message = " + s);
                    AdError error = new AdError(AdError.CODE_AD_LOAD_FAIL);
                    error.setSdkCode(i);
                    error.setSdkMsg(s);
                    adParamInternal.getAdListener().onLoadFail(error);
                }

                @Override
                public void onNativeAdLoad(List<TTNativeAd> list) {
                    Log.d(TAG, "NativeBanner onNativeAdLoad: size = " + list.size());
                    // As with the interstitial, only the first returned ad is wrapped.
                    TTNativeAd ttNativeAd = list.get(0);
                    if (ttNativeAd != null) {
                        NativeBanner nativeBanner = new NativeBanner.Builder(act, ttNativeAd)
                                .setAdListener(new NativeBannerListener() {
                                    @Override
                                    public void onLoadSuccess() {
                                        Log.d(TAG, "NativeBanner onLoadSuccess");
                                        adParamInternal.getAdListener().onLoadSuccess();
                                    }

                                    @Override
                                    public void onLoadFail(AdError adError) {
                                        Log.d(TAG, "NativeBanner onLoadFail, errorCode:" + adError.getCode()
                                                + ", errorMsg:" + adError.getMsg()
                                                + ", sdkCode:" + adError.getSdkCode()
                                                + ", sdkMsg:" + adError.getSdkMsg());
                                        adParamInternal.getAdListener().onLoadFail(adError);
                                    }

                                    @Override
                                    public void onShowSuccess() {
                                        Log.d(TAG, "NativeBanner onShowSuccess");
                                        adParamInternal.getAdListener().onShowSuccess();
                                    }

                                    @Override
                                    public void onShowFailed(AdError adError) {
                                        Log.d(TAG, "NativeBanner onShowFailed, errorCode:" + adError.getCode()
                                                + ", errorMsg:" + adError.getMsg()
                                                + ", sdkCode:" + adError.getSdkCode()
                                                + ", sdkMsg:" + adError.getSdkMsg());
                                        adParamInternal.getAdListener().onShowFailed(adError);
                                    }

                                    @Override
                                    public void onClose() {
                                        Log.d(TAG, "NativeBanner onClose");
                                        // removeBanner detaches the banner's view and destroys the
                                        // wrapper before the listener hears onClose.
                                        removeBanner(adParamInternal);
                                        adParamInternal.getAdListener().onClose();
                                    }

                                    @Override
                                    public void onClicked() {
                                        Log.d(TAG, "NativeBanner onClicked");
                                        adParamInternal.getAdListener().onClicked();
                                    }
                                })
                                .build();
                        // Stored under "bannerAd" before loadAd, which is the key openBanner and
                        // removeBanner read.
                        adParamInternal.setUserParam("bannerAd", nativeBanner);
                        nativeBanner.loadAd();
                    }
                }
            });
        } catch (Throwable e) {
            removeBanner(adParamInternal);
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL));
        }
    }

    @Override
    protected void openBanner(Activity act, IAdParamInternal adParamInternal) {
        try {
            NativeBanner nativeBanner = (NativeBanner) adParamInternal.getUserParam("bannerAd");
            // Both the wrapper and its view must exist. showAdView from BaseAdAgent places the
            // view before show() is called, and a missing view counts as "no ad".
            if (nativeBanner != null && nativeBanner.getAdView() != null) {
                showAdView(adParamInternal, nativeBanner.getAdView());
                nativeBanner.show();
            }
            else {
                removeBanner(adParamInternal);
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        }
        catch (Throwable e) {
            removeBanner(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, e.toString()));
        }
    }

    @Override
    protected void closeBanner(Activity act, IAdParamInternal adParamInternal) {
        // Unlike closeInterstitial, this goes through removeBanner, so the view is detached and
        // the wrapper destroyed before onClose is reported.
        removeBanner(adParamInternal);
        adParamInternal.getAdListener().onClose();
    }

    private void removeBanner(IAdParamInternal adParamInternal) {
        // Detaching the view and destroying the wrapper happen only when both are present. Any
        // exception is printed and does not stop the cleanup.
        try {
            NativeBanner nativeBanner = (NativeBanner) adParamInternal.getUserParam("bannerAd");
            if(nativeBanner != null && nativeBanner.getAdView() != null) {
                removeAdView(adParamInternal, nativeBanner.getAdView());
                nativeBanner.destroy();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        // Outside the try, so the entry is always removed even when detaching or destroying fails.
        adParamInternal.removeUserParam("bannerAd");
    }
}
