/*
 * Single callback with the connect outcome, true when connected.
 */
package com.obrovik.usdk.listener;

/**
 * Told whether the reader module connected after an init.
 */
public interface InitListener {
    void onStatus(boolean status);
}
