/*
 * Starts TTAdSdk with a config built from the platform's appId and the host app's name from
 * AppUtils. It returns early when the SDK class is absent or the data is null.
 */
package com.elvatix.adunion.init.platform;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.init.api.AdSdkInitializer;
import com.elvatix.library.util.AppUtils;
import com.elvatix.library.util.ClassUtils;

/**
 * <pre>
 *     desc   : 头条初始化
 * </pre>
 */

public class TTAdInitializer implements AdSdkInitializer {

    private static final String className = "com.bytedance.sdk.openadsdk.TTAdSdk";

    @Override
    public void init(Context context, PlatformData platformData) {
        // 若找不到该类则不初始化
        if (ClassUtils.isClassNotExists(className)) {
            return;
        }
        if (platformData == null) {
            return;
        }
        // 调用初始化接口
        TTAdSdk.init(
                context,
                new TTAdConfig.Builder()
                        .appId(platformData.appId)
                        .useTextureView(false)
                        .appName(AppUtils.getAppName(context))
                        .titleBarTheme(1)
                        .allowShowNotify(true)
                        .allowShowPageWhenScreenLock(true)
                        .debug(false)
                        .directDownloadNetworkType(4, 5, 3)
                        .supportMultiProcess(false)
                        .build()
        );
    }

}
