/*
 * Adapts Mintegral InterstitialVideo ads, including a reward callback, to the BaseAdAgent
 * contract. loadInterstitial checks the shared SDK set-up through MintegralAdsAgent, creates the
 * video and stores it under "interstitialVideo" on the request's IAdParamInternal. It then
 * attaches a listener and starts loading. openInterstitial reads that key back, so a load must
 * precede it. Here a load failure and a close clear the stored video, while a failed show leaves
 * it in place.
 */
package com.brirator.plugins.ads;

import android.app.Activity;
import android.util.Log;

import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.plugins.ads.Mintegral.InterstitialVideo;
import com.brirator.plugins.ads.Mintegral.InterstitialVideoListener;

/**
 * Mintegral InterstitialVideo 广告
 */
public class MintegralVAdsAgent extends BaseAdAgent {

    /**
     * Name returned by getAdAgentName, distinct from the other Mintegral agents.
     */
    public static final String AGENTNAME = "MintegralV";
    public static final String TAG = "MintegralAdsAgent";

    /**
     * Lazily created single instance returned by getInstance.
     */
    public static MintegralVAdsAgent mInstance = null;

    public static MintegralVAdsAgent getInstance() {
        if (mInstance == null) {
            mInstance = new MintegralVAdsAgent();
        }
        return mInstance;
    }

    @Override
    public String getAdAgentName() {
        return AGENTNAME;
    }

    @Override
    public boolean init(final Activity activity) {
        // Returns early once mIsInited is set; the result is true in both paths because
        // credentials are only checked in initSdk.
        if (mIsInited) {
            return true;
        }
        // Activity-level set-up is shared with the other Mintegral agents through the
        // MintegralAdsAgent singleton.
        MintegralAdsAgent.getInstance().init(activity);
        onInitFinish();
        return true;
    }

    @Override
    protected void loadAdSource(final Activity activity, final IAdSourceParamInternal adSourceParamInternal) {
        String appId = adSourceParamInternal.getAppId();
        String appKey = adSourceParamInternal.getAppKey();
        // The result is ignored here; loadInterstitial repeats initSdk and reports a failure
        // itself.
        initSdk(activity, appId, appKey);
    }

    protected boolean initSdk(final Activity activity, String appId, String appKey) {
        return MintegralAdsAgent.getInstance().initSdk(activity, appId, appKey);
    }

    @Override
    protected void loadInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        // On set-up failure the listener gets CODE_INIT_ERROR and nothing is stored, so a later
        // open reports "no ad".
        if (! initSdk(activity, adParamInternal.getAppId(), adParamInternal.getAppKey())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return ;
        }
        // Only the Activity and placement id are passed; the app id and key reach the SDK through
        // initSdk alone.
        InterstitialVideo interstitialVideo = new InterstitialVideo(activity, adParamInternal.getAdPlacementId());
        // Stored before the listener is attached and before load(), so every callback's cleanup
        // finds it.
        adParamInternal.setUserParam("interstitialVideo", interstitialVideo);
        interstitialVideo.setAdListener(new InterstitialVideoListener() {
            @Override
            public void onLoadSuccess() {
                Log.d(TAG, "InterstitialVideo onLoadSuccess");
                adParamInternal.getAdListener().onLoadSuccess();
            }
            @Override
            public void onLoadFail(AdError error) {
                Log.d(TAG, "InterstitialVideo onLoadFail, errorCode:" + error.getCode() + ", errorMsg:" + error.getMsg()
                        + ", sdkCode:" + error.getSdkCode() + ", sdkMsg:" + error.getSdkMsg());
                // Unlike the native agents, a load failure destroys and clears the stored video
                // before the listener hears of it.
                removeInterstitial(adParamInternal);
                adParamInternal.getAdListener().onLoadFail(error);
            }

            @Override
            public void onShowSuccess() {
                Log.d(TAG, "InterstitialVideo onShowSuccess");
                adParamInternal.getAdListener().onShowSuccess();
            }

            @Override
            public void onShowFailed(AdError error) {
                Log.d(TAG, "InterstitialVideo onShowFailed, errorCode:" + error.getCode() + ", errorMsg:" + error.getMsg()
                        + ", sdkCode:" + error.getSdkCode() + ", sdkMsg:" + error.getSdkMsg());
                // A show failure leaves the stored video in place, so it stays under
                // "interstitialVideo" until a close or a new load.
                adParamInternal.getAdListener().onShowFailed(error);
            }

            @Override
            public void onReward() {
                Log.d(TAG, "InterstitialVideo onReward");
                // Reward events are forwarded only by this agent; the native listeners have no
                // such callback.
                adParamInternal.getAdListener().onReward();
            }

            @Override
            public void onClose() {
                Log.d(TAG, "InterstitialVideo onClose");
                removeInterstitial(adParamInternal);
                adParamInternal.getAdListener().onClose();
            }

            @Override
            public void onClicked() {
                Log.d(TAG, "InterstitialVideo onClicked");
                adParamInternal.getAdListener().onClicked();
            }

        });
        interstitialVideo.load();
    }

    @Override
    protected void openInterstitial(Activity activity, final IAdParamInternal adParamInternal) {
        try {
            InterstitialVideo interstitialVideo = (InterstitialVideo) adParamInternal.getUserParam("interstitialVideo");

            if (interstitialVideo != null) {
                // A value of another type under the key throws ClassCastException, handled by the
                // catch below.
                interstitialVideo.show();
            } else {
                // No stored video: the key is cleared and CODE_AD_SHOW_FAIL "no ad" is reported.
                removeInterstitial(adParamInternal);
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable throwable) {
            // Any Throwable from the cast or show() triggers cleanup and is reported with its
            // toString().
            removeInterstitial(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, throwable.toString()));
        }
    }

    @Override
    protected void closeInterstitial(Activity activity, final IAdParamInternal adParamInternal) {
        // Destroys and reports onClose at once, without the SDK close callback.
        removeInterstitial(adParamInternal);
        adParamInternal.getAdListener().onClose();
    }

    private void removeInterstitial(final IAdParamInternal adParamInternal) {
        // This version has no try/catch, so an exception from the cast or destroy() reaches the
        // caller and the key below is then not removed.
        InterstitialVideo interstitialVideo = (InterstitialVideo) adParamInternal.getUserParam("interstitialVideo");
        if (interstitialVideo != null) {
            interstitialVideo.destroy();
        }
        adParamInternal.removeUserParam("interstitialVideo");
    }

}
