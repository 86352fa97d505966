/*
 * Reads the four string keys that identify a native ad position from the wrapped map, and compares
 * two positions on all of them.
 */
package com.brirator.framework.ads;

import com.brirator.framework.base.BaseMapParam;

import java.util.HashMap;

public class NativeAdParam extends BaseMapParam {

    public NativeAdParam(HashMap<String, Object> positionMap) {
        super(positionMap);
    }

    public String getAdSourceAgent() {
        return getString("adAgentName");
    }

    public String getAdSourceId() {
        return getString("appId");
    }

    public String getAdSourceKey() {
        return getString("appKey");
    }

    public String getAdId() {
        return getString("adPlacementId");
    }

    public boolean isEqual(NativeAdParam param) {
        // Two params match only when agent name, app id, app key and placement id are all equal
        // strings. NativeAdFactory uses this to tie loaded items to a requested position.
        return getAdSourceAgent().equals(param.getAdSourceAgent())
                && getAdSourceId().equals(param.getAdSourceId())
                && getAdSourceKey().equals(param.getAdSourceKey())
                && getAdId().equals(param.getAdId());
    }
}
