package cn.m4399.ad.api;

/**
 * How an ad is closed: Manual gives it a close button for the user.
 */
public enum AdCloseMode {
    Manual
}
