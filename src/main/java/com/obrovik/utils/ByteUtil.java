/*
 * Forwards hex, CRC and big-endian conversion to BytesUtil, and adds its own unsigned byte
 * comparison.
 */
package com.obrovik.utils;

import com.obrovik.serial.utils.BytesUtil;

/**
 * Byte helpers of the sled frames; the same rules as BytesUtil, plus comparison.
 */
public class ByteUtil {
    public static byte[] hexString2Bytes(String hex) {
        return BytesUtil.hexString2Bytes(hex);
    }

    public static String bytes2HexString(byte[] bytes) {
        return BytesUtil.bytes2HexString(bytes);
    }

    public static String CrcCall(byte[] bytes) {
        return BytesUtil.CrcCall(bytes);
    }

    public static int bigEndianConvertToInt(byte[] bytes, int length) {
        return BytesUtil.bigEndianConvertToInt(bytes, length);
    }

    /**
     * 0 when the first length bytes are equal, otherwise the difference of the first unequal pair.
     */
    public static int comparabytes(byte[] a, byte[] b, int length) {
        // Reads exactly length bytes from each array, so both must hold at least that many or an
        // ArrayIndexOutOfBoundsException is thrown. A length of 0 returns 0.
        for (int i = 0; i < length; i++) {
            if (a[i] != b[i]) {
                // Masking with 0xFF compares the bytes as unsigned, so 0x80 against 0x01 gives 127
                // instead of a negative result.
                return (a[i] & 0xFF) - (b[i] & 0xFF);
            }
        }
        return 0;
    }
}
