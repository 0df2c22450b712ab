/*
 * Exposes one process-wide UHF reader front end that forwards every reader operation to whichever
 * transport is active, either a TCP network link or a serial (RS232) link. The caller picks the
 * transport with setIPAndPort or setUart, then calls init, operations and finally free on the same
 * shared instance. The callback and upgrade-progress listeners are stored here as well as on the
 * transport, so switching transport reattaches them without the caller registering again. Every
 * public method holds this object's monitor, so calls from several threads run one at a time. When
 * no transport has been chosen, each method returns a fixed fallback value instead of throwing.
 */
package com.rscja.deviceapi;

import android.content.Context;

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

public class RFIDWithUHFA4Host implements IUHFA4 {
    /**
     * The single shared instance, created on the first getInstance call and never replaced
     * afterwards.
     */
    private static RFIDWithUHFA4Host rfidWithUHFA4Host = null;
    /**
     * Network transport. Created by setIPAndPort and set back to null by setUart, so after either
     * switch at most one of this and the serial field is non-null.
     */
    private RFIDWithUHFA4NetWork rfidWithUHFA4NetWork = null;
    /**
     * Serial transport, taken from RFIDWithUHFA4RS232.getInstance by setUart and set back to null
     * by setIPAndPort.
     */
    private RFIDWithUHFA4RS232 rfidWithUHFA4RS232 = null;
    /**
     * Delegate that receives every forwarded call. It is the same object as whichever transport
     * field is non-null, and stays null until setIPAndPort or setUart runs, which is what makes
     * all the fallback branches fire.
     */
    private IUHFA4 iuhfa4 = null;
    private String uart = null;
    private String ip = null;
    /**
     * The four listener fields below keep the caller's latest registration, including null, so
     * that setIPAndPort and setUart can pass them on to a newly chosen transport.
     */
    private ConnectionStatusCallback btStatusCallback = null;
    private IUHFInventoryCallback inventoryCallback = null;
    private IUpgradeProgress iUpgradeProgress = null;
    private IGPIStateCallback uhfGPIOStateCallback = null;

    private RFIDWithUHFA4Host(){

    }

    /**
     * Every delegating method calls this twice, once for the null check and once for the call.
     * Both reads happen under the same lock that the switch methods take, so the delegate cannot
     * change between them.
     */
    private IUHFA4 getIUHFA4(){
        return iuhfa4;
    }

    /**
     * Double-checked creation: the lock is taken only while the instance is still null, so later
     * calls return it without synchronizing.
     */
    public static RFIDWithUHFA4Host getInstance(){
        if(rfidWithUHFA4Host == null){
            synchronized(RFIDWithUHFA4Host.class){
                if(rfidWithUHFA4Host == null){
                    rfidWithUHFA4Host = new RFIDWithUHFA4Host();
                }
            }
        }
        return rfidWithUHFA4Host;
    }

    @Override
    public synchronized boolean init(Context context) {
        if(getIUHFA4() != null){
            return getIUHFA4().init(context);
        }
        return false;
    }

    @Override
    public synchronized void setUpgradeProgress(IUpgradeProgress iUpgradeProgress) {
        if(getIUHFA4() != null){
            getIUHFA4().setUpgradeProgress(iUpgradeProgress);
        }
        this.iUpgradeProgress = iUpgradeProgress;
    }


    @Override
    public synchronized boolean free() {
        if(getIUHFA4() != null){
            return getIUHFA4().free();
        }
        return false;
    }


    /**
     * Switches to the network transport. Any serial transport is freed and dropped first, so the
     * two links are never held at once.
     */
    public synchronized void setIPAndPort(String ip, int port){
        uart = null;
        if(rfidWithUHFA4RS232 != null){
            rfidWithUHFA4RS232.free();
            rfidWithUHFA4RS232 = null;
        }
        // An existing network object is reused, so calling this again only changes its address. A
        // fresh one is built only on the first call or after setUart has dropped it.
        if(rfidWithUHFA4NetWork == null){
            rfidWithUHFA4NetWork = new RFIDWithUHFA4NetWork();
        }
        // The delegate is pointed at the network object before the address is set, so the listener
        // replay below goes to the new transport.
        iuhfa4 = rfidWithUHFA4NetWork;
        rfidWithUHFA4NetWork.setIPAndPort(ip, port);
        // The stored listeners are replayed even when they are null, so the new transport ends up
        // with exactly the caller's current registrations.
        iuhfa4.setConnectionStatusCallback(btStatusCallback);
        iuhfa4.setInventoryCallback(inventoryCallback);
        iuhfa4.setGPIStateCallback(uhfGPIOStateCallback);
        iuhfa4.setUpgradeProgress(iUpgradeProgress);
    }


    /**
     * Mirror of setIPAndPort for the serial link: frees and drops any network transport, then
     * points the delegate at the serial object and replays the stored listeners.
     */
    public synchronized void setUart(String uart){
        ip = null;
        if(rfidWithUHFA4NetWork != null){
            rfidWithUHFA4NetWork.free();
            rfidWithUHFA4NetWork = null;
        }
        if(rfidWithUHFA4RS232 == null){
            // The serial object is fetched with getInstance rather than constructed. Later calls
            // while it is still held skip the fetch and only change the port.
            rfidWithUHFA4RS232 = RFIDWithUHFA4RS232.getInstance();
        }
        iuhfa4  = rfidWithUHFA4RS232;
        rfidWithUHFA4RS232.setUart(uart);
        iuhfa4.setConnectionStatusCallback(btStatusCallback);
        iuhfa4.setInventoryCallback(inventoryCallback);
        iuhfa4.setGPIStateCallback(uhfGPIOStateCallback);
        iuhfa4.setUpgradeProgress(iUpgradeProgress);
    }

    /**
     * 获取当前连接类型
     * 0:没有连接
     * 1：TCP
     * 2：串口
     *
     * @return 1：TCP
     * 0:没有连接
     * 2：串口
     */
    public int getConnectionType() {
        // The network field is checked first. Because each switch method clears the other field,
        // normally only one branch can match. Example: after setUart("x") the network field is
        // null and the serial field is set, so the result is 2.
        synchronized(this){
            if(rfidWithUHFA4NetWork != null){
                return 1;
            }
            if(rfidWithUHFA4RS232 != null){
                return 2;
            }
        }
        // Reached only when neither transport has been chosen since startup; free alone does not
        // lead here.
        return 0;
    }

    @Override
    public synchronized void setConnectionStatusCallback(ConnectionStatusCallback btStatusCallback) {
        if(getIUHFA4() != null){
            getIUHFA4().setConnectionStatusCallback(btStatusCallback);
        }
        this.btStatusCallback = btStatusCallback;
    }

    @Override
    public synchronized ConnectionStatus getConnectStatus() {
        if(getIUHFA4() != null){
            return getIUHFA4().getConnectStatus();
        }
        return null;
    }

    @Override
    public synchronized void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        if(getIUHFA4() != null){
            getIUHFA4().setInventoryCallback(inventoryCallback);
        }
        this.inventoryCallback = inventoryCallback;
    }

    @Override
    public synchronized boolean startInventoryTag() {
        if(getIUHFA4() != null){
            return getIUHFA4().startInventoryTag();
        }
        return false;
    }

    @Override
    public synchronized boolean stopInventory() {
        if(getIUHFA4() != null){
            return getIUHFA4().stopInventory();
        }
        return false;
    }

    @Override
    public synchronized boolean isInventorying() {
        if(getIUHFA4() != null){
            return getIUHFA4().isInventorying();
        }
        return false;
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        if(getIUHFA4() != null){
            return getIUHFA4().inventorySingleTag();
        }
        return null;
    }

    @Override
    public synchronized void setGPIStateCallback(IGPIStateCallback uhfGPIOStateCallback) {
        if(getIUHFA4() != null){
            getIUHFA4().setGPIStateCallback(uhfGPIOStateCallback);
        }
        this.uhfGPIOStateCallback = uhfGPIOStateCallback;
    }

    @Override
    public synchronized List<GPIStateEntity> inputStatus() {
        if(getIUHFA4() != null){
            return getIUHFA4().inputStatus();
        }
        return Collections.emptyList();
    }

    @Override
    public synchronized void setGPIStateReverse(boolean enable) {
        if(getIUHFA4() != null){
            getIUHFA4().setGPIStateReverse(enable);
        }
    }

    @Override
    public synchronized boolean output1On() {
        if(getIUHFA4() != null){
            return getIUHFA4().output1On();
        }
        return false;
    }

    @Override
    public synchronized boolean output1Off() {
        if(getIUHFA4() != null){
            return getIUHFA4().output1Off();
        }
        return false;
    }

    @Override
    public synchronized boolean output2On() {
        if(getIUHFA4() != null){
            return getIUHFA4().output2On();
        }
        return false;
    }

    @Override
    public synchronized boolean output2Off() {
        if(getIUHFA4() != null){
            return getIUHFA4().output2Off();
        }
        return false;
    }

    @Override
    public synchronized boolean output3On() {
        if(getIUHFA4() != null){
            return getIUHFA4().output3On();
        }
        return false;
    }

    @Override
    public synchronized boolean output3Off() {
        if(getIUHFA4() != null){
            return getIUHFA4().output3Off();
        }
        return false;
    }

    @Override
    public synchronized boolean output4On() {
        if(getIUHFA4() != null){
            return getIUHFA4().output4On();
        }
        return false;
    }

    @Override
    public synchronized boolean output4Off() {
        if(getIUHFA4() != null){
            return getIUHFA4().output4Off();
        }
        return false;
    }

    @Override
    public synchronized void outputOnAndOff(List<GPOEntity> lstGPO) {
        if(getIUHFA4() != null){
            getIUHFA4().outputOnAndOff(lstGPO);
        }
    }

    @Override
    public synchronized boolean outputWgData0On() {
        if(getIUHFA4() != null){
            return getIUHFA4().outputWgData0On();
        }
        return false;
    }

    @Override
    public synchronized boolean outputWgData0Off() {
        if(getIUHFA4() != null){
            return getIUHFA4().outputWgData0Off();
        }
        return false;
    }

    @Override
    public synchronized boolean outputWgData1On() {
        if(getIUHFA4() != null){
            return getIUHFA4().outputWgData1On();
        }
        return false;
    }

    @Override
    public synchronized boolean outputWgData1Off() {
        if(getIUHFA4() != null){
            return getIUHFA4().outputWgData1Off();
        }
        return false;
    }

    @Override
    public synchronized boolean writeDataToEpc(String accessPwd, String data) {
        if(getIUHFA4() != null){
            return getIUHFA4().writeDataToEpc(accessPwd, data);
        }
        return false;
    }

    @Override
    public synchronized boolean lockMem(String accessPwd, String lockCode) {
        if(getIUHFA4() != null){
            return getIUHFA4().lockMem(accessPwd, lockCode);
        }
        return false;
    }

    @Override
    public synchronized boolean lockMem(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String lockCode) {
        if(getIUHFA4() != null){
            return getIUHFA4().lockMem(accessPwd, filterBank, filterPtr, filterCnt, filterData, lockCode);
        }
        return false;
    }

    @Override
    public synchronized boolean eraseData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) {
        if(getIUHFA4() != null){
            return getIUHFA4().eraseData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt);
        }
        return false;
    }

    @Override
    public synchronized boolean eraseData(String accessPwd, int bank, int ptr, int cnt) {
        if(getIUHFA4() != null){
            return getIUHFA4().eraseData(accessPwd, bank, ptr, cnt);
        }
        return false;
    }

    @Override
    public synchronized boolean killTag(String accessPwd) {
        if(getIUHFA4() != null){
            return getIUHFA4().killTag(accessPwd);
        }
        return false;
    }

    @Override
    public synchronized boolean killTag(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData) {
        if(getIUHFA4() != null){
            return getIUHFA4().killTag(accessPwd, filterBank, filterPtr, filterCnt, filterData);
        }
        return false;
    }

    @Override
    public synchronized String readData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt) {
        if(getIUHFA4() != null){
            return getIUHFA4().readData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt);
        }
        return "";
    }

    @Override
    public synchronized String readData(String accessPwd, int bank, int ptr, int cnt) {
        if(getIUHFA4() != null){
            return getIUHFA4().readData(accessPwd, bank, ptr, cnt);
        }
        return "";
    }

    @Override
    public synchronized boolean writeDataToEpc(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, String data) {
        if(getIUHFA4() != null){
            return getIUHFA4().writeDataToEpc(accessPwd, filterBank, filterPtr, filterCnt, filterData, data);
        }
        return false;
    }

    @Override
    public synchronized boolean writeData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String data) {
        if(getIUHFA4() != null){
            return getIUHFA4().writeData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt, data);
        }
        return false;
    }

    @Override
    public synchronized boolean writeData(String accessPwd, int bank, int ptr, int cnt, String data) {
        if(getIUHFA4() != null){
            return getIUHFA4().writeData(accessPwd, bank, ptr, cnt, data);
        }
        return false;
    }

    @Override
    public synchronized boolean blockWriteData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData, int bank, int ptr, int cnt, String data) {
        if(getIUHFA4() != null){
            return getIUHFA4().blockWriteData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt, data);
        }
        return false;
    }

    @Override
    public synchronized boolean setUpgradeUHFServiceData(byte[] data) {
        if(getIUHFA4() != null){
            return getIUHFA4().setUpgradeUHFServiceData(data);
        }
        return false;
    }

    @Override
    public synchronized void readyUpgradeUHFService() {
        if(getIUHFA4() != null){
            getIUHFA4().readyUpgradeUHFService();
        }
    }

    @Override
    public synchronized boolean startUpgradeUHFService() {
        if(getIUHFA4() != null){
            return getIUHFA4().startUpgradeUHFService();
        }
        return false;
    }

    @Override
    public synchronized boolean setUHFServicePort(int port) {
        if(getIUHFA4() != null){
            return getIUHFA4().setUHFServicePort(port);
        }
        return false;
    }

    @Override
    public synchronized List<AntennaPowerEntity> getAntennaPower() {
        if(getIUHFA4() != null){
            return getIUHFA4().getAntennaPower();
        }
        return null;
    }

    @Override
    public synchronized boolean setAntennaPower(AntennaEnum antennaEnum, int power) {
        if(getIUHFA4() != null){
            return getIUHFA4().setAntennaPower(antennaEnum, power);
        }
        return false;
    }

    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        if(getIUHFA4() != null){
            return getIUHFA4().readTagFromBuffer();
        }
        return null;
    }

    @Override
    public synchronized boolean rebootDevice() {
        if(getIUHFA4() != null){
            return getIUHFA4().rebootDevice();
        }
        return false;
    }

    @Override
    public synchronized boolean disableBeep() {
        if(getIUHFA4() != null){
            return getIUHFA4().disableBeep();
        }
        return false;
    }

    @Override
    public synchronized boolean enableBeep() {
        if(getIUHFA4() != null){
            return getIUHFA4().enableBeep();
        }
        return false;
    }

    @Override
    public synchronized boolean isEnableBeep() {
        if(getIUHFA4() != null){
            return getIUHFA4().isEnableBeep();
        }
        return false;
    }

    @Override
    public synchronized boolean uhfJump2Boot() {
        if(getIUHFA4() != null){
            return getIUHFA4().uhfJump2Boot();
        }
        return false;
    }

    @Override
    public synchronized boolean uhfJump2Boot(int delay) {
        if(getIUHFA4() != null){
            return getIUHFA4().uhfJump2Boot(delay);
        }
        return false;
    }

    @Override
    public synchronized boolean uhfStartUpdate() {
        if(getIUHFA4() != null){
            return getIUHFA4().uhfStartUpdate();
        }
        return false;
    }

    @Override
    public synchronized boolean uhfUpdating(byte[] data) {
        if(getIUHFA4() != null){
            return getIUHFA4().uhfUpdating(data);
        }
        return false;
    }

    @Override
    public synchronized boolean uhfStopUpdate() {
        if(getIUHFA4() != null){
            return getIUHFA4().uhfStopUpdate();
        }
        return false;
    }

    @Override
    public synchronized String getUHFServiceVersion() {
        if(getIUHFA4() != null){
            return getIUHFA4().getUHFServiceVersion();
        }
        return "";
    }

    @Override
    public synchronized String getAndroidDeviceHardwareVersion() {
        if(getIUHFA4() != null){
            return getIUHFA4().getAndroidDeviceHardwareVersion();
        }
        return "";
    }

    @Override
    public synchronized int getTemperature() {
        if(getIUHFA4() != null){
            return getIUHFA4().getTemperature();
        }
        return 0;
    }

    @Override
    public synchronized boolean uhfBlockPermalock(String accessPwd, int memBank, int blockOffset, int blockCount, String matchEpc, int ptr, int matchEpcLen, int maskbitlen, int state, byte[] mask) {
        if(getIUHFA4() != null){
            return getIUHFA4().uhfBlockPermalock(accessPwd, memBank, blockOffset, blockCount, matchEpc, ptr, matchEpcLen, maskbitlen, state, mask);
        }
        return false;
    }

    @Override
    public synchronized String generateLockCode(ArrayList<Integer> metaDataList, int power) {
        if(getIUHFA4() != null){
            return getIUHFA4().generateLockCode(metaDataList, power);
        }
        return "";
    }

    @Override
    public synchronized String getEthernetIpConfig() {
        if(getIUHFA4() != null){
            return getIUHFA4().getEthernetIpConfig();
        }
        return "";
    }

    public synchronized String getEthernetMac() {
        if(getIUHFA4() != null){
            // The instanceof checks decide which concrete field to call. The delegate is always
            // one of these two types when set by the switch methods.
            if(getIUHFA4() instanceof RFIDWithUHFA4RS232){
                return rfidWithUHFA4RS232.getEthernetMac();
            }else if(getIUHFA4() instanceof RFIDWithUHFA4NetWork){
                return rfidWithUHFA4NetWork.getEthernetMac();
            }
        }
        // Null when no transport is set or when the delegate matches neither concrete type.
        return null;
    }

    @Override
    public synchronized ReaderIPEntity getReaderCurrentIp() {
        if(getIUHFA4() != null){
            return getIUHFA4().getReaderCurrentIp();
        }
        return null;
    }

    @Override
    public synchronized boolean setEthernetConfigInfo(ReaderIPEntity info) {
        if(getIUHFA4() != null){
            return getIUHFA4().setEthernetConfigInfo(info);
        }
        return false;
    }

    @Override
    public synchronized boolean setEthernetIpDynamicAssign() {
        if(getIUHFA4() != null){
            return getIUHFA4().setEthernetIpDynamicAssign();
        }
        return false;
    }

    @Override
    public synchronized boolean openWifi() {
        if(getIUHFA4() != null){
            return getIUHFA4().openWifi();
        }
        return false;
    }

    @Override
    public synchronized boolean closeWifi() {
        if(getIUHFA4() != null){
            return getIUHFA4().closeWifi();
        }
        return false;
    }

    @Override
    public synchronized String getWifiInfo() {
        if(getIUHFA4() != null){
            return getIUHFA4().getWifiInfo();
        }
        return "";
    }

    @Override
    public synchronized String getWifiIpConfig() {
        if(getIUHFA4() != null){
            return getIUHFA4().getWifiIpConfig();
        }
        return "";
    }

    @Override
    public synchronized boolean setWifiConfigInfo(WifiConfig info) {
        if(getIUHFA4() != null){
            return getIUHFA4().setWifiConfigInfo(info);
        }
        return false;
    }

    @Override
    public synchronized InventoryModeEntity getEPCAndTIDUserMode() {
        if(getIUHFA4() != null){
            return getIUHFA4().getEPCAndTIDUserMode();
        }
        return null;
    }

    @Override
    public synchronized boolean setEPCAndTIDUserMode(InventoryModeEntity inventoryMode) {
        if(getIUHFA4() != null){
            return getIUHFA4().setEPCAndTIDUserMode(inventoryMode);
        }
        return false;
    }

    @Override
    public synchronized boolean setEPCAndTIDUserMode(int wordPtr, int len) {
        if(getIUHFA4() != null){
            return getIUHFA4().setEPCAndTIDUserMode(wordPtr, len);
        }
        return false;
    }

    @Override
    public synchronized boolean setEPCAndTIDMode() {
        if(getIUHFA4() != null){
            return getIUHFA4().setEPCAndTIDMode();
        }
        return false;
    }

    @Override
    public synchronized boolean setEPCMode() {
        if(getIUHFA4() != null){
            return getIUHFA4().setEPCMode();
        }
        return false;
    }

    @Override
    public synchronized boolean setFastInventoryMode(FastInventoryEntity fastInventoryEntity) {
        if(getIUHFA4() != null){
            return getIUHFA4().setFastInventoryMode(fastInventoryEntity);
        }
        return false;
    }

    @Override
    public synchronized FastInventoryEntity getFastInventoryMode() {
        if(getIUHFA4() != null){
            return getIUHFA4().getFastInventoryMode();
        }
        return null;
    }

    @Override
    public synchronized boolean factoryReset() {
        if(getIUHFA4() != null){
            return getIUHFA4().factoryReset();
        }
        return false;
    }


    @Override
    public synchronized List<AntennaState> getANT() {
        if(getIUHFA4() != null){
            return getIUHFA4().getANT();
        }
        return Collections.emptyList();
    }

    @Override
    public synchronized boolean setANT(List<AntennaState> antennaStates) {
        if(getIUHFA4() != null){
            return getIUHFA4().setANT(antennaStates);
        }
        return false;
    }

    @Override
    public synchronized boolean setCW(int on) {
        if(getIUHFA4() != null){
            return getIUHFA4().setCW(on);
        }
        return false;
    }

    @Override
    public synchronized int getCW() {
        if(getIUHFA4() != null){
            return getIUHFA4().getCW();
        }
        return -1;
    }

    @Override
    public synchronized boolean setFreHop(float time) {
        if(getIUHFA4() != null){
            return getIUHFA4().setFreHop(time);
        }
        return false;
    }

    @Override
    public synchronized boolean setTagFocus(boolean enable) {
        if(getIUHFA4() != null){
            return getIUHFA4().setTagFocus(enable);
        }
        return false;
    }

    @Override
    public synchronized boolean setFastID(boolean enable) {
        if(getIUHFA4() != null){
            return getIUHFA4().setFastID(enable);
        }
        return false;
    }

    @Override
    public synchronized boolean setFilter(int bank, int ptr, int cnt, String data) {
        if(getIUHFA4() != null){
            return getIUHFA4().setFilter(bank, ptr, cnt, data);
        }
        return false;
    }

    @Override
    public synchronized void setBuzzerOn(int on) {
        if(getIUHFA4() != null){
            getIUHFA4().setBuzzerOn(on);
        }
    }

    @Override
    public synchronized void setBuzzerOff() {
        if(getIUHFA4() != null){
            getIUHFA4().setBuzzerOff();
         }
    }

    @Override
    public synchronized int getRFLink() {
        if(getIUHFA4() != null){
            return getIUHFA4().getRFLink();
        }
        return -1;
    }

    @Override
    public synchronized boolean setRFLink(int link) {
        if(getIUHFA4() != null){
            return getIUHFA4().setRFLink(link);
        }
        return false;
    }

    @Override
    public synchronized int getProtocol() {
        if(getIUHFA4() != null){
            return getIUHFA4().getProtocol();
        }
        return -1;
    }

    @Override
    public synchronized boolean setProtocol(int protocol) {
        if(getIUHFA4() != null){
            return getIUHFA4().setProtocol(protocol);
        }
        return false;
    }

    @Override
    public synchronized Gen2Entity getGen2() {
        if(getIUHFA4() != null){
            return getIUHFA4().getGen2();
        }
        return null;
    }

    @Override
    public synchronized boolean setGen2(Gen2Entity gen2Entity) {
        if(getIUHFA4() != null){
            return getIUHFA4().setGen2(gen2Entity);
        }
        return false;
    }

    @Override
    public synchronized int getAntennaPower(AntennaEnum antennaEnum) {
        if(getIUHFA4() != null){
            return getIUHFA4().getAntennaPower(antennaEnum);
        }
        return 0;
    }

    @Override
    public synchronized String getVersion() {
        if(getIUHFA4() != null){
            return getIUHFA4().getVersion();
        }
        return "";
    }

    @Override
    public synchronized boolean setFrequencyMode(int region) {
        if(getIUHFA4() != null){
            return getIUHFA4().setFrequencyMode(region);
        }
        return false;
    }

    @Override
    public synchronized int getFrequencyMode() {
        if(getIUHFA4() != null){
            return getIUHFA4().getFrequencyMode();
        }
        return -1;
    }

    @Override
    public synchronized String getCsn() {
        if(getIUHFA4() != null){
            return getIUHFA4().getCsn();
        }
        return "";
    }

    @Override
    public synchronized boolean setCsn(String csn) {
        if(getIUHFA4() != null){
            return getIUHFA4().setCsn(csn);
        }
        return false;
    }
}
