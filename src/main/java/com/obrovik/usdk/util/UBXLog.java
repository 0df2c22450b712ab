/*
 * Logs at verbose level through LogUtils, so LogUtils.enableLog(false) silences it too.
 */
package com.obrovik.usdk.util;

/**
 * Trace of the frames sent and of the BLE link, under the tag UBXLog.
 */
public class UBXLog {
    public static void print(String msg) {
        LogUtils.v("UBXLog", msg);
    }
}
