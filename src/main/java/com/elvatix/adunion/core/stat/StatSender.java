/*
 * Fires one GET to a prebuilt stat URL and only logs the outcome under the "STAT" tag; nothing is
 * returned or retried, so callers never learn whether the report arrived.
 */
package com.elvatix.adunion.core.stat;

import com.elvatix.library.network.ApiCallback;
import com.elvatix.library.network.RequestManager;
import com.android.volley.VolleyError;
import com.elvatix.library.util.AdLog;

/**
 * desc     :该类用于向服务端发送事件统计
 */
class StatSender {
    /**
     * 请求统计事件url，将广告事件上报至服务端
     *
     * @param statUrl 统计事件url
     */
    public static void statAdEventToServer(String statUrl) {
        RequestManager.getInstance().stringGet(statUrl, new ApiCallback<String>() {
            @Override
            public void onResponse(String response) {
                AdLog.log("STAT", response);
            }

            @Override
            public void onError(VolleyError error) {
                // A null error is dropped without logging, which avoids dereferencing it.
                if (error == null) {
                    return;
                }
                AdLog.log("STAT", error.getMessage());
            }
        });
    }
}
