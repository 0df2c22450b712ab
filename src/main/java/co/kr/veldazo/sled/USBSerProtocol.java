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
import android.text.TextUtils;
import co.kr.veldazo.sled.epc_convert.EPCConvert;
import co.kr.veldazo.sled.epc_convert.EPCData;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import android.net.Uri;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;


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

        ChannelEntry(final int code, final int length, final int count, final int timeout, final ChipType mode)
        {
            this.code = code;
            this.length = length;
            this.count = count;
            this.timeout = timeout;
            this.mode = mode;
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
    private SdResponseThread responseThread;
    private AccessCmdResponseWaitThread accessResponseThread;
    private AccessCmdResponseThreadE710 accessResponseThreadE710;
    private AccessCmdTimeoutResponseThread commandResponseThread;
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
    private ChargeInfo bufferManager;

    // State the protocol keeps for a session (link, inventory options, access command, helpers).
    private int stateBits;
    private final Object stateLock = new Object();
    private String response;
    private PacketEvent listener;
    private int connectState;
    private boolean isStarted;
    private boolean available;
    private boolean paused;
    private boolean running;
    private boolean barcodeReady;
    private boolean accessCmdRunningState;
    private final Object accessCmdLock = new Object();
    private final Object responseLock = new Object();
    private final java.io.ByteArrayOutputStream receiveBuffer = new java.io.ByteArrayOutputStream();
    private final java.util.List<byte[]> responseBuffer = new java.util.concurrent.CopyOnWriteArrayList<>();
    private boolean beepFlag, circularFlag, latencyFlag, readCountFlag, reportFlag, sessionFlag;
    private boolean reportDistance, rssiFilterEnabled, locationMode, fastMode, abortSupported, readWithCustomMsg;
    private long timeoutMs;
    private SledConfig config;
    private IndySettingResponseThread indySettingThread;
    private InventoryStopResponseThread invStopThread;
    private RfMacCommands rfMac;
    private SdCommandHelper processSdCommand;
    private TagCommands tagCommands;
    private ResponseState responseState;
    private FilterState filterState;
    private SessionState sessionState;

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
        this.rfMac = new RfMacCommands();
        this.radioSettings = new RadioSettings();
        this.tagCommands = new TagCommands();
        this.responseParser = new SbResponseParser();
        this.sbPacketBuilder = new SbPacketBuilder();
        // The response reads "-1" until a reply sets it.
        this.setStoredText("-1");
        this.context = context;
        this.thirdPartyHandler = dataWriteHandler;
        (this.bufferManager = new ChargeInfo(this.context, this.handler)).start();
        this.isStarted = false;
        (this.barcodeController = new BarcodeController(this.context, this)).start();
        this.barcodeController.setResumeListener(null);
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
                startReadThreadUsb(serialPort);
                available = true;
                Logger.log(3, false, USBSerProtocol.TAG, "openE710 success");
                return true;
            } catch (IOException e) {
                // On setup failure the reader is stopped and the port closed. serialPort is
                // cleared only if the close itself fails.
                try {
                    stopReadThread();
                    available = false;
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

    public int writeBytes(final byte[] data, int len) {
        byte[] writeBuffer;
        // Only the first len bytes are sent. The write waits up to 1000 ms, and -1 is returned
        // when no port is open or the write throws.
        writeBuffer = new byte[len];
        System.arraycopy(data, 0, writeBuffer, 0, len);
        if (serialPort == null) {
            return -1;
        }
        int written = -1;
        try {
            written = serialPort.write(writeBuffer, 1000);
            ByteUtils2.printHex(writeBuffer, len);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return written;
    }

    int getProtocolVersion() {
        return this.protocolVersion;
    }

    void setProtocolVersion(final int version) {
        this.protocolVersion = version;
    }

    int getSledType() {
        return this.retryCount2;
    }

    void setSledType(final byte typeCode) {
        final StringBuilder sb = new StringBuilder();
        sb.append(String.format("%02X", typeCode & 0xFF));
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

    private String getResult(final byte[] frame) {
        Logger.log(3, false, USBSerProtocol.TAG, "getResult");
        String result;
        if (frame == null || frame.length == 0) {
            result = null;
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
                            result = null;
                            break Label_0219;
                        }
                        case 1:
                            result = null;
                            if ((frame[4] & 0xFF) + (frame[3] & 0xFF) * 256 != frame.length) {
                                break Label_0219;
                            }
                            return Long.toString(Long.parseLong(String.format("%02X", frame[6]), 16));
                        case 2:
                            result = null;
                            if ((frame[5] & 0xFF) + (frame[4] & 0xFF) * 256 != frame.length) {
                                break Label_0219;
                            }
                            return Long.toString(Long.parseLong(String.format("%02X", frame[7]), 16));
                    }
                }
            }
            catch (NegativeArraySizeException | NumberFormatException ex) {
                result = null;
            }
        }
        return result;
    }

    private String getPayloadSDCommon(final byte[] frame) {
        Logger.log(3, false, USBSerProtocol.TAG, "getPayloadSDCommon");
        String result;
        if (frame == null || frame.length == 0) {
            result = null;
        }
        else {
            try {
                // The length in bytes 3-4 counts the whole frame, and 9 of those bytes are header
                // and trailer. A frame of length 12 therefore carries 3 data bytes starting at
                // offset 7. This always uses the v1 layout, whatever getProtocolVersion returns.
                final int length = (frame[4] & 0xFF) + (frame[3] & 0xFF) * 256;
                if (length > 9) {
                    final int dataLength = length - 9;
                    final byte[] data = new byte[dataLength];
                    System.arraycopy(frame, 7, data, 0, dataLength);
                    long value;
                    // Data bytes are read as one big-endian number, so {0x01, 0x02} gives "258". A
                    // value too large for a long throws NumberFormatException, and null is
                    // returned.
                    if (dataLength > 1) {
                        final StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < dataLength; ++i) {
                            sb.append(String.format("%02X", data[i]));
                        }
                        Logger.log(3, false, USBSerProtocol.TAG, "rtc data = " + sb.toString());
                        value = Long.parseLong(sb.toString(), 16);
                    }
                    else {
                        value = Long.parseLong(String.format("%02X", data[0]), 16);
                    }
                    return Long.toString(value);
                }
                // Length 9 means a lone status byte, which getResult handles. Length 8 means no
                // payload at all and reads as "0". Anything shorter gives null.
                if (length == 9) {
                    return this.getResult(frame);
                }
                if (length == 8) {
                    return "0";
                }
                return null;
            }
            catch (NegativeArraySizeException | NumberFormatException ex) {
                result = null;
            }
        }
        return result;
    }

    private String getPayloadRegionInfo(final byte[] frame) {
        Logger.log(3, false, USBSerProtocol.TAG, "getPayloadRegionInfo");
        String result;
        if (frame == null || frame.length == 0) {
            result = null;
        }
        else {
            try {
                Label_0258: {
                    switch (this.getProtocolVersion()) {
                        default: {
                            result = null;
                            break Label_0258;
                        }
                        case 2:
                            // Only protocol v2 is handled here; other versions give null. Data
                            // starts at offset 8 after 10 bytes of overhead and is returned as an
                            // uppercase hex string, not as a number.
                            final int length = (frame[5] & 0xFF) + (frame[4] & 0xFF) * 256;
                            result = null;
                            if (length > 10) {
                                final int dataLength = length - 10;
                                final byte[] data = new byte[dataLength];
                                System.arraycopy(frame, 8, data, 0, dataLength);
                                final StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < dataLength; ++i) {
                                    sb.append(String.format("%02X", data[i]));
                                }
                                Logger.log(3, false, USBSerProtocol.TAG, "getPayloadRegionInfo::val = " + sb.toString());
                                return sb.toString();
                            }
                            // Length 10 is a lone status byte, length 9 reads as "0", and shorter
                            // frames give null.
                            if (length == 10) {
                                return this.getResult(frame);
                            }
                            result = null;
                            if (length == 9) {
                                return "0";
                            }
                            break Label_0258;
                    }
                }
            }
            catch (NegativeArraySizeException ex) {
                result = null;
                ex.getMessage();
            }
            catch (NumberFormatException ex2) {
                result = null;
                ex2.getMessage();
            }
        }
        return result;
    }

    private String getPayload(final byte[] frame) {
        Logger.log(3, false, USBSerProtocol.TAG, "getPayload");
        String result;
        if (frame == null || frame.length == 0) {
            result = null;
        }
        else {
            try {
                Label_0258: {
                    switch (this.getProtocolVersion()) {
                        default: {
                            result = null;
                            break Label_0258;
                        }
                        case 1:
                            // This uses the same v1 layout and number rules as getPayloadSDCommon:
                            // data from offset 7, 9 bytes of overhead.
                            final int length = (frame[4] & 0xFF) + (frame[3] & 0xFF) * 256;
                            if (length > 9) {
                                final int dataLength = length - 9;
                                final byte[] data = new byte[dataLength];
                                System.arraycopy(frame, 7, data, 0, length - 2 - 7);
                                long value;
                                if (dataLength > 1) {
                                    final StringBuilder sb = new StringBuilder();
                                    for (int i = 0; i < dataLength; ++i) {
                                        sb.append(String.format("%02X", data[i]));
                                    }
                                    Logger.log(3, false, USBSerProtocol.TAG, "rtc data = " + sb.toString());
                                    value = Long.parseLong(sb.toString(), 16);
                                }
                                else {
                                    value = Long.parseLong(String.format("%02X", data[0]), 16);
                                }
                                return Long.toString(value);
                            }
                            if (length == 9) {
                                return this.getResult(frame);
                            }
                            result = null;
                            if (length == 8) {
                                return "0";
                            }
                            break;
                        case 2:
                            // v2 adds one header byte: the length is in bytes 4-5 and data starts
                            // at offset 8, with 10 bytes of overhead. Length 10 is a lone status
                            // byte and length 9 reads as "0".
                            final int v2Length = (frame[5] & 0xFF) + (frame[4] & 0xFF) * 256;
                            result = null;
                            if (v2Length > 10) {
                                final int v2DataLength = v2Length - 10;
                                final byte[] v2Data = new byte[v2DataLength];
                                System.arraycopy(frame, 8, v2Data, 0, v2DataLength);
                                long v2Value;
                                if (v2DataLength > 1) {
                                    final StringBuilder sb2 = new StringBuilder();
                                    for (int j = 0; j < v2DataLength; ++j) {
                                        sb2.append(String.format("%02X", v2Data[j]));
                                    }
                                    Logger.log(3, false, USBSerProtocol.TAG, "data = " + sb2.toString());
                                    v2Value = Long.parseLong(sb2.toString(), 16);
                                }
                                else {
                                    v2Value = Long.parseLong(String.format("%02X", v2Data[0]), 16);
                                }
                                return Long.toString(v2Value);
                            }
                            if (v2Length == 10) {
                                return this.getResult(frame);
                            }
                            result = null;
                            if (v2Length == 9) {
                                return "0";
                            }
                            break;
                    }
                }
            }
            catch (NegativeArraySizeException ex) {
                result = null;
                ex.getMessage();
            }
            catch (NumberFormatException ex2) {
                result = null;
                ex2.getMessage();
            }
        }
        return result;
    }

    private String getVersionPayload(final byte[] frame) {
        Logger.log(3, false, USBSerProtocol.TAG, "getVersionPayload");
        String result;
        if (frame == null || frame.length == 0) {
            result = null;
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
                        final int length = (frame[4] & 0xFF) + (frame[3] & 0xFF) * 256;
                        if (length > 9) {
                            final int dataLength = length - 9;
                            final byte[] data = new byte[dataLength];
                            System.arraycopy(frame, 7, data, 0, length - 2 - 7);
                            for (int i = 0; i < dataLength; ++i) {
                                sb.append((char)ByteUtils2.parseInt(String.format("%02X", data[i]), 16));
                            }
                            break;
                        }
                        if (length > 6 && length < 9) {
                            sb.append(Integer.toString(frame[6] & 0xFF));
                            break;
                        }
                        break;
                    }
                    case 2: {
                        // v2 here reads data from offset 7 with 9 bytes of overhead.
                        final int v2Length = (frame[5] & 0xFF) + (frame[4] & 0xFF) * 256;
                        if (v2Length > 9) {
                            final int v2DataLength = v2Length - 9;
                            final byte[] v2Data = new byte[v2DataLength];
                            System.arraycopy(frame, 7, v2Data, 0, v2DataLength);
                            for (int j = 0; j < v2DataLength; ++j) {
                                // only printable ASCII characters are kept
                                if (v2Data[j] >= 32 && v2Data[j] <= 126) {
                                    sb.append((char)ByteUtils2.parseInt(String.format("%02X", v2Data[j]), 16));
                                }
                                Logger.log(3, false, USBSerProtocol.TAG, "getVersionPayload = " + sb.toString());
                            }
                            break;
                        }
                        if (v2Length > 6 && v2Length < 9) {
                            sb.append(Integer.toString(frame[6] & 0xFF));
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
            result = sb.toString();
        }
        return result;
    }

    private String getPresetPayload(final byte[] frame) {
        Logger.log(3, false, USBSerProtocol.TAG, "getPresetPayload");
        String result;
        if (frame == null || frame.length == 0) {
            result = null;
        }
        else {
            final StringBuilder sb = new StringBuilder();
            try {
                switch (this.getProtocolVersion()) {
                    case 1: {
                        final int length = (frame[4] & 0xFF) + (frame[3] & 0xFF) * 256;
                        if (length > 9) {
                            final int dataLength = length - 9;
                            final byte[] data = new byte[dataLength];
                            System.arraycopy(frame, 7, data, 0, length - 2 - 7);
                            for (int i = 0; i < dataLength; ++i) {
                                sb.append((char)ByteUtils2.parseInt(String.format("%02X", data[i]), 16));
                            }
                            break;
                        }
                        // A frame with no data whose status byte is 0xFF marks the request as
                        // unsupported. Any other short frame gives "".
                        if (length == 9 && (frame[6] & 0xFF) == 0xFF) {
                            sb.append("NOT_SUPPORTED_API");
                            break;
                        }
                        break;
                    }
                    case 2: {
                        final int v2Length = (frame[5] & 0xFF) + (frame[4] & 0xFF) * 256;
                        if (v2Length > 10) {
                            final int v2DataLength = v2Length - 10;
                            final byte[] v2Data = new byte[v2DataLength];
                            // This copies v2Length - 10 bytes, the same count as v2DataLength.
                            System.arraycopy(frame, 8, v2Data, 0, v2Length - 2 - 7 - 1);
                            for (int j = 0; j < v2DataLength; ++j) {
                                sb.append((char)ByteUtils2.parseInt(String.format("%02X", v2Data[j]), 16));
                            }
                            break;
                        }
                        if (v2Length == 10 && (frame[7] & 0xFF) == 0xFF) {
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
            result = sb.toString();
        }
        return result;
    }

    private String getTIDPayload(final byte[] frame, final int start, final int end) {
        Logger.log(3, false, USBSerProtocol.TAG, "getTIDPayload");
        String result;
        if (frame == null || frame.length == 0) {
            result = null;
        }
        else {
            final StringBuilder sb = new StringBuilder();
            try {
                // The range covers bytes start up to but not including end, two uppercase hex digits
                // each. If start >= end the result is "".
                for (int i = start; i < end; ++i) {
                    sb.append(String.format("%02X", frame[i] & 0xFF));
                }
            }
            catch (NegativeArraySizeException | NumberFormatException ex) {
                // keep what was collected so far
            }
            result = sb.toString();
        }
        return result;
    }

    @Override
    protected int sendSdCommand(final byte[] payload) {
        if (!this.isAvailable()) {
            return -1;
        }
        // Returns -1 when the protocol is not available, -2 for null or empty input, and otherwise
        // the sendFrame result.
        if (payload == null || payload.length <= 0) {
            return -2;
        }
        final byte[] typedPayload = new byte[payload.length + 1];
        // Type 0 marks a command frame; sendData uses 1. buildFrame moves this byte to header
        // position 3 and sends the rest as payload.
        typedPayload[0] = 0;
        System.arraycopy(payload, 0, typedPayload, 1, payload.length);
        return this.sendFrame(typedPayload);
    }

    protected int sendCommandByte(final byte cmd) {
        if (!this.isAvailable()) {
            return -1;
        }
        // This sends a one-byte payload as a command frame (type 0).
        return this.sendFrame(new byte[] { 0, cmd });
    }

    @Override
    protected int sendPayload(final byte[] payload) {
        if (!this.isAvailable()) {
            return -1;
        }
        if (payload == null || payload.length <= 0) {
            return -2;
        }
        final byte[] typedPayload = new byte[payload.length + 1];
        // Type 1 marks a data frame.
        typedPayload[0] = 1;
        System.arraycopy(payload, 0, typedPayload, 1, payload.length);
        return this.sendFrame(typedPayload);
    }

    // Frame: A3 A0, sequence, type, 2-byte total length, payload, 2-byte sum of the preceding bytes
    private final byte[] buildFrame(final byte[] src) {
        // The frame is the payload (src without its leading type byte) plus 6 header bytes and 2
        // checksum bytes, so src.length + 7. For example, src {0x00, 0x10} gives an 8-byte frame:
        // A3 A0 seq 00 00 08 10 plus the checksum.
        final byte[] frame = new byte[src.length + 7];
        frame[0] = -93;
        frame[1] = -96;
        // The sequence byte counts up from 0 and restarts at 0 once the counter reaches 256, so it
        // always fits in one byte.
        if (this.bufferLength < 256) {
            frame[2] = (byte)(this.bufferLength++ & 0xFF);
        }
        else {
            frame[2] = (byte)((this.bufferLength = 0) & 0xFF);
        }
        frame[3] = src[0];
        // The length field holds the whole frame length, header and checksum included, high byte
        // first.
        frame[4] = (byte)(frame.length >> 8 & 0xFF);
        frame[5] = (byte)(frame.length & 0xFF);
        System.arraycopy(src, 1, frame, 6, src.length - 1);
        final int checksumPos = 6 + (src.length - 1);
        int checksum = 0;
        // The checksum is the unsigned sum of every byte before it, stored big-endian in 16 bits;
        // higher bits are dropped. For A3 A0 00 00 00 08 10 the sum is 163+160+8+16 = 347, written
        // as 01 5B.
        for (int i = 0; i < checksumPos; ++i) {
            checksum += (frame[i] & 0xFF);
        }
        frame[checksumPos] = (byte)(checksum >> 8 & 0xFF);
        frame[checksumPos + 1] = (byte)(checksum & 0xFF);
        return frame;
    }

    private int sendFrame(final byte[] typedPayload) {
        final byte[] frame = this.buildFrame(typedPayload);
        int written = -1;
        if (frame == null || frame.length <= 0) {
            return written;
        }
        try {
            // Frame writes made through this method are serialized on responseLock.
            synchronized (this.responseLock) {
                // Up to 10 write attempts, stopping at the first positive count. The value from
                // the last attempt is returned, so 0 or below means no attempt wrote anything; -1
                // also covers no open port.
                for (int i = 0; i < 10; ++i) {
                    written = this.writeBytes(frame, frame.length);
                    if (written > 0) {
                        break;
                    }
                }
            }
        }
        catch (NullPointerException ex) {
            return -1;
        }
        return written;
    }


	public static boolean logEnabled = false;
	String customPattern;

	/**
	 * Parses one frame and publishes a response string through setResponse. The return value is
	 * always 0; results are carried only by setResponse, setState and handler messages.
	 */
	protected int analyzeResponse(byte[] data) {
		// Preset to "-1" so every early return, and every parser error, reports "-1" unless a
		// branch below overwrites it.
		setStoredText("-1");
		responseParser.parseBarcodeDataE710(data);
		int result = responseParser.getResult();
		if (result == 0) {
			int dataIndication = responseParser.getStatus();
			// A frame with bit 0 of the data indication set is accepted without touching the
			// state. The response stays "-1".
			if ((dataIndication & 0x1) == 1) {
				return 0;
			}
			int responseType = responseParser.getType();
			// Type 5 is forwarded to the handler with the parsed data. It returns before the
			// response or the state is touched.
			if (responseType == 5) {
				postMessage(4, 88, 0, responseParser.getBarcodeData());
				return 0;
			}
			// Types 7, 11 and 6 are accepted silently. They leave the response at "-1" and do not
			// reset the state.
			if (responseType == 7) {
				return 0;
			} else if (responseType == 11) {
				return 0;
			} else if (responseType == 6) {
				return 0;
			}
			if (responseType == 3) {
				setStoredText(Integer.toString(result));
			} else if (responseType == 4) {
				// The event is consumed before the response is published.
				responseParser.getReasonOfNak();
				setStoredText(Integer.toString(result));
			} else if (responseType == 12) {
				// The handler is notified with -32 before the response is set.
				postMessage(4, 88, -32, null);
				setStoredText(Integer.toString(result));
			} else if (responseType == 9) {
				setStoredText(responseParser.getRevision());
			} else if (responseType == 2) {
				setStoredText(Integer.toString(result));
				// After the response is set, every parsed field is cleared so the next frame
				// starts from an empty parser.
				responseParser.getSupportedBaudrate();
				responseParser.getSupportedParity();
				responseParser.getSupportedOption();
				responseParser.getSupportedCmds();
			} else if (responseType == 8) {
				// AccessState is reset only when the status is 0. The value is reported either
				// way.
				if (responseParser.getRequestParam() == 0) {
					accessState.reset();
				}
				setStoredText(Integer.toString(responseParser.getRequestParamData()));
			} else if (responseType == 10) {
				setStoredText(Integer.toString(result));
			} else if (responseType == 0) {
				setStoredText(Integer.toString(result));
			} else if (responseType == 1) {
				setStoredText(Integer.toString(result));
			} else {
				setStoredText(Integer.toString(result));
			}
			// Bit 0 was handled by the early return above, so these two bits are only 0 or 2 here.
			// A value of 2 keeps the current state, and 0 resets it through setState.
			if ((responseParser.getStatus() & 0x3) == 2) {
				dataIndication = 0;
			} else {
				dataIndication = 1;
			}
			if (dataIndication != 0) {
				setState(0, getState2());
			}
		} else {
			// A nonzero error code always resets the state and keeps the "-1" response.
			setState(0, getState2());
		}
		return 0;
	}

	/**
	 * Handles replies to the common sled commands, where the command byte sits at index 5. A frame
	 * that fails validation returns with the state unchanged and the response at "-1".
	 */
	protected int analyzeSDCommon(byte data[]) {
		int state = getState2();
		setStoredText("-1");
		Logger.log(3, false, TAG, "analyzeSDCommon::state = " + state);
		if (state == 65552) {
			if (data.length < 6 || !isValidCommand(state, data[5])) return 0;

			if (data != null) {
				// The sled type is taken from byte 6 only when the frame is longer than 7 bytes.
				if (data.length > 7) {
					setSledType(data[6]);
				}
			}
			setStoredText("0");
		} else if (state == 65568) {
			if (data.length < 6 || !isValidCommand(state, data[5])) return 0;

			setStoredText("0");
		} else if (state == 65584) {
			if (data.length < 6 || !isValidCommand(state, data[5])) return 0;

			setStoredText(getPayloadSDCommon(data));
		}
		setState(0, getState2());
		return 0;
	}

	/**
	 * Handles replies where the command byte sits at index 6, one later than in analyzeSDCommon.
	 * Any state not listed falls to the final branch, which returns the payload. A frame that
	 * fails validation returns before setState, so the command stays pending.
	 */
	protected int analyzeSDE710(byte data[]) {
		int state = getState2();
		setStoredText("-1");
		Logger.log(3, false, TAG, "analyzeSDE710::state = " + state);
		if (state == 66112) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			setStoredText(getResult(data));
		} else if (state == 66128) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			setStoredText(getResult(data));
		} else if (state == 66144) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			setStoredText(getResult(data));
		} else if (state == 66640) {
			// The handler is notified before validation, so this message is sent even when the
			// frame is then rejected.
			postMessage(4, 90, 0, null);
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			setStoredText(getResult(data));
		} else if (state == 67392) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			setStoredText(getPayloadRegionInfo(data));
		} else if (state == 67376) {//RS_SD_SET_REGION_INFO
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;
			Logger.log(3, true, TAG, "RS_SD_SET_REGION_INFO::result");
			setStoredText("0");
		} else if (state == 67424) {//RS_SD_GET_REGION_INFO_VERSION
			Logger.log(3, true, TAG, "RS_SD_GET_REGION_INFO_VERSION");
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			String result = getPayloadRegionInfo(data);
			// When no payload is found the response stays "-1", but the state is still reset
			// below.
			if (result != null) {
				// The payload is parsed with radix 16 and reported in decimal. For example, a
				// payload of "1A" becomes "26".
				int val = ByteUtils2.parseInt(result, 16);
				String valStr = Integer.toString(val, 10);
				Logger.log(3, true, TAG, "RS_SD_GET_REGION_INFO_VERSION::result = "
						+ result + " ,val = " + valStr);
				setStoredText(valStr);
			}
		} else if (state == 67408) {//RS_SD_SET_REGION_INFO_VERSION
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			String result = getPayloadRegionInfo(data);
			Logger.log(3, true, TAG, "RS_SD_SET_REGION_INFO_VERSION::result = " + result);
			setStoredText("0");
		} else if (state == 65552) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (data != null) {
				if (data.length > 7) {
					setSledType(data[6]);
				}
			}
			setStoredText("0");
		} else if (state == 65568) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			setStoredText("0");
		} else if (state == 65584) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			setStoredText(getPayload(data));
		} else if (state == 66448) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			setStoredText(getResult(data));
		} else if (state == 66064) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			// For sled type 0x01 the charge state is reported instead of the frame payload.
			if (getSledType() == 0x01) {
				setStoredText(getChargeState());
			} else {
				setStoredText(getPayload(data));
			}
		} else if (state == 66944) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			setStoredText(getPayload(data));
		} else if (state == 66080) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			// In the branches that check isConnected, a frame reporting no connection yields "-5"
			// instead of the payload. The state is still reset.
			if (isConnected(data)) {
				setStoredText(getVersionPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 65616) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getVersionPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66832) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPresetPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66864) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPresetPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66896) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPresetPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66928) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPresetPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66400) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getVersionPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66560) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getVersionPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66704) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66672) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 67088) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 67104) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 67120) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 67136) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 67152) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 67168) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 67184) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 67200) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 67216) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 67328) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getVersionPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 65632) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 65648) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 65664) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 65680) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66384) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66048) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 65792) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText("0");
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 65808) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText("0");
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66688) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66656) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 65824) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText("0");
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 65888) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText("0");
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66576) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText("0");
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66592) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 67344) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText("0");
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 67360) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 67376) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66816) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66848) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66880) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66912) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66336) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText("0");
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 65904) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 65920) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66368) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 65936) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 65872) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText("0");
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66352) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText("0");
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 65840) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText("0");
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 65856) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getRtcPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66160) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getResult(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66176) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getResult(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66192) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getResult(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66304) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getResult(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else if (state == 66320) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getResult(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		} else {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setStoredText(getPayload(data));
			} else {
				setStoredText(Integer.toString(-5));
			}
		}
		// Reached only after a frame passed validation in some branch, so the pending command ends
		// here.
		setState(0, getState2());
		return 0;
	}

	/**
	 * Sends a one-byte dummy command so that the UART does not suspend.
	 */
	private void sendKeepAlive() {
		// Exceptions are printed and swallowed, so a failed keep-alive never reaches the caller.
		try {
			sendSdCommand(new byte[]{0}); // only sends 1 byte
			Logger.log(3, false, "PCP", " Keep-alive dummy sent to prevent UART Suspend");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private String accessCmdState = null;

    class RequestInfo {
        int arg1;
        int arg2;
        int arg3;
        int arg4;
        RequestType type;

        RequestInfo(int arg1, int arg2, int arg3, int arg4, RequestType type) {
            this.arg1 = arg1;
            this.arg2 = arg2;
            this.arg3 = arg3;
            this.arg4 = arg4;
            this.type = type;
        }
    }

    protected int analyzeRFE710(byte[] data) {
        DebugLog.log(3, false, TAG, "analyzeRFE710");
        int nRFReceive = data.length;
        int msgType = data[0] & 0xFF;
        int cmdCode = data[1] & 0xFF;
        DebugLog.log(3, false, TAG, " analyzeRFE710::msgType = " + msgType + " ,code = " + cmdCode);
        switch (msgType) {
            case 1: // response
                switch (cmdCode) {
                    case 0x80: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_ANT_STATUS SUCCESS");
                            setStoredText(decodeBitmask(data[3]).toString());
                        } else {
                            setStoredText(Integer.toString(toErrorCode(v)));
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_ANT_STATUS FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 0x81: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_RESET_MCU SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_RESET_MCU FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 0: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            StringBuilder sb = new StringBuilder(dataLen);
                            for (int i = 0; i < dataLen; i++) {
                                if ((char) (readData[i] & 0xFF) == '.' || (char) (readData[i] & 0xFF) == 0x00 || (char) (readData[i] & 0xFF) == '\n')
                                    continue;
                                sb.append(Character.toString((char) (readData[i] & 0xFF)));
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_VERSION SUCCESS" + "::RFID fw version = " + sb.toString().replaceAll("[a-zA-Z-_.\\s]", ""));
                            setStoredText(sb.toString().replaceAll("[a-zA-Z-_.\\s]", ""));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_VERSION FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 1: {
                        inventoryActive = true;
                        keepAliveHandler.removeCallbacks(keepAliveTask);
                        keepAliveHandler.postDelayed(keepAliveTask, 4000);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_START_INVENTORY SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_START_INVENTORY FAIL");
                        }
                        break;
                    }
                    case 2: {
                        inventoryActive = false;
                        keepAliveHandler.removeCallbacks(keepAliveTask);
                        DebugLog.log(3, false, "PCP", " Keep-alive timer cancelled.");
                        int code = data[2] & 0xFF;
                        if (code == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY FAIL");
                        }
                        postMessage(0, 6, 0, Integer.toString(code));
                        break;
                    }
                    case 4: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.toInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setRfPower(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_POWER SUCCESS" + "::v = " + v);
                            setStoredText(Integer.toString(radioSettings.getRfPower() / 100));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_POWER FAIL" + "::resResult = " + cmdResult);
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 5: {
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_POWER SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_POWER FAIL" + "::resResult = " + cmdResult);
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 6: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.toInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setRfMode(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_MODE SUCCESS" + "::v = " + v);
                            setStoredText(Integer.toString(radioSettings.getRfMode()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_MODE FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 7: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_MODE SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_MODE FAIL::v = 0");
                        }
                        setStoredText(Integer.toString(v));
                        setState(0, getState2());
                        break;
                    }
                    case 8: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.toInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setTarget(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_TARGET SUCCESS" + "::v = " + v);
                            setStoredText(Integer.toString(radioSettings.getTarget()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_TARGET FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 9: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_TARGET SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_TARGET FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 10: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int resResult = data[2] & 0xFF;
                        int v1 = (data[3] & 0xFF);
                        int v2 = (data[4] & 0xFF);
                        int v3 = (data[5] & 0xFF);
                        if (resResult == 0) {
                            DebugLog.log(3, true, "PCP", " CODE_E710_GET_SINGULATION SUCCESS" + "::minQ = " + v1 + " ,startQ = " + v2 + " ,maxQ = " + v3);

                            switch (accessState.getCommand()) {
                                case 0x1A:
                                    radioSettings.setMinQ(v1);
                                    setStoredText(Integer.toString(radioSettings.getMinQ()));
                                    break;
                                case 0x1C:
                                    radioSettings.setMaxQ(v3);
                                    setStoredText(Integer.toString(radioSettings.getMaxQ()));
                                    break;
                                case 0x21:
                                    radioSettings.setStartQ(v2);
                                    setStoredText(Integer.toString(radioSettings.getStartQ()));
                                    break;
                            }
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_SINGULATION FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 11: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_SINGULATION SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_SINGULATION FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 12: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.toInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setToggle(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_TOGGLE SUCCESS" + "::v = " + v);
                            setStoredText(Integer.toString(radioSettings.getToggle()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_TOGGLE FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 13: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_TOGGLE SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_TOGGLE FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 14: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.toInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setDuty(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_DUTY" + "::v = " + v);
                            setStoredText(Integer.toString(radioSettings.getDuty()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_DUTY");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 15: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_DUTY SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_DUTY FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 16: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.toInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setDwell(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_DWELL SUCCESS" + "::v = " + v);
                            setStoredText(Integer.toString(radioSettings.getDwell()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_DWELL FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 17: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_DWELL SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_DWELL FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 18: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.toInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setAccessTimeout(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT SUCCESS" + "::v = " + v);
                            setStoredText(Integer.toString(radioSettings.getAccessTimeout()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 19: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 20: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.toInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setSession(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_SESSION SUCCESS" + "::v = " + v);
                            setStoredText(Integer.toString(radioSettings.getSession()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_SESSION FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 21: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_SESSION SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_SESSION FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 22: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.toInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setSelectFlag(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG SUCCESS" + "::v = " + v);
                            setStoredText(Integer.toString(radioSettings.getSelectFlag()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 23: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 25: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_SELECT SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_SELECT FAIL");
                        }
                        break;
                    }
                    case 26: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_CW_TEST_START SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_CW_TEST_START FAIL::v = 0");
                        }
                        postMessage(0, 63, v, null);
                        setState(0, getState2());
                        break;
                    }
                    case 27: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 28: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int resResult = data[2] & 0xFF;
                        if (resResult == 0) {
                            byte index = readData[0];
                            byte target = readData[1];
                            byte action = readData[2];
                            byte bank = readData[3];
                            int offset = ByteUtils2.toInt(readData, 7);
                            if (offset > 0 && bank == 1) {// EPC
                                offset = offset - 16;
                            }
                            offset = offset / 4;
                            byte ptrLen = readData[8];

                            int maskLen = dataLen - 10;
                            byte[] filter = new byte[maskLen];
                            System.arraycopy(readData, 10, filter, 0, maskLen);

                            String strSelectData = ByteUtils2.toHexString(filter);

                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM" + "::" + "index= " + index + " ,target=" + target + " ,action=" + action + " ,bank=" + bank + " ,startPos=" + offset + " ,cnt=" + ptrLen + " ,mask=" + (strSelectData != null ? strSelectData : "NO CRITERIA"));
                            if (ptrLen != 0) { // add
                                DebugLog.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::ADD CRITERIA::INDEX =" + index);
                                setListener(new PacketEvent(bank, strSelectData, offset, ptrLen, action));
                                setStoredText("1");
                            } else {
                                DebugLog.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::NO CRITERIA::INDEX =" + index);
                                setStoredText("0");
                            }
                        } else {
                            setStoredText(null);
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 29: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_SEL_PARM SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_SEL_PARM FAIL");
                        }
                        break;
                    }
                    case 30: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_REBOOT SUCCESS");
                            setStoredText(Integer.toString(0));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_REBOOT FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 32: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START SUCCESS");
                            setStoredText(Integer.toString(v));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START FAIL");
                            setStoredText(null);
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 33: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE SUCCESS");
                            setStoredText(Integer.toString(v));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE FAIL");
                            setStoredText(null);
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 34: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_FW_UPDATE_END SUCCESS");
                            setStoredText(Integer.toString(v));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_FW_UPDATE_END FAIL");
                            setStoredText(null);
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 35: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int v = ByteUtils2.toInt(readData, dataLen - 1);
                        if (v != -1) {
                            radioSettings.setRegion(v);
                        }
                        DebugLog.log(3, false, "PCP", " CODE_E710_GET_REGION" + "::v = " + v);
                        setStoredText(Integer.toString(radioSettings.getRegion()));
                        setState(0, getState2());
                        break;
                    }
                    case 36: {
                        int v = data[2] & 0xFF;
                        boolean connected = opened;
                        if (v == 0) {
                            if (!connected) {
                                postMessage(0, 22, 0, null);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_REGION SUCCESS");
                        } else {
                            if (!connected) {
                                postMessage(0, 22, -1, null);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_REGION FAIL::v = 0");
                        }
                        setStoredText(Integer.toString(v));
                        setState(0, getState2());
                        opened = false;
                        break;
                    }
                    case 37: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_READ SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_READ FAIL");
                        }
                        break;
                    }
                    case 38: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE FAIL");
                        }
                        break;
                    }
                    case 39: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK FAIL");
                        }
                        break;
                    }
                    case 40: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_KILL SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_KILL FAIL");
                        }
                        break;
                    }
                    case 44: {
                        byte[] readData = new byte[4];
                        System.arraycopy(data, 3, readData, 0, 4);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.getDword(readData, 3);
                            DebugLog.log(3, true, TAG, " CODE_E710_GET_TAG_FOCUS SUCCESS::v = " + radioSettings.getTagFocus());
                            setStoredText(Integer.toString(v));
                        } else {
                            DebugLog.log(3, true, TAG, " CODE_E710_GET_TAG_FOCUS FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 45: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_TAG_FOCUS SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_TAG_FOCUS FAIL");
                        }
                        setStoredText(Integer.toString(v));
                        setState(0, getState2());
                        break;
                    }
                    case 46: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " E710_GET_FAST_ID SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " E710_GET_FAST_ID FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 47: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_FAST_ID SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_FAST_ID FAIL");
                        }
                        break;
                    }
                    case 52: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_REMOVE_SELECT SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_REMOVE_SELECT FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 53: {
                        int currentState = getState2();
                        int resResult = data[2] & 0xFF;
                        if (resResult == 0) {
                            if (currentState == 512) {
                                DebugLog.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS SUCCESS");

                                int chCnt = Math.min(data[3] & 0xFF, Math.max(0, (nRFReceive - 4) / 4));
                                int totalChLen = chCnt * 4;
                                byte[] totalCh = new byte[totalChLen];
                                System.arraycopy(data, 4, totalCh, 0, totalCh.length);
                                byte[] tempCh = new byte[4];
                                int totalChIndex = 0;
                                int intCh = 0;
                                int result = 0;
                                for (int i = 0; i < chCnt; i++) {
                                    for (int j = 0; j < 4; j++) {
                                        tempCh[j] = totalCh[totalChIndex++];
                                    }
                                    intCh = ByteUtils2.getDword(tempCh, 3);
                                    DebugLog.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS" + "::intCh = " + intCh);
                                    if (intCh > 0) {
                                        // scale the channel value to six digits
                                        int ch_value_len = (int) (Math.log10(intCh) + 1);
                                        if (ch_value_len < 6) {
                                            if (ch_value_len == 5) {
                                                intCh = intCh * 10;
                                            } else if (ch_value_len == 4) {
                                                intCh = intCh * 100;
                                            } else if (ch_value_len == 3) {
                                                intCh = intCh * 1000;
                                            } else if (ch_value_len == 2) {
                                                intCh = intCh * 10000;
                                            } else if (ch_value_len == 1) {
                                                intCh = intCh * 100000;
                                            } else {
                                                DebugLog.log(3, true, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS" + "::Range error 1");
                                            }
                                        } else if (ch_value_len > 6) {
                                            int div = ch_value_len - 6;
                                            int tens = 10;
                                            for (int t = 0; t < div; t++) {
                                                result = intCh / tens;
                                                tens *= 10;
                                            }
                                            intCh = result;
                                        }
                                    } else {
                                        DebugLog.log(3, true, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS" + "::Range error 2");
                                    }
                                    String channel = Integer.toString(intCh);
                                    DebugLog.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS" + "::channel = " + channel);
                                    channelList.add(channel);
                                }
                            } else {
                                DebugLog.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS" + "::STATE CHANGED");
                            }
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 54: {
                        int currentState = getState2();
                        int resResult = data[2] & 0xFF;
                        if (resResult == 0) {
                            if (currentState == 512) {
                                DebugLog.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS SUCCESS");

                                int chCnt = Math.min(data[3] & 0xFF, Math.max(0, (nRFReceive - 4) / 4));
                                int totalChLen = chCnt * 4;
                                byte[] totalCh = new byte[totalChLen];
                                System.arraycopy(data, 4, totalCh, 0, totalCh.length);
                                byte[] tempCh = new byte[4];
                                int totalChIndex = 0;
                                int intCh = 0;
                                int result = 0;
                                for (int i = 0; i < chCnt; i++) {
                                    for (int j = 0; j < 4; j++) {
                                        tempCh[j] = totalCh[totalChIndex++];
                                    }
                                    intCh = ByteUtils2.getDword(tempCh, 3);
                                    DebugLog.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS" + "::intCh = " + intCh);
                                    if (intCh > 0) {
                                        // scale the channel value to six digits
                                        int ch_value_len = (int) (Math.log10(intCh) + 1);
                                        if (ch_value_len < 6) {
                                            if (ch_value_len == 5) {
                                                intCh = intCh * 10;
                                            } else if (ch_value_len == 4) {
                                                intCh = intCh * 100;
                                            } else if (ch_value_len == 3) {
                                                intCh = intCh * 1000;
                                            } else if (ch_value_len == 2) {
                                                intCh = intCh * 10000;
                                            } else if (ch_value_len == 1) {
                                                intCh = intCh * 100000;
                                            } else {
                                                DebugLog.log(3, true, "PCP", " CODE_E710_GET_ENABLE_CHANNELS" + "::Range error 1");
                                            }
                                        } else if (ch_value_len > 6) {
                                            int div = ch_value_len - 6;
                                            int tens = 10;
                                            for (int t = 0; t < div; t++) {
                                                result = intCh / tens;
                                                tens *= 10;
                                            }
                                            intCh = result;
                                        }
                                    } else {
                                        DebugLog.log(3, true, "PCP", " CODE_E710_GET_ENABLE_CHANNELS" + "::Range error 2");
                                    }
                                    String channel = Integer.toString(intCh);
                                    DebugLog.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS" + "::channel = " + channel);
                                    channelList.add(channel);
                                }
                            } else {
                                DebugLog.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS" + "::STATE CHANGED");
                            }
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 55: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            postMessage(0, 22, 0, null);
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS SUCCESS");
                        } else {
                            postMessage(0, 22, -1, null);
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS FAIL = " + v);
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 56: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_BLOCK_WRITE SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_BLOCK_WRITE FAIL");
                        }
                        break;
                    }
                    case 57: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_BLOCK_PERMAL_LOCK SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_BLOCK_PERMAL_LOCK FAIL");
                        }
                        break;
                    }
                    case 58: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_BLOCK_ERASE SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_BLOCK_ERASE FAIL");
                        }
                        break;
                    }
                    case 60: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.toInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setRfPowerLimit(v / 100);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT SUCCESS" + "::v = " + radioSettings.getRfPowerLimit());
                            setStoredText(Integer.toString(radioSettings.getRfPowerLimit()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 61: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT FAIL");
                        }
                        setStoredText(Integer.toString(v));
                        setState(0, getState2());
                        break;
                    }
                    case 62: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 FAIL = " + v);
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 68: {
                        if ((data[2] & 0xFF) == 0) {
                            setStoredText(Integer.toString(data[3] & 0xFF));
                        } else {
                            setStoredText(Integer.toString(data[2] & 0xFF));
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 69: {
                        setStoredText(Integer.toString(data[2] & 0xFF));
                        setState(0, getState2());
                        break;
                    }
                    case 72: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_ANT_PORT SUCCESS");
                            setStoredText(Integer.toString(ByteUtils2.toBitIndexes(data[3]).get(0)));
                        } else {
                            setStoredText(Integer.toString(toErrorCode(v)));
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_ANT_PORT FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 73: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_E710_SET_ANT_PORT SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_E710_SET_ANT_PORT FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 78: {
                        inventoryActive = true;
                        keepAliveHandler.removeCallbacks(keepAliveTask);
                        keepAliveHandler.postDelayed(keepAliveTask, 4000);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM FAIL");
                        }
                        break;
                    }
                    case 79: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_BULK SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_BULK FAIL");
                        }
                        break;
                    }
                    case 80: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_SWITCH_PRIVATE_MODE SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_SWITCH_PRIVATE_MODE FAIL");
                        }
                        break;
                    }
                    case 81: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_SWITCH_NORMAL_MODE SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_SWITCH_NORMAL_MODE FAIL");
                        }
                        break;
                    }
                    case 82: {
                        int dataLen = nRFReceive - 2;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 2, readData, 0, dataLen);
                        int resResult = data[2] & 0xFF;
                        if (resResult == 0) {
                            int v = ByteUtils2.bytesToShort(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setGen2xState(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_GEN2X_STATE SUCCESS" + "::v = " + v);
                            setStoredText(Integer.toString(radioSettings.getGen2xState()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_GEN2X_STATE FAIL");
                            setStoredText(Integer.toString(toErrorCode(resResult)));
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 83: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_GEN2X_STATE SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_GEN2X_STATE FAIL");
                        }
                        setStoredText(Integer.toString(toErrorCode(v)));
                        setState(0, getState2());
                        break;
                    }
                    case 84: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_START_INVENTORY_ENCODING SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_START_INVENTORY_ENCODING FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 85: {
                        byte seqid_array[] = new byte[2];
                        System.arraycopy(data, 3, seqid_array, 0, seqid_array.length);
                        int seqId_short = ByteUtils2.bytesToShort(seqid_array, 1);
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ADD_ENCODING_INFORMATION SUCCESS" + "::SEQ ID = " + seqId_short);
                            postMessage(0, 66, 0, Integer.toString(seqId_short));
                        } else {
                            int error = v;
                            if (v == 7) {
                                error = -42;
                            } else if (v == 8) {
                                error = -41;
                            } else if (v == 9) {
                                error = -40;
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_ADD_ENCODING_INFORMATION FAIL" + "::SEQ ID = " + seqId_short + " , Error = " + error);
                            postMessage(0, 66, error, Integer.toString(seqId_short));
                        }
                        break;
                    }
                    case 86: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY_ENCODING SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY_ENCODING FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 98: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        DebugLog.log(3, false, "PCP", "#####CODE_E710_GET_RF_MODE_EXPANSION::buffer#####");
                        ByteUtils2.printHex(data, data.length);
                        DebugLog.log(3, false, "PCP", "#####CODE_E710_GET_RF_MODE_EXPANSION::RFData#####");
                        ByteUtils2.printHex(readData, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.toInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setRfMode(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_MODE_EXPANSION SUCCESS" + "::v = " + v);
                            setStoredText(Integer.toString(radioSettings.getRfMode()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_MODE_EXPANSION FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 99: {
                        int v = data[2] & 0xFF;
                        DebugLog.log(3, false, "PCP", "#####CODE_E710_SET_RF_MODE_EXPANSION::buffer#####");
                        ByteUtils2.printHex(data, data.length);
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_MODE_EXPANSION SUCCESS");
                            setStoredText(Integer.toString(v));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_MODE_EXPANSION FAIL" + "::v = " + v);
                            setStoredText(Integer.toString(toErrorCode(v)));
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 100: {
                        DebugLog.log(3, false, "PCP", " //////////////// CODE_E710_GET_PKG_VERTION //////////////");
                        ByteUtils2.printHex(data, data.length);
                        int resResult = data[2] & 0xFF;
                        if (resResult == 0) {
                            byte[] readData = new byte[4];
                            System.arraycopy(data, 3, readData, 0, 4);
                            int v = ByteUtils2.getDword(readData, 3);
                            radioSettings.setPackageVersion(v);
                            DebugLog.log(3, true, TAG, " CODE_E710_GET_PKG_VERTION SUCCESS::v = " + radioSettings.getPackageVersion());
                            setStoredText(Integer.toString(v));
                        } else {
                            setStoredText(Integer.toString(1));
                            DebugLog.log(3, true, TAG, " CODE_E710_GET_PKG_VERTION FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 101: {
                        DebugLog.log(3, false, "PCP", " //////////////// CODE_E710_SET_PKG_VERTION //////////////");
                        ByteUtils2.printHex(data, data.length);
                        int resResult = data[2] & 0xFF;
                        if (resResult == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_PKG_VERTION SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_PKG_VERTION FAIL");
                        }
                        setStoredText(Integer.toString(resResult));
                        setState(0, getState2());
                        break;
                    }
                    case 108: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ENABLE_DUPLICATE_INVENTORY SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ENABLE_DUPLICATE_INVENTORY FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 109: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_DISABLE_DUPLICATE_INVENTORY SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_DISABLE_DUPLICATE_INVENTORY FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    default:
                        DebugLog.log(3, false, "PCP", " CODE DEFAULT");
                        setState(0, getState2());
                        break;
                }
                break;
            case 2: // report
                switch (cmdCode) {
                    case 3: {
                        if (inventoryActive) {
                            keepAliveHandler.removeCallbacks(keepAliveTask);
                            keepAliveHandler.postDelayed(keepAliveTask, 4000);
                        }
                        int dataLen = nRFReceive - 3;
                        byte[] spiData = new byte[dataLen];
                        System.arraycopy(data, 3, spiData, 0, spiData.length);
                        int epcLen = data[2] & 0xFF;
                        if (nRFReceive < epcLen + 15) {
                            DebugLog.log(3, true, "PCP", " CODE_E710_INVEN_DATA::Length error::epcLength = " + epcLen + " ,nRFReceive = " + nRFReceive);
                            break;
                        }
                        byte[] epcData = new byte[epcLen + 2];
                        System.arraycopy(data, 3, epcData, 0, epcData.length);
                        String tagCode = toHexString(epcData, reportFlag);
                        StringBuilder stringBuilder = new StringBuilder(tagCode);
                        int i = epcLen + 5 + 2;
                        double rssi = (short) ((data[i - 1] & 0xFF) << 8 | (data[i - 2] & 0xFF)) / 10.0;
                        if (rssiFilterEnabled && rssiLimit > rssi) {
                            DebugLog.log(3, false, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
                        } else {
                            if (radioSettings.getRssiOption() > 0) {
                                stringBuilder.append(";rssi:");
                                stringBuilder.append(rssi);
                            }
                            int tidLen = data[14 + epcLen] & 0xFF;
                            if (14 + epcLen + 1 + tidLen > nRFReceive) {
                                DebugLog.log(3, true, "PCP", " CODE_E710_INVEN_DATA::Length error::tidLength = " + tidLen + " ,nRFReceive = " + nRFReceive);
                                break;
                            }
                            if (tidLen != 0) {
                                byte[] tidData = new byte[tidLen];
                                System.arraycopy(data, (14 + epcLen + 1), tidData, 0, tidData.length);
                                stringBuilder.append("^custom=");
                                stringBuilder.append(getTIDPayload(tidData, 0, tidLen));
                                DebugLog.log(3, false, "PCP", " TIDData" + "::tidLength = " + tidLen + " ,tag = " + stringBuilder.toString());
                            }
                            if (epcDecodeEnabled) {
                                EPCData epcData2 = EPCConvert.getInstance().decode(stringBuilder.toString());
                                if (epcData2 != null) {
                                    if (!TextUtils.isEmpty(epcData2.getDecodeData())) {
                                        stringBuilder.append(";epcdc:");
                                        stringBuilder.append(epcData2.getDecodeData());
                                    }
                                }
                            }
                            if (reportDistance) {
                                postMessageDirect(0, 17, 0, ByteUtils2.rssiToDistance(rssi));
                            } else if (reportLocation) {
                                stringBuilder.append(";loc:");
                                stringBuilder.append(ByteUtils2.rssiToDistance(rssi));
                                postMessage(0, 5, 0, stringBuilder.toString());
                            } else {
                                if (reportPhase) {
                                    byte pha = (byte) (data[9 + epcLen] & 0xFF);
                                    stringBuilder.append(":pha:");
                                    stringBuilder.append(pha);
                                    DebugLog.log(3, false, "PCP", " CODE_E710_INVEN_DATA" + "::mIsPhase");
                                }
                                if (reportFrequency) {
                                    byte[] freq_array = new byte[4];
                                    System.arraycopy(data, 10 + epcLen, freq_array, 0, freq_array.length);
                                    int frequency = (freq_array[0] & 0xFF) + ((freq_array[1] & 0xFF) << 8) + ((freq_array[2] & 0xFF) << 16) + ((freq_array[3] & 0xFF) << 24);
                                    int zeroCount = (int) (Math.log10(frequency) + 1);
                                    int x = 10;
                                    if (zeroCount == 4) {
                                        x = 10;
                                    } else if (zeroCount == 5) {
                                        x = 100;
                                    } else if (zeroCount == 6) {
                                        x = 1000;
                                    }

                                    if (zeroCount >= 4) {
                                        stringBuilder.append(":freq:");
                                        accessCmdState = (new StringBuilder(String.format("%d.%d", frequency / x, frequency % x))).toString();
                                        stringBuilder.append(accessCmdState);
                                    }
                                }
                                postMessage(0, 5, 0, stringBuilder.toString());
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_INVEN_DATA" + "::epcLength = " + epcLen + " ,TAG = " + stringBuilder.toString());
                        }
                        break;
                    }
                    case 41: {
                        int currentState = getState2();

                        int value = toAccessCmdMsg(accessState.getCommand());
                        DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_REPORT" + "::state = " + currentState + " ,cmdMsg = " + value);
                        stopAccessCmdResponseThreadE710();
                        setState(0, getState2());
                        if (currentState == 4) {
                            int dataLen = nRFReceive - 3;
                            byte[] readData = new byte[dataLen];
                            System.arraycopy(data, 3, readData, 0, readData.length);
                            int resCode = data[2] & 0xFF;
                            if (resCode == 16) {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_READ_REPORT SUCCESS");
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < readData.length; i++) {
                                    stringBuilder.append(String.format("%02X", readData[i] & 0xFF));
                                }
                                postMessage(0, 7, 0, stringBuilder.toString());
                            } else {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_READ_REPORT FAIL");
                                postMessage(0, 7, resCode, null);
                            }
                        } else if (currentState == 8) {
                            int resCode = data[2] & 0xFF;
                            if (resCode == 16) {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT SUCCESS");
                                postMessage(0, value, 0, null);
                            } else {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT FAIL");
                                postMessage(0, value, resCode, null);
                            }
                        } else if (currentState == 16) {
                            int resCode = data[2] & 0xFF;
                            if (resCode == 16) {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT SUCCESS");
                                postMessage(0, 15, 0, null);
                            } else {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT FAIL");
                                postMessage(0, 15, resCode, null);
                            }
                        } else if (currentState == 32) {
                            int resCode = data[2] & 0xFF;
                            if (resCode == 16) {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT SUCCESS");
                                postMessage(0, 16, 0, null);
                            } else {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT FAIL");
                                postMessage(0, 16, resCode, null);
                            }
                        } else if (currentState == 64) {
                            int resCode = data[2] & 0xFF;
                            if (resCode == 16) {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT SUCCESS");
                                postMessage(0, 12, 0, null);
                            } else {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT FAIL");
                                postMessage(0, 12, resCode, null);
                            }
                        } else if (currentState == 128) {
                            int resCode = data[2] & 0xFF;
                            if (resCode == 16) {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT SUCCESS");
                                postMessage(0, 14, 0, null);
                            } else {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT FAIL");
                                postMessage(0, 14, resCode, null);
                            }
                        } else if (currentState == 256) {
                            int resCode = data[2] & 0xFF;
                            if (resCode == 16) {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT SUCCESS");
                                postMessage(0, 13, 0, null);
                            } else {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT FAIL");
                                postMessage(0, 13, resCode, null);
                            }
                        }
                        break;
                    }
                    case 63: {
                        int resCode = data[2] & 0xFF;
                        DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT error code = " + resCode);
                        int epcLen = data[3] & 0xFF;
                        if (nRFReceive < 4 + epcLen + 8 + 6 + 8) {
                            DebugLog.log(3, true, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::Length error::epcLength = " + epcLen + " ,nRFReceive = " + nRFReceive);
                            break;
                        }
                        byte[] epcData = new byte[epcLen];
                        System.arraycopy(data, 4, epcData, 0, epcData.length);
                        StringBuilder stringBuilder = new StringBuilder("epc:" + toHexString(epcData, false));
                        DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT" + "::EPC = " + stringBuilder);

                        byte[] tidData = new byte[8];
                        System.arraycopy(data, (4 + epcLen), tidData, 0, tidData.length);
                        stringBuilder.append(";tid:");
                        stringBuilder.append(ByteUtils2.toHexString(tidData));
                        DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT" + "::TID = " + stringBuilder);

                        byte[] authData = new byte[6];
                        System.arraycopy(data, (4 + epcLen) + 8, authData, 0, authData.length);
                        stringBuilder.append(";challenge:");
                        stringBuilder.append(ByteUtils2.toHexString(authData));
                        DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT" + "::AUTH = " + stringBuilder);

                        byte[] authResponse = new byte[8];
                        System.arraycopy(data, (4 + epcLen) + 8 + 6, authResponse, 0, authResponse.length);
                        stringBuilder.append(";response:");
                        stringBuilder.append(ByteUtils2.toHexString(authResponse));
                        DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT" + "::RESPONSE = " + stringBuilder);

                        postMessage(0, 56, 0, stringBuilder.toString());
                        break;
                    }
                    case 78: {
                        if (inventoryActive) {
                            keepAliveHandler.removeCallbacks(keepAliveTask);
                            keepAliveHandler.postDelayed(keepAliveTask, 4000);
                        }
                        int dataLen = nRFReceive - 3;
                        byte[] spiData = new byte[dataLen];
                        System.arraycopy(data, 3, spiData, 0, spiData.length);
                        int epcLen = data[2] & 0xFF;
                        if (nRFReceive < epcLen + 15) {
                            DebugLog.log(3, true, "PCP", " INVENTORY_CUSTOM_READ::Length error::epcLength = " + epcLen + " ,nRFReceive = " + nRFReceive);
                            break;
                        }
                        byte[] epcData = new byte[epcLen + 2];
                        System.arraycopy(data, 3, epcData, 0, epcData.length);
                        String tagCode = toHexString(epcData, reportFlag);
                        StringBuilder stringBuilder = new StringBuilder(tagCode);
                        int i = epcLen + 5 + 2;
                        double rssi = (short) ((data[i - 1] & 0xFF) << 8 | (data[i - 2] & 0xFF)) / 10.0;
                        if (rssiFilterEnabled && rssiLimit > rssi) {
                            DebugLog.log(3, true, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
                        } else {
                            if (radioSettings.getRssiOption() > 0) {
                                stringBuilder.append(";rssi:");
                                stringBuilder.append(rssi);
                            }
                            int tidLen = data[14 + epcLen] & 0xFF;
                            if (14 + epcLen + 1 + tidLen > nRFReceive) {
                                DebugLog.log(3, true, "PCP", " INVENTORY_CUSTOM_READ::Length error::tidLength = " + tidLen + " ,nRFReceive = " + nRFReceive);
                                break;
                            }
                            if (tidLen != 0) {
                                byte[] tidData = new byte[tidLen];
                                System.arraycopy(data, (14 + epcLen + 1), tidData, 0, tidData.length);
                                stringBuilder.append("^custom=");
                                stringBuilder.append(getTIDPayload(tidData, 0, tidLen));
                                DebugLog.log(3, false, "PCP", " tidData" + "::tidLength = " + tidLen + " ,tag = " + stringBuilder.toString());
                            }
                            if (epcDecodeEnabled) {
                                EPCData epcData2 = EPCConvert.getInstance().decode(stringBuilder.toString());
                                if (epcData2 != null) {
                                    if (!TextUtils.isEmpty(epcData2.getDecodeData())) {
                                        stringBuilder.append(";epcdc:");
                                        stringBuilder.append(epcData2.getDecodeData());
                                    }
                                }
                            }
                            if (reportDistance) {
                                postMessageDirect(0, 17, 0, ByteUtils2.rssiToDistance(rssi));
                            } else if (reportLocation) {
                                stringBuilder.append(";loc:");
                                stringBuilder.append(ByteUtils2.rssiToDistance(rssi));
                                postMessage(0, 5, 0, stringBuilder.toString());
                            } else {
                                if (reportPhase) {
                                    byte pha = (byte) (data[9 + epcLen] & 0xFF);
                                    stringBuilder.append(":pha:");
                                    stringBuilder.append(pha);
                                    DebugLog.log(3, false, "PCP", " CODE_E710_INVEN_DATA" + "::mIsPhase");
                                }
                                if (reportFrequency) {
                                    byte[] freq_array = new byte[4];
                                    System.arraycopy(data, 10 + epcLen, freq_array, 0, freq_array.length);
                                    int frequency = (freq_array[0] & 0xFF) + ((freq_array[1] & 0xFF) << 8) + ((freq_array[2] & 0xFF) << 16) + ((freq_array[3] & 0xFF) << 24);
                                    int zeroCount = (int) (Math.log10(frequency) + 1);
                                    int x = 10;
                                    if (zeroCount == 4) {
                                        x = 10;
                                    } else if (zeroCount == 5) {
                                        x = 100;
                                    } else if (zeroCount == 6) {
                                        x = 1000;
                                    }

                                    if (zeroCount >= 4) {
                                        stringBuilder.append(":freq:");
                                        accessCmdState = (new StringBuilder(String.format("%d.%d", frequency / x, frequency % x))).toString();
                                        stringBuilder.append(accessCmdState);
                                    }
                                }
                                postMessage(0, 18, 0, stringBuilder.toString());
                            }
                            DebugLog.log(3, false, "PCP", " INVENTORY_CUSTOM_READ::TAG = " + stringBuilder.toString());
                        }
                        break;
                    }
                    case 87: {
                        int dataLen = nRFReceive - 2;
                        byte[] spiData = new byte[dataLen];
                        System.arraycopy(data, 2, spiData, 0, spiData.length);
                        DebugLog.log(3, true, TAG, " analyzeRFE710::nRFReceive = " + nRFReceive + " ,pos = " + 2);
                        ByteUtils2.printHex(spiData, spiData.length);
                        int epcLen = spiData[0] & 0xFF;
                        if (spiData.length < epcLen + 13) {
                            DebugLog.log(3, true, "PCP", " CODE_E710_ENCODING_INVENTORY_DATA::Length error::epcLength = " + epcLen + " ,nRFReceive = " + nRFReceive);
                            break;
                        }
                        byte[] epcData = new byte[epcLen + 2];
                        System.arraycopy(spiData, 1, epcData, 0, epcData.length);
                        String tagCode = toHexString(epcData, reportFlag);
                        StringBuilder stringBuilder = new StringBuilder(tagCode);
                        DebugLog.log(3, false, "PCP", "EPC = " + stringBuilder);
                        int i = epcLen + 3 + 2;
                        double rssi = (short) ((spiData[i - 1] & 0xFF) << 8 | (spiData[i - 2] & 0xFF)) / 10.0;
                        if (rssiFilterEnabled && rssiLimit > rssi) {
                            DebugLog.log(3, true, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
                        } else {
                            if (radioSettings.getRssiOption() > 0) {
                                stringBuilder.append(";rssi:");
                                stringBuilder.append(rssi);
                            }
                            DebugLog.log(3, false, "PCP", "EPC;RSSI = " + stringBuilder);

                            // phase byte, then 4 frequency bytes, then the TID length
                            int phaseIndex = i + 2;
                            int freqIndex = phaseIndex + 1;
                            int tidIndex = freqIndex + 4;
                            int tidLen = spiData[tidIndex] & 0xFF;
                            if (tidIndex + 1 + tidLen > spiData.length) {
                                DebugLog.log(3, true, "PCP", " CODE_E710_ENCODING_INVENTORY_DATA::Length error::TIDLength = " + tidLen + " ,nRFReceive = " + nRFReceive);
                                break;
                            }
                            if (tidLen != 0) {
                                byte[] tidData = new byte[tidLen];
                                System.arraycopy(spiData, tidIndex + 1, tidData, 0, tidData.length);
                                stringBuilder.append("^custom=");
                                stringBuilder.append(getTIDPayload(tidData, 0, tidLen));
                                DebugLog.log(3, false, "PCP", " TIDValue" + "::TIDLength = " + tidLen + " ,tag = " + stringBuilder.toString());
                            }
                            if (epcDecodeEnabled) {
                                EPCData epcData2 = EPCConvert.getInstance().decode(stringBuilder.toString());
                                if (epcData2 != null) {
                                    if (!TextUtils.isEmpty(epcData2.getDecodeData())) {
                                        stringBuilder.append(";epcdc:");
                                        stringBuilder.append(epcData2.getDecodeData());
                                    }
                                }
                            }
                            if (reportDistance) {
                                postMessageDirect(0, 17, 0, ByteUtils2.rssiToDistance(rssi));
                            } else if (reportLocation) {
                                stringBuilder.append(";loc:");
                                stringBuilder.append(ByteUtils2.rssiToDistance(rssi));
                                postMessage(0, 5, 0, stringBuilder.toString());
                            } else {
                                if (reportPhase) {
                                    byte pha = (byte) (spiData[phaseIndex] & 0xFF);
                                    stringBuilder.append(":pha:");
                                    stringBuilder.append(pha);
                                    DebugLog.log(3, false, "PCP", " CODE_E710_ENCODING_INVENTORY_DATA" + "::mIsPhase");
                                }
                                if (reportFrequency) {
                                    byte[] freq_array = new byte[4];
                                    System.arraycopy(spiData, freqIndex, freq_array, 0, freq_array.length);
                                    int frequency = (freq_array[0] & 0xFF) + ((freq_array[1] & 0xFF) << 8) + ((freq_array[2] & 0xFF) << 16) + ((freq_array[3] & 0xFF) << 24);
                                    int zeroCount = (int) (Math.log10(frequency) + 1);
                                    int x = 10;
                                    if (zeroCount == 4) {
                                        x = 10;
                                    } else if (zeroCount == 5) {
                                        x = 100;
                                    } else if (zeroCount == 6) {
                                        x = 1000;
                                    }

                                    if (zeroCount >= 4) {
                                        stringBuilder.append(":freq:");
                                        accessCmdState = (new StringBuilder(String.format("%d.%d", frequency / x, frequency % x))).toString();
                                        stringBuilder.append(accessCmdState);
                                    }
                                }

                                if (tidIndex + 1 + tidLen + 1 > spiData.length) {
                                    DebugLog.log(3, true, "PCP", " CODE_E710_ENCODING_INVENTORY_DATA::Length error::nRFReceive = " + nRFReceive);
                                    break;
                                }
                                byte[] antData = new byte[1];
                                System.arraycopy(spiData, tidIndex + 1 + tidLen, antData, 0, antData.length);
                                stringBuilder.append(";antid:");
                                stringBuilder.append((byte) (antData[0] & 0xFF));

                                postMessage(0, 64, 0, stringBuilder.toString());
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_ENCODING_INVENTORY_DATA" + "::epcLength = " + epcLen + " ,TAG = " + stringBuilder.toString());
                        }
                        break;
                    }
                    case 88: {
                        int dataLen = nRFReceive - 2;
                        byte[] resData = new byte[dataLen];
                        System.arraycopy(data, 2, resData, 0, resData.length);
                        int seqId_short = ByteUtils2.bytesToShort(resData, dataLen - 2);
                        int v = resData[2] & 0xFF;
                        if (v == 16) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_BULK_ENCODING_REPORT SUCCESS" + "::SEQ ID = " + seqId_short);
                            postMessage(0, 65, 0, Integer.toString(seqId_short));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_BULK_ENCODING_REPORT FAIL" + "::SEQ ID = " + seqId_short);
                            postMessage(0, 65, v, Integer.toString(seqId_short));
                        }
                        break;
                    }
                    case 240: {
                        if (inventoryActive) {
                            keepAliveHandler.removeCallbacks(keepAliveTask);
                            keepAliveHandler.post(keepAliveTask);
                        }
                        DebugLog.log(3, false, "PCP", " CODE_E710_ALIVE_REPORT");
                        break;
                    }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return 0;
    }


    /**
     * Because it is static, one monitor is shared by every instance.
     */
    protected static final Object lock = new Object();

    private Thread readThread;

    private AccessCmdResponseThreadE710 accessThread;

    int channelTarget;
    int channelIdx;
    int channel;
    String channelDouble;
    int status = 0;
    protected int resultCode;

    protected boolean enableSelectionE710(boolean isEnable, int pulseOff) {

        Logger.log(3, false, TAG, "enableSelectionE710");
        int enableOrDisable = 0;
        if(isEnable) {
            enableOrDisable =1;
        }
        // The header is followed by the on/off value (1 or 0) as four bytes at 2..5.
        byte[] bData = new byte[6];
        // Header
        bData[0]=(byte)0x00;    // N/A	        N/A
        bData[1]=(byte)0x19;	// Command Code	        Enable selection
        // DATA1 ~ 2
        byte[] bOnOff = ByteUtils2.intToBytes(enableOrDisable);
        System.arraycopy(bOnOff, 0, bData, 0+2, bOnOff.length);

        // This returns true only when sendData reports a positive count.
        return sendPayload(bData) > 0;
    }

    protected String getRegSettingInternalE710(byte address) {

        Logger.log(3, false, TAG, "indyGetRegSettingInternalE710");
        String ret = null;
        if (!isAvailable()) {
            return ret;
        }
        // setState(512, 0) is set before sending. A write count of 0 or less calls setState(0,
        // getState2()) and returns null.
        setState(512, 0);

        int writeCount = sendPayload(new byte[] {
                (byte) 0x00,    // N/A              N/A
                (byte) 0x1C,    // Command Code     Get_Reg_Setting
                (byte)address   // DATA1            Address
        });

        if (writeCount <= 0) {
            ret = null;
            setState(0, getState2());
            return ret;
        }

        startIndySettingResponseThread(0);
        Logger.log(3, false, TAG, "end indyGetRegSettingInternalE710");
        if (getStoredText() == null) {
            Logger.log(3, true, TAG, "indyGetRegSettingInternalE710::getResultString is NULL!!!");
            return null;
        }
        ret = getStoredText();
        return ret;
    }

    private SelectionCriterias readSelectionSettingE710() {

        SelectionCriterias _selection = new SelectionCriterias();
        // Read the selection register of each address
        String mRegSetting;
        final byte addrBase = 0x00;
        final byte addrSelectionBlockCount = 8;
        // Addresses 0 to 7 are queried one at a time. "1" adds the listener's criterion, "0" means
        // none, null means the query failed, and any other reply is passed over without a log
        // line.
        for (int nIdx = 0; nIdx < addrSelectionBlockCount; ++nIdx) {
            byte addr = (byte)(addrBase + nIdx);
            mRegSetting = getRegSettingInternalE710(addr);
            if(mRegSetting != null && mRegSetting.equals("1")) {   // Get a Selection Info(Enable)
                // Add Selection Info at List
                PacketEvent tempEvent = getListener();
                if(tempEvent != null) {
                    try {
                        Logger.log(3, true, TAG, "ADD CRITERIA TO LIST::type = "
                                + tempEvent.getType() + " ,mask = " + tempEvent.getMask() + " ,startPos = "
                                + tempEvent.getStartPos() + " ,length = " + tempEvent.getLength() + " ,action = " + tempEvent.getAction());
                        // A StringIndexOutOfBoundsException while building the criterion is
                        // swallowed, so that address is dropped and the loop goes on.
                        _selection.makeCriteriaSilent(tempEvent.getType(),
                                tempEvent.getMask(),
                                tempEvent.getStartPos(),
                                tempEvent.getLength(),
                                tempEvent.getAction());
                    } catch (StringIndexOutOfBoundsException e) {
                    }
                } else
                    Logger.log(3, true, TAG, "CRITERIA is NULL");
            } else if(mRegSetting != null && mRegSetting.equals("0")) {    // Get a Selection Info(Disable)
                Logger.log(3, true, TAG, "SUCCESS BUT NO CRITERIA");
            } else if(mRegSetting == null) {
                Logger.log(3, true, TAG, "GET SELECTION FAILED");
            }
        }
        return _selection;
    }

    private int applySelectionE710() {
        int nRet = 1;
        // With no criteria nothing is sent and 1 is returned. Otherwise the result is that of the
        // last sendData only, so an earlier failed send is not reported.
        if (selection != null && selection.getCriteria() != null && selection.getCriteria().size() > 0) {
            // Addresses restart at 0 on every call. readSelectionSettingE710 reads back addresses
            // 0 to 7 only.
            int nIdxE710 = 0;

            for (SelectionCriterias.Criteria crt : selection.getCriteria()) {

                Logger.log(3, true, TAG, "setSelection::idx = " + nIdxE710 + " ,action = " + crt.getAction()
                        + " ,type = " + crt.getMemType() + " ,startPos = " + crt.getStartPos()
                        + " ,length = " + (int) crt.getLengthBit() + " ,bit cnt = " + (int) crt.getMaskBitCount()
                        + " ,mask = " + crt.getMask());

                byte[] bMask = ByteUtils2.hexToBytes(crt.getMask());    // string data to byte[]
                // Twelve fixed bytes precede the mask: header 2, address, 0x04, action, bank,
                // start position at 6..9, mask bit length and a zero byte. A mask "ABCD" gives a
                // 14-byte packet.
                byte[] bData = new byte[bMask.length + 12];
                // Header
                bData[0] = (byte) 0x00;    // N/A              N/A
                bData[1] = (byte) 0x1D;	// Command Code     Selection
                // DATA1: 2Byte
                bData[2] = (byte) nIdxE710;    // Address
                bData[3] = 0x04;
                // DATA2
                bData[4] = (byte) crt.getAction();        // Action
                // DATA3
                bData[5] = (byte) crt.getMemType();    // Bank
                // DATA4
                byte[] bStartDataPos = ByteUtils2.intToBytes(crt.getStartPos());
                System.arraycopy(bStartDataPos, 0, bData, 6, bStartDataPos.length);
                // DATA5
                bData[10] = (byte) crt.getSelectMaskLengthBit();    // Mask Bit Length:2byte
                bData[11] = (byte) 0x00;                // ignored
                // DATA6- Mask
                System.arraycopy(bMask, 0, bData, 12, bMask.length);
                nRet = sendPayload(bData);
                nIdxE710++;
            }
        }
        return nRet;
    }

    private int removeSelectionE710() {
        Logger.log(3, false, TAG, "removeSelection");
        // The local list is emptied before the clear command is sent, so it is empty even if
        // sendData fails.
        if(selection != null)
            selection.getCriteria().clear();

        return sendPayload(new byte[] {
                (byte) 0x00,    // N/A              N/A
                (byte) 0x34,    // Command Code     Clear Selection Filter(RFID filter)
        });
    }

    protected int indyInventoryE710(boolean isRepeat,boolean isReport,boolean isBeep,boolean readCount,boolean isLatency,boolean isCircular) {
        Logger.log(3, false, TAG, "indyInventoryE710 2");
        if (!isAvailable()) {
            return -1;
        }

        // setState(0, getState2()) runs before resetIgnoreAbort and setState(2, 0). readThread
        // must be a non-null SerialReadThread, since it is cast without a check.
        setState(0, getState2());
        ((SerialReadThread)readThread).resetIgnoreAbort();
        setState(2, 0);
        accessState.reset();
        accessState.setCommand(18);
        // The flags are stored before the send. This overload leaves timedMode false.
        sessionFlag = isRepeat;
        reportFlag = isReport;
        beepFlag = isBeep;
        readCountFlag = readCount;
        latencyFlag = isLatency;
        circularFlag = isCircular;
        timedMode = false;
        receiveBuffer.reset();
        sendPayload(new byte[] {
                (byte) 0x00,    // N/A              N/A						N/A
                (byte) 0x01,    // Command Code     Start Inventory
                (isRepeat? (byte) 0x01:(byte) 0x00)    // Session                 0: Single Inv, 1: Continuous Inv
        });
        // This returns 0 whatever sendData returns; only a failed isAvailable() gives -1.
        return 0;
    }
    protected int indyInventoryEncodingE710(boolean isRepeat, boolean isReport, boolean isBeep, boolean readCount, boolean isLatency, boolean isCircular) {
        Logger.log(3, true, TAG, "indyInventoryEncodingE710");
        if (!isAvailable()) {
            return -1;
        }
        setState(0, getState2());
        ((SerialReadThread)readThread).resetIgnoreAbort();
        setState(2, 0);
        accessState.reset();
        accessState.setCommand(18);

        sessionFlag = isRepeat;
        reportFlag = isReport;
        beepFlag = isBeep;
        readCountFlag = readCount;
        latencyFlag = isLatency;
        circularFlag = isCircular;
        timedMode = false;

        receiveBuffer.reset();
        // 0x54 is sent with no session byte, so isRepeat only reaches sessionFlag.
        sendPayload(new byte[]{
                (byte) 0x00,    // N/A              N/A						N/A
                (byte) 0x54    // Additional APIs for Encode/Decode
        });
        return 0;

    }

    protected int stopEncodingE710() {
        Logger.log(3, false, TAG, "indyStopEncodingE710::GetState() = " + getState2());
        if(!isAvailable())	return -1;
        // Only states 0, 1 and 2 from getState2 are accepted. Any other returns -11 without
        // sending.
        if (getState2() != 2 && getState2() != 0 && getState2() != 1) {
            return -11;
        }

        // accessState is created here if absent. The start and access paths call
        // accessState.reset() directly and rely on it existing.
        if (accessState == null) {
            accessState = new CommandState();
        }
        accessState.reset();
        accessState.setCommand(1);
        setState(0, getState2());
        if (readThread != null) ((SerialReadThread)readThread).clearCollections();
        sendPayload(new byte[] {
                (byte) 0x00,    // N/A              N/A
                (byte) 0x56,    // Command Code     Stop Inventory
        });
        return 0;
    }

    protected int indyInventoryE710(boolean isRepeat,boolean isReport,int timeout) {
        Logger.log(3, false, TAG, "indyInventoryE710 3");
        if (!isAvailable()) {
            return -1;
        }

        setState(0, getState2());
        ((SerialReadThread)readThread).resetIgnoreAbort();
        setState(2, 0);
        accessState.reset();
        accessState.setCommand(18);

        sessionFlag = isRepeat;
        reportFlag = isReport;
        // The timed variant forces the four optional flags off and sets timedMode with timeoutMs
        // taken from timeout.
        beepFlag = false;
        readCountFlag = false;
        latencyFlag = false;
        circularFlag = false;
        timedMode = true;
        timeoutMs = timeout;
        int session = 0x00;
        if (isRepeat) {
            session = 0x01;
        }
        receiveBuffer.reset();
        sendPayload(new byte[] {
                (byte) 0x00,    // N/A              N/A						N/A
                (byte) 0x01,    // Command Code     Start Inventory
                (byte) session  // Session          0: Single Inv, 1: Continuous Inv
        });
        return 0;
    }

    protected int indyStop() {
        Logger.log(3, false, TAG, "indyStopE710::GetState() = " + getState2());
        if(!isAvailable())	return -1;
        if (getState2() != 2 && getState2() != 0 && getState2() != 1) {
            return -11;
        }

        if (accessState == null) {
            accessState = new CommandState();
        }
        accessState.reset();
        accessState.setCommand(1);
        setState(0, getState2());
        if (readThread != null) ((SerialReadThread)readThread).clearCollections();
        sendPayload(new byte[] {
                (byte) 0x00,    // N/A              N/A
                (byte) 0x02,    // Command Code     Stop Inventory
        });
        return 0;
    }
    protected boolean indyEnableFastIDE710(boolean isEnable) {

        Logger.log(3, false, TAG, "enableFastIDE710");
        int enableOrDisable = 0;
        if(isEnable) {
            enableOrDisable =1;
        }
        // The layout is the same as enableSelectionE710: the 1 or 0 value goes at 2..5.
        byte[] bData = new byte[6];
        // Header
        bData[0]=(byte)(0x00);    // N/A	        N/A
        bData[1]=(byte)0x2F;	// Command Code	        Enable FastID
        // DATA1 ~ 2
        byte[] bOnOff = ByteUtils2.intToBytes(enableOrDisable);
        System.arraycopy(bOnOff, 0, bData, 0+2, bOnOff.length);

        return (sendPayload(bData) > 0);
    }

    protected boolean enableCustomE710(int PEpcCount, int CrcPcEpcCount, int TID, String TIDPatten) {

        Logger.log(3, false, TAG, "enableCustomE710");
        boolean bRet = false;

        int tidPattern = ByteUtils2.hexToInt(TIDPatten);

        // The layout is header 2 and three count bytes masked to eight bits, followed by the TID
        // pattern parsed from hex at 5..8.
        byte[] bData = new byte[9];
        // Header
        byte[] bTmp = ByteUtils2.intToBytes(tidPattern);
        bData[0]=(byte)0x00;    // N/A              N/A
        bData[1]=(byte)0x4D;	// Command Code     Enable Custom
        bData[2]=(byte)(PEpcCount&0xFF);
        bData[3]=(byte)(CrcPcEpcCount&0xFF);
        bData[4]=(byte)(TID&0xFF);
        // DATA
        System.arraycopy(bTmp, 0, bData, 5, bTmp.length);

        int ret = sendPayload(bData);
        Logger.log(3, true, TAG, "enableCustomE710::ret = "+ret);
        bRet = (ret > 0);

        return bRet;
    }

    protected int indyInventoryCustomReadE710(int BankCode, int bankOffset, int offCount, String password) {

        Logger.log(3, false, TAG, "indyInventoryCustomReadE710");

        if(!isAvailable())	return -1;
        // Bank, offset, count and password go into channelTarget, channelIdx, channel and
        // channelDouble. The session byte sent is always 0x01.
        channelTarget = BankCode;
        channelIdx = bankOffset;
        channel = offCount;
        channelDouble = password;
        beepFlag = false;
        readCountFlag = false;
        latencyFlag = false;
        circularFlag = false;
        timedMode = false;
        setState(0, 13238271);
        setState(1, 0);
        receiveBuffer.reset();
        accessState.reset();
        accessState.setCommand(47);
        ((SerialReadThread)readThread).clearCollections();
        receiveBuffer.reset();
        sendPayload(new byte[] {
                (byte) 0x00,    // N/A              N/A
                (byte) 0x01,    // Command Code     Start Inventory
                (byte) 0x01     // Session          Continuous Inv
        });
        return 0;
    }

    protected int indyReadTagE710(int Bank, int READ_offset, int READ_length, String READ_butPass) {

        Logger.log(3, false, TAG, "indyReadE710");
        if(!isAvailable())	return -1;
        setState(0, getState2());
        setState(4, 0);
        receiveBuffer.reset();
        accessState.reset();
        accessState.setCommand(13);
        int pwdVal = ByteUtils2.hexToInt(READ_butPass);
        // The layout is header 2, bank at 2, offset at 3..6, word length at 7 and password at
        // 8..11. The fixed positions assume intToBytes gives four bytes.
        byte[] bData = new byte[12];
        byte[] bROffset = ByteUtils2.intToBytes(READ_offset);

        byte[] bPassword =  ByteUtils2.intToBytes(pwdVal);

        bData[0]=(byte)0x00;	// N/A				N/A
        bData[1]=(byte)0x25;	// Command Code		Read to a single tag
        // BANK-1
        bData[2]=(byte)(Bank&0xFF);
        // OFFSET-4
        System.arraycopy(bROffset, 0, bData, 3, bROffset.length);
        // WORD LENGTH-1
        bData[7]=(byte)(READ_length&0xFF);
        // PASSWORD-4
        System.arraycopy(bPassword, 0, bData, 8, bPassword.length);
        sendPayload(bData);	// output data
        startAccessCmdResponseThreadE710(0);

        return 0;
    }


    protected int indyWriteE710(String pwdNew, String pwd, int isPremanent, int wByteOffset,
                                int wWordLength, String mask, int writeType) {

        Logger.log(3, true, TAG, "indyWriteE710 3");

        if(!isAvailable())	return -1;

        if(pwdNew == null || pwd == null){
            Logger.log(3, true, TAG, "Access Pwd is null!");
            return -1;
        }

        // writeType 82 needs a new password other than "00000000" and a mask (-4 if null). 83
        // needs an old password other than "00000000".
        if(writeType == 82){
            if(pwdNew.equals("00000000")){
                Logger.log(3, true, TAG, "ACCESS_SWITCH_PRIVATE_MODE::It should be New-Password is Non zero!");
                return -1;
            }

            if(mask == null){
                Logger.log(3, true, TAG, "ACCESS_SWITCH_PRIVATE_MODE::mask is null");
                return -4;
            }
        }
        else{
            if(writeType == 83 && pwd.equals("00000000")){
                Logger.log(3, true, TAG, "ACCESS_SWITCH_NORMAL_MODE::It should be Old-Password is Non zero!");
                return -1;
            }
        }

        if(mask != null){
            // The limits come from the mask's character count. A 10-character mask allows
            // wByteOffset up to 54 and wWordLength up to 40. These checks are skipped when mask is
            // null, which every writeType except 82 allows.
            if(wByteOffset > 64 - mask.length()){
                return -5;
            }
            if(wWordLength > mask.length() * 4){
                return -6;
            }
        }

        // Negative values pass the mask checks above, so they are rejected here with -5.
        if(wByteOffset < 0 || wWordLength < 0)	return -5;


        // The offset is multiplied by 4, and 16 is added when permanent. For example, wByteOffset
        // 3 gives 12, or 28 with isPremanent 1. Only the low eight bits are sent.
        int offsetAddInt = wByteOffset*4;

        if( isPremanent == 1 ) offsetAddInt += 16;	// 0x0010
        receiveBuffer.reset();
        accessState.reset();
        accessState.setCommand(writeType);

        setState(0, getState2());
        setState(8, 0);

        byte[] PwdByte = ByteUtils2.intToBytes(ByteUtils2.hexToInt(pwd));
        byte[] PwdByteNew = ByteUtils2.intToBytes(ByteUtils2.hexToInt(pwdNew));
        byte[] sendByte = null;
        byte[] maskByte = null;

        if(writeType == 82){
            Logger.log(3, true, TAG, "indyWriteE710 3::ACCESS_SWITCH_PRIVATE_MODE");

            maskByte = ByteUtils2.hexToBytes(mask);
            // With four-byte passwords the size is 2+4+4+3 plus the mask, so mask "AABB" gives 15
            // bytes.
            sendByte = new byte[2 +                     // N/A						N/A
                    PwdByteNew.length +  //****NEW Pwd  For Private Mode****
                    PwdByte.length +     //****To enter Private Mode****
                    1 + 							// NEW BankNumber
                    1 + 							// NEW Bit Offset
                    1 + 							// NEW Wordlength
                    maskByte.length];
        }
        else {
            if(writeType == 83){
                Logger.log(3, true, TAG, "indyWriteE710 3::ACCESS_SWITCH_NORMAL_MODE");

                // The layout is header 2, the new password, then the old password: 10 bytes with
                // four-byte passwords.
                sendByte = new byte[2 +                     // N/A						N/A
                        PwdByteNew.length +  //****NEW PWD****
                        PwdByte.length];  //****To enter Private Mode****
            }
            else{
                Logger.log(3, true, TAG, "indyWriteE710 3::ERROR");
            }
        }

        int nIdxE710 = 0;

        if(writeType == 82) {
            sendByte[0] = (byte) 0x00;    // N/A						N/A
            sendByte[1] = (byte) 0x50;    // CommandCode				Switch to Private Mode
            //****NEW PASSWORD****
            System.arraycopy(PwdByteNew, 0, sendByte, 2 + nIdxE710, PwdByteNew.length);
            nIdxE710 += PwdByteNew.length;

            //****PASSWORD To enter Private Mode****
            System.arraycopy(PwdByte, 0, sendByte, 2 + nIdxE710, PwdByte.length);
            nIdxE710 += PwdByte.length;

            //****New Bank Number || New Bit Offset || New Word length****
            sendByte[2 + nIdxE710] = (byte) (isPremanent & 0xFF);


            sendByte[2 + nIdxE710 + 1] = (byte) (offsetAddInt & 0xFF);
            sendByte[2 + nIdxE710 + 2] = (byte) (wWordLength & 0xFF);

            System.arraycopy(maskByte, 0, sendByte, 2 + nIdxE710 + 3, maskByte.length);

        }
        else if(writeType == 83){
            sendByte[0] = (byte) 0x00;                // N/A						N/A
            sendByte[1] = (byte) 0x51;                // CommandCode				Switch to Normal Mode

            //****NEW PASSWORD****
            System.arraycopy(PwdByteNew, 0, sendByte, 2 + nIdxE710, PwdByteNew.length);
            nIdxE710+=PwdByteNew.length;

            //****PASSWORD To enter Private Mode****
            System.arraycopy(PwdByte, 0, sendByte, 2 + nIdxE710, PwdByte.length);
        }

        sendPayload(sendByte);
        startAccessCmdResponseThreadE710(0);

        return 0;
    }

    protected int indyWriteE710(int firstBank, String firstBankData, int secondBank, String secondBankData, int thirdBank, String thirdBankData, String pwd, int isPermanent, int wByteOffset, int wWordLength, String mask, int writeType) {
        Logger.log(3, false, TAG, "indyWriteE710 2");

        if(!isAvailable())	return -1;

        if(mask == null){
            Logger.log(3, true, TAG, "indyWriteE710 2::mask is null");
            return -4;
        }

        // A 10-character mask caps wByteOffset at 54 and wWordLength at 40. mask.length() counts
        // the text as given, spaces included.
        if(wByteOffset > 64 - mask.length()){
            return -5;
        }

        if(wWordLength > mask.length() * 4){
            return -6;
        }

        if(wByteOffset < 0 || wWordLength < 0)	return -5;


        // This uses the same rule as the other overload: wByteOffset 3 becomes 12, or 28 when
        // isPermanent is 1, and only the low byte reaches the packet.
        int offsetAddInt = wByteOffset*4;

        if( isPermanent == 1 ) offsetAddInt += 16;	// 0x0010
        receiveBuffer.reset();
        accessState.reset();
        accessState.setCommand(writeType);

        setState(0, getState2());
        setState(8, 0);

        String bankData;
        int totalLength;

        // First bank: data, length and bank value
        byte[] firstBankDataByte;
        byte firstBankLen;
        byte firstBankValue;
        // replaceAll strips spaces before the length test. Null, empty or all-space data leaves
        // that bank's length and bank bytes at zero and copies no data. The same applies to the
        // second and third banks.
        if (firstBankData != null && (bankData = firstBankData.replaceAll(" ", "")).length() > 0) {
            firstBankDataByte = ByteUtils2.hexToBytes(bankData);
            totalLength = firstBankDataByte.length;
            firstBankLen = (byte) (firstBankDataByte.length & 0xFF);
            firstBankValue = (byte) (firstBank & 0xFF);
        } else {
            totalLength = 0;
            firstBankLen = 0;
            firstBankValue = 0;
            firstBankDataByte = null;
        }

        // Second bank: data, length and bank value
        byte[] secondBankDataByte;
        byte secondBankLen;
        byte secondBankValue;
        if (secondBankData != null && (bankData = secondBankData.replaceAll(" ", "")).length() > 0) {
            secondBankDataByte = ByteUtils2.hexToBytes(bankData);
            totalLength += secondBankDataByte.length;
            secondBankLen = (byte) (secondBankDataByte.length & 0xFF);
            secondBankValue = (byte) (secondBank & 0xFF);
        } else {
            secondBankValue = 0;
            secondBankLen = 0;
            secondBankDataByte = null;
        }

        // Third bank: data, length and bank value
        byte[] thirdBankDataByte;
        byte thirdBankLen;
        byte thirdBankValue;
        if (thirdBankData != null && (bankData = thirdBankData.replaceAll(" ", "")).length() > 0) {
            thirdBankDataByte = ByteUtils2.hexToBytes(bankData);
            totalLength += thirdBankDataByte.length;
            thirdBankLen = (byte) (thirdBankDataByte.length & 0xFF);
            thirdBankValue = (byte) (thirdBank & 0xFF);
        } else {
            thirdBankLen = 0;
            thirdBankValue = 0;
            thirdBankDataByte = null;
        }

        byte[] maskByte;
        if (mask != null && (bankData = mask.replaceAll(" ", "")).length() > 0) {
            maskByte = ByteUtils2.hexToBytes(bankData);
            totalLength += maskByte.length;
        } else {
            maskByte = null;
        }
        // The 8 counts the two header bytes and the three length/bank pairs; the +4+1+1+1 below
        // adds password, permanence byte, offset byte and word length. Example: first bank "1234"
        // (2 bytes), other banks empty, mask "FF" (1 byte) gives totalLength 11, an 18-byte
        // packet, and the mask at index 17.
        totalLength += 8;

        /*
         Header(2) | Len1 | Bank1 | Len2 | Bank2 | Len3 | Bank3 | Data1 | Data2 | Data3
         | Access Pwd(4) | Bank | Bit Offset | Word Length | Mask
         */

        byte[] sendByte = new byte[totalLength + 4 + 1 + 1 + 1];

        sendByte[0] = (byte) 0x00;    // N/A
        sendByte[1] = (byte) 0x4F;    // Command Code
        sendByte[2] = firstBankLen;
        sendByte[3] = firstBankValue;
        sendByte[4] = secondBankLen;
        sendByte[5] = secondBankValue;
        sendByte[6] = thirdBankLen;
        sendByte[7] = thirdBankValue;

        int nIdxE710;
        if (firstBankDataByte != null && firstBankDataByte.length > 0) {
            System.arraycopy(firstBankDataByte, 0, sendByte, 8, firstBankDataByte.length);
            nIdxE710 = 8 + firstBankDataByte.length;
        } else {
            nIdxE710 = 8;
        }

        if (secondBankDataByte != null && secondBankDataByte.length > 0) {
            System.arraycopy(secondBankDataByte, 0, sendByte, nIdxE710, secondBankDataByte.length);
            nIdxE710 += secondBankDataByte.length;
        }

        if (thirdBankDataByte != null && thirdBankDataByte.length > 0) {
            System.arraycopy(thirdBankDataByte, 0, sendByte, nIdxE710, thirdBankDataByte.length);
            nIdxE710 += thirdBankDataByte.length;
        }

        // Access Password
        byte[] pwdByte = ByteUtils2.intToBytes(ByteUtils2.hexToInt(pwd));
        System.arraycopy(pwdByte, 0, sendByte, nIdxE710, pwdByte.length);
        // This advances by four whatever pwdByte.length is, so the layout assumes intToBytes
        // yields four bytes.
        nIdxE710 += 4;

        sendByte[nIdxE710] = (byte) (isPermanent & 0xFF);
        nIdxE710 += 1;

        sendByte[nIdxE710] = (byte) (offsetAddInt & 0xFF);
        nIdxE710 += 1;

        sendByte[nIdxE710] = (byte) (wWordLength & 0xFF);
        nIdxE710 += 1;

        //****Mask****
        if (maskByte != null && maskByte.length > 0) {
            System.arraycopy(maskByte, 0, sendByte, nIdxE710, maskByte.length);
        }

        sendPayload(sendByte);
        startAccessCmdResponseThreadE710(0);
        return 0;
    }

    protected int indyWriteWordE710(int selectedBank, int wByteOffset, String data, String pwd, int writeType) {

        Logger.log(3, false, TAG, "indyWriteE710 1");

        if(!isAvailable())	return -1;
        receiveBuffer.reset();
        accessState.reset();
        accessState.setCommand(writeType);
        // data is hex text and must be a multiple of four characters; for example, "12345678"
        // passes and becomes 4 bytes. A rejected length returns -1 after accessState already holds
        // writeType, but before any setState or send.
        int length = data.length();
        if (length % 4 != 0) {
            return -1;
        }
        int wWordLength = length / 4;


        int pwdVal = ByteUtils2.hexToInt(pwd);
        setState(0, getState2());
        setState(8, 0);
        byte[] bOffset = ByteUtils2.intToBytes(wByteOffset);
        byte[] bData = ByteUtils2.hexToBytes(data);	// written value
        byte[] bPassword = ByteUtils2.intToBytes(pwdVal);

        // There are 11 fixed bytes: header 2, bank 1, offset 4 at 3..6, and password 4 after the
        // data. With 4 data bytes the packet is 15 bytes and the password sits at 11..14.
        byte[] bByte = new byte[bData.length + 11];

        bByte[0]=(byte) 0x00;	// N/A				N/A
        bByte[1]=(byte) 0x26;	// Command Code		Write to a single tag
        bByte[2]=(byte) (selectedBank & 0xFF);
        System.arraycopy(bOffset, 0, bByte, 3, bOffset.length);	// OFFSET
        System.arraycopy(bData, 0, bByte, 7, bData.length);		// DATA
        // Exactly four password bytes are copied, so bPassword must hold at least four.
        System.arraycopy(bPassword, 0, bByte, bData.length + 7, 4);	// PASSWORD Len:4

        sendPayload(bByte);
        startAccessCmdResponseThreadE710(0);
        return 0;
    }

    protected int indyEncodeInformationE710(int productCode, int lengthOfProductCode, int nLengthOfFirstDataField, String szFirstDataField, String szLastDataField, int secondary_product_code_length, int lengthOfSecondaryProduct, int system_message_length, String msgBankData, int writeType) {
        Logger.log(3, false, TAG, "indyEncodeInformationE710");

        if(!isAvailable())	return -1;
        receiveBuffer.reset();
        accessState.reset();
        accessState.setCommand(writeType);
        // Each missing field returns -3. These checks run after accessState has been set to
        // writeType.
        if (szFirstDataField == null || szFirstDataField.length() <= 0) {
            return -3;
        }

        byte[] bFirstDataField = ByteUtils2.hexToBytes(szFirstDataField.replaceAll(" ", ""));
        if (msgBankData == null || msgBankData.length() <= 0) {
            return -3;
        }

        byte[] bMsgBankData = ByteUtils2.hexToBytes(msgBankData.replaceAll(" ", ""));
        // Besides the two hex fields there are 19 fixed bytes. The header, the two length bytes
        // and the three secondary length bytes use 7, which leaves 12 for the product-code bytes
        // plus the last data field.
        byte[] bByte = new byte[bFirstDataField.length + 12
                + 4 + 1 + 1 + 1
                + bMsgBankData.length
        ];

        // Header
        int nIdxE710 = 0;
        bByte[nIdxE710++] = (byte) 0x00;    // N/A					N/A
        bByte[nIdxE710++] = (byte) 0x55;    // Command Code			Encode EPC Information

        //Product code
        byte[] bTmpBytes = ByteUtils2.intToBytes(productCode);
        if (bTmpBytes == null || bTmpBytes.length <= 0) {
            return -3;
        }
        System.arraycopy(bTmpBytes, 0, bByte, nIdxE710, bTmpBytes.length);
        nIdxE710 += bTmpBytes.length;

        bByte[nIdxE710++] = (byte) (lengthOfProductCode & 0xFF);    // Length of Product code
        bByte[nIdxE710++] = (byte) (nLengthOfFirstDataField & 0xFF);    // Length of First data field

        // First data field
        if (bFirstDataField == null || bFirstDataField.length <= 0) {
            return -3;
        }
        System.arraycopy(bFirstDataField, 0, bByte, nIdxE710, bFirstDataField.length);
        nIdxE710 += bFirstDataField.length;

        // Last Data Field
        if (szLastDataField == null || szLastDataField.length() <= 0) {
            return -3;
        }

        byte[] bTmpByte = ByteUtils2.intToBytes(ByteUtils2.hexToInt(
                szLastDataField.replaceAll(" ", "")));
        System.arraycopy(bTmpByte, 0, bByte, nIdxE710, bTmpByte.length);
        nIdxE710 += bTmpByte.length;

        // Secondary Information
        bByte[nIdxE710++] = (byte) (secondary_product_code_length & 0xFF);    // Length of Secondary Product Code
        bByte[nIdxE710++] = (byte) (lengthOfSecondaryProduct & 0xFF);    // Length of Secondary Product Code Length
        bByte[nIdxE710++] = (byte) (system_message_length & 0xFF);    // Length of System Related Message
        // Message Bank Data
        if (bMsgBankData == null || bMsgBankData.length <= 0) {
            return -3;
        }
        System.arraycopy(bMsgBankData, 0, bByte, nIdxE710, bMsgBankData.length);

        // Unlike the read, write, lock and kill paths, no access response thread is started after
        // this send.
        sendPayload(bByte);
        return 0;

    }

    protected int indyLockE710(byte options, byte Mask, String pwd) {

        Logger.log(3, false, TAG, "indyLockE710");

        if(!isAvailable())	return -1;
        setState(0, getState2());
        setState(16, 0);

        receiveBuffer.reset();
        accessState.reset();
        accessState.setCommand(12);
        byte[] passwordByte = ByteUtils2.intToBytes(ByteUtils2.hexToInt(pwd));
        // There are four fixed bytes: header 2, options and lock mask. The password follows at 4,
        // so a four-byte password gives 8 bytes.
        byte[] bData = new byte[passwordByte.length + 4];
        // Header
        bData[0] = (byte) 0x00;    //  N/A					N/A
        bData[1] = (byte) 0x27;    //  Command Code		Lock a single tag
        bData[2] = options;
        bData[3] = Mask;   // Lock Mask
        // Length:4
        System.arraycopy(passwordByte, 0, bData, 4, passwordByte.length);
        sendPayload(bData);
        startAccessCmdResponseThreadE710(0);

        return 0;
    }

    protected int indyKillE710(String szTarget, String szDouble) {

        Logger.log(3, false, TAG, "indyKillE710");

        if(!isAvailable())	return -1;
        setState(0, getState2());
        setState(32, 0);

        receiveBuffer.reset();
        accessState.reset();
        accessState.setCommand(10);
        int targetVal = ByteUtils2.toInt(szTarget);
        int dobuleVal = ByteUtils2.hexToInt(szDouble);

        byte[] bTarget = ByteUtils2.intToBytes(targetVal);
        byte[] bDouble = ByteUtils2.intToBytes(dobuleVal);	// Access Pwd

        // szTarget is parsed by stringToInt and szDouble by hexToInt. The fixed copy at 6 assumes
        // bTarget is four bytes, which gives a 10-byte packet with a four-byte password.
        byte[] bByte = new byte[bTarget.length + 2 + bDouble.length];
        // Header
        bByte[0] = (byte) 0x00;    // N/A					N/A
        bByte[1] = (byte) 0x28;    // Command Code			Kill a single tag
        System.arraycopy(bTarget, 0, bByte, 2, bTarget.length);
        System.arraycopy(bDouble, 0, bByte, 6, bDouble.length);	// Access PWD
        sendPayload(bByte);
        startAccessCmdResponseThreadE710(0);
        return 0;
    }

    protected int indyBlockWriteE710(int targetAddr, int byteoffset, String dataValue, String pwd) {
        Logger.log(3, false, TAG, "indyBlockWriteE710::szData = " + dataValue + " ,szData.length = " + dataValue.length());
        if(!isAvailable())	return -1;
        setState(0, getState2());
        receiveBuffer.reset();
        accessState.reset();
        accessState.setCommand(2);
        int inputLength = dataValue.length();
        // This rejection comes after setState(0, getState2()) but before setState(64, 0).
        if (inputLength % 4 != 0) {
            return -1;
        }
        int writeLength = inputLength / 4;

        setState(64, 0);

        int pwdVal = ByteUtils2.hexToInt(pwd);
        byte[] bData = ByteUtils2.hexToBytes(dataValue);	// written value
        byte[] bPassword = ByteUtils2.intToBytes(pwdVal);
        byte[] bOffset = ByteUtils2.intToBytes(byteoffset);

        // The layout matches the single write: header 2, target byte, offset at 3..6, data from 7,
        // and the password after the data.
        byte[] bByte = new byte[bData.length + 7 + 4];

        bByte[0]=(byte)0x00;	// N/A				N/A
        bByte[1]=(byte)0x38;	// Command Code		block-write a single tag
        bByte[2]=(byte) targetAddr;
        System.arraycopy(bOffset, 0, bByte, 3, bOffset.length);
        System.arraycopy(bData, 0, bByte, 7, bData.length);
        System.arraycopy(bPassword, 0, bByte, bData.length + 7, bPassword.length);

        sendPayload(bByte);
        startAccessCmdResponseThreadE710(0);

        return 0;
    }

	int customLength;
	int customBank;

	protected int blockErase(int nMembank, int offset, int count,
			String password) {
		Logger.log(3, false, TAG, "indyBlockEraseE710");

		int nResult = 0;

		if (isAvailable() == false) {
			return -1;
		}

		setState(0, getState2());
		setState(0x80, 0);
		BaseProtocol.resetAccessResult();
		accessState.reset();
		accessState.setCommand(9);

		// Layout: 0x00, opcode 0x3A, bank, then offset, count and password at 3, 7 and 11. The
		// spacing assumes each intToBytes result is four bytes; System.arraycopy throws if one is
		// longer.
		byte[] receiveCmd = new byte[15];

		byte[] currentPasswd = ByteUtils2.intToBytes(ByteUtils2.hexToInt(password));
		byte[] offSetData = ByteUtils2.intToBytes(offset);
		byte[] nCount = ByteUtils2.intToBytes(count);

		receiveCmd[0] = 0x00;
		receiveCmd[1] = (byte) 0x3A;
		receiveCmd[2] = (byte) nMembank;
		System.arraycopy(offSetData, 0, receiveCmd, 3, offSetData.length);
		System.arraycopy(nCount, 0, receiveCmd, 7, nCount.length);
		System.arraycopy(currentPasswd, 0, receiveCmd, 11, currentPasswd.length);

		sendPayload(receiveCmd);

		startAccessCmdResponseThreadE710(0);

		// Returns 0 once the command is handed off, whatever sendData reported; only an
		// unavailable reader gives -1.
		return nResult;

	}

	protected int blockPermaLock(int nMembank, int nBlockPtr, int nBlockRange,
			int nMask, String pwd) {
		Logger.log(3, false, TAG, "indyBlockPermaLockE710");

		if (isAvailable() == false) {
			return -1;
		}

		setState(0, getState2());
		setState(0x100, 0);
		BaseProtocol.resetAccessResult();
		accessState.reset();
		accessState.setCommand(7);

		// Layout: 0x00, opcode 0x39, bank, 16-bit block pointer high byte first, one-byte range,
		// 16-bit mask high byte first, password from index 8. A pointer of 0x0102 becomes 0x01,
		// 0x02; bits above 16 are dropped.
		byte[] receiveCmd = new byte[12];
		byte[] currentPasswd = ByteUtils2.intToBytes(ByteUtils2.hexToInt(pwd));

		receiveCmd[0] = 0x00;
		receiveCmd[1] = 0x39;
		receiveCmd[2] = (byte) (nMembank & 0xFF);
		receiveCmd[3] = (byte) ((nBlockPtr >> 8) & 0xFF);
		receiveCmd[4] = (byte) (nBlockPtr & 0xFF);
		receiveCmd[5] = (byte) (nBlockRange & 0xFF);
		receiveCmd[6] = (byte) ((nMask >> 8) & 0xFF);
		receiveCmd[7] = (byte) (nMask & 0xFF);

		System.arraycopy(currentPasswd, 0, receiveCmd, 8, currentPasswd.length);

		sendPayload(receiveCmd);

		startAccessCmdResponseThreadE710(0);

		return 0;
	}

	/**
	 * Answers from cached radioSettings with no device round trip. Unlisted keys return an empty
	 * string; an unavailable reader returns null.
	 */
	protected String getSetting(int nSettingKey) {
		Logger.log(3, false, TAG, "indyGetSettingE710");

		String strSettingValue = "";
		int nTemp = 0;

		if (isAvailable() == false) {
			return null;
		}

		switch (nSettingKey) {
		case 17:
			nTemp = radioSettings.getTriggerMode();
			strSettingValue = String.format("%d", nTemp);
			break;
		case 5:
			nTemp = radioSettings.getPowerLevel();
			strSettingValue = String.format("%d", nTemp);
			break;
		case 21:
			strSettingValue = "5.90.00.04";
			break;
		case 25:
			nTemp = radioSettings.getScanMode();
			strSettingValue = String.format("%d", nTemp);
			break;
		case 38:
			nTemp = radioSettings.getRfMode();
			strSettingValue = String.format("%d", nTemp);
			break;
		case 39:
			nTemp = radioSettings.getGen2MemBankNum();
			strSettingValue = String.format("%d", nTemp);
			break;
		case 45:
			// The pattern is split high byte first: 0x12345678 gives bytes 12 34 56 78. A pattern
			// of zero, or one with the top bit set (negative as int), reports "0".
			byte[] pattern = new byte[4];

			for (int i = 0; i < 4; i++) {
				pattern[i] = (byte) ((radioSettings.getCustomPattern() >> (24 - (i * 8))) & 0xff);
			}

			strSettingValue = String.format("%s",
					(radioSettings.getCustomPattern() > 0) ? ByteUtils2.toHexString(pattern)
							: "0");

			break;
		case 50:
			nTemp = (radioSettings.getDiffReadBeep());
			strSettingValue = String.format("%d", nTemp);
			break;
		case 51:
			nTemp = (radioSettings.getReadFailBeep());
			strSettingValue = String.format("%d", nTemp);
			break;
		case 52:
			nTemp = (radioSettings.getLedMode());
			strSettingValue = String.format("%d", nTemp);
			break;
		case 61:
			nTemp = radioSettings.isRealTimeInventory() ? 1 : 0;
			strSettingValue = String.format("%d", nTemp);
			break;
		case 62:
			nTemp = radioSettings.getWakeUpTone();
			strSettingValue = String.format("%d", nTemp);
			break;
		case 63:
			nTemp = radioSettings.getSimpleInventoryMode();
			strSettingValue = String.format("%d", nTemp);
			break;
		}

		return strSettingValue;
	}

	/**
	 * Keys outside the switch reset state and return -1 without sending. A failed send or no
	 * stored response also gives -1.
	 */
	protected int getOemSetting(int nOemSettingKey) {
		Logger.log(3, false, TAG, "indyGetOemSettingE710");

		int nResult = 1;/* true */

		if (isAvailable() == false) {
			return -1;
		}

		setState(0, getState2());
		setState(0x800, 0);

		accessState.reset();
		accessState.setCommand(nOemSettingKey);

		byte[] receiveCmd = null;

		switch (nOemSettingKey) {
		case 11:
			receiveCmd = new byte[] { 0x00, 0x23 };
			break;
		case 24:
			receiveCmd = new byte[] { 0x00, 0x06 };
			break;
		case 44:
			receiveCmd = new byte[] { 0x00, 0x3c };
			break;
		case 68:
			receiveCmd = new byte[] { 0x00, 0x44 };
			break;
		case 84:
			receiveCmd = new byte[] { 0x00, 0x52 };
			break;
		case 90:
			receiveCmd = new byte[] { 0x00, 0x62 };
			break;
		case 91:
			receiveCmd = new byte[] { 0x00, 0x2c };
			break;
		case 94:
			receiveCmd = new byte[] { 0x00, 0x64 };
			break;
		default:
			setState(0, getState2());
			return -1;
		}

		nResult = sendPayload(receiveCmd);

		if (nResult <= 0) {
			setState(0, getState2());
			return -1;
		}

		startIndySettingResponseThread(0);

		Logger.log(3, false, TAG, "end indyGetOemSettingE710");

		if (getStoredText() == null) {
			return -1;
		}

		return (ByteUtils2.toInt(getStoredText()));
	}

	protected int fetchRegEnableChannels() {
		setState(0, getState2());
		accessState.reset();
		accessState.setCommand(0);
		setState(0x200, 0);
		// Cleared before the query so channels from an earlier query are not mixed into the
		// result.
		channelList.clear();

		byte[] receiveCmd = new byte[] { 0x00, 0x36 };
		int nResult = sendPayload(receiveCmd);

		if (nResult <= 0) {
			setState(0, getState2());
			return -1;
		}

		// Passes 400 to the response wait rather than the 0 used by single-value queries.
		startIndySettingResponseThread(400);

		Logger.log(3, false, TAG,
				"end internalGetRegEnableChannelE710");

		// Reaching here means the send succeeded, so this returns 0.
		if (nResult > 0) {
			return 0;
		}
		return -1;
	}

	protected int fetchRegDefaultChannels() {
		setState(0, getState2());
		accessState.reset();
		accessState.setCommand(0);
		setState(0x200, 0);
		channelList.clear();

		byte[] receiveCmd = new byte[] { 0x00, 0x35 };
		int nResult = sendPayload(receiveCmd);

		if (nResult <= 0) {
			setState(0, getState2());
			return -1;
		}

		startIndySettingResponseThread(400);

		Logger.log(3, false, TAG,
				"end internalGetRegDefaultChannelsE710");

		if (nResult > 0) {
			return 0;
		}

		return -1;
	}

	protected String[] getRegDefaultChannels() {
		Logger.log(3, false, TAG, "indyGetRegDefaultChannelsE710");

		int nRegion = 0;
		String[] strRetChannels = null;

		// The region comes from OEM key 11 before the channel query; if that query fails, -1 is
		// passed to loadChannelList. A failed channel query returns null rather than an empty
		// array.
		nRegion = getOemSetting(11);

		ByteUtils2.sleep(20);

		if (fetchRegDefaultChannels() == 0) {
			loadChannelList(nRegion);
			strRetChannels = new String[channelList.size()];

			for (int i = 0; i < channelList.size(); i++) {
				strRetChannels[i] = channelList.get(i);
			}
		}

		return strRetChannels;
	}

	protected String[] getRegEnableChannels() {
		Logger.log(3, false, TAG, "indyGetRegEnableChannelE710");

		int nRegion = 0;
		String[] strRetChannels = null;

		nRegion = getOemSetting(11);

		ByteUtils2.sleep(20);

		if (fetchRegEnableChannels() == 0) {
			loadChannelList(nRegion);
			strRetChannels = new String[channelList.size()];

			for (int i = 0; i < channelList.size(); i++) {
				strRetChannels[i] = channelList.get(i);
			}
		}

		return strRetChannels;
	}

	/**
	 * Marks opened before sending, then sends 0x00, 0x24 and the region's int bytes, returning the
	 * sendData result.
	 */
	private int sendRegion(int region) {
		int nResult = -1;

		opened = true;
		byte[] nRegion = ByteUtils2.intToBytes(region);
		byte[] receiveCmd = new byte[nRegion.length + 2];

		receiveCmd[0] = 0x00;
		receiveCmd[1] = 0x24;

		System.arraycopy(nRegion, 0, receiveCmd, 2, nRegion.length);

		nResult = sendPayload(receiveCmd);

		return nResult;
	}

	private String[] convertChannels(String[] channelTable) {

		int nChannelData = 0;
		String[] strChannelData = new String[channelTable.length];

		for (int i = 0; i < channelTable.length; i++) {

			// Lengths 4 and 5 are scaled by 100 and 10, others are kept: "9171" and "91710" both
			// become 917100, and "917100" stays. A non-numeric entry throws NumberFormatException.
			int nLength = channelTable[i].length();

			// shorter channel strings are scaled up to the same unit
			nChannelData = Integer.parseInt(channelTable[i])
					* ((nLength == 4) ? 100 : (nLength == 5) ? 10 : 1);

			strChannelData[i] = String.valueOf(nChannelData);

			Logger.log(0, true, TAG, "Channel(int) = " + nChannelData
					+ " ,Channel(str) = " + strChannelData[i]
					+ " ,channels[" + i + "] = " + channelTable[i]
					+ " ,Convert Channels[" + i + "]" + strChannelData[i]);
		}

		return strChannelData;
	}

	protected int setRegSetting(int nSettingKey, int region, String[] channels) {
		Logger.log(3, false, TAG, "indySetRegSettingE710 1");

		int nResult = -1;

		if (isAvailable() == false) {
			return nResult;
		}

		// A null or empty table and a region outside 0..39 both return -3 before any state change
		// or send.
		if (channels == null || channels.length == 0) {
			Logger.log(3, true, TAG, "no channel table");

			return -3;
		}

		if (region > 39 || region < 0) {
			Logger.log(0, true, TAG,
					"RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");

			return -3;
		}

		setState(0, getState2());
		accessState.reset();
		accessState.setCommand(nSettingKey);
		setState(1024, 0);

		// The region goes out first in its own 0x24 packet and its send result is not checked.
		sendRegion(region);

		String[] convertChannels = convertChannels(channels);

		postMessage(0, 21, 0, null);

		// Cached settings change before the channel packet is sent, so they hold the new values
		// whatever the device does with the packet.
		radioSettings.setGlobalBand(region);
		radioSettings.setChannels(convertChannels);

		int length = convertChannels.length;

		// The packet is two header bytes, region, channel count, then four bytes per channel, so 4
		// + 4 * length bytes; three channels give 16. The count byte keeps only the low 8 bits.
		byte[] receiveCmd = new byte[1 + length * 4 + 3];

		int Index = 0;
		receiveCmd[Index++] = 0x00;
		receiveCmd[Index++] = 0x37;

		receiveCmd[Index++] = (byte) (region & 0xFF);
		receiveCmd[Index++] = (byte) (length & 0xFF);

		for (int i = 0; i < length; i++) {
			byte[] nConvertChannels = ByteUtils2.intToBytes(ByteUtils2
					.toInt(convertChannels[i]));
			System.arraycopy(nConvertChannels, 0, receiveCmd, Index,
					nConvertChannels.length);
			Index += 4;
		}

		sendPayload(receiveCmd);

		startIndySettingResponseThread(0);

		return 0;
	}

	protected int getRegSetting(int nSettingKey) {
		Logger.log(3, false, TAG, "indyGetRegSettingE710");

		int nResult = 0;
		int msec = 0;

		if (isAvailable() == false) {
			return -1;
		}

		setState(0, getState2());

		// accessState is created here if absent; the other methods use it directly.
		if (accessState == null) {
			accessState = new CommandState();
		}
		accessState.reset();
		accessState.setCommand(nSettingKey);
		setState(512, 0);

		switch (nSettingKey) {
		case 19:
			nResult = sendPayload(new byte[] { 0x00, 0x10 });
			break;
		case 22:
			nResult = sendPayload(new byte[] { 0x00, 0x00 });
			break;
		case 31:
			nResult = sendPayload(new byte[] { 0x00, 0x04 });
			break;
		case 25:
			nResult = sendPayload(new byte[] { 0x00, 0x08 });
			break;
		// Keys 26, 28 and 33 send the same query, opcode 0x0a.
		case 26:
		case 28:
		case 33:
			nResult = sendPayload(new byte[] { 0x00, 0x0a });
			break;
		case 38:
			nResult = sendPayload(new byte[] { 0x00, 0x14 });
			break;
		case 39:
			nResult = sendPayload(new byte[] { 0x00, 0x16 });
			break;
		case 88:
			nResult = sendPayload(new byte[] { 0x00, 0x48 });
			break;
		case 40:
			nResult = sendPayload(new byte[] { 0x00, 0x0c });
			break;
		// Key 36 alone passes 700 to the response wait.
		case 36:
			msec = 700;
			nResult = sendPayload(new byte[] { 0x00, 0x1e });
			break;
		case 51:
			nResult = sendPayload(new byte[] { 0x00, 0x12 });
			break;
		case 52:
			nResult = sendPayload(new byte[] { 0x00, 0x0e });
			break;
		// An unlisted key sends nothing, leaves nResult at 0 and so returns -1 after the state
		// reset.
		default:
			break;
		}

		if (nResult <= 0) {
			setState(0, getState2());
			return -1;
		}

		startIndySettingResponseThread(msec);

		Logger.log(3, false, TAG, "end indyGetRegSettingE710");

		if (getStoredText() == null) {
			return -1;
		}

		return (ByteUtils2.toInt(getStoredText()));
	}

	/**
	 * Only updates cached radioSettings; key 63 also calls setSimpleInventory. No reply is
	 * awaited, and the result is 0 whenever the reader is available. Unparsable values become 0.
	 */
	protected int setSetting(int nSettingKey, String strValue) {
		Logger.log(3, false, TAG, "indySetSettingE710");

		int nResult = 0;

		if (isAvailable() == false) {
			return -1;
		}

		int nTmpValue = 0;
		byte[] tmpValue = null;

		nTmpValue = ByteUtils2.toIntOrDefault(strValue, 0);

		switch (nSettingKey) {
		case 5:
			radioSettings.setPowerLevel(nTmpValue);
			break;
		case 17:
			radioSettings.setTriggerMode(nTmpValue);
			break;
		// The pattern is cleared first, so any string not exactly 8 characters leaves it at 0.
		// "0A0B0C0D" packs high byte first to 0x0A0B0C0D.
		case 45:
			radioSettings.setCustomPattern(0);
			if (strValue.length() == 8) {
				tmpValue = ByteUtils2.hexToBytes(strValue);
				radioSettings.setCustomPattern(((tmpValue[0] & 0xff) << 24)
						+ ((tmpValue[1] & 0xff) << 16)
						+ ((tmpValue[2] & 0xff) << 8) + ((tmpValue[3] & 0xff)));
			}
			break;
		case 50:
			radioSettings.setDiffReadBeep(nTmpValue);
			break;
		case 63:
			radioSettings.setSimpleInventoryMode(nTmpValue);
			setSimpleInventory(nTmpValue);
			break;
		}

		return nResult;
	}

	protected int setOemSetting(int nSettingKey, String nSettingValue) {
		Logger.log(3, false, TAG, "indySetOemSettingE710");

		int nResult = 0;

		if (isAvailable() == false) {
			return -1;
		}

		accessState.reset();
		accessState.setCommand(nSettingKey);

		int nPara = ByteUtils2.toIntOrDefault(nSettingValue, 0);
		byte[] tmpValue = null, receiveCmd = null;

		setState(0, getState2());
		setState(0x1000, 0);

		switch (nSettingKey) {
		case 11:
			// Builds the same 0x24 region packet as sendRegion, after notifying the handler and
			// caching the band.
			postMessage(0, 21, 0, null);

			radioSettings.setGlobalBand(nPara);
			tmpValue = ByteUtils2.intToBytes(nPara);

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x24;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendPayload(receiveCmd);

			Logger.log(3, false, TAG, "mSettings.nGlobalBand = "
					+ nPara);
			break;
		case 24:
			radioSettings.setLinkProfile(nPara);

			Logger.log(3, false, TAG,
					"mSettings.setLinkProfile = " + nPara);

			tmpValue = ByteUtils2.intToBytes(nPara);
			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x07;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendPayload(receiveCmd);
			break;
		case 43:
			radioSettings.setPowerLimitation(nPara);

			Logger.log(3, false, TAG,
					"mSettings.setPowerLimitation = " + nPara);

			tmpValue = ByteUtils2.intToBytes(nPara);

			// Fixed 6-byte packet: two header bytes plus four value bytes, which assumes
			// intToBytes returns four bytes.
			receiveCmd = new byte[6];
			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x3d;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendPayload(receiveCmd);

			break;
		case 68:
			radioSettings.setLogEnabled(nPara);

			// Keys 68 and 84 send a single value byte via toByte rather than four.
			nResult = sendPayload(new byte[] { 0x00, 0x45, ByteUtils2.toByte(nPara) });
			break;
		case 74:

			tmpValue = ByteUtils2.intToBytes(nPara);

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x1a;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendPayload(receiveCmd);
			break;
		case 75:
			receiveCmd = new byte[] { 0x00, 0x1b };

			nResult = sendPayload(receiveCmd);
			break;
		case 84:
			radioSettings.setGen2XState(nPara);

			Logger.log(3, false, TAG, "mSettings.setGen2XState = "
					+ nPara);

			nResult = sendPayload(new byte[] { 0x00, 0x53, ByteUtils2.toByte(nPara) });

			break;
		case 85:
			receiveCmd = new byte[] { 0x00, (byte) 0x81 };
			nResult = sendPayload(receiveCmd);
			break;
		case 91:
			radioSettings.setTagFocus(nPara);

			Logger.log(3, false, TAG,
					"mSettings.setTagFocus = " + nPara);

			tmpValue = ByteUtils2.intToBytes(nPara);
			receiveCmd = new byte[6];
			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x2d;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);
			nResult = sendPayload(receiveCmd);
			break;
		case 94:
			radioSettings.setPackageVersion(nPara);

			Logger.log(3, false, TAG,
					"mSettings.setPackageVersion = " + nPara);

			tmpValue = ByteUtils2.intToBytes(nPara);
			receiveCmd = new byte[6];
			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x65;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);
			nResult = sendPayload(receiveCmd);
			break;
		case 90:
			Logger.log(3, false, TAG,
					"mSettings.RFMODE_EXPANSION = " + nPara);

			tmpValue = ByteUtils2.intToBytes(nPara);
			receiveCmd = new byte[tmpValue.length + 2];
			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x63;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendPayload(receiveCmd);

			if (nResult < 0) {
				setState(0, getState2());
				return -1;
			}

			startIndySettingResponseThread(0);

			if (getStoredText() == null) {
				return -1;
			}

			// Key 90 returns the reply parsed as a decimal int instead of 0; a non-numeric reply
			// throws NumberFormatException.
			return Integer.parseInt(getStoredText());
		}

		Logger.log(3, false, TAG, "indySetSettingE710::nResult = "
				+ nResult);

		if (nResult < 0) {
			setState(0, getState2());
			return -1;
		}

		startIndySettingResponseThread(0);

		if (getStoredText() == null) {
			return -1;
		}

		if ((nSettingKey == 24 || nSettingKey == 43 || nSettingKey == 68)
				&& nResult == 0) {

			getRegSetting(36);
		}

		if (nResult < 0) {
			return nResult;
		}

		return 0;
	}

	protected int setRegSelSetting(int nSettingKey,
			SelectionCriterias selCriterias) {
		Logger.log(3, false, TAG, "indySetRegSelSettingE710");

		int nResult = 0;

		if (isAvailable() == false) {
			return -1;
		}

		setState(0, getState2());
		accessState.reset();
		accessState.setCommand(nSettingKey);
		setState(1024, 0);

		switch (nSettingKey) {
		case 37:
			copySelection(selCriterias);
			nResult = applySelectionE710();
			break;
		}

		// No response wait runs here, so flag 1024 is cleared directly before returning. Only key
		// 37 does anything; other keys return -1.
		setState(0, 1024);

		if (nResult > 0) {
			return 0;
		}

		return -1;
	}

	/**
	 * Bit i maps to channel i + 1: 0x05 gives [1, 3]. This is the inverse of channelToBit.
	 */
	public ArrayList<Integer> decodeBitmask(byte mask) {
		ArrayList<Integer> channels = new ArrayList<Integer>();

		for (int i = 0; i < 8; i++) {
			if ((mask & (1 << i)) != 0) {
				channels.add(Integer.valueOf(i + 1));
			}
		}

		return channels;
	}

	/**
	 * Channels outside 1..8 give 0; channel 3 gives 0x04.
	 */
	public static byte channelToBit(int ch) {
		byte bitmap = 0;
		if (ch >= 1 && ch <= 8) {
			bitmap |= (1 << (ch - 1));
		}

		return bitmap;
	}

	protected int setRegSettingMulti(int nSettingKey, String nSPara1,
			String nSPara2, String nSPara3, String nSPara4) {
		Logger.log(3, false, TAG, "indySetRegSettingE710");

		int nResult = 0;

		if (isAvailable() == false) {
			return -1;
		}

		setState(0, getState2());
		accessState.reset();
		accessState.setCommand(nSettingKey);

		byte[] receiveCmd = null;
		byte[] tmpValue = null;

		int nPara1 = ByteUtils2.toIntOrDefault(nSPara1, 0);

		setState(1024, 0);

		switch (nSettingKey) {

		case 19:
			radioSettings.setMemBank(nPara1);

			tmpValue = ByteUtils2.intToBytes(nPara1);

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x11;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendPayload(receiveCmd);

			break;
		case 25:

			radioSettings.setScanMode(nPara1);

			// Sends the value read back from radioSettings after the set, so the payload is
			// whatever the setter stored. Keys 38, 39, 51 and 52 do the same.
			tmpValue = ByteUtils2.intToBytes(radioSettings.getScanMode());

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x09;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendPayload(receiveCmd);

			break;
		case 31:
			radioSettings.setSoundConfig(nPara1);

			tmpValue = ByteUtils2.intToBytes(nPara1);

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x05;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendPayload(receiveCmd);

			break;
		case 38:

			radioSettings.setRfMode(nPara1);

			tmpValue = ByteUtils2.intToBytes(radioSettings.getRfMode());

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x15;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendPayload(receiveCmd);

			break;
		case 39:

			radioSettings.setGen2MemBankNum(nPara1);

			tmpValue = ByteUtils2.intToBytes(radioSettings.getGen2MemBankNum());

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x17;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendPayload(receiveCmd);

			break;
		case 40:
			radioSettings.setTxSearchMode(nPara1);

			tmpValue = ByteUtils2.intToBytes(nPara1);

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x0d;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendPayload(receiveCmd);

			break;
		case 51:
			radioSettings.setReadFailBeep(nPara1);

			tmpValue = ByteUtils2.intToBytes(radioSettings.getReadFailBeep());

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x13;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendPayload(receiveCmd);

			break;
		case 52:
			radioSettings.setLedMode(nPara1);
			tmpValue = ByteUtils2.intToBytes(radioSettings.getLedMode());

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x0f;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendPayload(receiveCmd);

			break;
		case 27:
			makeSelectCondition(nPara1, nSPara2, ByteUtils2.toInt(nSPara3),
					ByteUtils2.toInt(nSPara4));

			nResult = removeSelectionE710();
			break;

		case 33:

			radioSettings.setMultiBankTarget(ByteUtils2.toIntOrDefault(nSPara2, 0));
			radioSettings.setMultiBankMode(nPara1);
			radioSettings.setMultiBankLength(ByteUtils2.toIntOrDefault(nSPara3, 0));

			// Payload order is target, mode, length, then a trailing 0; each keeps only its low 8
			// bits.
			nResult = sendPayload(new byte[] {
					0x00,
					0x0b,
					(byte) (ByteUtils2.toIntOrDefault(nSPara2, 0) & 0xFF),
					(byte) (nPara1 & 0xFF),
					(byte) (ByteUtils2.toIntOrDefault(nSPara3, 0) & 0xFF),
					(byte) 0 });

			break;
		case 61:
			// Only "1" and "0" change the cached flag; any other string is still sent, cast to one
			// byte.
			if (nSPara1.equals("1")) {
				radioSettings.setRealTimeInventory(true);
			} else if (nSPara1.equals("0")) {
				radioSettings.setRealTimeInventory(false);
			}

			nResult = sendPayload(new byte[] { 0x00, 0x43, (byte) nPara1 });

			break;
		case 62:
			radioSettings.setWakeUpTone(nPara1);

			tmpValue = ByteUtils2.intToBytes(nPara1);

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x41;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendPayload(receiveCmd);
			break;
		case 87:
			// The cached hopping table keeps the raw number, but a number outside 1..8 is sent as
			// mask 0.
			radioSettings.setHoppingTable(nPara1);

			nResult = sendPayload(new byte[] { 0x00, 0x49, channelToBit(nPara1) });
			break;
		case 92:
			radioSettings.setMultiInventoryEnabled(true);
			nResult = sendPayload(new byte[] { 0x00, 0x6c });
			break;
		case 93:
			radioSettings.setMultiInventoryEnabled(false);
			nResult = sendPayload(new byte[] { 0x00, 0x6d });
			break;
		}

		// An unlisted key leaves nResult at 0 and returns -1 after the state reset.
		if (nResult <= 0) {
			Logger.log(3, false, TAG, "nResult Error");
			setState(0, getState2());
			return -1;
		}

		startIndySettingResponseThread(0);

		Logger.log(3, false, TAG, "end indySetRegSettingE710");

		if (nResult > 0) {
			return 0;
		}

		return -1;
	}

	/**
	 * Only 0xA3 is handled, and it is sent as a single byte. Every failure comes back as the
	 * string "-1", not null.
	 */
	protected String processSbCommand(byte cmd) {
		Logger.log(3, false, TAG, "processSBCmdStringE710");

		String nResult = null;

		if (isAvailable() == false) {
			return Integer.toString(-1);
		}

		accessState.reset();
		accessState.setCommand(cmd);

		switch (cmd){

		case (byte) 0xA3:
			setState(66608, 0);

			if (sendByte(cmd) <= 0) {
				setState(0, getState2());
				return Integer.toString(-1);
			}

			startSdResponseThread(0);

			Logger.log(3, false, TAG, "end processSBCmdString");

			if (getStoredText() == null) {
				return Integer.toString(-1);
			}

			nResult = getStoredText();
			break;
		default :
			nResult = Integer.toString(-1);
			break;
		}

		return nResult;
	}

    public static boolean debugMode = false;
    protected static final Object syncLock = new Object();
    private AccessCmdResponseThreadE710 accessCmdResponseThread;
    private boolean accessCmdRunning;
    private ChannelEntry deviceSpec;
    int customOffset;
    int connectMode = 0;
    int readCount;
    private boolean stopRequested;
    protected int responseCode;

    /**
     * Only the listed commands are sent. Any other command clears all state bits and returns -1
     * before writing.
     */
    protected int processSbCmdE710(byte cmd) {
        DebugLog.log(3, false, TAG, "processSBCmdE710 1");
        if (!isAvailable()) {
            return -1;
        }
        accessState.reset();
        accessState.setCommand(cmd);
        switch (cmd) {
            case -60:
            case -59:
            case -56:
            case -48:
            case -47:
            case -46:
            case -40:
            case -28:
            case -27:
            case -23:
            case -22:
            case 16:
            case 17:
                setState(66624, 0);
                break;
            case -45:
            case -43:
                setState(66608, 0);
                break;
            default:
                setState(0, getState2());
                return -1;
        }
        if (sendByte(cmd) <= 0) {
            setState(0, getState2());
            return -1;
        }
        startSdResponseThread(0L);
        DebugLog.log(3, false, TAG, "end processSBCmdE710");
        if (getStoredText() == null) {
            return -1;
        }
        return ByteUtils2.toInt(getStoredText());
    }

    /**
     * Only the listed commands are sent. Any other command clears all state bits and returns -1
     * before writing.
     */
    protected int processSbCmdE710WithData(byte cmd, byte[] data) {
        DebugLog.log(3, false, TAG, "processSBCmdE710 b");
        if (!isAvailable()) {
            return -1;
        }
        accessState.reset();
        accessState.setCommand(cmd);
        switch (cmd) {
            case -128:
            case -64:
            case -63:
            case -58:
            case -55:
            case -9:
                setState(66624, 0);
                break;
            case -57:
                setState(66608, 0);
                break;
            default:
                setState(0, getState2());
                return -1;
        }
        if (sendBytes(cmd, data) <= 0) {
            setState(0, getState2());
            return -1;
        }
        startSdResponseThread(0L);
        DebugLog.log(3, false, TAG, "end processSBCmdE710 b");
        if (getStoredText() == null) {
            return -1;
        }
        return ByteUtils2.toInt(getStoredText());
    }

    /**
     * Failure is reported as the string "-1". After a successful write the raw response is
     * returned, which may be null.
     */
    protected String processSdCmdStringE710(byte cmd) {
        DebugLog.log(3, false, TAG, "processSDCmdStringE710 1");
        if (!isAvailable()) {
            return Integer.toString(-1);
        }
        accessState.reset();
        accessState.setCommand(cmd);
        switch (cmd) {
            case -71:
                setState(66832, 0);
                break;
            case -69:
                setState(66864, 0);
                break;
            case -67:
                setState(66896, 0);
                break;
            case -65:
                setState(66928, 0);
                break;
            case 0:
                setState(65616, 0);
                break;
            case 9:
                setState(66080, 0);
                break;
            case 16:
                setState(65856, 0);
                break;
            case 23:
                setState(66400, 0);
                break;
            case 24:
                setState(66560, 0);
                break;
            case 75:
                setState(67328, 0);
                break;
            default:
                setState(0, getState2());
                return Integer.toString(-1);
        }
        if (sendCommandByte(cmd) <= 0) {
            setState(0, getState2());
            return Integer.toString(-1);
        }
        startSdResponseThread(0L);
        DebugLog.log(3, false, TAG, "end processSDCmdStringE710 1");
        return getStoredText();
    }

    /**
     * Unlisted commands clear all state bits and return -1 without writing. Most commands wait
     * with the timeout chosen below, defaulting to 2500.
     */
    protected int processSdCmd(byte cmd) {
        DebugLog.log(3, false, TAG, "processSDCmd 1::cmd = " + (int) cmd);
        if (!isAvailable()) {
            return -1;
        }
        accessState.reset();
        accessState.setCommand(cmd);
        long timeout = 2500L;
        switch (cmd) {
            // The four time bytes from getCurrentTimeBytes follow the command byte.
            case -128:
                {
                    setState(65792, 0);
                    byte[] time = getCurrentTimeBytes();
                    if (writeCommand(new byte[]{cmd, time[0], time[1], time[2], time[3]}) <= 0) {
                        setState(0, getState2());
                        return -1;
                    }
                    startSdResponseThread(0L);
                    if (getStoredText() == null) {
                        return -1;
                    }
                    return ByteUtils2.toInt(getStoredText());
                }
            case -124:
                setState(65808, 0);
                timeout = 10000L;
                break;
            case -111:
                setState(66048, 0);
                timeout = 0L;
                break;
            case -96:
                setState(66448, 0);
                timeout = 1000L;
                break;
            // This is sent without waiting. It returns 0 whatever the write result, and the state
            // bit stays set.
            case -77:
                {
                    postMessage(4, 89, 0, null);
                    setState(66640, 0);
                    sendCommandByte((byte) -77);
                    return 0;
                }
            case -75:
                setState(66672, 0);
                timeout = 0L;
                break;
            case -73:
                setState(66704, 0);
                timeout = 0L;
                break;
            // The reply is parsed as a decimal string, not through toInt.
            case -44:
                setState(67424, 0);
                if (sendCommandByte(cmd) <= 0) {
                    setState(0, getState2());
                    return -1;
                }
                startSdResponseThread(0L);
                DebugLog.log(3, false, TAG, "end processSDCmd 1");
                if (getStoredText() == null) {
                    return -1;
                }
                return ByteUtils2.parseInt(getStoredText(), 10);
            case -31:
                setState(66160, 0);
                break;
            case -30:
                setState(66176, 0);
                break;
            case -29:
                setState(66192, 0);
                break;
            case -28:
                setState(66304, 0);
                break;
            case -27:
                setState(66320, 0);
                break;
            case 1:
                setState(65632, 0);
                timeout = 0L;
                break;
            case 2:
                setState(65648, 0);
                timeout = 0L;
                break;
            case 7:
                setState(65680, 0);
                timeout = 0L;
                break;
            case 8:
                setState(65584, 0);
                timeout = 0L;
                break;
            case 17:
                setState(65920, 0);
                timeout = 0L;
                break;
            case 18:
                setState(65936, 0);
                timeout = 0L;
                break;
            case 19:
                setState(65904, 0);
                timeout = 0L;
                break;
            case 20:
                setState(66064, 0);
                timeout = 0L;
                break;
            case 21:
                setState(66368, 0);
                timeout = 0L;
                break;
            case 22:
                setState(66384, 0);
                timeout = 0L;
                break;
            case 25:
                setState(66944, 0);
                timeout = 0L;
                break;
            case 28:
                setState(66592, 0);
                timeout = 0L;
                break;
            // All state bits are cleared before this write and no reply is awaited, so 0 means
            // only that the write succeeded.
            case 29:
                setState(0, getState2());
                if (sendCommandByte(cmd) <= 0) {
                    return -1;
                }
                return 0;
            case 31:
                setState(67360, 0);
                timeout = 0L;
                break;
            case 64:
                setState(67088, 0);
                timeout = 0L;
                break;
            case 65:
                setState(67104, 0);
                timeout = 0L;
                break;
            case 66:
                setState(67120, 0);
                timeout = 0L;
                break;
            case 67:
                setState(67136, 0);
                timeout = 0L;
                break;
            case 68:
                setState(67152, 0);
                timeout = 0L;
                break;
            case 69:
                setState(67168, 0);
                timeout = 0L;
                break;
            case 70:
                setState(67184, 0);
                timeout = 0L;
                break;
            case 71:
                setState(67200, 0);
                timeout = 0L;
                break;
            case 72:
                setState(67216, 0);
                timeout = 0L;
                break;
            case 112:
                setState(65552, 0);
                timeout = 0L;
                break;
            case 113:
                setState(65568, 0);
                timeout = 0L;
                break;
            default:
                setState(0, getState2());
                return -1;
        }
        if (sendCommandByte(cmd) <= 0) {
            setState(0, getState2());
            return -1;
        }
        startSdResponseThread(timeout);
        DebugLog.log(3, false, TAG, "end processSDCmd 1");
        if (getStoredText() == null) {
            return -1;
        }
        return ByteUtils2.toInt(getStoredText());
    }

    protected int processSdCmdE710(byte cmd, byte value) {
        DebugLog.log(3, false, TAG, "processSDCmdE710 2");
        if (!isAvailable()) {
            return -1;
        }
        accessState.reset();
        accessState.setCommand(cmd);
        switch (cmd) {
            case -123:
                setState(65824, 0);
                break;
            case -122:
                setState(65840, 0);
                break;
            case -119:
                setState(65888, 0);
                break;
            case -117:
                setState(67344, 0);
                break;
            case -112:
                setState(65872, 0);
                break;
            case -109:
                setState(66336, 0);
                break;
            case -108:
                setState(66352, 0);
                break;
            case -106:
                setState(66576, 0);
                break;
            case -76:
                setState(66656, 0);
                break;
            case -74:
                setState(66688, 0);
                break;
            // Any non-null reply counts as success and returns 0. The reply value itself is not
            // parsed.
            case -47:
                setState(67392, 0);
                if (writeCommand(new byte[]{cmd, value}) <= 0) {
                    setState(0, getState2());
                    return -1;
                }
                startSdResponseThread(0L);
                DebugLog.log(3, false, TAG, "end processSDCmd 2");
                if (getStoredText() == null) {
                    DebugLog.log(3, false, TAG, "Region Info is NULL!!!");
                    return -1;
                }
                return 0;
            default:
                setState(0, getState2());
                return -1;
        }
        if (writeCommand(new byte[]{cmd, value}) <= 0) {
            setState(0, getState2());
            return -1;
        }
        startSdResponseThread(0L);
        DebugLog.log(3, false, TAG, "end processSDCmd 2");
        if (getStoredText() == null) {
            return -1;
        }
        return ByteUtils2.toInt(getStoredText());
    }

    /**
     * A null payload sends the command byte alone.
     */
    protected int processSdCmdWithData(byte cmd, byte[] data) {
        DebugLog.log(3, false, TAG, "processSDCmd 3");
        if (!isAvailable()) {
            return -1;
        }
        accessState.reset();
        accessState.setCommand(cmd);
        switch (cmd) {
            case -72:
                setState(66816, 0);
                break;
            case -70:
                setState(66848, 0);
                break;
            case -68:
                setState(66880, 0);
                break;
            case -66:
                setState(66912, 0);
                break;
            case -46:
                setState(67376, 0);
                break;
            case -45:
                setState(67408, 0);
                break;
            default:
                setState(0, getState2());
                return -1;
        }
        byte[] packet;
        if (data != null) {
            // Command byte followed by the payload
            packet = new byte[data.length + 1];
            packet[0] = cmd;
            int next;
            for (int index = 0; index < data.length; index = next) {
                next = index + 1;
                packet[next] = data[index];
            }
        } else {
            packet = new byte[]{cmd};
        }
        if (writeCommand(packet) <= 0) {
            setState(0, getState2());
            return -1;
        }
        startSdResponseThread(0L);
        DebugLog.log(3, false, TAG, "end processSDCmd 3");
        if (getStoredText() == null) {
            return -1;
        }
        return ByteUtils2.toInt(getStoredText());
    }

    /**
     * All state bits are cleared first. Only setting 30 reads selection criteria, and every other
     * value returns null.
     */
    protected SelectionCriterias indyGetRegSelSetting(int setting) {
        DebugLog.log(3, false, TAG, "indyGetRegSelSetting");
        boolean ready = isAvailable();
        SelectionCriterias criterias = null;
        if (!ready) {
            return null;
        }
        setState(0, getState2());
        accessState.reset();
        accessState.setCommand(setting);
        switch (setting) {
            case 30:
                criterias = readSelectionSettingE710();
                break;
            default:
                break;
        }
        DebugLog.log(3, false, TAG, "end indyGetRegSelSetting");
        return criterias;
    }

    /**
     * Any previous reader is stopped first, so at most one read thread exists. Priority 10 is
     * Thread.MAX_PRIORITY.
     */
    private synchronized void startReadThreadUsb(UsbSerialPort port) {
        DebugLog.log(3, false, TAG, "startReadThreadUSB");
        stopReadThread();
        readThread = new SerialReadThread(this, handler, port);
        readThread.setName("USBSerialReadThread");
        readThread.setPriority(Thread.MAX_PRIORITY);
        readThread.start();
    }

    /**
     * Stop is requested first and then the thread is joined, so release runs only after the reader
     * has ended. An interrupt during the join skips the wait but still releases the thread and
     * drops the reference.
     */
    private synchronized void stopReadThread() {
        DebugLog.log(3, false, TAG, "stopReadThreadUSB");
        if (readThread != null) {
            DebugLog.log(3, true, TAG, "@Thread Name = " + readThread.getName());
            try {
                ((SerialReadThread) readThread).cancel();
                if (readThread.isAlive()) {
                    readThread.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((SerialReadThread) readThread).clearCollections();
            readThread = null;
        }
    }

    /**
     * Parameters are sent one at a time with 20 ms between them. Stored selection criteria are
     * reapplied only when the list is non-empty.
     */
    private void loadSettings() {
        DebugLog.log(3, false, TAG, "loadSettings");
        setRegSetting(33, Integer.toString(config.getSetting33First()), Integer.toString(config.getSetting33Second()),
                Integer.toString(config.getSetting33Third()), "0");
        ByteUtils2.sleep(20L);
        setRegSetting(19, Integer.toString(config.getSetting19()), null, null, "0");
        ByteUtils2.sleep(20L);
        setRegSetting(31, Integer.toString(config.getSetting31()), null, null, "0");
        ByteUtils2.sleep(20L);
        setRegSetting(40, Integer.toString(config.getSetting40()), null, null, "0");
        ByteUtils2.sleep(20L);
        setSetting2(25, getIndySetting(25));
        ByteUtils2.sleep(20L);
        if (selection != null && selection.getCriteria() != null
                && selection.getCriteria().size() > 0) {
            setSelection();
        }
    }

    /**
     * Helper objects are created only when null, so reopening keeps their existing instances. Null
     * context or handler marks the sled unavailable and returns false. The session is started only
     * when not paused.
     */
    protected boolean reInit(Context ctx, Handler callbackHandler, int mode) {
        DebugLog.log(3, false, TAG, "reInit");
        if (ctx != null && callbackHandler != null) {
            connectMode = mode;
            // This takes effect only if state bits are still set, because setResponse ignores
            // calls when the state is zero, and the state is cleared on the next line.
            setStoredText("-1");
            stateBits = 0;
            setRunning(false);
            retryCount = 0;
            stopRequested = false;
            if (pendingWrites == null) {
                pendingWrites = new CopyOnWriteArrayList<>();
            }
            if (channelList == null) {
                channelList = new ArrayList<>();
            }
            if (accessState == null) {
                accessState = new CommandState();
            }
            if (responseState == null) {
                responseState = new ResponseState();
            }
            if (accessState == null) {
                accessState = new CommandState();
            }
            if (config == null) {
                config = new SledConfig();
            }
            if (filterState == null) {
                filterState = new FilterState();
            }
            if (sessionState == null) {
                sessionState = new SessionState();
            }
            if (sbPacketBuilder == null) {
                sbPacketBuilder = new SbPacketBuilder();
            }
            context = ctx;
            uiHandler = callbackHandler;
            if (bufferManager == null) {
                bufferManager = new ChargeInfo(context, handler);
            } else {
                bufferManager.update(context, handler);
            }
            bufferManager.start();
            if (!paused) {
                if (barcodeController == null) {
                    barcodeController = new BarcodeController(context, this);
                } else {
                    barcodeController.reset(context, this);
                }
                barcodeController.start();
                barcodeController.setResumeListener(null);
            }
            return true;
        }
        DebugLog.log(0, true, TAG, "SLED Open Error");
        available = false;
        return false;
    }

    /**
     * Stops the response threads before the read thread, then releases USB resources, the session
     * and the receiver registration. available is cleared, so every command path returns -1 until
     * the sled is opened again (openViaUSB).
     */
    public boolean closeSledInternal() {
        DebugLog.log(3, true, TAG, "closeSledInternal::start");
        stopIndySettingResponseThread();
        stopSdResponseThread();
        stopInvResponseThread();
        stopAccessCmdResponseThread();
        stopAccessCmdTimeoutResponseThread();
        if (readThread != null && readThread.getName().equals("USBSerialReadThread")) {
            stopReadThread();
        }
        if (channelList != null) {
            channelList.clear();
            channelList = null;
        }
        HashMap<String, UsbDevice> deviceList = ((UsbManager) context.getSystemService(Context.USB_SERVICE)).getDeviceList();
        Iterator deviceIterator = deviceList.values().iterator();
        for (; deviceIterator.hasNext(); ) {
            UsbDevice device = (UsbDevice)deviceIterator.next();
            for (int j = 0; j < device.getInterfaceCount(); j++) {
                if (controlConnection != null) {
                    DebugLog.log(2, true, TAG, "device::" + device.getDeviceName() + device.getProductName() + " ," + j + " ," + device.getInterface(j));
                    UsbInterface intf = device.getInterface(j);
                    int result = controlConnection.controlTransfer(
                            33,
                            34,
                            0,
                            intf.getId(),
                            null,
                            0,
                            1000
                    );
                    DebugLog.log(2, true, TAG, "Set Control Line OFF result=" + result);
                    controlConnection.releaseInterface(intf);
                    controlConnection.close();
                }
            }
        }
        if (serialPort != null) {
            try {
                serialPort.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        serialPort = null;
        if (barcodeController != null) {
            barcodeController.stop();
            barcodeController.destroy();
            barcodeController = null;
        }
        if (bufferManager != null) {
            bufferManager.release();
        }
        available = false;
        paused = false;
        uiHandler = null;
        // With busy set, the two claimed interfaces and the connection are released and closed.
        // Otherwise openMatchingDevice is called with nulls once per index below
        // deviceSpec.timeout. deviceSpec is cleared either way.
        if (deviceSpec != null) {
            if (busy) {
                if (usbConnection != null) {
                    if (interfaces[0] != null) {
                        usbConnection.releaseInterface(interfaces[0]);
                        interfaces[0] = null;
                    }
                    if (interfaces[1] != null) {
                        usbConnection.releaseInterface(interfaces[1]);
                        interfaces[1] = null;
                    }
                    usbConnection.close();
                }
                usbDevice = null;
                usbConnection = null;
            } else {
                for (int j = 0; j < deviceSpec.timeout; j++) {
                    openMatchingDevice(null, null, j);
                }
            }
            deviceSpec = null;
        }
        return true;
    }

    /**
     * Returns true only when a new session was created. An existing session keeps its current
     * listener, and the paused flag is cleared in both cases.
     */
    @Override
    protected boolean startBcResume(BCResumeListener callback) {
        if (barcodeController == null) {
            barcodeController = new BarcodeController(context, this);
            barcodeController.start();
            barcodeController.setResumeListener(callback);
            paused = false;
            return true;
        }
        paused = false;
        return false;
    }

    /**
     * paused is set even when no session exists, so a later reInit will not start one.
     */
    @Override
    protected boolean stopBcResume() {
        if (barcodeController != null) {
            barcodeController.stop();
            barcodeController.destroy();
            barcodeController = null;
            paused = true;
            return true;
        }
        paused = true;
        return false;
    }

    /**
     * Every command path checks this first and returns -1 when the sled is closed or failed to
     * open.
     */
    protected boolean isAvailable() {
        if (!available) {
            DebugLog.log(3, false, TAG, "Sled is not available");
        }
        return available;
    }

    protected void clearHotswap() {
        accessCmdRunning = false;
    }

    protected boolean isHotswapState() {
        if (accessCmdRunning) {
            DebugLog.log(3, false, TAG, "Sled is Hotswap State");
            return true;
        }
        return false;
    }

    /**
     * A response is stored only while some state bit is set. A reply that arrives after the state
     * is cleared is dropped and getResponse keeps the old value.
     */
    @Override
    protected void setStoredText(String r) {
        if (getState2() != 0) {
            this.response = r;
        }
    }

    @Override
    protected String getStoredText() {
        return this.response;
    }

    private boolean isConnected(byte[] packet) {
        DebugLog.log(3, false, TAG, "isConnected");
        switch (getProtocolVersion()) {
            case 1:
                DebugLog.log(3, false, TAG, "isConnected::R2000");
                return packet[0] != 83 || packet[1] != 80 || packet[2] != 3 || packet[6] != 5;
            case 2:
                DebugLog.log(3, false, TAG, "isConnected::Exxx");
                return true;
            default:
                return false;
        }
    }

    /**
     * Length is read big-endian from bytes 3 and 4, and the payload is that length minus 9 bytes
     * starting at byte 7. For example, a length of 13 gives a four-byte payload in bytes 7 to 10.
     * A length below 9 makes the array size negative.
     */
    private String getRtcPayload(byte[] packet) {
        DebugLog.log(3, false, TAG, "getRtcPayload");
        if (packet != null && packet.length != 0) {
            int packetLength = (packet[4] & 0xff) + (packet[3] & 0xff) * 256;
            int payloadLength = packetLength - 9;
            byte[] payload = new byte[payloadLength];
            System.arraycopy(packet, 7, payload, 0, packetLength - 2 - 7);
            String result;
            // The bit fields need 32 bits, which is four payload bytes. A single byte is instead
            // returned as its unsigned decimal value, and a two- or three-byte payload runs past
            // the end of the bit string.
            if (payloadLength > 1) {
                // Payload bytes hold a packed bit string: year(6) month(4) day(5) hour(5) minute(6) second(6)
                StringBuilder builder = new StringBuilder();
                // Bytes are read from the last payload byte to the first, so the last byte
                // supplies the six year bits. Each byte is left-padded to eight binary digits
                // before the string is split into fields.
                for (int index = payloadLength - 1; index >= 0; index--) {
                    builder.append(String.format("%8S",
                            Integer.toBinaryString(ByteUtils2.parseInt(String.format("%02X", Byte.valueOf(payload[index])), 16))));
                }
                String bits = builder.toString().replaceAll(" ", "0");
                builder.delete(0, builder.length());
                // The result is fourteen digits, yyyyMMddHHmmss, with the year offset added to
                // 2000 and every field zero-padded to its width.
                result = builder.append(String.format("%4S", Integer.toString(ByteUtils2.parseInt(bits.substring(0, 6), 2) + 2000)))
                        .append(String.format("%2S", Integer.toString(ByteUtils2.parseInt(bits.substring(6, 10), 2))))
                        .append(String.format("%2S", Integer.toString(ByteUtils2.parseInt(bits.substring(10, 15), 2))))
                        .append(String.format("%2S", Integer.toString(ByteUtils2.parseInt(bits.substring(15, 20), 2))))
                        .append(String.format("%2S", Integer.toString(ByteUtils2.parseInt(bits.substring(20, 26), 2))))
                        .append(String.format("%2S", Integer.toString(ByteUtils2.parseInt(bits.substring(26, 32), 2)))).toString()
                        .replaceAll(" ", "0");
            } else {
                result = Long.toString(Long.parseLong(String.format("%02X", Byte.valueOf(payload[0])), 16));
            }
            return result;
        }
        return null;
    }

    private String toHexString(byte[] data, boolean skipPc) {
        if (data != null && data.length != 0) {
            StringBuilder builder = new StringBuilder();
            try {
                // The upper five bits of the PC word give the EPC length in words
                int wordCount = (ByteUtils2.parseInt(String.format("%02X", Integer.valueOf(data[0] & 0xff)), 16) >> 3) + 1;
                int start = 2;
                if (wordCount * 2 != data.length) {
                    DebugLog.log(1, false, TAG, "If this value is PC + EPC, PC length Error");
                }
                // With skipPc the two PC bytes are left out. Otherwise every byte is emitted.
                if (!skipPc) {
                    start = 0;
                }
                for (; start < data.length; start++) {
                    builder.append(String.format("%02X", Integer.valueOf(data[start] & 0xff)));
                }
            } catch (NegativeArraySizeException | NumberFormatException e) {
                // Malformed data yields the digits collected so far
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * Builds the four bytes sent with command -128. The Calendar fields are SECOND, MINUTE,
     * HOUR_OF_DAY, DAY_OF_MONTH, MONTH and YEAR. MONTH counts from zero, hence the +1.
     */
    private final byte[] getCurrentTimeBytes() {
        DebugLog.log(3, false, TAG, "getCurrentTime");
        GregorianCalendar gc = new GregorianCalendar();
        String sec = Integer.toBinaryString(gc.get(13));
        String min = Integer.toBinaryString(gc.get(12));
        String hour = Integer.toBinaryString(gc.get(11));
        String day = Integer.toBinaryString(gc.get(5));
        String mon = Integer.toBinaryString(gc.get(2) + 1);
        // Only years 2000 to 2063 fit the six-bit field. The width in the format is a minimum, so
        // a longer binary string is not truncated and shifts every later field.
        String year = Integer.toBinaryString(gc.get(1) - 2000);
        DebugLog.log(3, false, TAG, "sec = " + sec + " min = " + min + " hour = " + hour + " day = " + day + " mon = " + mon + " year = " + year);
        // Pack the fields into a 32-bit string, most significant first
        String time = (String.format("%6S", new Object[]{year}) + String.format("%4S", new Object[]{mon}) + String.format("%5S", new Object[]{day}) + String.format("%5S", new Object[]{hour}) + String.format("%6S", new Object[]{min}) + String.format("%6S", new Object[]{sec})).replaceAll(" ", "0");
        DebugLog.log(3, false, TAG, "time string = " + time);
        // The 32-bit string is cut into four big-endian bytes, so the year sits in the first byte.
        // For example, year offset 1, month 1, day 1 and a zero time give 04 42 00 00.
        byte[] currentTime = new byte[4];
        for (int i = 0; i < 4; i++) {
            currentTime[i] = ByteUtils2.toByte((int) Long.parseLong(time.substring(i * 8, (i * 8) + 8), 2));
            DebugLog.log(3, false, TAG, String.format("%02X", new Object[]{Byte.valueOf(currentTime[i])}));
        }
        return currentTime;
    }

    protected int writeLatestAck() {
        DebugLog.log(3, true, TAG, "writeLatestAck");
        return -1;
    }

    @Override
    protected int writeCommand(byte[] data) {
        if (!isAvailable()) {
            return -1;
        }
        if (data != null && data.length > 0) {
            byte[] buffer = new byte[(data.length + 1)];
            int writeMode = 0;
            System.arraycopy(data, 0, buffer, 1, data.length);
            buffer[0] = (byte) writeMode;
            return 0;
        }
        return -2;
    }

    /**
     * A zero byte is prepended to the data and two bytes are written.
     */
    protected int queueWriteWithPrefix(byte data) {
        if (!isAvailable()) {
            return -1;
        }
        return writeBytes(new byte[]{0, data}, 2);
    }

    protected int queueFrame(byte[] data) {
        if (!isAvailable()) {
            return -1;
        }
        if (data != null && data.length > 0) {
            byte[] buffer = new byte[(data.length + 1)];
            int writeMode = 1;
            System.arraycopy(data, 0, buffer, 1, data.length);
            buffer[0] = (byte) writeMode;
            return -1;
        }
        return -2;
    }

    protected int sendByte(byte cmd) {
        if (!isAvailable()) {
            return -1;
        }
        this.sbPacketBuilder.buildPacket(cmd);
        return -1;
    }

    protected int sendBytes(byte cmd, byte[] data) {
        if (!isAvailable()) {
            return -1;
        }
        this.sbPacketBuilder.buildPacketWithData(cmd, data);
        return -1;
    }

    /**
     * Bits in newState are set first and bits in oldState are cleared after, so a bit named in
     * both ends up clear. For example, with stateBits 0x10430, setState(0x10440, 0x10430) gives
     * 0x10470 after the OR and 0x00040 after the clear. Values of zero or below are ignored on
     * either side, so setState(0, getState2()) clears every bit and leaves nothing set.
     */
    @Override
    protected void setState(int newState, int oldState) {
        DebugLog.log(3, false, TAG, "SetState " + describeCommand(oldState) + " -> " + describeCommand(newState));
        synchronized (stateLock) {
            if (newState > 0) {
                stateBits = newState | stateBits;
            }
            if (oldState > 0) {
                stateBits = (~oldState) & stateBits;
            }
        }
        // Every state change also drops the access-command flag, so isHotswapState reports true
        // only until the next setState.
        clearHotswap();
        DebugLog.log(3, false, TAG, "SetState = " + stateBits);
    }

    @Override
    protected int getState2() {
        int intValue;
        synchronized (stateLock) {
            intValue = stateBits;
        }
        return intValue;
    }


    int count;

    @Override
    protected int getState() {
        synchronized (lock) {
            return state;
        }
    }
    @Override
    protected void setState(int state) {
        // The value is logged after the lock is released, so another thread may already have
        // changed it.
        Logger.log(3, false, TAG, "SetBCState");
        synchronized (lock) {
            this.state = state;
        }
        Logger.log(3, false, TAG, "SetState = " + this.state);
    }

    protected boolean isRunning() {
        return running;
    }

    private void setRunning(boolean set) {
        running = set;
    }


    protected int parsePacket(byte[] recvPacket) {
        int packetType = 0;

        // This local shadows the state field. The branches below test this snapshot, while the
        // completion paths call getState2() again when resetting.
        int state = getState2();
        // Default answer. Any branch that sets no response, or a packet too short for its branch,
        // leaves "-1".
        setStoredText("-1");
        Logger.log(3, false, TAG, "analyze state = " + state);

        if(state == 512) {
            if(recvPacket.length >= 8) {
                accessState.setValues(ByteUtils2.bytesToShort(recvPacket, 3), ByteUtils2.getDword(recvPacket, 7), 0);
                if(accessState.getType() == 1798){
                    int x = ByteUtils2.getDword(recvPacket, 7);
                    // An int of -1 means no value. The stored setting is kept, and the response
                    // reports the stored value.
                    if(x != -1){
                        radioSettings.setInitialQ(x);
                    }
                    // Integer division: a stored 45 is reported as "4".
                    setStoredText(Integer.toString(radioSettings.getInitialQ() / 10));
                } else if (accessState.getType() == 2312) {
                    // Byte 5 is the high byte and byte 4 the low byte. The short cast sign-extends
                    // them. Bytes 0xF6, 0xFF give 0xFFF6, which is -10 and is reported as "-1.0".
                    int v = recvPacket[5] & 0xFF;
                    v = v << 8;
                    v = v | (recvPacket[4] & 0xFF);

                    double x = (short) v / 10.0;

                    Logger.log(3, true, TAG, "#GET HST_INV_RSSI_FILTERING_THRESHOLD v = " + x);
                    setStoredText(Double.toString(x));
                } else if (accessState.getType() == 3097) {
                    int x = ByteUtils2.getDword(recvPacket, 7);
                    if(x != -1){
                        String y = Integer.toHexString(x);
                        int r = ByteUtils2.parseHexString(y, 0);
                        Logger.log(3, false, TAG, "DYN RF MODE = (int)" + x + " ,x = 0x" + y + " ,r = "+ r);
                        radioSettings.setDynRfMode(r);
                    }
                    Logger.log(3, false, TAG, "DYN RF MODE = " + radioSettings.getDynRfMode());
                    setStoredText(Integer.toString(radioSettings.getDynRfMode()));
                } else if (accessState.getType() == 3098) {
                    int x = ByteUtils2.getDword(recvPacket, 7);
                    if(x != -1){
                        String y = Integer.toHexString(x);
                        int r = ByteUtils2.parseHexString(y, 0);
                        Logger.log(3, false, TAG, "DYN START Q = (int)" + x + " ,x = 0x" + y + " ,r = "+ r);
                        radioSettings.setDynStartQ(r);
                    }
                    Logger.log(3, false, TAG, "DYN START Q = " + radioSettings.getDynStartQ());
                    setStoredText(Integer.toString(radioSettings.getDynStartQ()));
                } else if (accessState.getType() == 3099) {
                    int x = ByteUtils2.getDword(recvPacket, 7);
                    if(x != -1){
                        String y = Integer.toHexString(x);
                        int r = ByteUtils2.parseHexString(y, 0);
                        Logger.log(3, false, TAG, "DYN MODE SQEUENCE = (int)" + x + " ,x = 0x" + y + " ,r = "+ r);
                        radioSettings.setDynModeSequence(r);
                    }
                    Logger.log(3, false, TAG, "DYN MODE SQEUENCE = " + radioSettings.getDynModeSequence());
                    setStoredText(Integer.toString(radioSettings.getDynModeSequence()));
                } else if (accessState.getType() == 3100) {
                    int x = ByteUtils2.getDword(recvPacket, 7);
                    if(x != -1){
                        String y = Integer.toHexString(x);
                        int r = ByteUtils2.parseHexString(y, 0);
                        Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = (int)" + x + " ,x = 0x" + y + " ,r = "+ r);
                        radioSettings.setDynMinMaxQ(r);
                    }
                    Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = " + radioSettings.getDynMinMaxQ());
                    setStoredText(Integer.toString(radioSettings.getDynMinMaxQ()));
                } else if (accessState.getType() == 513) {
                    int x = ByteUtils2.getDword(recvPacket, 7);
                    if(x != -1){
                        radioSettings.setCarrier(x);
                    }
                    Logger.log(3, false, TAG, "carier v = " + x);
                    setStoredText(Integer.toString(radioSettings.getCarrier()));
                } else if(accessState.getType() == 3075) {
                    int x = ByteUtils2.getDword(recvPacket, 7);
                    if(x != -1) {
                        // frequency = N * 6 / F, written without the decimal point
                        int N = x & 0xFFFF;
                        // This is an arithmetic shift, so a set top bit makes F negative.
                        int F = x >> 16;
                        String  v = Double.toString((double) (N * 6) / F).replaceAll("\\.", "");
                        radioSettings.setCarrierFrequency(v);
                    }
                    setStoredText(radioSettings.getCarrierFrequency());
                } else if(accessState.getType() == 3074) {
                    int x = ByteUtils2.getDword(recvPacket, 7);
                    if(x != -1){
                        radioSettings.setPowerStep(x);
                    }
                    int powerSet = radioSettings.getPowerStep();
                    setStoredText(Integer.toString(powerSet));
                } else if(accessState.getType() == 2321) {
                    int v = ByteUtils2.getDword(recvPacket, 7);
                    Logger.log(3, true, TAG, "# 0x0911 = " + v);
                } else if(accessState.getType() == 2322) {
                    int v = ByteUtils2.getDword(recvPacket, 7);
                    Logger.log(3, true, TAG, "# 0x0912 = " + v);
                } else if(accessState.getType() == 2323) {
                    int v = ByteUtils2.getDword(recvPacket, 7);
                    Logger.log(3, true, TAG, "# 0x0913 = " + v);
                } else if(accessState.getType() == 2324) {
                    int v = ByteUtils2.getDword(recvPacket, 7);
                    Logger.log(3, true, TAG, "# 0x0914 = " + v);
                } else if(accessState.getType() == 2309) {
                    int x = ByteUtils2.getDword(recvPacket, 7);
                    if(x != -1){
                        radioSettings.setJammerThreshold(x);
                    }
                    setStoredText(Integer.toString(radioSettings.getJammerThreshold()));
                } else if(accessState.getType() == 2307) {
                    int x = ByteUtils2.getDword(recvPacket, 7);
                    if(x != -1){
                        // Three 4-bit fields. x = 0x321 gives low 1, mid 2 and high 3.
                        radioSettings.setDivLow(x & 0x0F);
                        radioSettings.setDivMid((x >> 4) & 0x0F);
                        radioSettings.setDivHigh((x >> 8) & 0x0F);
                    }
                    // The command type picks which field is answered. Any other type leaves "-1".
                    if(accessState.getCommand() == 33){
                        setStoredText(Integer.toString(radioSettings.getDivLow()));
                    } else if(accessState.getCommand() == 26){
                        setStoredText(Integer.toString(radioSettings.getDivHigh()));
                    } else if(accessState.getCommand() == 28){
                        setStoredText(Integer.toString(radioSettings.getDivMid()));
                    }
                } else if(accessState.getType() == 1797) {
                    int x = ByteUtils2.getDword(recvPacket, 7);
                    if(x != -1){
                        radioSettings.setBitSettings(x);
                    }
                    setStoredText(Integer.toString(radioSettings.getBitSettings()));
                } else if(accessState.getType() == 0) {
                    // The digits are concatenated from byte 7 down to byte 4. Bytes 6 and 5 get a
                    // leading "0" when their decimal text is one character, so 3 becomes "03". A
                    // negative byte's text such as "-5" has two characters and takes the other
                    // path.
                    String v = Integer.toString(ByteUtils2.parseInt(Byte.toString(recvPacket[7]), 10));
                    String key = Byte.toString(recvPacket[6]);
                    if(key.length() < 2) {
                        v = v + "0"+key;
                    } else {
                        v = v + Integer.toString(ByteUtils2.toInt(key), 10);
                    }
                    key = Byte.toString(recvPacket[5]);
                    if(key.length() < 2) {
                        v = v + "0"+key;
                    } else {
                        v = v + Integer.toString(ByteUtils2.toInt(key), 10);
                    }
                    v = v + Integer.toString(ByteUtils2.parseInt(Byte.toString(recvPacket[4]), 10));
                    setStoredText(v);
                } else if(accessState.getType() == 2919) {
                    String key = Integer.toString(ByteUtils2.getDword(recvPacket, 7));
                    setStoredText(key);
                } else if(accessState.getType() == 2920) {
                    String key = Integer.toString(ByteUtils2.getDword(recvPacket, 7));
                    setStoredText(key);
                } else if(accessState.getType() == 2927) {
                    String key = Integer.toString(ByteUtils2.getDword(recvPacket, 7));
                    setStoredText(key);
                } else if(accessState.getType() == 64959) {
                    // Only 64959 answers "0". Every other value, including 64958, ends with "-1".
                    accessState.setValue(ByteUtils2.bytesToShort(recvPacket, 7));
                    if(accessState.getValue() == 64959) {
                        setStoredText(Integer.toString(0));
                    } else if(accessState.getValue() == 64958) {
                        setStoredText(Integer.toString(-1));
                    }
                } else if(accessState.getType() == 2049) {
                    // Masking with ~0 keeps all 32 bits, so the value is unchanged and a negative
                    // int stays negative.
                    String v = Integer.toString(ByteUtils2.getDword(recvPacket, 7) & ~0);
                    setStoredText(v);
                } else if(accessState.getType() == 2050) {
                    String v = Integer.toString(ByteUtils2.getDword(recvPacket, 7) & ~0);
                    setStoredText(v);
                } else if(accessState.getType() == 2051) {
                    String v = Integer.toString(ByteUtils2.getDword(recvPacket, 7) & ~0);
                    setStoredText(v);
                } else if(accessState.getType() == 2052) {
                    String v = Integer.toString(ByteUtils2.getDword(recvPacket, 7) & ~0);
                    setStoredText(v);
                } else if(accessState.getType() == 2053
                        || accessState.getType() == 2054
                        || accessState.getType() == 2055
                        || accessState.getType() == 2056
                        || accessState.getType() == 2057
                        || accessState.getType() == 2058
                        || accessState.getType() == 2059
                        || accessState.getType() == 2060) {
                    StringBuilder versionStrBuffer = new StringBuilder();
                    // Every byte from index 4 to the end becomes two uppercase hex digits. Bytes
                    // 0x01, 0xAB give "01AB".
                    for (int index = 4; index < recvPacket.length; index++) {
                        versionStrBuffer.append(String.format("%02X", 0xFF & recvPacket[index]));
                    }
                    setStoredText(versionStrBuffer.toString());
                } else {
                    // Unlisted registers set no response, so "-1" stands.
                    accessState.getType();
                }
            }
            // This runs whether or not the packet passed the length check.
            setState(0, 512);
        } else if(state == 2048) {
            if(recvPacket.length >= 48) {
                // Offsets are written as 1 + field offset.
                accessState.setValues(ByteUtils2.getDword(recvPacket, 1 + 26), ByteUtils2.getDword(recvPacket, 1 + 30), ByteUtils2.getDword(recvPacket, 1 + 46));
                if(accessState.getType() == 172) {
                    radioSettings.setQtControl(accessState.getValue());
                    setStoredText(Integer.toString(radioSettings.getQtControl()));
                } else if(accessState.getType() == 140){
                    // Only the bits above the low byte are kept. 0x0200 gives 2.
                    int v = accessState.getValue() >> 8;
                    radioSettings.setEncodeSelect(v);
                    setStoredText(Integer.toString(radioSettings.getEncodeSelect()));
                } else if(accessState.getType() == 164){
                    int v = accessState.getValue();
                    radioSettings.setBdr(v);
                    setStoredText(Integer.toString(radioSettings.getBdr()));
                } else if(accessState.getType() == 166){
                    int v = accessState.getValue();
                    radioSettings.setTari(v);
                    // Integer division: a stored 250 is reported as "25".
                    setStoredText(Integer.toString(radioSettings.getTari()/10));
                } else if(accessState.getType() == 963){
                    int v = accessState.getValue();
                    radioSettings.setRfMode(v);
                    setStoredText(Integer.toString(radioSettings.getRfMode()));
                } else if(accessState.getType() == 354){
                    // Registers 354 to 357 are reported but not stored in radioSettings.
                    int v = accessState.getValue();
                    setStoredText(Integer.toString(v));
                } else if(accessState.getType() == 355){
                    int v = accessState.getValue();
                    setStoredText(Integer.toString(v));
                } else if(accessState.getType() == 356){
                    int v = accessState.getValue();
                    setStoredText(Integer.toString(v));
                } else if(accessState.getType() == 357){
                    int v = accessState.getValue();
                    setStoredText(Integer.toString(v));
                } else if(accessState.getType() == 348){
                    int v = accessState.getValue();
                    radioSettings.setStSettings(v);
                    setStoredText(Integer.toString(radioSettings.getStSettings()));
                } else if(accessState.getType() == 1536){
                    int v = accessState.getValue();
                    radioSettings.setFrequency(v);
                    setStoredText(Integer.toString(radioSettings.getFrequency()));
                } else if(accessState.getType() == 55){
                    int v = accessState.getValue();
                    radioSettings.setForcedBlfMatch(v);
                    setStoredText(Integer.toString(radioSettings.getForcedBlfMatch()));
                }
            }
            setState(0, 2048);
        } else if(state == 4096) {
            if(recvPacket.length >= 32) {
                accessState.setStatus(ByteUtils2.getDword(recvPacket, 1 + 30));
                setStoredText(Integer.toString(0));
            }
            setState(0, 4096);
        } else if(state == 8192) {
            if(recvPacket.length >= 64) {
                // The byte is signed, so values of 0x80 and above are negative and never match 14.
                accessState.setStatus(recvPacket[1 + 59]);
                // Only status 14 answers "0". Any other status leaves "-1".
                if(accessState.getStatus() == 14) {
                    setStoredText(Integer.toString(0));
                }
            }
            setState(0, 8192);
        } else if(state == 16384) {
            if(recvPacket.length >= 16) {
                accessState.setStatus(recvPacket[1 + 11]);
                if(accessState.getStatus() == 0) {
                    setStoredText(Integer.toString(0));
                }
            }
            setState(0, 16384);
        }   else if(state == 32768) {
            if(recvPacket.length >= 16) {
                accessState.setStatus(recvPacket[1 + 11]);
                // Status 10 and status 9 both answer "0".
                if(accessState.getStatus() == 10) {
                    setStoredText(Integer.toString(0));
                } else if(accessState.getStatus() == 9) {
                    setStoredText(Integer.toString(0));
                }
            }
            setState(0, 32768);
        } else {
            packetType = processCmdPackets(recvPacket);
            Logger.log(3, false, "PCP", "AnalyzerRF::nPacketType = " + packetType + ", state = " + state);
            if(packetType == 1)
            {
                // Bit 2 is tested before bit 1, so a state with both bits set reschedules message
                // 5. Neither path resets the state.
                if((state&2) > 0) {
                    handler.sendEmptyMessageDelayed(5, radioSettings.getCycleDelay());
                } else if((state&1) > 0) {
                    handler.sendEmptyMessageDelayed(32, radioSettings.getCycleDelay());
                } else {
                    // Completion handling runs only when bits 1 and 2 are both clear.
                    int cmdMsg = toAccessCmdMsg(accessState.getCommand());
                    switch(cmdMsg)
                    {
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 51:
                        case 52: {
                            if(BaseProtocol.isRetryEnabled()) {
                                // A blocked table ends the retry. The state is reset, -32 is
                                // reported, and the method returns at once.
                                if (BaseProtocol.isRetryExceeded(radioSettings.getCheckTable(), true)) {
                                    setState(0, getState2());
                                    postMessage(0, cmdMsg, -32, null);
                                    return packetType;
                                }
                                // Each retryable state maps to its own message, sent after the
                                // command delay. Any other state is reset instead of retried.
                                if(state == 4) {
                                    handler.sendEmptyMessageDelayed(6, radioSettings.getCommandDelay());
                                }else if(state == 8) {
                                    handler.sendEmptyMessageDelayed(22, radioSettings.getCommandDelay());
                                } else if(state == 16) {
                                    handler.sendEmptyMessageDelayed(23, radioSettings.getCommandDelay());
                                } else if(state == 32) {
                                    handler.sendEmptyMessageDelayed(24, radioSettings.getCommandDelay());
                                } else if(state == 64) {
                                    handler.sendEmptyMessageDelayed(25, radioSettings.getCommandDelay());
                                } else if(state == 256) {
                                    handler.sendEmptyMessageDelayed(26, radioSettings.getCommandDelay());
                                } else if(state == 128) {
                                    handler.sendEmptyMessageDelayed(27, radioSettings.getCommandDelay());
                                } else {
                                    setState(0, getState2());
                                }
                            } else {
                                // The state is reset before the handler is notified.
                                setState(0, getState2());
                                if(BaseProtocol.getSuccessCount() > 0)
                                {
                                    // Only states 4, 4194304 and 8388608 hand the read data to the
                                    // handler. Other successes pass null.
                                    if(state == 4 || state == 4194304 || state == 8388608) {
                                        byte[] readData = BaseProtocol.getReadData();
                                        postMessage(0, cmdMsg, 0, readData);
                                    }
                                    else
                                        postMessage(0, cmdMsg, 0, null);
                                } else if(BaseProtocol.getErrorCount() > 0)
                                {
                                    int cnt = BaseProtocol.getErrorCode();
                                    if(BaseProtocol.getErrorCode() == 0) {
                                        cnt = -1;
                                    }
                                    postMessage(0, cmdMsg, cnt, null);

                                } else {
                                    // With no success and no error counted, -32 is reported unless
                                    // a nonzero status code is available.
                                    int stscode = -32;
                                    if(BaseProtocol.getAccessResult()!=0) {
                                        stscode = BaseProtocol.getAccessResult();
                                    }
                                    postMessage(0, cmdMsg, stscode, null);
                                }
                            }
                        }
                            break;
                        default:
                            // Commands outside the list only reset the state and send no message.
                            setState(0, getState2());
                            break;
                    }
                }
            } else if(packetType == 4080) {
                Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_18K6C_INVENTORY_START");
                // Inventory is started only when bit 2 of the state is clear.
                if((state & 2) == 0) {
                    startIndyInventory();
                }
            } else if(packetType == 4081) {
                Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_STOP_OPERATION");
                stopIndy();
            } else if(packetType == 64703) {
                Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_ABORT_OPERATION");
                setStoredText("0");
                // Abort answers "0" and passes 2 to setState.
                setState(0, 2);
            } else if (packetType == -3) {
                // A -3 packet resets the state unless the current state is 2.
                if (getState2() != 2) {
                    setState(0, getState2());
                }
            }
        }

        // The fixed register-access states never change packetType, so they always return 0.
        return packetType;
    }

    private String deviceId;
    private AccessCmdResponseWaitThread accessCmdThread;

    /**
     * Only addresses 68 to 71 are read, from registers 2321 to 2324. Any other address, or a read
     * that queued nothing, restores the state and returns null.
     */
    protected String getIndyRegSetting(int address) {
        Logger.log(3, true, TAG, "indyGetRegSettingWrite");
        if(!isAvailable()) {
            return null;
        }
        setState(0, getState2());
        setState(512, 0);
        accessState.reset();
        accessState.setCommand(address);
        int result = 0;
        switch (address) {
            case 68:
                result = readRegister(2321);
                Logger.log(3, true, TAG, "1.result = " + result);
                break;
            case 69:
                result = readRegister(2322);
                Logger.log(3, true, TAG, "2.result = " + result);
                break;
            case 70:
                result = readRegister(2323);
                Logger.log(3, true, TAG, "3.result = " + result);
                break;
            case 71:
                result = readRegister(2324);
                Logger.log(3, true, TAG, "4.result = " + result);
                break;
        }
        if(result <= 0) {
            setState(0, getState2());
            return null;
        }
        startIndySettingResponseThread(0L);

        Logger.log(3, true, TAG, "end indyGetRegSettingWrite");
        return getStoredText() == null ? null : getStoredText();
    }

    /**
     * Writes the configured inventory timeout to register 1797.
     */
    private int setInvTimeout() {
        return writeRegisterInt(1797, radioSettings.getInvTimeout());
    }

    /**
     * Parses one packet, with flags in byte 1, subtype in bytes 3-4 and a length in 4-byte words
     * in bytes 5-6. Returns the subtype. Returns -1 for an inventory packet with a positive length
     * and flag bit 0 set, and -3 for an unknown subtype.
     */
    private int processCmdPackets(byte[] buffer) {
        Logger.log(3, false, TAG, "processCmdPackets");
        int impinjSubtype = ByteUtils2.getWord(buffer, 3); // 3,4
        int impinjLength = ByteUtils2.getWord(buffer, 5); // 5,6
        byte impinjFlags = buffer[1];
        Logger.log(3, false, "PCP", "processCmdPackets::impinJ pkt::flags = " +
                impinjFlags + " ,type = " + impinjSubtype + " ,len = " + impinjLength);
        int length;
        switch (impinjSubtype) {
            case 0:
                // COMMAND_BEGIN
                Logger.log(3, false, "PCP", "COMMAND_BEGIN");
                // Any access thread left from a previous command is stopped before a new one
                // starts.
                if(accessCmdThread != null) {
                    stopAccessCmdResponseThread();
                }
                // Message 5 waits for the inventory timeout plus 1000 ms, and only when no
                // inventory is running. Messages 8 to 16 start with a timeout of 0.
                switch (toAccessCmdMsg(accessState.getCommand())) {
                    case 5:
                        if(!running) {
                            startAccessCmdTimeoutResponseThread(radioSettings.getInvTimeout() + 1000);
                        }
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        startAccessCmdTimeoutResponseThread(0L);
                        break;
                    default:
                        break;
                }
                setStoredText("0");
                break;
            case 1:
                // COMMAND_END
                Logger.log(3, false, "PCP", "COMMAND_END");
                stopAccessCmdTimeoutResponseThread();
                setStoredText("0");
                break;
            case 14:
                // COMMAND_ACTIVE
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_COMMAND_ACTIVE");

                break;
            case 2:
                // ANTENNA_CYCLE_BEGIN
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_CYCLE_BEGIN");
                break;
            case 7:
                // ANTENNA_CYCLE_END
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_CYCLE_END");
                break;
            case 3:
                // ANTENNA_BEGIN
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_BEGIN");
                break;
            case 8:
                // ANTENNA_END
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_END");
                break;
            case 4:
                // 18K6C_INVENTORY_ROUND_BEGIN
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN");
                break;
            case 9:
                // 18K6C_INVENTORY_ROUND_END
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_END");
                break;
            case 10:
                // RF_PACKET_TYPE_INVENTORY_CYCLE_BEGIN
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_INVENTORY_CYCLE_BEGIN");
                break;
            case 11:
                // RF_PACKET_TYPE_INVENTORY_CYCLE_END
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_INVENTORY_CYCLE_END");
                break;
            case 12:
                // RF_PACKET_TYPE_CARRIER_INFO: keeps the carrier frequency as a decimal string
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_CARRIER_INFO");
                int hopFreq1 = (short)((buffer[14]&0xFF)<<16 | (buffer[13]&0xFF)<<8 | buffer[12]&0xFF);
                if(isExtendedRange()) {
                    // Regions listed in isExtendedRange report the carrier in units that are
                    // multiplied by 250 here.
                    hopFreq1 *= 250;
                }
                int freqdiv;
                // The digit count decides where the decimal point goes. 915250 has 6 digits, is
                // split by 1000 and gives "915.250". Four digits split by 10 and five by 100.
                int orderOfMagnitude = (int)(1 + (Math.log10(hopFreq1)));
                switch (orderOfMagnitude) {
                    case 4:
                        freqdiv = 10;
                        break;
                    case 5:
                        freqdiv = 100;
                        break;
                    case 6:
                        freqdiv = 1000;
                        break;
                    default:
                        freqdiv = 10;
                }
                // Values under 1000, zero or negative leave the previous frequency string in
                // place. Seven or more digits fall to the default divisor and keep one decimal
                // place.
                if(orderOfMagnitude >= 4) {
                    int freqInt = hopFreq1 / freqdiv;
                    int freqDec = hopFreq1 % freqdiv;
                    String _freq = String.format("%d.%d", freqInt, freqDec);
                    StringBuilder freq = new StringBuilder(_freq);
                    accessCmdState = freq.toString();
                }
                break;
            case 5:
                // RF_PACKET_TYPE_18K6C_INVENTORY
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY");
                // impinjLength counts 4-byte words including three header words, so 7 gives 16
                // bytes. Nothing is reported when it is 3 or less.
                length = (impinjLength - 3) * 4;
                if (length > 0) {
                    switch (impinjFlags & 1) {
                        case 0:
                            {
                                // Tag reports are dropped while any state bit in 0xc001fc is set.
                                // In radio mode 0 they are also dropped unless the current mode is
                                // 1.
                                if((getState2() & 0xc001fc) != 0) {
                                    break;
                                }
                                BaseProtocol.increaseTagCount();
                                int radioMode = radioSettings.getRadioMode();
                                if(radioMode == 0) {
                                    if(BaseProtocol.getTagCount() != 1) {
                                        break;
                                    }
                                    setState(0, 2);
                                }
                                // Bits 6-7 of the flags give a padding byte count, and two further
                                // bytes are excluded. With length 16 and padding 2, the EPC is 12
                                // bytes.
                                int epcLength = length - ((impinjFlags >> 6) & 3) - 2;
                                if(epcLength < 0) {
                                    break;
                                }

                                byte[] epcBytes = new byte[epcLength];
                                try {
                                    System.arraycopy(buffer, 20, epcBytes, 0, epcLength);
                                } catch (ArrayIndexOutOfBoundsException ex) {
                                    ex.printStackTrace();
                                }
                                String firstPart = toHexString(epcBytes, reportFlag);
                                StringBuilder epc_contents = new StringBuilder(firstPart);

                                if(buffer.length > 17) {
                                    short pha = (short) (buffer[18] & 0xFF);
                                    if (locationMode || fastMode) {
                                        // RSSI is a signed 16-bit value in tenths, with the low
                                        // byte at 16. Bytes 0x8A, 0xFD read as -630 and give
                                        // -63.0.
                                        short rssi2 = (short) ((buffer[17] & 0xFF) << 8 | (buffer[16] & 0xFF));
                                        double rssi = rssi2 / 10.0;
                                        // Location mode sends the full tagged string as message 5.
                                        // Fast mode posts only the encoded RSSI as message 17,
                                        // without the EPC.
                                        if (locationMode) {
                                            epc_contents.append(";loc:");
                                            epc_contents.append(ByteUtils2.rssiToLocation(rssi));
                                            if (phaseEnabled) {
                                                epc_contents.append(":pha:");
                                                epc_contents.append(pha);
                                            }
                                            if (freqEnabled && accessCmdState != null) {
                                                epc_contents.append(":freq:");
                                                epc_contents.append(accessCmdState);
                                            }
                                            postMessage(0, 5, 0, epc_contents.toString());
                                        } else {
                                            postMessageDirect(0, 17, 0, ByteUtils2.rssiToLocation(rssi));
                                        }
                                    } else {
                                        if (radioSettings.getRssiMode() > 0) {
                                            short rssi2 = (short) ((buffer[17] & 0xFF) << 8 | (buffer[16] & 0xFF));
                                            double rssi = rssi2 / 10.0;
                                            epc_contents.append(";rssi:");
                                            epc_contents.append(rssi);
                                            if (phaseEnabled) {
                                                epc_contents.append(":pha:");
                                                epc_contents.append(pha);
                                            }
                                            if (freqEnabled && accessCmdState != null) {
                                                epc_contents.append(":freq:");
                                                epc_contents.append(accessCmdState);
                                            }
                                        }
                                        // The decoder receives the string with any rssi, pha and
                                        // freq suffixes already appended. A non-empty result is
                                        // added after ";epcdc:".
                                        if (epcDecodeEnabled) {
                                            EPCConvert epcConvert = EPCConvert.getInstance();
                                            EPCData data = epcConvert.decode(epc_contents.toString());
                                            if (data != null && !TextUtils.isEmpty(data.getDecodeData())) {
                                                epc_contents.append(";epcdc:");
                                                epc_contents.append(data.getDecodeData());
                                            }
                                        }
                                        // With state bit 0 set, the EPC is held in deviceId until
                                        // the next tag-access packet sends it as
                                        // "<epc>^custom=<data>" in message 18 and clears it. With
                                        // state 0 the tag is not sent.
                                        if((getState2() & 1) > 0) {
                                            deviceId = epc_contents.toString();
                                        } else if(getState2() != 0) {
                                            postMessage(0, 5, 0, epc_contents.toString());
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            return -1;

                    }

                }
                break;
            case 6:
                // RF_PACKET_TYPE_18K6C_TAG_ACCESS
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_TAG_ACCESS");
                // Bits 6-7 of the flags count padding bytes that are cut from the end of the read
                // data.
                int readOffsetWord = (impinjFlags >> 6) & 3;

                // Bytes 12, 13 and 15-16 carry the command code, the tag status and the error
                // code.
                int cmdCode = buffer[12] & 0xFF;

                BaseProtocol.setAccessStatus(buffer[13] & 0xFF);
                BaseProtocol.setErrorCode(ByteUtils2.getWord(buffer, 15));

                // Flags bit 1 only moves the access state from 0 to 1 and carries no data. Read
                // data below is accepted only in access state 1 or with state bit 0 set.
                if ((impinjFlags & 2) > 0) {
                    if (BaseProtocol.getSuccessCount() == 0) {
                        BaseProtocol.setErrorCount(1);
                    }
                    break;
                }
                if ((impinjFlags & 1) > 0) {
                    if (BaseProtocol.getSuccessCount() == 0) {
                        int err = BaseProtocol.getErrorCode();
                        // The error code is remapped only while the access state is 0: 65535
                        // becomes 10, 2 to 4 become 12 to 14, and other codes are kept.
                        if(err == 65535) {
                            err = 10;
                        } else if(err == 2 || err == 3 || err == 4) {
                            err = err + 10;
                        }
                        BaseProtocol.setErrorCode(err);
                    }
                    break;
                }
                BaseProtocol.increaseSuccessCount();
                // Only command codes 194, 48 and 49 carry read data. Other codes stop after the
                // tag state is cleared.
                if (194 == cmdCode || 48 == cmdCode || 49 == cmdCode) {

                    // Payload length in bytes. impinjLength counts 4-byte words and 12 bytes of
                    // that are header, so impinjLength 5 gives 8 bytes, before the padding count
                    // is taken off.
                    int dataLength = (impinjLength * 4) + 8 - 24 + 4;
                    if (dataLength > 0 && (BaseProtocol.getSuccessCount() == 1 || (getState2() & 1) > 0)) {
                        int part_len = dataLength - readOffsetWord;
                        // The copy starts at offset 20, so a negative length or one running past
                        // the end of the buffer drops the data without a report.
                        if (part_len < 0 || part_len > buffer.length - 20) {
                            break;
                        }
                        byte[] part = new byte[part_len];
                        System.arraycopy(buffer, 20, part, 0, part_len);
                        String wordBytes = toHexString(part, false);

                        if (wordBytes != null) {

                            if((getState2() & 1) > 0) {
                                wordBytes = deviceId + "^custom=" + wordBytes;
                                deviceId = null;
                                postMessage(0, 18, 0, wordBytes);
                            } else {
                                getState2();
                            }
                        }


                        if (wordBytes != null) {
                            BaseProtocol.setResultData(wordBytes);
                        }

                    }

                }
                break;
            case 64703: {
                // RF_PACKET_TYPE_ABORT_OPERATION
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ABORT_OPERATION");
                break;
            }
            case 2305: {
                // HST_INV_CFG
                Logger.log(3, false, "PCP", "HST_INV_CFG");
                break;
            }
            case 4080: {
                // INVENTORY_START
                Logger.log(3, false, "PCP", "INVENTORY_START");
                break;
            }
            case 4081: {
                // STOP_OPERATION
                Logger.log(3, false, "PCP", "STOP_OPERATION");
                break;
            }
            default:
                Logger.log(3, false, "PCP", "default error pkt_type = " + impinjSubtype);
                return -3;
        }
        return impinjSubtype;
    }

    /**
     * Region types in this list have their carrier-info value multiplied by 250.
     */
    private boolean isExtendedRange() {
        switch (radioSettings.getRegionType()) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 10:
            case 12:
            case 16:
            case 18:
            case 20:
            case 21:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 30:
            case 32:
            case 33:
            case 34:
            case 35:
            case 39:
                return true;
            default:
                return false;
        }
    }

    private int selectRegisterValue(int select) {
        int error;
        int errCnt = 0;
        // A select of 1 writes 530 to register 513, and any other value writes 528.
        if(select == 1) {
            error = writeRegisterInt(513, 530);
            errCnt += error;

        } else {
            error = writeRegisterInt(513, 528);
            errCnt += error;

        }
        return errCnt;
    }

    private int readOemData(short ucAddress) {
        Logger.log(3, false, TAG, "RF_MacReadOemData");
        int error = 0;
        // The address goes to 0x500 before command 3 is written to 0xF000. The return value is the
        // sum of the per-frame results.
        error += writeRegisterInt(0x500, ucAddress);
        error += writeRegisterInt(0xF000, 0x3);
        return error;
    }

    private int writeOemData(short ucAddress, long ulData) {
        Logger.log(3, false, TAG, "RF_MacWriteOemData");
        int error = 0;
        error += writeRegisterInt(0x500, ucAddress);
        error += writeRegisterLong(0x501, ulData);
        error += writeRegisterInt(0xF000, 0x2);
        // Waits 30 ms after queuing the write command before returning.
        ByteUtils2.sleep(30);
        return error;
    }

    private int writeRegisterLong(int address, long value) {
        Logger.log(3, false, TAG, "RF_MacWriteRegister");
        // For writes to 0xF000, certain command values start the response thread before the frame
        // is queued. Value 15 does so only while running is false.
        if(address == 0xF000) {
            if(value == 15L) {
                if(!running) {
                    startAccessCmdResponseThread(0L);
                }
            } else if(value == 16L || value == 17L || value == 18L || value == 19L || value == 30L || value == 31L || value == 46L) {
                startAccessCmdResponseThread(0L);
            }
        }
        byte[] buffer = RfMacCommands.buildWriteRegisterLong(address, value);
        // Returns 0 when the builder produces no frame, otherwise the queueFrame result.
        return buffer != null && buffer.length > 0 ? queueFrame(buffer) : 0;
    }

    private int writeRegisterInt(int address, int value) {
        Logger.log(3, false, TAG, "RF_MacWriteRegister");
        if(address == 0xF000) {
            if(value == 15) {
                if(!running) {
                    startAccessCmdResponseThread(0L);
                }
            } else if(value == 16 || value == 17 || value == 18 || value == 19 || value == 30 || value == 31 || value == 46) {
                startAccessCmdResponseThread(0L);
            } else if(value == 1) {
                Logger.log(3, false, TAG, "RF_MacWriteRegister::do not start access timeout thread");
                value = 16;
            }
        }
        byte[] buffer = RfMacCommands.buildWriteRegister(address, value);
        return buffer != null && buffer.length > 0 ? queueFrame(buffer) : 0;
    }

    private int readRegister(int address) {
        Logger.log(3, false, TAG, "RF_MacReadRegister");
        byte[] buffer = RfMacCommands.buildReadRegister(address);
        return buffer != null && buffer.length > 0 ? queueFrame(buffer) : 0;
    }

    // Packs the mask into consecutive 32-bit registers, four bytes per register, low byte first
    private void writeMaskRegister(short address, int bitCount, String mask) {
        Logger.log(3, false, TAG, "RF_MacWriteMaskRegister");
        byte[] maskBytes = ByteUtils2.hexToBytes(mask);
        // Bits round up to whole bytes. 20 bits use 3 bytes in one register, and 40 bits use 5
        // bytes over two registers, 4 then 1. The mask string must supply at least that many
        // bytes.
        int remaining = (bitCount + 8 - 1) / 8;
        int index = 0;
        while(remaining > 0) {
            int count = 4;
            if(remaining <= 4) {
                count = remaining;
            }
            remaining -= count;
            int value = 0;
            int shift = 0;
            while(count > 0) {
                value |= (maskBytes[index] & 0xff) << shift;
                count--;
                shift += 8;
                index++;
            }
            if(remaining <= 0) {
                int extraBits = bitCount % 8;
                if(extraBits > 0) {
                    value &= ~(-1 << 32 - (8 - extraBits) >> 32 - (shift - extraBits));
                }
            }
            short next = (short) (address + 1);
            // Registers follow on consecutively from the given address, one for every four bytes.
            writeRegisterInt(address, value);
            address = next;
        }
    }

    private int setQuery() {
        int query_value = RegBits.algParm2Rfu(0x0000);
        int saval = radioSettings.getDefaultMode();
        // Any nonzero default mode sets the query option flag. setQueryFull sets it always.
        if(saval != 0){
            saval = 1;
        }
        if(saval != 0){
            query_value |= (RegBits.toggleBit());
        }
        int error = writeRegisterInt(2306, 0x1);
        error += writeRegisterInt(2309, query_value);
        return error;
    }

    private int setQueryFull() {
        int query_value = RegBits.algParm2Rfu(0x0000);
        query_value |= (RegBits.toggleBit());
        int error = writeRegisterInt(2306, 0x1);
        error += writeRegisterInt(2309, query_value);
        return error;
    }

    /**
     * reserved is used as the start Q, a6c as the minimum Q and b6c as the maximum Q, each parsed
     * as hex. The threshold is fixed at 4, and toggle, target and session at 0.
     */
    protected int setQValue(String reserved, String a6c, String b6c) {
        Logger.log(3, false, TAG, "setQvalue");
        int cfgValue = RegBits.invCfgAlgorithm(1) | RegBits.invCfgMatchRep(0) | RegBits.invCfgTagSelect(0);
        int error = writeRegisterInt(2305, cfgValue);
        error += writeRegisterInt(2306, 0x1);
        cfgValue = RegBits.qInitBits(ByteUtils2.hexToInt(reserved)) | RegBits.qMaxBits(ByteUtils2.hexToInt(b6c))
                | RegBits.qMinBits(ByteUtils2.hexToInt(a6c)) | RegBits.qThresholdBits(0x4) | RegBits.qReservedBits(0x0);
        error += writeRegisterInt(2307, cfgValue);
        error += writeRegisterInt(2308, RegBits.queryCfgTarget(0) | RegBits.queryCfgSession(0));
        error += writeRegisterInt(2310, 0x00);
        error += writeRegisterInt(1799, 0x00);
        return error;
    }

    private int radioReboot() {
        Logger.log(3, false, TAG, "RF_RadioReboot");
        int status = 0;
        byte[] buffer = RfMacCommands.buildReboot();
        if(buffer != null && buffer.length > 0){
            status = queueFrame(buffer);
        }
        return status;
    }

    private int radioAbortOperation() {
        Logger.log(3, false, TAG, "RF_RadioAbortOperation");
        byte[] buffer;
        if((buffer = RfMacCommands.buildAbort()) != null && buffer.length > 0){
            // The abort frame is queued three times. The reply is then awaited for up to 4500 ms
            // and parsed as hex.
            queueFrame(buffer);
            queueFrame(buffer);
            queueFrame(buffer);
        }

        startInvResponseThread(4500L);
        return ByteUtils2.hexToInt(getStoredText());
    }

    private int setSelection() {
        int error = 0;
        //use the selection mask now
        if(selection != null && selection.getCriteria() != null && selection.getCriteria().size() > 0) {

            int index = 0;
            for(SelectionCriterias.Criteria criteria : selection.getCriteria()) {
                error += writeRegisterInt(2048, index);

                int regval = RegBits.tagMaskEnable();
                regval |= RegBits.tagMaskTarget(4);
                regval |= RegBits.tagMaskAction(criteria.getAction());
                regval |= RegBits.tagMaskTruncate(0);
                error += writeRegisterInt(2049, regval);

                regval = 0;
                regval |= RegBits.tagMaskBank(criteria.getMemType());
                regval |= RegBits.tagMaskBankRfu(0);
                error += writeRegisterInt(2050, regval);

                error += writeRegisterInt(2051, criteria.getStartPos());

                regval = RegBits.tagMaskLength(criteria.getLengthBit());
                regval |= RegBits.tagMaskLengthRfu(0);
                error += writeRegisterInt(2052, regval);

                writeMaskRegister((short) 2053, criteria.getMaskBitCount(), criteria.getMask());

                error += writeRegisterInt(2048, index);

                Logger.log(3, true, TAG, "setSelection::idx = " + index +
                        " ,action = " + criteria.getAction() + " ,type = " + criteria.getMemType() + " ,startPos = "
                        + criteria.getStartPos() + " ,length = " + criteria.getLengthBit() + " ,bit cnt = "
                        + criteria.getMaskBitCount() + " ,mask = " + criteria.getMask());
                index++;
            }
            // Slots after the last criterion, up to slot 7, are disabled by writing 0 to 2049.
            // With no criteria nothing is written, and earlier slots stay as they were.
            for(;index<8;index++) {
                writeRegisterInt(2048, index);
                writeRegisterInt(2049, 0);
            }
        }
        return error;
    }

    private int removeSelection2() {
        Logger.log(3, false, TAG, "removeSelection");
        int error = 0;
        int index;
        if(selection != null) {
            selection.getCriteria().clear();
        }
        int regval;
        // Each of slots 7 down to 0 is loaded with the maskBuilder condition and then disabled, so
        // all eight end with 0 in 2049.
        for(index=7;index>=0;index--) {
            writeRegisterInt(2048, index);
            regval = RegBits.tagMaskEnable();
            regval |= RegBits.tagMaskTarget(4);
            regval |= RegBits.tagMaskAction(0);
            regval |= RegBits.tagMaskTruncate(0);
            error += writeRegisterInt(2049, regval);
            regval = 0;
            regval |= RegBits.tagMaskBank(selectBuilder.getMemBank());
            regval |= RegBits.tagMaskBankRfu(0);
            error += writeRegisterInt(2050, regval);
            error += writeRegisterInt(2051, selectBuilder.getPointer());
            regval = RegBits.tagMaskLength(selectBuilder.getMaskLength());
            regval |= RegBits.tagMaskLengthRfu(0);
            error += writeRegisterInt(2052, regval);
            writeMaskRegister((short) 2053, selectBuilder.getMaskBitCount(), selectBuilder.getMask());
            writeRegisterInt(2048, index);
            writeRegisterInt(2049, 0);
        }
        return error;
    }

    /**
     * ucTarget is stored as the start position and startPos as the action. Mask length is 4 bits
     * per hex digit, so "3000" gives 16. A null mask uses DefaultSelection.value and keeps the
     * reset memory type, start and action.
     */
    private void makeSelectCondition(int memType, String mask, int ucTarget, int startPos) {
        Logger.log(3, false, TAG, "makeSelectCondition");
        selectBuilder.clear();
        if(mask != null) {
            selectBuilder.setMask(mask);
            selectBuilder.setMemBank(memType);
            selectBuilder.setMaskBitCount((short)(mask.length() * 4));
            selectBuilder.setStartPos((short)ucTarget);
            selectBuilder.setCount(startPos);
        } else {
            selectBuilder.setMask(DefaultSelection.value);
            selectBuilder.setMaskBitCount((short)(DefaultSelection.value.length() * 4));
        }
        Logger.log(3, false, TAG, "make mask = " + selectBuilder.getMask());
    }

    private void copySelection(SelectionCriterias criterias) {
        Logger.log(3, true, TAG, "copySelection::Criteria size = " + criterias.getCriteria().size());
        // A null or empty list leaves the stored criteria as they were. Otherwise they are
        // replaced in order.
        if (criterias != null && criterias.getCriteria() != null && criterias.getCriteria().size() > 0) {
            if(selection != null) {
                if (selection.getCriteria() != null && selection.getCriteria().size() > 0) {
                    selection.getCriteria().clear();
                }
            } else {
                selection = new SelectionCriterias();
            }
            for(SelectionCriterias.Criteria _criteria : criterias.getCriteria()) {
                Logger.log(3, true, TAG, "copySelection::type = " + _criteria.getSelectMemType() + " ,mask = " + _criteria.getMask() + " ,startPos = " + _criteria.getSelectStartPosByte() + " ,length = " + _criteria.getSelectMaskLengthBit() + " ,action = " + _criteria.getSelectAction());

                selection.makeCriteria(_criteria.getSelectMemType(), _criteria.getMask(), _criteria.getSelectStartPosByte(), _criteria.getSelectMaskLengthBit(), _criteria.getSelectAction());
            }
        }
    }

    private double randomUniform(double range) {
        Logger.log(3, false, TAG, "uniform");
        Random random;
        double result;
        double max = Math.abs(range);
        random = new Random();
        // rand is 0 to 32767, so result spans 0 to just under |range|. A negative range maps that
        // onto |range| down to just over -|range|: with -10, rand 0 gives 10 and 16384 gives 0.
        double rand = random.nextInt() & 0x7fff;

        result = (rand / 32768) * max;

        if(range < 0) {
            result = Math.abs(range) - (result * 2);
        }

        return result;
    }

    int total;

    private int setFrequencyHoppingTable(int fs, boolean oem) {
        DebugLog.log(3, false, TAG, "indy_set_frequency_hopping_table");

        int region = radioSettings.getRegion();
        if (region == -1) {
            radioSettings.setRegion(1);
            region = radioSettings.getRegion();
        }

        switch (region) {
            case 0:
                radioSettings.setChannelCount(6);
                radioSettings.setStartFrequency(9173);
                radioSettings.setChannelStep(6);
                radioSettings.setChannelBandwidth(60);
                break;

            case 1:
            case 31:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(8657);
                radioSettings.setChannelStep(6);
                radioSettings.setChannelBandwidth(60);
                break;

            case 2:
            case 33:
            case 35:
                radioSettings.setChannelCount(50);
                radioSettings.setStartFrequency(3611);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 3:
                radioSettings.setChannelCount(12);
                radioSettings.setStartFrequency(3681);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 4:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(3701);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 5:
                radioSettings.setChannelCount(35);
                radioSettings.setStartFrequency(3611);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 6:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(3693);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 7:
                radioSettings.setChannelCount(16);
                radioSettings.setStartFrequency(7365);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(48);
                break;

            case 8:
            case 19:
            case 22:
            case 25:
                radioSettings.setChannelCount(10);
                radioSettings.setStartFrequency(3681);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 9:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(8651);
                radioSettings.setChannelStep(6);
                radioSettings.setChannelBandwidth(60);
                break;

            case 10:
                radioSettings.setChannelCount(6);
                radioSettings.setStartFrequency(3681);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 11:
            case 15:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(8657);
                radioSettings.setChannelStep(6);
                radioSettings.setChannelBandwidth(60);
                break;

            case 12:
                radioSettings.setChannelCount(1);
                radioSettings.setStartFrequency(9163);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(60);
                break;

            case 13:
                radioSettings.setChannelCount(6);
                radioSettings.setStartFrequency(9168);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(60);
                break;

            case 14:
                radioSettings.setChannelCount(19);
                radioSettings.setStartFrequency(9168);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(60);
                break;

            case 16:
                radioSettings.setChannelCount(8);
                radioSettings.setStartFrequency(3677);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 17:
                radioSettings.setChannelCount(2);
                radioSettings.setStartFrequency(8677);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(60);
                break;

            case 18:
                radioSettings.setChannelCount(11);
                radioSettings.setStartFrequency(3689);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 20:
                radioSettings.setChannelCount(25);
                radioSettings.setStartFrequency(3661);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 21:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(3673);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 23:
                radioSettings.setChannelCount(17);
                radioSettings.setStartFrequency(9156);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(60);
                break;

            case 24:
            case 27:
                radioSettings.setChannelCount(12);
                radioSettings.setStartFrequency(3689);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 26:
                radioSettings.setChannelCount(22);
                radioSettings.setStartFrequency(3665);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 28:
                radioSettings.setChannelCount(10);
                radioSettings.setStartFrequency(3675);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 29:
            case 36:
                radioSettings.setChannelCount(3);
                radioSettings.setStartFrequency(8663);
                radioSettings.setChannelStep(6);
                radioSettings.setChannelBandwidth(60);
                break;

            case 30:
                radioSettings.setChannelCount(12);
                radioSettings.setStartFrequency(3661);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 32:
                radioSettings.setChannelCount(17);
                radioSettings.setStartFrequency(3653);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 34:
                radioSettings.setChannelCount(10);
                radioSettings.setStartFrequency(3681);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 37:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(8663);
                radioSettings.setChannelStep(6);
                radioSettings.setChannelBandwidth(60);
                break;

            case 38:
                radioSettings.setChannelCount(3);
                radioSettings.setStartFrequency(9163);
                radioSettings.setChannelStep(12);
                radioSettings.setChannelBandwidth(60);
                break;

            case 39:
                radioSettings.setChannelCount(18);
                radioSettings.setStartFrequency(3675);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            default:
                return -1;
        }

        radioSettings.resetHopTable();

        int temp = 0;

        // shuffle the channel order without duplicates
        for (int i = 0; i < radioSettings.getChannelCount(); i++) {
            temp = (int) randomUniform((double) radioSettings.getChannelCount());

            boolean bFoundDuplicate = false;

            for (int j = 0; j < i; j++) {
                if (radioSettings.getHopChannel(j) == temp) {
                    bFoundDuplicate = true;
                    break;
                }
            }

            if (bFoundDuplicate) {
                i--;
            } else {
                radioSettings.setHopChannel(i, temp);
            }
        }

        if (fs == 0) {
            DebugLog.log(0, true, TAG, "FS_NONE error");
            return -1;
        }

        int max;

        if (fs == 2) {
            max = 50;
        } else {
            max = radioSettings.getChannelCount();
        }

        int data = 0;

        if (toRegionCode(region) == 1) {
            data = 0x14070300;
        } else {
            data = 0x14070100;
        }

        int cnt=0;

        if (radioSettings.isOemFrequencyDataUsed()) {
            for (int i = 0; i < max; i++) {
                cnt = writeRegisterInt(3073, i);

                if (region == 5) {
                    if (radioSettings.getHopChannel(i) < 10) {
                        cnt = writeRegisterInt(3075,
                                (radioSettings.getChannelBandwidth() << 0x10) | (radioSettings.getStartFrequency() + radioSettings.getChannelStep()
                                        * (radioSettings.getHopChannel(i))));

                    } else {
                        cnt = writeRegisterInt(3075,
                                (radioSettings.getChannelBandwidth() << 0x10) | (3661 + radioSettings.getChannelStep()
                                        * (radioSettings.getHopChannel(i) - 10)));
                    }

                } else if (region == 32) {
                    if (radioSettings.getHopChannel(i) < 12) {
                        cnt = writeRegisterInt(3075,
                                (radioSettings.getChannelBandwidth() << 0x10) | (radioSettings.getStartFrequency() + radioSettings.getChannelStep()
                                        * (radioSettings.getHopChannel(i))));

                    } else {
                        cnt = writeRegisterInt(3075,
                                (radioSettings.getChannelBandwidth() << 0x10) | (3701 + radioSettings.getChannelStep()
                                        * (radioSettings.getHopChannel(i) - 12)));
                    }

                } else if (region == 13 || region == 14) {
                    if (radioSettings.getHopChannel(i) < 3) {

                        if (radioSettings.getHopChannel(i) == 0) {
                            cnt = writeRegisterInt(
                                    3075, (radioSettings.getChannelBandwidth() << 0x10)
                                            | (radioSettings.getStartFrequency()));
                        } else if (radioSettings.getHopChannel(i) == 1) {
                            cnt = writeRegisterInt(
                                    3075, (radioSettings.getChannelBandwidth() << 0x10) | 0x23dc);

                        } else if (radioSettings.getHopChannel(i) == 2) {
                            cnt = writeRegisterInt(
                                    3075, (radioSettings.getChannelBandwidth() << 0x10) | 0x23e8);
                        }

                    } else {
                        cnt = writeRegisterInt(3075,
                                (radioSettings.getChannelBandwidth() << 0x10) | (9204 + radioSettings.getChannelStep() * (radioSettings.getHopChannel(i) - 3)));

                    }
                } else {
                    cnt = writeRegisterInt(3075,
                            (radioSettings.getChannelBandwidth() << 0x10) | (radioSettings.getStartFrequency() + radioSettings.getChannelStep()
                                    * (radioSettings.getHopChannel(i))));

                }

                cnt = writeRegisterInt(3076, data);

                cnt = writeRegisterInt(3074, (oem && (i < radioSettings.getChannelCount()))?
                        0x01 : 0x00);
            }
        } else {
            for (int i = 0; i < max; i++) {
                cnt = writeRegisterInt(3073, i);

                if (region == 5) {
                    if (i < 10) {
                        cnt = writeRegisterInt(3075,
                                (radioSettings.getChannelBandwidth() << 0x10) | (radioSettings.getStartFrequency() + radioSettings.getChannelStep()
                                        * (i)));

                    } else {
                        cnt = writeRegisterInt(3075,
                                (radioSettings.getChannelBandwidth() << 0x10) | (3661 + radioSettings.getChannelStep()
                                        * (i - 10)));
                    }

                } else if (region == 32) {
                    if (i < 12) {
                        cnt = writeRegisterInt(3075,
                                (radioSettings.getChannelBandwidth() << 0x10) | (radioSettings.getStartFrequency() + radioSettings.getChannelStep()
                                        * (i)));

                    } else {
                        cnt = writeRegisterInt(3075,
                                (radioSettings.getChannelBandwidth() << 0x10) | (3701 + radioSettings.getChannelStep()
                                        * (i - 12)));
                    }

                } else if (region == 13 || region == 14) {
                    if (i < 3) {

                        if (i == 0) {
                            cnt = writeRegisterInt(
                                    3075, (radioSettings.getChannelBandwidth() << 0x10)
                                            | (radioSettings.getStartFrequency()));
                        } else if (i == 1) {
                            cnt = writeRegisterInt(
                                    3075, (radioSettings.getChannelBandwidth() << 0x10) | 0x23dc);

                        } else if (i == 2) {
                            cnt = writeRegisterInt(
                                    3075, (radioSettings.getChannelBandwidth() << 0x10) | 0x23e8);
                        }

                    } else {
                        cnt = writeRegisterInt(3075,
                                (radioSettings.getChannelBandwidth() << 0x10) | (9204 + radioSettings.getChannelStep() * (i - 3)));

                    }
                } else {
                    cnt = writeRegisterInt(3075,
                            (radioSettings.getChannelBandwidth() << 0x10) | (radioSettings.getStartFrequency() + radioSettings.getChannelStep()
                                    * (i)));

                }

                cnt = writeRegisterInt(3076, data);

                cnt = writeRegisterInt(3074, (i == radioSettings.getMaxSavedChannels()) ? 0x01
                                : 0x00);
            }
        }

        if (cnt <= 0) {
            DebugLog.log(0, true, TAG, "Region data write error = " + cnt);
            return -1;
        }

        return 0;
    }

    //endregion

    //region action
    protected int fireTriggerAction(int action) {
        if (triggerAction != null) {
            triggerAction.onTriggerAction(action);
            return 0;
        } else {
            return -1;
        }
    }

    protected void clearTriggerAction() {
        triggerAction = null;
        radioSettings.setSwitchActionCommand(null);
    }

    protected int setTriggerAction(ITriggerAction triggerAction) {
        this.triggerAction = triggerAction;
        return 0;
    }
    //endregion

    //region notification
    protected int pressIndyTrigger() {
        DebugLog.log(3, false, TAG, "indyPress");

        if (!isAvailable()) {
            return -1;
        }

        postMessage(1, 41, 0, null);
        return 0;
    }

    protected int releaseIndyTrigger() {
        DebugLog.log(3, false, TAG, "indyRelease");

        if (!isAvailable()) {
            return -1;
        }

        postMessage(1, 42, 0, null);
        return 0;
    }

    protected int pressNewTrigger() {
        DebugLog.log(3, false, TAG, "newTriggerPress");

        if (!isAvailable()) {
            return -1;
        }

        postMessage(4, 0x56, 0, null);
        return 0;
    }

    protected int releaseNewTrigger() {
        DebugLog.log(3, false, TAG, "newTriggerRelease");

        if (!isAvailable()) {
            return -1;
        }

        postMessage(4, 0x57, 0, null);
        return 0;
    }

    protected void notifyBatteryChanged(final int value) {
        DebugLog.log(3, false, TAG, "batteryChanged value = " + value);

        postMessage(1, 43, value, null);
    }

    protected void notifyModeChanged(final int value) {
        DebugLog.log(3, false, TAG, "modeChanged value = " + value);

        if (value == 0 || value == 1) {
            postMessage(1, 45, value, null);
        }
    }

    protected void notifyHotswapChanged(final int value) {
        DebugLog.log(3, false, TAG, "hotswapChanged value = " + value);

        if (value == 0 || value == 1) {
            accessCmdRunning = (value == 0);

            postMessage(1, 69, value, null);
        }
    }
    //endregion

    //region inventory

    protected void notifySledInventoryStateChanged(final int reason) {
        int state = getState2();
        if (state == 2 || state == 0) {
            setState(0, getState2());

            int result = reason;
            if (reason == 0x14)
                result = -37;

            DebugLog.log(0, true, TAG, "sledInventoryStateChanged reason = " + result);
            postMessage(1, 46, result, null);
        }
    }

    //endregion

    //region "indyInventory"

    protected int startIndyInventory() {
        DebugLog.log(3, false, TAG, "indyInventory");

        if (!isAvailable()) {
            return -1;
        }

        setState(0, getState2());
        writeCommand(new byte[] {});

        setState(2, 0);
        accessState.reset();
        accessState.setCommand(18);
        BaseProtocol.resetAccessResult();

        writeRegisterInt(61440, 0x0F);

        return 0;
    }

    protected int stopIndy() {
        DebugLog.log(3, false, TAG, "indyStop::GetState() = " + getState2());

        if (!isAvailable()) {
            return -1;
        }

        int result = writeRegisterInt(2311, 0);
        DebugLog.log(3, false, TAG, "STOP INV_RSSI_FILTERING = " + result);

        result = writeRegisterInt(2312, 0);
        DebugLog.log(3, false, TAG, "STOP INV_RSSI_FILTERING_THRESHOLD = " + result);

        if (getState2() == 2 || getState2() == 0) {
            accessState.reset();
            accessState.setCommand(1);

            if (abortSupported) {
                if (radioAbortOperation() != 0) {
                    return -17;
                } else {
                    writeCommand(new byte[] {});
                    return 0;
                }

            } else {
                setState(0, getState2());
                writeCommand(new byte[] {});
                ByteUtils2.sleep(300L);
                return 0;
            }
        } else if (getState2() == 1) {
            accessState.reset();
            accessState.setCommand(1);
            setState(0, 13238271);
            ByteUtils2.sleep(300L);
            ((ReaderControl) readThread).stopReading();
            return 0;
        }

        return -11;
    }

    //endregion

    //region "indyInventoryCustomRead"

    protected int startInventoryCustomRead(int startAddress, int wordCount, int memBank, String password){
        DebugLog.log(3, false, TAG, "indyInventoryCustomRead");

        BaseProtocol.resetAccessResult();

        accessState.reset();
        accessState.setCommand(47);

        BaseProtocol.resetAccessResult();

        int pwd = ByteUtils2.hexToInt(password);

        writeRegisterInt(2562, startAddress);
        writeRegisterInt(2563, wordCount);
        writeRegisterInt(2564, memBank);
        writeRegisterInt(2566,  pwd);

        writeRegisterInt(61440, 1);
        return 0;
    }
    //endregion

    @Override
    protected void sendValue(short event, long payload) {
        sendShortCommand(event, payload);
    }

    //region "sledUpdateFW", "indyUpdateFWE710"

    protected int updateFirmwareFromPath(String filePath, boolean isRPROFirmware, boolean doReboot) {
        DebugLog.log(3, false, TAG, "sledUpdateFW 1");

        if (!isAvailable()) {
            return -1;
        }

        if (!new File(filePath).exists()) {
            return -13;
        }

        final String returnString;

        if (mode == 0) {
            switch (getProtocolVersion()) {
                case 1:
                    returnString = processSdCommandString((byte) 0);
                    break;

                case 2:
                    returnString = processSdCmdStringE710((byte) 0);
                    break;

                default:
                    returnString = null;
                    break;
            }
        } else if (mode == 1) {
            returnString = processSdCmdStringE710((byte) 0);
        } else {
            returnString = null;
        }

        Thread t = new Thread() {

            @Override
            public void run() {
                ByteUtils2.sleep(900L);

                FirmwareUpdater updater = new FirmwareUpdater(USBSerProtocol.this,
                        returnString, isRPROFirmware, doReboot);

                boolean erased = updater.beginUpdate(filePath);

                setRunning(true);

                boolean reset = false;
                if (erased) {
                    if (doReboot)
                        postMessage(1, 0x42, 0, null);
                    else
                        postMessage(1, 48, 0, null);

                    reset = updater.writeFirmware(filePath);
                } else {
                    if (doReboot)
                        postMessage(1, 0x42, -1, null);
                    else
                        postMessage(1, 48, -1, null);
                }

                boolean ended = updater.endUpdate();

                setRunning(false);

                if (erased && reset && ended) {
                    if (doReboot)
                        sendDelayedMessage(1, 0x44, 0, null, 2000L);
                    else
                        sendDelayedMessage(1, 50, 0, null, 2000L);
                } else {
                    if (doReboot)
                        postMessage(1, 0x44, -1, null);
                    else
                        postMessage(1, 50, -1, null);
                }
            }
        };

        t.setName("sledUpdateFW 1");
        t.start();
        return 0;
    }

    protected int updateFirmwareFromUri(final Uri uri, boolean isRPROFirmware, boolean doReboot) {
        DebugLog.log(3, false, TAG, "sledUpdateFW 2");

        if (!isAvailable()) {
            return -1;
        }

        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (stream == null) {
            return -13;
        }

        final String returnString;

        if (mode == 0) {
            switch (getProtocolVersion()) {
                case 1:
                    returnString = processSdCommandString((byte) 0);
                    break;

                case 2:
                    returnString = processSdCmdStringE710((byte) 0);
                    break;

                default:
                    returnString = null;
                    break;
            }
        } else if (mode == 1) {
            returnString = processSdCmdStringE710((byte) 0);
        } else {
            returnString = null;
        }

        Thread t = new Thread() {

            @Override
            public void run() {
                ByteUtils2.sleep(900L);

                FirmwareUpdater updater = new FirmwareUpdater(USBSerProtocol.this,
                        returnString, isRPROFirmware, doReboot);

                boolean erased = updater.beginUpdate(context, uri);

                setRunning(true);

                boolean reset = false;
                if (erased) {
                    if (doReboot)
                        postMessage(1, 0x42, 0, null);
                    else
                        postMessage(1, 48, 0, null);

                    reset = updater.writeFirmware(context, uri);
                } else {
                    if (doReboot)
                        postMessage(1, 0x42, -1, null);
                    else
                        postMessage(1, 48, -1, null);
                }

                boolean ended = updater.endUpdate();

                setRunning(false);

                if (erased && reset && ended) {
                    if (doReboot)
                        sendDelayedMessage(1, 0x44, 0, null, 2000L);
                    else
                        sendDelayedMessage(1, 50, 0, null, 2000L);
                } else {
                    if (doReboot)
                        postMessage(1, 0x44, -1, null);
                    else
                        postMessage(1, 50, -1, null);
                }
            }
        };

        t.setName("sledUpdateFW 2");
        t.start();
        return 0;
    }

    protected int updateFwE710FromPath(String filePath) {
        DebugLog.log(3, false, TAG, "indyUpdateFWE710 1");

        if (!isAvailable()) {
            return -1;
        }

        if (!new File(filePath).exists()) {
            return -13;
        }

        Thread t = new Thread() {
            @Override
            public void run() {
                ByteUtils2.sleep(900L);

                FirmwareUpgradeUtils updater = new FirmwareUpgradeUtils(USBSerProtocol.this);

                boolean erased = updater.beginUpgradeE710FromFile(filePath);

                setRunning(true);

                boolean reset = false;
                if (erased) {
                    postMessage(0x00, 0x17, 0, null);

                    reset = updater.upgradeE710FromFile(filePath);
                } else {
                    postMessage(0x00, 0x17, -1, null);
                }

                boolean ended = updater.endUpgradeE710();

                getRegSetting(36);

                setRunning(false);

                if (erased && reset && ended) {
                    sendDelayedMessage(0, 0x19, 0, null, 4000L);
                } else {
                    sendDelayedMessage(0, 0x19, -1, null, 4000L);
                }
            }
        };

        t.setName("indyUpdateFWE710 1");
        t.start();
        return 0;
    }

    protected int updateFwE710FromUri(final Uri uri) {
        DebugLog.log(3, false, TAG, "indyUpdateFWE710 2");

        if (!isAvailable()) {
            return -1;
        }

        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (stream == null) {
            return -13;
        }

        Thread t = new Thread() {
            @Override
            public void run() {
                ByteUtils2.sleep(900L);

                FirmwareUpgradeUtils updater = new FirmwareUpgradeUtils(USBSerProtocol.this);

                boolean erased = updater.beginUpgradeE710FromUri(context, uri);

                setRunning(true);

                boolean reset = false;
                if (erased) {
                    postMessage(0x00, 0x17, 0, null);
                    reset = updater.upgradeE710FromUri(context, uri);
                } else {
                    postMessage(0x00, 0x17, -1, null);
                }

                boolean ended = updater.endUpgradeE710();

                getRegSetting(36);

                setRunning(false);

                if (erased && reset && ended) {
                    sendDelayedMessage(0, 0x19, 0, null, 4000L);
                } else {
                    sendDelayedMessage(0, 0x19, -1, null, 4000L);
                }
            }
        };

        t.setName("indyUpdateFWE710 2");
        t.start();
        return 0;
    }

    //endregion

    //region 단일 변수 리턴

    protected String getIndySetting(int functionCode) {
        DebugLog.log(3, false, TAG, "indyGetSetting");

        if (!isAvailable()) {
            return null;
        }

        String returnString = "";

        switch (functionCode) {
            case 5:
                returnString = String.format("", radioSettings.getThresholdValue());
                break;

            case 17:
                returnString = String.format("", radioSettings.getRssiThreshold());
                break;

            case 21:
                returnString = "";
                break;

            case 25:
                returnString = String.format("", radioSettings.getFhssMode());
                break;

            case 38:
                returnString = String.format("", radioSettings.getRssiFilterThreshold());
                break;

            case 39:
                returnString = String.format("", radioSettings.getManualChannelNumber());
                break;

            case 45:
                final byte bytes[] = new byte[4];

                for (int i = 0; i < 4; i++) {
                    bytes[i] = (byte) ((radioSettings.getFilterValue() >> (24 - (i * 8))) & 0xFF);
                }

                String filter;

                if (radioSettings.getFilterValue() > 0) {
                    filter = ByteUtils2.bytesToString(bytes);
                } else {
                    filter = "0";
                }

                returnString = String.format("", filter);
                break;

            case 50:
                returnString = String.format("", radioSettings.getInventoryPower());
                break;

            case 51:
                returnString = String.format("", radioSettings.getModulation());
                break;

            case 52:
                returnString = String.format("", radioSettings.getNumberOfSlots());
                break;

            case 61:
                returnString = String.format("", radioSettings.isOemFrequencyDataUsed() ? 1 : 0);
                break;

            case 62:
                returnString = String.format("", radioSettings.getMaxSavedChannels());
                break;

            case 63:
                returnString = String.format("", radioSettings.getDebounceTime());
                break;

            default:
                returnString = "";
                break;
        }

        return returnString;

    }


    /**
     * Reads one OEM setting through a fixed settingId-to-address table. Returns -1 when the reader
     * is unavailable, when the id is unmapped, when the request cannot be sent, or when no
     * response arrives. Otherwise it returns the reply decoded by ByteUtils2.toInt. A reply that
     * decodes to -1 looks the same as a failure.
     */
    protected int getOemSetting2(int settingId) {
        int result = -1;
        Logger.log(3, false, TAG, "indyGetOemSetting");
        if (!this.isAvailable()) {
            return result;
        } else {
            // Every request resets state to getState2() before setting its own request bit, and
            // does so again on each failure path. This keeps a failed request from leaving its bit
            // set.
            this.setState(0, this.getState2());
            this.setState(2048, 0);
            this.accessState.reset();
            this.accessState.setCommand(settingId);
            switch (settingId) {
                case 11:
                    result = this.readOemData((short) 172);
                    break;
                case 24:
                    result = this.readOemData((short) 140);
                    break;
                case 35:
                    result = this.readOemData((short) 164);
                    break;
                case 44:
                    result = this.readOemData((short) 166);
                    break;
                case 68:
                    result = this.readOemData((short) 963);
                    break;
                case 77:
                    result = this.readOemData((short) 55);
                    break;
                case 78:
                    result = this.readOemData((short) 348);
                    break;
                case 79:
                    result = this.readOemData((short) 1536);
                    break;
                case 84:
                    result = this.readOemData((short) 182);
                    break;
                case 85:
                    result = this.readOemData((short) 382);
                    break;
                case 86:
                    result = this.readOemData((short) 425);
                    break;
                case 87:
                    result = this.readOemData((short) 470);
                    break;
                default:
                    this.setState(0, this.getState2());
                    return result;
            }
            if (result <= 0) {
                this.setState(0, this.getState2());
                return -1;
            } else {
                this.startIndySettingResponseThread(0L);
                Logger.log(3, false, TAG, "end indyGetOemSetting");
                // The response is read only after startIndySettingResponseThread returns.
                return this.getStoredText() == null ? -1 : ByteUtils2.toInt(this.getStoredText());
            }
        }
    }

    /**
     * Reads one register-backed setting. The same -1 rules as getOemSetting2 apply, except that an
     * unknown id is caught by the result check below.
     */
    protected int getRegSetting2(int settingId) {
        int result = -1;
        Logger.log(3, false, TAG, "indyGetRegSetting");
        if (!this.isAvailable()) {
            return result;
        } else {
            this.setState(0, this.getState2());
            this.accessState.reset();
            this.accessState.setCommand(settingId);
            this.setState(512, 0);
            int value;
            switch (settingId) {
                case 19:
                    result = this.readRegister(1797);
                    break;
                case 22:
                    result = this.readRegister(0);
                    break;
                case 26:
                    // Each of these cases writes 1 to register 2306 before the read and ignores
                    // that write's result. Only the read decides success, so keep the write ahead
                    // of it.
                    this.writeRegisterInt(2306, 1);
                    result = this.readRegister(2307);
                    break;
                case 28:
                    this.writeRegisterInt(2306, 1);
                    result = this.readRegister(2307);
                    break;
                case 31:
                    result = this.readRegister(1798);
                    break;
                case 33:
                    this.writeRegisterInt(2306, 1);
                    result = this.readRegister(2307);
                    break;
                case 36:
                    result = this.radioReboot();
                    break;
                case 40:
                    this.writeRegisterInt(2306, 1);
                    result = this.readRegister(2309);
                    break;
                case 64:
                    result = this.readRegister(513);
                    break;
                case 69:
                    result = this.readRegister(3097);
                    break;
                case 70:
                    result = this.readRegister(3098);
                    break;
                case 71:
                    result = this.readRegister(3099);
                    break;
                case 72:
                    result = this.readRegister(3100);
                    break;
                case 76:
                    result = this.readRegister(2312);
                    break;
                default:
                    // An unknown settingId leaves result at 0, which the check below turns into -1
                    // without sending anything.
                    result = 0;
                    break;
            }
            if (result <= 0) {
                this.setState(0, this.getState2());
                return -1;
            } else {
                this.startIndySettingResponseThread(0L);
                Logger.log(3, false, TAG, "end indyGetRegSetting");
                if (this.getStoredText() == null) {
                    return -1;
                } else {
                    value = ByteUtils2.toInt(this.getStoredText());
                    // Only a zero reply to the reboot (36) triggers a 700 ms pause and
                    // loadSettings. Any other value returns at once without reloading.
                    if (settingId == 36 && value == 0) {
                        ByteUtils2.sleep(700L);
                        this.loadSettings();
                    }
                    return value;
                }
            }
        }
    }

    /**
     * Apart from 63, these settings only update radioSettings and send nothing to the radio. Once
     * the reader is available, every settingId returns 0, known or not.
     */
    protected int setSetting2(int settingId, String text) {
        Logger.log(3, false, TAG, "indySetSetting");
        if (!this.isAvailable()) {
            return -1;
        } else {
            int value = ByteUtils2.toIntOrDefault(text, 0);
            byte[] bytes;
            switch (settingId) {
                case 5:
                    this.radioSettings.setOption5(value);
                    return 0;
                case 17:
                    this.radioSettings.setOption17(value);
                    return 0;
                case 25:
                    this.radioSettings.setOption25(value);
                    return 0;
                case 38:
                    this.radioSettings.setOption38(value);
                    return 0;
                case 39:
                    this.radioSettings.setOption39(value);
                    return 0;
                case 45:
                    this.radioSettings.setOption45(0);
                    // The option is zeroed first, so any text that is not exactly 8 characters
                    // leaves it at 0. The four bytes pack big-endian: "0A0B0C0D" becomes
                    // 0x0A0B0C0D = 168496141. The & 0xff stops bytes of 0x80 and up from
                    // sign-extending into the higher bytes.
                    if (text.length() == 8) {
                        bytes = ByteUtils2.hexToBytes(text);
                        this.radioSettings.setOption45(((bytes[0] & 0xff) << 24) + ((bytes[1] & 0xff) << 16) + ((bytes[2] & 0xff) << 8) + (bytes[3] & 0xff));
                    }
                    return 0;
                case 50:
                    this.radioSettings.setOption50(value);
                    return 0;
                case 51:
                    this.radioSettings.setOption51(value);
                    return 0;
                case 52:
                    this.radioSettings.setOption52(value);
                    return 0;
                case 63:
                    this.radioSettings.setSimpleInventoryMode(value);
                    this.setSimpleInventory(value);
                    return 0;
                default:
                    return 0;
            }
        }
    }

    @Override
    protected int sendShortCommand(byte[] data) {
        this.setState(0, this.getState2());
        this.setState(8192, 0);
        int sent = 0;
        if (this.mode == 0) {
            switch (this.getProtocolVersion()) {
                case 1:
                    sent = this.queueFrame(data);
                    break;
                case 2:
                    sent = this.sendPayload(data);
            }
        } else if (this.mode == 1) {
            sent = this.sendPayload(data);
        }
        if (sent <= 0) {
            this.setState(0, this.getState2());
            return -1;
        } else {
            this.startIndySettingResponseThread(2500L);
            return this.getStoredText() == null ? -1 : ByteUtils2.toInt(this.getStoredText());
        }
    }

    @Override
    protected int sendMediumCommand(byte[] data) {
        // This short pause runs before the state reset. readDataFast waits 10 ms at the same
        // point.
        ByteUtils2.sleep(3L);
        this.setState(0, this.getState2());
        this.setState(16384, 0);
        int sent = 0;
        if (this.mode == 0) {
            switch (this.getProtocolVersion()) {
                case 1:
                    sent = this.queueFrame(data);
                    break;
                case 2:
                    sent = this.sendPayload(data);
            }
        } else if (this.mode == 1) {
            sent = this.sendPayload(data);
        }
        if (sent <= 0) {
            this.setState(0, this.getState2());
            return -1;
        } else {
            this.startIndySettingResponseThread(2500L);
            return this.getStoredText() == null ? -1 : ByteUtils2.toInt(this.getStoredText());
        }
    }

    @Override
    protected int sendLongCommand(byte[] data) {
        this.setState(0, this.getState2());
        this.setState(32768, 0);
        int sent = 0;
        switch (this.getProtocolVersion()) {
            case 1:
                sent = this.queueFrame(data);
                break;
            case 2:
                sent = this.sendPayload(data);
        }
        if (sent <= 0) {
            this.setState(0, this.getState2());
            return -1;
        } else {
            this.startIndySettingResponseThread(20000L);
            return this.getStoredText() == null ? -1 : ByteUtils2.toInt(this.getStoredText());
        }
    }

    @Override
    protected int sendExtendedCommand(byte[] data) {
        this.setState(0, this.getState2());
        this.setState(32768, 0);
        int sent = 0;
        if (this.mode == 0) {
            switch (this.getProtocolVersion()) {
                case 1:
                    sent = this.queueFrame(data);
                    break;
                case 2:
                    sent = this.sendPayload(data);
            }
        } else if (this.mode == 1) {
            sent = this.sendPayload(data);
        }
        if (sent <= 0) {
            this.setState(0, this.getState2());
            return -1;
        } else {
            this.startIndySettingResponseThread(4500L);
            return this.getStoredText() == null ? -1 : ByteUtils2.toInt(this.getStoredText());
        }
    }

    private int sendShortCommand(short address, long value) {
        this.setState(0, this.getState2());
        this.setState(4096, 0);
        if (this.writeOemData(address, value) <= 0) {
            this.setState(0, this.getState2());
            return -1;
        } else {
            this.startIndySettingResponseThread(0L);
            return this.getStoredText() == null ? -1 : ByteUtils2.toInt(this.getStoredText());
        }
    }

    /**
     * Stores each value in radioSettings before writing it to the radio, so the cached copy is
     * updated even when the write fails.
     */
    protected int setRegSetting(int settingId, String value1, String value2, String value3, String value4) {
        int result = -1;
        Logger.log(3, false, TAG, "indySetRegSetting");
        if (!this.isAvailable()) {
            return result;
        } else {
            this.setState(0, this.getState2());
            this.accessState.reset();
            this.accessState.setCommand(settingId);
            int intValue = ByteUtils2.toIntOrDefault(value1, 0);
            this.setState(1024, 0);
            switch (settingId) {
                case 19:
                    this.radioSettings.setInvTimeoutValue(intValue);
                    result = this.setInvTimeout();
                    break;
                case 27:
                    this.makeSelectCondition(intValue, value2, ByteUtils2.toInt(value3), ByteUtils2.toInt(value4));
                    result = this.removeSelection2();
                    break;
                case 31:
                    this.radioSettings.setOption31(intValue);
                    result = this.writeRegisterInt(1798, intValue);
                    break;
                case 33:
                    this.radioSettings.setQParam1(intValue);
                    this.radioSettings.setQParam2(ByteUtils2.toIntOrDefault(value2, 0));
                    this.radioSettings.setQParam3(ByteUtils2.toIntOrDefault(value3, 0));
                    result = this.setQValue(value1, value2, value3);
                    break;
                case 40:
                    this.radioSettings.setQueryValue(intValue);
                    result = this.setQuery();
                    break;
                case 61:
                    if (value1.equals("1")) {
                        this.radioSettings.setHoppingEnabled(true);
                        result = this.setFrequencyHoppingTable(2, true);
                    } else if (value1.equals("0")) {
                        this.radioSettings.setHoppingEnabled(false);
                        result = this.setFrequencyHoppingTable(2, false);
                    } else {
                        result = 0;
                    }
                    // Here a 0 from setFrequencyHoppingTable counts as success, because the bump
                    // to 1 gets it past the final result <= 0 check. A value1 other than "1" or
                    // "0" writes nothing and still ends as success.
                    if (result == 0) {
                        ++result;
                    }
                    break;
                case 62:
                    this.radioSettings.setOption62(intValue);
                    result = this.setFrequencyHoppingTable(2, true);
                    if (result == 0) {
                        ++result;
                    }
                    break;
                case 64:
                    this.radioSettings.setOption64(intValue);
                    result = this.selectRegisterValue(intValue);
                    break;
                case 69:
                    this.radioSettings.setDynRfMode(intValue);
                    // radioSettings keeps the decimal reading of value1, but the register gets the
                    // hex reading of the same text. So "10" is stored as 10 and written as 0x10 =
                    // 16. Cases 70 to 72 do the same.
                    result = ByteUtils2.parseInt(value1, 16);
                    Logger.log(3, false, TAG, "DYNRFMODE = " + result);
                    result = this.writeRegisterInt(3097, result);
                    break;
                case 70:
                    this.radioSettings.setDynStartQ(intValue);
                    result = ByteUtils2.parseInt(value1, 16);
                    Logger.log(3, false, TAG, "DYN_START_Q val = " + result);
                    result = this.writeRegisterInt(3098, result);
                    break;
                case 71:
                    this.radioSettings.setDynModeSequence(intValue);
                    result = ByteUtils2.parseInt(value1, 16);
                    Logger.log(3, false, TAG, "DYN_MODE_SEQUENCE val = " + result);
                    result = this.writeRegisterInt(3099, result);
                    break;
                case 72:
                    this.radioSettings.setDynMinMaxQPerMode(intValue);
                    result = ByteUtils2.parseInt(value1, 16);
                    Logger.log(3, true, TAG, "DYN_MODE_MIN_MAX_Q_PER_MODE val = " + result);
                    result = this.writeRegisterInt(3100, result);
                    break;
                case 73:
                    // Both strings must carry a two-character prefix, which substring(2) drops, so
                    // "0x0C00" parses to 3072. Text shorter than two characters throws
                    // StringIndexOutOfBoundsException. value2 is parsed as a long, so values above
                    // Integer.MAX_VALUE still parse.
                    result = Integer.parseInt(value1.substring(2, value1.length()), 16);
                    long writeValue = Long.parseLong(value2.substring(2, value2.length()), 16);
                    Logger.log(3, true, TAG, "mac = " + result + " ,write = " + writeValue);
                    result = this.writeRegisterLong(result, writeValue);
                    break;
                case 76:
                    // ~n + 1 is two's-complement negation, so "65" becomes 65 * 10 = 650 and then
                    // -650. A non-numeric value1 throws NumberFormatException, and nothing in this
                    // method catches it.
                    result = ~(Integer.parseInt(value1) * 10) + 1;
                    Logger.log(3, true, TAG, "rssi = " + result);
                    result = ByteUtils2.parseInt(ByteUtils2.toHexString(ByteUtils2.intToBytes(result)), 16);
                    Logger.log(3, true, TAG, "threshold = " + result);
                    // Register 2311 is written before the threshold goes to 2312. Its result is
                    // only logged, so a failed config write does not fail the call.
                    int configResult = this.writeRegisterInt(2311, 18);
                    Logger.log(3, true, TAG, "ENABLE HST_INV_RSSI_FILTERING_CONFIG = " + configResult);
                    result = this.writeRegisterInt(2312, result);
                    Logger.log(3, true, TAG, "ENABLE HST_INV_RSSI_FILTERING_THRESHOLD = " + result);
                    break;
                default:
                    result = 0;
                    break;
            }
            this.setState(0, 1024);
            // Unlike the getters, this returns 0 on success and -1 on failure. Bit 1024 is cleared
            // on every path, whether the write failed or not.
            return result <= 0 ? -1 : 0;
        }
    }

    /**
     * Mode 1 zeroes the Q parameters and switches to the simple query. Any other value restores
     * the Q parameters that setRegSetting case 33 saved in radioSettings, then the normal query.
     * Once the reader is available this always returns 0, and the sub-call results are ignored.
     * Each radio call is bracketed by setting and clearing bit 1024.
     */
    protected int setSimpleInventory(int inventoryMode) {
        Logger.log(3, false, TAG, "indySetSimpleInventory");
        if (!this.isAvailable()) {
            return -1;
        } else {
            if (inventoryMode == 1) {
                this.setState(0, this.getState2());
                this.setState(1024, 0);
                this.setQValue("0", "0", "0");
                this.setState(0, 1024);
                this.setRegSettingMulti(40, Integer.toString(1), null, null, "0");
                this.setState(0, this.getState2());
                this.setState(1024, 0);
                this.setQuery();
                this.setState(0, 1024);
            } else {
                this.setState(0, this.getState2());
                this.setState(1024, 0);
                this.setQValue(Integer.toString(this.radioSettings.getQParam1()), Integer.toString(this.radioSettings.getQParam2()), Integer.toString(this.radioSettings.getQParam3()));
                this.setState(0, 1024);
                this.setState(0, this.getState2());
                this.setState(1024, 0);
                this.setQuery();
                this.setState(0, 1024);
            }

            return 0;
        }
    }

    @Override
    protected int transceiveCmd1(byte[] data) {
        this.setState(0, this.getState2());
        this.setState(66112, 0);
        int sent = 0;
        if (this.mode == 0) {
            switch (this.getProtocolVersion()) {
                case 1:
                    sent = this.writeCommand(data);
                    break;
                case 2:
                    sent = this.sendSdCommand(data);
            }
        } else if (this.mode == 1) {
            sent = this.sendSdCommand(data);
        }
        if (sent <= 0) {
            this.setState(0, this.getState2());
            return -1;
        } else {
            this.startSdResponseThread(2500L);
            return this.getStoredText() == null ? -1 : ByteUtils2.toInt(this.getStoredText());
        }
    }

    @Override
    protected int transceiveCmd2(byte[] data) {
        ByteUtils2.sleep(10L);
        this.setState(0, this.getState2());
        this.setState(66128, 0);
        int sent = 0;
        if (this.mode == 0) {
            switch (this.getProtocolVersion()) {
                case 1:
                    sent = this.writeCommand(data);
                    break;
                case 2:
                    sent = this.sendSdCommand(data);
            }
        } else if (this.mode == 1) {
            sent = this.sendSdCommand(data);
        }
        if (sent <= 0) {
            this.setState(0, this.getState2());
            return -1;
        } else {
            this.startSdResponseThread(2500L);
            return this.getStoredText() == null ? -1 : ByteUtils2.toInt(this.getStoredText());
        }
    }

    @Override
    protected int transceiveLongCmd(byte[] data) {
        this.setState(0, this.getState2());
        this.setState(66144, 0);
        int sent = 0;
        switch (this.getProtocolVersion()) {
            case 1:
                sent = this.writeCommand(data);
                break;
            case 2:
                sent = this.sendSdCommand(data);
        }
        if (sent <= 0) {
            this.setState(0, this.getState2());
            return -1;
        } else {
            this.startSdResponseThread(20000L);
            return this.getStoredText() == null ? -1 : ByteUtils2.toInt(this.getStoredText());
        }
    }

    @Override
    protected int transceiveCmd3(byte[] data) {
        this.setState(0, this.getState2());
        this.setState(66144, 0);
        int sent = 0;
        if (this.mode == 0) {
            switch (this.getProtocolVersion()) {
                case 1:
                    sent = this.writeCommand(data);
                    break;
                case 2:
                    sent = this.sendSdCommand(data);
            }
        } else if (this.mode == 1) {
            sent = this.sendSdCommand(data);
        }
        if (sent <= 0) {
            this.setState(0, this.getState2());
            return -1;
        } else {
            this.startSdResponseThread(2500L);
            return this.getStoredText() == null ? -1 : ByteUtils2.toInt(this.getStoredText());
        }
    }

    protected int getRegionCode(String countryCode) {
        // Unknown codes return 250, while "MY" has no assignment and keeps the initial 16.
        // Matching is case-sensitive, so "kr" gives 250. A null countryCode throws
        // NullPointerException from the string switch. Codes 14 and 38 are never returned.
        int regionCode = 16;
        switch (countryCode) {
            case "KR":
                regionCode = 0;
                break;
            case "AE":
            case "AM":
            case "AT":
            case "AZ":
            case "BE":
            case "BG":
            case "BA":
            case "BY":
            case "CH":
            case "CY":
            case "CZ":
            case "DE":
            case "DK":
            case "ES":
            case "EE":
            case "FI":
            case "FR":
            case "GB":
            case "GR":
            case "HR":
            case "HU":
            case "IE":
            case "IS":
            case "IT":
            case "LT":
            case "LU":
            case "LV":
            case "MK":
            case "MT":
            case "MD":
            case "NL":
            case "NO":
            case "NG":
            case "OM":
            case "PL":
            case "PT":
            case "RO":
            case "RS":
            case "SA":
            case "SK":
            case "SI":
            case "SE":
            case "TN":
            case "TR":
            case "UA":
            case "AD":
            case "AL":
            case "BH":
            case "GE":
            case "KW":
            case "IQ":
            case "KZ":
            case "LB":
            case "MC":
            case "ME":
            case "QA":
            case "XK":
                regionCode = 1;
                break;
            case "AR":
            case "CA":
            case "CO":
            case "CR":
            case "DO":
            case "MX":
            case "PA":
            case "US":
            case "HN":
            case "SV":
                regionCode = 2;
                break;
            case "AU":
                regionCode = 3;
                break;
            case "BD":
                regionCode = 4;
                break;
            case "BR":
                regionCode = 5;
                break;
            case "BN":
                regionCode = 6;
                break;
            case "CN":
                regionCode = 7;
                break;
            case "HK":
                regionCode = 8;
                break;
            case "IN":
                regionCode = 9;
                break;
            case "ID":
                regionCode = 10;
                break;
            case "IR":
                regionCode = 11;
                break;
            case "IL":
                regionCode = 12;
                break;
            case "JP":
                regionCode = 13;
                break;
            case "JO":
                regionCode = 15;
                break;
            case "MY":
                break;
            case "MA":
                regionCode = 17;
                break;
            case "NZ":
                regionCode = 18;
                break;
            case "PK":
                regionCode = 19;
                break;
            case "PE":
                regionCode = 20;
                break;
            case "PH":
                regionCode = 21;
                break;
            case "SG":
                regionCode = 22;
                break;
            case "ZA":
                regionCode = 23;
                break;
            case "TW":
                regionCode = 24;
                break;
            case "TH":
                regionCode = 25;
                break;
            case "UY":
                regionCode = 26;
                break;
            case "VE":
                regionCode = 27;
                break;
            case "VN":
                regionCode = 28;
                break;
            case "RU":
                regionCode = 29;
                break;
            case "DZ":
                regionCode = 30;
                break;
            case "EG":
                regionCode = 31;
                break;
            case "CL":
                regionCode = 32;
                break;
            case "GT":
                regionCode = 33;
                break;
            case "MO":
                regionCode = 34;
                break;
            case "NI":
                regionCode = 35;
                break;
            case "KH":
                regionCode = 36;
                break;
            case "MM":
                regionCode = 37;
                break;
            case "PY":
                regionCode = 39;
                break;
            default:
                regionCode = 250;
                break;
        }

        return regionCode;
    }

    @Override
    protected int toRegionCode(int regionIndex) {
        byte result = 0;
        switch (regionIndex) {
            case 1:
            case 9:
            case 11:
            case 15:
            case 29:
            case 36:
            case 37:
                result = 1;
                break;
            case 7:
                result = 4;
                break;
            case 12:
                result = 9;
                break;
            case 13:
                result = 2;
                break;
            case 14:
                result = 3;
                break;
            case 17:
                result = 7;
                break;
            case 30:
                result = 6;
                break;
            case 31:
                result = 5;
                break;
            case 32:
                result = 8;
        }

        return result;
    }

    protected int toRegionIndex(int regionIndex) {
        byte result = 0;
        switch (regionIndex) {
            case 1:
            case 9:
            case 11:
            case 15:
            case 29:
            case 36:
            case 37:
                result = 1;
                break;
            case 7:
                result = 4;
                break;
            case 12:
                result = 9;
                break;
            case 13:
                result = 2;
                break;
            case 14:
                result = 3;
                break;
            case 17:
                result = 7;
                break;
            case 30:
                result = 6;
                break;
            case 31:
                result = 5;
                break;
            case 32:
                result = 8;
        }

        return result;
    }

    /**
     * Only command -93 (0xA3 as an unsigned byte) is sent. Returns the raw response string, or
     * "-1" as text on any failure, so callers compare against "-1".
     */
    protected String processSbCommandString(byte command) {
        int result = -1;
        Logger.log(3, false, TAG, "processSBCmdString");
        if (!this.isAvailable()) {
            return Integer.toString(result);
        } else {
            this.accessState.reset();
            this.accessState.setCommand(command);
            switch (command) {
                case -93:
                    this.setState(66608, 0);
                    if (this.sendByte(command) <= 0) {
                        this.setState(0, this.getState2());
                        return Integer.toString(result);
                    } else {
                        this.startSdResponseThread(0L);
                        Logger.log(3, false, TAG, "end processSBCmdString");
                        if (this.getStoredText() == null) {
                            return Integer.toString(result);
                        }

                        return this.getStoredText();
                    }
                default:
                    return Integer.toString(result);
            }
        }
    }

    protected int processSbCommand2(byte command) {
        int result = -1;
        Logger.log(3, false, TAG, "processSBCmd 1");
        if (!this.isAvailable()) {
            return result;
        } else {
            this.accessState.reset();
            this.accessState.setCommand(command);
            // Listed commands fall into two groups with different state values. Unlisted commands
            // reset state and return -1 without sending.
            switch (command) {
                case -60:
                case -59:
                case -56:
                case -48:
                case -47:
                case -46:
                case -40:
                case -28:
                case -27:
                case -23:
                case -22:
                case 16:
                case 17:
                    this.setState(66624, 0);
                    break;
                case -45:
                case -43:
                    this.setState(66608, 0);
                    break;
                default:
                    this.setState(0, this.getState2());
                    return result;
            }
            if (this.sendByte(command) <= 0) {
                this.setState(0, this.getState2());
                return -1;
            } else {
                this.startSdResponseThread(0L);
                Logger.log(3, false, TAG, "end processSBCmd");
                return this.getStoredText() == null ? -1 : ByteUtils2.toInt(this.getStoredText());
            }
        }
    }

    protected int processSbCommandWithData(byte command, byte[] data) {
        int result = -1;
        Logger.log(3, false, TAG, "processSBCmd b");
        if (!this.isAvailable()) {
            return result;
        } else {
            this.accessState.reset();
            this.accessState.setCommand(command);
            // Same grouping as processSbCommand2. The payload goes out with the command byte
            // through sendBytes.
            switch (command) {
                case -128:
                case -64:
                case -63:
                case -58:
                case -55:
                case -9:
                    this.setState(66624, 0);
                    break;
                case -57:
                    this.setState(66608, 0);
                    break;
                default:
                    this.setState(0, this.getState2());
                    return result;
            }
            if (this.sendBytes(command, data) <= 0) {
                this.setState(0, this.getState2());
                return -1;
            } else {
                this.startSdResponseThread(0L);
                Logger.log(3, false, TAG, "end processSBCmd b");
                return this.getStoredText() == null ? -1 : ByteUtils2.toInt(this.getStoredText());
            }
        }
    }

    /**
     * Every path returns "-1". Known commands only set a state value, which is reset again at the
     * end, and nothing is sent.
     */
    protected String processSdCommandString(byte command) {
        int result = -1;
        Logger.log(3, false, TAG, "processSDCmdString 1");
        if (!this.isAvailable()) {
            return Integer.toString(result);
        } else {
            this.accessState.reset();
            this.accessState.setCommand(command);
            switch (command) {
                case 0:
                    this.setState(65616, 0);
                    break;
                case 9:
                    this.setState(66080, 0);
                    break;
                case 16:
                    this.setState(65856, 0);
                    break;
                case 23:
                    this.setState(66400, 0);
                    break;
                case 24:
                    this.setState(66560, 0);
                    break;
                case -71:
                    this.setState(66832, 0);
                    break;
                case -69:
                    this.setState(66864, 0);
                    break;
                case -67:
                    this.setState(66896, 0);
                    break;
                case -65:
                    this.setState(66928, 0);
                    break;
                default:
                    this.setState(0, this.getState2());
                    return Integer.toString(result);
            }
        }
        this.setState(0, this.getState2());
        return Integer.toString(result);
    }

	private AccessCmdTimeoutResponseThread accessCmdTimeoutThread;

	/** Response threads */
	private SdResponseThread link;
	
	/**
	 * Access command with one byte parameters.
	 * 
	 * @param cmd
	 * @return
	 */
	protected int processSdCommand(byte cmd) {
		
		Logger.log(3, false, TAG, "processSDCmd 1::cmd = " + cmd);
		
		if ( !isAvailable() ) {
			return -1;
		}
		
		CommandHistory.clear();
		CommandHistory.add(cmd);
		// Each command sets its expected response state and the response wait time in ms
		long resume = 2500;
		// Every accepted command sets an expected-response state before sending, and that state
		// has to match a case in isValidCommand, or the reply is rejected. The default wait is
		// 2500 ms; commands -31 to -27 keep it.
		switch (cmd) {
		// This command sends the four time bytes after the command byte and handles its own reply.
		// It never uses the resume value, so its response thread gets a wait of 0.
		case -128: {
			setState(65792, 0);
			byte[] timeBytes = getCurrentTimeBytes();
			int sent = writeCommand(new byte[] { cmd, timeBytes[0], timeBytes[1], timeBytes[2], timeBytes[3] });
			if (sent <= 0) {
				setState(0, getState2());
				return -1;
			}
			startSdResponseThread(0);
			if (getStoredText() == null) {
				return -1;
			}
			return ByteUtils2.toInt(getStoredText());
		}
		case -124:
			setState(65808, 0);
			resume = 10000;
			break;
		case -111:
			setState(66048, 0);
			resume = 0;
			break;
		case -96:
			setState(66448, 0);
			resume = 1000;
			break;
		case -77:
			// No bytes go to the reader here. The handler gets message 4 with arg1 89, the state
			// stays at 66640, and 0 is returned with no response wait.
			postMessage(4, 89, 0, null);
			setState(66640, 0);
			return 0;
		case -75:
			setState(66672, 0);
			resume = 0;
			break;
		case -73:
			setState(66704, 0);
			resume = 0;
			break;
		case -31:
			setState(66160, 0);
			break;
		case -30:
			setState(66176, 0);
			break;
		case -29:
			setState(66192, 0);
			break;
		case -28:
			setState(66304, 0);
			break;
		case -27:
			setState(66320, 0);
			break;
		case 1:
			setState(65632, 0);
			resume = 0;
			break;
		case 2:
			setState(65648, 0);
			resume = 0;
			break;
		case 7:
			setState(65680, 0);
			resume = 0;
			break;
		case 8:
			setState(65584, 0);
			resume = 300;
			break;
		case 17:
			setState(65920, 0);
			resume = 0;
			break;
		case 18:
			setState(65936, 0);
			resume = 0;
			break;
		case 19:
			setState(65904, 0);
			resume = 0;
			break;
		case 20:
			setState(66064, 0);
			resume = 0;
			break;
		case 21:
			setState(66368, 0);
			resume = 0;
			break;
		case 22:
			setState(66384, 0);
			resume = 0;
			break;
		case 25:
			setState(66944, 0);
			resume = 0;
			break;
		case 28:
			setState(66592, 0);
			resume = 0;
			break;
		// Command 29 is rejected like an unknown command. The first state value is cleared and the
		// second is kept.
		case 29:
			setState(0, getState2());
			return -1;
		case 31:
			setState(67360, 0);
			resume = 0;
			break;
		case 112:
			setState(65552, 0);
			resume = 0;
			break;
		case 113:
			setState(65568, 0);
			resume = 0;
			break;

		default:
			setState(0, getState2());
			return -1;
		}
		
		// Send command
		int sent = queueWriteWithPrefix(cmd);
		
		// A failed or empty write clears the pending state, so no response thread starts for a
		// command that never went out.
		if (sent<=0) {
			setState(0, getState2());
			return -1;
		}
		
		// This has to come after setState. The response thread only starts when getState2() is
		// non-zero, and this call blocks until the thread ends or its timeout plus 100 ms has
		// passed.
		startSdResponseThread(resume);
		
		Logger.log(3, false, TAG, "end processSDCmd 1");
		
		// Wait for the response
		if (getStoredText() == null) {
			return -1;
		}
		int status = ByteUtils2.toInt(getStoredText());
		
		// After command 112 succeeds, reload the settings.
		if (cmd == 112 && status == 0) {
			// Sleep 200 msec
			ByteUtils2.sleep(200);
			loadSettings();
		}
		
		return status;
	}

	/**
	 * Access command with two byte parameters.
	 * 
	 * @param cmd
	 * @param arg1
	 * @return
	 */
	protected int processSdCommandTwoBytes(byte cmd, byte arg1) {
		Logger.log(3, false, TAG, "processSDCmd 2");
		if (!isAvailable())
		{
			return -1;
		}

		CommandHistory.clear();
		CommandHistory.add(cmd);

		// Two-byte commands always start the response thread with a wait of 0.
		switch (cmd) {
		case -123:
			setState(65824, 0);
			break;
		case -122:
			setState(65840, 0);
			break;
		case -119:
			setState(65888, 0);
			break;
		case -117:
			setState(67344, 0);
			break;
		case -112:
			setState(65872, 0);
			break;
		case -109:
			setState(66336, 0);
			break;
		case -108:
			setState(66352, 0);
			break;
		case -106:
			setState(66576, 0);
			break;
		case -76:
			setState(66656, 0);
			break;
		case -74:
			setState(66688, 0);
			break;

		default:
			setState(0, getState2());
			return -1;
		}

		// Send command
		int sent = writeCommand(new byte[] { cmd,	arg1 });

		if (sent <= 0) {
			setState(0, getState2());
			return -1;
		}
		
		// Start read thread
		startSdResponseThread(0);
		
		Logger.log(3, false, TAG, "end processSDCmd 2");
		
		//Wait for the response
		if (getStoredText() == null) {
			return -1;
		}
		
		return ByteUtils2.toInt(getStoredText());
	}

	/**
	 * Access command with data.
	 * 
	 * @param cmd
	 * @param params
	 * @return
	 */
	protected int processSdCommandWithData(byte cmd, byte[] params) {
		
		Logger.log(3, false, TAG, "processSDCmd 3");
		
		if ( !isAvailable() ) {
			return -1;
		}
		
		CommandHistory.clear();
		CommandHistory.add(cmd);

		
		switch (cmd) {
		case -72:
			setState(66816, 0);
			break;
		case -70:
			setState(66848, 0);
			break;
		case -68:
			setState(66880, 0);
			break;
		case -66:
			setState(66912, 0);
			// Each command in this group expects a reply state matching the same byte in
			// isValidCommand, for example -72 with 66816.
			break;

		default:
			setState(0, getState2());
			return -1;
		}

		// This local buffer hides the field of the same name. The frame is the command byte
		// followed by the params, so cmd -72 with params {1, 2} sends {-72, 1, 2}. Null params
		// send the command byte alone.
		byte[] buffer = null;
		
		if ( params != null ) {
			buffer = new byte[params.length + 1];
			buffer[0] = cmd;
			
			int j = 0;
			for ( int i = 0; i < params.length; ++i ) {
				buffer[++j] = params[i];
			}
		} else {
			buffer = new byte[] { cmd };
		}
		
		// Send command
		int sent = writeCommand(buffer);
		
		if (sent <= 0) {
			setState(0, getState2());
			return -1;
		}
		
		// Start read thread
		startSdResponseThread(0);
		
		Logger.log(3, false, TAG, "end processSDCmd 3");
		
		// Wait for response
		if (getStoredText() == null) {
			return -1;
		}
		
		return ByteUtils2.toInt(getStoredText());
	}

	/**
	 * Any previous settings thread is cancelled first. A new one is started and joined only while
	 * getState2() is non-zero.
	 */
	private synchronized void startIndySettingResponseThread(long msSleep) {
		
		Logger.log(3, false, TAG, "startIndySettingResponseThread");
		stopIndySettingResponseThread();
		if ( getState2() != 0 ) {
			
			indySettingThread = new IndySettingResponseThread(this, msSleep);
			indySettingThread.setName("IndySettingResponseThread");
			indySettingThread.start();
			
			try {
				if ( indySettingThread.isAlive() ) {
					indySettingThread.join(indySettingThread.getTimeout() + 100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private synchronized void stopIndySettingResponseThread() {
		Logger.log(3, false, TAG, "stopIndySettingResponseThread");
		
		if ( indySettingThread != null ) {
			indySettingThread.cancel();
			indySettingThread = null;
		}
	}
	
	/**
	 * This holds the object's monitor while it joins. Other synchronized start and stop methods
	 * wait until the response thread finishes or its timeout plus 100 ms runs out.
	 */
	private synchronized void startSdResponseThread(long msSleep) {
		Logger.log(3, false, TAG, "startSDResponseThread");
		stopSdResponseThread();
		if ( getState2() != 0 ) {
			
			link = new SdResponseThread(this, msSleep);
			link.setName("SDResponseThread");
			link.start();
			
			try {
				if ( link.isAlive() ) {
					link.join(link.getTimeout() + 100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private synchronized void stopSdResponseThread() {
		Logger.log(3, false, TAG, "stopSDResponseThread");
		
		if ( link != null ) {
			link.cancel();
			link = null;
		}
	}
	
	/**
	 * Any previous inventory-stop thread is cancelled before the new one is started and joined.
	 */
	private synchronized void startInvResponseThread(long msSleep) {
		Logger.log(3, false, TAG, "startINVResponseThread");
		stopInvResponseThread();
		if ( getState2() != 0 ) {
			
			invStopThread = new InventoryStopResponseThread(this, msSleep);
			invStopThread.setName("InventoryStopResponseThread");
			invStopThread.start();
			
			try {
				if ( invStopThread.isAlive() ) {
					invStopThread.join(invStopThread.getTimeout() + 100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private synchronized void stopInvResponseThread() {
		Logger.log(3, false, TAG, "stopINVResponseThread");
		
		if ( invStopThread != null ) {
			invStopThread.cancel();
			invStopThread = null;
		}
	}
	
	/**
	 * The running flag is set before the check below, so a new thread starts only when getState2()
	 * is non-zero. Any old thread is cancelled and joined first. The new thread is not joined, so
	 * the caller returns at once.
	 */
	private synchronized void startAccessCmdResponseThreadE710(long ms) {
		setAccessCmdRunningState(true);
		
		Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710");
		
		if ( accessThread != null ) {
			
			accessThread.cancel();
			
			if ( accessThread.isAlive() ) {
				try {
					accessThread.join(accessThread.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			accessThread = null;
		}
		
		Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710::GetState = " + getState2() + " ,getAccessCmdRunningState = " + isAccessCmdRunning());
		
		if ( getState2() != 0 && isAccessCmdRunning() ) {
			accessThread = new AccessCmdResponseThreadE710(this, ms);
			accessThread.setName("AccessCmdResponseThreadE710");
			accessThread.start();
		}
	}
	/**
	 * The running flag is cleared before the cancel. The caller then waits up to the thread's
	 * timeout plus 100 ms for it to end.
	 */
	private synchronized void stopAccessCmdResponseThreadE710() {
		
		setAccessCmdRunningState(false);
		
		Logger.log(3, false, TAG, "stopAccessCmdResponseThreadE710");
		
		if ( accessThread != null ) {
			
			accessThread.cancel();
			
			if ( accessThread.isAlive() ) {
				try {
					accessThread.join(accessThread.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			accessThread = null;
		}
	}
	
	/**
	 * Same order as the E710 variant: set the running flag, retire the old thread, then start a
	 * new one without waiting for it.
	 */
	private synchronized void startAccessCmdResponseThread(long ms) {
		setAccessCmdRunningState(true);
		Logger.log(3, false, TAG, "startAccessCmdResponseThread");
		
		if ( accessCmdThread != null ) {
			
			accessCmdThread.cancel();
			
			if ( accessCmdThread.isAlive() ) {
				try {
					accessCmdThread.join(accessCmdThread.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			accessCmdThread = null;
		}
		
		Logger.log(3, false, TAG, "startAccessCmdResponseThread::GetState=" + getState2() + " ,getAccessCmdRunningState=" + isAccessCmdRunning());
		if ( getState2() != 0 && isAccessCmdRunning()) {
			
			accessCmdThread = new AccessCmdResponseWaitThread(this, ms);
			accessCmdThread.setName("AccessCmdResponseThread");
			accessCmdThread.start();
		}
	}
	
	private synchronized void stopAccessCmdResponseThread() {
		
		setAccessCmdRunningState(false);
		
		Logger.log(3, false, TAG, "stopAccessCmdResponseThread");
		
		if ( accessCmdThread != null ) {
			
			accessCmdThread.cancel();
			
			if ( accessCmdThread.isAlive() ) {
				try {
					accessCmdThread.join(accessCmdThread.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			accessCmdThread = null;
		}
	}

	/**
	 * Unlike the other access starters, this does not set the running flag. It starts a thread
	 * only if an access command is already marked running.
	 */
	private synchronized void startAccessCmdTimeoutResponseThread(long msSleep) {
		
		Logger.log(3, false, TAG, "startAccessCmdTimeoutResponseThread");
		stopAccessCmdTimeoutResponseThread();
		
		if ( getState2() != 0 && isAccessCmdRunning()) {

			accessCmdTimeoutThread = new AccessCmdTimeoutResponseThread(this, msSleep);
			accessCmdTimeoutThread.setName("AccessCmdTimeoutResponseThread");
			accessCmdTimeoutThread.start();
		}
	}
	
	private synchronized void stopAccessCmdTimeoutResponseThread() {
		
		Logger.log(3, false, TAG, "stopAccessCmdTimeoutResponseThread");
		
		if ( accessCmdTimeoutThread != null ) {
			
			accessCmdTimeoutThread.cancel();
			
			if ( accessCmdTimeoutThread.isAlive() ) {
				try {
					accessCmdTimeoutThread.join(accessCmdTimeoutThread.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			accessCmdTimeoutThread = null;
		}
	}
	
	@Override
	protected void postMessage(int what, int arg1, int arg2, Object obj) {
		try {
			if (obj != null && ((String) obj).isEmpty())
				obj = null;

			if ( thirdPartyHandler != null ) {
				thirdPartyHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
			}
		} catch (NullPointerException e) {
			Logger.log(0, true, TAG, "mHandler is null");
		}
	}
	
	@Override
	protected void postMessageDirect(int what, int arg1, int arg2, Object obj) {
		try {
			if ( thirdPartyHandler != null ) {
				thirdPartyHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
			}
		} catch (NullPointerException e) {
			Logger.log(0, true, TAG, "mHandler is null");
		}
	}

	/**
	 * Same empty-String rule as sendMessageToHandler. The message is queued to arrive after the
	 * given number of milliseconds.
	 */
	protected void sendDelayedMessage(int what, int arg1, int arg2, Object obj, long ms) {
		
		Logger.log(3, false, TAG, "sendMessage");
		
		try {
			if (obj != null && ((String) obj).isEmpty())
				obj = null;

			if ( thirdPartyHandler != null ) {
				Logger.log(3, false, TAG, "sendMessage to Thirdpaty");
				thirdPartyHandler.sendMessageDelayed(
						thirdPartyHandler.obtainMessage(what, arg1, arg2, obj), ms);
			} else {
				Logger.log(3, false, TAG, "sendMessage::Handler is NULL!!!");
			}
		} catch (NullPointerException e) {
			Logger.log(0, true, TAG, "mHandler is null");
		}
	}

	private synchronized void startBcResponseThread(long msSleep) {
		
		Logger.log(3, true, TAG, "startBCResponseThread");
		stopBcResponseThread();
		
		// This checks getState() and not getState2(). The thread starts only in state 3, which
		// checkBcBarcodeStatus sets just before calling here.
		if ( getState() == 3 ) {
			
			barcodeResponseThread = new BarcodeResponseThread(this, msSleep);
			barcodeResponseThread.setName("BarcodeResponseThread");
			barcodeResponseThread.start();
		}
	}
	
	/**
	 * The old thread is cancelled without a join, so it may still be running briefly after the
	 * field is cleared.
	 */
	private synchronized void stopBcResponseThread() {
		
		Logger.log(3, true, TAG, "stopBCResponseThread");
		
		if(barcodeResponseThread != null){
			barcodeResponseThread.cancel();
		}
		

		barcodeResponseThread = null;
		
	}

	/**
	 * Returns true only when this call created the controller. In that case the controller is
	 * resumed and barcodeReady is reset, and no response thread starts. Otherwise the state is set
	 * to 3, the controller is paused and a response thread with a 200 ms wait is started, all
	 * under barcodeLock.
	 */
	protected boolean checkBcBarcodeStatus() {
		if (barcodeController == null) {
			Logger.log(3, true, TAG, "checkBCBarcodeStatus");
			barcodeController = new BarcodeController(context, this);
			barcodeController.initialize();
			barcodeController.resume(null);
			barcodeReady = false;
			return true;
		} else {
			Logger.log(3, true, TAG, "checkBCBarcodeStatus #1 => BARCODE "
					+ (getState() == 1 ? "OPEN_STATUS"
							: "CLOSE_STATUS"));
				
				synchronized (barcodeLock) {
					setState(3);
					barcodeController.pause();
					startBcResponseThread(200);
				}
		}
		return false;
	}
	
	/**
	 * Creates, initializes and resumes the controller the first time only. It returns true when it
	 * did so and false when one already existed.
	 */
	protected boolean checkBcBarcodeAlive() {
		if (barcodeController == null) {
			Logger.log(3, true, TAG, "checkBCBarcodeAlive");
			barcodeController = new BarcodeController(context, this);
			barcodeController.initialize();
			barcodeController.resume(null);
			barcodeReady = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This does not call checkBcBarcodeAlive, so a press before the controller exists is logged
	 * and ignored.
	 */
	protected boolean barcodePressed() {
		Logger.log(3, false, TAG, "barcodePressed");
		
		if ( barcodeController != null ) {
			barcodeController.press();
			return true;
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
		}
		
		return false;
	}

	/**
	 * The barcode accessors below create the controller on demand. They return -35, or "-35" for
	 * the String forms, when there is still no controller.
	 */
	protected boolean barcodeReleased(boolean isBeep) {
		Logger.log(3, false, TAG, "barcodeReleased");
		checkBcBarcodeAlive();
		if ( barcodeController != null ) {
			barcodeController.release(isBeep);
			return true;
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
		}
		
		return false;
	}

	protected int barcodeGetParamInt(int code, String pass) {
		Logger.log(3, false, TAG, "barcodeGetParamInt");
		checkBcBarcodeAlive();
		if ( barcodeController != null ) {
			return barcodeController.getParamInt(code, pass);
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
		}
		
		return -35;
	}

	protected int barcodeSetParamStr(int code, String str, String pass) {
		Logger.log(3, false, TAG, "barcodeSetParamStr");
		checkBcBarcodeAlive();
		if ( barcodeController != null ) {
			return barcodeController.setParamStr(code, str, pass);
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
		}
		
		return -35;
	}

	protected String barcodeGetParamStr(int code, String pass) {
		
		Logger.log(3, false, TAG, "barcodeGetParamStr");
		checkBcBarcodeAlive();
		if ( barcodeController != null ) {
			return barcodeController.getParamStr(code, pass);
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
		}
		
		return Integer.toString(-35);
	}

	protected int barcodeSetParameter(int code, String value) {
		Logger.log(3, false, TAG, "barcodeSetParameter");
		checkBcBarcodeAlive();
		if ( barcodeController != null ) {
			return barcodeController.setParameter(code, value);
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
		}
		
		return -35;
	}

	protected String barcodeGetParameter(int code) {
		Logger.log(3, false, TAG, "barcodeGetParameter");
		checkBcBarcodeAlive();
		if ( barcodeController != null ) {
			return barcodeController.getParameter(code);
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
		}
		
		return Integer.toString(-35);
	}

	protected int barcodeGetSupportedDevicesInfo() {
		Logger.log(3, false, TAG, "barcodeGetSupportedDevicesInfo");
		checkBcBarcodeAlive();
		if ( barcodeController != null ) {
			return barcodeController.getSupportedDevicesInfo();
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
		}
		
		return -35;
	}
	
	/**
	 * Parameters 1 to 9 map to -48 through -40, so the code is param - 49. For example, 3 maps to
	 * -46. Any other value returns -1.
	 */
	private int mapBarcodeParamToCode(int param) {
		
		int code = -1;
		
		switch ( param ) {
		case 1:
			code = -48;
			break;
		case 2:
			code = -47;
			break;
		case 3:
			code = -46;
			break;
		case 4:
			code = -45;
			break;
		case 5:
			code = -44;
			break;
		case 6:
			code = -43;
			break;
		case 7:
			code = -42;
			break;
		case 8:
			code = -41;
			break;
		case 9:
			code = -40;
			break;
		}
		
		return code;
	}
	
	
	// Checks that the response command byte matches the command expected in the given state.
	private boolean isValidCommand(int state, byte ccmd) {
		ccmd = (byte) (ccmd & 0xFF);
		boolean result = false;
		switch(state){
		case 65552: if (ccmd == 112) result = true; break;
		case 65568: if (ccmd == 113) result = true; break;
		case 65584: if (ccmd == 8) result = true; break;
		case 65616: if (ccmd == 0) result = true; break;
		case 65632: if (ccmd == 1) result = true; break;
		case 65648: if (ccmd == 2) result = true; break;
		case 65664: if (ccmd == 3) result = true; break;
		case 65680: if (ccmd == 7) result = true; break;
		case 65792: if (ccmd == -128) result = true; break;
		case 65808: if (ccmd == -124) result = true; break;
		case 65824: if (ccmd == -123) result = true; break;
		case 65840: if (ccmd == -122) result = true; break;
		case 65856: if (ccmd == 16) result = true; break;
		case 65872: if (ccmd == -112) result = true; break;
		case 65888: if (ccmd == -119) result = true; break;
		case 65904: if (ccmd == 19) result = true; break;
		case 65920: if (ccmd == 17) result = true; break;
		case 65936: if (ccmd == 18) result = true; break;
		case 66048: if (ccmd == -111) result = true; break;
		case 66064: if (ccmd == 20) result = true; break;
		case 66080: if (ccmd == 9) result = true; break;
		case 66112: if (ccmd == -15) result = true; break;
		case 66128: if (ccmd == -14) result = true; break;
		case 66144: if (ccmd == -13) result = true; break;
		case 66160: if (ccmd == -31) result = true; break;
		case 66176: if (ccmd == -30) result = true; break;
		case 66192: if (ccmd == -29) result = true; break;
		case 66304: if (ccmd == -28) result = true; break;
		case 66320: if (ccmd == -27) result = true; break;
		case 66336: if (ccmd == -109) result = true; break;
		case 66352: if (ccmd == -108) result = true; break;
		case 66368: if (ccmd == 21) result = true; break;
		case 66384: if (ccmd == 22) result = true; break;
		case 66400: if (ccmd == 23) result = true; break;
		case 66416: if (ccmd == 6) result = true; break;
		case 66432: if (ccmd == -125) result = true; break;
		case 66448: if (ccmd == -96) result = true; break;
		case 66560: if (ccmd == 24) result = true; break;
		case 66576: if (ccmd == -106) result = true; break;
		case 66592: if (ccmd == 28) result = true; break;
		// These states accept any response command byte.
		case 66608:
		case 66624:
		case 2097152:
			result = true;
			break;
		case 66640: if (ccmd == -77) result = true; break;
		case 66656: if (ccmd == -76) result = true; break;
		case 66672: if (ccmd == -75) result = true; break;
		case 66688: if (ccmd == -74) result = true; break;
		case 66704: if (ccmd == -73) result = true; break;
		case 66816: if (ccmd == -72) result = true; break;
		case 66832: if (ccmd == -71) result = true; break;
		case 66848: if (ccmd == -70) result = true; break;
		case 66864: if (ccmd == -69) result = true; break;
		case 66880: if (ccmd == -68) result = true; break;
		case 66896: if (ccmd == -67) result = true; break;
		case 66912: if (ccmd == -66) result = true; break;
		case 66928: if (ccmd == -65) result = true; break;
		case 66944: if (ccmd == 25) result = true; break;
		case 67088: if (ccmd == 64) result = true; break;
		case 67104: if (ccmd == 65) result = true; break;
		case 67120: if (ccmd == 66) result = true; break;
		case 67136: if (ccmd == 67) result = true; break;
		case 67152: if (ccmd == 68) result = true; break;
		case 67168: if (ccmd == 69) result = true; break;
		case 67184: if (ccmd == 70) result = true; break;
		case 67200: if (ccmd == 71) result = true; break;
		case 67216: if (ccmd == 72) result = true; break;
		case 67328: if (ccmd == 75) result = true; break;
		case 67344: if (ccmd == -117) result = true; break;
		case 67360: if (ccmd == 31) result = true; break;
		case 67376: if (ccmd == -46) result = true; break;
		case 67392: if (ccmd == -47) result = true; break;
		case 67408: if (ccmd == -45) result = true; break;
		case 67424: if (ccmd == -44) result = true; break;
		// A state with no case here rejects every response, and the rejection is logged.
		default:{
			break;
		}
	}
		if(!result) Logger.log(3, false, TAG, "invalidCommand result = " + result + " state = " + describeCommand(state) + " ccmd = " + ccmd);
		return result;
	}


    int counter = 0;

    byte[] recvBuffer;
    int recvLength;

    /**
     * Builds a log label only. Values up to 65536 are single bits, and most values above it step
     * by 16. The unlisted values 66624 to 66704 keep the initial label, and any other unknown
     * value is printed with its number.
     */
    private String describeCommand(int stateCode) {
        String str = "RS_SB_SET_COMMAND";
        switch (stateCode) {
            case 0:
                str = "RS_NONE";
                break;
            case 2:
                str = "RS_INVENTORY";
                break;
            case 4:
                str = "RS_READ";
                break;
            case 8:
                str = "RS_WRITE";
                break;
            case 16:
                str = "RS_LOCK";
                break;
            case 32:
                str = "RS_KILL";
                break;
            case 64:
                str = "RS_BLOCKWRITE";
                break;
            case 128:
                str = "RS_BLOCKERASE";
                break;
            case 256:
                str = "RS_BLCOKPERMALOCK";
                break;
            case 512:
                str = "RS_READ_REGISTER";
                break;
            case 1024:
                str = "RS_WRITE_REGISTER";
                break;
            case 2048:
                str = "RS_READ_OEMDATA";
                break;
            case 4096:
                str = "RS_WRITE_OEMDATA";
                break;
            case 8192:
                str = "RS_UPDATE_FW_BEGIN";
                break;
            case 16384:
                str = "RS_UPDATE_FW";
                break;
            case 32768:
                str = "RS_UPDATE_FW_END";
                break;
            case 65536:
                str = "RS_SD_TRIGGER_PRESSED";
                break;
            case 65552:
                str = "RS_SD_CONNECT";
                break;
            case 65568:
                str = "RS_SD_DISCONNECT";
                break;
            case 65584:
                str = "RS_SD_CONNECT_STATE";
                break;
            case 65616:
                str = "RS_SD_GET_VERSION";
                break;
            case 65632:
                str = "RS_SD_GET_BATTERY_STATUS";
                break;
            case 65648:
                str = "RS_SD_GET_BATCH_TOTAL_COUNT";
                break;
            case 65664:
                str = "RS_SD_GET_BATCH_RECORD";
                break;
            case 65680:
                str = "RS_SD_GET_TRIGGER_MODE";
                break;
            case 65792:
                str = "RS_SD_SET_RTC_TIME";
                break;
            case 65808:
                str = "RS_SD_REMOVE_ALL_BATCH";
                break;
            case 65824:
                str = "RS_SD_SET_BUZZER_LEVEL";
                break;
            case 65840:
                str = "RS_SD_SET_AUTO_SLEEP_TIMEOUT";
                break;
            case 65856:
                str = "RS_SD_GET_RTC_TIME";
                break;
            case 65872:
                str = "RS_SD_SET_TRIGGER_MODE";
                break;
            case 65888:
                str = "RS_SD_SET_BUZZER_MUTE";
                break;
            case 65904:
                str = "RS_SD_GET_BUZZER_MUTE";
                break;
            case 65920:
                str = "RS_SD_GET_BUZZER_LEVEL";
                break;
            case 65936:
                str = "RS_SD_GET_AUTO_SLEEP_TIMEOUT";
                break;
            case 66048:
                str = "RS_SD_RFID_REBOOT";
                break;
            case 66064:
                str = "RS_SD_GET_CHARGE_STATE";
                break;
            case 66080:
                str = "RS_SD_GET_SERIAL_NUMBER";
                break;
            case 66096:
                str = "RS_SD_UPDATE_SD_FIRMWARE";
                break;
            case 66112:
                str = "RS_SD_UPDATE_FW_BEGIN";
                break;
            case 66128:
                str = "RS_SD_UPDATE_FW";
                break;
            case 66144:
                str = "RS_SD_UPDATE_FW_END";
                break;
            case 66160:
                str = "RS_SD_TEST_LED_COMM";
                break;
            case 66176:
                str = "RS_SD_TEST_LED_BATT";
                break;
            case 66192:
                str = "RS_SD_TEST_LED_MODE";
                break;
            case 66304:
                str = "RS_SD_TEST_LED_POWER";
                break;
            case 66320:
                str = "RS_SD_TEST_LED_STATUS";
                break;
            case 66336:
                str = "RS_SD_SET_MODE_KEY_ENABLE";
                break;
            case 66352:
                str = "RS_SD_SET_TRIGGER_KEY_ENABLE";
                break;
            case 66368:
                str = "RS_SD_GET_MODE_KEY_ENABLE_STATE";
                break;
            case 66384:
                str = "RS_SD_GET_TRIGGER_KEY_ENABLE_STATE";
                break;
            case 66400:
                str = "RS_SD_GET_BT_VERSION";
                break;
            case 66416:
                str = "RS_SD_GET_BT_NAME";
                break;
            case 66432:
                str = "RS_SD_SET_BT_NAME";
                break;
            case 66448:
                str = "RS_SD_SLED_RESET_DEFAULT";
                break;
            case 66560:
                str = "RS_SD_GET_BOOTLOADER_VERSION";
                break;
            case 66576:
                str = "RS_SD_SET_TAG_BUZZER_ENABLE";
                break;
            case 66592:
                str = "RS_SD_GET_TAG_BUZZER_STATE";
                break;
            case 66608:
                str = "RS_SB_REQ_COMMAND";
                break;
            case 66624:
            case 66640:
            case 66656:
            case 66672:
            case 66688:
            case 66704:
                // keeps the initial "RS_SB_SET_COMMAND"
                break;
            case 66816:
                str = "RS_SB_SET_PREFIX";
                break;
            case 66832:
                str = "RS_SB_GET_PREFIX";
                break;
            case 66848:
                str = "RS_SB_SET_SUFFIX";
                break;
            case 66864:
                str = "RS_SB_GET_SUFFIX";
                break;
            case 66880:
                str = "RS_SB_SET_PREAMBLE";
                break;
            case 66896:
                str = "RS_SB_GET_PREAMBLE";
                break;
            case 66912:
                str = "RS_SB_SET_POSTAMBLE";
                break;
            case 66928:
                str = "RS_SB_GET_POSTAMBLE";
                break;
            case 66944:
                str = "RS_SD_GET_SLED_BOARD_TYPE";
                break;
            case 67088:
                str = "RS_SD_GET_SMART_BATT_STATUS";
                break;
            case 67104:
                str = "RS_SD_GET_SMART_BATT_VOLTAGE";
                break;
            case 67120:
                str = "RS_SD_GET_SMART_BATT_PRESENT_STATUS";
                break;
            case 67136:
                str = "RS_SD_GET_SMART_BATT_LEVEL";
                break;
            case 67152:
                str = "RS_SD_GET_SMART_BATT_LIFE_TIME";
                break;
            case 67168:
                str = "RS_SD_GET_SMART_BATT_HEALTH";
                break;
            case 67184:
                str = "RS_SD_GET_SMART_BATT_TEMPERATURE";
                break;
            case 67200:
                str = "RS_SD_GET_SMART_BATT_CYCLE_COUNT";
                break;
            case 67216:
                str = "RS_SD_GET_SMART_BATT_CAPACITY";
                break;
            case 67328:
                str = "RS_SD_GET_SMART_BATT_SERIAL";
                break;
            case 67344:
                str = "RS_SD_SET_LED_ENABLE";
                break;
            case 67360:
                str = "RS_SD_GET_LED_ENABLE_STATE";
                break;
            case 131072:
                str = "RS_SD_TRIGGER_RELEASED";
                break;
            case 262144:
                str = "RS_SD_TRIGGER_LOW_BAT";
                break;
            case 524288:
                str = "RS_STOP";
                break;
            case 1048576:
                str = "RS_SD_COMMAND";
                break;
            case 2097152:
                str = "RS_CARRIER_ON";
                break;
            case 13238271:
                str = "RS_ALL";
                break;
            case 1073741824:
                str = "RS_EXIT";
                break;
            default:
                str = "RS_SD_UNKNOWN = " + stateCode;
                break;
        }
        return str;
    }

    public void handleSerialMessage(Message message) {
        switch (message.what) {
            case 1:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_PKT_ANALYZE");
                parsePacket((byte[]) message.obj);
                return;
            case 20:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_SLED_PRESSED");
                postMessage(2, 81, 0, null);
                return;
            case 21:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_SLED_RELEASED");
                postMessage(2, 82, 0, null);
                return;
            case 9:
                // On detach, the sled state is reset and the running flag cleared before listeners
                // are told, so they see an idle reader.
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_SLED_DETACHED");
                resetSledState(0);
                setState(0, getState2());
                setRunning(false);
                postMessage(1, 51, 0, null);
                return;
            case 10:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_SLED_ATTACHED");
                return;
            case 37:
                // Holding Reader.lock keeps this close from interleaving with other reader calls;
                // the disconnect command goes out before closeSled because nothing can be sent
                // after the close.
                try {
                    synchronized (Reader.lock) {
                        DebugLog.log(3, true, TAG, "<-FORCE SLED CLOSE");
                        DebugLog.log(3, true, TAG, "Exxx::DISCONNECT");
                        processSdCmd((byte) 113);
                        closeSledInternal();
                        setProtocolVersion(2);
                        DebugLog.log(3, true, TAG, "FORCE SLED CLOSE->");
                        return;
                    }
                } catch (Exception e) {
                    DebugLog.log(0, true, TAG, "MSG_SLED_CLOSE::Exception ...");
                    e.printStackTrace();
                    return;
                }
            // The delayed idle-time messages act only if the state still matches the operation
            // that scheduled them; a stale message arriving after a stop or state change does
            // nothing.
            case 32:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_CUSTOM_READ_IDLE_TIME");
                if (getState2() == 1) {
                    // This re-issues the custom read with the stored parameters, so the custom
                    // read repeats for as long as the state stays 1.
                    startInventoryCustomRead(customBank, count, customLength, customPattern);
                }
                return;
            case 5:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_INVENTORY_IDLE_TIME");
                if (getState2() == 2) {
                    writeRegisterInt(61440, 15);
                    return;
                }
                return;
            case 6:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_READ_IDLE_TIME");
                if (getState2() == 4) {
                    writeRegisterInt(61440, 16);
                    return;
                }
                return;
            case 22:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_WRITE_IDLE_TIME");
                if (getState2() == 8) {
                    writeRegisterInt(61440, 17);
                    return;
                }
                return;
            case 23:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_LOCK_IDLE_TIME");
                if (getState2() == 16) {
                    writeRegisterInt(61440, 18);
                    return;
                }
                return;
            case 24:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_KILL_IDLE_TIME");
                if (getState2() == 32) {
                    writeRegisterInt(61440, 19);
                    return;
                }
                return;
            case 25:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_BLOCKWRITE_IDLE_TIME");
                if (getState2() == 64) {
                    writeRegisterInt(61440, 31);
                    return;
                }
                return;
            case 26:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_BLOCKPERMALLOCK_IDLE_TIME");
                if (getState2() == 256) {
                    writeRegisterInt(61440, 46);
                    return;
                }
                return;
            case 27:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_BLOCKERASE_IDLE_TIME");
                if (getState2() == 128) {
                    writeRegisterInt(61440, 30);
                    return;
                }
                return;
            case 3:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_UPDATE_RF_FW");
                postMessage(0, 24, message.arg1, null);
                return;
            case 4:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_UPDATE_SD_FW");
                postMessage(1, 49, message.arg1, null);
                return;
            case 31:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_UPDATE_SD_BOOT");
                postMessage(1, 67, message.arg1, null);
                return;
            case 2:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_INV_STOP");
                // Protocol 1 stops with stopIndy and protocol 2 with stop; for any other version
                // nothing is stopped, but the stop message is still sent.
                if (getProtocolVersion() == 1) {
                    stopIndy();
                } else if (getProtocolVersion() == 2) {
                    indyStop();
                }
                postMessage(1, 46, -12, null);
                return;
            case 34:
                // Same stop as MSG_INV_STOP, but reported with message 43 and code -50 instead of
                // 46 and -12.
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_SMARTBATT_CRITICAL_TEMPERATURE");
                if (getProtocolVersion() == 1) {
                    stopIndy();
                } else if (getProtocolVersion() == 2) {
                    indyStop();
                }
                postMessage(1, 43, -50, null);
                return;
            case 36:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_WRITE_LBT_OEM");
                postMessage(0, 58, message.arg1, null);
                return;
            case 33:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_UPDATE_DYN_MAC");
                postMessage(0, 54, message.arg1, null);
                return;
            default:
        }
    }

    void resetSledState(int i) {
    }

    protected int toAccessCmdMsg(int rfCmd) {
        int msg;
        DebugLog.log(3, false, TAG, "getRFAccessCmdMsgFromRFCmd");
        switch (rfCmd) {
            case 1:
                msg = 6;
                break;
            case 2:
                msg = 12;
                break;
            case 7:
                msg = 13;
                break;
            case 9:
                msg = 14;
                break;
            case 10:
                msg = 16;
                break;
            case 11:
                msg = 21;
                break;
            case 12:
                msg = 15;
                break;
            case 13:
                msg = 7;
                break;
            case 14:
                msg = 8;
                break;
            case 15:
                msg = 9;
                break;
            case 16:
                msg = 10;
                break;
            case 18:
                msg = 5;
                break;
            case 20:
                msg = 11;
                break;
            case 48:
                msg = 51;
                break;
            case 49:
                msg = 52;
                break;
            case 81:
                msg = 60;
                break;
            case 82:
                msg = 61;
                break;
            case 83:
                msg = 62;
                break;
            // Any command not listed maps to 50; for example, the 50 set by authenticate maps to
            // 50.
            default:
                msg = 50;
                break;
        }
        return msg;
    }

    @Override
    protected void sendRawCommand(short command, long param) {
        sendShortCommand(command, param);
    }

    @Override
    protected void sendCustomData(String offset, String value) {
        // Version 1 writes one setting and version 2 uses the multi form; other versions drop the
        // write silently.
        switch (getProtocolVersion()) {
            case 1:
                setRegSetting(73, offset, value, null, null);
                return;
            case 2:
                setRegSettingMulti(73, offset, value, null, null);
                return;
            default:
                return;
        }
    }

    @Override
    protected void dispatchToHandler(Message message) {
        // dispatchMessage runs handleSerialMessage at once on the calling thread, without posting
        // to the handler's queue.
        this.handler.dispatchMessage(message);
    }

    @Override
    protected void releaseResumeListener() {
        // The listener is cleared only when a controller exists; with none this does nothing.
        if (this.barcodeController != null) {
            this.barcodeController.setResumeListener(null);
        }
    }

    @Override
    protected void onAccessCmdFailed() {
        DebugLog.log(0, true, TAG, "indyAccessCmdFailed " + getState2());
        setAccessCmdRunningState(false);
        if (getState2() != 0) {
            // A failure during custom inventory (state 1) is not reported, so the custom read loop
            // is not ended by a single failed access.
            if (getState2() == 1) {
                DebugLog.log(0, true, TAG, "indyAccessCmdFailed::Ignore failed when cosutom inventory");
                return;
            }
            setState(0, getState2());
            int msgId = toAccessCmdMsg(accessState.getCommand());
            // A read (message 5) is reported as 17 when readWithCustomMsg is set, so listeners of
            // custom reads get their own message id; the timeout path swaps it the same way.
            if (msgId == 5 && readWithCustomMsg) {
                msgId = 17;
            }
            postMessage(0, msgId, -32, null);
        }
    }

    @Override
    protected void onAccessCmdTimeout() {
        DebugLog.log(0, true, TAG, "indyAccessCmdTimeout " + getState2());
        setState(0, getState2());
        int msgId = toAccessCmdMsg(accessState.getCommand());
        if (msgId == 5 && readWithCustomMsg) {
            msgId = 17;
        }
        postMessage(0, msgId, 10, null);
    }

    @Override
    protected void setAccessCmdRunningState(boolean running) {
        DebugLog.log(3, false, TAG, "setAccessCndRunningState " + running);
        // The flag is read and written under accessCmdLock, so another thread always sees the
        // latest value.
        synchronized (this.accessCmdLock) {
            this.accessCmdRunningState = running;
        }
    }

    @Override
    protected boolean isAccessCmdRunning() {
        boolean running;
        synchronized (this.accessCmdLock) {
            running = this.accessCmdRunningState;
        }
        return running;
    }

    public int authenticate(String key) {
        DebugLog.log(3, false, TAG, "indy_IMJ_Authenticate");
        // Returns -1 without touching any state when the reader is not available; 0 means only
        // that the packet was sent, not that the key was accepted.
        if (!isAvailable()) {
            return -1;
        }
        // 13238271 is the value describeCommand labels RS_ALL.
        setState(0, 13238271);
        setState(4194304, 0);
        responseBuffer.clear();
        accessState.reset();
        accessState.setCommand(50);
        byte[] encoded = ByteUtils2.encodeBytes(ByteUtils2.hexToBytes(key));
        byte[] packet = new byte[6];
        packet[0] = 0;
        packet[1] = 62;
        // The key must encode to at most 4 bytes, because the packet has room for only 4 after the
        // 2 header bytes; a longer result makes arraycopy throw, and a shorter one leaves the tail
        // bytes as zero.
        System.arraycopy(encoded, 0, packet, 2, encoded.length);
        sendPayload(packet);
        return 0;
    }

    protected int getBatteryCapacity() {
        // Reads the Android device's own battery; property 4 is BatteryManager's capacity
        // percentage.
        BatteryManager batteryManager = (BatteryManager) this.context.getSystemService("batterymanager");
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    protected String getChargeState() {
        boolean plugged = false;
        String chargeState = "";
        try {
            Intent batteryStatus;
            int pluggedType = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
                DebugLog.log(3, true, TAG, "getSledInChargeInfo");
                // Registering a null receiver returns the sticky battery intent without
                // subscribing. If that intent is null, getIntExtra throws, and the method returns
                // "".
                batteryStatus = this.context.getApplicationContext().registerReceiver(null, intentFilter, Context.RECEIVER_EXPORTED);
                pluggedType = batteryStatus.getIntExtra("plugged", -1);
            } else {
                batteryStatus = this.context.getApplicationContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                pluggedType = batteryStatus.getIntExtra("plugged", -1);
            }
            DebugLog.log(3, true, TAG, "getSledInChargeInfo::plugged = " + pluggedType);
            String result = "0";

            // 1, 2 and 4 are the BatteryManager plugged values for AC, USB and wireless; any of
            // them gives "1", and unplugged (0) or a missing extra (-1) gives "0".
            if (pluggedType == BatteryManager.BATTERY_PLUGGED_AC || pluggedType == BatteryManager.BATTERY_PLUGGED_USB || pluggedType == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
              plugged = true;
            }

            if (plugged) {
                result = "1";
            }

            chargeState = result;
        } catch (Exception e) {
            DebugLog.log(3, true, TAG, "Excepton getSledInChargeInfo");
        }
        return chargeState;
    }

    protected void loadChannelList(int previewMode) {
        // i is shared by both fill loops, and only one branch runs per call, so it always starts
        // at 0.
        int i = 0;
        if (previewMode == 6) {
            Iterator<String> it = this.channelList.iterator();
            while (it.hasNext()) {
                // A non-numeric entry throws NumberFormatException partway through, which leaves
                // the list only partly filtered.
                int frequency = Integer.parseInt(it.next());
                // Mode 6 keeps only entries from 800000 to 950000 inclusive and drops the rest in
                // place.
                if (frequency < 800000 || frequency > 950000) {
                    it.remove();
                }
            }
        } else if (previewMode == 19) {
            // Mode 19 replaces the list with 10 fixed entries in 500 steps, from 920250 to 924750.
            this.channelList.clear();
            String[] channels = new String[10];
            channels[0] = "920250";
            channels[1] = "920750";
            channels[2] = "921250";
            channels[3] = "921750";
            channels[4] = "922250";
            channels[5] = "922750";
            channels[6] = "923250";
            channels[7] = "923750";
            channels[8] = "924250";
            channels[9] = "924750";
            while (i < 10) {
                this.channelList.add(channels[i]);
                i++;
            }
        } else if (previewMode == 28) {
            // Mode 28 replaces the list with 9 fixed entries in 500 steps, from 918750 to 922750;
            // any other mode leaves the list unchanged.
            this.channelList.clear();
            String[] channels = new String[9];
            channels[0] = "918750";
            channels[1] = "919250";
            channels[2] = "919750";
            channels[3] = "920250";
            channels[4] = "920750";
            channels[5] = "921250";
            channels[6] = "921750";
            channels[7] = "922250";
            channels[8] = "922750";
            while (i < 9) {
                this.channelList.add(channels[i]);
                i++;
            }
        }
    }
}
