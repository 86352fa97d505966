/*
 * Persists one PlatformData per union ad position id in the "adpos" prefs store through
 * serialization, and can wipe the whole store; ConfigRegistry clears it on every config reload.
 */
package com.elvatix.adunion.core.config;

import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.library.storage.PrefsStore;

/**
 * desc     : 广告位存储类，用于缓存广告位对应的平台配置数据
 */
class AdPositionStore {
    private static final String POSITION_CACHE_NAME = "adpos";
    private AdPositionStore(){
    }

    /**
     * 缓存广告位对应的平台数据
     *
     * @param adUnionPositionId adUnion广告位Id
     * @param platformData    平台配置数据
     */
    public static void putAdPosition(String adUnionPositionId, PlatformData platformData) {
        // A null value is ignored rather than stored, so any existing entry for the id is kept.
        if (platformData == null) {
            return;
        }
        PrefsStore.get(POSITION_CACHE_NAME).edit()
                .putSerializable(adUnionPositionId, platformData)
                .apply();
    }

    /**
     * 清除缓存的广告位信息
     */
    public static void clearAdPosition() {
        PrefsStore.get(POSITION_CACHE_NAME).edit().clear().apply();
    }

    /**
     * 获取adPositionId对应的平台配置数据
     *
     * @param adUnionPositionId adUnion广告位Id
     * @return 平台配置数据
     */
    public static PlatformData getAdPosition(String adUnionPositionId) {
        // Returns null when nothing is cached for the id; the cast assumes only PlatformData was
        // ever written to this store.
        return (PlatformData) PrefsStore.get(POSITION_CACHE_NAME).getSerializable(adUnionPositionId, null);
    }
}
