package com.zebra.scannercontrol;

/**
 * Stand-in for the scanner SDK class com.zebra.scannercontrol.DCSScannerInfo (served by no
 * registry): a scanner that SDKHandler lists, with its id and name.
 */
public class DCSScannerInfo
{
    private final int scannerID;
    private final String scannerName;

    DCSScannerInfo(int scannerID, String scannerName)
    {
        this.scannerID = scannerID;
        this.scannerName = scannerName;
    }

    public int getScannerID()
    {
        return scannerID;
    }

    public String getScannerName()
    {
        return scannerName;
    }
}
