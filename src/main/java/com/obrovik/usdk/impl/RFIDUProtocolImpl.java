/*
 * Adapts the reader interface onto one shared transport link and one shared protocol manager.
 * connectBLE and connectSerialPort each describe a device to the TransManager singleton. After a
 * successful link they query the firmware and reapply stored parameters. The outcome reaches an
 * InitListener on the main thread through a Handler message whose arg1 is 0 for success and -1 for
 * failure. Nearly every other method first calls isReaderInit, which only asks TransManager
 * whether it is connected, and then forwards to ProtocolReaderManager. When the link is down these
 * methods return -1, null, an empty string or false instead of reaching the module.
 */
package com.obrovik.usdk.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.rfid.transpacket.ReaderParameter;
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
import com.obrovik.usdk.io.bean.PrinterDevices;
import com.obrovik.usdk.io.listener.CallbackListener;
import com.obrovik.usdk.io.rfid.ProtocolReaderManager;
import com.obrovik.usdk.io.trans.TransManager;
import com.obrovik.usdk.io.utils.ConnMethod;
import com.obrovik.usdk.listener.DataCallback;
import com.obrovik.usdk.listener.InitListener;
import com.obrovik.usdk.rfid.Reader;
import com.obrovik.usdk.rfid.aidl.IRfidCallback;
import com.obrovik.usdk.rfid.aidl.RfidDate;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.SPKey;
import com.obrovik.usdk.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class RFIDUProtocolImpl implements RFIDFactory {

    private static final String TAG = "UProtImpl";
    private Context mContext;
    /**
     * Gates the private log helper; it starts true and nothing in this class changes it, so every
     * isReaderInit call writes a log line.
     */
    private boolean isDebug = true;
    /**
     * Set to the TransManager singleton in the constructor and used by both connect paths, while
     * disConnect, isConnected and isReaderInit call TransManager.getInstance() again instead of
     * reading this field.
     */
    TransManager transManager = null;
    /**
     * The only message code the Handler reacts to; both connect paths post it, with arg1 carrying
     * the result.
     */
    private final int MSG_INIT_STATUS = 0;
    /**
     * Bound to the main Looper, so InitListener.onStatus runs on the main thread whichever thread
     * the transport callbacks fire on.
     */
    private Handler mHandler;
    /**
     * Assigned only by connectBLE, so status messages from a serial connection go to whatever
     * listener the last BLE connect stored, or nowhere while it is still null.
     */
    private InitListener mStatusListener;
    /**
     * Static, so one callback is shared by every instance of this class; registerCallback
     * overwrites it and unregisterCallback clears it only for the same reference.
     */
    private static IRfidCallback mIRfidCallback;
    /**
     * Holds the last non-null mode accepted by setInventorySceneMode while connected;
     * getInventoryMode asks ProtocolReaderManager instead of reading this.
     */
    private InventorySceneMode mInventorySceneMode = InventorySceneMode.BATTERY_LIFE;
    /**
     * When true, supportSettingInvParamter depends on the module's current inventory mode; nothing
     * in this class sets it to false.
     */
    private boolean isSupportLimit = true;

    /**
     * The Handler is created before anything else, so a status message posted by an early
     * transport callback already has a receiver.
     */
    public RFIDUProtocolImpl(Context context) {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Maps arg1 to a boolean: 0 gives onStatus(true), any other value gives false, so
                // onFailure's -1 reaches the listener as false; message.obj is never read here.
                if (msg.what == MSG_INIT_STATUS) {
                    if (mStatusListener != null) {
                        int status = msg.arg1;
                        mStatusListener.onStatus(status == 0 ? true : false);
                    }
                }
            }
        };
        mContext = context;
        transManager = TransManager.getInstance();
        // Hands the context to the protocol manager before any guarded call can forward to it.
        ProtocolReaderManager.getInstance().initContext(mContext);
    }

    @Override
    public void connectBLE(Context context, String mac, InitListener listener) {
        mStatusListener = listener;
        // Auto reconnect is enabled, so the transport may call onSuccess again after a dropped
        // link, which repeats the status message and the firmware query.
        PrinterDevices blueTooth = new PrinterDevices.Build()
                .setContext(context)//To set the context of the activity, necessary parameters
                .setConnMethod(ConnMethod.BLE_BLUETOOTH)// To set the connection mode. Necessary parameters. This parameter can be not set when called to disconnect
                .setMacAddress(mac)  //Set the Mac address of the connection, necessary parameters, if the query side only calls connectMethod to disconnect
                .setAutoConnect(true) //set auto reconnect
                .setCallbackListener(new CallbackListener() {
                    @Override
                    public void onSuccess(PrinterDevices printerDevices) {
                        if (mHandler != null) {
                            Message message = mHandler.obtainMessage(MSG_INIT_STATUS);
                            message.arg1 = 0;
                            message.obj = printerDevices.getMacAddress();
                            mHandler.sendMessage(message);
                        }
                        // The posted message is handled later on the main thread, so the listener
                        // can be told of success before or while the firmware query and parameter
                        // restore run.
                        toGetFW();
                    }

                    @Override
                    public void onFailure() {
                        if (mHandler != null) {
                            Message message = mHandler.obtainMessage(MSG_INIT_STATUS);
                            message.arg1 = -1;
                            message.obj = "ble disconnnect";
                            mHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onReceive(byte[] bytes) {
                        LogUtils.v(TAG, " onReceive() XXXXXXXXXXXXXXXXXXXX    ");
                    }

                    @Override
                    public void onDisconnect() {
                    }

                    @Override
                    public void onConnecting() {

                    }
                }).build();
        // Unlike connectSerialPort, which calls connect and checks its boolean, this uses
        // connectThread and leaves the result to the callbacks.
        transManager.connectThread(blueTooth);
    }

    /**
     * Runs after every successful link on both paths: the firmware version result is discarded,
     * then setSharePreParameter is called on the manager.
     */
    private void toGetFW() {
        ProtocolReaderManager.getInstance().getFirmwareVersion();
        ProtocolReaderManager.getInstance().setSharePreParameter();
    }

    @Override
    public boolean connectSerialPort() {
        LogUtils.v(TAG, "connectSerialPort()     ");
        PrinterDevices serialDevice = new PrinterDevices.Build()
                .setConnMethod(ConnMethod.SERIALPORT)// To set the connection mode. Necessary parameters. This parameter can be not set when called to disconnect
                .setSerialPort("/dev/ttyHS2")   // Address index serial port
                .setBaudrate(115200) //set baudrate
                .setAutoConnect(true) //set auto reconnect
                .setCallbackListener(new CallbackListener() {
                    @Override
                    public void onSuccess(PrinterDevices printerDevices) {
                        // Also posts a status message, but it reaches a listener only if an
                        // earlier connectBLE stored one.
                        if (mHandler != null) {
                            Message message = mHandler.obtainMessage(MSG_INIT_STATUS);
                            message.arg1 = 0;
                            message.obj = printerDevices.getMacAddress();
                            mHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (mHandler != null) {
                            Message message = mHandler.obtainMessage(MSG_INIT_STATUS);
                            message.arg1 = -1;
                            message.obj = "ble disconnnect";
                            mHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onReceive(byte[] bytes) {
                        LogUtils.v(TAG, " onReceive() XXXXXXXXXXXXXXXXXXXX    ");
                    }

                    @Override
                    public void onDisconnect() {
                    }

                    @Override
                    public void onConnecting() {

                    }
                }).build();

        LogUtils.v(TAG, "transManager.connect()     ");
        boolean bRet = transManager.connect(serialDevice);
        if (bRet) {
            toGetFW();
        }
        return bRet;
    }

    @Override
    public boolean disConnect() {
        log("disConnect() ");
        TransManager.getInstance().close();
        return false;
    }

    @Override
    public boolean isConnected() {
        // Same check as isReaderInit, without the log line.
        return TransManager.getInstance().isConnect();
    }

    @Override
    public int sendCommand(byte[] btCMDPackage) {
        return isReaderInit() ? 0 : -1;
    }

    @Override
    public int startInventory(int btSession) {
        log("startInventory()    Session:" + btSession);
        if (isReaderInit()) {
            int ret = ProtocolReaderManager.getInstance().setSession(btSession);
            if (ret == 0)
                return ProtocolReaderManager.getInstance().startInventory();
            else
                log("startInventory()    paramter   ");
        }
        return -1;
    }

    @Override
    public int stopInventory() {
        log("stopInventory() ");
        if (isReaderInit()) {
            int ret = ProtocolReaderManager.getInstance().stopInventory();
            return ret;
        }
        return -1;
    }

    @Override
    public String getFirmwareVersion() {
        if (isReaderInit()) {
            log("getFirmwareVersion");
            return ProtocolReaderManager.getInstance().getFirmwareVersion();
        }
        return "";
    }

    @Override
    public RfidDate getFrequencyRegion() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getFrequencyRegion();
        }
        return null;
    }

    @Override
    public String getReaderTemperature() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getReaderTemperature();
        }
        return null;
    }

    @Override
    public Tag6B iso180006BInventorySingle() {
        return null;
    }

    @Override
    public ArrayList<Tag6B> iso180006BInventory() {
        isReaderInit();
        return null;
    }

    @Override
    public int iso180006BLockTag(String btAryUID, int btWordAdd) {
        isReaderInit();
        return -1;
    }

    @Override
    public int iso180006BQueryLockTag(String strUID, int btWordAdd, int LockState) {
        isReaderInit();
        return -1;
    }

    @Override
    public String iso180006BReadTag(String strUID, int btWordAdd, int btWordCnt) {
        isReaderInit();
        return "";
    }

    @Override
    public int iso180006BWriteTag(String strUID, int btWordAdd, int btWordCnt, String btAryBuffer) {
        isReaderInit();
        return -1;
    }

    @Override
    public int killTag(String epc, String btAryPassWord) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().killTag(epc, btAryPassWord);
        }
        return -1;
    }

    @Override
    public int lockTag(String epc, String password, int btMemBank, int btLockType) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().lockTag(epc, password, btMemBank, btLockType);
        }
        return -1;
    }

    @Override
    public TagResult readTag(String epc, int btMemBank, int btWordAdd, int btWordCnt, String btAryPassWord) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().readTag(epc, btMemBank, btWordAdd, btWordCnt, btAryPassWord);
        }
        return null;
    }

    @Override
    public int setFrequencyRegion(int btRegion, int btStartRegion, int btEndRegion) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setFrequencyRegion(btRegion, btStartRegion, btEndRegion);
        }
        return -1;
    }

    @Override
    public int getSupportMaxOutputPower() {
        return ProtocolReaderManager.getInstance().getSupportMaxOutputPower();
    }

    @Override
    public int setOutputPower(int btOutputPower) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setOutputPower(btOutputPower);
        }
        return -1;
    }

    @Override
    public int getOutputPower() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getOutputPower();
        }
        return -1;
    }

    @Override
    public int writeTag(String epc, String btAryPassWord, int btMemBank, int btWordAdd,
                        String btAryData) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().writeTag(epc, btAryPassWord, btMemBank, btWordAdd, btAryData);
        }
        return -1;
    }

    @Override
    public void registerCallback(IRfidCallback cb, int key) {
        if (cb != null) {
            mIRfidCallback = cb;
            ProtocolReaderManager.getInstance().registerCallback(mIRfidCallback);
        }
    }

    @Override
    public void unregisterCallback(IRfidCallback cb, int key) {
        try {
            if (cb != null) {
                if (mIRfidCallback == cb) {
                    mIRfidCallback = null;
                    ProtocolReaderManager.getInstance().unregisterCallback(cb, key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int setQueryMemoryBank(QueryMemBank mode, int startAddress, int readLen) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setQueryMode(mode, startAddress, readLen);
        }
        return -1;
    }

    @Override
    public QueryMemBank getQueryMemoryBank() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getQueryMode();
        }
        return null;
    }

    @Override
    public boolean isReaderInit() {
        boolean isBleConnect = TransManager.getInstance().isConnect();
        log("isReaderInit() isBleConnect : " + isBleConnect);
        return isBleConnect;
    }

    @Override
    public String getModule() {
        return ProtocolReaderManager.getInstance().getModule();
    }

    private void log(String string) {
        if (isDebug) {
            LogUtils.v(TAG, string);
        }
    }

    @Override
    public int writeEpcString(String epc, String password) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().writeEpcString(epc, password);
        }
        return -1;
    }

    @Override
    public int writeEpc(String btAryData, String btAryPassWord) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().writeEpc(btAryData, btAryPassWord);
        }
        return -1;
    }

    @Override
    public int writeTagByTid(String TIDStr, int Mem, int WordPtr, String Password, String wdata) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().writeTagByTid(TIDStr, Mem, WordPtr, Password, wdata);
        }
        return -1;
    }

    @Override
    public int setScanInterval(int interval) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setScanInterval(interval);
        }
        return -1;
    }

    @Override
    public int getScanInterval() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getScanInterval();
        }
        return -1;
    }

    @Override
    public int GetReaderType() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().GetReaderType();
        }
        return -1;
    }

    @Override
    public int startRead() {
        int ret = ProtocolReaderManager.getInstance().startRead();
        return ret;
    }

    @Override
    public int scanRfid() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().scanRfid();
        }
        return -1;
    }

    @Override
    public int setInventoryParameter(RfidParameter parameter) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setInventoryParameter(parameter);
        }
        return -1;
    }

    @Override
    public RfidParameter getInventoryParameter() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getInventoryParameter();
        }
        return null;
    }

    @Override
    public String getDeviceId() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getDeviceId();
        }
        return null;
    }

    @Override
    public int setCustomRegion(int flags, int band, int FreSpace, int FreNum, int StartFre) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setCustomRegion(flags, band, FreSpace, FreNum, StartFre);
        }
        return -1;
    }

    @Override
    public CustomRegionBean getCustomRegion() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getCustomRegion();
        }
        return null;
    }

    @Override
    public int getProfile() {
        if (isReaderInit()) {
            int ret = ProtocolReaderManager.getInstance().getProfile();
            return ret;
        }
        return -1;
    }

    @Override
    public int setProfile(int param) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setProfile(param);
        }
        return -1;
    }

    @Override
    public int addMask(int mem, int startAdd, int length, String data) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().addMask(mem, startAdd, length, data);
        }
        return -1;
    }

    @Override
    public int clearMask() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().clearMask();
        }
        return -1;
    }

    @Override
    public String readDataByTid(String TIDStr, int Mem, int WordPtr, int Num, String Password) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().readDataByTid(TIDStr, Mem, WordPtr, Num, Password);
        }
        return null;
    }

    @Override
    public int setFocus(int mode) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setFocus(mode);
        }
        return -1;
    }

    @Override
    public int getFocus() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getFocus();
        }
        return -1;
    }

    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public int setRange(int range) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setRange(range);
        }
        return -1;
    }

    @Override
    public int getRange() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getRange();
        }
        return -1;
    }

    @Override
    public void addDataCallback(DataCallback cb) {
    }

    @Override
    public int killTagByTid(String tid, String Password) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().killTagByTid(tid, Password);
        }
        return -1;
    }

    @Override
    public int lockbyTID(String tid, int select, int setprotect, String Password) {
        // The select and setprotect codes are passed through unchanged.
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().lockbyTID(tid, select, setprotect, Password);
        }
        return -1;
    }

    @Override
    public int inventorySingle() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().inventorySingle();
        }
        return -1;
    }

    @Override
    public int setDwellTime(int key) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setDwellTime(key);
        }
        return -1;
    }

    @Override
    public int getDwellTime() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getDwellTime();
        }
        return -1;
    }

    @Override
    public int setInventoryWithScanTime(int time) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setInventoryWithScanTime(time);
        }
        return -1;
    }

    @Override
    public int getInventoryWithScanTime() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getInventoryWithScanTime();
        }
        return -1;
    }

    @Override
    public int startInventoryLed(final int factory, final List<String> epcs) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().startInventoryLed(factory, epcs);
        }
        return -1;
    }

    @Override
    public int startInventoryLedMix(final int factory, List<String> epcs) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().startInventoryLedMix(factory, epcs);
        }
        return -1;
    }

    @Override
    public int stopInventoryLed() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().stopInventoryLed();
        }
        return -1;
    }

    @Override
    public void enableLog(boolean enable) {
        ProtocolReaderManager.getInstance().enableLog(enable);
    }

    @Override
    public int inventoryOnce(int session, int qvalue, int tidAddr, int tidLen, int target, int scantime) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().inventoryOnce(session, qvalue, tidAddr, tidLen, target, scantime);
        }
        return -1;
    }

    @Override
    public int inventoryOnceMix(int session, int qvalue, int target, int scantime, int readMem, byte[] ReadAdr, int ReadLen, String Pwd) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().inventoryOnceMix(session, qvalue, target, scantime, readMem, ReadAdr, ReadLen, Pwd);
        }
        return -1;
    }

    @Override
    public TagResult maskReadTag(int Mem, int WordPtr, int Num, String Password, int mem, int startAdd, int length, String datasMask) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().maskReadTag(Mem, WordPtr, Num, Password, mem, startAdd, length, datasMask);
        }
        return null;
    }

    @Override
    public int maskWriteTag(int WNum, String writeData, int Mem, int WordPtr, String Password, int mem, int startAdd, int length, String datasMask) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().maskWriteTag(WNum, writeData, Mem, WordPtr, Password, mem, startAdd, length, datasMask);
        }
        return -1;
    }

    @Override
    public int lightUpLedTag(String epc, String pwd, int time) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().lightUpLedTag(epc, pwd, time);
        }
        return -1;
    }

    @Override
    public int enableRF(boolean on) {
        return isReaderInit() ? -1 : -1;
    }

    @Override
    public int writeTagEpc(String selectEpc, String password, String writeData) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().writeTagEpc(selectEpc, password, writeData);
        }
        return -1;
    }

    @Override
    public int writeTagEpcByTid(String TIDStr, String password, String writeData) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().writeTagEpcByTid(TIDStr, password, writeData);
        }
        return -1;
    }

    @Override
    public Tag6C FindEPC(String epc) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().FindEPC(epc);
        }
        return null;
    }

    @Override
    public Tag6C FindEPC2(String epc) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().FindEPC2(epc);
        }
        return null;
    }

    @Override
    public Tag6C FindTID(String tid) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().FindTID(tid);
        }
        return null;
    }

    @Override
    public Tag6C FindEPCByMask(int mem, int startAdd, int length, String data) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().FindEPCByMask(mem, startAdd, length, data);
        }
        return null;
    }

    @Override
    public Tag6C FindEPC2ByMask(int mem, int startAdd, int length, String data) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().FindEPC2ByMask(mem, startAdd, length, data);
        }
        return null;
    }

    @Override
    public AuthRes authenticate(String epc, String password) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().authenticate(epc, password);
        }
        return null;
    }

    @Override
    public int getModuleType() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getModuleType();
        }
        return -1;
    }

    @Override
    public int getCheckAnt(byte[] AntCheck) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getCheckAnt(AntCheck);
        }
        return -1;
    }

    @Override
    public int setCheckAnt(int AntCheck) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setCheckAnt(AntCheck);
        }
        return -1;
    }

    @Override
    public int setBaudRate(int baudRate) {
        isReaderInit();
        return -1;
    }

    @Override
    public int measureReturnLoss(byte[] Freq) {
        // The frequency array is forwarded unchanged.
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().measureReturnLoss(Freq);
        }
        return -1;
    }

    @Override
    public int protectedMode(String EPCStr, int enable, String Password) {
        // Returns the manager's code when connected, -1 otherwise.
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().protectedMode(EPCStr, enable, Password);
        }
        return -1;
    }

    @Override
    public int getCfgParameter(int opt, byte[] data, int[] len) {
        return 0;
    }

    @Override
    public int setCfgParameter(int opt, int cfgInt, String cfgData, int len) {
        // Forwards opt, cfgInt, cfgData and len unchanged.
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setCfgParameter(opt, cfgInt, cfgData, len);
        }
        return -1;
    }

    @Override
    public int setCfgMask(int mem, int startAdd, int length, String dataMask) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setCfgMask(mem, startAdd, length, dataMask);
        }
        return -1;
    }

    @Override
    public int clearCfgMask() {
        // Returns -1 when disconnected.
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().clearCfgMask();
        }
        return -1;
    }

    @Override
    public int startSceneMode(int target) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().startSceneMode(target);
        }
        return -1;
    }

    @Override
    public int stopSceneMode() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().stopSceneMode();
        }
        return -1;
    }

    @Override
    public int setShortRangeFlag(int epcNum, String strEPC, String strPassword, int MaskMemInt, int btWordAdd, byte MaskLength, String strMaskData, int srBit, int srValue) {
        return 0;
    }

    @Override
    public int getShortRangeFlag(int epcNum, String strEPC, String strPassword, int MaskMemInt, int btWordAdd, byte MaskLength, String strMaskData, int srBit) {
        return 0;
    }

    @Override
    public int marginRead(int epcNum, String strEPC, int MemInt, int address, byte matchLength, String strMatchdata, String strPassword, int MaskMemInt, int btWordAdd, int MaskLength, String strMaskData) {
        return 0;
    }

    @Override
    public int setExtProfile(int extProfile) {
        return 0;
    }

    @Override
    public int getExtProfile() {
        return 0;
    }

    @Override
    public int setPowerBoost(int enableFlag) {
        return 0;
    }

    @Override
    public int getPowerBoost() {
        return 0;
    }


    @Override
    public TagResult readTagExt(String epc, int btMemBank, int btWordAdd, int btWordCnt, String passWord) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().readTagExt(epc, btMemBank, btWordAdd, btWordCnt, passWord);
        }
        return null;
    }

    @Override
    public int writeTagExt(String epc, String passWord, int btMemBank, int btWordAdd,
                           String writeData) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().writeTagExt(epc, passWord, btMemBank, btWordAdd, writeData);
        }
        return -1;
    }

    @Override
    public int setImpinjScanParam(int optInt, int NInt, int CodeInt, int CRInt, int ProtectionInt, int IDInt, int CopyToInt) {
        return 0;
    }

    @Override
    public int getImpinjScanParam(int NInt, int CodeInt, int CRInt, int ProtectionInt, int IDInt, int CopyToInt) {
        return 0;
    }

    @Override
    public int setInventoryMatchData(int MatchType, List<String> epcs) {
        return 0;
    }

    @Override
    public int setTagQueting(int Opt, int enableFlag) {
        return 0;
    }

    @Override
    public int getTagQueting() {
        return 0;
    }

    @Override
    public int setReaderProtectedMode(int Opt, int enableFlag, String strPassword) {
        return 0;
    }

    @Override
    public String[] getReaderProtectedMode() {
        return null;
    }

    @Override
    public int setInventoryWithTarget(int target) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setInventoryWithTarget(target);
        }
        return -1;
    }

    @Override
    public int getInventoryWithTarget() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getInventoryWithTarget();
        }
        return -1;
    }

    @Override
    public int setInventoryWithPassword(String strPassword) {
        if (isReaderInit()) {
            // TextUtils.isEmpty treats null as empty, so length() is never called on null.
            if (TextUtils.isEmpty(strPassword) || strPassword.length() != 8) {
                return 255;//parameter error
            }
            // Reads the library's whole inventory parameter object and changes only Password, so
            // the other fields written back keep their current values; this bypasses
            // ProtocolReaderManager.
            ReaderParameter botton = Reader.RRlib.GetInventoryPatameter();
            botton.Password = strPassword;
            Reader.RRlib.SetInventoryPatameter(botton);
            // The password is also stored under SPKey.PASSWORD in shared preferences after being
            // written to the library.
            SharedPreferencesUtils.putString(mContext, 
                    SPKey.PASSWORD, strPassword);
            return 0;
        }
        return -1;
    }

    @Override
    public String getInventoryWithPassword() {
        String pw = "00000000";
        if (isReaderInit()) {
            ReaderParameter botton = Reader.RRlib.GetInventoryPatameter();
            pw = botton.Password;
            return pw;
        }
        return pw;
    }

    @Override
    public int SetWorkRegion(byte flag, byte band, byte MaxFre, byte MinFre) {
        return isReaderInit() ? ProtocolReaderManager.getInstance().SetWorkRegion(flag) : -1;
    }

    /**
     * Null when disconnected.
     */
    @Override
    public WorkRegion getWorkRegion() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getWorkRegion();
        }
        return null;
    }

    @Override
    public int SetWorkRegion(int band) {
        return isReaderInit() ? ProtocolReaderManager.getInstance().SetWorkRegion(band) : -1;
    }

    @Override
    public int SetWorkRegion(String CNTY) {
        return isReaderInit() ? ProtocolReaderManager.getInstance().SetWorkRegion(CNTY) : -1;
    }

    @Override
    public ParterInfo getParterInfo() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getParterInfo();
        }
        return null;
    }


    @Override
    public int setInventorySceneMode(InventorySceneMode mode) {
        if (isReaderInit()) {
            if (mode == null) {
                return 255;
            }
            mInventorySceneMode = mode;
            return ProtocolReaderManager.getInstance().setInventoryMode(mode);
        }
        return -1;
    }

    @Override
    public InventorySceneMode getInventoryMode() {
        return ProtocolReaderManager.getInstance().getInventoryMode();
    }

    @Override
    public boolean supportSettingInvParamter() {
        if (isSupportLimit) {
            return ProtocolReaderManager.getInstance().getCurrentInvMode() == InventorySceneMode.CUSTOM_MODE;
        } else {
            return true;
        }
    }

    @Override
    public int setInventoryWithStartQvalue(int QvalueStart) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setInventoryWithStartQvalue(QvalueStart);
        }
        return -1;
    }

    @Override
    public int getInventoryWithStartQvalue() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getInventoryWithStartQvalue();
        }
        return -1;
    }

    @Override
    public int setInventoryWithSession(int session) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setSession(session);
        }
        return -1;
    }

    @Override
    public int getInventoryWithSession() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getSession();
        }
        return -1;
    }

    @Override
    public int setInventoryWithStartQvalue(int QvalueStart, int minQ, int maxQ) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setInventoryWithStartQvalue(QvalueStart, minQ, maxQ);
        }
        return -1;
    }

    @Override
    public int getInventoryWithMinQvalue() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getInventoryWithMinQvalue();
        }
        return -1;
    }

    @Override
    public int getInventoryWithMaxQvalue() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getInventoryWithMaxQvalue();
        }
        return -1;
    }

    @Override
    public int eraseTag(String epc, String passWord, int Mem, int btWordAdd, int Num) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().eraseTag(epc, passWord, Mem, btWordAdd, Num);
        }
        return -1;
    }

    @Override
    public int setLBTforJPVaule(int val) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setLBTforJPVaule(val);
        }
        return -1;
    }

    @Override
    public int getLBTforJPVaule() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getLBTforJPVaule();
        }
        return -1;
    }

    @Override
    public int setDYNProfEspecEnable(boolean enable) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setDYNProfEspecEnable(enable);
        }
        return -1;
    }

    @Override
    public boolean getDYNProfEspecEnable() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getDYNProfEspecEnable();
        }
        return false;
    }

    @Override
    public int setDYNProfEspecVaule(int val) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setDYNProfEspecVaule(val);
        }
        return -1;
    }

    @Override
    public int getDYNProfEspecVaule() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getDYNProfEspecVaule();
        }
        return -1;
    }

    @Override
    public int resetConfigToDefaults() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().resetConfigToDefaults();
        }
        return -1;
    }

    @Override
    public int moduleReboot() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().moduleReboot();
        }
        return -1;
    }

    @Override
    public boolean isSupportInventoryRssiLimit() {
        return true;
    }

    @Override
    public int setInventoryRssiLimit(int rssi) {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().setInventoryRssiLimit(rssi);
        }
        return -1;
    }

    @Override
    public int getInventoryRssiLimit() {
        return ProtocolReaderManager.getInstance().getInventoryRssiLimit();
    }

    @Override
    public void isDuplicateData(boolean isEnable) {
        ProtocolReaderManager.getInstance().isDuplicateData(isEnable);
    }

    @Override
    public ExVersionInfo getEx10Version() {
        if (isReaderInit()) {
            return ProtocolReaderManager.getInstance().getEx10Version();
        }
        return null;
    }

}
