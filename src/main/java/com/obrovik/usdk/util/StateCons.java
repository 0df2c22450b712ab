/*
 * Two mutable static flags shared across the process. Nothing in this class sets or resets them,
 * so code that sets them must also clear them.
 */
package com.obrovik.usdk.util;

/**
 * Process-wide flags: whether the royalRay reader got its one-time settings since the last init,
 * and whether a short-range module took the fastest scene mode.
 */
public class StateCons {
    public static boolean mInitSuccessOnceRay = false;
    public static boolean shortDeviceSetFastModeSceneSuccess = false;
}
