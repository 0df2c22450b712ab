package co.kr.veldazo.sled.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

/** Stand-in for the USB serial driver library's driver (outside code): a USB device and its ports. */
public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
