package co.kr.veldazo.sled.driver;

import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the USB serial driver library's prober (outside code). The drivers it knows are
 * those added to it; it returns the ones whose device the USB manager lists as attached.
 */
public class UsbSerialProber {
    private static final UsbSerialProber DEFAULT = new UsbSerialProber();
    private final List<UsbSerialDriver> drivers = new CopyOnWriteArrayList<>();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    public void addDriver(UsbSerialDriver driver) {
        drivers.add(driver);
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> found = new ArrayList<>();
        for (UsbSerialDriver driver : drivers) {
            if (usbManager != null && usbManager.getDeviceList().containsValue(driver.getDevice())) {
                found.add(driver);
            }
        }
        return found;
    }
}
