package cn.m4399.ad.advert;

import cn.m4399.ad.api.AdCloseMode;
import cn.m4399.ad.api.AdRequest;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.model.material.AdMaterial;

/**
 * What an ad of a kind is made from: its unit, request and close mode. It makes the advert once
 * the ad server's material has arrived.
 */
public abstract class AdArchetype {
    protected AdCloseMode mAdCloseMode;
    private AdRequest mRequest;
    private String mUnitId;

    public abstract Advert incubate(AdMaterial adMaterial);

    public AdArchetype withCloseMode(AdCloseMode closeMode) {
        mAdCloseMode = closeMode;
        return this;
    }

    public AdArchetype withRequest(AdRequest request) {
        mRequest = request;
        return this;
    }

    public AdArchetype withUnitId(String unitId) {
        mUnitId = unitId;
        return this;
    }

    public AdCloseMode getCloseMode() {
        return mAdCloseMode;
    }

    public AdRequest getRequest() {
        return mRequest;
    }

    public String getUnitId() {
        return mUnitId;
    }
}
