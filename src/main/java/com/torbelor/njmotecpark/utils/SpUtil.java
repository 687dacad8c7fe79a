package com.torbelor.njmotecpark.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbelor.njmotecpark.app.App;

/**
 * Static access to the app's SharedPreferences file "njmotecpark". Missing keys read as false, 0
 * and "".
 */
public class SpUtil {
    private static final String NAME = "njmotecpark";

    private static SharedPreferences sp() {
        return App.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    public static void setBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public static void setInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static void setString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
