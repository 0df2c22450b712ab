/*
 * Plain holder whose toString prints both fields; band 2 with 30 dBm prints
 * RegionInfo{region_enum=2, max_power_dbm=30}.
 */
package com.obrovik.usdk.bean;

/**
 * A country's region description: its band number and the highest output power it allows.
 */
public class RegionInfo {
    public int region_enum;
    public int max_power_dbm;

    @Override
    public String toString() {
        return "RegionInfo{region_enum=" + region_enum + ", max_power_dbm=" + max_power_dbm + "}";
    }
}
