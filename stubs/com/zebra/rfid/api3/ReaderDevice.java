package com.zebra.rfid.api3;

/**
 * Stand-in for the reader SDK class com.zebra.rfid.api3.ReaderDevice (served by no registry):
 * a reader that Readers lists, with its name, address and RFIDReader.
 */
public class ReaderDevice
{
    private final String name;
    private final String address;
    private final RFIDReader reader;

    ReaderDevice(String name, String address, RFIDReader reader)
    {
        this.name = name;
        this.address = address;
        this.reader = reader;
    }

    public String getName()
    {
        return name;
    }

    public String getAddress()
    {
        return address;
    }

    public RFIDReader getRFIDReader()
    {
        return reader;
    }
}
