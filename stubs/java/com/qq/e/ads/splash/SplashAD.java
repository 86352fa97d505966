/*
 * Stand-in for the GDT ad SDK's splash: fetchAndShowIn posts a local splash into the container,
 * dismissed after StandInAds.SPLASH_MS or by its "×" (skip). Rules: standin.ads.StandInAds.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import standin.ads.StandInAds;

public class SplashAD {
    private final Activity activity;
    private final String appId;
    private final String posId;
    private final SplashADListener listener;
    private boolean dismissed;

    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        StandInAds.answer(StandInAds.refusal(appId, posId), code -> listener.onNoAD(new AdError(code, StandInAds.describe(code))), () -> {
            listener.onADLoaded(SystemClock.elapsedRealtime() + StandInAds.SPLASH_MS);
            container.addView(StandInAds.fill(new FrameLayout(activity), "GDT stand-in splash", listener::onADClicked, this::dismiss));
            listener.onADPresent();
            listener.onADExposure();
            // One tick covering the whole SPLASH_MS is reported here, whereas the real splash
            // calls onADTick again and again as its countdown runs down.
            listener.onADTick(StandInAds.SPLASH_MS);
            StandInAds.post(this::dismiss, StandInAds.SPLASH_MS);
        });
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            listener.onADDismissed();
        }
    }
}
