/*
 * read asks the platform for the device serial on each call and caches nothing; the catch handles
 * only the permission failure.
 */
package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Build;

/** Reads the handheld's serial number; without the permission for it, the platform's "unknown". */
class SerialNumberReader {
    private final Context context;

    SerialNumberReader(Context context) {
        this.context = context;
    }

    String read() {
        try {
            return Build.getSerial();
        } catch (SecurityException e) {
            return Build.UNKNOWN;
        }
    }
}
