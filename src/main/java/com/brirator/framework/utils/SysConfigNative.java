/*
 * Gathers device and app identifiers into a string map, reports the active network type, and
 * declares the native property lookup that SysConfig routes every key through. initProperties
 * checks each permission for the current process before it touches the related APIs, so entries
 * that need a missing permission are simply absent from the map. The telephony lookups use
 * reflection on SubscriptionManager and TelephonyManager to choose a subscription id. They fall
 * back to the plain no-argument calls when the per-subscription methods are absent or fail.
 */
package com.brirator.framework.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brirator.framework.LySdk;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SysConfigNative {

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process's pid and
     * uid, and rejects a null permission name up front.
     */
    private static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        return context.checkPermission(permission, pid, uid);
    }

    /**
     * Tries the default data, then SMS, then voice, then general subscription, stopping at the
     * first id SubscriptionManager calls usable. The last source is taken unchecked. If any
     * reflective step throws, the value held so far is returned: -1 when the first call failed,
     * otherwise the last unusable id. Passing clazz as the receiver is harmless, because invoke
     * ignores it for static methods.
     */
    private static int getSubId() {
        int subId = -1;
        try {
            Class<?> clazz = Class.forName("android.telephony.SubscriptionManager");
            Method getSmsCardSlot = clazz.getDeclaredMethod("getDefaultDataSubscriptionId");
            subId = (int)getSmsCardSlot.invoke(clazz);
            if (!isUsableSubIdValue(subId)) {
                getSmsCardSlot = clazz.getDeclaredMethod("getDefaultSmsSubscriptionId");
                subId = (int)getSmsCardSlot.invoke(clazz);
                if (!isUsableSubIdValue(subId)) {
                    getSmsCardSlot = clazz.getDeclaredMethod("getDefaultVoiceSubscriptionId");
                    subId = (int)getSmsCardSlot.invoke(clazz);
                    if (!isUsableSubIdValue(subId)) {
                        getSmsCardSlot = clazz.getDeclaredMethod("getDefaultSubscriptionId");
                        subId = (int)getSmsCardSlot.invoke(clazz);
                    }
                }
            }
        } catch (Throwable e1) {
        }
        return subId;
    }

    /**
     * Any reflection failure counts as unusable, which makes getSubId move on to its next source.
     */
    private static boolean isUsableSubIdValue(int subId) {
        boolean ok = false;
        try {
            Class<?> clazz = Class.forName("android.telephony.SubscriptionManager");
            Method getSmsCardSlot = clazz.getDeclaredMethod("isUsableSubIdValue", int.class);
            ok = (boolean)getSmsCardSlot.invoke(clazz, subId);
        } catch (Throwable e) {
        }
        return ok;
    }

    /**
     * Runs on the LySdk application context and returns a fresh map on every call; a failure in
     * one section is caught there, so later entries are still added.
     */
    public static HashMap<String, String> initProperties() {
        Context context = LySdk.getInstance().getApplicationContext();
        HashMap<String, String> properties = new HashMap<String, String>();
        //imei & imsi
        int isGranted = checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if(isGranted == PackageManager.PERMISSION_GRANTED){
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            //imei
            String imei = telephonyManager.getDeviceId();
            // A null IMEI is stored as an empty string, so a granted permission always yields an
            // "imei" entry.
            if (imei == null) {
                imei = "";
            }
            properties.put("imei", imei);
            //imsi
            Method getSubscriberId = null;
            // Looks for the subscription overload taking an int, then one taking a long; if
            // neither exists the Method stays null.
            try {
                getSubscriberId = telephonyManager.getClass().getDeclaredMethod("getSubscriberId", int.class);
            } catch (NoSuchMethodException e) {
                try {
                    getSubscriberId = telephonyManager.getClass().getDeclaredMethod("getSubscriberId", long.class);
                } catch (NoSuchMethodException innerE) {
                    // ignore
                }
            }
            String imsi = null;
            try {
                // A null Method or a failed call lands in the catch, which falls back to the
                // no-argument getSubscriberId.
                imsi = (String) getSubscriberId.invoke(telephonyManager, getSubId());
            } catch (Exception e) {
                imsi = telephonyManager.getSubscriberId();
            }

            // TextUtils.isEmpty covers both null and "", and in either case the SIM operator code
            // is stored under "imsi" instead, found by the same two-overload lookup.
            if (TextUtils.isEmpty(imsi)) {
                Method getSimOperator = null;
                try {
                    getSimOperator = telephonyManager.getClass().getDeclaredMethod("getSimOperator", int.class);
                } catch (NoSuchMethodException e) {
                    try {
                        getSimOperator = telephonyManager.getClass().getDeclaredMethod("getSimOperator", long.class);
                    } catch (NoSuchMethodException innerE) {
                        // ignore
                    }
                }

                try {
                    imsi = (String) getSimOperator.invoke(telephonyManager, getSubId());
                } catch (Exception e) {
                    imsi = telephonyManager.getSimOperator();
                }
                // After this branch imsi is never null, since a non-empty value skips it.
                if (imsi == null) {
                    imsi = "";
                }
            }
            properties.put("imsi", imsi);
        }

        isGranted = checkSelfPermission(context, Manifest.permission.INTERNET);
        if(isGranted == PackageManager.PERMISSION_GRANTED){
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    // Only the interface named wlan0, in any case, supplies the MAC address.
                    if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                    byte[] macBytes = intf.getHardwareAddress();
                    if (macBytes != null) {
                        //wifiMac
                        StringBuilder wifiMacString = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte becomes two lowercase hex digits with no separator. Java's
                            // %x on a Byte adds 256 to negative values, so -1 becomes "ff", and a
                            // 6-byte address gives 12 characters.
                            wifiMacString.append(String.format("%02x", b));
                        }
                        properties.put("wifiMac", wifiMacString.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //androidId
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        // The Android ID is stored under "deviceId", with null turned into an empty string.
        properties.put("deviceId", androidId);
        //packageName 应用包名  appName 应用名 versionName 版本名 versionCode 版本号
        String packageName = context.getPackageName();
        properties.put("packageName", packageName);
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            // A non-zero label resource is resolved through the app's resources; otherwise
            // PackageManager supplies the label, which covers labels given as plain text.
            int labelRes = pi.applicationInfo.labelRes;
            String appName = labelRes != 0 ? context.getResources().getString(labelRes)
                    : String.valueOf(pm.getApplicationLabel(pi.applicationInfo));
            String versionName = pi.versionName;
            String versionCode = String.valueOf(pi.versionCode);
            properties.put("appName", appName);
            properties.put("versionName", versionName);
            properties.put("versionCode", versionCode);
        } catch (Exception e) {
            // If the package lookup fails, appName, versionName and versionCode are left out,
            // while packageName has already been stored.
            e.printStackTrace();
        }
        return properties;
    }
    /**
     * Returns the ConnectivityManager type constant of the active network, such as TYPE_WIFI or
     * TYPE_MOBILE, or -1 when no network is active.
     */
    public static int getNetState(){
        Context context = LySdk.getInstance().getApplicationContext();
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null)
        {
            return mNetworkInfo.getType();
        }
        else
        {
            return -1;
        }
    }
    /**
     * Implemented in native code; SysConfig.getProperty and every typed getter built on it go
     * through this call.
     */
    public native static String nativeGetProperty(String key);
}
