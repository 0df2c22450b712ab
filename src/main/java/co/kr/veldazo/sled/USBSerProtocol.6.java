package co.kr.veldazo.sled;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import co.kr.veldazo.sled.driver.UsbSerialPort;
import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

class USBSerProtocol extends BaseSerialProtocol {
    private static final String TAG = USBSerProtocol.class.getSimpleName();
    public static boolean debugMode = false;
    protected static final Object syncLock = new Object();
    private String deviceName;
    private Thread readThread;
    private SledMode sledMode;
    private AccessCmdResponseThreadE710 accessCmdResponseThread;
    private boolean accessCmdRunning;
    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private UsbDeviceConnection usbConnection;
    private ChannelEntry deviceSpec;
    private UsbDeviceConnection controlConnection;
    int customBank;
    int customOffset;
    int customLength;
    String customPattern;
    int connectMode = 0;
    protected final SerialHandler handler = new SerialHandler(this);
    private UsbInterface[] interfaces = new UsbInterface[4];
    private boolean busy;
    private UsbSerialPort serialPort;
    int retryCount;
    int readCount;
    private boolean stopRequested;
    protected int responseCode;
    private CopyOnWriteArrayList<byte[]> pendingWrites;
    private ArrayList<String> channelList;
    private ChargeInfo bufferManager;

    class ChannelEntry {
        int code;
        int length;
        int count;
        int timeout;
        ChipType mode;

        ChannelEntry(int code, int length, int count, int timeout, ChipType mode) {
            this.code = code;
            this.length = length;
            this.count = count;
            this.timeout = timeout;
            this.mode = mode;
        }
    }

    /**
     * Only the listed commands are sent. Any other command clears all state bits and returns -1
     * before writing.
     */
    protected int processSbCmdE710(byte cmd) {
        DebugLog.log(3, false, TAG, "processSBCmdE710 1");
        if (!isAvailable()) {
            return -1;
        }
        commandState.reset();
        commandState.setCommand(cmd);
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
        waitForResponse(0L);
        DebugLog.log(3, false, TAG, "end processSBCmdE710");
        if (getResponse() == null) {
            return -1;
        }
        return SledUtils.toInt(getResponse());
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
        commandState.reset();
        commandState.setCommand(cmd);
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
        waitForResponse(0L);
        DebugLog.log(3, false, TAG, "end processSBCmdE710 b");
        if (getResponse() == null) {
            return -1;
        }
        return SledUtils.toInt(getResponse());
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
        commandState.reset();
        commandState.setCommand(cmd);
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
        if (writeCommand(cmd) <= 0) {
            setState(0, getState2());
            return Integer.toString(-1);
        }
        waitForResponse(0L);
        DebugLog.log(3, false, TAG, "end processSDCmdStringE710 1");
        return getResponse();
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
        commandState.reset();
        commandState.setCommand(cmd);
        long timeout = 2500L;
        switch (cmd) {
            // The four time bytes from getCurrentTimeBytes follow the command byte.
            case -128:
                {
                    setState(65792, 0);
                    byte[] time = getCurrentTimeBytes();
                    if (writePacket(new byte[]{cmd, time[0], time[1], time[2], time[3]}) <= 0) {
                        setState(0, getState2());
                        return -1;
                    }
                    waitForResponse(0L);
                    if (getResponse() == null) {
                        return -1;
                    }
                    return SledUtils.toInt(getResponse());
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
                    sendMessage(4, 89, 0, (Object) null);
                    setState(66640, 0);
                    writeCommand((byte) -77);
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
                if (writeCommand(cmd) <= 0) {
                    setState(0, getState2());
                    return -1;
                }
                waitForResponse(0L);
                DebugLog.log(3, false, TAG, "end processSDCmd 1");
                if (getResponse() == null) {
                    return -1;
                }
                return SledUtils.parseInt(getResponse(), 10);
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
                if (writeCommand(cmd) <= 0) {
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
        if (writeCommand(cmd) <= 0) {
            setState(0, getState2());
            return -1;
        }
        waitForResponse(timeout);
        DebugLog.log(3, false, TAG, "end processSDCmd 1");
        if (getResponse() == null) {
            return -1;
        }
        return SledUtils.toInt(getResponse());
    }

    protected int processSdCmdE710(byte cmd, byte value) {
        DebugLog.log(3, false, TAG, "processSDCmdE710 2");
        if (!isAvailable()) {
            return -1;
        }
        commandState.reset();
        commandState.setCommand(cmd);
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
                if (writePacket(new byte[]{cmd, value}) <= 0) {
                    setState(0, getState2());
                    return -1;
                }
                waitForResponse(0L);
                DebugLog.log(3, false, TAG, "end processSDCmd 2");
                if (getResponse() == null) {
                    DebugLog.log(3, false, TAG, "Region Info is NULL!!!");
                    return -1;
                }
                return 0;
            default:
                setState(0, getState2());
                return -1;
        }
        if (writePacket(new byte[]{cmd, value}) <= 0) {
            setState(0, getState2());
            return -1;
        }
        waitForResponse(0L);
        DebugLog.log(3, false, TAG, "end processSDCmd 2");
        if (getResponse() == null) {
            return -1;
        }
        return SledUtils.toInt(getResponse());
    }

    /**
     * A null payload sends the command byte alone.
     */
    protected int processSdCmdWithData(byte cmd, byte[] data) {
        DebugLog.log(3, false, TAG, "processSDCmd 3");
        if (!isAvailable()) {
            return -1;
        }
        commandState.reset();
        commandState.setCommand(cmd);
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
        if (writePacket(packet) <= 0) {
            setState(0, getState2());
            return -1;
        }
        waitForResponse(0L);
        DebugLog.log(3, false, TAG, "end processSDCmd 3");
        if (getResponse() == null) {
            return -1;
        }
        return SledUtils.toInt(getResponse());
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
        commandState.reset();
        commandState.setIndyCommand(setting);
        switch (setting) {
            case 30:
                criterias = readSelectionCriterias();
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
        readThread = new UsbSerialReadThread(this, handler, port);
        readThread.setName("USBSerialReadThread");
        readThread.setPriority(10);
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
                ((UsbSerialReadThread) readThread).requestStop();
                if (readThread.isAlive()) {
                    readThread.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((UsbSerialReadThread) readThread).release();
            readThread = null;
        }
    }

    /**
     * Parameters are sent one at a time with 20 ms between them. Stored selection criteria are
     * reapplied only when the list is non-empty.
     */
    private void loadSettings() {
        DebugLog.log(3, false, TAG, "loadSettings");
        setIndyParam(33, Integer.toString(config.getSetting33First()), Integer.toString(config.getSetting33Second()),
                Integer.toString(config.getSetting33Third()), "0");
        SledUtils.sleep(20L);
        setIndyParam(19, Integer.toString(config.getSetting19()), null, null, "0");
        SledUtils.sleep(20L);
        setIndyParam(31, Integer.toString(config.getSetting31()), null, null, "0");
        SledUtils.sleep(20L);
        setIndyParam(40, Integer.toString(config.getSetting40()), null, null, "0");
        SledUtils.sleep(20L);
        setIndyValue(25, getConfigValue(25));
        SledUtils.sleep(20L);
        if (selectionCriterias != null && selectionCriterias.getCriteria() != null
                && selectionCriterias.getCriteria().size() > 0) {
            applySelectionCriterias();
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
            setResponse("-1");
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
            if (commandState == null) {
                commandState = new CommandState();
            }
            if (responseState == null) {
                responseState = new ResponseState();
            }
            if (accessState == null) {
                accessState = new AccessState();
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
                bufferManager.attach(context, handler);
            }
            bufferManager.register();
            if (!paused) {
                if (session == null) {
                    session = new ProtocolSession(context, this);
                } else {
                    session.reset(context, this);
                }
                session.start();
                session.setResumeListener((BCResumeListener) null);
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
     * reInit runs again.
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
        if (session != null) {
            session.stop();
            session.destroy();
            session = null;
        }
        if (bufferManager != null) {
            bufferManager.unregister();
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
    protected boolean initializeSession(BCResumeListener callback) {
        if (session == null) {
            session = new ProtocolSession(context, this);
            session.start();
            session.setResumeListener(callback);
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
    protected boolean pauseSession() {
        if (session != null) {
            session.stop();
            session.destroy();
            session = null;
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
    protected void setResponse(String r) {
        if (getState2() != 0) {
            this.response = r;
        }
    }

    @Override
    protected String getResponse() {
        return this.response;
    }

    private boolean isConnected(byte[] packet) {
        DebugLog.log(3, false, TAG, "isConnected");
        switch (getModuleType()) {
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
                            Integer.toBinaryString(SledUtils.parseInt(String.format("%02X", Byte.valueOf(payload[index])), 16))));
                }
                String bits = builder.toString().replaceAll(" ", "0");
                builder.delete(0, builder.length());
                // The result is fourteen digits, yyyyMMddHHmmss, with the year offset added to
                // 2000 and every field zero-padded to its width.
                result = builder.append(String.format("%4S", Integer.toString(SledUtils.parseInt(bits.substring(0, 6), 2) + 2000)))
                        .append(String.format("%2S", Integer.toString(SledUtils.parseInt(bits.substring(6, 10), 2))))
                        .append(String.format("%2S", Integer.toString(SledUtils.parseInt(bits.substring(10, 15), 2))))
                        .append(String.format("%2S", Integer.toString(SledUtils.parseInt(bits.substring(15, 20), 2))))
                        .append(String.format("%2S", Integer.toString(SledUtils.parseInt(bits.substring(20, 26), 2))))
                        .append(String.format("%2S", Integer.toString(SledUtils.parseInt(bits.substring(26, 32), 2)))).toString()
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
                int wordCount = (SledUtils.parseInt(String.format("%02X", Integer.valueOf(data[0] & 0xff)), 16) >> 3) + 1;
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
            currentTime[i] = SledUtils.toByte((int) Long.parseLong(time.substring(i * 8, (i * 8) + 8), 2));
            DebugLog.log(3, false, TAG, String.format("%02X", new Object[]{Byte.valueOf(currentTime[i])}));
        }
        return currentTime;
    }

    protected int writeLatestAck() {
        DebugLog.log(3, true, TAG, "writeLatestAck");
        return -1;
    }

    @Override
    protected int queueWrite(byte[] data) {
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
}
