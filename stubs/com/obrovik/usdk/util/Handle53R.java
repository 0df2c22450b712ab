package com.obrovik.usdk.util;

/**
 * Stand-in for the driver of the device-specific 53R handle accessory, which is not here: it
 * keeps whether support was asked for, and there is never a handle connection to drop.
 */
public class Handle53R {
    private static volatile boolean support53R;

    public static void isSupport53R(boolean isSupport53R) {
        support53R = isSupport53R;
    }

    public static void disConnect53RHandle() {
    }
}
