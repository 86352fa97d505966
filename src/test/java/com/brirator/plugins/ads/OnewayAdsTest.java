package com.brirator.plugins.ads;

import static cn.m4399.ad.AdSdkTesting.await;
import static com.brirator.plugins.ads.MintegralAdsTest.idle;
import static org.junit.Assert.assertEquals;

import com.brirator.framework.LyStartActivity;
import com.brirator.framework.ads.JniAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

import standin.Engine;
import standin.StandInServer;

/**
 * The Oneway agents through JniAdManager over the mobi.oneway.export shell and its plugin stand-in.
 * The shell passes on only onAdFinish and onSdkError (README), so a load succeeds only when the
 * plugin's ad is ready as it is asked for, and no show, click or close comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class OnewayAdsTest {

    static HashMap<String, Object> ad(String agent, String type, String publishId) {
        HashMap<String, Object> ad = new HashMap<>();
        ad.put("adAgentName", agent);
        ad.put("adType", type);
        ad.put("adPositionName", "home");
        ad.put("adPlacementId", "oneway");
        ad.put("appId", publishId);
        return ad;
    }

    @Before
    public void launch() throws Exception {
        StandInServer.start();
        Robolectric.buildActivity(LyStartActivity.class).setup();
        Engine.clear();
    }

    @Test
    public void initAdSourceConfiguresTheShellWithThePublishIdAndItsReadyAdLoads() throws Exception {
        JniAdManager.initAdSource(ad("OnewayV", null, "oneway-current"));
        await(() -> StandInServer.received().stream().anyMatch(r -> r.path.equals("/sdkConfig")
                && "oneway-current".equals(r.param("publishId"))));
        idle();
        JniAdManager.loadAd(1, ad("OnewayV", "interstitial", "oneway-current"));
        idle();

        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(1)"), Engine.received());
    }

    @Test
    public void theSdkErrorOfALoadReachesTheEngine() {
        JniAdManager.initAdSource(ad("Oneway", null, "nofill-oneway"));
        JniAdManager.loadAd(1, ad("Oneway", "video", "nofill-oneway"));
        idle();

        assertEquals(Arrays.asList("nativeAdParamOnLoadFail(1,3001,加载广告失败,NO_FILL,no ad fill)"), Engine.received());
    }
}
