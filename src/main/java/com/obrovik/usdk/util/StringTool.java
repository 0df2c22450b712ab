/*
 * Static text wrappers: the hex methods forward to ConvertUtils, and the others use JDK parsing.
 */
package com.obrovik.usdk.util;

/**
 * Text helpers: bytes as hex, hex as a number, decimal text rounded to two places.
 */
public class StringTool {
    public static String byteArrayToString(byte[] bytes, int offset, int length) {
        return ConvertUtils.bytesToHexString(bytes, offset, length);
    }

    public static String bytes2HexString(byte[] bytes) {
        return ConvertUtils.bytesToHexString(bytes);
    }

    public static int hexStringToAlgorism(String hex) {
        // Non-hex text throws NumberFormatException; for example, "1F" gives 31.
        return Integer.parseInt(hex, 16);
    }

    public static double stringToDouble2(String text) {
        // The text is trimmed first, so " 3.14159 " gives 3.14; non-numeric text throws
        // NumberFormatException.
        return Math.round(Double.parseDouble(text.trim()) * 100) / 100.0;
    }
}
