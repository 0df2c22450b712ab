/*
 * Single callback for the grip module's power changes.
 */
package com.obrovik.usdk.io.listener;

/**
 * Told the grip module powered on (0) or off (1).
 */
public interface BootGripListener {
    void shutdown(int status);
}
