package cn.m4399.ad.api;

/**
 * The events of a shown video ad: its player's on top of the ad's own.
 */
public class VideoAdListener extends AdListener {
    public void onVideoPlayerCreated() {
    }

    public void onVideoPlayStart() {
    }

    public void onVideoPlayCompleted() {
    }
}
