package com.elvatix.adunion;

import android.content.Context;

import com.elvatix.adunion.core.CoreContext;
import com.elvatix.adunion.core.config.AdPositionRegistry;
import com.elvatix.adunion.listener.OnAuInitListener;
import com.elvatix.library.network.RequestManager;

/**
 * The SDK's entry: init keeps the app context, starts the request queue, then loads the app's
 * config (channels and ad positions) and starts each configured channel's SDK; the listener hears
 * the result once.
 */
public class AdUnionSDK {
    private AdUnionSDK() {
    }

    public static void init(Context context, AdUnionParams params, OnAuInitListener listener) {
        CoreContext.setApplicationContext(context.getApplicationContext());
        RequestManager.getInstance().init(context);
        AdPositionRegistry.initConfig(params.getAppId(), listener);
    }
}
