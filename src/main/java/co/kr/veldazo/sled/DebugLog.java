/*
 * Gates Android log output on one flag and maps SDK levels to Log priorities.
 */
package co.kr.veldazo.sled;

import android.util.Log;

/**
 * The SDK's log: level 0 error, 1 warning, 2 info, 3 debug, 4 verbose. A message with force set
 * is always written; the others only while enabled is on.
 */
class DebugLog {
    static boolean enabled = false;

    private static final int[] PRIORITY = {Log.ERROR, Log.WARN, Log.INFO, Log.DEBUG, Log.VERBOSE};

    static void log(int level, boolean force, String tag, String msg) {
        if (force || enabled) {
            // Levels outside 0..4 clamp to the nearer end, so 7 logs as VERBOSE and -1 as ERROR; a
            // null message prints as "null".
            Log.println(PRIORITY[Math.max(0, Math.min(level, 4))], tag, String.valueOf(msg));
        }
    }
}
