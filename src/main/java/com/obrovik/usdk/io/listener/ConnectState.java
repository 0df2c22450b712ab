/*
 * Single callback carrying a port's connection state code.
 */
package com.obrovik.usdk.io.listener;

/**
 * Told a port's connection state: 0 connected, anything else not.
 */
public interface ConnectState {
    void state(int state);
}
