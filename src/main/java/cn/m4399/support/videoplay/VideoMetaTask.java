/*
 * Reads a video's duration, width and height in the background and caches one frame in FrameCache
 * under the same path. The result is {duration, width, height}, or an empty array when any step
 * fails, so callers must check its length before indexing.
 */
package cn.m4399.support.videoplay;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import cn.m4399.support.Logger;

import java.io.IOException;
import java.util.HashMap;

/**
 * Parse video meta info.
 * <p/>
 */
public class VideoMetaTask extends AsyncTask<String, Void, Integer[]> {

    @Override
    protected Integer[] doInBackground(String... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        //use one of overloaded setDataSource() functions to set your data source
        try {
            // This overload takes a URI plus request headers; the map is empty, so no extra
            // headers are sent.
            retriever.setDataSource(params[0], new HashMap<String, String>());

            // Metadata strings are parsed as ints. A missing key makes parseInt throw, which falls
            // to the catch and yields the empty array.
            int duration = (int) Math.ceil(Integer
                    .parseInt(retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            int width = Integer.parseInt(retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            // Picks the sync frame at or after the time given by duration. A null frame is not
            // cached, but the sizes are still returned.
            Bitmap frame = retriever.getFrameAtTime(duration * 1000L, MediaMetadataRetriever.OPTION_NEXT_SYNC);
            if (frame != null) {
                FrameCache.putFrame(params[0], frame);
            }
            return new Integer[]{duration, width, height};

        } catch (Exception ex) {
            Logger.error("Parse video meta data failed: %s", ex.getMessage());
        } finally {
            // Releases the retriever on both success and failure.
            try {
                retriever.release();
            } catch (IOException e) {
                Logger.error("Release video meta retriever failed: %s", e.getMessage());
            }
        }
        return new Integer[]{};
    }
}
