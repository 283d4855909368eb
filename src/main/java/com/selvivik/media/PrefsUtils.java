/*
 * Static helpers over a single private SharedPreferences file named "preference", opened lazily
 * from the application context on first use and then cached. Getters fall back to false, -1 or ""
 * when a key is missing. Every put opens its own editor and commits with apply, so the in-memory
 * value changes at once and the disk write happens in the background.
 */
package com.selvivik.media;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvivik.AppContext;

/**
 * Shared Preferences 操作工具类
 */
public class PrefsUtils {

    /**
     * Null until the first get or put; after that every call shares this instance.
     */
    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = getContext().getSharedPreferences("preference", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static Context getContext() {
        return AppContext.getContext();
    }

    public static int getInt(String key) {
        // With -1 as the default, a stored -1 cannot be told apart from a missing key.
        return getInt(key, -1);
    }

    public static long getLong(String key) {
        return getLong(key, -1);
    }

    /**
     * Returns "" when the key is missing or holds -1, and the number as text otherwise; for
     * example, a stored 42 gives "42". The value is read twice.
     */
    public static String getLong2(String key) {
        return getLong(key, -1) == -1 ? "" : getLong(key, -1) + "";
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        // apply does not report failure, so callers get no sign of whether the write reached disk.
        editor.apply();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }
}
