/*
 * The constructor loads each saved entry of the cookie_store preferences into a concurrent map
 * keyed by name@domain+path. After that, add and get keep the map and the preferences in step, and
 * removeAll empties both. Each cookie is stored as Base64 text of a Java-serialized
 * SerializableHttpCookies wrapper. An entry that fails to decode is skipped on load but stays in
 * the preferences. Expired cookies are dropped lazily, when get walks the map.
 */
package com.minovex.restful.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept in memory and in SharedPreferences (as SerializableHttpCookies), so the session
 * outlives the process. A cookie with the same name, domain and path replaces the stored one; an
 * expired cookie removes it.
 */
class PersistentCookieStore {
    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new ConcurrentHashMap<>();

    PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("cookie_store", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // String.valueOf turns any value into text, and anything that fails to decode comes
            // back null and is skipped.
            Cookie cookie = decode(String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.put(entry.getKey(), cookie);
            }
        }
    }

    void add(HttpUrl url, Cookie cookie) {
        // Example: cookie sid with domain d and path /p gets key sid@d/p, so a later cookie with
        // the same name, domain and path overwrites it in both stores.
        String key = cookie.name() + "@" + cookie.domain() + cookie.path();
        // A cookie that has already expired deletes any stored cookie with the same key instead of
        // being saved.
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            cookies.remove(key);
            prefs.edit().remove(key).apply();
        } else {
            cookies.put(key, cookie);
            prefs.edit().putString(key, encode(cookie)).apply();
        }
    }

    List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        // An explicit iterator lets expired entries be removed during the walk, and the
        // ConcurrentHashMap iterator tolerates add calls from other threads at the same time.
        Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Cookie> entry = it.next();
            if (entry.getValue().expiresAt() < System.currentTimeMillis()) {
                it.remove();
                prefs.edit().remove(entry.getKey()).apply();
            } else if (entry.getValue().matches(url)) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    void removeAll() {
        cookies.clear();
        // clear empties the whole cookie_store file, which holds only cookie entries.
        prefs.edit().clear().apply();
    }

    private static String encode(Cookie cookie) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new SerializableHttpCookies(cookie));
            // Closing flushes the object stream's buffered bytes before the array is read out.
            out.close();
            // NO_WRAP keeps the text on one line and matches the flag that decode uses.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Cookie decode(String text) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            return ((SerializableHttpCookies) in.readObject()).getCookies();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
