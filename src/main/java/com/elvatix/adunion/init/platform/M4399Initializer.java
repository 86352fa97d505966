/*
 * Starts the cn.m4399 MobileAds SDK with fixed display and preload options, using the platform's
 * appId as the media key and the application context.
 */
package com.elvatix.adunion.init.platform;

import android.content.Context;

import cn.m4399.ad.api.AdMedia;
import cn.m4399.ad.api.AdOptions;
import cn.m4399.ad.api.AdRequest;
import cn.m4399.ad.api.MobileAds;
import cn.m4399.ad.api.VideoAdPreloadPolicy;

import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.init.api.AdSdkInitializer;
import com.elvatix.library.util.ClassUtils;

/**
 * <pre>
 *     desc   : 4399官方初始化
 * </pre>
 */
public class M4399Initializer implements AdSdkInitializer {

    private static final String className = "cn.m4399.ad.api.MobileAds";

    @Override
    public void init(Context context, PlatformData platformData) {
        // 若找不到该类则不初始化
        if (ClassUtils.isClassNotExists(className)) {
            return;
        }
        // A null platformData returns before any SDK call, because its appId is needed as the
        // media key below.
        if (platformData == null) {
            return;
        }
        // 调用初始化接口
        new MobileAds.Initializer(context.getApplicationContext())
                .withOptions(new AdOptions()
                        .debuggable(false)                              // 关闭调试，不输出调试信息
                        .withStatusBar(false)                           // 广告页全屏展示，不显示状态栏
                        .withVideoAdPreloadPolicy(VideoAdPreloadPolicy.Always)  // 启动视频广告预加载
                        .ifShowNetworkWarning(false))                   // 使用移动流量时候不弹窗提示用户
                .withMedia(new AdMedia()
                        .withType(AdMedia.Type.App)                 // 应用媒体类型
                        .withKey(platformData.appId))               // 媒体标识
                .withRequest(new AdRequest())                       // 默认广告请求
                .initialize();                                      // 初始化
    }

}
