/*
 * Stand-in for the XinYi ad SDK's video listener.
 */
package com.xy.sdk;

/**
 * Playback callbacks; this stub's VideoController never calls them.
 */
public interface VideoListener {
    void onVideoStart();

    void onVideoPause();

    void onVideoPlay();

    void onVideoEnd();

    void onVideoTimeUpdate(double current, double duration);

    void onVideoVolumeChange(double volume, boolean muted);

    void onVideoBreak();

    void onVideoError();

    void onVideoLoad(VideoController.Metadata metadata);
}
