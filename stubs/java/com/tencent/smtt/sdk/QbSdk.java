/*
 * Stand-in for Tencent's X5 web engine SDK (com.tencent.smtt.sdk.QbSdk): the engine can't be had
 * here. initX5Environment finds no X5 core, so it reports, on the main looper, that the core step
 * is done and that the X5 view is not available (pages use the system WebView).
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {
    public interface PreInitCallback {
        void onViewInitFinished(boolean isX5Core);

        void onCoreInitFinished();
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }
}
