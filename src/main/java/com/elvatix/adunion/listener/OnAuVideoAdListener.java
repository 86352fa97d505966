package com.elvatix.adunion.listener;

public interface OnAuVideoAdListener {
    void onVideoAdLoaded();

    void onVideoAdShow();

    void onVideoAdFailed(String message);

    void onVideoAdClicked();

    void onVideoAdClosed();

    /** The video played to its end: the reward is earned. */
    void onVideoAdComplete();
}
