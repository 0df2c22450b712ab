/*
 * Schedules reconnects on the main thread through a main-looper Handler. put returns at once and
 * the attempt runs after the task's delay; the route is chosen only then, so a port connected in
 * the meantime decides which way the reconnect goes.
 */
package com.obrovik.usdk.io.queue;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obrovik.usdk.io.BleUtils;
import com.obrovik.usdk.io.bean.PrinterDevices;
import com.obrovik.usdk.io.trans.BleBlueToothPort;

/**
 * BLE auto-reconnect: each task waits its delay, then reconnects the address it names, through
 * the grip's BLE port when that port was connected to it, otherwise through BleUtils. A helper
 * whose auto-connect has been switched off in the meantime declines the attempt.
 */
public class ConnectQueue {
    private static ConnectQueue mConnectQueue;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ConnectQueue getInstance() {
        if (mConnectQueue == null) {
            mConnectQueue = new ConnectQueue();
        }
        return mConnectQueue;
    }

    public void put(final RequestTask task) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BleBlueToothPort port = BleBlueToothPort.getInstance();
                PrinterDevices devices = port.getPrinterDevices();
                // TextUtils.equals treats two nulls as equal, so a task with no address goes to
                // the grip port when that port has none either; this branch does not consult
                // auto-connect.
                if (devices != null && TextUtils.equals(devices.getMacAddress(), task.getAddress())) {
                    port.reConnectToDevice();
                } else if (BleUtils.getInstance().isAutoConnect()) {
                    BleUtils.getInstance().reConnectToDevice(task.getAddress());
                }
            }
        }, task.getDelay());
    }
}
