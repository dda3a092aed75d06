/*
 * Wraps SharedPreferences files in cached instances with typed getters and setters. get returns
 * one shared wrapper per file name, creating it on first use, and getDefault selects the "mp_sp"
 * file. Each setter either commits synchronously or applies asynchronously, and the short
 * overloads always apply.
 */
package com.jalsalia.mp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.jalsalia.mp.app.MPApplication;

/**
 * SharePreference工具类
 *
 */
@SuppressLint("ApplySharedPref")
public final class SpUtils {

    private SharedPreferences prefs;

    /**
     * Instances are keyed by file name only, so the mode passed on the first call for a name is
     * the one that stays in use.
     */
    private static android.support.v4.util.ArrayMap<String, SpUtils> cache = new android.support.v4.util.ArrayMap<>();

    private SpUtils(String name, int mode) {
        this.prefs = MPApplication.getInstance().getSharedPreferences(name, mode);
    }

    /**
     * 返回默认的SharePreference
     *
     * @return SpUtils
     */
    public static SpUtils getDefault() {
        return get("mp_sp", Context.MODE_PRIVATE);
    }

    public static SpUtils get(String name, int mode) {
        // A null, empty or whitespace-only name falls back to "spUtils", so get(null, mode) and
        // get("  ", mode) share one instance.
        if (isBlank(name)) {
            name = "spUtils";
        }

        SpUtils spUtils = cache.get(name);
        if (spUtils == null) {
            spUtils = new SpUtils(name, mode);
            cache.put(name, spUtils);
        }

        return spUtils;
    }

    private static boolean isBlank(String string) {
        if (string == null) {
            return true;
        }

        int strLen = string.length();
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(string.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    public String getString(String key) {
        // Missing keys read as an empty string rather than null.
        return getString(key, "");
    }
    public void putFloat(final String key, final float value) {
        putFloat(key, value, false);
    }

    public void putFloat(final String key, final float value, boolean commit) {
        if (commit) {
            // commit writes to disk before returning, and its boolean result is discarded here.
            // apply updates memory at once and writes in the background.
            prefs.edit().putFloat(key, value).commit();
        } else {
            prefs.edit().putFloat(key, value).apply();
        }
    }

    public void putInt(String key, int value, boolean commit) {
        if (commit) {
            prefs.edit().putInt(key, value).commit();
        } else {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public void putString(final String key, final String value) {
        putString(key, value, false);
    }

    public void putString(final String key, final String value, boolean commit) {
        if (commit) {
            prefs.edit().putString(key, value).commit();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    public void putBoolean(final String key, final boolean value) {
        putBoolean(key, value, false);
    }

    public void putBoolean(final String key, final boolean value, boolean commit) {
        if (commit) {
            prefs.edit().putBoolean(key, value).commit();
        } else {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Get the float value corresponding to the key. If it is not present, the
     * default value "-1" is returned.
     */
    public float getFloat(String key) {
        return getFloat(key, -1f);
    }

    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putInt(String key, int value) {
        putInt(key, value, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        // Missing keys read as false.
        return getBoolean(key, false);
    }
}
