package com.zebra.rfid.api3;

/**
 * Stand-in for the reader SDK class com.zebra.rfid.api3.TagData (served by no registry):
 * one read of a tag, its EPC and the peak RSSI of the read.
 */
public class TagData
{
    private final String tagID;
    private final short peakRSSI;

    TagData(String tagID, short peakRSSI)
    {
        this.tagID = tagID;
        this.peakRSSI = peakRSSI;
    }

    public String getTagID()
    {
        return tagID;
    }

    public short getPeakRSSI()
    {
        return peakRSSI;
    }
}
