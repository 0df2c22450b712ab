/*
 * Computes CRC-32 checksums: a 256-entry lookup table built on first use drives the two private
 * byte-array routines, while getCrc decodes a hex string through ByteUtils, feeds the bytes to
 * java.util.zip.CRC32 and returns eight lowercase hex digits.
 */
package com.obrovik.sq91;

import android.util.Log;

import java.util.zip.CRC32;

public class CRCUtils {

    private static final String TAG = CRCUtils.class.getSimpleName();
    /**
     * Set once the table is filled, so whichever routine calls initCrc32 first builds it and later
     * calls reuse it.
     */
    private static boolean initCrc = false;
    private static final int []tableCrc32=new int[256];
    /**
     * 初始化crc32查询表.
     */
    private static  void initCrc32()
    {
        if (!initCrc) {
            int c;
            for (int j = 0; j < 256; ++j) {
                c = j;
                for (int k = 0; k < 8; ++k) {
                    // 0xedb88320 is the reflected standard CRC-32 polynomial; eight shift steps
                    // per byte value give that byte's table entry.
                    c = (c & 1) != 0 ? (0xedb88320 ^ (c >>> 1)) : (c >>> 1);
                }
                tableCrc32[j] = c;
            }
            initCrc = true;
        }
    }

    /**
     * 计算CRC32.
     * @param [in] value 数据的指针.
     * @param [in] len 数据长度( < 2^32)
     * @return 数据的CRC32值.
     */
    private static int calcCrc32(byte[] value, int len)
    {
        int c = 0xffffffff;

        initCrc32();
        for (int i = 0; i < len; i++) {
            Log.i(TAG, "i == " + i);
            c = tableCrc32[(c ^ value[i]) & 0xff] ^ (c >>> 8);
        }
        return c ^ 0xffffffff;
    }

    /**
     * 分段计算CRC32.
     * @param [in] crc 计算的初值.
     * @param [in] value 数据的指针.
     * @param [in] len 数据长度( < 2^32)
     * @return 数据的CRC32值.
     */
    private static int calcCrc32Subsection(int crc, byte[] value, int len) {
        // Starts from the caller's crc and applies no final inversion, so the returned value can
        // be passed back in for the next segment.
        int c = crc;
        initCrc32();
        for (int i = 0; i < len; i++) {
            c = tableCrc32[(c ^ value[i]) & 0xff] ^ (c >>> 8);
        }
        return c;
    }

    public static String getCrc(String hexStringData){
        CRC32 crc32 = new CRC32();
        byte[] bytes = ByteUtils.hexStr2Bytes(hexStringData);
        crc32.update(bytes);
        long crcLg = crc32.getValue();
        // %08x keeps leading zeros, so a checksum of 0x1A2B becomes 00001a2b.
        String crc = String.format("%08x",crcLg);
        return crc;
    }




}
