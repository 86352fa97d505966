package mobi.oneway.export;

import static cn.m4399.ad.AdSdkTesting.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import mobi.oneway.export.Ad.OWRewardedAd;
import mobi.oneway.export.Ad.OnewaySdk;
import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.d.PluginUpdater;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;
import standin.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Oneway shell as OnewayAdsAgent and the oneway ads drive it, over the stand-in plugin. */
@RunWith(RobolectricTestRunner.class)
public class OnewaySdkTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OnewaySdk.init(activity);
    }

    @Test
    public void thePluginIsWrittenOnlyForAnUpgradeWhoseDownloadMatchesItsHash() throws Exception {
        File plugin = new File(SdkContext.getPluginFilePath());
        // Counted before configuring, since earlier requests may already be recorded.
        int downloads = requests("/plugin");
        configure("oneway-stale");
        // The stale publisher is expected to trigger one download whose content fails the hash
        // check, so no file is written.
        assertEquals(downloads + 1, requests("/plugin"));
        assertFalse(plugin.exists());

        configure("oneway-current");
        // The current publisher needs no upgrade, so the download count stays the same.
        assertEquals(downloads + 1, requests("/plugin"));
        assertFalse(plugin.exists());

        // This publisher is expected to offer an upgrade whose download matches its hash, so the
        // file must hold exactly the served plugin bytes.
        configure("oneway-pub");
        assertArrayEquals(Files.readAllBytes(StandInServer.dataFile("oneway/plugin-2.4.0.txt").toPath()),
                Files.readAllBytes(plugin.toPath()));
    }

    @Test
    public void ofTheRewardedAdOnlyTheSdkErrorAndTheFinishReachTheListener() throws Exception {
        // With no fill, the only event expected before the wait ends is the SDK error.
        OnewaySdk.configure(activity, "nofill-pub");
        OWRewardedAd.init(new Recorder());
        await(() -> !events.isEmpty());

        OnewaySdk.configure(activity, "oneway-current");
        await(OWRewardedAd::isReady);
        OWRewardedAd.show(activity, "7");
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the close view in the latest dialog ends the ad. The expected list shows that
        // only the finish reaches the listener, not ready, show or close.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("close").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("error NO_FILL no ad fill", "finish 7 COMPLETED"), events);
    }

    /** Configures the SDK for the publisher and waits for its plugin update to end. */
    private void configure(String publishId) throws InterruptedException {
        OnewaySdk.configure(activity, publishId);
        // The update runs on PluginUpdater threads. Joining each one for up to 10 s makes the
        // checks that follow configure see its outcome.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof PluginUpdater) {
                thread.join(10000);
            }
        }
        // Takes the last /sdkConfig request and checks that it carried this publisher id, so the
        // results belong to this configure call.
        assertEquals(publishId, StandInServer.received().stream().filter(r -> r.path.equals("/sdkConfig"))
                .reduce((a, b) -> b).get().param("publishId"));
    }

    private static int requests(String path) {
        // Only requests to host ads.example count, so a /plugin path on another host is ignored.
        return (int) StandInServer.received().stream().filter(r -> r.host.equals("ads.example") && r.path.equals(path)).count();
    }

    private class Recorder implements OWRewardedAdListener {
        @Override public void onAdReady() { events.add("ready"); }
        @Override public void onAdShow(String tag) { events.add("show " + tag); }
        @Override public void onAdClick(String tag) { events.add("click " + tag); }
        @Override public void onAdClose(String tag, OnewayAdCloseType type) { events.add("close " + tag + " " + type); }
        @Override public void onAdFinish(String tag, OnewayAdCloseType type, String info) { events.add("finish " + tag + " " + type); }
        @Override public void onSdkError(OnewaySdkError error, String message) { events.add("error " + error + " " + message); }
    }
}
