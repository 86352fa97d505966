package com.elvatix.adunion.interstitial.api;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;

/**
 * ad platform api for interstitial position
 *
 */
public interface InterstitialPlatform {

    /**
     * request interstitial by specify ad position data info
     */
    void loadInterstitial(Activity activity, AdPosition adPosition, OnAuInterstitialAdListener listener);

    /**
     * destroy interstitial element
     */
    void onDestroy();

    /**
     * show interstitial ad
     */
    void show();
}
