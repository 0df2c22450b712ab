/*
 * Stores a boolean enable status as the text "true" or "false" in one platform setting property,
 * through a DeviceManager created on first use.
 */
package com.obrovik.usdk.util;

import android.device.DeviceManager;
import android.text.TextUtils;
import android.util.Log;

public class WriteState {

    private static final String TAG = WriteState.class.getSimpleName();
    private static DeviceManager mDeviceManager = null;
    private static final String KEY_NODE_ENABLE = "persist-node5v.enable.status";

    /**
     * If construction throws, the field stays null; the setter then writes nothing and the getter
     * falls back to true.
     */
    private static void initDev() {
        try {
            if (mDeviceManager == null) {
                mDeviceManager = new DeviceManager();
            }
        } catch (Throwable e) {
            Log.d(TAG, "setEnableStatus  Exception: " + e.getMessage());
        }
    }

    public static void setEnableStatus(boolean enable) {
        initDev();
        try {
            if (mDeviceManager != null) {
                boolean set = mDeviceManager.setSettingProperty(KEY_NODE_ENABLE, String.valueOf(enable));
                if (!set) {
                    Log.i(TAG, "set : " + set);
                }
            }
        } catch (Throwable e) {
            Log.d(TAG, "setEnableStatus  Exception: " + e.getMessage());
        }
    }

    /**
     * Defaults to true: only the exact string "false" gives false, while an empty value, a missing
     * DeviceManager or any thrown error all give true.
     */
    public static boolean getEnableStatus() {
        initDev();
        try {
            if (mDeviceManager != null) {
                String status = mDeviceManager.getSettingProperty(KEY_NODE_ENABLE);
                if (TextUtils.isEmpty(status)) {
                    return true;
                }
                return !status.equals("false");
            }
        } catch (Throwable e) {
            Log.d(TAG, "setEnableStatus  Exception: " + e.getMessage());
        }
        return true;
    }
}
