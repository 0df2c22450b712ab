/*
 * Thin wrappers over ByteUtils and ConvertUtils for the reader commands; only hexStringToBytes2
 * adds a step of its own, padding odd input first.
 */
package com.obrovik.usdk.io.rfid;

import com.obrovik.usdk.io.packet.ByteUtils;
import com.obrovik.usdk.util.ConvertUtils;

/**
 * Hex helpers of the reader commands. hexStringToBytes2 is for mask data, whose length counts hex
 * digits: an odd digit count is completed with a trailing 0.
 */
public class ByteUtil {
    public static String bytes2HexString(byte[] bytes) {
        return ByteUtils.bytes2HexStr(bytes);
    }

    /**
     * The hex of the text's bytes: "OK" gives "4F4B".
     */
    public static String str2HexStr(String text) {
        return ByteUtils.stringToHex(text);
    }

    public static byte[] hexStringToBytes(String hex) {
        return ConvertUtils.hexStringToBytes(hex);
    }

    public static byte[] hexStringToBytes2(String hex) {
        // "ABC" is converted as "ABC0", so its last digit is kept; null is passed on as is.
        if (hex != null && hex.length() % 2 != 0) {
            hex = hex + "0";
        }
        return ConvertUtils.hexStringToBytes(hex);
    }
}
