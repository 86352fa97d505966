/*
 * Checks that AdEventTracker sends each ad event to the tracker URLs listed under that event's
 * name. Event 1 goes to the show URLs, 2 to the click URLs and 21 to every videoEnd URL. The
 * server receives the video-end request with the callback URL and the timing values taken from the
 * event's Bundle.
 */
package cn.m4399.ad.model.track;

import static cn.m4399.ad.AdSdkTesting.await;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import cn.m4399.ad.AdSdkTesting;
import cn.m4399.ad.core.AdEnvironment;
import standin.AdSdkEndpoints;
import standin.StandInServer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdEventTrackerTest {
    private static final String TRACK = "http://adsdk.example/v1/track?unit=tracker&event=";

    @Test
    public void eventsReachTheirTrackersAndTheVideoEndIsSigned() throws Exception {
        AdSdkTesting.initialize();
        // The callback URL arrives with the media settings fetched after initialize. The video-end
        // request carries it, so the test waits until it is known.
        await(() -> !AdEnvironment.getInstance().getCallbackUrl().isEmpty());
        AdEventTracker tracker = new AdEventTracker(new JSONObject()
                .put("show", new JSONArray().put(TRACK + "show"))
                .put("click", new JSONArray().put(TRACK + "click"))
                .put("videoEnd", new JSONArray().put(TRACK + "videoEnd&versionv=1&planid=p&datatraceid=d&udid=u&vid=v&gid=g")
                        .put(TRACK + "videoEndCopy")));

        // Each event is sent asynchronously, so the test waits for its tracking call before
        // raising the next.
        tracker.onAdEvent(1, new Bundle());
        await(() -> AdSdkEndpoints.tracked().contains("show tracker"));
        tracker.onAdEvent(2, new Bundle());
        await(() -> AdSdkEndpoints.tracked().contains("click tracker"));
        Bundle end = new Bundle();
        end.putString("playTime", "15");
        end.putString("duration", "15");
        end.putString("startTime", "1700000000");
        end.putString("endTime", "1700000015");
        // Event 21 goes to both videoEnd URLs. The Bundle supplies the play time, duration, start
        // and end time.
        tracker.onAdEvent(21, end);
        // The stand-in records a video end only when its sign matches the parameters.
        await(() -> AdSdkEndpoints.tracked().containsAll(List.of("videoEnd tracker", "videoEndCopy tracker")));

        StandInServer.Request signed = StandInServer.received().stream()
                .filter(r -> "videoEnd".equals(r.param("event"))).reduce((a, b) -> b).get();
        // The callback URL and endTime reach the server as parameters of that request.
        assertEquals("http://app.example/reward/callback", signed.param("callbackUrl"));
        assertEquals("1700000015", signed.param("endTime"));
    }
}
