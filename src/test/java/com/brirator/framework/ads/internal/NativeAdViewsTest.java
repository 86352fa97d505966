/*
 * Robolectric tests of the framework-drawn native ad views NativeBanner, NativeInterstitial and
 * NativeSplash, each built from an AdsTest.Ad and a Listener. Listener appends to the test's heard
 * list while the Ad appends to its own calls list. Each test therefore checks both what the view
 * told its listener and what it reported back to the ad.
 */
package com.brirator.framework.ads.internal;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brirator.framework.LyStartActivity;
import com.brirator.framework.R;
import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.AdsTest.Ad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdViewsTest {
    Activity activity;
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    final List<String> heard = new ArrayList<>();

    /** Hears the native views' show, failure, click and close events. */
    class Listener implements NativeBannerListener, NativeInterstitialListener, NativeSplashListener {
        public void onShowSuccess() { heard.add("onShowSuccess"); }
        public void onShowFailed(AdError error) { heard.add("onShowFailed " + error.getCode()); }
        public void onClicked() { heard.add("onClicked"); }
        public void onClose() { heard.add("onClose"); }
    }

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(LyStartActivity.class).setup().get();
    }

    @Test
    public void bannerShowsTheAdAndReportsClickAndClose() {
        Ad ad = new Ad("Game", "icon", null);
        // With app set, the banner's action button gets the detail-button drawable, which
        // getCreatedFromResId reads back below.
        ad.app = true;
        NativeBanner banner = new NativeBanner(activity, ad, new Listener());
        assertEquals("Game", ((TextView) banner.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(R.drawable.ly_banner_detail_btn, shadowOf(banner.findViewById(R.id.action_bn).getBackground()).getCreatedFromResId());

        banner.show();
        // A click on the banner itself counts as an ad click; the close view then ends the banner.
        banner.performClick();
        banner.findViewById(R.id.close).performClick();
        // The ad hears of exposure and click only; closing the banner does not destroy it.
        assertEquals(Arrays.asList("onExposured", "onClicked"), ad.calls);
        assertEquals(Arrays.asList("onShowSuccess", "onClicked", "onClose"), heard);
        // Closing removes every child view of the banner.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void interstitialPicksItsLayoutShowsAndClosesOnce() {
        Ad ad = new Ad("Game", "icon", "poster");
        NativeInterstitial interstitial = new NativeInterstitial(activity, ad, new Listener());
        interstitial.show();
        assertTrue(interstitial.isShowing());
        assertNotNull(interstitial.findViewById(R.id.img_logo));
        interstitial.findViewById(R.id.close).performClick();
        // Runs posted main-looper work before the dialog state is read.
        shadowOf(getMainLooper()).idle();
        assertFalse(interstitial.isShowing());
        assertEquals(Arrays.asList("onShowSuccess", "onClose"), heard);
        // Unlike the banner, closing the interstitial destroys the ad.
        assertEquals(Arrays.asList("onExposured", "destroy"), ad.calls);

        // The layout depends on which URLs the ad has: with no poster it contains img_icon; with
        // no icon it contains img_poster and no tv_title.
        assertNotNull(new NativeInterstitial(activity, new Ad("Game", "icon", null), new Listener()).mAdView.findViewById(R.id.img_icon));
        NativeInterstitial posterOnly = new NativeInterstitial(activity, new Ad("Game", null, "poster"), new Listener());
        assertNotNull(posterOnly.mAdView.findViewById(R.id.img_poster));
        assertNull(posterOnly.mAdView.findViewById(R.id.tv_title));
    }

    @Test
    public void nativeSplashOpensItsActivityAndClosesAfterItsTime() {
        Ad ad = new Ad("Game", "icon", "poster");
        // show starts NativeSplashActivityPortrait by Intent instead of drawing into activity.
        new NativeSplash(activity, ad, new Listener()).show(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NativeSplashActivityPortrait.class.getName(), intent.getComponent().getClassName());

        ActivityController<NativeSplashActivityPortrait> splash = Robolectric.buildActivity(NativeSplashActivityPortrait.class, intent).setup();
        assertEquals("Game", ((TextView) splash.get().findViewById(R.id.tv_title)).getText().toString());
        // app_title is expected to read "Back end", not the ad's title.
        assertEquals("Back end", ((TextView) splash.get().findViewById(R.id.app_title)).getText().toString());
        // The show is reported as soon as the splash activity is set up, before any time passes.
        assertEquals(Arrays.asList("onShowSuccess"), heard);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        // By the time the activity is destroyed, onClose has been heard, and the ad got neither a
        // click nor a destroy.
        assertEquals(Arrays.asList("onShowSuccess", "onClose"), heard);
        assertEquals(Arrays.asList("onExposured"), ad.calls);
    }
}
