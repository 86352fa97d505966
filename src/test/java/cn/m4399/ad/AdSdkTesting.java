package cn.m4399.ad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;


import cn.m4399.ad.api.AdMedia;
import cn.m4399.ad.api.AdOptions;
import cn.m4399.ad.api.AdRequest;
import cn.m4399.ad.api.MobileAds;
import standin.StandInServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The ad SDK as the ad aggregation SDK starts it (platform "4"), against the stand-in server. */
public final class AdSdkTesting {
    public static final String MEDIA_KEY = "ad4399-app";

    private AdSdkTesting() {
    }

    public static void initialize() throws Exception {
        StandInServer.start();
        // Each test has new app folders, but FileProvider keeps the roots it first resolved.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        new MobileAds.Initializer(RuntimeEnvironment.getApplication())
                .withOptions(new AdOptions().debuggable(false).withStatusBar(false).ifShowNetworkWarning(false))
                .withMedia(new AdMedia().withType(AdMedia.Type.App).withKey(MEDIA_KEY))
                .withRequest(new AdRequest())
                .initialize();
    }

    /** Runs the main looper, its clock going with the real one, until done holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
