/*
 * Robolectric tests that drive the GDT, GDTTwo, GDTTwoV, GDTNative, GDTNativeExpress and
 * GDTNativeV agents through JniAdManager and check, in order, the calls that reach standin.Engine.
 * Each test begins with GDTAdsAgent's singleton cleared, NEEDED granted and a fresh
 * LyStartActivity, then clears the Engine record. The helpers share one pattern: load inits the ad
 * source and then loads, and open, tap and idle each drain the main looper afterwards, so
 * callbacks posted there are counted before any assertion. Placement ids beginning with "nofill"
 * are the ones the tests expect to fail with no fill.
 */
package com.brirator.plugins.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirator.framework.LyStartActivity;
import com.brirator.framework.ads.JniAdManager;
import com.brirator.framework.ads.internal.BannerAdView;
import com.brirator.framework.ads.internal.NativeSplashActivityPortrait;
import com.brirator.framework.ads.internal.SplashAdActivityPortrait;
import com.brirator.framework.plugins.GDTAds.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import standin.Engine;

/** The GDT agents driven through JniAdManager as the engine drives them, against the GDT stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GDTAdsTest {
    /**
     * Granted before each test and denied only in the permission test.
     */
    static final String[] NEEDED = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    Activity activity;

    @Before
    public void launch() throws Exception {
        // As in a new process, GDTAdsAgent (which keeps the video being shown) is made afresh by the ad source's init.
        Field instance = GDTAdsAgent.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Granted before the activity is set up, so the launch already has them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NEEDED);
        activity = Robolectric.buildActivity(LyStartActivity.class).setup().get();
        // Drops whatever the launch sent, leaving each test's record empty.
        Engine.clear();
    }

    /**
     * A null type or placement id, as load passes to initAdSource, is stored as a null value, so
     * the key is still present.
     */
    static HashMap<String, Object> ad(String agent, String type, String placementId, String appId) {
        HashMap<String, Object> ad = new HashMap<>();
        ad.put("adAgentName", agent);
        ad.put("adType", type);
        ad.put("adPositionName", "home");
        ad.put("adPlacementId", placementId);
        ad.put("appId", appId);
        ad.put("appKey", "key");
        return ad;
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The engine's calls: the agent's ad source, then the ad's load. */
    static void load(int id, String agent, String type, String placementId) {
        JniAdManager.initAdSource(ad(agent, null, null, "gdt-app"));
        JniAdManager.loadAd(id, ad(agent, type, placementId, "gdt-app"));
        // Runs what the load posted to the main looper, so its success or failure has reached the
        // engine by the time load returns.
        idle();
    }

    static void open(int id) {
        JniAdManager.openAd(id, "home");
        idle();
    }

    static void tap(View root, String tag) {
        // Clicks the first view under root that carries the tag; the tests use the tags "ad" and
        // "close".
        root.findViewWithTag(tag).performClick();
        idle();
    }

    static List<String> calls(String... calls) {
        return Arrays.asList(calls);
    }

    @Test
    public void initAsksForPermissionsAndLoadsNeedThemAndAnAppId() {
        // Denying first makes initAdSource request permissions from the activity and makes load 1
        // fail.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(NEEDED);

        JniAdManager.initAdSource(ad("GDT", null, null, "gdt-app"));
        // The request holds the two NEEDED permissions followed by ACCESS_FINE_LOCATION.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        JniAdManager.loadAd(1, ad("GDT", "interstitial", "gdt-i", "gdt-app"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NEEDED);
        // Load 2 differs from load 3 only by its appId "" and is expected to fail with the same
        // code and message as load 1.
        JniAdManager.loadAd(2, ad("GDT", "interstitial", "gdt-i", ""));
        JniAdManager.loadAd(3, ad("GDT", "interstitial", "gdt-i", "gdt-app"));
        idle();
        assertEquals(calls("nativeAdParamOnLoadFail(1,1001,初始化错误,null,null)", "nativeAdParamOnLoadFail(2,1001,初始化错误,null,null)",
                "nativeAdParamOnLoadSuccess(3)"), Engine.received());
    }

    /** Loads and opens a splash of agent; returns the activity that hosts it, started as the framework asked. */
    <A extends Activity> ActivityController<A> openSplash(String agent, String placementId, Class<A> host) {
        load(1, agent, "splash", placementId);
        open(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The host class depends on the agent: SplashAdActivityPortrait for the GDT and
        // GDTNativeExpress splashes, NativeSplashActivityPortrait for GDTNative.
        assertEquals(host.getName(), intent.getComponent().getClassName());
        // The controller runs the host from create to resume, and the idle after it delivers what
        // that start posted.
        ActivityController<A> controller = Robolectric.buildActivity(host, intent).setup();
        idle();
        return controller;
    }

    @Test
    public void splashShowsInTheSplashActivityUntilItEnds() {
        ActivityController<SplashAdActivityPortrait> host = openSplash("GDT", "gdt-s", SplashAdActivityPortrait.class);
        assertEquals(calls("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowSuccess(1)"), Engine.received());

        // Five seconds of looper time let the splash run out and finish its host.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(host.get().isFinishing());
        host.pause().stop().destroy();
        // Two close calls are expected for the one splash by the time its host is destroyed.
        assertEquals(calls("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowSuccess(1)", "nativeAdParamOnClosed(1)",
                "nativeAdParamOnClosed(1)"), Engine.received());
    }

    @Test
    public void splashWithNoFillFailsToShowWithTheSdksCode() {
        // The load succeeds, so no fill shows only at open, as a show failure carrying the code
        // 3000 and its message followed by the SDK's 404 and its message.
        ActivityController<SplashAdActivityPortrait> host = openSplash("GDT", "nofill-s", SplashAdActivityPortrait.class);
        // The host finishes at once, with no time passed.
        assertTrue(host.get().isFinishing());
        assertEquals(calls("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowFailed(1,3000,无广告填充,404,no ad fill)"), Engine.received());
    }

    /** The banner view that the framework put at the bottom of the game's ad container. */
    BannerAdView bottomBanner() {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The framework's ad container is the last child of the content frame, and the banner is
        // that container's first child.
        ViewGroup container = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        BannerAdView banner = (BannerAdView) container.getChildAt(0);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        return banner;
    }

    /** Loads and opens a banner of agent, taps the stand-in ad's text and its close mark. */
    void clickAndCloseBanner(String agent) {
        load(1, agent, "banner", "gdt-b");
        open(1);
        BannerAdView banner = bottomBanner();
        tap(banner, "ad");
        tap(banner, "close");
        // Closing detaches the banner view from its container.
        assertEquals(null, banner.getParent());
        assertEquals(calls("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowSuccess(1)",
                "nativeAdParamOnClicked(1)", "nativeAdParamOnClosed(1)"), Engine.received());
    }

    @Test
    public void bannerShowsAtTheBottomIsClickedAndClosed() {
        clickAndCloseBanner("GDT");
    }

    @Test
    public void unifiedBannerShowsAtTheBottomIsClickedAndClosed() {
        // Same flow and expected calls as the GDT banner, for the GDTTwo agent.
        clickAndCloseBanner("GDTTwo");
    }

    @Test
    public void nativeBannerShowsWithTheGdtLogoIsClickedAndClosed() {
        load(1, "GDTNative", "banner", "gdt-nb");
        open(1);
        BannerAdView banner = bottomBanner();
        // logo_iv comes from the framework's R, while gdt_tag comes from the plugin's R imported
        // above.
        ImageView logo = banner.findViewById(com.brirator.framework.R.id.logo_iv);
        assertEquals(R.drawable.gdt_tag, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // The drawn native ad is the banner's first child; it is clicked and closed directly, not
        // through tagged views.
        ViewGroup ad = (ViewGroup) banner.getChildAt(0);
        ad.performClick();
        ad.findViewById(com.brirator.framework.R.id.close).performClick();
        idle();
        // Closing empties the drawn ad's view group.
        assertEquals(0, ad.getChildCount());
        // SHOWN_CLICKED_CLOSED is declared further down, but as a static field it is set when the
        // class initialises, before any test runs.
        assertEquals(SHOWN_CLICKED_CLOSED, Engine.received());
    }

    /** Loads and opens an interstitial of agent; returns its dialog, showing. */
    static Dialog openInterstitial(String agent) {
        load(1, agent, "interstitial", "gdt-i");
        open(1);
        // The interstitial shows as a dialog, which ShadowDialog returns as the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Taps the stand-in ad's text, then its close mark. */
    static void clickAndClose(Dialog dialog) {
        tap(dialog.getWindow().getDecorView(), "ad");
        tap(dialog.getWindow().getDecorView(), "close");
        assertTrue(!dialog.isShowing());
    }

    /** Taps the framework-drawn ad, then its close view. */
    static void clickAndCloseDrawn(Dialog dialog) {
        // For framework-drawn interstitials, the ad is the first child of the dialog's content
        // view and holds the close view.
        View content = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        content.performClick();
        content.findViewById(R.id.close).performClick();
        idle();
        assertTrue(!dialog.isShowing());
    }

    /**
     * Load, show, click and close of ad 1, each once: the sequence several tests here expect.
     */
    static final List<String> SHOWN_CLICKED_CLOSED = calls("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowSuccess(1)",
            "nativeAdParamOnClicked(1)", "nativeAdParamOnClosed(1)");

    @Test
    public void interstitialShowsIsClickedAndClosed() {
        clickAndClose(openInterstitial("GDT"));
        assertEquals(SHOWN_CLICKED_CLOSED, Engine.received());
    }

    @Test
    public void unifiedInterstitialOfBothAgentsShowsIsClickedAndClosed() {
        clickAndClose(openInterstitial("GDTTwo"));
        assertEquals(SHOWN_CLICKED_CLOSED, Engine.received());
        // Cleared between agents so that the GDTTwoV calls are checked alone, again under id 1.
        Engine.clear();
        clickAndClose(openInterstitial("GDTTwoV"));
        assertEquals(SHOWN_CLICKED_CLOSED, Engine.received());
    }

    @Test
    public void interstitialWithNoFillFailsToLoadWithTheSdksCode() {
        load(1, "GDTTwo", "interstitial", "nofill-i");
        // Unlike the no-fill splash, a no-fill interstitial already fails at load, with the same
        // codes and messages.
        assertEquals(calls("nativeAdParamOnLoadFail(1,3000,无广告填充,404,no ad fill)"), Engine.received());
    }

    @Test
    public void nativeInterstitialIsDrawnWithTheGdtLogoClickedAndClosed() {
        Dialog dialog = openInterstitial("GDTNative");
        ImageView logo = dialog.findViewById(com.brirator.framework.R.id.ly_interstitial_logo);
        assertEquals(R.drawable.gdt_tag, shadowOf(logo.getDrawable()).getCreatedFromResId());
        clickAndCloseDrawn(dialog);
        assertEquals(SHOWN_CLICKED_CLOSED, Engine.received());
    }

    @Test
    public void nativeExpressInterstitialShowsIsClickedAndClosed() {
        clickAndClose(openInterstitial("GDTNativeExpress"));
        // Closed: by the ad and by its dialog.
        assertEquals(calls("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowSuccess(1)", "nativeAdParamOnClicked(1)",
                "nativeAdParamOnClosed(1)", "nativeAdParamOnClosed(1)"), Engine.received());
    }

    @Test
    public void nativeVideoInterstitialLoadsShowsItsVideoIsClickedAndClosed() {
        Dialog dialog = openInterstitial("GDTNativeV");
        // The video ad places exactly one view in the video_poster container.
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.video_poster)).getChildCount());
        clickAndCloseDrawn(dialog);
        assertEquals(SHOWN_CLICKED_CLOSED, Engine.received());
    }

    @Test
    public void nativeExpressSplashShowsInTheSplashActivityUntilSkipped() {
        ActivityController<SplashAdActivityPortrait> host = openSplash("GDTNativeExpress", "gdt-es", SplashAdActivityPortrait.class);
        TextView skip = host.get().findViewById(R.id.skip_view);
        // Skipping ends the splash at once, and one close is expected, where the GDT splash that
        // ran out got two.
        skip.performClick();
        idle();
        assertTrue(host.get().isFinishing());
        assertEquals(calls("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowSuccess(1)", "nativeAdParamOnClosed(1)"), Engine.received());
    }

    @Test
    public void nativeSplashShowsInTheNativeSplashActivityUntilSkipped() {
        ActivityController<NativeSplashActivityPortrait> host = openSplash("GDTNative", "gdt-ns", NativeSplashActivityPortrait.class);
        host.get().findViewById(com.brirator.framework.R.id.skip_view).performClick();
        idle();
        assertTrue(host.get().isFinishing());
        host.pause().stop().destroy();
        // For GDTNative, the load success is expected twice before the show.
        assertEquals(calls("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowSuccess(1)",
                "nativeAdParamOnClosed(1)"), Engine.received());
    }

    @Test
    public void rewardVideoLoadsShowsRewardsAndCloses() {
        load(1, "GDT", "video", "gdt-v");
        open(1);
        clickAndClose(ShadowDialog.getLatestDialog());
        // The dialog is tapped like an interstitial's; the reward is expected right after the show
        // and before the click.
        assertEquals(calls("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowSuccess(1)", "nativeAdParamOnReward(1)",
                "nativeAdParamOnClicked(1)", "nativeAdParamOnClosed(1)"), Engine.received());
    }

    @Test
    public void expiredRewardVideoIsRefused() {
        load(1, "GDT", "video", "gdt-v");
        // Thirty minutes pass between load and open, so the ad whose load succeeded is refused at
        // open as a show failure.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(30));
        open(1);
        assertEquals(calls("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowFailed(1,3003,广告已过期,null,null)"), Engine.received());
    }

    @Test
    public void rewardVideoLoadsAfterAnExpiredOneIsRefused() {
        load(1, "GDT", "video", "gdt-v");
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(30));
        open(1);
        // A new load after the refused one succeeds at once.
        load(2, "GDT", "video", "gdt-v");
        assertEquals(calls("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowFailed(1,3003,广告已过期,null,null)",
                "nativeAdParamOnLoadSuccess(2)"), Engine.received());
    }

    @Test
    public void secondRewardVideoLoadsOnceTheFirstCloses() {
        load(1, "GDT", "video", "gdt-v");
        load(2, "GDT", "video", "gdt-v2");
        // While ad 1 is loaded and not yet shown, the second load reports nothing.
        assertEquals(calls("nativeAdParamOnLoadSuccess(1)"), Engine.received());
        open(1);
        // Dismissing the dialog closes ad 1 with its reward but no click, and only then does ad
        // 2's load success arrive.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(calls("nativeAdParamOnLoadSuccess(1)", "nativeAdParamOnShowSuccess(1)", "nativeAdParamOnReward(1)",
                "nativeAdParamOnClosed(1)", "nativeAdParamOnLoadSuccess(2)"), Engine.received());
    }

    @Test
    public void nativeAdDataReachesTheEngine() {
        HashMap<String, Object> position = ad("GDTNative", null, "gdt-n", "gdt-app");
        JniAdManager.initAdSource(position);
        // Asks for one native ad data for the position; the idle lets it arrive before the fetch.
        JniAdManager.loadNativeAdData(position, 1);
        idle();
        int id = JniAdManager.fetchNativeAdData(position);
        assertEquals("GDT stand-in native ad 1", JniAdManager.getNativeAdDataValue(id, "title"));
        // logoUrl is expected to be the URL of the GDT tag image.
        assertEquals("http://assets.example/share/ad/gdt_tag.png", JniAdManager.getNativeAdDataValue(id, "logoUrl"));
    }
}
