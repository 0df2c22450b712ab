/*
 * Keeps one current port: connect builds or reuses it, hands over the stored listeners and opens
 * it, and close releases it. Writes and status checks go to whatever port is current, and answer
 * false when there is none.
 */
package com.obrovik.usdk.io.trans;

import com.obrovik.usdk.io.bean.PrinterDevices;
import com.obrovik.usdk.io.listener.CallbackListener;
import com.obrovik.usdk.io.listener.ConnectState;
import com.obrovik.usdk.io.listener.DataResListener;
import com.obrovik.usdk.io.utils.ConnMethod;

/**
 * The one transport of the grip protocol: opens the port the PrinterDevices name (the BLE port or
 * the serial port), writes frames to it and hands what it reads to the data listener. A new
 * connection closes the previous one.
 */
public class TransManager {
    private static TransManager mTransManager;
    private PortManager mPortManager;
    private PrinterDevices mPrinterDevices;
    private DataResListener mDataResListener;
    private ConnectState mConnectState;

    public static synchronized TransManager getInstance() {
        if (mTransManager == null) {
            mTransManager = new TransManager();
        }
        return mTransManager;
    }

    /**
     * Opens the port and returns whether it opened. A serial port opens at once, so the outcome
     * also goes to the CallbackListener here; the BLE port reports it itself once connected.
     */
    public synchronized boolean connect(PrinterDevices devices) {
        // Closing first leaves at most one port open at a time, and synchronized keeps two
        // connects from interleaving.
        close();
        mPrinterDevices = devices;
        if (devices.getConnMethod() == ConnMethod.BLE_BLUETOOTH) {
            // The BLE port is one shared instance, so initDevice must run before openPort to give
            // it the new settings.
            BleBlueToothPort port = BleBlueToothPort.getInstance();
            port.initDevice(devices);
            mPortManager = port;
        } else {
            // A null connection method lands here too, and then gets no onSuccess or onFailure
            // below.
            mPortManager = new SerialPort(devices);
        }
        // The listeners are handed over before openPort, so whatever the port reads or reports
        // while opening reaches them.
        mPortManager.setDataListener(mDataResListener);
        mPortManager.setConnectState(mConnectState);
        boolean open = mPortManager.openPort();
        CallbackListener listener = devices.getCallbackListener();
        if (devices.getConnMethod() == ConnMethod.SERIALPORT && listener != null) {
            if (open) {
                listener.onSuccess(devices);
            } else {
                listener.onFailure();
            }
        }
        return open;
    }

    /**
     * connect on a thread of its own; the outcome reaches the CallbackListener only.
     */
    public void connectThread(final PrinterDevices devices) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect(devices);
            }
        }, "TransManager-connect").start();
    }

    public synchronized void close() {
        if (mPortManager != null) {
            mPortManager.closePort();
            mPortManager = null;
        }
    }

    public boolean isConnect() {
        // Copied to a local so a concurrent close cannot null the field between the check and the
        // call.
        PortManager port = mPortManager;
        return port != null && port.getConnectStatus();
    }

    public boolean writeDataImmediately(byte[] bytes) {
        PortManager port = mPortManager;
        return port != null && port.writeDataImmediately(bytes);
    }

    /**
     * Stored as well as handed on, so a later connect passes it to the new port.
     */
    public void setDataListener(DataResListener listener) {
        mDataResListener = listener;
        if (mPortManager != null) {
            mPortManager.setDataListener(listener);
        }
    }

    public void setConnectState(ConnectState state) {
        mConnectState = state;
        if (mPortManager != null) {
            mPortManager.setConnectState(state);
        }
    }

    /**
     * Still returns the last devices after close.
     */
    public PrinterDevices getPrinterDevices() {
        return mPrinterDevices;
    }
}
