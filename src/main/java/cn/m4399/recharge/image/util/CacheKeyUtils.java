/*
 * Builds cache keys of the form uri_WIDTHxHEIGHT. The comparator compares only the text before the
 * last underscore, so "a.png_100x50" and "a.png_200x200" compare as equal. Any key it is given
 * must contain an underscore, or substring throws.
 */
package cn.m4399.recharge.image.util;

import java.util.Comparator;

import com.nostra13.universalimageloader.core.assist.ImageSize;

public final class CacheKeyUtils {
	public static String generateKey(String imageUri, ImageSize targetImageSize) {
		return new StringBuilder(imageUri).append("_").append(targetImageSize.getWidth()).append("x")
				.append(targetImageSize.getHeight()).toString();
	}

	public static Comparator<String> keyComparator() {
		return new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				String path1 =  o1.substring(0,  o1.lastIndexOf("_"));
				String path2 =  o2.substring(0,  o2.lastIndexOf("_"));
				return path1.compareTo(path2);
			}
		};
	}
}
