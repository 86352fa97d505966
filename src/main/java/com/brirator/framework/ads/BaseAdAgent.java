package com.brirator.framework.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.framework.ads.internal.IShowSplashCallback;
import com.brirator.framework.base.BaseAgent;

public abstract class BaseAdAgent extends BaseAgent {

    /**
     * 获取广告代理名字
     * @return
     */
    public abstract String getAdAgentName();

    @Override
    public String getName() {
        return getAdAgentName();
    }

    /**
     * 重置游戏焦点
     */
    protected final void resetGameFocus() {
        AdManager.getInstance().resetGameFocus();
    }

    @Override
    public final void onInitFinish() {
        super.onInitFinish();

        AdManager.getInstance().onAgentInitFinish(this);
    }

    /**
     * 在游戏中展示广告View
     * @param adParam 广告参数
     * @param adView 广告view
     */
    protected final void showAdView(final IAdParamInternal adParam, final View adView) {
        AdManager.getInstance().showAdView(this, adParam, adView);
    }

    protected final void removeAdView(final IAdParamInternal adParam, final View adView) {
        AdManager.getInstance().removeAdView(this, adParam, adView);
    }


    /**
     * 初始化广告源
     * @param activity Activity
     * @param adSourceParam 广告源
     */
    protected void loadAdSource(Activity activity, IAdSourceParamInternal adSourceParam) {

    }

    /**
     * 加载闪屏广告
     * @param activity Activity
     * @param adParam 广告参数
     */
    protected void loadSplash(Activity activity, IAdParamInternal adParam) {

    }

    /**
     * 打开闪屏广告
     * @param activity Activity
     * @param adParam 广告参数
     */
    protected void openSplash(Activity activity, IAdParamInternal adParam) {

    }

    /**
     * 展示闪屏广告
     * @param context Context
     * @param adParam 广告参数
     * @param callback 回调
     */
    protected void showSplash(Context context, IAdParamInternal adParam, IShowSplashCallback callback) {
        AdManager.getInstance().showSplash(context, this, adParam, callback);
    }

    /**
     * 加载Banner广告
     * @param activity Activity
     * @param adParam 广告参数
     */
    protected void loadBanner(final Activity activity, final IAdParamInternal adParam) {

    }

    /**
     * 打开Banner广告
     * @param activity Activity
     * @param adParam 广告参数
     */
    protected void openBanner(Activity activity, IAdParamInternal adParam) {

    }

    /**
     * 关闭Banner广告
     * @param activity Activity
     * @param adParam 广告参数
     */
    protected void closeBanner(Activity activity, IAdParamInternal adParam) {

    }

    /**
     * 加载插屏广告
     * @param activity Activity
     * @param adParam 广告参数
     */
    protected void loadInterstitial(Activity activity, IAdParamInternal adParam) {

    }

    /**
     * 打开插屏广告
     * @param activity Activity
     * @param adParam 广告参数
     */
    protected void openInterstitial(Activity activity, IAdParamInternal adParam) {

    }

    /**
     * 关闭插屏广告
     * @param activity Activity
     * @param adParam 广告参数
     */
    protected void closeInterstitial(Activity activity, IAdParamInternal adParam) {

    }

    /**
     * 加载激励视频广告
     * @param activity Activity
     * @param adParam 广告参数
     */
    protected void loadVideo(Activity activity, IAdParamInternal adParam) {

    }

    /**
     * 打开激励视频广告
     * @param activity Activity
     * @param adParam 广告参数
     */
    protected void openVideo(Activity activity, IAdParamInternal adParam) {

    }

    /**
     * 关闭激励视频广告
     * @param activity Activity
     * @param adParam 广告参数
     */
    protected void closeVideo(Activity activity, IAdParamInternal adParam) {

    }

    /**
     * 加载原生广告
     * @param activity Activity
     * @param adParam 广告参数
     * @param count 广告数量
     */
    protected void loadNativeAdData(Activity activity, NativeAdParam adParam, int count) {

    }

    /**
     * 检查广告
     * @param adParam 广告参数
     */
    protected void checkAd(IAdParamInternal adParam) {

    }

    /**
     * 响应Back按钮事件
     * @return true:响应; false:不响应
     */
    protected boolean onBackPressed() {
        return false;
    }
}
