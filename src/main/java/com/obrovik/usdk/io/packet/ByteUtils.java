/*
 * Converts between byte arrays and hex text for building and parsing frames; every method is
 * static and keeps no state, and the two little-endian helpers share one pair-reversing routine.
 */
package com.obrovik.usdk.io.packet;

/**
 * Hex text and byte helpers of the frame code. Hex output is upper case; hex input may be either
 * case, and an odd trailing digit is ignored.
 */
public class ByteUtils {
    public static byte[] hexStr2Bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each pair of digits is parsed as 0 to 255 and then cast, so "FF" becomes -1. "ABC"
            // gives one byte, an empty string gives none, and a non-hex digit throws
            // NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String bytes2HexStr(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // A negative byte is formatted as its unsigned value, so -1 gives "FF", and every byte
            // gives exactly two digits.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /**
     * Reverses the byte order of 8 hex digits: "11000000" gives "00000011".
     */
    public static String littleEnd4(String hex) {
        return reverseBytes(hex);
    }

    /**
     * Reverses the byte order of 16 hex digits.
     */
    public static String littleEnd8(String hex) {
        return reverseBytes(hex);
    }

    private static String reverseBytes(String hex) {
        StringBuilder reversed = new StringBuilder(hex.length());
        // Copies two-digit pairs starting from the end; an odd length drops the first digit, so
        // "ABC" gives "BC".
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            reversed.append(hex, i, i + 2);
        }
        return reversed.toString();
    }

    /**
     * The hex of the text's bytes: "SS" gives "5353".
     */
    public static String stringToHex(String text) {
        return bytes2HexStr(text.getBytes());
    }

    /**
     * Bytes as a MAC address: "AA:BB:CC:DD:EE:FF".
     */
    public static String toHexStringGetMac(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder mac = new StringBuilder();
        for (byte b : bytes) {
            if (mac.length() > 0) {
                mac.append(':');
            }
            mac.append(String.format("%02X", b));
        }
        return mac.toString();
    }
}
