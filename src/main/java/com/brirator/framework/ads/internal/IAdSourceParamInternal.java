/*
 * Supplies the app id and app key of one ad source.
 */
package com.brirator.framework.ads.internal;

public interface IAdSourceParamInternal {

    String getAppId();

    String getAppKey();
}
