/*
 * Stand-in for the GDT ad SDK's native video ad (pattern type 2): its video is local, so
 * preLoadVideo() reports it loaded at once; play() plays it to its end on the next looper turn.
 */
package com.qq.e.ads.nativ;

import android.view.View;
import android.widget.TextView;

import standin.ads.StandInAds;

public class NativeMediaADData {
    private final NativeMediaAD.NativeMediaADListener listener;
    private final int index;
    private MediaListener mediaListener;
    private boolean destroyed;

    NativeMediaADData(NativeMediaAD.NativeMediaADListener listener, int index) {
        this.listener = listener;
        this.index = index;
    }

    public int getAdPatternType() {
        return 2;
    }

    public void preLoadVideo() {
        if (!destroyed) {
            listener.onADVideoLoaded(this);
        }
    }

    public String getTitle() {
        return "GDT stand-in video ad " + index;
    }

    public String getDesc() {
        return "A local video ad of the GDT stand-in";
    }

    public String getIconUrl() {
        return StandInAds.assets("gdt", "icon.png");
    }

    public void bindView(MediaView view, boolean useDefaultController) {
        TextView video = new TextView(view.getContext());
        video.setText("▶ " + getTitle());
        view.removeAllViews();
        view.addView(video);
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void play() {
        StandInAds.post(() -> {
            if (!destroyed && mediaListener != null) {
                mediaListener.onVideoStart();
                mediaListener.onVideoComplete();
            }
        });
    }

    /** The stand-in's video has no sound. */
    public void setVolumeOn(boolean on) {
    }

    public void onExposured(View view) {
        if (!destroyed) {
            listener.onADExposure(this);
        }
    }

    public void onClicked(View view) {
        if (!destroyed) {
            listener.onADClicked(this);
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
