package com.elvatix.adunion.video.api;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuVideoAdListener;

/**
 * description：video ad platform interface
 * <br>
 */
public interface VideoAdPlatform {

    /**
     * preload video ad
     *
     * @param adPosition the ad position info
     */
    void preloadVideoAd(Activity activity, AdPosition adPosition, OnAuVideoAdListener listener);

    void show(Activity activity, AdPosition adPosition);
}
