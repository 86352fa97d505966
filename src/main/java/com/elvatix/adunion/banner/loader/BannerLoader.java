/*
 * Contract for a platform-specific banner loader: a single call supplies the host activity, the ad
 * position to load, and the listener that receives the outcome.
 */
package com.elvatix.adunion.banner.loader;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuBannerAdListener;

public interface BannerLoader {

    /**
     * 加载Banner
     *
     * @param activity
     * @param position
     * @param listener
     */
    void loadBanner(Activity activity, AdPosition position, final OnAuBannerAdListener listener);
}
