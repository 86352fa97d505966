/*
 * Produces API instances by class name and caches them per key. getOrCreate returns the cached
 * instance while it is still reachable; otherwise it builds a new one reflectively and stores it
 * under the key.
 */
package com.elvatix.adunion.base;

import com.elvatix.adunion.core.model.AdPosition;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 存储加载的广告实例
 */

public abstract class ApiFactory<T> {

    /**
     * Only weak references are held, so an instance nobody else keeps can be collected and is
     * recreated on the next call for its key.
     */
    private ConcurrentHashMap<String, WeakReference<T>> instanceCache = new ConcurrentHashMap<>();

    public abstract T createApi(AdPosition adPosition);

    protected T getOrCreate(String key, String className, Class<T> targetCls) throws Exception {
        WeakReference<T> ref = instanceCache.get(key);
        T instance = ref == null ? null : ref.get();
        if (instance == null) {
            instance = createInstance(className, targetCls);
            instanceCache.put(key, new WeakReference<>(instance));
        }
        return instance;
    }

    protected T createInstance(String className, Class<T> targetCls) throws Exception {
        // asSubclass throws ClassCastException when the named class is not a T; lookup and
        // construction exceptions propagate to the caller.
        Class<? extends T> cls = Class.forName(className).asSubclass(targetCls);
        Constructor<? extends T> con = cls.getDeclaredConstructor();
        // setAccessible lets a non-public no-argument constructor be used.
        con.setAccessible(true);
        return con.newInstance();
    }
}
