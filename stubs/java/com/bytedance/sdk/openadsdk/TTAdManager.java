/*
 * Stand-in for the TouTiao ad SDK's ad manager: makes ad loaders. The stand-in needs no phone
 * permission, so it asks for none.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    public void requestPermissionIfNecessary(Context context) {
    }
}
