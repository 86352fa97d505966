/*
 * Registers a duration, a size and a frame for one path on Robolectric's metadata retriever
 * shadow. It then checks that VideoMetaTask returns them as {duration, width, height} and leaves
 * the frame in FrameCache under that path. A path with nothing registered yields an empty array.
 */
package cn.m4399.support.videoplay;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class VideoMetaTaskTest {

    @Test
    public void metadataIsReadAndAFrameCachedUnderThePath() throws Exception {
        String path = "http://adsdk.example/v1/asset?name=reward.mp4";
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "15000");
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "360");
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Frame times are in microseconds, so 15000L * 1000 places the frame at the 15000 ms
        // duration, the time the cached frame is taken from.
        ShadowMediaMetadataRetriever.addFrame(path, 15000L * 1000, frame);

        assertArrayEquals(new Integer[]{15000, 640, 360}, new VideoMetaTask().execute(path).get());
        assertTrue(frame.sameAs(FrameCache.getFrame(path)));

        // Without its metadata a video gives no sizes.
        assertEquals(0, new VideoMetaTask().execute("http://adsdk.example/v1/asset?name=none.mp4").get().length);
    }
}
