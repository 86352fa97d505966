/*
 * Relays each interstitial event to the listener set on it; with no listener set the event is
 * dropped, so a channel adapter can fire events whether or not the caller supplied one.
 */
package com.elvatix.adunion.interstitial.impl;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;

/**
 * Passes an interstitial's events on to its listener, when there is one.
 */
public class InterstitialCallbacks implements OnAuInterstitialAdListener {
    /**
     * Null until setListener; replacing it redirects only the events fired after the call.
     */
    private OnAuInterstitialAdListener listener;
    private AdPosition adPosition;

    public void setListener(OnAuInterstitialAdListener listener) {
        this.listener = listener;
    }

    /** The channel position that the events are about. */
    public void setAdPosition(AdPosition adPosition) {
        this.adPosition = adPosition;
    }

    @Override
    public void onInterstitialLoaded() {
        // Checked on each event because setListener may never have been called or may have been
        // given null.
        if (listener != null) {
            listener.onInterstitialLoaded();
        }
    }

    @Override
    public void onInterstitialLoadFailed(String message) {
        if (listener != null) {
            listener.onInterstitialLoadFailed(message);
        }
    }

    @Override
    public void onInterstitialClicked() {
        if (listener != null) {
            listener.onInterstitialClicked();
        }
    }

    @Override
    public void onInterstitialClosed() {
        if (listener != null) {
            listener.onInterstitialClosed();
        }
    }
}
