/*
 * Callbacks through which NativeBanner reports loading, showing, clicks and closing of its banner.
 */
package com.brirator.plugins.ads.Mintegral;

import com.brirator.framework.ads.AdError;

public interface NativeBannerListener {
    void onLoadSuccess();

    void onLoadFail(AdError adError);

    void onShowSuccess();

    void onShowFailed(AdError adError);

    void onClicked();

    void onClose();
}
