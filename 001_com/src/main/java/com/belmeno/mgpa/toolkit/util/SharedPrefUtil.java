package com.belmeno.mgpa.toolkit.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store (one SharedPreferences file); AppUtil.init must run first.
 */
public abstract class SharedPrefUtil {
    private static final String NAME = "tgpa_sdk_sp";

    private static SharedPreferences sp() {
        return AppUtil.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String get(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static long get(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public static void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void put(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }

    public static SharedPreferences.Editor getEditor() {
        return sp().edit();
    }
}
