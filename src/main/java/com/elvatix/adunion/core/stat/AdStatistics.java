/*
 * Reports ad lifecycle events (request, show, click, video not completed, video error) by building
 * a stat URL and handing it to StatSender. Each public event method only fixes the source string
 * and delegates to statAdEvent, which reads the app id from CoreContext and the channel and
 * position ids from the AdPosition. Reporting is fire-and-forget.
 */
package com.elvatix.adunion.core.stat;

import com.elvatix.adunion.core.CoreContext;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.library.util.UrlUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * desc    :向服务端发送广告事件统计
 */
public class AdStatistics {
    private static final String STAT_URL = "https://stat.example/mobile_union/media.log";
    private static final String QUERY_SEPARATOR = "?";
    private static final String APP_ID_KEY = "appId";
    private static final String AD_TYPE_KEY = "adType";
    private static final String CHANNEL_KEY = "channel";
    private static final String POS_ID_KEY = "posId";
    private static final String C_POS_ID_KEY = "cPosId";
    private static final String VERSION_KEY = "version";
    private static final String SOURCE_KEY = "source";

    /**
     * 构建当前的统计接口
     *
     * @param appId            alliance id
     * @param adType           adType
     * @param platformId       平台id
     * @param adUnionAdPosId   联盟广告位id
     * @param platformAdPosId  平台广告位id
     * @param source           统计事件类型
     * @return 获取对应的统计url
     */

    private static String buildStatUrl(String appId, String adType,String platformId,
                                       String adUnionAdPosId, String platformAdPosId, String source) {
        // LinkedHashMap keeps insertion order, so the query parameters always appear as appId,
        // adType, channel, posId, cPosId, version, source.
        Map<String, String> params = new LinkedHashMap<>();
        params.put(APP_ID_KEY, appId);
        params.put(AD_TYPE_KEY, adType);
        params.put(CHANNEL_KEY, platformId);
        params.put(POS_ID_KEY, adUnionAdPosId);
        params.put(C_POS_ID_KEY, platformAdPosId);
        // The SDK version gets a "V" prefix, so a version of 2.1 would be sent as V2.1.
        params.put(VERSION_KEY, "V" + CoreContext.getSDKVersion());
        params.put(SOURCE_KEY, source);
        // Any encoding of the values is left to UrlUtils.buildUrlParams; the result is STAT_URL
        // followed by "?" and the joined pairs.
        return STAT_URL + QUERY_SEPARATOR + UrlUtils.buildUrlParams(params);
    }

    /**
     * 广告请求
     *
     * @param adPosition 广告位信息
     * @param adType         广告位类型
     */
    public static void statAdRequestEvent(AdPosition adPosition, String adType) {
        // Each event method differs only in the source value it sends, here "req".
        statAdEvent(adPosition, adType, "req");
    }

    /**
     * 广告展示
     *
     * @param adPosition 广告位信息
     * @param adType         广告位类型
     */
    public static void statAdShowEvent(AdPosition adPosition, String adType) {
        statAdEvent(adPosition, adType, "show");
    }

    /**
     * 广告激励视频未完成
     *
     * @param adPosition 广告位信息
     * @param adType         广告位类型
     */
    public static void statAdVideoNotCompleteEvent(AdPosition adPosition, String adType) {
        // This method sends source "video_not_complete".
        statAdEvent(adPosition, adType, "video_not_complete");
    }

    /**
     * 广告激励视频播放失败
     *
     * @param adPosition 广告位信息
     * @param adType         广告位类型
     */
    public static void statAdVideoErrorEvent(AdPosition adPosition, String adType) {
        statAdEvent(adPosition, adType, "video_error");
    }

    /**
     * 广告点击
     *
     * @param adPosition 广告位信息
     * @param adType         广告位类型
     */
    public static void statAdClickEvent(AdPosition adPosition, String adType) {
        statAdEvent(adPosition, adType, "click");
    }

    /**
     * 处理各事件类型的统计
     *
     * @param adPosition 广告位信息
     * @param adType         广告位类型
     * @param source         事件类型
     */
    public static void statAdEvent(AdPosition adPosition, String adType, String source) {
        // A null position drops the event silently, so nothing is sent when the caller has no
        // routing for the ad.
        if (adPosition == null) {
            return;
        }

        // channel carries the AdPosition's platformName, posId carries the union position id and
        // cPosId carries the platform's own position id.
        String statUrl = buildStatUrl(CoreContext.getAppId(), adType, adPosition.platformName
                , adPosition.auPositionId, adPosition.positionId, source);

        StatSender.statAdEventToServer(statUrl);
    }

}
