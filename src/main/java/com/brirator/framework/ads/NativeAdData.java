/*
 * Wraps one loaded native ad together with its factory-issued id and the position param it was
 * loaded for. Getters and exposure or click reports forward to the wrapped ad. NativeAdFactory
 * sets mIsUsed on fetch so each item is handed out once. destroy goes through the factory so the
 * map entry is dropped along with the ad.
 */
package com.brirator.framework.ads;

import android.view.View;

public final class NativeAdData implements INativeAdData {
    protected final NativeAdParam mAdSourceItemParam;
    protected final int mId;
    protected final INativeAd mINativeAd;
    /**
     * Written only by NativeAdFactory.fetchNativeAdData, which reads and sets it under the map
     * lock.
     */
    protected boolean mIsUsed = false;

    NativeAdData(NativeAdParam itemParam, int id, INativeAd nativeAd) {
        mId = id;
        mAdSourceItemParam = itemParam;
        mINativeAd = nativeAd;
    }

    public final NativeAdParam getAdSourceItemParam() {
        return mAdSourceItemParam;
    }

    public final int getId() {
        return mId;
    }

    public String getTitle() {
        return mINativeAd.getTitle();
    }

    public String getDesc() {
        return mINativeAd.getDesc();
    }

    public String getIconUrl() {
        return mINativeAd.getIconUrl();
    }

    public String getImgUrl() {
        return mINativeAd.getImgUrl();
    }

    public String getLogoUrl() {
        return mINativeAd.getLogoUrl();
    }

    @Override
    public void onExposured(View rootView) {
        mINativeAd.onExposured(rootView);
    }

    @Override
    public void onClicked(View rootView) {
        mINativeAd.onClicked(rootView);
    }

    @Override
    public void destroy() {
        NativeAdFactory.destroyNativeAdData(this);
    }

    /**
     * Destroys only the wrapped ad; the factory's destroy methods call this and also remove the
     * map entry.
     */
    protected void destroyNativeAd() {
        mINativeAd.destroy();
    }
}
