package co.kr.veldazo.sled;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import co.kr.veldazo.sled.packageUpdate.PkgEntryInfo;
import co.kr.veldazo.sled.packageUpdate.UpdateCallback;
import co.kr.veldazo.sled.packageUpdate.UpdateCallbackOld;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth sled protocol that BTReader drives (its whole command set is not
 * part of this tree and would outgrow all its callers). It keeps what BTReader's Bluetooth, sled
 * and inventory calls need: the adapter's state and bonded devices, an RFCOMM (serial port
 * profile) link to the sled, the sled commands and the E710 module's register settings and
 * inventory as the sled's frames over that link (A3A0 frames, the sled answering A3A0 and B3B0
 * frames), and the tag reports it hands to the caller's handler (what 0, arg1 5, "EPC;rssi:..").
 * Its module is the E710 (2) while the link is up. Every other command answers NO_LINK (-5,
 * "not connected"), false or null; the methods BTReader calls under several names for one thing
 * (the module type, the settings) each answer under all of them.
 */
class BTProtocol extends BaseProtocol {
    static final int NO_LINK = -5;
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final long REPLY_TIMEOUT_MS = 1000;
    // E710 register settings: setting, set code, get code
    private static final int[][] REGISTERS = {{19, 0x11, 0x10}, {25, 0x09, 0x08}, {31, 0x05, 0x04}, {38, 0x15, 0x14},
            {39, 0x17, 0x16}, {40, 0x0D, 0x0C}, {51, 0x13, 0x12}, {52, 0x0F, 0x0E}};

    boolean epcDecode;
    boolean inventoryFlag;
    Object barcodeSession;

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Map<Integer, String> settings = new HashMap<>();
    private BluetoothSocket socket;
    private volatile int connectState;
    private int inventoryState;
    private boolean skipPc;
    private int sequence;
    private int awaited;
    private byte[] reply;

    BTProtocol(Context context, Handler handler) {
        this.context = context;
        this.thirdPartyHandler = handler;
    }

    boolean open() { return adapter != null; }
    void attach(Context context, Handler handler) { updateContext(context, handler); }
    void updateContext(Context context, Handler handler) {
        this.context = context;
        this.thirdPartyHandler = handler;
    }
    boolean isInitialized() { return context != null; }
    void close() { disconnect(); }

    boolean isBluetoothEnabled() { return adapter != null && adapter.isEnabled(); }
    boolean enableBluetooth() { return adapter != null && adapter.enable(); }
    boolean disableBluetooth() { return adapter != null && adapter.disable(); }
    Set<BluetoothDevice> getPairedDevices() { return adapter.getBondedDevices(); }
    void startScan() { adapter.startDiscovery(); }
    void stopScan() { adapter.cancelDiscovery(); }

    /** Opens the RFCOMM link to the sled at address and starts reading its frames. */
    void connect(String address, String deviceType) {
        try {
            BluetoothSocket link = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
            link.connect();
            socket = link;
            connectState = 2;
            Thread reader = new Thread(() -> read(link), "BTProtocolRead");
            reader.start();
        } catch (IOException | IllegalArgumentException e) {
            connectState = 0;
        }
    }

    void disconnect() {
        BluetoothSocket link = socket;
        socket = null;
        connectState = 0;
        inventoryState = 0;
        if (link != null) {
            try {
                link.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** 0 no link, 2 connected. */
    int getConnectState() { return connectState; }
    String getConnectedDeviceName() { return socket == null ? null : socket.getRemoteDevice().getName(); }
    String getConnectedDeviceAddr() { return socket == null ? null : socket.getRemoteDevice().getAddress(); }

    /** The sled's RF module: 2 (E710) while the link is up, else 0. */
    int getModuleType() { return connectState == 2 ? 2 : 0; }
    int getProtocolType() { return getModuleType(); }
    int getProtocolVersion() { return getModuleType(); }
    int getModel() { return getModuleType(); }
    int getDeviceType() { return getModuleType(); }

    /** A sled command: its value (the number after the command and its status), -1 without one. */
    int processSDCmdE710(byte command) {
        byte[] answer = request(0xA3, command, 0, new byte[]{command});
        if (answer == null) {
            return -1;
        }
        return answer.length > 2 ? number(answer, 2, answer.length - 2) : answer.length > 1 ? answer[1] & 0xFF : 0;
    }

    int setSettingE710(int setting, String value) {
        settings.put(setting, value);
        return 0;
    }
    String getStringSettingE710(int setting) { return settings.getOrDefault(setting, "0"); }

    /** An E710 register setting, as a 4-byte value; -1 when the sled refuses it. */
    int setProperty(int setting, String value, String a, String b, String c) {
        int[] register = register(setting);
        if (register == null) {
            return -1;
        }
        byte[] payload = {0, (byte) register[1], 0, 0, 0, 0};
        System.arraycopy(ByteUtils2.intToBytes(ByteUtils2.toIntOrDefault(value, 0)), 0, payload, 2, 4);
        byte[] answer = request(0xB3, (byte) register[1], 1, payload);
        return answer != null && answer[2] == 0 ? 0 : -1;
    }
    int setSettingExtendedE710(int setting, String value, String a, String b, String c) { return setProperty(setting, value, a, b, c); }
    int writeE710Setting(int setting, String value, String a, String b, String c) { return setProperty(setting, value, a, b, c); }
    int setConfigE710(int setting, String value, String a, String b, String c) { return setProperty(setting, value, a, b, c); }

    /** An E710 register setting as the sled has it; the power (31), kept in hundredths, in dBm. */
    int readE710Setting(int setting) {
        int[] register = register(setting);
        byte[] answer = register == null ? null : request(0xB3, (byte) register[2], 1, new byte[]{0, (byte) register[2]});
        if (answer == null || answer[2] != 0) {
            return -1;
        }
        int value = number(answer, 3, answer.length - 3);
        return setting == 31 ? value / 100 : value;
    }
    int getProperty(int setting) { return readE710Setting(setting); }
    int sendIntCommandE710(int setting) { return readE710Setting(setting); }
    int getConfigE710(int setting) { return readE710Setting(setting); }

    boolean applySelectionE710(boolean enable, int command) { return send(1, new byte[]{0, 0x19, 0, 0, 0, (byte) (enable ? 1 : 0)}); }
    boolean setInventoryOptionE710(boolean fastId) { return send(1, new byte[]{0, 0x2F, 0, 0, 0, (byte) (fastId ? 1 : 0)}); }

    /** Starts the sled's inventory; its tag reports reach the handler until stopInventoryE710. */
    int startInventoryE710(boolean turbo, boolean ignorePc, boolean a, boolean b, boolean c, boolean d) {
        skipPc = ignorePc;
        inventoryState = 2;
        return send(1, new byte[]{0, 1, (byte) (turbo ? 1 : 0)}) ? 0 : -1;
    }

    int stopInventoryE710() {
        if (inventoryState != 2) {
            return -11;
        }
        inventoryState = 0;
        return send(1, new byte[]{0, 2}) ? 0 : -1;
    }

    /** 2 while an inventory runs. */
    int getInventoryState() { return inventoryState; }

    private static int[] register(int setting) {
        for (int[] register : REGISTERS) {
            if (register[0] == setting) {
                return register;
            }
        }
        return null;
    }

    /** Sends a frame and waits for the sled's answer to it (its header head, its code code). */
    private byte[] request(int head, byte code, int type, byte[] data) {
        synchronized (this) {
            awaited = head << 8 | code & 0xFF;
            reply = null;
        }
        if (!send(type, data)) {
            return null;
        }
        synchronized (this) {
            long until = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
            while (reply == null && System.currentTimeMillis() < until) {
                try {
                    wait(Math.max(1, until - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return reply;
        }
    }

    /** A3 A0, sequence, type (0 sled command, 1 RF command), big-endian length, data, 16-bit sum. */
    private boolean send(int type, byte[] data) {
        BluetoothSocket link = socket;
        if (link == null) {
            return false;
        }
        byte[] frame = new byte[data.length + 8];
        frame[0] = (byte) 0xA3;
        frame[1] = (byte) 0xA0;
        frame[3] = (byte) type;
        frame[4] = (byte) (frame.length >> 8);
        frame[5] = (byte) frame.length;
        System.arraycopy(data, 0, frame, 6, data.length);
        try {
            synchronized (link) {
                frame[2] = (byte) sequence++;
                int sum = 0;
                for (int i = 0; i < frame.length - 2; i++) {
                    sum += frame[i] & 0xFF;
                }
                frame[frame.length - 2] = (byte) (sum >> 8);
                frame[frame.length - 1] = (byte) sum;
                OutputStream out = link.getOutputStream();
                out.write(frame);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Reads the sled's frames until the link closes: answers to requests, and tag reports. */
    private void read(BluetoothSocket link) {
        try {
            DataInputStream in = new DataInputStream(link.getInputStream());
            byte[] header = new byte[6];
            while (socket == link) {
                in.readFully(header);
                byte[] data = new byte[(((header[4] & 0xFF) << 8 | header[5] & 0xFF)) - 8];
                in.readFully(data);
                in.readFully(new byte[2]);
                int head = header[0] & 0xFF;
                if (head == 0xB3 && data.length > 2 && data[0] == 2 && data[1] == 3) {
                    report(data);
                } else if (data.length > 1) {
                    synchronized (this) {
                        if (awaited == (head << 8 | (head == 0xA3 ? data[0] : data[1]) & 0xFF)) {
                            reply = data;
                            notifyAll();
                        }
                    }
                }
            }
        } catch (IOException | NegativeArraySizeException e) {
            connectState = 0;
        }
    }

    /** A tag report: 2, 3, EPC length, PC, EPC, RSSI in tenths of dBm (little-endian), more. */
    private void report(byte[] data) {
        int length = data[2] & 0xFF;
        if (data.length < length + 7) {
            return;
        }
        StringBuilder tag = new StringBuilder(ByteUtils2.toHexString(Arrays.copyOfRange(data, skipPc ? 5 : 3, length + 5)));
        if (ByteUtils2.toIntOrDefault(settings.get(17), 0) > 0) {
            tag.append(";rssi:").append((short) (data[length + 5] & 0xFF | (data[length + 6] & 0xFF) << 8) / 10.0);
        }
        postMessage(0, 5, 0, tag.toString());
    }

    private static int number(byte[] b, int from, int size) {
        int n = 0;
        for (int i = from; i < from + size; i++) {
            n = n << 8 | b[i] & 0xFF;
        }
        return n;
    }

    int activateNxpDnaKey(int a0) { return NO_LINK; }
    boolean applyAccessSelection(boolean a0, int a1) { return false; }
    boolean applyCustomInventorySelection(boolean a0, int a1) { return false; }
    boolean applyInventorySelection(boolean a0, int a1) { return false; }
    int authenticate(String a0) { return NO_LINK; }
    int authenticateNxpDnaTam1() { return NO_LINK; }
    int authenticateNxpDnaTam2(int a0, int a1, int a2) { return NO_LINK; }
    int blockErase(int a0, int a1, int a2, String a3) { return NO_LINK; }
    int blockEraseE710(int a0, int a1, int a2, String a3) { return NO_LINK; }
    int blockPermalock(int a0, int a1, int a2, int a3, String a4) { return NO_LINK; }
    int blockPermalockE710(int a0, int a1, int a2, int a3, String a4) { return NO_LINK; }
    int blockWrite(int a0, int a1, String a2, String a3) { return NO_LINK; }
    int blockWriteE710(int a0, int a1, String a2, String a3) { return NO_LINK; }
    int bulkWrite(int a0, String a1, int a2, String a3, int a4, String a5, String a6, int a7, int a8, int a9, String a10, int a11) { return NO_LINK; }
    void clearTriggerAction() { }
    boolean configureSelection(boolean a0, int a1) { return false; }
    int customInventory(int a0, int a1, int a2, String a3) { return NO_LINK; }
    int customInventoryE710(int a0, int a1, int a2, String a3) { return NO_LINK; }
    PkgEntryInfo findEntry(List<PkgEntryInfo> a0, String a1) { return null; }
    PkgEntryInfo findPkgEntry(List<PkgEntryInfo> a0, String a1) { return null; }
    String getBarcodeParam(int a0) { return null; }
    int getBarcodeParamInt(int a0, String a1) { return NO_LINK; }
    String getBarcodeParamString(int a0, String a1) { return null; }
    int getConfig(int a0) { return NO_LINK; }
    int getConfigInt(int a0) { return NO_LINK; }
    String getConfigString(int a0) { return null; }
    String[] getDefaultChannels(int a0) { return null; }
    int getE710Config(int a0) { return NO_LINK; }
    String[] getE710DefaultChannels() { return null; }
    String[] getE710EnableChannels() { return null; }
    String[] getEnableChannels() { return null; }
    int getIntSetting(int a0) { return NO_LINK; }
    int getIntSettingE710(int a0) { return NO_LINK; }
    int getParameter(int a0) { return NO_LINK; }
    int getRegion(int a0) { return NO_LINK; }
    int getRegionE710(int a0) { return NO_LINK; }
    int getRegionFromIso(String a0) { return NO_LINK; }
    int getScanState() { return 0; }
    SelectionCriterias getSelection(int a0) { return null; }
    SelectionCriterias getSelectionE710(int a0) { return null; }
    int getSetting(int a0) { return NO_LINK; }
    String getSettingString(int a0) { return null; }
    @Override protected int getState() { return 0; }
    String getStringSetting(int a0) { return null; }
    int getSupportedDevicesInfo() { return NO_LINK; }
    int getValue(int a0) { return NO_LINK; }
    int insertNxpDnaKey(int a0, String a1) { return NO_LINK; }
    boolean isBlocked() { return false; }
    boolean isHotswapping() { return false; }
    int kill(String a0, String a1) { return NO_LINK; }
    int killE710(String a0, String a1) { return NO_LINK; }
    int lock(String a0, String a1, String a2) { return NO_LINK; }
    int lockE710(byte a0, byte a1, String a2) { return NO_LINK; }
    int mapE710Region(int a0) { return NO_LINK; }
    int mapRegion(int a0) { return NO_LINK; }
    void notifyLowBattery() { }
    boolean pauseBarcode() { return false; }
    boolean prepareInventory(boolean a0) { return false; }
    boolean pressTrigger() { return false; }
    int processSBCmd(byte a0) { return NO_LINK; }
    int processSBCmd(byte a0, byte[] a1) { return NO_LINK; }
    int processSBCmdE710(byte a0) { return NO_LINK; }
    int processSBCmdE710(byte a0, byte[] a1) { return NO_LINK; }
    String processSBCmdString(byte a0) { return null; }
    String processSBCmdStringRaw(byte a0) { return null; }
    int processSDCmd(byte a0) { return NO_LINK; }
    int processSDCmd(byte a0, byte a1) { return NO_LINK; }
    int processSDCmd(byte a0, byte[] a1) { return NO_LINK; }
    int processSDCmdE710(byte a0, byte a1) { return NO_LINK; }
    int processSDCmdE710(byte a0, byte[] a1) { return NO_LINK; }
    String processSDCmdString(byte a0) { return null; }
    String processSDCmdStringE710(byte a0) { return null; }
    int read(int a0, int a1, int a2, String a3) { return NO_LINK; }
    int readE710(int a0, int a1, int a2, String a3) { return NO_LINK; }
    int readSettingInt(int a0) { return NO_LINK; }
    int readValue(int a0) { return NO_LINK; }
    boolean resetFactoryConfig() { return false; }
    boolean resetFactoryDefaults() { return false; }
    boolean resumeBarcode(BCResumeListener a0) { return false; }
    int sendCommand(int a0, String a1) { return NO_LINK; }
    int sendIntCommand(int a0) { return NO_LINK; }
    int sendRawCommand(byte a0, byte[] a1) { return NO_LINK; }
    int setBarcodeParam(int a0, String a1) { return NO_LINK; }
    int setBarcodeParamValue(int a0, String a1, String a2) { return NO_LINK; }
    int setChannels(int a0, int a1, String[] a2) { return NO_LINK; }
    int setConfig(int a0, String a1) { return NO_LINK; }
    int setConfigE710(int a0, String a1) { return NO_LINK; }
    boolean setCustomInventoryE710(int a0, int a1, int a2, String a3) { return false; }
    int setE710Channels(int a0, int a1, String[] a2) { return NO_LINK; }
    int setE710Config(int a0, String a1) { return NO_LINK; }
    int setEncodeInformation(int a0, int a1, int a2, String a3, String a4, int a5, int a6, int a7, String a8, int a9) { return NO_LINK; }
    void setInventoryOption(boolean a0) { }
    int setParameter(int a0, String a1, String a2, String a3, String a4) { return NO_LINK; }
    void setRfidTriggerMode(boolean a0) { }
    boolean setSelection(boolean a0, int a1) { return false; }
    int setSelection(int a0, SelectionCriterias a1) { return NO_LINK; }
    int setSelectionE710(int a0, SelectionCriterias a1) { return NO_LINK; }
    int setSetting(int a0, String a1, String a2, String a3, String a4) { return NO_LINK; }
    int setSetting(int a0, String a1) { return NO_LINK; }
    int setSettingExtended(int a0, String a1, String a2, String a3, String a4) { return NO_LINK; }
    int setSettingString(int a0, String a1) { return NO_LINK; }
    boolean setTrigger(boolean a0) { return false; }
    void setTriggerAction(ITriggerAction a0) { }
    int setValue(int a0, String a1) { return NO_LINK; }
    void startCarrierWave() { }
    int startInventory(boolean a0, boolean a1, boolean a2, boolean a3, boolean a4, boolean a5) { return NO_LINK; }
    int startInventoryEncoding(boolean a0, boolean a1, boolean a2, boolean a3, boolean a4, boolean a5) { return NO_LINK; }
    int startRssiLimitedInventory(boolean a0, boolean a1, int a2) { return NO_LINK; }
    int startRssiLimitedInventoryE710(boolean a0, boolean a1, int a2) { return NO_LINK; }
    void stopCarrierWave() { }
    int stopInventory() { return NO_LINK; }
    int stopInventoryEncoding() { return NO_LINK; }
    void unpairAllDevices() { }
    boolean unpairDevice(String a0) { return false; }
    int updateDynProfile() { return NO_LINK; }
    int updateDynProfile(String a0) { return NO_LINK; }
    int updateFirmware(String a0, boolean a1, boolean a2) { return NO_LINK; }
    int updateFirmware(Uri a0, boolean a1, boolean a2) { return NO_LINK; }
    int updateFirmwareAndDyn(String a0, boolean a1, boolean a2) { return NO_LINK; }
    int updateFirmwareAndDyn(Uri a0, boolean a1, boolean a2) { return NO_LINK; }
    int updateFirmwareFromFile(String a0, boolean a1, boolean a2) { return NO_LINK; }
    int updateFirmwareFromPath(String a0) { return NO_LINK; }
    int updateFirmwareFromPathE710(String a0) { return NO_LINK; }
    int updateFirmwareFromUri(Uri a0) { return NO_LINK; }
    int updateFirmwareFromUri(Uri a0, boolean a1, boolean a2) { return NO_LINK; }
    int updateFirmwareFromUriE710(Uri a0) { return NO_LINK; }
    int updatePackageFirmware(String a0, List<PkgEntryInfo> a1, UpdateCallbackOld a2) { return NO_LINK; }
    int updatePackageFirmware(Uri a0, List<PkgEntryInfo> a1, UpdateCallback a2) { return NO_LINK; }
    void updatePackageRfidFirmware(String a0, List<PkgEntryInfo> a1, boolean a2, boolean a3, UpdateCallbackOld a4) { }
    void updatePackageRfidFirmware(Uri a0, List<PkgEntryInfo> a1, boolean a2, boolean a3, UpdateCallback a4) { }
    int verifyNxpDnaKey(int a0) { return NO_LINK; }
    int writeMemory(int a0, int a1, String a2, String a3, int a4) { return NO_LINK; }
    int writeMemoryE710(int a0, int a1, String a2, String a3, int a4) { return NO_LINK; }
    int writeOemRegisterOne() { return NO_LINK; }
    int writeOemRegisterZero() { return NO_LINK; }
    int writeSetting(int a0, String a1) { return NO_LINK; }
    int writeSwitchMode(String a0, String a1, int a2, int a3, int a4, String a5, int a6) { return NO_LINK; }

    @Override protected int sendSdCommand(byte[] data) { return NO_LINK; }
    @Override protected int sendPayload(byte[] payload) { return NO_LINK; }
    @Override protected boolean startBcResume(BCResumeListener listener) { return false; }
    @Override protected boolean stopBcResume() { return false; }
    @Override protected void setStoredText(String text) { }
    @Override protected String getStoredText() { return null; }
    @Override protected int writeCommand(byte[] command) { return NO_LINK; }
    @Override protected void setState(int state, int clearState) { }
    @Override protected int getState2() { return 0; }
    @Override protected void setState(int state) { }
    @Override protected void sendValue(short register, long value) { }
    @Override protected int sendShortCommand(byte[] command) { return NO_LINK; }
    @Override protected int sendMediumCommand(byte[] command) { return NO_LINK; }
    @Override protected int sendLongCommand(byte[] command) { return NO_LINK; }
    @Override protected int sendExtendedCommand(byte[] command) { return NO_LINK; }
    @Override protected int transceiveCmd1(byte[] command) { return NO_LINK; }
    @Override protected int transceiveCmd2(byte[] command) { return NO_LINK; }
    @Override protected int transceiveLongCmd(byte[] command) { return NO_LINK; }
    @Override protected int transceiveCmd3(byte[] command) { return NO_LINK; }
    @Override protected int toRegionCode(int region) { return 0; }
    @Override protected void postMessage(int what, int arg1, int arg2, Object obj) {
        if (thirdPartyHandler != null) {
            thirdPartyHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
        }
    }
    @Override protected void postMessageDirect(int what, int arg1, int arg2, Object obj) { postMessage(what, arg1, arg2, obj); }
    @Override protected void setAccessCmdRunningState(boolean running) { }
    @Override protected boolean isAccessCmdRunning() { return false; }
    @Override protected void onAccessCmdFailed() { }
    @Override protected void onAccessCmdTimeout() { }
    @Override protected void sendRawCommand(short command, long value) { }
    @Override protected void sendCustomData(String offset, String data) { }
    @Override protected void dispatchToHandler(Message msg) { }
    @Override protected void releaseResumeListener() { }
}
