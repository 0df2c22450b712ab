/*
 * Single-method callback that receives the pogo module state as an int.
 */
package com.obrovik.uevent.observer;

/**
 * Told the pogo module state: 0, 1, or -1 when the device has no event node.
 */
public interface UEventListener {
    void listener(int state);
}
