package com.obrovik.serial.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for the native serial port of the sled (the /dev/ttyUSB ports, which only the handheld
 * has). Opening takes the first path named; writes are accepted while open, and no module answers
 * them here, so a started response timer runs out and reports code 15, "Time out".
 */
public class SerialPortTool {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile SerialPortListener listener;
    private volatile boolean open;
    private String pathName = "";
    private int speed = -1;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            SerialPortListener current = listener;
            if (current != null) {
                current.onFail("15", "Time out");
            }
        }
    };

    /**
     * 0 when opened, 1 when no path was given.
     */
    public int openSerialPort(List<String> paths, int speed) {
        if (paths == null || paths.isEmpty()) {
            return 1;
        }
        this.pathName = paths.get(0);
        this.speed = speed;
        open = true;
        return 0;
    }

    public int close() {
        closeSerial();
        return 0;
    }

    public void closeSerial() {
        open = false;
        cancelTimer();
    }

    /**
     * 0 when written, 6 ("Failed to send") when the port is closed.
     */
    public int sendBuffData(byte[] data, int length) {
        return open ? 0 : 6;
    }

    public void setOnListener(SerialPortListener listener) {
        this.listener = listener;
    }

    public void startTimer(int time) {
        handler.postDelayed(timeout, time);
    }

    public void cancelTimer() {
        handler.removeCallbacks(timeout);
    }

    public void removeTimerCallbacks() {
        cancelTimer();
    }

    public int getCurrentSpeed() {
        return speed;
    }

    public String getPathName() {
        return pathName;
    }
}
