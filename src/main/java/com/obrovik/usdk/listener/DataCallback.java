/*
 * Inventory callback pair: one call per tag, then one when the inventory ends.
 */
package com.obrovik.usdk.listener;

import com.obrovik.usdk.bean.ReadTag;

/**
 * Receives inventory results with phase and frequency, the alternative to IRfidCallback.
 */
public interface DataCallback {
    void onInventoryTag(ReadTag tag);

    void onInventoryTagEnd();
}
