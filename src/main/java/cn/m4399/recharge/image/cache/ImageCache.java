/*
 * Declares a deprecated image cache keyed by strings that stores images from a stream, with
 * copy-progress callbacks, or from a bitmap, and hands them back as files.
 */
package cn.m4399.recharge.image.cache;

import android.graphics.Bitmap;

import cn.m4399.recharge.image.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@Deprecated
public interface ImageCache {

    boolean putStream(String key, InputStream inputStream,
                      IoUtils.CopyProgressListener callback) throws IOException;

    boolean putBitmap(String key, Bitmap bitmap) throws IOException;

    File getFile(String key);
}
