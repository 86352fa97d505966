/*
 * Forwards each native ad event to the listener set on it and drops the event when no listener is
 * set, so an adapter can report events whether or not a caller is listening.
 */
package com.elvatix.adunion.ads.nativead.gdt;

import android.view.View;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.AuNativeAdListener;

/**
 * Passes a native ad's events on to its listener, when there is one.
 */
public class NativeAdWrapper implements AuNativeAdListener {
    /**
     * Null until setListener is called; it can be replaced or cleared at any time, and each event
     * goes to whichever listener is set when it fires.
     */
    private AuNativeAdListener listener;
    private AdPosition adPosition;

    public void setListener(AuNativeAdListener listener) {
        this.listener = listener;
    }

    /** The channel position that the events are about. */
    public void setAdPosition(AdPosition adPosition) {
        this.adPosition = adPosition;
    }

    @Override
    public void onNativeAdLoaded(View adView) {
        // Checked on every event, since setListener may never have been called or may have been
        // given null.
        if (listener != null) {
            listener.onNativeAdLoaded(adView);
        }
    }

    @Override
    public void onNativeAdError(String message) {
        if (listener != null) {
            listener.onNativeAdError(message);
        }
    }

    @Override
    public void onNativeAdExposure() {
        if (listener != null) {
            listener.onNativeAdExposure();
        }
    }

    @Override
    public void onNativeAdClicked() {
        if (listener != null) {
            listener.onNativeAdClicked();
        }
    }

    @Override
    public void onNativeAdClosed() {
        if (listener != null) {
            listener.onNativeAdClosed();
        }
    }
}
