package com.seldeno.next.common.commonutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装，Application 中 init 一次后用 getInstance() 读写；
 * 不带默认值的读取：字符串为 ""，布尔为 false
 */
public class PrefsUtil {
    private static PrefsUtil instance;
    private final SharedPreferences prefs;

    private PrefsUtil(Context context, String name, int mode) {
        prefs = context.getApplicationContext().getSharedPreferences(name, mode);
    }

    public static void init(Context context, String name, int mode) {
        instance = new PrefsUtil(context, name, mode);
    }

    public static PrefsUtil getInstance() {
        return instance;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
