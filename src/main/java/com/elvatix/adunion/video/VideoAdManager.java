/*
 * Process-wide singleton holding one VideoAdLoader and one caller listener per position id.
 * preload looks up the position meta, creates or reuses the loader and starts a load; show and
 * isReady look up the loader; onDestroy drops both entries. Loaders are reused across preloads of
 * the same id, so their index and retry state carries over until onDestroy.
 */
package com.elvatix.adunion.video;

import android.app.Activity;

import com.elvatix.adunion.base.AbstractAdManager;
import com.elvatix.adunion.core.config.AdPositionRegistry;
import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.listener.OnAuVideoAdListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * video ad manager
 */
public class VideoAdManager extends AbstractAdManager {
    private Map<String, VideoAdLoader> videoAds = new ConcurrentHashMap<>();
    private Map<String, OnAuVideoAdListener> listeners = new HashMap<>();

    private VideoAdManager() {
    }

    public void preload(Activity activity, String posId, OnAuVideoAdListener listener) {
        // Stored before the meta check, so a later show for the same id can still report failure
        // to this listener.
        listeners.put(posId, listener);
        AdPositionMeta meta = AdPositionRegistry.getAdPositionMeta(AdTypes.VIDEO, posId);
        if (meta == null) {
            listener.onVideoAdFailed("Can not load ad,please check the posId is correct");
        } else {
            VideoAdLoader loader = videoAds.get(posId);
            // A new loader is created only on the first preload of an id; later preloads reuse it.
            if (loader == null) {
                loader = new VideoAdLoader(meta);
                videoAds.put(posId, loader);
            }
            if (loader != null) {
                loader.loadVideo(activity, listeners.get(posId));
            }
        }
    }

    public void show(Activity activity, String posId) {
        VideoAdLoader loader = videoAds.get(posId);
        if (loader != null) {
            loader.show(activity);
        } else {
            OnAuVideoAdListener listener = listeners.get(posId);
            if (listener != null) {
                listener.onVideoAdFailed("AD not ready now!");
            }
        }
    }

    public boolean isReady(String posId) {
        VideoAdLoader loader = videoAds.get(posId);
        if (loader != null) {
            return loader.isReady();
        }
        // Ids never preloaded, or already destroyed, count as not ready.
        return false;
    }

    @Override
    public void onDestroy(String posId) {
        // Null ids are ignored, since ConcurrentHashMap.remove throws on a null key.
        if (posId == null) {
            return;
        }
        if (videoAds != null) {
            videoAds.remove(posId);
        }
        if (listeners != null) {
            listeners.remove(posId);
        }
    }

    public static VideoAdManager getInstance() {
        return VideoAdManager.SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation creates exactly one instance even under concurrent calls.
     */
    private static class SingletonHolder {
        private static final VideoAdManager INSTANCE = new VideoAdManager();
    }
}
