/*
 * Static wrappers that pass a tag and message straight to Android's debug and error logs.
 */
package com.rscja.team.qcom.utility;

import android.util.Log;

/**
 * Log output of the reader SDK.
 */
public class LogUtility_qcom {
    public static void myLogDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void myLogErr(String tag, String msg) {
        Log.e(tag, msg);
    }
}
