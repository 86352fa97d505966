/*
 * Holds the parameters of one ad request: fixed ad settings read from a map given at construction,
 * plus a size, a listener and a separate map of caller-defined user values. The ad map is stored
 * by reference, so the setParam methods and setOpened write into the same map the constructor
 * received. User values are guarded by locking on their own map, while the ad map gets no locking.
 * Subclasses must supply setManualCheck.
 */
package com.brirator.framework.ads.internal;

import com.brirator.framework.ads.AdSize;
import com.brirator.framework.base.BaseMapParam;

public abstract class AdParamInternal implements IAdParamInternal {
    protected AdSize mAdSize;

    protected IAdListenerInternal mAdListenerInternal;

    /**
     * Ad settings keyed by name; appId, appKey, adPlacementId and isOpened are all read from here.
     */
    protected BaseMapParam mAdParams;

    /**
     * Free-form values keyed by the caller; every user-param method locks on this map before
     * touching it.
     */
    protected BaseMapParam mUserParams = new BaseMapParam();

    public AdParamInternal(BaseMapParam adParams) {
        this.mAdParams = adParams;
    }

    @Override
    public String getAppId() {
        return mAdParams.getString("appId");
    }

    @Override
    public String getAppKey() {
        return mAdParams.getString("appKey");
    }

    @Override
    public String getAdPlacementId() {
        return mAdParams.getString("adPlacementId");
    }

    @Override
    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdSize(AdSize size) {
        this.mAdSize = size;
    }

    @Override
    public IAdListenerInternal getAdListener() {
        return mAdListenerInternal;
    }

    public void setAdListener(IAdListenerInternal adListener) {
        this.mAdListenerInternal = adListener;
    }

    @Override
    public abstract void setManualCheck();

    @Override
    public boolean hasParam(String key) {
        return mAdParams.hasKey(key);
    }

    @Override
    public int getParamInt(String key, int defaulValue) {
        return mAdParams.getInt(key, defaulValue);
    }

    /**
     * Writes through to the shared ad map, so later getParamInt calls and any other holder of that
     * map see the new value.
     */
    public void setParamInt(String key, int value) {
        mAdParams.setInt(key, value);
    }

    @Override
    public String getParamString(String key, String defaultValue) {
        return mAdParams.getString(key, defaultValue);
    }

    public void setParamString(String key, String value) {
        mAdParams.setString(key, value);
    }

    @Override
    public boolean getParamBoolean(String key, boolean defaultValue) {
        return mAdParams.getBoolean(key, defaultValue);
    }

    public void setParamBoolean(String key, boolean value) {
        mAdParams.setBoolean(key, value);
    }

    /**
     * Stores true under isOpened; isOpened reports false until this or setParamBoolean puts a
     * value under that key.
     */
    public void setOpened() {
        mAdParams.setBoolean("isOpened", true);
    }

    @Override
    public boolean isOpened() {
        return mAdParams.getBoolean("isOpened", false);
    }

    @Override
    public void setUserParam(String key, Object value) {
        // A null key is ignored silently rather than stored.
        if (key != null) {
            synchronized (mUserParams) {
                mUserParams.putObject(key, value);
            }
        }
    }

    @Override
    public Object getUserParam(String key) {
        synchronized (mUserParams) {
            return mUserParams.getObject(key);
        }
    }

    @Override
    public int getUserParamInt(String key, int defaultValue) {
        synchronized (mUserParams) {
            return mUserParams.getInt(key, defaultValue);
        }
    }

    @Override
    public String getUserParamString(String key, String defaultValue) {
        synchronized (mUserParams) {
            return mUserParams.getString(key, defaultValue);
        }
    }

    @Override
    public boolean getUserParamBoolean(String key, boolean defaultValue) {
        synchronized (mUserParams) {
            return mUserParams.getBoolean(key, defaultValue);
        }
    }

    @Override
    public boolean hasUserParam(String key) {
        synchronized (mUserParams) {
            return mUserParams.hasKey(key);
        }
    }

    @Override
    public void removeUserParam(String key) {
        synchronized (mUserParams) {
            mUserParams.removeKey(key);
        }
    }
}
