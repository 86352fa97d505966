/*
 * Abstract base for interstitial platforms, giving each subclass a shared callback helper, a
 * suppression flag and an empty default onDestroy.
 */
package com.elvatix.adunion.interstitial.impl;

import com.elvatix.adunion.interstitial.api.InterstitialPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * interstitial interface ad base implementation
 *
 */
public abstract class BaseInterstitialPlatform implements InterstitialPlatform {
    protected AtomicBoolean callbackSuppressed = new AtomicBoolean(false);
    protected InterstitialCallbacks callbacks = new InterstitialCallbacks();

    @Override
    public void onDestroy() {

    }
}
