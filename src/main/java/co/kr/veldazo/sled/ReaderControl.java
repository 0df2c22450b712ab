/*
 * Turns the sled's byte stream into whole frames on its own thread: run reads chunks and hands
 * them to feed, which appends them to pending and cuts out every complete frame it finds. Bytes of
 * a frame still arriving stay in pending until the next read. prepareAccess and prepareInventory
 * empty pending before a new operation starts. feed and close lock the same object, so a reset
 * never lands in the middle of a parse.
 */
package co.kr.veldazo.sled;

import android.os.Handler;

import java.io.ByteArrayOutputStream;

/**
 * SerProtocol's read thread for an R2000 sled: polls the sled through readSled and puts the
 * 'S' 'P' frames back together (type, big-endian total length at 3-4, 16-bit sum at the end).
 * RF module packets (type 1) go to the protocol's handler as message 1 (MSG_PKT_ANALYZE) with
 * the packet; sled replies go to analyzeSdCommon.
 */
class ReaderControl extends Thread {
    private final SerProtocol protocol;
    private final Handler handler;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    /**
     * Volatile, so a cancel or stopReading call from another thread is seen here; the flag is only
     * checked between reads.
     */
    private volatile boolean running = true;

    ReaderControl(SerProtocol protocol, Handler handler) {
        this.protocol = protocol;
        this.handler = handler;
    }

    void cancel() {
        running = false;
    }

    void stopReading() {
        running = false;
    }

    synchronized void close() {
        pending.reset();
    }

    /** An access starts: bytes left from earlier packets are dropped. */
    void prepareAccess() {
        close();
    }

    /** An inventory starts: bytes left from earlier packets are dropped. */
    void prepareInventory() {
        close();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        while (running) {
            int length = protocol.readSled(buffer);
            // A negative count ends the thread, while zero simply polls again.
            if (length < 0) {
                break;
            }
            if (length > 0) {
                feed(buffer, length);
            }
        }
    }

    private synchronized void feed(byte[] data, int length) {
        pending.write(data, 0, length);
        byte[] stream = pending.toByteArray();
        int i = 0;
        while (stream.length - i >= 5) {
            if (stream[i] != 'S' || stream[i + 1] != 'P') {
                i++;
                continue;
            }
            int frameLength = ((stream[i + 3] & 0xFF) << 8) | (stream[i + 4] & 0xFF);
            // Five header bytes plus the two-byte sum make 7, so a shorter length cannot be a
            // frame and the scan slides on by one byte.
            if (frameLength < 7) {
                i++;
                continue;
            }
            if (stream.length - i < frameLength) {
                break;
            }
            byte[] frame = new byte[frameLength];
            System.arraycopy(stream, i, frame, 0, frameLength);
            if (!InventoryThread.checksumMatches(frame)) {
                i++;
                continue;
            }
            if (frame[2] == 1) {
                // Example: a length of 10 gives a 3-byte packet taken from bytes 5-7, which leaves
                // bytes 8-9 for the sum.
                byte[] packet = new byte[frameLength - 7];
                System.arraycopy(frame, 5, packet, 0, packet.length);
                handler.obtainMessage(1, packet).sendToTarget();
            } else {
                protocol.analyzeSdCommon(frame);
            }
            i += frameLength;
        }
        // Keeps only the bytes from i on, which are a partial frame or a tail too short to hold a
        // header.
        pending.reset();
        pending.write(stream, i, stream.length - i);
    }
}
