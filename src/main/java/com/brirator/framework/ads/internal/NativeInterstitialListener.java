/*
 * Receives show, failure, click and close events from a native interstitial.
 */
package com.brirator.framework.ads.internal;

import com.brirator.framework.ads.AdError;

public interface NativeInterstitialListener {
    void onShowSuccess();

    void onShowFailed(AdError error);

    void onClicked();

    void onClose();
}
