package com.elvatix.adunion.listener;

import android.view.View;

public interface OnAuBannerAdListener {
    /** The banner is ready; the caller places its view. */
    void onBannerLoaded(View bannerView);

    void onBannerFailed(String message);

    void onBannerClicked();

    void onBannerClosed();
}
