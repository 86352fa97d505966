/*
 * Wraps an image reference string for sharing: it classifies the string by prefix into one of five
 * kinds and exposes a path or a bitmap for it. Bitmap and byte conversion run on a new background
 * thread, and their result is always delivered on the UI thread through a callback.
 */
package com.brirator.framework.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;

import com.brirator.framework.LySdk;
import com.brirator.framework.LyThread;
import com.brirator.framework.utils.BitmapUtil;

public class ShareImageData {
	// * 图片类型定义
	public static final int ImageType_Local = 1;	// 本地图片路径 (以"file://"开头)
	public static final int ImageType_Http = 2;		// Http远程路径
	public static final int ImageType_AppResource = 3;  // APP资源的路径 (以"app://"开头)
	public static final int ImageType_AppIcon = 4;	// app图标 (以"appicon"开头)
	public static final int ImageType_Fileinfo = 5;	// 以"fileinfo://"开头

	/**
	 * Stays -1 when the string matches no known prefix.
	 */
	private int m_imageType = -1;
	private String m_image = "";
	private int m_limitSize = 0;
	
	public ShareImageData(String image) {
		m_image = image;
		// Prefixes are tested in this order; image must not be null, because startsWith on a null
		// reference throws NullPointerException.
		if (m_image.startsWith("http://") || m_image.startsWith("https://")) {
			m_imageType = ImageType_Http;
		} else if (m_image.startsWith("file://")) {
			m_imageType = ImageType_Local;
		} else if (m_image.startsWith("app://")) {
			m_imageType = ImageType_AppResource;
		} else if (m_image.startsWith("appicon")) {
			m_imageType = ImageType_AppIcon;
		} else if (m_image.startsWith("fileinfo://")) {
			m_imageType = ImageType_Fileinfo;
		}
	}
	
	public ShareImageData setLimitSize(int limitSize) {
		m_limitSize = limitSize;
		return this;
	}
	
	public int getImageType() {
		return m_imageType;
	}
	
	public String getPath() {
		if (m_imageType == ImageType_Http) {
			return m_image;
		} else if (m_imageType == ImageType_Local) {
			final String prefix = "file://";
			return m_image.substring(prefix.length());
		} else if (m_imageType == ImageType_AppResource) {
			final String prefix = "app://";
			return m_image.substring(prefix.length());
		}  
		return "";
	}
	
	public static interface ToBitmapCallback {
		void onFinish(Bitmap bitmap);	// 无法生成时bitmap可能为null
	}
	public void toBitmap(final ToBitmapCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					Context appContext = LySdk.getInstance().getApplicationContext();
					// Only the app-icon type loads a bitmap here, taken from the application's own
					// icon resource.
					if (m_imageType == ImageType_AppIcon) {	
						ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), 0);
						bitmap = BitmapUtil.getBitmapFromResource(appContext.getResources(), appInfo.icon);
					} 
					if (m_limitSize > 0) {
                        bitmap = BitmapUtil.bmpCompress(bitmap, m_limitSize);
                    }
				} catch (Throwable e) {
                }
				// If loading throws, the callback gets null; if only compression throws, it gets
				// the uncompressed icon, because bitmap is reassigned only after each call
				// returns.
				final Bitmap finalBitmap = bitmap;
				LyThread.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onFinish(finalBitmap);
					}
				});
			}
		}).start();
	}
	
	public static interface ToByteArrayCallback {
		void onFinish(byte[] bytes);
	}
	public void toByteArray(final ToByteArrayCallback callback) {
		toBitmap(new ToBitmapCallback() {
			@Override
			public void onFinish(Bitmap bitmap) {
                // This runs on the UI thread because toBitmap posts its callback there, so the
                // byte conversion also happens on the UI thread.
                byte[] bytes = BitmapUtil.bmpToByteArray(bitmap, true);
                callback.onFinish(bytes);
			}
		});
	}
}
