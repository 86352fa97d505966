package com.valretix.platform.feed;

import static cn.m4399.ad.AdSdkTesting.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.valretix.ads.api.FeedAdInteractionListener;
import com.valretix.ads.api.FeedAdLoadListener;
import com.valretix.ads.api.FeedAdParams;
import com.valretix.ads.api.ValretixFeedAd;
import com.valretix.core.bean.AdRequest;

import standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Oneway feed adapter as the Valretix SDK drives it, through the Oneway shell. */
@RunWith(RobolectricTestRunner.class)
public class OneWayFeedAdapterTest {
    private final List<String> events = new ArrayList<>();

    @Test
    public void theFeedIsLoadedThenPlacedExposedAndClicked() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        OneWayFeedAdapter adapter = new OneWayFeedAdapter();
        // The key is set directly on the adapter before preload, since the load is expected to use
        // it.
        adapter.mThirdPartyAppKey = "oneway-current";
        List<ValretixFeedAd> loaded = new ArrayList<>();
        adapter.preload(activity, new AdRequest("block-1", new FeedAdParams()), new FeedAdLoadListener() {
            @Override
            public void onAdLoaded(List<ValretixFeedAd> ads) {
                loaded.addAll(ads);
            }

            @Override
            public void onAdError(int code, String message) {
                events.add("error " + code + " " + message);
            }
        });
        // Waits for either outcome. A load error ends the wait early and then fails the size check
        // below, rather than running into the timeout.
        await(() -> !loaded.isEmpty() || !events.isEmpty());
        assertEquals(2, loaded.size());
        assertEquals(3, adapter.getStatusCode());

        // The cast relies on the adapter wrapping each loaded ad as a OneWayFeedAd. Its feedAd is
        // the inner ad that the adapter registers for interaction.
        OneWayFeedAd ad = (OneWayFeedAd) loaded.get(1);
        adapter.registerViewForInteraction(container, container, null, null, ad.feedAd, new FeedAdInteractionListener() {
            @Override
            public void onAdClicked(ValretixFeedAd clicked) {
                events.add("clicked " + (clicked == ad));
            }

            @Override
            public void onAdShow(ValretixFeedAd shown) {
                events.add("shown " + (shown == ad));
            }
        });
        // Running the queued main-thread tasks lets the show callback fire before the click, which
        // fixes the order asserted below.
        shadowOf(Looper.getMainLooper()).idle();
        container.findViewWithTag("ad").performClick();
        assertEquals(List.of("shown true", "clicked true"), events);
    }
}
