/*
 * Stand-in for the GDT ad SDK's unified banner view: loadAD fills it with a local banner; a click
 * also leaves the app (the ad's page). Rules: standin.ads.StandInAds.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import standin.ads.StandInAds;

public class UnifiedBannerView extends FrameLayout {
    private final String appId;
    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandInAds.post(live(() -> {
            int code = StandInAds.refusal(appId, posId);
            if (code != 0) {
                listener.onNoAD(new AdError(code, StandInAds.describe(code)));
                return;
            }
            // A local titled banner here, not a creative fetched from the ad server as in the real
            // SDK; overlays are never reported.
            StandInAds.fill(this, "GDT stand-in unified banner", live(() -> {
                listener.onADClicked();
                listener.onADLeftApplication();
            }), live(listener::onADClosed));
            StandInAds.onShown(this, live(listener::onADExposure));
            listener.onADReceive();
        }));
    }

    public void destroy() {
        destroyed = true;
    }

    private Runnable live(Runnable task) {
        return () -> {
            if (!destroyed) {
                task.run();
            }
        };
    }
}
