/*
 * Reads an ad source's agent name, app id and app key from its parameter map by fixed keys.
 * initAdSource uses the name to find or create the agent and passes the id and key on to it.
 */
package com.brirator.framework.ads;

import com.brirator.framework.base.BaseMapParam;

import java.util.HashMap;

/**
 * 广告源参数
 *
 */
public final class AdSourceParam extends BaseMapParam {

    /**
     * 构造广告源参数
     * @param params 广告源参数Map
     */
    public AdSourceParam(HashMap<String, Object> params) {
        super(params);
    }

    /**
     * 广告代理名字
     * @return
     */
    public String getAdAgentName() {
        return getString("adAgentName");
    }

    /**
     * 广告源AppId
     * @return
     */
    public String getAppId() {
        return getString("appId");
    }

    /**
     * 广告源AppKey
     * @return
     */
    public String getAppKey() {
        return getString("appKey");
    }
}
