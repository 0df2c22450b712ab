/*
 * Selects the port in TransManager.connect: BLE_BLUETOOTH opens the BLE port, and any other value,
 * null included, opens a serial port.
 */
package com.obrovik.usdk.io.utils;

/**
 * How TransManager reaches the reader.
 */
public enum ConnMethod {
    BLE_BLUETOOTH,
    SERIALPORT
}
