/*
 * Turns the config JSON into two in-memory tables: platform credentials keyed by platform id, and
 * ad-position routing keyed by ad type plus union position id. loadConfig replaces both wholesale,
 * wiping the persisted position cache too, then passes the platform table to InitManager so
 * channel SDKs start with the new credentials. Lookups are plain map reads and return null for
 * anything not in the latest load.
 */
package com.elvatix.adunion.core.config;

import android.util.Log;

import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.constant.PlatformIds;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.init.InitManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * desc     : 该类仅处理alliance配置信息，该类将各渠道配置信息和广告位信息缓存到内存中
 */
class ConfigRegistry {
    /**
     * 当前对应的各平台信息集合
     */
    private static final String CHANNELS_KEY = "channels";

    /**
     * 当前对应的广告位信息集合
     */
    private static final String AD_INFO_KEY = "adInfo";

    /**
     * 对应的渠道
     */
    private static final String CHANNEL_KEY = "channel";

    /**
     * 对应的渠道业务Id
     */
    private static final String CHANNEL_APP_ID_KEY = "channelAppId";

    /**
     * 对应的渠道secret
     */
    private static final String CHANNEL_SECRET_KEY = "channelSecret";
    /**
     * 对应渠道的广告位Id
     */
    private static final String CHANNEL_POS_ID_KEY = "channelPosId";

    /**
     * 广告位相关信息
     */
    private static Map<String, AdPositionMeta> adPositionMetas = new ConcurrentHashMap<>();

    /**
     * 各平台的配置信息
     */
    private static Map<String, PlatformData> platformDatas = new ConcurrentHashMap<>();

    /**
     * 加载联盟配置信息
     */
    protected static void loadConfig(JSONObject data) {
        // Clearing first means a reload never mixes old and new entries; a platform or position
        // that is absent from the new config disappears.
        resetCache();
        parsePlatforms(data.optJSONObject(CHANNELS_KEY));
        parseAdInfo(data.optJSONObject(AD_INFO_KEY));
        // The live map itself is passed, not a copy, so SDK init sees exactly what was just
        // parsed.
        InitManager.initSDK(platformDatas);
    }

    /**
     * 当重新刷新或者配置信息的时候需要清空之前的缓存数据
     */
    private static void resetCache() {
        AdPositionStore.clearAdPosition();
        adPositionMetas.clear();
        platformDatas.clear();
    }

    /**
     * 解析各平台的配置数据
     *
     * @param channelsData 各个平台的配置数据
     */
    private static void parsePlatforms(JSONObject channelsData) {
        if (channelsData == null) {
            return;
        }
        // Only the known ids from PlatformIds are read; any other key under channels is ignored.
        String[] platforms = PlatformIds.getPlatforms();
        for (String platformId : platforms) {
            JSONObject platformJson = channelsData.optJSONObject(platformId);
            if (platformJson != null) {
                // optString gives an empty string for a missing field, so a platform entry is
                // still registered even without credentials.
                String channelAppId = platformJson.optString(CHANNEL_APP_ID_KEY);
                String channelSecret = platformJson.optString(CHANNEL_SECRET_KEY);
                PlatformData platformData = new PlatformData(platformId,channelAppId,channelSecret);
                platformDatas.put(platformId, platformData);
                Log.i("apiservice", "platformData=" + platformData.toString());
            }
        }
    }


    /**
     * 按广告类型解析广告位配置数据
     *
     * @param adInfoData 各个广告位的配置数据
     */
    private static final void parseAdInfo(JSONObject adInfoData) {
        if (adInfoData == null) {
            return;
        }
        // Ad types not listed by AdTypes.getAdTypes are skipped even if they appear in adInfo.
        String[] adTypes = AdTypes.getAdTypes();
        for (String adType : adTypes) {
            parseAdTypeInfo(adType, adInfoData);
        }
    }

    /**
     * 解析adType对应的广告位数据
     *
     * @param adType         广告位类型
     * @param allAdtypeInfos 所有广告类型的广告位数据
     */
    private static void parseAdTypeInfo(String adType, JSONObject allAdtypeInfos) {
        JSONObject adTypeInfos = allAdtypeInfos.optJSONObject(adType);
        if (adTypeInfos == null) {
            return;
        }
        // Each key is a union position id whose value should be an array of channel entries;
        // values that are not arrays are skipped.
        Iterator<String> adPositionIdIterator = adTypeInfos.keys();
        while (adPositionIdIterator.hasNext()) {
            String auPosId = String.valueOf(adPositionIdIterator.next());
            JSONArray channelJsonArray = adTypeInfos.optJSONArray(auPosId);
            if (channelJsonArray == null) {
                continue;
            }
            int positionSize = channelJsonArray.length();
            // The list follows the array order, which becomes the channel order held in
            // AdPositionMeta.
            List<AdPosition> adPositions = new ArrayList<>();
            for (int i = 0; i < positionSize; i++) {
                JSONObject channelJson = channelJsonArray.optJSONObject(i);
                Log.i("apiservice", String.format("channelJson = auPosId =%s, platform = %s, position= %s"
                        , auPosId, channelJson.opt(CHANNEL_KEY), channelJson.opt(CHANNEL_POS_ID_KEY)));
                String platformId = channelJson.optString(CHANNEL_KEY);
                String platformAdPositionId = channelJson.optString(CHANNEL_POS_ID_KEY);
                AdPosition adPosition = new AdPosition(platformId, platformAdPositionId, auPosId);
                adPositions.add(adPosition);
                String positionKey = buildMetaKey(adType, auPosId);
                // Re-putting inside the loop replaces the meta with one wrapping the same growing
                // list, so after the last element the stored meta holds every channel. For
                // example, a two-element array leaves a single entry under adType_auPosId with
                // both AdPositions, while an empty array stores nothing.
                adPositionMetas.put(positionKey, new AdPositionMeta(auPosId, adPositions));
            }
        }
    }

    /**
     * 拼接广告类型与联盟广告位id作为缓存key
     */
    private static String buildMetaKey(String adType, String auPosId) {
        // For example, type "2" and id "1001" give "2_1001"; lookups must pass the same adType
        // string that the parser used.
        return adType + "_" + auPosId;
    }

    /**
     * 获取各个平台的配置信息
     *
     * @param platformId 平台id
     * @return 对应平台的配置信息, 如果没有则返回null
     */
    public static PlatformData getPlatformData(String platformId) {
        return platformDatas.get(platformId);
    }

    /**
     * 获取广告位信息
     *
     * @param adType   adType
     * @param auPosId 广告位id
     * @return 广告位信息, 如果没有则返回null
     */
    public static AdPositionMeta getAdPositionMeta(String adType, String auPosId) {
        String positionKey = buildMetaKey(adType, auPosId);
        return adPositionMetas.get(positionKey);
    }
}
