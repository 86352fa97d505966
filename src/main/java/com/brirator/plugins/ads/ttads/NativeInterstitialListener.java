package com.brirator.plugins.ads.ttads;

import com.brirator.framework.ads.AdError;

public interface NativeInterstitialListener {

    /**
     * 加载成功
     */
    void onLoadSuccess();

    /**
     * 加载失败
     * @param adError 错误代码
     */
    void onLoadFail(AdError adError);

    /**
     * 关闭
     */
    void onClose();

    /**
     * 显示成功
     */
    void onShowSuccess();

    /**
     * 显示失败
     * @param adError 错误代码
     */
    void onShowFailed(AdError adError);

    /**
     * 点击
     */
    void onClicked();
}
