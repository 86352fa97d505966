/*
 * Maps platform ids to initializer class names and builds each initializer by reflection through
 * its no-argument constructor. Built instances go into a cache keyed by class name, so repeat
 * requests reuse one object. The singleton is created lazily by its holder class. createApi looks
 * up the class name from platformData.name, getApi checks the cache, and createInstance does the
 * reflective construction. Any exception along that path is logged and turned into a null return.
 */
package com.elvatix.adunion.init;

import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.init.api.AdSdkInitializer;
import com.elvatix.adunion.init.platform.M4399Initializer;
import com.elvatix.adunion.init.platform.MintegralInitializer;
import com.elvatix.adunion.init.platform.ValretixInitializer;
import com.elvatix.adunion.init.platform.TTAdInitializer;
import com.elvatix.library.util.LogUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * <pre>
 *     desc   : 初始化工厂类
 * </pre>
 */
public class InitializeFactory {

    private static final String TAG = "InitializeFactory";

    /**
     * The cache is keyed by fully qualified class name, the same strings held as values in
     * classNames.
     */
    private static Map<String, AdSdkInitializer> apiCache = new WeakHashMap<>();

    private static Map<String, String> classNames = new HashMap<>();

    static {
        classNames.put("2", ValretixInitializer.class.getName());
        classNames.put("3", MintegralInitializer.class.getName());
        classNames.put("4", M4399Initializer.class.getName());
        classNames.put("5", TTAdInitializer.class.getName());
    }

    private InitializeFactory() {

    }

    private static class InstanceHolder {
        public static final InitializeFactory INSTANCE = new InitializeFactory();
    }

    public static InitializeFactory getInstance(){
        return InstanceHolder.INSTANCE;
    }


    public AdSdkInitializer createApi(PlatformData platformData) {
        if (platformData == null) {
            return null;
        }
        try {
            // A name with no entry gives a null className. Class.forName then throws, and the
            // catch below logs it and returns null.
            String className = classNames.get(platformData.name);
            AdSdkInitializer sdk = getApi(className);
            LogUtils.i(TAG, "InitializeSDK instantiate success");
            return sdk;
        } catch (Exception e) {
            LogUtils.e(TAG, "InitializeSDK instantiate failed," + e.getMessage());
        }
        return null;
    }

    private AdSdkInitializer getApi(String className)
            throws Exception {
        AdSdkInitializer apiInstance = null;
        // The cache is checked first, so a class is built only when no instance is stored for it
        // yet. A new instance is stored before it is returned.
        if (null == apiCache.get(className)) {
            apiInstance = createInstance(className, AdSdkInitializer.class);
            apiCache.put(className, apiInstance);
        } else {
            apiInstance = apiCache.get(className);
        }
        return apiInstance;
    }

    @SuppressWarnings("WeakerAccess")
    protected AdSdkInitializer createInstance(String className, Class<AdSdkInitializer> clz) throws Exception {
        // asSubclass throws ClassCastException if the named class does not implement
        // AdSdkInitializer. setAccessible lets a non-public no-argument constructor be used.
        Class<? extends AdSdkInitializer> apiClass = Class.forName(className).asSubclass(clz);
        Constructor<?> constructor = apiClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        return (AdSdkInitializer) constructor.newInstance();
    }

}
