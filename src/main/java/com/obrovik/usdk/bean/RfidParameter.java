/*
 * A new instance asks for no change at all; setting one field, such as Power = 20, leaves the
 * other seventeen ints at their -100 marker.
 */
package com.obrovik.usdk.bean;

/**
 * Inventory parameters. Every int field starts at -100 and the password at "00000000", which mean
 * "not set": setters leave such fields out of what they send, so a caller sets only the fields it
 * wants to change.
 */
public class RfidParameter {
    public int ComAddr = -100;
    public int IvtType = -100;
    public int Memory = -100;
    public int WordPtr = -100;
    public int Length = -100;
    public int Session = -100;
    public int QValue = -100;
    public int Target = -100;
    public int ScanTime = -100;
    public int Antenna = -100;
    public int Interval = -100;
    public int Power = -100;
    public int Profile = -100;
    public int Range = -100;
    public int dwellTime = -100;
    public int TxoffTime = -100;
    public int MaskMem = -100;
    public int MaskLen = -100;
    /**
     * The mask arrays have no marker and start null, unlike the ints.
     */
    public byte[] MaskAdr;
    public byte[] MaskData;
    public String Password = "00000000";
}
