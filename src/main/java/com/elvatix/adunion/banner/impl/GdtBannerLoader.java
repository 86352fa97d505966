/*
 * Loads a banner through the qq.e UnifiedBannerView and relays its callbacks to an
 * OnAuBannerAdListener, using this object as the SDK listener. loadAd checks for a usable activity
 * and for the SDK class, then builds a fresh view and calls loadAD. The SDK answers through
 * onADReceive or onNoAD, and clicks and closes are forwarded the same way.
 */
package com.elvatix.adunion.banner.impl;

import android.app.Activity;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvatix.adunion.core.config.AdPositionRegistry;
import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.core.stat.AdStatistics;
import com.elvatix.adunion.exception.AdErrors;
import com.elvatix.adunion.listener.OnAuBannerAdListener;
import com.elvatix.library.util.ClassUtils;
import com.elvatix.library.util.ObjectUtils;
import com.elvatix.library.util.ThreadUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class GdtBannerLoader extends BaseBannerLoader implements UnifiedBannerADListener {

    private static final String BANNER_VIEW_CLASS_NAME = "com.qq.e.ads.banner2.UnifiedBannerView";
    /**
     * Captured on each loadAd; createBannerView and createLayoutParams use it, so they must run
     * after a non-null value is stored.
     */
    private Activity mActivity;
    private UnifiedBannerView bannerView = null;
    private OnAuBannerAdListener listener;

    @Override
    protected void loadAd(OnAuBannerAdListener listener) {
        mActivity = getValidActivity();
        this.listener = listener;
        if (mActivity == null) {
            listener.onBannerFailed(AdErrors.getAdLoadFailedMessage("Banner", "Activity is null"));
            return;
        }
        // The SDK class is probed by name, so a build without it reports a failure instead of
        // failing when UnifiedBannerView is first touched.
        if (ClassUtils.isClassNotExists(BANNER_VIEW_CLASS_NAME)) {
            if (ObjectUtils.checkObjectNotNull(listener)) {
                listener.onBannerFailed(AdErrors.getAdLoadFailedMessage("Banner", AdErrors.getPlatformNoAd(BANNER_VIEW_CLASS_NAME)));
            }
            return;
        }
        createBannerView().loadAD();
    }

    private UnifiedBannerView createBannerView() {
        // A view from an earlier load is detached from its parent and destroyed before it is
        // replaced, so each loader keeps one live view.
        if (bannerView != null) {
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            bannerView.destroy();
        }
        // The app id comes from the registry entry for this position's platform, while the slot id
        // comes from the position itself.
        PlatformData platformData = AdPositionRegistry.getPlatformData(position.platformName);
        bannerView = new UnifiedBannerView(mActivity, platformData.appId, position.positionId, GdtBannerLoader.this);
        return bannerView;
    }


    private FrameLayout.LayoutParams createLayoutParams() {
        Point point = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(point);
        // Height is width divided by 6.4: a 1080-pixel-wide display gives 1080 / 6.4 = 168.75,
        // which rounds to 169.
        return new FrameLayout.LayoutParams(point.x, Math.round(point.x/6.4f));
    }

    @Override
    public void onNoAD(AdError error) {
        // A null error produces no failure callback.
        if(error == null) return;
        if (ObjectUtils.checkObjectNotNull(listener)) {
            listener.onBannerFailed(AdErrors.getAdLoadFailedMessage("Banner", error.getErrorCode(), error.getErrorMsg()));
        }
    }

    @Override
    public void onADReceive() {
        // The listener call and show statistic run through ThreadUtils.runOnMainThread; the show
        // event is recorded when the ad is received, since onADExposure does nothing.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (ObjectUtils.checkObjectNotNull(listener)) {
                    listener.onBannerLoaded(bannerView);
                    AdStatistics.statAdShowEvent(position, AdTypes.BANNER);
                }
            }
        });
    }

    @Override
    public void onADExposure() {

    }


    @Override
    public void onADClicked() {

    }

    @Override
    public void onADLeftApplication() {
        // Clicks are forwarded and counted from onADLeftApplication; onADClicked does nothing.
        if (ObjectUtils.checkObjectNotNull(listener)) {
            listener.onBannerClicked();
                AdStatistics.statAdClickEvent(position, AdTypes.BANNER);
        }
    }

    @Override
    public void onADOpenOverlay() {
    }

    @Override
    public void onADCloseOverlay() {

    }
    @Override
    public void onADClosed() {
        if (ObjectUtils.checkObjectNotNull(listener)) {
            listener.onBannerClosed();
        }
    }
}
