/*
 * The operate SDK's record of the device, the game and the user: a persistent key/value store
 * (shared preferences) and the device, game and user infos built from it at first use, which
 * getDeviceJson hands to the servers. It holds the online config's values as well; no code fetches
 * the online config, so they are its defaults: the installed version, automatic update on, and the
 * game box's download page.
 */
package cn.m4399.operate.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.model.DeviceInfo;
import cn.m4399.operate.model.GameInfo;
import cn.m4399.operate.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {
    private static final String GAME_BOX_URL = "http://app.example/app-wap-qd-sdk.html";
    private static DeviceManager instance;
    private final SharedPreferences store;
    private final DeviceInfo deviceInfo = new DeviceInfo();
    private final GameInfo gameInfo = new GameInfo();
    private final UserInfo userInfo = new UserInfo();
    private OnlineConfig onlineConfig;

    private DeviceManager(Context context) {
        store = context.getSharedPreferences("m4399_operate", Context.MODE_PRIVATE);
    }

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            Context context = OperateCenterConfig.getConfig().getAppContext();
            instance = new DeviceManager(context);
            // The infos read and write the store through getInstance, so they start once it is set.
            instance.deviceInfo.init(context);
            instance.gameInfo.init(context);
            instance.userInfo.loadUid(context);
            instance.onlineConfig = new OnlineConfig(instance.gameInfo.getVersionCode(), true, GAME_BOX_URL);
        }
        return instance;
    }

    public String getStoredValue(String key, String def) {
        return store.getString(key, def);
    }

    public void saveValue(String key, String value) {
        store.edit().putString(key, value).apply();
    }

    public void saveValues(HashMap<String, String> values) {
        SharedPreferences.Editor editor = store.edit();
        for (Map.Entry<String, String> value : values.entrySet()) {
            editor.putString(value.getKey(), value.getValue());
        }
        editor.apply();
    }

    public OnlineConfig getOnlineConfig() {
        return onlineConfig;
    }

    /**
     * The device, game and user as one JSON object.
     */
    public String getDeviceJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("udid", deviceInfo.getUdid())
                    .put("device_id", deviceInfo.getDeviceId())
                    .put("device_key", deviceInfo.getDeviceKey())
                    .put("platform", DeviceInfo.getPlatform())
                    .put("model", deviceInfo.getModel())
                    .put("brand", deviceInfo.getBrand())
                    .put("os_version", deviceInfo.getOsVersion())
                    .put("screen", deviceInfo.getScreenWidth() + "x" + deviceInfo.getScreenHeight())
                    .put("carrier", deviceInfo.getCarrier())
                    .put("network", deviceInfo.getNetworkType())
                    .put("game_key", gameInfo.getGameKey())
                    .put("package", gameInfo.getPackageName())
                    .put("version_name", gameInfo.getVersionName())
                    .put("version_code", gameInfo.getVersionCode())
                    .put("channel", gameInfo.getChannelName())
                    .put("box_id", gameInfo.getBoxId())
                    .put("uid", userInfo.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The online config's values that the SDK reads.
     */
    public static class OnlineConfig {
        private final int versionCode;
        private final boolean autoUpdate;
        private final String gameBoxUrl;

        OnlineConfig(int versionCode, boolean autoUpdate, String gameBoxUrl) {
            this.versionCode = versionCode;
            this.autoUpdate = autoUpdate;
            this.gameBoxUrl = gameBoxUrl;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public boolean isAutoUpdate() {
            return autoUpdate;
        }

        public String getGameBoxUrl() {
            return gameBoxUrl;
        }
    }
}
