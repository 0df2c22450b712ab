/*
 * Single callback for BLE link changes; the message varies with status.
 */
package com.obrovik.usdk.io.listener;

/**
 * Told the BLE connection status (0 connected) with the address or a message.
 */
public interface BleGattListener {
    void status(int status, String msg);
}
