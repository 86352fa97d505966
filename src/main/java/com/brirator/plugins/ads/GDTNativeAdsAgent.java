/*
 * Adapts native ad data from the com.qq.e SDK to the framework's BaseAdAgent contract for splash,
 * interstitial, banner and native-data placements. SDK setup is delegated to the shared
 * GDTAdsAgent singleton. Splash, interstitial and banner fetch data through NativeLoadData and
 * take one NativeADDataRef. They wrap it in an INativeAd and hand it to a framework view class:
 * NativeSplash, NativeInterstitial or NativeBanner. Interstitial and banner views wait in the
 * IAdParamInternal user params under fixed keys between load and open, while a splash is built and
 * shown at once inside openSplash.
 */
package com.brirator.plugins.ads;

import android.app.Activity;
import android.view.View;

import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.INativeAd;
import com.brirator.framework.ads.NativeAdFactory;
import com.brirator.framework.ads.NativeAdParam;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.framework.ads.internal.NativeBanner;
import com.brirator.framework.ads.internal.NativeBannerListener;
import com.brirator.framework.ads.internal.NativeInterstitial;
import com.brirator.framework.ads.internal.NativeInterstitialListener;
import com.brirator.framework.ads.internal.NativeSplash;
import com.brirator.framework.ads.internal.NativeSplashListener;
import com.brirator.plugins.ads.gdt.NativeLoadData;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

/**
 * 腾讯广点通广告。
 */
public class GDTNativeAdsAgent extends BaseAdAgent {

    /**
     * Name returned by getAdAgentName to identify this agent to the framework.
     */
    public static final String AGENTNAME = "GDTNative";


    public static final String TAG = "GDTAdsAgent";

    /**
     * Shared instance, created lazily by getInstance; the public constructor can still make
     * separate instances.
     */
    private static GDTNativeAdsAgent mInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GDTNativeAdsAgent getInstance() {

        if (mInstance == null) {
            mInstance = new GDTNativeAdsAgent();
        }
        return mInstance;
    }

    public GDTNativeAdsAgent() {
    }

    /**
     * Returns true at once when the BaseAdAgent flag mIsInited is already set. Otherwise it sets
     * up the shared GDTAdsAgent and then calls onInitFinish, so the result is always true.
     */
    @Override
    public boolean init(Activity activity) {
        if (mIsInited)
            return true;


        // SDK-wide setup is kept in GDTAdsAgent, which the express agent also calls, so both
        // agents reuse one initialization.
        GDTAdsAgent.getInstance().init(activity);

        onInitFinish();
        return true;
    }

    /**
     * Only starts the SDK for the source's app id and ignores the boolean result; each placement
     * load repeats initSdk and checks it.
     */
    @Override
    protected void loadAdSource(Activity activity, IAdSourceParamInternal adSourceParam) {
        initSdk(activity, adSourceParam.getAppId());
    }

    /**
     * Shared entry point for SDK setup; the load methods turn a false result into a
     * CODE_INIT_ERROR load failure.
     */
    protected boolean initSdk(Activity activity, String appId) {
        return GDTAdsAgent.getInstance().initSdk(activity, appId);
    }

    //************************ Splash ***********************//

    @Override
    protected void loadSplash(Activity activity, final IAdParamInternal adParamInternal) {
        // Splash load only checks SDK setup and reports success right away; the ad data itself is
        // requested later, in openSplash.
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        adParamInternal.getAdListener().onLoadSuccess();
    }


    @Override
    protected void openSplash(final Activity activity, final IAdParamInternal adParamInternal) {

        // The request and the splash display both happen inside this load callback, so nothing is
        // shown when the request fails. The splash path passes 1 here, where the interstitial and
        // banner paths pass 3.
        NativeLoadData.load(activity, adParamInternal.getAppId(), adParamInternal.getAdPlacementId(), 1, new NativeLoadData.AdLoadListener() {
            @Override
            public void onLoadSuccess() {
                // A success callback can still leave no stored data for the placement; that case
                // is reported as CODE_NO_AD instead of showing anything.
                if (NativeLoadData.getLoadedDataSize(adParamInternal.getAdPlacementId()) > 0) {
                    // Load success reaches the listener here, during open, just before the splash
                    // is built and shown.
                    adParamInternal.getAdListener().onLoadSuccess();
                    // Fetches one stored entry for this placement; the wrapper below keeps only
                    // this reference.
                    final NativeADDataRef nativeADDataRef = NativeLoadData.useLoadedData(adParamInternal.getAdPlacementId());
                    // Exposes the SDK data through INativeAd. Text and image getters pass straight
                    // through, and exposure and click calls are forwarded to the SDK object. The
                    // logo URL is an empty string, and destroy does nothing.
                    INativeAd nativeAd = new INativeAd() {
                        @Override
                        public boolean isApp() {
                            return nativeADDataRef.isAPP();
                        }

                        @Override
                        public boolean isAppInstalled() {
                            // Installed is reported only when the SDK status equals 1; any other
                            // status counts as not installed.
                            return nativeADDataRef.getAPPStatus() == 1;
                        }

                        @Override
                        public String getTitle() {
                            return nativeADDataRef.getTitle();
                        }

                        @Override
                        public String getDesc() {
                            return nativeADDataRef.getDesc();
                        }

                        @Override
                        public String getLogoUrl() {
                            return "";
                        }

                        @Override
                        public String getIconUrl() {
                            return nativeADDataRef.getIconUrl();
                        }

                        @Override
                        public String getImgUrl() {
                            return nativeADDataRef.getImgUrl();
                        }

                        @Override
                        public void onExposured(View view) {
                            nativeADDataRef.onExposured(view);
                        }

                        @Override
                        public void onClicked(View view) {
                            nativeADDataRef.onClicked(view);
                        }

                        @Override
                        public void destroy() {

                        }
                    };
                    // Each framework splash event is forwarded unchanged to the placement's ad
                    // listener.
                    NativeSplash nativeSplash = new NativeSplash(activity, nativeAd, new NativeSplashListener() {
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

                    // Shown immediately on the calling activity; unlike the interstitial and
                    // banner, the splash view is not stored in the user params.
                    nativeSplash.show(activity);
                } else {
                    adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_NO_AD));
                }
            }

            @Override
            public void onLoadFail(int errorCode, String errorMsg) {
                // Any SDK load error becomes CODE_NO_AD, with the SDK's own code and message
                // attached so the original cause is kept.
                AdError error = new AdError(AdError.CODE_NO_AD);
                error.setSdkCode(errorCode);
                error.setSdkMsg(errorMsg);
                adParamInternal.getAdListener().onLoadFail(error);
            }
        });
    }

    //************************ Interstitial ***********************//

    @Override
    protected void loadInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        // Fails fast with CODE_INIT_ERROR, so no SDK request is made when setup fails.
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        // Passes 3 here where the splash passes 1, yet only a single stored entry is taken below.
        NativeLoadData.load(activity, adParamInternal.getAppId(), adParamInternal.getAdPlacementId(), 3, new NativeLoadData.AdLoadListener() {
            @Override
            public void onLoadSuccess() {
                if (NativeLoadData.getLoadedDataSize(adParamInternal.getAdPlacementId()) > 0) {
                    adParamInternal.getAdListener().onLoadSuccess();
                    final NativeADDataRef nativeADDataRef = NativeLoadData.useLoadedData(adParamInternal.getAdPlacementId());
                    // Same pass-through wrapper as the splash path, including the empty logo URL
                    // and the no-op destroy.
                    INativeAd nativeAd = new INativeAd() {
                        @Override
                        public boolean isApp() {
                            return nativeADDataRef.isAPP();
                        }

                        @Override
                        public boolean isAppInstalled() {
                            return nativeADDataRef.getAPPStatus() == 1;
                        }

                        @Override
                        public String getTitle() {
                            return nativeADDataRef.getTitle();
                        }

                        @Override
                        public String getDesc() {
                            return nativeADDataRef.getDesc();
                        }

                        @Override
                        public String getLogoUrl() {
                            return "";
                        }

                        @Override
                        public String getIconUrl() {
                            return nativeADDataRef.getIconUrl();
                        }

                        @Override
                        public String getImgUrl() {
                            return nativeADDataRef.getImgUrl();
                        }

                        @Override
                        public void onExposured(View view) {
                            nativeADDataRef.onExposured(view);
                        }

                        @Override
                        public void onClicked(View view) {
                            nativeADDataRef.onClicked(view);
                        }

                        @Override
                        public void destroy() {

                        }
                    };
                    // The interstitial is only built here, not shown. Its onClose just forwards to
                    // the listener, and the stored view is cleaned up by closeInterstitial or
                    // removeInterstitial.
                    NativeInterstitial nativeInterstitial =new NativeInterstitial(activity, nativeAd, new NativeInterstitialListener() {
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

                    // Marks the ad with the plugin's bundled tag drawable before it is shown.
                    nativeInterstitial.setAdLogo(com.brirator.framework.plugins.GDTAds.R.drawable.gdt_tag);
                    // Kept under the "interstitialAd" key. openInterstitial and removeInterstitial
                    // read this same key, so changing it in one place breaks the others.
                    adParamInternal.setUserParam("interstitialAd", nativeInterstitial);
                } else {
                    adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_NO_AD));
                }
            }

            @Override
            public void onLoadFail(int errorCode, String errorMsg) {
                AdError error = new AdError(AdError.CODE_NO_AD);
                error.setSdkCode(errorCode);
                error.setSdkMsg(errorMsg);
                adParamInternal.getAdListener().onLoadFail(error);
            }
        });
    }

    /**
     * Shows the view stored at load time. A missing entry, for example when open runs before load
     * success or after removal, is reported as CODE_AD_SHOW_FAIL with "no ad". Any exception is
     * reported with the same code and the exception text. Both paths clear the key first.
     */
    @Override
    protected void openInterstitial(Activity activity, IAdParamInternal adParamInternal) {
        try {
            // The cast throws if some other type sits under this key, and the catch below turns
            // that into a show failure.
            NativeInterstitial nativeInterstitial = (NativeInterstitial) adParamInternal.getUserParam("interstitialAd");
            if (nativeInterstitial != null) {
                nativeInterstitial.show();
            } else {
                removeInterstitial(adParamInternal);
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable ex) {
            removeInterstitial(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, ex.toString()));
        }
    }

    /**
     * Destroys and forgets the stored view, then reports onClose; the listener hears onClose even
     * when nothing was stored.
     */
    @Override
    protected void closeInterstitial(Activity activity, IAdParamInternal adParamInternal) {
        removeInterstitial(adParamInternal);;
        adParamInternal.getAdListener().onClose();
    }

    /**
     * Destroy errors are only printed, so the key is still removed. With nothing stored, this only
     * removes the key.
     */
    private void removeInterstitial(IAdParamInternal adParamInternal){
        try {
            NativeInterstitial nativeInterstitial= (NativeInterstitial) adParamInternal.getUserParam("interstitialAd");
            if (nativeInterstitial != null) {
                nativeInterstitial.destroy();
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        // Kept outside the try, so the entry is cleared even when the cast or destroy throws.
        adParamInternal.removeUserParam("interstitialAd");
    }


    //************************ Banner ***********************//
    @Override
    protected void loadBanner(final Activity activity, final IAdParamInternal adParamInternal) {

        // Same init guard as the interstitial: a false initSdk result ends the load with
        // CODE_INIT_ERROR.
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        // Same request as the interstitial path, passing 3 and using one stored entry.
        NativeLoadData.load(activity, adParamInternal.getAppId(), adParamInternal.getAdPlacementId(), 3, new NativeLoadData.AdLoadListener() {
            @Override
            public void onLoadSuccess() {
                if (NativeLoadData.getLoadedDataSize(adParamInternal.getAdPlacementId()) > 0) {
                    adParamInternal.getAdListener().onLoadSuccess();
                    final NativeADDataRef nativeADDataRef = NativeLoadData.useLoadedData(adParamInternal.getAdPlacementId());
                    INativeAd nativeAd = new INativeAd() {
                        @Override
                        public boolean isApp() {
                            return nativeADDataRef.isAPP();
                        }

                        @Override
                        public boolean isAppInstalled() {
                            return nativeADDataRef.getAPPStatus() == 1;
                        }

                        @Override
                        public String getTitle() {
                            return nativeADDataRef.getTitle();
                        }

                        @Override
                        public String getDesc() {
                            return nativeADDataRef.getDesc();
                        }

                        @Override
                        public String getLogoUrl() {
                            return "";
                        }

                        @Override
                        public String getIconUrl() {
                            return nativeADDataRef.getIconUrl();
                        }

                        @Override
                        public String getImgUrl() {
                            return nativeADDataRef.getImgUrl();
                        }

                        @Override
                        public void onExposured(View view) {
                            nativeADDataRef.onExposured(view);
                        }

                        @Override
                        public void onClicked(View view) {
                            nativeADDataRef.onClicked(view);
                        }

                        @Override
                        public void destroy() {

                        }
                    };
                    // As with the interstitial, the banner is only built here. Its onClose just
                    // forwards to the listener, and removal of the view is left to closeBanner and
                    // removeBanner.
                    NativeBanner nativeBanner =new NativeBanner(activity, nativeAd, new NativeBannerListener() {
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
                    nativeBanner.setAdLogo(com.brirator.framework.plugins.GDTAds.R.drawable.gdt_tag);
                    // Kept under the "bannerAd" key, which openBanner and removeBanner also read.
                    adParamInternal.setUserParam("bannerAd", nativeBanner);
                } else {
                    adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_NO_AD));
                }
            }

            @Override
            public void onLoadFail(int errorCode, String errorMsg) {
                AdError error = new AdError(AdError.CODE_NO_AD);
                error.setSdkCode(errorCode);
                error.setSdkMsg(errorMsg);
                adParamInternal.getAdListener().onLoadFail(error);
            }
        });
    }

    /**
     * showAdView, a BaseAdAgent helper, runs before show() is called on the banner. removeBanner
     * pairs it with removeAdView before destroying the banner. Missing entries and exceptions are
     * handled as in openInterstitial.
     */
    @Override
    protected void openBanner(Activity activity, IAdParamInternal adParamInternal) {
        try {
            NativeBanner nativeBanner = (NativeBanner) adParamInternal.getUserParam("bannerAd");

            if (nativeBanner != null) {
                showAdView(adParamInternal, nativeBanner);
                nativeBanner.show();;
            } else {
                removeBanner(adParamInternal);
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable ex) {
            removeBanner(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, ex.toString()));
        }
    }

    /**
     * Removes the banner view and its stored entry, then reports onClose even when nothing was
     * stored.
     */
    @Override
    protected void closeBanner(Activity activity, IAdParamInternal adParamInternal) {
        removeBanner(adParamInternal);;
        adParamInternal.getAdListener().onClose();
    }

    /**
     * Detaches the banner through removeAdView before destroying it. Any failure is printed, and
     * the key is still cleared afterwards.
     */
    private void removeBanner(IAdParamInternal adParamInternal){
        try {
            NativeBanner nativeBanner= (NativeBanner) adParamInternal.getUserParam("bannerAd");
            if (nativeBanner != null) {
                removeAdView(adParamInternal,nativeBanner);
                nativeBanner.destroy();
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        adParamInternal.removeUserParam("bannerAd");
    }


    //************************ NativeAd ***********************//

    @Override
    protected void loadNativeAdData(Activity activity, final NativeAdParam adParam, int amount) {

        // Uses the SDK's NativeAD directly instead of NativeLoadData. The ad source id and ad id
        // come from NativeAdParam, and no initSdk check runs first. Each returned data reference
        // becomes one INativeAd, so a list of three yields three calls to
        // NativeAdFactory.createNativeAdData.
        NativeAD nativeAD = new NativeAD(activity, adParam.getAdSourceId(), adParam.getAdId(), new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                for (final NativeADDataRef nativeADDataRef : list) {
                    INativeAd nativeAd=new INativeAd() {
                        @Override
                        public boolean isApp() {
                            return nativeADDataRef.isAPP();
                        }

                        @Override
                        public boolean isAppInstalled() {
                            return nativeADDataRef.getAPPStatus() == 1;
                        }

                        @Override
                        public String getTitle() {
                            return nativeADDataRef.getTitle();
                        }

                        @Override
                        public String getDesc() {
                            return nativeADDataRef.getDesc();
                        }

                        @Override
                        public String getLogoUrl() {
                            // Unlike the other wrappers, this path supplies a fixed logo URL
                            // instead of an empty string.
                            return "http://assets.example/share/ad/gdt_tag.png";
                        }

                        @Override
                        public String getIconUrl() {
                            return nativeADDataRef.getIconUrl();
                        }

                        @Override
                        public String getImgUrl() {
                            return nativeADDataRef.getImgUrl();
                        }

                        @Override
                        public void onExposured(View view) {
                            nativeADDataRef.onExposured(view);
                        }

                        @Override
                        public void onClicked(View view) {
                            nativeADDataRef.onClicked(view);
                        }

                        @Override
                        public void destroy() {

                        }
                    };

                    // Registers each wrapped ad against adParam as soon as it is wrapped, inside
                    // the loop.
                    NativeAdFactory.createNativeAdData(adParam, nativeAd);
                }
            }

            // The no-ad, status and error callbacks do nothing; only onADLoaded produces results
            // for adParam.
            public void onNoAD() {

            }

            @Override
            public void onNoAD(com.qq.e.comm.util.AdError adError) {

            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

            }

            public void onADError(NativeADDataRef nativeADDataRef, int errorCode) {

            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, com.qq.e.comm.util.AdError adError) {

            }
        });
        // Starts the request, passing amount straight to the SDK; results come back asynchronously
        // through onADLoaded.
        nativeAD.loadAD(amount);
    }

    @Override
    public String getAdAgentName() {
        return AGENTNAME;
    }
}
