/*
 * Wraps the Oneway rewarded video SDK: a one-time init registers a single listener, and that
 * listener searches by tag in a static list shared by every RewardVideo. load queues instances.
 * checkVideo, posted to the UI thread, promotes the first Loading or LoadFail entry to LoadSuccess
 * once the SDK reports an ad ready. show plays under the instance tag and sets Showing, and
 * onAdClose then ends the instance, granting onReward only for a COMPLETED close. Error callbacks
 * without a tag fall on the list head.
 */
package com.brirator.plugins.ads.oneway;

import android.app.Activity;
import android.util.Log;

import com.brirator.framework.LyThread;
import com.brirator.framework.ads.AdError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.oneway.export.Ad.OWRewardedAd;
import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public class RewardVideo {
    /**
     * Each constructor increments this, so tags run "1", "2" and onward within this class.
     */
    static int sCount = 0;
    public static boolean sIsInited = false;

    public static final String TAG = "OnewayTag";

    String mTag;

    AdStatus mAdStatus = AdStatus.Inited;
    RewardVideoListener mAdListener;

    static List<RewardVideo> sRewardVideoList = new ArrayList<RewardVideo>();

    public static void init() {
        // Guards the SDK init so later calls add no second listener.
        if (sIsInited) {
            return;
        }
        sIsInited = true;
        OWRewardedAd.init(new OWRewardedAdListener() {
            @Override
            public void onAdReady() {
                Log.d(TAG, "RewardedAd onAdReady");
                checkVideo();
            }

            @Override
            public void onAdShow(String tag) {
                Log.d(TAG, "RewardedAd onAdShow");
                Iterator<RewardVideo> it = sRewardVideoList.iterator();
                while (it.hasNext()) {
                    RewardVideo rewardedVideo = it.next();
                    // Tags are distinct per instance, so the first match is the owner of the
                    // callback.
                    if (rewardedVideo.mTag.equals(tag)) {
                        rewardedVideo.mAdStatus = AdStatus.ShowSuccess;
                        rewardedVideo.mAdListener.onShowSuccess();
                        break;
                    }
                }
            }

            @Override
            public void onAdClick(String tag) {
                Log.d(TAG, "RewardedAd onAdClick");
                Iterator<RewardVideo> it = sRewardVideoList.iterator();
                while (it.hasNext()) {
                    RewardVideo rewardedVideo = it.next();
                    if (rewardedVideo.mTag.equals(tag)) {
                        rewardedVideo.mAdListener.onClicked();
                        break;
                    }
                }
            }

            @Override
            public void onAdClose(String tag, OnewayAdCloseType status) {
                Log.d(TAG, "RewardedAd onAdClose");
                Iterator<RewardVideo> it = sRewardVideoList.iterator();
                while (it.hasNext()) {
                    RewardVideo rewardedVideo = it.next();
                    if (rewardedVideo.mTag.equals(tag)) {
                        // An ERROR close reports onShowFailed and keeps the entry in the list as
                        // ShowFail; checkVideo skips that state, so the entry is never promoted
                        // again.
                        if (status == OnewayAdCloseType.ERROR) {
                            rewardedVideo.mAdStatus = AdStatus.ShowFail;
                            AdError adError = new AdError(AdError.CODE_AD_SHOW_FAIL, "oneway play error");
                            rewardedVideo.mAdListener.onShowFailed(adError);
                        } else {
                            // onReward precedes onClose and fires only on COMPLETED; any other
                            // non-error close only closes.
                            if (status == OnewayAdCloseType.COMPLETED) {
                                rewardedVideo.mAdListener.onReward();
                            }
                            rewardedVideo.mAdStatus = AdStatus.Closed;
                            rewardedVideo.mAdListener.onClose();
                            // Removing during iteration is harmless here because the loop breaks
                            // immediately after.
                            rewardedVideo.destroy();
                        }
                        break;
                    }
                }
            }

            // Only logged; the reward decision is made in onAdClose.
            @Override
            public void onAdFinish(String instl, OnewayAdCloseType status, String callbackInfo) {
                Log.d(TAG, "RewardedAd onAdFinish");
            }

            @Override
            public void onSdkError(OnewaySdkError error, String message) {
                Log.d(TAG, "RewardedAd OnewaySdkError, error:" + error.toString() + ", message: " + message);
                // The head receives the failure only while it is Loading or LoadFail; in any other
                // state, the error produces no listener call.
                if (sRewardVideoList.size() > 0) {
                    RewardVideo rewardedVideo = sRewardVideoList.get(0);
                    if (rewardedVideo.mAdStatus == AdStatus.Loading || rewardedVideo.mAdStatus == AdStatus.LoadFail) {
                        rewardedVideo.mAdStatus = AdStatus.LoadFail;
                        AdError adError = new AdError(AdError.CODE_AD_LOAD_FAIL);
                        adError.setSdkCode(error.toString());
                        adError.setSdkMsg(message);
                        rewardedVideo.mAdListener.onLoadFail(adError);
                    }
                }
            }
        });
    }

    static void checkVideo() {
        LyThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (OWRewardedAd.isReady()) {
                    Iterator<RewardVideo> it = sRewardVideoList.iterator();
                    while (it.hasNext()) {
                        RewardVideo rewardedVideo = it.next();
                        // Promotion stops at the first entry holding the ready ad, giving one
                        // ready ad to one instance at a time. Example: [A LoadSuccess, B Loading]
                        // with the SDK ready leaves B Loading until A moves on.
                        if (rewardedVideo.mAdStatus == AdStatus.LoadSuccess || rewardedVideo.mAdStatus == AdStatus.Showing) {
                            return;
                        } else if (rewardedVideo.mAdStatus == AdStatus.Loading || rewardedVideo.mAdStatus == AdStatus.LoadFail) {
                            rewardedVideo.mAdStatus = AdStatus.LoadSuccess;
                            rewardedVideo.mAdListener.onLoadSuccess();
                            return;
                        }
                    }
                }
            }
        });
    }

    public RewardVideo() {
        sCount++;
        mTag = String.valueOf(sCount);
    }

    public void setAdListener(RewardVideoListener adListener) {
        mAdListener = adListener;
    }


    /**
     * Ignores repeated loads and loads of an instance past Inited, so each object loads at most
     * once.
     */
    public synchronized void load() {
        if (sRewardVideoList.contains(this)) {
            return;
        }

        if (mAdStatus != AdStatus.Inited) {
            return;
        }

        mAdStatus = AdStatus.Loading;
        sRewardVideoList.add(this);

        // If an ad is already ready, this promotes right away; otherwise the next onAdReady does.
        checkVideo();
    }

    /**
     * Two gates: the instance must be LoadSuccess, and the SDK must still report ready.
     */
    public synchronized void show(Activity activity) {
        if (mAdStatus != AdStatus.LoadSuccess) {
            AdError adError = new AdError(AdError.CODE_AD_SHOW_FAIL, "ad status error");
            mAdListener.onShowFailed(adError);
            return;
        }

        if (OWRewardedAd.isReady()) {
            // Showing is set before the SDK call so that checkVideo will not promote another entry
            // for the same ad.
            mAdStatus = AdStatus.Showing;
            OWRewardedAd.show(activity, mTag);
        } else {
            AdError adError = new AdError(AdError.CODE_AD_NOT_READY, "not ready");
            mAdListener.onShowFailed(adError);
        }
    }

    /**
     * Removes the instance from the list only; its status is unchanged.
     */
    public synchronized void destroy() {
        sRewardVideoList.remove(this);
    }
}
