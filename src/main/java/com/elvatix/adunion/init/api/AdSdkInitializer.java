/*
 * Contract each ad platform initializer implements: start its SDK from a context and that
 * platform's configuration.
 */
package com.elvatix.adunion.init.api;

import android.content.Context;

import com.elvatix.adunion.core.model.PlatformData;

/**
 * <pre>
 *     desc   : 接入的联盟初始化
 * </pre>
 */
public interface AdSdkInitializer {

    void init(Context context, PlatformData platformData);
}
