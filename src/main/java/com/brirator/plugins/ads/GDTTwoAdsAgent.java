/*
 * Serves interstitial and banner ads through the SDK's UnifiedInterstitialAD and
 * UnifiedBannerView. Each load first makes sure the SDK is set up through the shared GDTAdsAgent.
 * It then builds the SDK object with a listener that maps SDK events onto the param's ad listener,
 * stores the object in the param under "interstitialAd" or "bannerAd", and starts loading. Open
 * reads that object back and shows it. Close or a failed show destroys it and removes the key, so
 * another load is needed before the next show. Banner views are attached and detached through the
 * base class's showAdView and removeAdView.
 */
package com.brirator.plugins.ads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.framework.utils.AppUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;

public class GDTTwoAdsAgent extends BaseAdAgent {

    /**
     * Created on the first getInstance call; every later call returns the same object.
     */
    private static GDTTwoAdsAgent mInstance;
    public static final String TAG = "GDTAdsAgent";
    public static final String AGENTNAME = "GDTTwo";

    // 单例
    public static GDTTwoAdsAgent getInstance() {
        if (mInstance == null) {
            mInstance = new GDTTwoAdsAgent();
        }
        return mInstance;
    }

    @Override
    public boolean init(Activity activity) {
        // Repeat calls return at once once the base class reports the agent as initialised.
        if (mIsInited) {
            return true;
        }

        GDTAdsAgent.getInstance().init(activity);
        onInitFinish();

        return true;
    }

    @Override
    protected void loadAdSource(final Activity activity, IAdSourceParamInternal adSourceParamInternal) {
        // The boolean is ignored here, because each load method calls initSdk again and checks it.
        initSdk(activity, adSourceParamInternal.getAppId());
    }

    protected boolean initSdk(Activity activity, String appId) {
        return GDTAdsAgent.getInstance().initSdk(activity, appId);
    }

    @Override
    protected void loadInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        // If setup fails, no SDK object is created and the listener gets CODE_INIT_ERROR.
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        try {
            // Only receive, no-ad, open, click and close reach the ad listener. Exposure and
            // leaving the app are just logged.
            UnifiedInterstitialAD iad = new UnifiedInterstitialAD(activity, adParamInternal.getAppId(), adParamInternal.getAdPlacementId(), new UnifiedInterstitialADListener() {
                @Override
                public void onADReceive() {
                    adParamInternal.getAdListener().onLoadSuccess();
                }

                // Handles an error given only as an integer code. It maps to CODE_NO_AD like the
                // other overload, but without an SDK message.
                public void onNoAD(int errCode) {
                    Log.d(TAG, "UnifiedInterstitialAD onNoAD, errorCode:" + errCode);
                    AdError error = new AdError(AdError.CODE_NO_AD);
                    error.setSdkCode(errCode);
                    adParamInternal.getAdListener().onLoadFail(error);
                }

                @Override
                public void onNoAD(com.qq.e.comm.util.AdError sdkError) {
                    Log.d(TAG, "UnifiedInterstitialAD onNoAD, errorCode:" + sdkError.getErrorCode() + ", errorMsg:" + sdkError.getErrorMsg());
                    AdError error = new AdError(AdError.CODE_NO_AD);
                    error.setSdkCode(sdkError.getErrorCode());
                    error.setSdkMsg(sdkError.getErrorMsg());
                    adParamInternal.getAdListener().onLoadFail(error);
                }

                @Override
                public void onADOpened() {
                    Log.d(TAG, "UnifiedInterstitialAD onADOpened");
                    // For interstitials, show success is tied to the ad opening, not to its
                    // exposure.
                    adParamInternal.getAdListener().onShowSuccess();
                }

                @Override
                public void onADExposure() {
                    Log.d(TAG, "UnifiedInterstitialAD onADExposure");
                }

                @Override
                public void onADClicked() {
                    Log.d(TAG, "UnifiedInterstitialAD onADClicked");
                    adParamInternal.getAdListener().onClicked();
                }

                @Override
                public void onADLeftApplication() {
                    Log.d(TAG, "UnifiedInterstitialAD onADLeftApplication");
                }

                @Override
                public void onADClosed() {
                    Log.d(TAG, "UnifiedInterstitialAD onADClosed");
                    // Only forwards the close. The SDK object stays stored under "interstitialAd"
                    // until closeInterstitial or a failed show removes it.
                    adParamInternal.getAdListener().onClose();
                }

                // Video caching is ignored, so load success depends on onADReceive alone.
                @Override
                public void onVideoCached() {

                }
            });


            // Video starts muted when it autoplays and plays with sound on the detail page. The
            // same policy value, 1, goes to both setAutoPlayPolicy and setVideoPlayPolicy.
            iad.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayMuted(true)
                    .setAutoPlayPolicy(1)
                    .setDetailPageMuted(false)
                    .build());

            iad.setVideoPlayPolicy(1);

            // Stored before loadAD, so if loadAD throws, the catch's removeInterstitial can still
            // find and destroy the object.
            adParamInternal.setUserParam("interstitialAd", iad);
            iad.loadAD();
        } catch (Throwable e) {
            // Any throw during construction, setup or loadAD is reported as CODE_AD_LOAD_FAIL
            // after the stored object is cleaned up.
            removeInterstitial(adParamInternal);
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL));
        }
    }

    @Override
    protected void openInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        try {
            UnifiedInterstitialAD iad = (UnifiedInterstitialAD) adParamInternal.getUserParam("interstitialAd");
            if (iad != null) {
                iad.show();
            } else {
                // Even with no stored object, the key is cleared before "no ad" is reported.
                removeInterstitial(adParamInternal);
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable e) {
            removeInterstitial(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, e.toString()));
        }
    }

    @Override
    protected void closeInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        // Destroys the ad and reports onClose itself, separately from the SDK's onADClosed
        // callback.
        removeInterstitial(adParamInternal);
        adParamInternal.getAdListener().onClose();
    }

    /**
     * Destroy errors are printed and swallowed, so the key is removed even when destroy throws.
     */
    private void removeInterstitial(IAdParamInternal adParamInternal) {
        // “uninit”的意思，把资源free掉
        try {
            UnifiedInterstitialAD iad = (UnifiedInterstitialAD) adParamInternal.getUserParam("interstitialAd");
            if (iad != null) {
                iad.destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        adParamInternal.removeUserParam("interstitialAd");
    }

    @Override
    protected void loadBanner(final Activity activity, final IAdParamInternal adParamInternal) {
        // If setup fails, no banner view is created and the listener gets CODE_INIT_ERROR.
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        // Unlike the interstitial, a banner reports show success on exposure. A close started by
        // the SDK tears the banner down here before onClose is forwarded.
        UnifiedBannerView bv = new UnifiedBannerView(activity, adParamInternal.getAppId(), adParamInternal.getAdPlacementId(), new UnifiedBannerADListener() {
            @Override
            public void onADReceive() {
                Log.d(TAG, "UnifiedBannerView onADReceiv");
                adParamInternal.getAdListener().onLoadSuccess();
            }

            @Override
            public void onNoAD(com.qq.e.comm.util.AdError sdkError) {
                Log.d(TAG, "UnifiedBannerView onNoAD, errorCode:" + sdkError.getErrorCode() + ", errorMsg:" + sdkError.getErrorMsg());

                AdError error = new AdError(AdError.CODE_NO_AD);
                error.setSdkCode(sdkError.getErrorCode());
                error.setSdkMsg(sdkError.getErrorMsg());
                adParamInternal.getAdListener().onLoadFail(error);
            }

            @Override
            public void onADExposure() {
                Log.d(TAG, "UnifiedBannerView onADExposure");
                adParamInternal.getAdListener().onShowSuccess();
            }

            @Override
            public void onADClosed() {
                Log.d(TAG, "UnifiedBannerView onADClosed");
                // removeBanner runs first, so by the time the listener hears onClose, the view is
                // detached and "bannerAd" is gone.
                removeBanner(adParamInternal);
                adParamInternal.getAdListener().onClose();
            }

            @Override
            public void onADClicked() {
                Log.d(TAG, "UnifiedBannerView onADClicked");
                adParamInternal.getAdListener().onClicked();
            }

            @Override
            public void onADLeftApplication() {
                Log.d(TAG, "UnifiedBannerView onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay() {
                Log.d(TAG, "UnifiedBannerView onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay() {
                Log.d(TAG, "UnifiedBannerView onADCloseOverlay");
            }
        });

        // This load has no try/catch, unlike loadInterstitial, so a throw from construction or
        // loadAD reaches the caller instead of the listener.
        adParamInternal.setUserParam("bannerAd", bv);
        bv.loadAD();
    }

    @Override
    protected void openBanner(final Activity activity, final IAdParamInternal adParamInternal) {
        try {
            UnifiedBannerView bv = (UnifiedBannerView) adParamInternal.getUserParam("bannerAd");
            if (bv != null) {
                // In landscape the banner gets a fixed width of 300 dp, converted to pixels by
                // GDTAdsAgent.dpToPx, and wraps its height. In portrait its layout params are left
                // as they are.
                if (AppUtils.isScreenLandScape(activity)) {
                    bv.setLayoutParams(new ViewGroup.LayoutParams(GDTAdsAgent.dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                showAdView(adParamInternal, bv);
            } else {
                removeBanner(adParamInternal);
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable e) {
            // A throw while sizing or attaching the view also tears the banner down and is
            // reported as a show failure with the exception text.
            removeBanner(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, e.toString()));
        }
    }

    @Override
    protected void closeBanner(final Activity activity, final IAdParamInternal adParamInternal) {
        // Destroys the banner and reports onClose directly, without waiting for the SDK's
        // onADClosed.
        removeBanner(adParamInternal);
        adParamInternal.getAdListener().onClose();
    }

    private void removeBanner(IAdParamInternal adParamInternal) {
        // “uninit”的意思，把资源free掉
        try {
            UnifiedBannerView bv = (UnifiedBannerView) adParamInternal.getUserParam("bannerAd");
            if (bv != null) {
                // The view is detached from its container before it is destroyed.
                removeAdView(adParamInternal, bv);
                bv.destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Removed even when the view was missing or destroy threw, so a later open reports "no
        // ad".
        adParamInternal.removeUserParam("bannerAd");
    }

    @Override
    public String getAdAgentName() {
        return AGENTNAME;
    }
}
