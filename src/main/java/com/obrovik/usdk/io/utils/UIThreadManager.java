/*
 * Lets callbacks from port or worker threads touch the UI; on the main thread the runnable runs
 * synchronously and its exceptions reach the caller.
 */
package com.obrovik.usdk.io.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread: at once when already there, otherwise posted to it.
 */
public class UIThreadManager {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void onUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
