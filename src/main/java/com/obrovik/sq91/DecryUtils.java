/*
 * Reassembles and decodes hex-encoded protocol frames into ResultBean objects. Each frame is a
 * 34-character header followed by a payload of the header's length field in bytes. The header
 * holds the 11 marker, version, a 4-byte id, type, operation code, flag, a 4-byte CRC and a 4-byte
 * length. toRecvPacket and parseProtocolData are separate entry points that keep partial frames in
 * static fields between calls, so each needs one stream's chunks in arrival order. Both dispatch
 * on the operation code, and code 02 payloads go through parseHexData, whose static readTag and
 * packnum carry a mixed tag record across calls.
 */
package com.obrovik.sq91;

import android.text.TextUtils;
import android.util.Log;

import com.obrovik.usdk.io.bean.ProtocolData;
import com.obrovik.usdk.io.packet.ToPacket;

import java.util.ArrayList;
import java.util.List;

public class DecryUtils {
    private static final String TAG = DecryUtils.class.getSimpleName();
    /**
     * Payload gathered so far for the frame toRecvPacket is assembling; cleared whenever a chunk
     * starting with 11 arrives.
     */
    private static StringBuilder stringBuilder = new StringBuilder();
    /**
     * Hex characters still missing from that frame; only while this is above zero is a chunk not
     * starting with 11 taken as continuation.
     */
    private static long lenReadContinu = 0;
    private static ReadTag readTag;
    private static ToPacket toPacket = new ToPacket();
    /**
     * Working text for parseProtocolData; emptied once a packet is taken or the length field is
     * refused, otherwise kept so the next call appends to it.
     */
    private static StringBuilder buffer = new StringBuilder();
    private static String partialData = "";  // 储存跨包的不完整数据
    /**
     * Pack number of the last mixed 00 record, which a following 01 record must exceed by exactly
     * one.
     */
    private static int packnum = 0;

    /**
     * A chunk starting with 11 opens a new frame and drops any pending one; other chunks are used
     * only while characters are still missing and are otherwise answered with null. A bean comes
     * back only once the whole payload has been read.
     */
    public static synchronized ResultBean toRecvPacket(String strDataPacket) {
        strDataPacket = strDataPacket.toUpperCase();
        if(!TextUtils.isEmpty(strDataPacket) && strDataPacket.startsWith("11")){
            lenReadContinu = 0;
            toPacket = new ToPacket();
            stringBuilder.delete(0,stringBuilder.length());
            int lenPk = strDataPacket.length();
            // Header fields are read once the 34-char header arrived; a shorter start returns null.
            if (lenPk >= 34){
                toPacket.mark = strDataPacket.substring(0, 2);
                toPacket.version = strDataPacket.substring(2, 4);
                toPacket.uuid = strDataPacket.substring(4, 12);
                toPacket.type = strDataPacket.substring(12, 14);
                toPacket.operate = strDataPacket.substring(14, 16);
                toPacket.flag = strDataPacket.substring(16, 18);
                toPacket.crc = strDataPacket.substring(18, 26);
                toPacket.length = strDataPacket.substring(26, 34);
            }else {
                return null;
            }
            String lenStrReal = ByteUtils.littleEnd4( toPacket.length);
            long decimal = Long.parseLong(lenStrReal, 16);
            // Full frame length is payload bytes times two plus 34 header chars; a 10-byte length
            // with a 40-char first chunk leaves 20 + 34 - 40 = 14 chars to come. A negative
            // result, a chunk longer than its frame, gives null.
            lenReadContinu = (decimal * 2 + 34) - lenPk;
            if(lenReadContinu == 0){
                toPacket.data = strDataPacket.substring(34);
                // The computed CRC goes through littleEnd4 before the comparison; a mismatch is
                // only logged and decoding goes on.
                String crc = ByteUtils.littleEnd4(CRCUtils.getCrc(toPacket.data));
                if(!crc.equals(toPacket.crc)){
                    Log.d(TAG," crc   calculations are not equal  : " + toPacket.crc + "   crc : " + crc);
                }
                ResultBean resultBean = new ResultBean();
                resultBean.type = toPacket.operate;
                // Code 00 returns the payload hex unchanged and 01 decodes it to text; codes
                // without a branch return a bean with only type set.
                if(toPacket.operate.equals("00")){
                    resultBean.askNone = toPacket.data;
                }else if(toPacket.operate.equals("01")){
                    resultBean.barcode = new String(ByteUtils.hexStr2Bytes( toPacket.data));
                }else if(toPacket.operate.equals("02")){
                    if(!TextUtils.isEmpty(toPacket.data)){
                        List<ReadTag> list = parseHexData(false, toPacket.data);
                        resultBean.tagList = list;
                    }else {
                        return null;
                    }
                    return resultBean;
                }else if(toPacket.operate.equals("03")){
                    String res03Hex = toPacket.data;
                    if(!TextUtils.isEmpty(res03Hex)){
                        // For 03 the first 20 hex chars (10 bytes) are skipped and the rest is
                        // decoded as text; a payload of 20 chars or fewer leaves res03 unset.
                        if(res03Hex.length() > 20){
                            String sub = res03Hex.substring(20);
                            String res03 = new String(ByteUtils.hexStr2Bytes(sub));
                            resultBean.res03 = res03;
                        }
                    }else {
                        return null;
                    }
                    return resultBean;
                }
                return resultBean;
            }else if(lenReadContinu > 0){
                stringBuilder.append(strDataPacket.substring(34));
                return null;
            }else {
                return null;
            }

        }else {
            int lenPk = strDataPacket.length();
            if( lenReadContinu >  0){
                // Only the remaining count is taken from the final chunk.
                if(lenReadContinu <= lenPk){
                    // Continuing the example, a 20-char chunk with 14 chars pending gives its
                    // first 14; the other 6 are dropped, not kept for a later frame.
                    stringBuilder.append(strDataPacket.substring(0, (int) lenReadContinu));
                    lenReadContinu = 0;
                }else {
                    stringBuilder.append(strDataPacket);
                    // A chunk shorter than what is missing is taken whole, and the count shrinks
                    // by its length.
                    lenReadContinu -= lenPk;
                    return  null;
                }
                String data = stringBuilder.toString();
                toPacket.data = data;
                String crc = CRCUtils.getCrc(toPacket.data);
                if(!crc.equals(toPacket.crc)){
                    Log.d(TAG," crc   calculations are not equal ");
                }
                ResultBean resultBean = new ResultBean();
                resultBean.type = toPacket.operate;
                // This path decodes only 01 and 02; other codes, 00 and 03 included, return a bean
                // with just type set.
                if(toPacket.operate.equals("01")){
                    resultBean.barcode = new String(ByteUtils.hexStr2Bytes( toPacket.data));
                }else if(toPacket.operate.equals("02")){
                    if(!TextUtils.isEmpty(toPacket.data)){
                        List<ReadTag> list = parseHexData(false,toPacket.data);
                        resultBean.tagList = list;
                    } else {
                        return null;
                    }
                    return resultBean;
                }
                return resultBean;
            }else {
                return  null;
            }
        }

    }

    /**
     * Appends the chunk after any leftover from the last packet, moves the buffer to the first
     * 0x11 byte, then takes at most one complete packet. Text after that packet goes to
     * partialData and is only examined on the next call, so a second packet in the same chunk
     * waits for another call.
     */
    public static ResultBean parseProtocolData(boolean isFindTag,String hexData) throws Throwable {
        // 先取出上次残留的部分数据，再追加新传入的数据
        if (!TextUtils.isEmpty(partialData)) {
            buffer.append(partialData);
            partialData = ""; // 清空部分数据，准备处理新的数据
        }
        buffer.append(hexData);

        // 数据包解析
        if (!buffer.toString().startsWith("11")) {
            // If 0x11 is found at byte p > 0, the bytes before it are dropped. For example,
            // 22 33 11 44 gives p=2, which removes 4 chars. No 0x11 leaves the buffer unchanged.
            int index = 0;
            byte[] bufferBytes = ByteUtils.hexStr2Bytes(buffer.toString());
            for (int i = 0; i < bufferBytes.length; i++) {
                if (bufferBytes[i] == 0x11){
                    index = i;
                    break;
                }
            }
            String hexStr = buffer.toString();
            buffer.setLength(0);
            buffer.append(hexStr.substring(index*2));
        }

        ProtocolData parsedData;
        try {
            parsedData = parseDataPacket(buffer.toString());
        } catch (NumberFormatException e) {
            // A length field that no frame can carry drops the buffered data.
            buffer.setLength(0);
            return null;
        }
        // With no complete packet, buffer stays as it is and the next call appends to it.
        if (parsedData!=null) {

            // 保留当前包之后的剩余数据
            if(buffer.length() > 0){
                // Leftover begins after header and payload: a 60-char buffer with a 10-byte
                // payload keeps its last 60 - 54 = 6 chars.
                int data_bytes = 34 + (parsedData.dataLength * 2);
                if(data_bytes > 0){
                    partialData = buffer.substring(data_bytes, buffer.length());
                }else {
                    partialData = "";
                }
            }

            buffer.setLength(0);
            ResultBean resultBean = new ResultBean();
            resultBean.type = parsedData.operationCode;
            if(parsedData.operationCode.equals("00")){
                resultBean.askNone = parsedData.data;
            }else if(parsedData.operationCode.equals("01")){
                resultBean.barcode = new String(ByteUtils.hexStr2Bytes(parsedData.data));
            }else if(parsedData.operationCode.equals("02")){
                if(!TextUtils.isEmpty(parsedData.data)){
                  // 标签数据处理
                    List<ReadTag> list = parseHexData(isFindTag,parsedData.data);
                    resultBean.tagList = list;
                }else {
                    return null;
                }
                return resultBean;
            }
            else if(parsedData.operationCode.equals("03")){
                String res03Hex = parsedData.data;
                if(!TextUtils.isEmpty(res03Hex)){
                    String res03 = new String(ByteUtils.hexStr2Bytes(res03Hex));
                    resultBean.res03 = res03;
                    resultBean.res03Hex = res03Hex;
                    // pakets holds only the chunk handed to this call, not the buffered text the
                    // packet came from.
                    resultBean.pakets = hexData;
                }else {
                    return null;
                }
                return resultBean;
            }
            return  resultBean;
        }
        return null;
    }

    /**
     * Walks the text in 2-char steps to an 11 marker, reads the header fields in order and returns
     * the first packet whose payload is fully present. It gives null when fewer than 34 chars
     * remain or the payload is cut short. dataLength is in bytes, so the payload spans dataLength
     * * 2 chars.
     */
    private static ProtocolData parseDataPacket(String hexData) {
        int index = 0;
        while (true) {
            // 确保剩余的字符能够构成一个完整的包头（34个字符）
            if (index + 34 > hexData.length()) {
                break;  // 剩余数据不够一个包头
            }

            // 检测包头标识符
            String markSign = hexData.substring(index, index + 2);
            // The marker is only tested at even offsets, so the two digits of 11 must fall in one
            // byte.
            if (!"11".equals(markSign)) {
                index += 2;
                continue;
            }

            index += 2;
            // 解析字段
            String version = hexData.substring(index, index + 2);
            index += 2;
            String uniqueId = hexData.substring(index, index + 8);
            index += 8;
            String protocolType = hexData.substring(index, index + 2);
            index += 2;
            String operationCode = hexData.substring(index, index + 2);
            index += 2;
            String protocolFlag = hexData.substring(index, index + 2);
            index += 2;
            String crc = hexData.substring(index, index + 8);
            index += 8;

            String dataLengthHex = hexData.substring(index, index + 8);
            index += 8;
            // A length above 7FFFFFFF does not fit int, so parseInt throws, and one whose hex count
            // does not fit int is refused the same way.
            int dataLength = Integer.parseInt(ByteUtils.littleEnd4(dataLengthHex), 16);
            if (index + dataLength * 2L > Integer.MAX_VALUE) {
                throw new NumberFormatException("Invalid data length: " + dataLengthHex);
            }

            // 检查数据长度是否完整该包有效性
            if (index + (dataLength * 2) > hexData.length()) {
                break;  //不够一个包
            }

            String data = hexData.substring(index, index + (dataLength * 2));
            index += dataLength * 2;

            // 返回当前数据包

            ProtocolData packet = new ProtocolData(markSign, version, uniqueId, protocolType, operationCode, protocolFlag, crc, dataLength, data);
            return packet;

        }
        return null;
    }


    /**
     * Splits the payload into records of one length byte followed by that many bytes. Byte 0 of a
     * record is rssi, byte 1 is 01 in mixed mode, byte 2 is the pack type and byte 3 the pack
     * number; the rest is the epc, or for a mixed 01 record the data.
     */
    public static List<ReadTag> parseHexData(boolean isFindTag,String hexData) {
        List<ReadTag> readTagList = new ArrayList<>();
        int index = 0;
        while (index < hexData.length()) {
            // 解析长度字段
            int length = Integer.parseInt(hexData.substring(index, index + 2), 16);
            index += 2;
            // A record claiming more bytes than remain ends parsing with the tags found so far, as
            // does a zero-length record.
            if(length*2 + index > hexData.length()){
                Log.e(TAG, "The data length does not match  ");
                return readTagList;
            }
            // 提取数据部分
            String content = hexData.substring(index, index + length * 2);
            index += length * 2;
            if(TextUtils.isEmpty(content)){
                return readTagList;
            }
            try {
                // 解析 content
                String rssiStr = content.substring(0, 2);
                int rssi = Integer.parseInt(rssiStr, 16);
                String IV = content.substring(2, 4);
                boolean mixed = IV.equals("01");
                String packtypeHex = content.substring(4, 6);
                String packnumHex = content.substring(6, 8);

                // With isFindTag only the first record is used, mixed or not, and the method
                // returns at once.
                if(isFindTag){
                    readTag = new ReadTag();
                    readTag.rssi = rssi;
                    readTag.epc = content.substring(8);
                    readTagList.add(readTag);
                    return readTagList;
                }

                if(mixed){
                    if(packtypeHex.equals("00")){
                        // A mixed 00 record starts a tag without adding it; the tag waits in the
                        // static readTag for its 01 record, which may come in a later call.
                        readTag = new ReadTag();
                        readTag.rssi = rssi;
                        readTag.epc = content.substring(8);
                        packnum = Integer.parseInt(packnumHex,16);
                    }else if(packtypeHex.equals("01")){
                        int packnumMix = Integer.parseInt(packnumHex,16);
                        // A start record with pack number 05 followed by 06 adds the tag with its
                        // data; 05 followed by 07 clears readTag, so that tag is lost.
                        if(packnumMix - packnum == 1){
                            if(readTag != null){
                                readTag.data = content.substring(8);
                                readTagList.add(readTag);
                            }
                        }else {
                            readTag = null;
                        }
                    }
                }else {
                    readTag = new ReadTag();
                    readTag.rssi = rssi;
                    readTag.epc = content.substring(8);
                    readTagList.add(readTag);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Exception ： " + e.getMessage());
            }

        }
        return readTagList;
    }

    /**
     * Same length-prefixed split as parseHexData but returns the raw segments and throws
     * IllegalArgumentException on a truncated length byte, bad hex or a short segment; 02AABB01CC
     * gives AABB and CC.
     */
    public static List<String> parseHexString(String data) {
        List<String> result = new ArrayList<>();
        int index = 0;
        int totalLength = data.length();

        while (index < totalLength) {
            // 超出长度或不完整的长度部分（少于2字符）
            if (index + 2 > totalLength) {
                throw new IllegalArgumentException("Incomplete length field at index " + index);
            }

            // 解析两位十六进制数
            String lengthHex = data.substring(index, index + 2);
            int length;
            try {
                length = Integer.parseInt(lengthHex, 16); // 解析为十进制长度
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid hex length: " + lengthHex, e);
            }

            // 移动到数据起始位置
            index += 2;

            // 检查数据部分是否具有足够的长度
            int requiredChars = length * 2; // 每字节需要2字符
            if (index + requiredChars > totalLength) {
                throw new IllegalArgumentException("Incomplete data for length " + length + " at index " + index);
            }

            // 提取数据部分并添加到结果列表
            String segment = data.substring(index, index + requiredChars);
            result.add(segment);

            // 移动到下一段起始处
            index += requiredChars;
        }

        return result;
    }
}
