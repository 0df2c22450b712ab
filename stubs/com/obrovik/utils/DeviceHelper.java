package com.obrovik.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the pogo OTG mode switch of the sled (a device node such as
 * /sys/devices/virtual/pogo/pogo_pin/pogo_otg_mode, which only the handheld has): it keeps the
 * value written to each node. Host mode is any value other than "0".
 */
public class DeviceHelper {
    private static final DeviceHelper instance = new DeviceHelper();
    private final Map<String, String> nodes = new ConcurrentHashMap<>();
    private static final String NODE_610 = "sq610";

    public static DeviceHelper getInstance() {
        return instance;
    }

    /**
     * Returns 0 once written; on the SQ610 the one OTG switch of that device is used whatever
     * node is named.
     */
    public int enableOtg(boolean is610, boolean on, String node, String value) {
        nodes.put(is610 ? NODE_610 : node, on ? value : "0");
        return 0;
    }

    public void enableOtg610(boolean is610, boolean on) {
        nodes.put(NODE_610, on ? "2" : "0");
    }

    public boolean isEnableOtg(boolean is610, String node) {
        String value = nodes.get(is610 ? NODE_610 : node);
        return value != null && !value.equals("0");
    }
}
