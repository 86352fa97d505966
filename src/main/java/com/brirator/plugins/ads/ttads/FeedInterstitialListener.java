/*
 * Callbacks FeedInterstitial sends for load, show, click and close outcomes.
 */
package com.brirator.plugins.ads.ttads;

import com.brirator.framework.ads.AdError;

public interface FeedInterstitialListener {

    void onLoadSuccess();
    void onLoadFail(AdError error);
    void onShowSuccess();
    void onShowFailed(AdError error);
    void onClicked();
    void onClose();
}
