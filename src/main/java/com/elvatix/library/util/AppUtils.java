package com.elvatix.library.util;

import android.content.Context;

public final class AppUtils {
    private AppUtils() {
    }

    /** The app's label, as the launcher shows it. */
    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
