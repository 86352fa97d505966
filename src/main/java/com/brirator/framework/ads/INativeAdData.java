package com.brirator.framework.ads;

import android.view.View;

public interface INativeAdData {

    /**
     * 获取 id
     * @return
     */
    public int getId();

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
