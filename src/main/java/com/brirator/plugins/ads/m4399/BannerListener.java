/*
 * Callbacks through which Banner reports load, show, click and close outcomes.
 */
package com.brirator.plugins.ads.m4399;

import com.brirator.framework.ads.AdError;

public interface BannerListener {
    void onLoadSuccess();

    void onLoadFail(AdError adError);

    void onShowSuccess();

    void onShowFailed(AdError adError);

    void onClicked();

    void onClose();
}
