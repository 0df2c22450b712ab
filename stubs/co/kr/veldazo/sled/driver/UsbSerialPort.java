package co.kr.veldazo.sled.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/** Stand-in for the USB serial driver library's port (outside code): one serial port of a USB device. */
public interface UsbSerialPort {
    UsbSerialDriver getDriver();

    void open(UsbDeviceConnection connection) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    int read(byte[] dest, int timeoutMillis) throws IOException;

    int write(byte[] src, int timeoutMillis) throws IOException;

    void close() throws IOException;
}
