/*
 * Keeps cookies in an in-memory CookieStore, which answers every lookup, and mirrors each cookie
 * into SharedPreferences as a JSON record. The constructor reloads these records, turning each
 * saved expiry time back into a Max-Age that counts from now. add, remove and removeAll update
 * both copies under one lock, so memory and preferences change together. Records that cannot be
 * read back or have already expired are deleted while loading.
 */
package com.welnoto.ischool.net.volley;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可持久化的CookieStore：cookie保存在内存中的CookieStore里，同时写入以name命名的SharedPreferences，
 * 重启后从中恢复（包括没有过期时间的会话cookie）。
 */
public class PersistentCookieStore implements CookieStore {
    /**
     * The store of a default CookieManager does all the matching; this class only adds
     * persistence.
     */
    private final CookieStore mStore = new CookieManager().getCookieStore();
    private final SharedPreferences mPrefs;

    public PersistentCookieStore(Context context, String name) {
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);

        // One clock reading is used for every record, so all remaining lifetimes are measured from
        // the same moment.
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            try {
                // A value that is not a JSON string throws, and the catch below deletes it.
                JSONObject jo = new JSONObject((String) entry.getValue());
                HttpCookie cookie = new HttpCookie(jo.getString("name"), jo.getString("value"));
                cookie.setDomain(jo.optString("domain", null));
                cookie.setPath(jo.optString("path", null));
                cookie.setSecure(jo.optBoolean("secure"));
                cookie.setHttpOnly(jo.optBoolean("httpOnly"));
                cookie.setVersion(jo.optInt("version"));
                long expiry = jo.optLong("expiry", -1);
                if (expiry != -1) {
                    // Max-Age counts from now, so the time left is given again.
                    long maxAge = (expiry - now) / 1000;
                    if (maxAge <= 0) {
                        editor.remove(entry.getKey());
                        continue;
                    }
                    cookie.setMaxAge(maxAge);
                }
                mStore.add(new URI(jo.getString("uri")), cookie);
            } catch (Exception e) {
                // 无法还原的记录直接丢弃
                editor.remove(entry.getKey());
            }
        }
        // Deletions made while loading are written before the store is used.
        editor.commit();
    }

    /**
     * Cookies equal by name, domain and path (as HttpCookie.equals) share one key, so a new one
     * replaces the old; a Max-Age of 0 only deletes.
     */
    private static String getKey(HttpCookie cookie) {
        // A cookie with no domain gets "null" in its key, so "sid" on path "/" becomes
        // "sid|null|/".
        return cookie.getName().toLowerCase() + "|" + String.valueOf(cookie.getDomain()).toLowerCase()
                + "|" + cookie.getPath();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        mStore.add(uri, cookie);

        SharedPreferences.Editor editor = mPrefs.edit();
        // The old record is removed first, so a cookie with a Max-Age of 0 leaves nothing saved.
        editor.remove(getKey(cookie));
        if (cookie.getMaxAge() != 0) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("uri", uri.toString());
                jo.put("name", cookie.getName());
                jo.put("value", cookie.getValue());
                jo.put("domain", cookie.getDomain());
                jo.put("path", cookie.getPath());
                jo.put("secure", cookie.getSecure());
                jo.put("httpOnly", cookie.isHttpOnly());
                jo.put("version", cookie.getVersion());
                // A negative Max-Age is a session cookie: kept with no expiry.
                jo.put("expiry", cookie.getMaxAge() < 0 ? -1
                        : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
                editor.putString(getKey(cookie), jo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        editor.commit();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return mStore.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return mStore.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return mStore.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        // The saved record goes first, and the in-memory result is what gets returned.
        mPrefs.edit().remove(getKey(cookie)).commit();
        return mStore.remove(uri, cookie);
    }

    @Override
    public synchronized boolean removeAll() {
        // Clears the whole preferences file named in the constructor, then the memory copy.
        mPrefs.edit().clear().commit();
        return mStore.removeAll();
    }
}
