/*
 * Writes to one private preferences file, opened from the given Context on each call, so the
 * Context must not be null.
 */
package com.obrovik.utils;

import android.content.Context;

/**
 * The sled manager's stored values.
 */
public class ConfigPrefsTool {
    private static final String NAME = "com.obrovik.config";

    public static void putInt(Context context, String key, int value) {
        // apply returns at once and writes to disk in the background, so no success result is
        // available.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
