/*
 * Reads device and app properties through Android system services: network type, package and
 * application info, screen metrics, subscriber and phone identifiers, a device identifier and
 * manifest meta-data. Every method is static, keeps no state and takes the caller's Context. The
 * phone-state permission check used by the telephony methods goes through the application context
 * held by OperateCenterConfig instead. Lookups that fail return an empty string, -1 or null rather
 * than throwing, so callers must handle those values.
 */
package cn.m4399.recharge.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.m4399.operate.OperateCenterConfig;

/**
 * @文件描述: 设备属性.
 */
public class DeviceInfo {

    /**
     * Returns "NO NETWORK" when there is no connectivity service or no active network, and "WIFI"
     * only for a Wi-Fi connection. Mobile and every other connection type give "3G".
     */
    public static String getNetworkType(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return "NO NETWORK";
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) return "NO NETWORK";
        if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "3G";
        } else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        return "3G";
    }

    /**
     * Returns null after printing the stack trace when the package manager cannot find this app's
     * own package name.
     */
    public static ApplicationInfo getApplicationInfo(Context c) {
        ApplicationInfo ai = null;
        try {
            ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ai;
    }

    public static String getSubscriberId(Context c) {

        final TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

        // The result is "" without READ_PHONE_STATE, from API level 29 on, or when the service
        // returns null, so this method never returns null.
        boolean hasPermission = hasPhoneStatePermission();
        String subscribeId = null;
        if (hasPermission) {
            if (telephonyManager != null && Build.VERSION.SDK_INT < 29) {
                subscribeId = telephonyManager.getSubscriberId();
            }
        }

        if (subscribeId == null) subscribeId = "";
        return subscribeId;
    }

    /**
     * Returns null when the package lookup fails, in the same way as getApplicationInfo.
     */
    public static PackageInfo getPackageInfo(Context c) {
        PackageInfo pi = null;
        try {
            pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Without a WindowManager the metrics come back freshly constructed and never filled.
     */
    @SuppressLint("NewApi")
    public static DisplayMetrics getDisplayMetrics(Context c) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);
        }
        return dm;
    }

    /**
     * Matches the start of the subscriber ID against fixed prefixes; an ID starting "46001" yields
     * 80. The empty ID that getSubscriberId gives without permission or on API 29+ matches none
     * and yields -1.
     */
    public static int getOperatorCode(Context context) {
        String mccode = getSubscriberId(context);
        if (mccode != null) {
            if (mccode.startsWith("46000") || mccode.startsWith("46002") || mccode.startsWith("46007")) {
                return 84;
            } else if (mccode.startsWith("46001")) {
                return 80;
            } else if (mccode.startsWith("46003")) {
                return 79;
            }
        }

        return -1;
    }

    /**
     * Any exception from the telephony lookup is swallowed, and a null or empty number becomes "".
     */
    @SuppressLint("MissingPermission")
    public static String getPhoneNumber(Context c) {
        String phoneNumber = "";
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            if (hasPhoneStatePermission() && tm != null) {
                phoneNumber = tm.getLine1Number();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringUtils.isEmpty(phoneNumber) ? "" : phoneNumber;
    }

    /**
     * 设备号：优先 IMEI，其次 MAC，最后 Android ID；无权限时返回空字符串。
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context c) {
        // Beyond the missing-WifiManager case, the result is also "" whenever the TelephonyManager
        // or READ_PHONE_STATE is missing, even if a MAC or Android ID could be read.
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifiManager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        //没有wifimanager 则直接返回空字符串
        if (wifiManager == null) {
            return "";
        }
        String mac = wifiManager.getConnectionInfo().getMacAddress();
        if ("02:00:00:00:00:00".equals(mac)) mac = "";
        String androidId = "";
        // Appending to "" turns a null Android ID into the text "null", so androidId is never null
        // here.
        androidId += (Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID));
        String deviceId = "";
        if (tm != null && hasPhoneStatePermission()) {
            // From API level 29 the telephony device ID is never read: a non-empty MAC wins,
            // otherwise the Android ID is used.
            if (Build.VERSION.SDK_INT >= 29) {
                deviceId = !TextUtils.isEmpty(mac) ? mac : androidId;
            } else {
                // Below API level 29 a non-empty tm.getDeviceId() wins, then a non-empty MAC, then
                // the Android ID.
                deviceId = TextUtils.isEmpty(tm.getDeviceId()) ? (TextUtils.isEmpty(mac) ? androidId : mac) : tm.getDeviceId();
            }
        }
        return deviceId;
    }

    /**
     * Checks against the context stored in OperateCenterConfig, not the caller's, so that config
     * must already hold an app context before any telephony method here runs.
     */
    private static boolean hasPhoneStatePermission() {
        return PackageManager.PERMISSION_GRANTED ==
                OperateCenterConfig.getConfig().getAppContext()
                        .checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Returns null when the package lookup fails, the manifest has no meta-data bundle, or the key
     * is absent. A found value keeps whatever type the bundle stored.
     */
    public static Object getMetaData(Context context, String key) {
        Object val = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                val = bundle.get(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return val;

    }
}
