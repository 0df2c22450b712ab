/*
 * Holds the package-visible file that LogUtil checks. createDefaultFile must run before anything
 * is written to the file.
 */
package com.obrovik.utils;

import android.content.Context;

import java.io.File;

/**
 * Where LogUtil writes: log/rfid.log under the app's files directory.
 */
public class LogPath {
    static File file;

    public static void createDefaultFile(Context context) {
        File dir = new File(context.getFilesDir(), "log");
        // If the directory is missing and cannot be created, file keeps its old value (null on
        // first use), and LogUtil then writes only to the log.
        if (dir.isDirectory() || dir.mkdirs()) {
            file = new File(dir, "rfid.log");
        }
    }
}
