/*
 * Grip battery reports: isChange carries the charging flag, level the percentage.
 */
package com.obrovik.usdk.io.listener;

/**
 * Told the grip battery's charging state changes (1 charging, 0 not) and its level in percent.
 */
public interface BatteryGripListener {
    void isChange(int change);

    void level(int level);
}
