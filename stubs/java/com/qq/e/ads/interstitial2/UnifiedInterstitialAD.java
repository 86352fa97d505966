/*
 * Stand-in for the GDT ad SDK's unified interstitial: as InterstitialAD, plus close(). Its ad is an
 * image (pattern type 1): the video settings and media listener have nothing to play.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import standin.ads.StandInAds;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String appId;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;
    private boolean destroyed;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
    }

    public int getAdPatternType() {
        return 1;
    }

    public void loadAD() {
        StandInAds.post(live(() -> {
            int code = StandInAds.refusal(appId, posId);
            loaded = code == 0;
            if (loaded) {
                listener.onADReceive();
                // Called right after onADReceive here, with nothing cached; the real SDK calls it
                // once a video ad's media is downloaded.
                listener.onVideoCached();
            } else {
                listener.onNoAD(new AdError(code, StandInAds.describe(code)));
            }
        }));
    }

    public void show() {
        if (!loaded) {
            StandInAds.post(live(() -> listener.onNoAD(new AdError(StandInAds.NOT_READY, StandInAds.describe(StandInAds.NOT_READY)))));
            return;
        }
        loaded = false;
        // A local titled dialog here, not the fetched creative as in the real SDK.
        dialog = StandInAds.dialog(activity, "GDT stand-in unified interstitial", live(() -> {
            listener.onADOpened();
            listener.onADExposure();
        }), live(() -> {
            listener.onADClicked();
            listener.onADLeftApplication();
        }), live(listener::onADClosed));
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void destroy() {
        destroyed = true;
        close();
    }

    private Runnable live(Runnable task) {
        return () -> {
            if (!destroyed) {
                task.run();
            }
        };
    }
}
