/*
 * Firmware update callback pair: repeated progress, then one result.
 */
package com.obrovik.usdk.listener;

/**
 * Firmware update progress (percent) and final result.
 */
public interface FWUpdateCallback {
    void updateProcess(int process);

    void updateResult(int result);
}
