/*
 * Battery-read callback with a success method and a failure method that takes a code and a
 * message.
 */
package com.obrovik.rfid;

import java.util.Map;

/**
 * Told the result of a one-shot battery read: the values, or an error code and message.
 */
public interface RfidReaderMangeCallBack {
    void onReadBatteryInfo(Map<String, Object> info);

    void onFail(String code, String msg);
}
