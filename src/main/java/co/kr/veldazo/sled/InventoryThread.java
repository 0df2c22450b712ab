/*
 * run hands each chunk that readSled returns to feed. feed appends it to pending, cuts out every
 * complete frame whose sum checks, and routes each one by its first header byte to the protocol or
 * to notification. Bytes of an incomplete frame stay in pending for the next read. Any thread can
 * call release, because feed and release share the object lock. stopReading takes effect only once
 * the current readSled returns.
 */
package co.kr.veldazo.sled;

import android.os.Handler;

import java.io.ByteArrayOutputStream;

/**
 * SerProtocol's read thread for an E710 (Exxx) sled: polls the sled through readSled, puts the
 * frames back together and hands each to its analyzer by header, as SerialReadThread does for a
 * USB sled. A frame is header (2 bytes), sequence, type, big-endian total length (2 bytes),
 * data, and the 16-bit sum of all bytes before it. B3B0 carries RF replies and tag reports,
 * A3A0 sled replies, E3E0 notifications, C3C0/D3D0 barcode frames.
 */
class InventoryThread extends Thread {
    private static final String TAG = InventoryThread.class.getSimpleName();
    private static final int HEADER_LENGTH = 6;

    private final SerProtocol protocol;
    private final Handler handler;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    /**
     * volatile, so a stop from another thread is seen by the loop without taking a lock.
     */
    private volatile boolean running = true;

    InventoryThread(SerProtocol protocol, Handler handler) {
        this.protocol = protocol;
        this.handler = handler;
    }

    /** An inventory starts: bytes left from before it are dropped. */
    void startReading() {
        release();
    }

    /** Ends the loop after the current read. */
    void stopReading() {
        running = false;
    }

    /** Drops bytes held back for reassembly. */
    synchronized void release() {
        pending.reset();
    }

    void close() {
        release();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        while (running) {
            // A negative length ends the thread; 0 means nothing arrived, and the loop polls
            // again.
            int length = protocol.readSled(buffer);
            if (length < 0) {
                break;
            }
            if (length > 0) {
                feed(buffer, length);
            }
        }
        release();
    }

    private synchronized void feed(byte[] data, int length) {
        pending.write(data, 0, length);
        byte[] stream = pending.toByteArray();
        int i = 0;
        while (stream.length - i >= HEADER_LENGTH) {
            int head = stream[i] & 0xFF;
            // Not a known header pair: move one byte on and look again, which finds the next frame
            // after noise or a lost byte.
            if (!isHeader(head, stream[i + 1] & 0xFF)) {
                i++;
                continue;
            }
            // The length counts the whole frame, header and sum included: bytes 00 0C mean 12
            // bytes, of which 4 are data.
            int frameLength = ((stream[i + 4] & 0xFF) << 8) | (stream[i + 5] & 0xFF);
            // Below 8 there is no room for both header and sum, so the pair is taken as a false
            // header.
            if (frameLength < HEADER_LENGTH + 2) {
                i++;
                continue;
            }
            // The frame is not complete yet: stop, and keep it from its header on for the next
            // read.
            if (stream.length - i < frameLength) {
                break;
            }
            byte[] frame = new byte[frameLength];
            System.arraycopy(stream, i, frame, 0, frameLength);
            if (checksumMatches(frame)) {
                dispatch(head, frame);
                i += frameLength;
            } else {
                DebugLog.log(0, false, TAG, "CHECKSUM ERROR::FIND HEADER");
                // A bad sum may mean a false header found inside data, so only one byte is
                // skipped, not the whole claimed length.
                i++;
            }
        }
        // Keeps only the unparsed tail from i on; bytes already scanned past are dropped.
        pending.reset();
        pending.write(stream, i, stream.length - i);
    }

    private static boolean isHeader(int first, int second) {
        return (first == 0xA3 && second == 0xA0) || (first == 0xB3 && second == 0xB0) || (first == 0xE3 && second == 0xE0)
                || (first == 0xC3 && second == 0xC0) || (first == 0xD3 && second == 0xD0);
    }

    /** The sum over all bytes before the last two, against those two (high byte first). */
    static boolean checksumMatches(byte[] frame) {
        // The sum is masked to 16 bits, so bytes that sum to 0x10005 match a trailer of 00 05.
        int sum = 0;
        for (int k = 0; k < frame.length - 2; k++) {
            sum += frame[k] & 0xFF;
        }
        int expected = ((frame[frame.length - 2] & 0xFF) << 8) | (frame[frame.length - 1] & 0xFF);
        return (sum & 0xFFFF) == expected;
    }

    private void dispatch(int head, byte[] frame) {
        switch (head) {
            case 0xB3: {
                // Passes on only the data between header and sum: a 12-byte frame gives a 4-byte
                // payload.
                byte[] payload = new byte[frame.length - HEADER_LENGTH - 2];
                System.arraycopy(frame, HEADER_LENGTH, payload, 0, payload.length);
                protocol.analyzeRfe710(payload);
                break;
            }
            case 0xA3:
                protocol.analyzeResponse(frame);
                break;
            case 0xE3:
                notification(frame);
                break;
            // C3 and D3 frames, the only other headers that isHeader accepts.
            default:
                protocol.handleSdResponse(frame);
                break;
        }
    }

    /** Byte 6 is the event, byte 7 its argument. */
    private void notification(byte[] frame) {
        if (frame.length < 9) {
            return;
        }
        // Bytes are read signed, so 0x80 and above give negative codes that match no case.
        int event = frame[6];
        int value = frame[7];
        switch (event) {
            case 0:
                if (value == 0) {
                    protocol.pressTrigger();
                } else if (value == 2) {
                    protocol.pressNewTrigger();
                }
                break;
            case 1:
                if (value == 0) {
                    protocol.releaseTrigger();
                } else if (value == 2) {
                    protocol.releaseNewTrigger();
                }
                break;
            case 2:
                // For sled type 1 the value in the report is ignored, and the protocol's own
                // capacity is passed on instead.
                protocol.onBatteryChanged(protocol.getSledType() == 1 ? protocol.getBatteryCapacity() : value);
                break;
            case 3:
                protocol.onModeChanged(value);
                break;
            case 5:
                release();
                protocol.onInventoryStateChanged(value);
                break;
            case 8:
                protocol.writeLatestAck();
                break;
            case 11:
                protocol.onHotswapChanged(value);
                break;
            case 13:
                // Sends handler message 34 with both arguments 0.
                handler.obtainMessage(34, 0, 0).sendToTarget();
                break;
            default:
                break;
        }
    }
}
