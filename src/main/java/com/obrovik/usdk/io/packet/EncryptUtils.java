/*
 * Builds outgoing frame text: sendCMD joins a ToPacket's header fields with a CRC and the byte
 * count of its hex body, and getLen supplies that count.
 */
package com.obrovik.usdk.io.packet;

public class EncryptUtils {

    private static final String TAG = EncryptUtils.class.getSimpleName();

    private static String sendCMD(ToPacket toPacket) {
        if (toPacket == null) {
            return "";
        }
        String crc = CRCUtils.getCrc(toPacket.data);
        String len = getLen(toPacket.data);
        // The order is mark, uuid, type, operate, flag, CRC, length, body; a null packet yields an
        // empty string.
        String cmd = toPacket.mark + toPacket.uuid + toPacket.type + toPacket.operate + toPacket.flag + crc + len + toPacket.data;
        return cmd;

    }

    //实际的长度   长度/2  大端
    public static String getLen(String data) {
        // An odd trailing character is ignored by the halving, so 10 or 11 characters both give
        // "00000005".
        long len = data.length() / 2;
        // 大端，8个十六进制字符
        String lenStr = String.format("%08x", len);
        return lenStr;
    }

}
