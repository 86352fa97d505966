/*
 * Maps platform names to splash implementation class names and creates a SplashApi for an ad
 * position. createApi looks up the class for the position's platformName and obtains the instance
 * through the inherited getOrCreate, keyed by the position's union key. A failure is logged and
 * yields null, which SplashAdLoader reports as no platform found.
 */
package com.elvatix.adunion.splash;

import com.elvatix.adunion.base.ApiFactory;
import com.elvatix.adunion.splash2.SplashApi;
import com.elvatix.adunion.splash.impl.ValretixSplashApi;
import com.elvatix.adunion.splash.impl.QqSplashApi;
import com.elvatix.adunion.splash.impl.TouTiaoSplashApi;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.library.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Splash Ad Instance Factory
 */
public class SplashAdFactory extends ApiFactory<SplashApi> {
    private static final String TAG = SplashAdFactory.class.getSimpleName();

    /**
     * Filled once in the static block; a platformName with no entry here yields a null class name.
     */
    private static Map<String, String> platformClassNames = new HashMap<>();

    static {
        platformClassNames.put("1", QqSplashApi.class.getName());
        platformClassNames.put("2", ValretixSplashApi.class.getName());
        platformClassNames.put("5", TouTiaoSplashApi.class.getName());
    }

    /**
     * Private so the holder's INSTANCE is the only factory.
     */
    private SplashAdFactory() {
    }

    public static SplashAdFactory getInstance() {
        return SplashAdFactoryHolder.INSTANCE;
    }

    @Override
    public SplashApi createApi(AdPosition adPosition) {
        //here be implemented by the concrete platform api
        SplashApi splash = null;
        // Any exception from the lookup or instantiation is caught, so callers only ever see a
        // SplashApi or null.
        try {
            String className = platformClassNames.get(adPosition.platformName);
            //get the api instance by meta key
            splash = getOrCreate(adPosition.getUnionKey(), className, SplashApi.class);
            LogUtils.i(TAG, "splash ad instantiate success");
        } catch (Exception e) {
            LogUtils.e(TAG, "splash ad instantiate failed," + e.getMessage());
        }
        return splash;
    }

    private static class SplashAdFactoryHolder {
        public static final SplashAdFactory INSTANCE = new SplashAdFactory();
    }
}
