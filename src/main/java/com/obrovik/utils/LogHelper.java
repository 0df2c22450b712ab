/*
 * A log gate: every helper goes through print, which checks the public DEBUG flag before calling
 * Log.println.
 */
package com.obrovik.utils;

import android.util.Log;

/**
 * The sled manager's log. DEBUG switches it; print takes an android.util.Log priority.
 */
public class LogHelper {
    /**
     * This field is public and mutable, so setting it directly has the same effect as calling
     * enableLog.
     */
    public static boolean DEBUG = true;

    public static void enableLog(boolean enable) {
        DEBUG = enable;
    }

    public static void print(int priority, String tag, String msg) {
        // Log.println takes the priority as given, so any Log constant, such as Log.DEBUG, works
        // here.
        if (DEBUG) Log.println(priority, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }
}
