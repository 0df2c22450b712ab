/*
 * Gives BTReader a sled protocol that runs over a Bluetooth RFCOMM socket. The constructor builds
 * link as a SerProtocol whose sledWrite and sledRead go through whichever socket is current, and
 * connect fills that socket before link.openLink starts talking to the sled. Nearly every call
 * then chooses between two forms of the same link operation with r2000(), which tests the module
 * version that link reports, so a link must be open before commands are sent. Many methods are
 * plain aliases that end in the same link call, and the E710-named ones still branch on the
 * module. The BaseProtocol hooks at the end forward to link, so all pending-command and access
 * state lives there.
 */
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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The sled protocol over Bluetooth, which BTReader drives: the adapter, bonded devices and an
 * RFCOMM (serial port profile) link to the sled, over which the sled, RF module, tag access,
 * barcode and update frames go as they go to an integrated sled. Those frames are SerProtocol's:
 * link is a SerProtocol whose sled writes and reads are the socket's. The sled's module is
 * probed when the link opens (1 R2000, 2 E710); each call takes the module's form.
 */
class BTProtocol extends BaseProtocol {
    /**
     * The service UUID that connect passes to createRfcommSocketToServiceRecord. The sled must
     * advertise the same one for the socket to open.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** Whether the next inventory's reports decode the EPC (BTReader sets it before each start). */
    boolean epcDecode;
    /** Cleared by BTReader before an encoding inventory; the encoding start sets the flags it uses. */
    boolean inventoryFlag;
    private boolean rfidTriggerMode;

    /**
     * Null on a device without Bluetooth. isBluetoothEnabled and the enable and disable calls
     * check for this. The scan, bond and connect calls use the adapter directly, so they need
     * open() to have returned true first.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * All frame building, parsing and command state live in this SerProtocol. This class only
     * picks which of its methods to call and supplies the socket as its transport.
     */
    private final SerProtocol link;
    /**
     * volatile, so a socket set or cleared by connect or disconnect is seen at once by the link's
     * sledWrite and sledRead, whatever thread they run on.
     */
    private volatile BluetoothSocket socket;
    private BluetoothDevice device;
    private volatile int connectState;

    /**
     * The anonymous subclass reads the outer socket field at each call rather than one fixed at
     * construction. A later connect therefore reuses the same link without building a new one.
     */
    BTProtocol(Context context, Handler handler) {
        this.context = context;
        this.thirdPartyHandler = handler;
        link = new SerProtocol(context, handler) {
            @Override
            protected int sledWrite(byte[] frame) {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write(frame);
                    out.flush();
                    return frame.length;
                } catch (IOException e) {
                    return -1;
                }
            }

            /** What the sled sent, waiting up to 20 ms for it. */
            @Override
            protected byte[] sledRead() {
                // Waits 20 ms once only if nothing is buffered, then sizes the array to what is
                // available. The result is null when still nothing has arrived; otherwise it is
                // trimmed to the count read returned. For example, 7 buffered bytes give a 7-byte
                // array.
                try {
                    InputStream in = socket.getInputStream();
                    if (in.available() == 0) {
                        ByteUtils2.sleep(20L);
                    }
                    byte[] read = new byte[in.available()];
                    return read.length == 0 ? null : Arrays.copyOf(read, in.read(read));
                } catch (IOException e) {
                    return null;
                }
            }
        };
    }

    /**
     * True only when link reports version 1. Any other value, including 2, takes the E710 branch.
     */
    private boolean r2000() {
        return link.getProtocolVersion() == 1;
    }

    // The adapter and the link

    boolean open() { return adapter != null; }
    /**
     * context is set by the constructor and by updateContext, so this stays true after the first
     * one.
     */
    boolean isInitialized() { return context != null; }

    /**
     * The link gets the new handler as well, because postMessage and dispatchToHandler forward to
     * the link, not to the fields set here.
     */
    void updateContext(Context context, Handler handler) {
        this.context = context;
        this.thirdPartyHandler = handler;
        link.reinit(context, handler);
    }
    void attach(Context context, Handler handler) { updateContext(context, handler); }

    /**
     * Only drops the link and socket; the adapter and any bonds stay as they are.
     */
    void close() { disconnect(); }

    boolean isBluetoothEnabled() { return adapter != null && adapter.isEnabled(); }
    /**
     * adapter.enable only starts switching the radio on, so true does not mean Bluetooth is
     * already enabled.
     */
    boolean enableBluetooth() { return adapter != null && adapter.enable(); }
    boolean disableBluetooth() { return adapter != null && adapter.disable(); }
    Set<BluetoothDevice> getPairedDevices() { return adapter.getBondedDevices(); }
    /**
     * Discovery results arrive as system broadcasts, not through this class.
     */
    void startScan() { adapter.startDiscovery(); }
    void stopScan() { adapter.cancelDiscovery(); }

    /** Drops the bond with the device at address; false when none is bonded there. */
    boolean unpairDevice(String address) {
        // Matches addresses with equals, so case must agree: "aa:bb:..." does not match
        // "AA:BB:...". Only the first matching bond is removed.
        for (BluetoothDevice bonded : adapter.getBondedDevices()) {
            if (bonded.getAddress().equals(address)) {
                return removeBond(bonded);
            }
        }
        return false;
    }

    void unpairAllDevices() {
        // The result of each removal is ignored, so a failure does not stop the remaining bonds
        // from being dropped.
        for (BluetoothDevice bonded : adapter.getBondedDevices()) {
            removeBond(bonded);
        }
    }

    /** BluetoothDevice.removeBond is hidden from apps, so it is reached by reflection. */
    private static boolean removeBond(BluetoothDevice bonded) {
        // InvocationTargetException is a ReflectiveOperationException, so an exception thrown
        // inside removeBond itself also yields false.
        try {
            return (Boolean) bonded.getClass().getMethod("removeBond").invoke(bonded);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /**
     * Opens the RFCOMM link to the sled at address and the sled over it (deviceType, which BTReader
     * checks, changes nothing here). State 1 while it opens, 2 once open, 0 when it fails.
     */
    void connect(String address, String deviceType) {
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address. The catch
            // turns that into state 0 before state 1 was ever set.
            BluetoothDevice target = adapter.getRemoteDevice(address);
            connectState = 1;
            BluetoothSocket opened = target.createRfcommSocketToServiceRecord(SERIAL_PORT);
            // BluetoothSocket.connect blocks until the link opens or fails with IOException, so
            // this method must not run on the main thread.
            opened.connect();
            // socket is published only after connect succeeds, and openLink runs only after that,
            // because the link's reads and writes go through this field. State 2 follows openLink,
            // so getModuleType reports a module only once the sled side has opened.
            socket = opened;
            device = target;
            link.openLink();
            connectState = 2;
        } catch (IOException | IllegalArgumentException e) {
            connectState = 0;
        }
    }

    void disconnect() {
        // Keeps the old socket in a local so it can still be closed after the field is cleared.
        // State drops to 0 first, so getModuleType answers 0 from here on.
        BluetoothSocket opened = socket;
        connectState = 0;
        // The link closes its side while socket is still set. Only the socket close is skipped
        // when nothing was connected.
        link.closeSledInternal();
        socket = null;
        device = null;
        if (opened != null) {
            try {
                opened.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** 0 no link, 1 opening, 2 connected. */
    int getConnectState() { return connectState; }
    String getConnectedDeviceName() { return device == null ? null : device.getName(); }
    String getConnectedDeviceAddr() { return device == null ? null : device.getAddress(); }

    /** The sled's RF module while linked: 1 R2000, 2 E710; 0 without a link. */
    int getModuleType() { return connectState == 2 ? link.getProtocolVersion() : 0; }
    /**
     * These four aliases all return exactly what getModuleType returns.
     */
    int getProtocolType() { return getModuleType(); }
    int getProtocolVersion() { return getModuleType(); }
    int getModel() { return getModuleType(); }
    int getDeviceType() { return getModuleType(); }

    /** The pending-command flags (2 while an inventory runs). */
    int getInventoryState() { return link.getState2(); }
    int getScanState() { return link.getState2(); }
    /** An update or another long exchange holds the sled. */
    boolean isBlocked() { return link.isReady(); }
    boolean isHotswapping() { return link.isHotswapState(); }

    // Sled commands and barcode engine packets

    int processSDCmd(byte command) { return r2000() ? link.processSdCommand(command) : link.processSdCmd(command); }
    int processSDCmd(byte command, byte value) {
        return r2000() ? link.processSdCmdWithArg(command, value) : link.processSdCmd2(command, value);
    }
    int processSDCmd(byte command, byte[] data) {
        return r2000() ? link.processSdCmdWithData(command, data) : link.processSdCmd3(command, data);
    }
    String processSDCmdString(byte command) {
        return r2000() ? link.processSdCommandString(command) : link.processStringCmd(command);
    }
    /**
     * Despite the name, these forward to the branching methods, so on an R2000 sled they send the
     * R2000 form.
     */
    int processSDCmdE710(byte command) { return processSDCmd(command); }
    int processSDCmdE710(byte command, byte value) { return processSDCmd(command, value); }
    int processSDCmdE710(byte command, byte[] data) { return processSDCmd(command, data); }
    String processSDCmdStringE710(byte command) { return processSDCmdString(command); }

    /**
     * Barcode engine packets branch on the module the same way as the sled commands above.
     */
    int processSBCmd(byte command) { return r2000() ? link.processSbCmd(command) : link.processCmdE710(command); }
    int processSBCmd(byte command, byte[] data) {
        return r2000() ? link.processSbCmdWithData(command, data) : link.processCmdE710WithData(command, data);
    }
    String processSBCmdString(byte command) {
        return r2000() ? link.processSbCmdString(command) : link.processSbCommand(command);
    }
    int processSBCmdE710(byte command) { return processSBCmd(command); }
    int processSBCmdE710(byte command, byte[] data) { return processSBCmd(command, data); }
    String processSBCmdStringRaw(byte command) { return processSBCmdString(command); }

    // Barcode session

    boolean pauseBarcode() { return link.stopBcResume(); }
    /**
     * A low-battery notice only pauses the barcode session; nothing else is changed.
     */
    void notifyLowBattery() { pauseBarcode(); }
    boolean resumeBarcode(BCResumeListener listener) { return link.startBcResume(listener); }
    /** The running barcode session; null when none runs. */
    BarcodeController barcodeSession() { return link.barcodeController; }
    boolean pressTrigger() { return link.barcodePressed(); }
    /**
     * Pressing goes to barcodePressed; releasing calls barcodeReleased with false.
     */
    boolean setTrigger(boolean pressed) { return pressed ? pressTrigger() : link.barcodeReleased(false); }
    int setBarcodeParamValue(int type, String param, String value) { return link.barcodeSetParamStr(type, param, value); }
    String getBarcodeParamString(int type, String param) { return link.barcodeGetParamStr(type, param); }
    int getBarcodeParamInt(int type, String param) { return link.barcodeGetParamInt(type, param); }
    int setBarcodeParam(int type, String value) { return link.barcodeSetParameter(type, value); }
    String getBarcodeParam(int type) { return link.barcodeGetParameter(type); }
    int getSupportedDevicesInfo() { return link.barcodeGetSupportedDevicesInfo(); }

    void setTriggerAction(ITriggerAction action) { link.setTriggerAction(action); }
    void clearTriggerAction() { link.clearTriggerAction(); }
    /** Mode 0 of the sled's trigger: the trigger starts RFID. */
    void setRfidTriggerMode(boolean on) { rfidTriggerMode = on; }

    // The module's settings, by setting number. Registers: dwell 19, target 25, Q 26/28/33,
    // power 31, reboot 36, session 38, selection flag 39, toggle 40, antenna 87/88 ...; OEM
    // settings: region 11, RF mode 24, power limit 43/44, LBT 68, carrier wave 74/75, RFID
    // protocol 84, RF mode expansion 90, tag focus 91, package version 94 ...; the others (RSSI
    // report 17, library version 21, inventory and access timeouts 50/51, duty cycle 52 ...) are
    // kept as values.

    int getParameter(int setting) { return r2000() ? link.getRegSetting2(setting) : link.getRegSetting(setting); }
    int readSettingInt(int setting) { return getParameter(setting); }
    int sendIntCommand(int setting) { return getParameter(setting); }
    int readE710Setting(int setting) { return getParameter(setting); }
    int getProperty(int setting) { return getParameter(setting); }
    int sendIntCommandE710(int setting) { return getParameter(setting); }
    int getConfigE710(int setting) { return getParameter(setting); }

    /**
     * value, min, max and option pass to the link unchanged as strings. Any range check is the
     * link's.
     */
    int setParameter(int setting, String value, String min, String max, String option) {
        return r2000() ? link.setRegSetting2(setting, value, min, max, option) : link.setRegSetting(setting, value, min, max, option);
    }
    int setSettingExtended(int setting, String value, String min, String max, String option) {
        return setParameter(setting, value, min, max, option);
    }
    int setProperty(int setting, String value, String min, String max, String option) {
        return setParameter(setting, value, min, max, option);
    }
    int setSettingExtendedE710(int setting, String value, String min, String max, String option) {
        return setParameter(setting, value, min, max, option);
    }
    int writeE710Setting(int setting, String value, String min, String max, String option) {
        return setParameter(setting, value, min, max, option);
    }
    int setConfigE710(int setting, String value, String min, String max, String option) {
        return setParameter(setting, value, min, max, option);
    }
    int setSetting(int setting, String value, String min, String max, String option) {
        return setParameter(setting, value, min, max, option);
    }

    /**
     * The OEM-setting read, which all the aliases below share.
     */
    int getConfig(int setting) { return r2000() ? link.getOemSetting2(setting) : link.getOemSetting(setting); }
    int getConfigInt(int setting) { return getConfig(setting); }
    int getIntSetting(int setting) { return getConfig(setting); }
    int getValue(int setting) { return getConfig(setting); }
    int getE710Config(int setting) { return getConfig(setting); }
    int getIntSettingE710(int setting) { return getConfig(setting); }
    int readValue(int setting) { return getConfig(setting); }

    int setConfig(int setting, String value) {
        return r2000() ? link.setOemSetting2(setting, value) : link.setOemSetting(setting, value);
    }
    int setValue(int setting, String value) { return setConfig(setting, value); }
    int setE710Config(int setting, String value) { return setConfig(setting, value); }
    int setConfigE710(int setting, String value) { return setConfig(setting, value); }
    int sendCommand(int setting, String value) { return setConfig(setting, value); }

    /**
     * Settings whose value is text rather than an int.
     */
    String getStringSetting(int setting) { return r2000() ? link.getSetting2(setting) : link.getSetting(setting); }
    String getConfigString(int setting) { return getStringSetting(setting); }
    String getSettingString(int setting) { return getStringSetting(setting); }
    String getStringSettingE710(int setting) { return getStringSetting(setting); }

    /**
     * Writes a string value by setting number, in the module's own form.
     */
    int writeSetting(int setting, String value) { return r2000() ? link.setSetting2(setting, value) : link.setSetting(setting, value); }
    int setSettingString(int setting, String value) { return writeSetting(setting, value); }
    int setSettingE710(int setting, String value) { return writeSetting(setting, value); }

    /** BTReader asks an R2000 for values (17, 38) and registers (19 ... 40), an E710 for OEM settings (24, 68, 90, 91). */
    int setSetting(int setting, String value) { return r2000() ? writeSetting(setting, value) : setConfig(setting, value); }
    /**
     * The same setting number means different things per module. On an R2000 it reads register or
     * value setting 24, while on an E710 it reads OEM setting 24, the RF mode.
     */
    int getSetting(int setting) { return r2000() ? getParameter(setting) : getConfig(setting); }

    /**
     * Each module has its own factory reset in the link. resetFactoryConfig is only an alias for
     * this.
     */
    boolean resetFactoryDefaults() { return r2000() ? link.setSettingsDefault() : link.setSettingsDefaultE710(); }
    boolean resetFactoryConfig() { return resetFactoryDefaults(); }

    /** An RF module command with its data, sent without waiting for an answer. */
    int sendRawCommand(byte command, byte[] data) {
        // Layout: byte 0 stays zero, byte 1 is the command, and data follows from index 2. For
        // example, command 0x10 with data {1, 2} gives {0, 0x10, 1, 2}. The result is 0 when the
        // link reports more than 0 bytes sent, else -1.
        byte[] payload = new byte[data.length + 2];
        payload[1] = command;
        System.arraycopy(data, 0, payload, 2, data.length);
        return link.sendPayload(payload) > 0 ? 0 : -1;
    }

    /**
     * Start maps to link.enableHopping and stop to link.disableHopping.
     */
    void startCarrierWave() { link.enableHopping(); }
    void stopCarrierWave() { link.disableHopping(); }

    // Regions and channels

    int getRegionFromIso(String isoCode) { return link.getCountryRegion(isoCode); }
    /** The region's group (FCC 0, EU 1, ...), which the sled's model must allow. */
    int getRegion(int region) { return link.toRegionCode(region); }
    /**
     * All three aliases return getRegion's result unchanged.
     */
    int getRegionE710(int region) { return getRegion(region); }
    int mapRegion(int region) { return getRegion(region); }
    int mapE710Region(int region) { return getRegion(region); }

    /**
     * The setting number and region go with the channel strings to the module's own channel-table
     * write.
     */
    int setChannels(int setting, int region, String[] channels) {
        return r2000() ? link.setRegSettingChannels(setting, region, channels) : link.setChannelTable(setting, region, channels);
    }
    int setE710Channels(int setting, int region, String[] channels) { return setChannels(setting, region, channels); }
    /**
     * Reads the channels currently enabled, in the module's form.
     */
    String[] getEnableChannels() { return r2000() ? link.getEnabledChannels() : link.getEnableChannels(); }
    String[] getE710EnableChannels() { return getEnableChannels(); }
    /**
     * Only the R2000 form uses region; the E710 form ignores it.
     */
    String[] getDefaultChannels(int region) { return r2000() ? link.getRegionChannels(region) : link.getDefaultChannels(); }
    /**
     * Unlike the other E710 aliases, this always takes the E710 form, whatever module is linked.
     */
    String[] getE710DefaultChannels() { return link.getDefaultChannels(); }

    // Selection

    int setSelection(int setting, SelectionCriterias criterias) {
        // Writes the selection criteria under a setting number, in the module's form.
        return r2000() ? link.setRegSelSetting2(setting, criterias) : link.setRegSelSetting(setting, criterias);
    }
    int setSelectionE710(int setting, SelectionCriterias criterias) { return setSelection(setting, criterias); }
    SelectionCriterias getSelection(int setting) { return r2000() ? link.getRegSelSetting2(setting) : link.getRegSelSetting(setting); }
    SelectionCriterias getSelectionE710(int setting) { return getSelection(setting); }

    /** Narrows the next access command to the selected tags (on), or lets it reach any tag. */
    boolean configureSelection(boolean on, int command) {
        // On an E710, access, inventory and custom inventory all use the same enableSelection;
        // only an R2000 has separate forms for each.
        return r2000() ? link.enableSelection2(on, command) : link.enableSelection(on, command);
    }
    boolean applySelectionE710(boolean on, int command) { return configureSelection(on, command); }
    boolean applyAccessSelection(boolean on, int command) { return configureSelection(on, command); }
    boolean setSelection(boolean on, int command) { return configureSelection(on, command); }
    /**
     * The R2000 has a separate selection form for inventory.
     */
    boolean applyInventorySelection(boolean on, int command) {
        return r2000() ? link.enableSelectionForINV(on, command) : link.enableSelection(on, command);
    }
    /**
     * The R2000 has a separate selection form for custom inventory.
     */
    boolean applyCustomInventorySelection(boolean on, int command) {
        return r2000() ? link.enableSelectionCustom(on, command) : link.enableSelection(on, command);
    }

    // Inventory

    /** The link, told whether the inventory about to start decodes EPCs; it keeps every tag, whatever its RSSI. */
    private SerProtocol inventory() {
        // Runs before every inventory start, so an RSSI limit left from an earlier run is cleared
        // and the current epcDecode is copied over each time.
        link.epcDecodeEnabled = epcDecode;
        link.rssiLimitEnabled = false;
        return link;
    }

    /** Fast ID: an E710 option (the R2000 form has none). */
    boolean setInventoryOptionE710(boolean fastId) { return r2000() || link.enableFastId(fastId); }
    /**
     * Discards the link's answer; prepareInventory returns the same call's result.
     */
    void setInventoryOption(boolean fastId) { setInventoryOptionE710(fastId); }
    boolean prepareInventory(boolean fastId) { return setInventoryOptionE710(fastId); }

    int startInventory(boolean turbo, boolean ignorePc, boolean a, boolean b, boolean c, boolean d) {
        // An R2000 starts through startInventoryWithFlags and an E710 through startInventory, both
        // after inventory() has prepared the link.
        return r2000() ? inventory().startInventoryWithFlags(turbo, ignorePc, a, b, c, d)
                : inventory().startInventory(turbo, ignorePc, a, b, c, d);
    }
    int startInventoryE710(boolean turbo, boolean ignorePc, boolean a, boolean b, boolean c, boolean d) {
        return startInventory(turbo, ignorePc, a, b, c, d);
    }
    int startRssiLimitedInventory(boolean turbo, boolean ignorePc, int rssi) {
        // An R2000 passes rssi to its own inventory command, while an E710 filters in the link's
        // tag analysis instead.
        return r2000() ? inventory().startInventoryWithRssi(turbo, ignorePc, rssi) : startRssiLimitedInventoryE710(turbo, ignorePc, rssi);
    }
    /** The ordinary E710 inventory, whose tag analysis drops the tags weaker than rssi dBm. */
    int startRssiLimitedInventoryE710(boolean turbo, boolean ignorePc, int rssi) {
        // The flag must be set after inventory() has cleared it. For example, rssi -60 keeps only
        // tags at -60 dBm or stronger, and the four extra start flags are all false.
        inventory().rssiLimitEnabled = true;
        link.rssiLimit = rssi;
        return link.startInventory(turbo, ignorePc, false, false, false, false);
    }
    /** An inventory that reads length words of bank from start of each tag. */
    int customInventory(int bank, int start, int length, String password) {
        // Both forms go through inventory(), so EPC decoding and the cleared RSSI limit apply here
        // too.
        return r2000() ? inventory().startCustomRead2(bank, start, length, password) : inventory().startCustomRead(bank, start, length, password);
    }
    int customInventoryE710(int bank, int start, int length, String password) { return customInventory(bank, start, length, password); }
    boolean setCustomInventoryE710(int bank, int start, int length, String password) {
        // No module branch and no inventory() preparation; this only sets the link's custom
        // filter.
        return link.enableCustomFilter(bank, start, length, password);
    }
    /**
     * Stops a running inventory in the module's form.
     */
    int stopInventory() { return r2000() ? link.stopInventory() : link.stopInventory2(); }
    int stopInventoryE710() { return stopInventory(); }

    int startInventoryEncoding(boolean turbo, boolean ignorePc, boolean a, boolean b, boolean c, boolean d) {
        // No module branch, so both modules use the link's one encoding inventory.
        return inventory().startInventoryEncoding(turbo, ignorePc, a, b, c, d);
    }
    int stopInventoryEncoding() { return link.stopEncoding(); }
    int setEncodeInformation(int bank, int start, int count, String tagInfo, String password, int lock1, int lock2,
                             int lock3, String killPassword, int action) {
        // Ten arguments go to the link unchanged; the link uses them when the encoding inventory
        // writes to tags.
        return link.encodeInformation(bank, start, count, tagInfo, password, lock1, lock2, lock3, killPassword, action);
    }

    // Tag access: the result reaches the handler

    int read(int bank, int start, int length, String password) {
        // Returns only the link's immediate answer; the data read from the tag comes later through
        // the handler.
        return r2000() ? link.readTag(bank, start, length, password) : link.readData(bank, start, length, password);
    }
    int readE710(int bank, int start, int length, String password) { return read(bank, start, length, password); }
    int writeMemory(int bank, int start, String data, String password, int command) {
        // command passes through unchanged to the link's write.
        return r2000() ? link.writeTag(bank, start, data, password, command) : link.writeData(bank, start, data, password, command);
    }
    int writeMemoryE710(int bank, int start, String data, String password, int command) {
        return writeMemory(bank, start, data, password, command);
    }
    int bulkWrite(int bank1, String data1, int bank2, String data2, int bank3, String data3, String password,
                  int type, int offset, int mask, String data, int action) {
        // Three bank-and-data pairs, the password and the select mask go to one link call, with no
        // module branch.
        return link.writeWithMask(bank1, data1, bank2, data2, bank3, data3, password, type, offset, mask, data, action);
    }
    int writeSwitchMode(String newPassword, String password, int bank, int offset, int mask, String data, int action) {
        return link.writeAccess(newPassword, password, bank, offset, mask, data, action);
    }
    /**
     * Two overloads, string mask and action or byte field and action, and neither branches on the
     * module.
     */
    int lock(String mask, String action, String password) { return link.lockTag(mask, action, password); }
    int lockE710(byte field, byte action, String password) { return link.lockTag(field, action, password); }
    int kill(String killPassword, String password) {
        // Kill takes the module's form like the other tag access calls.
        return r2000() ? link.killTag2(killPassword, password) : link.killTag(killPassword, password);
    }
    int killE710(String killPassword, String password) { return kill(killPassword, password); }
    int blockWrite(int bank, int offset, String data, String password) {
        // Writes data as a block from offset, in the module's form.
        return r2000() ? link.writeTagBlock(bank, offset, data, password) : link.blockWrite(bank, offset, data, password);
    }
    int blockWriteE710(int bank, int offset, String data, String password) { return blockWrite(bank, offset, data, password); }
    int blockErase(int bank, int offset, int count, String password) {
        // Erases count blocks from offset, in the module's form.
        return r2000() ? link.eraseTagBlock(bank, offset, count, password) : link.eraseBlock(bank, offset, count, password);
    }
    int blockEraseE710(int bank, int offset, int count, String password) { return blockErase(bank, offset, count, password); }
    int blockPermalock(int bank, int offset, int range, int action, String password) {
        // Permalocks range blocks from offset, in the module's form.
        return r2000() ? link.permaLockTagBlock(bank, offset, range, action, password) : link.permaLockBlock(bank, offset, range, action, password);
    }
    int blockPermalockE710(int bank, int offset, int range, int action, String password) {
        return blockPermalock(bank, offset, range, action, password);
    }

    /**
     * An R2000 takes link.writeE710Memory and an E710 takes link.keyInsertionE710.
     */
    int insertNxpDnaKey(int tam, String key) { return r2000() ? link.writeE710Memory(tam, key) : link.keyInsertionE710(tam, key); }
    int verifyNxpDnaKey(int tam) { return r2000() ? link.keyVerification(tam) : link.keyVerificationE710(tam); }
    int activateNxpDnaKey(int tam) { return r2000() ? link.keyActivation(tam) : link.keyActivationE710(tam); }
    int authenticateNxpDnaTam1() { return r2000() ? link.authenticateTam1() : link.authenticateTam1E710(); }
    int authenticateNxpDnaTam2(int bank, int block, int length) {
        return r2000() ? link.authenticateTam2(bank, block, length) : link.authenticateTam2E710(bank, block, length);
    }
    /**
     * No module branch; the key goes straight to link.imjAuthenticate.
     */
    int authenticate(String key) { return link.imjAuthenticate(key); }

    // Firmware: the RFID module's, the sled's own, the DYN profile, OEM registers and packages

    int updateFirmwareFromPath(String path) { return r2000() ? link.upgradeFW(path) : link.updateFirmwareFromFile(path); }
    int updateFirmwareFromPathE710(String path) { return updateFirmwareFromPath(path); }
    int updateFirmwareFromUri(Uri uri) { return r2000() ? link.upgradeFWFromUri(uri) : link.updateFirmwareFromUri(uri); }
    int updateFirmwareFromUriE710(Uri uri) { return updateFirmwareFromUri(uri); }

    /**
     * dyn and mcu pass to the link unchanged. The overloads here differ only in taking a path or a
     * Uri.
     */
    int updateFirmware(String path, boolean dyn, boolean mcu) { return link.updateFW(path, dyn, mcu); }
    int updateFirmwareFromFile(String path, boolean dyn, boolean mcu) { return updateFirmware(path, dyn, mcu); }
    int updateFirmware(Uri uri, boolean dyn, boolean mcu) { return link.updateFWFromUri(uri, dyn, mcu); }
    int updateFirmwareFromUri(Uri uri, boolean dyn, boolean mcu) { return updateFirmware(uri, dyn, mcu); }
    int updateFirmwareAndDyn(String path, boolean dyn, boolean mcu) { return link.updateFWWithDYN(path, dyn, mcu); }
    int updateFirmwareAndDyn(Uri uri, boolean dyn, boolean mcu) { return link.updateFWWithDYNFromUri(uri, dyn, mcu); }
    int updateDynProfile(String path) { return link.updateDynProfile(path); }
    int updateDynProfile() { return link.updateDYNProfile(); }
    /**
     * These take no argument and only return the link's result.
     */
    int writeOemRegisterZero() { return link.writeLBTOemRegInit(); }
    int writeOemRegisterOne() { return link.writeLBTAndRFMode4OemReg(); }

    int updatePackageFirmware(String path, List<PkgEntryInfo> entries, UpdateCallbackOld callback) {
        // Both package updates always pass false for the link's two flags.
        return link.updatePackageMCUFW(path, entries, false, false, callback);
    }
    int updatePackageFirmware(Uri uri, List<PkgEntryInfo> entries, UpdateCallback callback) {
        return link.updatePackageMCUFWFromUri(uri, entries, false, false, callback);
    }
    /**
     * Returns nothing, so the callback handed to the link is the only way an outcome can reach the
     * caller.
     */
    void updatePackageRfidFirmware(String path, List<PkgEntryInfo> entries, boolean dyn, boolean mcu, UpdateCallbackOld callback) {
        link.updatePackageRfidFromFile(path, entries, callback);
    }
    void updatePackageRfidFirmware(Uri uri, List<PkgEntryInfo> entries, boolean dyn, boolean mcu, UpdateCallback callback) {
        link.updatePackageRfidFromUri(uri, entries, callback);
    }
    /**
     * A lookup of entries by type, done by the link; findEntry is only an alias for it.
     */
    PkgEntryInfo findPkgEntry(List<PkgEntryInfo> entries, String type) { return link.findPkgEntryByType(entries, type); }
    PkgEntryInfo findEntry(List<PkgEntryInfo> entries, String type) { return findPkgEntry(entries, type); }

    // The slots of BaseProtocol, filled by the link's

    @Override protected int sendSdCommand(byte[] data) { return link.sendSdCommand(data); }
    /**
     * Every BaseProtocol hook forwards to the link unchanged, so shared BaseProtocol code acts on
     * the link's state, not on anything kept here.
     */
    @Override protected int sendPayload(byte[] payload) { return link.sendPayload(payload); }
    @Override protected boolean startBcResume(BCResumeListener listener) { return link.startBcResume(listener); }
    @Override protected boolean stopBcResume() { return link.stopBcResume(); }
    @Override protected void setStoredText(String text) { link.setStoredText(text); }
    @Override protected String getStoredText() { return link.getStoredText(); }
    @Override protected int writeCommand(byte[] command) { return link.writeCommand(command); }
    /**
     * The two setState overloads differ by a clearState argument and forward to the matching link
     * overloads.
     */
    @Override protected void setState(int state, int clearState) { link.setState(state, clearState); }
    @Override protected int getState2() { return link.getState2(); }
    @Override protected int getState() { return link.getState(); }
    @Override protected void setState(int state) { link.setState(state); }
    @Override protected void sendValue(short register, long value) { link.sendValue(register, value); }
    @Override protected int sendShortCommand(byte[] command) { return link.sendShortCommand(command); }
    @Override protected int sendMediumCommand(byte[] command) { return link.sendMediumCommand(command); }
    @Override protected int sendLongCommand(byte[] command) { return link.sendLongCommand(command); }
    @Override protected int sendExtendedCommand(byte[] command) { return link.sendExtendedCommand(command); }
    @Override protected int transceiveCmd1(byte[] command) { return link.transceiveCmd1(command); }
    @Override protected int transceiveCmd2(byte[] command) { return link.transceiveCmd2(command); }
    @Override protected int transceiveLongCmd(byte[] command) { return link.transceiveLongCmd(command); }
    @Override protected int transceiveCmd3(byte[] command) { return link.transceiveCmd3(command); }
    @Override protected int toRegionCode(int region) { return link.toRegionCode(region); }
    @Override protected void postMessage(int what, int arg1, int arg2, Object obj) { link.postMessage(what, arg1, arg2, obj); }
    @Override protected void postMessageDirect(int what, int arg1, int arg2, Object obj) { link.postMessageDirect(what, arg1, arg2, obj); }
    @Override protected void setAccessCmdRunningState(boolean running) { link.setAccessCmdRunningState(running); }
    /**
     * AccessCmdTimeoutResponseThread polls this and then calls onAccessCmdTimeout, so both it and
     * its callback read and change the link's access state.
     */
    @Override protected boolean isAccessCmdRunning() { return link.isAccessCmdRunning(); }
    @Override protected void onAccessCmdFailed() { link.onAccessCmdFailed(); }
    @Override protected void onAccessCmdTimeout() { link.onAccessCmdTimeout(); }
    @Override protected void sendRawCommand(short command, long value) { link.sendRawCommand(command, value); }
    @Override protected void sendCustomData(String offset, String data) { link.sendCustomData(offset, data); }
    @Override protected void dispatchToHandler(Message msg) { link.dispatchToHandler(msg); }
    @Override protected void releaseResumeListener() { link.releaseResumeListener(); }
}
