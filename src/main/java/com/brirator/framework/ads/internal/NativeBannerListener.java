/*
 * Receives show, failure, click and close events from a native banner.
 */
package com.brirator.framework.ads.internal;

import com.brirator.framework.ads.AdError;

public interface NativeBannerListener {
    void onShowSuccess();

    void onShowFailed(AdError error);

    void onClicked();

    void onClose();
}
