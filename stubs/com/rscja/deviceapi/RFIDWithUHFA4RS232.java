package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;

/**
 * Stand-in for the A4 reader's serial-port backend (vendor code; not served). init opens the port
 * given to setUart; the simulated reader (SimulatedUhfModule) answers there when that is the port
 * its setting names.
 */
public class RFIDWithUHFA4RS232 extends A4BackendStandIn {
    private static RFIDWithUHFA4RS232 instance;
    private final SimulatedUhfModule module = new SimulatedUhfModule();
    private String uart;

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
        return module.open(SimulatedUhfModule.answersOn(uart));
    }

    @Override
    public boolean free() {
        return module.close();
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return module.isOpen() ? ConnectionStatus.CONNECTED : ConnectionStatus.DISCONNECTED;
    }

    @Override
    public boolean startInventoryTag() {
        return module.start();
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
