/*
 * Starts the MIntegralSDK: it builds the SDK's configuration map from the platform's appId and
 * appSecret, then passes that map with the given context to init.
 */
package com.elvatix.adunion.init.platform;

import android.content.Context;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.init.api.AdSdkInitializer;
import com.elvatix.library.util.ClassUtils;

import java.util.Map;

/**
 * <pre>
 *     desc   : 海内外初始化
 * </pre>
 */
public class MintegralInitializer implements AdSdkInitializer {

    private static final String className = "com.mintegral.msdk.MIntegralSDK";

    @Override
    public void init(Context context, PlatformData platformData) {
        // 若找不到该类则不初始化
        if (ClassUtils.isClassNotExists(className)) {
            return;
        }
        // platformData is read without a null check here, so callers must pass a non-null value.
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        Map<String, String> configuration = sdk.getMTGConfigurationMap(
                platformData.appId, platformData.appSecret);
        // The caller's context is passed as given, not its application context.
        sdk.init(configuration, context);
    }

}
