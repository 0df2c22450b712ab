/*
 * Adapts the RFIDFactory interface to the shared serial reader library held in Reader.RRlib. Most
 * public methods first call isReaderInit, turn hex strings and ints into the byte arrays and byte
 * fields the library takes, and map library return codes to the int, string or bean results
 * callers see. Connection state lives in isConnected, while firmware version, reader type and chip
 * type are cached in static fields of Reader that later calls branch on. Inventory settings are
 * read, changed and written back through GetInventoryPatameter and SetInventoryPatameter, and some
 * are saved in SharedPreferences so that setInitSetting can reapply them after the first
 * successful connect. Tags arrive through TagCallbackImpl, which filters them and forwards each
 * one to the single registered listener, and many methods pass their result to checkReturnValue,
 * which starts a background reconnect when the code is 0x30.
 */
package com.obrovik.usdk.impl;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.rfid.transpacket.MaskClass;
import com.rfid.transpacket.ReadTag;
import com.rfid.transpacket.ReaderParameter;
import com.rfid.transpacket.TagCallback;
import com.obrovik.usdk.bean.AuthRes;
import com.obrovik.usdk.bean.CustomRegionBean;
import com.obrovik.usdk.bean.FBInfo;
import com.obrovik.usdk.bean.ParterInfo;
import com.obrovik.usdk.bean.RegionInfo;
import com.obrovik.usdk.bean.RfidParameter;
import com.obrovik.usdk.bean.Tag6B;
import com.obrovik.usdk.bean.Tag6C;
import com.obrovik.usdk.bean.TagResult;
import com.obrovik.usdk.bean.WorkRegion;
import com.obrovik.usdk.bean.enums.CountryCode;
import com.obrovik.usdk.bean.enums.InventorySceneMode;
import com.obrovik.usdk.bean.enums.QueryMemBank;
import com.obrovik.usdk.bean.enums.SESSION;
import com.obrovik.usdk.bean.enums.Target;
import com.obrovik.usdk.impl.config.RRConfig;
import com.obrovik.usdk.io.bean.ExVersionInfo;
import com.obrovik.usdk.listener.DataCallback;
import com.obrovik.usdk.listener.InitListener;
import com.obrovik.usdk.rfid.Reader;
import com.obrovik.usdk.rfid.aidl.IRfidCallback;
import com.obrovik.usdk.rfid.aidl.RfidDate;
import com.obrovik.usdk.rfid.util.DataTransform;
import com.obrovik.usdk.rfid.util.FBCalculationUtils;
import com.obrovik.usdk.rfid.util.HardwareTool;
import com.obrovik.usdk.util.Applications;
import com.obrovik.usdk.util.ConvertUtils;
import com.obrovik.usdk.util.DevType;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.SPKey;
import com.obrovik.usdk.util.SharedPreferencesUtils;
import com.obrovik.usdk.util.SoundTool;
import com.obrovik.usdk.util.StateCons;
import com.obrovik.usdk.util.StringTool;
import com.obrovik.usdk.util.URssiUtils;
import com.obrovik.utils.ByteUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Firmware, reader type and chip type sit in static fields of Reader, and both listener fields
 * here are static, so several instances drive the same hardware state and deliver tags to the same
 * listener.
 */
public class RFIDRoyalRayImpl implements RFIDFactory {

    private final String TAG = "RRImpl";
    /**
     * Gates only log(); logError writes through Log.d whatever this flag holds. enableLog changes
     * it at runtime.
     */
    private boolean isDebug = true;
    /**
     * The device node and the baud rate are passed to every Connect call in libConnect and
     * connectRepeat; nothing in this class changes either of them after construction, and
     * setBaudRate does not touch baud.
     */
    private String serialPort = "/dev/ttyHSL0";
    private int baud = 115200;
    /**
     * Written only by connectSerialPort, connectRepeat and disConnect. It is volatile so that a
     * write made by the connecting thread is seen by any other thread that later calls
     * isReaderInit.
     */
    private volatile boolean isConnected = false;//是否连接成功
    /**
     * One callback object for the life of this instance; it is registered with the library after
     * every successful connectSerialPort and receives both the tags and the stop-read
     * notification.
     */
    private TagCallbackImpl mTagCallback = new TagCallbackImpl();
    /**
     * Passed as the third argument of every Connect call; enableLog does not update it.
     */
    private int logswitch = 1;//日志开关

    /**
     * True from a successful start of continuous reading until stopScanWithMode or
     * StopReadCallBack clears it. startInventory reads it to avoid a second start, and
     * setInventorySceneMode reads it to stop before switching modes.
     */
    private boolean inventorying = false;

    /**
     * Static listeners shared by all instances. registerCallback and addDataCallback each null out
     * the other one, so after either call at most one of the two is set.
     */
    private static DataCallback mDataCallback;
    private static IRfidCallback mIRfidCallback;
    /**
     * Raw RSSI threshold, reloaded from SPKey.RSSI whenever an inventory starts. tagCallback drops
     * tags whose raw rssi is below it, so with the default 0 only negative raw values are dropped.
     */
    private int mRssiLimit = 0;

    /**
     * May be null when constructed; initContext fills it lazily from Applications.context() on
     * every isReaderInit and connectSerialPort call.
     */
    private Context mContext;

    /**
     * Guard for checkReturnValue. It is false while a reconnect thread is running, so repeated
     * 0x30 results do not start more threads.
     */
    boolean isLibConnect = true;

    /**
     * Read only by stopInventoryLed, which sends cwDelayTime / 100 as a single byte; with 20 the
     * integer division gives 0.
     */
    private int cwDelayTime = 20;

    /**
     * Power byte cached by getFirmwareVersion. It is reset to -1 at each connectSerialPort, so
     * getParterInfo reports -1 until a version read succeeds.
     */
    private int mPowerInt = -1;

    /**
     * Set by SetWorkRegion(String) from the region's max_power_dbm and saved as
     * SPKey.KEY_MAX_POWER. setOutputPower checks HardwareTool.getPowerLimit() rather than this
     * field.
     */
    private int mPowerLimit = 33;//功率上限
    /**
     * While true, supportSettingInvParamter reports true only in CUSTOM_MODE; no method in this
     * class changes it.
     */
    private boolean isSupportLimit = true;//是否限制盘存参数设置

    /**
     * Q bounds kept only in memory by the three-argument setInventoryWithStartQvalue and returned
     * by the min and max getters; they are never sent to the reader.
     */
    private int minQvalue = 0;
    private int maxQvalue = 15;
    /**
     * Held in memory only, set and read by setLBTforJPVaule and getLBTforJPVaule.
     */
    private int LBTforJPValue = 0;//日本频段LBT

    /**
     * Both values are held in memory only; setDYNProfEspecVaule also rewrites the session when it
     * stores a value.
     */
    private boolean DYNProfEspecSwitch = false;
    private int DYNProfEspecVal = 0;//setDYNProfEspec

    /**
     * Minimum Reader.mfirmare for setRange and isSupportInventoryRssiLimit. Because
     * getFirmwareVersion zero-pads the minor part, firmware bytes 1 and 5 become 1.05, which falls
     * below this limit.
     */
    private final double mFirwLimit = 1.4;

    /**
     * Keeps the given context, which may be null, and prepares the FBCalculationUtils tables that
     * getWorkRegion and the SetWorkRegion overloads later look up with getfb and GetFrequencyBand.
     */
    public RFIDRoyalRayImpl(Context context) {
        this.mContext = context;
        FBCalculationUtils.initHashMap();
    }

    /**
     * 检测读写器是否初始化
     *
     * @return
     */
    @Override
    public boolean isReaderInit() {
        // Both conditions must hold: a library object that exists but was never connected, or has
        // since been disconnected, counts as not ready.
        boolean init = Reader.RRlib != null && isConnected;
        if (!init) {
            logError("isConnected " + isConnected);
        }
        // Runs even when the reader is not ready, so methods that read SharedPreferences right
        // after this check see a filled context whenever the application context is available.
        initContext();
        return init;
    }

    /**
     * Set connection mode and connect
     *
     * @return
     */
    @Override
    public boolean connectSerialPort() {
        initContext();
        // Clears the cached power and the inventory flag so values from an earlier session are not
        // reported for the new connection.
        mPowerInt = -1;
        inventorying = false;
        // libConnect makes up to three attempts, and only a 0 result counts as connected.
        int iRet = libConnect();
        if (iRet == 0) {
            isConnected = true;
            // The callback is registered again on every successful connect, before any inventory
            // can start on the new link.
            Reader.RRlib.SetCallBack(mTagCallback);
            SystemClock.sleep(10);
            // getFirmwareVersion passes its own isReaderInit check because isConnected was set
            // just above. It fills Reader.mfirmareString, Reader.mfirmare and mPowerInt, which the
            // profile and range methods compare against later.
            getFirmwareVersion();
            // The reader type is queried only while Reader.mReaderType still holds -1; once it is
            // known, later connects reuse the cached value.
            if (Reader.mReaderType == -1) {
                SystemClock.sleep(5);
                GetReaderType();
            }
            logError("conn   mInitSuccessOnceRay  :  " + StateCons.mInitSuccessOnceRay);
            // StateCons.mInitSuccessOnceRay is process-wide, so setInitSetting pushes the saved
            // configuration only on the first successful connect and not on later reconnects.
            if (!StateCons.mInitSuccessOnceRay) {
                setInitSetting();
            }
        } else {
            isConnected = false;
        }
        if (!isConnected) {
            logError("conn   " + serialPort + "  " + baud + "     iRet : " + iRet);
        } else {
            if (!StateCons.mInitSuccessOnceRay) {
                Log.v(TAG, "conn   " + Reader.mfirmareString + "  " + Reader.EX10ChipType + "  " + Reader.EX10ChipFirmware);
            }
            // Set after the first success, so both the version log above and setInitSetting run
            // only once.
            StateCons.mInitSuccessOnceRay = true;
        }
        return isConnected;
    }

    /**
     * Tries Connect up to three times: two at once, then a third after a 1000 ms pause. It returns
     * the last result code, 0 on success, and leaves isConnected alone, so each caller decides how
     * to record the outcome.
     */
    private int libConnect() {
        int iRet = Reader.RRlib.Connect(serialPort, baud, logswitch);
        if (iRet != 0) {
            iRet = Reader.RRlib.Connect(serialPort, baud, logswitch);
            if (iRet != 0) {
                SystemClock.sleep(1000);
                iRet = Reader.RRlib.Connect(serialPort, baud, logswitch);
            }
        }
        return iRet;
    }

    /**
     * Callers hand in any result code; only 0x30 triggers action, and only while no reconnect
     * thread is already running.
     */
    private void checkReturnValue(final int iRet) {
        if (iRet == 0x30 && isLibConnect) {
            isLibConnect = false;
            // The reconnect runs on a new thread, so the calling method returns at once instead of
            // waiting for retries that can take over a second. After a failed attempt the thread
            // sleeps 5000 ms before clearing the guard, so any further 0x30 within that window
            // starts nothing. isConnected is not touched on this path.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    logError("iRet :  " + iRet + "     libConnect()");
                    int ret = libConnect();
                    if (ret != 0) {
                        SystemClock.sleep(5000);
                    }
                    isLibConnect = true;
                }
            }).start();
        }
    }

    /**
     * 初始化设备设置
     */
    private void setInitSetting() {
        // Order matters: getEx10Version fills Reader.EX10ChipType before RRConfig.setInventoryMode
        // reads it. The short sleeps separate consecutive commands sent to the reader.
        logError("init set");
        SystemClock.sleep(5);
        getEx10Version();
        SystemClock.sleep(5);
        // Reapplies the scene mode returned by getCurrentInvMode, which is BATTERY_LIFE when none
        // is saved, together with the chip type, reader type and firmware gathered so far.
        RRConfig.getInstance().setInventoryMode(mContext, Reader.RRlib, getCurrentInvMode(), Reader.EX10ChipType, Reader.mReaderType, Reader.mfirmare);
        SystemClock.sleep(5);
        // Reapplies the saved query memory bank, then clears any power offset and clamps the power
        // to the hardware limit.
        setDefInvMemBank();
        setOffsetPowerLimit();
        SystemClock.sleep(10);
    }

    /**
     * Restores what setQueryMemoryBank saved. When nothing is saved, ordinal 0 with address 0 and
     * length 0 is applied; because setQueryMemoryBank saves again, the stored values stay the
     * same.
     */
    private void setDefInvMemBank() {
        int queryMode = SharedPreferencesUtils.getInt(mContext, SPKey.INVENTORY_MEM_BANK, 0);
        int startAddress = SharedPreferencesUtils.getInt(mContext, SPKey.INVENTORY_MEM_BANK_STARTADDRESS, 0);
        int readLen = SharedPreferencesUtils.getInt(mContext, SPKey.INVENTORY_MEM_BANK_LENGTH, 0);
        setQueryMemoryBank(QueryMemBank.fromOrdinal(queryMode), startAddress, readLen);
    }

    /**
     * A two-attempt connect with a 1000 ms pause. Unlike connectSerialPort it neither registers
     * the tag callback nor rereads version and type, and it also clears inventorying.
     */
    private boolean connectRepeat() {
        inventorying = false;
        int iRet = Reader.RRlib.Connect(serialPort, baud, logswitch);
        if (iRet != 0) {
            SystemClock.sleep(1000);
            iRet = Reader.RRlib.Connect(serialPort, baud, logswitch);
        }
        if (iRet == 0) {
            isConnected = true;
        } else {
            isConnected = false;
        }
        if (!isConnected) {
            logError("connectRe   " + serialPort + "  " + baud + "    iRet : " + iRet);
        }
        return isConnected;
    }

    /**
     * 清除功率偏移，并把功率限制在硬件上限内
     */
    private void setOffsetPowerLimit() {
        // Runs only when HardwareTool.getPowerOffset() is false, and then only against a connected
        // library.
        if (!HardwareTool.getPowerOffset()) {
            log("ofs " + HardwareTool.getPowerOffset());
            int max = HardwareTool.getPowerLimit();
            if (Reader.RRlib != null && Reader.RRlib.isConnect()) {
                byte[] powers = new byte[2];
                byte[] ofsets = new byte[2];
                int ret = Reader.RRlib.GetPowerOffset(powers, ofsets);
                int power = getOutputPower();
                log("f-get  " + ret + "  " + ofsets[0] + "  " + power);
                // Only the first offset byte is checked. A positive offset is reset to 0 through
                // SetPowerOffset, with the hardware limit as the power byte.
                int off = ofsets[0];
                if (off > 0) {
                    ret = Reader.RRlib.SetPowerOffset((byte) max, (byte) 0);
                    log("f-set  " + ret);
                }
                // Clamps a power above the hardware limit down to that limit; e.g. limit 30 and
                // power 33 sends SetRfPower(30). getOutputPower returns -1 or a negative code when
                // it fails, so a failed read never triggers the clamp.
                if (power > max) {
                    int retP = Reader.RRlib.SetRfPower((byte) max);
                    log("f-retP  " + retP);
                }
            }
        }
    }

    @Override
    public boolean disConnect() {
        // Starts as true, so a missing library counts as disconnected. isConnected is cleared on
        // every path, including after an exception, so later isReaderInit calls fail even when
        // DisConnect reported an error.
        boolean isDisconnect = true;
        try {
            if (Reader.RRlib != null) {
                int iRet = Reader.RRlib.DisConnect();
                isDisconnect = iRet == 0;
                log("disConnect:" + iRet);
            } else {
                log("disConnect()  Reader.RRlib == null ");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            logError("disConnect()  Throwable:" + e.getMessage());
        }
        isConnected = false;
        return isDisconnect;
    }

    @Override
    public void connectBLE(Context context, String mac, InitListener listener) {
    }

    /**
     * 是否连接成功
     *
     * @return true:成功；false:失败
     */
    @Override
    public boolean isConnected() {
        // Reports only the flag; unlike isReaderInit, it does not check Reader.RRlib or fill
        // mContext.
        if (!isConnected) {
            Log.d(TAG, "isConnected: " + isConnected);
        }
        return isConnected;
    }

    /**
     * 发送指令
     *
     * @param btCMDPackage
     * @return
     */
    @Override
    public int sendCommand(byte[] btCMDPackage) {
        if (!isReaderInit()) {
            return -1;
        }
        String strCMDPackage = StringTool.byteArrayToString(btCMDPackage, 0, btCMDPackage.length);
        log("sendCommand:" + strCMDPackage);
        isReaderInit();
        return -1;
    }

    /**
     * 盘存
     *
     * @param btSession
     * @return
     */
    @Override
    public int startInventory(int btSession) {
        if (!isReaderInit()) {
            return -1;
        }
        // clearData empties both the EPC record used for re-tuning and the duplicate filter, so a
        // new inventory reports again tags that were seen in an earlier one.
        clearData();
        int ret;
        // When an inventory is already running, this returns 0 without applying btSession, so the
        // new session takes effect only after a stop and a fresh start.
        if (!inventorying) {
            // Read-modify-write of the whole parameter block, so only the session changes and
            // every other inventory setting is kept.
            ReaderParameter parameter = Reader.RRlib.GetInventoryPatameter();
            parameter.Session = btSession;
            Reader.RRlib.SetInventoryPatameter(parameter);
            log("startInventory()   btSession:" + btSession);
            // Resets RRConfig's in-inventory adjustments before startScanWithMode may begin a new
            // timed re-tuning chain.
            RRConfig.getInstance().clearInventoryChangeConfig();
            ret = startScanWithMode();
            if (ret == 0) {
                inventorying = true;
            }
        } else {
            ret = 0;
        }
        // startScanWithMode has already passed this same code to checkReturnValue; the
        // isLibConnect guard keeps a 0x30 from starting a second reconnect thread.
        checkReturnValue(ret);
        return ret;
    }

    /**
     * Starts continuous reading and, for two mode and module combinations, schedules periodic
     * re-tuning on mHandler: BATTERY_LIFE on a module DevType does not count as short-range every
     * 5000 ms, and FASTEST_READ on a short-range module every 500 ms. Any other combination runs
     * without a timer.
     */
    private int startScanWithMode() {
        String msg = "";

        // Reloaded at each start, so a threshold saved by setInventoryRssiLimit applies from the
        // next inventory on.
        mRssiLimit = SharedPreferencesUtils.getInt(mContext, SPKey.RSSI, 0);

        int ret = Reader.RRlib.StartRead();
        if (ret != 0) {
            logError("StartRead() " + msg + "  " + ret);
        } else {
            // The first tuning call passes true with the EPC map the caller has just cleared; the
            // handler calls it again later with false and the map as tagCallback has filled it.
            if (getCurrentInvMode() == InventorySceneMode.BATTERY_LIFE && !DevType.isShortModule(Reader.mReaderType)) {
                RRConfig.getInstance().setInventoryIngChangeConfig(Reader.RRlib, map, true);
                // Removing every pending message first keeps a single timer chain even when a
                // start happens while an earlier chain is still queued.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(MSG_5000ms, 5000);
            } else if (getCurrentInvMode() == InventorySceneMode.FASTEST_READ && DevType.isShortModule(Reader.mReaderType)) {
                RRConfig.getInstance().setInventoryIngChangeConfigISShort(Reader.RRlib, map, true);
                mHandler.removeCallbacksAndMessages(null);
                // This chain, like its re-arm in handleMessage, uses a 500 ms delay.
                mHandler.sendEmptyMessageDelayed(MSG_3000ms, 500);
            }
        }
        checkReturnValue(ret);
        return ret;
    }

    /**
     * Sends StopRead and clears inventorying at once, without waiting for StopReadCallBack, which
     * clears it again when the library reports the stop.
     */
    private int stopScanWithMode() {
        int ret = -1;
        String msg = "";
        Reader.RRlib.StopRead();
        log(msg);
        inventorying = false;
        return ret;
    }

    /**
     * 停止盘存
     */
    @Override
    public int stopInventory() {
        // Also clears RRConfig's in-inventory state and cancels the re-tuning timer, so no queued
        // message changes parameters after the stop. It returns 0 whether or not the reader was
        // ready.
        if (isReaderInit()) {
            stopScanWithMode();
            RRConfig.getInstance().clearInventoryChangeConfig();
            mHandler.removeCallbacksAndMessages(null);
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Called from StopReadCallBack. Only in FASTEST_READ on a short-range module is the saved
     * SPKey.POWER value (24 when none is saved) written back into the inventory parameters and to
     * the RF power, so the reader ends the inventory at the stored power.
     */
    private void stopToRestoreParameters() {
        if (getCurrentInvMode() == InventorySceneMode.FASTEST_READ && DevType.isShortModule(Reader.mReaderType)
        ) {//短距离模块恢复保存的功率
            int power = SharedPreferencesUtils.getInt(mContext, SPKey.POWER, 24);
            ReaderParameter parameter = Reader.RRlib.GetInventoryPatameter();
            parameter.Power = power;
            logError("stopInventory() " + power);
            Reader.RRlib.SetInventoryPatameter(parameter);
            // The 0x80 bit is set as setOutputPower does when HardwareTool.getWritePowerHardware()
            // is false; e.g. power 24 (0x18) is sent as 0x98.
            Reader.RRlib.SetRfPower((byte) (0x80 | power));
        }
    }

    /**
     * 获取固件版本
     *
     * @return
     */
    @Override
    public String getFirmwareVersion() {

        // Returns "" when the reader is not ready, when the read fails, or on any exception.
        if (!isReaderInit()) {
            return "";
        }

        try {
            // 读取读写器配置信息  1:int Version 2:int Power 3:int band 4:int MaxFre 5:int MinFre
            byte Version[] = new byte[2];
            // One GetReaderInformation call fills five output arrays; only the version bytes and
            // the power byte are used here.
            byte PowerAr[] = new byte[1];
            byte band[] = new byte[1];
            byte MaxFre[] = new byte[1];
            byte MinFre[] = new byte[1];
            int iRet = Reader.RRlib.GetReaderInformation(Version, PowerAr, band, MaxFre, MinFre);
            if (iRet == 0) {
                try {
                    // Caches the power so that getParterInfo can report it without another reader
                    // call.
                    mPowerInt = PowerAr[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each version byte is masked to 0..255 and the minor part is zero-padded to two
                // digits, so bytes 1 and 5 give "1.05", and bytes 2 and 12 give "2.12".
                String hvn = String.valueOf(Version[0] & 0xFF);
                String lvn = String.valueOf(Version[1] & 0xFF);
                if (lvn.length() == 1) {
                    lvn = "0" + lvn;
                }
                String firm = hvn + "." + lvn;
                // Stored as text and, through checkVersion, as a double that getProfile (2.0 or
                // later) and setRange (mFirwLimit) compare against; thanks to the padding, 1.05
                // sorts below 1.4 rather than reading as 1.5.
                Reader.mfirmareString = firm;
                checkVersion(firm);
                return firm;
            } else {
                return "";
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Leaves Reader.mfirmare unchanged when the string is empty or does not parse as a number.
     */
    private void checkVersion(String firmare) {
        if (!TextUtils.isEmpty(firmare)) {
            try {
                Reader.mfirmare = Double.valueOf(firmare);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取模块温度
     *
     * @return String
     */
    @Override
    public String getReaderTemperature() {

        // Returns the library string as it comes, or "" when the reader is not ready or the call
        // throws.
        if (!isReaderInit()) {
            return "";
        }
        try {
            String tempreture = Reader.RRlib.GetRFIDTempreture();
            log("getReaderTemperature:" + tempreture);
            return tempreture;
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 6B单次盘存  返回UID
     *
     * @return
     */
    @Override
    public Tag6B iso180006BInventorySingle() {
        log("iso180006BInventorySingle()");
        Tag6B tag6B = null;
        if (!isReaderInit()) {
            return tag6B;
        }

        // The 10-byte answer becomes 20 hex characters: characters 0..1 are skipped, characters
        // 2..17 (eight bytes) form the UID, and the last two characters are parsed by
        // StringTool.hexStringToAlgorism as the RSSI. On any nonzero ret the result is null.
        byte[] id = new byte[10];
        int ret = Reader.RRlib.InventorySingle_6B(id);// Inventory
        String uidList = "";
        if (ret == 0) {
            uidList = StringTool.bytes2HexString(id);
            tag6B = new Tag6B();
            tag6B.setUid(uidList.substring(2, 18));
            final String hexRssi = uidList.substring(18);
            int rssi = StringTool.hexStringToAlgorism(hexRssi);
            tag6B.setRssi(rssi);
        }
        log("iso180006BInventory()     iso180006BInventorySingle()  ret == " + ret + "    uidList:" + uidList);
        return tag6B;
    }

    /**
     * 6B盘存  返回UID列表
     */
    @Override
    public ArrayList<Tag6B> iso180006BInventory() {
        log("iso180006BInventory()");
        if (!isReaderInit()) {
            return null;
        }

        // Fixed condition, address, mask and zeroed word data are passed to InventoryMutiple_6B,
        // and number[0] receives the number of tags found.
        byte Condition = 1;
        byte Address = 0;
        byte Mask = 8;
        byte[] Word_data = new byte[8];
        byte[] id = new byte[256];
        int[] number = new int[1];
        int ret = Reader.RRlib.InventoryMutiple_6B(Condition, Address, Mask, Word_data, id, number);
        int count = number[0];
        String uidStr = "";
        if (count > 0) {
            uidStr = StringTool.bytes2HexString(id);
        }
        log("iso180006BInventory()     InventoryMutiple_6B()  ret == " + ret + "   count == " + count + "   uidStr:" + uidStr);
        ArrayList<Tag6B> list = new ArrayList<>();
        // Each tag takes 20 hex characters laid out as in the single inventory: skip two, UID in
        // the next 16, RSSI in the last two. E.g. the third tag spans characters 40..59. With a
        // count of 0 the list comes back empty, whatever ret was.
        for (int i = 0; i < count; i++) {
            String uid = uidStr.substring(i * 20, (i + 1) * 20);
            Tag6B tag6B = new Tag6B();
            tag6B.setUid(uid.substring(2, 18));
            final String hexRssi = uid.substring(18);
            int rssi = StringTool.hexStringToAlgorism(hexRssi);
            tag6B.setRssi(rssi);
            list.add(tag6B);
        }
        return list;
    }

    /**
     * 锁定标签
     *
     * @param strUID      标签UID
     * @param btWordAdd   地址
     * @return
     */
    @Override
    public int iso180006BLockTag(String strUID, int btWordAdd) {
        log("iso180006BLockTag()");
        if (!isReaderInit()) {
            return -1;
        }
        int result = -1;
        try {
            byte[] btAryUID = ConvertUtils.hexStringToBytes(strUID);//strUID uid
            // Up to five attempts, stopping at the first 0, and the last code is returned. An
            // exception during conversion or in the library gives 0xFF.
            for (int m = 0; m < 5; m++) {//最多重试5次
                result = Reader.RRlib.Lock_6B((byte) btWordAdd, btAryUID);
                if (result == 0) {
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result = 0xFF;
        }
        return result;
    }

    /**
     * Returns the CheckLock_6B result code, retrying up to five times in the same way as the lock
     * call.
     */
    @Override
    public int iso180006BQueryLockTag(String strUID, int btWordAdd, int LockState) {
        log("iso180006BQueryLockTag()");
        if (!isReaderInit()) {
            return -1;
        }
        int result = -1;
        byte[] lockstatus = new byte[1];
        try {
            byte[] btAryUID = ConvertUtils.hexStringToBytes(strUID);//strUID uid
            for (int m = 0; m < 5; m++) {//最多重试5次
                result = Reader.RRlib.CheckLock_6B((byte) btWordAdd, btAryUID, lockstatus);
                if (result == 0) {
                    byte lockStatus = lockstatus[0];
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result = 0xFF;
        }
        return result;
    }

    @Override
    public String iso180006BReadTag(String strUID, int btWordAdd, int btWordCnt) {
        log("iso180006BInventory()");
        if (!isReaderInit()) {
            return "";
        }

        String result = "";
        // The buffer holds btWordCnt & 0xFF bytes, and btWordCnt bytes are copied out as hex. A
        // count above 255 makes the copy throw; that is caught and leaves the result "", as does
        // failure on all five attempts.
        byte[] data = new byte[btWordCnt & 0xFF];
        try {
            byte[] btAryUID = ConvertUtils.hexStringToBytes(strUID);//uid
            for (int m = 0; m < 5; m++) {//最多重试5次
                int ret = Reader.RRlib.ReadData_6B((byte) btWordAdd, btAryUID, (byte) btWordCnt, data);
                if (ret == 0) {
                    byte[] newint = new byte[btWordCnt];
                    System.arraycopy(data, 0, newint, 0, btWordCnt);
                    result = StringTool.bytes2HexString(newint);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Retries up to five times, logging each result and stopping at the first 0. An exception
     * during conversion or in the library gives 0xFF.
     */
    @Override
    public int iso180006BWriteTag(String strUID, int btWordAdd, int btWordCnt, String writeData) {

        int result = -1;
        try {
            byte[] btAryUID = ConvertUtils.hexStringToBytes(strUID);//uid
            byte[] btAryBuffer = ConvertUtils.hexStringToBytes(writeData);
            for (int m = 0; m < 5; m++) {//最多重试5次
                result = Reader.RRlib.WriteData_6B((byte) btWordAdd, btAryUID, (byte) btWordCnt, btAryBuffer);
                log("WriteData_6B:" + result);
                if (result == 0) {
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result = 0xFF;
        }
        return result;
    }

    /***********************************************超高频************************************************/

    /**
     * kill
     *
     * @param epc
     * @param password
     * @return
     */
    @Override
    public int killTag(String epc, String password) {
        int iRet = -1;
        if (isReaderInit()) {
            // An empty password returns 0xFF before anything is converted; an empty EPC is still
            // sent.
            if (TextUtils.isEmpty(password)) {
                iRet = 0xFF;
                logError("killTag:  " + iRet + "    isEmpty");
                return iRet;
            }
            try {
                byte[] byEpc = ConvertUtils.hexStringToBytes(epc);
                byte[] byPassword = ConvertUtils.hexStringToBytes(password);
                int length = 0;
                if (byEpc != null) {
                    // The EPC length is passed in 16-bit words as the byte count / 2; e.g. a
                    // 24-character EPC is 12 bytes and gives 6. A null conversion result leaves it
                    // at 0.
                    length = byEpc.length / 2;
                }
                byte[] Errorcode = new byte[1];
                iRet = Reader.RRlib.Kill_G2((byte) length, byEpc, byPassword, Errorcode);
                if (iRet != 0) {
                    logError("killTag:" + iRet + "  " + Errorcode[0]);
                }
                // getErrcodeConverFC rewrites only the 0xFC result using the tag's error byte; any
                // other code passes through unchanged.
                iRet = getErrcodeConverFC(iRet, Errorcode);
            } catch (Throwable e) {
                e.printStackTrace();
                iRet = 0xFF;
            }
        }
        // Also runs when the reader is not ready, with -1, which checkReturnValue ignores.
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * lock
     *
     * @param epc
     * @param strPassWord
     * @param btMemBank
     * @param btLockType
     * @return
     */
    @Override
    public int lockTag(String epc, String strPassWord, int btMemBank, int btLockType) {
        int iRet = -1;
        if (isReaderInit()) {
            try {
                byte[] byEpc = ConvertUtils.hexStringToBytes(epc);
                byte[] btAryPassWord = ConvertUtils.hexStringToBytes(strPassWord);
                int length = 0;
                if (byEpc != null) {
                    // The EPC word count is worked out as in killTag. Errorcode has two bytes
                    // here, but getErrcodeConverFC reads only the first.
                    length = (byte) (byEpc.length / 2);
                }
                byte[] Errorcode = new byte[2];
                iRet = Reader.RRlib.Lock_G2((byte) length, byEpc, (byte) btMemBank, (byte) btLockType, btAryPassWord, Errorcode);
                iRet = getErrcodeConverFC(iRet, Errorcode);
            } catch (Throwable e) {
                e.printStackTrace();
                iRet = 0xFF;
            }
            if (iRet != 0) {
                logError("lockTag:" + iRet);
            }
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 连续写
     * 数据超过128个字符时分包写入
     */
    @Override
    public int writeTag(String epc, String passWord, int btMemBank, int startAddressPar, String writeData) {
        int iRet = -1;
        if (isReaderInit()) {
            // An empty password or empty data returns 0xFF before any check on the address or the
            // length.
            if (TextUtils.isEmpty(passWord) || TextUtils.isEmpty(writeData)) {
                iRet = 0xFF;
                logError("writeTag:  " + iRet + "    isEmpty");
                return iRet;
            }
            // Addresses above 0xFF are refused with 0xFF. A negative address passes this check and
            // is masked below, e.g. -1 becomes 255.
            if (startAddressPar > 0xFF) {
                logError("writeTag   startAdd : " + startAddressPar);
                return 0xFF;
            }
            int btWordAdd = startAddressPar & 0xFF;

            int lenWrite = writeData.length();
            try {
                // Data must be whole 16-bit words of 4 hex characters; WNum is the word count,
                // e.g. 24 characters give 6.
                int cnt = lenWrite % 4;
                int WNum = lenWrite / 4;
                if (cnt != 0) {
                    iRet = 0xFF;
                    logError("writeTag:  " + iRet + "    lenData == " + lenWrite);
                    return iRet;
                }

                // Data longer than 128 hex characters (32 words) is written in 32-word chunks,
                // each 32 words past the previous one, followed by the rest. E.g. 300 characters
                // at address 2: 128 characters at 2, 128 at 34, then 44 at 66.
                if (lenWrite > 128) {
                    int bei = lenWrite / 128;
                    int yu = lenWrite % 128;
                    String spl;

                    for (int i = 0; i < bei; i++) {
                        spl = writeData.substring(i * 128, (i + 1) * 128);
                        int startAdd = btWordAdd + i * (32);
                        // Each chunk gets up to two attempts. The first chunk that still fails
                        // ends the loop and its code is returned, while chunks already written
                        // stay on the tag.
                        for (int k = 0; k < 2; k++) {
                            iRet = Reader.RRlib.WriteData_G2(spl, epc, (byte) btMemBank, startAdd, passWord);
                            if (iRet == 0) {
                                break;
                            } else {
                                log("writeTag:  writeTag " + iRet + "   i == " + i + "     startAdd == " + startAdd + "     spl:" + spl);
                            }
                        }
                        if (iRet != 0) {
                            break;
                        }
                    }

                    // The remainder is skipped when a full chunk failed, and when the length is an
                    // exact multiple of 128.
                    if (iRet == 0 && yu > 0) {//剩余
                        spl = writeData.substring(bei * 128);
                        for (int k = 0; k < 2; k++) {
                            iRet = Reader.RRlib.WriteData_G2(spl, epc, (byte) btMemBank, btWordAdd + bei * (32), passWord);
                            if (iRet == 0) {
                                break;
                            } else {
                                log("writeTag:  WriteData_G2 " + iRet + "   bei == " + bei);
                            }
                        }
                    }
                } else {

                    // For EPCs longer than 60 hex characters (15 words), the tag is picked by a
                    // mask over those first 60 characters instead of the whole EPC: memory 1,
                    // start 8 and length 60 in hex-character units, which maskWriteTag turns into
                    // bit address 32 and 240 bits.
                    if (!TextUtils.isEmpty(epc) && epc.length() > 60) {
                        int startAddress = 8;
                        byte MaskMem = 0x01;
                        byte MaskLen = 60;

                        String epcSelect = epc.substring(0, 60);//15*4

                        iRet = maskWriteTag(WNum, writeData, (byte) btMemBank, btWordAdd, passWord, MaskMem, startAddress, MaskLen, epcSelect);

                    } else {
                        // An EPC of up to 60 characters, or an empty one, goes straight to
                        // WriteData_G2 as hex strings.
                        iRet = Reader.RRlib.WriteData_G2(writeData, epc, (byte) btMemBank, btWordAdd, passWord);
                    }
                }
                if (iRet != 0) {
                    logError("writeTag:" + iRet + "   lenWrite == " + lenWrite);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                logError("writeTag:" + iRet + "   Throwable:" + e.getMessage());
            }
        }
        // After a caught exception, iRet keeps its last value, which is -1 when no write had run.
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 扩展写
     */
    @Override
    public int writeTagExt(String epc, String passWord, int btMemBank, int btWordAdd, String writeData) {
        int iRet = -1;
        if (isReaderInit()) {
            // Empty password or data returns 0xFF. Unlike writeTag, there is no 0xFF cap on the
            // address here, because it is sent in two bytes.
            if (TextUtils.isEmpty(passWord) || TextUtils.isEmpty(writeData)) {
                iRet = 0xFF;
                logError("writeTagExt:  " + iRet + "    isEmpty");
                return iRet;
            }

            int lenWrite = writeData.length();
            try {
                int cnt = lenWrite % 4;
                int lenWriteZi = lenWrite / 4;
                if (cnt != 0) {
                    iRet = 0xFF;
                    logError("writeTag:  " + iRet + "    lenData == " + lenWrite);
                    return iRet;
                }

                // The same over-60-character rule as writeTag, but the mask is built here directly
                // in bits: address 32 as two big-endian bytes and length 60 * 4 = 240, which as a
                // signed byte is -16. The EPC argument becomes -1 and null.
                if (!TextUtils.isEmpty(epc) && epc.length() > 60) {
                    int startAddress = 32;
                    byte[] MaskAdr = new byte[2];
                    MaskAdr[0] = (byte) (startAddress >> 8);
                    MaskAdr[1] = (byte) startAddress;
                    byte MaskMem = 0x01;
                    byte MaskLen = (byte) (60 * 4);

                    String epcSelect = epc.substring(0, 60);//15*4
                    byte[] MaskData = DataTransform.hexStringToBytes(epcSelect);
                    byte[] byEpc = ConvertUtils.hexStringToBytes(epc);

                    byte[] btAryPassWord = ConvertUtils.hexStringToBytes(passWord);
                    int length = 0;
                    if (byEpc != null) {
                        length = (byte) (byEpc.length / 2);
                    }
                    byte[] Errorcode = new byte[1];
                    // WNum is the word count cut to one byte, so 256 words or more wrap; e.g. 1024
                    // characters are 256 words and give WNum 0.
                    byte WNum = (byte) (lenWriteZi & 0xFF);
                    byte[] WordPtr = new byte[2];
                    // The word address goes out as two big-endian bytes; e.g. 300 becomes 0x01,
                    // 0x2C.
                    WordPtr[0] = (byte) (btWordAdd >> 8);
                    WordPtr[1] = (byte) btWordAdd;
                    byte[] wArray = ConvertUtils.hexStringToBytes(writeData);
                    iRet = Reader.RRlib.ExtWriteData_G2(WNum, (byte) -1, null, (byte) btMemBank, WordPtr, wArray, btAryPassWord, MaskMem, MaskAdr, MaskLen, MaskData, Errorcode);
                    logError("writeTagExt()  btWordAdd : " + btWordAdd + "      ret : " + iRet + "       " + Errorcode[0]);
                } else {
                    // Without a mask, the EPC bytes and their word count (bytes / 2) identify the
                    // tag, and every mask field is zero or null.
                    byte[] byEpc = ConvertUtils.hexStringToBytes(epc);
                    byte[] btAryPassWord = ConvertUtils.hexStringToBytes(passWord);
                    int length = 0;
                    if (byEpc != null) {
                        length = (byte) (byEpc.length / 2);
                    }
                    byte[] Errorcode = new byte[1];
                    byte WNum = (byte) (lenWriteZi & 0xFF);
                    byte[] WordPtr = new byte[2];
                    WordPtr[0] = (byte) (btWordAdd >> 8);
                    WordPtr[1] = (byte) btWordAdd;

                    byte[] wArray = ConvertUtils.hexStringToBytes(writeData);

                    iRet = Reader.RRlib.ExtWriteData_G2(WNum, (byte) length, byEpc, (byte) btMemBank, WordPtr, wArray, btAryPassWord, (byte) 0x00, null, (byte) 0x00, null, Errorcode);
                    if (iRet != 0) {
                        logError("writeTagExt()  btWordAdd : " + btWordAdd + "      ret : " + iRet + "       " + Errorcode[0]);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                logError("writeTagExt:" + iRet + "   Throwable:" + e.getMessage());
            }
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 连续读
     * 超过32个字时分包读取
     */
    @Override
    public TagResult readTag(String epc, int btMemBank, int startAddressPar, int btWordCnt, String strPassword) {
        TagResult tagResult = new TagResult();

        log("readTag：  btMemBank:" + btMemBank + ", btWordAdd:" + startAddressPar + ", epc:" + epc + ", btWordCnt:" + btWordCnt);
        // When the reader is not ready, the fresh TagResult comes back with its default code, and
        // checkReturnValue sees that same code.
        if (!isReaderInit()) {
            checkReturnValue(tagResult.code);
            return tagResult;
        }
        // Addresses above 0xFF are refused as in writeTag, because ReadData_G2 takes the word
        // address as one byte.
        if (startAddressPar > 0xFF) {
            logError("readTag startAdd : " + startAddressPar);
            tagResult.code = 0xFF;
            return tagResult;
        }
        int btWordAdd = startAddressPar & 0xFF;
        byte Num = (byte) (btWordCnt & 0xFF);

        int lenEpc = 0;

        byte[] byteEpc = new byte[0];
        // lenEpc counts 16-bit words from the hex length, e.g. 24 characters give 6. An empty EPC
        // sends length 0 and an empty array.
        if (!TextUtils.isEmpty(epc)) {
            lenEpc = epc.length() / 4;
            byteEpc = ConvertUtils.hexStringToBytes(epc);
        }

        try {
            byte[] btAryPassWord = ConvertUtils.hexStringToBytes(strPassword);
            // Up to 32 words are read in one call. Larger counts are read in 32-word pieces plus a
            // remainder, each with two attempts, and the hex text is joined in order.
            if (btWordCnt <= 32) {
                // Long EPCs are handled by maskReadTag, which builds its own result and has
                // already passed its code to checkReturnValue.
                if (!TextUtils.isEmpty(epc) && epc.length() > 60) {
                    int startAddress = 8;
                    byte MaskMem = 0x01;
                    byte MaskLen = 60;

                    String epcSelect = epc.substring(0, 60);//15*4
                    tagResult = maskReadTag(btMemBank, btWordAdd, btWordCnt, strPassword, MaskMem, startAddress, MaskLen, epcSelect);
                    if (tagResult.code != 0) {
                        logError("readTag:  " + tagResult.code);
                    }
                    return tagResult;
                } else {
                    byte[] Errorcode = new byte[1];
                    byte Num1 = (byte) (btWordCnt & 0xFF);
                    // Two bytes per word. The count cast to a byte is unchanged here, because this
                    // branch only sees counts of 32 or less.
                    byte[] Data = new byte[Num1 * 2];
                    int ret = Reader.RRlib.ReadData_G2((byte) lenEpc, byteEpc, (byte) btMemBank, (byte) btWordAdd, Num1, btAryPassWord, (byte) 0x00, null, (byte) 0x00, null, Data, Errorcode);
                    if (ret != 0) {
                        logError("readTag:   " + ret);
                    }
                    if (ret == 0) {
                        String StrData = ConvertUtils.bytesToHexString(Data, 0, Data.length);
                        tagResult.setCode(0);
                        tagResult.data = StrData;
                    } else {
                        // On failure no data is set and the code is the converted library result.
                        ret = getErrcodeConverFC(ret, Errorcode);
                        tagResult.setCode(ret);
                    }
                }
            } else {
                int ret = -1;
                // E.g. 70 words from address 4: 32 words at 4, 32 at 36, then 6 at 68, which on
                // success gives 280 hex characters.
                int bei = btWordCnt / 32;
                int yu = btWordCnt % 32;
                String readStr;
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < bei; i++) {
                    readStr = null;
                    byte[] Errorcode = new byte[1];
                    int startAdd = btWordAdd + i * (32);
                    for (int k = 0; k < 2; k++) {
                        byte[] Data = new byte[32 * 2];
                        ret = Reader.RRlib.ReadData_G2((byte) lenEpc, byteEpc, (byte) btMemBank, (byte) startAdd, (byte) 32, btAryPassWord, (byte) 0x00, null, (byte) 0x00, null, Data, Errorcode);
                        if (ret == 0) {
                            String StrData = ConvertUtils.bytesToHexString(Data, 0, Data.length);
                            stringBuilder.append(StrData);
                            break;
                        } else {
                            if (ret != 0) {
                                logError("readTag:      i == " + i + "     startAdd == " + startAdd + "     readStr:" + readStr);
                            }
                        }
                    }
                    // The first piece that fails both attempts ends the read: data already
                    // gathered is thrown away and only the converted error code is returned.
                    if (ret != 0) {
                        ret = getErrcodeConverFC(ret, Errorcode);
                        tagResult.setCode(ret);
                        checkReturnValue(ret);
                        return tagResult;
                    }
                }

                if (yu > 0) {//剩余
                    byte[] Errorcode = new byte[1];
                    for (int k = 0; k < 2; k++) {
                        byte[] Data = new byte[yu * 2];
                        int startAdd = btWordAdd + bei * (32);
                        ret = Reader.RRlib.ReadData_G2((byte) lenEpc, byteEpc, (byte) btMemBank, (byte) startAdd, (byte) yu, btAryPassWord, (byte) 0x00, null, (byte) 0x00, null, Data, Errorcode);
                        if (ret == 0) {
                            String StrData = ConvertUtils.bytesToHexString(Data, 0, Data.length);
                            stringBuilder.append(StrData);
                            break;
                        } else {
                            logError("readTag:  ReadData_G2    yu == " + yu + "  ret : " + ret);
                        }
                    }
                    // A failed remainder likewise returns only the error code, without the pieces
                    // already read.
                    if (ret != 0) {
                        ret = getErrcodeConverFC(ret, Errorcode);
                        tagResult.setCode(ret);
                        return tagResult;
                    }
                }
                // The code is set to 0 only after every piece has succeeded.
                String strData = stringBuilder.toString();
                tagResult.setCode(0);
                tagResult.data = strData;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            logError("readTag:   Throwable:" + e.getMessage());
        }

        checkReturnValue(tagResult.code);
        return tagResult;
    }

    /**
     * 扩展读
     */
    @Override
    public TagResult readTagExt(String epc, int btMemBank, int btWordAdd, int btWordCnt, String strPassword) {
        TagResult tagResult = new TagResult();
        log("readTagExt：  btMemBank:" + btMemBank + ", btWordAdd:" + btWordAdd + ", epc:" + epc + ", btWordCnt:" + btWordCnt);
        // When the reader is not ready, the default TagResult code is both checked and returned.
        if (!isReaderInit()) {
            checkReturnValue(tagResult.code);
            return tagResult;
        }

        // The EPC word count is the byte count / 2, used only on the short-EPC path.
        byte[] byEpc = ConvertUtils.hexStringToBytes(epc);
        byte[] btAryPassWord = ConvertUtils.hexStringToBytes(strPassword);
        int length = 0;
        if (byEpc != null) {
            length = (byte) (byEpc.length / 2);
        }
        try {
            // The same over-60-character mask as writeTagExt: memory 1, bit address 32 in two
            // big-endian bytes, 240 bits, with the EPC passed as -1 and null.
            if (!TextUtils.isEmpty(epc) && epc.length() > 60) {
                int startAddress = 32;
                byte[] MaskAdr = new byte[2];
                MaskAdr[0] = (byte) (startAddress >> 8);
                MaskAdr[1] = (byte) startAddress;
                byte MaskMem = 0x01;
                byte MaskLen = (byte) (60 * 4);

                String epcSelect = epc.substring(0, 60);//15*4
                byte[] MaskData = DataTransform.hexStringToBytes(epcSelect);

                int ret;

                byte[] Errorcode = new byte[1];
                byte Num = (byte) (btWordCnt & 0xFF);
                byte[] Data = new byte[Num * 2];
                byte[] WordPtr = new byte[2];
                // The word address goes out as two big-endian bytes, so addresses above 255 reach
                // the reader intact.
                WordPtr[0] = (byte) (btWordAdd >> 8);
                WordPtr[1] = (byte) btWordAdd;
                ret = Reader.RRlib.ExtReadData_G2((byte) -1, null, (byte) btMemBank, WordPtr, Num, btAryPassWord, MaskMem, MaskAdr, MaskLen, MaskData, Data, Errorcode);
                if (ret != 0) {
                    // A failed read leaves data unset and stores the error code after the 0xFC
                    // conversion.
                    ret = getErrcodeConverFC(ret, Errorcode);
                    tagResult.setCode(ret);
                } else {
                    String StrData = ByteUtil.bytes2HexString(Data);
                    tagResult.setCode(0);
                    tagResult.data = StrData;
                }
                if (ret != 0) {
                    logError("readTagExt     ret : " + ret + "   " + Errorcode[0]);
                }
            } else {
                int ret;

                byte[] Errorcode = new byte[1];
                byte Num = (byte) (btWordCnt & 0xFF);
                byte[] Data = new byte[Num * 2];
                byte[] WordPtr = new byte[2];
                WordPtr[0] = (byte) (btWordAdd >> 8);
                WordPtr[1] = (byte) btWordAdd;
                // Without a mask, the EPC and its word count select the tag, and the mask fields
                // are zero or null.
                ret = Reader.RRlib.ExtReadData_G2((byte) length, byEpc, (byte) btMemBank, WordPtr, Num, btAryPassWord, (byte) 0x00, null, (byte) 0x00, null, Data, Errorcode);
                if (ret != 0) {
                    ret = getErrcodeConverFC(ret, Errorcode);
                    tagResult.setCode(ret);
                } else {
                    String StrData = ByteUtil.bytes2HexString(Data);
                    tagResult.setCode(0);
                    tagResult.data = StrData;
                }
                if (ret != 0) {
                    logError("readTagExt     ret : " + ret + "   " + Errorcode[0]);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            log("readTagExt:   Throwable:" + e.getMessage());
        }
        checkReturnValue(tagResult.code);
        return tagResult;
    }

    /**
     * 设置频率区域
     *
     * @param btRegion
     * @param btStartRegion
     * @param btEndRegion
     * @return
     */
    @Override
    public int setFrequencyRegion(int btRegion, int btStartRegion, int btEndRegion) {
        int iRet = -1;
        if (isReaderInit()) {
            log("setFrequencyRegion btRegion:" + btRegion + ", btStartRegion:" + btStartRegion + ", btEndRegion:" + btEndRegion);
            try {
                // SetRegion takes the end before the start, so the last two arguments are swapped
                // relative to this method's parameter order.
                iRet = Reader.RRlib.SetRegion((byte) btRegion, (byte) btEndRegion, (byte) btStartRegion);
                if (iRet != 0) {
                    logError("setFrequencyRegion:" + iRet);
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 读取频率区域
     *
     * @return
     */

    @Override
    public RfidDate getFrequencyRegion() {
        RfidDate rfidDate = null;

        int iRet = -1;
        if (isReaderInit()) {

            try {
                // 读取读写器配置信息  1:int Version 2:int Power 3:int band 4:int MaxFre 5:int MinFre
                byte Version[] = new byte[2];
                byte Power[] = new byte[1];
                byte band[] = new byte[1];
                byte MaxFre[] = new byte[1];
                byte MinFre[] = new byte[1];
                // One GetReaderInformation call supplies the region index, the band limits, the
                // version and the power.
                iRet = Reader.RRlib.GetReaderInformation(Version, Power, band, MaxFre, MinFre);
                if (iRet == 0) {
                    rfidDate = new RfidDate();
                    int brandIndex = band[0];
                    log("getFrequencyRegion  brandIndex : " + brandIndex);
                    rfidDate.setbtRegion((byte) brandIndex);
                    // The work antenna is always reported as 0xAA.
                    rfidDate.setbtWorkAntenna((byte) 0xAA);
                    rfidDate.setbtFrequencyStart(MinFre[0]);
                    rfidDate.setbtFrequencyEnd(MaxFre[0]);
                    log("getFrequencyRegion  MinFre : " + MinFre[0]);

                    // Unlike getFirmwareVersion, these version bytes are neither masked nor
                    // padded, so bytes 1 and 5 give "1.5" here.
                    String hvn = String.valueOf(Version[0]);
                    hvn.length();
                    String lvn = String.valueOf(Version[1]);
                    lvn.length();
                    rfidDate.setVersion(hvn + '.' + lvn);
                    log("getFrequencyRegion  Version : " + rfidDate.getVersion());
                    rfidDate.setPower(Power[0]);
                    log("getFrequencyRegion  Power[0] : " + Power[0]);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // rfidDate stays null on any failure or exception, so callers have to check for null.
        if (iRet != 0) {
            logError("getFrequencyRegion  " + iRet);
        }
        checkReturnValue(iRet);
        return rfidDate;
    }

    @Override
    public int getSupportMaxOutputPower() {

        // No isReaderInit check: the result depends only on whatever Reader.mReaderType currently
        // holds.
        return DevType.getModuleMaxPower(Reader.mReaderType);
    }

    /**
     * 设置查询模式
     */
    @Override
    public int setQueryMemoryBank(QueryMemBank mode, int startAddress, int readLen) {
        if (!isReaderInit()) {
            return -1;
        }

        // Each QueryMemBank maps to an IvtType: 0 for EPC, 2 for FASTTID, and 1 for the mixed
        // modes, where Memory picks the bank (0 reserved, 1 EPC, 2 TID, 3 user) and WordPtr and
        // Length come from the arguments. getQueryMemoryBank reverses this mapping.
        ReaderParameter parameter = Reader.RRlib.GetInventoryPatameter();
        if (mode == QueryMemBank.EPC) {
            log("setQueryMode()  查询EPC");
            parameter.IvtType = 0x00;
        } else if (mode == QueryMemBank.EPC_TID) {
            log("setQueryMode()  混合查询TID");
            parameter.IvtType = 0x01;
            parameter.Memory = 0x02;
            parameter.WordPtr = startAddress;
            parameter.Length = readLen;
        } else if (mode == QueryMemBank.EPC_USER) {
            parameter.IvtType = 0x01;
            parameter.Memory = 0x03;
            parameter.WordPtr = startAddress;
            parameter.Length = readLen;
        } else if (mode == QueryMemBank.EPC_RESERVED) {
            parameter.IvtType = 0x01;
            parameter.Memory = 0x00;
            parameter.WordPtr = startAddress;
            parameter.Length = readLen;
        } else if (mode == QueryMemBank.EPC_EPC) {
            parameter.IvtType = 0x01;
            parameter.Memory = 0x01;
            parameter.WordPtr = startAddress;
            parameter.Length = readLen;
        } else if (mode == QueryMemBank.FASTTID) {
            log("setQueryMode()  查询EPC");
            parameter.IvtType = 0x02;
        }

        InventorySceneMode sceneMode = getCurrentInvMode();
        // In FASTEST_READ and BALANCED_PERFORMANCE, mixed reads keep a session of 0..3 and swap
        // anything above 3 for SESSION.S1, while EPC-only and FASTTID reads get session 0xFD.
        // Other scene modes leave the session as it is.
        if (sceneMode == InventorySceneMode.FASTEST_READ || sceneMode == InventorySceneMode.BALANCED_PERFORMANCE) {//快速或均衡模式下按盘点类型调整session
            if (parameter.IvtType == 0x01) {
                if (parameter.Session > 3) {
                    parameter.Session = SESSION.S1;
                }
            } else {
                parameter.Session = 0xFD;
            }
        }
        // The saved values are what setDefInvMemBank reapplies after the first connect. A null
        // mode matches no branch, writes the unchanged parameters and then throws at
        // mode.ordinal().
        Reader.RRlib.SetInventoryPatameter(parameter);
        SharedPreferencesUtils.putInt(mContext, SPKey.INVENTORY_MEM_BANK, mode.ordinal());
        SharedPreferencesUtils.putInt(mContext, SPKey.INVENTORY_MEM_BANK_STARTADDRESS, startAddress);
        SharedPreferencesUtils.putInt(mContext, SPKey.INVENTORY_MEM_BANK_LENGTH, readLen);
        return 0;
    }

    /**
     * 查询模式
     */
    @Override
    public QueryMemBank getQueryMemoryBank() {
        log("getQueryMode");
        QueryMemBank queryMemBank = null;
        // There is no readiness check, so Reader.RRlib must already exist when this is called.
        ReaderParameter parameter = Reader.RRlib.GetInventoryPatameter();
        if (parameter.IvtType == 0) {
            queryMemBank = QueryMemBank.EPC;
        } else if (parameter.IvtType == 1) {
            if (parameter.Memory == 1) {
                queryMemBank = QueryMemBank.EPC_EPC;
                // QueryMemBank values are enum constants, so setting the address and the length
                // changes state shared by every holder of that constant.
                queryMemBank.setStartAddress(parameter.WordPtr);
                queryMemBank.setReadLength(parameter.Length);
            } else if (parameter.Memory == 2) {
                queryMemBank = QueryMemBank.EPC_TID;
                queryMemBank.setStartAddress(parameter.WordPtr);
                queryMemBank.setReadLength(parameter.Length);
            } else if (parameter.Memory == 3) {
                queryMemBank = QueryMemBank.EPC_USER;
                queryMemBank.setStartAddress(parameter.WordPtr);
                queryMemBank.setReadLength(parameter.Length);
            } else if (parameter.Memory == 0) {
                queryMemBank = QueryMemBank.EPC_RESERVED;
                queryMemBank.setStartAddress(parameter.WordPtr);
                queryMemBank.setReadLength(parameter.Length);
            }
        } else if (parameter.IvtType == 2) {
            queryMemBank = QueryMemBank.FASTTID;
        }
        // null is returned for any IvtType or Memory value outside the mapping above.
        return queryMemBank;
    }

    /**
     * 读取模块类型
     */
    @Override
    public int GetReaderType() {
        if (!isReaderInit()) {
            return -1;
        }
        // Caches the type globally; connectSerialPort queries it only while the cache still holds
        // -1.
        Reader.mReaderType = Reader.RRlib.GetReaderType();
        return Reader.mReaderType;
    }

    /**
     * 设置输出功率
     *
     * @param btOutputPower 输出功率
     * @return 返回值0时成功
     */
    @Override
    public int setOutputPower(int btOutputPower) {
        if (isReaderInit()) {
            // The valid range is 0 to HardwareTool.getPowerLimit(); values outside it return 0xFF
            // without any reader call.
            int maxPower = HardwareTool.getPowerLimit();
            if (btOutputPower < 0 || btOutputPower > maxPower) {
                log("setOutputPower    255      " + btOutputPower + "           " + maxPower);
                return 0xFF;
            }
            // When DevType.isPDASystemEN() holds, values above 30 are refused even if the hardware
            // limit is higher.
            if (DevType.isPDASystemEN() && btOutputPower > 30) {
                return 0xFF;
            }

            int iRet;
            // Power goes out plain when HardwareTool.getWritePowerHardware() is true, and
            // otherwise with bit 0x80 set; e.g. 26 (0x1A) is sent as 0x9A.
            if (HardwareTool.getWritePowerHardware()) {
                iRet = Reader.RRlib.SetRfPower((byte) btOutputPower);
            } else {
                iRet = Reader.RRlib.SetRfPower((byte) (btOutputPower | 0x80));
            }
            // The inventory parameters and SPKey.POWER are updated only after the reader accepts
            // the value, so the power that stopToRestoreParameters restores is one the reader has
            // taken.
            if (iRet == 0) {
                ReaderParameter readerParameter = Reader.RRlib.GetInventoryPatameter();
                readerParameter.Power = btOutputPower;
                Reader.RRlib.SetInventoryPatameter(readerParameter);
                SharedPreferencesUtils.putInt(mContext, SPKey.POWER, btOutputPower);
            }
            if (iRet != 0) {
                logError("setOutputPower:" + btOutputPower + ", iRet:" + iRet + "     " + HardwareTool.getWritePowerHardware());
            }
            checkReturnValue(iRet);
            return iRet;
        } else {
            return -1;
        }
    }

    /**
     * 获取读取器的输出功率
     */
    @Override
    public int getOutputPower() {
        int power = -1;
        if (isReaderInit()) {
            // 读取读写器配置信息  //  1:int Version 2:int Power 3:int band 4:int MaxFre 5:int MinFre
            byte Version[] = new byte[2];
            byte PowerArr[] = new byte[1];
            byte band[] = new byte[1];
            byte MaxFre[] = new byte[1];
            byte MinFre[] = new byte[1];
            // Success returns the power byte. Failure returns the library code when it is negative
            // and -1 otherwise, so failures are always negative.
            int iRet = Reader.RRlib.GetReaderInformation(Version, PowerArr, band, MaxFre, MinFre);
            if (iRet == 0) {
                return PowerArr[0];
            }
            logError("getOutputPower  iRet : " + iRet);
            checkReturnValue(iRet);
            if (iRet < 0) {
                return iRet;
            } else {
                return -1;
            }
        }
        return power;
    }

    @Override
    public void registerCallback(IRfidCallback cb, int key) {
        // The key is ignored. A null cb changes nothing; any other cb replaces the listener and
        // clears the DataCallback, so tags go to this one only.
        if (null != cb) {
            mIRfidCallback = cb;
            mDataCallback = null;
        }
    }

    @Override
    public void addDataCallback(DataCallback cb) {
        // Replaces the DataCallback and clears the IRfidCallback; a null cb changes nothing.
        if (null != cb) {
            mDataCallback = cb;
            mIRfidCallback = null;
        }
    }

    @Override
    public void unregisterCallback(IRfidCallback cb, int key) {
        try {
            // Clears the listener only when the same object is passed in; a DataCallback set by
            // addDataCallback is not removed here.
            if (null != cb && (mIRfidCallback == cb)) {
                mIRfidCallback = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getModule() {
        return "royalRay";
    }

    /**
     * Verbose log through LogUtils, silenced when isDebug is false.
     */
    private void log(String message) {
        if (isDebug) {
            LogUtils.v(TAG, message);
        }
    }


    /**
     * Always logs at debug level through android.util.Log, whatever isDebug holds.
     */
    private void logError(String message) {
        Log.d(TAG, message);
    }

    /**
     * 写EPC
     *
     * @param epc
     * @param password
     * @return
     */
    @Override
    public int writeEpcString(String epc, String password) {

        if (!isReaderInit()) {
            return -1;
        }

        // Strings are passed straight through; unlike writeEpc, there is no length check and no
        // error-code conversion.
        int iRet = Reader.RRlib.WriteEPC_G2(epc, password);// 写EPC

        if (iRet != 0) {
            logError("writeEpcString:" + iRet);
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 写EPC
     *
     * @param epc
     * @param btAryPassWord
     * @return
     */
    @Override
    public int writeEpc(String epc, String btAryPassWord) {
        int iRet = -1;
        if (isReaderInit()) {
            if (TextUtils.isEmpty(epc)) {
                iRet = 0xFF;
                logError("writeEpc:  " + iRet + "    isEmpty");
                return iRet;
            }
            // The EPC must be whole 16-bit words; the word count sent is the length / 4, e.g. 24
            // characters give 6.
            int lenWrite = epc.length();
            int cnt = lenWrite % 4;
            if (cnt != 0) {
                iRet = 0xFF;
                logError("writeEpc:  " + iRet + "    lenData == " + lenWrite);
                return iRet;
            }
            try {
                byte[] Errorcode = new byte[1];
                iRet = Reader.RRlib.WriteEPC_G2((byte) (epc.length() / 4), ConvertUtils.hexStringToBytes(epc), ConvertUtils.hexStringToBytes(btAryPassWord), Errorcode);
                if (iRet != 0) {
                    logError("writeEpc: " + iRet + "  " + Errorcode[0]);
                }
                iRet = getErrcodeConverFC(iRet, Errorcode);
            } catch (Throwable e) {
                e.printStackTrace();
                iRet = 0xFF;
            }
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 通过TID写标签，数据超过128个字符时分包写入
     *
     * @param TIDStr   标签TID
     * @param Mem      标签区域
     * @param WordPtr
     * @param Password
     * @param writeData
     * @return
     */
    @Override
    public int writeTagByTid(String TIDStr, int Mem, int WordPtr, String Password, String writeData) {

        int iRet = -1;
        if (isReaderInit()) {
            // TID, password and data must all be non-empty, and the data must be whole words, or
            // the method returns 0xFF.
            if (TextUtils.isEmpty(TIDStr) || TextUtils.isEmpty(Password) || TextUtils.isEmpty(writeData)) {
                return 0xFF;
            }
            int lenWrite = writeData.length();
            if (lenWrite % 4 != 0) {
                iRet = 0xFF;
                logError("writeTagByTid:  " + iRet + "    lenData == " + lenWrite);
                return iRet;
            }
            byte[] byPassword = ConvertUtils.hexStringToBytes(Password);
            String spl;
            // The same 128-character chunking as writeTag, with two attempts per chunk and the
            // address moving on by 32 per chunk. Each address is cast to one byte, so only its low
            // 8 bits are sent, e.g. 272 goes out as 16.
            if (lenWrite > 128) {
                int bei = lenWrite / 128;
                int yu = lenWrite % 128;
                for (int i = 0; i < bei; i++) {
                    spl = writeData.substring(i * 128, (i + 1) * 128);
                    int startAdd = i * (32) + WordPtr;
                    for (int k = 0; k < 2; k++) {
                        iRet = Reader.RRlib.WriteDataByTID(TIDStr, (byte) Mem, (byte) startAdd, byPassword, spl);
                        if (iRet == 0) {
                            break;
                        } else {
                            logError("writeTagByTid:  " + iRet + "   i == " + i + "     startAdd == " + startAdd + "     spl:" + spl);
                        }
                    }
                    if (iRet != 0) {
                        break;
                    }
                }
                // The remainder is written only if every full chunk succeeded and there is
                // something left over.
                if (iRet == 0 && yu > 0) {//剩余
                    spl = writeData.substring(bei * 128);
                    for (int k = 0; k < 2; k++) {
                        iRet = Reader.RRlib.WriteDataByTID(TIDStr, (byte) Mem, (byte) (WordPtr + bei * (32)), byPassword, spl);
                        if (iRet == 0) {
                            break;
                        } else {
                            logError("writeTagByTid:   " + iRet + "   bei == " + bei);
                        }
                    }
                }
            } else {
                // Short data is written in one call, with no retry.
                iRet = Reader.RRlib.WriteDataByTID(TIDStr, (byte) Mem, (byte) WordPtr, byPassword, writeData);
            }
            if (iRet != 0) {
                logError("writeTagByTid:" + iRet + "   lenWrite == " + lenWrite);
            }
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 设置盘存间隔时间
     *
     * @param interval
     * @return
     */
    @Override
    public int setScanInterval(int interval) {
        if (isReaderInit()) {
            // Negative intervals return 0xFF, 0 is accepted, and nothing is saved to preferences.
            if (interval < 0) {
                return 0xFF;
            }
            ReaderParameter readerParameter = Reader.RRlib.GetInventoryPatameter();
            readerParameter.Interval = interval;
            Reader.RRlib.SetInventoryPatameter(readerParameter);
            return 0;
        }
        return -1;
    }

    /**
     * 读取盘存间隔时间
     *
     * @return
     */
    @Override
    public int getScanInterval() {
        if (isReaderInit()) {
            ReaderParameter readerParameter = Reader.RRlib.GetInventoryPatameter();
            // Returns the interval held in the library's parameter block, not a value read from
            // the reader.
            return readerParameter.Interval;
        }
        return -1;
    }

    /**
     * 开启连续盘存
     *
     * @return
     */
    @Override
    public int startRead() {
        long l = System.currentTimeMillis();
        if (!isReaderInit()) {
            return -1;
        }
        int ret = -1;
        // The same start path as startInventory, but it keeps the current session and does not
        // check inventorying, so calling it during an inventory issues StartRead again.
        clearData();
        if (Reader.RRlib != null) {
            RRConfig.getInstance().clearInventoryChangeConfig();
            ret = startScanWithMode();
            if (ret == 0) {
                inventorying = true;
            }
            l = System.currentTimeMillis();
        }
        return ret;
    }

    /**
     * 快速盘存一次
     *
     * @return
     */
    @Override
    public int scanRfid() {
        if (!isReaderInit()) {
            return -1;
        }
        clearData();
        log("ScanRfid() ");
        if (Reader.RRlib != null) {
            mRssiLimit = SharedPreferencesUtils.getInt(mContext, SPKey.RSSI, 0);
            // Switches to target AB and scan time 5 for the single ScanRfid call, then restores
            // the earlier scan time and the target saved as SPKey.TARGET (2 when none is saved),
            // not the target active before the call.
            ReaderParameter readerParameter = Reader.RRlib.GetInventoryPatameter();
            int scanTime = readerParameter.ScanTime;
            readerParameter.Target = (byte) Target.TARGET_AB;//AB
            readerParameter.ScanTime = 0x05;
            Reader.RRlib.SetInventoryPatameter(readerParameter);
            long l = System.currentTimeMillis();
            Reader.RRlib.ScanRfid();
            readerParameter.ScanTime = scanTime;
            readerParameter.Target = (byte) SharedPreferencesUtils.getInt(mContext, SPKey.TARGET, 2);
            Reader.RRlib.SetInventoryPatameter(readerParameter);
        }
        // Returns 0 once the reader is ready; the ScanRfid result is not checked.
        return 0;
    }

    @Override
    public int setInventoryParameter(RfidParameter rfidParameter) {
        if (!isReaderInit()) {
            return -1;
        }
        ReaderParameter readerParameter = Reader.RRlib.GetInventoryPatameter();
        // A value of -100 in an int field, or null in an array field, keeps the reader's current
        // value, and the password is copied unless it equals the fixed default string compared
        // below. A null Password in rfidParameter throws at equals.
        if (rfidParameter.IvtType != -100) {
            readerParameter.IvtType = rfidParameter.IvtType;
        }
        if (rfidParameter.Interval != -100) {
            readerParameter.Interval = rfidParameter.Interval;
        }
        if (rfidParameter.Length != -100) {
            readerParameter.Length = rfidParameter.Length;
        }
        if (rfidParameter.MaskLen != -100) {
            readerParameter.MaskLen = rfidParameter.MaskLen;
        }
        if (rfidParameter.MaskMem != -100) {
            readerParameter.MaskMem = rfidParameter.MaskMem;
        }
        if (rfidParameter.Memory != -100) {
            readerParameter.Memory = rfidParameter.Memory;
        }
        if (!rfidParameter.Password.equals("00000000")) {
            readerParameter.Password = rfidParameter.Password;
        }
        if (rfidParameter.QValue != -100) {
            readerParameter.QValue = rfidParameter.QValue;
        }
        if (rfidParameter.ScanTime != -100) {
            readerParameter.ScanTime = rfidParameter.ScanTime;
        }
        if (rfidParameter.Session != -100) {
            readerParameter.Session = rfidParameter.Session;
        }
        if (rfidParameter.WordPtr != -100) {
            readerParameter.WordPtr = rfidParameter.WordPtr;
        }
        if (rfidParameter.MaskAdr != null) {
            readerParameter.MaskAdr = rfidParameter.MaskAdr;
        }
        if (rfidParameter.MaskData != null) {
            readerParameter.MaskData = rfidParameter.MaskData;
        }
        if (rfidParameter.dwellTime != -100) {
            readerParameter.dwellTime = rfidParameter.dwellTime;
        }
        if (rfidParameter.Profile != -100) {
            readerParameter.Profile = rfidParameter.Profile;
        }
        if (rfidParameter.Target != -100) {
            readerParameter.Target = (byte) rfidParameter.Target;
        }
        // The whole block is written back in one call, so fields left at -100 keep their earlier
        // values.
        Reader.RRlib.SetInventoryPatameter(readerParameter);
        return 0;
    }

    @Override
    public RfidParameter getInventoryParameter() {
        if (!isReaderInit()) {
            return null;
        }
        ReaderParameter readerParameter = Reader.RRlib.GetInventoryPatameter();
        if (readerParameter != null) {
            RfidParameter rfidParameter = new RfidParameter();
            rfidParameter.MaskData = readerParameter.MaskData;
            rfidParameter.WordPtr = readerParameter.WordPtr;
            rfidParameter.Session = readerParameter.Session;
            // Sessions 0xFB..0xFF are reported to the caller as 1, while the reader keeps the
            // stored value; getInventoryWithSession maps them the same way.
            if (0xFB <= rfidParameter.Session && rfidParameter.Session <= 0xff) {
                Log.v("auto", rfidParameter.Session + "(s)");
                rfidParameter.Session = 1;
            }
            rfidParameter.MaskAdr = readerParameter.MaskAdr;
            rfidParameter.ScanTime = readerParameter.ScanTime;
            rfidParameter.QValue = readerParameter.QValue;
            rfidParameter.Password = readerParameter.Password;
            rfidParameter.Memory = readerParameter.Memory;
            rfidParameter.MaskMem = readerParameter.MaskMem;
            rfidParameter.MaskLen = readerParameter.MaskLen;
            rfidParameter.ComAddr = readerParameter.ComAddr;
            rfidParameter.Length = readerParameter.Length;
            rfidParameter.Interval = readerParameter.Interval;
            log("Interval --> " + readerParameter.Interval);
            rfidParameter.IvtType = readerParameter.IvtType;
            rfidParameter.Antenna = readerParameter.Antenna;
            rfidParameter.dwellTime = readerParameter.dwellTime;
            rfidParameter.Target = readerParameter.Target;
            rfidParameter.Profile = readerParameter.Profile;
            return rfidParameter;
        }

        return null;
    }

    /**
     * 获取设备ID
     */
    @Override
    public String getDeviceId() {
        if (isReaderInit()) {
            return Reader.RRlib.GetDeviceID();
        }
        return "";
    }

    @Override
    public int setCustomRegion(int flags, int band, int FreSpace, int FreNum, int StartFre) {
        if (!isReaderInit()) {
            return -1;
        }
        Log.i(TAG, "setCustomRegion flags:" + flags + "  band:" + band + " FreSpace:" + FreSpace
                + "  FreNum:" + FreNum + "  StartFre:" + StartFre);
        try {
            // Refuses non-positive start, count or spacing, and more than 60 channels, with 0xFF.
            if (StartFre <= 0 || FreNum <= 0 || FreSpace <= 0 || FreNum > 60) {
                logError("setCustomRegion:  parameters is invalid");
                return 0xFF;
            }

            // Spacing is converted into hardware steps of 125 for chip types 3, 5, 7 and 9, and
            // 100 for others. E.g. 500 becomes 4 on a type 3 chip and 5 on others, while 250 is
            // refused on others. Spacing 1 with count 1 skips the conversion.
            if (FreSpace != 1 || FreNum != 1) {
                if (Reader.EX10ChipType == 3 || Reader.EX10ChipType == 5 || Reader.EX10ChipType == 7 || Reader.EX10ChipType == 9) {
                    if (FreSpace % 125 != 0) {
                        logError("setCustomRegion The parameter needs to be an integer multiple of 125");
                        return 0xFF;
                    } else {
                        FreSpace = FreSpace / 125;
                    }
                } else {
                    if (FreSpace % 100 != 0) {
                        logError("setCustomRegion The parameter needs to be an integer multiple of 100");
                        return 0xFF;
                    } else {
                        FreSpace = FreSpace / 100;
                    }
                }
            }

            int iRet = Reader.RRlib.SetCustomRegion((byte) flags, band, FreSpace, FreNum, StartFre);
            checkReturnValue(iRet);
            return iRet;
        } catch (Throwable e) {
            e.printStackTrace();
            return 0xFF;
        }
    }

    @Override
    public CustomRegionBean getCustomRegion() {
        if (!isReaderInit()) {
            return null;
        }

        try {
            CustomRegionBean customRegion = new CustomRegionBean();
            // The bean's one-element arrays receive the values in place.
            int ret = Reader.RRlib.GetCustomRegion(customRegion.band, customRegion.FreSpace, customRegion.FreNum, customRegion.StartFre);

            if (ret != 0) {
                logError("getCustomRegion fail:" + ret);
                checkReturnValue(ret);
                return null;
            }
            log("getCustomRegion parameters:" + customRegion.FreSpace[0] + " " + customRegion.FreNum[0] + " " + customRegion.StartFre[0]);

            // The reverse of setCustomRegion: spacing is multiplied back by 125 or 100 by chip
            // type, except in the spacing 1, count 1 case, which is returned as read.
            if (customRegion.FreNum[0] == 1 && customRegion.FreSpace[0] == 1) {
                return customRegion;
            }

            if (Reader.EX10ChipType == 3 || Reader.EX10ChipType == 5 || Reader.EX10ChipType == 7 || Reader.EX10ChipType == 9) {
                customRegion.FreSpace[0] = customRegion.FreSpace[0] * 125;
            } else {
                customRegion.FreSpace[0] = customRegion.FreSpace[0] * 100;
            }
            return customRegion;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取模块Profile
     */
    @Override
    public int getProfile() {
        if (!isReaderInit()) {
            return -1;
        }
        byte[] ints = new byte[1];
        int[] CULProfile = new int[1];
        int ret;
        // Chip types 3, 5 and 7 with firmware 2.0 or later use the extended profile call; every
        // other reader uses the one-byte call. Either way, -1 means failure.
        if ((Reader.EX10ChipType == 3 || Reader.EX10ChipType == 5 || Reader.EX10ChipType == 7) && Reader.mfirmare >= 2.0) {
            ret = Reader.RRlib.GetExtProfile(CULProfile);
            if (ret == 0) {
                return CULProfile[0];
            } else {
                checkReturnValue(ret);
                logError("getExtProfile  " + ret);
            }
        } else {
            ret = Reader.RRlib.GetProfile(ints);
            if (ret == 0) {
                return ints[0];
            } else {
                logError("getProfile  " + ret);
            }
        }
        return -1;
    }

    /**
     * 设置模块Profile
     */
    @Override
    public int setProfile(int param) {
        int ret = -1;
        if (!isReaderInit()) {
            return ret;
        }
        // Picks the call the same way as getProfile. Only on success is the profile copied into
        // the inventory parameters and saved as SPKey.Profile.
        if ((Reader.EX10ChipType == 3 || Reader.EX10ChipType == 5 || Reader.EX10ChipType == 7) && Reader.mfirmare >= 2.0) {
            ret = Reader.RRlib.SetExtProfile((byte) 0x01, param);
            if (ret != 0) {
                logError("SetExtProfile  " + ret);
            }
        } else {
            ret = Reader.RRlib.SetProfile((byte) param);
            if (ret != 0) {
                logError("SetProfile  " + ret);
            }
        }

        if (ret == 0) {
            ReaderParameter readerParameter = Reader.RRlib.GetInventoryPatameter();
            readerParameter.Profile = param;
            Reader.RRlib.SetInventoryPatameter(readerParameter);
            SharedPreferencesUtils.putInt(mContext, SPKey.Profile, param);
        }
        checkReturnValue(ret);
        return ret;
    }

    /**
     * 添加掩码
     * startAdd、length 以16进制字符为单位，内部换算为bit
     *
     * @return
     */

    @Override
    public int addMask(int mem, int startAdd, int length, String data) {
        if (!isReaderInit()) {
            return -1;
        }
        try {
            // startAdd and length count hex characters. length must be positive and even, and the
            // data must be non-empty with an even length. Longer data is cut to length, and
            // shorter data lowers length, e.g. length 8 with "ABCD" becomes a 4-character mask.
            if (length > 0 && length % 2 == 0) {
                if (TextUtils.isEmpty(data)) {
                    logError("addMask  data : " + data);
                    return 0xFF;
                }
                int lenData = data.length();
                if (lenData > 0 && (lenData % 2 == 0)) {
                    if (lenData > length) {
                        data = data.substring(0, length);
                    } else if (lenData < length) {
                        length = lenData;
                    }
                } else {
                    logError("addMask  data.len " + lenData);
                    return 0xFF;
                }

            } else {
                logError("addMask  length " + length);
                return 0xFF;
            }

            // A null conversion result returns 0xFF before anything is added.
            byte[] MaskData = DataTransform.hexStringToBytes(data);
            if (MaskData == null) {
                logError("addMask  data " + data);
                return 0xFF;
            }

            // Hex characters become bits at 4 each; e.g. start 8 gives bit address 32, split
            // big-endian into MaskAdr as 0x00, 0x20. MaskLen is kept in a single byte.
            int startAddress = startAdd * 4;
            int len = length * 4;

            MaskClass maskClass = new MaskClass();
            maskClass.MaskAdr[0] = (byte) (startAddress >> 8);
            maskClass.MaskAdr[1] = (byte) (startAddress);
            maskClass.MaskMem = (byte) mem;//区域
            maskClass.MaskLen = (byte) len;//掩码长度
            maskClass.MaskData = MaskData;//掩码数据
            log("addMask: " + maskClass.MaskAdr[0] + "  " + maskClass.MaskAdr[1] + " " + maskClass.MaskMem + " " + maskClass.MaskLen + "  " + Arrays.toString(maskClass.MaskData));

            // Appends to the library's mask list, which clearMask empties through ClearMaskList.
            Reader.RRlib.AddMaskList(maskClass);
        } catch (Throwable e) {
            e.printStackTrace();
            return 0xFF;
        }
        return 0;
    }

    /**
     * 删除掩码
     *
     * @return
     */
    @Override
    public int clearMask() {
        if (!isReaderInit()) {
            return -1;
        }
        Reader.RRlib.ClearMaskList();
        return 0;
    }

    /**
     * 设置配置掩码
     *
     * @return
     */

    @Override
    public int setCfgMask(int mem, int startAdd, int length, String dataMask) {

        if (!isReaderInit()) {
            return -1;
        }
        int iRet = -1;
        try {
            // Builds the config 11 payload: memory byte, big-endian bit address, bit length, then
            // (bits + 7) / 8 mask bytes. E.g. startAdd 8 and length 8 give address 32, 32 bits and
            // 4 data bytes, 8 bytes in all.
            if (length > 0 && length % 2 == 0) {
                int startAddress = startAdd * 4;
                int lenInt = length * 4;
                byte opt = 0x01;
                byte cfgNum = 11;
                byte[] data = new byte[256];
                int len = 0;
                data[len++] = (byte) mem;
                data[len++] = (byte) (startAddress >> 8);
                data[len++] = (byte) (startAddress & 0xFF);
                data[len++] = (byte) (lenInt);
                byte datalen = (byte) ((lenInt + 7) / 8);
                byte[] MaskData = DataTransform.hexStringToBytes(dataMask);
                if (MaskData != null) {
                    // When dataMask does not convert, zero bytes from the buffer are sent in its
                    // place, because len still counts datalen. Mask data shorter than datalen
                    // makes the copy throw, which is caught as 0xFF.
                    System.arraycopy(MaskData, 0, data, len, datalen);
                }
                len += datalen;

                iRet = Reader.RRlib.SetCfgParameter(opt, cfgNum, data, len);
                if (iRet != 0) {
                    logError("setCfgMask: " + data[0] + "," + data[1] + "," + data[2] + "," + data[3] + "," + Arrays.toString(MaskData) + "  iRet == " + iRet);
                }
            } else {
                return 0xFF;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            iRet = 0xFF;
            logError("setCfgMask()   Throwable: " + e.getMessage());
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 清除配置掩码
     *
     * @return
     */

    @Override
    public int clearCfgMask() {

        if (!isReaderInit()) {
            return -1;
        }
        int iRet = -1;
        byte opt = 0x01;
        byte cfgNum = 11;
        try {
            byte[] data = new byte[256];
            int len = 0;

            // Sends config 11 with memory 1, bit address 32 and bit length 0, without any mask
            // bytes, 4 bytes in all.
            data[len++] = 1;
            data[len++] = 0;
            data[len++] = 32;
            data[len++] = 0;
            int datalen = 0;
            len += datalen;

            iRet = Reader.RRlib.SetCfgParameter(opt, cfgNum, data, len);
            if (iRet != 0) {
                logError("clearCfgMask  " + iRet);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            iRet = 0xFF;
            logError("clearCfgMask()   Throwable: " + e.getMessage());
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 通过TID读标签内容
     *
     * @param TIDStr TID
     * @return 读取到的内容
     */

    @Override
    public String readDataByTid(String TIDStr, int Mem, int WordPtr, int Num, String strPassword) {

        if (!isReaderInit()) {
            return null;
        }
        try {
            byte[] byPassword = ConvertUtils.hexStringToBytes(strPassword);
            // Returns the library string, or null when the reader is not ready or the call throws.
            return Reader.RRlib.ReadDataByTID(TIDStr, (byte) Mem, (byte) WordPtr, (byte) Num, byPassword);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean isLive() {
        // Unlike isReaderInit, which checks only local state, this makes a real
        // GetReaderInformation round trip to the reader.
        if (isReaderInit()) {
            byte[] Version = new byte[2];
            byte[] Power = new byte[1];
            byte[] band = new byte[1];
            byte[] MaxFre = new byte[1];
            byte[] MinFre = new byte[1];
            int ret = Reader.RRlib.GetReaderInformation(Version, Power, band, MaxFre, MinFre);
            if (ret == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int setRange(int range) {
        int iRet = -1;
        if (isReaderInit()) {
            // Only firmware at or above mFirwLimit accepts this; older firmware gets code 0x105
            // without any reader call. The range goes in the last of four bytes of config 16, the
            // byte getRange reads back.
            if (Reader.mfirmare >= mFirwLimit) {
                byte[] data = new byte[4];
                data[2] = 0;
                data[1] = 0;
                data[0] = 0;
                data[3] = (byte) range;
                int len = 4;
                iRet = Reader.RRlib.SetCfgParameter((byte) 0, (byte) 16, data, len);
            } else {
                iRet = 0x105;
            }
        }
        checkReturnValue(iRet);
        return iRet;
    }

    @Override
    public int getRange() {
        if (!isReaderInit()) {
            return -1;
        }

        byte[] data = new byte[250];
        int[] len = new int[1];
        int ret = Reader.RRlib.GetCfgParameter((byte) 0x10, data, len);
        log("getRange() i:" + ret);
        // A successful read must return exactly 4 bytes, or -0x30 is returned. On failure the
        // library code is negated, so a positive code comes back negative, while the range itself
        // is 0..255.
        if (ret == 0) {
            if (len[0] == 4) {
                return data[3] & 0xFF;
            } else {
                return -0x30;
            }
        } else {
            logError("getRange()   " + ret);
            checkReturnValue(ret);
            return -ret;
        }
    }

    /**
     * 通过TID kill标签
     *
     * @return iRet  0成功。
     */
    @Override
    public int killTagByTid(String tid, String strPassword) {
        if (!isReaderInit()) {
            return -1;
        }
        int iRet;
        if (TextUtils.isEmpty(tid)) {
            iRet = 0xFF;
            logError("killTagByTid:  " + iRet + "    isEmpty");
            return iRet;
        }
        // The TID must be whole words; its word count is the length / 4, e.g. 24 characters give
        // 6.
        int cnt = tid.length() % 4;
        if (cnt != 0) {
            iRet = 0xFF;
            logError("killTagByTid:  " + iRet + "    lenData == " + tid.length());
            return iRet;
        }
        int tidlen = tid.length() / 4;

        try {
            byte[] byTid = ConvertUtils.hexStringToBytes(tid);
            byte[] byPassword = ConvertUtils.hexStringToBytes(strPassword);
            byte[] Errorcode = new byte[1];
            iRet = Reader.RRlib.KillbyTID((byte) tidlen, byTid, byPassword, Errorcode);
            if (iRet != 0) {
                logError("killTagByTid():" + iRet + "  " + Errorcode[0]);
            }
            iRet = getErrcodeConverFC(iRet, Errorcode);
        } catch (Throwable e) {
            e.printStackTrace();
            iRet = 0xFF;
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 通过TID锁标签
     *
     * @return iRet  0成功。
     */
    @Override
    public int lockbyTID(String tid, int select, int setprotect, String strPassword) {

        int iRet = -1;
        if (isReaderInit()) {
            // An empty or non-word-aligned TID returns 0xFF; select and setprotect are sent as
            // single bytes.
            if (TextUtils.isEmpty(tid)) {
                iRet = 0xFF;
                logError("lockbyTID:  " + iRet + "    isEmpty");
                return iRet;
            }
            int cnt = tid.length() % 4;
            if (cnt != 0) {
                iRet = 0xFF;
                logError("lockbyTID:  " + iRet + "    lenData == " + tid.length());
                return iRet;
            }
            int tidlen = tid.length() / 4;
            try {
                byte[] byTid = ConvertUtils.hexStringToBytes(tid);
                byte[] byPassword = ConvertUtils.hexStringToBytes(strPassword);
                byte[] Errorcode = new byte[1];
                iRet = Reader.RRlib.LockbyTID((byte) tidlen, byTid, (byte) select, (byte) setprotect, byPassword, Errorcode);
                if (iRet != 0) {
                    logError("lockbyTID():" + iRet + "  " + Errorcode[0]);
                }
                iRet = getErrcodeConverFC(iRet, Errorcode);
            } catch (Throwable e) {
                e.printStackTrace();
                iRet = 0xFF;
            }
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * Sized for about 20000 tags: 20000 / 0.75 is 26666.67, which truncates to 26666, plus 1 gives
     * 26667.
     */
    private int expectedSize = 20000;
    private float loadFactor = 0.75F;
    private int initialCapacity = (int) (expectedSize / loadFactor) + 1;
    /**
     * EPCs seen in the current inventory, used by the two scene modes with timed re-tuning.
     * tagCallback writes it, and startScanWithMode and the main-looper handler hand it to
     * RRConfig; clearData and StopReadCallBack empty it.
     */
    private ConcurrentMap<String, String> map = new ConcurrentHashMap<>(initialCapacity, loadFactor);
    /**
     * Keys are the EPC followed by the memory data. It is consulted only while mIsDuplicate is on
     * and is emptied at each start by clearData.
     */
    private ConcurrentMap<String, String> mapDuplicate = new ConcurrentHashMap<>(initialCapacity, loadFactor);

    /**
     * 单次盘存
     *
     * @return
     */
    @Override
    public int inventorySingle() {

        if (!isReaderInit()) {
            return -1;
        }
        clearData();
        int iRet = -1;
        try {
            // Sets scan time 2 and target AB for one InventorySingle_G2 call, then restores the
            // earlier scan time and the target saved as SPKey.TARGET (2 when none is saved). If
            // the library call throws, the temporary values stay in place.
            mRssiLimit = SharedPreferencesUtils.getInt(mContext, SPKey.RSSI, 0);
            ReaderParameter readerParameter = Reader.RRlib.GetInventoryPatameter();
            int scanTime = readerParameter.ScanTime;
            readerParameter.ScanTime = 0x02;
            readerParameter.Target = (byte) Target.TARGET_AB;//AB
            Reader.RRlib.SetInventoryPatameter(readerParameter);
            long start = System.currentTimeMillis();
            Reader.RRlib.InventorySingle_G2();
            logError("InventorySingle_G2   time : " + (System.currentTimeMillis() - start));
            readerParameter.Target = (byte) SharedPreferencesUtils.getInt(mContext, SPKey.TARGET, 2);
            readerParameter.ScanTime = scanTime;
            Reader.RRlib.SetInventoryPatameter(readerParameter);
            iRet = 0;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        log("inventorySingle():" + iRet);
        // Returns 0 once the reader is ready, even when an exception was caught.
        return 0;
    }

    /**
     * 设置驻留时间
     *
     * @param key
     */
    @Override
    public int setDwellTime(int key) {
        if (!isReaderInit()) {
            return -1;
        }
        int iRet = -1;
        try {
            // Only the parameter block changes; nothing is saved, unlike setOutputPower or
            // setInventoryWithTarget.
            ReaderParameter readerParameter = Reader.RRlib.GetInventoryPatameter();
            readerParameter.dwellTime = key;
            Reader.RRlib.SetInventoryPatameter(readerParameter);
            iRet = 0;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        log("setDwellTime():" + iRet);
        return iRet;
    }

    /**
     * 获取驻留时间
     *
     * @return key
     */
    @Override
    public int getDwellTime() {
        if (!isReaderInit()) {
            return -1;
        }
        int dwellTime = -1;
        try {
            ReaderParameter readerParameter = Reader.RRlib.GetInventoryPatameter();
            dwellTime = readerParameter.dwellTime;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        log("getDwellTime():" + dwellTime);
        return dwellTime;
    }

    @Override
    public int setInventoryWithScanTime(int time) {
        if (!isReaderInit()) {
            return -1;
        }
        int iRet = -1;
        try {
            // Like setDwellTime, this changes only the parameter block; scanRfid and
            // inventorySingle later replace ScanTime for their one call and then restore it.
            ReaderParameter readerParameter = Reader.RRlib.GetInventoryPatameter();
            readerParameter.ScanTime = time;
            Reader.RRlib.SetInventoryPatameter(readerParameter);
            iRet = 0;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        log("setInventoryWithScanTime():" + iRet);
        return iRet;
    }

    /**
     * 获取盘存扫描时间
     *
     * @return time
     */
    @Override
    public int getInventoryWithScanTime() {
        if (!isReaderInit()) {
            return -1;
        }
        int scantime = -1;
        try {
            ReaderParameter readerParameter = Reader.RRlib.GetInventoryPatameter();
            scantime = readerParameter.ScanTime;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        log("getInventoryWithScanTime():" + scantime);
        return scantime;
    }

    /**
     * LED 盘存
     *
     * @param epcs EPC列表
     * @return
     */
    @Override
    public int startInventoryLed(int factory, List<String> epcs) {
        if (!isReaderInit()) {
            return -1;
        }
        int LedWorkMode = 0;
        // Delegates to startInvLed, which checks readiness again and clears the tag maps first.
        return startInvLed(factory, epcs, LedWorkMode);
    }

    /**
     * mix LED 盘存
     *
     * @param epcs EPC列表
     * @return
     */
    @Override
    public int startInventoryLedMix(int factory, List<String> epcs) {
        if (!isReaderInit()) {
            return -1;
        }
        int LedWorkMode = 1;
        return startInvLed(factory, epcs, LedWorkMode);
    }

    /**
     * clearData runs before the readiness check, so the tag maps are emptied even when the call
     * then returns -1.
     */
    private int startInvLed(int factory, List<String> epcs, int LedWorkMode) {
        clearData();
        if (!isReaderInit()) {
            return -1;
        }
        List<MaskClass> maskList = new ArrayList<MaskClass>();
        // At most 50 EPCs. Each becomes a mask on memory 1 at bit address 0x0020 (32), 4 bits per
        // hex character, e.g. a 24-character EPC gives 96 bits. A null or empty list sends no
        // masks.
        if (epcs != null && epcs.size() > 0) {
            if (epcs.size() > 50) {
                return 0xFF;
            }
            for (String epc : epcs) {
                MaskClass mask = new MaskClass();
                mask.MaskAdr[0] = 0;
                mask.MaskAdr[1] = 0x20;
                mask.MaskMem = 0x01;
                mask.MaskLen = (byte) (epc.length() * 4);
                mask.MaskData = DataTransform.hexStringToBytes(epc);
                maskList.add(mask);
            }
        }

        // Two config writes come before the start: config 0x07 with three bytes, then config 0x15
        // with the single byte 20. Their results are not checked; stopInventoryLed later writes
        // config 22 and a new value for 0x15.
        byte opt = 0x01;
        byte cfgNo = 0x07;
        byte cfgData[] = new byte[256];
        int len = 0x03;
        cfgData[0] = 0x00;
        cfgData[1] = 0x32;
        cfgData[2] = 0x00;
        Reader.RRlib.SetCfgParameter(opt, cfgNo, cfgData, len);

        cfgNo = 0x15;
        len = 0x01;
        cfgData[0] = 20;

        Reader.RRlib.SetCfgParameter(opt, cfgNo, cfgData, len);

        int iRet = Reader.RRlib.StartInventoryLed(factory, maskList, 1);
        if (iRet != 0) {
            logError("StartInventoryLed  " + iRet);
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /***
     * 停止 LED 盘存
     * @return
     */
    @Override
    public int stopInventoryLed() {
        if (!isReaderInit()) {
            return -1;
        }
        Reader.RRlib.StopInventoryLed();
        // Waits 100 ms after StopInventoryLed before the config writes. Returns 0 even when the
        // last write fails, which only shows in the log.
        SystemClock.sleep(100);

        byte opt = 0x01;
        byte cfgNo = 22;
        byte cfgData[] = new byte[256];
        int len = 0x01;
        cfgData[0] = 1;

        Reader.RRlib.SetCfgParameter(opt, cfgNo, cfgData, len);

        cfgNo = 0x15;
        len = 0x01;
        cfgData[0] = (byte) (cwDelayTime / 100);
        int iRet = Reader.RRlib.SetCfgParameter(opt, cfgNo, cfgData, len);
        if (iRet != 0) {
            logError("StopInventoryLed()  " + iRet);
        }

        return 0;
    }

    /**
     * 开关软件日志
     */
    @Override
    public void enableLog(boolean enable) {
        // The local flag and LogUtils change in any case; the library's log switch changes only
        // when the reader is ready, and logswitch keeps its value for later Connect calls.
        isDebug = enable;
        LogUtils.enableLog(enable);
        if (isReaderInit()) {
            Reader.RRlib.SetLogSwitch(enable ? 1 : 0);
        }
    }

    /**
     * 单次盘存（InventoryOnce）
     *
     * @return
     */
    @Override
    public int inventoryOnce(int session, int qvalue, int tidAddr, int tidLen, int target, int scantime) {
        if (!isReaderInit()) {
            return -1;
        }

        int iRet = -1;
        try {
            // Every argument is cast to a byte, and the fifth library argument is always 0x80.
            iRet = Reader.RRlib.InventoryOnce((byte) session, (byte) qvalue, (byte) tidAddr, (byte) tidLen, (byte) 0x80, (byte) target, (byte) scantime);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (iRet != 0) {
            logError("InventoryOnce():" + iRet);
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 单次盘存（InventoryMix_G2）
     *
     * @return
     */
    @Override
    public int inventoryOnceMix(int session, int qvalue, int target, int scantime, int readMem, byte[] ReadAdr, int ReadLen, String Pwd) {
        if (!isReaderInit()) {
            return -1;
        }

        int iRet = -1;
        try {
            // The password is converted from hex; ReadAdr is passed as given, and the result code
            // goes through checkReturnValue.
            byte[] byPassword = ConvertUtils.hexStringToBytes(Pwd);
            iRet = Reader.RRlib.InventoryMix_G2((byte) session, (byte) qvalue, (byte) target, (byte) scantime, (byte) readMem, ReadAdr, (byte) ReadLen, byPassword);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (iRet != 0) {
            logError("InventoryOnce():" + iRet);
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 掩码写标签
     *
     * @param WNum
     * @param strData
     * @param Mem
     * @param WordPtr
     * @param Password
     * @param mem       掩码区域
     * @param startAdd  掩码起始地址
     * @param length    掩码长度
     * @param datasMask 掩码数据
     * @return
     */
    @Override
    public int maskWriteTag(int WNum, String strData, int Mem, int WordPtr, String Password, int mem, int startAdd, int length, String datasMask) {

        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        }
        // length, in hex characters, must be positive and even, and both password and data must
        // convert from hex, or 0xFF is returned.
        if (length <= 0 || length % 2 != 0) {
            return 0xFF;
        }
        byte[] passwordint = ConvertUtils.hexStringToBytes(Password);
        if (passwordint == null) {
            return 0xFF;
        }
        byte[] writeData = ConvertUtils.hexStringToBytes(strData);
        if (writeData == null) {
            return 0xFF;
        }

        byte[] Errorcode = new byte[1];
        // startAdd and length are turned into bits at 4 per character; writeTag's call with start
        // 8 and length 60 gives bit address 32 and 240 bits. The EPC argument is -1 and null, so
        // the mask alone picks the tag.
        int startAddress = startAdd * 4;
        int len = length * 4;
        byte MaskAdr[] = new byte[2];
        MaskAdr[0] = (byte) (startAddress >> 8);
        MaskAdr[1] = (byte) startAddress;

        byte MaskMem = (byte) mem;
        byte MaskLen = (byte) len;

        byte MaskData[] = DataTransform.hexStringToBytes2(datasMask);

        // WNum and WordPtr are passed as single bytes, so word addresses above 255 keep only their
        // low 8 bits.
        iRet = Reader.RRlib.WriteData_G2((byte) WNum, (byte) -1, null, (byte) Mem, (byte) WordPtr, writeData, passwordint, MaskMem, MaskAdr, MaskLen, MaskData, Errorcode);
        if (iRet != 0) {
            logError("maskWriteTag():" + iRet + "   " + Errorcode[0]);
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 掩码读标签
     *
     * @param Mem
     * @param WordPtr
     * @param Num
     * @param Password
     * @param mem       掩码区域
     * @param startAdd  掩码起始地址
     * @param length    掩码长度
     * @param datasMask 掩码数据
     * @return 读取结果
     */
    @Override
    public TagResult maskReadTag(int Mem, int WordPtr, int Num, String Password, int mem, int startAdd, int length, String datasMask) {

        TagResult tagResult = new TagResult();
        if (!isReaderInit()) {
            return tagResult;
        }

        // Same rules as maskWriteTag: even positive mask length and a convertible password, or
        // code 0xFF.
        if (length <= 0 || length % 2 != 0) {
            tagResult.setCode(0xFF);
            return tagResult;
        }

        byte[] passwordint = ConvertUtils.hexStringToBytes(Password);
        if (passwordint == null) {
            tagResult.setCode(0xFF);
            return tagResult;
        }
        // The buffer holds Num words of two bytes; the EPC argument is 0xFF and null, so the tag
        // is picked by the mask alone.
        byte[] Data = new byte[Num * 2];
        byte[] Errorcode = new byte[1];
        int startAddress = startAdd * 4;
        int len = length * 4;
        byte[] MaskAdr = {(byte) (startAddress >> 8), (byte) startAddress};
        byte MaskMem = (byte) mem;
        byte MaskLen = (byte) len;
        byte MaskData[] = DataTransform.hexStringToBytes2(datasMask);

        int ret = Reader.RRlib.ReadData_G2((byte) 0xFF, null, (byte) Mem, (byte) WordPtr, (byte) Num, passwordint, MaskMem, MaskAdr, MaskLen, MaskData, Data, Errorcode);
        if (ret != 0) {
            logError("maskReadTag():" + ret + "   " + Errorcode[0]);
        }

        if (ret == 0) {
            String StrData = ConvertUtils.bytesToHexString(Data, 0, Data.length);
            tagResult.setCode(0);
            tagResult.data = StrData;
        } else {
            ret = getErrcodeConverFC(ret, Errorcode);
            tagResult.setCode(ret);
        }
        checkReturnValue(tagResult.code);
        return tagResult;
    }

    /**
     * Only the 0xFC code is rewritten, using the first error byte: 0x0B becomes 2 and 0 becomes 6,
     * while any other error byte, and any other iRet, passes through. E.g. 0xFC with error byte
     * 0x0B returns 2.
     */
    private int getErrcodeConverFC(int iRet, byte[] Errorcode) {
        int result = iRet;
        if (iRet == 0xFC) {
            int errcode = Errorcode[0];
            log("Errorcode : " + errcode);
            if (errcode == 0x0B) {
                result = 2;
            } else if (errcode == 0) {
                result = 6;
            }
        }
        return result;
    }

    /**
     * 点亮标签LED灯
     *
     * @param epc  需要点亮LED标签的EPC
     * @param pwd
     * @param time
     * @return
     */
    @Override
    public int lightUpLedTag(String epc, String pwd, int time) {
        if (!isReaderInit()) {
            return -1;
        }
        // epc and pwd are passed as strings; time is cut to one byte.
        int iRet = Reader.RRlib.LedOn_kx2005x(epc, pwd, (byte) time);
        if (iRet != 0) {
            logError("LedTag " + iRet);
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 开关射频模块
     *
     * @param on true:开启;
     * @return
     */
    @Override
    public int enableRF(boolean on) {
        if (!isReaderInit()) {
            return -1;
        }
        // The library result is returned directly, without checkReturnValue.
        if (on) {
            return Reader.RRlib.RFControll((byte) 1);
        } else {
            return Reader.RRlib.RFControll((byte) 0);
        }
    }

    /**
     * 写带PC的EPC
     *
     * @param selectEpc 选中标签的EPC
     * @param password
     * @param writeData
     * @return iRet    0成功。
     */
    @Override
    public int writeTagEpc(String selectEpc, String password, String writeData) {
        int iRet = -1;
        if (isReaderInit()) {
            if (TextUtils.isEmpty(selectEpc) || TextUtils.isEmpty(password) || TextUtils.isEmpty(writeData)) {
                iRet = 0xFF;
                logError("writeTagEpc:  " + iRet + "    isEmpty");
                return iRet;
            }

            int lenWrite = writeData.length();
            int cnt = lenWrite % 4;
            if (cnt != 0) {
                iRet = 0xFF;
                logError("writeTagEpc:  " + iRet + "    lenWrite == " + lenWrite);
                return iRet;
            }
            // ConvertUtils.getPC works out the PC word for the new EPC. PC plus EPC are written to
            // memory 1 from word 1, where the Gen2 EPC bank keeps its PC word, so both change in
            // one write.
            String pcValue = ConvertUtils.getPC(writeData);//计算写入EPC的PC
            String writeDataAct = pcValue + writeData;

            iRet = Reader.RRlib.WriteData_G2(writeDataAct, selectEpc, (byte) 0x01, 1, password);

            if (iRet != 0) {
                logError("writeTagEpc:" + iRet);
            }
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 通过TID写带PC的EPC
     *
     * @param TIDStr    标签tid
     * @param password
     * @param writeData 要写的数据
     * @return iRet  0成功。
     */
    @Override
    public int writeTagEpcByTid(String TIDStr, String password, String writeData) {
        int iRet = -1;
        if (isReaderInit()) {
            if (TextUtils.isEmpty(TIDStr) || TextUtils.isEmpty(password) || TextUtils.isEmpty(writeData)) {
                iRet = 0xFF;
                logError("writeTagEpcByTid:  " + iRet + "    isEmpty");
                return iRet;
            }
            int cnt = writeData.length() % 4;
            if (cnt != 0) {
                iRet = 0xFF;
                logError("writeTagEpcByTid:  " + iRet + "    lenData == " + writeData.length());
                return iRet;
            }
            // The same PC-plus-EPC write as writeTagEpc, but the tag is picked by TID and the
            // password is converted to bytes first.
            String pcValue = ConvertUtils.getPC(writeData);//计算写入EPC的PC
            String writeDataAct = pcValue + writeData;
            byte[] pwd = ConvertUtils.hexStringToBytes(password);
            iRet = Reader.RRlib.WriteDataByTID(TIDStr, (byte) 1, (byte) 1, pwd, writeDataAct);
            if (iRet != 0) {
                logError("writeTagEpcByTid:" + iRet);
            }
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 按EPC查找标签
     */
    @Override
    public Tag6C FindEPC(String epc) {
        Tag6C tag6C = null;
        if (isReaderInit()) {
            if (TextUtils.isEmpty(epc)) {
                logError("FindEPC   epc:  " + epc);
                return null;
            }
            // The EPC must be whole 16-bit words. The raw rssi is converted through
            // URssiUtils.converDbm before being returned, as in tagCallback.
            int cnt = epc.length() % 4;
            if (cnt != 0) {
                logError("FindEPC:  It is not a multiple length of 16bits");
                return null;
            }

            ReadTag readTag = Reader.RRlib.FindEPC(epc);
            if (readTag != null) {
                tag6C = new Tag6C();
                tag6C.epcId = readTag.epcId;
                tag6C.memId = readTag.memId;
                int intRSSI = URssiUtils.converDbm(readTag.rssi);
                tag6C.rssi = intRSSI;
                tag6C.antId = readTag.antId;
                tag6C.phase = readTag.phase;
            }
        }
        return tag6C;
    }

    /**
     * 按EPC查找标签，带频率、PC和协议类型
     */
    @Override
    public Tag6C FindEPC2(String epc) {
        Tag6C tag6C = null;
        if (isReaderInit()) {
            if (TextUtils.isEmpty(epc)) {
                logError("FindEPC   epc:  " + epc);
                return null;
            }
            int cnt = epc.length() % 4;
            if (cnt != 0) {
                logError("FindEPC2:  It is not a multiple length of 16bits");
                return null;
            }

            // The same as FindEPC, but it also copies frequency, PC word and protocol type from
            // the library result.
            ReadTag readTag = Reader.RRlib.FindEPC2(epc);
            if (readTag != null) {
                tag6C = new Tag6C();
                tag6C.epcId = readTag.epcId;
                tag6C.memId = readTag.memId;
                int intRSSI = URssiUtils.converDbm(readTag.rssi);
                tag6C.rssi = intRSSI;
                tag6C.antId = readTag.antId;
                tag6C.phase = readTag.phase;
                tag6C.FreqKhz = readTag.FreqKhz;
                tag6C.PC_Word = readTag.PC_Word;
                tag6C.ProType = readTag.ProType;
            }
        }
        return tag6C;
    }

    /**
     * 按TID查找标签
     */
    @Override
    public Tag6C FindTID(String tid) {
        Tag6C tag6C = null;
        if (isReaderInit()) {
            if (TextUtils.isEmpty(tid)) {
                logError("FindTID   tid:  " + tid);
                return null;
            }
            // The TID must be whole words; null is returned for an empty or misaligned TID and
            // when no tag is found.
            int cnt = tid.length() % 4;
            if (cnt != 0) {
                logError("FindTID:  It is not a multiple length of 16bits");
                return null;
            }

            ReadTag readTag = Reader.RRlib.FindTID(tid);
            if (readTag != null) {
                tag6C = new Tag6C();
                tag6C.epcId = readTag.epcId;
                tag6C.memId = readTag.memId;
                int intRSSI = URssiUtils.converDbm(readTag.rssi);
                tag6C.rssi = intRSSI;
                tag6C.antId = readTag.antId;
                tag6C.phase = readTag.phase;
            }
        }
        return tag6C;
    }

    /**
     * 按掩码查找标签
     */
    @Override
    public Tag6C FindEPCByMask(int mem, int startAdd, int length, String data) {

        Tag6C tag6C = null;
        if (isReaderInit()) {

            if (TextUtils.isEmpty(data)) {
                logError("FindEPCByMask   data:  " + data);
                return null;
            }

            // startAdd and length in hex characters become bits at 4 each; unlike addMask, there
            // is no even-length check.
            int startAddress = startAdd * 4;
            int len = length * 4;
            byte[] MaskData = DataTransform.hexStringToBytes(data);

            ReadTag readTag = Reader.RRlib.FindEPC((byte) mem, startAddress, len, MaskData);

            if (readTag != null) {
                tag6C = new Tag6C();
                tag6C.epcId = readTag.epcId;
                tag6C.memId = readTag.memId;
                int intRSSI = URssiUtils.converDbm(readTag.rssi);
                tag6C.rssi = intRSSI;
                tag6C.antId = readTag.antId;
                tag6C.phase = readTag.phase;
            }
        }
        return tag6C;
    }

    /**
     * 按掩码查找标签（FindEPC2）
     */
    @Override
    public Tag6C FindEPC2ByMask(int mem, int startAdd, int length, String data) {

        Tag6C tag6C = null;
        if (isReaderInit()) {

            if (TextUtils.isEmpty(data)) {
                logError("FindEPC2ByMask   data:  " + data);
                return null;
            }

            // Builds the mask the same way as FindEPCByMask, but searches through FindEPC2; only
            // the fields FindEPCByMask copies are returned.
            int startAddress = startAdd * 4;
            int len = length * 4;
            byte[] MaskData = DataTransform.hexStringToBytes(data);

            ReadTag readTag = Reader.RRlib.FindEPC2((byte) mem, startAddress, len, MaskData);

            if (readTag != null) {
                tag6C = new Tag6C();
                tag6C.epcId = readTag.epcId;
                tag6C.memId = readTag.memId;
                int intRSSI = URssiUtils.converDbm(readTag.rssi);
                tag6C.rssi = intRSSI;
                tag6C.antId = readTag.antId;
                tag6C.phase = readTag.phase;
            }
        }
        return tag6C;
    }

    /**
     * Authenticate_G2
     */
    @Override
    public AuthRes authenticate(String epc, String password) {
        int iRet = -1;
        AuthRes authRes = new AuthRes(iRet, "", "");
        if (!isReaderInit()) {
            return authRes;
        }
        try {
            int fCmdRet;
            // Six random bytes form the challenge. The first byte keeps its low two bits and gets
            // bit 2 set, so it always lands in 0x04..0x07; e.g. 0xF9 becomes 0x05.
            Random random = new SecureRandom();
            int min = 0;
            int max = 255;
            byte[] MsgData = new byte[6];
            for (int p = 0; p < 6; p++) {
                MsgData[p] = (byte) (random.nextInt(max - min + 1) + min);
            }
            MsgData[0] &= 0x03;
            MsgData[0] |= 0x04;

            byte sendRep = 0x01;
            byte Increlen = 0x01;
            byte CSI = 0x01;
            // 0x30 is 48, the bit count of the six challenge bytes.
            byte MsgLen = 0x30;

            String randomStr = ConvertUtils.bytesToHexString(MsgData, 0, 6);
            byte[] Auth_data = new byte[16];
            byte[] Auth_len = new byte[1];
            int[] errorcode = new int[1];

            // The password must be exactly 8 characters, or 0xFF is returned without any reader
            // call.
            if (password != null && password.length() == 8) {
                byte[] Password = ConvertUtils.hexStringToBytes(password);
                fCmdRet = 0x30;
                // Up to five attempts, all with the same challenge.
                for (int m = 0; m < 5; m++) {
                    fCmdRet = Reader.RRlib.Authenticate_G2(epc, sendRep, Increlen, CSI, MsgLen, MsgData, Password, Auth_len, Auth_data, errorcode);
                    if (fCmdRet == 0) {
                        break;
                    }
                }

                if (fCmdRet == 0) {
                    // The response length byte, masked to 0..255, picks how many of the 16
                    // response bytes to return, alongside the challenge hex. A length above 16
                    // makes the copy throw, which is caught and leaves the code at -1.
                    int len = Auth_len[0] & 0xFF;
                    byte[] daw = new byte[len];
                    System.arraycopy(Auth_data, 0, daw, 0, daw.length);
                    String str_data = ConvertUtils.bytesToHexString(daw, 0, daw.length);
                    authRes.setCode(fCmdRet);
                    authRes.setRandom(randomStr);
                    authRes.setResponse(str_data);
                    return authRes;
                } else {
                    authRes.setCode(fCmdRet);
                    return authRes;
                }
            } else {
                authRes.setCode(0xFF);
                return authRes;
            }
        } catch (Throwable ex) {
            ex.toString();
        }
        return authRes;
    }

    /**
     * 获取模块类型
     *
     * @return
     */
    @Override
    public int getModuleType() {
        int iRet = -1;
        if (isReaderInit()) {
            // Returns the cached type without a reader call.
            return Reader.mReaderType;
        }
        return iRet;
    }

    /**
     * 读取天线检测状态
     */
    @Override
    public int getCheckAnt(byte[] AntCheck) {
        int iRet = -1;
        if (isReaderInit()) {
            iRet = Reader.RRlib.GetCheckAnt(AntCheck);
        }
        return iRet;
    }

    /**
     * 设置天线检测
     */
    @Override
    public int setCheckAnt(int AntCheck) {
        int iRet = -1;
        if (isReaderInit()) {
            iRet = Reader.RRlib.SetCheckAnt((byte) AntCheck);
        }
        return iRet;
    }

    /**
     * 设置串口波特率
     */
    @Override
    public int setBaudRate(int baudRate) {
        int iRet = -1;
        if (isReaderInit()) {
            iRet = Reader.RRlib.SetBaudRate(baudRate);
        }
        return iRet;
    }

    /**
     * 测量回波损耗
     * 成功时返回损耗值，失败时返回错误码
     */
    @Override
    public int measureReturnLoss(byte[] Freq) {
        int iRet = -1;
        if (isReaderInit()) {
            byte[] loss = new byte[1];
            iRet = Reader.RRlib.MeasureReturnLoss(Freq, (byte) 0x00, loss);
            // Success returns the loss byte itself (signed); failure returns the library code.
            if (iRet == 0) {
                return loss[0];
            }
            if (iRet != 0) {
                logError("measureReturnLoss()   iRet:  " + iRet + "   " + loss[0]);
            }
        }
        return iRet;
    }

    /**
     * 进入/取消保护模式
     *
     * @return
     */
    @Override
    public int protectedMode(String EPCStr, int enable, String Password) {
        int iRet = -1;
        if (isReaderInit()) {
            int[] errorcode = new int[1];
            byte[] byPassword = ConvertUtils.hexStringToBytes(Password);
            // enable is cut to one byte, and the password is converted from hex.
            iRet = Reader.RRlib.Protected_mode_G2(EPCStr, (byte) enable, byPassword, errorcode);
            if (iRet != 0) {
                logError("Protected_mode_G2()   iRet:  " + iRet);
            }
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 设置模块参数
     *
     * @param opt
     * @param cfgInt  参数编号
     * @param cfgData 参数数据
     * @param len     len
     * @return
     */
    @Override
    public int setCfgParameter(int opt, int cfgInt, String cfgData, int len) {
        int iRet = -1;
        if (isReaderInit()) {
            // cfgData is converted from hex; len is passed on unchanged and is not compared with
            // the converted length.
            byte cfgNo = (byte) (cfgInt & 0xFF);
            byte[] cfgDataByte = ConvertUtils.hexStringToBytes(cfgData);
            iRet = Reader.RRlib.SetCfgParameter((byte) opt, cfgNo, cfgDataByte, len);
            if (iRet != 0) {
                logError("SetCfgParameter()   iRet:  " + iRet);
            }
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 读取模块参数
     *
     * @param opt
     * @param data
     * @param len
     * @return
     */
    @Override
    public int getCfgParameter(int opt, byte[] data, int[] len) {
        int iRet = -1;
        if (isReaderInit()) {
            iRet = Reader.RRlib.GetCfgParameter((byte) opt, data, len);
        }
        // Also logs and checks -1 when the reader is not ready.
        if (iRet != 0) {
            logError("getCfgParameter()   iRet:  " + iRet);
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 启动场景模式
     *
     * @param target
     */
    @Override
    public int startSceneMode(int target) {
        int iRet = -1;
        if (isReaderInit()) {
            // Config 9 is written with two fixed bytes before StartSceneMode; the result of that
            // write is logged only when the start fails. setSceneMode writes the same config
            // number with the current Q value and a session byte.
            byte[] data = new byte[]{0x12, (byte) 0xFD};

            int len = 2;
            int fCmdRet = Reader.RRlib.SetCfgParameter((byte) 0x00, (byte) 9, data, len);

            byte targetByte = (byte) (target & 0xFF);

            iRet = Reader.RRlib.StartSceneMode(targetByte);

            if (iRet != 0) {
                logError("startSceneMode()   iRet:  " + iRet + "   fCmdRet : " + fCmdRet);
            }
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 停止场景模式
     */
    @Override
    public int stopSceneMode() {
        if (isReaderInit()) {
            Reader.RRlib.StopSceneMode();
            return 0;
        }
        return -1;
    }

    @Override
    public int setInventoryWithTarget(int target) {
        int iRet = -1;
        if (isReaderInit()) {
            // Only 0..3 is accepted. The value is saved as SPKey.TARGET, the target that scanRfid
            // and inventorySingle restore after their single scans.
            if (target < 0 || target > 3) {
                return 0xFF;
            }
            ReaderParameter readerParameter = Reader.RRlib.GetInventoryPatameter();
            readerParameter.Target = (byte) target;
            Reader.RRlib.SetInventoryPatameter(readerParameter);
            SharedPreferencesUtils.putInt(mContext, SPKey.TARGET, target);
            return 0;
        }
        return iRet;
    }

    @Override
    public int getInventoryWithTarget() {
        int iRet = -1;
        if (isReaderInit()) {
            ReaderParameter readerParameter = Reader.RRlib.GetInventoryPatameter();
            return readerParameter.Target;
        }
        return iRet;
    }

    @Override
    public int setInventoryWithPassword(String password) {
        int iRet = -1;
        if (isReaderInit()) {
            // Exactly 8 characters are required, but they are not checked as hex. The password is
            // saved as SPKey.PASSWORD.
            if (TextUtils.isEmpty(password) || password.length() != 8) {
                return 0xFF;
            }
            ReaderParameter readerParameter = Reader.RRlib.GetInventoryPatameter();
            readerParameter.Password = password;
            Reader.RRlib.SetInventoryPatameter(readerParameter);
            SharedPreferencesUtils.putString(mContext, SPKey.PASSWORD, password);
            return 0;
        }
        return iRet;
    }

    @Override
    public String getInventoryWithPassword() {
        String pw = "00000000";
        if (isReaderInit()) {
            ReaderParameter readerParameter = Reader.RRlib.GetInventoryPatameter();
            // Returns the password held in the library's parameter block, or the fixed default
            // when the reader is not ready.
            pw = readerParameter.Password;
        }
        return pw;
    }

    /**
     * 设置工作频段
     */
    @Override
    public int SetWorkRegion(byte flag, byte band, byte MaxFre, byte MinFre) {
        int iRet = -1;
        if (isReaderInit()) {
            log("SetWorkRegion():   flag == " + flag + "   band == " + band + "   MaxFre == " + MaxFre + "  MinFre == " + MinFre);
            try {
                // Arguments go to the library unchanged; both overloads below end up here.
                iRet = Reader.RRlib.SetWorkRegion(flag, band, MaxFre, MinFre);
                if (iRet != 0) {
                    logError("SetWorkRegion():   iRet : " + iRet);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 获取工作频段，并附带保存的国家和最大功率
     *
     * @return
     */
    @Override
    public WorkRegion getWorkRegion() {
        WorkRegion workRegion = null;
        if (isReaderInit()) {
            byte band[] = new byte[1];
            byte MaxFre[] = new byte[1];
            byte MinFre[] = new byte[1];
            try {
                int iRet = Reader.RRlib.GetWorkRegion(band, MaxFre, MinFre);
                if (iRet != 0) {
                    logError("GetWorkRegion():   iRet == " + iRet);
                    checkReturnValue(iRet);
                }
                if (iRet == 0) {
                    workRegion = new WorkRegion();
                    // The band index is looked up in FBCalculationUtils for the frequency limits;
                    // when it is unknown, those limits stay unset.
                    int bandInt = band[0];
                    workRegion.setBand(bandInt);
                    workRegion.setMaxfre(MaxFre[0]);
                    workRegion.setMinfre(MinFre[0]);

                    FBInfo fbInfo = FBCalculationUtils.getfb(bandInt);
                    if (fbInfo != null) {
                        workRegion.setMinFreq(fbInfo.minFreq);
                        workRegion.setMaxFreq(FBCalculationUtils.formatDouble2(fbInfo.maxFreq));
                    }

                    if (mContext != null) {
                        final String cnty_s = SharedPreferencesUtils.getString(mContext, SPKey.KEY_CNTY, "");
                        final int band_b = SharedPreferencesUtils.getInt(mContext, SPKey.KEY_BAND, 0);
                        int maxPower = SharedPreferencesUtils.getInt(mContext, SPKey.KEY_MAX_POWER, -1);
                        // SetWorkRegion(int) saves no country, so after it the saved band can
                        // differ from the reader's band; in that case region "" and a null country
                        // code are reported.
                        if (band_b == workRegion.getBand()) {
                            workRegion.setRegion(cnty_s);
                            CountryCode code = CountryCode.fromCode(cnty_s);
                            workRegion.setCountryCode(code);
                        } else {
                            workRegion.setRegion("");
                            workRegion.setCountryCode(null);
                        }

                        // The maximum power comes from preferences and is -1 when none has been
                        // saved.
                        workRegion.setMaxPower(maxPower);
                    } else {
                        log("getWorkRegion()    mContext == null  ");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return workRegion;
    }

    /**
     * 按频段编号设置工作频段
     */
    @Override
    public int SetWorkRegion(int band) {
        int iRet = -1;
        if (isReaderInit()) {
            // Band limits come from FBCalculationUtils; an unknown band, or a negative maxfre,
            // returns 0xFF. Nothing is saved, unlike the country overload.
            FBInfo fbInfo = FBCalculationUtils.getfb(band);
            if (fbInfo != null && fbInfo.maxfre >= 0) {
                int MinFre = fbInfo.minfre;
                int MaxFre = fbInfo.maxfre;
                iRet = SetWorkRegion((byte) 0, (byte) band, (byte) MaxFre, (byte) MinFre);
            } else {
                iRet = 0xFF;
            }
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 按国家代码设置工作频段
     *
     * @param CNTY
     */
    @Override
    public int SetWorkRegion(String CNTY) {
        log("SetWorkRegion():   CNTY == " + CNTY);
        int iRet = -1;
        if (isReaderInit()) {
            // The country must be a key of FBCalculationUtils.GetFrequencyBand(). The library
            // supplies region JSON, FBCalculationUtils.readLine parses it, and its region_enum
            // picks the band.
            if (!TextUtils.isEmpty(CNTY) && FBCalculationUtils.GetFrequencyBand().containsKey(CNTY)) {
                String json = Reader.RRlib.GetRegionInformation(CNTY);
                log("SetWorkRegion(String):       KEY_CNTY : " + CNTY);
                RegionInfo regionInfo = FBCalculationUtils.readLine(json);
                if (regionInfo != null) {
                    int band = regionInfo.region_enum;
                    FBInfo fbInfo = FBCalculationUtils.getfb(band);
                    if (fbInfo != null) {
                        // A band whose formatted maximum frequency is not above 0 is refused with
                        // 0xFF.
                        if (FBCalculationUtils.formatDouble2(fbInfo.maxFreq) > 0) {
                            int MinFre = fbInfo.minfre;
                            int MaxFre = fbInfo.maxfre;
                            iRet = SetWorkRegion((byte) 0, (byte) band, (byte) MaxFre, (byte) MinFre);
                            // Country, band and maximum power are saved only after the reader
                            // accepts the region; getWorkRegion reads them back.
                            if (iRet == 0) {
                                mPowerLimit = regionInfo.max_power_dbm;
                                if (mContext != null) {
                                    SharedPreferencesUtils.putString(mContext, SPKey.KEY_CNTY, CNTY);
                                    SharedPreferencesUtils.putInt(mContext, SPKey.KEY_BAND, band);
                                    SharedPreferencesUtils.putInt(mContext, SPKey.KEY_MAX_POWER, mPowerLimit);
                                } else {
                                    log("SetWorkRegion()     mContext == null  ");
                                }
                            }
                        } else {
                            iRet = 0xFF;
                        }
                    } else {
                        iRet = 0xFF;
                    }
                    log("SetWorkRegion(String):       regionInfo:" + regionInfo.toString());
                } else {
                    iRet = 0xFF;
                    log("SetWorkRegion():   regionInfo == null");
                }
            } else {
                iRet = 0xFF;
            }
        }
        if (iRet != 0) {
            logError("SetWorkRegion(String):   iRet == " + iRet);
        }
        return iRet;
    }

    /**
     * 获取固件版本、功率和模块类型
     */
    @Override
    public ParterInfo getParterInfo() {
        ParterInfo parterInfo = new ParterInfo();
        // Reads cached values only, with no reader call, so the result reflects the last connect
        // and version read.
        parterInfo.firmare = Reader.mfirmareString;
        parterInfo.power = mPowerInt;
        parterInfo.readerType = Reader.mReaderType;
        log("getParterInfo() " + parterInfo.firmare + "   " + parterInfo.power + "   " + parterInfo.readerType);
        return parterInfo;
    }

    /**
     * Session index 4, 5 and 6 become bytes -2, -3 and -4 (0xFE, 0xFD, 0xFC); other indexes pass
     * through as cast. The session and the current Q value are sent as config 9.
     */
    private void setSceneMode(int spIndex) {
        ReaderParameter param = Reader.RRlib.GetInventoryPatameter();
        byte QValue = (byte) param.QValue;
        byte session = (byte) spIndex;
        if (session == 4) {
            session = -2;
        }
        if (session == 5) {
            session = -3;
        }
        if (session == 6) {
            session = -4;
        }
        byte cfgNo = 9;
        byte cfgData[] = new byte[256];
        int len = 2;
        cfgData[0] = QValue;
        cfgData[1] = session;
        byte Opt = 1;
        int iRet = Reader.RRlib.SetCfgParameter(Opt, cfgNo, cfgData, len);
        if (iRet != 0) {
            logError("setSceneMode " + iRet);
        }
        checkReturnValue(iRet);
    }

    @Override
    public int setInventorySceneMode(InventorySceneMode mode) {
        int iRet = -1;
        if (isReaderInit()) {
            if (mode == null) {
                return 0xFF;
            }
            // A running inventory is stopped first, so RRConfig applies the new mode while no read
            // is in progress.
            if (inventorying) {
                stopInventory();
            }
            iRet = RRConfig.getInstance().setInventoryMode(mContext, Reader.RRlib, mode, Reader.EX10ChipType, Reader.mReaderType, Reader.mfirmare);
        }
        if (iRet != 0) {
            logError("setInventoryMode()   " + mode.getValue() + "      iRet : " + iRet);
        }
        return iRet;
    }

    @Override
    public InventorySceneMode getInventoryMode() {
        if (isReaderInit()) {
            return getCurrentInvMode();
        }
        return null;
    }

    @Override
    public boolean supportSettingInvParamter() {
        // While isSupportLimit holds, inventory parameters count as settable only in CUSTOM_MODE.
        if (isSupportLimit) {
            return getCurrentInvMode() == InventorySceneMode.CUSTOM_MODE;
        } else {
            return true;
        }
    }

    private InventorySceneMode getCurrentInvMode() {
        // Reads SPKey.INVENTORY_SCENE_MODE and falls back to BATTERY_LIFE; no method in this class
        // writes that key.
        int mode = SharedPreferencesUtils.getInt(mContext, SPKey.INVENTORY_SCENE_MODE, InventorySceneMode.BATTERY_LIFE.getValue());
        return InventorySceneMode.fromValue(mode);
    }

    /**
     * 设置起始Q值
     *
     * @param QvalueStart
     */
    @Override
    public int setInventoryWithStartQvalue(int QvalueStart) {

        int iRet = -1;
        if (isReaderInit()) {
            // Q must be 0..15. It goes into the parameter block and is saved as SPKey.QValue.
            if (QvalueStart < 0 || QvalueStart > 15) {
                return 0xFF;
            }
            ReaderParameter param = Reader.RRlib.GetInventoryPatameter();
            param.QValue = QvalueStart;
            Reader.RRlib.SetInventoryPatameter(param);
            SharedPreferencesUtils.putInt(mContext, SPKey.QValue, QvalueStart);
            iRet = 0;
        }
        return iRet;
    }

    @Override
    public int getInventoryWithStartQvalue() {
        int Q = -1;
        if (isReaderInit()) {
            ReaderParameter param = Reader.RRlib.GetInventoryPatameter();
            Q = param.QValue;
        }
        return Q;
    }

    /**
     * 设置Session，有效值0~3或251~255
     */
    @Override
    public int setInventoryWithSession(int session) {
        int iRet = -1;
        if (isReaderInit()) {
            // Accepts 0..3 and 0xFB..0xFF. Since && binds tighter than ||, the test reads session
            // < 0 || (session > 3 && not in 0xFB..0xFF); e.g. 2 and 0xFD pass, 4 and 0x100 fail.
            if (session < 0 || session > 3 && !(0xFB <= session && session <= 0xff)) {
                return 0xFF;
            }
            ReaderParameter readerParameter = Reader.RRlib.GetInventoryPatameter();
            readerParameter.Session = session;
            Reader.RRlib.SetInventoryPatameter(readerParameter);
            iRet = 0;
            SharedPreferencesUtils.putInt(mContext, SPKey.SESSION, session);
        }
        return iRet;
    }

    @Override
    public int getInventoryWithSession() {
        int iRet = -1;
        if (isReaderInit()) {
            ReaderParameter readerParameter = Reader.RRlib.GetInventoryPatameter();
            // Sessions 0xFB..0xFF are reported as 1, and a null parameter block gives 0xFF.
            if (readerParameter != null) {
                int session = readerParameter.Session;
                if (0xFB <= session && session <= 0xff) {
                    Log.v("auto", session + "(s)");
                    session = 1;
                }
                return session;
            }
            return 0xFF;
        }
        return iRet;
    }

    @Override
    public int setInventoryWithStartQvalue(int QvalueStart, int minQ, int maxQ) {
        final int OUT_RANGE = 0xFF;
        int iRet = -1;
        if (isReaderInit()) {
            if (QvalueStart < 0 || QvalueStart > 15) {
                return OUT_RANGE;
            }
            // minQ must be 0..14 and maxQ 1..15, with minQ at most maxQ; e.g. (4, 2, 8) passes and
            // (4, 9, 8) fails. Only the start Q reaches the reader, and it does not have to lie
            // between the bounds.
            if (minQ < 0 || minQ >= 15 || maxQ <= 0 || maxQ > 15) {
                return OUT_RANGE;
            }
            if (minQ > maxQ) {
                return OUT_RANGE;
            }
            minQvalue = minQ;
            maxQvalue = maxQ;

            ReaderParameter readerParameter = Reader.RRlib.GetInventoryPatameter();
            readerParameter.QValue = QvalueStart;
            Reader.RRlib.SetInventoryPatameter(readerParameter);
            return 0;
        }
        return iRet;
    }

    @Override
    public int getInventoryWithMinQvalue() {
        int iRet = -1;
        if (isReaderInit()) {
            return minQvalue;
        }
        return iRet;
    }

    @Override
    public int getInventoryWithMaxQvalue() {
        int iRet = -1;
        if (isReaderInit()) {
            return maxQvalue;
        }
        return iRet;
    }

    /**
     * @param epc
     * @param passWord
     * @param Mem
     * @param btWordAdd
     * @param Num
     * @return
     */
    @Override
    public int eraseTag(String epc, String passWord, int Mem, int btWordAdd, int Num) {

        int iRet = -1;
        if (isReaderInit()) {
            byte[] byEpc;
            byte[] btAryPassWord;
            int length;
            try {
                // Conversion failures return 0xFF. The EPC word count is the byte count / 2, and
                // Mem, address and count are each sent as one byte.
                byEpc = ConvertUtils.hexStringToBytes(epc);
                btAryPassWord = ConvertUtils.hexStringToBytes(passWord);
                length = 0;
                if (byEpc != null) {
                    length = (byte) (byEpc.length / 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0xFF;
            }
            byte[] Errorcode = new byte[1];
            iRet = Reader.RRlib.BlockErase_G2((byte) length, byEpc, (byte) Mem, (byte) btWordAdd, (byte) Num, btAryPassWord, Errorcode);
            if (iRet != 0) {
                logError("eraseTag  " + iRet);
            }
            iRet = getErrcodeConverFC(iRet, Errorcode);
        }
        checkReturnValue(iRet);
        return iRet;
    }

    @Override
    public int setLBTforJPVaule(int val) {
        int iRet = -1;
        if (isReaderInit()) {
            // Any value is accepted and held in memory only.
            LBTforJPValue = val;
            iRet = 0;
        }
        return iRet;
    }

    @Override
    public int getLBTforJPVaule() {
        int iRet = -1;
        if (isReaderInit()) {
            return LBTforJPValue;
        }
        return iRet;
    }

    @Override
    public int setDYNProfEspecEnable(boolean enable) {
        int iRet = -1;
        if (isReaderInit()) {
            // Allowed reader types are 0x71, 126, 112, 0x31 and 106; any other type gets 0xFF.
            if (Reader.mReaderType == 0x71 || Reader.mReaderType == 126 || Reader.mReaderType == 112 || Reader.mReaderType == 0x31 || Reader.mReaderType == 106) {
                DYNProfEspecSwitch = enable;
                iRet = 0;
            } else {
                iRet = 0xFF;
            }
        }
        return iRet;
    }

    @Override
    public boolean getDYNProfEspecEnable() {
        if (isReaderInit()) {
            return DYNProfEspecSwitch;
        }
        return false;
    }

    @Override
    public int setDYNProfEspecVaule(int val) {
        int iRet = -1;
        if (isReaderInit()) {
            // The value must be 0..5 on an allowed reader type. For 0 and 1 the session becomes
            // 0xFE on types 0x31 and 106 and 0xFD on the others; 2..5 only store the value, and
            // the parameter block is written back in any case.
            if (val < 0 || val > 5) {
                return 0xFF;
            }
            if (Reader.mReaderType == 0x71 || Reader.mReaderType == 126 || Reader.mReaderType == 112 || Reader.mReaderType == 0x31 || Reader.mReaderType == 106) {
                DYNProfEspecVal = val;

                ReaderParameter readerParameter = Reader.RRlib.GetInventoryPatameter();
                if (val == 0) {
                    if (Reader.mReaderType == 0x31 || Reader.mReaderType == 106) {
                        readerParameter.Session = 0xFE;
                    } else {
                        readerParameter.Session = 0xFD;
                    }
                } else if (val == 1) {
                    if (Reader.mReaderType == 0x31 || Reader.mReaderType == 106) {
                        readerParameter.Session = 0xFE;
                    } else {
                        readerParameter.Session = 0xFD;
                    }
                }
                Reader.RRlib.SetInventoryPatameter(readerParameter);
                iRet = 0;
            } else {
                return 0xFF;
            }
        }
        return iRet;
    }

    @Override
    public int getDYNProfEspecVaule() {
        if (isReaderInit()) {
            return DYNProfEspecVal;
        }
        return -1;
    }

    /**
     * 恢复设备设置
     */
    @Override
    public int resetConfigToDefaults() {
        int iRet = -1;
        if (isReaderInit()) {
            // Writes a freshly constructed ReaderParameter with its field defaults, then applies
            // BATTERY_LIFE through RRConfig. Saved preferences such as power and target stay as
            // they are.
            ReaderParameter readerParameter = new ReaderParameter();
            Reader.RRlib.SetInventoryPatameter(readerParameter);
            RRConfig.getInstance().setInventoryMode(mContext, Reader.RRlib, InventorySceneMode.BATTERY_LIFE, Reader.EX10ChipType, Reader.mReaderType, Reader.mfirmare);
            iRet = 0;
        }
        return iRet;
    }

    /**
     * 重启设备（不支持）
     */
    @Override
    public int moduleReboot() {
        if (!isReaderInit()) {
            return 0xFF;
        }
        return 0xFF;
    }

    @Override
    public boolean isSupportInventoryRssiLimit() {
        // The same firmware threshold setRange enforces, since setInventoryRssiLimit depends on
        // setRange.
        return Reader.mfirmare >= mFirwLimit;
    }

    /**
     * 设置盘存RSSI下限
     */
    @Override
    public int setInventoryRssiLimit(int rssi) {
        int iRet = -1;
        if (isReaderInit()) {
            // URssiUtils.converRssiToRange turns the RSSI into a range sent through setRange. Only
            // if the reader accepts it is the RSSI saved as SPKey.RSSI, which the inventory starts
            // load into mRssiLimit for tagCallback's filter.
            int range = URssiUtils.converRssiToRange(rssi);
            iRet = setRange(range);
            if (iRet == 0) {
                logError("limit : " + rssi);
                SharedPreferencesUtils.putInt(mContext, SPKey.RSSI, rssi);
            } else {
                logError("range: " + iRet + "   " + rssi + "   " + range);
            }
        }
        return iRet;
    }

    @Override
    public int getInventoryRssiLimit() {
        // Reads the saved value without any reader call or readiness check.
        return SharedPreferencesUtils.getInt(mContext, SPKey.RSSI, 0);
    }

    /**
     * Keeps an existing context. Otherwise it takes the application context from
     * Applications.context(), asking a second time if the first answer is null; if both are null,
     * mContext stays null.
     */
    private void initContext() {
        if (null != mContext) {
            return;
        }
        Application context = Applications.context();
        if (null != context) {
            mContext = context.getApplicationContext();
        } else {
            context = Applications.context();
            if (null != context) {
                mContext = context.getApplicationContext();
            }
        }
        if (mContext == null) {
            LogUtils.v(TAG, "return  context == null ");
        }
    }

    /**
     * Called at each inventory start, so both the re-tuning record and the duplicate filter begin
     * empty.
     */
    private void clearData() {
        map.clear();
        mapDuplicate.clear();
    }

    /**
     * 去重功能
     */
    private boolean mIsDuplicate = false;

    /**
     * The per-tag path runs: RSSI filter, optional duplicate filter, optional sound, delivery to
     * whichever listener is set, then recording in map for the timed re-tuning.
     */
    private class TagCallbackImpl implements TagCallback {

        @Override
        public void tagCallback(ReadTag tag) {
            try {
                // Compared on the raw library rssi, before converDbm; e.g. with a limit of 50, a
                // tag at 49 is dropped with no sound.
                if (tag.rssi < mRssiLimit) {
                    return;
                }
                // Null memory data becomes "", so neither the duplicate key nor the listeners ever
                // see null.
                if (tag.memId == null) {
                    tag.memId = "";
                }
                // The key is EPC plus memory data, so the same EPC with different memory data
                // counts as a new tag.
                if (mIsDuplicate) {//去重功能
                    String strDup = tag.epcId + tag.memId;
                    if (mapDuplicate.containsKey(strDup)) {
                        return;
                    }
                    mapDuplicate.put(strDup, "");
                }
                if (SoundTool.getInstance().getEnable()) {
                    SoundTool.getInstance().playSound(1);
                }
                if (mIRfidCallback != null) {
                    int intRSSI = URssiUtils.converDbm(tag.rssi);
                    log("mIRfidCallback    " + tag.epcId + ", " + tag.memId + ", " + intRSSI);
                    mIRfidCallback.onInventoryTag(tag.epcId, tag.memId, intRSSI);
                }
                if (mDataCallback != null) {
                    int intRSSI = URssiUtils.converDbm(tag.rssi);
                    log("mDataCallback     " + tag.epcId + ", " + tag.memId + ", " + intRSSI + ", " + tag.phase + ", " + tag.FreqKhz);
                    // The bean ReadTag, a different class from the com.rfid.transpacket.ReadTag
                    // handed in by the library.
                    com.obrovik.usdk.bean.ReadTag readTag = new com.obrovik.usdk.bean.ReadTag();
                    readTag.epcId = tag.epcId;
                    readTag.memId = tag.memId;
                    readTag.rssi = intRSSI;
                    readTag.phase = tag.phase;
                    readTag.FreqKhz = tag.FreqKhz;
                    readTag.PC_Word = tag.PC_Word;
                    readTag.ProType = tag.ProType;
                    mDataCallback.onInventoryTag(readTag);
                }
                if (mIRfidCallback == null && mDataCallback == null) {
                    logError("ALL  Callback == null " + tag.epcId);
                }
                //  记录标签------------------->
                if (getCurrentInvMode() == InventorySceneMode.BATTERY_LIFE && !DevType.isShortModule(Reader.mReaderType)) {//标签记录
                    // The same two mode and module combinations as startScanWithMode; in other
                    // modes, EPCs are not recorded.
                    if (!map.containsKey(tag.epcId)) {
                        map.put(tag.epcId, "");
                    }
                } else if (getCurrentInvMode() == InventorySceneMode.FASTEST_READ && DevType.isShortModule(Reader.mReaderType)) {
                    if (!map.containsKey(tag.epcId)) {
                        map.put(tag.epcId, "");
                    }
                }
            } catch (Throwable e) {
                // Any exception, including one from a listener, is caught here and does not
                // propagate into the library's callback.
                e.printStackTrace();
            }
        }


        @Override
        public void StopReadCallBack() {
            // Clears the inventory flag and the EPC record, restores the saved power where needed,
            // then notifies the listener. mapDuplicate is kept until the next start.
            inventorying = false;
            log(" StopReadCallBack() ");
            map.clear();
            stopToRestoreParameters();
            try {
                if (mIRfidCallback != null) {
                    mIRfidCallback.onInventoryTagEnd();
                }
                if (mDataCallback != null) {
                    mDataCallback.onInventoryTagEnd();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Codes for the two re-tuning chains: MSG_5000ms re-arms every 5000 ms and MSG_3000ms every
     * 500 ms.
     */
    private int MSG_5000ms = 0;
    private int MSG_3000ms = 1;
    /**
     * Runs on the main looper, so the RRConfig re-tuning calls happen on the main thread. Each
     * message checks the mode again, so a chain stops on its own once the mode or module no longer
     * matches; stopInventory cancels it outright.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_5000ms) {
                if (getCurrentInvMode() == InventorySceneMode.BATTERY_LIFE && !DevType.isShortModule(Reader.mReaderType)) {
                    // Later calls pass false, whereas the call at start passes true; the map holds
                    // whatever EPCs tagCallback has recorded since then.
                    RRConfig.getInstance().setInventoryIngChangeConfig(Reader.RRlib, map, false);
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessageDelayed(MSG_5000ms, 5000);
                }
            } else if (msg.what == MSG_3000ms) {
                if (getCurrentInvMode() == InventorySceneMode.FASTEST_READ && DevType.isShortModule(Reader.mReaderType)
                ) {
                    RRConfig.getInstance().setInventoryIngChangeConfigISShort(Reader.RRlib, map, false);
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessageDelayed(MSG_3000ms, 500);
                }
            }
        }
    };

    @Override
    public void isDuplicateData(boolean isEnable) {
        // Takes effect from the next tag; mapDuplicate is not cleared here.
        mIsDuplicate = isEnable;
        log("isDuplicateData() : " + mIsDuplicate);
    }

    @Override
    public ExVersionInfo getEx10Version() {
        ExVersionInfo versionInfo = new ExVersionInfo();
        versionInfo.code = -1;
        // Only for modules DevType.isExMode accepts; otherwise code -1 is returned and
        // Reader.EX10ChipType keeps its earlier value.
        if (!isReaderInit()) {
            return versionInfo;
        } else if (!DevType.isExMode(Reader.mReaderType)) {
            return versionInfo;
        }

        byte TVersionInfo[] = new byte[2];
        byte Ex10Type[] = new byte[1];
        int iRet = Reader.RRlib.GetEx10Version(TVersionInfo, Ex10Type);
        versionInfo.code = iRet;
        if (iRet == 0) {
            // The version bytes are signed and unpadded, e.g. 3 and 12 give "3.12". The type byte
            // becomes Reader.EX10ChipType, which the profile and custom region methods test.
            String hvn = String.valueOf(TVersionInfo[0]);
            hvn.length();
            String lvn = String.valueOf(TVersionInfo[1]);
            lvn.length();
            versionInfo.versionInfo = String.valueOf(hvn + '.' + lvn);
            versionInfo.type = Ex10Type[0];
            Reader.EX10ChipType = versionInfo.type;
            Reader.EX10ChipFirmware = versionInfo.versionInfo;
        }
        return versionInfo;
    }

    /**
     * 设置近距离标志
     *
     * @param epcNum      标签数量
     * @param strEPC      选中标签EPC
     * @param strPassword 选中标签对应的访问密码
     * @param MaskMemInt  过滤数据的内存区
     * @param btWordAdd   掩码起始地址
     * @param MaskLength  掩码长度
     * @param strMaskData 掩码数据
     * @param srBit       SRBit
     * @param srValue     srBit 对应的值
     * @return        操作成功0，操作失败非0
     */
    @Override
    public int setShortRangeFlag(int epcNum, String strEPC, String strPassword, int MaskMemInt, int btWordAdd, byte MaskLength, String strMaskData, int srBit, int srValue) {
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        }
        byte ENum = (byte) (epcNum & 0xff);
        byte[] EPC = DataTransform.hexStringToBytes(strEPC);
        byte[] Password = DataTransform.hexStringToBytes(strPassword);
        byte MaskMem = (byte) (MaskMemInt & 0xff);
        // The mask address and length come in hex characters and are turned into bits at 4 each;
        // e.g. btWordAdd 8 and MaskLength 24 give bit address 32 and 96 bits.
        int startAddress = btWordAdd * 4;
        byte[] MaskAdr = new byte[]{(byte) (startAddress >> 8), (byte) (startAddress)};
        int len = MaskLength * 4;
        byte MaskLen = (byte) (len & 0xff);
        byte MaskData[] = DataTransform.hexStringToBytes(strMaskData);
        byte SRBit = (byte) srBit;
        byte SRValue = (byte) srValue;
        byte[] Errorcode = new byte[1];

        iRet = Reader.RRlib.SetShortRangeFlag(ENum, EPC, Password, MaskMem, MaskAdr, MaskLen, MaskData, SRBit, SRValue, Errorcode);
        if (iRet != 0) {
            log("setShortRangeFlag()  iRet : " + iRet + "   " + Errorcode[0]);
        }
        iRet = getErrcodeConverFC(iRet, Errorcode);
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 获取近距离标志
     *
     * @param epcNum      标签数量
     * @param strEPC      选中标签EPC
     * @param strPassword 选中标签对应的访问密码
     * @param MaskMemInt  过滤数据的内存区
     * @param btWordAdd   掩码起始地址
     * @param MaskLength  掩码长度
     * @param strMaskData 掩码数据
     * @param srBit       SRBit
     * @return        成功时返回SRBit的值，否则返回错误码
     */
    @Override
    public int getShortRangeFlag(int epcNum, String strEPC, String strPassword, int MaskMemInt, int btWordAdd, byte MaskLength, String strMaskData, int srBit) {
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        }
        byte ENum = (byte) (epcNum & 0xff);
        byte[] EPC = DataTransform.hexStringToBytes(strEPC);
        byte[] Password = DataTransform.hexStringToBytes(strPassword);
        byte MaskMem = (byte) (MaskMemInt & 0xff);
        int startAddress = btWordAdd * 4;
        byte[] MaskAdr = new byte[]{(byte) (startAddress >> 8), (byte) (startAddress)};
        int len = MaskLength * 4;
        byte MaskLen = (byte) (len & 0xff);
        byte MaskData[] = DataTransform.hexStringToBytes(strMaskData);
        byte SRBit = (byte) srBit;
        byte[] SRValue = new byte[1];
        byte[] Errorcode = new byte[1];
        iRet = Reader.RRlib.GetShortRangeFlag(ENum, EPC, Password, MaskMem, MaskAdr, MaskLen, MaskData, SRBit, SRValue, Errorcode);
        if (iRet != 0) {
            log("getShortRangeFlag()  iRet : " + iRet + "   " + Errorcode[0]);
        }
        iRet = getErrcodeConverFC(iRet, Errorcode);
        // On success, the SRBit value that was read replaces the 0 code as the return value.
        if (iRet == 0) {
            iRet = SRValue[0];
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 边际读
     *
     * @param epcNum       标签数量
     * @param strEPC       标签EPC
     * @param MemInt       读取区域
     * @param address      起始地址
     * @param matchLength  匹配长度
     * @param strMatchdata 匹配数据
     * @param strPassword
     * @param MaskMemInt   掩码区域
     * @param btWordAdd    掩码起始地址
     * @param MaskLength   掩码长度
     * @param strMaskData  掩码数据
     */
    @Override
    public int marginRead(int epcNum, String strEPC, int MemInt, int address, byte matchLength, String strMatchdata, String strPassword, int MaskMemInt, int btWordAdd, int MaskLength, String strMaskData) {
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        }
        byte ENum = (byte) (epcNum & 0xff);
        byte[] EPC = DataTransform.hexStringToBytes(strEPC);
        byte Mem = (byte) (MemInt);
        // Both the read address and the mask address are multiplied by 4, and the match length is
        // passed as given.
        int WordPtr = address * 4;
        byte[] matchdata = DataTransform.hexStringToBytes(strMatchdata);
        byte[] Password = DataTransform.hexStringToBytes(strPassword);
        byte MaskMem = (byte) (MaskMemInt & 0xff);
        int startAddress = btWordAdd * 4;
        byte[] MaskAdr = new byte[]{(byte) (startAddress >> 8), (byte) (startAddress)};
        int len = MaskLength * 4;
        byte MaskLen = (byte) (len & 0xff);
        byte MaskData[] = DataTransform.hexStringToBytes(strMaskData);
        byte[] Errorcode = new byte[1];
        iRet = Reader.RRlib.MarginRead_G2(ENum, EPC, Mem, WordPtr, matchLength, matchdata, Password, MaskMem, MaskAdr, MaskLen, MaskData, Errorcode);
        if (iRet != 0) {
            log("marginRead()  iRet : " + iRet + "   " + Errorcode[0]);
        }
        iRet = getErrcodeConverFC(iRet, Errorcode);
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 设置扩展Profile
     *
     * @param extProfile
     */
    @Override
    public int setExtProfile(int extProfile) {
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        }
        // Always uses the extended call, whatever the chip or firmware, and unlike setProfile it
        // saves SPKey.Profile without updating the inventory parameter block.
        iRet = Reader.RRlib.SetExtProfile((byte) 1, extProfile);
        if (iRet != 0) {
            logError("setExtProfile()     " + iRet);
        } else {
            SharedPreferencesUtils.putInt(mContext, SPKey.Profile, extProfile);
        }
        checkReturnValue(iRet);
        return iRet;
    }

    @Override
    public int getExtProfile() {
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        }
        int[] CULProfile = new int[1];
        int ExtProfile = -1;
        // Returns the extended profile, or -1 when the read fails.
        int result = Reader.RRlib.GetExtProfile(CULProfile);
        if (result == 0) {
            ExtProfile = CULProfile[0];
        } else {
            logError("getExtProfile()  " + result);
        }
        return ExtProfile;
    }

    /**
     * 设置功率提升模式
     *
     * @param enableFlag
     * @return
     */
    @Override
    public int setPowerBoost(int enableFlag) {
        if (!isReaderInit()) {
            return -1;
        }
        // The library result is returned directly, without checkReturnValue.
        return Reader.RRlib.SetPowerBoost((byte) 0, (byte) enableFlag);
    }

    /**
     * 获取功率提升模式
     *
     * @return 成功时返回模式值，否则返回错误码
     */
    @Override
    public int getPowerBoost() {
        if (!isReaderInit()) {
            return -1;
        }
        byte[] data = new byte[1];
        int ret = Reader.RRlib.GetPowerBoost(data);
        // Success returns the byte read (signed); failure returns the library code after
        // checkReturnValue.
        if (ret == 0) {
            return data[0];
        } else {
            checkReturnValue(ret);
            return ret;
        }
    }

    /**
     * 设置Focus模式
     *
     * @param mode
     * @return
     */
    @Override
    public int setFocus(int mode) {
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        }
        // Mode is cut to a byte, and the result goes through checkReturnValue.
        iRet = Reader.RRlib.SetTagFocus((byte) 0, (byte) mode);
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 获取Focus模式
     *
     * @return 成功时返回模式值，否则返回错误码
     */
    @Override
    public int getFocus() {
        if (!isReaderInit()) {
            return -1;
        }
        byte[] data = new byte[1];
        // Success returns the mode byte; failure returns the library code.
        int ret = Reader.RRlib.GetTagFocus(data);
        if (ret == 0) {
            return data[0];
        } else {
            checkReturnValue(ret);
            return ret;
        }
    }

    /**
     * 设置Impinj扫描参数
     *
     * @return 0 成功
     */
    @Override
    public int setImpinjScanParam(int optInt, int NInt, int CodeInt, int CRInt, int ProtectionInt, int IDInt, int CopyToInt) {

        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        }

        int len = 6;
        byte[] data = new byte[len];
        byte opt = (byte) optInt;
        byte N = (byte) NInt;
        byte Code = (byte) CodeInt;
        byte CR = (byte) CRInt;
        byte Protection = (byte) ProtectionInt;
        byte ID = (byte) IDInt;
        byte CopyTo = (byte) CopyToInt;

        // A six-byte zero block is written as config 0x19 before the scan parameters, and its
        // result is not checked.
        Reader.RRlib.SetCfgParameter((byte) 1, (byte) 0x19, data, len);
        iRet = Reader.RRlib.SetImpinjScanParam(opt, N, Code, CR, Protection, ID, CopyTo);
        if (iRet != 0) {
            logError("setImpinjScanParam()    iRet : " + iRet);
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 获取Impinj扫描参数
     *
     * @return 0 成功
     */
    @Override
    public int getImpinjScanParam(int NInt, int CodeInt, int CRInt, int ProtectionInt, int IDInt, int CopyToInt) {
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        }

        byte[] N = new byte[1];
        byte[] Code = new byte[1];
        byte[] CR = new byte[1];
        byte[] Protection = new byte[1];
        byte[] ID = new byte[1];
        byte[] CopyTo = new byte[1];
        // Returns the GetImpinjScanParam result code.
        iRet = Reader.RRlib.GetImpinjScanParam(N, Code, CR, Protection, ID, CopyTo);

        if (iRet != 0) {
            checkReturnValue(iRet);
            logError("getImpinjScanParam()    iRet : " + iRet);
        }
        if (iRet == 0) {
            byte nValue = N[0];
            byte codeValue = Code[0];
            byte crValue = CR[0];
            byte protectionValue = Protection[0];
            byte idValue = ID[0];
            byte copyToValue = CopyTo[0];
        }

        return iRet;
    }

    /**
     * 设置盘存匹配数据
     *
     * @param MatchType 匹配类型
     * @param epcs      标签匹配列表
     * @return 0 成功
     */
    @Override
    public int setInventoryMatchData(int MatchType, List<String> epcs) {
        int iRet = -1;
        if (!isReaderInit()) {
            checkReturnValue(iRet);
            return iRet;
        }

        List<MaskClass> maskList = new ArrayList<MaskClass>();
        byte MT = (byte) MatchType;
        if (epcs != null && epcs.size() > 0) {
            // At most 5 EPCs, each masked like startInvLed: memory 1, bit address 32, 4 bits per
            // hex character. A null or empty list sends an empty mask list.
            if (epcs.size() > 5) {
                return 0xFF;
            }
            for (String epc : epcs) {
                MaskClass mask = new MaskClass();
                mask.MaskAdr[0] = 0;
                mask.MaskAdr[1] = 0x20;
                mask.MaskMem = 0x01;
                mask.MaskLen = (byte) (epc.length() * 4);
                mask.MaskData = DataTransform.hexStringToBytes(epc);
                maskList.add(mask);
            }
        }
        iRet = Reader.RRlib.SetInventoryMatchData(MT, maskList);

        if (iRet != 0) {
            logError("setInventoryMatchData  " + iRet);
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 设置tag queting
     *
     * @param Opt
     * @param enableFlag
     */
    @Override
    public int setTagQueting(int Opt, int enableFlag) {
        if (!isReaderInit()) {
            return -1;
        }
        int iRet;
        // Both arguments are cut to one byte, and the result goes through checkReturnValue.
        iRet = Reader.RRlib.SetTagQueting((byte) Opt, (byte) enableFlag);
        if (iRet != 0) {
            logError("setTagQueting    " + iRet);
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 获取tag queting
     *
     * @return 成功时返回设置值，否则返回错误码
     */
    @Override
    public int getTagQueting() {
        if (!isReaderInit()) {
            return -1;
        }
        int iRet = -1;
        byte[] data = new byte[1];
        // Success returns the setting byte; failure returns the library code.
        iRet = Reader.RRlib.GetTagQueting(data);
        if (iRet == 0) {
            return data[0];
        } else {
            checkReturnValue(iRet);
            logError("setTagQueting    " + iRet);
            return iRet;
        }
    }

    /**
     * 设置模块保护模式
     *
     * @param Opt
     * @param enableFlag
     * @param strPassword 8位16进制密码
     */
    @Override
    public int setReaderProtectedMode(int Opt, int enableFlag, String strPassword) {
        if (!isReaderInit()) {
            return -1;
        }
        // The password must be 8 characters; it is converted with DataTransform.hexStringToBytes.
        if (TextUtils.isEmpty(strPassword) || strPassword.length() != 8) {
            return 0xFF;
        }
        int iRet = -1;
        byte[] Password = DataTransform.hexStringToBytes(strPassword);
        iRet = Reader.RRlib.SetReaderProtectedMode((byte) Opt, (byte) enableFlag, Password);
        if (iRet != 0) {
            logError("setReaderProtectedMode    " + iRet);
        }
        checkReturnValue(iRet);
        return iRet;
    }

    /**
     * 获取模块保护模式
     *
     * @return [0] 保护模式标志 [1]密码
     */
    @Override
    public String[] getReaderProtectedMode() {
        if (!isReaderInit()) {
            return null;
        }
        byte[] Password = new byte[4];
        byte[] data = new byte[1];
        int ret = Reader.RRlib.GetReaderProtectedMode(data, Password);
        // On success the result pair is the flag as decimal text and the 4-byte password as hex;
        // null when the reader is not ready or the read fails.
        String strPassword = ByteUtil.bytes2HexString(Password);

        if (ret == 0) {
            return new String[]{String.valueOf(data[0]), strPassword};
        } else {
            checkReturnValue(ret);
            return null;
        }
    }
}
