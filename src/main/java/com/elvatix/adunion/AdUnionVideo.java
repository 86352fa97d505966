/*
 * Starts loading a rewarded video for the position as soon as it is made; show() gives the manager
 * the activity it was made with.
 */
package com.elvatix.adunion;

import android.app.Activity;

import com.elvatix.adunion.listener.OnAuVideoAdListener;
import com.elvatix.adunion.video.VideoAdManager;

import java.lang.ref.WeakReference;

/**
 * A rewarded video ad: made, it loads; show() plays it over the activity.
 */
public class AdUnionVideo {
    /**
     * Held weakly, so show() passes null once the activity has been collected.
     */
    private final WeakReference<Activity> activityRef;
    private final String posId;

    public AdUnionVideo(Activity activity, String posId, OnAuVideoAdListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.posId = posId;
        VideoAdManager.getInstance().preload(activity, posId, listener);
    }

    public void show() {
        VideoAdManager.getInstance().show(activityRef.get(), posId);
    }
}
