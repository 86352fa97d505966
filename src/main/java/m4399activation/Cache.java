package m4399activation;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The activation's stored settings; the activation itself is the boolean "CODE_ENABLE_KEY".
 */
public class Cache {
    public static class Holder {
        public static final Cache INSTANCE = new Cache();
    }

    public SharedPreferences preferences;

    public void init(Application application, String prefsName) {
        preferences = application.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
