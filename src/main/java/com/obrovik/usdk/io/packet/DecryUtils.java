/*
 * Turns hex-string chunks received from the device into ResultBean objects, using two reassembly
 * paths with separate static buffers. toRecvPacket reads the 34-character header of a chunk
 * starting with "11", works out how many body characters are still owed, and completes the body
 * from later chunks. parseProtocolData instead merges each segment with the unfinished text of the
 * previous call, resynchronises on the first 0x11 byte and lets parseDataPacket cut one complete
 * frame. Both dispatch on the operation code to parseBarcodePacket, parseHexData or a text decode
 * of the command reply. Tag parsing keeps a half-built record and its part number in static
 * fields, so a two-part tag can span calls.
 */
package com.obrovik.usdk.io.packet;

import android.text.TextUtils;
import android.util.Log;

import com.obrovik.usdk.io.bean.ProtocolData;
import com.obrovik.usdk.io.bean.ReadTagCache;
import com.obrovik.usdk.io.bean.ResultBean;

import java.util.ArrayList;
import java.util.List;

public class DecryUtils {
    private static final String TAG = DecryUtils.class.getSimpleName();
    /**
     * Body characters collected so far by toRecvPacket for the frame whose header is in toPacket;
     * it is emptied whenever a chunk starting with "11" arrives.
     */
    private static StringBuilder stringBuilder = new StringBuilder();
    /**
     * Hex characters toRecvPacket still expects for the current body. Zero means no frame is open.
     * A negative value (a chunk longer than declared) also causes later continuation chunks to be
     * ignored.
     */
    private static long lenReadContinu = 0L;
    /**
     * Header fields of the frame toRecvPacket is assembling; it is replaced by a new ToPacket on
     * each chunk that starts with "11".
     */
    private static ToPacket toPacket = new ToPacket();
    /**
     * Tag record shared with parseHexData across calls: the first part of a two-part tag waits
     * here until its second part arrives.
     */
    private static ReadTagCache readTagCache;


    /**
     * Working text for parseProtocolData. Every return path empties it, so only partialData
     * carries data into the next call.
     */
    private static StringBuilder buffer = new StringBuilder();

    // 用于存储上一个不完整的数据包
    private static String partialData = "";

    /**
     * Part number of the last first-part tag record, compared with the number of the next second
     * part.
     */
    private static int packnum = 0;
    /**
     * Switch for the log helper; the trace output of parseProtocolData and parseDataPacket depends
     * on it.
     */
    private static boolean isLog = false;

    /*************************************************************************
     * 帧格式（十六进制字符）：
     * 11:  帧头
     * 版本
     * id： 4 字节
     * 类型
     * 操作类型 TO
     * FLag
     * CRC ： 4 字节
     * 长度 ：4 字节（小端）  实际数据长度为字节数 X2 个字符
     * <p>
     * *************************************************************************/
    public static synchronized ResultBean toRecvPacket(String packet) {
        // Upper-casing first means the stored header fields and body text are always upper case.
        String upperPacket = packet.toUpperCase();
        // A chunk that is empty or does not start with "11" is treated as a continuation of the
        // open frame. With no frame open, it is dropped and null is returned. A continuation that
        // happens to start with "11" is taken as a new header instead.
        if (TextUtils.isEmpty(upperPacket) || !upperPacket.startsWith("11")) {
            // 续读
            int lenPk = upperPacket.length();
            if (lenReadContinu > 0) {
                // Once this chunk holds at least the owed characters, only those are taken and the
                // rest are discarded; with 6 owed and a 10-character chunk, the first 6 are kept.
                if (lenReadContinu <= lenPk) {
                    stringBuilder.append(upperPacket.substring(0, (int) lenReadContinu));
                    lenReadContinu = 0;
                    toPacket.data = stringBuilder.toString();
                    // A CRC mismatch is only logged; the frame is still parsed and returned.
                    String crc = CRCUtils.getCrc(toPacket.data);
                    if (!crc.equals(toPacket.crc)) {
                        Log.d(TAG, " crc   calculations are not equal ");
                    }
                    ResultBean resultBean = new ResultBean();
                    resultBean.type = toPacket.operate;
                    // This path recognises the no-op answer, barcodes, tags and the command
                    // response. Any other code returns a bean that carries only the type.
                    if (toPacket.operate.equals(EnumType.ToOperate.TO_OP_NONE)) {
                        resultBean.askNone = toPacket.data;
                    } else if (toPacket.operate.equals(EnumType.ToOperate.TO_OP_SCAN)) {
                        String barcodeArr = toPacket.data;
                        resultBean.barcodeList = parseBarcodePacket(barcodeArr);
                    } else if (toPacket.operate.equals(EnumType.ToOperate.TO_OP_RFID)) {
                        // Tag and command frames with an empty body yield null, unlike the other
                        // codes.
                        if (!TextUtils.isEmpty(toPacket.data)) {
                            resultBean.tagList = parseHexData(false, toPacket.data);
                            return resultBean;
                        } else {
                            return null;
                        }
                    } else if (toPacket.operate.equals(EnumType.ToOperate.TO_OP_CMD)) {
                        String data = toPacket.data;
                        if (!TextUtils.isEmpty(data)) {
                            // The first 20 hex characters (10 bytes) of a command reply body are
                            // skipped, and the rest is decoded as bytes to text with the platform
                            // default charset. A body of 20 characters or fewer gives a bean with
                            // res03 unset.
                            if (data.length() > 20) {
                                String res = data.substring(20);
                                String resp = new String(ByteUtils.hexStr2Bytes(res));
                                resultBean.res03 = resp;
                            }
                            return resultBean;
                        } else {
                            return null;
                        }
                    }
                    return resultBean;
                } else {
                    // The chunk is shorter than the remainder, so all of it is kept and the count
                    // is lowered; 30 owed minus a 12-character chunk leaves 18.
                    stringBuilder.append(upperPacket);
                    lenReadContinu -= lenPk;
                }
            }
            return null;
        }

        // 新数据包
        lenReadContinu = 0;
        // A new header abandons any frame still open, so a frame that was cut short is dropped
        // without notice.
        toPacket = new ToPacket();
        stringBuilder.delete(0, stringBuilder.length());
        int lenPk = upperPacket.length();
        // Header fields are filled only when the chunk holds the whole 34-character header: mark
        // 2, version 2, id 8, type 2, operation 2, flag 2, CRC 8, length 8.
        if (lenPk >= 34) {
            toPacket.mark = upperPacket.substring(0, 2);
            toPacket.version = upperPacket.substring(2, 4);
            toPacket.uuid = upperPacket.substring(4, 12);
            toPacket.type = upperPacket.substring(12, 14);
            toPacket.operate = upperPacket.substring(14, 16);
            toPacket.flag = upperPacket.substring(16, 18);
            toPacket.crc = upperPacket.substring(18, 26);
            toPacket.length = upperPacket.substring(26, 34);
        }
        // The length field holds the body size in bytes; ByteUtils.littleEnd4 reorders it before
        // it is parsed as hex.
        String lenStrReal = ByteUtils.littleEnd4(toPacket.length);
        long decimal = Long.parseLong(lenStrReal, 16);
        // Remainder = 2 × bytes + 34 − chunk length. With 5 bytes in a 40-character chunk, 10 + 34
        // − 40 = 4 characters are still to come; 0 means the frame is complete here.
        lenReadContinu = 2L * decimal + 34 - lenPk;
        if (lenReadContinu == 0) {
            toPacket.data = upperPacket.substring(34);
            // On this path the computed CRC passes through littleEnd4 before the comparison; a
            // mismatch is again only logged.
            String crc = ByteUtils.littleEnd4(CRCUtils.getCrc(toPacket.data));
            if (!crc.equals(toPacket.crc)) {
                Log.d(TAG, " crc   calculations are not equal  : " + toPacket.crc + "   crc : " + crc);
            }
            ResultBean resultBean = new ResultBean();
            resultBean.type = toPacket.operate;
            if (toPacket.operate.equals(EnumType.ToOperate.TO_OP_NONE)) {
                resultBean.askNone = toPacket.data;
            } else if (toPacket.operate.equals(EnumType.ToOperate.TO_OP_SCAN)) {
                String barcodeArr = toPacket.data;
                resultBean.barcodeList = parseBarcodePacket(barcodeArr);
            } else if (toPacket.operate.equals(EnumType.ToOperate.TO_OP_RFID)) {
                if (!TextUtils.isEmpty(toPacket.data)) {
                    resultBean.tagList = parseHexData(false, toPacket.data);
                    return resultBean;
                } else {
                    return null;
                }
            } else if (toPacket.operate.equals(EnumType.ToOperate.TO_OP_CMD)) {
                String data = toPacket.data;
                if (!TextUtils.isEmpty(data)) {

                    if (data.length() > 20) {
                        String res = data.substring(20);
                        String resp = new String(ByteUtils.hexStr2Bytes(res));
                        resultBean.res03 = resp;
                    }
                    return resultBean;
                } else {
                    return null;
                }
            }
            return resultBean;
        } else if (lenReadContinu > 0) {
            stringBuilder.append(upperPacket.substring(34));
            return null;
        }
        return null;
    }

    /**
     * Resets only parseProtocolData's state; toRecvPacket's open frame and the pending tag in
     * readTagCache are kept.
     */
    public static void setClearFiled() {
        partialData = "";
        buffer.setLength(0);
    }

    /**
     * Unlike toRecvPacket this is not synchronized, yet it changes static buffer, partialData and
     * tag state. It returns null while a frame is incomplete, after a bad length, or for an empty
     * tag or command body. Otherwise it returns a bean for the first complete frame, with the text
     * of any following frame in remainingContent.
     */
    public static ResultBean parseProtocolData(boolean isFindTag, String segment) {
        log(TAG, "parseProtocolData()   segment : " + segment);
        // The unfinished text from the previous call goes in front of the new segment, which keeps
        // the stream in order.
        if (!TextUtils.isEmpty(partialData)) {
            log(TAG, "parseProtocolData()  旧数据  append()    : " + buffer.toString());
            log(TAG, "parseProtocolData()  合并  append()   partialData : " + partialData);
            // 将上一次的数据拼接到这里
            buffer.append(partialData);
            partialData = ""; // 清空上次的数据
        }
        buffer.append(segment);
        // Resynchronise by finding the first 0x11 byte and dropping everything before it; in
        // "AB0311..." the cut removes "AB03". If no such byte is found, index stays 0 and nothing
        // is dropped. Searching bytes rather than characters keeps the cut on an even character
        // position.
        if (!buffer.toString().startsWith("11")) {
            int index = 0;
            byte[] bufferBytes = ByteUtils.hexStr2Bytes(buffer.toString());
            for (int i = 0; i < bufferBytes.length; i++) {
                if (bufferBytes[i] == 0x11) {
                    index = i;
                    break;
                }
            }
            String ss = buffer.substring(index * 2);
            log(TAG, "parseProtocolData()  丢弃     " + buffer.substring(0, index * 2));
            log(TAG, "parseProtocolData()       " + buffer.toString() + "  " + index * 2 + "");

            buffer.setLength(0);
            buffer.append(ss);
        }

        log(TAG, "parseProtocolData()      buffer : " + buffer.toString());
        ProtocolData parsedData = null;
        try {
            parsedData = parseDataPacket(buffer.toString());
        } catch (NumberFormatException e) {
            Log.d(TAG, "exceptionNumberFormat");
            buffer.setLength(0);
            partialData = "";
            return null;
        } catch (Exception e) {
            e.getMessage();
        }

        if (parsedData != null) {
            ResultBean resultBean = new ResultBean();
            int len = buffer.length();

            log(TAG, "parseProtocolData()     len : " + len + "     " + buffer.toString());
            if (len > 0) {
                // The frame size in characters is 34 for the header plus 2 per body byte, counted
                // from the start of buffer, which after resynchronisation begins with the frame.
                // With 4 body bytes and 50 characters buffered, 50 − 42 = 8 characters follow it.
                int remainingBytes = parsedData.dataLength * 2 + 34;
                int reLen = len - remainingBytes;
                if (reLen > 0) {
                    String reStr = buffer.substring(remainingBytes, buffer.length());
                    // The tail is reported only when it begins with "11". It is not kept in
                    // partialData, because buffer is emptied below.
                    if (reStr.startsWith("11")) {
                        resultBean.remainingContent = reStr;
                    }
                } else {
                    resultBean.remainingContent = "";
                }
            }

            buffer.setLength(0);
            resultBean.type = parsedData.operationCode;
            // Codes are compared here as the literal strings "00" to "03". Any other code gives a
            // bean with only type and remainingContent.
            if (parsedData.operationCode.equals("00")) {
                resultBean.askNone = parsedData.data;
            } else if (parsedData.operationCode.equals("01")) {
                String barcodeArr = parsedData.data;
                resultBean.barcodeList = parseBarcodePacket(barcodeArr);
            } else if (parsedData.operationCode.equals("02")) {
                if (!TextUtils.isEmpty(parsedData.data)) {
                    // isFindTag is passed through so that parseHexData returns only the first
                    // record.
                    resultBean.tagList = parseHexData(isFindTag, parsedData.data);
                    return resultBean;
                } else {
                    return null;
                }
            } else if (parsedData.operationCode.equals("03")) {
                String data = parsedData.data;
                if (!TextUtils.isEmpty(data)) {
                    // Unlike toRecvPacket, the whole command body is decoded to text. The raw hex
                    // and this call's own segment (not the merged buffer) are also kept.
                    String resp = new String(ByteUtils.hexStr2Bytes(data));
                    resultBean.res03 = resp;
                    resultBean.res03Hex = data;
                    resultBean.pakets = segment;

                } else {
                    return null;
                }
            }
            return resultBean;
        } else {
            log(TAG, "parseProtocolData()    ProtocolData == null ");
            // Incomplete frame: the merged text waits in partialData for the next segment.
            partialData = buffer.toString();
            buffer.setLength(0);
            return null;
        }
    }

    // 每个条码：1 字节长度 + 条码内容
    private static List<String> parseBarcodePacket(String barcodeHex) {

        // Walks length-prefixed entries: two hex characters give the byte count, then twice that
        // many characters hold the code, so "02AABB01CC" yields codes of 2 and 1 bytes. A
        // truncated length or code ends the walk but keeps the earlier codes. A non-hex length
        // throws NumberFormatException to the caller, and a zero length adds an empty string.
        List<String> stringList = new ArrayList<>();

        int startAddress = 0;
        boolean isContinue = true;
        int totalLen = barcodeHex.length();

        while (isContinue) {
            // **********读取长度**********
            if (startAddress + 2 > totalLen) {
                break;
            }
            String lenHex = barcodeHex.substring(startAddress, startAddress + 2);
            startAddress = startAddress + 2;
            int dataLength = Integer.parseInt(lenHex, 16);
            // **********读取条码**********
            int endAddress = startAddress + dataLength * 2;
            if (endAddress > totalLen) {
                Log.e(TAG, "The data length does not match  ");
                break;
            }
            String hexCode = barcodeHex.substring(startAddress, endAddress);
            Log.v(TAG, "parseBarcodePacket()     startAddress : " + startAddress + "    endAddress : " + endAddress);

            // Bytes are decoded with the default charset, then control characters and whitespace
            // are removed.
            stringList.add(removeInvisibleChars(new String(ByteUtils.hexStr2Bytes(hexCode))));
            startAddress = startAddress + dataLength * 2;
            Log.i(TAG, "parseBarcodePacket:   startAddress : " + startAddress + "   totalLen : " + totalLen);
            if (startAddress >= totalLen) {
                isContinue = false;
            }
        }
        return stringList;
    }

    private static String removeInvisibleChars(String str) {
        // 移除控制字符和空白符
        return str.replaceAll("[\\p{Cntrl}\\s]", "");
    }


    /**
     * Scans in two-character steps for "11" with at least 34 characters from that point. It reads
     * the header and returns the first frame whose body is fully present, or null when there is
     * none. Only one frame is returned per call, even if more follow.
     */
    private static ProtocolData parseDataPacket(String hexData) throws Exception {
        int index = 0;

        while (index + 34 <= hexData.length()) {

            String identifier = hexData.substring(index, index + 2);
            if (!"11".equals(identifier)) {
                index += 2;
                continue;
            }


            index += 2;
            String protocolVersion = hexData.substring(index, index + 2);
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


            String lenStrReal = ByteUtils.littleEnd4(dataLengthHex);
            // Integer.parseInt throws NumberFormatException for any value above 7FFFFFFF, and
            // parseProtocolData treats that as a bad length.
            int dataLength = Integer.parseInt(lenStrReal, 16);
            long dataEnd = index + 2L * dataLength;
            log(TAG, "parseProtocolData()  lenStrReal : " + lenStrReal + "    dataLengthHex : " + dataLengthHex
                    + "  dataLength ==  " + (2L * dataLength) + "   index : " + index);
            // The bound keeps dataEnd castable to int and leaves room for the 34 header characters
            // that parseProtocolData adds.
            if (dataLength < 0 || dataEnd > Integer.MAX_VALUE - 34) {
                throw new NumberFormatException("Invalid data length: " + lenStrReal);
            }
            // A body that is not yet complete stops the scan instead of searching further, so null
            // is returned.
            if (dataEnd <= hexData.length()) {
                String data = hexData.substring(index, (int) dataEnd);
                index = (int) dataEnd;


                // 返回解析出的数据包
                return new ProtocolData(identifier, protocolVersion, uniqueId, protocolType, operationCode, protocolFlag, crc, dataLength, data);
            } else {
                // 数据长度不够
                break;
            }
        }

        // 如果数据不足以解析出一个完整的数据包，则返回null
        return null;
    }


    //解析盘点数据
    public static List<ReadTagCache> parseHexData(boolean isFindTag, String hexData) {
        // Each entry is a length byte followed by content: RSSI (2 characters), the multi-part
        // marker IV (2), part type (2), part number (2), and the remaining characters as the EPC
        // or extra data.
        int index = 0;
        List<ReadTagCache> readTagCacheList = new ArrayList<>();
        while (index < hexData.length()) {
            if (index + 2 > hexData.length()) {
                Log.e(TAG, "The data length does not match  ");
                return readTagCacheList;
            }
            // This parse sits outside the try, so a non-hex length throws out of the method and
            // the records collected so far are lost.
            int length = Integer.parseInt(hexData.substring(index, index + 2), 16);
            index += 2;
            if (index + length * 2 <= hexData.length()) {
                String content = hexData.substring(index, index + length * 2);
                index += length * 2;
                // A zero-length entry stops parsing early, even if more entries follow.
                if (TextUtils.isEmpty(content)) {
                    return readTagCacheList;
                }
                // Content too short for its fields throws inside the try. The entry is logged and
                // skipped, and parsing continues because index has already moved on.
                try {
                    String rssiStr = content.substring(0, 2);
                    int rssi = Integer.parseInt(rssiStr, 16);

                    String IV = content.substring(2, 4);//是否是多包数据
                    boolean mixed = IV.equals("01") ? true : false;
                    String packtypeHex = content.substring(4, 6);
                    String packnumHex = content.substring(6, 8);
                    // Find-tag mode returns after the first entry, with a record built from RSSI
                    // and EPC; the part fields are ignored.
                    if (isFindTag) {
                        readTagCache = new ReadTagCache();
                        readTagCache.rssi = rssi;
                        readTagCache.epc = content.substring(8);
                        readTagCacheList.add(readTagCache);
                        return readTagCacheList;
                    }
                    // For two-part tags, part type 00 starts a record with the EPC and remembers
                    // its part number. Part type 01 adds the data and emits the record only when
                    // its number is exactly one higher, so 05 then 06 emits and 05 then 07 drops
                    // the record. Other part types do nothing. The pending record and number are
                    // static, so the two parts can arrive in separate calls.
                    if (mixed) {
                        if (packtypeHex.equals("00")) {
                            readTagCache = new ReadTagCache();
                            readTagCache.rssi = rssi;
                            readTagCache.epc = content.substring(8);
                            packnum = Integer.parseInt(packnumHex, 16);
                        } else if (packtypeHex.equals("01")) {
                            int packnumMix = Integer.parseInt(packnumHex, 16);
                            if (packnumMix - packnum == 1) {
                                if (readTagCache != null) {
                                    readTagCache.data = content.substring(8);
                                    readTagCacheList.add(readTagCache);
                                }
                            } else {
                                // 包序号不连续
                                readTagCache = null;
                            }
                        }
                    } else {
                        // Single-part entry: the record gets only RSSI and EPC, and data is not
                        // set here.
                        readTagCache = new ReadTagCache();
                        readTagCache.rssi = rssi;
                        readTagCache.epc = content.substring(8);
                        readTagCacheList.add(readTagCache);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Exception ： " + e.getMessage());
                }
             }  else {
                Log.e(TAG, "The data length does not match  ");
                return readTagCacheList;
            }
        }

        return readTagCacheList;
    }


    /**
     * Splits the same length-prefixed layout into raw hex segments, but strictly. A truncated
     * length, a non-hex length or a short segment throws IllegalArgumentException, so no partial
     * list is ever returned. A zero length gives an empty segment.
     */
    public static List<String> parseHexString(String data) {
        List<String> result = new ArrayList<>();
        int index = 0;
        int totalLength = data.length();

        while (index < totalLength) {
            // 检查剩余长度是否足够读取一个完整的 length 字段
            if (index + 2 > totalLength) {
                throw new IllegalArgumentException("Incomplete length field at index " + index);
            }

            // 读取长度字段（2 个字符）
            String lengthHex = data.substring(index, index + 2);
            int length;
            try {
                length = Integer.parseInt(lengthHex, 16);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid hex length: " + lengthHex, e);
            }
            index += 2;

            // 读取对应长度的数据段
            int dataLength = length * 2;
            if (index + dataLength > totalLength) {
                throw new IllegalArgumentException("Incomplete data for length " + length + " at index " + index);
            }

            String segment = data.substring(index, index + dataLength);
            result.add(segment);
            index += dataLength;
        }

        return result;
    }

    /**
     * Writes at error level, but only while isLog is true.
     */
    private static void log(String tag, String content) {
        if (isLog) {
            Log.e(tag, "" + content);
        }
    }
}
