package com.obrovik.usdk.util;

/**
 * Stand-in for the switches of the pogo pin power rails (the standard pins and the grip's pins),
 * which are device nodes on the handheld. It keeps each rail's state; switching always succeeds.
 */
public class OtgUtils {
    private static volatile boolean pogoPin;
    private static volatile boolean pogoPinGrip;

    public static boolean setPOGOPINEnable(boolean enable) {
        pogoPin = enable;
        return true;
    }

    public static boolean setPOGOPINGripEnable(boolean enable) {
        pogoPinGrip = enable;
        return true;
    }
}
