/*
 * Static converters between bytes and text: hex rendering and parsing, and checks for IPv4,
 * decimal and hex strings. The checks match the whole string against a regex, and the parsers call
 * them first so that parseInt never sees text it would reject.
 */
package com.rscja.utility;

/**
 * Hex, IP and number text helpers of the reader SDK.
 */
public class StringUtility {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Hex bytes separated by spaces, for logs; "" for null.
     */
    public static String bytesHexString(byte[] bytes) {
        if (bytes == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0)
                sb.append(' ');
            // Both nibbles are masked after the shift, so a negative byte such as (byte) 0xFF
            // still indexes F and F.
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Upper-case hex with no separators.
     */
    public static String bytes2HexString(byte[] bytes) {
        return bytesHexString(bytes).replace(" ", "");
    }

    /**
     * Two hex digits per byte; null when the text is not an even run of hex digits.
     */
    public static byte[] hexStringToBytes(String hex) {
        // An odd length or any non-hex character gives null; an empty text skips the regex, which
        // needs at least one digit, and yields a zero-length array.
        if (hex == null || hex.length() % 2 != 0 || !hex.isEmpty() && !isHexNumberRex(hex))
            return null;
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The four bytes of a dotted IPv4 address; an empty array when the text is not one.
     */
    public static byte[] ipToBytes(String ip) {
        if (!isIP(ip))
            return new byte[0];
        String[] parts = ip.split("\\.");
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i]);
        }
        return bytes;
    }

    public static boolean isIP(String ip) {
        return ip != null && ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    public static boolean isNum(String text) {
        return text != null && text.matches("\\d+");
    }

    public static boolean isHexNumberRex(String text) {
        return text != null && text.matches("[0-9A-Fa-f]+");
    }
}
