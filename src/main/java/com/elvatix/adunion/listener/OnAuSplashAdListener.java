/*
 * Events a splash ad reports: exposure, dismissal, load failure with a message, clicks.
 */
package com.elvatix.adunion.listener;

public interface OnAuSplashAdListener {
    void onSplashExposure();

    void onSplashDismissed();

    void onSplashLoadFailed(String message);

    void onSplashClicked();
}
