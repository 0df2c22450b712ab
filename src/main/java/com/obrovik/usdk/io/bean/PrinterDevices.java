/*
 * Carries connection settings from the caller to TransManager and the ports: the caller fills one
 * through Build, and TransManager and the ports then read it through the getters. Unset fields
 * keep the Java defaults, so the strings are null, baudrate is 0 and autoConnect is false.
 */
package com.obrovik.usdk.io.bean;

import android.content.Context;

import com.obrovik.usdk.io.listener.CallbackListener;
import com.obrovik.usdk.io.utils.ConnMethod;

/**
 * What TransManager connects to: the connection method, the BLE address or the serial port with
 * its baud rate, and who hears the outcome. Built with PrinterDevices.Build.
 */
public class PrinterDevices {
    private Context context;
    private ConnMethod connMethod;
    private String macAddress;
    private String serialPort;
    private int baudrate;
    private boolean autoConnect;
    private CallbackListener callbackListener;
    /**
     * Written only through setBlueName; no getter reads it back.
     */
    private String blueName;
    /**
     * BLE packet size in bytes, the BLE port's own default.
     */
    private int ble = 20;

    public Context getContext() {
        return context;
    }

    public ConnMethod getConnMethod() {
        return connMethod;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getSerialPort() {
        return serialPort;
    }

    public int getBaudrate() {
        return baudrate;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public CallbackListener getCallbackListener() {
        return callbackListener;
    }

    /**
     * Always 20 here, since no setter changes ble.
     */
    public int getBle() {
        return ble;
    }

    public void setBlueName(String blueName) {
        this.blueName = blueName;
    }

    public static class Build {
        private final PrinterDevices devices = new PrinterDevices();

        public Build setContext(Context context) {
            devices.context = context;
            return this;
        }

        public Build setConnMethod(ConnMethod connMethod) {
            devices.connMethod = connMethod;
            return this;
        }

        public Build setMacAddress(String macAddress) {
            devices.macAddress = macAddress;
            return this;
        }

        public Build setSerialPort(String serialPort) {
            devices.serialPort = serialPort;
            return this;
        }

        public Build setBaudrate(int baudrate) {
            devices.baudrate = baudrate;
            return this;
        }

        public Build setAutoConnect(boolean autoConnect) {
            devices.autoConnect = autoConnect;
            return this;
        }

        public Build setCallbackListener(CallbackListener callbackListener) {
            devices.callbackListener = callbackListener;
            return this;
        }

        /**
         * Returns the builder's single instance rather than a copy, so setter calls made after
         * build still change the object already handed out.
         */
        public PrinterDevices build() {
            return devices;
        }
    }
}
