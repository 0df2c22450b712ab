/*
 * Public fields only; besides the fields of the usdk ReadTag it also carries antId.
 */
package com.obrovik.usdk.bean;

/**
 * An EPC Gen2 tag found by a Find call.
 */
public class Tag6C {
    public String epcId;
    public String memId;
    public int rssi;
    public int phase;
    public int FreqKhz;
    public int PC_Word;
    public int ProType;
    public int antId;
}
