package com.rfid.transpacket;

/**
 * Stand-in for the serial UHF reader library's tag read: EPC and memory data as hex, raw RSSI
 * byte, phase, frequency, PC word, protocol and antenna.
 */
public class ReadTag {
    public String epcId;
    public String memId;
    public int rssi;
    public int phase;
    public int FreqKhz;
    public int PC_Word;
    public int ProType;
    public int antId;
}
