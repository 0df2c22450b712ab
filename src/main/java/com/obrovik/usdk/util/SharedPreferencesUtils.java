/*
 * Typed get and put helpers over one private preferences file named NAME. Each call resolves the
 * file from the Context it is given, so nothing is cached here. A null Context short-circuits:
 * reads return defValue and writes return false.
 */
package com.obrovik.usdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored settings. Without a Context, reads give the default and writes are dropped.
 */
public class SharedPreferencesUtils {
    private static final String NAME = "com.obrovik.usdk";

    /**
     * Keeping the null check in one place gives every accessor the same behaviour when there is no
     * Context.
     */
    private static SharedPreferences preferences(Context context) {
        return context == null ? null : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences preferences = preferences(context);
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning defValue.
        return preferences == null ? defValue : preferences.getInt(key, defValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences preferences = preferences(context);
        // commit writes synchronously and reports success, so the result tells whether the value
        // reached storage; it blocks the calling thread while it runs.
        return preferences != null && preferences.edit().putInt(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences preferences = preferences(context);
        return preferences == null ? defValue : preferences.getString(key, defValue);
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences preferences = preferences(context);
        return preferences != null && preferences.edit().putString(key, value).commit();
    }
}
