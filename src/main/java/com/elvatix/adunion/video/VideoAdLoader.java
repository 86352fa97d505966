/*
 * Loads a video ad for one position meta by trying its platform positions in turn, using the index
 * and retry state inherited from AdStrategy. loadVideo wraps the caller's listener in a callback
 * helper and starts at the current index. loadPosition builds the adapter through VideoApiFactory
 * and preloads it. Each failure either advances to the next position or, after positionCount
 * failures, reaches the caller. show uses the adapter from the last attempted position, so
 * loadVideo must run first.
 */
package com.elvatix.adunion.video;

import android.app.Activity;

import com.elvatix.adunion.base.AdStrategy;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.exception.AdErrors;
import com.elvatix.adunion.listener.OnAuVideoAdListener;
import com.elvatix.adunion.video.api.VideoAdPlatform;
import com.elvatix.adunion.video.impl.VideoAdCallbackHelper;
import com.elvatix.library.util.AdLog;

import java.lang.ref.WeakReference;

/**
 * video ad loader
 */
public class VideoAdLoader extends AdStrategy {
    private static final String TAG = VideoAdLoader.class.getSimpleName();
    protected VideoAdPlatform api;
    private VideoAdCallbackHelper listenerProxy;
    private AdPosition mPosition;
    /**
     * Held weakly so a loader kept by the manager singleton does not keep the activity alive; if
     * the activity is collected before a position is tried, that attempt fails with a message.
     */
    private WeakReference<Activity> activityRef;

    public VideoAdLoader(AdPositionMeta meta) {
        super(meta);
    }

    public void loadVideo(Activity activity, OnAuVideoAdListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.listenerProxy = new VideoAdCallbackHelper();
        listenerProxy.setListener(listener);
        if (meta == null) {
            listenerProxy.onVideoAdFailed("Can not load ad,please check the posId is correct");
        } else {
            if (hasPositions()) {
                // Starts at whatever index AdStrategy currently holds rather than resetting to
                // zero, so a reload continues from where the previous chain stopped.
                tryPosition(currentIndex);
            } else {
                listenerProxy.onVideoAdFailed("Not found the target ad platform");
            }
        }
    }

    @Override
    protected void loadPosition(final AdPosition position) {
        // The helper is told the position of every attempt so its callbacks refer to the position
        // being tried.
        listenerProxy.setAdPosition(position);
        this.mPosition = position;
        api = VideoApiFactory.getInstance().createApi(position);
        if (api == null) {
            listenerProxy.onVideoAdFailed(AdErrors.getNoPlatformFound(position.platformName));
            return;
        }
        if (activityRef != null && activityRef.get() != null) {
            Activity activity = activityRef.get();
            api.preloadVideoAd(activity, position, new OnAuVideoAdListener() {
                @Override
                public void onVideoAdLoaded() {
                    // Marked ready before the caller is notified, so isReady is already true
                    // inside the caller's onVideoAdLoaded.
                    markReady();

                    listenerProxy.onVideoAdLoaded();
                    // 广告成功后，重置重试次数
                    retryCount = 0;
                    AdLog.successLog(TAG, position);
                }

                @Override
                public void onVideoAdShow() {
                    listenerProxy.onVideoAdShow();
                }

                @Override
                public void onVideoAdFailed(String errMsg) {
                    markNotReady();

                    retryCount++;
                    AdLog.failedLog(TAG, retryCount, currentIndex, position, errMsg);

                    // 全部广告全都尝试了，才通知上层
                    if (retryCount >= positionCount) {
                        listenerProxy.onVideoAdFailed(errMsg);

                        // 全部尝试失败后，重置重试次数
                        retryCount = 0;
                    } else {
                        // 还剩必要的 position 可以去广告，进行下一个 position 的尝试
                        advance();
                    }
                }

                @Override
                public void onVideoAdClicked() {
                    listenerProxy.onVideoAdClicked();
                }

                @Override
                public void onVideoAdClosed() {
                    // Closing clears readiness, so isReady stays false until another preload
                    // succeeds.
                    markNotReady();
                    listenerProxy.onVideoAdClosed();
                }

                @Override
                public void onVideoAdComplete() {
                    listenerProxy.onVideoAdComplete();
                }
            });
        } else {
            listenerProxy.onVideoAdFailed("The parameter cannot be null");
        }
    }

    public void show(Activity activity) {
        // api holds the adapter of the most recently attempted position whatever its outcome; a
        // failure is reported only when no attempt has created one.
        if (api != null) {
            api.show(activity, mPosition);
        } else if (listenerProxy != null) {
            listenerProxy.onVideoAdFailed("AD not ready now!");
        }
    }
}
