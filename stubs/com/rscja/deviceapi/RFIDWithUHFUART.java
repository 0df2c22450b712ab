package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.UHFTAGInfo;

/**
 * Stand-in for the driver of the handheld's built-in UHF module on its serial port (vendor code;
 * not served). init opens the port DeviceConfiguration.uartPath_RFID; the simulated module
 * (SimulatedUhfModule) answers there when that is the port its setting names.
 */
public class RFIDWithUHFUART {
    private static RFIDWithUHFUART instance;
    private final SimulatedUhfModule module = new SimulatedUhfModule();

    public static synchronized RFIDWithUHFUART getInstance() {
        if (instance == null)
            instance = new RFIDWithUHFUART();
        return instance;
    }

    public boolean init(Context context) {
        return module.open(SimulatedUhfModule.answersOn(DeviceConfiguration.uartPath_RFID));
    }

    public boolean free() {
        return module.close();
    }

    /**
     * The power argument is ignored and the result only says whether the simulated module is open,
     * where the vendor driver sets the module's output power.
     */
    public boolean setPower(int power) {
        return module.isOpen();
    }

    public boolean startInventoryTag() {
        return module.start();
    }

    public boolean stopInventory() {
        return module.stop();
    }

    public UHFTAGInfo readTagFromBuffer() {
        return module.next();
    }
}
