/*
 * Static hex helpers. Parsing is handed to ByteUtils, formatting builds uppercase two-digit pairs,
 * and getPC derives a PC word from the hex length of the EPC.
 */
package com.obrovik.usdk.util;

import com.obrovik.usdk.io.packet.ByteUtils;

/**
 * Hex text and byte conversions for tag data, and the Gen2 PC word of an EPC.
 */
public class ConvertUtils {
    /**
     * Null for null or empty text; an odd trailing digit is ignored.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        return ByteUtils.hexStr2Bytes(hex);
    }

    public static String bytesToHexString(byte[] bytes) {
        return bytesToHexString(bytes, 0, bytes.length);
    }

    public static String bytesToHexString(byte[] bytes, int offset, int length) {
        StringBuilder hex = new StringBuilder(length * 2);
        // Formats only bytes offset through offset+length-1. Each byte prints as two uppercase
        // digits of its unsigned value, so -1 prints as FF.
        for (int i = offset; i < offset + length; i++) {
            hex.append(String.format("%02X", bytes[i]));
        }
        return hex.toString();
    }

    /**
     * The PC word that goes with an EPC: its length in 16-bit words in the top five bits, e.g. a
     * 24-digit EPC (6 words) gives "3000".
     */
    public static String getPC(String epcHex) {
        // Integer division drops any remainder under four digits; for example, 26 digits still
        // give 6 words.
        int words = epcHex.length() / 4;
        // Shifting by 11 puts the word count into bits 15 to 11. The mask keeps 16 bits, so counts
        // above 31 lose their high bits.
        return String.format("%04X", (words << 11) & 0xFFFF);
    }
}
