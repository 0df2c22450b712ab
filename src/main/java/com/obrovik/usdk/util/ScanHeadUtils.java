/*
 * Sets the rfid key property to "523-" and writes the scan key list with or without its last
 * "523-" entry, depending on isopen. A new DeviceManager is built on each call, and any Throwable
 * is swallowed without a log.
 */
package com.obrovik.usdk.util;

import android.device.DeviceManager;

public class ScanHeadUtils {

    public static void enableScanHead(boolean isopen) {
        try {
            DeviceManager mDeviceManager = new DeviceManager();
            mDeviceManager.setSettingProperty("persist-persist.sys.rfid.key", "523-");
            if (isopen) {
                mDeviceManager.setSettingProperty("persist-persist.sys.scan.key", "520-521-522-523-");
            } else {
                mDeviceManager.setSettingProperty("persist-persist.sys.scan.key", "520-521-522-");
            }
        } catch (Throwable e) {

        }
    }

}
