/*
 * Connects an ad SDK to the framework's ad-agent base class for splash, interstitial and
 * rewarded-video ads. initSdk configures the SDK once per app id. The interstitial and video load
 * methods call initSdk first, then build a wrapper and store it in the request's user params under
 * a fixed key. They forward every wrapper callback to the request's listener. The open methods
 * look the stored wrapper up and show it, while failures and closes destroy it and drop it through
 * the remove methods, so a load must come before an open on the same param.
 */
package com.brirator.plugins.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.framework.ads.internal.IShowSplashCallback;
import com.brirator.framework.ads.internal.SplashAdActivity;
import com.brirator.framework.utils.SysConfig;
import com.brirator.plugins.ads.oneway.Interstitial;
import com.brirator.plugins.ads.oneway.InterstitialListener;
import com.brirator.plugins.ads.oneway.InterstitialVideo;
import com.brirator.plugins.ads.oneway.RewardVideo;
import com.brirator.plugins.ads.oneway.RewardVideoListener;
import com.brirator.plugins.ads.oneway.Splash;
import com.brirator.plugins.ads.oneway.SplashListener;

import mobi.oneway.export.Ad.OnewaySdk;

public class OnewayAdsAgent extends BaseAdAgent {
	public static final String AGENTNAME = "Oneway";
	public static final String TAG = "OnewayAdsAgent";

	/**
	 * Created lazily by getInstance with no locking; OnewayVAdsAgent also goes through this
	 * instance for SDK setup, so both agents share its state.
	 */
	public static OnewayAdsAgent mInstance = null;

	public static OnewayAdsAgent getInstance() {
		if (mInstance == null) {
			mInstance = new OnewayAdsAgent();
		}
		return mInstance;
	}

	/**
	 * App id the SDK was last configured with; null until initSdk first succeeds, and shared by
	 * every ad type and by OnewayVAdsAgent.
	 */
	private String mCurrentInitedSdkAppid;

	@Override
	public String getAdAgentName() {
		return AGENTNAME;
	}

	@Override
	public boolean init(Activity act) {
		// No SDK work happens here; the SDK is configured lazily in initSdk when an ad source or
		// ad is loaded.
		onInitFinish();
		return true;
	}

	@Override
	protected void loadAdSource(Activity act, IAdSourceParamInternal param) {
		initSdk(act, param.getAppId());
	}

	/**
	 * Returns true when already configured with this id, reconfigures for a non-empty new id, and
	 * returns false only for a null or empty id. Example: "A" configures and returns true, "A"
	 * again returns true without reconfiguring, "B" reconfigures, "" returns false.
	 */
	protected boolean initSdk(Activity act, String appId) {
		if (!TextUtils.isEmpty(mCurrentInitedSdkAppid) && mCurrentInitedSdkAppid.equals(appId)) {
			return true;
		}
		if (!TextUtils.isEmpty(appId) && !appId.equals(mCurrentInitedSdkAppid)) {
			OnewaySdk.init(act);
			OnewaySdk.setDebugMode(SysConfig.isDebug());
			OnewaySdk.configure(act, appId);
			// After a switch of app id, the wrappers' static sIsInited flags are cleared so their
			// state from the previous id is not kept.
			RewardVideo.sIsInited = false;
			Interstitial.sIsInited = false;
			InterstitialVideo.sIsInited = false;
			mCurrentInitedSdkAppid = appId;
			return true;
		}
		return false;
	}

	@Override
	protected void loadSplash(Activity act, final IAdParamInternal param) {
		// Splash has nothing to preload, so load reports success at once and the ad is only built
		// when opened.
		param.getAdListener().onLoadSuccess();
	}

	@Override
	protected void openSplash(Activity act, final IAdParamInternal param) {
		// A fresh Splash is created on each show inside the SplashAdActivity that showSplash
		// provides, and its callbacks go straight to the request's listener.
		showSplash(act, param, new IShowSplashCallback() {
			@Override
			public void show(SplashAdActivity act) {
				Splash splash = new Splash();
				splash.setAdListener(new SplashListener() {
					@Override
					public void onShowSuccess() {
						param.getAdListener().onShowSuccess();
					}

					@Override
					public void onShowFailed(AdError error) {
						param.getAdListener().onShowFailed(error);
					}

					@Override
					public void onClose() {
						param.getAdListener().onClose();
					}

					@Override
					public void onClicked() {
						param.getAdListener().onClicked();
					}
				});
				splash.show(act);
			}
		});
	}

	@Override
	protected void loadInterstitial(Activity act, final IAdParamInternal param) {
		// initSdk fails only for an empty app id, which is reported as CODE_INIT_ERROR without
		// creating a wrapper.
		if (!initSdk(act, param.getAppId())) {
			param.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
			return;
		}
		Interstitial.init();
		Interstitial interstitial = new Interstitial();
		// Stored before load starts, so openInterstitial and removeInterstitial can find it under
		// "interstitialAd" while loading is still in progress.
		param.setUserParam("interstitialAd", interstitial);
		interstitial.setAdListener(new InterstitialListener() {
			@Override
			public void onLoadSuccess() {
				Log.d(TAG, "InterstitialAd onLoadSuccess");
				param.getAdListener().onLoadSuccess();
			}

			@Override
			public void onLoadFail(AdError error) {
				Log.d(TAG, "InterstitialAd onLoadFail, errorCode:" + error.getCode() + ", errorMsg:" + error.getMsg() + ", sdkCode:" + error.getSdkCode() + ", sdkMsg:" + error.getSdkMsg());
				// The wrapper is destroyed and removed before the listener is told, so a later
				// openInterstitial on this param reports "no ad".
				removeInterstitial(param);
				param.getAdListener().onLoadFail(error);
			}

			@Override
			public void onShowSuccess() {
				Log.d(TAG, "InterstitialAd onShowSuccess");
				param.getAdListener().onShowSuccess();
			}

			@Override
			public void onShowFailed(AdError error) {
				Log.d(TAG, "InterstitialAd onShowFailed, errorCode:" + error.getCode() + ", errorMsg:" + error.getMsg() + ", sdkCode:" + error.getSdkCode() + ", sdkMsg:" + error.getSdkMsg());
				removeInterstitial(param);
				param.getAdListener().onShowFailed(error);
			}

			@Override
			public void onClose() {
				Log.d(TAG, "InterstitialAd onClose");
				removeInterstitial(param);
				param.getAdListener().onClose();
			}

			@Override
			public void onClicked() {
				Log.d(TAG, "InterstitialAd onClicked");
				param.getAdListener().onClicked();
			}
		});
		interstitial.load();
	}

	@Override
	protected void openInterstitial(Activity act, final IAdParamInternal param) {
		// Any Throwable, including a failed cast of the stored object, becomes a show failure
		// after cleanup.
		try {
			Interstitial interstitial = (Interstitial) param.getUserParam("interstitialAd");
			if (interstitial != null) {
				interstitial.show(act);
			} else {
				// Reached when open comes without a load, or after a failure or close has already
				// removed the wrapper.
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
		// A close requested by the framework is reported to the listener here, since the wrapper's
		// own onClose callback is not involved.
		removeInterstitial(param);
		param.getAdListener().onClose();
	}

	/**
	 * Calling this again is harmless: a missing entry skips destroy, and the key is removed either
	 * way.
	 */
	protected void removeInterstitial(IAdParamInternal param) {
		Interstitial interstitial = (Interstitial) param.getUserParam("interstitialAd");
		if (interstitial != null) {
			interstitial.destroy();
		}
		param.removeUserParam("interstitialAd");
	}

	@Override
	protected void loadVideo(Activity act, final IAdParamInternal param) {
		if (!initSdk(act, param.getAppId())) {
			param.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
			return;
		}
		RewardVideo.init();
		RewardVideo interstitial = new RewardVideo();
		// Same lifecycle as the interstitial, under the "rewardVideo" key.
		param.setUserParam("rewardVideo", interstitial);
		interstitial.setAdListener(new RewardVideoListener() {
			@Override
			public void onLoadSuccess() {
				Log.d(TAG, "RewardVideo onLoadSuccess");
				param.getAdListener().onLoadSuccess();
			}

			@Override
			public void onLoadFail(AdError error) {
				Log.d(TAG, "RewardVideo onLoadFail, errorCode:" + error.getCode() + ", errorMsg:" + error.getMsg() + ", sdkCode:" + error.getSdkCode() + ", sdkMsg:" + error.getSdkMsg());
				removeVideo(param);
				param.getAdListener().onLoadFail(error);
			}

			@Override
			public void onShowSuccess() {
				Log.d(TAG, "RewardVideo onShowSuccess");
				param.getAdListener().onShowSuccess();
			}

			@Override
			public void onShowFailed(AdError error) {
				Log.d(TAG, "RewardVideo onShowFailed, errorCode:" + error.getCode() + ", errorMsg:" + error.getMsg() + ", sdkCode:" + error.getSdkCode() + ", sdkMsg:" + error.getSdkMsg());
				removeVideo(param);
				param.getAdListener().onShowFailed(error);
			}

			@Override
			public void onReward() {
				Log.d(TAG, "RewardVideo onReward");
				// Reward is forwarded with no cleanup; only a close or a failure ends the
				// wrapper's life.
				param.getAdListener().onReward();
			}

			@Override
			public void onClose() {
				Log.d(TAG, "RewardVideo onClose");
				removeVideo(param);
				param.getAdListener().onClose();
			}

			@Override
			public void onClicked() {
				Log.d(TAG, "RewardVideo onClicked");
				param.getAdListener().onClicked();
			}
		});
		interstitial.load();
	}

	@Override
	protected void openVideo(Activity act, final IAdParamInternal param) {
		try {
			RewardVideo interstitial = (RewardVideo) param.getUserParam("rewardVideo");
			if (interstitial != null) {
				interstitial.show(act);
			} else {
				removeVideo(param);
				param.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
			}
		} catch (Throwable tr) {
			// Exceptions from show or from the cast are turned into a show failure after the video
			// is removed.
			removeVideo(param);
			param.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, tr.toString()));
		}
	}

	protected void removeVideo(IAdParamInternal param) {
		RewardVideo video = (RewardVideo) param.getUserParam("rewardVideo");
		if (video != null) {
			video.destroy();
		}
		param.removeUserParam("rewardVideo");
	}
}
