/*
 * Computes CRC-32 checksums. The public getCrc decodes a hex string to bytes and returns
 * java.util.zip.CRC32's value as text. The private helpers run the same algorithm by hand from a
 * 256-entry table built on first use.
 */
package com.obrovik.usdk.io.packet;

import android.util.Log;

import java.util.zip.CRC32;

public class CRCUtils {

    private static final String TAG = CRCUtils.class.getSimpleName();
    /**
     * Set once the table is filled, so initCrc32 builds it only on the first call.
     */
    private static boolean initCrc = false;
    private static final int[] tableCrc32 = new int[256];


    private static void initCrc32() {
        if (!initCrc) {
            for (int i = 0; i < 256; ++i) {
                int data = i;
                for (int bit = 0; bit < 8; ++bit) {
                    if ((data & 1) != 0) {
                        // Reflected polynomial 0xEDB88320: each table byte is shifted right eight
                        // times, XORing in the polynomial whenever the low bit is set.
                        data = (data >>> 1) ^ 0xedb88320;
                    } else {
                        data >>>= 1;
                    }
                }
                tableCrc32[i] = data;
            }
            initCrc = true;
        }
    }

    private static int calcCrc32(byte[] value, int length) {
        int crc32 = -1;
        initCrc32();
        for (int i = 0; i < length; ++i) {
            Log.i(TAG, "i == " + i);
            crc32 = (crc32 >>> 8) ^ tableCrc32[(value[i] ^ crc32) & 0xff];
        }
        return ~crc32;
    }

    /**
     * Takes a running CRC and returns it without the final inversion, so data can be fed in pieces
     * starting from -1 and inverted with ~ at the end.
     */
    private static int calcCrc32Subsection(int crc32, byte[] value, int length) {
        initCrc32();
        for (int i = 0; i < length; ++i) {
            crc32 = (crc32 >>> 8) ^ tableCrc32[(value[i] ^ crc32) & 0xff];
        }
        return crc32;
    }


    public static String getCrc(String value) {
        CRC32 crc32 = new CRC32();
        crc32.update(ByteUtils.hexStr2Bytes(value));
        long crcLg = crc32.getValue();
        // %08x pads to eight lowercase characters, e.g. a value of 0x1F gives "0000001f".
        String crc = String.format("%08x", crcLg);
        return crc;
    }
}
