package com.obrovik.usdk.io.rfid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.obrovik.usdk.bean.RfidParameter;
import com.obrovik.usdk.bean.TagResult;
import com.obrovik.usdk.bean.enums.InventorySceneMode;
import com.obrovik.usdk.bean.enums.QueryMemBank;
import com.obrovik.usdk.bean.enums.SESSION;
import com.obrovik.usdk.io.listener.DataResListener;
import com.obrovik.usdk.io.listener.ProcessorListener;
import com.obrovik.usdk.io.packet.ByteUtils;
import com.obrovik.usdk.io.packet.CMDPkg;
import com.obrovik.usdk.io.packet.DecryUtils;
import com.obrovik.usdk.io.packet.SendToPacket;
import com.obrovik.usdk.io.trans.TransManager;
import com.obrovik.usdk.rfid.aidl.RfidDate;
import com.obrovik.usdk.util.ConvertUtils;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.SPKey;
import com.obrovik.usdk.util.SharedPreferencesUtils;
import com.obrovik.usdk.util.UBXLog;

/**
 * Builds the reader's text commands, sends them through TransManager, and reads each reply with
 * forSetResultReturnInts or forGetResultReturnStrings, each called with its own per-command
 * number. Every public call returns a failure value unless isReaderInit() holds.
 */
public class ProtocolReaderManager implements DataResListener, ProcessorListener {


    private Context mContext;
    private final String TAG = ProtocolReaderManager.class.getSimpleName();

    private int mReaderType;
    private int bytes;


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

                // Data must be whole 16-bit words of four hex characters each, e.g. "12345678" is
                // 2 words. Any remainder rejects the call with 0xFF before anything is sent.
                int lenWrite = lenData / 4;
                if ((lenData % 4) != 0) {
                    iRet = 0xFF;
                    log("writeTagExt:  " + iRet + "    lenData == " + lenData);
                    return iRet;
                }

                byte[] MaskAdr = null;
                byte MaskLen = 0;
                byte MaskFlag = 0;
                int maskAddress = 0x20;
                byte[] Errorcode = new byte[1];

                // Only EPCs longer than 60 hex characters take the mask path. It sends EPC length
                // 0xFF with an empty EPC value and matches the tag on its first 60 characters
                // instead.
                if (!TextUtils.isEmpty(epc) && epc.length() > 60) {
                    // 60 hex characters are 30 bytes, 15 words, 240 mask bits.
                    String epcMask = epc.substring(0, 60);

                    MaskAdr = new byte[2];
                    // Big-endian split into two bytes, e.g. 0x20 gives {0x00, 0x20}. Only the low
                    // 16 bits survive.
                    MaskAdr[0] = (byte) (maskAddress >> 8);
                    MaskAdr[1] = (byte) (maskAddress >> 0);

                    MaskFlag = 0x01;
                    // Only the low 8 bits of the word count are kept, so 256 words become 0.
                    byte WNum = (byte) (lenWrite & 0xff);//写入字数
                    byte[] WordPtr = new byte[2];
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
                    // The packed fields are positional: their order and count are what the reader
                    // parses, empty strings included.
                    String data = SendToPacket.pack(strs);
                    String sendData = CMDPkg.SetCMDAndArg("RFDEWD!", data);
                    iRet = writeBle(sendData);
                    log("writeTagExt:  iRet:" + iRet);
                    // A reply is awaited only after a successful send. Otherwise writeBle's code
                    // is returned: -101 when not connected, -102 when the write fails.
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
                    // Word count of the EPC, e.g. 24 hex characters are 12 bytes, which is 6
                    // words. A null conversion gives 0.
                    byte EPCWordLen = (byte) (byEpc == null ? 0 : byEpc.length / 2);
                    String epcMask = "";


                    // Short path: mask flag 0 with an empty address, length 0 and empty mask data,
                    // so the tag is selected by its full EPC value.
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



    public TagResult readTag(String epc, int btMemBank, int btWordAdd, int btWordCnt, String strPassword) {
        TagResult tagResult = new TagResult();
        log("readTag：  btMemBank:" + btMemBank + ", btWordAdd:" + btWordAdd + ", epc:" + epc + ", btWordCnt:" + btWordCnt);
        if (isReaderInit()) {
            // The word address goes out as a single two-digit field, so addresses above 0xFF are
            // refused with code 0xFF rather than widening the field.
            if (btWordAdd > 0xff) {
                tagResult.setCode(0xff);
                return tagResult;
            }

            int ret = -1;
            // This command uses mask address 0x08, while readTagExt and writeTagExt use 0x20.
            int maskAddress = 0x08;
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
     * Only 0..255 give exactly two digits; wider values grow, e.g. 0x1FF gives "1FF". A byte
     * argument is sign-extended to int first, so (byte) 200 formats as "FFFFFFC8".
     */
    private String toHex2Len(int vl) {
        String format = String.format("%02X", vl);
        return format;
    }

    private String toHex4Len(int vl) {
        String format = String.format("%04X", vl);
        return format;
    }

    private String toHex8Len(int vl) {
        String format = String.format("%08X", vl);
        return format;
    }

    /**
     * Returns 0 once the bytes are handed to TransManager, -101 when there is no connection
     * (nothing is sent), and -102 when the write is refused. The argument must be a hex string.
     */
    private int writeBle(String arg) {
        if (!TransManager.getInstance().isConnect()) {
            return -101;
        }
        DecryUtils.setClearFiled();
        byte[] bytes = ByteUtils.hexStr2Bytes(arg);
        boolean write = TransManager.getInstance().writeDataImmediately(bytes);

        int c = write ? 0 : -102;
        if (c != 0) {
            LogUtils.e(TAG, "writeBle   ret  == " + c);
            UBXLog.print(TAG + "writeBle   ret  == " + c);
        }
        return c;
    }

    public TagResult readTagExt(String epc, int btMemBank, int btWordAdd, int btWordCnt, String strPassword) {
        TagResult tagResult = new TagResult();
        log("readTagExt：  btMemBank:" + btMemBank + ", btWordAdd:" + btWordAdd + ", epc:" + epc + ", btWordCnt:" + btWordCnt);
        if (isReaderInit()) {
            byte[] byEpc;
            byte[] byPwd;
            byte EPCWordLen;
            byEpc = ConvertUtils.hexStringToBytes(epc);
            byPwd = ConvertUtils.hexStringToBytes(strPassword);
            // Computed for both paths but sent only on the short-EPC path.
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
                    // On a failed send the fresh TagResult is returned with its code left unset,
                    // unlike readTag, which stores the send code.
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



    public int setFrequencyRegion(int btRegion, int btStartRegion, int btEndRegion) {
        if (isReaderInit()) {
            log("setFrequencyRegion btRegion:" + btRegion + ", btStartRegion:" + btStartRegion + ", btEndRegion:" + btEndRegion);
            int iRet = -1;
            try {
                // Used only for logging. The command argument is the three values in decimal
                // joined by '-', e.g. "1-0-10".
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
                        // The reply must be exactly three '-' fields of decimal numbers, each
                        // narrowed to a byte. Any other shape, or a parse failure caught below,
                        // returns null.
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


    public int setQueryMode(QueryMemBank mode, int startAddress, int readLen) {
        if (!isReaderInit()) return -1;
        RfidParameter rfidParameter = new RfidParameter();
        // Only the mixed modes send Memory, WordPtr and Length. Memory codes are 0 reserved, 1
        // EPC, 2 TID and 3 user, and getQueryMode must decode the same table.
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
        InventorySceneMode mode1 = getCurrentInvMode();
        // In these two scene modes a mixed inventory has any Session above 3 replaced by S1, and
        // other inventory types get 0xfd. All other scene modes leave Session untouched.
        if (mode1 == InventorySceneMode.BALANCED_PERFORMANCE || mode1 == InventorySceneMode.FASTEST_READ) {
            if (rfidParameter.IvtType == 0x01) {
                if (rfidParameter.Session > 3) {
                    rfidParameter.Session = SESSION.S1;
                }
            } else {
                rfidParameter.Session = 0xfd;
            }
        }
        int ret = setInventoryParameter(rfidParameter);
        // Settings are persisted only after the reader accepts them. The mode is stored by
        // ordinal, so reordering QueryMemBank constants changes what stored values mean.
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
     * Returns EPC when parameters can't be read, and null for an unknown IvtType or Memory.
     * setStartAddress and setReadLength change the shared enum constant, so every holder of it
     * sees the new values.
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
     * Every outcome here yields 113: each listed model, an empty reply, or any unmatched reply.
     * The reply is expected as "name,model", and mReaderType is updated only after a successful
     * send.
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

}
