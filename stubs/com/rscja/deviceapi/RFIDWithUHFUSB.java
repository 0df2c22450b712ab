package com.rscja.deviceapi;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the driver of an R3 UHF reader attached over USB (vendor code; not served). The
 * simulated reader (SimulatedUhfModule) is attached when its setting says so, and is then listed
 * as one USB device.
 */
public class RFIDWithUHFUSB {
    private static RFIDWithUHFUSB instance;
    private final SimulatedUhfModule module = new SimulatedUhfModule();
    private UsbDevice r3;

    public static synchronized RFIDWithUHFUSB getInstance() {
        if (instance == null)
            instance = new RFIDWithUHFUSB();
        return instance;
    }

    public synchronized List<UsbDevice> getUsbDeviceList(Context context) {
        // Only the simulated R3 can be listed, and only when this system property is true, where
        // the vendor driver lists the USB readers actually attached.
        if (!Boolean.getBoolean(SimulatedUhfModule.R3_USB_PROPERTY))
            return Collections.emptyList();
        if (r3 == null) {
            r3 = new UsbDevice.Builder("/dev/bus/usb/001/002", 0, 0, 0, 0, 0, null, "R3", "1.0",
                    new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                @Override
                public String getSerial(String packageName) {
                    return "R3";
                }
            });
        }
        return Collections.singletonList(r3);
    }

    public boolean init(UsbDevice device, Context context) {
        return module.open(device != null && getUsbDeviceList(context).contains(device));
    }

    public boolean free() {
        return module.close();
    }

    /**
     * The power argument is ignored and the result only says whether the simulated reader is open,
     * where the vendor driver sets the reader's output power.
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
