/*
 * Connects the AdUnion ad SDK to the BaseAdAgent framework for four ad formats: splash,
 * interstitial, banner and rewarded video. Every load or open path first calls initSdk. It starts
 * SDK initialization once per app id and holds back callers until that initialization finishes.
 * The SDK ad object is then built and stored in the request's IAdParamInternal user params under a
 * key for its format, and the open method later reads it from there to show it. Close, failure and
 * missing-ad paths remove the stored object. SDK listener events are forwarded to
 * adParamInternal.getAdListener().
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
import com.brirator.plugins.ads.m4399.Banner;
import com.brirator.plugins.ads.m4399.BannerListener;
import com.elvatix.adunion.AdUnionInterstitial;
import com.elvatix.adunion.AdUnionParams;
import com.elvatix.adunion.AdUnionSDK;
import com.elvatix.adunion.AdUnionSplash;
import com.elvatix.adunion.AdUnionVideo;
import com.elvatix.adunion.listener.OnAuInitListener;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;
import com.elvatix.adunion.listener.OnAuSplashAdListener;
import com.elvatix.adunion.listener.OnAuVideoAdListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class M4399AdsAgent extends BaseAdAgent {
    public static final String TAG = "Ad4399";
    public static final String AGENTNAME = "Ad4399";

    /**
     * Created on first use by getInstance. The constructor is public, so other instances can
     * exist, and each one has its own init status and waiting list.
     */
    public static M4399AdsAgent mInstance;

    public static M4399AdsAgent getInstance() {
        if (mInstance == null) {
            mInstance = new M4399AdsAgent();
        }
        return mInstance;
    }

    /**
     * Forwards splash SDK events to the ad listener and to the SplashAdActivity that hosts the ad.
     * The activity is held through a WeakReference, so every callback checks get() for null before
     * using it.
     */
    class SplashListener implements OnAuSplashAdListener {

        IAdParamInternal adParamInternal;
        WeakReference<SplashAdActivity> weakSplashAdActivity;

        public SplashListener(IAdParamInternal adParamInternal, SplashAdActivity splashAdActivity) {
            this.adParamInternal = adParamInternal;
            weakSplashAdActivity = new WeakReference<SplashAdActivity>(splashAdActivity);
        }

        @Override
        public void onSplashExposure() {
            Log.d(TAG, "SplashAd onSplashExposure");
            // An exposure counts as a successful show, both for the framework listener and for the
            // hosting activity.
            this.adParamInternal.getAdListener().onShowSuccess();
            if (weakSplashAdActivity.get() != null) {
                weakSplashAdActivity.get().onShowSuccess();
            }
        }

        @Override
        public void onSplashDismissed() {
            Log.d(TAG, "SplashAd onSplashDismissed");
            this.adParamInternal.getAdListener().onClose();
            if (weakSplashAdActivity.get() != null) {
                weakSplashAdActivity.get().close();
            }
        }

        @Override
        public void onSplashLoadFailed(String s) {
            Log.d(TAG, "SplashAd onSplashLoadFailed, message: " + s);
            // The splash ad is only fetched during openSplash, so a fetch failure is reported as a
            // show failure, not as a load failure, and the host activity is closed.
            AdError err = new AdError(AdError.CODE_AD_LOAD_FAIL);
            err.setSdkMsg(s);
            this.adParamInternal.getAdListener().onShowFailed(err);
            if (weakSplashAdActivity.get() != null) {
                weakSplashAdActivity.get().close();
            }
        }

        @Override
        public void onSplashClicked() {
            Log.d(TAG, "SplashAd onSplashClicked");
            this.adParamInternal.getAdListener().onClicked();
        }
    }

    public M4399AdsAgent() {
    }

    /**
     * No SDK work happens here. The SDK needs an app id, so it is initialized later by
     * loadAdSource or by the first ad load or open.
     */
    public boolean init(Activity activity) {
        onInitFinish();
        return true;
    }

    protected void loadAdSource(Activity activity, IAdSourceParamInternal adSourceParamInternal) {
        // The listener is null, so this only starts initialization early. No caller waits on it,
        // and the outcome is kept only in mSdkInitStatus.
        initSdk(activity, adSourceParamInternal.getAppId(), null);
    }

    interface SdkInitListener {
        void onSucceed();

        void onFailed();
    }

    /**
     * Callers waiting while initialization is in progress (status 1). The init callbacks empty
     * this list when they notify them.
     */
    private List<SdkInitListener> mSdkInitListeners = new ArrayList<>();
    // 0: not started, 1: initializing, 2: succeeded, 3: failed
    private int mSdkInitStatus = 0;
    /**
     * App id of the most recent initialization that was started. It is set as soon as
     * AdUnionSDK.init returns, before the result is known.
     */
    private String mCurrentInitedSdkAppid;

    /**
     * Examples: the first call with "A" sets status 1, queues the listener and starts init. A
     * second call with "A" while status is 1 only queues its listener. After success (status 2),
     * later "A" calls get onSucceed at once. After failure (status 3), the first check fails, so
     * the next "A" call starts init again. A call with "B" after "A" starts a new init for "B". An
     * empty or null id gets onFailed right away.
     */
    protected void initSdk(final Activity activity, final String sdkAppid, SdkInitListener listener) {
        if (!TextUtils.isEmpty(mCurrentInitedSdkAppid) && mCurrentInitedSdkAppid.equals(sdkAppid) && mSdkInitStatus != 3) {
            if (listener != null) {
                if (mSdkInitStatus == 1) {
                    mSdkInitListeners.add(listener);
                } else if (mSdkInitStatus == 2) {
                    listener.onSucceed();
                } else if (mSdkInitStatus == 3) {
                    listener.onFailed();
                }
            }
            return;
        }
        // Init starts again only for a non-empty id that differs from the last one, or to retry
        // after a failure with the same id.
        if (!TextUtils.isEmpty(sdkAppid) && (!sdkAppid.equals(mCurrentInitedSdkAppid) || mSdkInitStatus == 3)) {
            mSdkInitStatus = 1;
            if (listener != null) {
                mSdkInitListeners.add(listener);
            }

            AdUnionSDK.init(activity, new AdUnionParams.Builder(sdkAppid)
                            .setDebug(SysConfig.isDebug())
                            .build()
                    , new OnAuInitListener() {
                        @Override
                        public void onSucceed() {
                            Log.i(TAG, "SDK initialize succeed");
                            mSdkInitStatus = 2;
                            // Each listener is removed through the iterator before it is called.
                            // The queue ends empty, and no listener is notified twice by later
                            // callbacks.
                            Iterator<SdkInitListener> iter = mSdkInitListeners.iterator();
                            while(iter.hasNext()) {
                                SdkInitListener l = iter.next();
                                iter.remove();
                                l.onSucceed();
                            }
                        }

                        @Override
                        public void onFailed(String s) {
                            Log.i(TAG, "SDK initialize onFailed,error msg = " + s);
                            mSdkInitStatus = 3;
                            Iterator<SdkInitListener> iter = mSdkInitListeners.iterator();
                            while(iter.hasNext()) {
                                SdkInitListener l = iter.next();
                                iter.remove();
                                l.onFailed();
                            }
                        }
                    });
            // Any call for the same id that arrives before the result comes back now takes the
            // first branch and waits in the queue.
            mCurrentInitedSdkAppid = sdkAppid;
        } else {
            if (listener != null) {
                listener.onFailed();
            }
        }
    }

    /**
     * The load step reports success without touching the SDK. The real fetch happens in
     * openSplash, inside the splash activity.
     */
    @Override
    protected void loadSplash(Activity activity, IAdParamInternal adParamInternal) {
        // the splash ad itself is loaded when it is opened
        adParamInternal.getAdListener().onLoadSuccess();
    }

    @Override
    protected void openSplash(final Activity activity, final IAdParamInternal adParamInternal) {
        // Init must finish before showSplash opens the SplashAdActivity. The ad is then fetched
        // straight into that activity's root layout, and SplashListener reports the outcome. An
        // init failure is reported as a show failure with CODE_INIT_ERROR.
        initSdk(activity, adParamInternal.getAppId(), new SdkInitListener() {
            @Override
            public void onSucceed() {
                showSplash(activity, adParamInternal, new IShowSplashCallback() {
                    @Override
                    public void show(SplashAdActivity splashAdActivity) {
                        AdUnionSplash adSplashAd = new AdUnionSplash();
                        adSplashAd.loadSplashAd(splashAdActivity, splashAdActivity.getRootLayout()
                            , adParamInternal.getAdPlacementId(), new SplashListener(adParamInternal, splashAdActivity));
                    }
                });
            }

            @Override
            public void onFailed() {
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_INIT_ERROR));
            }
        });
    }

    /**
     * The interstitial is built after init succeeds. Its load result arrives later through
     * onInterstitialLoaded or onInterstitialLoadFailed, not from this method. Init failure becomes
     * a load failure with CODE_INIT_ERROR.
     */
    protected void loadInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        initSdk(activity, adParamInternal.getAppId(), new SdkInitListener() {
            @Override
            public void onSucceed() {
                AdUnionInterstitial interstitialAd = new AdUnionInterstitial(activity, adParamInternal.getAdPlacementId(),
                        new OnAuInterstitialAdListener() {
                            @Override
                            public void onInterstitialLoaded() {
                                Log.d(TAG, "Interstitial onInterstitialLoaded");
                                adParamInternal.getAdListener().onLoadSuccess();
                            }

                            @Override
                            public void onInterstitialLoadFailed(String s) {
                                Log.d(TAG, "Interstitial onInterstitialLoadFailed, message: " + s);
                                AdError err = new AdError(AdError.CODE_AD_LOAD_FAIL);
                                err.setSdkMsg(s);
                                adParamInternal.getAdListener().onLoadFail(err);
                            }

                            @Override
                            public void onInterstitialClicked() {
                                Log.d(TAG, "Interstitial onInterstitialClicked");
                                adParamInternal.getAdListener().onClicked();
                            }

                            @Override
                            public void onInterstitialClosed() {
                                Log.d(TAG, "Interstitial onInterstitialClosed");
                                // destroy
                                removeInterstitial(adParamInternal);

                                adParamInternal.getAdListener().onClose();
                            }
                        });
                // save ad
                adParamInternal.setUserParam("interstitialAd", interstitialAd);
            }

            @Override
            public void onFailed() {
                adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            }
        });
    }

    /**
     * If nothing is stored under "interstitialAd", the result is a "no ad" show failure. Any
     * Throwable, including a failed cast of the stored object, is turned into a show failure that
     * carries the exception text.
     */
    protected void openInterstitial(Activity activity, final IAdParamInternal adParamInternal) {
        try {
            // get ad
            final AdUnionInterstitial interstitialAd = (AdUnionInterstitial) adParamInternal.getUserParam("interstitialAd");
            if (interstitialAd != null) {
                // show ad
                interstitialAd.show();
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
     * Only the stored reference is dropped and close is reported. No SDK method is called on the
     * ad.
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

    /**
     * The Banner wrapper reports errors as AdError already, so its callbacks pass errors through
     * unchanged. Init failure becomes a load failure with CODE_INIT_ERROR.
     */
    protected void loadBanner(final Activity activity, final IAdParamInternal adParamInternal) {
        initSdk(activity, adParamInternal.getAppId(), new SdkInitListener() {
            @Override
            public void onSucceed() {
                Banner bannerAd = new Banner
                        .Builder(activity, adParamInternal.getAdPlacementId())
                        .setAdListener(new BannerListener() {
                            @Override
                            public void onLoadSuccess() {
                                Log.d(TAG, "Banner onLoadSuccess");
                                adParamInternal.getAdListener().onLoadSuccess();
                            }

                            @Override
                            public void onLoadFail(AdError err) {
                                Log.d(TAG, "Banner onLoadFail, errorCode:" + err.getCode() +
                                        ", errorMsg:" + err.getMsg() +
                                        ", sdkCode:" + err.getSdkCode() +
                                        ", sdkMsg:" + err.getSdkMsg());
                                adParamInternal.getAdListener().onLoadFail(err);
                            }

                            @Override
                            public void onShowSuccess() {
                                Log.d(TAG, "Banner onShowSuccess");
                                adParamInternal.getAdListener().onShowSuccess();
                            }

                            @Override
                            public void onShowFailed(AdError err) {
                                Log.d(TAG, "Banner onShowFailed, errorCode:" + err.getCode() +
                                        ", errorMsg:" + err.getMsg() +
                                        ", sdkCode:" + err.getSdkCode() +
                                        ", sdkMsg:" + err.getSdkMsg());
                                adParamInternal.getAdListener().onShowFailed(err);
                            }

                            @Override
                            public void onClose() {
                                Log.d(TAG, "Banner onClose");
                                // destroy
                                removeBanner(adParamInternal);

                                adParamInternal.getAdListener().onClose();
                            }

                            @Override
                            public void onClicked() {
                                Log.d(TAG, "Banner onClicked");
                                adParamInternal.getAdListener().onClicked();
                            }
                        }).build();
                // save ad
                adParamInternal.setUserParam("bannerAd", bannerAd);
                // The banner is stored under "bannerAd" before load() is called, so it can already
                // be found there when any load callback runs.
                bannerAd.load();
            }

            @Override
            public void onFailed() {
                adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            }
        });
    }

    /**
     * The banner view is attached through showAdView before show() is called. A missing banner or
     * any Throwable becomes a show failure, and removeBanner is called first.
     */
    protected void openBanner(Activity activity, final IAdParamInternal adParamInternal) {
        try {
            // get ad
            final Banner bannerAd = (Banner) adParamInternal.getUserParam("bannerAd");
            if (bannerAd != null) {
                showAdView(adParamInternal, bannerAd.getAdView());
                // show ad
                bannerAd.show();
            } else {
                // destroy
                removeBanner(adParamInternal);
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable e) {
            // destroy
            removeBanner(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, e.toString()));
        }
    }

    /**
     * The banner is destroyed and its view removed before onClose is reported.
     */
    protected void closeBanner(Activity activity, final IAdParamInternal adParamInternal) {
        // destroy
        removeBanner(adParamInternal);
        // close success
        adParamInternal.getAdListener().onClose();
    }

    /**
     * Reads the banner, clears the key, removes its view if it has one, then calls destroy. It
     * does nothing harmful when no banner is stored. Any Throwable is printed and swallowed, so
     * the callers still go on to notify the listener.
     */
    private void removeBanner(final IAdParamInternal adParamInternal) {
        try {
            // get ad
            Banner bannerAd = (Banner) adParamInternal.getUserParam("bannerAd");
            adParamInternal.removeUserParam("bannerAd");
            // destroy
            if (bannerAd != null) {
                if (bannerAd.getAdView() != null) {
                    removeAdView(adParamInternal, bannerAd.getAdView());
                }
                bannerAd.destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The video's load result arrives through onVideoAdLoaded or onVideoAdFailed. The ad is stored
     * under "rewardVideo" for openVideo to use. Init failure becomes a load failure with
     * CODE_INIT_ERROR.
     */
    protected void loadVideo(final Activity activity, final IAdParamInternal adParamInternal) {
        initSdk(activity, adParamInternal.getAppId(), new SdkInitListener() {
            @Override
            public void onSucceed() {
                AdUnionVideo videoAd = new AdUnionVideo(activity, adParamInternal.getAdPlacementId(),
                        new OnAuVideoAdListener() {
                            @Override
                            public void onVideoAdLoaded() {
                                Log.d(TAG, "RewardVideo onVideoAdLoaded");
                                adParamInternal.getAdListener().onLoadSuccess();
                            }

                            @Override
                            public void onVideoAdShow() {
                                Log.d(TAG, "RewardVideo onVideoAdShow");
                                adParamInternal.getAdListener().onShowSuccess();
                            }

                            @Override
                            public void onVideoAdFailed(String s) {
                                // The SDK has one failure callback for videos, and it is always
                                // reported as a load failure. The stored video is dropped first.
                                Log.d(TAG, "RewardVideo onVideoAdFailed, message: " + s);
                                // destroy
                                removeVideo(adParamInternal);

                                AdError err = new AdError(AdError.CODE_AD_LOAD_FAIL);
                                err.setSdkMsg(s);
                                adParamInternal.getAdListener().onLoadFail(err);
                            }

                            @Override
                            public void onVideoAdClicked() {
                                Log.d(TAG, "RewardVideo onVideoAdClicked");
                                adParamInternal.getAdListener().onClicked();
                            }

                            @Override
                            public void onVideoAdClosed() {
                                Log.d(TAG, "RewardVideo onVideoAdClosed");
                                // destroy
                                removeVideo(adParamInternal);
                                adParamInternal.getAdListener().onClose();
                            }

                            @Override
                            public void onVideoAdComplete() {
                                Log.d(TAG, "RewardVideo onVideoAdComplete");
                                // Playing the video to completion is what grants the reward. No
                                // other callback calls onReward.
                                adParamInternal.getAdListener().onReward();
                            }
                        });
                // save ad
                adParamInternal.setUserParam("rewardVideo", videoAd);
            }

            @Override
            public void onFailed() {
                adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            }
        });
    }

    /**
     * A missing video or any Throwable becomes a show failure, and the stored reference is cleared
     * first.
     */
    protected void openVideo(Activity activity, final IAdParamInternal adParamInternal) {
        try {
            // get ad
            final AdUnionVideo rewardVideo = (AdUnionVideo) adParamInternal.getUserParam("rewardVideo");
            if (rewardVideo != null) {
                // show ad
                rewardVideo.show();
            } else {
                // destroy
                removeVideo(adParamInternal);
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable e) {
            // destroy
            removeVideo(adParamInternal);
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, e.toString()));
        }
    }

    /**
     * Only the reference under "rewardVideo" is removed. No method is called on the AdUnionVideo
     * object itself.
     */
    protected void removeVideo(final IAdParamInternal adParamInternal) {
        adParamInternal.removeUserParam("rewardVideo");
    }

    @Override
    public String getAdAgentName() {
        return AGENTNAME;
    }

}
