/*
 * Public fields only; its names and extra radio fields differ from the sq91 ReadTag.
 */
package com.obrovik.usdk.bean;

/**
 * A tag read handed to a DataCallback, rssi in dBm.
 */
public class ReadTag {
    public String epcId;
    public String memId;
    public int rssi;
    public int phase;
    public int FreqKhz;
    public int PC_Word;
    public int ProType;
}
