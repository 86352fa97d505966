/*
 * A static map from a video path to one bitmap frame. VideoMetaTask fills it, and callers look up
 * frames by the same path string.
 */
package cn.m4399.support.videoplay;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The frame cache for the video.
 * <p/>
 */
public class FrameCache {

    private static Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    public static Bitmap getFrame(String path) {
        return cache.get(path);
    }

    static void putFrame(String path, Bitmap frame) {
        cache.put(path, frame);
    }
}
