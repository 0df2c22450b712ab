/*
 * Lists the memory bank combinations a query can read, each with a display name, start address and
 * read length, and resolves a constant from its ordinal through a map filled once in the static
 * block. fromOrdinal logs an error for an unknown ordinal, while fromOrdinalSafe does the same
 * lookup and returns null without logging.
 */
package com.obrovik.usdk.bean.enums;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public enum QueryMemBank {

    EPC("EPC", 0, 0), EPC_TID("EPC_TID", 0, 6), EPC_USER("EPC_USER", 0, 6),
    EPC_RESERVED("EPC_RESERVED", 0, 4), FASTTID("EPC_FASTTID", 0, 0),
    EPC_EPC("EPC_EPC", 0, 6);

    private static final Map<Integer, QueryMemBank> ORDINAL_MAP = new HashMap<>();

    static {
        for (QueryMemBank bank : values()) {
            // Keys are declaration positions, so reordering the constants changes which one each
            // ordinal returns.
            ORDINAL_MAP.put(bank.ordinal(), bank);
        }
    }

    private final String regionName;
    private int startAddress;
    private int readLength;


    /**
     * Constructor
     *
     * @param regionName  枚举名称
     * @param startAddress  起始地址
     * @param readLength  读取长度
     */
    QueryMemBank(String regionName, int startAddress, int readLength) {
        this.regionName = regionName;
        this.startAddress = startAddress;
        this.readLength = readLength;
    }

    /**
     * 根据 ordinal 值获取对应的枚举值（带参数校验）
     * @param ordinal 枚举的 ordinal 值
     * @return 对应的枚举对象，无效值记录错误日志并返回 null
     */
    public static QueryMemBank fromOrdinal(int ordinal) {
        QueryMemBank bank = ORDINAL_MAP.get(ordinal);
        if (bank == null) {
            // e.g. ordinal 6 logs a valid range of 0 to 5 and returns null; ordinal 1 returns
            // EPC_TID.
            Log.e("enum", "无效的 ordinal 值: " + ordinal + ". 有效范围: 0 到 " + (QueryMemBank.values().length - 1));
            return null;
        }
        return bank;
    }

    /**
     * 安全获取枚举值（不抛出异常）
     * @param ordinal 枚举的 ordinal 值
     * @return 对应的枚举对象，无效值返回 null
     */
    public static QueryMemBank fromOrdinalSafe(int ordinal) {
        return ORDINAL_MAP.get(ordinal);
    }

    // Getter 和 Setter 方法
    public String getRegionName() { return regionName; }
    public int getStartAddress() { return startAddress; }
    public int getReadLength() { return readLength; }
    /**
     * These setters change the address and length for every user of that constant, since each
     * constant is one shared instance.
     */
    public void setStartAddress(int startAddress) { this.startAddress = startAddress; }
    public void setReadLength(int readLength) { this.readLength = readLength; }

    @Override
    public String toString() {
        return String.format("%s [ordinal=%d]: 起始地址=%d, 读取长度=%d",
                regionName, ordinal(), startAddress, readLength);
    }
}
