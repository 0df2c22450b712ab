/*
 * Two pure integer conversions with no state.
 */
package com.obrovik.usdk.util;

/**
 * RSSI conversions. A raw RSSI is the reader's byte, which is the dBm value as a signed byte:
 * 200 is -56 dBm. A range is a percentage of the full read range: a raw RSSI floor of 0 (none)
 * is range 100, and the range falls linearly to 0 at the strongest raw value, 255.
 */
public class URssiUtils {
    public static int converDbm(int raw) {
        // The cast keeps the low eight bits as a signed value, so 200 gives -56 and 100 stays 100.
        return (byte) raw;
    }

    public static int converRssiToRange(int rssi) {
        // Values outside 0..255 are clamped first, and integer division then truncates; for
        // example, 128 gives 100 - 50 = 50.
        int clamped = Math.max(0, Math.min(255, rssi));
        return 100 - clamped * 100 / 255;
    }
}
