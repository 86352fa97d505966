/*
 * Singleton entry point for splash ads that keeps one SplashAdLoader and one listener per raw
 * position id. loadSplashAd records the listener, resolves the SPLASH meta from
 * AdPositionRegistry, creates the loader on first use and starts a load into the given container.
 * onDestroy drops both entries for an id, so the next load builds a new loader.
 */
package com.elvatix.adunion.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.elvatix.adunion.base.AbstractAdManager;
import com.elvatix.adunion.core.config.AdPositionRegistry;
import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.listener.OnAuSplashAdListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Splash Ad Manager
 */
public class SplashAdManager extends AbstractAdManager {

    private Map<String,SplashAdLoader> loaders = new ConcurrentHashMap<>();
    /**
     * Holds the latest listener per id; each loadSplashAd call overwrites it.
     */
    private Map<String,OnAuSplashAdListener> listeners = new HashMap<>();

    /**
     * Private so the holder's instance is the only manager.
     */
    private SplashAdManager() {
    }

    public void loadSplashAd(Activity activity, ViewGroup container, String rawPosId, OnAuSplashAdListener listener) {
        // Stored before the meta lookup, so it stays in the map even when the id is unknown.
        listeners.put(rawPosId, listener);
        //fetch the meta for the specified ad type and rawPosId
        AdPositionMeta adPositionMeta = AdPositionRegistry.getAdPositionMeta(AdTypes.SPLASH, rawPosId);
        if (null == adPositionMeta) {
            // The listener is called directly, so callers must pass a non-null one.
            listener.onSplashLoadFailed("Can not load ad,please check the posId is correct");
            return;
        }
        // A reused loader keeps its inherited strategy state, such as currentIndex and retryCount,
        // between calls for the same id.
        SplashAdLoader loader = loaders.get(rawPosId);
        if (null == loader) {
            loader = new SplashAdLoader(adPositionMeta);
            loaders.put(rawPosId,loader);
        }
        if (null != loader) {
            loader.loadSplash(activity, container, listeners.get(rawPosId));
        }
    }

    @Override
    public void onDestroy(String rawPosId) {
        // A null id is ignored; otherwise only this manager's map entries are removed.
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
    public static SplashAdManager getInstance() {
        return SplashAdManagerHolder.instance;
    }

    /**
     * Created when this holder class is first loaded, which happens on the first getInstance call.
     */
    private static class SplashAdManagerHolder {
        private static final SplashAdManager instance = new SplashAdManager();
    }

}
