/*
 * Routes the game's ad requests to plugin ad agents and places the resulting views on screen.
 * Agents are matched by case-insensitive name in mAgentList. initAdSource creates an agent on
 * demand by loading candidate plugin classes, calling their static getInstance, and keeping an
 * instance only if its name matches and its init succeeds. loadAd, openAd, closeAd and checkAd
 * post their work to the UI thread and dispatch on the ad type string, reporting failures to the
 * request's listener. Banner views go into a per-activity, per-position FrameLayout unless the
 * position has a custom ShowAdCallback. Splash requests reach a separate activity through an id
 * kept in a shared list.
 */
package com.brirator.framework.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brirator.framework.LySdk;
import com.brirator.framework.LyThread;
import com.brirator.framework.ads.internal.AdParamInternal;
import com.brirator.framework.ads.internal.AdSourceParamInternal;
import com.brirator.framework.ads.internal.BannerAdView;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IShowSplashCallback;
import com.brirator.framework.ads.internal.SplashAdActivityLandscape;
import com.brirator.framework.ads.internal.SplashAdActivityPortrait;
import com.brirator.framework.ads.internal.SplashAdParam;
import com.brirator.framework.base.BaseManager;
import com.brirator.framework.utils.AppUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * mAgentList and mAgentClassNameList are inherited from BaseManager, and every lookup below walks
 * mAgentList in order, so the first agent with a matching name wins.
 */
public class AdManager extends BaseManager {

    public static final String AdListenerTAG = "lyadlis";

    private static final String TAG = "AdManager";

    /** 单例 */
    private static AdManager mInstance = null;

    /**
     * The new instance runs init before it is returned, so the plugin package path is registered
     * before any caller can use the manager.
     */
    public static AdManager getInstance() {
        if (mInstance == null) {
            mInstance = new AdManager();
            mInstance.init();
        }
        return mInstance;
    }

    /** 展示广告回调 */
    public interface ShowAdCallback {
        /**
         * 展示广告时回调
         * @param adView 广告视图
         */
        public void onShow(View adView);
    }

    /**
     * Keyed by ad position name. A callback stored here replaces the default banner placement in
     * showAdView for that position.
     */
    Map<String, ShowAdCallback> mShowAdCallbackMap = new HashMap<>();

    /**
     * Keyed by position name. loadAd copies the entry into each request, so a position with no
     * entry gives the request a null size.
     */
    Map<String, AdSize> mAdSizeMap = new HashMap<>();

    /**
     * The outer key is the activity and the inner key is the position name. getAdContainer creates
     * the entries and activityOnDestroy drops them for that activity.
     */
    Map<Activity, Map<String, FrameLayout>> mAdContainerMap = new HashMap<>();

    /** 重置游戏焦点 */
    Runnable mOnResetGameFocusRunnable = null;

    /**
     * Holds splash requests waiting for their splash activity to claim them by id. Both showSplash
     * and fetchSplashAdParam guard it by locking on the list itself.
     */
    private List<SplashAdParam> mSplashAdParamList = new ArrayList<>();

    @Override
    public void init() {
        super.init();
        initSetPluginsPackagePath("com.brirator.plugins.ads", BaseAdAgent.class);
    }

    @Override
    public void applicationOnCreate(Application application) {
        super.applicationOnCreate(application);

        // 应用启动时，清除之前所有广告代理
        mAgentList.clear();
    }

    /**
     * 根据广告source名字获取广告代理
     * @param adAgentName 广告代理名字
     * @return
     */
    public BaseAdAgent getAdAgent(String adAgentName) {
        // Only agents whose init has finished count. A matching agent that is still initializing
        // returns null, just as an unknown name does.
        for (BaseAdAgent agent : (List<BaseAdAgent>) (List) mAgentList) {
            if (agent.isInitFinish()
                    && agent.getAdAgentName().equalsIgnoreCase(adAgentName)) {
                return agent;
            }
        }
        return null;
    }



    /**
     * 加载广告源
     * @param adSourceParam 广告源参数
     */
    protected void initAdSource(final AdSourceParam adSourceParam) {
        // 需要在UI线程执行
        LyThread.runOnUiThread(new Runnable() {
            public void run() {
                AdSourceParamInternal adSourceParamInternal = new AdSourceParamInternal(adSourceParam.getAppId(), adSourceParam.getAppKey());

                Activity activity = LySdk.getInstance().getActivity();
                String adAgentName = adSourceParam.getAdAgentName();
                // 查询是否已经有该代理
                for (BaseAdAgent agent : (List<BaseAdAgent>) (List) mAgentList) {
                    // An existing agent is reused. Its init is repeated only if the earlier one
                    // has not finished, and loadAdSource is called whatever that init returns.
                    if (agent.getAdAgentName().equalsIgnoreCase(adAgentName)) {
                        if (!agent.isInitFinish()) {
                            agent.init(activity);
                        }
                        // 加载广告源
                        agent.loadAdSource(activity, adSourceParamInternal);
                        return;
                    }
                }

                // 没有该代理，则创建代理
                ClassLoader classLoader = LySdk.getInstance().getClassLoader();
                // Candidate classes are tried in list order. A class that fails to load, is not a
                // BaseAdAgent, or lacks getInstance has its stack trace printed and is skipped.
                for(String className : mAgentClassNameList) {
                    try {
                        Class<?> agentClass = BaseAdAgent.class;
                        Class<?> clazz = classLoader.loadClass(className);
                        if (agentClass.isAssignableFrom(clazz)) {
                            try {
                                Method getInstanceMethod = clazz.getMethod("getInstance");
                                // getInstance is static, so it is invoked with a null receiver.
                                BaseAdAgent agent = (BaseAdAgent) getInstanceMethod.invoke(null);
                                // 判断是否是该agent
                                if (agent == null || !agent.getAdAgentName().equalsIgnoreCase(adAgentName)) {
                                    continue;
                                }
                                // 插件初始化广告源
                                if (agent.init(activity)) {
                                    agent.loadAdSource(activity, adSourceParamInternal);

                                    mAgentList.add(agent);
                                }
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 设置广告位置展示广告View的回调
     * @param adPositionName 广告位置
     * @param callback 回调
     */
    public void setShowAdViewForAdPosition(String adPositionName, ShowAdCallback callback) {
        // A later call for the same position replaces the earlier callback. Storing null restores
        // default placement, because showAdView checks for null.
        mShowAdCallbackMap.put(adPositionName, callback);
    }

    /**
     * 设置广告位置支持的尺寸类型
     * @param adPositionName 广告位置
     * @param adSize 尺寸类型
     */
    public void setAdSizeForAdPosition(String adPositionName, AdSize adSize) {
        mAdSizeMap.put(adPositionName, adSize);
    }

    /**
     * 加载广告
     * @param activity Activity
     * @param adParam 广告参数
     */
    protected void loadAd(final Activity activity, final AdParam adParam) {
        // The lock only covers posting the task. The lookup and dispatch run later on the UI
        // thread, outside the lock.
        synchronized (this) {
            // 需要在UI线程执行
            LyThread.runOnUiThread(new Runnable() {
                public void run() {
                    String adAgentName = adParam.getAdAgentName();
                    String adType = adParam.getAdType();
                    final AdParamInternal adParamInternal = adParam;

                    // 设置广告尺寸
                    adParamInternal.setAdSize(mAdSizeMap.get(adParam.getAdPositionName()));
                    // 查询代理列表
                    for (BaseAdAgent agent : (List<BaseAdAgent>) (List) mAgentList) {
                        // The first agent with a matching name decides the outcome. If that agent
                        // is not yet initialized, the load fails at once instead of waiting.
                        if (agent.getAdAgentName().equalsIgnoreCase(adAgentName)) {
                            // 代理初始化完成
                            if (agent.isInitFinish()) {
                                // Types compare case-insensitively, so "Banner" goes to
                                // loadBanner. Any other type fails the load with "adType fail".
                                if ("splash".equalsIgnoreCase(adType)) {
                                    agent.loadSplash(activity, adParamInternal);
                                } else if ("banner".equalsIgnoreCase(adType)) {
                                    agent.loadBanner(activity, adParamInternal);
                                } else if ("interstitial".equalsIgnoreCase(adType)) {
                                    agent.loadInterstitial(activity, adParamInternal);
                                } else if ("video".equalsIgnoreCase(adType)) {
                                    agent.loadVideo(activity, adParamInternal);
                                } else {
                                    // 广告类型不对，回调加载失败
                                    AdError adError = new AdError(AdError.CODE_AD_LOAD_FAIL, "adType fail");
                                    adParamInternal.getAdListener().onLoadFail(adError);
                                }
                            } else {
                                // 代理初始化未完成，回调加载失败
                                AdError adError = new AdError(AdError.CODE_AD_LOAD_FAIL, "ad agent is not init finish");
                                adParamInternal.getAdListener().onLoadFail(adError);
                            }
                            return;
                        }
                    }
                    // 没有代理，回调加载失败
                    AdError adError = new AdError(AdError.CODE_AD_LOAD_FAIL, "no ad agent");
                    adParamInternal.getAdListener().onLoadFail(adError);
                }
            });
        }
    }

    /**
     * Unlike the other requests, this runs on the caller's thread and skips uninitialized agents.
     * It reports nothing when no agent matches.
     */
    protected void loadNativeAdData(final Activity activity, final NativeAdParam param, final int count) {
        synchronized (this) {
            String adSourceAgent = param.getAdSourceAgent();
            // 查询代理列表
            for (BaseAdAgent agent : (List<BaseAdAgent>) (List) mAgentList) {
                if (agent.isInitFinish() && agent.getAdAgentName().equalsIgnoreCase(adSourceAgent)) {
                    agent.loadNativeAdData(activity, param, count);
                    break;
                }
            }
        }
    }

    /**
     * 打开广告
     * @param activity Activity
     * @param adParam 广告参数
     */
    protected void openAd(final Activity activity, final AdParam adParam) {
        synchronized (this) {
            // 需要在UI线程执行
            LyThread.runOnUiThread(new Runnable() {
                public void run() {
                    String adAgentName = adParam.getAdAgentName();
                    String adType = adParam.getAdType();
                    final AdParamInternal adParamInternal = adParam;
                    // 查询代理列表
                    for (BaseAdAgent agent : (List<BaseAdAgent>) (List) mAgentList) {
                        if (agent.getAdAgentName().equalsIgnoreCase(adAgentName)) {
                            // Splash is skipped silently while the SDK reports a market jump, so
                            // neither setOpened nor any listener callback happens then.
                            if ("splash".equalsIgnoreCase(adType)) {
                                if (!LySdk.getInstance().isJumpingMarket()) {
                                    // 设置广告已展示
                                    adParam.setOpened();
                                    agent.openSplash(activity, adParamInternal);
                                }
                            } else if ("banner".equalsIgnoreCase(adType)) {
                                // 设置广告已展示
                                adParam.setOpened();
                                agent.openBanner(activity, adParamInternal);
                            } else if ("interstitial".equalsIgnoreCase(adType)) {
                                // 设置广告已展示
                                adParam.setOpened();
                                agent.openInterstitial(activity, adParamInternal);
                            } else if ("video".equalsIgnoreCase(adType)) {
                                // 设置广告已展示
                                adParam.setOpened();
                                agent.openVideo(activity, adParamInternal);
                            } else {
                                // 广告类型不对，回调加载失败
                                AdError adError = new AdError(AdError.CODE_AD_LOAD_FAIL, "adType fail");
                                // An unknown type is reported through onLoadFail with a load-fail
                                // code, even though this is a show request.
                                adParamInternal.getAdListener().onLoadFail(adError);
                            }
                            return;
                        }
                    }
                    // 没有代理，回调展示失败
                    AdError adError = new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad agent");
                    // A missing agent, by contrast, is reported as a show failure.
                    adParamInternal.getAdListener().onShowFailed(adError);
                }
            });
        }
    }

    /**
     * 关闭广告
     * @param activity Activity
     * @param adParam 广告参数
     */
    protected void closeAd(final Activity activity, final AdParam adParam) {
        synchronized (this) {
            // 需要在UI线程执行
            LyThread.runOnUiThread(new Runnable() {
                public void run() {
                    String adAgentName = adParam.getAdAgentName();
                    String adType = adParam.getAdType();
                    final AdParamInternal adParamInternal = adParam;
                    // 查询代理列表
                    for (BaseAdAgent agent : (List<BaseAdAgent>) (List) mAgentList) {
                        if (agent.getAdAgentName().equalsIgnoreCase(adAgentName)) {
                            // Only banner and interstitial have close paths. Other types find
                            // their agent and return with no callback.
                            if ("banner".equalsIgnoreCase(adType)) {
                                agent.closeBanner(activity, adParamInternal);
                            } else if ("interstitial".equalsIgnoreCase(adType)) {
                                agent.closeInterstitial(activity, adParamInternal);
                            }
                            return;
                        }
                    }
                    // 没有代理，回调展示失败
                    AdError adError = new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad agent");
                    // When no agent matches, the failure goes through onShowFailed with
                    // CODE_AD_SHOW_FAIL, the same as in openAd.
                    adParamInternal.getAdListener().onShowFailed(adError);
                }
            });
        }
    }

    /**
     * 关闭所有 BannerAd
     */
    protected void closeAllBannerAd() {
        // Every position container of the current activity is emptied, but the containers stay in
        // the map, so later banners reuse them.
        LyThread.runOnUiThread(new Runnable() {
            public void run() {
                Activity activity = LySdk.getInstance().getActivity();
                Map<String, FrameLayout> adContainerMap = mAdContainerMap.get(activity);
                if (adContainerMap != null) {
                    for (Map.Entry<String, FrameLayout> item : adContainerMap.entrySet()) {
                        FrameLayout adContainer = item.getValue();
                        if (adContainer != null) {
                            adContainer.removeAllViews();
                        }
                    }
                }
            }
        });
    }

    /**
     * 检查广告是否有效
     * @param adParam 广告
     */
    protected void checkAd(final AdParam adParam) {
        synchronized (this) {
            // 需要在UI线程执行
            LyThread.runOnUiThread(new Runnable() {
                public void run() {
                    String adAgentName = adParam.getAdAgentName();
                    adParam.getAdType();
                    final AdParam adParamInternal = adParam;
                    // 查询代理列表
                    for (BaseAdAgent agent : (List<BaseAdAgent>) (List) mAgentList) {
                        if (agent.getAdAgentName().equalsIgnoreCase(adAgentName)) {
                            // Only the first matching agent is asked, whether or not its init has
                            // finished.
                            agent.checkAd(adParamInternal);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取闪屏广告参数
     * @param id 参数ID
     * @return SplashAdParam
     */
    public SplashAdParam fetchSplashAdParam(int id) {
        // Stays null when no pending entry has the given id.
        SplashAdParam splashAdParam = null;
        synchronized (mSplashAdParamList) {
            for (Iterator<SplashAdParam> iterator = mSplashAdParamList.iterator(); iterator.hasNext(); ) {
                SplashAdParam param = iterator.next();
                if (param.getId() == id) {
                    splashAdParam = param;
                    // Removing the entry on fetch means each id can be claimed once. A second
                    // fetch for the same id returns null.
                    iterator.remove();
                    break;
                }
            }
        }
        return splashAdParam;
    }

    /**
     * 展示闪屏广告
     * @param context Context
     * @param agent 广告代理
     * @param adParam 广告参数
     * @param callback 回调
     */
    public void showSplash(Context context, BaseAdAgent agent, IAdParamInternal adParam, IShowSplashCallback callback) {
        // The entry is added before the activity starts, so fetchSplashAdParam can find it by the
        // id put in the intent.
        SplashAdParam splashAdParam = new SplashAdParam(agent, adParam, callback);
        synchronized (mSplashAdParamList) {
            mSplashAdParamList.add(splashAdParam);
            Intent intent;
            // The splash activity class is chosen to match the current screen orientation.
            if (AppUtils.isScreenLandScape(context)) {
                intent = new Intent(context, SplashAdActivityLandscape.class);
            } else {
                intent = new Intent(context, SplashAdActivityPortrait.class);
            }
            intent.putExtra("id", splashAdParam.getId());
            context.startActivity(intent);
        }

    }

    /**
     * 获取广告容器
     * @param activity Activity
     * @param adPositionName 广告位置
     * @return FrameLayout 广告容器
     */
    public FrameLayout getAdContainer(final Activity activity, String adPositionName) {
        // Containers are created on first request and cached. Each activity gets one full-screen
        // FrameLayout per position name, layered over its content in creation order.
        Map<String, FrameLayout> adContainerMap = mAdContainerMap.get(activity);
        if (adContainerMap == null) {
            adContainerMap = new HashMap<>();
            mAdContainerMap.put(activity, adContainerMap);
        }
        FrameLayout adContainer = adContainerMap.get(adPositionName);
        if (adContainer == null) {
            adContainer = new FrameLayout(activity);
            // addContentView places the container above the existing content, filling the window
            // in both dimensions.
            activity.addContentView(adContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adContainerMap.put(adPositionName, adContainer);
        }
        return adContainer;
    }

    /**
     * 展示广告View
     * @param agent 广告代理
     * @param adParamInternal 广告参数
     * @param adView 广告view
     */
    protected void showAdView(BaseAdAgent agent, final IAdParamInternal adParamInternal, View adView) {
        // A view can have only one parent, so it is detached before being handed to a callback or
        // a new container.
        if (adView.getParent() != null) {
            ((ViewGroup)adView.getParent()).removeView(adView);
        }
        final AdParam adParam = (AdParam)adParamInternal;
        // 是否有自定义回调
        final ShowAdCallback callback = mShowAdCallbackMap.get(adParam.getAdPositionName());
        // A registered callback takes over display entirely. Without one, only the banner type is
        // placed, and other types are not shown by this method.
        if (callback != null) {
            callback.onShow(adView);
        } else {
            if ("banner".equalsIgnoreCase(adParam.getAdType())) {
                Activity activity = LySdk.getInstance().getActivity();
                FrameLayout adContainer = getAdContainer(activity, adParam.getAdPositionName());

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // The banner wraps its content and sits at the bottom center of the full-size
                // container.
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;

                // Each banner view gets a fresh BannerAdView wrapper, and removeAdView relies on
                // that wrapper to find what to take out.
                BannerAdView bannerAdView = new BannerAdView(activity);
                adContainer.addView(bannerAdView, layoutParams);
                bannerAdView.addView(adView);
            }
        }
    }

    protected void removeAdView(BaseAdAgent agent, final IAdParamInternal adParamInternal, final View adView) {
        LyThread.runOnUiThread(new Runnable() {
            public void run() {
                final AdParam adParam = (AdParam)adParamInternal;
                // Views not wrapped by a BannerAdView are left alone. The instanceof test is also
                // false for a detached view whose parent is null.
                if (!(adView.getParent() instanceof BannerAdView)) {
                    return;
                }
                BannerAdView bannerAdView = (BannerAdView) adView.getParent();
                if (bannerAdView == null) {
                    return;
                }
                FrameLayout adContainer = (FrameLayout) bannerAdView.getParent();
                if (adContainer != null) {
                    // 是否有移除
                    boolean isRemove = adParam.getParamBoolean("isRemoveAdView", false);
                    if (!isRemove) {
                        // 标记移除
                        adParam.setParamBoolean("isRemoveAdView", true);

                        adContainer.removeView(bannerAdView);
                    }
                }
            }
        });
    }

    @Override
    public void activityOnDestroy(Activity activity) {
        // After the base handling, the activity's container map is dropped so the activity and its
        // views are no longer held here.
        super.activityOnDestroy(activity);
        // 移除广告容器
        mAdContainerMap.remove(activity);
    }


    public void onAgentInitFinish(BaseAdAgent agent) {

    }

    /**
     * 响应Back按钮事件
     * @return true:响应; false:不响应
     */
    public boolean onBackPressed() {
        // Every agent receives the back event, even after one has handled it. The result is true
        // if any agent returned true; for example, false, true, false gives true.
        boolean hasKill = false;
        for (BaseAdAgent agent : (List<BaseAdAgent>) (List) mAgentList) {
            if (hasKill) {
                agent.onBackPressed();
            } else {
                hasKill = agent.onBackPressed();
            }
        }
        return hasKill;
    }

    /**
     * 注册重置游戏焦点回调
     * @param runnable 回调执行
     */
    public void setOnResetGameFocus(Runnable runnable) {
        mOnResetGameFocusRunnable = runnable;
    }

    /**
     * 重置游戏焦点,在UI线程中调用
     */
    protected void resetGameFocus() {
        LyThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check runs when the task runs, so the runnable registered at that
                // moment is the one used.
                if (mOnResetGameFocusRunnable != null) {
                    mOnResetGameFocusRunnable.run();
                }
            }
        });
    }

}
