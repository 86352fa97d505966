/*
 * Serializes banner loading through a static queue shared by every Banner: load appends the
 * instance, and loadNext creates an AdUnionBanner only for the queue head. destroy can be called
 * by the caller or triggered by the SDK close callback. It removes the instance and lets the next
 * queued banner start. SDK callbacks become BannerListener events, and a loaded view is kept for
 * getAdView; show only reports whether that view exists.
 */
package com.brirator.plugins.ads.m4399;

import android.app.Activity;
import android.view.View;

import com.brirator.framework.ads.AdError;
import com.elvatix.adunion.AdUnionBanner;
import com.elvatix.adunion.listener.OnAuBannerAdListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Banner {
    View mAdView;
    /**
     * Lets destroy run only once, so a second call fires no second onClose. For example, the SDK
     * close can arrive after the caller has already destroyed the banner.
     */
    boolean mIsDestroyed = false;
    /**
     * Weak so that a queued banner does not keep its Activity alive; it is read only when this
     * banner reaches the queue head.
     */
    WeakReference<Activity> mActivityWeakReference;
    AdUnionBanner mAdUnionBanner;
    String mPosId;
    BannerListener mAdListener;

    /**
     * FIFO queue for all instances; element 0 is the only one loadNext will start.
     */
    static List<Banner> sBannerList = new ArrayList<>();

    public static class Builder {
        WeakReference<Activity> activityWeakReference;
        String posId;
        BannerListener adListener;

        public Builder(Activity activity, String posId) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.posId = posId;
        }

        public Builder setAdListener(BannerListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public Banner build() {
            return new Banner(this);
        }
    }

    public Banner(Builder builder) {
        mActivityWeakReference = builder.activityWeakReference;
        mPosId = builder.posId;
        mAdListener = builder.adListener;
    }

    private static synchronized void loadNext() {
        if (sBannerList.isEmpty()) {
            return;
        }
        Banner banner = sBannerList.get(0);
        if (banner.mAdUnionBanner == null) {
            // mAdUnionBanner 为空表示队首的 Banner 尚未开始加载
            banner.startLoading();
        }
    }

    /**
     * A banner already in the queue is ignored, so calling load twice does not queue it twice.
     * Example: A.load() starts A at once; B.load() only queues B, which starts when A is
     * destroyed.
     */
    public synchronized void load() {
        if (sBannerList.contains(this)) {
            return;
        }

        sBannerList.add(this);
        loadNext();
    }

    private synchronized void startLoading() {
        Activity activity = mActivityWeakReference.get();
        // If the Activity was collected while waiting in the queue, the load fails and
        // mAdUnionBanner stays null.
        if (activity == null) {
            AdError adError = new AdError(AdError.CODE_AD_LOAD_FAIL);
            adError.setMsg("Activity已被销毁");
            mAdListener.onLoadFail(adError);
            return;
        }

        mAdUnionBanner = new AdUnionBanner(activity, mPosId, new OnAuBannerAdListener() {
            @Override
            public void onBannerLoaded(View bannerView) {
                // A null view is reported as a load failure rather than a success.
                if (bannerView == null) {
                    AdError adError = new AdError(AdError.CODE_AD_LOAD_FAIL);
                    adError.setSdkMsg("bannerView is null");
                    mAdListener.onLoadFail(adError);
                } else {
                    mAdView = bannerView;
                    mAdListener.onLoadSuccess();
                }
            }

            @Override
            public void onBannerFailed(String s) {
                AdError adError = new AdError(AdError.CODE_AD_LOAD_FAIL);
                adError.setSdkMsg(s);
                mAdListener.onLoadFail(adError);
            }

            @Override
            public void onBannerClicked() {
                mAdListener.onClicked();
            }

            @Override
            public void onBannerClosed() {
                // The SDK close goes through destroy, so the queue advances just as it does when
                // the caller destroys the banner.
                destroy();
            }
        });

        mAdUnionBanner.loadAd();
    }

    public View getAdView() {
        return mAdView;
    }

    /**
     * Adds nothing to a layout; it only reports success when a loaded view exists.
     */
    public void show() {
        if (mAdView != null) {
            mAdListener.onShowSuccess();
        } else {
            AdError adError = new AdError(AdError.CODE_AD_SHOW_FAIL, "adView is null");
            mAdListener.onShowFailed(adError);
        }
    }

    public synchronized void destroy() {
        if (!mIsDestroyed) {
            mIsDestroyed = true;
            mAdListener.onClose();
            // Removal comes before loadNext so the following banner becomes the head and is
            // started.
            sBannerList.remove(this);
            loadNext();
        }
    }
}
