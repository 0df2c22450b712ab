/*
 * A logging facade over android.util.Log. One static switch gates all four levels, so a single
 * enableLog call silences or restores every SDK message.
 */
package com.obrovik.usdk.util;

import android.util.Log;

/**
 * The SDK's log, on unless switched off with enableLog(false).
 */
public class LogUtils {
    private static boolean enable = true;

    public static void enableLog(boolean enableLog) {
        enable = enableLog;
    }

    /**
     * The flag is checked on each call, but the caller still builds the message string when
     * logging is off.
     */
    public static void v(String tag, String msg) {
        if (enable) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (enable) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enable) Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (enable) Log.e(tag, msg);
    }
}
