/*
 * Names the five inventory scene modes with int codes 0 to 4, which ProtocolConfig stores in
 * preferences; fromValue scans the constants and returns null for any other code, e.g. 3 gives
 * BALANCED_PERFORMANCE and 7 gives null.
 */
package com.obrovik.usdk.bean.enums;

public enum InventorySceneMode {
    /** 节能模式 */
    BATTERY_LIFE(0),

    /** 最快阅读速度 */
    FASTEST_READ(1),

    /** 最大可读范围 */
    REPEAT_READ(2),

    /** 平衡性能 */
    BALANCED_PERFORMANCE(3),

    /** 自定义 */
    CUSTOM_MODE(4);

    private final int value;

    InventorySceneMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static InventorySceneMode fromValue(int value) {
        for (InventorySceneMode bank : values()) {
            if (bank.value == value) {
                return bank;
            }
        }
        return null;
    }
}
