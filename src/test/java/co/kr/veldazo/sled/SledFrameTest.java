/*
 * Feeds hand-built sled bytes to Reader and checks which tag strings reach the main-thread
 * handler. Line hands out queued chunks before falling back to its base read. report builds an
 * inventory payload and frame wraps it with a header, a length and a checksum. slice and concat
 * split and join frames across reads. open registers Line as the "sled" system service before
 * getting and opening the reader, which tearDown closes.
 */
package co.kr.veldazo.sled;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.test.core.app.ApplicationProvider;

import com.bluebird.sled.SledManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/** How the integrated sled's bytes become tag reports: framing, checksum, RSSI. */
@RunWith(RobolectricTestRunner.class)
public class SledFrameTest {
    /**
     * Thread-safe so that BBSledRead can poll it on whichever thread the reader reads from; each
     * chunk goes out once, in the order added.
     */
    private final ConcurrentLinkedQueue<byte[]> chunks = new ConcurrentLinkedQueue<>();
    private final List<String> tags = new ArrayList<>();
    private Reader reader;

    /** The stand-in sled, with extra bytes the test puts on the line. */
    private class Line extends SledManager {
        Line(Application app) {
            super(app);
        }

        @Override
        public synchronized byte[] BBSledRead() {
            byte[] chunk = chunks.poll();
            return chunk != null ? chunk : super.BBSledRead();
        }
    }

    @After
    public void tearDown() {
        reader.SD_Close();
    }

    @Test
    public void splitFramesJoinAndCorruptFramesAreDropped() throws Exception {
        open();
        byte[] first = frame(report("E2000000000000000000AAAA", -615));
        byte[] bad = frame(report("E2000000000000000000BBBB", -400));
        // Bumping the last byte breaks the checksum, so this frame must be dropped while its
        // neighbours still parse.
        bad[bad.length - 1]++;
        byte[] second = frame(report("E2000000000000000000CCCC", 123));
        // Seven bytes is the 6-byte header plus one data byte, so the reader must hold a partial
        // frame and join it to the next chunk, which also carries bad and second.
        chunks.add(slice(first, 0, 7));
        chunks.add(concat(slice(first, 7, first.length), bad, second));
        // Up to 50 rounds of 20 ms; each idle delivers the posted messages into tags.
        for (int i = 0; i < 50 && tags.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The PC bytes 0x30 0x00 show as "3000" before the EPC, and the RSSI in tenths is divided
        // by ten: -615 gives -61.5.
        assertEquals(List.of("3000E2000000000000000000AAAA;rssi:-61.5", "3000E2000000000000000000CCCC;rssi:12.3"), tags);
    }

    private void open() {
        Application app = ApplicationProvider.getApplicationContext();
        ShadowContextImpl platform = Shadow.extract(app.getBaseContext());
        platform.setSystemService("sled", new Line(app));
        reader = Reader.getReader(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0 && msg.arg1 == 5) {
                    tags.add((String) msg.obj);
                }
            }
        });
        reader.SD_Open();
        reader.RF_SetRssiTrackingState(1);
    }

    /** Inventory report: type 2, code 3, EPC length, PC, EPC, RSSI in tenths (little-endian), 8 bytes. */
    private static byte[] report(String epc, int rssiTenths) {
        // Five header bytes, the EPC, two RSSI bytes and eight zero bytes: a 12-byte EPC gives 27.
        byte[] report = new byte[epc.length() / 2 + 15];
        report[0] = 2;
        report[1] = 3;
        report[2] = (byte) (epc.length() / 2);
        report[3] = 0x30;
        for (int i = 0; i < epc.length() / 2; i++) {
            report[5 + i] = (byte) Integer.parseInt(epc.substring(2 * i, 2 * i + 2), 16);
        }
        // Low byte first: -615 is 0xFD99 in 16 bits, stored as 0x99 then 0xFD.
        report[report[2] + 5] = (byte) rssiTenths;
        report[report[2] + 6] = (byte) (rssiTenths >> 8);
        return report;
    }

    /** B3 B0, sequence, type, big-endian total length, data, 16-bit sum of the bytes before it. */
    private static byte[] frame(byte[] data) {
        byte[] frame = new byte[data.length + 8];
        frame[0] = (byte) 0xB3;
        frame[1] = (byte) 0xB0;
        // Only the low length byte is set, which is enough up to 255 bytes; a 27-byte report makes
        // a 35-byte frame.
        frame[5] = (byte) frame.length;
        System.arraycopy(data, 0, frame, 6, data.length);
        int sum = 0;
        // Sums the unsigned bytes before the checksum; the checksum's two bytes keep the sum's low
        // 16 bits, high byte first.
        for (int i = 0; i < frame.length - 2; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[frame.length - 2] = (byte) (sum >> 8);
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    private static byte[] slice(byte[] a, int from, int to) {
        byte[] out = new byte[to - from];
        System.arraycopy(a, from, out, 0, out.length);
        return out;
    }

    private static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] out = new byte[n];
        int at = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, at, p.length);
            at += p.length;
        }
        return out;
    }
}
