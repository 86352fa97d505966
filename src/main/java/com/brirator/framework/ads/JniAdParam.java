/*
 * Ad parameter tied to a native-side id; setManualCheck is routed to native code under that id,
 * and callers set the position name before opening.
 */
package com.brirator.framework.ads;

import com.brirator.framework.base.BaseMapParam;

public final class JniAdParam extends AdParam {
    int adParamId;

    public JniAdParam(int id, BaseMapParam adMap) {
        super(adMap);
        this.adParamId = id;
    }

    public void setAdPositionName(String adPositionName) {
        mAdParams.setString("adPositionName", adPositionName);
    }

    @Override
    public void setManualCheck() {
        JniAdManager.nativeAdParamSetManualCheck(this.adParamId);
    }
}
