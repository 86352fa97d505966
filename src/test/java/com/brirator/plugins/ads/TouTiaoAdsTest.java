package com.brirator.plugins.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brirator.framework.LyStartActivity;
import com.brirator.framework.ads.JniAdManager;
import com.brirator.framework.ads.internal.SplashAdActivityPortrait;
import com.brirator.framework.plugins.TouTiaoAds.R;
import com.brirator.plugins.ads.ttads.DislikeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import standin.Engine;

/** The TouTiao agents, driven through JniAdManager as the engine drives them. */
@RunWith(RobolectricTestRunner.class)
public class TouTiaoAdsTest {
    /**
     * The host activity from launch; splash intents are taken from it, and banners are searched
     * for in its decor view.
     */
    Activity activity;

    static HashMap<String, Object> ad(String agent, String type, String placementId) {
        // Uses "tt-app" as the app id; the init test overwrites it on each source map.
        return GDTAdsTest.ad(agent, type, placementId, "tt-app");
    }

    /** Brings the agent back, as the engine does after each boot. */
    static void initAgent(String agent) {
        // A null type and placement make this a source map for initAdSource.
        JniAdManager.initAdSource(ad(agent, null, null));
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Loads and opens ad id of the agent; what the engine received so far is returned and cleared. */
    static List<String> loadAndOpen(int id, String agent, String type, String placementId) {
        // The agent is initialised before every load, because several tests call loadAndOpen with
        // different agents in turn.
        initAgent(agent);
        JniAdManager.loadAd(id, ad(agent, type, placementId));
        idle();
        JniAdManager.openAd(id, "home");
        idle();
        // Because received clears the record, callbacks after this point start from an empty list.
        return received();
    }

    static List<String> received() {
        // Copied before Engine.clear, so the returned list still holds the callbacks after the
        // record is emptied.
        List<String> received = new ArrayList<>(Engine.received());
        Engine.clear();
        return received;
    }

    static View decor(Dialog dialog) {
        // The dialog window's decor view, where the tagged "ad" and "close" views are found.
        return dialog.getWindow().getDecorView();
    }

    static void tap(View view) {
        // Idling after the click lets the callbacks the click posts reach the record before the
        // next assertion.
        view.performClick();
        idle();
    }

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(LyStartActivity.class).setup().get();
        Engine.clear();
    }

    @Test
    public void initAdSourceInitialisesTheSdkOncePerAppIdWithTheAppName() {
        // Three app ids over two agents make six initAdSource calls. The expected log has two
        // inits, one for each distinct app id, so the second "tt-once" and the second agent add
        // none.
        for (String appId : new String[]{"tt-once", "tt-once", "tt-other"}) {
            for (String agent : new String[]{"TouTiao", "TouTiaoFeed"}) {
                HashMap<String, Object> source = ad(agent, null, null);
                source.put("appId", appId);
                JniAdManager.initAdSource(source);
            }
        }
        List<String> inits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TTAdSdk")) {
            inits.add(item.msg);
        }
        // The second field of each logged init is the app name the SDK is given.
        assertEquals(Arrays.asList("init(tt-once,Back end)", "init(tt-other,Back end)"), inits);
    }

    @Test
    public void sdkSplashShowsInTheHostAndEndsWhenItsTimeIsOver() {
        initAgent("TouTiao");
        JniAdManager.loadAd(1, ad("TouTiao", "splash", "splash-1"));
        JniAdManager.openAd(1, "home");
        idle();
        // openAd starts the splash host by intent, and the test builds the portrait host from that
        // intent itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<SplashAdActivityPortrait> host = Robolectric.buildActivity(SplashAdActivityPortrait.class, intent).setup();
        idle();
        tap(host.get().getRootLayout().findViewWithTag("ad"));
        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowSuccess(1)", "nativeAdParamOnClicked(1)"), received());

        // Five seconds of looper time let the SDK splash's time run out. The host then finishes,
        // and only the close is reported.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(host.get().isFinishing());
        assertEquals(Arrays.asList("nativeAdParamOnClosed(1)"), received());
    }

    @Test
    public void nativeSplashCountsDownAndClosesAtItsEnd() {
        initAgent("TouTiaoNative");
        JniAdManager.loadAd(2, ad("TouTiaoNative", "splash", "splash-2"));
        JniAdManager.openAd(2, "home");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<SplashAdActivityPortrait> host = Robolectric.buildActivity(SplashAdActivityPortrait.class, intent).setup();
        idle();
        FrameLayout root = host.get().getRootLayout();
        assertEquals("TouTiao stand-in native ad 1", ((TextView) root.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Back end", ((TextView) root.findViewById(R.id.app_title)).getText().toString());
        TextView skip = root.findViewById(R.id.skip_view);
        // The skip label counts down from 5 to 3 after two seconds of looper time. Three more
        // seconds end the splash and finish the host.
        assertEquals("跳过5s", skip.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("跳过3s", skip.getText().toString());
        tap(root.findViewById(R.id.ad_view));
        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(2)", "nativeAdParamOnShowSuccess(2)", "nativeAdParamOnClicked(2)"), received());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(host.get().isFinishing());
        assertEquals(Arrays.asList("nativeAdParamOnClosed(2)"), received());
    }

    @Test
    public void bannersShowAtTheBottomReportClicksAndCloseByTheirMark() {
        View decor = activity.getWindow().getDecorView();

        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(3)", "nativeAdParamOnShowSuccess(3)"),
                loadAndOpen(3, "TouTiao", "banner", "banner-3"));
        // The banner is tapped on its ad and then closed by its mark. The null lookup afterwards
        // shows the view was removed from the decor.
        tap(decor.findViewWithTag("ad"));
        tap(decor.findViewWithTag("close"));
        assertNull(decor.findViewWithTag("ad"));
        assertEquals(Arrays.asList("nativeAdParamOnClicked(3)", "nativeAdParamOnClosed(3)"), received());

        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(4)", "nativeAdParamOnShowSuccess(4)"),
                loadAndOpen(4, "TouTiaoNative", "banner", "banner-4"));
        // In the native banner the close mark is iv_close. Tapping its parent counts as the ad
        // click.
        View close = decor.findViewById(R.id.iv_close);
        assertEquals("TouTiao stand-in native ad 1", ((TextView) decor.findViewById(R.id.tv_title)).getText().toString());
        tap((View) close.getParent());
        tap(close);
        assertNull(decor.findViewById(R.id.iv_close));
        assertEquals(Arrays.asList("nativeAdParamOnClicked(4)", "nativeAdParamOnClosed(4)"), received());

        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(5)", "nativeAdParamOnShowSuccess(5)"),
                loadAndOpen(5, "TouTiaoNativeExpress", "banner", "banner-5"));
        tap(decor.findViewWithTag("ad"));
        tap(decor.findViewWithTag("close"));
        assertNull(decor.findViewWithTag("ad"));
        assertEquals(Arrays.asList("nativeAdParamOnClicked(5)", "nativeAdParamOnClosed(5)"), received());
    }

    @Test
    public void sdkInterstitialOfADownloadAdToastsTheDownload() {
        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(6)", "nativeAdParamOnShowSuccess(6)"),
                loadAndOpen(6, "TouTiao", "interstitial", "download-6"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(decor(dialog).findViewWithTag("ad"));
        // Clicking a download ad shows a toast with the ad's title and a size, and the test checks
        // its exact text.
        assertEquals("下载完成：TouTiao stand-in interstitial 1 0 B", ShadowToast.getTextOfLatestToast());
        tap(decor(dialog).findViewWithTag("close"));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("nativeAdParamOnClicked(6)", "nativeAdParamOnClosed(6)"), received());
    }

    @Test
    public void nativeInterstitialShowsTheAdAndClosesByItsMark() {
        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(7)", "nativeAdParamOnShowSuccess(7)"),
                loadAndOpen(7, "TouTiaoNative", "interstitial", "interstitial-7"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("TouTiao stand-in native ad 1", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // The close mark's parent is the ad body. Tapping it reports a click, and tapping the mark
        // itself reports the close.
        tap((View) dialog.findViewById(R.id.close).getParent());
        tap(dialog.findViewById(R.id.close));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("nativeAdParamOnClicked(7)", "nativeAdParamOnClosed(7)"), received());
    }

    @Test
    public void expressInterstitialClosesThroughItsDislike() {
        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(8)", "nativeAdParamOnShowSuccess(8)"),
                loadAndOpen(8, "TouTiaoNativeExpress", "interstitial", "interstitial-8"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(decor(dialog).findViewWithTag("ad"));
        // Here the close tag closes the dialog directly, unlike the feed express interstitial,
        // whose close opens a dislike dialog first.
        tap(decor(dialog).findViewWithTag("close"));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("nativeAdParamOnClicked(8)", "nativeAdParamOnClosed(8)"), received());
    }

    @Test
    public void expressInterstitialLeftByBackReportsItsClose() {
        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(13)", "nativeAdParamOnShowSuccess(13)"),
                loadAndOpen(13, "TouTiaoNativeExpress", "interstitial", "interstitial-13"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A back press dismisses the dialog and reports only the close, with no click.
        dialog.onBackPressed();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("nativeAdParamOnClosed(13)"), received());
    }

    @Test
    public void feedInterstitialPicksItsLayoutByImageModeAndItsDislikeClosesIt() {
        // The assertions tie each mode to a layout: 2 and 16 a fixed-width image, 3 a full-width
        // image, 4 a third image view, 5 a video container with one child. Mode 16 alone lacks the
        // stop button. The ids run from 20 to 24.
        int[] modes = {2, 3, 4, 5, 16};
        for (int i = 0; i < modes.length; i++) {
            int id = 20 + i;
            assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(" + id + ")", "nativeAdParamOnShowSuccess(" + id + ")"),
                    loadAndOpen(id, "TouTiaoFeed", "interstitial", "feed-mode" + modes[i]));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("TouTiao stand-in feed ad 1", ((TextView) dialog.findViewById(R.id.tv_listitem_ad_title)).getText().toString());
            View image = dialog.findViewById(R.id.iv_listitem_image);
            View video = dialog.findViewById(R.id.iv_listitem_video);
            // MATCH_PARENT is -1, so for mode 3's full-width image the width > 0 check is false
            // and only the next assertion holds.
            assertEquals(modes[i] == 2 || modes[i] == 16, image != null && image.getLayoutParams().width > 0);
            assertEquals(modes[i] == 3, image != null && image.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT);
            assertEquals(modes[i] == 4, dialog.findViewById(R.id.iv_listitem_image3) != null);
            assertEquals(modes[i] == 5, video != null && ((ViewGroup) video).getChildCount() == 1);
            assertEquals(modes[i] == 16, dialog.findViewById(R.id.btn_listitem_stop) == null);

            // The dislike mark closes the dialog at once and reports the close alone.
            tap(dialog.findViewById(R.id.iv_listitem_dislike));
            assertFalse(dialog.isShowing());
            assertEquals(Arrays.asList("nativeAdParamOnClosed(" + id + ")"), received());
        }

        // an image mode with no layout loads nothing, and nothing shows
        assertEquals(Arrays.asList("nativeAdParamOnLoadFail(26,3003,init view null,null,null)", "nativeAdParamOnShowFailed(26,3003,not inited,null,null)"),
                loadAndOpen(26, "TouTiaoFeed", "interstitial", "feed-mode15"));
    }

    @Test
    public void feedExpressInterstitialClosesThroughTheDislikeDialog() {
        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(9)", "nativeAdParamOnShowSuccess(9)"),
                loadAndOpen(9, "TouTiaoFeedExpress", "interstitial", "feed-9"));
        Dialog interstitial = ShadowDialog.getLatestDialog();
        // The close mark opens a DislikeDialog on top. The interstitial stays up and nothing is
        // reported until a reason is picked.
        tap(decor(interstitial).findViewWithTag("close"));
        DislikeDialog dislike = (DislikeDialog) ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        assertEquals(Arrays.asList(), received());

        ViewGroup words = (ViewGroup) dislike.findViewById(android.R.id.content);
        // The dislike content holds one group whose second child is the "Seen it too often"
        // reason. Tapping it closes both dialogs and reports a single close.
        words = (ViewGroup) words.getChildAt(0);
        assertEquals("Seen it too often", ((TextView) words.getChildAt(1)).getText().toString());
        tap(words.getChildAt(1));
        assertFalse(dislike.isShowing());
        assertFalse(interstitial.isShowing());
        assertEquals(Arrays.asList("nativeAdParamOnClosed(9)"), received());
    }

    @Test
    public void fullScreenVideoPlayedToItsEndGivesTheReward() {
        int id = 10;
        // Two agents, with ids 10 and 11. The reward is already reported when loadAndOpen returns,
        // and only the dismiss adds the close.
        for (String agent : new String[]{"TouTiaoV", "TouTiaoVExpress"}) {
            assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(" + id + ")", "nativeAdParamOnShowSuccess(" + id + ")", "nativeAdParamOnReward(" + id + ")"),
                    loadAndOpen(id, agent, "interstitial", "video-" + id));
            ShadowDialog.getLatestDialog().dismiss();
            idle();
            assertEquals(Arrays.asList("nativeAdParamOnClosed(" + id + ")"), received());
            id++;
        }
    }

    @Test
    public void rewardedVideoIsLoadedShownRewardedAndClosed() {
        assertEquals(Arrays.asList("nativeAdParamOnLoadSuccess(12)", "nativeAdParamOnShowSuccess(12)", "nativeAdParamOnReward(12)"),
                loadAndOpen(12, "TouTiao", "video", "reward-12"));
        // Dismissing the dialog is what reports the close; the reward came before it, during the
        // show.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(Arrays.asList("nativeAdParamOnClosed(12)"), received());
    }

    @Test
    public void aLoadErrorReachesTheEngineWithTheSdksCodeAndMessage() {
        // Four agent and type pairs, with ids 30 to 33 and placements "nofill-0" to "nofill-3".
        // Each expected failure carries the fixed 3001 code and then the SDK's own code, 404, and
        // its message "no ad fill".
        String[][] loads = {{"TouTiao", "interstitial"}, {"TouTiao", "video"}, {"TouTiaoNative", "banner"}, {"TouTiaoFeed", "interstitial"}};
        for (int i = 0; i < loads.length; i++) {
            initAgent(loads[i][0]);
            JniAdManager.loadAd(30 + i, ad(loads[i][0], loads[i][1], "nofill-" + i));
            idle();
            assertEquals(Arrays.asList("nativeAdParamOnLoadFail(" + (30 + i) + ",3001,加载广告失败,404,no ad fill)"), received());
        }
    }
}
