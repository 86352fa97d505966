/*
 * Loads a banner by walking an ad position's channels, with the walk's state (current index,
 * failure count, channel count, ready flag) kept in AdStrategy. loadPosition picks a loader per
 * platform and wraps the caller's listener: a fill resets the failure count and marks the strategy
 * ready, and a failure goes to failed, which moves to the next channel or gives up.
 */
package com.elvatix.adunion;

import android.app.Activity;
import android.view.View;

import com.elvatix.adunion.banner.impl.GdtBannerLoader;
import com.elvatix.adunion.banner.impl.TouTiaoBannerLoader;
import com.elvatix.adunion.banner.loader.BannerLoader;
import com.elvatix.adunion.base.AdStrategy;
import com.elvatix.adunion.core.config.AdPositionRegistry;
import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.constant.PlatformIds;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.exception.AdErrors;
import com.elvatix.adunion.listener.OnAuBannerAdListener;

import java.lang.ref.WeakReference;

/**
 * A banner ad: loadAd() tries the position's channels in their order (GDT and TouTiao have banner
 * loaders) until one fills, and hands its view to the listener.
 */
public class AdUnionBanner extends AdStrategy {
    /**
     * Held weakly so a pending load does not keep the activity alive; once the activity is
     * collected, the loader is handed null.
     */
    private final WeakReference<Activity> activityRef;
    private final OnAuBannerAdListener listener;

    public AdUnionBanner(Activity activity, String posId, OnAuBannerAdListener listener) {
        super(AdPositionRegistry.getAdPositionMeta(AdTypes.BANNER, posId));
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    public void loadAd() {
        if (meta == null) {
            listener.onBannerFailed("Can not load ad,please check the posId is correct");
        } else if (hasPositions()) {
            tryPosition(currentIndex);
        } else {
            listener.onBannerFailed("Not found the target ad platform");
        }
    }

    @Override
    protected void loadPosition(AdPosition position) {
        BannerLoader loader = PlatformIds.GDT.equals(position.platformName) ? new GdtBannerLoader()
                : PlatformIds.TOUTIAO.equals(position.platformName) ? new TouTiaoBannerLoader() : null;
        if (loader == null) {
            failed(AdErrors.getNoPlatformFound(position.platformName));
            return;
        }
        loader.loadBanner(activityRef.get(), position, new OnAuBannerAdListener() {
            @Override
            public void onBannerLoaded(View bannerView) {
                retryCount = 0;
                markReady();
                listener.onBannerLoaded(bannerView);
            }

            @Override
            public void onBannerFailed(String message) {
                failed(message);
            }

            @Override
            public void onBannerClicked() {
                listener.onBannerClicked();
            }

            @Override
            public void onBannerClosed() {
                // Closing the banner marks the strategy not ready before the caller is told.
                markNotReady();
                listener.onBannerClosed();
            }
        });
    }

    private void failed(String message) {
        markNotReady();
        retryCount++;
        // With three channels, the first and second failures call advance(); the third resets the
        // count and reports only its own message to the caller.
        if (retryCount >= positionCount) {
            retryCount = 0;
            listener.onBannerFailed(message);
        } else {
            advance();
        }
    }
}
