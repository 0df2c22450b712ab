package com.rfid.transpacket;

/**
 * Stand-in for the serial UHF reader library's inventory mask: memory bank, bit address, bit
 * length and the data to match.
 */
public class MaskClass {
    public int MaskMem;
    public byte[] MaskAdr = new byte[2];
    public int MaskLen;
    public byte[] MaskData;
}
