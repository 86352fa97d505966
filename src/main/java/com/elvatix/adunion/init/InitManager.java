/*
 * Starts the ad SDK for each supported platform in a configuration map. For each entry it gets a
 * cached initializer from InitializeFactory and passes it the application context from
 * CoreContext.
 */
package com.elvatix.adunion.init;

import com.elvatix.adunion.core.CoreContext;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.init.api.AdSdkInitializer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class InitManager {

    private static List<String> platformIds = Arrays.asList(
            "2",   //聚效初始化
            "3",   //海内外初始化
            "4",   //4399初始化
            "5"    //头条初始化
    );

    public static void initSDK(Map<String, PlatformData> initializeConfig) {
        for (String platformId : initializeConfig.keySet()) {
            // Entries whose key is not one of the four ids above are skipped. The factory then
            // picks the initializer class by platformData.name, not by this map key.
            if (!platformIds.contains(platformId)) {
                continue;
            }
            PlatformData platformData = initializeConfig.get(platformId);
            AdSdkInitializer sdkInitializer = InitializeFactory.getInstance().createApi(platformData);
            // A null result means the factory could not find or build the class, and it has
            // already logged why.
            if (sdkInitializer != null) {
                sdkInitializer.init(CoreContext.getApplicationContext(), platformData);
            }
        }
    }
}
