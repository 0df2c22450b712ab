package com.obrovik.usdk.rfid;

/**
 * Lock object of the firmware updaters: one update at a time, whichever module it is for.
 */
public class FirmwareManager {
}
