/*
 * Listener type that an inventory caller implements; the tag callbacks come before the end
 * callback, which closes one run.
 */
package com.obrovik.usdk.rfid.aidl;

/**
 * Receives inventory results: one call per tag read (EPC, memory data read with it, RSSI), and
 * one when the inventory has ended.
 */
public interface IRfidCallback {
    /**
     * data is passed as a String alongside the EPC, and rssi is a plain int, so no unit or
     * conversion is applied here.
     */
    void onInventoryTag(String epc, String data, int rssi);

    void onInventoryTagEnd();
}
