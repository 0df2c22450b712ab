/*
 * Callback for serial port reads: it receives either the raw bytes or a failure code and message.
 */
package com.obrovik.serial.utils;

/**
 * Receives what the serial port reads, and its failures as code and message.
 */
public interface SerialPortListener {
    void onReceive(byte[] data);

    void onFail(String code, String msg);
}
