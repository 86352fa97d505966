/*
 * Stand-in for the GDT ad SDK's banner view: loadAD fills it with a local banner; a click also
 * leaves the app (the ad's page). Rules: standin.ads.StandInAds.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import standin.ads.StandInAds;

public class BannerView extends FrameLayout {
    private final String appId;
    private final String posId;
    private BannerADListener listener;
    private boolean destroyed;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
    }

    /** The stand-in serves one banner, so there is nothing to rotate. */
    public void setRefresh(int seconds) {
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        StandInAds.post(live(() -> {
            int code = StandInAds.refusal(appId, posId);
            if (code != 0) {
                listener.onNoAD(new AdError(code, StandInAds.describe(code)));
                return;
            }
            StandInAds.fill(this, "GDT stand-in banner", live(() -> {
                listener.onADClicked();
                listener.onADLeftApplication();
            }), live(listener::onADClosed));
            StandInAds.onShown(this, live(listener::onADExposure));
            listener.onADReceiv();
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
