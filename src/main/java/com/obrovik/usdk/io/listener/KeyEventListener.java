/*
 * Single callback per grip key change, with down true on press.
 */
package com.obrovik.usdk.io.listener;

/**
 * Told the grip's key presses and releases.
 */
public interface KeyEventListener {
    void event(int keyCode, boolean down);
}
