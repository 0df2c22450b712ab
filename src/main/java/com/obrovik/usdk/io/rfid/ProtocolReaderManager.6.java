package com.obrovik.usdk.io.rfid;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.obrovik.usdk.bean.AuthRes;
import com.obrovik.usdk.bean.FBInfo;
import com.obrovik.usdk.bean.RfidParameter;
import com.obrovik.usdk.bean.Tag6C;
import com.obrovik.usdk.bean.TagResult;
import com.obrovik.usdk.bean.WorkRegion;
import com.obrovik.usdk.bean.enums.CountryCode;
import com.obrovik.usdk.io.listener.DataResListener;
import com.obrovik.usdk.io.listener.ProcessorListener;
import com.obrovik.usdk.io.packet.CMDPkg;
import com.obrovik.usdk.io.packet.SendToPacket;
import com.obrovik.usdk.rfid.util.FBCalculationUtils;
import com.obrovik.usdk.util.ConvertUtils;
import com.obrovik.usdk.util.SPKey;
import com.obrovik.usdk.util.SharedPreferencesUtils;
import com.obrovik.usdk.util.URssiUtils;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Each command follows the same sequence: check initialization, pack the arguments, write the
 * command, then wait for the result identified by a number. Most int methods return -1 when not
 * initialized, 255 for rejected input, otherwise the write or result code.
 */
public class ProtocolReaderManager implements DataResListener, ProcessorListener {

    private Context mContext;
    private int errorOffline;
    private Handler mHandler;

    /**
     * 通过tid ：03040001 + 密码（8，没有密码时填 00000000	)+ 写入长度 + 数据
     * 写 EPC 区，在 EPC 区写入新的 EPC 数值
     * @param TIDStr
     * @param password
     * @param writeData
     * @return
     */
    public int writeTagEpcByTid(String TIDStr,String password, String writeData) {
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
        // writeData must be whole 16-bit words (4 hex chars each). 24 chars passes, while 22
        // returns 255 before anything is sent.
        cnt = writeData.length() % 4;
        if (cnt != 0)
        {
            iRet = 255;
            log("writeTagEpcByTid:  " + iRet +"    lenData == "+writeData.length());
            return iRet;
        }

        // The PC word is computed from writeData and put in front of it, so the tag receives PC
        // followed by EPC.
        String pcValue = ConvertUtils.getPC(writeData);    //pc is auto calculated

        String writeDataAct = pcValue + writeData;
        pw = password;
        byte[] pwbyte = ConvertUtils.hexStringToBytes(pw);
        String fnc2 = toHex2Len(1);
        String fnc3 = toHex2Len(1);
        String[] choose = new String[]{TIDStr,fnc2,fnc3,pw,writeDataAct};
        String arg = SendToPacket.pack(choose);
        String cmdRes = CMDPkg.SetCMDAndArg("RFDWDT!", arg);
        // A non-zero write result is returned unchanged. Only after a successful write does the
        // method wait for the device's reply.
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
            // The first hex byte is a length. Data runs from character 2 up to decimalLen*2, an
            // index counted from the start of resSplit, so the prefix is part of that count:
            // "0A..." gives substring(2, 20), 18 characters. A length larger than the text present
            // makes substring throw, and nothing here catches it.
            int decimalLen = Integer.parseInt(resSplit.substring(0, 2), 16);
            String data = resSplit.substring(2, decimalLen * 2);
            int rssi = Integer.parseInt(data.substring(0, 2), 16);
            // Data layout is one RSSI byte, then three bytes that are skipped, then the EPC from
            // character 8 to the end. memId is always empty.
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
            // Layout here is RSSI (chars 0-2), a 2-byte field that is read but not stored (2-6), a
            // 4-byte frequency (6-14), a 2-byte phase (14-18), then the EPC.
            String tag_id = data.substring(2, 6);
            String tag_freq = data.substring(6, 14);
            String tag_phase = data.substring(14, 18);
            epcId = data.substring(18);
            Tag6C tag6C = new Tag6C();
            tag6C.epcId = epcId;
            tag6C.memId = memId;
            tag6C.rssi = URssiUtils.converDbm(rssi);
            // Eight hex digits are parsed as a signed int; "000DCE90" gives 904848. Values above
            // 7FFFFFFF throw NumberFormatException.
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
            // The same layout as FindEPC applies. The value from character 8 onward is stored in
            // epcId.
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
        // Both values are scaled by 4 before encoding, so startAdd 2 is sent as 8.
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

            // Six random bytes give 48 bits, which matches MsgLen = 48.
            Random random = new SecureRandom();
            for (int i = 0; i < 6; i++) {
                MsgData[i] = (byte) (random.nextInt(0xff - 0x00 + 1) + 0x00);
            }
            // The first random byte keeps only its low two bits and then gets bit 2 set, so it
            // always lies in 0x04..0x07; for example 0xAB & 0x03 = 0x03, and 0x03 | 0x04 = 0x07.
            MsgData[0] = (byte) (MsgData[0] & 0x03);
            MsgData[0] |= 0x04;
            // The hex of the exact six bytes sent is handed back as the random value, so the
            // caller can pair it with the tag's response.
            String randomStr = ConvertUtils.bytesToHexString(MsgData, 0,6);

            // The password must be exactly 8 characters or the call returns 255. epc is not
            // checked and is packed as given.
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
                        // Only the text after the last "OK" counts. Its first two characters are
                        // dropped and the rest becomes the response, so "...OK05ABCD" gives
                        // "ABCD". Three or fewer characters after "OK" leave the result at code
                        // -1.
                        String slStr = valueStr.substring(valueStr.lastIndexOf("OK") + 2);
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
            // AntCheck is appended to the command text as a decimal number.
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
        int iRet = -1;
        if(!isReaderInit()){
            return iRet;
        }
        // Only the low 8 bits of cfgInt are kept. Values 128-255 become negative as a byte before
        // being encoded.
        byte cfgNo =  (byte) (cfgInt & 0xFF);
        byte[] pw = ConvertUtils.hexStringToBytes(cfgData);
        String fn0 = toHex2Len(opt);
        String fn1 = toHex2Len(cfgNo);
        // cfgData is sent as the caller gave it. Its format depends on cfgNo.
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
        // The offline check comes before the init check, so an offline reader returns errorOffline
        // even when uninitialized.
        if(isOfflineTrans()){
            return errorOffline;
        }
        int iRet = -1;
        if(!isReaderInit()){
            return iRet;
        }
        byte byteSceId = (byte) (target & 0xFF);
        // The full target is encoded here, not the masked byte.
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
                // Only a failed result triggers the single retry. A failed first write returns at
                // once without retrying.
                iRet = writeBle(cmdRes);
                if(iRet == 0){
                    iRet = forSetResultReturnInts(65);
                }
            }
            log("stopSceneMode()   iRet:  " + iRet);
            if(iRet == 0){
                // After a confirmed stop, an empty message with what = 0 is posted 100 ms later,
                // so mHandler must be set by then.
                mHandler.sendEmptyMessageDelayed(0,100L);
            }
            return iRet;
        }
        return iRet;
    }

    public int setInventoryWithTarget(int target) {
        int iRet = -1;
        if(!isReaderInit()){
            return iRet;
        }
        RfidParameter parameter = new RfidParameter();
        parameter.Target = target;
        // Only Target is set, and other fields keep the RfidParameter defaults. The value is
        // persisted only after the device accepts it.
        iRet = setInventoryParameter(parameter);
        if(iRet != 0){
            logError("setInventoryWithTarget:  " + iRet +"   "+target);
        }else{
            // 存储 数据
            SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_TARGET,target);
        }
        return iRet;
    }

    public int getInventoryWithTarget(){
        int iRet = -1;
        if(!isReaderInit()){
            return iRet;
        }
        RfidParameter rfidParameter = getInventoryParameter();
        // Only targets 0 through 2 are valid. A null parameter, the -100 marker, or any other
        // value gives -2, and an uninitialized reader gives -1.
        if(rfidParameter == null || rfidParameter.Target == -100 || rfidParameter.Target <0 || rfidParameter.Target>2){
            return -2;
        }
        return rfidParameter.Target;
    }

    public int setInventoryWithPassword(String password) {
        int iRet = -1;
        if(!isReaderInit()){
            return iRet;
        }
        RfidParameter parameter = new RfidParameter();
        parameter.Password = password;
        // The password is persisted only after the device accepts it.
        iRet = setInventoryParameter(parameter);
        if(iRet != 0){
            logError("setScanInterval:  " + iRet +"   "+password);
        }else{
            //存储 数据
            SharedPreferencesUtils.putString(mContext, SPKey.GRIP_Password,password);
        }
        return iRet;
    }

    public String getInventoryWithPassword(){
        // "00000000" is returned when the reader is not initialized, no parameter is read, or the
        // stored password is empty.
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
            // Any exception returns iRet as it stood: -1 before the write, or the write's code
            // after it.
            e.printStackTrace();
            return iRet;
        }
        return iRet;
    }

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
                    // The reply is expected as "bandN,MaxFreN,MinFreN". The labels are stripped
                    // before parsing, so "band3,MaxFre6,MinFre0" gives 3, 6 and 0. With a field
                    // count other than three, an unfilled WorkRegion is still returned.
                    String[] freArr = resSplit.split(",");
                    workRegion = new WorkRegion();
                    if (freArr != null && freArr.length == 3) {
                        int bandInt = Integer.parseInt(freArr[0].replace("band", ""));
                        workRegion.setBand(bandInt);
                        workRegion.setMaxfre(Integer.parseInt(freArr[1].replace("MaxFre", "")));
                        workRegion.setMinfre(Integer.parseInt(freArr[2].replace("MinFre", "")));

                        // The minimum and maximum frequency come from the band number, not from
                        // the reply. Without an FBInfo they stay unset.
                        FBInfo fbInfo = FBCalculationUtils.getfb(bandInt);
                        if (fbInfo != null) {
                            workRegion.setMinFreq(fbInfo.minFreq);
                            double d = FBCalculationUtils.formatDouble2(fbInfo.maxFreq);
                            workRegion.setMaxFreq(d);
                        }
                    }
                }
                if (mContext != null && workRegion != null) {
                    String cnty_s = SharedPreferencesUtils.getString(mContext,SPKey.KEY_CNTY,"");
                    int band_b = SharedPreferencesUtils.getInt(mContext,SPKey.KEY_BAND,0);
                    int maxPower = SharedPreferencesUtils.getInt(mContext,SPKey.KEY_MAX_POWER, -1);
                    // The saved country applies only when the saved band equals the reported band.
                    // A missing saved band defaults to 0, which still matches a reported band 0.
                    if(band_b == workRegion.getBand()){
                        workRegion.setRegion(cnty_s);
                        CountryCode code = CountryCode.fromCode(cnty_s);
                        workRegion.setCountryCode(code);

                    }else{
                        workRegion.setRegion("");
                        workRegion.setCountryCode(null);
                    }
                    // Max power always comes from preferences, and is -1 when nothing is saved.
                    workRegion.setMaxPower(maxPower);
                } else {
                    log("getWorkRegion()    mContext == null  ");
                }
            }
        } catch (Exception e) {
            // A parse failure returns whatever WorkRegion was built so far, which may be partly
            // filled.
            e.printStackTrace();
            return workRegion;
        }
        return workRegion;
    }

}
