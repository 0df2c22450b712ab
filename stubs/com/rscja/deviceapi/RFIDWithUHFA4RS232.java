package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;

/**
 * Stand-in for the A4 reader's serial-port backend (vendor code; not served). init opens the port
 * given to setUart; the simulated reader (SimulatedUhfModule) answers there when that is the port
 * its setting names. While an inventory runs and an inventory callback is set, a thread hands each
 * tag the module reads to the callback; with none set the tags stay for readTagFromBuffer. init and
 * free tell the status callback.
 */
public class RFIDWithUHFA4RS232 extends A4BackendStandIn {
    private static RFIDWithUHFA4RS232 instance;
    private final SimulatedUhfModule module = new SimulatedUhfModule();
    private String uart;
    /** Counts inventory starts; the hand-on thread of an earlier start stops. */
    private volatile int inventoryRun;

    public static synchronized RFIDWithUHFA4RS232 getInstance() {
        if (instance == null)
            instance = new RFIDWithUHFA4RS232();
        return instance;
    }

    public void setUart(String uart) {
        this.uart = uart;
    }

    /**
     * The simulated reader has no Ethernet port.
     */
    public String getEthernetMac() {
        return "";
    }

    @Override
    public boolean init(Context context) {
        boolean open = module.open(SimulatedUhfModule.answersOn(uart));
        if (open)
            reportStatus(ConnectionStatus.CONNECTED);
        return open;
    }

    @Override
    public boolean free() {
        boolean wasOpen = module.close();
        if (wasOpen)
            reportStatus(ConnectionStatus.DISCONNECTED);
        return wasOpen;
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return module.isOpen() ? ConnectionStatus.CONNECTED : ConnectionStatus.DISCONNECTED;
    }

    @Override
    public synchronized boolean startInventoryTag() {
        if (!module.start())
            return false;
        int run = ++inventoryRun;
        Thread handOn = new Thread(() -> {
            while (run == inventoryRun && module.isRunning()) {
                IUHFInventoryCallback callback = inventoryCallback;
                UHFTAGInfo tag = callback == null ? null : module.next();
                if (tag != null) {
                    callback.onInventoryTag(tag);
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "a4-rs232-inventory");
        handOn.setDaemon(true);
        handOn.start();
        return true;
    }

    @Override
    public boolean stopInventory() {
        return module.stop();
    }

    @Override
    public boolean isInventorying() {
        return module.isRunning();
    }

    @Override
    public UHFTAGInfo readTagFromBuffer() {
        return module.next();
    }
}
