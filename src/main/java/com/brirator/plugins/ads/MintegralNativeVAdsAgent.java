/*
 * Adapts Mintegral native interstitial video ads to the BaseAdAgent contract. loadInterstitial
 * checks the shared SDK set-up through MintegralAdsAgent and builds a NativeInterstitialVideo. It
 * stores that video on the request's IAdParamInternal under "interstitialAd" and then loads it.
 * openInterstitial reads the same key, so a load on that parameter object must come first. SDK
 * callbacks go to that request's listener, and a failed show or any close destroys the video and
 * clears the key before the listener is notified.
 */
package com.brirator.plugins.ads;

import android.app.Activity;
import android.util.Log;

import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.plugins.ads.Mintegral.NativeInterstitialListener;
import com.brirator.plugins.ads.Mintegral.NativeInterstitialVideo;

/**
 * Mintegral NativeInterstitialVideo 广告
 */
public class MintegralNativeVAdsAgent extends BaseAdAgent {

    /**
     * Name returned by getAdAgentName, distinct from the other Mintegral agents.
     */
    public static final String AGENTNAME = "MintegralNativeV";
    public static final String TAG = "MintegralAdsAgent";

    /**
     * Lazily created single instance returned by getInstance.
     */
    private static MintegralNativeVAdsAgent mInstance = null;

    public static MintegralNativeVAdsAgent getInstance() {
        if (mInstance == null) {
            mInstance = new MintegralNativeVAdsAgent();
        }
        return mInstance;
    }

    @Override
    public String getAdAgentName() {
        return AGENTNAME;
    }

    @Override
    public boolean init(final Activity activity) {
        // Returns early once mIsInited is set; the result is true in both paths, since credentials
        // are only checked in initSdk.
        if (mIsInited) {
            return true;
        }
        // Shares Activity-level set-up with the other Mintegral agents through the
        // MintegralAdsAgent singleton.
        MintegralAdsAgent.getInstance().init(activity);
        onInitFinish();
        return true;
    }

    @Override
    protected void loadAdSource(final Activity activity, final IAdSourceParamInternal adSourceParamInternal) {
        String appId = adSourceParamInternal.getAppId();
        String appKey = adSourceParamInternal.getAppKey();
        // The result is ignored; loadInterstitial calls initSdk again and reports failure there.
        initSdk(activity, appId, appKey);
    }

    protected boolean initSdk(final Activity activity, String appId, String appKey) {
        return MintegralAdsAgent.getInstance().initSdk(activity, appId, appKey);
    }

    @Override
    protected void loadInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        // On set-up failure the listener gets CODE_INIT_ERROR and no video is stored, so a later
        // open reports "no ad".
        if (! initSdk(activity, adParamInternal.getAppId(), adParamInternal.getAppKey())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return ;
        }

        // The same listener interface as the native interstitial is used; each callback captures
        // this adParamInternal so events reach the listener of the loading request.
        final NativeInterstitialVideo nativeInterstitialVideo = new NativeInterstitialVideo.Builder(activity, adParamInternal.getAppId(), adParamInternal.getAdPlacementId())
                .setAdListener(new NativeInterstitialListener() {
                    @Override
                    public void onLoadSuccess() {
                        Log.d(TAG, "NativeInterstitialVideo onLoadSuccess");
                        adParamInternal.getAdListener().onLoadSuccess();
                    }
                    @Override
                    public void onLoadFail(AdError error) {
                        Log.d(TAG, "NativeInterstitialVideo onLoadFail, errorCode:" + error.getCode() + ", errorMsg:" + error.getMsg()
                                + ", sdkCode:" + error.getSdkCode() + ", sdkMsg:" + error.getSdkMsg());
                        // The stored video is kept after a load failure; only a failed show or a
                        // close removes it.
                        adParamInternal.getAdListener().onLoadFail(error);
                    }

                    @Override
                    public void onShowSuccess() {
                        Log.d(TAG, "NativeInterstitialVideo onShowSuccess");
                        adParamInternal.getAdListener().onShowSuccess();
                    }

                    @Override
                    public void onShowFailed(AdError error) {
                        Log.d(TAG, "NativeInterstitialVideo onShowFailed, errorCode:" + error.getCode() + ", errorMsg:" + error.getMsg()
                                + ", sdkCode:" + error.getSdkCode() + ", sdkMsg:" + error.getSdkMsg());
                        // Cleared before notifying, so a listener that reloads synchronously does
                        // not have its new video destroyed by this cleanup.
                        removeInterstitial(adParamInternal);
                        adParamInternal.getAdListener().onShowFailed(error);
                    }

                    @Override
                    public void onClose() {
                        Log.d(TAG, "NativeInterstitialVideo onClose");
                        removeInterstitial(adParamInternal);
                        adParamInternal.getAdListener().onClose();
                    }

                    @Override
                    public void onClicked() {
                        Log.d(TAG, "NativeInterstitialVideo onClicked");
                        adParamInternal.getAdListener().onClicked();
                    }

                })
                .build();
        // Stored before load() so the open method and the callback cleanup can find it at any
        // time.
        adParamInternal.setUserParam("interstitialAd", nativeInterstitialVideo);
        nativeInterstitialVideo.load();
    }

    @Override
    protected void openInterstitial(Activity activity, final IAdParamInternal adParamInternal) {
        try {
            // A value of another type under this key throws ClassCastException, which is reported
            // as a show failure below.
            NativeInterstitialVideo nativeInterstitialVideo = (NativeInterstitialVideo) adParamInternal.getUserParam("interstitialAd");

            if (nativeInterstitialVideo != null) {
                nativeInterstitialVideo.show();
            } else {
                removeInterstitial(adParamInternal);
                // No stored video: the key is cleared anyway and CODE_AD_SHOW_FAIL "no ad" is
                // reported.
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable throwable) {
            // Any Throwable from the cast or from show() clears the stored video and is reported
            // with its toString().
            removeInterstitial(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, throwable.toString()));
        }
    }

    @Override
    protected void closeInterstitial(Activity activity, final IAdParamInternal adParamInternal) {
        // Destroys and notifies onClose directly, without waiting for the SDK's close callback.
        removeInterstitial(adParamInternal);
        adParamInternal.getAdListener().onClose();
    }

    /**
     * Errors from destroy() are printed and swallowed so the key is always removed at the end.
     */
    private void removeInterstitial(final IAdParamInternal adParamInternal) {
        try {
            NativeInterstitialVideo nativeInterstitialVideo = (NativeInterstitialVideo) adParamInternal.getUserParam("interstitialAd");
            if (nativeInterstitialVideo != null) {
                nativeInterstitialVideo.destroy();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        adParamInternal.removeUserParam("interstitialAd");
    }
}
