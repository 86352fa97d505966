/*
 * Loads one native video ad for a placement through NativeVideoLoadData and wraps it in a
 * NativeInterstitialVideo that is shown as an interstitial. SDK setup is passed on to the shared
 * GDTAdsAgent singleton. Between load and open, the wrapper lives in the ad param under
 * "interstitialAd". Open shows it, while close or a failed show destroys it and removes the key.
 * The wrapper's show, failure, close and click events go unchanged to the param's ad listener.
 */
package com.brirator.plugins.ads;

import android.app.Activity;

import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.plugins.ads.gdt.NativeInterstitialVideo;
import com.brirator.plugins.ads.gdt.NativeInterstitialVideoListener;
import com.brirator.plugins.ads.gdt.NativeLoadData;
import com.brirator.plugins.ads.gdt.NativeVideoLoadData;
import com.qq.e.ads.nativ.NativeMediaADData;

public class GDTNativeVAdsAgent extends BaseAdAgent {

    /**
     * Created on the first getInstance call; every later call returns the same object.
     */
    private static GDTNativeVAdsAgent mInstance;
    public static final String TAG = "GDTAdsAgent";
    public static final String AGENTNAME = "GDTNativeV";

    // 单例
    public static GDTNativeVAdsAgent getInstance() {
        if (mInstance == null) {
            mInstance = new GDTNativeVAdsAgent();
        }
        return mInstance;
    }

    @Override
    public boolean init(Activity activity) {
        // Repeat calls return at once once the base class reports the agent as initialised.
        if (mIsInited) {
            return true;
        }

        // Sets up the shared GDTAdsAgent before marking this agent finished, and returns true
        // whatever that call did.
        GDTAdsAgent.getInstance().init(activity);
        onInitFinish();

        return true;
    }

    @Override
    protected void loadAdSource(final Activity activity, IAdSourceParamInternal adSourceParamInternal) {
        // The boolean result is ignored here, because loadInterstitial checks initSdk again before
        // each request.
        initSdk(activity, adSourceParamInternal.getAppId());
    }

    protected boolean initSdk(Activity activity, String appId) {
        return GDTAdsAgent.getInstance().initSdk(activity, appId);
    }

    @Override
    protected void loadInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        // If SDK setup fails, the request is never sent and the listener gets CODE_INIT_ERROR.
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        NativeVideoLoadData.load(activity, adParamInternal.getAppId(), adParamInternal.getAdPlacementId(), 1, new NativeVideoLoadData.AdLoadListener() {
            @Override
            public void onLoadSuccess() {
                // The "isLoadSuccess" flag lets the success branch run at most once per param. A
                // second success callback for the same param returns without notifying again or
                // building a second wrapper.
                if (adParamInternal.hasUserParam("isLoadSuccess")) {
                    return;
                }
                adParamInternal.setUserParam("isLoadSuccess", true);

                // 请求成功时，有可能没有广告数据
                if (NativeVideoLoadData.getLoadedDataSize(adParamInternal.getAdPlacementId()) > 0) {
                    // Success is reported before the wrapper is built and stored, so
                    // "interstitialAd" is set only after the listener's onLoadSuccess has
                    // returned.
                    adParamInternal.getAdListener().onLoadSuccess();

                    NativeMediaADData nativeMediaADData = NativeVideoLoadData.useLoadedData(adParamInternal.getAdPlacementId());

                    NativeInterstitialVideo nativeInterstitialVideo = new NativeInterstitialVideo(activity, nativeMediaADData, new NativeInterstitialVideoListener() {
                        @Override
                        public void onShowSuccess() {
                            adParamInternal.getAdListener().onShowSuccess();
                        }

                        @Override
                        public void onShowFailed(AdError error) {
                            adParamInternal.getAdListener().onShowFailed(error);
                        }

                        @Override
                        public void onClose() {
                            adParamInternal.getAdListener().onClose();
                        }

                        @Override
                        public void onClicked() {
                            adParamInternal.getAdListener().onClicked();
                        }
                    });
                    // Kept in the param so that openInterstitial and removeInterstitial can find
                    // it later.
                    adParamInternal.setUserParam("interstitialAd", nativeInterstitialVideo);

                } else {
                    // When a request succeeds but has zero loaded items, it counts as no ad. The
                    // "isLoadSuccess" flag stays set.
                    adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_NO_AD));
                }
            }

            @Override
            public void onLoadFail(int sdkErrorCode, String sdkErrorMsg) {
                // Every SDK load failure becomes CODE_NO_AD, with the SDK's own code and message
                // attached for diagnosis.
                AdError error = new AdError(AdError.CODE_NO_AD);
                error.setSdkCode(sdkErrorCode);
                error.setSdkMsg(sdkErrorMsg);

                adParamInternal.getAdListener().onLoadFail(error);
            }
        });
    }

    @Override
    protected void openInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        // Catching Throwable also covers a failed cast, if the key holds some other object, and
        // any error thrown by show.
        try {
            NativeInterstitialVideo nativeInterstitialVideo = (NativeInterstitialVideo) adParamInternal.getUserParam("interstitialAd");
            if (nativeInterstitialVideo != null) {
                nativeInterstitialVideo.show();
            } else {
                // Even with no wrapper, removeInterstitial still runs so the key is cleared before
                // "no ad" is reported.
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
        // Destroys the wrapper and reports onClose directly, separately from the wrapper's own
        // onClose callback.
        removeInterstitial(adParamInternal);
        adParamInternal.getAdListener().onClose();
    }

    /**
     * Destroy errors are printed and swallowed, so the key is removed even when destroy throws.
     */
    private void removeInterstitial(IAdParamInternal adParamInternal) {
        // “uninit”的意思，把资源free掉
        try {
            NativeInterstitialVideo nativeInterstitialVideo = (NativeInterstitialVideo) adParamInternal.getUserParam("interstitialAd");
            if (nativeInterstitialVideo != null) {
                nativeInterstitialVideo.destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        adParamInternal.removeUserParam("interstitialAd");
    }

    @Override
    public String getAdAgentName() {
        return AGENTNAME;
    }
}
