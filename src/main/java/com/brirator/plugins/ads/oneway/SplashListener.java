/*
 * Callbacks through which Splash reports show, failure, click and close.
 */
package com.brirator.plugins.ads.oneway;

import com.brirator.framework.ads.AdError;

public interface SplashListener {
    void onShowSuccess();

    void onShowFailed(AdError adError);

    void onClicked();

    void onClose();
}
