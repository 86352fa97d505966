/*
 * Fetches the pay configuration from the server, keeps it in memory and in a local properties
 * store, and reports it to a listener. preload must run first: it creates the properties store
 * used by the other private methods, installs the listener and posts the request with the game
 * channel. A JSON reply goes to applyConfig, which saves the version and config text, parses the
 * config, warms the image cache with each entry's icon and notifies the listener. A null reply or
 * an HTTP failure goes to dispatchResult, which falls back to the stored copy. A progress dialog
 * is shown when the request starts and dismissed when it finishes.
 */
package cn.m4399.recharge.config;

import android.content.Context;

import cn.m4399.common.ProgressDialog;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.PropertiesStore;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PayConfigManager {
    /**
     * Created on the first getInstance call and shared by all callers, so every caller sees the
     * same recConfig.
     */
    private static PayConfigManager instance;
    private PropertiesStore localProps;
    private ProgressDialog progressDialog;
    /**
     * Set from preload's isPreload argument. When true, dispatchResult reports an error instead of
     * falling back to the stored config.
     */
    private boolean preload;
    /**
     * The last config parsed by applyConfig or passed to setPayConfig. It stays null until one of
     * them succeeds, and a failed parse keeps the earlier value.
     */
    private JSONObject recConfig;

    private PayConfigManager() {
    }

    public static PayConfigManager getInstance() {
        if (instance == null) {
            instance = new PayConfigManager();
        }
        return instance;
    }

    public JSONObject getPayConfig() {
        return recConfig;
    }

    public void setPayConfig(JSONObject recConfig) {
        this.recConfig = recConfig;
    }

    public interface ConfigListener {
        /**
         * @param recConfig nullable.
         */
        public void onConfigLoaded(JSONObject recConfig);

        public void onError(int code, String message);
    }

    /**
     * No-op default, so applyConfig and dispatchResult can call the listener even when preload was
     * given null.
     */
    private ConfigListener listener = new ConfigListener() {

        @Override
        public void onConfigLoaded(JSONObject recConfig) {
        }

        @Override
        public void onError(int code, String message) {
        }
    };

    /**
     * The 'pay_config' field holds the config as a JSON string, not a nested object, hence the
     * second parse. Empty version or config fields are not saved and leave recConfig unchanged,
     * but the listener is still called with whatever recConfig holds, possibly null.
     */
    private void applyConfig(JSONObject jsonData) {
        String version = jsonData.optString("version");
        if (!StringUtils.isEmpty(version)) {
            saveValue("pay_config_version", version);
        }

        String local = jsonData.optString("pay_config");
        if (!StringUtils.isEmpty(local)) {
            saveValue("pay_config_content", local);

            try {
                // If this parse fails, the text has already been saved, so readLocalConfig later
                // meets the same error and returns null.
                recConfig = new JSONObject(local);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        preloadIcons();

        listener.onConfigLoaded(recConfig);
    }

    /**
     * Fallback for a null reply or an HTTP failure. Without preload, the config saved by an
     * earlier applyConfig is read back and delivered; if none was saved or it does not parse,
     * error 3008 is reported. With preload, 3008 is reported at once.
     */
    private void dispatchResult() {
        if (!preload) {
            try {
                JSONObject recJson = readLocalConfig();
                if (recJson != null) {
                    listener.onConfigLoaded(recJson);
                } else {
                    listener.onError(3008,
                            ResUtils.getString("m4399_rec_result_access_rec_config_error"));
                }
            } catch (Exception e) {
                // Exceptions thrown by the listener's own callbacks also land here and are only
                // printed.
                e.printStackTrace();
            }
        } else {
            listener.onError(3008,
                    ResUtils.getString("m4399_rec_result_access_rec_config_error"));
        }
    }

    private void preloadIcons() {
        if (recConfig == null) {
            return;
        }
        ImageLoader imageLoader = SdkEnv.getImageLoader();
        DisplayImageOptions options = SdkEnv.getImageConfig();

        // Each top-level key is a pay type whose value object may carry an 'ico_url'; values that
        // are not objects are skipped. SdkEnv.init must have run so that the loader and options
        // exist.
        Iterator<String> payIter = recConfig.keys();
        while (payIter.hasNext()) {
            String payType = payIter.next();
            JSONObject object = recConfig.optJSONObject(payType);
            if (object != null) {
                imageLoader.loadImage(object.optString("ico_url"), options, null);
            }
        }
    }

    private JSONObject readLocalConfig() {
        JSONObject cfgJson = null;
        String strCfg = localProps.getValue("pay_config_content", null);
        Logger.infoIfLevelAllows("read local rec config: " + strCfg);
        if (strCfg != null) {
            try {
                cfgJson = new JSONObject(strCfg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cfgJson;
    }

    /**
     * context is used only for the progress dialog. The properties store is built from SdkEnv's
     * context, so SdkEnv.init must come first. A null listener keeps the one set earlier.
     */
    public void preload(final Context context, boolean isPreload, ConfigListener listener) {
        preload = isPreload;
        localProps = new PropertiesStore(SdkEnv.getContext(), "rec_sdk",
                "pay_config");

        if (listener != null) {
            this.listener = listener;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams reqParams = new RequestParams();
        reqParams.put("game_union", RechargeSettings.getInstance().getGameChannel());

        String url = "http://m.paycenter.example/pay/sdk_pay_notify.php?ac=paycon";
        Logger.debugError("preload: %s, load rec config %s, %s: ", preload, url, reqParams);
        // The callbacks run asynchronously after preload returns. onStart shows the dialog and
        // onFinish dismisses it around the success or failure callback.
        client.post(url, reqParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.infoIfLevelAllows("load rec config, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");

                if (response != null) {
                    applyConfig(response);
                } else {
                    dispatchResult();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            @Override
            public void onStart() {
                super.onStart();

                progressDialog = ProgressDialog.showWithMessage(context,
                        ResUtils.getString("m4399_rec_on_fetching_config"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.infoIfLevelAllows("load rec config, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");

                dispatchResult();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.infoIfLevelAllows("load rec config, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");

                dispatchResult();
            }
        });
    }


    /**
     * Needs localProps, which exists only after preload has run.
     */
    private void saveValue(String key, String value) {
        localProps.putValue(key, value);
    }
}
