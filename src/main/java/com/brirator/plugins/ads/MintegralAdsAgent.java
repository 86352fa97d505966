/*
 * Connects the Mintegral SDK to the BaseAdAgent framework for interstitial and rewarded video ads.
 * initSdk runs synchronously: it calls the SDK's init once per app id and returns whether it had a
 * usable id. The load methods report CODE_INIT_ERROR when it returns false. Each ad object is
 * stored in the request's user params ("interstitialAd", "rewardVideo") before it loads. The open
 * method reads it back to show it, and close and failure paths remove it. SDK events are forwarded
 * to adParamInternal.getAdListener().
 */
package com.brirator.plugins.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.plugins.ads.Mintegral.RewardVideo;
import com.brirator.plugins.ads.Mintegral.RewardVideoListener;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGInterstitialHandler;

import java.util.HashMap;

public class MintegralAdsAgent extends BaseAdAgent {
    public static final String TAG = "MintegralAdsAgent";
    public static final String AGENTNAME = "Mintegral";

    public static MintegralAdsAgent mInstance;
    /**
     * App id last passed to SDK.init, used to skip repeated initialization. The app key plays no
     * part in this check.
     */
    private String mCurrentInitedSdkAppid;

    public MintegralAdsAgent() {
    }

    public static MintegralAdsAgent getInstance() {
        if (mInstance == null) {
            mInstance = new MintegralAdsAgent();
        }
        return mInstance;
    }

    public boolean init(Activity activity) {
        onInitFinish();
        return true;
    }

    protected void loadAdSource(Activity activity, IAdSourceParamInternal adSourceParamInternal) {
        initSdk(activity, adSourceParamInternal.getAppId(), adSourceParamInternal.getAppKey());
    }

    /**
     * Examples: the first call with "A" calls SDK.init and returns true. Another "A" call returns
     * true without calling the SDK, even if the key differs. A call with "B" after "A" initializes
     * again with "B". An empty or null id returns false. A true result means init was called, not
     * that it succeeded, because no init callback is observed.
     */
    protected boolean initSdk(final Activity activity, final String sdkAppid, final String sdkAppkey) {
        if (!TextUtils.isEmpty(mCurrentInitedSdkAppid) && mCurrentInitedSdkAppid.equals(sdkAppid)) {
            return true;
        }
        if (!TextUtils.isEmpty(sdkAppid) && !sdkAppid.equals(mCurrentInitedSdkAppid)) {
            MIntegralSDK SDK = MIntegralSDKFactory.getMIntegralSDK();
            SDK.init(SDK.getMTGConfigurationMap(sdkAppid, sdkAppkey), activity);
            mCurrentInitedSdkAppid = sdkAppid;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void loadInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        if(!initSdk(activity, adParamInternal.getAppId(), adParamInternal.getAppKey())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return ;
        }

        // The handler takes its settings as a map. The placement id goes under "unit_id".
        HashMap<String, Object> properties = new HashMap<>();
        // ad unit id
        properties.put("unit_id", adParamInternal.getAdPlacementId());
        final MTGInterstitialHandler mtgInterstitialHandler = new MTGInterstitialHandler(activity, properties);
        // save ad
        adParamInternal.setUserParam("interstitialAd", mtgInterstitialHandler);
        mtgInterstitialHandler.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialLoadSuccess() {
                Log.d(TAG, "InterstitialAd onInterstitialLoadSuccess");
                adParamInternal.getAdListener().onLoadSuccess();
            }

            @Override
            public void onInterstitialLoadFail(String errorMsg) {
                Log.d(TAG, "InterstitialAd onInterstitialLoadFail errorMsg: " + errorMsg);
                AdError err = new AdError(AdError.CODE_AD_LOAD_FAIL);
                err.setSdkMsg(errorMsg);
                adParamInternal.getAdListener().onLoadFail(err);
            }

            @Override
            public void onInterstitialShowSuccess() {
                Log.d(TAG, "InterstitialAd onInterstitialShowSuccess");
                adParamInternal.getAdListener().onShowSuccess();
            }

            @Override
            public void onInterstitialShowFail(String errorMsg) {
                Log.d(TAG, "InterstitialAd onInterstitialShowFail errorMsg: " + errorMsg);
                AdError err = new AdError(AdError.CODE_AD_SHOW_FAIL);
                err.setSdkMsg(errorMsg);
                adParamInternal.getAdListener().onShowFailed(err);
            }

            @Override
            public void onInterstitialClosed() {
                Log.d(TAG, "InterstitialAd onInterstitialClosed");
                // destroy
                removeInterstitial(adParamInternal);
                adParamInternal.getAdListener().onClose();
            }

            @Override
            public void onInterstitialAdClick() {
                Log.d(TAG, "InterstitialAd onInterstitialAdClick");
                adParamInternal.getAdListener().onClicked();
            }
        });
        // preload ad
        mtgInterstitialHandler.preload();
    }

    /**
     * A missing handler or any Throwable, such as a failed cast, becomes a show failure. The
     * stored reference is cleared first.
     */
    @Override
    protected void openInterstitial(Activity activity, final IAdParamInternal adParamInternal) {
        try {
            // get ad
            final MTGInterstitialHandler mtgInterstitialHandler = (MTGInterstitialHandler) adParamInternal.getUserParam("interstitialAd");
            if (mtgInterstitialHandler != null) {
                // show ad
                mtgInterstitialHandler.show();
            } else {
                // destroy
                removeInterstitial(adParamInternal);
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable e) {
            // destroy
            removeInterstitial(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, e.toString()));
        }
    }

    /**
     * Only the stored reference is dropped. No SDK call closes the ad before onClose is reported.
     */
    protected void closeInterstitial(Activity activity, final IAdParamInternal adParamInternal) {
        // destroy
        removeInterstitial(adParamInternal);
        // close success
        adParamInternal.getAdListener().onClose();
    }

    private void removeInterstitial(final IAdParamInternal adParamInternal) {
        adParamInternal.removeUserParam("interstitialAd");
    }

    @Override
    protected void loadVideo(Activity activity, final IAdParamInternal adParamInternal) {
        if(!initSdk(activity, adParamInternal.getAppId(), adParamInternal.getAppKey())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return ;
        }

        // The RewardVideo wrapper reports errors as AdError, which are passed through unchanged.
        // It is stored before the listener is attached and before load() is called.
        final RewardVideo rewardVideo = new RewardVideo(activity, adParamInternal.getAdPlacementId());
        adParamInternal.setUserParam("rewardVideo", rewardVideo);
        rewardVideo.setAdListener(new RewardVideoListener() {
            @Override
            public void onLoadSuccess() {
                Log.d(TAG, "RewardVideo onLoadSuccess");
                adParamInternal.getAdListener().onLoadSuccess();
            }

            @Override
            public void onLoadFail(AdError err) {
                Log.d(TAG, "RewardVideo onLoadFail, errorCode:" + err.getCode() +
                        ", errorMsg:" + err.getMsg() +
                        ", sdkCode:" + err.getSdkCode() +
                        ", sdkMsg:" + err.getSdkMsg());
                // destroy
                removeVideo(adParamInternal);
                adParamInternal.getAdListener().onLoadFail(err);
            }

            @Override
            public void onShowSuccess() {
                Log.d(TAG, "RewardVideo onShowSuccess");
                adParamInternal.getAdListener().onShowSuccess();
            }

            @Override
            public void onShowFailed(AdError err) {
                Log.d(TAG, "RewardVideo onShowFailed, errorCode:" + err.getCode() +
                        ", errorMsg:" + err.getMsg() +
                        ", sdkCode:" + err.getSdkCode() +
                        ", sdkMsg:" + err.getSdkMsg());
                // destroy
                removeVideo(adParamInternal);
                adParamInternal.getAdListener().onShowFailed(err);
            }

            @Override
            public void onReward() {
                Log.d(TAG, "RewardVideo onReward");
                adParamInternal.getAdListener().onReward();
            }

            @Override
            public void onClose() {
                Log.d(TAG, "RewardVideo onClose");
                // destroy
                removeVideo(adParamInternal);
                adParamInternal.getAdListener().onClose();
            }

            @Override
            public void onClicked() {
                Log.d(TAG, "RewardVideo onClicked");
                adParamInternal.getAdListener().onClicked();
            }
        });

        // load rewardedVideo ad
        rewardVideo.load();
    }

    @Override
    protected void openVideo(Activity activity, final IAdParamInternal adParamInternal) {
        try {
            final RewardVideo rewardVideo = (RewardVideo) adParamInternal.getUserParam("rewardVideo");
            if (rewardVideo != null) {
                // show ad
                rewardVideo.show();
            } else {
                // destroy
                removeVideo(adParamInternal);
                // With nothing stored, removeVideo only clears an empty key before the "no ad"
                // failure is reported.
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable e) {
            // destroy
            removeVideo(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, e.toString()));
        }
    }

    /**
     * Destroys the stored wrapper before removing its key. If nothing is stored, only the key
     * removal happens.
     */
    protected void removeVideo(final IAdParamInternal adParamInternal) {
        RewardVideo rewardVideo = (RewardVideo) adParamInternal.getUserParam("rewardVideo");
        if (rewardVideo != null) {
            rewardVideo.destroy();
        }
        adParamInternal.removeUserParam("rewardVideo");
    }

    @Override
    public String getAdAgentName() {
        return AGENTNAME;
    }

}
