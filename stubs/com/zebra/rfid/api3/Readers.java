package com.zebra.rfid.api3;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for the reader SDK class com.zebra.rfid.api3.Readers (served by no registry): lists
 * the readers on its current transport. The stand-in device is a handheld whose one reader is
 * built in and reached over the serial service; USB and Bluetooth list nothing.
 */
public class Readers
{
    static final String BUILT_IN_NAME = "MC3330xR";
    private static final ReaderDevice BUILT_IN =
        new ReaderDevice(BUILT_IN_NAME, "SERIAL:RFID0", new RFIDReader(BUILT_IN_NAME));
    private ENUM_TRANSPORT transport;
    private boolean disposed;

    public Readers(Context context, ENUM_TRANSPORT transport)
    {
        this.transport = transport;
    }

    public void setTransport(ENUM_TRANSPORT transport)
    {
        this.transport = transport;
    }

    public ArrayList<ReaderDevice> GetAvailableRFIDReaderList()
    {
        if (disposed) throw new IllegalStateException("Readers disposed");
        ArrayList<ReaderDevice> found = new ArrayList<>();
        if (transport == ENUM_TRANSPORT.SERVICE_SERIAL) found.add(BUILT_IN);
        return found;
    }

    public void Dispose()
    {
        disposed = true;
    }
}
