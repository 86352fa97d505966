/*
 * Read-side contract for an ad request's parameters: identifiers, size, listener, typed lookups
 * that take a fallback value, opened state, and a mutable store of caller-defined user values.
 */
package com.brirator.framework.ads.internal;

import com.brirator.framework.ads.AdSize;

public interface IAdParamInternal {
    String getAppId();

    String getAppKey();

    String getAdPlacementId();

    AdSize getAdSize();

    IAdListenerInternal getAdListener();

    boolean hasParam(String key);

    int getParamInt(String key, int defaulValue);

    String getParamString(String key, String defaultValue);

    boolean getParamBoolean(String key, boolean defaultValue);

    void setManualCheck();

    boolean isOpened();

    void setUserParam(String key, Object value);

    Object getUserParam(String key);

    int getUserParamInt(String key, int defaultValue);

    String getUserParamString(String key, String defaultValue);

    boolean getUserParamBoolean(String key, boolean defaultValue);

    boolean hasUserParam(String key);

    void removeUserParam(String key);
}
