/*
 * Builds the hex-text frames sent to the main board. Each public method picks an operate code and
 * a payload, then delegates to packet, packetFlag or packet02. Those compute length and CRC over
 * the hex payload, fill a ToPacket with fixed header fields, and join the fields in getPacketsCMD.
 * pack is separate: it turns a list of hex parts into a sequence of one-byte-length-prefixed
 * fields.
 */
package com.obrovik.usdk.io.packet;

import android.text.TextUtils;
import android.util.Log;

import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.UBXLog;

/**
 * Description    SendToPacket
 * 主板通信协议封包
 */
public class SendToPacket {
    private static final String TAG = SendToPacket.class.getSimpleName();

    /**
     * 封装命令包
     */
    public static String toCMD(String cmd) {
        // Sends cmd with an empty argument, so the frame data is the fixed prefix followed by the
        // command's bytes as hex.
        return SendToPacket.packet(EnumType.ToOperate.TO_OP_CMD, cmd, "");
    }

    /**
     * 封装带标志位的命令包
     */
    public static String toCMDFlag(String cmd, String flag) {
        // Same frame as toCMD, except the caller's flag replaces the fixed ACK flag.
        return SendToPacket.packetFlag(EnumType.ToOperate.TO_OP_CMD, cmd, "", flag);
    }

    /**
     * 封装带参数的命令包
     */
    public static String toCMDAndArg(String cmd, String arg) {
        // arg is appended verbatim after the hex-encoded command, so it must already be hex text.
        return SendToPacket.packet(EnumType.ToOperate.TO_OP_CMD, cmd, arg);
    }

    /**
     * 封装升级包
     */
    public static String toCMDUpgrades(String operate, String cmd) {
        // The payload goes in packet02's arg slot with an empty cmd, so the frame data is exactly
        // the given string, with no fixed prefix.
        return SendToPacket.packet02(operate, "", cmd);
    }

    private static String getPacketsCMD(ToPacket toPacket) {
        // The concatenation order fixes the wire layout: header fields, then CRC and length, then
        // data. Every field must already be hex text.
        String cmd = toPacket.mark +
                toPacket.version +
                toPacket.uuid +
                toPacket.type +
                toPacket.operate +
                toPacket.flag +
                toPacket.crc +
                toPacket.length +
                toPacket.data;
        return cmd;
    }

    /**
     * Emits, for each part, its byte count as two hex digits followed by its bytes as hex. For
     * example, a part decoding to bytes 0x0A,0x0B becomes "020A0B", and a null or empty part
     * becomes just "00". Any part over 255 bytes throws IllegalArgumentException, and nothing is
     * returned for the whole array.
     */
    public static String pack(String[] args) {
        StringBuilder result = new StringBuilder(); // 存储最终结果

        for (String str : args) {
            if (TextUtils.isEmpty(str)) {
                result.append("00"); // Length 写 "00"
                result.append("");
            } else {
                byte[] bytes = ByteUtils.hexStr2Bytes(str);
                int length = bytes.length;
                if (length > 0xFF) { // Length 必须是 1 字节
                    throw new IllegalArgumentException("Part exceeds maximum length of 255 bytes: " + str);
                }
                String hexLength = String.format("%02X", length); // 将长度转为 2 位 16 进制
                String hexContent = bytesToHex(bytes);           // bytes 转为 16 进制字符串
                result.append(hexLength).append(hexContent);     // 拼接 Length 和数据
            }
        }

        Log.e("TAG", "parts : " + result.toString());
        return result.toString();
    }

    // 将字节数组转为 16 进制字符串
    private static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // %02X on a byte prints its unsigned form, so -1 becomes "FF" and the output is always
            // two digits per byte.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /**
     * The data is the fixed hex prefix, plus the command's bytes as hex (when cmd is non-empty),
     * plus arg. Length and CRC are computed over that whole string, prefix included.
     */
    private static String packet(String operate, String cmd, String arg) {
        String hex;
        if (TextUtils.isEmpty(cmd)) {
            hex = "00000000000000" + "0001" + "01" + arg;
        } else {
            // getBytes uses the platform default charset, so non-ASCII commands encode according
            // to that charset.
            hex = "00000000000000" + "0001" + "01" + ByteUtils.bytes2HexStr(cmd.getBytes()) + arg;
        }
        //长度
        String len = EncryptUtils.getLen(hex);
        // Length and CRC both pass through ByteUtils.littleEnd4 before framing, so both fields
        // share the same byte order.
        String lenCmd = ByteUtils.littleEnd4(len);
        //校验码
        String crc = CRCUtils.getCrc(hex);
        String crcCMD = ByteUtils.littleEnd4(crc);

        ToPacket toPacket = new ToPacket();
        toPacket.mark = "11";
        toPacket.version = "01";
        toPacket.uuid = "00000000";
        toPacket.type = "01";
        toPacket.operate = operate;
        // Frames built here always carry the ACK flag. packetFlag is the variant that takes the
        // flag from the caller.
        toPacket.flag = EnumType.ToFlag.TO_FLAG_ACK;
        toPacket.crc = crcCMD;
        toPacket.length = lenCmd;
        toPacket.data = hex;

        String cmdRes = getPacketsCMD(toPacket);
        LogUtils.v(TAG, "packet()  cmd : " + cmd + "   arg : " + arg + "   cmd : " + cmdRes);
        UBXLog.print("packet()  cmd : " + cmd + "   arg : " + arg + "   cmd : " + cmdRes);
        return cmdRes;
    }

    /**
     * Differs from packet in three ways: no fixed data prefix, type "00" instead of "01", and no
     * logging.
     */
    private static String packet02(String operate, String cmd, String arg) {
        String hex;
        if (TextUtils.isEmpty(cmd)) {
            hex = arg;
        } else {
            hex = ByteUtils.bytes2HexStr(cmd.getBytes()) + arg;
        }
        //长度
        String len = EncryptUtils.getLen(hex);
        String lenCmd = ByteUtils.littleEnd4(len);
        //校验码
        String crc = CRCUtils.getCrc(hex);
        String crcCMD = ByteUtils.littleEnd4(crc);

        ToPacket toPacket = new ToPacket();
        toPacket.mark = "11";
        toPacket.version = "01";
        toPacket.uuid = "00000000";
        toPacket.type = "00";
        toPacket.operate = operate;
        toPacket.flag = EnumType.ToFlag.TO_FLAG_ACK;
        toPacket.crc = crcCMD;
        toPacket.length = lenCmd;
        toPacket.data = hex;

        String cmdRes = getPacketsCMD(toPacket);
        return cmdRes;
    }

    /**
     * Same steps as packet, but the flag comes from the caller instead of the ACK constant.
     */
    private static String packetFlag(String operate, String cmd, String arg, String flag) {
        String hex;
        if (TextUtils.isEmpty(cmd)) {
            hex = "00000000000000" + "0001" + "01" + arg;
        } else {
            hex = "00000000000000" + "0001" + "01" + ByteUtils.bytes2HexStr(cmd.getBytes()) + arg;
        }
        //长度
        String len = EncryptUtils.getLen(hex);
        String lenCmd = ByteUtils.littleEnd4(len);
        //校验码
        String crc = CRCUtils.getCrc(hex);
        String crcCMD = ByteUtils.littleEnd4(crc);

        ToPacket toPacket = new ToPacket();
        toPacket.mark = "11";
        toPacket.version = "01";
        toPacket.uuid = "00000000";
        toPacket.type = "01";
        toPacket.operate = operate;
        toPacket.flag = flag;
        toPacket.crc = crcCMD;
        toPacket.length = lenCmd;
        toPacket.data = hex;

        String cmdRes = getPacketsCMD(toPacket);
        LogUtils.v(TAG, "packet()  cmd : " + cmd + "   arg : " + arg + "   cmd : " + cmdRes);
        UBXLog.print("packet()  cmd : " + cmd + "   arg : " + arg + "   cmd : " + cmdRes);
        return cmdRes;
    }
}
