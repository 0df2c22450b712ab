/*
 * Keeps a comma-separated list of package names in the platform setting property KEY, read and
 * rewritten through a lazily created DeviceManager. It also keeps an in-memory power-keep flag
 * that is independent of that property. addStatus and removeStatus each read the whole list,
 * rebuild it without empty entries and write it back; if no DeviceManager can be created they only
 * log.
 */
package com.obrovik.usdk.util;

import android.device.DeviceManager;
import android.text.TextUtils;

/**
 * 保持上电的包名
 */

public class PowerState {

    private static final String TAG = PowerState.class.getSimpleName();
    private static DeviceManager mDeviceManager = null;

    /**
     * Constructs the DeviceManager once; if construction throws, the field stays null and the next
     * call tries again, so callers check for null.
     */
    private static void initDev() {
        try {
            if (mDeviceManager == null) {
                mDeviceManager = new DeviceManager();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static final String KEY = "persist-sys.rfid.packagename";

    public static void setPowerKeepEnable(boolean isPowerKeepEnable1) {
        isPowerKeepEnable = isPowerKeepEnable1;
    }

    public static boolean isPowerKeepEnable() {
        return isPowerKeepEnable;
    }

    /**
     * Starts false, lives only in memory, and is never written to the property.
     */
    private static boolean isPowerKeepEnable = false;

    /**
     * Appends packageName without checking whether it is present, so adding a name twice lists it
     * twice; for example, "a,,b" plus "p" becomes "a,b,p".
     */
    private static void addStatus(String packageName) {
        initDev();
        if (mDeviceManager != null) {
            String list = mDeviceManager.getSettingProperty(KEY);
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(list)) {
                String[] split = list.split(",");
                if (split != null && split.length > 0) {
                    for (int i = 0; i < split.length; i++) {
                        String entry = split[i];
                        if (i == split.length - 1) {
                            if (!TextUtils.isEmpty(entry)) {
                                stringBuilder.append(split[i]);
                            }
                        } else {
                            if (!TextUtils.isEmpty(entry)) {
                                stringBuilder.append(split[i]).append(",");
                            }
                        }
                    }
                    // The leading comma fits because the loop never ends on a comma: split drops
                    // trailing empty strings, so the last entry is always non-empty.
                    stringBuilder.append("," + packageName);
                } else {
                    // Reached when list holds only commas: split drops trailing empty strings, so
                    // the array is empty.
                    stringBuilder.append(packageName);
                }
            } else {
                stringBuilder.append(packageName);
            }

            boolean set = mDeviceManager.setSettingProperty(KEY, stringBuilder.toString());
            LogUtils.i(TAG, "stringBuilder : " + stringBuilder.toString());
            if (!set) {
                LogUtils.i(TAG, "set : " + set);
            }
        } else {
            LogUtils.i(TAG, "DeviceManager == null");
        }
    }

    /**
     * Drops every entry equal to packageName and every empty entry; for example, "a,p" minus "p"
     * is written as "a,", and the next read ignores that trailing comma because split discards it.
     * An empty or absent list is written back as an empty string.
     */
    private static void removeStatus(String packageName) {
        initDev();
        if (mDeviceManager != null) {
            String list = mDeviceManager.getSettingProperty(KEY);
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(list)) {
                String[] split = list.split(",");
                if (split != null && split.length > 0) {
                    for (int i = 0; i < split.length; i++) {
                        String entry = split[i];
                        if (i == split.length - 1) {
                            if (!TextUtils.isEmpty(entry) && !packageName.equals(entry)) {
                                stringBuilder.append(split[i]);
                            }
                        } else {
                            if (!TextUtils.isEmpty(entry) && !packageName.equals(entry)) {
                                stringBuilder.append(split[i]).append(",");
                            }
                        }
                    }
                }
            }

            boolean set = mDeviceManager.setSettingProperty(KEY, stringBuilder.toString());
            LogUtils.i(TAG, "stringBuilder : " + stringBuilder.toString());
            if (!set) {
                LogUtils.i(TAG, "set : " + set);
            }
        } else {
            LogUtils.i(TAG, "DeviceManager == null");
        }
    }
}
