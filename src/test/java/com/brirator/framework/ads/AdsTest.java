/*
 * Robolectric tests of the ad bridge when the agent named "GDTAds" gives no ad agent. Loads and
 * shows report failure to standin.Engine, and LyAds opens ads by placement id. NativeAdFactory
 * data is counted, fetched, read and destroyed by id through JniAdManager, and the splash host
 * still opens and closes on its timer. Ad is a recording INativeAd that NativeAdViewsTest also
 * uses, and ad() builds one position's parameter map, always named "home" with a fixed appId and
 * appKey.
 */
package com.brirator.framework.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brirator.framework.LyAds;
import com.brirator.framework.LyStartActivity;
import com.brirator.framework.ads.internal.IShowSplashCallback;
import com.brirator.framework.ads.internal.SplashAdActivity;
import com.brirator.framework.ads.internal.SplashAdActivityPortrait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    Activity activity;

    /** A native ad that records what the framework reports to it. */
    public static class Ad implements INativeAd {
        /**
         * Each callback from the framework appends its name here, in call order.
         */
        public final List<String> calls = new java.util.ArrayList<>();
        final String title, icon, img;
        /**
         * Drives both isApp and isAppInstalled.
         */
        public boolean app;

        public Ad(String title, String icon, String img) {
            this.title = title;
            this.icon = icon;
            this.img = img;
        }

        public void onExposured(View view) { calls.add("onExposured"); }
        public void onClicked(View view) { calls.add("onClicked"); }
        public void destroy() { calls.add("destroy"); }
        public boolean isApp() { return app; }
        public boolean isAppInstalled() { return app; }
        public String getTitle() { return title; }
        /**
         * A null title gives a null description; otherwise the description is the title plus "
         * desc".
         */
        public String getDesc() { return title == null ? null : title + " desc"; }
        public String getIconUrl() { return icon; }
        public String getImgUrl() { return img; }
        public String getLogoUrl() { return "logo"; }
    }

    static HashMap<String, Object> ad(String type, String placementId) {
        HashMap<String, Object> ad = new HashMap<>();
        ad.put("adAgentName", "GDTAds");
        ad.put("adType", type);
        ad.put("adPositionName", "home");
        ad.put("adPlacementId", placementId);
        ad.put("appId", "app");
        ad.put("appKey", "key");
        return ad;
    }

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(LyStartActivity.class).setup().get();
        // Cleared after setup so the launch's own engine calls are not counted.
        Engine.clear();
    }

    @Test
    public void adsWithoutTheirAgentFailToLoadAndToShow() {
        JniAdManager.initAdSource(ad("banner", "p-5"));
        JniAdManager.loadAd(5, ad("banner", "p-5"));
        JniAdManager.openAd(5, "home");
        JniAdManager.checkAd(5);
        JniAdManager.closeAd(5);
        JniAdManager.openAd(5, "home");
        shadowOf(getMainLooper()).idle();
        // Six requests give three engine calls: the load fails, the first open fails and the open
        // after closeAd fails again, while initAdSource, checkAd and closeAd send nothing.
        assertEquals(Arrays.asList("nativeAdParamOnLoadFail(5,3001,no ad agent,null,null)",
                "nativeAdParamOnShowFailed(5,3003,no ad agent,null,null)",
                "nativeAdParamOnShowFailed(5,3003,no ad agent,null,null)"), Engine.received());
    }

    @Test
    public void openAdByPlacementIdOpensTheLoadedAdAndNothingElse() {
        // A placement id that was never loaded is ignored without any engine call.
        LyAds.openAd("p-none");
        assertEquals(Collections.emptyList(), Engine.received());

        JniAdManager.loadAd(9, ad("interstitial", "p-9"));
        // Drops the load failure so that only the result of opening "p-9", found as ad 9, is
        // checked.
        Engine.clear();
        LyAds.openAd("p-9");
        assertEquals(Collections.singletonList("nativeAdParamOnShowFailed(9,3003,no ad agent,null,null)"), Engine.received());
    }

    @Test
    public void nativeAdDataIsCreatedCountedFetchedReadAndDestroyed() {
        HashMap<String, Object> position = ad("native", "p-n");
        Ad ad = new Ad("Title", "icon", "img");
        int id = NativeAdFactory.createNativeAdData(new NativeAdParam(position), ad).getId();
        // A second data with another position only checks that the factory's ids differ.
        assertTrue(id != NativeAdFactory.createNativeAdData(new NativeAdParam(ad("native", "p-other")), new Ad(null, null, null)).getId());

        // Counts are per position: fetching returns the one data's id and takes it out of the
        // loaded ones, so the count drops from 1 to 0 and the next fetch gives -1.
        assertEquals(1, JniAdManager.getLoadedNativeAdDataCount(position));
        assertEquals(id, JniAdManager.fetchNativeAdData(position));
        assertEquals(0, JniAdManager.getLoadedNativeAdDataCount(position));
        assertEquals(-1, JniAdManager.fetchNativeAdData(position));
        // Values stay readable by id after the fetch; the key "imgUrl" reads getImgUrl.
        assertEquals("Title", JniAdManager.getNativeAdDataValue(id, "title"));
        assertEquals("img", JniAdManager.getNativeAdDataValue(id, "imgUrl"));

        JniAdManager.nativeAdDataOnExposured(id, "view");
        JniAdManager.nativeAdDataOnClicked(id, "view");
        JniAdManager.destroyNativeAdData(id);
        assertEquals(Arrays.asList("onExposured", "onClicked", "destroy"), ad.calls);
        // After destroy the id no longer resolves, so values come back null.
        assertNull(JniAdManager.getNativeAdDataValue(id, "title"));
    }

    @Test
    public void splashHostShowsTheAgentsSplashAndClosesAfterItsTime() {
        JniAdManager.loadAd(12, ad("splash", "p-s"));
        final List<SplashAdActivity> shown = new java.util.ArrayList<>();
        // The callback gets the host activity once it is created and adds its own view to the
        // host's root layout.
        AdManager.getInstance().showSplash(activity, null, JniAdManager.getAdParam(12), new IShowSplashCallback() {
            @Override
            public void show(SplashAdActivity host) {
                TextView splash = new TextView(host);
                host.getRootLayout().addView(splash);
                shown.add(host);
            }
        });
        // showSplash starts the portrait host by Intent; Robolectric only records that Intent, so
        // the test builds the host from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashAdActivityPortrait.class.getName(), intent.getComponent().getClassName());

        ActivityController<SplashAdActivityPortrait> host = Robolectric.buildActivity(SplashAdActivityPortrait.class, intent).setup();
        assertEquals(host.get(), shown.get(0));
        // The host is still open after 4 seconds and finishing after 5, so it closes between 4 and
        // 5 seconds after setup.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(!host.get().isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(host.get().isFinishing());
        host.pause().stop().destroy();
        // Although the load failed for want of an agent, the splash still shows and its close
        // reaches the engine, with no show-success or show-failure call.
        assertEquals(Arrays.asList("nativeAdParamOnLoadFail(12,3001,no ad agent,null,null)", "nativeAdParamOnClosed(12)"), Engine.received());
    }
}
