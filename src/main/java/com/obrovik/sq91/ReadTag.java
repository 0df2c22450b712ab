/*
 * Plain public fields with no logic; the frame decoding code fills them.
 */
package com.obrovik.sq91;

/**
 * A tag record from an sq91 RFID frame: EPC and memory data as hex, raw RSSI.
 */
public class ReadTag {
    public String epc;
    public String data;
    public int rssi;
}
