/*
 * Sizing helpers for decoding images: they pick a target size from the view or a fallback, and
 * work out the float scale or integer sample divisor between source and target sizes for
 * FIT_INSIDE or CROP. They also give the smallest divisor that keeps an image within the largest
 * bitmap side. That limit is read once, in the static initializer, from the GL texture size and
 * never lowered below 2048. All methods are static and share only that value.
 */
package cn.m4399.recharge.image.util;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * Provides calculations with {@link ImageSize image sizes}.<br />
 * See {@link ViewScaleType}, {@link ImageSize} and {@link ImageAware} for details.
 * 
 */
public final class ImageSizeUtils {

	/** Maximum bitmap size, taken from the GL texture size limit (at least 2048) */
	private static ImageSize maxBitmapSize;

	static {
		// The array starts at 0, so if the GL query leaves it untouched the Math.max below still
		// yields 2048.
		int[] maxTextureSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		int maxBitmapDimension = Math.max(maxTextureSize[0], 2048);
		maxBitmapSize = new ImageSize(maxBitmapDimension, maxBitmapDimension);
	}

	/**
	 * Computes the size of the image to load. Undefined sides of the view are
	 * taken from <b>maxImageSize</b>.
	 * 
	 * @param imageAware
	 *            {@linkplain ImageAware Image aware view}.
	 * @param maxImageSize
	 *            Maximum acceptable size (usually it's a size of target
	 *            ImageView)
	 */
	public static ImageSize computeImageSize(ImageAware imageAware, ImageSize maxImageSize) {
		// A view side of zero or less counts as unknown and is taken from maxImageSize; each side
		// falls back on its own, so a 300x0 view with a 480x800 maximum gives 300x800.
		int width = imageAware.getWidth();
		if (width <= 0) {
			width = maxImageSize.getWidth();
		}

		int height = imageAware.getHeight();
		if (height <= 0) {
			height = maxImageSize.getHeight();
		}

		return new ImageSize(width, height);
	}

	/**
	 * Computes scale of target size (<b>targetSize</b>) to source size(
	 * <b>srcSize</b>). This scale depends on incoming {@link ViewScaleType
	 * viewScaleType} parameter.
	 * 
	 * @param srcSize
	 *            Original image size
	 * @param targetSize
	 *            Target (or expected) size of image
	 * @param viewScaleType
	 *            {@linkplain ViewScaleType Scale type} for downscaled image
	 */
	public static float computeScaleFactor(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType,
			boolean powerOf2Scale) {
		final int srcWidth = srcSize.getWidth();
		final int srcHeight = srcSize.getHeight();
		final int targetWidth = targetSize.getWidth();
		final int targetHeight = targetSize.getHeight();

		// Each scale is source over target, so a value above 1 means that side must shrink.
		float widthScale = srcWidth / (float) targetWidth;
		float heightScale = srcHeight / (float) targetHeight;

		int newWidth = targetWidth, newHeight = targetHeight;
		
		// FIT_INSIDE fits the side with the larger scale exactly, and CROP the side with the
		// smaller one; the other side keeps the source aspect ratio. Example: src 1000x500, target
		// 200x200, FIT_INSIDE gives scales 5 and 2.5, so newHeight = 500/5 = 100 and newWidth
		// stays 200.
		if ((viewScaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale)
				|| (viewScaleType == ViewScaleType.CROP && widthScale < heightScale)) {
			newHeight = (int) (srcHeight / widthScale);
		} else {
			newWidth = (int) (srcWidth / heightScale);
		}
		
		float widthRadio = 1.0f;
		
		// Without powerOf2Scale the ratio changes only when both sides shrink (200/1000 = 0.2 in
		// the example above); otherwise 1.0 is returned. With powerOf2Scale any change of both
		// sides counts, so 100x100 into 200x200 returns 2.0.
		if ((!powerOf2Scale && newWidth < srcWidth && newHeight < srcHeight) || (powerOf2Scale && newWidth != srcWidth && newHeight != srcHeight)) {
			widthRadio = newWidth / (float)srcWidth;
		}
		
		return widthRadio;
	}

	/**
	 * <p>
	 * Computes sample size for downscaling image size (<b>srcSize</b> to
	 * <b>targetSize</b>). This sample size is a divider for source image sides.
	 * The multiple {@link ViewScaleType} options is taken into account.
	 * 
	 * @param srcSize
	 *            Original image size
	 * @param targetSize
	 *            Target (or expected) size of image
	 * @param viewScaleType
	 *            {@linkplain ViewScaleType Scale type} for downscaled image
	 */
	public static int computeSampleSize(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType,
			boolean powerOf2Scale) {
		int srcWidth = srcSize.getWidth();
		int srcHeight = srcSize.getHeight();
		final int targetWidth = targetSize.getWidth();
		final int targetHeight = targetSize.getHeight();

		int scale = 1;

		// These integer quotients are 0 when the source is smaller than the target; the clamp at
		// the end turns that into 1.
		int widthScale = srcWidth / targetWidth;
		int heightScale = srcHeight / targetHeight;
		
		switch (viewScaleType) {
		case FIT_INSIDE: 
			if (powerOf2Scale) {
				while (true) {
					// FIT_INSIDE halves while either side stays at least the target. Example:
					// 1000x500 into 200x200 goes to 500x250, then 250x125, and stops with scale 4.
					// Without powerOf2Scale it uses max(5, 2) = 5.
					if (srcWidth / 2 < targetWidth && srcHeight / 2 < targetHeight) { 
						break;
					}
					srcWidth /= 2;
					srcHeight /= 2;
					scale *= 2;
				}
			} else {
				scale = Math.max(widthScale, heightScale); 
			}
			break;
		case CROP: 
			if (powerOf2Scale) {
				while (true) {
					// CROP stops as soon as either halved side would drop below the target, so
					// both sides stay at least the target. With the same numbers it stops at scale
					// 2, and min(5, 2) = 2 when powerOf2Scale is false.
					if (srcWidth / 2 < targetWidth || srcHeight / 2 < targetHeight) { 
						break;
					}
					srcWidth /= 2;
					srcHeight /= 2;
					scale *= 2;
				}
			} else {
				scale = Math.min(widthScale, heightScale); 
			}
			break;
		}
		
		if (scale < 1) {
			scale = 1;
		}

		return scale;
	}

	public static int computeMaxSampleSize(ImageSize imageSize) {
		int width = imageSize.getWidth();
		int height = imageSize.getHeight();
		int maxWidth = maxBitmapSize.getWidth();
		int maxHeight = maxBitmapSize.getHeight();
		// The larger of the two rounded-up ratios is used, so both sides fit. With a limit of
		// 2048, a 5000x1000 image gives max(ceil(2.44), ceil(0.49)) = 3.
		return Math.max((int) Math.ceil((float) width / maxWidth), (int) Math.ceil((float) height / maxHeight));
	}

}
