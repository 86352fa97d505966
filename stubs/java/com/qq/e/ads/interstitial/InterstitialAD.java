/*
 * Stand-in for the GDT ad SDK's interstitial: loadAD readies a local ad, show() shows it once in a
 * dialog; a click also leaves the app (the ad's page). Rules: standin.ads.StandInAds.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;

import com.qq.e.comm.util.AdError;

import standin.ads.StandInAds;

public class InterstitialAD {
    private final Activity activity;
    private final String appId;
    private final String posId;
    private InterstitialADListener listener;
    private boolean loaded;
    private boolean destroyed;
    private Dialog dialog;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
    }

    public void setADListener(InterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        StandInAds.post(live(() -> report(StandInAds.refusal(appId, posId))));
    }

    public void show() {
        if (!loaded) {
            StandInAds.post(live(() -> report(StandInAds.NOT_READY)));
            return;
        }
        loaded = false;
        // A local titled dialog here; the real SDK shows the interstitial creative it fetched.
        dialog = StandInAds.dialog(activity, "GDT stand-in interstitial", live(() -> {
            listener.onADOpened();
            listener.onADExposure();
        }), live(() -> {
            listener.onADClicked();
            listener.onADLeftApplication();
        }), live(listener::onADClosed));
    }

    public void destroy() {
        destroyed = true;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void report(int code) {
        loaded = code == 0;
        if (loaded) {
            listener.onADReceive();
        } else {
            listener.onNoAD(new AdError(code, StandInAds.describe(code)));
        }
    }

    private Runnable live(Runnable task) {
        return () -> {
            if (!destroyed) {
                task.run();
            }
        };
    }
}
