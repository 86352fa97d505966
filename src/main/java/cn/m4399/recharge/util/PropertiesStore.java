/*
 * A small persistent key/value store: one section of one preferences file.
 */
package cn.m4399.recharge.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PropertiesStore {
    private final SharedPreferences preferences;
    private final String section;

    public PropertiesStore(Context context, String file, String section) {
        this.preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        this.section = section;
    }

    public String getValue(String key, String def) {
        // The key is stored as section + "." + key, so section "pay" and key "uid" read the entry
        // "pay.uid"; def comes back when that entry is absent.
        return preferences.getString(section + "." + key, def);
    }

    public void putValue(String key, String value) {
        // apply() updates the in-memory preferences at once and writes the file in the background,
        // so a getValue right after sees the new value.
        preferences.edit().putString(section + "." + key, value).apply();
    }
}
