/*
 * Reads raw bytes from a USB serial port on its own thread and turns them into framed packets for
 * the owning USBSerProtocol. Each chunk read is copied and passed to the inner PacketAnalyzer.
 * Within that same call, the analyzer joins it with bytes held over from earlier reads, scans for
 * known header bytes, verifies a 16-bit sum checksum and routes each whole frame to a protocol
 * method chosen by its header. An ack-wait mode, driven by a java.util.Timer, can make the loop
 * discard incoming bytes until the line stays quiet for a build-dependent timeout. cancel() stops
 * the loop and detaches the analyzer.
 */
package co.kr.veldazo.sled;

import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import co.kr.veldazo.sled.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The read loop runs once per start: when the running flag drops, run() clears the buffers and
 * returns, and a Thread cannot be started a second time.
 */
class SerialReadThread extends Thread {
    private static final String TAG = SerialReadThread.class.getSimpleName();

    private UsbSerialPort serialPort;
    private USBSerProtocol protocol;
    private PacketAnalyzer analyzer;
    private CopyOnWriteArrayList<byte[]> receivedChunks;
    /**
     * Scratch buffer handed to every read, so at most 1024 bytes arrive per read; its contents are
     * copied out before parsing.
     */
    private byte[] readBuffer;
    private boolean cancelled;
    private boolean ready;
    private boolean running;
    private Timer ackTimer;
    private TimerTask ackTimerTask;
    /**
     * Set when an ack wait begins and cleared by onAckTimeout on the timer thread; the drain loop
     * in run() spins on it.
     */
    private boolean waitingAck;
    /**
     * Milliseconds of silence the drain loop waits for, fixed once in the constructor: 60 or 500.
     */
    private int ackTimeoutMs;
    private boolean userBuild;

    /**
     * The handler argument is not stored. The analyzer builds its own Handler with the no-argument
     * constructor, so the thread calling this constructor must have a Looper, and the delayed
     * trigger actions run on that thread.
     */
    public SerialReadThread(USBSerProtocol parent, Handler handler, UsbSerialPort SerialPort) {
        DebugLog.log(3,false, TAG, "USBSerialReadThread");

        if(parent == null)
            DebugLog.log(0, true, TAG, "serial is null");

        this.serialPort = SerialPort;
        this.protocol = parent;
        this.ackTimeoutMs = computeAckTimeout();
        this.waitingAck = false;
        this.ready = false;
        this.receivedChunks = new CopyOnWriteArrayList();
        this.analyzer = new SerialReadThread.PacketAnalyzer();
        // Empties the lists just created; run() clears them again before its loop starts.
        this.clearCollections();
        this.readBuffer = new byte[1024];
    }

    /**
     * Only clears the running flag, so the loop exits once the read in progress returns (up to its
     * 1000 ms timeout); an ack drain loop also checks running. With the analyzer set to null,
     * feedAnalyzer logs and drops any chunk still read before the loop notices.
     */
    public void cancel() {
        DebugLog.log(3,false, TAG, "cancel");
        this.running = false;
        this.cancelled = false;

        if (this.analyzer != null) {
            this.analyzer.setIdle();
            this.analyzer = null;
        }

    }

    /**
     * Clears the ignore-abort flag that an overflow notification (kind 7, value 0) sets; does
     * nothing once cancel() has detached the analyzer.
     */
    public void resetIgnoreAbort() {
        if (this.analyzer != null) {
            this.analyzer.resetIgnoreAbort();
        }

    }

    /**
     * Returns at once when no protocol was given. Otherwise each pass reads with a 1000 ms
     * timeout; a zero-length result just loops again, and that timeout is what lets a cleared
     * running flag be noticed.
     */
    public void run() {
        if (this.protocol == null) {
            DebugLog.log(0, true, TAG, "mSerial is null");
        } else {
            this.clearCollections();
            DebugLog.log(3,false, TAG, "Enter USBSerialReadThread loop");
            this.running = true;
            int len = 0;
            // A second 1024-byte array, so the hex dump and the analyzer work on bytes separate
            // from the next read into readBuffer.
            byte[] data = new byte[1024];

            // The outer loop body runs once: the inner loop ends only when running is false, and
            // the method then returns.
            while(true) {
                while(this.running) {
                    try {
                        if (this.serialPort == null) {
                            DebugLog.log(3,false, TAG, "########### USB-SerPort is NULL ###########");
                            // A null port ends the thread without the final clearCollections.
                            return;
                        }

                        len = this.serialPort.read(this.readBuffer, 1000);
                        if (len > 0) {
                            System.arraycopy(this.readBuffer, 0, data, 0, len);
                            ByteUtils2.printHex(data, len);
                            int reval = this.feedAnalyzer(data, len);
                            // feedAnalyzer returns -2 only when copying the chunk throws an index
                            // error; that puts the thread into ack-wait mode.
                            if (reval < 0) {
                                this.waitingAck = true;
                                this.scheduleAckTimeout();

                                // Each read that returns bytes reschedules the timer and the bytes
                                // are discarded. waitingAck therefore clears only after
                                // ackTimeoutMs with no data, for example 500 ms of silence on a
                                // non-user build.
                                do {
                                    len = this.serialPort.read(this.readBuffer, 1000);
                                    if (len > 0) {
                                        this.scheduleAckTimeout();
                                    }
                                } while(this.waitingAck && this.running);
                            }
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // Drops buffered parse state so a partial frame from before the error is
                        // not joined to later bytes; the loop keeps reading while running.
                        this.clearCollections();
                    }
                }

                this.clearCollections();
                DebugLog.log(3,false, TAG, "Escape USBSerialReadThread loop");
                return;
            }
        }
    }

    /**
     * Cancels any pending ack timer, then hands a copy of exactly length bytes to the analyzer as
     * event type 9, the only type processQueue acts on. Parsing runs inside this call, so the
     * direct protocol callbacks happen on the reader thread. Returns 0 even when the analyzer has
     * been detached and the chunk is dropped.
     */
    private int feedAnalyzer(byte[] data, int length) {
        this.cancelAckTimer();

        try {
            byte[] e = new byte[length];
            System.arraycopy(data, 0, e, 0, length);
            // Read once into a local because cancel() may null the field from another thread
            // between the check and the call.
            PacketAnalyzer current = this.analyzer;
            if (current != null) {
                current.enqueueEvent(9, e);
            } else {
                DebugLog.log(3, true, TAG, "#makePacket::Analyzer");
            }

            return 0;
        } catch (ArrayIndexOutOfBoundsException ex) {
            DebugLog.log(0, true, TAG, ex.getMessage());
            DebugLog.log(0, true, TAG, "#INDEX ERROR 1");
            return -2;
        }
    }

    /**
     * Empties receivedChunks plus the analyzer's held-over bytes and queued events. Called at
     * start, after read errors, at loop exit, and from inventory-state and hotswap notifications.
     */
    protected void clearCollections() {
        DebugLog.log(3,false, TAG, "clearCollections");
        if (this.receivedChunks != null) {
            this.receivedChunks.clear();
        }

        PacketAnalyzer current = this.analyzer;
        if (current != null) {
            current.clear();
        }

    }

    /**
     * A fresh Timer is built each time because a cancelled Timer cannot schedule again; the task
     * calls onAckTimeout after ackTimeoutMs.
     */
    private void scheduleAckTimeout() {
        this.cancelAckTimer();
        this.ackTimerTask = new TimerTask() {
            public void run() {
                SerialReadThread.this.onAckTimeout();
            }
        };
        this.ackTimer = new Timer();
        this.ackTimer.schedule(this.ackTimerTask, (long)this.ackTimeoutMs);
    }

    private void cancelAckTimer() {
        // Cancelling the Timer also drops its scheduled task, so a reset wait never fires the old
        // one.
        if (this.ackTimer != null) {
            this.ackTimer.cancel();
            this.ackTimer = null;
        }

    }

    /**
     * Runs on the Timer's own thread; clearing waitingAck is what releases the drain loop in
     * run().
     */
    private void onAckTimeout() {
        DebugLog.log(3, true, TAG, "ackTimeout 710::state = ");
        this.waitingAck = false;
        this.receivedChunks.clear();
    }

    /**
     * Also sets userBuild as a side effect. Any fingerprint containing "user" anywhere,
     * "userdebug" included, gives 60 ms; all others give 500 ms.
     */
    private final int computeAckTimeout() {
        this.userBuild = false;
        if (Build.FINGERPRINT.contains("user")) {
            this.userBuild = true;
        }

        return this.userBuild? 60: 500;
    }

    /**
     * Despite its log text, the analyzer runs no thread of its own. enqueueEvent is synchronized
     * on the analyzer and parses inline, so chunks are parsed one at a time in arrival order. Each
     * forward method holds a lock while calling into the protocol, and forwardDataG and
     * forwardDataH share dataLock, so those two never overlap.
     */
    private class PacketAnalyzer {
        private final Object commandLock = new Object();
        private final Object dataLock = new Object();
        private final Object notifyLock = new Object();
        private CopyOnWriteArrayList<PacketEvent> pendingEvents;
        private boolean busy;
        private boolean ignoreAbort;
        private long ackWindowMs = 400L;
        private boolean ackScheduled;
        /**
         * Time of the last release that scheduled a single action; releases that fire action 2
         * leave it unchanged.
         */
        private long lastAckTime = 0L;
        /**
         * Posts to the Looper of the thread that constructed SerialReadThread, not to the reader
         * thread.
         */
        private Handler handler = new Handler();
        /**
         * Fires trigger action 1 only if no second release inside the window has cleared
         * ackScheduled.
         */
        private Runnable ackRunnable = new Runnable() {
            public void run() {
                if (PacketAnalyzer.this.ackScheduled) {
                    SerialReadThread.this.protocol.fireTriggerAction(1);
                }

            }
        };
        /**
         * Chunks left from earlier calls, oldest first, that parseStream puts in front of the next
         * chunk.
         */
        private CopyOnWriteArrayList<byte[]> remainder;

        public PacketAnalyzer() {
            DebugLog.log(3,false, TAG, "PacketAnalyzerThread");
            this.remainder = new CopyOnWriteArrayList();
            this.pendingEvents = new CopyOnWriteArrayList();
            this.busy = false;
            this.setIgnoreAbort(false);
        }

        public void clear() {
            if (this.remainder != null) {
                this.remainder.clear();
            }

            if (this.pendingEvents != null) {
                this.pendingEvents.clear();
            }

        }

        public void resetIgnoreAbort() {
            DebugLog.log(3,false, TAG, "PacketAnalyzerThread resetIgnoreAbort");
            this.ignoreAbort = false;
        }

        private synchronized void setIgnoreAbort(boolean value) {
            this.ignoreAbort = value;
        }

        /**
         * Joins the held-over chunks and pPkt into one array, then walks it with index i,
         * extracting and forwarding whole frames and keeping any unconsumed tail for the next
         * call.
         */
        private void parseStream(byte[] pPkt) {
            DebugLog.log(3,false, "RFR901_PCP", "GetDataForALL");

            int totalSize = pPkt.length;
            int remainLen = 0;
            // Example: 4 held bytes and a 10-byte pPkt give totalSize 14, with the old bytes
            // first.
            if (this.remainder.size() > 0) {
                for (byte[] chunk : this.remainder) {
                    remainLen += chunk.length;
                }
                totalSize += remainLen;
            }

            byte[] packetData = new byte[totalSize];
            if (remainLen > 0) {
                int offset = 0;
                for (byte[] chunk : this.remainder) {
                    System.arraycopy(chunk, 0, packetData, offset, chunk.length);
                    offset += chunk.length;
                }

                // Copies all of pPkt after the old bytes, since totalSize - remainLen equals
                // pPkt.length.
                System.arraycopy(pPkt, 0, packetData, remainLen, totalSize - remainLen);
                this.remainder.clear();
            } else {
                System.arraycopy(pPkt, 0, packetData, 0, totalSize);
            }

            // With 6 bytes or fewer no header and length can be read yet (the second header family
            // reads up to i+5), so everything is held for the next call.
            if (totalSize <= 6) {
                this.remainder.add(packetData);
                DebugLog.log(3,false, TAG, "ADD REMAIN PACKET 2");
                return;
            }

            int i = 0;
            // The scan stops 6 bytes short of the end so header reads stay in bounds; the bytes
            // from i on are kept as the tail below. Example: 20 bytes with no header advance i to
            // 14 and keep the last 6.
            while(i < totalSize - 6) {
                int packetLen;
                int checkSum;
                byte[] extractedPacketData;
                // First family: signed -13, -16, 3 are bytes 0xF3 0xF0 0x03. The length is
                // big-endian at i+3..i+4 and counts the whole frame from i, checksum included;
                // bytes 0x00 0x0C give 12.
                if(packetData[i] == -13 && packetData[i + 1] == -16 && packetData[i + 2] == 3) {
                    packetLen = (packetData[i + 4] & 255) + (packetData[i + 3] & 255) * 256;
                    DebugLog.log(3,false, TAG, "SD1::nRFReceive = " + totalSize + " ,pointer=" + i + " ,len = " + packetLen);
                    int packetEnd = i + packetLen;
                    if(totalSize < packetEnd) {
                        // Incomplete packet: stop parsing
                        break;
                    }

                    checkSum = 0;
                    // The checksum is the unsigned sum of every byte before the two trailing
                    // checksum bytes.
                    for(int k = 0; k < packetLen - 2; ++k) {
                        checkSum += packetData[i + k] & 255;
                    }

                    String hexSum = Integer.toHexString(checkSum);
                    // A sum wider than four hex digits is cut to its last four, which is its low
                    // 16 bits: 0x12345 becomes 0x2345.
                    if(hexSum.length() > 4) {
                        checkSum = ByteUtils2.parseInt(hexSum.substring(hexSum.length() - 4, hexSum.length()), 16);
                    }

                    // The stored checksum is big-endian in the last two bytes. On a mismatch the
                    // method returns without saving a tail, so every joined byte, including frames
                    // after this one, is dropped.
                    if(checkSum != (packetData[packetEnd - 1] & 255) + (packetData[packetEnd - 2] & 255) * 256) {
                        DebugLog.log(0,true, TAG, "SD1::Checksum error");
                        return;
                    }

                    extractedPacketData = new byte[packetLen];
                    System.arraycopy(packetData, i, extractedPacketData, 0, packetLen);
                    this.forwardDataG(extractedPacketData);
                    i = packetEnd;
                } else if((packetData[i] != -93 || packetData[i + 1] != -96) && (packetData[i] != -77 || packetData[i + 1] != -80) && (packetData[i] != -29 || packetData[i + 1] != -32) && (packetData[i] != -61 || packetData[i + 1] != -64) && (packetData[i] != -45 || packetData[i + 1] != -48)) {
                    DebugLog.log(3,false, "RFR901_PCP", "HEAD ERROR::FIND HEADER 2");
                    ++i;
                } else if(packetData[i + 3] == 3) {
                    packetLen = (packetData[i + 5] & 255) + (packetData[i + 4] & 255) * 256;
                    DebugLog.log(3,false, "RFR901_PCP", "Exxx::nRFReceive = " + totalSize + ", pointer = " + i + " , pkt_len =  " + packetLen);
                    int packetEnd = i + packetLen;
                    if(totalSize < packetEnd) {
                        DebugLog.log(3,false, "RFR901_PCP", "ADD PACKET");
                        break;
                    }

                    try {
                        // sumLen is also the offset of the checksum's high byte, so the stored
                        // value is bytes sumLen and packetLen-1 read big-endian.
                        int sumLen = packetLen - 2;
                        checkSum = 0;
                        for(int k = 0; k < sumLen; ++k) {
                            checkSum += packetData[i + k] & 255;
                        }

                        String hexSum = Integer.toHexString(checkSum);
                        if(hexSum.length() > 4) {
                            checkSum = ByteUtils2.parseInt(hexSum.substring(hexSum.length() - 4, hexSum.length()), 16);
                        }

                        // Frames over 137 bytes may also pass with a sum over just the first
                        // min(sumLen, 137) bytes. If that matches, it replaces the full sum.
                        // Example: packetLen 200 gives sumLen 198 and partialLen 137.
                        if(packetLen > 137) {
                            // Long packets may carry a checksum over only the first 137 bytes
                            int partialLen = Math.min(sumLen, 137);
                            int partialSum = 0;

                            for(int k = 0; k < partialLen; ++k) {
                                partialSum += packetData[i + k] & 255;
                            }

                            String hexPartialSum = Integer.toHexString(partialSum);
                            if(hexPartialSum.length() > 4) {
                                partialSum = ByteUtils2.parseInt(hexPartialSum.substring(hexPartialSum.length() - 4, hexPartialSum.length()), 16);
                            }

                            if(partialSum == (packetData[i + packetLen - 1] & 255) + (packetData[i + sumLen] & 255) * 256) {
                                checkSum = partialSum;
                            }
                        }

                        // On a mismatch both totalSize and i become 0, so the while test fails and
                        // the tail step saves nothing: the whole joined buffer, held bytes
                        // included, is discarded.
                        if(checkSum != (packetData[i + packetLen - 1] & 255) + (packetData[i + sumLen] & 255) * 256) {
                            DebugLog.log(0,false, "RFR901_PCP", "CHECKSUM ERROR::FIND HEADER");
                            this.remainder.clear();
                            totalSize = 0;
                            i = 0;
                            continue;
                        }

                        // 0xB3B0 frames go on without their 6-byte header and 2 checksum bytes: a
                        // 20-byte frame yields the 12 bytes from i+6 to i+17.
                        if(packetData[i] == -77 && packetData[i + 1] == -80) {
                            packetLen -= 8;
                            extractedPacketData = new byte[packetLen];
                            System.arraycopy(packetData, i + 6, extractedPacketData, 0, packetLen);
                            this.forwardPacket(extractedPacketData);
                            i = packetEnd;
                        } else if(packetData[i] == -93 && packetData[i + 1] == -96) {
                            extractedPacketData = new byte[packetLen];
                            System.arraycopy(packetData, i, extractedPacketData, 0, packetLen);
                            this.forwardDataH(extractedPacketData);
                            i = packetEnd;
                        } else if(packetData[i] == -29 && packetData[i + 1] == -32) {
                            extractedPacketData = new byte[packetLen];
                            System.arraycopy(packetData, i, extractedPacketData, 0, packetLen);
                            this.dispatchNotificationE710(extractedPacketData);
                            i = packetEnd;
                        } else if(packetData[i] == -61 && packetData[i + 1] == -64) {
                            DebugLog.log(3,false, "RFR901_PCP", "BARCODE 1::0xC3C0");
                            extractedPacketData = new byte[packetLen];
                            System.arraycopy(packetData, i, extractedPacketData, 0, packetLen);
                            this.dispatchBarcode1(extractedPacketData);
                            i = packetEnd;
                        } else if(packetData[i] == -45 && packetData[i + 1] == -48) {
                            DebugLog.log(3,false, "RFR901_PCP", "BARCODE 2::0xD3D0");
                            extractedPacketData = new byte[packetLen];
                            System.arraycopy(packetData, i, extractedPacketData, 0, packetLen);
                            this.dispatchBarcode2(extractedPacketData);
                            i = packetEnd;
                        } else {
                            DebugLog.log(3,false, "RFR901_PCP", "OTHER HEADER");
                        }
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        // An index error inside a frame skips one byte and scanning continues.
                        ex.printStackTrace();
                        DebugLog.log(0,false, "RFR901_PCP", "INDEX ERROR 2");
                        ++i;
                    }
                } else {
                    // A known header pair whose byte i+3 is not 3 is skipped one byte at a time.
                    DebugLog.log(0,false, "RFR901_PCP", "MODE ERROR::FIND HEADER");
                    ++i;
                }
            }

            // Whatever was not consumed, such as an incomplete frame or the bytes the scan could
            // not reach, is saved as one chunk; i equals totalSize only when a frame ends exactly
            // at the end.
            if(i < totalSize) {
                byte[] tail = new byte[totalSize - i];
                System.arraycopy(packetData, i, tail, 0, totalSize - i);
                this.remainder.add(tail);
            }

        }

        /**
         * Tells single releases from double ones. A release within ackWindowMs of the last single
         * one cancels the pending runnable and fires action 2 at once. Any other release posts
         * action 1 to fire 400 ms later. Example: releases at 0 and 300 ms give one action 2;
         * releases at 0 and 500 ms give two action 1s. notificationType is not read.
         */
        private void debounceAck(int notificationType) {
            long currentTime = SystemClock.elapsedRealtime();
            if(currentTime - this.lastAckTime < this.ackWindowMs) {
                this.ackScheduled = false;
                this.handler.removeCallbacks(this.ackRunnable);
                SerialReadThread.this.protocol.fireTriggerAction(2);
            } else {
                this.ackScheduled = true;
                this.handler.postDelayed(this.ackRunnable, 400L);
                this.lastAckTime = SystemClock.elapsedRealtime();
            }

        }

        /**
         * Frames shorter than 9 bytes are ignored. Byte 6 selects the notification kind and byte 7
         * carries its value; kinds not handled below do nothing.
         */
        private void dispatchNotificationE710(byte[] pPkt) {
            int nRecv = pPkt.length;
            DebugLog.log(3,false, TAG, "GetDataForBBNotificationE710");
            if(nRecv >= 9) {
                // Kind 0 is a press; value 0, 1 or 2 selects the indy trigger, the barcode
                // controller or the new trigger.
                if(pPkt[6] == 0) {
                    DebugLog.log(3,true, TAG, "GetDataForBBNotificationE710::PRESS");
                    if(pPkt[7] == 0) {
                        if(SerialReadThread.this.protocol != null) {
                            SerialReadThread.this.protocol.pressIndyTrigger();
                        }
                    } else if(pPkt[7] == 1) {
                        if(SerialReadThread.this.protocol != null) {
                            SerialReadThread.this.protocol.checkBcBarcodeStatus();
                            SerialReadThread.this.protocol.barcodeController.press();
                        }
                    } else if(pPkt[7] == 2 && SerialReadThread.this.protocol != null && SerialReadThread.this.protocol.barcodeController != null) {
                        SerialReadThread.this.protocol.pressNewTrigger();
                    }
                } else if(pPkt[6] == 1) {
                    DebugLog.log(3,true, TAG, "GetDataForBBNotificationE710::RELEASE::MODE = " + pPkt[7]);
                    if(pPkt[7] == 0) {
                        if(SerialReadThread.this.protocol != null) {
                            SerialReadThread.this.protocol.releaseIndyTrigger();
                        }
                    } else if(pPkt[7] == 1) {
                        if(SerialReadThread.this.protocol != null && SerialReadThread.this.protocol.barcodeController != null) {
                            SerialReadThread.this.protocol.barcodeController.release(false);
                        }
                    } else if(pPkt[7] == 2 && SerialReadThread.this.protocol != null && SerialReadThread.this.protocol.barcodeController != null) {
                        SerialReadThread.this.protocol.releaseNewTrigger();
                    }

                    this.debounceAck(0);
                } else {
                    int bAction;
                    // Kind 2 is a battery level. Sled type 1 reads capacity from the protocol;
                    // other types take byte 7 as a signed value. At 7 or below, while getState2()
                    // returns 2, message 2 is sent to the protocol's handler.
                    if(pPkt[6] == 2) {
                        bAction = 0;
                        if(SerialReadThread.this.protocol.getSledType() == 1) {
                            bAction = SerialReadThread.this.protocol.getBatteryCapacity();
                            DebugLog.log(3,false, TAG, "Analyze INTERNAL GetDataForBBNotificationE710 = " + bAction);
                        } else {
                            bAction = pPkt[7];
                            DebugLog.log(3,false, TAG, "Analyze EXTERNAL GetDataForBBNotificationE710 = " + bAction);
                        }

                        if(SerialReadThread.this.protocol != null) {
                            SerialReadThread.this.protocol.notifyBatteryChanged(bAction);
                        }

                        if(bAction <= 7 && SerialReadThread.this.protocol != null && SerialReadThread.this.protocol.getState2() == 2) {
                            if(SerialReadThread.this.protocol != null && SerialReadThread.this.protocol.handler != null) {
                                SerialReadThread.this.protocol.handler.obtainMessage(2, 0, 0).sendToTarget();
                            }
                        }
                    } else {
                        // Kind 13 posts message 34, logged as a critical smart battery
                        // temperature.
                        if(pPkt[6] == 13) {
                            if(SerialReadThread.this.protocol != null && SerialReadThread.this.protocol.handler != null) {
                                DebugLog.log(3,false, TAG, "GetDataForBBNotificationE710::SEND#1 MSG_SMARTBATT_CRITICAL_TEMPERATURE");
                                SerialReadThread.this.protocol.handler.obtainMessage(34, 0, 0).sendToTarget();
                            }

                            return;
                        }

                        // Kind 3 reports a mode change; value 0 also reports the barcode as
                        // released first.
                        if(pPkt[6] == 3) {
                            if(pPkt[7] == 0) {
                                if(SerialReadThread.this.protocol != null) {
                                    SerialReadThread.this.protocol.barcodeReleased(true);
                                    SerialReadThread.this.protocol.notifyModeChanged(0);
                                }
                            } else if(pPkt[7] == 1 && SerialReadThread.this.protocol != null) {
                                SerialReadThread.this.protocol.notifyModeChanged(1);
                            }

                            return;
                        }

                        // Kind 5 drops all buffered parse state before reporting the new inventory
                        // state; after this call returns, parseStream may still save the tail that
                        // follows this frame.
                        if(pPkt[6] == 5) {
                            DebugLog.log(3, true, TAG, "receive INV_STATE");
                            SerialReadThread.this.clearCollections();
                            bAction = pPkt[7];
                            if(SerialReadThread.this.protocol != null) {
                                SerialReadThread.this.protocol.notifySledInventoryStateChanged(bAction);
                            }

                            return;
                        }

                        // Kind 7 sets ignoreAbort for value 0 and clears it for value 1; other
                        // values leave it unchanged.
                        if(pPkt[6] == 7) {
                            if(pPkt[7] == 0) {
                                DebugLog.log(3, true, TAG, "receive INV_OVERFLOW::ignore abort ");
                                this.setIgnoreAbort(true);
                            }

                            if(pPkt[7] == 1) {
                                DebugLog.log(3, true, TAG, "receive INV_OVERFLOW::don't ignore abort ");
                                this.setIgnoreAbort(false);
                            }

                            return;
                        }

                        // Kind 11 reports a hotswap change; value 1 also clears buffered parse
                        // state.
                        if(pPkt[6] == 11) {
                            if(pPkt[7] == 0) {
                                SerialReadThread.this.protocol.notifyHotswapChanged(0);
                            }

                            if(pPkt[7] == 1) {
                                SerialReadThread.this.clearCollections();
                                SerialReadThread.this.protocol.notifyHotswapChanged(1);
                            }

                            return;
                        }

                        // Kind 8 asks the protocol to write its latest ack again.
                        if(pPkt[6] == 8) {
                            DebugLog.log(3, true, TAG, "receive RE_ACK");
                            SerialReadThread.this.protocol.writeLatestAck();
                            return;
                        }
                    }

                }
            }
        }

        /**
         * Logs the length and forwards the full frame, header and checksum included.
         */
        private void dispatchBarcode1(byte[] pPkt) {
            int nRecvBC = pPkt.length;
            DebugLog.log(3,false, TAG, "GetDataForBBBCNotificationE710::nReceive = " + nRecvBC);
            this.forwardBarcodeData(pPkt);
        }

        /**
         * Same path as dispatchBarcode1, used for the 0xD3D0 header.
         */
        private void dispatchBarcode2(byte[] pPkt) {
            int nRecvBC = pPkt.length;
            DebugLog.log(3,false, TAG, "GetDataForBBBCE710::nReceive = " + nRecvBC);
            this.forwardBarcodeData(pPkt);
        }

        /**
         * commandLock serializes analyzeRFE710 calls made through this analyzer.
         */
        private void forwardPacket(byte[] extracted) {
            synchronized(this.commandLock) {
                SerialReadThread.this.protocol.analyzeRFE710(extracted);
            }
        }

        /**
         * notifyLock guards only the barcode path.
         */
        private void forwardBarcodeData(byte[] pPkt) {
            synchronized(this.notifyLock) {
                SerialReadThread.this.protocol.analyzeResponse(pPkt);
            }
        }

        private void forwardDataG(byte[] pPkt) {
            synchronized (this.dataLock) {
                SerialReadThread.this.protocol.analyzeSDCommon(pPkt);
            }
        }

        private void forwardDataH(byte[] pPkt) {
            synchronized(this.dataLock) {
                SerialReadThread.this.protocol.analyzeSDE710(pPkt);
            }
        }

        /**
         * Synchronized on the analyzer, so concurrent callers parse one at a time. The payload is
         * copied again and the queue is drained straight away. Null input is ignored.
         */
        protected synchronized void enqueueEvent(int type, byte[] pPkt) {
            if(pPkt != null) {
                PacketEvent event = new SerialReadThread.PacketAnalyzer.PacketEvent();
                event.type = type;
                event.payload = new byte[pPkt.length];
                System.arraycopy(pPkt, 0, event.payload, 0, pPkt.length);
                this.pendingEvents.add(event);
                this.processQueue();
            }
        }

        /**
         * Iterates a snapshot of the CopyOnWriteArrayList, so removing each event during the loop
         * does not throw; events of types other than 9 are removed with no action.
         */
        private void processQueue() {
            if(this.pendingEvents != null && this.pendingEvents.size() > 0) {
                for(PacketEvent event : this.pendingEvents) {
                    this.pendingEvents.remove(event);
                    switch(event.type) {
                        case 9:
                            this.parseStream(event.payload);
                    }
                }
            }

        }

        protected void setIdle() {
            this.busy = false;
        }

        /**
         * Holds one queued chunk and its event type.
         */
        private class PacketEvent {
            protected int type;
            protected byte[] payload;

            private PacketEvent() {
            }
        }
    }
}
