/*
 * Runs AdUnionSDK init and every ad format against StandInServer, turning each listener callback
 * into a string appended to events in order. start calls init and waits for a new event, so later
 * steps begin only after "init succeeded" or a failure. Ads are loaded through AdUnionSplash,
 * AdUnionInterstitial, AdUnionVideo and AdUnionBanner, or straight through channel adapters. Views
 * tagged "ad" and "close" are then clicked, and the events list is compared with the expected
 * sequence. last and stat pull the requests the server recorded, to check the config query, its
 * headers and the statistics events.
 */
package com.elvatix.adunion;

import static cn.m4399.ad.AdSdkTesting.await;
import static com.brirator.framework.SdkTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvatix.adunion.core.config.AdPositionRegistry;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.interstitial.impl.GdtInterstitial;
import com.elvatix.adunion.listener.OnAuBannerAdListener;
import com.elvatix.adunion.listener.OnAuInitListener;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;
import com.elvatix.adunion.listener.OnAuSplashAdListener;
import com.elvatix.adunion.listener.OnAuVideoAdListener;
import com.elvatix.adunion.video.impl.ByteDanceVideoAdapter;
import com.valretix.ValretixAds;

import cn.m4399.support.SupportSdk;
import standin.StandInServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The SDK's jobs as M4399AdsAgent drives them, against the config in stubs/server/data/adunion/demo.json. */
@RunWith(RobolectricTestRunner.class)
public class AdUnionSDKTest {
    /**
     * Shared by recorder and by the anonymous Recorder subclasses, since Recorder is an inner
     * class appending to this one list.
     */
    private final List<String> events = new ArrayList<>();
    private final Recorder recorder = new Recorder();
    private Activity activity;
    /**
     * The container the splash ad fills; setUp makes it the activity's content view.
     */
    private FrameLayout content;

    @Before
    public void setUp() throws Exception {
        // Started before any init so the config request has a server to answer it.
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = new FrameLayout(activity);
        activity.setContentView(content);
    }

    @Test
    public void startLoadsTheServerConfigAndStartsEachConfiguredChannel() throws Exception {
        start("demo");

        assertEquals(List.of("init succeeded"), events);
        // Position splash-1 of ad type "2" lists channel 1 before channel 5, the order the splash
        // test then falls over through.
        assertEquals(List.of("1 nofill-gdt-splash", "5 tt-splash"), AdPositionRegistry.getAdPositionMeta("2", "splash-1")
                .adPositionList.stream().map(p -> p.platformName + " " + p.positionId).collect(Collectors.toList()));
        assertEquals("mtg-key", AdPositionRegistry.getPlatformData("3").appSecret);
        assertSame(RuntimeEnvironment.getApplication(), SupportSdk.getContext());
        assertTrue(ValretixAds.isSdkReady());
        StandInServer.Request config = last("config.example");
        assertEquals("{app_id=demo, pkg=com.brirator.game, ver=1.0.0}", config.params.toString());
        // The pattern is Android;x;y;width*height;AdUnion4399/1.0.0, and the actual header is the
        // failure message.
        assertTrue(config.headers.get("user-agent"), config.headers.get("user-agent").matches("Android;.+;.+;\\d+\\*\\d+;AdUnion4399/1.0.0"));
        assertEquals(32, config.headers.get("di").length());
    }

    @Test
    public void aServerErrorCodeABadBodyAndNoConnectionEachReachOnFailed() throws Exception {
        // Each start waits for its own event, so these three inits add exactly one event each, in
        // order.
        start("nosuch");
        start("truncated");
        ProxySelector system = ProxySelector.getDefault();
        // Every connection is sent to a local proxy address that is expected to refuse it, which
        // produces the ConnectException checked below.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            start("demo");
        } finally {
            // Restored in finally so that later tests connect directly even if start fails.
            ProxySelector.setDefault(system);
        }

        // An unknown app id surfaces the server's own message, while a truncated body gives only
        // the SDK's generic failure.
        assertEquals(List.of("init failed unknown app_id nosuch", "init failed SDK init failed"), events.subList(0, 2));
        assertTrue(events.get(2), events.get(2).startsWith("init failed java.net.ConnectException"));
    }

    @Test
    public void splashFallsOverToTheNextChannelWhoseViewFillsTheContainer() throws Exception {
        start("demo");
        new AdUnionSplash().loadSplashAd(activity, content, "splash-1", recorder);
        await(() -> events.contains("splash exposure"));
        // Channel 1 is listed first but channel 5's TouTiao view is what fills the container,
        // which shows the fall-over.
        assertEquals("TouTiao stand-in splash 1", ((TextView) content.findViewWithTag("ad")).getText().toString());
        content.findViewWithTag("close").performClick();
        // A posId with no configuration fails at once, so no wait precedes the assertion on its
        // message.
        new AdUnionSplash().loadSplashAd(activity, content, "nosuch", recorder);

        assertEquals(List.of("init succeeded", "splash exposure", "splash dismissed",
                "splash failed Can not load ad,please check the posId is correct"), events);
        // The show statistic names both the union position (posId) and the chosen channel's own
        // position (cPosId).
        assertEquals("{appId=demo, adType=2, channel=5, posId=splash-1, cPosId=tt-splash, version=V1.0.0, source=show}",
                stat("show", "splash-1").params.toString());
    }

    @Test
    public void interstitialFallsOverWhenAChannelCantLoadThenIsShownClickedAndClosed() throws Exception {
        start("demo");
        AdUnionInterstitial interstitial = new AdUnionInterstitial(activity, "interstitial-1", recorder);
        await(() -> events.contains("interstitial loaded"));
        interstitial.show();
        // show posts its dialog to the main thread, so the looper must be idled before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        window.findViewWithTag("ad").performClick();
        window.findViewWithTag("close").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("init succeeded", "interstitial loaded", "interstitial clicked", "interstitial closed"), events);
        // The interstitial shown came from the TouTiao position, meaning an earlier channel failed
        // to load.
        assertEquals("tt-interstitial", stat("show", "interstitial-1").param("cPosId"));
    }

    @Test
    public void rewardedVideoIsShownCompletedClosedThenReloaded() throws Exception {
        start("demo");
        AdUnionVideo video = new AdUnionVideo(activity, "video-1", recorder);
        await(() -> events.contains("video loaded"));
        video.show();
        View player = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The player never plays, so its completion listener is called directly to produce "video
        // complete".
        shadowOf(find(player, VideoView.class)).getOnCompletionListener().onCompletion(null);
        find(player, Button.class).performClick();
        // Closing triggers a reload whose second "video loaded" arrives asynchronously, making six
        // events in all.
        await(() -> events.size() == 6);

        assertEquals(List.of("init succeeded", "video loaded", "video show", "video complete", "video closed", "video loaded"), events);
        assertEquals("4", stat("req", "video-1").param("channel"));
    }

    @Test
    public void touTiaoVideoCanBeShownFromItsLoadedCallback() throws Exception {
        start("demo");
        // Built by hand with channel "5", so the ByteDance adapter is exercised without going
        // through AdUnionVideo.
        AdPosition position = new AdPosition("5", "tt-video", "video-tt");
        ByteDanceVideoAdapter adapter = new ByteDanceVideoAdapter();
        adapter.preloadVideoAd(activity, position, new Recorder() {
            // Calling show from inside the loaded callback checks that the adapter already counts
            // as loaded when it notifies.
            @Override public void onVideoAdLoaded() { super.onVideoAdLoaded(); adapter.show(activity, position); }
        });
        await(() -> events.size() > 2);

        // Only the first three events are compared, because more may follow the show.
        assertEquals(List.of("init succeeded", "video loaded", "video show"), events.subList(0, 3));
    }

    @Test
    public void gdtInterstitialCanBeShownFromItsLoadedCallback() throws Exception {
        start("demo");
        GdtInterstitial gdt = new GdtInterstitial();
        gdt.loadInterstitial(activity, new AdPosition("1", "gdt-interstitial", "interstitial-gdt"), new Recorder() {
            @Override public void onInterstitialLoaded() { super.onInterstitialLoaded(); gdt.show(); }
        });
        await(() -> events.size() > 1);

        assertEquals(List.of("init succeeded", "interstitial loaded"), events);
        // Showing from the callback must leave the dialog actually on screen, not just report
        // loaded.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void expiredGdtVideoIsRefused() throws Exception {
        start("demo");
        AdUnionVideo video = new AdUnionVideo(activity, "video-gdt", recorder);
        await(() -> events.contains("video loaded"));
        // The main looper's clock moves 31 minutes past the load, and the SDK then refuses the
        // show with an expiry message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        video.show();

        assertEquals(List.of("init succeeded", "video loaded", "video failed Video ad load failed: AD has expired"), events);
    }

    @Test
    public void bannerFallsOverIsClickedAndClosedAndNeedsABannerChannel() throws Exception {
        start("demo");
        new AdUnionBanner(activity, "banner-1", recorder).loadAd();
        // The banner view reaches the test only through onBannerLoaded, which stores it in
        // recorder.banner.
        await(() -> recorder.banner != null);
        // Attached to the content view before clicking so its views are in a live hierarchy.
        content.addView(recorder.banner);
        recorder.banner.findViewWithTag("ad").performClick();
        recorder.banner.findViewWithTag("close").performClick();
        // banner-mtg is configured for channel 3, which has no banner platform, so the failure is
        // reported without any wait.
        new AdUnionBanner(activity, "banner-mtg", recorder).loadAd();

        assertEquals(List.of("init succeeded", "banner loaded", "banner clicked", "banner closed",
                "banner failed No ad platform found for channel 3"), events);
        assertEquals("5", stat("click", "banner-1").param("channel"));
    }

    private void start(String appId) throws InterruptedException {
        // Counting first lets start wait for this init's callback alone, whether success or
        // failure, even when a test starts several times.
        int before = events.size();
        AdUnionSDK.init(activity, new AdUnionParams.Builder(appId).setDebug(true).build(), recorder);
        await(() -> events.size() > before);
    }

    private static StandInServer.Request last(String host) {
        List<StandInServer.Request> received = StandInServer.received();
        received.removeIf(request -> !request.host.equals(host));
        // Takes the latest request to that host; it throws if the server recorded none.
        return received.get(received.size() - 1);
    }

    /** The statistics event of that source and position, once the stat log has it. */
    private static StandInServer.Request stat(String source, String posId) throws InterruptedException {
        // Statistics are sent asynchronously, so the wait lasts until a stat.example request with
        // this source and posId has arrived.
        await(() -> StandInServer.received().stream().anyMatch(r -> r.host.equals("stat.example")
                && source.equals(r.param("source")) && posId.equals(r.param("posId"))));
        List<StandInServer.Request> received = StandInServer.received();
        // This filter checks source and posId but not the host, relying on the wait above for
        // that.
        received.removeIf(r -> !source.equals(r.param("source")) || !posId.equals(r.param("posId")));
        return received.get(received.size() - 1);
    }

    private class Recorder implements OnAuInitListener, OnAuSplashAdListener, OnAuInterstitialAdListener,
            OnAuVideoAdListener, OnAuBannerAdListener {
        View banner;

        @Override public void onSucceed() { events.add("init succeeded"); }
        @Override public void onFailed(String message) { events.add("init failed " + message); }
        @Override public void onSplashExposure() { events.add("splash exposure"); }
        @Override public void onSplashDismissed() { events.add("splash dismissed"); }
        @Override public void onSplashLoadFailed(String message) { events.add("splash failed " + message); }
        @Override public void onSplashClicked() { events.add("splash clicked"); }
        @Override public void onInterstitialLoaded() { events.add("interstitial loaded"); }
        @Override public void onInterstitialLoadFailed(String message) { events.add("interstitial failed " + message); }
        @Override public void onInterstitialClicked() { events.add("interstitial clicked"); }
        @Override public void onInterstitialClosed() { events.add("interstitial closed"); }
        @Override public void onVideoAdLoaded() { events.add("video loaded"); }
        @Override public void onVideoAdShow() { events.add("video show"); }
        @Override public void onVideoAdFailed(String message) { events.add("video failed " + message); }
        @Override public void onVideoAdClicked() { events.add("video clicked"); }
        @Override public void onVideoAdClosed() { events.add("video closed"); }
        @Override public void onVideoAdComplete() { events.add("video complete"); }
        /**
         * Keeps the view so the test can attach it and click its tagged children.
         */
        @Override public void onBannerLoaded(View bannerView) { banner = bannerView; events.add("banner loaded"); }
        @Override public void onBannerFailed(String message) { events.add("banner failed " + message); }
        @Override public void onBannerClicked() { events.add("banner clicked"); }
        @Override public void onBannerClosed() { events.add("banner closed"); }
    }
}
