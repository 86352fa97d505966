/*
 * Stand-in for the XinYi ad SDK's ad view (the ad service is not rebuilt): load(blockId) fills it
 * with a local image banner (loaded, rendered; impression once attached to a window); its text
 * reports a click (and leaving the app), its "×" the close. No-fill ids and posting: the rules in
 * standin.ads.StandInAds. The banner has no video, so the video controller's listener hears nothing.
 */
package com.xy.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import standin.ads.StandInAds;

public class View extends FrameLayout {
    private final VideoController videoController = new VideoController();
    private Listener listener;
    private boolean destroyed;

    public View(Context context) {
        super(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSize(Size size) {
        setMinimumWidth(size.width);
        setMinimumHeight(size.height);
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void load(String blockId) {
        StandInAds.post(live(() -> {
            int code = StandInAds.refusal(blockId);
            if (code != 0) {
                listener.onFailedToLoad(new Exception(StandInAds.describe(code)));
                return;
            }
            StandInAds.fill(this, "XinYi stand-in banner", live(() -> {
                listener.onClicked();
                listener.onLeftApplication();
            }), live(listener::onClosed));
            listener.onLoaded();
            listener.onRendered();
            StandInAds.onShown(this, live(listener::onImpressionFinished));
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
