package com.elvatix.adunion;

import android.app.Activity;

import com.elvatix.adunion.interstitial.InterstitialAdManager;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;

/**
 * An interstitial ad: made, it loads; show() shows it once loaded.
 */
public class AdUnionInterstitial {
    /** Held here: the manager keeps the listener in a map weakly keyed by this id. */
    private final String posId;

    public AdUnionInterstitial(Activity activity, String posId, OnAuInterstitialAdListener listener) {
        this.posId = posId;
        InterstitialAdManager.getInstance().preload(activity, posId, listener);
    }

    public void show() {
        InterstitialAdManager.getInstance().show(posId);
    }
}
