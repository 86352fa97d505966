/*
 * The screen's safe insets around a display cutout, in pixels: zeros where there is no cutout, or
 * below Android 9, which has no cutout API; null while the activity or its window insets are missing.
 */
package com.brirator.framework.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public class SafeInsetsUtils {

    public static Rect getSafeInsets(Activity activity) {
        if (activity == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return new Rect(0, 0, 0, 0);
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return null;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout == null) {
            return new Rect(0, 0, 0, 0);
        }
        return new Rect(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
    }
}
