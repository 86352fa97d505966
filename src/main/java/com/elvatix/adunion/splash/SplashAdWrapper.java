/*
 * Forwards each splash ad event to the listener it was built with; a null listener is allowed and
 * makes every event a no-op.
 */
package com.elvatix.adunion.splash;

import com.elvatix.adunion.listener.OnAuSplashAdListener;

/**
 * Passes a splash ad's events on to its listener, when there is one.
 */
class SplashAdWrapper implements OnAuSplashAdListener {
    /**
     * Fixed at construction, so a wrapper serves the same listener for its whole life.
     */
    private final OnAuSplashAdListener listener;

    SplashAdWrapper(OnAuSplashAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSplashExposure() {
        if (listener != null) {
            listener.onSplashExposure();
        }
    }

    @Override
    public void onSplashDismissed() {
        if (listener != null) {
            listener.onSplashDismissed();
        }
    }

    @Override
    public void onSplashLoadFailed(String message) {
        if (listener != null) {
            listener.onSplashLoadFailed(message);
        }
    }

    @Override
    public void onSplashClicked() {
        if (listener != null) {
            listener.onSplashClicked();
        }
    }
}
