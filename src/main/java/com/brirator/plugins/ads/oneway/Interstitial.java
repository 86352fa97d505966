/*
 * Wraps the Oneway interstitial image SDK, whose single static listener is registered once by init
 * and shared by every instance. Each instance gets a numeric string tag and joins the static list
 * when loaded. SDK callbacks that carry a tag are routed to the matching list entry. Readiness is
 * not per instance: checkInterstitial runs on the UI thread after load and on each onAdReady, and
 * grants the ready ad to the first waiting instance in list order. show passes the tag to the SDK,
 * and a normal close removes the instance from the list.
 */
package com.brirator.plugins.ads.oneway;

import android.app.Activity;
import android.util.Log;

import com.brirator.framework.LyThread;
import com.brirator.framework.ads.AdError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.oneway.export.Ad.OWInterstitialImageAd;
import mobi.oneway.export.AdListener.OWInterstitialImageAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public class Interstitial {
    /**
     * Shared tag counter; the first instance gets tag "1", the next "2", and so on.
     */
    static int sCount = 0;
    public static boolean sIsInited = false;

    public static final String TAG = "OnewayTag";

    String mTag;

    AdStatus mAdStatus = AdStatus.Inited;
    InterstitialListener mAdListener;

    static List<Interstitial> sInterstitialList = new ArrayList<Interstitial>();

    public static void init() {
        // Repeat calls return early, so the SDK listener is registered only once.
        if (sIsInited) {
            return;
        }
        sIsInited = true;
        OWInterstitialImageAd.init(new OWInterstitialImageAdListener() {
            @Override
            public void onAdReady() {
                Log.d(TAG, "InterstitialAd onAdReady");
                checkInterstitial();
            }

            @Override
            public void onAdShow(String tag) {
                Log.d(TAG, "InterstitialAd onAdShow");
                Iterator<Interstitial> it = sInterstitialList.iterator();
                while (it.hasNext()) {
                    Interstitial interstitial = it.next();
                    // Each instance takes a distinct counter value as its tag, so the first match
                    // is the owner and the loop stops there.
                    if (interstitial.mTag.equals(tag)) {
                        interstitial.mAdStatus = AdStatus.ShowSuccess;
                        interstitial.mAdListener.onShowSuccess();
                        break;
                    }
                }
            }

            @Override
            public void onAdClick(String tag) {
                Log.d(TAG, "InterstitialAd onAdClick");
                Iterator<Interstitial> it = sInterstitialList.iterator();
                while (it.hasNext()) {
                    Interstitial interstitial = it.next();
                    if (interstitial.mTag.equals(tag)) {
                        interstitial.mAdListener.onClicked();
                        break;
                    }
                }
            }

            @Override
            public void onAdClose(String tag, OnewayAdCloseType status) {
                Log.d(TAG, "InterstitialAd onAdClose");
                Iterator<Interstitial> it = sInterstitialList.iterator();
                while (it.hasNext()) {
                    Interstitial interstitial = it.next();
                    if (interstitial.mTag.equals(tag)) {
                        // An error close leaves the instance in the list as ShowFail; any other
                        // close marks it Closed and removes it.
                        if (status == OnewayAdCloseType.ERROR) {
                            interstitial.mAdStatus = AdStatus.ShowFail;
                            AdError adError = new AdError(AdError.CODE_AD_SHOW_FAIL, "oneway play error");
                            interstitial.mAdListener.onShowFailed(adError);
                        } else {
                            interstitial.mAdStatus = AdStatus.Closed;
                            interstitial.mAdListener.onClose();
                            // destroy changes the list being iterated, so the break right after it
                            // keeps the iterator from being used again.
                            interstitial.destroy();
                        }
                        break;
                    }
                }
            }

            // Only logged; close handling happens in onAdClose.
            @Override
            public void onAdFinish(String instl, OnewayAdCloseType status, String callbackInfo) {
                Log.d(TAG, "InterstitialAd onAdFinish");
            }

            @Override
            public void onSdkError(OnewaySdkError error, String message) {
                Log.d(TAG, "InterstitialAd OnewaySdkError, error:" + error.toString() + ", message: " + message);
                // The error carries no tag, so it is applied to the list head only, and only while
                // that head is Loading or LoadFail. A head already in LoadFail gets the failure
                // again.
                if (sInterstitialList.size() > 0) {
                    Interstitial interstitial = sInterstitialList.get(0);
                    if (interstitial.mAdStatus == AdStatus.Loading || interstitial.mAdStatus == AdStatus.LoadFail) {
                        interstitial.mAdStatus = AdStatus.LoadFail;
                        AdError adError = new AdError(AdError.CODE_AD_LOAD_FAIL);
                        adError.setSdkCode(error.toString());
                        adError.setSdkMsg(message);
                        interstitial.mAdListener.onLoadFail(adError);
                    }
                }
            }
        });
    }

    static void checkInterstitial() {
        LyThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (OWInterstitialImageAd.isReady()) {
                    Iterator<Interstitial> it = sInterstitialList.iterator();
                    while (it.hasNext()) {
                        Interstitial interstitial = it.next();
                        // An earlier instance already holding the ready ad blocks promotion, so
                        // one ready ad serves one instance at a time. Entries in other states,
                        // such as ShowSuccess or Closed, are skipped. Example: a list [A
                        // ShowSuccess, B Loading] with the SDK ready makes B LoadSuccess and fires
                        // its onLoadSuccess.
                        if (interstitial.mAdStatus == AdStatus.LoadSuccess || interstitial.mAdStatus == AdStatus.Showing) {
                            return;
                        } else if (interstitial.mAdStatus == AdStatus.Loading || interstitial.mAdStatus == AdStatus.LoadFail) {
                            interstitial.mAdStatus = AdStatus.LoadSuccess;
                            interstitial.mAdListener.onLoadSuccess();
                            return;
                        }
                    }
                }
            }
        });
    }

    public Interstitial() {
        sCount++;
        mTag = String.valueOf(sCount);
    }

    public void setAdListener(InterstitialListener adListener) {
        mAdListener = adListener;
    }


    /**
     * Loads once per instance: an instance already listed or past Inited is ignored, so a closed
     * instance needs a new object to load again.
     */
    public synchronized void load() {
        if (sInterstitialList.contains(this)) {
            return;
        }

        if (mAdStatus != AdStatus.Inited) {
            return;
        }

        mAdStatus = AdStatus.Loading;
        sInterstitialList.add(this);

        // If the SDK is already ready, this promotes at once; otherwise the instance waits for
        // onAdReady.
        checkInterstitial();
    }

    /**
     * Requires LoadSuccess, then rechecks SDK readiness, since it may have changed after
     * promotion.
     */
    public synchronized void show(Activity activity) {
        if (mAdStatus != AdStatus.LoadSuccess) {
            AdError adError = new AdError(AdError.CODE_AD_SHOW_FAIL, "ad status error");
            mAdListener.onShowFailed(adError);
            return;
        }

        if (OWInterstitialImageAd.isReady()) {
            // Set before the SDK call so that a checkInterstitial run sees Showing and does not
            // hand the ad to another instance.
            mAdStatus = AdStatus.Showing;
            OWInterstitialImageAd.show(activity, mTag);
        } else {
            AdError adError = new AdError(AdError.CODE_AD_NOT_READY, "not ready");
            mAdListener.onShowFailed(adError);
        }
    }

    /**
     * Only removes the instance from the list; mAdStatus is left as it is.
     */
    public synchronized void destroy() {
        sInterstitialList.remove(this);
    }
}
