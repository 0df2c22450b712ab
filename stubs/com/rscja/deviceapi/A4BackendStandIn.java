package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.FastInventoryEntity;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.entity.WifiConfig;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IGPIStateCallback;
import com.rscja.deviceapi.interfaces.IUHFA4;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUpgradeProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in part shared by the two A4 reader backends (vendor code; not served): the stand-in
 * reader only inventories, so every other IUHFA4 operation is one it does not support. Settings
 * and commands return false, readings an empty text, 0, an empty list or null; the GPI and
 * upgrade listeners are not called. The backends add connection and inventory, and tell the
 * connection and inventory listeners kept here.
 */
abstract class A4BackendStandIn implements IUHFA4 {
    protected volatile IUHFInventoryCallback inventoryCallback;
    private volatile ConnectionStatusCallback statusCallback;

    @Override public void setConnectionStatusCallback(ConnectionStatusCallback btStatusCallback) { statusCallback = btStatusCallback; }
    @Override public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) { this.inventoryCallback = inventoryCallback; }

    protected void reportStatus(ConnectionStatus status) {
        ConnectionStatusCallback callback = statusCallback;
        if (callback != null)
            callback.onConnectionStatus(status);
    }

    /**
     * From here down each operation only returns a fixed value or does nothing, whatever its
     * arguments, where the vendor library sends the matching command to the connected reader and
     * returns its answer.
     */
    @Override public void setUpgradeProgress(IUpgradeProgress iUpgradeProgress) { }
    @Override public UHFTAGInfo inventorySingleTag() { return null; }
    @Override public void setGPIStateCallback(IGPIStateCallback uhfGPIOStateCallback) { }
    @Override public List<GPIStateEntity> inputStatus() { return Collections.emptyList(); }
    @Override public void setGPIStateReverse(boolean enable) { }
    @Override public boolean output1On() { return false; }
    @Override public boolean output1Off() { return false; }
    @Override public boolean output2On() { return false; }
    @Override public boolean output2Off() { return false; }
    @Override public boolean output3On() { return false; }
    @Override public boolean output3Off() { return false; }
    @Override public boolean output4On() { return false; }
    @Override public boolean output4Off() { return false; }
    @Override public void outputOnAndOff(List<GPOEntity> lstGPO) { }
    @Override public boolean outputWgData0On() { return false; }
    @Override public boolean outputWgData0Off() { return false; }
    @Override public boolean outputWgData1On() { return false; }
    @Override public boolean outputWgData1Off() { return false; }
    @Override public boolean writeDataToEpc(String accessPwd, String data) { return false; }
    @Override public boolean lockMem(String accessPwd, String lockCode) { return false; }
    @Override public boolean lockMem(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) { return false; }
    @Override public boolean eraseData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) { return false; }
    @Override public boolean eraseData(String accessPwd, int bank, int ptr, int cnt) { return false; }
    @Override public boolean killTag(String accessPwd) { return false; }
    @Override public boolean killTag(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData) { return false; }
    @Override public String readData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) { return ""; }
    @Override public String readData(String accessPwd, int bank, int ptr, int cnt) { return ""; }
    @Override public boolean writeDataToEpc(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String data) { return false; }
    @Override public boolean writeData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String data) { return false; }
    @Override public boolean writeData(String accessPwd, int bank, int ptr, int cnt, String data) { return false; }
    @Override public boolean blockWriteData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String data) { return false; }
    @Override public boolean setUpgradeUHFServiceData(byte[] data) { return false; }
    @Override public void readyUpgradeUHFService() { }
    @Override public boolean startUpgradeUHFService() { return false; }
    @Override public boolean setUHFServicePort(int port) { return false; }
    @Override public List<AntennaPowerEntity> getAntennaPower() { return Collections.emptyList(); }
    @Override public boolean setAntennaPower(AntennaEnum antennaEnum, int power) { return false; }
    @Override public boolean rebootDevice() { return false; }
    @Override public boolean disableBeep() { return false; }
    @Override public boolean enableBeep() { return false; }
    @Override public boolean isEnableBeep() { return false; }
    @Override public boolean uhfJump2Boot() { return false; }
    @Override public boolean uhfJump2Boot(int delay) { return false; }
    @Override public boolean uhfStartUpdate() { return false; }
    @Override public boolean uhfUpdating(byte[] data) { return false; }
    @Override public boolean uhfStopUpdate() { return false; }
    @Override public String getUHFServiceVersion() { return ""; }
    @Override public String getAndroidDeviceHardwareVersion() { return ""; }
    @Override public int getTemperature() { return 0; }
    @Override public boolean uhfBlockPermalock(String accessPwd, int memBank, int blockOffset, int blockCount, String matchEpc, int ptr, int matchEpcLen, int maskbitlen, int state, byte[] mask) { return false; }
    @Override public String generateLockCode(ArrayList<Integer> metaDataList, int power) { return ""; }
    @Override public String getEthernetIpConfig() { return ""; }
    @Override public ReaderIPEntity getReaderCurrentIp() { return null; }
    @Override public boolean setEthernetConfigInfo(ReaderIPEntity info) { return false; }
    @Override public boolean setEthernetIpDynamicAssign() { return false; }
    @Override public boolean openWifi() { return false; }
    @Override public boolean closeWifi() { return false; }
    @Override public String getWifiInfo() { return ""; }
    @Override public String getWifiIpConfig() { return ""; }
    @Override public boolean setWifiConfigInfo(WifiConfig info) { return false; }
    @Override public InventoryModeEntity getEPCAndTIDUserMode() { return null; }
    @Override public boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryMode) { return false; }
    @Override public boolean setEPCAndTIDUserMode(int wordPtr, int len) { return false; }
    @Override public boolean setEPCAndTIDMode() { return false; }
    @Override public boolean setEPCMode() { return false; }
    @Override public boolean setFastInventoryMode(FastInventoryEntity fastInventoryEntity) { return false; }
    @Override public FastInventoryEntity getFastInventoryMode() { return null; }
    @Override public boolean factoryReset() { return false; }
    @Override public List<AntennaState> getANT() { return Collections.emptyList(); }
    @Override public boolean setANT(List<AntennaState> antennaStates) { return false; }
    @Override public boolean setCW(int on) { return false; }
    @Override public int getCW() { return 0; }
    @Override public boolean setFreHop(float time) { return false; }
    @Override public boolean setTagFocus(boolean enable) { return false; }
    @Override public boolean setFastID(boolean enable) { return false; }
    @Override public boolean setFilter(int bank, int ptr, int cnt, String data) { return false; }
    @Override public void setBuzzerOn(int on) { }
    @Override public void setBuzzerOff() { }
    @Override public int getRFLink() { return 0; }
    @Override public boolean setRFLink(int link) { return false; }
    @Override public int getProtocol() { return 0; }
    @Override public boolean setProtocol(int protocol) { return false; }
    @Override public Gen2Entity getGen2() { return null; }
    @Override public boolean setGen2(Gen2Entity gen2Entity) { return false; }
    @Override public int getAntennaPower(AntennaEnum antennaEnum) { return 0; }
    @Override public String getVersion() { return ""; }
    @Override public boolean setFrequencyMode(int region) { return false; }
    @Override public int getFrequencyMode() { return 0; }
    @Override public String getCsn() { return ""; }
    @Override public boolean setCsn(String csn) { return false; }
}
