/*
 * Single callback per command result, keyed by command id.
 */
package com.obrovik.usdk.io.listener;

/**
 * Told each command result: command id, result code (0 success) and the reply text.
 */
public interface DataListener {
    void result(int cmd, int code, String msg);
}
