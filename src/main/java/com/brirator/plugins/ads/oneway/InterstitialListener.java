/*
 * Callbacks through which Interstitial reports load, show, click and close outcomes.
 */
package com.brirator.plugins.ads.oneway;

import com.brirator.framework.ads.AdError;

public interface InterstitialListener {
    void onLoadSuccess();

    void onLoadFail(AdError adError);

    void onShowSuccess();

    void onShowFailed(AdError adError);

    void onClicked();

    void onClose();
}
