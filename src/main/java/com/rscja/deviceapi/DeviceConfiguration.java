/*
 * Bare static fields with no methods. Each holds whatever was last assigned to it, so its value
 * depends on who set it and when.
 */
package com.rscja.deviceapi;

/**
 * Static port configuration of the handheld's serial modules. C72Compatibility points these at the
 * ports of the device it runs on (by reflection); the UHF UART reader opens uartPath_RFID.
 */
public class DeviceConfiguration {
    public static String uartPath;
    public static String uartPath_RFID;
    public static String uartPath_Fingerprint;
    public static String uartPath_1D;
    public static String uartPath_2D;
    /**
     * An int with no named constants here, so which platform a value means is decided elsewhere.
     */
    public static int CURRENT_PLATFORM;
}
