/*
 * Contract each transport fills: TransManager sets the data and state listeners before openPort,
 * then writes through writeDataImmediately and asks getConnectStatus for isConnect. Only readData
 * has a body here, and it returns 0 without reading.
 */
package com.obrovik.usdk.io.trans;

import com.obrovik.usdk.io.bean.PrinterDevices;
import com.obrovik.usdk.io.listener.ConnectState;
import com.obrovik.usdk.io.listener.DataResListener;

import java.io.IOException;

/**
 * A port TransManager talks through. Bytes read arrive through the DataResListener, so readData
 * has nothing to hand out by default.
 */
public abstract class PortManager {
    public abstract boolean openPort();

    public abstract boolean closePort();

    public abstract boolean writeDataImmediately(byte[] bytes);

    public int readData(byte[] buffer) throws IOException {
        return 0;
    }

    public abstract boolean getConnectStatus();

    public abstract boolean reConnectToDevice();

    public abstract PrinterDevices getPrinterDevices();

    public abstract void setBlePack(int isPack);

    public abstract void setConnectState(ConnectState state);

    public abstract void setDataListener(DataResListener listener);
}
