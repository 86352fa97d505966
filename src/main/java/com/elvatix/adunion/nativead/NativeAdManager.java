/*
 * Singleton entry point for native ads that keeps one NativeAdLoader and one listener per raw
 * position id. loadNativeAd records the listener, resolves the slot's meta from
 * AdPositionRegistry, creates the loader on first use and starts a load; onDestroy drops both
 * entries for an id.
 */
package com.elvatix.adunion.nativead;

import android.app.Activity;

import com.elvatix.adunion.base.AbstractAdManager;
import com.elvatix.adunion.core.config.AdPositionRegistry;
import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.listener.AuNativeAdListener;
import com.elvatix.adunion.model.NativeAdSize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Native Ad Manager
 */

public class NativeAdManager extends AbstractAdManager {

    private Map<String, NativeAdLoader> loaders = new ConcurrentHashMap<>();
    /**
     * Holds the latest listener per id; each loadNativeAd call overwrites it.
     */
    private Map<String, AuNativeAdListener> listeners = new HashMap<>();


    public void loadNativeAd(Activity activity, String rawPosId, NativeAdSize adSize, AuNativeAdListener listener) {
        // Stored before the meta lookup, so the listener stays in the map even when the id turns
        // out to be unknown.
        listeners.put(rawPosId, listener);
        AdPositionMeta adPositionMeta = AdPositionRegistry.getAdPositionMeta(AdTypes.NATIVE, rawPosId);
        if (null == adPositionMeta) {
            // The listener is called directly here, so callers must pass a non-null one.
            listener.onNativeAdError("Can not load ad,please check the posId is correct");
            return;
        }
        // A reused loader keeps its inherited strategy state, such as currentIndex and retryCount,
        // across calls for the same id.
        NativeAdLoader loader = loaders.get(rawPosId);
        if (null == loader) {
            loader = new NativeAdLoader(adPositionMeta);
            loaders.put(rawPosId, loader);
        }

        if (null != loader) {
            loader.loadNativeAd(activity,adSize, listeners.get(rawPosId));
        }

    }


    @Override
    public void onDestroy(String rawPosId) {
        if (null == rawPosId) {
            return;
        }
        if (null != loaders) {
            loaders.remove(rawPosId);
        }
        if (null != listeners) {
            listeners.remove(rawPosId);
        }
    }


    /**
     * 单例：内部类实现
     */
    public static NativeAdManager getInstance() {
        return NativeAdManagerHolder.instance;
    }

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class NativeAdManagerHolder {
        private static final NativeAdManager instance = new NativeAdManager();
    }

}
