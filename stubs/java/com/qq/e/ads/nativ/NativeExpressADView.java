/*
 * Stand-in for the GDT ad SDK's express ad view: render() reports success; a click also leaves the
 * app. Rules: standin.ads.StandInAds.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import standin.ads.StandInAds;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean destroyed;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener, String text) {
        super(context);
        this.listener = listener;
        StandInAds.fill(this, text, live(() -> {
            listener.onADClicked(this);
            listener.onADLeftApplication(this);
        }), live(() -> listener.onADClosed(this)));
        StandInAds.onShown(this, live(() -> listener.onADExposure(this)));
    }

    public void render() {
        StandInAds.post(live(() -> listener.onRenderSuccess(this)));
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
