package com.rfid.transpacket;

/**
 * Stand-in for the serial UHF reader library's firmware update callback: result, progress text,
 * and requests to switch the module's power.
 */
public interface UpdateCallback {
    void updateBackResult(int result);

    void updateBackProcess(String process);

    void PowerControll(boolean isOpen);
}
