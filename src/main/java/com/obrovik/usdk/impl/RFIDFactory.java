/*
 * Declares the whole reader contract as one flat interface, so calling code is written once
 * against it. It covers connection and status, inventory, tag memory access, region and power, and
 * the reader's individual settings. Results come back as plain ints, booleans, strings or the usdk
 * beans, with no declared exceptions; some outcomes arrive only through a listener or callback.
 * Most settings appear as a set/get pair, and most tag operations come in variants that pick the
 * tag by EPC, by TID or by a mask.
 */
package com.obrovik.usdk.impl;

import android.content.Context;

import com.obrovik.usdk.bean.AuthRes;
import com.obrovik.usdk.bean.CustomRegionBean;
import com.obrovik.usdk.bean.ParterInfo;
import com.obrovik.usdk.bean.RfidParameter;
import com.obrovik.usdk.bean.Tag6B;
import com.obrovik.usdk.bean.Tag6C;
import com.obrovik.usdk.bean.TagResult;
import com.obrovik.usdk.bean.WorkRegion;
import com.obrovik.usdk.bean.enums.InventorySceneMode;
import com.obrovik.usdk.bean.enums.QueryMemBank;
import com.obrovik.usdk.io.bean.ExVersionInfo;
import com.obrovik.usdk.listener.DataCallback;
import com.obrovik.usdk.listener.InitListener;
import com.obrovik.usdk.rfid.aidl.IRfidCallback;
import com.obrovik.usdk.rfid.aidl.RfidDate;

import java.util.ArrayList;
import java.util.List;

/**
 * What a reader module offers: RFIDRoyalRayImpl (serial reader library) and RFIDUProtocolImpl
 * (grip protocol over TransManager) each implement all of it, and RfidManager drives whichever
 * module is chosen.
 */
public interface RFIDFactory {
    /**
     * isReaderInit, isConnected and isLive are three separate queries; the interface does not
     * relate them, so each caller tests the one its step needs.
     */
    boolean isReaderInit();

    boolean connectSerialPort();

    boolean disConnect();

    /**
     * The only connect that returns nothing: its outcome reaches the InitListener, so code right
     * after the call cannot treat the reader as connected.
     */
    void connectBLE(Context context, String mac, InitListener listener);

    boolean isConnected();

    /**
     * Sends a prebuilt command package as it is, outside the typed methods.
     */
    int sendCommand(byte[] btCMDPackage);

    /**
     * Returns an int, not tags; single reads reach a DataCallback as usdk ReadTag beans, and
     * SESSION.S0 and S1 are the plain ints for btSession.
     */
    int startInventory(int btSession);

    int stopInventory();

    String getFirmwareVersion();

    String getReaderTemperature();

    /**
     * The single call returns one Tag6B; the plain inventory returns an ArrayList of them.
     */
    Tag6B iso180006BInventorySingle();

    ArrayList<Tag6B> iso180006BInventory();

    int iso180006BLockTag(String strUID, int btWordAdd);

    int iso180006BQueryLockTag(String strUID, int btWordAdd, int LockState);

    String iso180006BReadTag(String strUID, int btWordAdd, int btWordCnt);

    int iso180006BWriteTag(String strUID, int btWordAdd, int btWordCnt, String writeData);

    int killTag(String epc, String password);

    int lockTag(String epc, String strPassWord, int btMemBank, int btLockType);

    int writeTag(String epc, String passWord, int btMemBank, int startAddressPar, String writeData);

    int writeTagExt(String epc, String passWord, int btMemBank, int btWordAdd, String writeData);

    /**
     * Reads return a TagResult whose code starts at -1, so check for code 0 before using data.
     */
    TagResult readTag(String epc, int btMemBank, int startAddressPar, int btWordCnt, String strPassword);

    TagResult readTagExt(String epc, int btMemBank, int btWordAdd, int btWordCnt, String strPassword);

    int setFrequencyRegion(int btRegion, int btStartRegion, int btEndRegion);

    RfidDate getFrequencyRegion();

    int getSupportMaxOutputPower();

    int setQueryMemoryBank(QueryMemBank mode, int startAddress, int readLen);

    QueryMemBank getQueryMemoryBank();

    int GetReaderType();

    int setOutputPower(int btOutputPower);

    int getOutputPower();

    /**
     * registerCallback and unregisterCallback take the same callback and int key pair.
     * addDataCallback takes no key, and this interface offers no call that removes it.
     */
    void registerCallback(IRfidCallback cb, int key);

    void addDataCallback(DataCallback cb);

    void unregisterCallback(IRfidCallback cb, int key);

    String getModule();

    int writeEpcString(String epc, String password);

    int writeEpc(String epc, String btAryPassWord);

    int writeTagByTid(String TIDStr, int Mem, int WordPtr, String Password, String writeData);

    int setScanInterval(int interval);

    int getScanInterval();

    int startRead();

    int scanRfid();

    /**
     * Takes the RfidParameter bean whose unset int fields hold -100; getInventoryParameter returns
     * the same bean type.
     */
    int setInventoryParameter(RfidParameter rfidParameter);

    RfidParameter getInventoryParameter();

    String getDeviceId();

    /**
     * The setter takes plain ints, while getCustomRegion hands back the band and three arrays in a
     * CustomRegionBean.
     */
    int setCustomRegion(int flags, int band, int FreSpace, int FreNum, int StartFre);

    CustomRegionBean getCustomRegion();

    int getProfile();

    int setProfile(int param);

    /**
     * Two mask mechanisms with the same parameter shape: addMask pairs with clearMask and
     * setCfgMask with clearCfgMask, and each clear takes no arguments.
     */
    int addMask(int mem, int startAdd, int length, String data);

    int clearMask();

    int setCfgMask(int mem, int startAdd, int length, String dataMask);

    int clearCfgMask();

    String readDataByTid(String TIDStr, int Mem, int WordPtr, int Num, String strPassword);

    boolean isLive();

    int setRange(int range);

    int getRange();

    int killTagByTid(String tid, String strPassword);

    int lockbyTID(String tid, int select, int setprotect, String strPassword);

    int inventorySingle();

    int setDwellTime(int key);

    int getDwellTime();

    int setInventoryWithScanTime(int time);

    int getInventoryWithScanTime();

    /**
     * Two start variants, each taking a factory int and an EPC list, share one stop method.
     */
    int startInventoryLed(int factory, List<String> epcs);

    int startInventoryLedMix(int factory, List<String> epcs);

    int stopInventoryLed();

    void enableLog(boolean enable);

    /**
     * One-shot inventories with every parameter passed in; Target.TARGET_AB supplies the int for
     * target, and the Mix variant adds readMem, ReadAdr, ReadLen and Pwd.
     */
    int inventoryOnce(int session, int qvalue, int tidAddr, int tidLen, int target, int scantime);

    int inventoryOnceMix(int session, int qvalue, int target, int scantime, int readMem, byte[] ReadAdr, int ReadLen, String Pwd);

    int maskWriteTag(int WNum, String strData, int Mem, int WordPtr, String Password, int mem, int startAdd, int length, String datasMask);

    TagResult maskReadTag(int Mem, int WordPtr, int Num, String Password, int mem, int startAdd, int length, String datasMask);

    int lightUpLedTag(String epc, String pwd, int time);

    int enableRF(boolean on);

    int writeTagEpc(String selectEpc, String password, String writeData);

    int writeTagEpcByTid(String TIDStr, String password, String writeData);

    /**
     * Each Find method returns a single Tag6C, selected by EPC, TID or mask.
     */
    Tag6C FindEPC(String epc);

    Tag6C FindEPC2(String epc);

    Tag6C FindTID(String tid);

    Tag6C FindEPCByMask(int mem, int startAdd, int length, String data);

    Tag6C FindEPC2ByMask(int mem, int startAdd, int length, String data);

    /**
     * Returns an AuthRes with the reader's code and the random and response hex strings.
     */
    AuthRes authenticate(String epc, String password);

    int getModuleType();

    int getCheckAnt(byte[] AntCheck);

    int setCheckAnt(int AntCheck);

    int setBaudRate(int baudRate);

    int measureReturnLoss(byte[] Freq);

    int protectedMode(String EPCStr, int enable, String Password);

    int setCfgParameter(int opt, int cfgInt, String cfgData, int len);

    /**
     * data and len are arrays, the same out-parameter pattern CustomRegionBean uses; the int
     * return is separate from them.
     */
    int getCfgParameter(int opt, byte[] data, int[] len);

    int startSceneMode(int target);

    int stopSceneMode();

    int setInventoryWithTarget(int target);

    int getInventoryWithTarget();

    int setInventoryWithPassword(String password);

    String getInventoryWithPassword();

    /**
     * Three overloads: explicit flag, band and channel bytes; a band int; or a String CNTY.
     * getWorkRegion returns the WorkRegion bean.
     */
    int SetWorkRegion(byte flag, byte band, byte MaxFre, byte MinFre);

    WorkRegion getWorkRegion();

    int SetWorkRegion(int band);

    int SetWorkRegion(String CNTY);

    ParterInfo getParterInfo();

    int setInventorySceneMode(InventorySceneMode mode);

    InventorySceneMode getInventoryMode();

    boolean supportSettingInvParamter();

    /**
     * Overloaded: the start Q alone, or start with min and max, each read back by its own getter.
     */
    int setInventoryWithStartQvalue(int QvalueStart);

    int getInventoryWithStartQvalue();

    int setInventoryWithSession(int session);

    int getInventoryWithSession();

    int setInventoryWithStartQvalue(int QvalueStart, int minQ, int maxQ);

    int getInventoryWithMinQvalue();

    int getInventoryWithMaxQvalue();

    int eraseTag(String epc, String passWord, int Mem, int btWordAdd, int Num);

    int setLBTforJPVaule(int val);

    int getLBTforJPVaule();

    int setDYNProfEspecEnable(boolean enable);

    boolean getDYNProfEspecEnable();

    int setDYNProfEspecVaule(int val);

    int getDYNProfEspecVaule();

    int resetConfigToDefaults();

    int moduleReboot();

    boolean isSupportInventoryRssiLimit();

    int setInventoryRssiLimit(int rssi);

    int getInventoryRssiLimit();

    /**
     * Despite the is prefix, this takes a boolean and returns nothing.
     */
    void isDuplicateData(boolean isEnable);

    ExVersionInfo getEx10Version();

    int setShortRangeFlag(int epcNum, String strEPC, String strPassword, int MaskMemInt, int btWordAdd, byte MaskLength, String strMaskData, int srBit, int srValue);

    int getShortRangeFlag(int epcNum, String strEPC, String strPassword, int MaskMemInt, int btWordAdd, byte MaskLength, String strMaskData, int srBit);

    int marginRead(int epcNum, String strEPC, int MemInt, int address, byte matchLength, String strMatchdata, String strPassword, int MaskMemInt, int btWordAdd, int MaskLength, String strMaskData);

    int setExtProfile(int extProfile);

    int getExtProfile();

    int setPowerBoost(int enableFlag);

    int getPowerBoost();

    int setFocus(int mode);

    int getFocus();

    int setImpinjScanParam(int optInt, int NInt, int CodeInt, int CRInt, int ProtectionInt, int IDInt, int CopyToInt);

    int getImpinjScanParam(int NInt, int CodeInt, int CRInt, int ProtectionInt, int IDInt, int CopyToInt);

    int setInventoryMatchData(int MatchType, List<String> epcs);

    int setTagQueting(int Opt, int enableFlag);

    int getTagQueting();

    int setReaderProtectedMode(int Opt, int enableFlag, String strPassword);

    /**
     * Returns a String array rather than the int the setter above returns.
     */
    String[] getReaderProtectedMode();
}
