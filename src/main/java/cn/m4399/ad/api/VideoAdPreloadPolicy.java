package cn.m4399.ad.api;

/**
 * When video ads are loaded ahead of showing.
 */
public enum VideoAdPreloadPolicy {
    Always
}
