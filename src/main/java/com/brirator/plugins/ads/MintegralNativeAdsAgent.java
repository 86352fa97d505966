/*
 * Adapts Mintegral native banner and native interstitial ads to the BaseAdAgent contract. Each
 * load first runs the shared SDK set-up through MintegralAdsAgent. It then builds an ad object,
 * stores it on the request's IAdParamInternal under a user-param key ("interstitialAd" or
 * "bannerAd") and starts loading it. The open methods read that stored object back, so a load on
 * the same parameter object has to come before an open. SDK callbacks are forwarded to that
 * request's listener. A show failure, an SDK close or an explicit close each destroy the stored ad
 * and clear its key before the listener is told.
 */
package com.brirator.plugins.ads;

import android.app.Activity;
import android.util.Log;

import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.plugins.ads.Mintegral.NativeBanner;
import com.brirator.plugins.ads.Mintegral.NativeBannerListener;
import com.brirator.plugins.ads.Mintegral.NativeInterstitial;
import com.brirator.plugins.ads.Mintegral.NativeInterstitialListener;

/**
 * Mintegral NativeBanner / NativeInterstitial 广告
 */
public class MintegralNativeAdsAgent extends BaseAdAgent {

    /**
     * Name returned by getAdAgentName; it differs from the names of the other Mintegral agents
     * ("MintegralNativeV", "MintegralV").
     */
    public static final String AGENTNAME = "MintegralNative";
    /**
     * Same tag as the other Mintegral agents, so their log lines can be filtered together.
     */
    public static final String TAG = "MintegralAdsAgent";

    /**
     * Lazily created single instance, shared by every caller of getInstance.
     */
    private static MintegralNativeAdsAgent mInstance = null;

    public static MintegralNativeAdsAgent getInstance() {
        if (mInstance == null) {
            mInstance = new MintegralNativeAdsAgent();
        }
        return mInstance;
    }

    @Override
    public String getAdAgentName() {
        return AGENTNAME;
    }

    @Override
    public boolean init(final Activity activity) {
        // Once the base-class flag mIsInited is set, repeat calls return early; the method reports
        // true in both paths, because app id and key are only applied later in initSdk.
        if (mIsInited) {
            return true;
        }
        // Activity-level set-up is delegated to the MintegralAdsAgent singleton, so this agent and
        // the other Mintegral agents go through the same shared object.
        MintegralAdsAgent.getInstance().init(activity);
        onInitFinish();
        return true;
    }

    @Override
    protected void loadAdSource(final Activity activity, final IAdSourceParamInternal adSourceParamInternal) {
        // Source-level set-up with that source's app id and key; the boolean result is ignored
        // here because every load calls initSdk again and reports a failure there.
        String appId = adSourceParamInternal.getAppId();
        String appKey = adSourceParamInternal.getAppKey();
        initSdk(activity, appId, appKey);
    }

    /**
     * Returns whatever MintegralAdsAgent reports for these credentials; false makes
     * loadInterstitial and loadBanner fail with CODE_INIT_ERROR before any ad is built.
     */
    protected boolean initSdk(final Activity activity, String appId, String appKey) {
        return MintegralAdsAgent.getInstance().initSdk(activity, appId, appKey);
    }

    @Override
    protected void loadVideo(Activity activity, final IAdParamInternal adParamInternal) {

    }

    @Override
    protected void openVideo(Activity activity, final IAdParamInternal adParamInternal) {
    }

    @Override
    protected void closeVideo(Activity activity, final IAdParamInternal adParamInternal) {
    }

    @Override
    protected void loadInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        // When set-up fails, the listener gets onLoadFail and nothing is stored under
        // "interstitialAd", so a later openInterstitial reports "no ad".
        if (! initSdk(activity, adParamInternal.getAppId(), adParamInternal.getAppKey())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return ;
        }

        // Built from the app id and placement id; the app key is used only by initSdk. Every
        // callback captures this adParamInternal, so events reach the listener of the request that
        // loaded this ad.
        final NativeInterstitial nativeInterstitial = new NativeInterstitial.Builder(activity, adParamInternal.getAppId(), adParamInternal.getAdPlacementId())
                .setAdListener(new NativeInterstitialListener() {
                    @Override
                    public void onLoadSuccess() {
                        Log.d(TAG, "NativeInterstitial onLoadSuccess");
                        adParamInternal.getAdListener().onLoadSuccess();
                    }
                    @Override
                    public void onLoadFail(AdError error) {
                        Log.d(TAG, "NativeInterstitial onLoadFail, errorCode:" + error.getCode() + ", errorMsg:" + error.getMsg()
                                + ", sdkCode:" + error.getSdkCode() + ", sdkMsg:" + error.getSdkMsg());
                        // A load failure leaves the stored object under "interstitialAd"; only a
                        // failed show or a close clears it.
                        adParamInternal.getAdListener().onLoadFail(error);
                    }

                    @Override
                    public void onShowSuccess() {
                        Log.d(TAG, "NativeInterstitial onShowSuccess");
                        adParamInternal.getAdListener().onShowSuccess();
                    }

                    @Override
                    public void onShowFailed(AdError error) {
                        Log.d(TAG, "NativeInterstitial onShowFailed, errorCode:" + error.getCode() + ", errorMsg:" + error.getMsg()
                                + ", sdkCode:" + error.getSdkCode() + ", sdkMsg:" + error.getSdkMsg());
                        // Cleanup runs before the listener is notified: if the order were
                        // reversed, a listener that reloads synchronously would store a new ad
                        // that removeInterstitial would then destroy.
                        removeInterstitial(adParamInternal);
                        adParamInternal.getAdListener().onShowFailed(error);
                    }

                    @Override
                    public void onClose() {
                        Log.d(TAG, "NativeInterstitial onClose");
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
        // Stored before load() starts, so openInterstitial and the cleanup in the callbacks can
        // find the object whenever they run.
        adParamInternal.setUserParam("interstitialAd", nativeInterstitial);
        nativeInterstitial.load();
    }

    @Override
    protected void openInterstitial(Activity activity, final IAdParamInternal adParamInternal) {
        try {
            // A value of another type under this key throws ClassCastException, which the catch
            // below turns into a show failure.
            NativeInterstitial nativeInterstitial = (NativeInterstitial) adParamInternal.getUserParam("interstitialAd");

            if (nativeInterstitial != null) {
                nativeInterstitial.show();
            } else {
                // No ad is stored when no load ran or the ad was already cleared; the key is
                // removed anyway and the listener gets CODE_AD_SHOW_FAIL with "no ad".
                removeInterstitial(adParamInternal);
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable throwable) {
            // Any Throwable from the cast or from show() clears the stored ad and is reported with
            // its toString() as the message.
            removeInterstitial(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, throwable.toString()));
        }
    }

    @Override
    protected void closeInterstitial(Activity activity, final IAdParamInternal adParamInternal) {
        // An explicit close destroys the ad and sends onClose at once, without waiting for the
        // SDK's own close callback.
        removeInterstitial(adParamInternal);
        adParamInternal.getAdListener().onClose();
    }

    /**
     * Errors from destroy() are printed and swallowed so the key removal at the end always runs;
     * calling this with nothing stored only removes the key.
     */
    private void removeInterstitial(final IAdParamInternal adParamInternal) {
        try {
            NativeInterstitial nativeInterstitial = (NativeInterstitial) adParamInternal.getUserParam("interstitialAd");
            if (nativeInterstitial != null) {
                nativeInterstitial.destroy();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        adParamInternal.removeUserParam("interstitialAd");
    }


    @Override
    protected void loadBanner(Activity activity, final IAdParamInternal adParamInternal) {
        // Same set-up check as loadInterstitial; on failure nothing is stored under "bannerAd".
        if (! initSdk(activity, adParamInternal.getAppId(), adParamInternal.getAppKey())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return ;
        }

        // Mirrors the interstitial builder, but failed shows and closes clean up through
        // removeBanner, which also detaches the view.
        final NativeBanner nativeBanner = new NativeBanner.Builder(activity, adParamInternal.getAppId(), adParamInternal.getAdPlacementId())
                .setAdListener(new NativeBannerListener() {
                    @Override
                    public void onLoadSuccess() {
                        Log.d(TAG, "NativeBanner onLoadSuccess");
                        adParamInternal.getAdListener().onLoadSuccess();
                    }
                    @Override
                    public void onLoadFail(AdError error) {
                        Log.d(TAG, "NativeBanner onLoadFail, errorCode:" + error.getCode() + ", errorMsg:" + error.getMsg()
                                + ", sdkCode:" + error.getSdkCode() + ", sdkMsg:" + error.getSdkMsg());
                        adParamInternal.getAdListener().onLoadFail(error);
                    }

                    @Override
                    public void onShowSuccess() {
                        Log.d(TAG, "NativeBanner onShowSuccess");
                        adParamInternal.getAdListener().onShowSuccess();
                    }

                    @Override
                    public void onShowFailed(AdError error) {
                        Log.d(TAG, "NativeBanner onShowFailed, errorCode:" + error.getCode() + ", errorMsg:" + error.getMsg()
                                + ", sdkCode:" + error.getSdkCode() + ", sdkMsg:" + error.getSdkMsg());
                        removeBanner(adParamInternal);
                        adParamInternal.getAdListener().onShowFailed(error);
                    }

                    @Override
                    public void onClose() {
                        Log.d(TAG, "NativeBanner onClose");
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
        // Stored before load() starts so openBanner and the callback cleanup can reach it.
        adParamInternal.setUserParam("bannerAd", nativeBanner);
        nativeBanner.load();
    }

    @Override
    protected void openBanner(Activity activity, final IAdParamInternal adParamInternal) {
        try {
            NativeBanner nativeBanner = (NativeBanner) adParamInternal.getUserParam("bannerAd");

            // A banner needs both the object and its view; the view goes to showAdView before
            // show() is called on the banner.
            if (nativeBanner != null && nativeBanner.getAdView() != null) {
                showAdView(adParamInternal, nativeBanner.getAdView());
                nativeBanner.show();
            } else {
                // A missing banner or a banner without a view counts as no ad: the stored banner
                // is cleared and CODE_AD_SHOW_FAIL "no ad" is reported.
                removeBanner(adParamInternal);
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable throwable) {
            removeBanner(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, throwable.toString()));
        }
    }

    @Override
    protected void closeBanner(Activity activity, final IAdParamInternal adParamInternal) {
        // Removes the view and destroys the banner, then sends onClose directly, as
        // closeInterstitial does.
        removeBanner(adParamInternal);
        adParamInternal.getAdListener().onClose();
    }

    private void removeBanner(final IAdParamInternal adParamInternal) {
        try {
            NativeBanner nativeBanner = (NativeBanner) adParamInternal.getUserParam("bannerAd");
            // Removal and destroy happen only when the view exists; a banner without a view is not
            // destroyed, but its key is still cleared below.
            if (nativeBanner != null && nativeBanner.getAdView() != null) {
                removeAdView(adParamInternal, nativeBanner.getAdView());
                nativeBanner.destroy();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Runs even when destroy() threw, so openBanner never finds a banner that has already been
        // torn down.
        adParamInternal.removeUserParam("bannerAd");
    }
}
