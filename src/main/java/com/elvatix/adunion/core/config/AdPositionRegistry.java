/*
 * Public entry point for configuration: initConfig records the app id and starts the asynchronous
 * config download, and the two getters read the in-memory tables that ConfigRegistry fills once
 * that download succeeds, so they return null before then.
 */
package com.elvatix.adunion.core.config;

import com.elvatix.adunion.core.CoreContext;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.listener.OnAuInitListener;

/**
 * desc   : 配置初始化及平台、广告位信息查询入口
 */
public class AdPositionRegistry {
    /**
     * 初始化能力，内部会加载配置并完成各个渠道SDK的初始化。
     *
     * @param appId    分配给开发者的appId
     * @param listener 初始化结果的回调监听器
     */
    public static void initConfig(String appId, OnAuInitListener listener) {
        // The id is stored before the request, so later stat events can read it through
        // CoreContext even if the load fails.
        CoreContext.setAppId(appId);
        ConfigLoader.initConfig(appId, listener);
    }

    /**
     * 获取平台配置数据
     *
     * @param platformId 平台id
     * @return 平台id对应的配置数据
     */
    public static PlatformData getPlatformData(String platformId) {
        return ConfigRegistry.getPlatformData(platformId);
    }

    /**
     * 获取广告位信息
     *
     * @param adType   广告类型
     * @param auPosId 联盟广告位id
     * @return 广告位信息
     */
    public static AdPositionMeta getAdPositionMeta(String adType, String auPosId) {
        return ConfigRegistry.getAdPositionMeta(adType, auPosId);
    }
}
