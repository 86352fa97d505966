/*
 * Implements every ImageLoadingListener callback as an empty method, so a caller can pass it where
 * a listener is required, or extend it and override only the loading events it cares about.
 */
package cn.m4399.recharge.image.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Empty implementation of {@link ImageLoadingListener}
 */
public class ImageLoadListener implements ImageLoadingListener {

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
