/*
 * Callbacks an interstitial host reports: show success, show failure with an AdError, each ad
 * click, and the ad closing.
 */
package com.brirator.framework.ads.internal;

import com.brirator.framework.ads.AdError;

public interface NativeTempInterstitialListener {
    /**
     * 插屏展示成功
     */
    void onShowSuccess();

    /**
     * 插屏展示失败
     *
     * @param error 错误信息
     */
    void onShowFailed(AdError error);

    /**
     * 插屏广告被点击
     */
    void onClicked();

    /**
     * 广告已消失
     */
    void onClose();
}
