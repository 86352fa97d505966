/*
 * Wraps the Oneway interstitial video SDK with its own init flag, tag counter and static list, all
 * shared by every InterstitialVideo instance. init registers one listener whose tagged callbacks
 * are matched to list entries by tag. load adds an instance in the Loading state, and checkVideo,
 * run on the UI thread, hands the SDK's ready ad to the first waiting entry. show plays the ad
 * under the instance's tag. A normal close fires onReward when the video completed, then onClose,
 * and removes the instance from the list.
 */
package com.brirator.plugins.ads.oneway;

import android.app.Activity;
import android.util.Log;

import com.brirator.framework.LyThread;
import com.brirator.framework.ads.AdError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.oneway.export.Ad.OWInterstitialAd;
import mobi.oneway.export.AdListener.OWInterstitialAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public class InterstitialVideo {
    /**
     * Counts instances of this class only, so its tags may equal Interstitial or RewardVideo tags.
     * Each SDK listener searches only its own class's list, so tags from different classes are
     * never compared.
     */
    static int sCount = 0;
    public static boolean sIsInited = false;

    public static final String TAG = "OnewayTag";

    String mTag;

    AdStatus mAdStatus = AdStatus.Inited;
    RewardVideoListener mAdListener;

    static List<InterstitialVideo> sInterstitialVideoList = new ArrayList<InterstitialVideo>();

    public static void init() {
        // Returns early on repeat calls, so only one listener is registered with the SDK.
        if (sIsInited) {
            return;
        }
        sIsInited = true;
        OWInterstitialAd.init(new OWInterstitialAdListener() {
            @Override
            public void onAdReady() {
                Log.d(TAG, "InterstitialVideo onAdReady");
                checkVideo();
            }

            @Override
            public void onAdShow(String tag) {
                Log.d(TAG, "InterstitialVideo onAdShow");
                Iterator<InterstitialVideo> it = sInterstitialVideoList.iterator();
                while (it.hasNext()) {
                    InterstitialVideo interstitialVideo = it.next();
                    // Tags differ per instance, so the first entry with the callback's tag is its
                    // owner and the break loses nothing.
                    if (interstitialVideo.mTag.equals(tag)) {
                        interstitialVideo.mAdStatus = AdStatus.ShowSuccess;
                        interstitialVideo.mAdListener.onShowSuccess();
                        break;
                    }
                }
            }

            @Override
            public void onAdClick(String tag) {
                Log.d(TAG, "InterstitialVideo onAdClick");
                Iterator<InterstitialVideo> it = sInterstitialVideoList.iterator();
                while (it.hasNext()) {
                    InterstitialVideo interstitialVideo = it.next();
                    if (interstitialVideo.mTag.equals(tag)) {
                        interstitialVideo.mAdListener.onClicked();
                        break;
                    }
                }
            }

            @Override
            public void onAdClose(String tag, OnewayAdCloseType status) {
                Log.d(TAG, "InterstitialVideo onAdClose");
                Iterator<InterstitialVideo> it = sInterstitialVideoList.iterator();
                while (it.hasNext()) {
                    InterstitialVideo interstitialVideo = it.next();
                    if (interstitialVideo.mTag.equals(tag)) {
                        // An ERROR close leaves the entry listed as ShowFail; any other close type
                        // ends it.
                        if (status == OnewayAdCloseType.ERROR) {
                            interstitialVideo.mAdStatus = AdStatus.ShowFail;
                            AdError adError = new AdError(AdError.CODE_AD_SHOW_FAIL, "oneway play error");
                            interstitialVideo.mAdListener.onShowFailed(adError);
                        } else {
                            // The reward is granted only for COMPLETED and is sent before onClose.
                            // An ERROR close sends only onShowFailed, and any other close type
                            // sends onClose without onReward.
                            if (status == OnewayAdCloseType.COMPLETED) {
                                interstitialVideo.mAdListener.onReward();
                            }
                            interstitialVideo.mAdStatus = AdStatus.Closed;
                            interstitialVideo.mAdListener.onClose();
                            // The break right after destroy stops the iteration over the list that
                            // destroy just changed.
                            interstitialVideo.destroy();
                        }
                        break;
                    }
                }
            }

            // Only logged; reward and close handling happen in onAdClose.
            @Override
            public void onAdFinish(String instl, OnewayAdCloseType status, String callbackInfo) {
                Log.d(TAG, "InterstitialVideo onAdFinish");
            }

            @Override
            public void onSdkError(OnewaySdkError error, String message) {
                Log.d(TAG, "InterstitialVideo OnewaySdkError, error:" + error.toString() + ", message: " + message);
                // With no tag available, the error goes to the head entry only, and only when that
                // head is still Loading or LoadFail.
                if (sInterstitialVideoList.size() > 0) {
                    InterstitialVideo interstitialVideo = sInterstitialVideoList.get(0);
                    if (interstitialVideo.mAdStatus == AdStatus.Loading || interstitialVideo.mAdStatus == AdStatus.LoadFail) {
                        interstitialVideo.mAdStatus = AdStatus.LoadFail;
                        AdError adError = new AdError(AdError.CODE_AD_LOAD_FAIL);
                        adError.setSdkCode(error.toString());
                        adError.setSdkMsg(message);
                        interstitialVideo.mAdListener.onLoadFail(adError);
                    }
                }
            }
        });
    }

    static void checkVideo() {
        LyThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (OWInterstitialAd.isReady()) {
                    Iterator<InterstitialVideo> it = sInterstitialVideoList.iterator();
                    while (it.hasNext()) {
                        InterstitialVideo interstitialVideo = it.next();
                        // Stops when an earlier entry already holds the ready ad, so the next
                        // waiter is promoted only after that entry leaves LoadSuccess or Showing.
                        // Example: [A Showing, B Loading] keeps B waiting. Once A shows, onAdShow
                        // sets ShowSuccess, and the next onAdReady promotes B.
                        if (interstitialVideo.mAdStatus == AdStatus.LoadSuccess || interstitialVideo.mAdStatus == AdStatus.Showing) {
                            return;
                        } else if (interstitialVideo.mAdStatus == AdStatus.Loading || interstitialVideo.mAdStatus == AdStatus.LoadFail) {
                            interstitialVideo.mAdStatus = AdStatus.LoadSuccess;
                            interstitialVideo.mAdListener.onLoadSuccess();
                            return;
                        }
                    }
                }
            }
        });
    }

    public InterstitialVideo() {
        sCount++;
        mTag = String.valueOf(sCount);
    }

    public void setAdListener(RewardVideoListener adListener) {
        mAdListener = adListener;
    }


    /**
     * One load per instance: an instance that is already listed, or no longer Inited, returns
     * without effect.
     */
    public synchronized void load() {
        if (sInterstitialVideoList.contains(this)) {
            return;
        }

        if (mAdStatus != AdStatus.Inited) {
            return;
        }

        mAdStatus = AdStatus.Loading;
        sInterstitialVideoList.add(this);

        // Promotes immediately when the SDK is already ready; otherwise onAdReady triggers the
        // check later.
        checkVideo();
    }

    /**
     * Fails with an ad status error unless this instance was promoted, and with not ready if the
     * SDK no longer reports an ad.
     */
    public synchronized void show(Activity activity) {
        if (mAdStatus != AdStatus.LoadSuccess) {
            AdError adError = new AdError(AdError.CODE_AD_SHOW_FAIL, "ad status error");
            mAdListener.onShowFailed(adError);
            return;
        }

        if (OWInterstitialAd.isReady()) {
            // Marked Showing before playing so that checkVideo keeps other entries waiting.
            mAdStatus = AdStatus.Showing;
            OWInterstitialAd.show(activity, mTag);
        } else {
            AdError adError = new AdError(AdError.CODE_AD_NOT_READY, "not ready");
            mAdListener.onShowFailed(adError);
        }
    }

    /**
     * Drops the instance from the list without changing its status.
     */
    public synchronized void destroy() {
        sInterstitialVideoList.remove(this);
    }
}
