/*
 * Logs to two places: to the console through LogHelper, and by appending to LogPath.file whenever
 * that file is set.
 */
package com.obrovik.utils;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

/**
 * The sled manager's trace: to the log and, once LogPath has made the log file, appended to it.
 * A level is an android.util.Log priority; without one it is INFO.
 */
public class LogUtil {
    public static void printLog(String tag, String msg) {
        printLog(Log.INFO, tag, msg);
    }

    /**
     * Synchronized so that concurrent callers cannot interleave lines in the file.
     */
    public static synchronized void printLog(int level, String tag, String msg) {
        LogHelper.print(level, tag, msg);
        if (LogPath.file != null) {
            // The file is opened in append mode and closed on every call by try-with-resources.
            // Each line is the epoch milliseconds, the tag and the message.
            try (FileWriter writer = new FileWriter(LogPath.file, true)) {
                writer.write(System.currentTimeMillis() + " " + tag + " " + msg + "\n");
            } catch (IOException e) {
                // A write failure only logs a warning, so tracing never throws to the caller; this
                // warning is not subject to the DEBUG switch.
                Log.w(tag, "log file: " + e.getMessage());
            }
        }
    }
}
