/*
 * Serves the framework's interstitial slot with InterstitialVideo ads while sharing
 * OnewayAdsAgent's SDK configuration. init also initializes OnewayAdsAgent, and initSdk delegates
 * to it, so both agents track one configured app id. A change of id through either agent clears
 * InterstitialVideo's flag. loadInterstitial stores the wrapper under "interstitialVideo" and
 * forwards its callbacks, onReward included. Failures and closes destroy the wrapper through
 * removeInterstitial, so open needs a prior load on the same param.
 */
package com.brirator.plugins.ads;

import android.app.Activity;
import android.util.Log;

import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.plugins.ads.oneway.InterstitialVideo;
import com.brirator.plugins.ads.oneway.RewardVideoListener;

public class OnewayVAdsAgent extends BaseAdAgent {
	public static final String AGENTNAME = "OnewayV";
	/**
	 * Same log tag as OnewayAdsAgent, so both agents' messages appear together.
	 */
	public static final String TAG = "OnewayAdsAgent";

	public static OnewayVAdsAgent mInstance = null;

	public static OnewayVAdsAgent getInstance() {
		if (mInstance == null) {
			mInstance = new OnewayVAdsAgent();
		}
		return mInstance;
	}

	@Override
	public String getAdAgentName() {
		return AGENTNAME;
	}

	@Override
	public boolean init(Activity act) {
		// The inherited mIsInited flag lets repeated calls skip the work below.
		if (mIsInited) {
			return true;
		}
		// Makes sure the shared agent has been initialized before this one reports it is ready.
		OnewayAdsAgent.getInstance().init(act);
		onInitFinish();
		return true;
	}

	@Override
	protected void loadAdSource(Activity act, IAdSourceParamInternal param) {
		initSdk(act, param.getAppId());
	}

	protected boolean initSdk(Activity act, String appId) {
		// Delegating means loading with a different app id here reconfigures the SDK for
		// OnewayAdsAgent as well.
		return OnewayAdsAgent.getInstance().initSdk(act, appId);
	}

	@Override
	protected void loadInterstitial(Activity act, final IAdParamInternal param) {
		if (!initSdk(act, param.getAppId())) {
			param.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
			return;
		}
		InterstitialVideo.init();
		InterstitialVideo interstitial = new InterstitialVideo();
		param.setUserParam("interstitialVideo", interstitial);
		// RewardVideoListener is reused so that reward events from an interstitial video still
		// reach the request's listener.
		interstitial.setAdListener(new RewardVideoListener() {
			@Override
			public void onLoadSuccess() {
				Log.d(TAG, "interstitialVideo onLoadSuccess");
				param.getAdListener().onLoadSuccess();
			}

			@Override
			public void onLoadFail(AdError error) {
				Log.d(TAG, "interstitialVideo onLoadFail, errorCode:" + error.getCode() + ", errorMsg:" + error.getMsg() + ", sdkCode:" + error.getSdkCode() + ", sdkMsg:" + error.getSdkMsg());
				removeInterstitial(param);
				param.getAdListener().onLoadFail(error);
			}

			@Override
			public void onShowSuccess() {
				Log.d(TAG, "interstitialVideo onShowSuccess");
				param.getAdListener().onShowSuccess();
			}

			@Override
			public void onShowFailed(AdError error) {
				Log.d(TAG, "interstitialVideo onShowFailed, errorCode:" + error.getCode() + ", errorMsg:" + error.getMsg() + ", sdkCode:" + error.getSdkCode() + ", sdkMsg:" + error.getSdkMsg());
				removeInterstitial(param);
				param.getAdListener().onShowFailed(error);
			}

			@Override
			public void onReward() {
				Log.d(TAG, "interstitialVideo onReward");
				param.getAdListener().onReward();
			}

			@Override
			public void onClose() {
				Log.d(TAG, "interstitialVideo onClose");
				removeInterstitial(param);
				param.getAdListener().onClose();
			}

			@Override
			public void onClicked() {
				Log.d(TAG, "interstitialVideo onClicked");
				param.getAdListener().onClicked();
			}
		});
		interstitial.load();
	}

	@Override
	protected void openInterstitial(Activity act, final IAdParamInternal param) {
		try {
			InterstitialVideo interstitial = (InterstitialVideo) param.getUserParam("interstitialVideo");
			if (interstitial != null) {
				interstitial.show(act);
			} else {
				// Reached when open comes without a load or after the wrapper was already removed.
				removeInterstitial(param);
				param.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
			}
		} catch (Throwable tr) {
			removeInterstitial(param);
			param.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, tr.toString()));
		}
	}

	@Override
	protected void closeInterstitial(Activity act, IAdParamInternal param) {
		// A close requested by the framework notifies the listener directly after cleanup.
		removeInterstitial(param);
		param.getAdListener().onClose();
	}

	/**
	 * Calling this again is harmless; the key is removed whether or not a wrapper was stored.
	 */
	protected void removeInterstitial(IAdParamInternal param) {
		InterstitialVideo interstitial = (InterstitialVideo) param.getUserParam("interstitialVideo");
		if (interstitial != null) {
			interstitial.destroy();
		}
		param.removeUserParam("interstitialVideo");
	}
}
