package co.kr.veldazo.sled;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import co.kr.veldazo.sled.driver.UsbSerialDriver;
import co.kr.veldazo.sled.driver.UsbSerialPort;
import co.kr.veldazo.sled.driver.UsbSerialProber;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// USB serial transport for the sled protocol: opens the USB serial device, parses reply
// payloads, and builds and sends frames.
class USBSerProtocol extends BaseProtocol
{
    enum ChipType
    {
        FT232RL,
        FT2232C,
        FT232H,
        FT2232D,
        FT2232HL,
        FT4232HL,
        FT230X,
        CDC,
        NONE;
    }

    class ChannelEntry
    {
        int code;
        int length;
        int count;
        int timeout;
        ChipType mode;

        ChannelEntry(final int c, final int l, final int i, final int t, final ChipType m)
        {
            this.code = c;
            this.length = l;
            this.count = i;
            this.timeout = t;
            this.mode = m;
        }
    }

    protected static class SerialHandler extends Handler
    {
        /**
         * The handler holds the protocol only weakly; messages arriving after it has been
         * collected are dropped.
         */
        private final WeakReference<USBSerProtocol> protocolRef;

        public SerialHandler(final USBSerProtocol protocol) {
            this.protocolRef = new WeakReference<>(protocol);
        }

        @Override
        public void handleMessage(final Message msg) {
            final USBSerProtocol protocol = this.protocolRef.get();
            if (protocol != null) {
                protocol.handleSerialMessage(msg);
            }
        }
    }

    private static final String TAG = USBSerProtocol.class.getSimpleName();
    public static boolean enabled = false;
    protected static final Object SYNC_LOCK = new Object();
    private String deviceName;
    private Thread workerThread;
    private BarcodeResponseThread barcodeResponseThread;
    private ResponseThread responseThread;
    private AccessResponseThread accessResponseThread;
    private AccessCmdResponseThreadE710 accessResponseThreadE710;
    private CommandResponseThread commandResponseThread;
    private boolean deviceAttached;
    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private UsbDeviceConnection usbConnection;
    private ChannelEntry matchedDevice;
    private UsbManager systemUsbManager;
    private UsbDeviceConnection controlConnection;
    int commandCode;
    int commandParam1;
    int commandParam2;
    String commandText;
    private String lastResponse = null;
    int mode = 0;
    protected final SerialHandler handler = new SerialHandler(this);
    private UsbInterface[] interfaces = new UsbInterface[4];
    private final int packetSize;
    private boolean claimed;
    private int retryCount;
    private int errorCount;
    byte[] buffer;
    private byte[] writeBuffer;
    private boolean busy;
    private boolean ready;
    private final ChannelEntry[] supportedDevices;
    private final ChannelEntry excludedDevice;
    private UsbSerialPort serialPort;
    int bufferLength;
    int protocolVersion;
    int retryCount2;
    private boolean opened;
    private boolean inventoryActive;
    private final Handler keepAliveHandler;
    private final Runnable keepAliveTask;
    protected int state;
    ITriggerAction triggerAction;
    private final Object barcodeLock;
    private CopyOnWriteArrayList<byte[]> pendingWrites;
    private ArrayList<String> channelList;
    private ConnectionManager bufferManager;

    public USBSerProtocol(final Context context, final Handler dataWriteHandler, final int type) {
        // 0x40 is 64.
        this.packetSize = 0x40;
        this.claimed = false;
        this.retryCount = 0;
        this.errorCount = 0;
        this.buffer = new byte[1024];
        this.writeBuffer = new byte[1024];
        this.busy = false;
        this.ready = false;
        // Each entry's code and length are compared with a device's vendor and product id in
        // openMatchingDevice. The all-zero entry, placed last, accepts any device of class 2.
        this.supportedDevices = new ChannelEntry[] { new ChannelEntry(1027, 24577, 6, 1, ChipType.FT232RL), new ChannelEntry(1027, 24596, 9, 1, ChipType.FT232H), new ChannelEntry(1027, 24592, 5, 2, ChipType.FT2232C), new ChannelEntry(1027, 24592, 5, 2, ChipType.FT2232D), new ChannelEntry(1027, 24592, 7, 2, ChipType.FT2232HL), new ChannelEntry(1027, 24593, 8, 4, ChipType.FT4232HL), new ChannelEntry(1027, 24597, 10, 1, ChipType.FT230X), new ChannelEntry(1412, 45088, 4, 1, ChipType.FT232RL), new ChannelEntry(1412, 45103, 4, 1, ChipType.FT232RL), new ChannelEntry(0, 0, 0, 1, ChipType.CDC) };
        this.excludedDevice = new ChannelEntry(5401, 0, 0, 1, ChipType.NONE);
        this.serialPort = null;
        this.bufferLength = 0;
        this.protocolVersion = 2;
        this.retryCount2 = 0;
        this.opened = false;
        this.inventoryActive = false;
        this.keepAliveHandler = new Handler(Looper.getMainLooper());
        // Reschedules itself on the main thread every 4000 ms while inventoryActive is true.
        // Clearing the flag ends the chain at the next run.
        this.keepAliveTask = new Runnable() {
            @Override
            public void run() {
                if (!USBSerProtocol.this.inventoryActive) {
                    return;
                }
                USBSerProtocol.this.sendKeepAlive();
                USBSerProtocol.this.keepAliveHandler.postDelayed(this, 4000L);
            }
        };
        this.state = 0;
        this.triggerAction = null;
        this.barcodeLock = new Object();
        Logger.log(3, false, USBSerProtocol.TAG, "USBSerProtocol");
        this.connectState = 0;
        this.mode = type;
        this.setRunning(false);
        this.bufferLength = 0;
        this.opened = false;
        this.pendingWrites = new CopyOnWriteArrayList<byte[]>();
        this.channelList = new ArrayList<String>();
        this.accessState = new CommandState();
        this.processSdCommand = new SdCommandHelper();
        this.rfMac = new RfMacHelper();
        this.radioSettings = new RadioSettingsImpl();
        this.tagCommands = new TagCommands();
        this.sbResponseParser = new SbResponseParser();
        this.sbPacketBuilder = new SbPacketBuilder();
        // The response reads "-1" until a reply sets it.
        this.setResponse("-1");
        this.context = context;
        this.appHandler = dataWriteHandler;
        (this.bufferManager = new ConnectionManager(this.context, this.handler)).init();
        this.isStarted = false;
        (this.session = new ProtocolSession(this.context, this)).start();
        this.session.setResumeListener((BCResumeListener)null);
    }

    private boolean openMatchingDevice(final UsbDevice device, final UsbInterface usbInterface, final int n) {
        // Any earlier connection and the interface held in slot n are released first, so a failed
        // open leaves no device selected. Slot n indexes a 4-element array and must be 0-3.
        if (this.usbConnection != null) {
            if (this.interfaces[n] != null) {
                this.usbConnection.releaseInterface(this.interfaces[n]);
                this.interfaces[n] = null;
            }
            this.usbConnection.close();
            this.usbDevice = null;
            this.usbConnection = null;
        }
        if (device != null && usbInterface != null) {
            final UsbDeviceConnection openDevice = this.usbManager.openDevice(device);
            if (openDevice != null) {
                Logger.log(0, true, USBSerProtocol.TAG, "open succeeded");
                if (openDevice.claimInterface(usbInterface, true)) {
                    ChannelEntry[] supportedDevices;
                    for (int length = (supportedDevices = this.supportedDevices).length, i = 0; i < length; ++i) {
                        final ChannelEntry channelEntry = supportedDevices[i];
                        // A device from the excluded vendor is rejected even though its interface
                        // was already claimed.
                        if (device.getVendorId() == this.excludedDevice.code) {
                            return false;
                        }
                        // A zero vendor/product entry matches any CDC device (class 2)
                        if ((channelEntry.code != 0 || channelEntry.length != 0 || device.getDeviceClass() != 2) && (device.getVendorId() != channelEntry.code || device.getProductId() != channelEntry.length)) {
                            continue;
                        }
                        Logger.log(3, true, USBSerProtocol.TAG, "Vendor ID : " + device.getVendorId());
                        Logger.log(3, true, USBSerProtocol.TAG, "Product ID : " + device.getProductId());
                        // Device, connection and interface are kept only on a match. Entries are
                        // tried in order and the first match wins, so product 24592 always
                        // resolves to the FT2232C entry.
                        this.usbDevice = device;
                        this.usbConnection = openDevice;
                        this.interfaces[n] = usbInterface;
                        return true;
                    }
                    return false;
                }
                Logger.log(3, true, USBSerProtocol.TAG, "claim interface failed");
                openDevice.close();
            }
            else {
                Logger.log(3, true, USBSerProtocol.TAG, "open failed");
            }
        }
        return false;
    }

    public boolean createDeviceList()
    {
        systemUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        final List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(systemUsbManager);
        Logger.log(3, false, USBSerProtocol.TAG, "createDeviceList::drivers size = " + availableDrivers.size());
        // With no drivers this returns false. With several drivers or ports, only the first port
        // found is used.
        if (availableDrivers.size() <= 0) {
            return false;
        }
        final List<UsbSerialPort> list = new ArrayList<UsbSerialPort>();
        for (UsbSerialDriver driver : availableDrivers) {
            final List<UsbSerialPort> ports = driver.getPorts();
            Logger.log(3, false, USBSerProtocol.TAG, String.format("createDeviceList::%s: %s port%s", driver, ports.size(), (ports.size() == 1) ? "" : "s"));
            list.addAll(ports);
        }
        serialPort = list.get(0);
        Logger.log(3, false, USBSerProtocol.TAG, "createDeviceList::USB Serial Port = " + serialPort.toString());
        return true;
    }

    public boolean openViaUSB(int baudrate)
    {
        Logger.log(3, false, USBSerProtocol.TAG, "openViaUSB");
        boolean isDevList = createDeviceList();
        Logger.log(3, false, USBSerProtocol.TAG, "openViaUSB::createDeviceList result = " + isDevList);

        if(!isDevList) {
            Logger.log(3, false, USBSerProtocol.TAG, "openViaUSB::The supported USB device was not recognized 1");
            return false;
        }

        if (serialPort == null) {
            Logger.log(3, false, USBSerProtocol.TAG, "openViaUSB::The supported USB device was not recognized 2");
            return false;
        } else {

            // A separate connection to the chosen port's device is opened through the system USB
            // manager; a null connection fails the open.
            controlConnection = systemUsbManager.openDevice(serialPort.getDriver().getDevice());
            if (controlConnection == null) {
                Logger.log(3, false, USBSerProtocol.TAG, "UsbDeviceConnection fail");
                return false;
            }
            try {
                serialPort.open(controlConnection);
                // Sets the given baud rate, 8 data bits, 1 stop bit and parity 0.
                serialPort.setParameters(baudrate, 8, 1, 0);
                startReadThread(serialPort);
                portOpen = true;
                Logger.log(3, false, USBSerProtocol.TAG, "openE710 success");
                return true;
            } catch (IOException e) {
                // On setup failure the reader is stopped and the port closed. serialPort is
                // cleared only if the close itself fails.
                try {
                    stopReadThread();
                    portOpen = false;
                    serialPort.close();
                } catch (IOException ee) {
                    ee.printStackTrace();
                    serialPort = null;
                }
                Logger.log(3, false, USBSerProtocol.TAG, "Error setting up device: " + e.getMessage());
                return false;
            }
        }
    }

    public int writeBytes(final byte[] array, int len) {
        byte[] writeBuffer;
        // Only the first len bytes are sent. The write waits up to 1000 ms, and -1 is returned
        // when no port is open or the write throws.
        writeBuffer = new byte[len];
        System.arraycopy(array, 0, writeBuffer, 0, len);
        if (serialPort == null) {
            return -1;
        }
        int n = -1;
        try {
            n = serialPort.write(writeBuffer, 1000);
            ByteUtils2.dumpBytes(writeBuffer, len);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return n;
    }

    int getProtocolVersion() {
        return this.protocolVersion;
    }

    void setProtocolVersion(final int n) {
        this.protocolVersion = n;
    }

    int getSledType() {
        return this.retryCount2;
    }

    void setSledType(final byte b) {
        final StringBuilder sb = new StringBuilder();
        sb.append(String.format("%02X", b & 0xFF));
        // Byte 0x55 maps to 1, and 0x00 maps to 2 under protocol v1 or 3 otherwise; any other byte
        // maps to 0. The result is kept in retryCount2, which getSledType returns.
        if (sb.toString().equals("55")) {
            this.retryCount2 = 1;
        }
        else if (sb.toString().equals("00")) {
            if (this.getProtocolVersion() == 1) {
                this.retryCount2 = 2;
            }
            else {
                this.retryCount2 = 3;
            }
        }
        else {
            this.retryCount2 = 0;
        }
        Logger.log(3, false, USBSerProtocol.TAG, "setSledType :" + this.retryCount2);
    }

    protected boolean setSettingsDefaultE710() {
        Logger.log(3, false, USBSerProtocol.TAG, "setSettingsDefaultE710");
        // Returns false, writing nothing, when the protocol is unavailable or radioSettings is
        // missing.
        if (!this.isAvailable()) {
            return false;
        }
        if (this.radioSettings == null) {
            return false;
        }
        // Local defaults are reset first, so the values written below come from the reset
        // settings. Each register write is followed by a 20 ms pause.
        this.radioSettings.setDefault();
        this.tagCommands.setDefault();
        this.setRegSettingMulti(25, Integer.toString(0), null, null, "0");
        ByteUtils2.sleep(20L);
        this.setRegSettingMulti(33, Integer.toString(this.radioSettings.getRegValue33()), "0", "15", "0");
        ByteUtils2.sleep(20L);
        this.setRegSettingMulti(52, Integer.toString(this.radioSettings.getRegValue52()), null, null, "0");
        ByteUtils2.sleep(20L);
        this.setRegSettingMulti(19, Integer.toString(this.radioSettings.getRegValue19()), null, null, "0");
        ByteUtils2.sleep(20L);
        this.setRegSettingMulti(51, Integer.toString(this.radioSettings.getRegValue51()), null, null, "0");
        ByteUtils2.sleep(20L);
        this.setRegSettingMulti(40, Integer.toString(this.radioSettings.getRegValue40()), null, null, "0");
        ByteUtils2.sleep(20L);
        this.setRegSettingMulti(27, "1", null, "0", "0");
        ByteUtils2.sleep(20L);
        // The stored value is sent multiplied by ten; for example, 3 is sent as "30".
        this.setRegSettingMulti(31, Integer.toString(this.radioSettings.getRegValue31() * 10), null, null, "0");
        ByteUtils2.sleep(20L);
        return true;
    }

    protected void setListener(final PacketEvent listener) {
        // The listener is replaced only while getState2() is non-zero; otherwise the call is
        // ignored.
        if (this.getState2() != 0) {
            this.listener = listener;
        }
    }

    protected PacketEvent getListener() {
        return this.listener;
    }

    private String getResult(final byte[] array) {
        Logger.log(3, false, USBSerProtocol.TAG, "getResult");
        String string;
        if (array == null || array.length == 0) {
            string = null;
        }
        else {
            try {
                Label_0219: {
                    // In v1 replies the big-endian length is in bytes 3-4 and the status in byte
                    // 6; v2 shifts both by one, to bytes 4-5 and byte 7. The status is returned
                    // only when the length field equals the array length, as a decimal string
                    // 0-255; for example, 0xFF gives "255". Any other version gives null.
                    switch (this.getProtocolVersion()) {
                        default: {
                            string = null;
                            break Label_0219;
                        }
                        case 1:
                            string = null;
                            if ((array[4] & 0xFF) + (array[3] & 0xFF) * 256 != array.length) {
                                break Label_0219;
                            }
                            final long parseLong = Long.parseLong(String.format("%02X", array[6]), 16);
                            return Long.toString(parseLong);
                        case 2:
                            string = null;
                            if ((array[5] & 0xFF) + (array[4] & 0xFF) * 256 != array.length) {
                                break Label_0219;
                            }
                            final long parseLong2 = Long.parseLong(String.format("%02X", array[7]), 16);
                            return Long.toString(parseLong2);
                    }
                }
            }
            catch (NegativeArraySizeException | NumberFormatException ex) {
                string = null;
            }
        }
        return string;
    }

    private String getPayloadSDCommon(final byte[] array) {
        Logger.log(3, false, USBSerProtocol.TAG, "getPayloadSDCommon");
        String string;
        if (array == null || array.length == 0) {
            string = null;
        }
        else {
            try {
                // The length in bytes 3-4 counts the whole frame, and 9 of those bytes are header
                // and trailer. A frame of length 12 therefore carries 3 data bytes starting at
                // offset 7. This always uses the v1 layout, whatever getProtocolVersion returns.
                final int n = (array[4] & 0xFF) + (array[3] & 0xFF) * 256;
                if (n > 9) {
                    final int n2 = n - 9;
                    final byte[] array2 = new byte[n2];
                    System.arraycopy(array, 7, array2, 0, n2);
                    long parseLong;
                    // Data bytes are read as one big-endian number, so {0x01, 0x02} gives "258". A
                    // value too large for a long throws NumberFormatException, and null is
                    // returned.
                    if (n2 > 1) {
                        final StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < n2; ++i) {
                            sb.append(String.format("%02X", array2[i]));
                        }
                        Logger.log(3, false, USBSerProtocol.TAG, "rtc data = " + sb.toString());
                        parseLong = Long.parseLong(sb.toString(), 16);
                    }
                    else {
                        parseLong = Long.parseLong(String.format("%02X", array2[0]), 16);
                    }
                    return Long.toString(parseLong);
                }
                // Length 9 means a lone status byte, which getResult handles. Length 8 means no
                // payload at all and reads as "0". Anything shorter gives null.
                if (n == 9) {
                    return this.getResult(array);
                }
                if (n == 8) {
                    return "0";
                }
                return null;
            }
            catch (NegativeArraySizeException | NumberFormatException ex) {
                string = null;
            }
        }
        return string;
    }

    private String getPayloadRegionInfo(final byte[] array) {
        Logger.log(3, false, USBSerProtocol.TAG, "getPayloadRegionInfo");
        String string;
        if (array == null || array.length == 0) {
            string = null;
        }
        else {
            try {
                Label_0258: {
                    switch (this.getProtocolVersion()) {
                        default: {
                            string = null;
                            break Label_0258;
                        }
                        case 2:
                            // Only protocol v2 is handled here; other versions give null. Data
                            // starts at offset 8 after 10 bytes of overhead and is returned as an
                            // uppercase hex string, not as a number.
                            final int n = (array[5] & 0xFF) + (array[4] & 0xFF) * 256;
                            string = null;
                            if (n > 10) {
                                final int n2 = n - 10;
                                final byte[] array2 = new byte[n2];
                                System.arraycopy(array, 8, array2, 0, n2);
                                final StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < n2; ++i) {
                                    sb.append(String.format("%02X", array2[i]));
                                }
                                Logger.log(3, false, USBSerProtocol.TAG, "getPayloadRegionInfo::val = " + sb.toString());
                                return sb.toString();
                            }
                            // Length 10 is a lone status byte, length 9 reads as "0", and shorter
                            // frames give null.
                            if (n == 10) {
                                return this.getResult(array);
                            }
                            string = null;
                            if (n == 9) {
                                return "0";
                            }
                            break Label_0258;
                    }
                }
            }
            catch (NegativeArraySizeException ex) {
                string = null;
                ex.getMessage();
            }
            catch (NumberFormatException ex2) {
                string = null;
                ex2.getMessage();
            }
        }
        return string;
    }

    private String getPayload(final byte[] array) {
        Logger.log(3, false, USBSerProtocol.TAG, "getPayload");
        String string;
        if (array == null || array.length == 0) {
            string = null;
        }
        else {
            try {
                Label_0258: {
                    switch (this.getProtocolVersion()) {
                        default: {
                            string = null;
                            break Label_0258;
                        }
                        case 1:
                            // This uses the same v1 layout and number rules as getPayloadSDCommon:
                            // data from offset 7, 9 bytes of overhead.
                            final int n = (array[4] & 0xFF) + (array[3] & 0xFF) * 256;
                            if (n > 9) {
                                final int n2 = n - 9;
                                final byte[] array2 = new byte[n2];
                                System.arraycopy(array, 7, array2, 0, n - 2 - 7);
                                long parseLong;
                                if (n2 > 1) {
                                    final StringBuilder sb = new StringBuilder();
                                    for (int i = 0; i < n2; ++i) {
                                        sb.append(String.format("%02X", array2[i]));
                                    }
                                    Logger.log(3, false, USBSerProtocol.TAG, "rtc data = " + sb.toString());
                                    parseLong = Long.parseLong(sb.toString(), 16);
                                }
                                else {
                                    parseLong = Long.parseLong(String.format("%02X", array2[0]), 16);
                                }
                                return Long.toString(parseLong);
                            }
                            if (n == 9) {
                                return this.getResult(array);
                            }
                            string = null;
                            if (n == 8) {
                                return "0";
                            }
                            break;
                        case 2:
                            // v2 adds one header byte: the length is in bytes 4-5 and data starts
                            // at offset 8, with 10 bytes of overhead. Length 10 is a lone status
                            // byte and length 9 reads as "0".
                            final int n3 = (array[5] & 0xFF) + (array[4] & 0xFF) * 256;
                            string = null;
                            if (n3 > 10) {
                                final int n4 = n3 - 10;
                                final byte[] array3 = new byte[n4];
                                System.arraycopy(array, 8, array3, 0, n4);
                                long parseLong2;
                                if (n4 > 1) {
                                    final StringBuilder sb2 = new StringBuilder();
                                    for (int j = 0; j < n4; ++j) {
                                        sb2.append(String.format("%02X", array3[j]));
                                    }
                                    Logger.log(3, false, USBSerProtocol.TAG, "data = " + sb2.toString());
                                    parseLong2 = Long.parseLong(sb2.toString(), 16);
                                }
                                else {
                                    parseLong2 = Long.parseLong(String.format("%02X", array3[0]), 16);
                                }
                                return Long.toString(parseLong2);
                            }
                            if (n3 == 10) {
                                return this.getResult(array);
                            }
                            string = null;
                            if (n3 == 9) {
                                return "0";
                            }
                            break;
                    }
                }
            }
            catch (NegativeArraySizeException ex) {
                string = null;
                ex.getMessage();
            }
            catch (NumberFormatException ex2) {
                string = null;
                ex2.getMessage();
            }
        }
        return string;
    }

    private String getVersionPayload(final byte[] array) {
        Logger.log(3, false, USBSerProtocol.TAG, "getVersionPayload");
        String string;
        if (array == null || array.length == 0) {
            string = null;
        }
        else {
            final StringBuilder sb = new StringBuilder();
            try {
                // A protocol version other than 1 or 2 leaves the builder empty, so the result is
                // "". Null or empty input gives null instead.
                switch (this.getProtocolVersion()) {
                    case 1: {
                        // In v1 each data byte is taken as a character code. A frame of length 7
                        // or 8 instead yields byte 6 as a decimal number.
                        final int n = (array[4] & 0xFF) + (array[3] & 0xFF) * 256;
                        if (n > 9) {
                            final int n2 = n - 9;
                            final byte[] array2 = new byte[n2];
                            System.arraycopy(array, 7, array2, 0, n - 2 - 7);
                            for (int i = 0; i < n2; ++i) {
                                sb.append((char)ByteUtils2.parseInt(String.format("%02X", array2[i]), 16));
                            }
                            break;
                        }
                        if (n > 6 && n < 9) {
                            sb.append(Integer.toString(array[6] & 0xFF));
                            break;
                        }
                        break;
                    }
                    case 2: {
                        // v2 here reads data from offset 7 with 9 bytes of overhead.
                        final int n3 = (array[5] & 0xFF) + (array[4] & 0xFF) * 256;
                        if (n3 > 9) {
                            final int n4 = n3 - 9;
                            final byte[] array3 = new byte[n4];
                            System.arraycopy(array, 7, array3, 0, n4);
                            for (int j = 0; j < n4; ++j) {
                                // only printable ASCII characters are kept
                                if (array3[j] >= 32 && array3[j] <= 126) {
                                    sb.append((char)ByteUtils2.parseInt(String.format("%02X", array3[j]), 16));
                                }
                                Logger.log(3, false, USBSerProtocol.TAG, "getVersionPayload = " + sb.toString());
                            }
                            break;
                        }
                        if (n3 > 6 && n3 < 9) {
                            sb.append(Integer.toString(array[6] & 0xFF));
                            break;
                        }
                        break;
                    }
                }
            }
            catch (NegativeArraySizeException ex) {
                // Parse failures return "" rather than null.
                ex.printStackTrace();
                return "";
            }
            catch (NumberFormatException ex2) {
                ex2.printStackTrace();
                return "";
            }
            string = sb.toString();
        }
        return string;
    }

    private String getPresetPayload(final byte[] array) {
        Logger.log(3, false, USBSerProtocol.TAG, "getPresetPayload");
        String string;
        if (array == null || array.length == 0) {
            string = null;
        }
        else {
            final StringBuilder sb = new StringBuilder();
            try {
                switch (this.getProtocolVersion()) {
                    case 1: {
                        final int n = (array[4] & 0xFF) + (array[3] & 0xFF) * 256;
                        if (n > 9) {
                            final int n2 = n - 9;
                            final byte[] array2 = new byte[n2];
                            System.arraycopy(array, 7, array2, 0, n - 2 - 7);
                            for (int i = 0; i < n2; ++i) {
                                sb.append((char)ByteUtils2.parseInt(String.format("%02X", array2[i]), 16));
                            }
                            break;
                        }
                        // A frame with no data whose status byte is 0xFF marks the request as
                        // unsupported. Any other short frame gives "".
                        if (n == 9 && (array[6] & 0xFF) == 0xFF) {
                            sb.append("NOT_SUPPORTED_API");
                            break;
                        }
                        break;
                    }
                    case 2: {
                        final int n3 = (array[5] & 0xFF) + (array[4] & 0xFF) * 256;
                        if (n3 > 10) {
                            final int n4 = n3 - 10;
                            final byte[] array3 = new byte[n4];
                            // This copies n3 - 10 bytes, the same count as n4.
                            System.arraycopy(array, 8, array3, 0, n3 - 2 - 7 - 1);
                            for (int j = 0; j < n4; ++j) {
                                sb.append((char)ByteUtils2.parseInt(String.format("%02X", array3[j]), 16));
                            }
                            break;
                        }
                        if (n3 == 10 && (array[7] & 0xFF) == 0xFF) {
                            sb.append("NOT_SUPPORTED_API");
                            break;
                        }
                        break;
                    }
                }
            }
            catch (NegativeArraySizeException | NumberFormatException ex) {
                return "";
            }
            string = sb.toString();
        }
        return string;
    }

    private String getTIDPayload(final byte[] array, final int n, final int n2) {
        Logger.log(3, false, USBSerProtocol.TAG, "getTIDPayload");
        String string;
        if (array == null || array.length == 0) {
            string = null;
        }
        else {
            final StringBuilder sb = new StringBuilder();
            try {
                // The range covers bytes n up to but not including n2, two uppercase hex digits
                // each. If n >= n2 the result is "".
                for (int i = n; i < n2; ++i) {
                    sb.append(String.format("%02X", array[i] & 0xFF));
                }
            }
            catch (NegativeArraySizeException | NumberFormatException ex) {
                // keep what was collected so far
            }
            string = sb.toString();
        }
        return string;
    }

    @Override
    protected int sendCommand(final byte[] from) {
        if (!this.isAvailable()) {
            return -1;
        }
        // Returns -1 when the protocol is not available, -2 for null or empty input, and otherwise
        // the sendFrame result.
        if (from == null || from.length <= 0) {
            return -2;
        }
        final byte[] dst = new byte[from.length + 1];
        // Type 0 marks a command frame; sendData uses 1. buildFrame moves this byte to header
        // position 3 and sends the rest as payload.
        dst[0] = 0;
        System.arraycopy(from, 0, dst, 1, from.length);
        return this.sendFrame(dst);
    }

    protected int sendCommandByte(final byte b) {
        if (!this.isAvailable()) {
            return -1;
        }
        // This sends a one-byte payload as a command frame (type 0).
        return this.sendFrame(new byte[] { 0, b });
    }

    @Override
    protected int sendData(final byte[] from) {
        if (!this.isAvailable()) {
            return -1;
        }
        if (from == null || from.length <= 0) {
            return -2;
        }
        final byte[] dst = new byte[from.length + 1];
        // Type 1 marks a data frame.
        dst[0] = 1;
        System.arraycopy(from, 0, dst, 1, from.length);
        return this.sendFrame(dst);
    }

    // Frame: A3 A0, sequence, type, 2-byte total length, payload, 2-byte sum of the preceding bytes
    private final byte[] buildFrame(final byte[] src) {
        // The frame is the payload (src without its leading type byte) plus 6 header bytes and 2
        // checksum bytes, so src.length + 7. For example, src {0x00, 0x10} gives an 8-byte frame:
        // A3 A0 seq 00 00 08 10 plus the checksum.
        final byte[] array = new byte[src.length + 7];
        array[0] = -93;
        array[1] = -96;
        // The sequence byte counts up from 0 and restarts at 0 once the counter reaches 256, so it
        // always fits in one byte.
        if (this.bufferLength < 256) {
            array[2] = (byte)(this.bufferLength++ & 0xFF);
        }
        else {
            array[2] = (byte)((this.bufferLength = 0) & 0xFF);
        }
        array[3] = src[0];
        // The length field holds the whole frame length, header and checksum included, high byte
        // first.
        array[4] = (byte)(array.length >> 8 & 0xFF);
        array[5] = (byte)(array.length & 0xFF);
        System.arraycopy(src, 1, array, 6, src.length - 1);
        final int n = 6 + (src.length - 1);
        int n2 = 0;
        // The checksum is the unsigned sum of every byte before it, stored big-endian in 16 bits;
        // higher bits are dropped. For A3 A0 00 00 00 08 10 the sum is 163+160+8+16 = 347, written
        // as 01 5B.
        for (int i = 0; i < n; ++i) {
            n2 += (array[i] & 0xFF);
        }
        array[n] = (byte)(n2 >> 8 & 0xFF);
        array[n + 1] = (byte)(n2 & 0xFF);
        return array;
    }

    private int sendFrame(final byte[] barcodeVersionFrame) {
        final byte[] buildFrame = this.buildFrame(barcodeVersionFrame);
        int n = -1;
        if (buildFrame == null || buildFrame.length <= 0) {
            return n;
        }
        try {
            // Frame writes made through this method are serialized on responseLock.
            synchronized (this.responseLock) {
                // Up to 10 write attempts, stopping at the first positive count. The value from
                // the last attempt is returned, so 0 or below means no attempt wrote anything; -1
                // also covers no open port.
                for (int i = 0; i < 10; ++i) {
                    n = this.writeBytes(buildFrame, buildFrame.length);
                    if (n > 0) {
                        break;
                    }
                }
            }
        }
        catch (NullPointerException ex) {
            return -1;
        }
        return n;
    }

}
