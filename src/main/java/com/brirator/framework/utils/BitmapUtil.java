/*
 * Bitmap helpers for sharing: a resource drawn to a bitmap (the app icon may be any drawable),
 * a bitmap shrunk until its PNG encoding fits a size limit, and the PNG bytes of a bitmap.
 */
package com.brirator.framework.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    public static Bitmap getBitmapFromResource(Resources res, int resId) {
        Drawable drawable = res.getDrawable(resId, null);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Halves the bitmap's sides until its PNG encoding takes at most limitSize bytes.
     */
    public static Bitmap bmpCompress(Bitmap bitmap, int limitSize) {
        while (bitmap != null && bitmap.getWidth() > 1 && bitmap.getHeight() > 1
                && bmpToByteArray(bitmap, false).length > limitSize) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
        }
        return bitmap;
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }
}
