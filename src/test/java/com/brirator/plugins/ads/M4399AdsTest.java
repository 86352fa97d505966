package com.brirator.plugins.ads;

import static cn.m4399.ad.AdSdkTesting.await;
import static com.brirator.framework.SdkTest.find;
import static com.brirator.plugins.ads.MintegralAdsTest.dialogView;
import static com.brirator.plugins.ads.MintegralAdsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.brirator.framework.LyStartActivity;
import com.brirator.framework.ads.JniAdManager;
import com.brirator.framework.ads.internal.BannerAdView;
import com.brirator.framework.ads.internal.SplashAdActivity;
import com.brirator.framework.ads.internal.SplashAdActivityPortrait;
import com.brirator.plugins.ads.m4399.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import standin.Engine;
import standin.StandInServer;

/** The Ad4399 agent through JniAdManager over the ad aggregation SDK, configured by stubs/server/data/adunion/demo.json. */
@RunWith(RobolectricTestRunner.class)
public class M4399AdsTest {
    Activity activity;

    /**
     * Builds the engine's map for an Ad4399 ad or ad source. With a null type and position id it
     * is the source map that initAdSource takes, as demo uses. The position name is fixed to
     * "home", the name every openAd call here passes.
     */
    static HashMap<String, Object> ad(String type, String positionId, String appId) {
        HashMap<String, Object> ad = new HashMap<>();
        ad.put("adAgentName", "Ad4399");
        ad.put("adType", type);
        ad.put("adPositionName", "home");
        ad.put("adPlacementId", positionId);
        ad.put("appId", appId);
        return ad;
    }

    static List<String> received() {
        return Engine.received();
    }

    @Before
    public void launch() throws Exception {
        StandInServer.start();
        // The banners queued by an earlier test are gone with its activity.
        Field banners = Banner.class.getDeclaredField("sBannerList");
        banners.setAccessible(true);
        ((List<?>) banners.get(null)).clear();
        activity = Robolectric.buildActivity(LyStartActivity.class).setup().get();
        // Cleared after the activity starts, so any callback from the launch does not count toward
        // the assertions.
        Engine.clear();
    }

    /** Brings the agent back, its SDK started for the demo app (a no-op once the SDK is up for it). */
    static void demo() {
        JniAdManager.initAdSource(ad(null, null, "demo"));
    }

    @Test
    public void initAdSourceQueuesLoadsUntilTheSdkAnswersThenFailsOrReleasesThem() throws Exception {
        // The test expects "nosuch" to be rejected. Nothing is reported right after the load,
        // because it waits behind the init. Once the SDK answers, the load fails with code 1001.
        JniAdManager.initAdSource(ad(null, null, "nosuch"));
        JniAdManager.loadAd(1, ad("interstitial", "interstitial-1", "nosuch"));
        assertTrue(received().isEmpty());
        await(() -> !received().isEmpty());

        // With the demo app the record still holds only load 1's failure right after loadAd, so
        // load 2 is reported only later.
        JniAdManager.initAdSource(ad(null, null, "demo"));
        JniAdManager.loadAd(2, ad("interstitial", "interstitial-1", "demo"));
        assertEquals(1, received().size());
        await(() -> received().size() == 2);

        assertEquals(Arrays.asList("nativeAdParamOnLoadFail(1,1001,初始化错误,null,null)", "nativeAdParamOnLoadSuccess(2)"), received());
    }

    @Test
    public void splashShowsInTheSplashActivityUntilSkipped() throws Exception {
        demo();
        JniAdManager.loadAd(1, ad("splash", "splash-1", "demo"));
        JniAdManager.openAd(1, "home");
        // openAd starts the splash host by intent. Robolectric does not launch started activities,
        // so the test builds the portrait host from that intent itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SplashAdActivity host = Robolectric.buildActivity(SplashAdActivityPortrait.class, intent).setup().get();
        await(() -> received().contains("nativeAdParamOnShowSuccess(1)"));
        // The close-tagged view in the host's root layout skips the splash. idle then runs the
        // posted finish and the closed report.
        host.getRootLayout().findViewWithTag("close").performClick();
        idle();

        assertTrue(host.isFinishing());
        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowSuccess(1)", "nativeAdParamOnClosed(1)"), received());
    }

    @Test
    public void bannersLoadOneAtATimeTheNextAfterAClose() throws Exception {
        demo();
        JniAdManager.loadAd(1, ad("banner", "banner-1", "demo"));
        // A second load on the same position. The test expects it to stay unanswered until the
        // first banner is closed.
        JniAdManager.loadAd(2, ad("banner", "banner-1", "demo"));
        await(() -> received().contains("nativeAdParamOnLoadSuccess(1)"));
        JniAdManager.openAd(1, "home");
        idle();
        // Load 2 has not reported at this point: only ad 1's load and show are recorded.
        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowSuccess(1)"), received());
        // find searches the decor view for the BannerAdView that openAd added.
        BannerAdView banner = find(activity.getWindow().getDecorView(), BannerAdView.class);
        banner.findViewWithTag("close").performClick();
        await(() -> received().contains("nativeAdParamOnLoadSuccess(2)"));

        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowSuccess(1)", "nativeAdParamOnClosed(1)",
                "nativeAdParamOnLoadSuccess(2)"), received());
    }

    @Test
    public void interstitialIsLoadedClickedAndClosed() throws Exception {
        demo();
        JniAdManager.loadAd(1, ad("interstitial", "interstitial-1", "demo"));
        await(() -> received().contains("nativeAdParamOnLoadSuccess(1)"));
        JniAdManager.openAd(1, "home");
        idle();
        // The expected list has no show report for this interstitial, only the load, the click on
        // the "ad" view and the close.
        dialogView().findViewWithTag("ad").performClick();
        dialogView().findViewWithTag("close").performClick();
        idle();

        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnClicked(1)", "nativeAdParamOnClosed(1)"), received());
    }

    @Test
    public void rewardedVideoPlayedToItsEndRewardsTheEngine() throws Exception {
        demo();
        JniAdManager.loadAd(1, ad("video", "video-1", "demo"));
        await(() -> received().contains("nativeAdParamOnLoadSuccess(1)"));
        JniAdManager.openAd(1, "home");
        idle();
        View player = dialogView();
        // Calls the video's completion listener directly, standing for the end of playback. The
        // close button found in the player is then clicked.
        shadowOf(find(player, VideoView.class)).getOnCompletionListener().onCompletion(null);
        find(player, Button.class).performClick();
        // After the close the SDK loads the position again, which the agent reports for the same id.
        await(() -> received().size() == 5);

        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowSuccess(1)", "nativeAdParamOnReward(1)",
                "nativeAdParamOnClosed(1)", "nativeAdParamOnLoadSuccess(1)"), received());
    }
}
