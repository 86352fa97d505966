/*
 * Carries an ad source's app id and app key, fixed at construction and returned as given by the
 * getters.
 */
package com.brirator.framework.ads.internal;

public class AdSourceParamInternal implements IAdSourceParamInternal {
    String mAppId;
    String mAppKey;


    public AdSourceParamInternal(String appId, String appKey) {
        this.mAppId = appId;
        this.mAppKey = appKey;
    }

    @Override
    public String getAppId() {
        return mAppId;
    }

    @Override
    public String getAppKey() {
        return mAppKey;
    }

}
