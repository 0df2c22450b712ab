/*
 * Callback for serial port open and close results, each given as a boolean.
 */
package com.obrovik.rfid;

/**
 * Told whether the sled's serial port opened and closed.
 */
public interface SerialPortStateListener {
    void onOpenState(boolean open);

    void onCloseState(boolean close);
}
