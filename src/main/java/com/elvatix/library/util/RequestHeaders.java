/*
 * Builds the default HTTP header map for SDK requests from build and screen details, the SDK
 * version and a device fingerprint sent under "di".
 */
package com.elvatix.library.util;

import android.content.Context;
import android.os.Build;

import com.elvatix.adunion.core.CoreContext;

import java.util.HashMap;
import java.util.Map;

public class RequestHeaders {
    public static Map<String, String> getDefaultHeader(Context context) {
        String brand = Build.BRAND + "_" + Build.MODEL;
        String resolution = ScreenUtil.getScreenWidth(context) + "*" + ScreenUtil.getScreenHeight(context);
        String systemVersion = Build.VERSION.RELEASE;
        String sdkVersion = "AdUnion4399" + "/" + CoreContext.getSDKVersion();
        Map<String, String> header = new HashMap<>();
        // For a 1080 by 1920 screen the value looks like
        // Android;Brand_Model;Release;1080*1920;AdUnion4399/version.
        header.put("User-Agent", "Android;" + brand + ";" + systemVersion + ";" + resolution + ";" + sdkVersion);
        header.put("di", DeviceUtil.getDeviceFingerPrint(context));
        LogUtils.i("SDK", DeviceUtil.getDeviceFingerPrint(context));
        return header;
    }
}
