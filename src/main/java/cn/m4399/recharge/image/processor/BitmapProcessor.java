package cn.m4399.recharge.image.processor;

import android.graphics.Bitmap;

/**
 * Common interface for image Bitmap processing.
 */
public interface BitmapProcessor {
	/**
	 * Process incoming image Bitmap.
	 * 
	 * @param bitmap
	 *            Incoming bitmap to process
	 */
	Bitmap process(Bitmap bitmap);
}
