/*
 * An ImageLoader on the shared request queue, backed by an in-memory LRU bitmap cache capped at 8
 * MiB of pixel data. Each BitmapLoader builds its own cache, so instances do not share bitmaps.
 */
package cn.m4399.support.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Support to download images
 * <p/>
 */
public class BitmapLoader extends ImageLoader {

    public BitmapLoader() {
        super(ImageLoaderProvider.getRequestQueue(), new LruBitmapCache());
    }

    private static class LruBitmapCache extends LruCache<String, Bitmap>
            implements ImageCache {

        LruBitmapCache() {
            // Capacity in bytes, because sizeOf reports bytes.
            super(8 * 1024 * 1024);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Example: a 100×100 ARGB_8888 bitmap has 400 row bytes, so 400 × 100 = 40,000.
            return value.getRowBytes() * value.getHeight();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
