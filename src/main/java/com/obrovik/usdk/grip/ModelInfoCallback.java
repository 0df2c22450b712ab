/*
 * Single-method callback; the status arrives as a bare int code.
 */
package com.obrovik.usdk.grip;

/**
 * Told the reader module's state: 0 grip closed, 1 grip open, 2 grip module booted, 3 grip module
 * not booted.
 */
public interface ModelInfoCallback {
    void onModuleStatus(int status);
}
