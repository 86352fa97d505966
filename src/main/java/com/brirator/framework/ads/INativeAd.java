package com.brirator.framework.ads;

import android.view.View;

/**
 * 原生广告
 *
 */
public interface INativeAd {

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

    /**
     * 是否为推广应用
     * @return
     */
    public boolean isApp();

    /**
     * 应用推广时，是否已安装
     * @return
     */
    public boolean isAppInstalled();

    /**
     * 获取标题
     * @return
     */
    public String getTitle();

    /**
     * 获取描述
     * @return
     */
    public String getDesc();

    /**
     * 获取icon url
     * @return
     */
    public String getIconUrl();

    /**
     * 获取图片 url
     * @return
     */
    public String getImgUrl();

    /**
     * 获取Logo url
     * @return
     */
    public String getLogoUrl();
}
