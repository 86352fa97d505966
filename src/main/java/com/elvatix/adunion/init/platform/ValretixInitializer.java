/*
 * Starts ValretixAds with the platform's appId and the application context. It skips the call when
 * the SDK class is absent, the data is null, or the SDK already reports itself ready.
 */
package com.elvatix.adunion.init.platform;

import android.content.Context;

import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.init.api.AdSdkInitializer;
import com.elvatix.library.util.ClassUtils;
import com.valretix.ValretixAds;

/**
 * <pre>
 *     desc   : 聚效初始化
 * </pre>
 */
public class ValretixInitializer implements AdSdkInitializer {

    private static final String className = "com.valretix.ValretixAds";

    @Override
    public void init(Context context, PlatformData platformData) {
        // 若找不到该类则不初始化
        if (ClassUtils.isClassNotExists(className)) {
            return;
        }
        if (platformData == null) {
            return;
        }
        // Once the SDK reports ready, a repeated init call returns here without starting it a
        // second time.
        if (ValretixAds.isSdkReady()) {
            return;
        }
        // 调用初始化接口
        ValretixAds.init(context.getApplicationContext(), platformData.appId);
    }

}
