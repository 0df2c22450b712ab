package com.obrovik.usdk.io.rfid;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import com.obrovik.usdk.bean.FBInfo;
import com.obrovik.usdk.bean.ParterInfo;
import com.obrovik.usdk.bean.RegionInfo;
import com.obrovik.usdk.bean.RfidParameter;
import com.obrovik.usdk.bean.TagResult;
import com.obrovik.usdk.bean.enums.InventorySceneMode;
import com.obrovik.usdk.impl.config.ProtocolConfig;
import com.obrovik.usdk.io.listener.DataResListener;
import com.obrovik.usdk.io.listener.ProcessorListener;
import com.obrovik.usdk.io.packet.CMDPkg;
import com.obrovik.usdk.io.packet.EnumType;
import com.obrovik.usdk.io.packet.SendToPacket;
import com.obrovik.usdk.io.queue.CacheData;
import com.obrovik.usdk.io.trans.TransManager;
import com.obrovik.usdk.parameters.DefParameterProt;
import com.obrovik.usdk.rfid.util.FBCalculationUtils;
import com.obrovik.usdk.util.ConvertUtils;
import com.obrovik.usdk.util.SPKey;
import com.obrovik.usdk.util.SharedPreferencesUtils;
import com.obrovik.usdk.util.URssiUtils;

/**
 * Issues text commands to the reader over writeBle and returns int status codes: -1 when the
 * reader is not initialised, 0xFF for rejected arguments, 0 on success. Settings that succeed are
 * mirrored into SharedPreferences.
 */
public class ProtocolReaderManager implements DataResListener, ProcessorListener {
    private Context mContext;


    private String mfirmareString;
    private int mPowerInt;
    private int mReaderType;
    private int mPowerLimit;

    private int minQvalue;
    private int maxQvalue;

    private int LBTforJPValue;
    private boolean DYNProfEspecSwitch;
    private int DYNProfEspecVal;

    private boolean isTestFlag = false;


    /**
     * Set module frequency zone by band.
     */
    public int SetWorkRegion(int band) {
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        }
        FBInfo fbInfo = FBCalculationUtils.getfb(band);
        // A band unknown to FBCalculationUtils, or one whose table entry has a negative maximum,
        // is rejected with 0xFF before anything is sent.
        if (fbInfo == null || fbInfo.maxfre < 0) {
           iRet = 0xFF;
        } else {

            int MinFre = fbInfo.minfre;
            int MaxFre = fbInfo.maxfre;
            // Band and both frequency bounds are cut to their low 8 bits, so 300 would be sent as
            // 44. The maximum is passed before the minimum.
            iRet = SetWorkRegion((byte) 0, (byte) band, (byte) MaxFre, (byte) MinFre);
        }

        return iRet;
    }

    public int SetWorkRegion(String CNTY) {
        log("SetWorkRegion():   CNTY == " + CNTY);

        int iRet = -1;
        if (!isReaderInit()) {
            log("SetWorkRegion(String):   iRet == " + iRet);
            return iRet;
        }
        // The country code must be a key of the frequency band map. An empty or null code is
        // rejected the same way as an unknown one.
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
                    // This check uses the rounded floating maxFreq, while the band overload checks
                    // the integer maxfre. A band can pass one check and fail the other.
                    if (FBCalculationUtils.formatDouble2(fbInfo.maxFreq) <= 0) {
                        iRet = 0xFF;
                    } else {

                        int MinFre = fbInfo.minfre;
                        int MaxFre = fbInfo.maxfre;
                        iRet = SetWorkRegion((byte) 0, (byte) band, (byte) MaxFre, (byte) MinFre);
                        // mPowerLimit and the stored country, band and power are updated only when
                        // the module accepted the region. A failed call leaves the previous values
                        // in place.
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
        // Builds a snapshot from cached fields. No command is sent to the module.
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
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        }
        // Checked after initialisation, so a null mode on an uninitialised reader returns -1, not
        // 0xFF.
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

        if (isReaderInit()) {
            return getCurrentInvMode();
        }
        // Not initialised gives BATTERY_LIFE, the same value as the stored default, so the two
        // cases look alike.
        return InventorySceneMode.BATTERY_LIFE;
    }

    /**
     * Obtain the stored inventory scene mode
     */
    public InventorySceneMode getCurrentInvMode() {

        // Reads the stored mode without querying the module and without checking initialisation.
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
        int ret = -1;
        if (isReaderInit()) {
            // Accepts 0 to 15 inclusive. The Q value is stored only when the module returned 0.
            if (QvalueStart < 0 || QvalueStart > 15) {
                ret = 0xFF;
            } else {
                RfidParameter rfidParameter = new RfidParameter();
                rfidParameter.QValue = QvalueStart;

                ret = setInventoryParameter(rfidParameter);
            }
        }
        // When the reader is not initialised, ret is still -1 here and is logged as a failure.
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
            // Returns -1 both when the reader is not initialised and when no parameters could be
            // read.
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
            // Returns the cached value. Nothing is read from the module.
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
            // Field order is EPC word length, EPC, memory bank, start word, word count, password.
            // The numeric fields go through toHex2Len.
            String[] parts = {toHex2Len(length), epc, toHex2Len(Mem), toHex2Len(btWordAdd), toHex2Len(Num), password};
            String packed = SendToPacket.pack(parts);
            String cmd = CMDPkg.SetCMDAndArg("RFDBKE!", packed);
            iRet = writeBle(cmd);
            log("eraseTag:  iRet:" + iRet);
            if (iRet == 0) {
                // A successful write still depends on the module's reply, which is read under key
                // 68.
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
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        } else {
            // Only these reader types accept the extended mode. For any other type the switch is
            // left unchanged and 0xFF is returned.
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
        // false here also means "not initialised", so the caller cannot tell it apart from a
        // disabled switch.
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
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        } else {

            // The range is checked before the reader type, so a value outside 0 to 5 returns 0xFF
            // on every reader.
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
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        } else {
            // The preferences are overwritten before setSharePreParameter runs. If applying them
            // fails, the stored defaults stay in place anyway.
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
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        } else {
            // The module receives a range value, but the raw RSSI is what gets stored, and only on
            // success.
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
        // Works without an initialised reader and returns 0 when nothing has been stored.
        return SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_RSSI, 0);

    }


    public int getElectricQuantity() {
        int ret = -1;
        if (isReaderInit()) {
            String cmd = CMDPkg.GetCMD("BATQPW?");
            ret = writeBle(cmd);
            if (ret == 0) {
                // A successful write is followed by reading the reply under key 101. The method
                // returns that value, or the write error.
                ret = forGetResultReturnInts(101);
            }
        }
        log("getElectricQuantity:  ret:" + ret);
        return ret;
    }

    public int setCmdResult(String cmdData, final int keyType) {
        int ret = -1;
        if (isReaderInit()) {
            String cmdStr = CMDPkg.GetCMD(cmdData);
            ret = writeBle(cmdStr);
            if (ret == 0) {
                // keyType selects which reply is awaited. It must match the one the module answers
                // this command with.
                ret = forSetResultReturnInts(keyType);
            }

        }

        log("setCmdResult()   ret: " + ret);
        return ret;
    }

    public String getCmdResult(String cmdData, final int keyType) {
        String result = null;
        if (isReaderInit()) {
            String cmdStr = CMDPkg.GetCMD(cmdData);
            if (writeBle(cmdStr) == 0) {
                TagResult tagResult = forGetResultReturnStrings(keyType);
                // null means the reader is not initialised or the write failed. An empty reply may
                // still come back as data.
                result = tagResult.data;
            }

        }

        log("getCmdResult()  result: " + result);
        return result;

    }

    public String TestSendCmdResult(String cmdData) {
        // isTestFlag is true only while this call runs and is cleared on every path before
        // returning.
        isTestFlag = true;
        String result = null;
        if (isReaderInit()) {
            String cmdStr = CMDPkg.GetCMD(cmdData);
            if (writeBle(cmdStr) == 0) {

                // wait up to 500 ms for the raw response
                long startm = System.currentTimeMillis();
                // Polls every 20 ms for at most 500 ms, about 25 checks. The result stays null if
                // nothing arrives in time.
                while (true) {
                    if (System.currentTimeMillis() - startm >= 500) {
                        break;
                    }
                    SystemClock.sleep(20);
                    if (CacheData.isContains(1000000)) {
                        // The entry under key 1000000 is removed right after it is read, so a
                        // later test call cannot pick up this response.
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

    public String getCmdResultDataUpgrades(String cmdData, String fileData, final int keyType) {
        String result = null;
        if (isReaderInit()) {
            String cmdStr = CMDPkg.GetCMDUpgrades(cmdData, fileData);
            int ret = writeBle(cmdStr);

            log("getCmdResultData()  writeBle : " + ret + "   " + cmdStr);
            if (ret == 0) {
                // Waits with an explicit 5000 ms limit, unlike the other getters, which use the
                // default wait.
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
        int ret = -1;
        if (isReaderInit()) {
            String cmd = CMDPkg.GetCMD("BATCGS?");
            ret = writeBle(cmd);
            if (ret == 0) {
                // The reply under key 104 is returned directly, so the log line below runs only on
                // failure.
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
        int ret = -1;
        if (isReaderInit()) {
            String cmd = CMDPkg.GetCMD("BATINF?");
            ret = writeBle(cmd);
            if (ret == 0) {
                // The reply under key 105 is returned directly. Only the failure path is logged.
                return ret = forGetResultReturnInts(105);
            }

        }
        log("getBatInfo:  ret:" + ret);
        return ret;
    }

    public int answerOfflineDataTrans() {

        int ret = -1;
        if (isReaderInit()) {

            // Sent with TO_FLAG_NONE and no reply is awaited. The return value is the outcome of
            // the last of up to three writes.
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

    public int setSerialRFIDEnable(final int enable) {
        int ret = -1;
        if (isReaderInit()) {
            String cmd = CMDPkg.GetCMD("RFDENA!" + enable);
            ret = writeBle(cmd);
            if (ret == 0) {
                // The enable value is appended to the command text as a decimal number.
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
        int ret = -1;
        if (isReaderInit()) {
            String cmd = CMDPkg.GetCMD("SNOGET?");
            ret = writeBle(cmd);
            if (ret == 0) {
                TagResult tagResult = forGetResultReturnStrings(215);
                // Failure returns an empty string, not null, unlike getCmdResult.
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
        // No initialisation check, so this can run before isReaderInit is true. An empty string
        // means the write or the reply failed.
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
        int ret = -1;
        if (isReaderInit()) {
            // No command is sent. The address comes from the transport's current device.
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
        int ret = -1;
        if (isReaderInit()) {
            String cmd = CMDPkg.GetCMD("PWROFF!1");
            ret = writeBle(cmd);
            if (ret == 0) {
                // Returns the module's reply under key 219. Writing the command alone does not
                // count as success.
                return ret = forSetResultReturnInts(219);
            }

        }
        log("getVersionRFID:  ret:" + ret);
        return ret;
    }

    public int modeResetFactory() {
        int ret = -1;
        if (isReaderInit()) {
            String cmd = CMDPkg.GetCMD("SYSRET!1");
            ret = writeBle(cmd);
            if (ret == 0) {
                // Returns the module's reply under key 223.
                return ret = forSetResultReturnInts(223);
            }

        }
        log("getVersionRFID:  ret:" + ret);
        return ret;
    }

}
