/*
 * Each method passes straight through to the same-named method of the usdk packet ByteUtils, named
 * in full because this class shares that simple name.
 */
package com.obrovik.sq91;

/**
 * Hex helpers of the sq91 frame code; the same rules as the grip protocol's.
 */
public class ByteUtils {
    public static byte[] hexStr2Bytes(String hex) {
        return com.obrovik.usdk.io.packet.ByteUtils.hexStr2Bytes(hex);
    }

    public static String bytes2HexStr(byte[] bytes) {
        return com.obrovik.usdk.io.packet.ByteUtils.bytes2HexStr(bytes);
    }

    public static String littleEnd4(String hex) {
        return com.obrovik.usdk.io.packet.ByteUtils.littleEnd4(hex);
    }
}
