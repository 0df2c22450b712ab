/*
 * Raw read callback of a port; one frame may be split over several calls, or several frames may
 * share one call.
 */
package com.obrovik.usdk.io.listener;

/**
 * Receives the bytes a port has read, in whatever chunks they arrive.
 */
public interface DataResListener {
    void onReceive(byte[] data);
}
