/*
 * Serves splash and interstitial placements with the SDK's native express views under the
 * framework's BaseAdAgent contract. init goes ahead only when NativeExpressAD can be found by
 * class name, and then shares SDK setup with GDTAdsAgent. A splash is built inside a framework
 * SplashAdActivity by NativeExpressSplashAd, and SplashListener forwards its events and closes
 * that activity. An interstitial loads one express view and wraps it in a NativeTempInterstitial
 * stored under the "interstitialAd" user param, where open, close and removal all find it.
 */
package com.brirator.plugins.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.INativeTempAd;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.framework.ads.internal.IShowSplashCallback;
import com.brirator.framework.ads.internal.NativeTempInterstitial;
import com.brirator.framework.ads.internal.NativeTempInterstitialListener;
import com.brirator.framework.ads.internal.SplashAdActivity;
import com.brirator.plugins.ads.gdt.NativeExpressSplashAd;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 腾讯广点通广告。
 */
public class GDTNativeExpressAdsAgent extends BaseAdAgent {

    public static final String AGENTNAME = "GDTNativeExpress";


    public static final String TAG = "GDTAdsAgent";

    /**
     * Shared instance, created lazily by getInstance on the first call and returned on every later
     * call.
     */
    private static GDTNativeExpressAdsAgent mInstance;

    public static GDTNativeExpressAdsAgent getInstance() {

        if (mInstance == null) {
            mInstance = new GDTNativeExpressAdsAgent();
        }
        return mInstance;
    }

    public GDTNativeExpressAdsAgent() {
    }

    /**
     * Returns false and skips onInitFinish when the express SDK class cannot be loaded, so the
     * agent never finishes init without it.
     */
    @Override
    public boolean init(Activity activity) {
        if (mIsInited)
            return true;

        //判断该类是否可用
        String sdkClassName = "com.qq.e.ads.nativ.NativeExpressAD";
        try {
            // Class.forName throws ClassNotFoundException when the class is absent, which is the
            // only case caught below.
            Class.forName(sdkClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        GDTAdsAgent.getInstance().init(activity);

        onInitFinish();
        return true;
    }

    @Override
    protected void loadAdSource(Activity activity, IAdSourceParamInternal adSourceParam) {
        // Starts the SDK for the source's app id and ignores the result; placement loads check
        // initSdk again themselves.
        initSdk(activity, adSourceParam.getAppId());
    }

    protected boolean initSdk(Activity activity, String appId) {
        return GDTAdsAgent.getInstance().initSdk(activity, appId);
    }

    //************************ Splash ***********************//

    @Override
    protected void loadSplash(Activity activity, final IAdParamInternal adParamInternal) {
        // Splash load only checks SDK setup and reports success; the ad is requested when the
        // splash is opened.
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        adParamInternal.getAdListener().onLoadSuccess();
    }


    @Override
    protected void openSplash(final Activity activity, final IAdParamInternal adParamInternal) {
        // showSplash, from BaseAdAgent, hands back a SplashAdActivity. The express splash is built
        // into that activity's root layout with this placement's app id and placement id.
        showSplash(activity, adParamInternal, new IShowSplashCallback() {
            @Override
            public void show(SplashAdActivity splashActivity) {
                NativeExpressSplashAd splashAd = new NativeExpressSplashAd(splashActivity, splashActivity.getRootLayout(), adParamInternal.getAppId(), adParamInternal.getAdPlacementId(), new SplashListener(adParamInternal,splashActivity));
            }
        });
    }

    /**
     * Holds the splash activity through a WeakReference, so the listener does not keep the
     * activity reachable, and each callback checks get() for null before using it.
     */
    class SplashListener implements NativeExpressSplashAd.SplashListener {
        IAdParamInternal adParamInternal ;
        WeakReference<SplashAdActivity> weakSplashAdActivity;
        public SplashListener(IAdParamInternal adParamInternal, SplashAdActivity splashAdActivity) {
            this.adParamInternal=adParamInternal;
            weakSplashAdActivity=new WeakReference<>(splashAdActivity);
        }

        @Override
        public void onShowSuccess() {
            Log.d(TAG, "Native Express SplashAd onShowSuccess");
            // The ad listener is told first, then the splash activity is notified of the
            // successful show.
            adParamInternal.getAdListener().onShowSuccess();

            if(weakSplashAdActivity.get()!=null)
            {
                weakSplashAdActivity.get().onShowSuccess();
            }
        }

        @Override
        public void onShowFailed(AdError error) {
            Log.d(TAG, "Native Express SplashAd onShowFailed: " + error.toString());
            // Failure and close both end the splash by closing its activity, after the ad listener
            // has been told.
            adParamInternal.getAdListener().onShowFailed(error);

            if(weakSplashAdActivity.get()!=null)
            {
                weakSplashAdActivity.get().close();
            }
        }

        @Override
        public void onClose() {
            Log.d(TAG, "Native Express SplashAd onClose");
            adParamInternal.getAdListener().onClose();

            if(weakSplashAdActivity.get()!=null)
            {
                weakSplashAdActivity.get().close();
            }
        }

        @Override
        public void onClicked() {
            Log.d(TAG, "Native Express SplashAd onClicked");
            // A click is only forwarded; the splash activity stays open.
            adParamInternal.getAdListener().onClicked();
        }
    }
    //************************ Interstitial ***********************//
    @Override
    protected void loadInterstitial(final Activity activity, final IAdParamInternal adParamInternal)
    {
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        // Builds the express request with this placement's ids and a fixed ADSize, and loadAD(1)
        // below asks for a single view.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(300, -2), adParamInternal.getAppId(), adParamInternal.getAdPlacementId(), new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(com.qq.e.comm.util.AdError adError) {
                adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_NO_AD));
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // Only the first view in the returned list is used.
                NativeExpressADView nativeExpressADView=list.get(0);

                // A null entry is reported as CODE_NO_AD with an explanatory message instead of
                // building the interstitial.
                if(nativeExpressADView!=null)
                {
                    adParamInternal.getAdListener().onLoadSuccess();

                    // Adapts the express view to INativeTempAd. Exposure triggers render(), clicks
                    // are reported by the SDK callback below instead of here, and destroy releases
                    // the express view.
                    INativeTempAd nativeTempAd=new INativeTempAd() {
                        @Override
                        public View getAdView() {
                            return nativeExpressADView;
                        }

                        @Override
                        public void onExposured(View clickView) {
                            nativeExpressADView.render();
                        }

                        @Override
                        public void onClicked(View clickView) {

                        }

                        @Override
                        public void destroy() {
                            nativeExpressADView.destroy();
                        }
                    };

                    // Here the framework onClose also removes the stored interstitial, so closing
                    // from the view clears the user param by itself.
                    NativeTempInterstitial nativeTempInterstitial=new NativeTempInterstitial(activity, nativeTempAd, new NativeTempInterstitialListener() {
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
                            removeInterstitial(adParamInternal);
                            adParamInternal.getAdListener().onClose();
                        }

                        @Override
                        public void onClicked() {
                            adParamInternal.getAdListener().onClicked();
                        }
                    });

                    // Kept under the "interstitialAd" key, which openInterstitial and
                    // removeInterstitial read.
                    adParamInternal.setUserParam("interstitialAd", nativeTempInterstitial);
                }
                else
                {
                    adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_NO_AD, "native express adview is null"));
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                // Rendering starts on exposure, so a render failure is reported as a show failure
                // instead of a load failure.
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL));
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                // Clicks reach the listener from this SDK callback.
                adParamInternal.getAdListener().onClicked();
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                // An SDK close cleans up just like a framework close: the stored view is destroyed
                // and the key removed before onClose is reported.
                removeInterstitial(adParamInternal);
                adParamInternal.getAdListener().onClose();
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }
        });
        nativeExpressAD.loadAD(1);
    }

    /**
     * Shows the stored interstitial. A missing entry or any exception clears the key and reports
     * CODE_AD_SHOW_FAIL, with "no ad" or the exception text as the message.
     */
    @Override
    protected void openInterstitial(Activity activity, IAdParamInternal adParamInternal) {
        try {
            NativeTempInterstitial nativeTempInterstitial = (NativeTempInterstitial) adParamInternal.getUserParam("interstitialAd");
            if (nativeTempInterstitial != null) {
                nativeTempInterstitial.show();
            } else {
                removeInterstitial(adParamInternal);
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable ex) {
            removeInterstitial(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, ex.toString()));
        }
    }

    @Override
    protected void closeInterstitial(Activity activity, IAdParamInternal adParamInternal) {
        // Destroys and forgets the stored view, then reports onClose even when nothing was stored.
        removeInterstitial(adParamInternal);;
        adParamInternal.getAdListener().onClose();
    }

    /**
     * Destroy errors are only printed, and the removal at the end still runs, so the key is always
     * cleared.
     */
    private void removeInterstitial(IAdParamInternal adParamInternal){
        try {
            NativeTempInterstitial nativeInterstitial= (NativeTempInterstitial) adParamInternal.getUserParam("interstitialAd");
            if (nativeInterstitial != null) {
                nativeInterstitial.destroy();
            }
        }
        catch (Throwable hr)
        {
            hr.printStackTrace();
        }
        adParamInternal.removeUserParam("interstitialAd");
    }


    @Override
    public String getAdAgentName() {
        return AGENTNAME;
    }

}
