/*
 * Keeps payment history counters and a type code in a persisted property store, plus an in-memory
 * checked flag. init must run first, because every accessor uses the static storage.
 */
package cn.m4399.recharge.config;

import android.content.Context;

import cn.m4399.recharge.util.PropertiesStore;
import cn.m4399.recharge.util.StringUtils;

public class PayHistory {

    private static PropertiesStore storage;
    /**
     * Kept in memory only and never written to storage.
     */
    private static boolean checked;

    public static void init(Context c) {
        storage = new PropertiesStore(c, "rec_config", "history");
    }

    public static void incrementTimes() {
        put("times", String.valueOf(getTimes() + 1));
    }

    public static int getTimes() {
        String val = get("times", null);
        return val == null ? 0 : StringUtils.parseIntOrDefault(val, 0);
    }

    public static int getType() {
        String val = get("type", null);
        return val == null ? 68 : StringUtils.parseIntOrDefault(val, 68);
    }

    /**
     * A missing launch key counts as launched; otherwise only a stored 1 does, so after
     * incrementLaunch has run twice from empty, the stored 2 makes this false.
     */
    public static boolean hasLaunched() {
        String val = get("launch", null);
        return val == null ? true : StringUtils.parseIntOrDefault(val, 0) == 1;
    }

    public static boolean isChecked() {
        return checked;
    }

    public static void setChecked(boolean checked) {
        PayHistory.checked = checked;
    }

    public static void incrementLaunch() {
        put("launch", String.valueOf(StringUtils.parseIntOrDefault(get("launch", "0"), 0) + 1));
    }

    private static void put(String key, String value) {
        storage.putValue(key, value);
    }

    public static void setType(int code) {
        put("type", String.valueOf(code));
    }

    private static String get(String key, String defVal) {
        return storage.getValue(key, defVal);
    }
}
