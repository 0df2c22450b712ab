/*
 * Callback for module monitoring: battery values arrive as a key-value map, status as text.
 */
package com.obrovik.rfid;

import java.util.Map;

/**
 * Told the battery values and module status while the module is monitored.
 */
public interface RfidReaderMangeModuleInfoCallBack {
    void onReadBatteryInfo(Map<String, Object> info);

    void onModuleStatus(String status);
}
