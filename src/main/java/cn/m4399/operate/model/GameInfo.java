/*
 * Gathers the host game's identity at init: name and key from manifest metadata with a config
 * fallback, package name, version and apk path from package info, and channel, client, union, box
 * and store values from DeviceManager's persistent store. The channel is re-read from the
 * installed apk only when a stored channel already exists and the manifest turns multi-channel
 * packaging on. init ends by writing the game key and client id back to the store; setBoxId,
 * setStoreUrl and setClientId persist their values, while setUnionId, setState and setEnabled
 * change memory only.
 */
package cn.m4399.operate.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.sdk.DeviceManager;
import cn.m4399.recharge.util.DeviceInfo;
import cn.m4399.recharge.util.Logger;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GameInfo {

    /**
     * Stays -1 until setState is called; only toString reads it here.
     */
    private int state = -1;

    private String packageName = "";

    private String versionName = "";

    private int versionCode = 0;
    private String gameName;
    private String gameKey;
    private String unionId;
    private String channelName;

    private String clientId;
    private String boxId;
    private String storeUrl;
    private boolean enabled;
    /**
     * Stays empty if application info cannot be read, and detectChannel is then given an empty
     * path.
     */
    private String apkPath = "";

    private void syncConfig() {
        // Mirrors the resolved game key and client id into the store in a single saveValues call.
        HashMap<String, String> configs = new HashMap<>();
        configs.put("GAME_KEY", gameKey);
        configs.put("client_id", clientId);
        DeviceManager.getInstance().saveValues(configs);
    }

    public void init(Context context) {
        gameName = resolveGameName(context);
        gameKey = resolveGameKey(context);

        PackageInfo pkgInfo = DeviceInfo.getPackageInfo(context);
        if (pkgInfo != null) {
            packageName = pkgInfo.packageName;
            versionName = pkgInfo.versionName;
            versionCode = pkgInfo.versionCode;
        }
        ApplicationInfo appInfo = DeviceInfo.getApplicationInfo(context);
        if (appInfo != null) {
            apkPath = appInfo.sourceDir;
        }

        // 上次的渠道
        channelName = DeviceManager.getInstance()
                                   .getStoredValue("CANAL_IDENTIFIER", "");
        // 如果有渠道值并且支持android多渠道打包, 从apk中提取渠道
        if (!TextUtils.isEmpty(channelName)
                && isMultiChannelEnabled(context)) {
            // Replaces the stored channel with whatever the apk yields, which is an empty string
            // when no matching directory entry exists or the zip cannot be read; loadChannel saves
            // only a non-empty result, so the old stored value remains for the next launch.
            channelName = loadChannel(apkPath);
        }

        // Each of these is the value last saved by the setters below, or an empty string when
        // nothing was stored.
        clientId = DeviceManager.getInstance().getStoredValue("client_id", "");
        unionId = DeviceManager.getInstance().getStoredValue("game_union", "");
        boxId = DeviceManager.getInstance().getStoredValue("game_box_id", "");
        storeUrl = DeviceManager.getInstance().getStoredValue("game_store_url", "");

        Logger.infoObject("GameInfo inited: " + toString());

        // Runs after gameKey and clientId are set, so the stored copies match this instance.
        syncConfig();
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
        saveSetting("game_box_id", boxId);
    }

    public String getGameKey() {
        return gameKey;
    }

    /**
     * Unlike the box id, store URL and client id, the union id is not persisted here, so init
     * reloads the previously stored game_union value.
     */
    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public String toString() {
        return "GameInfo: [" + gameName + ", " + gameKey + ", " + unionId + ", " + channelName + ", "
                + packageName + ", " + versionName + ", " + versionCode + ", "
                + apkPath + ", " + state + ", " + clientId + ", " + boxId + "]";
    }

    /**
     * Scans entries in zip order and stops at the first empty directory entry whose name contains
     * assets/m4399; the channel is the text between the first underscore and the last slash, e.g.
     * assets/m4399_abc/ gives abc. Without an underscore indexOf gives -1, so the slice starts at
     * 0 and returns assets/m4399. IO errors are printed and leave an empty string.
     */
    private String detectChannel(final String path) {
        Logger.infoObject("Start at: " + System.currentTimeMillis());

        String result = "";

        java.util.zip.ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(path);
            Enumeration<?> enumeration = zipFile.entries();
            ZipEntry zipEntry = null;
            while (enumeration.hasMoreElements()) {
                zipEntry = (ZipEntry) enumeration.nextElement();

                String entryName = zipEntry.getName();
                if (zipEntry.isDirectory() && zipEntry.getSize() == 0
                        && entryName.contains("assets/m4399")) {
                    result = entryName.substring(entryName.indexOf('_') + 1,
                                                 entryName.lastIndexOf("/")
                    );
                    // 读到包含assets/m4399的目录就结束
                    break;
                }
            }
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Logger.logDebugObject("End at: " + System.currentTimeMillis()
                + ", detect channel name: " + result);
        return result;
    }

    /**
     * Saves a non-empty detection under CANAL_IDENTIFIER, the key init reads the previous channel
     * from.
     */
    private String loadChannel(String apkPath) {
        String channelName = detectChannel(apkPath);
        if (!TextUtils.isEmpty(channelName))  {
            DeviceManager.getInstance().saveValue(
                    "CANAL_IDENTIFIER", channelName
            );
        }
        return channelName;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
        saveSetting("game_store_url", storeUrl);
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    private String resolveGameName(Context context) {
        String name = readMetaData(context, "name");
        return name == null ? OperateCenterConfig.getConfig().getGameName() : name;
    }

    public String getBoxId() {
        return boxId;
    }

    /**
     * Reads the FTNN_FLAG_ENABLE_CHANNEL manifest flag; Bundle.getBoolean gives false when the key
     * is absent, and a failed package lookup also leaves false.
     */
    private boolean isMultiChannelEnabled(Context context) {
        boolean result = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                                             .getApplicationInfo(context.getPackageName(),
                                                                 PackageManager.GET_META_DATA
                                             );
            if (appInfo != null && appInfo.metaData != null) {
                result = appInfo.metaData.getBoolean("FTNN_FLAG_ENABLE_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException nf) {
            Logger.logDebugObject("Multi-channel distribution disabled!");
        }
        Logger.infoObject("Enabled multi channel distribution ? " + result);
        return result;
    }

    private String resolveGameKey(Context context) {
        String key = readMetaData(context, "gamekey");
        return key == null ? OperateCenterConfig.getConfig().getGameKey() : key;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
        saveSetting("client_id", clientId);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the metadata value as text, or null when absent, which the resolve methods take as
     * the cue to fall back to OperateCenterConfig.
     */
    private String readMetaData(Context context, String key) {
        Object val = DeviceInfo.getMetaData(context, key);
        if (val != null) {
            return val.toString();
        }
        return null;
    }

    private void saveSetting(String key, String value) {
        DeviceManager.getInstance().saveValue(key, value);
    }
}
