/*
 * Robolectric tests of the ad SDK as AdSdkTesting.initialize starts it. One test checks the
 * environment the initializer sets up. Others load a rewarded video and a banner, show them, and
 * check the listener callbacks and the tracking calls the server received. Two listeners feed
 * shared lists: loadListener collects loaded adverts and load failures, and recorder appends each
 * display callback's name in call order. find locates the player's and banner's views.
 */
package cn.m4399.ad.api;

import static cn.m4399.ad.AdSdkTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import cn.m4399.ad.AdSdkTesting;
import cn.m4399.ad.advert.abs.AbsRewardedVideoAd;
import cn.m4399.ad.core.AdEnvironment;
import cn.m4399.ad.view.BannerAdView;
import cn.m4399.support.SupportSdk;
import standin.AdSdkEndpoints;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MobileAdsTest {
    /**
     * Ordered log of listener callbacks, compared as a whole list, so both the order and any extra
     * event matter.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Advert> loaded = new ArrayList<>();
    /**
     * Collects loaded adverts in the loaded list; tests poll that list to know a load finished.
     * Failures go into events, so a failed load also breaks the event assertions.
     */
    private final AdLoader.Listener loadListener = new AdLoader.Listener() {
        @Override
        public void onAdLoaded(Advert advert) {
            loaded.add(advert);
        }

        @Override
        public void onAdLoadFailed(String message) {
            events.add("load failed " + message);
        }
    };
    private final VideoAdListener recorder = new VideoAdListener() {
        @Override
        public void onVideoPlayerCreated() {
            events.add("created");
        }

        @Override
        public void onVideoPlayStart() {
            events.add("start");
        }

        @Override
        public void onVideoPlayCompleted() {
            events.add("completed");
        }

        @Override
        public void onAdImpressed() {
            events.add("impressed");
        }

        @Override
        public void onAdDismissed() {
            events.add("dismissed");
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Initializes the SDK before the activity is built, so every test starts against a newly
        // initialized SDK.
        AdSdkTesting.initialize();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initializeSetsUpTheSdkAndFetchesTheMediaSettings() throws Exception {
        AdEnvironment environment = AdEnvironment.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), SupportSdk.getContext());
        assertEquals("com.brirator.game", environment.getPackageName());
        assertEquals(AdSdkTesting.MEDIA_KEY, environment.getMedia().getKey());
        // The callback URL comes from the media settings fetched after initialize, so the test
        // polls for it instead of asserting at once.
        await(() -> environment.getCallbackUrl().equals("http://app.example/reward/callback"));
    }

    @Test
    public void rewardedVideoIsLoadedShownCompletedAndDismissed() throws Exception {
        VideoAdSingleton.getInstance().initialize(
                new AbsRewardedVideoAd.Prototype().withUnitId("ad4399-video").withRequest(new AdRequest()), loadListener);
        await(() -> !loaded.isEmpty());

        // Baseline count, so only tracking sent after this show is checked below.
        int tracked = AdSdkEndpoints.tracked().size();
        VideoAdSingleton.getInstance().show(activity, recorder);
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        // The shadow lets the test fire the player's completion listener directly, without
        // playback. After completion, the player's close button is visible.
        shadowOf(find(player.getWindow().getDecorView(), VideoView.class)).getOnCompletionListener().onCompletion(null);
        Button close = find(player.getWindow().getDecorView(), Button.class);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // Runs the main-thread work posted by the close, so the dismiss callback is recorded
        // before the list is compared.
        shadowOf(activity.getMainLooper()).idle();

        assertEquals(List.of("created", "start", "impressed", "completed", "dismissed"), events);
        await(() -> {
            List<String> since = AdSdkEndpoints.tracked();
            // Tracking arrives asynchronously and in no fixed order, so the test polls and checks
            // the calls after the baseline as a set.
            return since.subList(tracked, since.size()).containsAll(
                    List.of("videoStart ad4399-video", "show ad4399-video", "videoEnd ad4399-video"));
        });
    }

    @Test
    public void bannerIsShownInBannerAdViewAndClosed() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        AdLoader.load(new BannerAdView.Prototype().withContainer(container)
                .withUnitId("ad4399-banner").withRequest(new AdRequest()), loadListener);
        await(() -> !loaded.isEmpty());

        BannerAdView banner = (BannerAdView) loaded.get(0);
        banner.show(activity, recorder);
        // Showing attaches the banner to the container given in its prototype.
        assertSame(container, banner.getParent());
        ImageView image = find(banner, ImageView.class);
        // The image is fetched asynchronously, so the test waits for its drawable.
        await(() -> image.getDrawable() != null);
        await(() -> AdSdkEndpoints.tracked().contains("show ad4399-banner"));

        find(banner, Button.class).performClick();
        assertEquals(0, container.getChildCount());
        // Closing removes the banner from the container. A banner reports only impressed and
        // dismissed, never video events.
        assertEquals(List.of("impressed", "dismissed"), events);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first and pre-order: the view itself is checked first, then children by index. The
        // first match is returned, or null when the tree holds none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
