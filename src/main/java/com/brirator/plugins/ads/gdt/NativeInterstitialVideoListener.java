/*
 * Callbacks an interstitial video dialog uses to report showing, failure, clicks and closing.
 */
package com.brirator.plugins.ads.gdt;

import com.brirator.framework.ads.AdError;

public interface NativeInterstitialVideoListener
{
    void onShowSuccess();
    void onShowFailed(AdError err);

    void onClicked();
    void onClose();
}
