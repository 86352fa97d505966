/*
 * Typed view over an ad request's parameter map. The agent name, ad type and position name that
 * AdManager uses for routing are read from mAdParams by fixed keys, and setManualCheck is
 * overridden to do nothing.
 */
package com.brirator.framework.ads;

import com.brirator.framework.ads.internal.AdParamInternal;
import com.brirator.framework.base.BaseMapParam;

/**
 * 广告参数
 *
 */
public class AdParam extends AdParamInternal {

    public AdParam(BaseMapParam baseMapParam) {
        super(baseMapParam);
    }

    public String getAdAgentName() {
        return mAdParams.getString("adAgentName");
    }

    public String getAdType() {
        return mAdParams.getString("adType");
    }

    public String getAdPositionName() {
        return mAdParams.getString("adPositionName");
    }

    /**
     * 设置手动检查广告
     */
    @Override
    public void setManualCheck() {
    }
}
