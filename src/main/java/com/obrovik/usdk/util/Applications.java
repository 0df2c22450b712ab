/*
 * Fetches the current Application by calling ActivityThread.currentApplication through reflection.
 * It is a static method, hence invoke(null), and any failure, including a missing class or method,
 * yields null.
 */
package com.obrovik.usdk.util;

import android.app.Application;

/**
 * The running Application, for code that was handed no Context. Null when it cannot be found.
 */
public class Applications {
    public static Application context() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
