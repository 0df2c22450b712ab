/*
 * Byte-level helpers for sled frames. Hex conversion passes straight through to the packet
 * ByteUtils; the CRC, left zero padding and multi-byte length fields are computed here.
 */
package com.obrovik.serial.utils;

import com.obrovik.usdk.io.packet.ByteUtils;

/**
 * Byte helpers of the sled frames (STX 02699601, CRC, length, data). Frame lengths and the CRC
 * are stored low byte first, whatever the method names say.
 */
public class BytesUtil {
    public static byte[] hexString2Bytes(String hex) {
        return ByteUtils.hexStr2Bytes(hex);
    }

    public static String bytes2HexString(byte[] bytes) {
        return ByteUtils.bytes2HexStr(bytes);
    }

    /**
     * CRC-16/ARC (reflected polynomial 0xA001, start 0) as 4 hex digits, low byte first.
     */
    public static String CrcCall(byte[] bytes) {
        int crc = 0;
        for (byte b : bytes) {
            // Masking with 0xFF keeps a negative byte from sign-extending into the upper bits of
            // crc.
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        // The low byte is printed first: the standard check value 0xBB3D, for the ASCII bytes
        // 123456789, comes out as 3DBB.
        return String.format("%02X%02X", crc & 0xFF, (crc >> 8) & 0xFF);
    }

    /**
     * Pads with '0' on the left up to length characters; a longer text comes back unchanged, never
     * cut.
     */
    public static String addZeroToLeft(String text, int length) {
        StringBuilder padded = new StringBuilder(text);
        while (padded.length() < length) {
            padded.insert(0, '0');
        }
        return padded.toString();
    }

    /**
     * The value in length bytes, low byte first.
     */
    public static byte[] bigEndianConvert(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // Byte i takes bits 8i to 8i+7, so 0x1234 with length 2 gives {0x34, 0x12}.
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    /**
     * The first length bytes read as a number, low byte first.
     */
    public static int bigEndianConvertToInt(byte[] bytes, int length) {
        int value = 0;
        // Walks from the last byte down, so {0x34, 0x12} with length 2 gives back 0x1234.
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }
}
