package com.obrovik.usdk.rfid.util;

/**
 * Stand-in for the handheld's RF hardware description (read from the device on the real
 * product): the highest settable power, 33, the SDK's own power limit; no factory power offset;
 * power writes that ask for the value to be applied at once rather than stored by the hardware.
 */
public class HardwareTool {
    public static int getPowerLimit() {
        return 33;
    }

    public static boolean getPowerOffset() {
        return false;
    }

    public static boolean getWritePowerHardware() {
        return false;
    }
}
