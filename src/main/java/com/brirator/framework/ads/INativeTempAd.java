package com.brirator.framework.ads;

import android.view.View;

/**
 * 原生模板广告
 *
 */
public interface INativeTempAd {

    /**
     * 广告View
     * @return
     */
    public View getAdView();

    /**
     * 客户端上报曝光
     * @param view 容器view
     */
    public void onExposured(View view);

    /**
     * 客户端上报点击
     * @param view 容器view
     */
    public void onClicked(View view);

    /**
     * 销毁
     */
    public void destroy();
}
