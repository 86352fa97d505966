/*
 * A cookie store kept in the app's preferences, so a session (the captcha's) lasts across
 * requests and starts of the app. Each cookie is stored serialized through SerializableCookie.
 */
package cn.m4399.recharge.thirdparty.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class PersistentCookieStore implements CookieStore {
    private final SharedPreferences preferences;

    public PersistentCookieStore(Context context) {
        // getCookies reads every entry of this preferences file as a cookie, so any other value
        // put in it is taken for a broken cookie and removed.
        preferences = context.getSharedPreferences("m4399_rec_cookies", Context.MODE_PRIVATE);
    }

    /**
     * The key is the name and the domain, so a new cookie with the same name and domain replaces
     * the old one whatever its path.
     */
    private static String key(Cookie cookie) {
        return cookie.getName() + "@" + cookie.getDomain();
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        // A cookie that has already expired deletes any stored one with its key; this is how a
        // server's Max-Age 0 clears a cookie.
        if (cookie.isExpired(new Date())) {
            preferences.edit().remove(key(cookie)).apply();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new SerializableCookie(cookie));
            out.close();
            // NO_WRAP keeps the Base64 text on one line, and getCookies decodes it with the same
            // flag.
            preferences.edit().putString(key(cookie), Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
                        Base64.decode((String) entry.getValue(), Base64.NO_WRAP)));
                cookies.add(((SerializableCookie) in.readObject()).getCookie());
            } catch (IOException | ClassNotFoundException | RuntimeException e) {
                // An entry that cannot be cast, decoded or deserialized is removed, so it fails
                // only once.
                preferences.edit().remove(entry.getKey()).apply();
            }
        }
        return cookies;
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean cleared = false;
        // Cookies are never expired when they are added, but they can expire later; those are
        // removed here, judged by the given date.
        for (Cookie cookie : getCookies()) {
            if (cookie.isExpired(date)) {
                preferences.edit().remove(key(cookie)).apply();
                cleared = true;
            }
        }
        return cleared;
    }

    @Override
    public synchronized void clear() {
        preferences.edit().clear().apply();
    }
}
