/*
 * Looks resources up by name in the app's package, through the context given to init (SdkEnv's)
 * or, before that, the application context held by OperateCenterConfig. Ids come back 0 when
 * nothing resolves; getString throws Resources.NotFoundException for a null or unknown name, as
 * Resources does for an unknown id, and gives "" while no context is known.
 */
package cn.m4399.recharge.util;

import android.content.Context;

import cn.m4399.operate.OperateCenterConfig;

public final class ResUtils {
    private static Context context;

    private ResUtils() {
    }

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    private static Context context() {
        return context != null ? context : OperateCenterConfig.getConfig().getAppContext();
    }

    public static int getResourceId(String name, String type) {
        Context c = context();
        if (c == null || name == null) {
            return 0;
        }
        return c.getResources().getIdentifier(name, type, c.getPackageName());
    }

    public static String getString(String name) {
        Context c = context();
        return c == null ? "" : c.getString(getStringId(name));
    }

    public static String getFormattedString(String name, Object... args) {
        return String.format(getString(name), args);
    }

    public static int getStringId(String name) {
        return getResourceId(name, "string");
    }

    public static int getViewId(String name) {
        return getResourceId(name, "id");
    }

    public static int getLayoutId(String name) {
        return getResourceId(name, "layout");
    }

    public static int getStyleId(String name) {
        return getResourceId(name, "style");
    }

    public static int getDrawableId(String name) {
        return getResourceId(name, "drawable");
    }

    public static int getColor2(String name) {
        return context().getResources().getColor(getResourceId(name, "color"));
    }
}
