package com.obrovik.usdk.io.rfid;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import com.obrovik.usdk.bean.RfidParameter;
import com.obrovik.usdk.bean.TagResult;
import com.obrovik.usdk.bean.enums.InventorySceneMode;
import com.obrovik.usdk.impl.config.ProtocolConfig;
import com.obrovik.usdk.io.bean.ExVersionInfo;
import com.obrovik.usdk.io.listener.DataResListener;
import com.obrovik.usdk.io.listener.ProcessorListener;
import com.obrovik.usdk.io.packet.ByteUtils;
import com.obrovik.usdk.io.packet.CMDPkg;
import com.obrovik.usdk.io.packet.SendToPacket;
import com.obrovik.usdk.io.queue.CacheData;
import com.obrovik.usdk.io.scan.BarcodeCallback;
import com.obrovik.usdk.rfid.Reader;
import com.obrovik.usdk.rfid.aidl.IRfidCallback;
import com.obrovik.usdk.util.ConvertUtils;
import com.obrovik.usdk.util.DevType;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.SPKey;
import com.obrovik.usdk.util.SharedPreferencesUtils;
import com.obrovik.usdk.util.URssiUtils;
import java.util.concurrent.ConcurrentMap;

/**
 * Drives the reader with text commands such as "RFDPAR!" built by CMDPkg. Each public call checks
 * isReaderInit, sends with writeBle, and waits for the reply under a fixed id; a nonzero result is
 * passed back as the error code.
 */
public class ProtocolReaderManager implements DataResListener, ProcessorListener {
    private final String TAG = ProtocolReaderManager.class.getSimpleName();
    private boolean inventorying = false;
    private ConcurrentMap<String, String> map;
    /**
     * Static, so one registered callback is shared by every instance and the last registration
     * wins.
     */
    private static IRfidCallback mIRfidCallback;
    private Context mContext;
    private Handler mHandler;


    private int errorOffline;
    /**
     * Reloaded from preferences at each startRead and scanRfid; 0 when nothing has been stored.
     */
    private int mRssiLimit = 0;
    /**
     * These key names are used both ways: setInventoryParameter sends each one as hex before its
     * value, and getInventoryParameter finds values in the reply by the same names.
     */
    private String F_IvtType;
    private String F_Memory;
    private String F_Password;
    private String F_WordPtr;
    private String F_Length;
    private String F_Session;
    private String F_QValue;
    private String F_Target;
    private String F_ScanTime;
    private String F_Antenna;
    private String F_Interval;
    private String F_Power;
    private String F_dwellTime;
    private String F_TxoffTime;
    private String F_Profile;
    private String F_Range;

    private int mReaderType;

    /**
     * Returns null if the reader is not initialised. code stays -1 unless the reply has exactly
     * two comma-separated parts. An unrecognised TYPE string leaves type at its default but still
     * sets code to 0.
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
            // This stores the local constant type, not the parsed versionInfo.type. It runs
            // whenever the command was sent, even if the reply was empty or malformed.
            mReaderType = type;
        }
        return versionInfo;
    }

    /**
     * A null callback is ignored, so it cannot be used to clear the registration; use
     * unregisterCallback for that.
     */
    public void registerCallback(IRfidCallback cb) {
        if (cb != null) {
            mIRfidCallback = cb;
        }
    }

    private static BarcodeCallback mBarcodeCallback;

    public void registerBarcodeCallback(BarcodeCallback cb) {
        if (cb != null) {
            mBarcodeCallback = cb;
        }
    }

    public void unregisterCallback(IRfidCallback cb, int key) {
        try {
            if (cb != null) {
                // Clears only when it is the same registered instance, so a stale callback cannot
                // remove a newer one.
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


    private void log(String s) {
        LogUtils.v(TAG, s);
    }

    private void logError(String s) {
        Log.d(TAG, s);
    }


    public int writeEpcString(String epc, String password) {
        int iRet = -1;
        if (!isReaderInit()) return iRet;
        String[] arr = {epc, password};
        String str = SendToPacket.pack(arr);
        String cmd = "RFDWRE!";
        cmd = CMDPkg.SetCMDAndArg(cmd, str);
        iRet = writeBle(cmd);
        if (iRet == 0) {
            // Same command and reply id as writeEpc.
            return forSetResultReturnInts(35);
        }
        log("writeEpcString:" + iRet);
        return iRet;
    }

    public int writeEpc(String epc, String btAryPassWord) {
        int iRet = -1;
        if (!isReaderInit()) return iRet;
        if (TextUtils.isEmpty(epc)) {
            iRet = 255;
            log("writeEpc:  " + iRet + "    isEmpty");
            return iRet;
        }
        // The EPC length must be a multiple of 4 characters. For example, 24 characters are sent,
        // while 22 return 255 without any command being sent.
        int lenWrite = epc.length();
        if (lenWrite % 4 != 0) {
            iRet = 255;
            log("writeEpc:  " + iRet + "    lenData == " + lenWrite);
            return iRet;
        }

        byte[] byTReserver = new byte[1];
        try {
            String[] arr = {epc, btAryPassWord};
            String str = SendToPacket.pack(arr);
            String cmd = "RFDWRE!";
            cmd = CMDPkg.SetCMDAndArg(cmd, str);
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

    public int writeTagByTid(String TIDStr, int Mem, int WordPtr, String Password, String writeData) {
        int iRet = -1;
        if (!isReaderInit()) return iRet;
        if (TextUtils.isEmpty(TIDStr)
                || TextUtils.isEmpty(Password)
                || TextUtils.isEmpty(writeData)) {
            return 255;
        }

        // WordPtr above 255 is rejected before packing; only the upper bound is checked here.
        if (WordPtr > 255) {
            return 255;
        }
        // Same multiple-of-4 rule as writeEpc: 8 characters are sent, while 6 return 255.
        int lenWrite = writeData.length();
        if (lenWrite % 4 != 0) {
            iRet = 255;
            log("writeTagByTid:  " + iRet + "    lenData == " + lenWrite);
            return iRet;
        }
        //with password
        byte[] btArypwd = ConvertUtils.hexStringToBytes(Password);
        String[] arr = {TIDStr, toHex2Len(Mem), toHex2Len(WordPtr), Password, writeData};
        String str = SendToPacket.pack(arr);
        String cmd = "RFDWDT!";
        cmd = CMDPkg.SetCMDAndArg(cmd, str);
        iRet = writeBle(cmd);
        log("writeTag:  iRet:" + iRet);
        if (iRet == 0) {
            return forSetResultReturnInts(36);
        }
        log("writeTagByTid:" + iRet + "   lenWrite == " + lenWrite);
        return iRet;
    }

    public int startRead() {
        //离线传输 不允许盘点
        if (isOfflineTrans()) {
            // No inventory while offline transfer is active; the stored offline error code is
            // returned before any state is cleared.
            return errorOffline;
        }
        // The cache is cleared before starting, so results from an earlier inventory are not mixed
        // in.
        CacheData.clearMap();
        clearData();
        int ret = -1;
        if (isReaderInit()) {
            mRssiLimit = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_RSSI, 0);
            String cmd = "RFDSTARTIVT!";
            String strMsg = "";
            cmd = CMDPkg.SetCMD(cmd, strMsg);
            ret = writeBle(cmd);
            if (ret == 0) {
                ret = forSetResultReturnInts(3);
                if (ret == 0) {
                    // This is set only after the reader has acknowledged the start, not merely
                    // after the command was sent.
                    inventorying = true;

                    if (getCurrentInvMode() == InventorySceneMode.BATTERY_LIFE) {
                        if (!DevType.isShortModule(Reader.mReaderType)) {
                            ProtocolConfig.getInstance().setInventoryIngChangeConfig(map, true);
                            // The pending message is removed first, so only one delayed 5000
                            // message is queued even if startRead is called again.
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
     * Unlike startRead, this leaves CacheData and the inventorying flag untouched.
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
     * A field set to -100 is left out of the command entirely. Each included field is sent as the
     * hex of its key name followed by its value, in the order below. If nothing is included, 255
     * is returned and nothing is sent.
     */
    public int setInventoryParameter(RfidParameter parameter) {
        int iRet = -1;

        if (!isReaderInit()) return iRet;
        // -1 marks a field as not sent, so the caching step skips it. A caller value of -1 is
        // still sent but is not cached.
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
            // The value is narrowed to a byte for the local copy only; the command uses the
            // original parameter.Target.
            Target = (byte) parameter.Target;
            stringBuilder.append(ByteUtils.stringToHex(F_Target) + toHex2Len(parameter.Target));
            logSting.append(F_Target + parameter.Target + ",");
        }
        if (parameter.Range != -100) {
            RSSI = parameter.Range;
            int range = URssiUtils.converRssiToRange(RSSI);
            // The converted range is appended with its decimal string, not toHex2Len. The caller's
            // original Range value is what gets cached.
            stringBuilder.append(ByteUtils.stringToHex(F_Range) + range);
            logSting.append(F_Range + parameter.Range + ",");
        }
        // The password is sent only when it is exactly 8 characters and not "00000000"; otherwise
        // the reader keeps its current password.
        if (!TextUtils.isEmpty(parameter.Password) && !parameter.Password.equals("00000000") && parameter.Password.length() == 8) {
            Password = parameter.Password;
            stringBuilder.append(ByteUtils.stringToHex(F_Password) + parameter.Password);
            logSting.append(F_Password + parameter.Password + ",");
        }

        String hexSend = stringBuilder.toString();
        logError("setInventoryParameter:  logSting: " + logSting.toString());
        if (!TextUtils.isEmpty(hexSend)) {
            String cmd = "RFDPAR!";
            cmd = CMDPkg.SetCMDAndArg(cmd, hexSend);
            iRet = writeBle(cmd);
            if (iRet == 0) {
                iRet = forSetResultReturnInts(9);
            }
            // Preferences are updated only after the reader confirms with 0, so the cached values
            // never get ahead of the device.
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
     * Always sends all four timing fields with no -100 skipping, and writes nothing to
     * preferences.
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
     * Returns null if the reader is not initialised, the send fails, or the reply is empty. Keys
     * that are absent or unmatched keep RfidParameter's defaults, and Range and TxoffTime are not
     * read back.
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
                    // Each entry is matched with contains in this if/else order and only the first
                    // match is used. Reordering the branches matters if one key name occurs inside
                    // another.
                    for (int i = 0; i < arrSplit.length; i++) {
                        String slStr = arrSplit[i];
                        if (slStr.contains(F_IvtType)) {
                            // A non-numeric value makes parseInt throw NumberFormatException,
                            // which is not caught here.
                            rfidParameter.IvtType = Integer.parseInt(slStr.replace(F_IvtType, ""));
                        } else if (slStr.contains(F_Memory)) {
                            // Narrowed to a byte, so values above 127 come back negative, e.g. 200
                            // becomes -56.
                            rfidParameter.Memory = (byte) Integer.parseInt(slStr.replace(F_Memory, ""));
                        } else if (slStr.contains(F_Session)) {
                            rfidParameter.Session = Integer.parseInt(slStr.replace(F_Session, ""));
                            // Replies of 251 to 255 are reported as session 1.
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


}
