/*
 * Fetches the alliance configuration with one GET built from the app id, package name and SDK
 * version, then either hands the data object to ConfigRegistry or reports failure. Exactly one
 * listener callback fires per call: onSucceed after the registry is loaded, or onFailed for a
 * non-10000 code, unparsable JSON or a network error.
 */
package com.elvatix.adunion.core.config;

import com.elvatix.adunion.core.CoreContext;
import com.elvatix.adunion.listener.OnAuInitListener;
import com.elvatix.library.network.ApiCallback;
import com.elvatix.library.network.RequestManager;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc     : alliance 配置信息加载
 */
class ConfigLoader {
    private static final String CONFIG_URL = "https://config.example/service/sdk/config/home?app_id=%s&pkg=%s&ver=%s";
    private static final int SUCCESS_CODE = 10000;
    private static final String CODE_KEY = "code";
    private static final String MESSAGE_KEY = "message";
    private static final String DATA_KEY = "data";

    /**
     * 初始化配置信息
     *
     * @param appId    分配给开发者的appId
     * @param listener 结果监听
     */
    public static void initConfig(String appId, final OnAuInitListener listener) {
        // String.format inserts the values as they are, in app_id, pkg, ver order.
        String initUrl = String.format(CONFIG_URL, appId, CoreContext.getPackageName(), CoreContext.getSDKVersion());
        RequestManager.getInstance().stringGet(initUrl, new ApiCallback<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject responseJson;
                try {
                    responseJson = new JSONObject(response);
                    int code = responseJson.optInt(CODE_KEY);
                    String message = responseJson.optString(MESSAGE_KEY);
                    JSONObject channelData = responseJson.optJSONObject(DATA_KEY);
                    // Any code other than 10000 is a failure, including a missing code (optInt
                    // gives 0), and the server's message is passed on.
                    if (code != SUCCESS_CODE) {
                        if (listener != null) {
                            listener.onFailed(message);
                        }
                    } else {
                        // The registry is populated and the platform SDKs are started before the
                        // listener hears of success.
                        ConfigRegistry.loadConfig(channelData);
                        if (listener != null) {
                            listener.onSucceed();
                        }
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onFailed("SDK init failed");
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onFailed(error.getMessage());
                }
            }
        });
    }
}
