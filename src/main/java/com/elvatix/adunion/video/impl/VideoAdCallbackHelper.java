/*
 * Relays each rewarded video event to the listener set on it and drops events when none is set. A
 * channel adapter can therefore report load, show, click, close, failure and completion whether or
 * not the caller supplied a listener.
 */
package com.elvatix.adunion.video.impl;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuVideoAdListener;

/**
 * Passes a rewarded video's events on to its listener, when there is one.
 */
public class VideoAdCallbackHelper implements OnAuVideoAdListener {
    /**
     * Null until setListener; a later call redirects only the events fired after it.
     */
    private OnAuVideoAdListener listener;
    private AdPosition adPosition;

    public void setListener(OnAuVideoAdListener listener) {
        this.listener = listener;
    }

    /** The channel position that the events are about. */
    public void setAdPosition(AdPosition adPosition) {
        this.adPosition = adPosition;
    }

    @Override
    public void onVideoAdLoaded() {
        if (listener != null) {
            listener.onVideoAdLoaded();
        }
    }

    @Override
    public void onVideoAdShow() {
        if (listener != null) {
            listener.onVideoAdShow();
        }
    }

    @Override
    public void onVideoAdFailed(String message) {
        if (listener != null) {
            listener.onVideoAdFailed(message);
        }
    }

    @Override
    public void onVideoAdClicked() {
        if (listener != null) {
            listener.onVideoAdClicked();
        }
    }

    @Override
    public void onVideoAdClosed() {
        if (listener != null) {
            listener.onVideoAdClosed();
        }
    }

    @Override
    public void onVideoAdComplete() {
        // onVideoAdComplete is the reward signal, so when no listener is set the completion is
        // dropped and no one hears of the reward.
        if (listener != null) {
            listener.onVideoAdComplete();
        }
    }
}
