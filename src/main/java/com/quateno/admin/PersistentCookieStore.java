/*
 * Backs Apache's CookieStore with the CookiePrefsFile preferences. Each cookie becomes one entry
 * keyed by its name, so a cookie of the same name overwrites it. getCookies rebuilds plain cookies
 * from the entries.
 */
package com.quateno.admin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * A cookie store kept in the app's preferences, so its cookies outlive the instance and the app.
 * It keeps each cookie's name and value.
 */
public class PersistentCookieStore implements CookieStore {

    private final SharedPreferences cookiePrefs;

    public PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
    }

    @Override
    public void addCookie(Cookie cookie) {
        // commit writes synchronously, so a request made right afterwards sees the cookie.
        cookiePrefs.edit().putString(cookie.getName(), cookie.getValue()).commit();
    }

    @Override
    public List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
            // Domain, path and expiry are lost; each rebuilt cookie carries only its name and
            // value.
            cookies.add(new BasicClientCookie(entry.getKey(), String.valueOf(entry.getValue())));
        }
        return cookies;
    }

    /**
     * No expiry dates are kept, so nothing expires.
     */
    @Override
    public boolean clearExpired(Date date) {
        return false;
    }

    @Override
    public void clear() {
        cookiePrefs.edit().clear().commit();
    }
}
