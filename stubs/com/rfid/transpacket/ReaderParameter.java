package com.rfid.transpacket;

/**
 * Stand-in for the serial UHF reader library's inventory parameter block (the library itself is
 * not available here).
 */
public class ReaderParameter {
    public int ComAddr;
    public int IvtType;
    public int Memory;
    public int WordPtr;
    public int Length;
    public int Session;
    public int QValue;
    public int Target;
    public int ScanTime;
    public int Antenna;
    public int Interval;
    public int Power;
    public int Profile;
    public int dwellTime;
    public int TxoffTime;
    public int MaskMem;
    public byte[] MaskAdr;
    public int MaskLen;
    public byte[] MaskData;
    public String Password;
}
