/*
 * Registers full-screen video ads under its own agent name, but sends every ad-source and
 * interstitial call to the TouTiaoVAdsAgent singleton. Ads loaded through either agent therefore
 * share the same SDK handles and the same "ttFullScreenVideoAd" key. Its init only sets up the
 * shared TouTiaoAdsAgent.
 */
package com.brirator.plugins.ads;

import android.app.Activity;

import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;

/**
 * 穿山甲(头条) 全屏视频 广告接入, 委托给 TouTiaoVAdsAgent
 */
public class TouTiaoVExpressAdsAgent extends BaseAdAgent {
    public static final String TAG = "TouTiaoAdsAgent";
    public static final String AGENTNAME = "TouTiaoVExpress";

    public static TouTiaoVExpressAdsAgent getInstance() {
        if (mInstance == null) {
            mInstance = new TouTiaoVExpressAdsAgent();
        }
        return mInstance;
    }

    private static TouTiaoVExpressAdsAgent mInstance = null;

    @Override
    public String getAdAgentName() {
        return AGENTNAME;
    }

    /**
     * Returns true at once if already initialized; otherwise initializes the shared SDK agent and
     * calls onInitFinish, and returns true.
     */
    @Override
    public boolean init(final Activity context) {
        if (mIsInited) {
            return true;
        }

        TouTiaoAdsAgent.getInstance().init(context);
        onInitFinish();

        return true;
    }

    @Override
    protected void loadAdSource(final Activity context, final IAdSourceParamInternal param) {
        // Calling TouTiaoVAdsAgent's protected methods works because both classes are in the same
        // package. The same param object is passed through, so stored ads stay where the video
        // agent expects them.
        TouTiaoVAdsAgent.getInstance().loadAdSource(context, param);
    }

    @Override
    protected void loadInterstitial(final Activity context, final IAdParamInternal param) {
        TouTiaoVAdsAgent.getInstance().loadInterstitial(context, param);
    }

    @Override
    protected void openInterstitial(Activity context, IAdParamInternal param) {
        TouTiaoVAdsAgent.getInstance().openInterstitial(context, param);
    }

    @Override
    protected void closeInterstitial(final Activity context, final IAdParamInternal param) {
        TouTiaoVAdsAgent.getInstance().closeInterstitial(context, param);
    }
}
