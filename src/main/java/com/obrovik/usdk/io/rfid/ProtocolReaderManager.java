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

public class ProtocolReaderManager implements DataResListener, ProcessorListener {
    private final String TAG = ProtocolReaderManager.class.getSimpleName();
    private volatile boolean isConnected = false;
    private static IRfidCallback mIRfidCallback;
    private boolean isContinueInv = false;

    private DataListener mDataListener;
    private TestListener mTestListener;
    private ThreadDataProcessor mThreadDataProcessor = new ThreadDataProcessor();
    private int logswitch = 1;
    private boolean SLEEP_ON = true;
    private int connectStateValue = -1;

    private final int MSG_DELAY_CLEAR_INV_FILED=0;
    private final int MSG_CONNECT_STATE = 1;
    private final int MSG_RESTART_INV = 2;
    private final int MSG_INIT_PAR =3;
    private final int MSG_5000ms =5000;
    /**
     * Runs on the main looper, so every delayed reconnect, restart and clear step below runs on
     * the main thread, in the order its delay expires.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Posted 100 ms after a stop command; startInventory removes any pending one, so a
            // late clear cannot hit an inventory that has just started.
            if (msg.what == MSG_DELAY_CLEAR_INV_FILED){
                StopReadCallBack();

            }

            // Fires 30 s after the link drops during inventory. Clearing isContinueInv means a
            // reconnect after that window only restores parameters instead of restarting
            // inventory.
            if (msg.what == MSG_CONNECT_STATE){
                isContinueInv = false;
            }

            // Saved parameters are reapplied before inventory restarts, so the restarted inventory
            // runs with the stored settings.
            if (msg.what == MSG_RESTART_INV){
                int retSIP = setSharePreParameter();
                log("ConnectState    retSIP : "+ retSIP);
                int retInv = startInventory();
                log("ConnectState    retInv : "+ retInv);

            }else if (msg.what ==MSG_INIT_PAR){
                int retinit = setSharePreParameter();
                log("ConnectState retinit : "+ retinit);

            }else if (msg.what == MSG_5000ms){
                // Re-posts itself every 5000 ms only while the mode stays BATTERY_LIFE on a module
                // that is not short. Any pending copy is removed first so only one stays queued.
                // Once the condition fails, no new copy is posted and the loop ends.
                if (getCurrentInvMode() == InventorySceneMode.BATTERY_LIFE && !DevType.isShortModule(Reader.mReaderType)){
                    ProtocolConfig.getInstance().setInventoryIngChangeConfig(map,false);
                    mHandler.removeMessages(MSG_5000ms);
                    mHandler.sendEmptyMessageDelayed(MSG_5000ms,5000);

                }

                    }

            }

    };
    @SuppressLint("StaticFieldLeak")
    private static ProtocolReaderManager mProtocolReaderManager = null;

    private BootGripListener mBootGripListener;
    private BatteryGripListener mBatteryGripListener;

    private KeyEventListener mKeyEventListener;

    @SuppressLint("StaticFieldLeak")
    private static BarcodeCallback mBarcodeCallback;

    private long mEndTime700 = 700L;
    private boolean isFindTag = false;
    private Tag6C tag6C = null;
    private int mPowerInt = -1;
    private int mReaderType = 113;
    private int mPowerLimit = 33;
    private int minQvalue = 0;
    private int maxQvalue = 15;
    private int LBTforJPValue = 0;
    private boolean DYNProfEspecSwitch = false;
    private int DYNProfEspecVal = 0;
    private boolean isTestFlag = false;
    private final int type_Test = 1000000;
    private int bytes = 0;
    private int pkgs = 0;
    private boolean mIsDuplicate = false;
    private int interval = 0;
    private int expectedSize = 20000;
    private float loadFactor = 0.75F;
    // sized so that expectedSize entries fit without rehashing
    private int initialCapacity = (int) (expectedSize / loadFactor) + 1;
    private ConcurrentMap<String, String> map = new ConcurrentHashMap<>(initialCapacity, loadFactor);
    private ConcurrentMap<String, String> mapDuplicate = new ConcurrentHashMap<>(initialCapacity, loadFactor);

    public ProtocolReaderManager() {
        init();
    }

    /**
     * Created on the first call. The constructor runs init(), so the parse thread and transport
     * listener are set up once per instance.
     */
    public static ProtocolReaderManager getInstance() {
        if (null == mProtocolReaderManager) {
            mProtocolReaderManager = new ProtocolReaderManager();
        }
        return mProtocolReaderManager;
    }

    @SuppressLint("StaticFieldLeak")
    private Context mContext;

    /**
     * Must be set before setSharePreParameter or startInventory, because both read
     * SharedPreferences through this context.
     */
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
     * Each field falls back to its DefParameterProt default when no value is stored. Returns the
     * result of setInventoryParameter.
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
        rfidParameter.Password = SharedPreferencesUtils.getString(mContext, SPKey.GRIP_Password, DefParameterProt.Password_Def);
        int retinit = setInventoryParameter(rfidParameter);
        return retinit;
    }


    /**
     * The parse thread is started and given this listener before this object is registered with
     * TransManager.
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
     * State 0 restores parameters after 1 s. State 100 restarts inventory after 2 s if one was
     * running when the link dropped, otherwise it restores parameters after 1 s. Any other state
     * during inventory marks it for restart and opens the 30 s window.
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
                    if (inventorying) {
                        isContinueInv = true;
                        mHandler.sendEmptyMessageDelayed(MSG_CONNECT_STATE,30000);
                    }
                }
            }
        });
    }

    /**
     * Queries the transport on every call and refreshes the cached isConnected flag.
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
     * Returns the value cached by the last isReaderInit call without querying the transport.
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
    private int errorOffline = -101;

    /**
     * While enabled, startInventory and stopInventory return -101 without sending anything.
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


    private boolean inventorying = false;
    private int mRssiLimit = 0;


    public int startInventory() {
        if (isOfflineTrans()) {
            return errorOffline;
        }

        // Caches are cleared before the connection check, so even a start that fails discards the
        // previous results.
        CacheData.clearMap();
        clearData();


        log("startInventory() ");

        if (!isReaderInit())
            return -1;

        // The RSSI limit is re-read at every start and defaults to 0 when unset.
        mRssiLimit = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_RSSI, 0);

        if (mHandler != null) {
            mHandler.removeMessages(MSG_DELAY_CLEAR_INV_FILED);
        }

        //清除上次配置的参数

        ProtocolConfig.getInstance().clearInventoryChangeConfig();

        String cmdRes = CMDPkg.SetCMD("RFDSTARTIVT!", "");
        int ret = writeBle(cmdRes);

        if (ret == 0) {
            // inventorying becomes true only when both the write and the reply to the start
            // command return 0.
            ret = forSetResultReturnInts(3);

            if (ret == 0) {
                inventorying = true;

            }
        }

        log("startInventory()  ret : " + ret);


        return ret;
    }


    /**
     * Returns -1 when not connected. A non-zero reply is retried once, but only if the second
     * write succeeds. The delayed clear is posted after any successful first write, even when the
     * stop ultimately fails. inventorying is cleared only on 0.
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
    private int ERROR_12 = -12;

    /**
     * Reply fields are read by position: 0 is the version with "V" removed, 1 is power, 2 is
     * region, 3 is frequency end, 4 is frequency start. A field that fails to parse is logged and
     * skipped, and the others still apply. Returns "" when not connected, the write fails, the
     * reply is empty, or the hex split throws.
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
                                    vvl = vvl.replace("V", "");
                                    fw = vvl;
                                    rfidDate.setVersion(vvl);
                                } else if (i == 1) {
                                    rfidDate.setPower(Integer.parseInt(vvl));
                                } else if (i == 2) {
                                    // The byte cast keeps only the low 8 bits. For example, 200
                                    // becomes -56.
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

    /**
     * Leaves mfirmare at its previous value (initially 1.2) when the string is empty or is not a
     * number.
     */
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
     * Returns null when not connected or the write fails. Otherwise it returns the raw reply data,
     * unparsed.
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
                String resSplit = tagResult.data;
                return resSplit;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return temp;
    }

    public int killTag(String epc, String password) {
        int iRet = -1;
        if (!isReaderInit())
            return iRet;

        // An empty password returns 255 before anything is sent.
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
                // Half the EPC byte count, rounded down. For example, a 24-hex-digit EPC gives 12
                // bytes, so the length is 6.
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

    public int lockTag(String epc, String strPassWord, int btMemBank, int btLockType) {
        int iRet = -1;
        if (!isReaderInit())
            return iRet;

        try {
            byte[] byEpc = ConvertUtils.hexStringToBytes(epc);
            ConvertUtils.hexStringToBytes(strPassWord);
            byte epcLength = 0;
            if (byEpc != null) {
                // Same halving as in killTag. The byte cast wraps values above 127.
                epcLength = (byte) (byEpc.length / 2);
            }

            byte[] errCode = new byte[2];
            String[] arrCmdData = {toHex2Len((int) epcLength), epc, toHex2Len(btMemBank), toHex2Len(btLockType), strPassWord};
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
     * Returns 255 without sending when the password or data is empty, or when the word address
     * exceeds 0xff. Returns -1 when not connected.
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

            // Data must be whole 16-bit words of 4 hex digits. For example, "12345678" is 2 words,
            // while a 6-character string is rejected.
            int remainder = lenData % 4;
            if (remainder != 0) {   //不能四整除就返回
                iRet = 255;
                log("writeTag:  " + iRet + "    lenData == " + lenData);
                return iRet;
            }
            // An EPC longer than 60 characters is not sent whole. Only its first 60 characters go
            // to maskWriteTag as the selection.
            if (!TextUtils.isEmpty(epc) && epc.length() > 60) {
                String epcSelect = epc.substring(0, 60);
                int startSelAdd = 8;
                int selLength = 60;
                byte writeSelTag = 0x01;
                // The word count is masked to 8 bits. For example, 8 characters give 2, but 1024
                // characters give 256, which wraps to 0.
                byte writeNum = (byte) (lenData / 4 & 0xff);
                return maskWriteTag(writeNum, writeData, btMemBank, btWordAdd, passWord, writeSelTag, startSelAdd,
                        selLength, epcSelect);
            }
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


}
