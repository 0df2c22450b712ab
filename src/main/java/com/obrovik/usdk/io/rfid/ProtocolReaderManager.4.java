package com.obrovik.usdk.io.rfid;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import com.obrovik.usdk.bean.CustomRegionBean;
import com.obrovik.usdk.bean.RfidParameter;
import com.obrovik.usdk.bean.TagResult;
import com.obrovik.usdk.io.listener.DataResListener;
import com.obrovik.usdk.io.listener.ProcessorListener;
import com.obrovik.usdk.io.packet.CMDPkg;
import com.obrovik.usdk.io.packet.SendToPacket;
import com.obrovik.usdk.io.queue.CacheData;
import com.obrovik.usdk.rfid.util.HardwareTool;
import com.obrovik.usdk.util.ConvertUtils;
import com.obrovik.usdk.util.DevType;
import com.obrovik.usdk.util.SPKey;
import com.obrovik.usdk.util.SharedPreferencesUtils;

import java.util.Arrays;

/**
 * Every command follows the same pattern. It is written with writeBle, then the reply is polled
 * from CacheData under a per-command int key. Returns: 0 success, -1 reader not initialised, no
 * reply or timeout, 255 invalid argument or exception, non-zero writeBle results passed through.
 */
public class ProtocolReaderManager implements DataResListener, ProcessorListener {
    private final String TAG = ProtocolReaderManager.class.getSimpleName();

    private long mEndTime700;
    private Context mContext;
    private int ERROR_12;
    private int mReaderType;

    public int setCustomRegion(int flags, int band, int FreSpace, int FreNum, int StartFre) {
        if (isReaderInit()) {
            Log.i(TAG, "setCustomRegion flags:" + flags + "  band:" + band + " FreSpace:" + FreSpace + "  FreNum:" + FreNum + "  StartFre:" + StartFre );
            try {
                String[] parts;
                // Start and spacing must be positive and the channel count must be 1 to 60.
                // Anything else gives -2 without sending.
                if (StartFre > 0 && FreNum > 0 && FreSpace > 0 && FreNum <= 60) {
                    // A spacing of 1 with a single channel is sent unchanged. Any other spacing
                    // must be a multiple of 125 and goes out in units of 125, e.g. 500 is sent as
                    // 4. getCustomRegion reverses this.
                    if (FreSpace == 1 && FreNum == 1) {
                    } else {
                        if (FreSpace % 125 != 0) {
                            Log.i(TAG, "setCustomRegion The parameter needs to be an integer multiple of 125");
                            return 255;
                        }
                        FreSpace /= 125;
                    }

                    // The fields are packed in this exact order: flags, band, spacing, count,
                    // start.
                    parts = new String[]{toHex2Len(flags), toHex2Len(band), toHex2Len(FreSpace), toHex2Len(FreNum), toHex8Len(StartFre)};
                    String packed = SendToPacket.pack(parts);
                    String cmdRes = CMDPkg.SetCMDAndArg("RFDCRG!", packed);
                    int iRet = writeBle(cmdRes);
                    log("setCustomRegion:     " + band + "  " + StartFre + "   " + FreSpace + "   " + FreNum + "    iRet:" + iRet);
                    // A failed write is returned at once, without waiting for a reply.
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
                        // The reply must be exactly three hex fields, spacing, count and start.
                        // Any other shape, or a parse error caught below, leaves custom null and
                        // the method returns null.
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
                    // Undo the units of 125 applied in setCustomRegion, e.g. 4 becomes 500. The
                    // 1/1 pair is left as is, matching the setter.
                    custom.FreSpace[0] *= 125;
                }
                return custom;
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    public int getProfile() {
        int ret = -1;
        if (isReaderInit()) {
            // -1 if the reader is not initialised or the parameters could not be read. The other
            // inventory getters follow the same rule.
            RfidParameter rfidParameter = getInventoryParameter();
            if(rfidParameter != null){
                ret = rfidParameter.Profile;
            }
        }
        log("getProfile:  ret:" + ret);
        return ret;
    }

    public int setProfile(int param) {
        int ret = -1;
        if (isReaderInit()) {
            // Only Profile is filled in on this fresh parameter object.
            RfidParameter rfidParameter = new RfidParameter();
            rfidParameter.Profile = param;
            ret = setInventoryParameter(rfidParameter);
        }
        if (ret != 0){
            logError("setProfile:  " + ret + "   " + param);
        }else{
            // The value is stored only after the reader accepts it, so the saved preference
            // reflects what was applied.
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_Profile,param);
        }
        return ret;
    }
	
	  /*******************************************************************************
    * 函数名 : getSupportMaxOutputPower
    * 功能描述: 获取模块最大的发射功率
    *******************************************************************************/

    public int getSupportMaxOutputPower() {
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
        int iRet = -1;
        if (isReaderInit()) {
            int maxPower = HardwareTool.getPowerLimit();
            // The bound is HardwareTool.getPowerLimit(), inclusive, not
            // getSupportMaxOutputPower(). Out-of-range values give 255 and nothing is sent.
            if (btOutputPower >= 0 && btOutputPower <= maxPower) {
                String cmdRes = CMDPkg.SetCMD("RFDPWR!", String.valueOf(btOutputPower));
                iRet = writeBle(cmdRes);
                if (iRet == 0) {
                    iRet = forSetResultReturnInts(11);
                }
                if(iRet == 0){
                    // The power is persisted only when the reader replied OK.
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
     * Polls every 20 ms for up to mEndTime700 ms. A reply containing "OK" anywhere gives 0, any
     * other reply goes through errorReturn, and a timeout gives -1. The entry is removed once
     * read, so a stale reply cannot answer the next command.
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
                // The entry is removed before the result is judged, so each reply is consumed
                // exactly once.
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
                    // The value is the text after the last "OK", parsed as decimal, e.g. "OK5"
                    // gives 5. Empty or non-numeric text gives -1.
                    slStr = valueStr.substring(valueStr.lastIndexOf("OK") + 2);
                    valueResult = -1;
                    try {
                        valueResult = Integer.valueOf(slStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return valueResult;
                } else {
                    // A non-OK reply returns ERROR_12 rather than going through errorReturn as the
                    // set path does.
                    return ERROR_12;
                }
            }
        }
        return -1;
    }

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
                    // The error code is recorded, but the loop keeps polling until the timeout.
                    // The entry was already removed, so a non-OK reply usually costs the full
                    // wait, and data is left unset.
                    int errcode = errorReturn(valueStr);
                    tagResult.setCode(errcode);
                }
            }
        }
        return tagResult;
    }

    /**
     * Returns the raw reply text, or "" if nothing arrives within mEndTime700 ms.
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
     * Same as above, with the wait given by the caller in milliseconds.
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

    public int getInventoryWithScanTime() {
        int ret = -1;
        RfidParameter rfidParameter = getInventoryParameter();
        if(rfidParameter != null){
            ret = rfidParameter.ScanTime;
        }
        log("getInventoryWithScanTime    " + ret);
        return ret;
    }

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
                // Session values 251 to 255 are reported as 1.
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

    public int addMask(int mem, int startAdd, int length, String data) {
        if (isReaderInit()) {
            try {
                // Length must be positive and even, otherwise 255 with nothing sent.
                if (length <= 0 || length % 2 != 0) {
                    return 255;
                }
                String[] parts = new String[4];
                // Start and length are scaled by 4 before sending, e.g. start 2 and length 8 are
                // sent as 8 and 32.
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
                // Unlike setCfgMask, an exception here ends in -1, not 255.
                e.printStackTrace();
            }
        }
        return -1;
    }

    public int clearMask() {
        int ret = -1;
        if (isReaderInit()) {
            // The command takes no argument, so it is built with GetCMD. It waits on its own reply
            // key.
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

        int iRet = -1;
        if (isReaderInit()) {
            try {
                // Same length rule and scaling by 4 as addMask.
                if (length <= 0 || length % 2 != 0) {
                    return 255;
                }
                startAdd *= 4;
                length *= 4;

                byte[] MaskData = ByteUtil.hexStringToBytes(dataMask);
                byte opt = 1;
                byte cfgNum = 11;

                // Header of 4 bytes: bank, start high byte, start low byte, bit length. The mask
                // follows. Extra mask bytes beyond datalen stay 0.
                byte[] data = new byte[MaskData.length + 4];

                int len = 0;
                data[len++] = (byte) mem;
                data[len++] = (byte) (startAdd >> 8);
                data[len++] = (byte) (startAdd & 0xFF);
                // The scaled length is cast to one byte, so values of 256 or more wrap, e.g.
                // length 64 becomes 256 and is sent as 0.
                data[len++] = (byte) length;

                // Number of mask bytes copied is length rounded up to whole bytes, e.g. length 6
                // becomes 24 after scaling, so 3 bytes go out. The mask must hold at least that
                // many bytes, or arraycopy throws and the call returns 255.
                byte datalen = (byte) ((length + 7) / 8);
                if (MaskData != null) {
                    System.arraycopy(MaskData, 0, data, len, datalen);
                }
                len += datalen;

                String[] parts = new String[4];
                parts[0] = toHex2Len(opt);
                parts[1] = toHex2Len(cfgNum);
                parts[2] = ByteUtil.bytes2HexString(data);
                // Length field counts the 4 header bytes plus the mask bytes, e.g. 4 + 3 = 7, and
                // is sent after the data, not before it.
                parts[3] = toHex2Len(len);

                String packed = SendToPacket.pack(parts);
                String cmdRes = CMDPkg.SetCMDAndArg("RFDCFP!", packed);
                iRet = writeBle(cmdRes);
                log("writeTag:  iRet:" + iRet);
                if (iRet == 0) {
                    return forSetResultReturnInts(63);
                }
                // Reached only when the write itself failed.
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
        int iRet = -1;
        if (isReaderInit()) {
            try {
                byte opt = 1;
                byte cfgNum = 11;

                // Fixed 4-byte header with no mask bytes, so the length field below is 4. It is
                // sent with the same command and reply key as setCfgMask.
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

    public String readDataByTid(String TIDStr, int Mem, int WordPtr, int Num, String strPassword) {

        String strData = "";

        if (isReaderInit()) {
            // Only pointers up to 0xFF are sent. Larger values return null, unlike the "" returned
            // on other failures.
            if (WordPtr > 0xFF) {
                return null;
            }

            try {

                // The result is discarded. If the conversion throws on a malformed password, the
                // catch leaves the return value as "".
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
                    // On a non-OK reply or timeout, this is whatever data the TagResult was left
                    // with.
                    strData = tagResult.data;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return strData;
    }

}
