package com.elvatix.adunion;

import android.app.Activity;
import android.view.ViewGroup;

import com.elvatix.adunion.listener.OnAuSplashAdListener;
import com.elvatix.adunion.splash.SplashAdManager;

/**
 * A splash ad shown in the given container, from the first of the position's channels that fills.
 */
public class AdUnionSplash {
    public void loadSplashAd(Activity activity, ViewGroup container, String posId, OnAuSplashAdListener listener) {
        SplashAdManager.getInstance().loadSplashAd(activity, container, posId, listener);
    }
}
