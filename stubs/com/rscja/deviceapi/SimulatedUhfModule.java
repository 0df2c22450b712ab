package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a UHF reader module and the tags in its field (a device; none here), driven by
 * system properties:
 * nexusrfid.rscja.uart names the serial port the module answers on, nexusrfid.rscja.r3usb=true
 * attaches an R3 reader over USB, and nexusrfid.rscja.tags names the tags in the field as
 * "EPC[,RSSI[,TID[,ANTENNA]]]" entries separated by ';'. While an inventory runs, the tags are
 * reported once per round, one round every 100 ms.
 */
class SimulatedUhfModule {
    static final String UART_PROPERTY = "nexusrfid.rscja.uart";
    static final String R3_USB_PROPERTY = "nexusrfid.rscja.r3usb";
    static final String TAGS_PROPERTY = "nexusrfid.rscja.tags";
    private static final long ROUND_MILLIS = 100;

    private boolean open;
    private boolean running;
    private List<UHFTAGInfo> field = Collections.emptyList();
    private int next;
    private long roundStart;

    static boolean answersOn(String uartPath) {
        return uartPath != null && uartPath.equals(System.getProperty(UART_PROPERTY));
    }

    synchronized boolean open(boolean answers) {
        open = answers;
        running = false;
        return open;
    }

    synchronized boolean close() {
        boolean wasOpen = open;
        open = false;
        running = false;
        return wasOpen;
    }

    synchronized boolean isOpen() {
        return open;
    }

    synchronized boolean start() {
        if (!open)
            return false;
        field = new ArrayList<>();
        for (String entry : System.getProperty(TAGS_PROPERTY, "").split(";")) {
            if (!entry.trim().isEmpty())
                field.add(tag(entry));
        }
        next = 0;
        roundStart = System.currentTimeMillis();
        running = true;
        return true;
    }

    synchronized boolean stop() {
        running = false;
        return open;
    }

    synchronized boolean isRunning() {
        return running;
    }

    /**
     * The next tag of the current round, or null when none is due yet.
     */
    synchronized UHFTAGInfo next() {
        if (!running || field.isEmpty())
            return null;
        if (next == field.size()) {
            long now = System.currentTimeMillis();
            if (now - roundStart < ROUND_MILLIS)
                return null;
            next = 0;
            roundStart = now;
        }
        return field.get(next++).clone();
    }

    /**
     * A tag from one "EPC[,RSSI[,TID[,ANTENNA]]]" entry.
     */
    static UHFTAGInfo tag(String entry) {
        String[] parts = entry.split(",", -1);
        UHFTAGInfo tag = new UHFTAGInfo();
        tag.setEPC(parts[0].trim());
        if (parts.length > 1)
            tag.setRssi(parts[1].trim());
        if (parts.length > 2)
            tag.setTid(parts[2].trim());
        if (parts.length > 3)
            tag.setAnt(parts[3].trim());
        return tag;
    }
}
