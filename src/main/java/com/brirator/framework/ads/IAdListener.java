package com.brirator.framework.ads;

/**
 * 广告监听
 *
 */
public interface IAdListener {
    /**
     * 广告加载成功
     */
    public void onLoadSuccess();

    /**
     * 广告加载失败
     * @param adError 广告错误
     */
    public void onLoadFail(AdError adError);

    /**
     * 广告展示成功
     */
    public void onShowSuccess();

    /**
     * 广告展示失败
     * @param adError 广告错误
     */
    public void onShowFailed(AdError adError);

    /**
     * 广告被点击
     */
    public void onClicked();

    /**
     * 广告关闭
     */
    public void onClose();

    /**
     * 广告奖励
     */
    public void onReward();

}
