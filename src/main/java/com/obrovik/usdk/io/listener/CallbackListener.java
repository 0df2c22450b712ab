/*
 * Connection outcome callbacks; for a serial port TransManager calls onSuccess or onFailure right
 * after opening, on the connecting thread.
 */
package com.obrovik.usdk.io.listener;

import com.obrovik.usdk.io.bean.PrinterDevices;

/**
 * Told the outcome of a TransManager connection.
 */
public interface CallbackListener {
    void onSuccess(PrinterDevices printerDevices);

    void onFailure();

    void onReceive(byte[] bytes);

    void onDisconnect();

    void onConnecting();
}
