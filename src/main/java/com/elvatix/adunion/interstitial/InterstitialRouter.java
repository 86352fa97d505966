/*
 * Resolves an AdPosition to its interstitial platform implementation. The position's platformName
 * picks a class name from a fixed table, and the inherited getOrCreate is given the position's
 * union key, that class name and the expected interface. Any exception, including one from an
 * unknown platform name, is logged and yields null, which InterstitialSlot reports as no platform
 * found.
 */
package com.elvatix.adunion.interstitial;

import com.elvatix.adunion.base.ApiFactory;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.interstitial.api.InterstitialPlatform;
import com.elvatix.adunion.interstitial.impl.GdtInterstitial;
import com.elvatix.adunion.interstitial.impl.MintegralInterstitial;
import com.elvatix.adunion.interstitial.impl.ValretixInterstitial;
import com.elvatix.adunion.interstitial.impl.TouTiaoInterstitial;
import com.elvatix.library.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class InterstitialRouter extends ApiFactory<InterstitialPlatform> {

    private static final String TAG = InterstitialRouter.class.getSimpleName();
    private static Map<String, String> classNames = new HashMap<>();

    static {
        // Keys are platform names. This table has an entry for 1 that the initializer table lacks,
        // and none for 4.
        classNames.put("1", GdtInterstitial.class.getName());
        classNames.put("2", ValretixInterstitial.class.getName());
        classNames.put("3", MintegralInterstitial.class.getName());
        classNames.put("5", TouTiaoInterstitial.class.getName());
    }

    private InterstitialRouter() {
    }

    public static InterstitialRouter getInstance() {
        return InterstitialRouter.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static final InterstitialRouter INSTANCE = new InterstitialRouter();
    }

    @Override
    public InterstitialPlatform createApi(AdPosition adPosition) {
        try {
            String className = classNames.get(adPosition.platformName);
            // The union key, not the class name, is what getOrCreate receives as the instance key.
            InterstitialPlatform sdk = getOrCreate(adPosition.getUnionKey(), className, InterstitialPlatform.class);
            LogUtils.i(TAG, "interstitial ad instantiate success");
            return sdk;
        } catch (Exception e) {
            LogUtils.e(TAG, "interstitial ad instantiate failed," + e.getMessage());
        }
        return null;
    }
}
