/*
 * Registers a separate agent, "GDTTwoV", that shares SDK setup with GDTAdsAgent and forwards each
 * interstitial call to the GDTTwoAdsAgent singleton. The ad object is kept in the ad param under
 * "interstitialAd", not in either agent, so the delegated calls work on the same param this agent
 * received. Banner methods are not overridden here.
 */
package com.brirator.plugins.ads;

import android.app.Activity;

import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;

public class GDTTwoVAdsAgent extends BaseAdAgent {

    /**
     * Created on the first getInstance call; every later call returns the same object.
     */
    private static GDTTwoVAdsAgent mInstance;
    public static final String TAG = "GDTAdsAgent";
    public static final String AGENTNAME = "GDTTwoV";

    // 单例
    public static GDTTwoVAdsAgent getInstance() {
        if (mInstance == null) {
            mInstance = new GDTTwoVAdsAgent();
        }
        return mInstance;
    }

    @Override
    public boolean init(Activity activity) {
        // Repeat calls return at once once the base class reports the agent as initialised.
        if (mIsInited) {
            return true;
        }

        GDTAdsAgent.getInstance().init(activity);
        onInitFinish();

        return true;
    }

    @Override
    protected void loadAdSource(final Activity activity, IAdSourceParamInternal adSourceParamInternal) {
        // The boolean result is ignored; GDTTwoAdsAgent.loadInterstitial checks setup again
        // itself.
        initSdk(activity, adSourceParamInternal.getAppId());
    }

    protected boolean initSdk(Activity activity, String appId) {
        return GDTAdsAgent.getInstance().initSdk(activity, appId);
    }

    // 插屏逻辑委托给 GDTTwoAdsAgent
    @Override
    protected void loadInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        // These protected methods can be called because GDTTwoAdsAgent is in the same package.
        GDTTwoAdsAgent.getInstance().loadInterstitial(activity, adParamInternal);
    }

    @Override
    protected void openInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        GDTTwoAdsAgent.getInstance().openInterstitial(activity, adParamInternal);
    }

    @Override
    protected void closeInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        GDTTwoAdsAgent.getInstance().closeInterstitial(activity, adParamInternal);
    }

    @Override
    public String getAdAgentName() {
        return AGENTNAME;
    }
}
