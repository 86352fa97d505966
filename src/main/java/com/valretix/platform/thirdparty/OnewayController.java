/*
 * Calls Oneway's init and configure only when the app key differs from the last one started. The
 * outcome is always posted to the main looper, so the callback runs later even when init is called
 * on the main thread.
 */
package com.valretix.platform.thirdparty;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valretix.platform.core.InitCallback;

import mobi.oneway.export.Ad.OnewaySdk;

/**
 * Starts the Oneway SDK for an app key once, then tells the callback on the main thread.
 */
public class OnewayController {
    private static final OnewayController INSTANCE = new OnewayController();
    private String startedAppKey;

    private OnewayController() {
    }

    public static OnewayController getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, final InitCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            // The same key as before skips the SDK calls and still posts success; e.g. init("A"),
            // init("A"), init("B") starts the SDK twice.
            if (startedAppKey == null || !startedAppKey.equals(appKey)) {
                OnewaySdk.init(context);
                OnewaySdk.configure(context, appKey);
                // Stored only after both calls return, so a throw leaves the old key and the next
                // init tries again.
                startedAppKey = appKey;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.success();
                }
            });
        } catch (final RuntimeException e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.fail(e);
                }
            });
        }
    }
}
