/*
 * Marks an image cache as disk-backed; it adds nothing to ImageCache.
 */
package cn.m4399.recharge.image.cache;

public interface DiskImageCache extends ImageCache {

}
