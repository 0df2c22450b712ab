/*
 * Callback with one method for the reply text and one for the call state.
 */
package com.obrovik.rfid;

/**
 * Told a PSAM command's reply (hex) and the state of the PSAM calls (0 done, -1 failed).
 */
public interface RfidIccInfoCallBack {
    void onCMD(String response);

    void onState(int state);
}
