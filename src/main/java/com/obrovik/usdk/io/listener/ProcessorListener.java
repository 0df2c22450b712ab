/*
 * Single callback the parse worker makes with one queued hex chunk.
 */
package com.obrovik.usdk.io.listener;

/**
 * Handed each received chunk, as upper-case hex, on the parse thread.
 */
public interface ProcessorListener {
    void takeReceive(String content);
}
