package com.rfid.transpacket;

/**
 * Stand-in for the serial UHF reader library's inventory callback: each tag read, then the end of
 * reading.
 */
public interface TagCallback {
    void tagCallback(ReadTag tag);

    void StopReadCallBack();
}
