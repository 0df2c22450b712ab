package com.obrovik.usdk.io.trans;

import com.obrovik.usdk.io.bean.PrinterDevices;
import com.obrovik.usdk.io.listener.ConnectState;
import com.obrovik.usdk.io.listener.DataResListener;

/**
 * Stand-in for the grip's serial port (the PrinterDevices' port, e.g. /dev/ttyHS2): there is no
 * serial hardware here, so the port is wired straight to UProtocolDevice, the stand-in for the
 * reader module behind it. What is written goes to the device; what the device sends arrives
 * through the DataResListener, as a real port's reader thread would deliver it.
 */
public class SerialPort extends PortManager {
    private final PrinterDevices devices;
    private volatile DataResListener dataListener;
    private volatile ConnectState connectState;
    private volatile boolean open;

    public SerialPort(PrinterDevices devices) {
        this.devices = devices;
    }

    @Override
    public boolean openPort() {
        open = true;
        UProtocolDevice.getInstance().attach(this);
        report(0);
        return true;
    }

    @Override
    public boolean closePort() {
        open = false;
        UProtocolDevice.getInstance().detach(this);
        report(-1);
        return true;
    }

    @Override
    public boolean writeDataImmediately(byte[] bytes) {
        if (!open) {
            return false;
        }
        UProtocolDevice.getInstance().receive(bytes);
        return true;
    }

    void deliver(byte[] bytes) {
        DataResListener listener = dataListener;
        if (open && listener != null) {
            listener.onReceive(bytes);
        }
    }

    private void report(int state) {
        ConnectState current = connectState;
        if (current != null) {
            current.state(state);
        }
    }

    @Override
    public boolean getConnectStatus() {
        return open;
    }

    @Override
    public boolean reConnectToDevice() {
        return openPort();
    }

    @Override
    public PrinterDevices getPrinterDevices() {
        return devices;
    }

    @Override
    public void setBlePack(int isPack) {
    }

    @Override
    public void setConnectState(ConnectState state) {
        connectState = state;
    }

    @Override
    public void setDataListener(DataResListener listener) {
        dataListener = listener;
    }
}
