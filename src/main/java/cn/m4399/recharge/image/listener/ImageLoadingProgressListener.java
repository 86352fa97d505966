package cn.m4399.recharge.image.listener;

import android.view.View;

/**
 * Listener for image loading progress.
 */
public interface ImageLoadingProgressListener {
	/**
	 * Is called when image loading progress changed.
	 * 
	 * @param imageUri
	 *            Loading image URI
	 * @param view
	 *            View for image
	 */
	void onProgressUpdated(String imageUri, View view, int current, int total);
}
