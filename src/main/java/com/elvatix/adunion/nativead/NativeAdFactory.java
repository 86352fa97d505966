/*
 * Maps a channel position to its native ad class by platform id, where the map holds the single
 * entry "1" for GdtNativeExpressAd. It then obtains the instance through the inherited getOrCreate
 * under the position's union key.
 */
package com.elvatix.adunion.nativead;

import com.elvatix.adunion.base.ApiFactory;
import com.elvatix.adunion.nativead.api.NativeAdApi;
import com.elvatix.adunion.nativead.gdt.GdtNativeExpressAd;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.library.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Native Ad Instance Factory
 */
public class NativeAdFactory extends ApiFactory<NativeAdApi> {
    private static final String TAG = NativeAdFactory.class.getSimpleName();

    private static Map<String, String> platformClassNames = new HashMap<>();

    static {
        platformClassNames.put("1", GdtNativeExpressAd.class.getName());
    }

    private NativeAdFactory() {
    }

    public static NativeAdFactory getInstance() {
        return NativeAdFactoryHolder.INSTANCE;
    }

    @Override
    public NativeAdApi createApi(AdPosition adPosition) {
        //here be implemented by the concrete platform api
        NativeAdApi nativeAd = null;
        // Any exception from the lookup or creation is logged and the method returns null, so
        // callers must check the result.
        try {
            // A platform id with no entry gives a null class name, which is passed on to
            // getOrCreate as is.
            String className = platformClassNames.get(adPosition.platformName);
            //get the api instance by meta key
            nativeAd = getOrCreate(adPosition.getUnionKey(), className, NativeAdApi.class);
            LogUtils.i(TAG, "native ad instantiate success");
        } catch (Exception e) {
            LogUtils.e(TAG, "native ad instantiate failed," + e.getMessage());
        }

        return nativeAd;
    }

    /**
     * The instance is created when getInstance first loads this holder class, and the JVM's class
     * initialization makes that happen once.
     */
    private static class NativeAdFactoryHolder {
        public static final NativeAdFactory INSTANCE = new NativeAdFactory();
    }
}
