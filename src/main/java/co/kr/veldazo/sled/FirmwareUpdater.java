/*
 * Each public step wraps one protocol transceive and succeeds only when it returns 0. begin and
 * write each read the image again from its source, so both must be given the same path or Uri, or
 * the size and sum sent at begin will not match the data. slice loads images whole into memory,
 * and any open or read failure becomes a null image and a false result, never an exception. stream
 * and the file helpers are static so DynProfileUpdater can reuse them for the RF module.
 */
package co.kr.veldazo.sled;

import android.content.Context;
import android.net.Uri;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.function.ToIntFunction;

/**
 * Updates the sled's own (MCU) firmware, the counterpart of FirmwareUpgradeUtils for the RF
 * module. The image goes to the sled as sled commands (transceiveCmd1/2/3, the sled's update
 * states), each answered with the command and a result, 0 when taken: begin (0xF1, then the
 * image size and the sum of its bytes, 4 bytes each, high byte first), data packets (0xF2, then
 * 44 bytes of the image; the progress in percent goes to the protocol's handler as
 * MSG_UPDATE_SD_FW, or MSG_UPDATE_SD_BOOT for an MCU (boot) update) and end (0xF3, after which
 * the sled checks the image against the begin). A package update sends the image found at the
 * entry's offset and size in the package file, and waits longer for the end. The DYN profile
 * that may go with an update is written by the caller (DynProfileUpdater), so isDyn asks nothing
 * of the updater.
 */
class FirmwareUpdater {
    private static final String TAG = FirmwareUpdater.class.getSimpleName();
    /**
     * Image bytes per packet; with the one-byte DATA head a packet is at most 45 bytes, and
     * DynProfileUpdater's two-byte head makes it 46.
     */
    private static final int BLOCK_SIZE = 44;
    private static final byte BEGIN = (byte) 0xF1;
    private static final byte DATA = (byte) 0xF2;
    private static final byte END = (byte) 0xF3;

    private final BaseProtocol protocol;
    /**
     * Used only to choose the progress message code of the data step: 31 for an MCU update, 4
     * otherwise.
     */
    private final boolean isMcu;

    FirmwareUpdater(BaseProtocol protocol, String version, boolean isDyn, boolean isMcu) {
        this.protocol = protocol;
        this.isMcu = isMcu;
        DebugLog.log(3, false, TAG, "FirmwareUpdater::current version = " + version + " ,MCU = " + isMcu);
    }

    boolean beginUpdate(String path) {
        return begin(slice(open(path), 0, -1));
    }

    boolean beginUpdate(Context context, Uri uri) {
        return begin(slice(open(context, uri), 0, -1));
    }

    boolean writeFirmware(String path) {
        return write(slice(open(path), 0, -1));
    }

    boolean writeFirmware(Context context, Uri uri) {
        return write(slice(open(context, uri), 0, -1));
    }

    boolean endUpdate() {
        return protocol.transceiveCmd3(new byte[]{END}) == 0;
    }

    boolean beginPackageUpdate(Context context, String path, long offset, long size) {
        return begin(slice(open(path), offset, size));
    }

    boolean beginPackageUpdate(Context context, Uri uri, long offset, long size) {
        return begin(slice(open(context, uri), offset, size));
    }

    boolean writePackageFirmware(Context context, String path, long offset, long size) {
        return write(slice(open(path), offset, size));
    }

    boolean writePackageFirmware(Context context, Uri uri, long offset, long size) {
        return write(slice(open(context, uri), offset, size));
    }

    boolean endPackageUpdate() {
        return protocol.transceiveLongCmd(new byte[]{END}) == 0;
    }

    private boolean begin(byte[] image) {
        // A missing file or an empty source stops here before anything is sent, so the sled never
        // gets a begin of size 0.
        if (image == null || image.length == 0) {
            return false;
        }
        long checksum = 0;
        // Sums the bytes as unsigned values into a long: {0x01, 0xFF} sums to 256, where signed
        // bytes would sum to 0.
        for (byte b : image) {
            checksum += b & 0xFF;
        }
        byte[] command = new byte[9];
        command[0] = BEGIN;
        // Each pass writes byte i of both 32-bit fields, most significant first. For a 2-byte
        // image whose sum is 256 the command is F1 00 00 00 02 00 00 01 00. A sum wider than 32
        // bits keeps only its low 32 bits.
        for (int i = 0; i < 4; i++) {
            command[1 + i] = (byte) (image.length >> (24 - 8 * i));
            command[5 + i] = (byte) (checksum >> (24 - 8 * i));
        }
        return protocol.transceiveCmd1(command) == 0;
    }

    private boolean write(byte[] image) {
        return stream(protocol, image, new byte[]{DATA}, protocol::transceiveCmd2, isMcu ? 31 : 4);
    }

    /**
     * Sends image in packets of 44 bytes behind head, each through send, which answers 0 when the
     * packet is taken; after every 12th packet and the last the progress in percent goes to the
     * protocol's handler as message what. False for no image or a packet not taken.
     */
    static boolean stream(BaseProtocol protocol, byte[] image, byte[] head, ToIntFunction<byte[]> send, int what) {
        if (image == null || image.length == 0) {
            return false;
        }
        // Rounds up: a 100-byte image makes (100 + 43) / 44 = 3 packets of 44, 44 and 12 bytes.
        int packets = (image.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
        for (int cnt = 1; cnt <= packets; cnt++) {
            int from = (cnt - 1) * BLOCK_SIZE;
            byte[] packet = Arrays.copyOf(head, head.length + Math.min(BLOCK_SIZE, image.length - from));
            System.arraycopy(image, from, packet, head.length, packet.length - head.length);
            // The first rejected packet ends the stream with false; packets sent before it stay
            // sent, and none is retried.
            if (send.applyAsInt(packet) != 0) {
                DebugLog.log(0, true, TAG, "stream::packet " + cnt + " not taken");
                return false;
            }
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = (int) (((double) cnt / packets) * 100);
            // The percent is truncated and reported at packets 12, 24, 36 and so on and at the
            // last, which always gives exactly 100. So a 3-packet image reports only 100, and a
            // 23-packet image reports 52 and then 100.
            if ((cnt % 0xC == 0) || (msg.arg1 == 100)) {
                protocol.dispatchToHandler(msg);
            }
        }
        return true;
    }

    static InputStream open(String path) {
        try {
            return new FileInputStream(path);
        } catch (IOException e) {
            return null;
        }
    }

    static InputStream open(Context context, Uri uri) {
        try {
            return context.getContentResolver().openInputStream(uri);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** size bytes of in from offset (size -1: all to its end); null when in is null or shorter. */
    static byte[] slice(InputStream in, long offset, long size) {
        if (in == null) {
            return null;
        }
        // try-with-resources closes the stream on every path, including a read error.
        try (InputStream is = in) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads the whole stream first, so the bounds below are checked against its real
            // length.
            for (int n = is.read(buffer); n > 0; n = is.read(buffer)) {
                all.write(buffer, 0, n);
            }
            byte[] bytes = all.toByteArray();
            // With size -1 the slice runs to the end. Otherwise, for a 25-byte file with offset 10
            // and size 20, end is 30, past the length, so null comes back instead of a short
            // slice.
            long end = size < 0 ? bytes.length : offset + size;
            return offset < 0 || end > bytes.length ? null : Arrays.copyOfRange(bytes, (int) offset, (int) end);
        } catch (IOException e) {
            DebugLog.log(0, true, TAG, "slice::" + e);
            return null;
        }
    }
}
