/*
 * Shared base for banner loaders: loadBanner records the activity, held weakly, and the ad
 * position, then hands off to the subclass's loadAd, which reads them back through
 * getValidActivity and the position field.
 */
package com.elvatix.adunion.banner.impl;

import android.app.Activity;

import com.elvatix.adunion.banner.loader.BannerLoader;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuBannerAdListener;

import java.lang.ref.WeakReference;

/**
 * 所有配置实现类的基类
 */

public abstract class BaseBannerLoader implements BannerLoader {

    protected WeakReference<Activity> activityRef;
    protected AdPosition position;

    @Override
    public void loadBanner(Activity activity, AdPosition position, OnAuBannerAdListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.position = position;
        // Both fields are set before loadAd runs because subclasses read them inside it.
        loadAd(listener);
    }

    protected abstract void loadAd(OnAuBannerAdListener listener);

    public Activity getValidActivity() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            // Null is returned when no activity was recorded, when it has been collected, or when
            // it is finishing.
            return activity == null || activity.isFinishing() ? null : activity;
        }
        return null;
    }
}
