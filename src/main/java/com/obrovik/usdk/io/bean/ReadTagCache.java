/*
 * Public fields with no logic; one instance is filled per tag and collected in ResultBean.tagList.
 */
package com.obrovik.usdk.io.bean;

/**
 * A tag record from an RFID frame: EPC and paired memory data as hex, and the raw RSSI byte.
 */
public class ReadTagCache {
    public String epc;
    public String data;
    public int rssi;
}
