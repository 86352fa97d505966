/*
 * Single-method callback handed a SplashAdActivity through show.
 */
package com.brirator.framework.ads.internal;

public interface IShowSplashCallback {
    void show(SplashAdActivity activity);
}
