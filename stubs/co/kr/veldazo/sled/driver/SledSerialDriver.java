package co.kr.veldazo.sled.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import com.bluebird.sled.SledManager;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the USB serial driver library's driver of a sled plugged in over USB (outside
 * code): one port, whose line carries the sled's frames. The sled behind it is the stand-in sled
 * (SledManager): the port opens its link at the rate set, writes go to it and reads take what it
 * sent.
 */
public class SledSerialDriver implements UsbSerialDriver {
    private final UsbDevice device;
    private final SledManager sled;
    private final UsbSerialPort port = new UsbSerialPort() {
        @Override
        public UsbSerialDriver getDriver() {
            return SledSerialDriver.this;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (connection == null) {
                throw new IOException("no connection");
            }
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) {
            sled.BBSledOpenWithBaud(baudRate);
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            byte[] read = sled.BBSledRead();
            if (read == null) {
                return 0;
            }
            System.arraycopy(read, 0, dest, 0, read.length);
            return read.length;
        }

        @Override
        public int write(byte[] src, int timeoutMillis) throws IOException {
            int written = sled.BBSledWrite(src);
            if (written < 0) {
                throw new IOException("port closed");
            }
            return written;
        }

        @Override
        public void close() {
            sled.BBSledClose();
        }
    };

    public SledSerialDriver(UsbDevice device, SledManager sled) {
        this.device = device;
        this.sled = sled;
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }
}
