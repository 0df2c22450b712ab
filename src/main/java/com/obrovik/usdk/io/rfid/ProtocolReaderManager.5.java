package com.obrovik.usdk.io.rfid;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import com.obrovik.usdk.bean.TagResult;
import com.obrovik.usdk.io.listener.DataResListener;
import com.obrovik.usdk.io.listener.ProcessorListener;
import com.obrovik.usdk.io.packet.ByteUtils;
import com.obrovik.usdk.io.packet.CMDPkg;
import com.obrovik.usdk.io.packet.DecryUtils;
import com.obrovik.usdk.io.packet.SendToPacket;
import com.obrovik.usdk.util.ConvertUtils;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.SPKey;
import com.obrovik.usdk.util.SharedPreferencesUtils;
import java.util.List;

/**
 * Every device call follows one pattern. Fields are turned into hex text, packed, wrapped with a
 * command name, and sent with writeBle. A nonzero writeBle code is returned as is. A zero code
 * means the reply is awaited, and its result is returned instead.
 */
public class ProtocolReaderManager implements DataResListener, ProcessorListener {

    private Context mContext;
    private final String TAG = ProtocolReaderManager.class.getSimpleName();
    private int mRssiLimit = 0;
    private Handler mHandler;
    private int errorOffline;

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
     * Only the text after the last "OK" is parsed. The value is the first byte of the second hex
     * segment, read as a signed byte, so values above 0x7F come back negative.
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

                // If the reply is empty, or has no value that can be parsed, iRet is still 0 from
                // the write, so 0 is returned.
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

                                        // The first segment is only passed through parseInt and
                                        // the result is thrown away. A non-decimal segment just
                                        // logs a stack trace, and the loop goes on to segment 1.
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

    /**
     * Always returns false.
     */
    public boolean isLive() {
        isReaderInit();
        return false;
    }

    /**
     * The range goes into the low byte of a four-byte big-endian field, so 30 is sent as 00 00 00
     * 1E. Only the low 8 bits are kept, so 300 (0x12C) is sent as 0x2C.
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
                // Unlike getFocus, an error reply returns the errorReturn code here. A parsed
                // value is returned unsigned, from 0 to 255, taken from the fourth byte. An OK
                // reply with no usable value returns -48.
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
     * Returns -1 when the reader is not initialised, and 0xFF when the TID is empty or invalid.
     * The TID length must be a whole number of 4-hex-digit words.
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
            // The word count goes in the first field, so a 24-character TID gives 6.
            int tidlen = lenData / 4;
            try {
                // These conversions only act as a check: anything they throw ends in the catch
                // below, which returns 0xFF.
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
     * Uses the same TID rules and error codes as killTagByTid. select and setprotect are each
     * packed as one hex field between the TID and the password.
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
     * When the transport is offline, this returns errorOffline before any other work. The RSSI
     * limit is read again from preferences on every call, with 0 as the default.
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

                // Only a successful write returns the reply result. A failed write, or an
                // exception, still returns 0.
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
     * LED mode 0 is used here. startInventoryLedMix uses mode 1 through the same path.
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
     * Sends one command per EPC. isStart is 1 only on the last packet, and every packet carries
     * the full list size as the total. A null or empty list sends one packet with isStart 1, total
     * 0 and an empty EPC.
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
                    // iRet is overwritten on each pass and the loop does not stop on a failure, so
                    // only the last packet's result is returned.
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

    public int stopInventoryLed() {
        if (isOfflineTrans()) {
            return errorOffline;
        }
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("RFDSTOPLEDIVT!");
            ret = writeBle(cmdRes);
            // A nonzero reply to a write that succeeded gets one more stop command. A failed first
            // write is not sent again.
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

        // Only a confirmed stop posts message 0 to mHandler, after 100 ms, and this needs mHandler
        // to be set. When the reader is not initialised, ret stays -1 and nothing is posted.
        if (ret == 0) {
            mHandler.sendEmptyMessageDelayed(0, 100);
        }

        log("stopInventoryLed:  ret : " + ret);
        return ret;
    }

    public void enableLog(boolean enable) {
        LogUtils.enableLog(enable);
    }

    /**
     * This sends nothing and always returns -1, or errorOffline when the transport is offline.
     */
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

    /**
     * The password conversion has no effect on the result: this always returns -1, or errorOffline
     * when offline.
     */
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
     * Never returns null. When the reader is not initialised, an empty TagResult comes back with
     * no code set. length must be positive and even, and an invalid length or an unparseable
     * password gives code 0xFF.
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

            // The address and length are multiplied by 4. For example, startAdd 3 becomes 12, sent
            // as bytes 00 0C, and length 8 becomes a mask length of 32.
            int startAddress = startAdd * 4;
            byte[] MaskAdr = new byte[2];
            MaskAdr[0] = (byte) (startAddress >> 8);
            MaskAdr[1] = (byte) (startAddress);
            byte MaskMem = (byte) mem;
            // The mask length is cast to a byte, so a length of 64 wraps to 0.
            byte MaskLen = (byte) (length * 4);
            byte[] MaskData = ByteUtil.hexStringToBytes2(datasMask);

            parts = new String[]{toHex2Len(0xff), "00", toHex2Len(Mem), toHex2Len(WordPtr), toHex2Len(Num), Password, toHex2Len(MaskMem), ByteUtil.bytes2HexString(MaskAdr), toHex2Len(MaskLen), datasMask};
            String packed = SendToPacket.pack(parts);
            String cmdRes = CMDPkg.SetCMDAndArg("RFDRDM!", packed);
            iRet = writeBle(cmdRes);
            log("maskReadTag:  iRet:" + iRet);
            if (iRet == 0) {
                // On success, the parsed reply replaces the local TagResult.
                tagResult = forGetResultReturnStrings(0x37);
            } else {
                tagResult.setCode(iRet);
            }
            log("maskReadTag():" + iRet + "   " + Errorcode[0]);
        }
        return tagResult;
    }

    /**
     * Checks length, password and data in the same way as maskReadTag, and returns 0xFF when any
     * check fails.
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
            // The cast through byte turns products above 127 negative before they are packed. For
            // example, length 32 gives 128, which becomes -128.
            int Dtlen = (byte) (length * 4);   //byte1掩码长度
            byte[] MaskData = ByteUtil.hexStringToBytes2(datasMask);

            // The empty third part is kept so the fields after it stay in position.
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
     * A failed write returns -1, not the writeBle code.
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

    /**
     * Sends nothing and always returns -1, whatever on is.
     */
    public int enableRF(boolean on) {
        isReaderInit();
        return -1;
    }

    /**
     * All three strings must be non-empty. writeData must be a whole number of 4-hex-digit words,
     * or 0xFF is returned.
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

            // The PC value from getPC is put in front of the new EPC, and both are written
            // together as the first field.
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
}
