/*
 * Single callback carrying the raw barcode bytes.
 */
package com.obrovik.usdk.io.scan;

/**
 * Receives each barcode the grip's scan head reads.
 */
public interface BarcodeCallback {
    void onResult(byte[] barcode);
}
