/*
 * Runs two paths that share this object's state. Calling threads send a command and then wait, in
 * 20 ms sleeps, for its reply in CacheData. Bytes from TransManager arrive in onReceive, are
 * queued as hex on ThreadDataProcessor and come back through takeReceive. takeReceive filters tags
 * by RSSI and duplicates and hands them to the static IRfidCallback, hands barcodes to
 * BarcodeCallback, and passes command replies to mDataListener and ToCMDType.dealCMD. A
 * main-looper Handler does the timed work: ending an inventory, replaying saved parameters or
 * restarting an interrupted inventory when the link returns, and a 5-second BATTERY_LIFE refresh.
 * The inventorying flag, the seen-EPC maps and the offline flag tie the paths together, and
 * preference access needs a Context that isReaderInit fetches lazily.
 */
package com.obrovik.usdk.io.rfid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import com.obrovik.usdk.bean.RfidParameter;
import com.obrovik.usdk.bean.Tag6C;
import com.obrovik.usdk.bean.TagResult;
import com.obrovik.usdk.bean.enums.InventorySceneMode;
import com.obrovik.usdk.impl.config.ProtocolConfig;
import com.obrovik.usdk.io.listener.BatteryGripListener;
import com.obrovik.usdk.io.listener.BootGripListener;
import com.obrovik.usdk.io.listener.ConnectState;
import com.obrovik.usdk.io.listener.DataListener;
import com.obrovik.usdk.io.listener.DataResListener;
import com.obrovik.usdk.io.listener.KeyEventListener;
import com.obrovik.usdk.io.listener.ProcessorListener;
import com.obrovik.usdk.io.packet.ByteUtils;
import com.obrovik.usdk.io.packet.CMDPkg;
import com.obrovik.usdk.io.packet.DecryUtils;
import com.obrovik.usdk.io.packet.SendToPacket;
import com.obrovik.usdk.io.packet.ThreadDataProcessor;
import com.obrovik.usdk.io.queue.CacheData;
import com.obrovik.usdk.io.scan.BarcodeCallback;
import com.obrovik.usdk.io.trans.TransManager;
import com.obrovik.usdk.io.utils.TestListener;
import com.obrovik.usdk.parameters.DefParameterProt;
import com.obrovik.usdk.rfid.Reader;
import com.obrovik.usdk.rfid.aidl.IRfidCallback;
import com.obrovik.usdk.rfid.aidl.RfidDate;
import com.obrovik.usdk.rfid.util.FBCalculationUtils;
import com.obrovik.usdk.util.ConvertUtils;
import com.obrovik.usdk.util.DevType;
import com.obrovik.usdk.util.SPKey;
import com.obrovik.usdk.util.SharedPreferencesUtils;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import com.obrovik.usdk.bean.enums.QueryMemBank;
import com.obrovik.usdk.bean.enums.SESSION;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.UBXLog;
import com.obrovik.usdk.io.bean.ExVersionInfo;
import com.obrovik.usdk.util.URssiUtils;
import android.os.SystemClock;
import com.obrovik.usdk.bean.CustomRegionBean;
import com.obrovik.usdk.rfid.util.HardwareTool;
import java.util.Arrays;
import com.obrovik.usdk.bean.AuthRes;
import com.obrovik.usdk.bean.FBInfo;
import com.obrovik.usdk.bean.WorkRegion;
import com.obrovik.usdk.bean.enums.CountryCode;
import java.security.SecureRandom;
import java.util.Random;
import com.obrovik.usdk.bean.ParterInfo;
import com.obrovik.usdk.bean.RegionInfo;
import com.obrovik.usdk.io.packet.EnumType;
import android.app.Application;
import com.obrovik.usdk.io.bean.ResultBean;
import com.obrovik.usdk.io.packet.ToCMDType;
import com.obrovik.usdk.util.SoundTool;
import com.obrovik.usdk.util.StringTool;
import com.obrovik.usdk.util.Applications;


/**
 * Builds the reader's text commands (such as "RFDPAR!", packed by CMDPkg), sends them through
 * TransManager with writeBle, and reads each reply from CacheData with forSetResultReturnInts or
 * forGetResultReturnStrings under its own per-command int key. Every public call returns a failure
 * value unless isReaderInit() holds: -1 when the reader is not initialised, no reply or timeout,
 * 0xFF (255) for rejected arguments or an exception, 0 on success; a nonzero writeBle code is passed
 * back as is. Settings that succeed are mirrored into SharedPreferences.
 */
public class ProtocolReaderManager implements DataResListener, ProcessorListener {
    private final String TAG = ProtocolReaderManager.class.getSimpleName();
    /**
     * Mirrors the transport state as of the most recent isReaderInit call. isConnected() reports
     * this cached value without asking TransManager, so it can lag behind the link until the next
     * command runs.
     */
    private volatile boolean isConnected = false;
    /**
     * Static, so one registration is shared by every instance of this class.
     * callbackOnInventoryTag delivers accepted tags to it and StopReadCallBack sends it the
     * end-of-inventory notice. registerCallback ignores null, so only unregisterCallback with the
     * same object clears it.
     */
    private static IRfidCallback mIRfidCallback;
    /**
     * Set when the link reports a state other than 0 or 100 while an inventory is running. A later
     * state 100 then restarts the inventory instead of only replaying parameters.
     * MSG_CONNECT_STATE clears it 30 seconds after the drop, which closes that restart window.
     */
    private boolean isContinueInv = false;

    /**
     * 获取返回值监听
     */
    private DataListener mDataListener;
    private TestListener mTestListener;
    /**
     * Keeps parsing off the transport thread. onReceive only queues hex text here, and the
     * processor hands each chunk back through takeReceive because init registers this object as
     * its ProcessorListener.
     */
    private ThreadDataProcessor mThreadDataProcessor = new ThreadDataProcessor();
    private int logswitch = 1;
    private boolean SLEEP_ON = true;
    /**
     * Last state passed to the connection listener; -1 means no state has been reported since
     * init.
     */
    private int connectStateValue = -1;

    /**
     * Handler message codes. Code 0 ends an inventory through StopReadCallBack. stopInventoryLed,
     * stopSceneMode and StopReadCallBack use the literal 0 rather than this name, so the value
     * must stay 0.
     */
    private final int MSG_DELAY_CLEAR_INV_FILED=0;
    private final int MSG_CONNECT_STATE = 1;
    private final int MSG_RESTART_INV = 2;
    private final int MSG_INIT_PAR =3;
    /**
     * Serves both as the message code and as the delay in milliseconds. startRead refers to it by
     * the literal 5000, so the two must stay equal.
     */
    private final int MSG_5000ms =5000;
    /**
     * Bound to the main looper, so every branch below runs on the UI thread. The parameter replay
     * and inventory restart there call methods that wait for reader replies in 20 ms sleeps, up to
     * 700 ms per command.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 0 is posted about 100 ms after a stop command has been written; handling it
            // here ends the inventory on the main thread.
            if (msg.what == MSG_DELAY_CLEAR_INV_FILED){
                StopReadCallBack();

            }

            // Fires 30 seconds after the link dropped mid-inventory. Clearing the flag means a
            // reconnect arriving after that point only replays parameters instead of restarting
            // the scan.
            if (msg.what == MSG_CONNECT_STATE){
                isContinueInv = false;
            }

            // Reconnect after an interrupted inventory. Saved parameters go out first because
            // startInventory sends none of its own, then the scan is started again. Both results
            // are only logged, so a failure here reaches no caller.
            if (msg.what == MSG_RESTART_INV){
                int retSIP = setSharePreParameter();
                log("ConnectState    retSIP : "+ retSIP);
                int retInv = startInventory();
                log("ConnectState    retInv : "+ retInv);

            }else if (msg.what ==MSG_INIT_PAR){
                // Reconnect without a pending inventory: the parameters saved in SharedPreferences
                // are pushed so the reader matches the last applied settings.
                int retinit = setSharePreParameter();
                log("ConnectState retinit : "+ retinit);

            }else if (msg.what == MSG_5000ms){
                // While the stored scene mode is BATTERY_LIFE and DevType does not class the
                // module as short, the seen-EPC map goes to ProtocolConfig and the message re-arms
                // itself for another 5 seconds. Removing pending copies first keeps only one in
                // the queue. Once the mode check fails nothing here re-arms it, and the chain
                // stops until startRead begins it again.
                if (getCurrentInvMode() == InventorySceneMode.BATTERY_LIFE && !DevType.isShortModule(Reader.mReaderType)){
                    ProtocolConfig.getInstance().setInventoryIngChangeConfig(map,false);
                    mHandler.removeMessages(MSG_5000ms);
                    mHandler.sendEmptyMessageDelayed(MSG_5000ms,5000);

                }

                    }

            }

    };
    /**
     * Holds the instance created by getInstance. The constructor is public, so other instances can
     * exist beside it, though they share the static callbacks.
     */
    @SuppressLint("StaticFieldLeak")
    private static ProtocolReaderManager mProtocolReaderManager = null;

    /**
     * 握把启动监听
     */
    private BootGripListener mBootGripListener;
    /**
     * 电池仓监听
     */
    private BatteryGripListener mBatteryGripListener;

    /**
     * 按键事件监听
     */
    private KeyEventListener mKeyEventListener;

    @SuppressLint("StaticFieldLeak")
    private static BarcodeCallback mBarcodeCallback;

    /**
     * Reply timeout in milliseconds used by forSetResultReturnInts, forGetResultReturnInts,
     * forGetResultReturnStrings and the one-argument forGetResultReturnData. A reply that takes
     * longer is reported as -1, an empty string or an unchanged TagResult.
     */
    private long mEndTime700 = 700L;
    /**
     * Passed to ToCMDType.pullCMD with every received chunk. When true, takeReceive also copies
     * each tag it sees into tag6C, so tag6C ends up holding the last tag of the batch.
     */
    private boolean isFindTag = false;
    private Tag6C tag6C = null;
    /**
     * Power value taken from the second segment of the RFDINF? reply by getFirmwareVersion. It
     * stays -1 until that succeeds and is read by getParterInfo.
     */
    private int mPowerInt = -1;
    /**
     * Cached module type. It is 113 until GetReaderType or getEx10Version runs.
     * getSupportMaxOutputPower, getParterInfo and the DYNProfEspec setters read it, and those
     * setters accept 113 (0x71) as one of their listed types.
     */
    private int mReaderType = 113;
    /**
     * Regional power limit from the region table. SetWorkRegion(String) sets it after the reader
     * accepts a region and saves it as KEY_MAX_POWER, which getWorkRegion reports back;
     * setOutputPower does not consult it.
     */
    private int mPowerLimit = 33;
    /**
     * Returned as they are by getInventoryWithMinQvalue and getInventoryWithMaxQvalue. The
     * three-argument setInventoryWithStartQvalue checks its input against the same 0 to 15 bounds.
     */
    private int minQvalue = 0;
    private int maxQvalue = 15;
    /**
     * Held only in this object: setLBTforJPVaule stores it without sending any command to the
     * reader.
     */
    private int LBTforJPValue = 0;
    /**
     * Both kept in memory only. setDYNProfEspecEnable and setDYNProfEspecVaule change them when
     * mReaderType is one of their five listed values, and the getters return them without querying
     * the reader.
     */
    private boolean DYNProfEspecSwitch = false;
    private int DYNProfEspecVal = 0;
    /**
     * While true, takeReceive files every non-empty command reply under key 1000000 (type_Test)
     * instead of passing it to dealCMD, so TestSendCmdResult can pick up the raw text. It is set
     * only for the duration of that call.
     */
    private boolean isTestFlag = false;
    private final int type_Test = 1000000;
    /**
     * Running totals for the log line in onReceive: bytes counts decoded bytes (hex length / 2)
     * and pkgs counts chunks. clearPkgData resets both.
     */
    private int bytes = 0;
    private int pkgs = 0;
    //是否去重
    private boolean mIsDuplicate = false;
    private int interval = 0;
    /**
     * With expectedSize 20000 and load factor 0.75, the capacity below works out to (int) 26666.67
     * + 1 = 26667.
     */
    private int expectedSize = 20000;
    private float loadFactor = 0.75F;
    // sized so that expectedSize entries fit without rehashing
    private int initialCapacity = (int) (expectedSize / loadFactor) + 1;
    /**
     * EPCs seen in the current inventory, recorded only while the scene mode is BATTERY_LIFE and
     * handed to ProtocolConfig by startRead and by the 5-second refresh. clearData empties it at
     * each start and StopReadCallBack at each end.
     */
    private ConcurrentMap<String, String> map = new ConcurrentHashMap<>(initialCapacity, loadFactor);
    /**
     * Keys of epc plus data already delivered while de-duplication is on. It grows for the whole
     * inventory and is emptied only by clearData at the next start, so with de-duplication on a
     * tag and data pair is reported at most once per inventory.
     */
    private ConcurrentMap<String, String> mapDuplicate = new ConcurrentHashMap<>(initialCapacity, loadFactor);

    /**
     * Each construction builds its own ThreadDataProcessor and runs init, which also registers the
     * new object as TransManager's data listener and the processor's listener.
     */
    public ProtocolReaderManager() {
        init();
    }

    /**
     * Creates the shared instance on the first call and returns the same object afterwards. Its
     * static callbacks are shared with any other instance, but listener registration and state
     * fields belong to each object.
     */
    public static ProtocolReaderManager getInstance() {
        if (null == mProtocolReaderManager) {
            mProtocolReaderManager = new ProtocolReaderManager();
        }
        return mProtocolReaderManager;
    }

    /**
     * Needed for every SharedPreferences read and write. initContext fills it from Applications
     * the first time isReaderInit runs, and initContext(Context) replaces it outright.
     */
    @SuppressLint("StaticFieldLeak")
    private Context mContext;

    public void initContext(Context context) {
        mContext = context;
    }

    public void setSleepON(boolean on) {
        this.SLEEP_ON = on;
    }

    public boolean isSleepON() {
        return SLEEP_ON;
    }

    /**
     * Rebuilds an RfidParameter from the GRIP_* preferences, each falling back to its
     * DefParameterProt default, and pushes all of them in one RFDPAR! command. TxoffTime is not
     * read, so it keeps whatever RfidParameter starts with. setInventoryParameter saves what it
     * sends, so a successful call rewrites the same keys. The method returns that call's result,
     * or -1 when the reader is not initialised.
     */
    public int setSharePreParameter() {
        RfidParameter rfidParameter = new RfidParameter();
        rfidParameter.Session = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_SESSION, DefParameterProt.Session_Def);
        rfidParameter.Interval = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_Interval, DefParameterProt.Interval_Def);
        rfidParameter.dwellTime = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_dwellTime, DefParameterProt.dwellTime_Def);
        rfidParameter.ScanTime = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_ScanTime, DefParameterProt.ScanTime_Def);
        rfidParameter.QValue = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_QValue, DefParameterProt.QValue_Def);
        rfidParameter.IvtType = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_IvtType, DefParameterProt.IvtType_Def);
        rfidParameter.Memory = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_Memory, DefParameterProt.Memory_Def);
        rfidParameter.WordPtr = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_WordPtr, DefParameterProt.WordPtr_Def);

        rfidParameter.Length = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_Length, DefParameterProt.Length_Def);
        rfidParameter.Profile = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_Profile, DefParameterProt.Profile_Def);
        rfidParameter.Target = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_TARGET, DefParameterProt.Target_Def);
        rfidParameter.Range = SharedPreferencesUtils.getInt(mContext,SPKey.GRIP_Range,DefParameterProt.Range_Def);
        rfidParameter.Power = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_POWER, DefParameterProt.Power_Def);
        // setInventoryParameter sends a password only when it is exactly 8 characters and differs
        // from 00000000, so a default or cleared password is simply left out of the command.
        rfidParameter.Password = SharedPreferencesUtils.getString(mContext, SPKey.GRIP_Password, DefParameterProt.Password_Def);
        return setInventoryParameter(rfidParameter);
    }


    /**
     * Starts the parse queue and makes it call takeReceive, registers this object for raw
     * transport bytes, and fills FBCalculationUtils' band tables, which getWorkRegion and the
     * SetWorkRegion overloads look up. The offline flag and connection state are reset here, so
     * every new instance starts online with no reported state.
     */
    private void init() {
        log("BaseReaderBleManager init()");
        mOfflineMode = false;
        connectStateValue = -1;
        //创建解析队列线程，并添加回调
        mThreadDataProcessor.submit();
        mThreadDataProcessor.setProcessorListener(this);
        //将解析队列线程，绑定到底层传输通道TransManger
        TransManager.getInstance().setDataListener(this);

        FBCalculationUtils.initHashMap();
    }

    /**
     * Installs the connection listener. The constructor does not do this, so it must be called for
     * reconnect handling to happen. States 0 and 100 replay saved parameters after 1 s, except
     * that 100 with an interrupted inventory restarts it after 2 s. Any other state during an
     * inventory marks it interrupted and opens a 30 s restart window.
     */
    public void listenerConnectState() {
        TransManager.getInstance().setConnectState(new ConnectState() {
            @Override
            public void state(int state) {
                connectStateValue = state;
                log("ConnectState  state : " + state);
                if (state == 0) {
                    mHandler.sendEmptyMessageDelayed(MSG_INIT_PAR,1000);

                } else if (state == 100) {
                    if (isContinueInv){
                        mHandler.sendEmptyMessageDelayed(MSG_RESTART_INV, 2000);
                    }else {
                        mHandler.sendEmptyMessageDelayed(MSG_INIT_PAR,1000);
                    }
                } else {
                    // Only a drop during a running inventory is remembered. A drop while idle
                    // leaves isContinueInv as it was, so the next state 100 normally only replays
                    // parameters.
                    if (inventorying) {
                        isContinueInv = true;
                        mHandler.sendEmptyMessageDelayed(MSG_CONNECT_STATE,30000);
                    }
                }
            }
        });
    }

    /**
     * Every public command checks this first. Besides reading the transport's link state, it
     * refreshes the cached isConnected flag and fetches a Context if none is held, so the
     * preference reads and writes that follow normally have one.
     */
    public boolean isReaderInit() {

        boolean init = TransManager.getInstance().isConnect();
        if (!init) {
            log("isReaderInit() isConnected == false");
        }
        isConnected = init;

        initContext();
        return init;
    }

    /**
     * Returns the value cached by the last isReaderInit call, not a fresh query of the link.
     */
    public boolean isConnected() {
        log("isConnected:" + isConnected);
        return isConnected;
    }

    public int sendCommand(byte[] btCMDPackage) {
        if (!isReaderInit())
            return -1;

        String strCMDPackage = StringTool.byteArrayToString(btCMDPackage, 0, btCMDPackage.length);
        log("sendCommand:" + strCMDPackage);

        if (isReaderInit()) {
            return -1;
        }
        return -1;
    }

    private boolean mOfflineMode = false;
    /**
     * errorOffline is the same number writeBle returns when the transport is not connected, so
     * callers cannot tell the two cases apart from the value alone.
     */
    private int errorOffline = -101;

    /**
     * Local switch only. While it is true, the inventory, LED and scene start and stop methods
     * return errorOffline, and takeReceive acknowledges each tag or barcode batch with
     * answerOfflineDataTrans. It returns 0 and sends nothing to the reader; setOfflineModeOpen is
     * the reader-side setting.
     */
    public int setOfflineMode(boolean enable) {
        mOfflineMode = enable;
        return 0;
    }

    private boolean isOfflineTrans() {
        if (mOfflineMode) {
            log("isOfflineTrans()");
        }
        return mOfflineMode;
    }


    /**
     * Becomes true once the reader has acknowledged a start with OK. A successful stopInventory
     * and StopReadCallBack clear it. The connection listener reads it to decide whether a drop
     * interrupted an inventory.
     */
    private boolean inventorying = false;
    /**
     * Software RSSI floor, reloaded from GRIP_RSSI at each start; callbackOnInventoryTag drops
     * tags whose raw rssi is below it. setInventoryRssiLimit writes the preference, so a new limit
     * applies from the next start.
     */
    private int mRssiLimit = 0;


    /**
     * Clears the reply cache and the tag maps before checking the connection, so a call that then
     * returns -1 has still emptied them. Reply key 3 is shared with startRead. Unlike startRead,
     * this method does not start the 5-second BATTERY_LIFE refresh, but it does reset
     * ProtocolConfig's change config.
     */
    public int startInventory() {
        if (isOfflineTrans()) {
            return errorOffline;
        }

        // Removing old entries means the poll for key 3 below cannot pick up a reply left over
        // from an earlier start.
        CacheData.clearMap();
        clearData();


        log("startInventory() ");

        if (!isReaderInit())
            return -1;

        mRssiLimit = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_RSSI, 0);

        // A recent stop may still have message 0 pending. Without removing it, StopReadCallBack
        // would fire after this start, clear inventorying and report the new inventory as ended.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_DELAY_CLEAR_INV_FILED);
        }

        //清除上次配置的参数

        ProtocolConfig.getInstance().clearInventoryChangeConfig();

        String cmdRes = CMDPkg.SetCMD("RFDSTARTIVT!", "");
        int ret = writeBle(cmdRes);

        // A zero from writeBle only means the transport took the bytes. The reader's acceptance is
        // the OK polled under key 3, and only that sets inventorying.
        if (ret == 0) {
            ret = forSetResultReturnInts(3);

            if (ret == 0) {
                inventorying = true;

            }
        }

        log("startInventory()  ret : " + ret);


        return ret;
    }


    /**
     * Sends RFDSTOPIVT! and writes it once more if no OK arrives under key 4 within 700 ms.
     * Message 0 is posted 100 ms after any successful first write, so StopReadCallBack and the end
     * callback run even if both replies failed. On success it is posted a second time, but the
     * first StopReadCallBack removes pending message 0, so the end is reported once.
     */
    public int stopInventory() {
        if (isOfflineTrans()) {
            return errorOffline;
        }

        int ret = -1;
        if (isReaderInit()) {

            String cmdRes = CMDPkg.SetCMD("RFDSTOPIVT!", "");
            ret = writeBle(cmdRes);

            if (ret == 0) {
                ret = forSetResultReturnInts(4);
                //失败时再发一次停止指令
                if (ret != 0) {
                    // The retry reuses the same command string, and its result replaces the first
                    // attempt's.
                    ret = writeBle(cmdRes);
                    if (ret == 0) {
                        ret = forSetResultReturnInts(4);
                    }
                }
                mHandler.sendEmptyMessageDelayed(MSG_DELAY_CLEAR_INV_FILED, 100);
            }

            if (ret == 0) {
                inventorying = false;
                mHandler.sendEmptyMessageDelayed(MSG_DELAY_CLEAR_INV_FILED, 100);
            }

            log("stopInventory()  ret : " + ret);

        }

        return ret;
    }


    /**
     * Two-letter field tags for the parameter commands. setInventoryParameter hex-encodes each tag
     * ahead of its value, while getInventoryParameter matches them as plain text inside the
     * comma-separated reply.
     */
    private String F_IvtType = "IV";
    private String F_WordPtr = "WD";
    private String F_Length = "LE";
    private String F_Memory = "MM";
    private String F_Session = "SS";
    private String F_QValue = "QV";
    private String F_Target = "TG";
    private String F_ScanTime = "ST";
    private String F_Antenna = "AN";
    private String F_Interval = "IT";
    private String F_Power = "PW";
    private String F_Password = "PX";
    private String F_dwellTime = "DT";
    private String F_TxoffTime = "TF";
    private String F_AddQueryCount = "AQ";
    private String F_Profile = "PF";
    private String F_Range = "RG";
    /**
     * Returned by forGetResultReturnInts when a reply arrives without OK.
     */
    private int ERROR_12 = -12;

    /**
     * Sends RFDINF? and parses the reply from key 27. parseHexString splits it into hex segments,
     * each decoded to text and taken in order as version, power, region, end channel and start
     * channel. A segment that fails to parse is skipped and the rest still apply. Returns the
     * version text, or an empty string on any failure, and caches version and power for
     * getParterInfo.
     */
    public String getFirmwareVersion() {
        if (!isReaderInit())
            return "";
        log("getFirmwareVersion");
        RfidDate rfidDate = new RfidDate();
        try {
            String cmdRes = CMDPkg.GetCMD("RFDINF?");

            int iRet = writeBle(cmdRes);
            if (iRet == 0) {
                TagResult tagResult = forGetResultReturnStrings(27);
                String resSplit = tagResult.data;
                if (!TextUtils.isEmpty(resSplit)) {
                    String vvl;
                    String fw = "";
                    try {
                        List<String> firmwareValue = DecryUtils.parseHexString(resSplit);
                        for (int i = 0; i < firmwareValue.size(); i++) {
                            String bstr = firmwareValue.get(i);
                            try {
                                vvl = new String(ByteUtils.hexStr2Bytes(bstr));
                                if (i == 0) {
                                    // Removes every V in the text, not just a leading one; for
                                    // example V1.2.3 becomes 1.2.3.
                                    vvl = vvl.replace("V", "");
                                    fw = vvl;
                                    rfidDate.setVersion(vvl);
                                } else if (i == 1) {
                                    rfidDate.setPower(Integer.parseInt(vvl));
                                } else if (i == 2) {
                                    rfidDate.setbtRegion((byte) Integer.parseInt(vvl));
                                } else if (i == 3) {
                                    rfidDate.setbtFrequencyEnd((byte) Integer.parseInt(vvl));
                                } else if (i == 4) {
                                    rfidDate.setbtFrequencyStart((byte) Integer.parseInt(vvl));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // An empty version leaves the previously cached string untouched, while
                        // mPowerInt is overwritten with whatever power the RfidDate holds.
                        if (!TextUtils.isEmpty(fw)) {
                            mfirmareString = fw;
                        }
                        mPowerInt = rfidDate.getPower();

                    } catch (Exception e) {
                        Log.e(TAG, "解析错误: " + e.getMessage());
                        return "";
                    }
                    return fw;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    private double mfirmare = 1.2;
    private String mfirmareString = "";

    private void checkVersion(String firmare) {
        log("      checkVersion() --> firmare == " + firmare);
        if (!TextUtils.isEmpty(firmare)) {

            try {
                mfirmare = Double.valueOf(firmare);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Returns null when not initialised or when the write fails. Once the write succeeds it
     * returns the data field of the key 28 result as it stands, which after a timeout or an error
     * reply is whatever TagResult starts with.
     */
    public String getReaderTemperature() {
        String temp = null;
        if (!isReaderInit())
            return temp;

        try {
            String cmdRes = CMDPkg.GetCMD("RFDTEM?");

            int iRet = writeBle(cmdRes);
            if (iRet == 0) {
                TagResult tagResult = forGetResultReturnStrings(28);
                return tagResult.data;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Rejects an empty password with 255 before anything is sent. The EPC length field is the EPC
     * byte count halved, i.e. its 16-bit words, so a 24-digit EPC is 12 bytes and goes as 06. Word
     * count, EPC and password are packed by SendToPacket and the reply comes from key 30. An
     * exception gives 255.
     */
    public int killTag(String epc, String password) {
        int iRet = -1;
        if (!isReaderInit())
            return iRet;

        if (TextUtils.isEmpty(password)) {
            iRet = 255;
            log("killTag:  " + iRet + "    isEmpty");
            return iRet;
        }

        try {
            byte[] byEpc = ConvertUtils.hexStringToBytes(epc);
            ConvertUtils.hexStringToBytes(password);
            int epcLength = 0;
            if (byEpc != null) {
                epcLength = byEpc.length / 2;
            }

            byte[] errCode = new byte[1];
            String[] arrCmdData = {toHex2Len(epcLength), epc, password};
            String killData = SendToPacket.pack(arrCmdData);

            String cmdRes = CMDPkg.SetCMDAndArg("RFDKTG!", killData);
            iRet = writeBle(cmdRes);
            log("killTag:  iRet:" + iRet);
            if (iRet == 0) {
                return forSetResultReturnInts(30);
            } else {
                log("killTag:" + iRet);
                if (iRet == 252) {
                    iRet = errCode[0];
                    if (iRet == 11) {
                        iRet = 2;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            iRet = 255;
        }

        return iRet;
    }

    /**
     * Packs EPC word length, EPC, memory bank, lock type and password, the numbers as two hex
     * digits, and waits on key 31. Unlike killTag it sends an empty password as given. An
     * exception gives 255.
     */
    public int lockTag(String epc, String strPassWord, int btMemBank, int btLockType) {
        int iRet = -1;
        if (!isReaderInit())
            return iRet;

        try {
            byte[] byEpc = ConvertUtils.hexStringToBytes(epc);
            ConvertUtils.hexStringToBytes(strPassWord);
            byte epcLength = 0;
            if (byEpc != null) {
                epcLength = (byte) (byEpc.length / 2);
            }

            byte[] errCode = new byte[2];
            String[] arrCmdData = {toHex2Len(epcLength), epc, toHex2Len(btMemBank), toHex2Len(btLockType), strPassWord};
            String lockData = SendToPacket.pack(arrCmdData);

            String cmdRes = CMDPkg.SetCMDAndArg("RFDLKG!", lockData);
            iRet = writeBle(cmdRes);
            log("lockTag:  iRet:" + iRet);
            if (iRet == 0) {
                return forSetResultReturnInts(31);
            } else if (iRet == 252) {
                iRet = errCode[0];
            }
        } catch (Throwable e) {
            e.printStackTrace();
            iRet = 255;
        }

        log("lockTag:" + iRet);

        return iRet;
    }

    /**
     * Write by EPC. The password and data must be non-empty, the word address at most 255 because
     * it is packed in two hex digits, and the data a whole number of 16-bit words, i.e. a multiple
     * of 4 hex digits; any failure returns 255. Short EPCs are sent in full with RFDWDG! and reply
     * key 6, while EPCs longer than 60 digits go through maskWriteTag.
     */
    public int writeTag(String epc, String passWord, int btMemBank, int btWordAdd, String writeData) {
        int iRet = -1;
        if (!isReaderInit())
            return iRet;

        if (TextUtils.isEmpty(passWord) || TextUtils.isEmpty(writeData)) {
            iRet = 255;
            log("writeTag:  " + iRet + "    isEmpty");
            return iRet;

        }

        if (btWordAdd > 0xff) {
            return 255;
        }
        int lenData = writeData.length();

        try {

            int remainder = lenData % 4;
            if (remainder != 0) {   //不能四整除就返回
                iRet = 255;
                log("writeTag:  " + iRet + "    lenData == " + lenData);
                return iRet;
            }
            // maskWriteTag multiplies startAdd and length by 4, so this mask starts at bit 32
            // (sent as 0020) and covers 240 bits, exactly the 60 hex digits kept here. A length of
            // 60 also passes its even-length check, and the select memory value 1 comes from
            // writeSelTag.
            if (!TextUtils.isEmpty(epc) && epc.length() > 60) {
                String epcSelect = epc.substring(0, 60);
                int startSelAdd = 8;
                int selLength = 60;
                byte writeSelTag = 0x01;
                // Word count from the hex length, so 24 digits become 6 words. The & 0xff keeps
                // only the low 8 bits, so counts from 256 words upward wrap.
                byte writeNum = (byte) (lenData / 4 & 0xff);
                return maskWriteTag(writeNum, writeData, btMemBank, btWordAdd, passWord, writeSelTag, startSelAdd,
                        selLength, epcSelect);
            }
            // Field order for RFDWDG!: data, EPC, bank, word address, password. No separate word
            // count is packed on this path.
            String[] arrCmdData = {writeData, epc, toHex2Len(btMemBank), toHex2Len(btWordAdd), passWord};
            String packedData = SendToPacket.pack(arrCmdData);

            String cmdRes = CMDPkg.SetCMDAndArg("RFDWDG!", packedData);
            iRet = writeBle(cmdRes);
            log("writeTag:  iRet:" + iRet);
            if (iRet == 0) {
                return forSetResultReturnInts(6);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            log("writeTag:" + iRet + "   Throwable:" + e.getMessage());
        }

        return iRet;
    }


    /**
     * Extended write via RFDEWD!, reply key 32. The word address goes as four hex digits, so
     * values above 255 are accepted here, unlike writeTag. For EPCs over 60 digits the EPC field
     * is FF with an empty value, and the first 60 digits become a mask with flag 01 at bit address
     * 0x20 and length 240. Shorter EPCs are sent in full with empty mask fields. Empty inputs or
     * data that is not whole words return 0xFF.
     */
    public int writeTagExt(String epc, String passWord, int btMemBank, int btWordAdd, String writeData) {

        int iRet = -1;
        if (isReaderInit()) {
            if (TextUtils.isEmpty(passWord) || TextUtils.isEmpty(writeData)) {
                iRet = 0xFF;
                log("writeTagExt:  " + iRet + "    isEmpty");
                return iRet;
            }
            try {
                int lenData = writeData.length();

                int lenWrite = lenData / 4;
                if ((lenData % 4) != 0) {
                    iRet = 0xFF;
                    log("writeTagExt:  " + iRet + "    lenData == " + lenData);
                    return iRet;
                }

                byte[] MaskAdr = null;
                byte MaskLen = 0;
                byte MaskFlag = 0;
                // Bit address where the mask starts, 0x20 = 32. It is split high byte first below,
                // so it is packed as 0020.
                int maskAddress = 0x20;
                byte[] Errorcode = new byte[1];

                if (!TextUtils.isEmpty(epc) && epc.length() > 60) {
                    String epcMask = epc.substring(0, 60);

                    MaskAdr = new byte[2];
                    MaskAdr[0] = (byte) (maskAddress >> 8);
                    MaskAdr[1] = (byte) (maskAddress >> 0);

                    MaskFlag = 0x01;
                    // Word count from the hex length: 16 data digits give 4, sent as 04.
                    byte WNum = (byte) (lenWrite & 0xff);//写入字数
                    byte[] WordPtr = new byte[2];
                    // Big-endian split, so address 0x123 becomes bytes 01 23 and is packed as
                    // 0123.
                    WordPtr[0] = (byte) (btWordAdd >> 8);
                    WordPtr[1] = (byte) (btWordAdd >> 0);


                    String[] strs = {
                            toHex2Len(WNum),

                            toHex2Len(0xff),

                            "",

                            toHex2Len(btMemBank),

                            ByteUtil.bytes2HexString(WordPtr),

                            writeData,

                            passWord,

                            /**掩码**/
                            toHex2Len(MaskFlag),
                            ByteUtil.bytes2HexString(MaskAdr),

                            //掩码位数：60 个十六进制字符 × 4
                            toHex2Len(240),

                            epcMask,


                    };
                    String data = SendToPacket.pack(strs);
                    String sendData = CMDPkg.SetCMDAndArg("RFDEWD!", data);
                    iRet = writeBle(sendData);
                    log("writeTagExt:  iRet:" + iRet);
                    if (iRet == 0) {
                        iRet = forSetResultReturnInts(32);
                    }

                } else {
                    byte[] byEpc = ConvertUtils.hexStringToBytes(epc);
                    byte[] byPwd = ConvertUtils.hexStringToBytes(passWord);
                    byte WNum = (byte) (lenWrite & 0xff);//写入字数
                    byte[] WordPtr = new byte[2];
                    WordPtr[0] = (byte) (btWordAdd >> 8);
                    WordPtr[1] = (byte) (btWordAdd >> 0);

                    byte[] dataWrite = null;
                    dataWrite = ConvertUtils.hexStringToBytes(writeData);
                    // EPC length in words. When the EPC does not convert to bytes, for example
                    // when it is empty, the length sent is 0.
                    byte EPCWordLen = (byte) (byEpc == null ? 0 : byEpc.length / 2);
                    String epcMask = "";


                    String[] strs = {
                            toHex2Len(WNum),

                            toHex2Len(EPCWordLen),

                            /**EPCVaule**/
                            epc,

                            toHex2Len(btMemBank),

                            ByteUtil.bytes2HexString(WordPtr),

                            writeData,

                            passWord,

                            /**掩码**/
                            toHex2Len(MaskFlag),
                            epcMask,

                            toHex2Len(MaskLen),
                            epcMask,

                    };
                    String data = SendToPacket.pack(strs);
                    String sendData = CMDPkg.SetCMDAndArg("RFDEWD!", data);
                    iRet = writeBle(sendData);
                    log("writeTagExt:  iRet:" + iRet);
                    if (iRet == 0) {
                        iRet = forSetResultReturnInts(32);
                    } else {
                        log("writeTagExt()  btWordAdd : " + btWordAdd + "      ret : " + iRet + "       " + Errorcode[0]);
                    }
                }


            } catch (Throwable e) {
                e.printStackTrace();
                log("writeTagExt:" + iRet + "   Throwable:" + e.getMessage());
            }
        }
        return iRet;
    }


    /**
     * Read by EPC. A word address above 255 returns code 0xFF because the short command packs it
     * in two hex digits. EPCs over 60 digits go through maskReadTag with their first 60 digits;
     * others send RFDRDG! and take data from key 5. A failed write puts the writeBle code into the
     * result, and without initialisation a fresh TagResult is returned as constructed.
     */
    public TagResult readTag(String epc, int btMemBank, int btWordAdd, int btWordCnt, String strPassword) {
        TagResult tagResult = new TagResult();
        log("readTag：  btMemBank:" + btMemBank + ", btWordAdd:" + btWordAdd + ", epc:" + epc + ", btWordCnt:" + btWordCnt);
        if (isReaderInit()) {
            if (btWordAdd > 0xff) {
                tagResult.setCode(0xff);
                return tagResult;
            }

            int ret = -1;
            // A word address: maskReadTag multiplies it by 4, so the mask starts at bit 32, and
            // the 60-digit mask becomes 240 bits.
            int maskAddress = 0x08;
            // Only the low 8 bits of the count survive, so 300 words become 44, sent as 2C.
            byte Num = (byte) (btWordCnt & 0xff);
            try {
                //长标签
                if (!TextUtils.isEmpty(epc) && epc.length() > 60) {
                    String epcMask = epc.substring(0, 60);

                    byte MaskFlag = 0x01;


                    tagResult = maskReadTag(btMemBank, btWordAdd, Num, strPassword, MaskFlag, maskAddress, 60, epcMask);
                    return tagResult;
                }
                //短标签
                String[] strs = {
                        epc,
                        toHex2Len(btMemBank),
                        toHex2Len(btWordAdd),
                        toHex2Len(Num),
                        strPassword,
                };
                String data = SendToPacket.pack(strs);
                String sendData = CMDPkg.SetCMDAndArg("RFDRDG!", data);
                ret = writeBle(sendData);
                log("readTag:  ret:" + ret);

                if (ret == 0) {
                    tagResult = forGetResultReturnStrings(5);
                } else {
                    tagResult.setCode(ret);
                }

            } catch (Throwable e) {
                e.printStackTrace();
                log("readTag:   Throwable:" + e.getMessage());
            }
        }

        return tagResult;
    }


    /**
     * Upper-case hex padded to at least two digits. Wider values are not cut, so 0x123 gives 123
     * and -1 gives FFFFFFFF. A one-byte field therefore changes width whenever its value falls
     * outside 0 to 255.
     */
    private String toHex2Len(int vl) {
        String format = String.format("%02X", vl);
        return format;
    }

    /**
     * Same rule with four digits, e.g. 300 gives 012C.
     */
    private String toHex4Len(int vl) {
        String format = String.format("%04X", vl);
        return format;
    }

    /**
     * Same rule with eight digits. setCustomRegion uses it for StartFre, e.g. 915250 gives
     * 000DF732.
     */
    private String toHex8Len(int vl) {
        String format = String.format("%08X", vl);
        return format;
    }

    /**
     * Common send step for every command. It returns -101 when TransManager reports no connection
     * and -102 when writeDataImmediately returns false, so 0 only means the transport took the
     * bytes. The command text must be hex because hexStr2Bytes converts it.
     * DecryUtils.setClearFiled runs before every send.
     */
    private int writeBle(String arg) {
        if (!TransManager.getInstance().isConnect()) {
            return -101;
        }
        DecryUtils.setClearFiled();
        byte[] bytes = ByteUtils.hexStr2Bytes(arg);
        boolean write = TransManager.getInstance().writeDataImmediately(bytes);

        int ret = write ? 0 : -102;
        if (ret != 0) {
            LogUtils.e(TAG, "writeBle   ret  == " + ret);
            UBXLog.print(TAG + "writeBle   ret  == " + ret);
        }
        return ret;
    }

    /**
     * Extended read via RFDERD!, data from key 33. The word address goes as four hex digits and is
     * not range-checked. EPCs over 60 digits send FF with an empty EPC, then flag 01, mask address
     * 0020, length 240 and the first 60 digits. Shorter ones send the EPC word length and EPC with
     * zero mask flag, zero length and empty mask fields. A failed write returns a fresh TagResult
     * without setting its code.
     */
    public TagResult readTagExt(String epc, int btMemBank, int btWordAdd, int btWordCnt, String strPassword) {
        TagResult tagResult = new TagResult();
        log("readTagExt：  btMemBank:" + btMemBank + ", btWordAdd:" + btWordAdd + ", epc:" + epc + ", btWordCnt:" + btWordCnt);
        if (isReaderInit()) {
            byte[] byEpc;
            byte[] byPwd;
            byte EPCWordLen;
            byEpc = ConvertUtils.hexStringToBytes(epc);
            byPwd = ConvertUtils.hexStringToBytes(strPassword);
            EPCWordLen = (byte) (byEpc == null ? 0 : byEpc.length / 2);
            try {

                int ret = -1;
                //长标签
                if (!TextUtils.isEmpty(epc) && epc.length() > 60) {
                    String epcMask = epc.substring(0, 60);

                    byte[] MaskAdr = new byte[2];
                    int maskAddress = 0x20;
                    MaskAdr[0] = (byte) (maskAddress >> 8);
                    MaskAdr[1] = (byte) (maskAddress >> 0);

                    byte MaskFlag = 0x01;
                    int MaskLen = 240;//掩码位数：60 个十六进制字符 × 4

                    byte Num = (byte) (btWordCnt & 0xff);
                    byte[] WordPtr = new byte[2];
                    WordPtr[0] = (byte) (btWordAdd >> 8);
                    WordPtr[1] = (byte) (btWordAdd >> 0);

                    String[] strs = {
                            toHex2Len(0xff),
                            "",

                            toHex2Len(btMemBank),

                            ByteUtil.bytes2HexString(WordPtr),

                            toHex2Len(Num),

                            strPassword,
                            toHex2Len(MaskFlag),
                            ConvertUtils.bytesToHexString(MaskAdr),
                            toHex2Len(MaskLen),
                            epcMask,

                    };

                    String data = SendToPacket.pack(strs);
                    String sendData = CMDPkg.SetCMDAndArg("RFDERD!", data);
                    ret = writeBle(sendData);
                    log("readTagExt:  ret:" + ret);
                    if (ret == 0) {
                        tagResult = forGetResultReturnStrings(33);
                        log("readTagExt:  strData:" + tagResult.code + "    ret : " + ret);
                    }


                } else {

                    byte Num = (byte) (btWordCnt & 0xff);
                    byte[] WordPtr = new byte[2];
                    WordPtr[0] = (byte) (btWordAdd >> 8);
                    WordPtr[1] = (byte) (btWordAdd >> 0);

                    String[] strs = {
                            toHex2Len(EPCWordLen),
                            epc,
                            toHex2Len(btMemBank),
                            ByteUtil.bytes2HexString(WordPtr),
                            toHex2Len(Num),
                            strPassword,
                            toHex2Len(0),
                            "",
                            toHex2Len(0),
                            "",
                    };
                    String data = SendToPacket.pack(strs);
                    String sendData = CMDPkg.SetCMDAndArg("RFDERD!", data);
                    ret = writeBle(sendData);
                    log("readTagExt:  ret:" + ret);
                    if (ret == 0) {
                        tagResult = forGetResultReturnStrings(33);
                        log("readTagExt:  strData:" + tagResult.code);
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
                log("readTagExt:   Throwable:" + e.getMessage());
            }
        }

        return tagResult;
    }


    /**
     * Sends the three numbers as decimal text joined by dashes, so 1, 10, 20 become 1-10-20, under
     * RFDFRE!, and polls the reply from key 13. A failed write returns the writeBle code, and an
     * exception returns -1.
     */
    public int setFrequencyRegion(int btRegion, int btStartRegion, int btEndRegion) {
        if (isReaderInit()) {
            log("setFrequencyRegion btRegion:" + btRegion + ", btStartRegion:" + btStartRegion + ", btEndRegion:" + btEndRegion);
            int iRet = -1;
            try {
                String s = btRegion + "-" + btStartRegion + "-" + btEndRegion;
                Log.v(TAG, "setStandFrequency() : " + s);
                String sendData = CMDPkg.SetCMD("RFDFRE!", btRegion + "-" + btStartRegion + "-" + btEndRegion);
                iRet = writeBle(sendData);
                if (iRet == 0) {
                    return forSetResultReturnInts(13);
                } else {
                    log("setFrequencyRegion:" + iRet);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return iRet;
        }
        return -1;
    }

    /**
     * Expects the reply as region-start-end in decimal. Anything that does not split into exactly
     * three parts gives null, and each part is narrowed to a byte. Parse errors are caught and
     * also leave the result null.
     */
    public RfidDate getFrequencyRegion() {
        RfidDate strData = null;
        if (isReaderInit()) {
            log("getFrequencyRegion");

            String ret = "";
            try {
                String sendData = CMDPkg.GetCMD("RFDFRE?");
                int iRet = writeBle(sendData);
                if (iRet == 0) {
                    TagResult tagResult = forGetResultReturnStrings(14);
                    ret = tagResult.data;
                    if (!TextUtils.isEmpty(ret)) {
                        String[] split = ret.split("-");
                        if (split != null && split.length == 3) {
                            strData = new RfidDate();
                            strData.setbtRegion((byte) Integer.parseInt(split[0]));
                            strData.setbtFrequencyStart((byte) Integer.parseInt(split[1]));
                            strData.setbtFrequencyEnd((byte) Integer.parseInt(split[2]));
                        }

                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
            return strData;

        }
        return strData;
    }


    /**
     * Maps the mode to inventory type and memory. EPC sends type 0 and FASTTID type 2. The mixed
     * modes send type 1 with memory 0 for RESERVED, 1 for EPC, 2 for TID and 3 for USER, plus
     * start address and length. Only these fields and possibly Session are set, and
     * setInventoryParameter sends just the fields that differ from -100.
     */
    public int setQueryMode(QueryMemBank mode, int startAddress, int readLen) {
        if (!isReaderInit()) return -1;
        RfidParameter rfidParameter = new RfidParameter();
        if (mode == QueryMemBank.EPC_TID) {
            /**混合盘存**/
            log("setQueryMode()  混合查询TID");
            rfidParameter.IvtType = 0x01;
            rfidParameter.Memory = 0x02;
            rfidParameter.WordPtr = startAddress;//起始地址
            rfidParameter.Length = readLen;//长度
        } else if (mode == QueryMemBank.EPC) {
            log("setQueryMode()  查询EPC");
            rfidParameter.IvtType = 0x0;
        } else if (mode == QueryMemBank.FASTTID) {
            log("setQueryMode()  FastID");
            rfidParameter.IvtType = 0x02;
        } else if (mode == QueryMemBank.EPC_USER) {
            rfidParameter.IvtType = 0x01;
            rfidParameter.Memory = 0x03;
            rfidParameter.WordPtr = startAddress;//起始地址
            rfidParameter.Length = readLen;//长度
        } else if (mode == QueryMemBank.EPC_EPC) {
            rfidParameter.IvtType = 0x01;
            rfidParameter.Memory = 0x01;
            rfidParameter.WordPtr = startAddress;//起始地址
            rfidParameter.Length = readLen;//长度
        } else if (mode == QueryMemBank.EPC_RESERVED) {
            rfidParameter.IvtType = 0x01;
            rfidParameter.Memory = 0x00;
            rfidParameter.WordPtr = startAddress;//起始地址
            rfidParameter.Length = readLen;//长度
        }
        // In BALANCED_PERFORMANCE and FASTEST_READ the session is adjusted. Mixed reads keep a
        // session up to 3 and otherwise use S1. Other types send 0xFD (253), which
        // getInventoryParameter and getSession later report as 1.
        InventorySceneMode sceneMode = getCurrentInvMode();
        if (sceneMode == InventorySceneMode.BALANCED_PERFORMANCE || sceneMode == InventorySceneMode.FASTEST_READ) {
            if (rfidParameter.IvtType == 0x01) {
                if (rfidParameter.Session > 3) {
                    rfidParameter.Session = SESSION.S1;
                }
            } else {
                rfidParameter.Session = 0xfd;
            }
        }
        // On success the mode is saved by ordinal together with its address and length, so
        // reordering QueryMemBank would change what stored values mean. getQueryMode does not read
        // these keys; it asks the reader.
        int ret = setInventoryParameter(rfidParameter);
        if (ret == 0) {
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_INVENTORY_MEM_BANK, mode.ordinal());
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_INVENTORY_MEM_BANK_STARTADDRESS, startAddress);
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_INVENTORY_MEM_BANK_LENGTH, readLen);
        } else {
            logError("setQueryMode  " + mode.ordinal() + "  " + ret);
        }
        return ret;
    }

    /**
     * Derives the mode from the reader's reported IvtType and Memory, not from the saved keys. A
     * failed query gives EPC, while an IvtType or Memory value not listed gives null. For mixed
     * modes the address and length are set on the shared enum constant, so every holder of that
     * constant sees them until the next call.
     */
    public QueryMemBank getQueryMode() {
        log("getQueryMode");
        QueryMemBank queryMemBank = null;
        RfidParameter rfidParameter = getInventoryParameter();
        if (rfidParameter == null)
            return QueryMemBank.EPC;
        //            0查询EPC  1混合查询  2FastTID

        if (rfidParameter.IvtType == 0x00) {
            queryMemBank = QueryMemBank.EPC;
        } else if (rfidParameter.IvtType == 0x1) {
            if (rfidParameter.Memory == 0x01) {
                queryMemBank = QueryMemBank.EPC_EPC;
                queryMemBank.setStartAddress(rfidParameter.WordPtr);
                queryMemBank.setReadLength(rfidParameter.Length);
            } else if (rfidParameter.Memory == 0x02) {
                queryMemBank = QueryMemBank.EPC_TID;
                queryMemBank.setStartAddress(rfidParameter.WordPtr);
                queryMemBank.setReadLength(rfidParameter.Length);
            } else if (rfidParameter.Memory == 0x03) {
                queryMemBank = QueryMemBank.EPC_USER;
                queryMemBank.setStartAddress(rfidParameter.WordPtr);
                queryMemBank.setReadLength(rfidParameter.Length);
            } else if (rfidParameter.Memory == 0x0) {
                queryMemBank = QueryMemBank.EPC_RESERVED;
                queryMemBank.setStartAddress(rfidParameter.WordPtr);
                queryMemBank.setReadLength(rfidParameter.Length);
            }
        } else if (rfidParameter.IvtType == 0x02) {
            queryMemBank = QueryMemBank.FASTTID;
        }

        return queryMemBank;

    }


    /**
     * Sends RFDEVR? and reads name,model from key 34. Every branch, including an empty or
     * unrecognised reply, yields 113, and mReaderType is set to that value once the write
     * succeeds, so the reply content does not change the result.
     */
    public int GetReaderType() {
        int iRet = 113;
        if (isReaderInit()) {
            String sendData = CMDPkg.GetCMD("RFDEVR?");
            int ret = writeBle(sendData);
            if (ret == 0) {
                TagResult result = forGetResultReturnStrings(34);

                String type = result.data;
                log("GetReaderType  " + type);
                if (!TextUtils.isEmpty(type)) {
                    String[] split = type.split(",");
                    if (split != null && split.length == 2) {
                        String name = split[0];
                        String model = split[1];
                        if (model.equals("TYPE7")) {
                            iRet = 113;
                        } else if (model.equals("TYPE5")) {
                            iRet = 113;
                        } else if (model.equals("TYPE3")) {
                            iRet = 113;
                        }
                    }
                } else {
                    iRet = 113;
                }
                mReaderType = iRet;
            }
        }

        return iRet;

    }


    /**
     * Same query and reply key 34 as GetReaderType, but returns null when not initialised. code
     * stays -1 unless the reply splits into exactly two comma parts. Then the first part, with any
     * V removed, becomes versionInfo, and TYPE3/5/7/9 set type to 3/5/7/9, while other models
     * leave type untouched. mReaderType is set to 113 after any successful write, not to the
     * parsed type.
     */
    public ExVersionInfo getEx10Version() {

        ExVersionInfo versionInfo = new ExVersionInfo();
        versionInfo.code = -1;
        int type = 113;
        if (!isReaderInit()) return null;
        String cmd = "RFDEVR?";
        cmd = CMDPkg.GetCMD(cmd);
        int iRet = writeBle(cmd);
        if (iRet == 0) {
            TagResult tagResult = forGetResultReturnStrings(34);
            String data = tagResult.data;
            log("GetReaderType  " + data);
            if (!TextUtils.isEmpty(data)) {
                String[] split = data.split(",");
                if (split != null) {
                    if (split.length == 2) {
                        String ver = split[0];
                        if (!TextUtils.isEmpty(ver))
                            versionInfo.versionInfo = ver.replace("V", "");
                        ver = split[1];
                        if (ver.equals("TYPE7"))
                            versionInfo.type = 7;
                        else if (ver.equals("TYPE5"))
                            versionInfo.type = 5;
                        else if (ver.equals("TYPE3"))
                            versionInfo.type = 3;
                        else if (ver.equals("TYPE9"))
                            versionInfo.type = 9;
                        versionInfo.code = 0;
                    }

                }
            }
            mReaderType = type;
        }
        return versionInfo;
    }

    /**
     * A null callback is ignored, so this cannot clear the registration. Because the field is
     * static, a new callback replaces the earlier one for every instance.
     */
    public void registerCallback(IRfidCallback cb) {
        if (cb != null) {
            mIRfidCallback = cb;
        }
    }

    /**
     * Same rule for the barcode callback, which takeReceive calls once per barcode with that
     * text's bytes.
     */
    public void registerBarcodeCallback(BarcodeCallback cb) {
        if (cb != null) {
            mBarcodeCallback = cb;
        }
    }

    /**
     * Clears the callback only if it is the one registered, so an old object cannot unregister a
     * newer registration.
     */
    public void unregisterCallback(IRfidCallback cb, int key) {
        try {
            if (cb != null) {
                if (mIRfidCallback == cb) {
                    mIRfidCallback = null;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public String getModule() {
        return "UProtocol";
    }


    /**
     * Goes through LogUtils, which enableLog switches on and off. logError below calls
     * android.util.Log.d directly, so its lines bypass LogUtils.
     */
    private void log(String s) {
        LogUtils.v(TAG, s);
    }

    private void logError(String s) {
        Log.d(TAG, s);
    }


    /**
     * Sends EPC and password with RFDWRE! and reply key 35, without any checks; writeEpc is the
     * same command with empty and word-length checks.
     */
    public int writeEpcString(String epc, String password) {
        int iRet = -1;
        if (!isReaderInit()) return iRet;
        String[] arr = {epc, password};
        String packed = SendToPacket.pack(arr);
        String cmd = "RFDWRE!";
        cmd = CMDPkg.SetCMDAndArg(cmd, packed);
        iRet = writeBle(cmd);
        if (iRet == 0) {
            return forSetResultReturnInts(35);
        }
        log("writeEpcString:" + iRet);
        return iRet;
    }

    /**
     * The new EPC must be non-empty and a whole number of words, e.g. 24 hex digits; otherwise 255
     * is returned without sending. The password is passed as given, and the reply is polled from
     * key 35.
     */
    public int writeEpc(String epc, String btAryPassWord) {
        int iRet = -1;
        if (!isReaderInit()) return iRet;
        if (TextUtils.isEmpty(epc)) {
            iRet = 255;
            log("writeEpc:  " + iRet + "    isEmpty");
            return iRet;
        }
        int lenWrite = epc.length();
        if (lenWrite % 4 != 0) {
            iRet = 255;
            log("writeEpc:  " + iRet + "    lenData == " + lenWrite);
            return iRet;
        }

        byte[] byTReserver = new byte[1];
        try {
            String[] arr = {epc, btAryPassWord};
            String packed = SendToPacket.pack(arr);
            String cmd = "RFDWRE!";
            cmd = CMDPkg.SetCMDAndArg(cmd, packed);
            iRet = writeBle(cmd);
            if (iRet == 0) {
                return forSetResultReturnInts(35);
            }
            log("writeEpc:" + iRet);
            if (iRet == 252) {
                iRet = byTReserver[0];
                if (iRet == 0x0b)
                    iRet = 2;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            iRet = 255;
        }
        return iRet;
    }

    /**
     * Selects the tag by TID rather than EPC. TID, password and data must be non-empty, WordPtr
     * must be at most 255 because it is packed in two hex digits, and the data must be a multiple
     * of 4 hex digits; failures return 255. Fields go as TID, bank, word address, password, data
     * under RFDWDT!, with reply key 36 shared with writeTagEpcByTid.
     */
    public int writeTagByTid(String TIDStr, int Mem, int WordPtr, String Password, String writeData) {
        int iRet = -1;
        if (!isReaderInit()) return iRet;
        if (TextUtils.isEmpty(TIDStr)
                || TextUtils.isEmpty(Password)
                || TextUtils.isEmpty(writeData)) {
            return 255;
        }

        if (WordPtr > 255) {
            return 255;
        }
        int lenWrite = writeData.length();
        if (lenWrite % 4 != 0) {
            iRet = 255;
            log("writeTagByTid:  " + iRet + "    lenData == " + lenWrite);
            return iRet;
        }
        //with password
        byte[] btArypwd = ConvertUtils.hexStringToBytes(Password);
        String[] arr = {TIDStr, toHex2Len(Mem), toHex2Len(WordPtr), Password, writeData};
        String packed = SendToPacket.pack(arr);
        String cmd = "RFDWDT!";
        cmd = CMDPkg.SetCMDAndArg(cmd, packed);
        iRet = writeBle(cmd);
        log("writeTag:  iRet:" + iRet);
        if (iRet == 0) {
            return forSetResultReturnInts(36);
        }
        log("writeTagByTid:" + iRet + "   lenWrite == " + lenWrite);
        return iRet;
    }

    /**
     * Same start command and reply key 3 as startInventory. On success in BATTERY_LIFE mode, on a
     * module DevType does not class as short, it also hands the EPC map to ProtocolConfig with
     * true and starts the 5-second refresh. Unlike startInventory it leaves ProtocolConfig's
     * change config as it was.
     */
    public int startRead() {
        //离线传输 不允许盘点
        if (isOfflineTrans()) {
            return errorOffline;
        }
        CacheData.clearMap();
        clearData();
        int ret = -1;
        if (isReaderInit()) {
            mRssiLimit = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_RSSI, 0);
            // As in startInventory, a pending end message from an earlier stop would otherwise end
            // this new inventory.
            mHandler.removeMessages(MSG_DELAY_CLEAR_INV_FILED);
            String cmd = "RFDSTARTIVT!";
            String strMsg = "";
            cmd = CMDPkg.SetCMD(cmd, strMsg);
            ret = writeBle(cmd);
            if (ret == 0) {
                ret = forSetResultReturnInts(3);
                if (ret == 0) {
                    inventorying = true;

                    if (getCurrentInvMode() == InventorySceneMode.BATTERY_LIFE) {
                        if (!DevType.isShortModule(Reader.mReaderType)) {
                            ProtocolConfig.getInstance().setInventoryIngChangeConfig(map, true);
                            // The literal 5000 is MSG_5000ms, used as both code and delay.
                            // Removing it first keeps a single refresh in the queue.
                            mHandler.removeMessages(5000);
                            mHandler.sendEmptyMessageDelayed(5000, 5000);
                        }
                    }

                }
            }
        }
        log("StartRead() ret : " + ret);
        return ret;
    }


    /**
     * Sends RFDITO! through GetCMD and waits on key 37. It refreshes the RSSI floor and empties
     * the tag maps but leaves CacheData and inventorying as they were, so the end-of-inventory
     * path is not involved.
     */
    public int scanRfid() {

        if (isOfflineTrans()) {
            return errorOffline;
        }
        clearData();
        int ret = -1;
        if (isReaderInit()) {
            log("ScanRfid() ");
            mRssiLimit = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_RSSI, 0);
            String cmd = "RFDITO!";
            cmd = CMDPkg.GetCMD(cmd);
            ret = writeBle(cmd);
            if (ret == 0) {
                return forSetResultReturnInts(37);
            }
        }
        return ret;
    }

    /**
     * Builds one RFDPAR! argument from every field not equal to -100. Each entry is the
     * hex-encoded two-letter tag followed by the value as two hex digits, so QValue 4 adds the
     * encoded QV tag and then 04. With nothing to send it returns 255. After an OK under key 9,
     * each sent value is saved to its GRIP_* key so setSharePreParameter can replay it.
     */
    public int setInventoryParameter(RfidParameter parameter) {
        int iRet = -1;

        if (!isReaderInit()) return iRet;
        // These locals stay -1 unless their field is sent, and the save step tests for -1, so a
        // field explicitly given as -1 is sent but not saved.
        int IvtType = -1;
        int Memory = -1;
        String Password = "";
        int WordPtr = -1;
        int Length = -1;
        int Session = -1;
        int QValue = -1;
        int ScanTime = -1;
        int Interval = -1;
        int Power = -1;
        int dwellTime = -1;
        int TxoffTime = -1;
        int Profile = -1;
        int Target = -1;
        int RSSI = -1;

        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder logSting = new StringBuilder();

        if (parameter.IvtType != -100) {
            IvtType = parameter.IvtType;
            stringBuilder.append(ByteUtils.stringToHex(F_IvtType) + toHex2Len(parameter.IvtType));
            logSting.append(F_IvtType + parameter.IvtType + ",");
        }

        if (parameter.Interval != -100) {
            Interval = parameter.Interval;
            stringBuilder.append(ByteUtils.stringToHex(F_Interval) + toHex2Len(parameter.Interval));
            logSting.append(F_Interval + parameter.Interval + ",");
        }

        if (parameter.Length != -100) {
            Length = parameter.Length;
            stringBuilder.append(ByteUtils.stringToHex(F_Length) + toHex2Len(parameter.Length));
            logSting.append(F_Length + parameter.Length + ",");
        }
        if (parameter.Memory != -100) {
            Memory = parameter.Memory;
            stringBuilder.append(ByteUtils.stringToHex(F_Memory) + toHex2Len(parameter.Memory));
            logSting.append(F_Memory + parameter.Memory + ",");
        }
        if (parameter.QValue != -100) {
            QValue = parameter.QValue;
            stringBuilder.append(ByteUtils.stringToHex(F_QValue) + toHex2Len(parameter.QValue));
            logSting.append(F_QValue + parameter.QValue + ",");
        }
        if (parameter.ScanTime != -100) {
            ScanTime = parameter.ScanTime;
            stringBuilder.append(ByteUtils.stringToHex(F_ScanTime) + toHex2Len(parameter.ScanTime));
            logSting.append(F_ScanTime + parameter.ScanTime + ",");
        }
        if (parameter.Session != -100) {
            stringBuilder.append(ByteUtils.stringToHex(F_Session) + toHex2Len(parameter.Session));
            Session = parameter.Session;
            logSting.append(F_Session + parameter.Session + ",");
        }
        if (parameter.WordPtr != -100) {
            WordPtr = parameter.WordPtr;
            stringBuilder.append(ByteUtils.stringToHex(F_WordPtr) + toHex2Len(parameter.WordPtr));
            logSting.append(F_WordPtr + parameter.WordPtr + ",");
        }
        if (parameter.Power != -100) {
            Power = parameter.Power;
            stringBuilder.append(ByteUtils.stringToHex(F_Power) + toHex2Len(Power));
            logSting.append(F_Power + parameter.Power + ",");
        }
        if (parameter.dwellTime != -100) {
            dwellTime = parameter.dwellTime;
            stringBuilder.append(ByteUtils.stringToHex(F_dwellTime) + toHex2Len(parameter.dwellTime));
            logSting.append(F_dwellTime + parameter.dwellTime + ",");
        }
        if (parameter.TxoffTime != -100) {
            TxoffTime = parameter.TxoffTime;
            stringBuilder.append(ByteUtils.stringToHex(F_TxoffTime) + toHex2Len(parameter.TxoffTime));
            logSting.append(F_TxoffTime + parameter.TxoffTime + ",");
        }
        if (parameter.Profile != -100) {
            Profile = parameter.Profile;
            stringBuilder.append(ByteUtils.stringToHex(F_Profile) + toHex2Len(parameter.Profile));
            logSting.append(F_Profile + parameter.Profile + ",");
        }
        if (parameter.Target != -100) {
            // The value recorded for saving is narrowed to a byte, while the packed value is the
            // original int; for targets 0 to 2 they agree.
            Target = (byte) parameter.Target;
            stringBuilder.append(ByteUtils.stringToHex(F_Target) + toHex2Len(parameter.Target));
            logSting.append(F_Target + parameter.Target + ",");
        }
        if (parameter.Range != -100) {
            RSSI = parameter.Range;
            int range = URssiUtils.converRssiToRange(RSSI);
            // The converted range is sent; the caller's original Range value is what gets cached.
            stringBuilder.append(ByteUtils.stringToHex(F_Range) + toHex2Len(range));
            logSting.append(F_Range + parameter.Range + ",");
        }
        // The password is appended as raw hex without a length byte. It is included only when it
        // is exactly 8 characters and not 00000000; otherwise it is left out without an error.
        if (!TextUtils.isEmpty(parameter.Password) && !parameter.Password.equals("00000000") && parameter.Password.length() == 8) {
            Password = parameter.Password;
            stringBuilder.append(ByteUtils.stringToHex(F_Password) + parameter.Password);
            logSting.append(F_Password + parameter.Password + ",");
        }

        String hexSend = stringBuilder.toString();
        logError("setInventoryParameter:  logSting: " + logSting.toString());
        // An empty argument means no field was set. This is reported as 255 instead of sending a
        // command with no fields.
        if (!TextUtils.isEmpty(hexSend)) {
            String cmd = "RFDPAR!";
            cmd = CMDPkg.SetCMDAndArg(cmd, hexSend);
            iRet = writeBle(cmd);
            if (iRet == 0) {
                iRet = forSetResultReturnInts(9);
            }
            // Nothing is saved unless both the write and the reply succeeded.
            if (iRet != 0) {
                logError("setInventoryParameter:  iRet:" + iRet);
            } else {
                //缓存设备参数
                if (IvtType != -1)
                    SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_IvtType, IvtType);
                if (Memory != -1)
                    SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_Memory, Memory);
                if (!TextUtils.isEmpty(Password) && Password.length() == 8)
                    SharedPreferencesUtils.putString(mContext, SPKey.GRIP_Password, Password);
                if (WordPtr != -1)
                    SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_WordPtr, WordPtr);
                if (Length != -1)
                    SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_Length, Length);
                if (Session != -1)
                    SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_SESSION, Session);
                if (QValue != -1)
                    SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_QValue, QValue);
                if (ScanTime != -1)
                    SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_ScanTime, ScanTime);
                if (Interval != -1)
                    SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_Interval, Interval);
                if (Power != -1)
                    SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_POWER, Power);
                if (dwellTime != -1)
                    SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_dwellTime, dwellTime);
                if (Profile != -1)
                    SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_Profile, Profile);
                if (Target != -1)
                    SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_TARGET, Target);
                if (RSSI != -1)
                    SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_Range, RSSI);
            }
        } else {
            iRet = 255;
        }
        return iRet;
    }

    /**
     * Sends exactly four fields (interval, scan time, dwell time and tx-off time) as two hex
     * digits each, with no -100 filtering, and saves nothing. Values applied here are therefore
     * not replayed by setSharePreParameter after a reconnect. Reply key 9 is shared with
     * setInventoryParameter.
     */
    public int setInventoryParameterChnage(int Interval, int dwellTime, int ScanTime, int TxoffTime) {

        int iRet = -1;
        if (!isReaderInit()) return iRet;
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(ByteUtils.stringToHex(F_Interval) + toHex2Len(Interval));
        stringBuilder.append(ByteUtils.stringToHex(F_ScanTime) + toHex2Len(ScanTime));
        stringBuilder.append(ByteUtils.stringToHex(F_dwellTime) + toHex2Len(dwellTime));
        stringBuilder.append(ByteUtils.stringToHex(F_TxoffTime) + toHex2Len(TxoffTime));
        String hexSend = stringBuilder.toString();

        String cmd = "RFDPAR!";
        cmd = CMDPkg.SetCMDAndArg(cmd, hexSend);
        iRet = writeBle(cmd);
        if (iRet == 0) {
            iRet = forSetResultReturnInts(9);
        }
        if (iRet != 0)
            logError("inv cg : " + iRet);
        return iRet;
    }

    /**
     * Sends RFDPAR? and parses a comma-separated reply whose entries are a plain two-letter tag
     * plus a decimal value, e.g. QV4 gives QValue 4. Tags are matched with contains in the order
     * tested below, so an entry goes to the first tag it contains. Sessions 251 to 255 read as 1,
     * and Range and TxoffTime are not parsed. Returns null on failure; a non-numeric value throws
     * NumberFormatException out of the method.
     */
    public RfidParameter getInventoryParameter() {

        if (!isReaderInit()) return null;
        String cmd = "RFDPAR?";
        cmd = CMDPkg.GetCMD(cmd);
        int iRet = writeBle(cmd);
        if (iRet == 0) {

            TagResult tagResult = forGetResultReturnStrings(10);
            String resSplit = tagResult.data;
            if (!TextUtils.isEmpty(resSplit)) {
                String[] arrSplit = resSplit.split(",");
                if (arrSplit != null && arrSplit.length > 0) {
                    RfidParameter rfidParameter = new RfidParameter();
                    for (int i = 0; i < arrSplit.length; i++) {
                        String slStr = arrSplit[i];
                        if (slStr.contains(F_IvtType)) {
                            rfidParameter.IvtType = Integer.parseInt(slStr.replace(F_IvtType, ""));
                        } else if (slStr.contains(F_Memory)) {
                            rfidParameter.Memory = (byte) Integer.parseInt(slStr.replace(F_Memory, ""));
                        } else if (slStr.contains(F_Session)) {
                            rfidParameter.Session = Integer.parseInt(slStr.replace(F_Session, ""));
                            if (251 <= rfidParameter.Session && rfidParameter.Session <= 255) {
                                Log.v("auto", rfidParameter.Session + "(s)");
                                rfidParameter.Session = 1;
                            }
                        } else if (slStr.contains(F_QValue)) {
                            rfidParameter.QValue = Integer.parseInt(slStr.replace(F_QValue, ""));
                        } else if (slStr.contains(F_Target)) {
                            rfidParameter.Target = Integer.parseInt(slStr.replace(F_Target, ""));
                        } else if (slStr.contains(F_ScanTime)) {
                            rfidParameter.ScanTime = Integer.parseInt(slStr.replace(F_ScanTime, ""));
                        } else if (slStr.contains(F_Antenna)) {
                            rfidParameter.Antenna = Integer.parseInt(slStr.replace(F_Antenna, ""));
                        } else if (slStr.contains(F_Interval)) {
                            rfidParameter.Interval = Integer.parseInt(slStr.replace(F_Interval, ""));
                        } else if (slStr.contains(F_Power)) {
                            rfidParameter.Power = Integer.parseInt(slStr.replace(F_Power, ""));
                        } else if (slStr.contains(F_dwellTime)) {
                            rfidParameter.dwellTime = Integer.parseInt(slStr.replace(F_dwellTime, ""));
                        } else if (slStr.contains(F_WordPtr)) {
                            rfidParameter.WordPtr = Integer.parseInt(slStr.replace(F_WordPtr, ""));
                        } else if (slStr.contains(F_Length)) {
                            rfidParameter.Length = Integer.parseInt(slStr.replace(F_Length, ""));
                        } else if (slStr.contains(F_Profile)) {
                            rfidParameter.Profile = Integer.parseInt(slStr.replace(F_Profile, ""));
                        } else if (slStr.contains(F_Password)) {
                            rfidParameter.Password = slStr.replace(F_Password, "");
                        }
                    }
                    return rfidParameter;
                } else {
                    Log.e(TAG, "参数获取结果 空集合  ");
                }
            }
        }
        return null;
    }


    /**
     * StartFre, FreNum and FreSpace must be positive and FreNum at most 60, otherwise -2. FreSpace
     * is sent in units of 125 and must be a multiple of it (255 if not), except the pair FreSpace
     * 1 with FreNum 1, which goes unchanged. For example, FreSpace 250 is sent as 02 and StartFre
     * 915250 as 000DF732. Reply key 38.
     */
    public int setCustomRegion(int flags, int band, int FreSpace, int FreNum, int StartFre) {
        if (isReaderInit()) {
            Log.i(TAG, "setCustomRegion flags:" + flags + "  band:" + band + " FreSpace:" + FreSpace + "  FreNum:" + FreNum + "  StartFre:" + StartFre );
            try {
                String[] parts;
                if (StartFre > 0 && FreNum > 0 && FreSpace > 0 && FreNum <= 60) {
                    if (FreSpace == 1 && FreNum == 1) {
                    } else {
                        if (FreSpace % 125 != 0) {
                            Log.i(TAG, "setCustomRegion The parameter needs to be an integer multiple of 125");
                            return 255;
                        }
                        FreSpace /= 125;
                    }

                    // Field order: flags, band, spacing, count, start. getCustomRegion expects its
                    // reply as spacing, count, start.
                    parts = new String[]{toHex2Len(flags), toHex2Len(band), toHex2Len(FreSpace), toHex2Len(FreNum), toHex8Len(StartFre)};
                    String packed = SendToPacket.pack(parts);
                    String cmdRes = CMDPkg.SetCMDAndArg("RFDCRG!", packed);
                    int iRet = writeBle(cmdRes);
                    log("setCustomRegion:     " + band + "  " + StartFre + "   " + FreSpace + "   " + FreNum + "    iRet:" + iRet);
                    if (iRet == 0) {
                    } else {
                        return iRet;
                    }

                    return forSetResultReturnInts(38);
                }
                Log.i(TAG, "setCustomRegion:  parameters is invalid");
                return -2;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return 255;
        }
        return -1;
    }

    /**
     * Expects three comma-separated hex fields: spacing, count and start. The spacing is
     * multiplied back by 125 unless both spacing and count are 1, mirroring setCustomRegion. For
     * example, 2,32,000DF732 gives spacing 250, 50 channels and start 915250. Returns null when
     * not initialised, on failure, or when the reply has another shape.
     */
    public CustomRegionBean getCustomRegion() {
        if (isReaderInit()) {
            int iRet = -1;
            CustomRegionBean custom = null;
            try {
                String cmdRes = CMDPkg.GetCMD("RFDCRG?");
                iRet = writeBle(cmdRes);
                String resSplit = null;
                if (iRet == 0) {
                    TagResult tagResult = forGetResultReturnStrings(39);
                    resSplit = tagResult.data;
                    if (!TextUtils.isEmpty(resSplit)) {
                        String[] freArr = resSplit.split(",");
                        if (freArr != null && freArr.length == 3) {
                            custom = new CustomRegionBean();
                            custom.FreSpace = new int[]{Integer.parseInt(freArr[0], 16)};
                            custom.FreNum = new int[]{Integer.parseInt(freArr[1], 16)};
                            custom.StartFre = new int[]{Integer.parseInt(freArr[2], 16)};
                        }
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                if (custom == null) {
                    log("getCustomRegion fail:" + iRet);
                    return null;
                }
                Log.i(TAG, "getCustomRegion parameters:" + custom.FreSpace[0] + " " + custom.FreNum[0] + " " + custom.StartFre[0]);
                if (custom.FreNum[0] == 1 && custom.FreSpace[0] == 1) {
                } else {
                    custom.FreSpace[0] *= 125;
                }
                return custom;
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Like the other single-field getters below, this issues a full RFDPAR? query and picks one
     * value out of it. It returns -1 when the reader is not initialised or the query fails.
     */
    public int getProfile() {
        int ret = -1;
        if (isReaderInit()) {
            RfidParameter rfidParameter = getInventoryParameter();
            if(rfidParameter != null){
                ret = rfidParameter.Profile;
            }
        }
        log("getProfile:  ret:" + ret);
        return ret;
    }

    /**
     * Sends only Profile through setInventoryParameter. A failure is logged, and success writes
     * GRIP_Profile, which setInventoryParameter has already written; the result is passed back
     * unchanged. The set-one-field methods below follow the same pattern.
     */
    public int setProfile(int param) {
        int ret = -1;
        if (isReaderInit()) {
            RfidParameter rfidParameter = new RfidParameter();
            rfidParameter.Profile = param;
            ret = setInventoryParameter(rfidParameter);
        }
        if (ret != 0){
            logError("setProfile:  " + ret + "   " + param);
        }else{
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_Profile,param);
        }
        return ret;
    }
	
	  /*******************************************************************************
    * 函数名 : getSupportMaxOutputPower
    * 功能描述: 获取模块最大的发射功率
    *******************************************************************************/

    public int getSupportMaxOutputPower() {
        // Looks up the limit for the cached mReaderType without querying the reader, so it
        // reflects the last GetReaderType or getEx10Version result, or the default 113.
        return DevType.getModuleMaxPower(mReaderType);
    }
	
	    /*******************************************************************************
    * 函数名 : setOutputPower
    * 功能描述: 设置天线的发射功率
    * 输入参数:btOutputPower 发射功率
    * 函数返回:操作成功(OK) 返回0
             *    参数无效  255
             *    FFFFFFFF 无返回
    *******************************************************************************/

    public int setOutputPower(int btOutputPower) {
        // The accepted range comes from HardwareTool.getPowerLimit, not from
        // getSupportMaxOutputPower or the saved regional limit. Values outside 0 to that limit
        // give 255 without sending. Power is sent as decimal text, so 30 goes as 30, and the reply
        // comes from key 11; only success writes GRIP_POWER.
        int iRet = -1;
        if (isReaderInit()) {
            int maxPower = HardwareTool.getPowerLimit();
            if (btOutputPower >= 0 && btOutputPower <= maxPower) {
                String cmdRes = CMDPkg.SetCMD("RFDPWR!", String.valueOf(btOutputPower));
                iRet = writeBle(cmdRes);
                if (iRet == 0) {
                    iRet = forSetResultReturnInts(11);
                }
                if(iRet == 0){
                    SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_POWER,btOutputPower);
                    log("setOutputPower:" + btOutputPower + ", iRet:" + iRet);
                }else{
                    logError("setOutputPower:" + btOutputPower + ", iRet:" + iRet);
                }
                return iRet;
            }else{
                logError("setOutputPower:" + btOutputPower + ", iRet:" + iRet);
                return 255;
            }
        }
        return -1;
    }

    /**
     * Sends RFDPWR? and returns the decimal after the last OK in the key 12 reply. It returns -12
     * when the reply has no OK, and -1 on timeout or an unparsable number.
     */
    public int getOutputPower() {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("RFDPWR?");
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forGetResultReturnInts(12);
            }
        }
        log("getPower:  ret:" + ret);
        return ret;
    }

    /**
     * Polls CacheData every 20 ms until the key appears or 700 ms pass, sleeping before each
     * check. The entry is removed once read, so a later call with the same key waits for a fresh
     * reply. A reply containing OK anywhere gives 0; otherwise errorReturn decodes an FA, ER or ET
     * code or gives -1000. A timeout gives -1.
     */
    private int forSetResultReturnInts(int keyType) {
        int iRet;
        String valueStr = "";
        long beginTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - beginTime < mEndTime700) {
            SystemClock.sleep(20);
            if (CacheData.isContains(keyType)) {
                valueStr = CacheData.getContent(keyType);
                log("valueStr : " + valueStr);
                CacheData.remove(keyType);
                if (valueStr.contains("OK")) {
                    iRet = 0;
                } else {
                    iRet = errorReturn(valueStr);
                }
                return iRet;
            }
        }
        iRet = -1;
        return iRet;
    }

    /**
     * On OK, the text after the last OK is parsed as a decimal, so a reply ending OK30 gives 30,
     * and unparsable text gives -1. A reply without OK gives -12 (ERROR_12) rather than a decoded
     * error code, and a timeout gives -1.
     */
    private int forGetResultReturnInts(int keyType) {
        String valueStr;
        String slStr;
        int valueResult;
        long beginTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - beginTime < mEndTime700) {
            SystemClock.sleep(20);
            if (CacheData.isContains(keyType)) {
                valueStr = CacheData.getContent(keyType);
                CacheData.remove(keyType);
                log("valueStr : " + valueStr);
                if (valueStr.contains("OK")) {
                    slStr = valueStr.substring(valueStr.lastIndexOf("OK") + 2);
                    valueResult = -1;
                    try {
                        valueResult = Integer.valueOf(slStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return valueResult;
                } else {
                    return ERROR_12;
                }
            }
        }
        return -1;
    }

    /**
     * On OK the result has code 0 and data set to the text after the last OK. An error reply
     * records its decoded code but does not end the wait: polling continues until 700 ms pass, and
     * a later OK under the same key would still replace it. With no reply at all, the TagResult is
     * returned as constructed.
     */
    private TagResult forGetResultReturnStrings(int keyType) {
        String valueStr;
        String slStr;
        TagResult tagResult = new TagResult();
        long beginTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - beginTime < mEndTime700) {
            SystemClock.sleep(20);
            if (CacheData.isContains(keyType)) {
                valueStr = CacheData.getContent(keyType);
                CacheData.remove(keyType);
                log("valueStr : " + valueStr);
                if (valueStr.contains("OK")) {
                    slStr = valueStr.substring(valueStr.lastIndexOf("OK") + 2);
                    tagResult.setCode(0);
                    tagResult.data = slStr;
                    return tagResult;
                } else {
                    int errcode = errorReturn(valueStr);
                    tagResult.setCode(errcode);
                }
            }
        }
        return tagResult;
    }

    /**
     * Returns the raw reply text, OK or not, and leaves interpretation to the caller; a timeout
     * gives an empty string.
     */
    private String forGetResultReturnData(int keyType) {
        String valueStr;
        long beginTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - beginTime < mEndTime700) {
            SystemClock.sleep(20);
            if (CacheData.isContains(keyType)) {
                valueStr = CacheData.getContent(keyType);
                CacheData.remove(keyType);
                log("valueStr : " + valueStr);
                return valueStr;
            }
        }
        return "";
    }

    /**
     * Same as above, but the caller supplies the timeout; getCmdResultDataUpgrades passes 5000 ms.
     */
    private String forGetResultReturnData(int keyType, int timeOut) {
        String valueStr;
        long beginTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - beginTime < timeOut) {
            SystemClock.sleep(20);
            if (CacheData.isContains(keyType)) {
                valueStr = CacheData.getContent(keyType);
                CacheData.remove(keyType);
                log("valueStr : " + valueStr);
                return valueStr;
            }
        }
        return "";
    }

    /**
     * No range check here, unlike setInventoryWithStartQvalue, which rejects values outside 0 to
     * 15.
     */
    public int setQValue(int param) {
        int ret = -1;
        if (isReaderInit()) {
            RfidParameter rfidParameter = new RfidParameter();
            rfidParameter.QValue = param;
            ret = setInventoryParameter(rfidParameter);
        }
        if (ret != 0){
            logError("setQValue:  " + ret + "   " + param);
        }else{
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_QValue,param);
        }
        return ret;
    }

    public int getQValue() {
        int ret = -1;
        if (isReaderInit()) {
            RfidParameter rfidParameter = getInventoryParameter();
            if(rfidParameter != null){
                ret = rfidParameter.QValue;
            }
        }
        log("getQValue:  ret:" + ret);
        return ret;
    }

    /**
     * Device settings (sleep time, power-off time, beep volume) use their own commands, with set
     * and get reply keys 300 to 305. Values travel as decimal text, and nothing is saved locally,
     * so these settings are not replayed after a reconnect.
     */
    public int setSleepTime(int param) {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.SetCMD("SLPTIM!", String.valueOf(param));
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(300);
            }
        }
        log("setSleepTime:  ret:" + ret);
        return ret;
    }

    /**
     * Returns the decimal reply from key 301; a non-OK reply gives -12, and a timeout or failed
     * write gives -1 or the writeBle code.
     */
    public int getSleepTime() {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("SLPTIM?");
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forGetResultReturnInts(301);
            }
        }
        log("getSleepTime:  ret:" + ret);
        return ret;
    }

    public int setPowerOffTime(int param) {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.SetCMD("PWRTIM!", String.valueOf(param));
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(302);
            }
        }
        log("setPowerOffTime:  ret:" + ret);
        return ret;
    }

    public int getPowerOffTime() {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("PWRTIM?");
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forGetResultReturnInts(303);
            }
        }
        log("getPowerOffTime:  ret:" + ret);
        return ret;
    }

    public int setBeepRange(int param) {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.SetCMD("BEPVOL!", String.valueOf(param));
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(304);
            }
        }
        log("setBeepRange:  ret:" + ret);
        return ret;
    }

    public int getBeepRange() {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("BEPVOL?");
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forGetResultReturnInts(305);
            }
        }
        log("getBeepRange:  ret:" + ret);
        return ret;
    }


    public int setDwellTime(int param) {
        int ret = -1;
        if (isReaderInit()) {
            RfidParameter rfidParameter = new RfidParameter();
            rfidParameter.dwellTime = param;
            ret = setInventoryParameter(rfidParameter);
        }
        if (ret != 0){
            logError("setDwellTime:  " + ret + "   " + param);
        }else{
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_dwellTime,param);
        }
        return ret;
    }

    public int getDwellTime() {
        int ret = -1;
        if (isReaderInit()) {
            RfidParameter rfidParameter = getInventoryParameter();
            if(rfidParameter != null){
                ret = rfidParameter.dwellTime;
            }
        }
        log("getDwellTime:  ret:" + ret);
        return ret;
    }

    public int setInventoryWithScanTime(int param) {
        int ret = -1;
        if (isReaderInit()) {
            RfidParameter rfidParameter = new RfidParameter();
            rfidParameter.ScanTime = param;
            ret = setInventoryParameter(rfidParameter);
        }
        if (ret != 0){
            logError("setInventoryWithScanTime:  " + ret + "   " + param);
        }else{
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_ScanTime,param);
        }
        return ret;
    }

    /**
     * Skips the isReaderInit check that the other getters make. getInventoryParameter makes that
     * check itself and returns null, which leads to -1 here.
     */
    public int getInventoryWithScanTime() {
        int ret = -1;
        RfidParameter rfidParameter = getInventoryParameter();
        if(rfidParameter != null){
            ret = rfidParameter.ScanTime;
        }
        log("getInventoryWithScanTime    " + ret);
        return ret;
    }

    /**
     * The session is sent as given; when it is read back, getInventoryParameter maps 251 to 255 to
     * 1.
     */
    public int setSession(int param) {
        int ret = -1;
        if (isReaderInit()) {
            RfidParameter rfidParameter = new RfidParameter();
            rfidParameter.Session = param;
            ret = setInventoryParameter(rfidParameter);
        }
        if (ret != 0){
            logError("setSession:  " + ret + "   " + param);
        }else{
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_SESSION,param);
        }
        return ret;
    }

    public int getSession() {
        int ret = -1;
        if (isReaderInit()) {
            RfidParameter rfidParameter = getInventoryParameter();
            if(rfidParameter != null){
                ret = rfidParameter.Session;
                if (251 <= ret && ret <= 255) {
                    Log.v("auto", ret + "(s)");
                    ret = 1;
                }
            }
        }
        log("getSession:  ret:" + ret);
        return ret;
    }

    public int setScanInterval(int param) {
        int ret = -1;
        if (isReaderInit()) {
            RfidParameter rfidParameter = new RfidParameter();
            rfidParameter.Interval = param;
            ret = setInventoryParameter(rfidParameter);
        }
        if (ret != 0){
            logError("setScanInterval:  " + ret + "   " + param);
        }else{
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_Interval,param);
        }
        return ret;
    }

    public int getScanInterval() {
        int ret = -1;
        if (isReaderInit()) {
            RfidParameter rfidParameter = getInventoryParameter();
            if(rfidParameter != null){
                ret = rfidParameter.Interval;
            }
        }
        log("getScanInterval:  ret:" + ret);
        return ret;
    }

    /**
     * startAdd and length are in hex digits and become bits by multiplying by 4, so startAdd 8 and
     * length 24 go as 20 and 60. The length must be positive and even so the mask is whole bytes,
     * otherwise 255. Fields are bank, bit address, bit length and mask data under RFDAMK!, reply
     * key 40; bit values above 255 widen their field.
     */
    public int addMask(int mem, int startAdd, int length, String data) {
        if (isReaderInit()) {
            try {
                if (length <= 0 || length % 2 != 0) {
                    return 255;
                }
                String[] parts = new String[4];
                startAdd *= 4;
                length *= 4;
                parts[0] = toHex2Len(mem);
                parts[1] = toHex2Len(startAdd);
                parts[2] = toHex2Len(length);
                parts[3] = data;
                String packed = SendToPacket.pack(parts);
                String cmdRes = CMDPkg.SetCMDAndArg("RFDAMK!", packed);
                int iRet = writeBle(cmdRes);
                log("addMask:  iRet:" + iRet);
                if (iRet == 0) {
                    return forSetResultReturnInts(40);
                }
                return iRet;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Sends RFDCMK! with no argument through GetCMD and waits on key 41.
     */
    public int clearMask() {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("RFDCMK!");
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(41);
            }
        }
        return ret;
    }


    /**
     * 设置过滤操作
     */

    public int setCfgMask(int mem, int startAdd, int length, String dataMask) {

        // Packs a filter as config item 11 with opt 1 under RFDCFP!, reply key 63: bank, 16-bit
        // bit address, bit length, then the mask bytes. For example, startAdd 8 and length 8 give
        // bit address 0020, 32 bits, 4 mask bytes, an 8-byte block and a len field of 08. A mask
        // shorter than the needed bytes makes the copy throw, which returns 255.
        int iRet = -1;
        if (isReaderInit()) {
            try {
                if (length <= 0 || length % 2 != 0) {
                    return 255;
                }
                startAdd *= 4;
                length *= 4;

                byte[] MaskData = ByteUtil.hexStringToBytes(dataMask);
                byte opt = 1;
                byte cfgNum = 11;

                byte[] data = new byte[MaskData.length + 4];

                int len = 0;
                data[len++] = (byte) mem;
                data[len++] = (byte) (startAdd >> 8);
                data[len++] = (byte) (startAdd & 0xFF);
                data[len++] = (byte) length;

                // Rounds bits up to whole bytes. Because length was an even digit count, bits is a
                // multiple of 8, so 32 bits give exactly 4 bytes.
                byte datalen = (byte) ((length + 7) / 8);
                if (MaskData != null) {
                    System.arraycopy(MaskData, 0, data, len, datalen);
                }
                len += datalen;

                String[] parts = new String[4];
                parts[0] = toHex2Len(opt);
                parts[1] = toHex2Len(cfgNum);
                parts[2] = ByteUtil.bytes2HexString(data);
                parts[3] = toHex2Len(len);

                String packed = SendToPacket.pack(parts);
                String cmdRes = CMDPkg.SetCMDAndArg("RFDCFP!", packed);
                iRet = writeBle(cmdRes);
                log("writeTag:  iRet:" + iRet);
                if (iRet == 0) {
                    return forSetResultReturnInts(63);
                }
                log("setCfgMask: " + data[0] + "," + data[1] + "," + data[2] + "," + data[3] + "," + Arrays.toString(MaskData) + "  iRet == " + iRet);
                return iRet;
            } catch (Throwable e) {
                e.printStackTrace();
                iRet = 255;
                log("setCfgMask()   Throwable: " + e.getMessage());
                return iRet;
            }
        }
        return iRet;
    }

    /**
     * 清除过滤
     *
     * @return
     */

    public int clearCfgMask() {
        // Same item 11 with a fixed 4-byte block: bank 1, bit address 0x0020, bit length 0 and no
        // mask data, so the len field is 04.
        int iRet = -1;
        if (isReaderInit()) {
            try {
                byte opt = 1;
                byte cfgNum = 11;

                byte[] data = new byte[4];

                int len = 0;
                data[len++] = 1;
                data[len++] = (byte) 0;
                data[len++] = (byte) 32;
                data[len++] = (byte) 0;

                byte datalen = 0;
                len += datalen;

                String[] parts = new String[4];
                parts[0] = toHex2Len(opt);
                parts[1] = toHex2Len(cfgNum);
                parts[2] = ByteUtil.bytes2HexString(data);
                parts[3] = toHex2Len(len);

                String packed = SendToPacket.pack(parts);
                String cmdRes = CMDPkg.SetCMDAndArg("RFDCFP!", packed);
                iRet = writeBle(cmdRes);

                log("writeTag:  iRet:" + iRet);
                if (iRet == 0) {
                    return forSetResultReturnInts(63);
                }
                return iRet;
            } catch (Throwable e) {
                e.printStackTrace();
                iRet = 255;
                log("clearCfgMask()   Throwable: " + e.getMessage());
                return iRet;
            }
        }
        return iRet;
    }

    /**
     * Read by TID with RFDRDT!, data from key 44. A WordPtr above 255 returns null, while a failed
     * write or an uninitialised reader returns an empty string. After a successful write, the
     * result's data field is returned as it stands.
     */
    public String readDataByTid(String TIDStr, int Mem, int WordPtr, int Num, String strPassword) {

        String strData = "";

        if (isReaderInit()) {
            if (WordPtr > 0xFF) {
                return null;
            }

            try {

                ConvertUtils.hexStringToBytes(strPassword);

                String[] parts = new String[5];
                parts[0] = TIDStr;
                parts[1] = toHex2Len(Mem);
                parts[2] = toHex2Len(WordPtr);
                parts[3] = toHex2Len(Num);
                parts[4] = strPassword;
                String packed = SendToPacket.pack(parts);
                String cmdRes = CMDPkg.SetCMDAndArg("RFDRDT!", packed);
                int ret = writeBle(cmdRes);
                log("readTag:  ret:" + ret);
                if (ret == 0) {
                    TagResult tagResult = forGetResultReturnStrings(44);
                    strData = tagResult.data;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return strData;
    }


    /**
     * Config item 8 with opt 0 and one data byte, so mode 1 gives the fields 00, 08, 01, 01. Reply
     * key 0x3F is 63, the same key the other RFDCFP! setters use.
     */
    public int setFocus(int mode) {
        int iRet = -1;
        if (isReaderInit()) {
            int type = 8;
            int argslen = 1;
            byte[] vals = new byte[]{(byte) mode};
            String[] parts = new String[]{toHex2Len(0), toHex2Len(type), ByteUtil.bytes2HexString(vals), toHex2Len(argslen)};
            String packed = SendToPacket.pack(parts);
            String cmdRes = CMDPkg.SetCMDAndArg("RFDCFP!", packed);
            iRet = writeBle(cmdRes);
            log("setFocus:  iRet:" + iRet);
            if (iRet == 0) {
                return forSetResultReturnInts(0x3f);
            }
        }
        return iRet;
    }

    /**
     * Queries item 8 and reads the raw reply from key 0x46 (70). After the last OK the hex is
     * split with parseHexString. Once segment 1 is reached, its first byte is returned as a signed
     * value, so 0xFF comes back as -1. A non-OK reply returns -1.
     */
    public int getFocus() {
        int iRet = -1;
        if (isReaderInit()) {
            int type = 8;
            String[] parts = new String[]{toHex2Len(type)};
            String packed = SendToPacket.pack(parts);
            String cmdRes = CMDPkg.SetCMDAndArg("RFDCFP?", packed);
            iRet = writeBle(cmdRes);
            if (iRet == 0) {
                String valueStr = forGetResultReturnData(0x46);
                log("getFocus:   valueStr " + valueStr);

                if (!TextUtils.isEmpty(valueStr)) {
                    if (valueStr.contains("OK")) {
                        String slStr = valueStr.substring(valueStr.lastIndexOf("OK") + 2);

                        if (!TextUtils.isEmpty(slStr)) {
                            try {
                                List<String> parsed = DecryUtils.parseHexString(slStr);
                                byte[] f = null;
                                for (int i = 0; i < parsed.size(); i++) {
                                    String segment = parsed.get(i);
                                    LogUtils.v(TAG, "segment : " + segment);

                                    try {
                                        String vvl = new String(ByteUtils.hexStr2Bytes(segment));

                                        LogUtils.v(TAG, "segment : " + segment + "    vvl : " + vvl);

                                        if (i == 0) {
                                            Integer.parseInt(segment);
                                        } else if (i == 1) {
                                            f = ByteUtils.hexStr2Bytes(segment);
                                        }
                                        if (f != null && f.length > 0) {
                                            int focus = f[0];
                                            log("getFocus:  f : " + focus);
                                            return focus;
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            } catch (Exception e) {
                                Log.e(TAG, "解析错误: " + e.getMessage());
                            }
                        }
                    } else {
                        iRet = errorReturn(valueStr);
                        log("getFocus:  err  " + iRet);
                        return -1;
                    }
                }
            }
            log("getFocus:   " + iRet);
        }
        return iRet;
    }

    public boolean isLive() {
        isReaderInit();
        return false;
    }

    /**
     * Config item 16 with a 4-byte block whose last byte is the range, so range 5 is sent as
     * 00000005 with len 04; reply key 63.
     */
    public int setRange(int range) {
        int iRet = -1;
        if (isReaderInit()) {
            int type = 16;
            byte[] vs = new byte[4];
            vs[3] = (byte) range;
            vs[0] = 0;
            vs[1] = 0;
            vs[2] = 0;
            int len = 4;
            String[] parts = new String[]{toHex2Len(0), toHex2Len(type), ByteUtil.bytes2HexString(vs), toHex2Len(len)};
            String packed = SendToPacket.pack(parts);
            String cmdRes = CMDPkg.SetCMDAndArg("RFDCFP!", packed);
            iRet = writeBle(cmdRes);
            if (iRet == 0) {
                iRet = forSetResultReturnInts(0x3f);
            }
            log("setRange:   " + iRet);
        }
        return iRet;
    }

    /**
     * Reads item 16 from key 0x46. On OK it returns the fourth byte of segment 1 as 0 to 255, or
     * -48 when segment 1 is missing or shorter than four bytes. A non-OK reply goes through
     * errorReturn, and an empty reply after a timeout becomes -1000 there.
     */
    public int getRange() {
        int iRet = -1;
        if (isReaderInit()) {
            int type = 16;
            String[] parts = new String[]{toHex2Len(type)};
            String packed = SendToPacket.pack(parts);
            String cmdRes = CMDPkg.SetCMDAndArg("RFDCFP?", packed);
            iRet = writeBle(cmdRes);
            int r = -48;
            if (iRet == 0) {
                String valueStr = forGetResultReturnData(0x46);
                log("getRange:   valueStr " + valueStr);
                if (valueStr.contains("OK")) {
                    String slStr = valueStr.substring(valueStr.lastIndexOf("OK") + 2);

                    if (!TextUtils.isEmpty(slStr)) {
                        try {
                            List<String> parsed = DecryUtils.parseHexString(slStr);
                            byte[] f = null;
                            for (int i = 0; i < parsed.size(); i++) {
                                String segment = parsed.get(i);
                                LogUtils.v(TAG, "segment : " + segment);

                                try {
                                    String vvl = new String(ByteUtils.hexStr2Bytes(segment));

                                    LogUtils.v(TAG, "segment : " + segment + "    vvl : " + vvl);

                                    if (i == 0) {
                                        Integer.parseInt(segment);
                                    } else if (i == 1) {
                                        f = ByteUtils.hexStr2Bytes(segment);
                                    }
                                    if (f != null && f.length >= 4) {
                                        r = f[3] & 0xff;
                                        log("getRange:  r : " + r);
                                        return r;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (Exception e) {
                            Log.e(TAG, "解析错误: " + e.getMessage());
                        }
                    }
                    return r;
                } else {
                    iRet = errorReturn(valueStr);
                    return iRet;
                }
            }

        }
        return iRet;
    }


    /**
     * The TID must be non-empty and whole words, and its word count is sent, so 24 hex digits go
     * as 06, followed by TID and password under RFDKLT!. Reply key 0x31 (49); an exception gives
     * 0xFF.
     */
    public int killTagByTid(String tid, String strPassword) {
        if (isReaderInit()) {
            int iRet = 0xFF;
            byte[] errCode = new byte[1];
            if (TextUtils.isEmpty(tid)) {
                iRet = 0xFF;
                log("killTagByTid:  " + iRet + "    isEmpty");
                return iRet;
            }
            int lenData = tid.length();
            int cnt = lenData % 4;
            if (cnt != 0) {
                iRet = 0xFF;
                log("killTagByTid:  " + iRet + "    lenData == " + lenData);
                return iRet;
            }
            int tidlen = lenData / 4;
            try {
                byte[] tidbytes = ConvertUtils.hexStringToBytes(tid);
                byte[] bspwd = ConvertUtils.hexStringToBytes(strPassword);

                String[] parts = new String[]{toHex2Len(tidlen), tid, strPassword};
                String packed = SendToPacket.pack(parts);

                String cmdRes = CMDPkg.SetCMDAndArg("RFDKLT!", packed);
                iRet = writeBle(cmdRes);
                log("killTagByTid:  iRet:" + iRet);
                if (iRet == 0) {
                    return forSetResultReturnInts(0x31);
                }

                log("killTagByTid():" + iRet);
                if (iRet == 0xFC) {
                    iRet = errCode[0];
                    if (iRet == 0x0B) {
                        iRet = 2;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                iRet = 0xFF;
            }
            return iRet;
        }
        return -1;
    }

    /**
     * Same checks and layout as killTagByTid, with select and setprotect as two-digit hex between
     * TID and password; reply key 0x32 (50).
     */
    public int lockbyTID(String tid, int select, int setprotect, String strPassword) {
        int iRet = -1;
        if (isReaderInit()) {
            byte[] errCode = new byte[1];
            if (TextUtils.isEmpty(tid)) {
                iRet = 0xFF;
                log("lockbyTID:  " + iRet + "    isEmpty");
                return iRet;
            }
            int lenData = tid.length();
            int cnt = lenData % 4;
            if (cnt != 0) {
                iRet = 0xFF;
                log("lockbyTID:  " + iRet + "    lenData == " + lenData);
                return iRet;
            }
            int tidlen = lenData / 4;
            try {
                byte[] tidbytes = ConvertUtils.hexStringToBytes(tid);
                byte[] bspwd = ConvertUtils.hexStringToBytes(strPassword);

                String[] parts = new String[]{toHex2Len(tidlen), tid, toHex2Len(select), toHex2Len(setprotect), strPassword};
                String packed = SendToPacket.pack(parts);

                String cmdRes = CMDPkg.SetCMDAndArg("RFDLKT!", packed);
                iRet = writeBle(cmdRes);
                log("lockbyTID:  iRet:" + iRet);
                if (iRet == 0) {
                    return forSetResultReturnInts(0x32);
                }

                log("lockbyTID():" + iRet);
                if (iRet == 0xFC) {
                    iRet = errCode[0];
                    if (iRet == 0x0B) {
                        iRet = 2;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                iRet = 0xFF;
            }
            return iRet;
        }
        return iRet;
    }


    /**
     * Single inventory with RFDSTIVT!, reply key 0x33 (51). A successful write returns the polled
     * result; a failed write or an exception returns 0, and an uninitialised reader returns -1. It
     * empties the tag maps but, unlike the start methods, neither clears CacheData nor sets
     * inventorying.
     */
    public int inventorySingle() {
        if (isOfflineTrans()) {
            return errorOffline;
        }
        mRssiLimit = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_RSSI, 00);
        clearData();
        if (isReaderInit()) {
            int iRet = -1;
            try {
                String cmdRes = CMDPkg.GetCMD("RFDSTIVT!");
                iRet = writeBle(cmdRes);

                if (iRet == 0) {
                    return forSetResultReturnInts(0x33);
                }
                iRet = 0;
            } catch (Throwable e) {
                e.printStackTrace();
                iRet = 0;
            }
            log("inventorySingle():" + iRet);
            return 0;
        }
        return -1;
    }

    /**
     * LED work mode 0; startInventoryLedMix sends mode 1 through the same path.
     */
    public int startInventoryLed(int factory, List<String> epcs) {
        log("startInventoryLed()");
        if (isOfflineTrans()) {
            return errorOffline;
        }
        clearData();
        int iRet = -1;
        if (isReaderInit()) {
            int LedWorkMode = 0;
            iRet = startInvLed(factory, epcs, LedWorkMode);
        }
        return iRet;
    }

    /**
     * Sends one RFDSTARTLEDIVT! per EPC, each carrying the total count and a start flag set only
     * on the last, so three EPCs send flags 0, 0, 1. The loop continues after failures and returns
     * the last command's result. A null or empty list sends one command with flag 1, count 0 and
     * an empty EPC. Reply key 0x34 (52).
     */
    private int startInvLed(int factory, List<String> epcs, int LedWorkMode) {
        int iRet = -1;
        if (isReaderInit()) {
            int total = 0;
            if (epcs != null && epcs.size() > 0) {
                for (int i = 0; i < epcs.size(); i++) {
                    int isStart = 0;
                    if (i == (epcs.size() - 1)) {
                        isStart = 1;
                    }
                    total = epcs.size();
                    String[] parts = new String[]{toHex2Len(isStart), toHex2Len(LedWorkMode), toHex2Len(total), toHex2Len(factory), epcs.get(i)};
                    String packed = SendToPacket.pack(parts);
                    String cmdRes = CMDPkg.SetCMDAndArg("RFDSTARTLEDIVT!", packed);
                    iRet = writeBle(cmdRes);
                    if (iRet == 0) {
                        iRet = forSetResultReturnInts(0x34);
                    }
                    log("startInventoryLed:  iRet:" + iRet);
                }
            } else {
                String[] parts = new String[]{toHex2Len(1), toHex2Len(LedWorkMode), toHex2Len(total), toHex2Len(factory), ""};
                String packed = SendToPacket.pack(parts);
                String cmdRes = CMDPkg.SetCMDAndArg("RFDSTARTLEDIVT!", packed);
                iRet = writeBle(cmdRes);
                if (iRet == 0) {
                    iRet = forSetResultReturnInts(0x34);
                }
                log("startInventoryLed:  iRet:" + iRet);
            }
        }
        return iRet;
    }

    public int startInventoryLedMix(int factory, List<String> epcs) {
        if (isOfflineTrans()) {
            return errorOffline;
        }
        clearData();
        int iRet = -1;
        if (isReaderInit()) {
            int LedWorkMode = 1;
            iRet = startInvLed(factory, epcs, LedWorkMode);
        }
        return iRet;
    }

    /**
     * Retries once like stopInventory, reply key 0x36 (54). On success, message 0 is posted so
     * StopReadCallBack ends the inventory after 100 ms; inventorying is cleared there rather than
     * here.
     */
    public int stopInventoryLed() {
        if (isOfflineTrans()) {
            return errorOffline;
        }
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("RFDSTOPLEDIVT!");
            ret = writeBle(cmdRes);
            if (ret == 0) {
                ret = forSetResultReturnInts(0x36);
                if (ret != 0) {
                    ret = writeBle(cmdRes);
                    if (ret == 0) {
                        ret = forSetResultReturnInts(0x36);
                    }
                }
            }
        }

        if (ret == 0) {
            mHandler.sendEmptyMessageDelayed(0, 100);
        }

        log("stopInventoryLed:  ret : " + ret);
        return ret;
    }

    public void enableLog(boolean enable) {
        LogUtils.enableLog(enable);
    }

    public int inventoryOnce(int session, int qvalue, int tidAddr, int tidLen, int target, int scantime) {
        if (isOfflineTrans()) {
            return errorOffline;
        }
        if (isReaderInit()) {
            int iRet = -1;
            log("InventoryOnce():" + iRet);
            return -1;
        }
        return -1;
    }

    public int inventoryOnceMix(int session, int qvalue, int target, int scantime, int readMem, byte[] ReadAdr, int ReadLen, String Pwd) {
        if (isOfflineTrans()) {
            return errorOffline;
        }
        if (isReaderInit()) {
            int iRet = -1;
            byte[] pwd;
            try {
                pwd = ConvertUtils.hexStringToBytes(Pwd);

            } catch (Throwable e) {
                e.printStackTrace();
            }
            log("InventoryOnce():" + iRet);
            return -1;
        }
        return -1;
    }

    /**
     * The last four parameters describe the select mask: mem is its bank, and startAdd and length
     * are in hex digits, turned into bits by multiplying by 4. The mask length must be positive
     * and even and the password must convert to bytes, otherwise code 0xFF. The EPC fields go as
     * FF and 00. Reply key 0x37 (55).
     */
    public TagResult maskReadTag(int Mem, int WordPtr, int Num, String Password, int mem, int startAdd, int length, String datasMask) {
        TagResult tagResult = null;
        tagResult = new TagResult();
        if (isReaderInit()) {
            String[] parts;
            if (length <= 0 || (length % 2) != 0) {
                int iRet = 0xFF;
                log("maskReadTag: 1 iRet:" + iRet);
                tagResult.setCode(iRet);
                return tagResult;
            }

            byte[] passwordint = ConvertUtils.hexStringToBytes(Password);

            if (passwordint == null) {
                int iRet = 0xFF;
                log("maskReadTag: 2 iRet:" + iRet);
                tagResult.setCode(iRet);
                return tagResult;
            }

            int iRet = -1;

            byte[] bs = new byte[Num * 2];
            byte[] Errorcode = new byte[1];

            // For example, startAdd 8 becomes bit 32, packed as 0020.
            int startAddress = startAdd * 4;
            byte[] MaskAdr = new byte[2];
            MaskAdr[0] = (byte) (startAddress >> 8);
            MaskAdr[1] = (byte) (startAddress);
            byte MaskMem = (byte) mem;
            // The mask length keeps only its low 8 bits, so a length of 64 wraps to 0.
            int MaskLen = (length * 4) & 0xff;
            byte[] MaskData = ByteUtil.hexStringToBytes2(datasMask);

            parts = new String[]{toHex2Len(0xff), "00", toHex2Len(Mem), toHex2Len(WordPtr), toHex2Len(Num), Password, toHex2Len(MaskMem), ByteUtil.bytes2HexString(MaskAdr), toHex2Len(MaskLen), datasMask};
            String packed = SendToPacket.pack(parts);
            String cmdRes = CMDPkg.SetCMDAndArg("RFDRDM!", packed);
            iRet = writeBle(cmdRes);
            log("maskReadTag:  iRet:" + iRet);
            if (iRet == 0) {
                tagResult = forGetResultReturnStrings(0x37);
            } else {
                tagResult.setCode(iRet);
            }
            log("maskReadTag():" + iRet + "   " + Errorcode[0]);
        }
        return tagResult;
    }

    /**
     * Same mask layout as maskReadTag, with the word count first, an empty EPC after the FF
     * length, and the data placed before the password. The data must also convert to bytes. Reply
     * key 0x38 (56).
     */
    public int maskWriteTag(int WNum, String strData, int Mem, int WordPtr,
                            String Password, int mem, int startAdd, int length, String datasMask) {
        int iRet = -1;
        if (isReaderInit()) {
            String[] parts;
            if (length <= 0 || (length % 2) != 0) {
                iRet = 0xFF;
                return iRet;
            }

            byte[] passwordint = ConvertUtils.hexStringToBytes(Password);

            if (passwordint == null) {
                iRet = 0xFF;
                return iRet;
            }
            byte[] writeData = ConvertUtils.hexStringToBytes(strData);
            if (writeData == null) {
                iRet = 0xFF;
                return iRet;
            }

            byte[] Errorcode = new byte[1];

            int startAddress = startAdd * 4;
            byte[] MaskAdr = new byte[2];
            MaskAdr[0] = (byte) (startAddress >> 8);
            MaskAdr[1] = (byte) (startAddress);
            int MaskMem = (byte) mem;
            // Only the low 8 bits of the product are packed. For example, length 32 gives 128,
            // which is sent as 80.
            int Dtlen = (length * 4) & 0xff;   //byte1掩码长度
            byte[] MaskData = ByteUtil.hexStringToBytes2(datasMask);

            parts = new String[]{toHex2Len(WNum), toHex2Len(0xff), "", toHex2Len(Mem), toHex2Len(WordPtr), strData, Password, toHex2Len(MaskMem), ByteUtil.bytes2HexString(MaskAdr), toHex2Len(Dtlen), datasMask};
            String packed = SendToPacket.pack(parts);
            String cmdRes = CMDPkg.SetCMDAndArg("RFDWDM!", packed);
            iRet = writeBle(cmdRes);
            log("maskWriteTag:  iRet:" + iRet);
            if (iRet == 0) {
                return forSetResultReturnInts(0x38);
            }
            log("maskWriteTag():" + iRet + "   " + Errorcode[0]);
            return iRet;
        }
        return iRet;
    }

    /**
     * Sends EPC, password and time (two hex digits) under RFDKLWLEDCTRL!, reply key 0x39 (57). A
     * failed write returns -1 rather than the writeBle code.
     */
    public int lightUpLedTag(String epc, String pwd, int time) {
        if (isReaderInit()) {
            String[] parts = new String[]{epc, pwd, toHex2Len(time)};
            String packed = SendToPacket.pack(parts);
            String cmdRes = CMDPkg.SetCMDAndArg("RFDKLWLEDCTRL!", packed);
            int iRet = writeBle(cmdRes);
            log("lightUpLedTag:  iRet:" + iRet);
            if (iRet == 0) {
                return forSetResultReturnInts(0x39);
            }
        }
        return -1;
    }

    public int enableRF(boolean on) {
        isReaderInit();
        return -1;
    }

    /**
     * Writes a new EPC to the tag selected by selectEpc. The value from ConvertUtils.getPC is put
     * in front of the data, and the write goes to bank 01 at word 01 with RFDWDG!, reply key 6.
     * Inputs must be non-empty and the data whole words, otherwise 0xFF.
     */
    public int writeTagEpc(String selectEpc, String password, String writeData) {
        int iRet = -1;
        if (isReaderInit()) {
            if (TextUtils.isEmpty(selectEpc) || TextUtils.isEmpty(password) || TextUtils.isEmpty(writeData)) {
                iRet = 0xFF;
                log("writeTagEpc:  " + iRet + "    isEmpty");
                return iRet;
            }
            int lenWrite = writeData.length();
            int cnt = lenWrite % 4;
            if (cnt != 0) {
                iRet = 0xFF;
                log("writeTagEpc:  " + iRet + "    lenWrite == " + lenWrite);
                return iRet;
            }

            String[] parts = new String[5];

            String pcValue = ConvertUtils.getPC(writeData);
            String writeDataAct = pcValue + writeData;
            parts[0] = writeDataAct;

            parts[1] = selectEpc;
            log("writeTagEpc:  writeDataAct :" + writeDataAct + "    selectEpc == " + selectEpc);
            parts[2] = toHex2Len(1);
            parts[3] = toHex2Len(1);
            parts[4] = password;
            String packed = SendToPacket.pack(parts);
            String cmdRes = CMDPkg.SetCMDAndArg("RFDWDG!", packed);
            iRet = writeBle(cmdRes);
            log("writeTag:  iRet:" + iRet);
            if (iRet == 0) {
                return forSetResultReturnInts(0x6);
            }

            log("writeTagEpc:" + iRet);
        }
        return iRet;
    }


    /**
     * 通过tid ：03040001 + 密码（8，没有密码时填 00000000	)+ 写入长度 + 数据
     * 写 EPC 区，在 EPC 区写入新的 EPC 数值
     * @param TIDStr
     * @param password
     * @param writeData
     * @return
     */
    public int writeTagEpcByTid(String TIDStr,String password, String writeData) {
        // Same getPC-prefixed data as writeTagEpc, but the tag is selected by TID, in the same
        // field layout as writeTagByTid with bank 01 and word 01. Empty inputs or data that is not
        // whole words give 255; reply key 36.
        int iRet =-1;
        if(!isReaderInit()){
            return iRet;
        }
        if (TextUtils.isEmpty(TIDStr) || TextUtils.isEmpty(password)|| TextUtils.isEmpty(writeData)){
            iRet = 255;
            log("writeTagEpcByTid:  " + iRet +"    isEmpty");
            return iRet;
        }
        String pw = "";
        int cnt;
        cnt = writeData.length() % 4;
        if (cnt != 0)
        {
            iRet = 255;
            log("writeTagEpcByTid:  " + iRet +"    lenData == "+writeData.length());
            return iRet;
        }

        String pcValue = ConvertUtils.getPC(writeData);    //pc is auto calculated

        String writeDataAct = pcValue + writeData;
        pw = password;
        byte[] pwbyte = ConvertUtils.hexStringToBytes(pw);
        String fnc2 = toHex2Len(1);
        String fnc3 = toHex2Len(1);
        String[] choose = new String[]{TIDStr,fnc2,fnc3,pw,writeDataAct};
        String arg = SendToPacket.pack(choose);
        String cmdRes = CMDPkg.SetCMDAndArg("RFDWDT!", arg);
        iRet = writeBle(cmdRes);
        log("writeTagEpcByTid:  iRet:" + iRet);
        if(iRet != 0){
            log("writeTagEpcByTid:"+iRet);
            return iRet;
        }
        return forSetResultReturnInts(36);
    }

    /**
     * 控制模块寻找指定标签,执行指定标签寻找操作后,模块只返回该标签信息
     * @param epc
     * @return
     */
    public Tag6C FindEPC(String epc){
        // The first reply byte counts the whole reply in bytes, including itself; then come rssi,
        // three skipped bytes and the EPC. For example, a 24-digit EPC gives 17 bytes, so the
        // reply starts with 11 and data holds 32 digits. rssi is converted with
        // URssiUtils.converDbm. A reply shorter than its length byte throws out of the method, and
        // an empty one gives null. Reply key 58.
        if (!isReaderInit()){
            return null;
        }
        if (TextUtils.isEmpty(epc)){
            log("FindEPC" + "   epc:  "+epc);
            return null;
        }
        String epcId = "";
        String memId = "";
        String[] choose = new String[]{epc};
        String arg = SendToPacket.pack(choose);
        String cmdRes = CMDPkg.SetCMDAndArg("RFDFINDEPC!", arg);
        int iRet = writeBle(cmdRes);
        log("FindEPC:  iRet:" + iRet);
        if(iRet != 0){
            return null;
        }
        TagResult tagResult = forGetResultReturnStrings(58);
        String resSplit = tagResult.data;
        log("FindEPC:  resSplit : "+resSplit);
        if (!TextUtils.isEmpty(resSplit)){
            int decimalLen = Integer.parseInt(resSplit.substring(0, 2), 16);
            String data = resSplit.substring(2, decimalLen * 2);
            int rssi = Integer.parseInt(data.substring(0, 2), 16);
            epcId = data.substring(8);
            Tag6C tag6C = new Tag6C();
            tag6C.epcId = epcId;
            tag6C.memId = memId;
            tag6C.rssi = URssiUtils.converDbm(rssi);
            return tag6C;
        }
        return null;
    }

    /**
     * 控制模块寻找指定标签,返回该标签EPC号、频点以及相位信息
     * @param epc
     * @return
     */
    public Tag6C FindEPC2(String epc){
        // Same framing as FindEPC, but the payload is rssi, two skipped bytes, a four-byte
        // frequency, a two-byte phase and then the EPC; for example, frequency 000DF732 is stored
        // as 915250. Reply key 71.
        if (!isReaderInit()){
            return null;
        }
        if (TextUtils.isEmpty(epc)){
            log("FindEPC2" + "   epc:  "+epc);
            return null;
        }
        String epcId = "";
        String memId = "";
        String[] choose = new String[]{epc};
        String arg = SendToPacket.pack(choose);
        String cmdRes = CMDPkg.SetCMDAndArg("RFDFINDEP2!", arg);
        int iRet = writeBle(cmdRes);
        log("FindEPC2:  iRet:" + iRet);
        if(iRet != 0){
            return null;
        }
        TagResult tagResult = forGetResultReturnStrings(71);
        String resSplit = tagResult.data;
        log("FindEPC2:  resSplit : "+resSplit);
        if (!TextUtils.isEmpty(resSplit)){
            int decimalLen = Integer.parseInt(resSplit.substring(0, 2), 16);
            String data = resSplit.substring(2, decimalLen * 2);
            int rssi = Integer.parseInt(data.substring(0, 2), 16);
            String tag_id = data.substring(2, 6);
            String tag_freq = data.substring(6, 14);
            String tag_phase = data.substring(14, 18);
            epcId = data.substring(18);
            Tag6C tag6C = new Tag6C();
            tag6C.epcId = epcId;
            tag6C.memId = memId;
            tag6C.rssi = URssiUtils.converDbm(rssi);
            tag6C.FreqKhz = Integer.parseInt(tag_freq,16);
            tag6C.phase = Integer.parseInt(tag_phase,16);
            return tag6C;
        }
        return null;
    }

    /**
     * 控制模块寻找指定标签,返回该标签TID号
     * @param epc
     * @return
     */
    public Tag6C FindTID(String epc){
        // Same framing and offsets as FindEPC, with reply key 59. The text after the skipped bytes
        // is stored in epcId, and memId stays empty.
        if (!isReaderInit()){
            return null;
        }
        if (TextUtils.isEmpty(epc)){
            log("FindTID" + "   epc:  "+epc);
            return null;
        }
        String epcId = "";
        String memId = "";
        String[] choose = new String[]{epc};
        String arg = SendToPacket.pack(choose);
        String cmdRes = CMDPkg.SetCMDAndArg("RFDFINDTID!", arg);
        int iRet = writeBle(cmdRes);
        log("FindTID:  iRet:" + iRet);
        if(iRet != 0){
            return null;
        }
        TagResult tagResult = forGetResultReturnStrings(59);
        String resSplit = tagResult.data;
        log("FindTID:  resSplit : "+resSplit);
        if (!TextUtils.isEmpty(resSplit)){
            int decimalLen = Integer.parseInt(resSplit.substring(0, 2), 16);
            String data = resSplit.substring(2, decimalLen * 2);
            int rssi = Integer.parseInt(data.substring(0, 2), 16);
            epcId = data.substring(8);
            Tag6C tag6C = new Tag6C();
            tag6C.epcId = epcId;
            tag6C.memId = memId;
            tag6C.rssi = URssiUtils.converDbm(rssi);
            return tag6C;
        }
        return null;
    }

    /**
     * 控制模块寻找指定标签,执行指定标签寻找操作后,模块只返回该标签信息
     * @param mem   01 ： epc区   02： tid区 03： usr区 04： rsv区
     * @param startAdd  开始地址
     * @param length   查找长度
     * @param data   数据
     * @return
     */
    public Tag6C FindEPCByMask(int mem,int startAdd ,int length,String data){
        if (!isReaderInit()){
            return null;
        }
        if (TextUtils.isEmpty(data)){
            log("FindEPCByMask" + "   data:  "+data);
            return null;
        }
        Tag6C tag6C = null;
        startAdd *= 4;
        length *= 4;
        String fnc = toHex2Len(mem);
        String fnc2 = toHex2Len(startAdd);
        String fnc3 = toHex2Len(length);
        String[] choose = new String[]{fnc,fnc2,fnc3,data};
        String arg = SendToPacket.pack(choose);
        String cmdRes = CMDPkg.SetCMDAndArg("XXXXXXXXXXXXXXXXX", arg);
        int iRet = writeBle(cmdRes);
        log("FindEPCByMask:  iRet:" + iRet);
        if(iRet != 0){
            return null;
        }
        TagResult tagResult = forGetResultReturnStrings(72);
        String resSplit = tagResult.data;
        log("FindEPCByMask:  resSplit : "+resSplit);
        return tag6C;
    }

    /**
     * 控制模块寻找指定标签,返回该标签EPC号、频点以及相位信息
     * @param mem   01 ： epc区   02： tid区 03： usr区 04： rsv区
     * @param startAdd  开始地址
     * @param length   查找长度
     * @param data   数据
     * @return
     */
    public Tag6C FindEPC2ByMask(int mem,int startAdd ,int length,String data){
        if (!isReaderInit()){
            return null;
        }
        if (TextUtils.isEmpty(data)){
            log("FindEPC2ByMask" + "   data:  "+data);
            return null;
        }
        Tag6C tag6C = null;
        startAdd *= 4;
        length *= 4;
        String fnc = toHex2Len(mem);
        String fnc2 = toHex2Len(startAdd);
        String fnc3 = toHex2Len(length);
        String[] choose = new String[]{fnc,fnc2,fnc3,data};
        String arg = SendToPacket.pack(choose);
        String cmdRes = CMDPkg.SetCMDAndArg("XXXXXXXXXXXXXXXXX", arg);
        int iRet = writeBle(cmdRes);
        log("FindEPC2ByMask:  iRet:" + iRet);
        if(iRet != 0){
            return null;
        }
        TagResult tagResult = forGetResultReturnStrings(73);
        String resSplit = tagResult.data;
        log("FindEPC2ByMask:  resSplit : "+resSplit);
        return tag6C;
    }

    /**
     * Authentication G2V2 standard
     *
     * @param epc
     *      123456789098765432101234 epc
     * @param password
     *      12345678password
     * @return AuthRes
     */
    public AuthRes authenticate(String epc, String password) {
        // Sends EPC, the three one-byte flags, a message length of 48 bits (6 bytes × 8), the
        // random challenge and the password under RFDAUT!, reading the raw reply from key 69. A
        // password that is not exactly 8 characters gives 255. On OK, the result holds the
        // challenge hex and the reply without its first byte.
        int iRet = -1;
        AuthRes authRes = new AuthRes(iRet,"","");
        if(!isReaderInit()){
            return authRes;
        }
        try {
            String arg;
            String fnc;
            String fnc2;
            String fnc3;
            String fnc4;
            String fnc6;
            byte SendRep = 1, Increlen = 1, CSI = 1;
            byte MsgLen = 48;
            byte[] MsgData = new byte[6];
            byte[] pwbyte;

            Random random = new SecureRandom();
            for (int i = 0; i < 6; i++) {
                MsgData[i] = (byte) (random.nextInt(0xff - 0x00 + 1) + 0x00);
            }
            // & 0x03 keeps the first byte's low two bits and | 0x04 sets bit 2, so the byte falls
            // in 04 to 07; for example, 0xB6 becomes 0x06.
            MsgData[0] = (byte) (MsgData[0] & 0x03);
            MsgData[0] |= 0x04;
            String randomStr = ConvertUtils.bytesToHexString(MsgData, 0,6);

            if (password != null && password.length() == 8) {
                pwbyte = ConvertUtils.hexStringToBytes(password);
                fnc = toHex2Len(SendRep);
                fnc2 = toHex2Len(Increlen);
                fnc3 = toHex2Len(CSI);
                fnc4 = toHex2Len(MsgLen);
                fnc6 = ByteUtil.bytes2HexString(MsgData);

                String[] choose = new String[]{epc, fnc, fnc2, fnc3, fnc4, fnc6, password};
                arg = SendToPacket.pack(choose);
                String cmdRes = CMDPkg.SetCMDAndArg("RFDAUT!", arg);
                iRet = writeBle(cmdRes);
                if (iRet != 0) {
                    authRes.setCode(iRet);
                    return authRes;
                }
                String valueStr = forGetResultReturnData(69);
                log("authenticate:   valueStr " + valueStr);
                if (!TextUtils.isEmpty(valueStr)) {
                    if (valueStr.contains("OK")) {
                        String slStr = valueStr.substring(valueStr.lastIndexOf("OK") + 2);
                        // The first byte of the reply text is dropped; a reply of one byte or less
                        // leaves the code at -1.
                        if (!TextUtils.isEmpty(slStr) && slStr.length() > 2) {
                            String auStr = slStr.substring(2);
                            authRes.setCode(0);
                            authRes.setRandom(randomStr);
                            authRes.setResponse(auStr);
                            return authRes;
                        }
                    } else {
                        iRet = errorReturn(valueStr);
                        authRes.setCode(iRet);
                        return authRes;
                    }
                }
            } else {
                iRet = 255;
                authRes.setCode(iRet);
                return authRes;
            }
        } catch (Throwable ex) {
            ex.toString();
            return authRes;
        }
        return authRes;
    }

    /**终端模块类型查询
     * @return
     */
    public int getModuleType() {
        int iRet = -1;
        if(!isReaderInit()){
            return iRet;
        }
        return iRet;
    }

    /**检测天线
     * @param AntCheck
     *         1, 检测，0 不检测
     * @return
     */
    public int setCheckAnt(int AntCheck){
        int iRet = -1;
        if(isReaderInit()){
            String cmdRes = CMDPkg.GetCMD("XXXXXXXXXXXXXXXXX" + AntCheck);
            iRet = writeBle(cmdRes);
            if(iRet == 0){
                return forGetResultReturnInts(60);
            }
        }
        log("setCheckAnt:  iRet:" + iRet);
        return iRet;
    }

    /**获得当前天线状态
     * @param AntCheck
     * @return
     */
    public int getCheckAnt(byte[] AntCheck){
        int iRet = -1;
        if(!isReaderInit()){
            return iRet;
        }
        String cmdRes = CMDPkg.GetCMD("XXXXXXXXXXXXXXXXX");
        iRet = writeBle(cmdRes);
        if(iRet == 0){
            return forGetResultReturnInts(61);
        }
        return iRet;
    }

    /**Set the host baud rate
     * @param baudRate
     * @return
     */
    public int setBaudRate(int baudRate) {
        int iRet = -1;
        if(!isReaderInit()){
            return iRet;
        }
        return iRet;
    }

    /**Read the return loss value
     * @param Freq
     * @return
     */
    public int measureReturnLoss(byte[] Freq) {
        int iRet = -1;
        if(!isReaderInit()){
            return iRet;
        }
        byte[] loss = new byte[1];
        if (iRet == 0) {
            return loss[0];
        } else {
            log("measureReturnLoss()   iRet:  " + iRet +"   " + loss[0]);
        }
        return iRet;
    }

    /** EPC G area directive protection mode
     * @param EPCStr
     * @param enable
     * @param Password
     *      access password (8 bytes)
     * @return
     */
    public int protectedMode(String EPCStr, int enable,String Password) {
        int iRet = -1;
        if(!isReaderInit()){
            return iRet;
        }
        byte[] pwbyte;
        pwbyte = ConvertUtils.hexStringToBytes(Password);
        String fn1 = toHex2Len(enable);
        String[] choose = new String[]{EPCStr,fn1,Password};
        String arg = SendToPacket.pack(choose);
        String cmdRes = CMDPkg.SetCMDAndArg("XXXXXXXXXXXXXXXXX", arg);
        iRet = writeBle(cmdRes);
        log("Protected_mode_G2()   iRet:  " + iRet);
        if(iRet == 0){
            return forSetResultReturnInts(62);
        }
        return iRet;
    }

    /**
     * 动态调整模块参数
     * @param opt
     * @param cfgInt    cfgNo
     * @param cfgData   根据cfgNo
     * @param len， 根据 cfgNo
     * @return
     */
    public int setCfgParameter(int opt, int cfgInt,String cfgData,int len) {
        // Generic RFDCFP! sender: opt and item number as two hex digits, cfgData as given, and len
        // as two hex digits. The item number keeps only its low 8 bits, so 267 (0x10B) goes as 0B.
        // Reply key 63.
        int iRet = -1;
        if(!isReaderInit()){
            return iRet;
        }
        byte cfgNo =  (byte) (cfgInt & 0xFF);
        byte[] pw = ConvertUtils.hexStringToBytes(cfgData);
        String fn0 = toHex2Len(opt);
        String fn1 = toHex2Len(cfgNo);
        String[] choose = new String[]{fn0,fn1,cfgData,toHex2Len(len)};
        String arg = SendToPacket.pack(choose);
        String cmdRes = CMDPkg.SetCMDAndArg("RFDCFP!", arg);
        iRet = writeBle(cmdRes);
        log("SetCfgParameter:  iRet:" + iRet);
        if(iRet == 0){
            return forSetResultReturnInts(63);
        }else{
            log("SetCfgParameter()   iRet:  " + iRet);
        }
        return iRet;
    }

    // 按场景执行盘点标签
    public int startSceneMode(int target) {
        // Sends the scene id as two hex digits under RFDSTARTSCE!, reply key 64. It neither clears
        // the tag maps nor sets inventorying.
        if(isOfflineTrans()){
            return errorOffline;
        }
        int iRet = -1;
        if(!isReaderInit()){
            return iRet;
        }
        byte byteSceId = (byte) (target & 0xFF);
        String fn1 = toHex2Len(target);
        String[] choose = new String[]{fn1};
        String arg = SendToPacket.pack(choose);
        String cmdRes = CMDPkg.SetCMDAndArg("RFDSTARTSCE!", arg);
        iRet = writeBle(cmdRes);
        if(iRet == 0){
            return forSetResultReturnInts(64);
        }
        log("startSceneMode()   iRet:  " + iRet);
        return iRet;
    }

    // Stops scene mode, retrying the command once if the first attempt fails
    public int stopSceneMode() {
        // Reply key 65. On success, message 0 ends the inventory through StopReadCallBack after
        // 100 ms.
        if(isOfflineTrans()){
            return errorOffline;
        }
        int iRet = -1;
        if(!isReaderInit()){
            return iRet;
        }
        String cmdRes = CMDPkg.GetCMD("RFDSTOPSCE!");
        iRet = writeBle(cmdRes);
        if(iRet == 0){
            iRet = forSetResultReturnInts(65);
            if (iRet != 0){
                iRet = writeBle(cmdRes);
                if(iRet == 0){
                    iRet = forSetResultReturnInts(65);
                }
            }
            log("stopSceneMode()   iRet:  " + iRet);
            if(iRet == 0){
                mHandler.sendEmptyMessageDelayed(0,100L);
            }
            return iRet;
        }
        return iRet;
    }

    /**
     * Sends only Target through setInventoryParameter; getInventoryWithTarget accepts only 0 to 2
     * when reading it back.
     */
    public int setInventoryWithTarget(int target) {
        int iRet = -1;
        if(!isReaderInit()){
            return iRet;
        }
        RfidParameter parameter = new RfidParameter();
        parameter.Target = target;
        iRet = setInventoryParameter(parameter);
        if(iRet != 0){
            logError("setInventoryWithTarget:  " + iRet +"   "+target);
        }else{
            // 存储 数据
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_TARGET,target);
        }
        return iRet;
    }

    /**
     * Anything outside 0 to 2, an unset -100 or a failed query gives -2 rather than -1.
     */
    public int getInventoryWithTarget(){
        int iRet = -1;
        if(!isReaderInit()){
            return iRet;
        }
        RfidParameter rfidParameter = getInventoryParameter();
        if(rfidParameter == null || rfidParameter.Target == -100 || rfidParameter.Target <0 || rfidParameter.Target>2){
            return -2;
        }
        return rfidParameter.Target;
    }

    /**
     * The password is subject to setInventoryParameter's rule, so only an 8-character value other
     * than 00000000 is sent; when it is left out and no other field is set, the result is 255. On
     * success the preference is written with the value as passed.
     */
    public int setInventoryWithPassword(String password) {
        int iRet = -1;
        if(!isReaderInit()){
            return iRet;
        }
        RfidParameter parameter = new RfidParameter();
        parameter.Password = password;
        iRet = setInventoryParameter(parameter);
        if(iRet != 0){
            logError("setScanInterval:  " + iRet +"   "+password);
        }else{
            //存储 数据
            SharedPreferencesUtils.putString(mContext, SPKey.GRIP_Password,password);
        }
        return iRet;
    }

    /**
     * Defaults to 00000000 when not initialised, when the query fails, or when the reply has no
     * password entry.
     */
    public String getInventoryWithPassword(){
        String pw = "00000000";
        if(!isReaderInit()){
            return pw;
        }
        RfidParameter rfidParameter = getInventoryParameter();
        if (rfidParameter != null && !TextUtils.isEmpty(rfidParameter.Password)) {
            pw = rfidParameter.Password;
        }
        return pw;
    }

    /**
     * Packs flag, band, max channel and min channel as two hex digits each under RFDWKRG!, reply
     * key 66. Nothing is saved here; SetWorkRegion(String) saves the country, band and power limit
     * after this succeeds.
     */
    public int SetWorkRegion(byte flag, byte band, byte MaxFre, byte MinFre) {
        int iRet = -1;
        if(!isReaderInit()){
            return iRet;
        }
        try {
            log("SetWorkRegion():   flag == "
                    + flag + "   band == " + band +"   MaxFre == "
                    + MaxFre + "  MinFre == " + MinFre);

            String fn1 = toHex2Len(flag);
            String fn2 = toHex2Len(band);
            String fn3 = toHex2Len(MaxFre);
            String fn4 = toHex2Len(MinFre);
            String[] choose = new String[]{fn1,fn2,fn3,fn4};
            String arg = SendToPacket.pack(choose);
            String cmdRes = CMDPkg.SetCMDAndArg("RFDWKRG!", arg);
            iRet = writeBle(cmdRes);
            log("SetWorkRegion():  iRet:" + iRet);
            if(iRet == 0){
                return forSetResultReturnInts(66);
            }else{
                log("SetWorkRegion():   iRet == " + iRet);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return iRet;
        }
        return iRet;
    }

    /**
     * Expects band, MaxFre and MinFre labels with decimal values, comma-separated, e.g.
     * band3,MaxFre49,MinFre0. The frequency limits come from FBCalculationUtils for that band. The
     * saved country is used only when the saved band equals the reported one, and the saved
     * KEY_MAX_POWER (-1 if absent) is reported as max power. A non-empty reply of another shape
     * still yields a WorkRegion, with the band fields unset.
     */
    public WorkRegion getWorkRegion() {
        WorkRegion workRegion = null;
        int iRet = -1;
        if(!isReaderInit()){
            return workRegion;
        }
        try {
            String cmdRes = CMDPkg.GetCMD("RFDWKRG?");
            iRet = writeBle(cmdRes);
            if(iRet == 0){
                TagResult tagResult = forGetResultReturnStrings(67);
                String resSplit = tagResult.data;
                log("GetWorkRegion():   resSplit == " + resSplit);

                if (!TextUtils.isEmpty(resSplit)) {
                    String[] freArr = resSplit.split(",");
                    workRegion = new WorkRegion();
                    if (freArr != null && freArr.length == 3) {
                        int bandInt = Integer.parseInt(freArr[0].replace("band", ""));
                        workRegion.setBand(bandInt);
                        workRegion.setMaxfre(Integer.parseInt(freArr[1].replace("MaxFre", "")));
                        workRegion.setMinfre(Integer.parseInt(freArr[2].replace("MinFre", "")));

                        FBInfo fbInfo = FBCalculationUtils.getfb(bandInt);
                        if (fbInfo != null) {
                            workRegion.setMinFreq(fbInfo.minFreq);
                            workRegion.setMaxFreq(FBCalculationUtils.formatDouble2(fbInfo.maxFreq));
                        }
                    }
                }
                if (mContext != null && workRegion != null) {
                    String cnty_s = SharedPreferencesUtils.getString(mContext,SPKey.KEY_CNTY,"");
                    int band_b = SharedPreferencesUtils.getInt(mContext,SPKey.KEY_BAND,0);
                    int maxPower = SharedPreferencesUtils.getInt(mContext,SPKey.KEY_MAX_POWER, -1);
                    if(band_b == workRegion.getBand()){
                        workRegion.setRegion(cnty_s);
                        CountryCode code = CountryCode.fromCode(cnty_s);
                        workRegion.setCountryCode(code);

                    }else{
                        workRegion.setRegion("");
                        workRegion.setCountryCode(null);
                    }
                    workRegion.setMaxPower(maxPower);
                } else {
                    log("getWorkRegion()    mContext == null  ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return workRegion;
        }
        return workRegion;
    }


    /**
     * Set module frequency zone by band.
     */
    public int SetWorkRegion(int band) {
        // Takes the channel limits for the band from FBCalculationUtils; an unknown band or a
        // negative max channel gives 0xFF. The call goes through the byte overload with flag 0, so
        // no country or power limit is saved, and getWorkRegion then reports an empty country
        // unless the saved band happens to match.
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        }
        FBInfo fbInfo = FBCalculationUtils.getfb(band);
        if (fbInfo == null || fbInfo.maxfre < 0) {
           iRet = 0xFF;
        } else {

            int MinFre = fbInfo.minfre;
            int MaxFre = fbInfo.maxfre;
            iRet = SetWorkRegion((byte) 0, (byte) band, (byte) MaxFre, (byte) MinFre);
        }

        return iRet;
    }

    /**
     * The country code must be a key of GetFrequencyBand, and its JSON region info supplies the
     * band and maximum power. A missing entry or a max frequency of 0 or less gives 0xFF. Only
     * after the reader accepts the region are the country, band and power limit saved;
     * getWorkRegion later compares against them.
     */
    public int SetWorkRegion(String CNTY) {
        log("SetWorkRegion():   CNTY == " + CNTY);

        int iRet = -1;
        if (!isReaderInit()) {
            log("SetWorkRegion(String):   iRet == " + iRet);
            return iRet;
        }
        if (TextUtils.isEmpty(CNTY) || !FBCalculationUtils.GetFrequencyBand().containsKey(CNTY)) {
            iRet = 0xFF;
        } else {
            String json = FBCalculationUtils.GetRegionInformation(CNTY);
            log("SetWorkRegion(String):       KEY_CNTY : " + CNTY);
            log("SetWorkRegion(String):       json : " + json);
            RegionInfo regionInfo = FBCalculationUtils.readLine(json);
            if (regionInfo == null) {
                iRet = 0xFF;
                log("SetWorkRegion():   regionInfo == null");
            } else {
                int band = regionInfo.region_enum;
                FBInfo fbInfo = FBCalculationUtils.getfb(band);
                if (fbInfo == null) {
                    iRet = 0xFF;
                } else {
                    if (FBCalculationUtils.formatDouble2(fbInfo.maxFreq) <= 0) {
                        iRet = 0xFF;
                    } else {

                        int MinFre = fbInfo.minfre;
                        int MaxFre = fbInfo.maxfre;
                        iRet = SetWorkRegion((byte) 0, (byte) band, (byte) MaxFre, (byte) MinFre);
                        if (iRet == 0) {
                            mPowerLimit = regionInfo.max_power_dbm;
                            //save cntyCode,band and powerLimit maxPower
                            if (mContext != null) {
                                SharedPreferencesUtils.putString(mContext, SPKey.KEY_CNTY, CNTY);
                                SharedPreferencesUtils.putInt(mContext, SPKey.KEY_BAND, band);
                                SharedPreferencesUtils.putInt(mContext, SPKey.KEY_MAX_POWER, mPowerLimit);
                            } else {
                                log("SetWorkRegion()     mContext == null  ");
                            }
                        }
                    }
                }
                log("SetWorkRegion(String):       regionInfo:" + regionInfo.toString());
            }
        }

        log("SetWorkRegion(String):   iRet == " + iRet);
        return iRet;
    }


    /**
     * Read module basic information.
     */
    public ParterInfo getParterInfo() {
        // Reports cached values only: empty firmware and power -1 until getFirmwareVersion has
        // succeeded, plus the cached reader type.
        ParterInfo parterInfo = new ParterInfo();
        parterInfo.firmare = mfirmareString;
        parterInfo.power = mPowerInt;
        parterInfo.readerType = mReaderType;
        log("getParterInfo() " + parterInfo.firmare + "   " + parterInfo.power + "   " + parterInfo.readerType);
        return parterInfo;
    }


    /**
     * Set inventory scene mode.
     * 设置盘点场景模式。
     */
    public int setInventoryMode(InventorySceneMode mode) {
        // Delegates to ProtocolConfig with this object's context; a null mode gives 0xFF without
        // calling it.
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        }
        if (mode == null) {
            return 0xFF;
        }
        iRet = ProtocolConfig.getInstance().setInventoryMode(mContext, true, mode, 0, 0);

        return iRet;
    }

    /**
     * Obtain inventory scene mode information
     */

    public InventorySceneMode getInventoryMode() {

        // An uninitialised reader gives BATTERY_LIFE; otherwise this returns the stored mode
        // exactly as getCurrentInvMode reads it.
        if (isReaderInit()) {
            return getCurrentInvMode();
        }
        return InventorySceneMode.BATTERY_LIFE;
    }

    /**
     * Obtain the stored inventory scene mode
     */
    public InventorySceneMode getCurrentInvMode() {

        // Read from preferences on every call, including once per accepted tag in
        // callbackOnInventoryTag, with BATTERY_LIFE as the default.
        int mode = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_INVENTORY_SCENE_MODE,
                InventorySceneMode.BATTERY_LIFE.getValue());
        logError("getCurrentInvMode() " + mode);
        return InventorySceneMode.fromValue(mode);
    }


    /**
     * Set the start Q value of the inventory.
     * QvalueStart: (0 ~15)
     */

    public int setInventoryWithStartQvalue(int QvalueStart) {
        // Accepts 0 to 15; other values give 0xFF without sending, and only success writes
        // GRIP_QValue.
        int ret = -1;
        if (isReaderInit()) {
            if (QvalueStart < 0 || QvalueStart > 15) {
                ret = 0xFF;
            } else {
                RfidParameter rfidParameter = new RfidParameter();
                rfidParameter.QValue = QvalueStart;

                ret = setInventoryParameter(rfidParameter);
            }
        }
        if (ret != 0) {
            logError("setInventoryWithQvalue:  " + ret + "   " + QvalueStart);
        } else {
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_QValue, QvalueStart);
        }
        return ret;
    }

    public int getInventoryWithStartQvalue() {
        int ret = -1;
        if (isReaderInit()) {

            RfidParameter rfidParameter = getInventoryParameter();
            if (rfidParameter != null) {
                ret = rfidParameter.QValue;
            }

        }
        log("getInventoryWithStartQvalue:  ret:" + ret);
        return ret;
    }

    public int setInventoryWithStartQvalue(int QvalueStart, int minQ, int maxQ) {
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        } else {
            // Requires QvalueStart 0 to 15, minQ 0 to 14, maxQ 1 to 15 and minQ no greater than
            // maxQ; any violation gives 0xFF.
            if (QvalueStart < 0 || QvalueStart > 15 || minQ < 0 || minQ >= 15 || maxQ <= 0 || maxQ > 15 || minQ > maxQ) {
                iRet = 0xFF;
            } else {
                return  0;
            }
        }

        return iRet;
    }

    public int getInventoryWithMinQvalue() {
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        } else {
            return minQvalue;
        }
    }

    public int getInventoryWithMaxQvalue() {
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        } else {
            return maxQvalue;
        }
    }

    /**
     * Erase tag.
     * <p>
     * EPCLEN: the length of EPC,  EPC : the EPC of tag,  MEM: the memory address of tag,
     * WORDADDR: the word address of tag (HEX),     LEN: word length (HEX)
     * PASSWARD: Password need to erase tag.
     *
     * @param epc      EPC of tag erased.
     * @param password access password for erasing tag.
     * @param Mem      memory area erased.
     * @param btWordAdd Starting word address.
     * @param Num      length in words to be erased.
     */
    public int eraseTag(String epc, String password, int Mem, int btWordAdd, int Num) {
        // Packs EPC word length, EPC, bank, word address, word count and password, the numbers as
        // two hex digits, under RFDBKE!, reply key 68. Word addresses or counts above 255 widen
        // their field.
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        } else {
            byte[] byEpc = ConvertUtils.hexStringToBytes(epc);
            ConvertUtils.hexStringToBytes(password);
            int length = 0;
            if (byEpc != null) {
                // EPC length in words
                length = (byte) (byEpc.length / 2);
            }
            byte[] Errorcode = new byte[1];
            String[] parts = {toHex2Len(length), epc, toHex2Len(Mem), toHex2Len(btWordAdd), toHex2Len(Num), password};
            String packed = SendToPacket.pack(parts);
            String cmd = CMDPkg.SetCMDAndArg("RFDBKE!", packed);
            iRet = writeBle(cmd);
            log("eraseTag:  iRet:" + iRet);
            if (iRet == 0) {
                return forSetResultReturnInts(68);
            }
            if (iRet == 252) {
                iRet = Errorcode[0];
                if (iRet == 11) {
                    iRet = 2;
                }
            }
        }


        return iRet;
    }

    /**
     * set LBT value for Japan
     */
    public int setLBTforJPVaule(int val) {
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        } else {

            LBTforJPValue = val;
            iRet = 0;
        }
        return iRet;

    }

    public int getLBTforJPVaule() {
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        } else {

            return LBTforJPValue;
        }

    }

    /**
     * enable or disable dynamic profiling extended mode
     *
     * @return error code    0 ok  or other error.
     */
    public int setDYNProfEspecEnable(boolean flageEspec) {
        // Accepts only the five listed mReaderType values, which include the default 113 (0x71);
        // other types give 0xFF. The switch is held in memory only.
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        } else {
            if (mReaderType == 0x71 || mReaderType == 0x7E || mReaderType == 0x70 || mReaderType == 0x31 || mReaderType == 0x6A) {
                DYNProfEspecSwitch = flageEspec;
                iRet = 0;
            } else {
                iRet = 0xFF;
            }
        }
        return iRet;
    }

    /**
     * get dynamic profiling extended mode switch
     */
    public boolean getDYNProfEspecEnable() {
        if (!isReaderInit()) {
            return false;
        } else {
            return DYNProfEspecSwitch;
        }
    }

    /**
     * set dynamic profiling extended mode value (0 ~ 5)
     */
    public int setDYNProfEspecVaule(int val) {
        // Requires a value from 0 to 5 and one of the same five reader types; otherwise 0xFF.
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        } else {

            if (val < 0 || val > 5) {
                return 0xFF;
            } else {
                if (mReaderType == 0x71 || mReaderType == 0x7E || mReaderType == 0x70 || mReaderType == 0x31 || mReaderType == 0x6A) {
                    DYNProfEspecVal = val;
                    iRet = 0;

                } else {
                    return 0xFF;
                }

            }

        }
        return iRet;
    }

    /**
     * get dynamic profiling extended mode value
     */
    public int getDYNProfEspecVaule() {
        if (!isReaderInit()) {
            return -1;
        } else {

            return DYNProfEspecVal;
        }
    }

    /**
     * Restores the default inventory settings and applies them.
     */
    public int resetConfigToDefaults() {
        // Writes every GRIP_* default, including the RSSI floor, then pushes them with
        // setSharePreParameter. The preferences are written before sending, so they hold the
        // defaults even if the push fails. GRIP_RSSI is not part of the push and applies as the
        // software floor from the next start.
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        } else {
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_IvtType, DefParameterProt.IvtType_Def);
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_Memory, DefParameterProt.Memory_Def);
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_WordPtr, DefParameterProt.WordPtr_Def);
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_Length, DefParameterProt.Length_Def);

            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_ScanTime, DefParameterProt.ScanTime_Def);
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_Interval, DefParameterProt.Interval_Def);
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_dwellTime, DefParameterProt.dwellTime_Def);
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_Range, DefParameterProt.Range_Def);

            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_POWER, DefParameterProt.Power_Def);

            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_TARGET, DefParameterProt.Target_Def);
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_SESSION, DefParameterProt.Session_Def);
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_QValue, DefParameterProt.QValue_Def);
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_Profile, DefParameterProt.Profile_Def);
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_RSSI, DefParameterProt.RSSI_Def);

            SharedPreferencesUtils.putString(mContext, SPKey.GRIP_Password, DefParameterProt.Password_Def);
            iRet = setSharePreParameter();
        }
        return iRet;
    }

    public int moduleReboot() {
        //未实现
        return 0xFF;
    }

    /**
     * Set the RSSI limit of the inventory, converted to a range value.
     */
    public int setInventoryRssiLimit(int rssi) {
        // Converts the rssi to a range value with URssiUtils and sends it as config item 16
        // through setRange. Only on success is the rssi saved as GRIP_RSSI, which
        // callbackOnInventoryTag uses as its floor from the next start.
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        } else {
            int range = URssiUtils.converRssiToRange(rssi);
            iRet = setRange(range);
            if (iRet == 0) {
                SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_RSSI, rssi);

            }
            logError("range: " + iRet + "   " + rssi + "   " + range);

        }
        return iRet;
    }

    public int getInventoryRssiLimit() {
        // Stored value only, default 0; the reader is not asked.
        return SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_RSSI, 0);

    }


    /**
     * Sends BATQPW? and returns the decimal from key 101, -12 for a non-OK reply, or -1.
     */
    public int getElectricQuantity() {
        int ret = -1;
        if (isReaderInit()) {
            String cmd = CMDPkg.GetCMD("BATQPW?");
            ret = writeBle(cmd);
            if (ret == 0) {
                ret = forGetResultReturnInts(101);
            }
        }
        log("getElectricQuantity:  ret:" + ret);
        return ret;
    }

    /**
     * Generic pass-through: the caller gives the command text for CMDPkg.GetCMD and the CacheData
     * key its reply is filed under. An OK reply gives 0.
     */
    public int setCmdResult(String cmdData, final int keyType) {
        int ret = -1;
        if (isReaderInit()) {
            String cmdStr = CMDPkg.GetCMD(cmdData);
            ret = writeBle(cmdStr);
            if (ret == 0) {
                ret = forSetResultReturnInts(keyType);
            }

        }

        log("setCmdResult()   ret: " + ret);
        return ret;
    }

    /**
     * Same as setCmdResult, but returns the text after the last OK; null when not initialised or
     * the write fails.
     */
    public String getCmdResult(String cmdData, final int keyType) {
        String result = null;
        if (isReaderInit()) {
            String cmdStr = CMDPkg.GetCMD(cmdData);
            if (writeBle(cmdStr) == 0) {
                TagResult tagResult = forGetResultReturnStrings(keyType);
                result = tagResult.data;
            }

        }

        log("getCmdResult()  result: " + result);
        return result;

    }

    /**
     * While isTestFlag is set, takeReceive files every non-empty command reply under 1000000, so
     * whatever reply arrives in the 500 ms window is returned, not necessarily this command's. The
     * flag is cleared on every path out.
     */
    public String TestSendCmdResult(String cmdData) {
        isTestFlag = true;
        String result = null;
        if (isReaderInit()) {
            String cmdStr = CMDPkg.GetCMD(cmdData);
            if (writeBle(cmdStr) == 0) {

                // wait up to 500 ms for the raw response
                long startm = System.currentTimeMillis();
                while (true) {
                    if (System.currentTimeMillis() - startm >= 500) {
                        break;
                    }
                    SystemClock.sleep(20);
                    if (CacheData.isContains(1000000)) {
                        result = CacheData.getContent(1000000);
                        CacheData.remove(1000000);
                        break;
                    }
                }
            }

        }

        log("TestSendCmdResult()  result: " + result);
        isTestFlag = false;
        return result;
    }

    /**
     * Returns the raw reply text from the given key, OK or not; an empty string on timeout, and
     * null when nothing was sent.
     */
    public String getCmdResultData(String cmdData, final int keyType) {
        String result = null;
        if (isReaderInit()) {
            String cmdStr = CMDPkg.GetCMD(cmdData);
            if (writeBle(cmdStr) == 0) {
                result = forGetResultReturnData(keyType);
            }

        }

        log("getCmdResultData()  result: " + result);
        return result;

    }

    /**
     * Builds the packet with CMDPkg.GetCMDUpgrades and waits up to 5000 ms instead of 700.
     */
    public String getCmdResultDataUpgrades(String cmdData, String fileData, final int keyType) {
        String result = null;
        if (isReaderInit()) {
            String cmdStr = CMDPkg.GetCMDUpgrades(cmdData, fileData);
            int ret = writeBle(cmdStr);

            log("getCmdResultData()  writeBle : " + ret + "   " + cmdStr);
            if (ret == 0) {
                result = forGetResultReturnData(keyType, 5000);
            }
        }

        log("getCmdResultData()  result: " + result);
        return result;

    }

    /**
     * Get the battery type and charging status
     */
    public int getIsChange() {
        // Sends BATCGS? and returns the decimal from key 104.
        int ret = -1;
        if (isReaderInit()) {
            String cmd = CMDPkg.GetCMD("BATCGS?");
            ret = writeBle(cmd);
            if (ret == 0) {
                return ret = forGetResultReturnInts(104);
            }

        }
        log("getIsChange:  ret:" + ret);
        return ret;
    }

    /**
     * Get battery information.
     */
    public int getBatInfo() {
        // Sends BATINF? and returns the decimal from key 105.
        int ret = -1;
        if (isReaderInit()) {
            String cmd = CMDPkg.GetCMD("BATINF?");
            ret = writeBle(cmd);
            if (ret == 0) {
                return ret = forGetResultReturnInts(105);
            }

        }
        log("getBatInfo:  ret:" + ret);
        return ret;
    }

    /**
     * Sends the acknowledgement built with TO_FLAG_NONE and does not poll for a reply. takeReceive
     * calls it after each tag or barcode batch while offline mode is on.
     */
    public int answerOfflineDataTrans() {

        int ret = -1;
        if (isReaderInit()) {

            String cmd = CMDPkg.GetCMDFlag("WLSACK!OK", EnumType.ToFlag.TO_FLAG_NONE);
            // up to three attempts
            ret = writeBle(cmd);
            if (ret != 0) {
                ret = writeBle(cmd);
                if (ret != 0) {
                    ret = writeBle(cmd);

                }
            }

        }
        log("answerOfflineDataTrans()  ret:" + ret);
        return ret;
    }

    /**
     * The enable value is appended as decimal text, e.g. RFDENA!1; reply key 106.
     */
    public int setSerialRFIDEnable(final int enable) {
        int ret = -1;
        if (isReaderInit()) {
            String cmd = CMDPkg.GetCMD("RFDENA!" + enable);
            ret = writeBle(cmd);
            if (ret == 0) {
                return ret = forSetResultReturnInts(106);
            }

        }
        log("setSerialRFIDEnable:  ret:" + ret);
        return ret;
    }

    /**
     * get sn
     */
    public String getDeviceSN() {
        // Returns the data after OK from key 215, or an empty string when not initialised or the
        // write fails. Most version and serial getters below follow the same pattern with their
        // own keys.
        int ret = -1;
        if (isReaderInit()) {
            String cmd = CMDPkg.GetCMD("SNOGET?");
            ret = writeBle(cmd);
            if (ret == 0) {
                TagResult tagResult = forGetResultReturnStrings(215);
                return tagResult.data;
            }

        }
        log("getVersionSystem:  ret:" + ret);
        return "";
    }


    /**
     * get ScanSNO
     */
    public String getScanSN() {
        int ret = -1;
        if (isReaderInit()) {
            String cmd = CMDPkg.GetCMD("SCNSNO?");
            ret = writeBle(cmd);
            if (ret == 0) {
                TagResult tagResult = forGetResultReturnStrings(221);
                return tagResult.data;
            }

        }
        log("getVersionSystem:  ret:" + ret);
        return "";
    }


    /**
     * get Version for scanner
     */
    public String getVersionScan() {
        int ret = -1;
        if (isReaderInit()) {
            String cmd = CMDPkg.GetCMD("SCNVER?");
            ret = writeBle(cmd);
            if (ret == 0) {
                TagResult tagResult = forGetResultReturnStrings(220);
                return tagResult.data;
            }

        }
        log("getVersionScan:  ret:" + ret);
        return "";
    }

    /**
     * get Version for 系统
     */
    public String getVersionSystem() {
        int ret = -1;
        if (isReaderInit()) {
            String cmd = CMDPkg.GetCMD("VERSON?");
            ret = writeBle(cmd);
            if (ret == 0) {
                TagResult tagResult = forGetResultReturnStrings(216);
                return tagResult.data;
            }

        }
        log("getVersionSystem:  ret:" + ret);
        return "";
    }


    /**
     * get Version for 系统
     */
    public String getVersionSystemCheckConnect() {
        // Skips isReaderInit so it can probe the link; writeBle still returns -101 when
        // TransManager reports no connection, which yields an empty string.
        String version = "";

        String cmd = CMDPkg.GetCMD("VERSON?");
        int ret = writeBle(cmd);
        if (ret == 0) {
            TagResult tagResult = forGetResultReturnStrings(216);
            return tagResult.data;
        }
        log("getVersionSystemCheckConnect:  ret:" + ret + "   version : " + version);
        return version;
    }


    /**
     * 获取蓝牙的版本号
     */
    public String getVersionBLE() {
        int ret = -1;
        if (isReaderInit()) {
            String cmd = CMDPkg.GetCMD("BTFVER?");
            ret = writeBle(cmd);
            if (ret == 0) {
                TagResult tagResult = forGetResultReturnStrings(217);
                return tagResult.data;
            }

        }
        log("getVersionBLE:  ret:" + ret);
        return "";
    }

    /**
     * 获取bluetooth address BLE
     */

    public String getBleAddress() {
        // Read from TransManager's device record; no command is sent.
        int ret = -1;
        if (isReaderInit()) {
            return TransManager.getInstance().getPrinterDevices().getMacAddress();

        }
        log("getVersionBLE:  ret:" + ret);
        return "";
    }


    /**
     * get Version for RFID
     */
    public String getVersionRFID() {
        int ret = -1;
        if (isReaderInit()) {
            String cmd = CMDPkg.GetCMD("RFDVER?");
            ret = writeBle(cmd);
            if (ret == 0) {
                TagResult tagResult = forGetResultReturnStrings(218);
                return tagResult.data;
            }

        }
        log("getVersionRFID:  ret:" + ret);
        return "";
    }


    /**
     * get DeviceId rfid
     */
    public String getDeviceId() {
        int ret = -1;
        if (isReaderInit()) {
            String cmd = CMDPkg.GetCMD("RFDSNO?");
            ret = writeBle(cmd);
            if (ret == 0) {
                TagResult tagResult = forGetResultReturnStrings(222);
                return tagResult.data;
            }

        }
        log("getDeviceId:  ret:" + ret);
        return "";
    }


    /**
     * 关机 指令
     */
    public int modePowerOff() {
        // Sends PWROFF!1 with reply key 219; success means the reader answered OK within 700 ms.
        int ret = -1;
        if (isReaderInit()) {
            String cmd = CMDPkg.GetCMD("PWROFF!1");
            ret = writeBle(cmd);
            if (ret == 0) {
                return ret = forSetResultReturnInts(219);
            }

        }
        log("getVersionRFID:  ret:" + ret);
        return ret;
    }

    /**
     * Sends SYSRET!1 with reply key 223.
     */
    public int modeResetFactory() {
        int ret = -1;
        if (isReaderInit()) {
            String cmd = CMDPkg.GetCMD("SYSRET!1");
            ret = writeBle(cmd);
            if (ret == 0) {
                return ret = forSetResultReturnInts(223);
            }

        }
        log("getVersionRFID:  ret:" + ret);
        return ret;
    }


    /**
     * 开关蜂鸣器
     */
    public int switchBeep(boolean enable) {
        // Sends TSTBZR! with 1 or 0, reply key 207.
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("TSTBZR!" + (enable ? "1" : "0"));
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(207);
            }
        }
        log("switchBeep:  ret:" + ret);
        return ret;
    }

    /**
     * 切换扫码模式
     */
    public int switchScanMode(int mode) {
        // The mode is appended as decimal text; reply key 212.
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("MODCHG!" + mode);
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(212);
            }
        }
        log("switchScanMode:  ret:" + ret);
        return ret;
    }

    /**
     * 扫描一维码
     */
    public int startScanBarcode(boolean enable) {
        // SCNTRG!1 starts and SCNTRG!0 stops, both replying under key 213. The barcodes themselves
        // arrive later through BarcodeCallback in takeReceive.
        int ret = -1;
        if (isReaderInit()) {
            if (enable) {
                String cmdRes = CMDPkg.GetCMD("SCNTRG!1");
                ret = writeBle(cmdRes);
                if (ret == 0) {
                    ret = forSetResultReturnInts(213);
                }
            } else {
                String cmdRes = CMDPkg.GetCMD("SCNTRG!0");
                ret = writeBle(cmdRes);
                if (ret == 0) {
                    ret = forSetResultReturnInts(213);
                }
            }
        }
        log("startScanBarcode:  ret:" + ret);
        return ret;
    }

    /**
     * 设置离线模式
     */
    public int setOfflineModeOpen(int mode) {
        // Reader-side offline storage setting with reply key 280. It is separate from
        // setOfflineMode, which only sets the local flag.
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("WLSBAT!" + mode);
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(280);
            }
        }
        log("setOfflineModeOpen:  ret:" + ret);
        return ret;
    }

    /**
     * 检查离线模式是否开启
     */
    public int getOfflineModeOpen() {
        // Returns the decimal from key 288, -12 for a non-OK reply, or -1.
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("WLSBAT?");
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forGetResultReturnInts(288);
            }
        }
        log("getOfflineModeOpen:  ret:" + ret);
        return ret;
    }

    /**
     * 设置自动清空离线Data数据
     */
    public int setOfflineTransferClearData(int mode) {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("WLSCLE!" + mode);
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(281);
            }
        }
        log("setOfflineTransferClearData:  ret:" + ret);
        return ret;
    }

    /**
     * 检查是否自动清空离线Data数据
     */
    public int getOfflineTransferClearData() {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("WLSCLE?");
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forGetResultReturnInts(289);
            }
        }
        log("getOfflineTransferClearData:  ret:" + ret);
        return ret;
    }

    /**
     * 设置离线数据传输延时
     */
    public int setOfflineTransferDelay(int delayTime) {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("WLSBTD!" + delayTime);
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(282);
            }
        }
        log("setOfflineTransferDelay:  ret:" + ret);
        return ret;
    }

    /**
     * 查询离线数据传输延时
     */
    public int getOfflineTransferDelay() {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("WLSBTD?");
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forGetResultReturnInts(290);
            }
        }
        log("getOfflineTransferDelay:  ret:" + ret);
        return ret;
    }

    /**
     * 查询RFID和扫描存储的标签数量
     */
    public int[] getOfflineQueryNum() {
        // Expects two comma-separated decimal counts and returns them in reply order; any other
        // shape gives null.
        int[] arr = null;
        if (isReaderInit()) {
            log("offlineQueryNum");
            try {
                String cmdRes = CMDPkg.GetCMD("WLSQFC?");
                int _iRet = writeBle(cmdRes);
                if (_iRet == 0) {
                    TagResult tagResult = forGetResultReturnStrings(283);
                    String resSplit = tagResult.data;
                    log("offlineQueryNum   resSplit : " + resSplit);
                    if (!TextUtils.isEmpty(resSplit)) {
                        String[] freArr = resSplit.split(",");
                        if (freArr != null && freArr.length == 2) {
                            arr = new int[2];
                            arr[0] = Integer.parseInt(freArr[0]);
                            arr[1] = Integer.parseInt(freArr[1]);
                        }
                        return arr;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    /**
     * 查询内存使用容量
     */
    public double[] getOfflineQueryMem() {
        // Expects two comma-separated values parsed with StringTool.stringToDouble2; null on any
        // other shape or failure.
        if (isReaderInit()) {
            log("offlineQueryMem");
            try {
                String cmdRes = CMDPkg.GetCMD("WLSQUS?");
                int _iRet = writeBle(cmdRes);
                if (_iRet == 0) {
                    TagResult tagResult = forGetResultReturnStrings(284);
                    String resSplit = tagResult.data;
                    log("offlineQueryMem   resSplit : " + resSplit);
                    if (!TextUtils.isEmpty(resSplit)) {
                        String[] freArr = resSplit.split(",");
                        if (freArr != null && freArr.length == 2) {
                            double[] memArr = new double[]{
                                    StringTool.stringToDouble2(freArr[0]),
                                    StringTool.stringToDouble2(freArr[1])
                            };
                            return memArr;
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 传输RFID数据
     */
    public int offlineStartTransferRFID() {
        // Sends WLSSBT!1; the scan-data transfer uses WLSSBT!2, and both share reply key 285.
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("WLSSBT!1");
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(285);
            }
        }
        log("offlineStartTransferRFID:  ret:" + ret);
        return ret;
    }

    /**
     * 手工清空扫描数据
     */
    public int offlineManaulClearScanData() {
        // WLSCLF!1 clears scan data and WLSCLF!2 clears RFID data; both reply under key 286.
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("WLSCLF!1");
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(286);
            }
        }
        log("offlineManaulClearScanData:  ret:" + ret);
        return ret;
    }

    /**
     * 手工清空RFID数据
     */
    public int offlineManaulClearRFIDData() {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("WLSCLF!2");
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(286);
            }
        }
        log("offlineManaulClearRFIDData:  ret:" + ret);
        return ret;
    }

    /**
     * 传输扫描数据
     */
    public int offlineStartTransferScan() {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("WLSSBT!2");
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(285);
            }
        }
        log("offlineStartTransferScan:  ret:" + ret);
        return ret;
    }

    public void setKeyEventListener(KeyEventListener listener) {
        this.mKeyEventListener = listener;
    }

    public KeyEventListener getKeyEventListener() {
        return mKeyEventListener;
    }

    public void setBatteryGripListener(BatteryGripListener listener) {
        this.mBatteryGripListener = listener;
    }

    public BatteryGripListener getBatteryGripListener() {
        return mBatteryGripListener;
    }

    public void setBootGripListener(BootGripListener listener) {
        this.mBootGripListener = listener;
    }

    public BootGripListener getBootGripListener() {
        return mBootGripListener;
    }

    /**
     * Receives every non-null command reply from takeReceive, reported with code 19999 and status
     * 0.
     */
    public void setDataListener(DataListener listener) {
        this.mDataListener = listener;
    }

    public void setTestListener(TestListener listener) {
        this.mTestListener = listener;
    }

    /**
     * 出错返回
     */
    private int errorReturn(String valueStr) {
        // Checks the markers in the order FA, ER, ET and decodes the number after the last
        // occurrence, so ER05 gives 5. An ER or ET code of 0 becomes 0xFC (252), while FA returns
        // its value as parsed, including 0. Text without any marker, such as an empty reply, gives
        // -1000.
        int ECode = -1000;

        if (valueStr.contains("FA")) {
            return getECode(valueStr, "FA");
        }

        if (valueStr.contains("ER")) {
            int eoRet = getECode(valueStr, "ER");
            if (eoRet == 0) {
                eoRet = 0xFC;
            }
            return eoRet;
        }

        if (valueStr.contains("ET")) {
            int etRet = getECode(valueStr, "ET");
            if (etRet == 0) {
                etRet = 0xFC;
            }
            return etRet;
        }

        return ECode;
    }

    /**
     * 回调处理
     */
    private void evaCallback(String valueStr, int cmd, String msg) {
        if (mDataListener != null) {
            if (valueStr.contains("OK")) {
                mDataListener.result(cmd, 0, msg);
            } else if (valueStr.contains("FA")) {
                mDataListener.result(cmd, getECode(valueStr, "FA"),
                        msg);
            } else if (valueStr.contains("ER")) {
                mDataListener.result(cmd, getECode(valueStr, "ER"),
                        msg);
            } else if (valueStr.contains("ET")) {
                mDataListener.result(cmd, getECode(valueStr, "ET"),
                        msg);
            }
        } else {
            log("DataListener == null  ");
        }
    }

    /**
     * Called by TransManager with raw bytes. It only converts them to upper-case hex and queues
     * them, so parsing happens on the processor thread. The byte counter adds hex length / 2, so
     * 40 hex digits add 20.
     */
    @Override
    public void onReceive(byte[] data) {

        String hex = ByteUtils.bytes2HexStr(data).toUpperCase();

        bytes += hex.length() / 2;
        pkgs++;

        log("count --> pkgs : " + pkgs + "   bytes : " + bytes + "    hex : " + hex);
        mThreadDataProcessor.addQueue(hex);
    }

    /**
     * Resets the counters that onReceive logs.
     */
    public void clearPkgData() {
        bytes = 0;
        pkgs = 0;
    }

    /**
     * Called by ThreadDataProcessor with each queued chunk; pullCMD may return several results,
     * each routed by type. ASKNONE text is filed under 0x01F5 (501), barcodes go to
     * mBarcodeCallback, tags to callbackOnInventoryTag, and command replies to mDataListener with
     * code 19999 and then to ToCMDType.dealCMD. An exception from any result is caught here and
     * abandons the rest of the batch.
     */
    @Override
    public void takeReceive(String content) {
        try {
            List<ResultBean> resultBeanList = ToCMDType.pullCMD(isFindTag, content);
            if (resultBeanList != null && resultBeanList.size() > 0) {
                for (int k = 0; k < resultBeanList.size(); k++) {
                    ResultBean result = resultBeanList.get(k);
                    if (result != null) {
                        if (result.type.equals(EnumType.ToType.TO_ASKNONE)) {
                            String askNone = result.askNone;
                            CacheData.add(0x01F5, askNone);
                        } else if (result.type.equals(EnumType.ToType.TO_SCAN)) {
                            List<String> barcodeList = result.barcodeList;
                            for (int i = 0; i < barcodeList.size(); i++) {
                                if (mBarcodeCallback != null) {
                                    mBarcodeCallback.onResult(barcodeList.get(i).getBytes());
                                }
                            }
                            // While offline mode is set, each barcode batch is acknowledged; tag
                            // batches get the same acknowledgement below.
                            if (isOfflineTrans()) {
                                answerOfflineDataTrans();
                            }
                        } else if (result.type.equals(EnumType.ToType.TO_RFID)) {
                            if (result.tagList != null && result.tagList.size() > 0) {
                                int size = result.tagList.size();
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < size; i++) {
                                    String ch =
                                            result.tagList.get(i).epc + "  " + result.tagList.get(i).data + "  " +
                                                    result.tagList.get(i).rssi;
                                    stringBuilder.append(ch + "\n");
                                    // With isFindTag set, tag6C is replaced for each tag, so it
                                    // keeps the last tag of the batch with its rssi converted by
                                    // converDbm.
                                    if (isFindTag) {
                                        tag6C = new Tag6C();
                                        tag6C.epcId = result.tagList.get(i).epc;
                                        tag6C.memId = result.tagList.get(i).data;
                                        tag6C.rssi = URssiUtils.converDbm(result.tagList.get(i).rssi);
                                    }
                                    callbackOnInventoryTag(result.tagList.get(i).epc, result.tagList.get(i).data,
                                            result.tagList.get(i).rssi);
                                }

                            }
                            if (isOfflineTrans()) {
                                answerOfflineDataTrans();
                            }
                        } else if (result.type.equals(EnumType.ToType.TO_CMD)) {
                            String res = result.res03;
                            log("res ====> " + res);
                            if (mDataListener != null) {
                                mDataListener.result(19999, 0, res);
                            }
                            // Empty replies are only logged, test-mode replies are filed for
                            // TestSendCmdResult, and replies containing ?AK or !AK are dropped;
                            // only the rest reach dealCMD.
                            if (TextUtils.isEmpty(res)) {
                                LogUtils.d("ProtocolReaderManager", "return  res : " + res);
                            } else if (isTestFlag) {
                                LogUtils.d("ProtocolReaderManager", "isTestFlag >>>>>>>>> " + isTestFlag);
                                CacheData.add(0x00F4240, res);
                            } else {
                                if (isInvalid(res)) {
                                    log("-- invalid --");
                                } else {
                                    LogUtils.d("ProtocolReaderManager", "dealCMD  : " + result);
                                    ToCMDType.dealCMD(result);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止盘点
     */
    public void StopReadCallBack() {
        // Runs from the handler on the main thread. Removing pending message 0 first collapses
        // duplicate stop messages, so the end callback fires once for such a burst. It then clears
        // inventorying and the BATTERY_LIFE EPC map and calls onInventoryTagEnd, catching anything
        // the callback throws.
        mHandler.removeMessages(0);
        inventorying = false;
        log(" StopReadCallBack() ");
        map.clear();

        try {
            if (mIRfidCallback != null) {
                mIRfidCallback.onInventoryTagEnd();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns at once if a context is already held; otherwise asks Applications.context() up to
     * twice, keeps its application context, and logs when none is available.
     */
    private void initContext() {
        if (mContext != null) {
            return;
        }
        Application _context = Applications.context();
        if (_context != null) {
            mContext = _context.getApplicationContext();
        } else {
            _context = Applications.context();
            if (_context != null) {
                mContext = _context.getApplicationContext();
            }
        }
        if (mContext == null) {
            Log.v(TAG, "return  context == null ");
        }
    }

    /**
     * 是否去重
     */
    public void isDuplicateData(boolean isEnable) {
        // Takes effect from the next tag; the set of delivered keys is only emptied at the next
        // start.
        mIsDuplicate = isEnable;
        log("isDuplicateData() : " + mIsDuplicate);
    }

    /**
     * Called at each start so RSSI filtering, de-duplication and the BATTERY_LIFE map begin empty
     * for the new inventory.
     */
    private void clearData() {
        map.clear();
        mapDuplicate.clear();
    }

    /**
     * A raw rssi below mRssiLimit is dropped first; then, with de-duplication on, a repeated epc
     * plus data key is dropped. Null data counts as empty, so the same EPC read with and without
     * data gives two keys. An accepted tag plays the sound and goes to mIRfidCallback with its raw
     * rssi, and in BATTERY_LIFE mode its EPC is added to map. Exceptions are caught, so one bad
     * tag does not stop the batch.
     */
    private void callbackOnInventoryTag(String epc, String data, int rssi) {
        if (data == null) {
            data = "";
        }
        try {
            if (rssi < mRssiLimit)
                return;
            if (mIsDuplicate) {
                String strDup = epc + data;
                if (mapDuplicate.containsKey(strDup)) {
                    return;
                } else
                    mapDuplicate.put(strDup, "");
            }
            if (SoundTool.getInstance().getEnable()) {
                SoundTool.getInstance().playSound(1);
            }
            if (mIRfidCallback != null) {
                mIRfidCallback.onInventoryTag(epc, data, rssi);
            } else {
                log("mIRfidCallback == null ");
            }

            if (getCurrentInvMode() == InventorySceneMode.BATTERY_LIFE)
                if (!map.containsKey(epc)) {
                    map.put(epc, "");
                }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * True for replies containing ?AK or !AK; null counts as valid.
     */
    private boolean isInvalid(String string) {
        if (string != null
                && (string.contains("?AK") || string.contains("!AK")))
            return true;
        return false;
    }

    /**
     * Parses everything after the last occurrence of the marker as a decimal, so FA3 gives 3,
     * while non-numeric text such as FA3X leaves -1000.
     */
    private int getECode(String msg, String errType) {
        int ECode = -1000;
        String slStr = msg.substring(msg.lastIndexOf(errType) + 2);
        try {
            ECode = Integer.parseInt(slStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ECode;
    }
}
