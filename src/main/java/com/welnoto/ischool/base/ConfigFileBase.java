/*
 * Holds key-value settings in memory and mirrors them to a SharedPreferences file. init must run
 * before any other call: it opens the file named by getConfigFilePath, loads each entry into
 * mDictProps and turns 'set:'-prefixed strings back into string sets. getProperty and setProperty
 * only touch the map, under its lock. Nothing reaches disk until save rewrites the whole file from
 * the map, and clear empties both the map and the file.
 */
package com.welnoto.ischool.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.util.Encryption;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class ConfigFileBase {
    private static final String TAG = ConfigFileBase.class.getName();

    SharedPreferences mSharedPreferences;
    HashMap<String, Object> mDictProps = new HashMap<>();

    protected Encryption encryption = null;

    protected ConfigFileBase() {

    }

    @SuppressWarnings("unchecked")
    protected void init() {
        Context context = Environment.getAppContext();
        // Mode 0 is Context.MODE_PRIVATE; subclasses choose a separate file by overriding
        // getConfigFilePath.
        mSharedPreferences = context.getSharedPreferences(getConfigFilePath(), 0);
        encryption = Encryption.getInstance(context);

        Map<String, Object> mapAll = (Map<String, Object>) mSharedPreferences.getAll();
        for (Map.Entry<String, Object> kv: mapAll.entrySet()) {
            Object value = kv.getValue();
            if (value != null && value instanceof String) {
                String sz = (String)(value);
                // string sets stored as "set:a|b|c" on old API levels
                if (sz.startsWith("set:")) {
                    // For example, 'set:a|b' becomes {a, b}, while 'set:' alone splits into one
                    // empty string and gives a set holding "". Any stored string starting with
                    // 'set:' is decoded this way, on any API level.
                    String[] sa = sz.substring(4).split("\\|");
                    Set<String> stringSet = new HashSet<String>();
                    Collections.addAll(stringSet, sa);
                    mDictProps.put(kv.getKey(), stringSet);
                } else {
                    mDictProps.put(kv.getKey(), value);
                }
            } else {
                mDictProps.put(kv.getKey(), value);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected <T> T getProperty(String key, T defaultValue) {
        synchronized (mDictProps) {
            T value = (T) mDictProps.get(key);
            // A stored null also yields the default. The cast is unchecked, so a stored Integer
            // read with a Long default throws ClassCastException at the caller's assignment.
            if (value == null) {
                value = defaultValue;
            }
            return value;
        }
    }
    protected <T> void setProperty(String key, T value) {
        synchronized (mDictProps) {
            // A null value makes save skip the key, and since save clears the file first, the key
            // is then removed from disk.
            mDictProps.put(key, value);
        }
    }

    public void clear() {
        // Clears the map under the lock that getProperty, setProperty and save take.
        synchronized (mDictProps) {
            mDictProps.clear();
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    @TargetApi(11)
    private void putStringSet(SharedPreferences.Editor editor, String key, Set<String> value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            editor.putStringSet(key, value);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("set:");
            if (value != null) {
                for (String sz: value) {
                    // Length above 4 means an item already follows 'set:', so each later item gets
                    // a '|' separator: {a, b} gives 'set:a|b'.
                    if (sb.length() > 4) {
                        sb.append("|" + sz);
                    } else {
                        sb.append(sz);
                    }
                }
            }
            editor.putString(key, sb.toString());
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized void save() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Clearing first makes the file mirror the map exactly, so keys no longer in the map are
        // dropped.
        editor.clear();
        synchronized (mDictProps) {
        for (Map.Entry<String, Object> kvp : mDictProps.entrySet()) {
            Object v = kvp.getValue();
            if (v == null) {
                continue;
            }
            Class<?> typeClass = v.getClass();
            // Classes must match exactly, so a Double or a Short, for instance, falls through to
            // the else branch.
            if (Boolean.class == typeClass) {
                editor.putBoolean(kvp.getKey(), (Boolean) v);
            } else if (Float.class == typeClass) {
                editor.putFloat(kvp.getKey(), (Float) v);
            } else if (Integer.class == typeClass) {
                editor.putInt(kvp.getKey(), (Integer) v);
            } else if (Long.class == typeClass) {
                editor.putLong(kvp.getKey(), (Long) v);
            } else if (String.class == typeClass) {
                editor.putString(kvp.getKey(), (String) v);
            } else if (v instanceof Set) {
                putStringSet(editor, kvp.getKey(), (Set<String>) v);
            } else {
                String err = "不支持的存储类型：" + typeClass.toString();
                Log.e(TAG, err);
                // Throwing here skips apply, so the editor's pending clear and writes are dropped
                // and the file stays as it was.
                throw new IllegalArgumentException(err);
            }
        }
        }
        editor.apply();
    }

    protected String getConfigFilePath() {
        return "config_file";
    }
}
