/*
 * Holds a snapshot of device properties that init collects in one pass from Android settings,
 * Build constants and helper utilities; the getters return null or 0 until init runs. The udid is
 * the only value tied to DeviceManager's persistent store: init reads it back and setUdid writes
 * it there.
 */
package cn.m4399.operate.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import cn.m4399.operate.sdk.DeviceManager;
import cn.m4399.recharge.util.Logger;

/**
 * 设备基本信息
 */
public class DeviceInfo {

    private String deviceId;
    private String deviceKey;
    private int screenWidth;
    private int screenHeight;
    private String model;
    private String brand;
    private String osVersion;
    private String carrier;
    private String networkType;
    private String udid;

    public void init(Context context) {
        // deviceId is the Settings.Secure ANDROID_ID, while deviceKey comes from a separate
        // helper; setDeviceId can later replace deviceId in memory only.
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceKey = cn.m4399.recharge.util.DeviceInfo.getDeviceId(context);
        DisplayMetrics metrics = cn.m4399.recharge.util.DeviceInfo
                .getDisplayMetrics(context);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        model = Build.MODEL;

        brand = "";
        osVersion = Build.VERSION.RELEASE;
        carrier = cn.m4399.recharge.util.DeviceInfo.getSubscriberId(context);
        networkType = cn.m4399.recharge.util.DeviceInfo.getNetworkType(context);

        // With a null default, udid stays null here until some caller has stored one through
        // setUdid.
        udid = DeviceManager.getInstance().getStoredValue("udid", null);

        Logger.infoObject("DeviceInfo inited: " + toString());

    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getModel() {
        return model;
    }

    /**
     * Static constant, usable without calling init.
     */
    public static String getPlatform() {
        return "Android";
    }

    public String getBrand() {
        return brand;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getNetworkType() {
        return networkType;
    }

    public final String getUdid() {
        return udid;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Updates the field and persists it under the same "udid" key that init reads, so the value is
     * picked up again by the next init.
     */
    public void setUdid(String udid) {
        this.udid = udid;
        DeviceManager.getInstance().saveValue("udid", udid);
    }

    public void setDeviceId(String androidId) {
        deviceId = androidId;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public String toString() {
        // udid and brand are left out of this log string.
        return "DeviceInfo [" + deviceId + ", " + deviceKey + ", "
                + screenWidth + ", " + screenHeight + ", " + model + ", "
                + osVersion + ", " + carrier + ", " + networkType + "]";
    }

}
