/*
 * A static facade where each method passes its hex text unchanged to a helper in another package
 * and returns that helper's bytes.
 */
package com.obrovik.usdk.rfid.util;

import com.obrovik.usdk.io.rfid.ByteUtil;
import com.obrovik.usdk.util.ConvertUtils;

/**
 * Hex text to bytes for the royalRay calls. hexStringToBytes2 is for mask data, whose length
 * counts hex digits: an odd digit count is completed with a trailing 0.
 */
public class DataTransform {
    /**
     * This goes through ConvertUtils, so null or empty text gives null.
     */
    public static byte[] hexStringToBytes(String hex) {
        return ConvertUtils.hexStringToBytes(hex);
    }

    public static byte[] hexStringToBytes2(String hex) {
        return ByteUtil.hexStringToBytes2(hex);
    }
}
