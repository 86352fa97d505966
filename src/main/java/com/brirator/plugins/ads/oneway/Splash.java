/*
 * Shows a Oneway splash ad inside the root layout of a SplashAdActivity and forwards each SDK
 * callback to the SplashListener. It also tells the activity when the ad is shown and when it must
 * close. An error or a finished ad closes the activity; a click does not. The activity is held
 * weakly and checked before each use, so callbacks that arrive after it was collected only notify
 * the listener.
 */
package com.brirator.plugins.ads.oneway;

import android.util.Log;

import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.internal.SplashAdActivity;

import java.lang.ref.WeakReference;

import mobi.oneway.export.Ad.OWSplashAd;
import mobi.oneway.export.AdListener.OWSplashAdListener;
import mobi.oneway.export.enums.OnewaySdkError;

public class Splash {

    public static final String TAG = "OnewayTag";


    SplashListener mAdListener;

    /**
     * Replaced on every show, so callbacks from an earlier show act on the latest activity.
     */
    WeakReference<SplashAdActivity> weakSplashAdActivity;

    public Splash() {
    }

    public void setAdListener(SplashListener adListener) {
        mAdListener = adListener;
    }

    /**
     *
     * @param activity 展示开屏广告的 SplashAdActivity
     */
    public void show(SplashAdActivity activity) {
        weakSplashAdActivity = new WeakReference<>(activity);
        // The listener must be set before show, because every callback calls mAdListener without a
        // null check.
        OWSplashAd.show(activity.getRootLayout(), new OWSplashAdListener() {
                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "SplashAd onAdShow");
                        mAdListener.onShowSuccess();
                        if (weakSplashAdActivity.get() != null) {
                            weakSplashAdActivity.get().onShowSuccess();
                        }
                    }

                    @Override
                    public void onAdError(OnewaySdkError error, String msg) {
                        Log.d(TAG, "SplashAd onAdError, " + error + ": " + msg);
                        // Any SDK error is reported as CODE_NO_AD, with the SDK code and message
                        // attached.
                        AdError adError = new AdError(AdError.CODE_NO_AD);
                        adError.setSdkCode(error.toString());
                        adError.setSdkMsg(msg);
                        mAdListener.onShowFailed(adError);
                        if (weakSplashAdActivity.get() != null) {
                            weakSplashAdActivity.get().close();
                        }
                    }

                    @Override
                    public void onAdFinish() {
                        Log.d(TAG, "SplashAd onAdFinish");
                        mAdListener.onClose();
                        if (weakSplashAdActivity.get() != null) {
                            weakSplashAdActivity.get().close();
                        }
                    }

                    @Override
                    public void onAdClick() {
                        Log.d(TAG, "SplashAd onAdClick");
                        mAdListener.onClicked();
                    }
                }
                , 3500L);
    }
}
