package com.brirator.plugins.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.brirator.framework.SdkTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brirator.framework.LyStartActivity;
import com.brirator.framework.ads.JniAdManager;
import com.brirator.framework.ads.internal.BannerAdView;
import com.brirator.framework.plugins.MintegralAds.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;

import standin.Engine;

/** The Mintegral agents driven through JniAdManager as the engine drives them, over the Mintegral stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MintegralAdsTest {
    /**
     * The host activity from launch; banner views are searched for in its decor view.
     */
    Activity activity;

    /** The engine's map of an ad or ad source; unit ids are new per test (the SDK wrappers live for the JVM). */
    static HashMap<String, Object> ad(String agent, String type, String unitId) {
        // The fourth argument becomes the app id. A test that needs a different one, such as the
        // empty id in the init test, overwrites appId in the returned map.
        return GDTAdsTest.ad(agent, type, unitId, "mtg-app");
    }

    static void idle() {
        // Runs the tasks due on the main looper, so callbacks the agents post are recorded before
        // the next check.
        shadowOf(getMainLooper()).idle();
    }

    static View dialogView() {
        // Only the most recent dialog is returned, so after a second dialog opens, this gives that
        // one.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(LyStartActivity.class).setup().get();
        Engine.clear();
    }

    @Test
    public void initAdSourceBringsTheAgentsBackOnOneSdkInit() {
        // This load comes before any initAdSource for the unit, and the test expects it to fail
        // with code 3001 and "no ad agent".
        JniAdManager.loadAd(1, ad("Mintegral", "interstitial", "mtg-init"));
        idle();
        // Both agents are initialised on the same app id, and the test name expects a single SDK
        // init for them.
        for (String agent : new String[]{"Mintegral", "MintegralV"}) {
            JniAdManager.initAdSource(ad(agent, null, null));
        }
        JniAdManager.loadAd(2, ad("Mintegral", "interstitial", "mtg-init"));
        JniAdManager.loadAd(3, ad("MintegralV", "interstitial", "mtg-init-v"));
        HashMap<String, Object> noApp = ad("Mintegral", "interstitial", "mtg-init");
        // An empty appId on an otherwise valid load, which the test expects to fail with code
        // 1001.
        noApp.put("appId", "");
        JniAdManager.loadAd(4, noApp);
        idle();

        // Load 4's failure comes before the successes of loads 2 and 3 although it was made after
        // them, so the empty-app failure is reported before the other loads complete.
        assertEquals(Arrays.asList("nativeAdParamOnLoadFail(1,3001,no ad agent,null,null)",
                "nativeAdParamOnLoadFail(4,1001,初始化错误,null,null)",
                "nativeAdParamOnLoadSuccess(2)", "nativeAdParamOnLoadSuccess(3)"), Engine.received());
    }

    @Test
    public void nativeBannerShowsItsTitleInTheBottomBannerViewAndCloses() {
        JniAdManager.initAdSource(ad("MintegralNative", null, null));
        JniAdManager.loadAd(1, ad("MintegralNative", "banner", "mtg-banner"));
        idle();
        JniAdManager.openAd(1, "home");
        idle();
        BannerAdView banner = find(activity.getWindow().getDecorView(), BannerAdView.class);
        // The banner is placed at the bottom centre of its FrameLayout parent.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals("Mintegral stand-in app 1", ((TextView) banner.findViewById(R.id.title_tv)).getText().toString());
        banner.findViewById(R.id.mintegral_native_banner_root).performClick();
        banner.findViewById(R.id.close).performClick();
        idle();

        // A null parent shows that the close removed the banner from the activity's view tree.
        assertEquals(null, banner.getParent());
        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowSuccess(1)",
                "nativeAdParamOnClicked(1)", "nativeAdParamOnClosed(1)"), Engine.received());
    }

    @Test
    public void interstitialIsLoadedShownClickedAndClosed() {
        JniAdManager.initAdSource(ad("Mintegral", null, null));
        JniAdManager.loadAd(1, ad("Mintegral", "interstitial", "mtg-interstitial"));
        JniAdManager.loadAd(2, ad("Mintegral", "interstitial", "nofill-mtg"));
        idle();
        JniAdManager.openAd(1, "home");
        idle();
        dialogView().findViewWithTag("ad").performClick();
        dialogView().findViewWithTag("close").performClick();
        idle();

        // Load 2's failure is recorded between load 1's success and its show.
        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnLoadFail(2,3001,加载广告失败,null,no ad fill)",
                "nativeAdParamOnShowSuccess(1)", "nativeAdParamOnClicked(1)", "nativeAdParamOnClosed(1)"), Engine.received());
    }

    @Test
    public void nativeInterstitialIsShownClickedAndClosed() {
        JniAdManager.initAdSource(ad("MintegralNative", null, null));
        JniAdManager.loadAd(1, ad("MintegralNative", "interstitial", "mtg-native"));
        idle();
        JniAdManager.openAd(1, "home");
        idle();
        assertEquals("Mintegral stand-in app 1", ((TextView) dialogView().findViewById(R.id.mintegral_interstitial_iv_app_name)).getText().toString());
        dialogView().findViewById(R.id.mintegral_native_interstitial_root).performClick();
        dialogView().findViewById(R.id.mintegral_interstitial_rl_close).performClick();
        idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowSuccess(1)",
                "nativeAdParamOnClicked(1)", "nativeAdParamOnClosed(1)"), Engine.received());
    }

    @Test
    public void nativeVideoInterstitialShowsItsVideoAndRatingAndCloses() {
        JniAdManager.initAdSource(ad("MintegralNativeV", null, null));
        JniAdManager.loadAd(1, ad("MintegralNativeV", "interstitial", "mtg-native-video"));
        idle();
        JniAdManager.openAd(1, "home");
        idle();
        assertEquals("Mintegral stand-in app 1", ((TextView) dialogView().findViewById(R.id.mintegral_feeds_app_name)).getText().toString());
        // The rating view holds five child views.
        assertEquals(5, ((ViewGroup) dialogView().findViewById(R.id.mintegral_feeds_star)).getChildCount());
        dialogView().findViewById(R.id.mintegral_feeds_ll_root).performClick();
        dialogView().findViewById(R.id.mintegral_interstitial_rl_close).performClick();
        idle();

        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowSuccess(1)",
                "nativeAdParamOnClicked(1)", "nativeAdParamOnClosed(1)"), Engine.received());
    }

    @Test
    public void interstitialVideoPlayedToItsEndRewardsAndCloses() {
        JniAdManager.initAdSource(ad("MintegralV", null, null));
        JniAdManager.loadAd(1, ad("MintegralV", "interstitial", "mtg-interstitial-video"));
        idle();
        JniAdManager.openAd(1, "home");
        idle();
        // Only the close is tapped, yet the test expects the reward before the close.
        dialogView().findViewWithTag("close").performClick();
        idle();

        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowSuccess(1)",
                "nativeAdParamOnReward(1)", "nativeAdParamOnClosed(1)"), Engine.received());
    }

    @Test
    public void aReadyVideoClosedUnshownGoesToTheNextLoadOfItsUnit() {
        JniAdManager.initAdSource(ad("MintegralV", null, null));
        // Two loads on the same unit id before the looper runs; both report success.
        JniAdManager.loadAd(1, ad("MintegralV", "interstitial", "mtg-handed-on"));
        JniAdManager.loadAd(2, ad("MintegralV", "interstitial", "mtg-handed-on"));
        idle();
        // Closing the unshown ad 1 reports its close. Per the test name, its ready video goes to
        // load 2.
        JniAdManager.closeAd(1);
        idle();

        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnLoadSuccess(2)",
                "nativeAdParamOnClosed(1)"), Engine.received());
    }

    @Test
    public void rewardedVideoRewardsOnlyAClosePlayedToTheEnd() {
        JniAdManager.initAdSource(ad("Mintegral", null, null));
        JniAdManager.loadAd(1, ad("Mintegral", "video", "mtg-video"));
        idle();
        // The loop below runs tasks one at a time, up to ten, only until the show is reported. The
        // dialog is then dismissed before the video ends, whereas idle would let it play out.
        JniAdManager.openAd(1, "home");
        // up to the show only: dismissed before the video ends, it is skipped
        for (int i = 0; i < 10 && !Engine.received().contains("nativeAdParamOnShowSuccess(1)"); i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        // Dismissed early, ad 1 reports its close with no reward.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        JniAdManager.loadAd(2, ad("Mintegral", "video", "mtg-video"));
        idle();
        JniAdManager.openAd(2, "home");
        idle();
        // Ad 2 is closed through its close mark after idle has let it play, and only ad 2 earns a
        // reward in the expected list.
        dialogView().findViewWithTag("close").performClick();
        idle();

        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowSuccess(1)", "nativeAdParamOnClosed(1)",
                "nativeAdParamOnLoadSuccess(2)", "nativeAdParamOnShowSuccess(2)", "nativeAdParamOnReward(2)",
                "nativeAdParamOnClosed(2)"), Engine.received());
    }
}
