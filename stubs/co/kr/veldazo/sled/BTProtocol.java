package co.kr.veldazo.sled;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import co.kr.veldazo.sled.packageUpdate.PkgEntryInfo;
import co.kr.veldazo.sled.packageUpdate.UpdateCallback;
import co.kr.veldazo.sled.packageUpdate.UpdateCallbackOld;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Plain stand-in for the Bluetooth sled protocol that BTReader drives. The protocol (an RFCOMM
 * link and the sled's whole command set) is not part of this tree and would outgrow all its
 * callers, so this stand-in has no link: it reports no connection, and every command answers
 * NO_LINK (-5, "not connected"), false or null. The integrated sled (Reader over SerProtocol) is
 * the path the app uses.
 */
class BTProtocol extends BaseProtocol {
    static final int NO_LINK = -5;

    boolean epcDecode;
    boolean inventoryFlag;
    Object barcodeSession;

    BTProtocol(Context context, Handler handler) {
        this.context = context;
        this.thirdPartyHandler = handler;
    }

    int activateNxpDnaKey(int a0) { return NO_LINK; }
    boolean applyAccessSelection(boolean a0, int a1) { return false; }
    boolean applyCustomInventorySelection(boolean a0, int a1) { return false; }
    boolean applyInventorySelection(boolean a0, int a1) { return false; }
    boolean applySelectionE710(boolean a0, int a1) { return false; }
    void attach(Context a0, Handler a1) { }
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
    void close() { }
    boolean configureSelection(boolean a0, int a1) { return false; }
    void connect(String a0, String a1) { }
    int customInventory(int a0, int a1, int a2, String a3) { return NO_LINK; }
    int customInventoryE710(int a0, int a1, int a2, String a3) { return NO_LINK; }
    boolean disableBluetooth() { return false; }
    void disconnect() { }
    boolean enableBluetooth() { return false; }
    PkgEntryInfo findEntry(List<PkgEntryInfo> a0, String a1) { return null; }
    PkgEntryInfo findPkgEntry(List<PkgEntryInfo> a0, String a1) { return null; }
    String getBarcodeParam(int a0) { return null; }
    int getBarcodeParamInt(int a0, String a1) { return NO_LINK; }
    String getBarcodeParamString(int a0, String a1) { return null; }
    int getConfig(int a0) { return NO_LINK; }
    int getConfigE710(int a0) { return NO_LINK; }
    int getConfigInt(int a0) { return NO_LINK; }
    String getConfigString(int a0) { return null; }
    int getConnectState() { return 0; }
    String getConnectedDeviceAddr() { return null; }
    String getConnectedDeviceName() { return null; }
    String[] getDefaultChannels(int a0) { return null; }
    int getDeviceType() { return 0; }
    int getE710Config(int a0) { return NO_LINK; }
    String[] getE710DefaultChannels() { return null; }
    String[] getE710EnableChannels() { return null; }
    String[] getEnableChannels() { return null; }
    int getIntSetting(int a0) { return NO_LINK; }
    int getIntSettingE710(int a0) { return NO_LINK; }
    int getInventoryState() { return 0; }
    int getModel() { return 0; }
    int getModuleType() { return 0; }
    Set<BluetoothDevice> getPairedDevices() { return Collections.emptySet(); }
    int getParameter(int a0) { return NO_LINK; }
    int getProperty(int a0) { return NO_LINK; }
    int getProtocolType() { return 0; }
    int getProtocolVersion() { return 0; }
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
    String getStringSettingE710(int a0) { return null; }
    int getSupportedDevicesInfo() { return NO_LINK; }
    int getValue(int a0) { return NO_LINK; }
    int insertNxpDnaKey(int a0, String a1) { return NO_LINK; }
    boolean isBlocked() { return false; }
    boolean isBluetoothEnabled() { return false; }
    boolean isHotswapping() { return false; }
    boolean isInitialized() { return false; }
    int kill(String a0, String a1) { return NO_LINK; }
    int killE710(String a0, String a1) { return NO_LINK; }
    int lock(String a0, String a1, String a2) { return NO_LINK; }
    int lockE710(byte a0, byte a1, String a2) { return NO_LINK; }
    int mapE710Region(int a0) { return NO_LINK; }
    int mapRegion(int a0) { return NO_LINK; }
    void notifyLowBattery() { }
    boolean open() { return false; }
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
    int processSDCmdE710(byte a0) { return NO_LINK; }
    int processSDCmdE710(byte a0, byte a1) { return NO_LINK; }
    int processSDCmdE710(byte a0, byte[] a1) { return NO_LINK; }
    String processSDCmdString(byte a0) { return null; }
    String processSDCmdStringE710(byte a0) { return null; }
    int read(int a0, int a1, int a2, String a3) { return NO_LINK; }
    int readE710(int a0, int a1, int a2, String a3) { return NO_LINK; }
    int readE710Setting(int a0) { return NO_LINK; }
    int readSettingInt(int a0) { return NO_LINK; }
    int readValue(int a0) { return NO_LINK; }
    boolean resetFactoryConfig() { return false; }
    boolean resetFactoryDefaults() { return false; }
    boolean resumeBarcode(BCResumeListener a0) { return false; }
    int sendCommand(int a0, String a1) { return NO_LINK; }
    int sendIntCommand(int a0) { return NO_LINK; }
    int sendIntCommandE710(int a0) { return NO_LINK; }
    int sendRawCommand(byte a0, byte[] a1) { return NO_LINK; }
    int setBarcodeParam(int a0, String a1) { return NO_LINK; }
    int setBarcodeParamValue(int a0, String a1, String a2) { return NO_LINK; }
    int setChannels(int a0, int a1, String[] a2) { return NO_LINK; }
    int setConfig(int a0, String a1) { return NO_LINK; }
    int setConfigE710(int a0, String a1) { return NO_LINK; }
    int setConfigE710(int a0, String a1, String a2, String a3, String a4) { return NO_LINK; }
    boolean setCustomInventoryE710(int a0, int a1, int a2, String a3) { return false; }
    int setE710Channels(int a0, int a1, String[] a2) { return NO_LINK; }
    int setE710Config(int a0, String a1) { return NO_LINK; }
    int setEncodeInformation(int a0, int a1, int a2, String a3, String a4, int a5, int a6, int a7, String a8, int a9) { return NO_LINK; }
    void setInventoryOption(boolean a0) { }
    boolean setInventoryOptionE710(boolean a0) { return false; }
    int setParameter(int a0, String a1, String a2, String a3, String a4) { return NO_LINK; }
    int setProperty(int a0, String a1, String a2, String a3, String a4) { return NO_LINK; }
    void setRfidTriggerMode(boolean a0) { }
    boolean setSelection(boolean a0, int a1) { return false; }
    int setSelection(int a0, SelectionCriterias a1) { return NO_LINK; }
    int setSelectionE710(int a0, SelectionCriterias a1) { return NO_LINK; }
    int setSetting(int a0, String a1, String a2, String a3, String a4) { return NO_LINK; }
    int setSetting(int a0, String a1) { return NO_LINK; }
    int setSettingE710(int a0, String a1) { return NO_LINK; }
    int setSettingExtended(int a0, String a1, String a2, String a3, String a4) { return NO_LINK; }
    int setSettingExtendedE710(int a0, String a1, String a2, String a3, String a4) { return NO_LINK; }
    int setSettingString(int a0, String a1) { return NO_LINK; }
    boolean setTrigger(boolean a0) { return false; }
    void setTriggerAction(ITriggerAction a0) { }
    int setValue(int a0, String a1) { return NO_LINK; }
    void startCarrierWave() { }
    int startInventory(boolean a0, boolean a1, boolean a2, boolean a3, boolean a4, boolean a5) { return NO_LINK; }
    int startInventoryE710(boolean a0, boolean a1, boolean a2, boolean a3, boolean a4, boolean a5) { return NO_LINK; }
    int startInventoryEncoding(boolean a0, boolean a1, boolean a2, boolean a3, boolean a4, boolean a5) { return NO_LINK; }
    int startRssiLimitedInventory(boolean a0, boolean a1, int a2) { return NO_LINK; }
    int startRssiLimitedInventoryE710(boolean a0, boolean a1, int a2) { return NO_LINK; }
    void startScan() { }
    void stopCarrierWave() { }
    int stopInventory() { return NO_LINK; }
    int stopInventoryE710() { return NO_LINK; }
    int stopInventoryEncoding() { return NO_LINK; }
    void stopScan() { }
    void unpairAllDevices() { }
    boolean unpairDevice(String a0) { return false; }
    void updateContext(Context a0, Handler a1) { }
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
    int writeE710Setting(int a0, String a1, String a2, String a3, String a4) { return NO_LINK; }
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
