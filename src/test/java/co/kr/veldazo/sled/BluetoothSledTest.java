/*
 * Runs BTReader against a SledManager sled over Robolectric's Bluetooth. setUp pairs and names a
 * device, wires the sled to an RFCOMM socket through two daemon threads, then opens the reader and
 * connects it by address. Each test checks return values straight away, and checks the handler's
 * messages through await, which idles the main looper and takes messages out of posted by prefix.
 * The EPCS_PROPERTY and BARCODE_PROPERTY system properties decide which tags and barcode the sled
 * reports. Tests that change them do so before starting the inventory or scan.
 */
package co.kr.veldazo.sled;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.test.core.app.ApplicationProvider;

import com.bluebird.sled.SledManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Bluetooth sled: BTReader over its protocol on Robolectric's Bluetooth, the stand-in sled at the far end of the link. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSledTest {
    /**
     * Used both to look up the remote device and to connect, so BT_GetConnectedDeviceAddr must
     * echo it back.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * The only tag the sled reports unless a test replaces EPCS_PROPERTY.
     */
    private static final String EPC = "E2801160600002040000DD01";

    /** What the reader posted to the app's handler: what, arg1, arg2, obj. */
    private final List<String> posted = new ArrayList<>();
    /** The frames the sled was sent. */
    private final List<byte[]> sent = new CopyOnWriteArrayList<>();
    /**
     * Volatile because both pump threads in farEnd read it, while tearDown on the test thread
     * clears it to end their loops.
     */
    private volatile boolean linked = true;
    private SledManager sled;
    private BluetoothDevice device;
    private BTReader reader;

    @Before
    public void setUp() throws IOException {
        // The sled reads this after it is built: the RSSI test sets a new tag list later and sees
        // those tags in its inventory.
        System.setProperty(SledManager.EPCS_PROPERTY, EPC);
        Application app = ApplicationProvider.getApplicationContext();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(ADDRESS);
        // BT_GetConnectedDeviceName must return this name once connected.
        shadowOf(device).setName("RFR901 sled");
        // BT_GetPairedDevices must return exactly this one-device set.
        shadowOf(adapter).setBondedDevices(Set.of(device));
        shadowOf(adapter).setEnabled(true);
        sled = new SledManager(app);
        // The far end is attached before BT_Connect runs, so the frames the reader sends while
        // connecting already have a thread draining them into the sled.
        farEnd(shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))));
        // The handler runs on the main looper, so a message lands in posted only when the test
        // idles that looper, which await does every turn.
        reader = BTReader.getReader(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                posted.add(msg.what + "," + msg.arg1 + "," + msg.arg2 + "," + msg.obj);
            }
        });
        // The reader must be opened before it connects; BT_Connect gives 0 for the known address.
        assertTrue(reader.SD_Open());
        assertEquals(0, reader.BT_Connect(ADDRESS));
    }

    @After
    public void tearDown() {
        // The reader is closed first, while the pumps still run. Only then is linked cleared,
        // which both pump loops check, and the sled closed.
        reader.SD_Close();
        linked = false;
        sled.BBSledClose();
        System.clearProperty(SledManager.EPCS_PROPERTY);
        System.clearProperty(SledManager.BARCODE_PROPERTY);
    }

    @Test
    public void aPairedSledConnectsInventoriesAndDisconnects() throws Exception {
        assertEquals(Set.of(device), reader.BT_GetPairedDevices());
        // The connected state reads 2 here and drops to 0 after BT_Disconnect below.
        assertEquals(2, reader.BT_GetConnectState());
        assertEquals(ADDRESS, reader.BT_GetConnectedDeviceAddr());
        assertEquals("RFR901 sled", reader.BT_GetConnectedDeviceName());
        assertEquals(2, reader.SD_GetModel());
        // Calling getReader again with a fresh handler moves later messages to it. The inventory's
        // tag message below arrives through this handler, marked "rebound", while the reader field
        // keeps working.
        BTReader.getReader(ApplicationProvider.getApplicationContext(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                posted.add("rebound " + msg.what + "," + msg.arg1 + "," + msg.arg2 + "," + msg.obj);
            }
        });
        assertEquals(0, reader.RF_PerformInventory(false, false, true));
        assertEquals("rebound 0,5,0," + EPC, await("rebound 0,5,"));
        assertEquals(0, reader.RF_StopInventory());
        assertEquals(0, reader.BT_Disconnect());
        assertEquals(0, reader.BT_GetConnectState());
        assertNull(reader.BT_GetConnectedDeviceAddr());
    }

    @Test
    public void anRssiLimitedInventoryDropsTheWeakerTagsUntilAnOrdinaryOneStarts() throws Exception {
        String strong = "3034F1A2B3C4D5E600000101";
        String weak = "E2003412DCBA98765432100100AB77CD";
        // Entries are separated by commas, each an EPC with an optional ":" and RSSI. The last
        // entry has no RSSI.
        System.setProperty(SledManager.EPCS_PROPERTY, strong + ":-47.5," + weak + ":-63.2," + EPC);
        // With a limit of -55, strong at -47.5 lies above it and weak at -63.2 below it. Only
        // strong's tag messages are expected while this inventory runs.
        assertEquals(0, reader.RF_PerformInventoryWithRssiLimitation(false, false, true, -55));
        assertEquals("0,5,0," + strong, await("0,5,"));
        assertEquals("0,5,0," + strong, await("0,5,")); // the next round's, none of the weaker ones between
        assertEquals(0, reader.RF_StopInventory());
        // An ordinary inventory has no limit. The await with weak's full prefix skips the other
        // tags' messages until weak itself arrives.
        assertEquals(0, reader.RF_PerformInventory(false, false, true));
        assertEquals("0,5,0," + weak, await("0,5,0," + weak));
        assertEquals(0, reader.RF_StopInventory());
    }

    @Test
    public void radioSettingsRegionAndChannelsAreReadBackFromTheSled() {
        assertEquals(0, reader.RF_SetRadioPowerState(21));
        assertEquals(21, reader.RF_GetRadioPowerState());
        // A power of 31 is refused with -3, while 21 was accepted.
        assertEquals(-3, reader.RF_SetRadioPowerState(31));
        assertEquals(0, reader.RF_SetSession(2));
        assertEquals(2, reader.RF_GetSession());
        assertEquals(0, reader.RF_SetSingulationControl(5, 2, 9));
        assertEquals(5, reader.RF_GetSingulationControl());
        assertEquals(2, reader.RF_GetMinSingulationControl());
        assertEquals(9, reader.RF_GetMaxSingulationControl());
        assertEquals(0, reader.RF_SetRegion(2));
        assertEquals(2, reader.RF_GetRegion());
        assertEquals(-1, reader.RF_SetRegion(1)); // an EU region on a sled made for the FCC one
        // The refused set leaves the region at 2.
        assertEquals(2, reader.RF_GetRegion());
        // The ISO code is refused the same way, and the region again stays 2.
        assertEquals(-1, reader.RF_SetRegionISO("DE"));
        assertEquals(2, reader.RF_GetRegion());
        assertEquals(0, reader.RF_SetEnableChannels(2, new String[]{"902750", "9032"}));
        // The short channel "9032" comes back as "903200", filled with trailing zeros to six
        // digits like "902750".
        assertArrayEquals(new String[]{"902750", "903200"}, reader.RF_GetEnableChannels());
    }

    @Test
    public void tagMemoryIsWrittenReadLockedAndTheTagKilledWithItsPassword() throws Exception {
        String none = "00000000";
        // Writes two words from word 1 of bank 3. Reading three words from word 0 then gives 0000
        // followed by 1234 and 5678.
        assertEquals(0, reader.RF_WRITE(3, 1, "12345678", none, false));
        assertEquals("0,8,0,null", await("0,8,"));
        assertEquals(0, reader.RF_READ(3, 0, 3, none, false));
        assertEquals("0,7,0,000012345678", await("0,7,"));
        assertEquals(0, reader.RF_WriteAccessPassword("11112222", none, false));
        assertEquals("0,9,0,null", await("0,9,"));
        // Locks with the new access password; afterwards the write to bank 3 is answered with arg2
        // 2 rather than 0.
        assertEquals(0, reader.RF_LOCK("0003", "0003", "11112222", false));
        assertEquals("0,15,0,null", await("0,15,"));
        assertEquals(0, reader.RF_WRITE(3, 1, "ABCD", "11112222", false));
        assertEquals("0,8,2,null", await("0,8,"));
        assertEquals(0, reader.RF_WriteKillPassword("CAFEBABE", "11112222", false));
        assertEquals("0,10,0,null", await("0,10,"));
        // After the kill the tag no longer answers, so reading bank 1 ends with arg2 1 and no
        // data.
        assertEquals(0, reader.RF_KILL("CAFEBABE", "11112222", false));
        assertEquals("0,16,0,null", await("0,16,"));
        assertEquals(0, reader.RF_READ(1, 2, 6, none, false));
        assertEquals("0,7,1,null", await("0,7,"));
    }

    @Test
    public void aLockSetsTheTagSelectionOnce() throws Exception {
        // Drops the frames sent while opening and connecting, so the count covers only this lock.
        sent.clear();
        assertEquals(0, reader.RF_LOCK("0003", "0003", "00000000", false));
        // Once the lock's reply is in, exactly one frame starting 0xA3, with a nonzero byte 3 and
        // 25 at byte 7, must have been sent.
        assertEquals("0,15,0,null", await("0,15,"));
        // RF command 25 turns the tag selection on or off
        assertEquals(1, sent.stream().filter(frame -> frame[0] == (byte) 0xA3 && frame[3] != 0 && frame[7] == 25).count());
    }

    @Test
    public void sledTextsBatteryAndBuzzerComeFromTheSled() {
        // These texts, and the battery level of 100, are fixed by the SledManager.
        assertEquals("E710-SLED-1.00.00", reader.SD_GetVersion());
        assertEquals("RFR901N0000001", reader.SD_GetSerialNumber());
        assertEquals("BT-1.00.00", reader.SD_GetBTVersion());
        assertEquals(100, reader.SD_GetBatteryStatus());
        assertEquals(0, reader.SD_SetBuzzerLevel(2));
        assertEquals(2, reader.SD_GetBuzzerLevel());
    }

    @Test
    public void aBarcodeScannedOnTheSledReachesTheHandler() throws Exception {
        // The property holds the code and its symbology after a colon. The handler receives them
        // as the code, then ";sym:", then the symbology.
        System.setProperty(SledManager.BARCODE_PROPERTY, "8801234567890:0B");
        assertEquals(0, reader.SB_StartScan(true));
        assertEquals("4,88,0,8801234567890;sym:0B", await("4,88,"));
    }

    @Test
    public void anRfidFirmwareUpdateRunsOnlyWhileTheSledCharges() throws Exception {
        File image = File.createTempFile("rfid", ".bin");
        byte[] bytes = new byte[600];
        Arrays.fill(bytes, (byte) 0x20);
        Files.write(image.toPath(), bytes);
        // Refused with -14 while the sled is not charging. The same file is accepted once
        // setCharging(true) is called.
        assertEquals(-14, reader.RF_UpdateRFIDFirmware(image.getPath()));
        sled.setCharging(true);
        assertEquals(0, reader.RF_UpdateRFIDFirmware(image.getPath()));
        assertEquals("0,23,0,null", await("0,23,"));
        // Progress at 100 is awaited by its full prefix, skipping any smaller progress steps.
        assertEquals("0,24,100,null", await("0,24,100"));
        // The end message is posted with a delay, so await moves the looper clock a second per
        // turn.
        assertEquals("0,25,0,null", await("0,25,", Duration.ofSeconds(1)));
    }

    @Test
    public void anRfr900ImageFromAContentUriWithFewBytesReadyIsNotRefused() {
        byte[] bytes = new byte[600];
        byte[] model = "RFR900-SLED-FW1".getBytes(StandardCharsets.ISO_8859_1);
        // Puts the 15-byte model tag into the image's last 15 bytes, 585 to 599.
        System.arraycopy(model, 0, bytes, bytes.length - model.length, model.length);
        Uri uri = Uri.parse("content://nexusrfid.test/sled.bin");
        shadowOf(ApplicationProvider.<Application>getApplicationContext().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes) {
                    @Override
                    public synchronized int available() {
                        // Reports at most 256 of the 600 bytes ready, so the image must be read
                        // past what available() first says.
                        return Math.min(256, super.available()); // as a pipe: a part ready at a time
                    }
                });
        assertEquals(-14, reader.SD_UpdateSLEDFirmwareAndDYN(uri)); // past the file check: the sled is not charging
    }

    /** The first message posted after the last one taken whose start is prefix; it and those before it are taken. */
    private String await(String prefix) throws InterruptedException {
        // A zero turn runs only what is already due on the main looper without moving its clock.
        return await(prefix, Duration.ZERO);
    }

    /** await, the main looper's clock moving turn a time (for messages posted with a delay). */
    private String await(String prefix, Duration turn) throws InterruptedException {
        // Up to 150 turns, each idling the looper and then sleeping 20 ms, so messages posted from
        // other threads have time to arrive.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(turn);
            for (int at = 0; at < posted.size(); at++) {
                if (posted.get(at).startsWith(prefix)) {
                    String message = posted.get(at);
                    // Removes the match and every message before it, so the next await for the
                    // same prefix finds a later message, as the RSSI test does twice.
                    posted.subList(0, at + 1).clear();
                    return message;
                }
            }
            Thread.sleep(20);
        }
        // On a miss, returns everything posted, so the failing assertEquals shows what did arrive.
        return posted.toString();
    }

    /**
     * The sled at the far end of the link: frames written to the socket go to it, its answers come
     * back. A pipe whose last writer thread ended reads nothing until the next frame comes.
     */
    private void farEnd(ShadowBluetoothSocket socket) {
        // The sled is opened before either pump starts, so it can take frames and give answers at
        // once.
        sled.BBSledOpenWithBaud(921600);
        Thread toSled = new Thread(() -> {
            // The sink holds the bytes the reader wrote to its socket.
            DataInputStream in = new DataInputStream(socket.getOutputStreamSink());
            while (linked) {
                try {
                    byte[] head = new byte[6];
                    in.readFully(head);
                    int at = head[0] == 'S' ? 3 : 4; // an SP frame's length comes a byte earlier than an A3A0 one's
                    // The length is two big-endian bytes and counts the whole frame, head
                    // included. For example, an A3A0 head with 0x00 and 0x0C at bytes 4 and 5
                    // gives a 12-byte frame, so 6 more bytes are read.
                    byte[] frame = new byte[(head[at] & 0xFF) << 8 | head[at + 1] & 0xFF];
                    System.arraycopy(head, 0, frame, 0, 6);
                    in.readFully(frame, 6, frame.length - 6);
                    // Recorded before the sled gets it, so a test can inspect every frame the
                    // reader sent.
                    sent.add(frame);
                    sled.BBSledWrite(frame);
                } catch (IOException e) {
                    // A read failure does not end the thread: it waits 10 ms and tries again for
                    // as long as linked holds.
                    sleep();
                }
            }
        });
        Thread fromSled = new Thread(() -> {
            try {
                while (linked) {
                    // A null means nothing is waiting, and the loop just asks again.
                    byte[] answer = sled.BBSledRead();
                    if (answer != null) {
                        // The feeder supplies the reader's input stream, so the sled's answers
                        // reach the reader as socket data.
                        socket.getInputStreamFeeder().write(answer);
                        socket.getInputStreamFeeder().flush();
                    }
                }
            } catch (IOException ignored) {
                // link closed
            }
        });
        // Daemon threads, so a pump still blocked in a read after tearDown does not keep the JVM
        // alive.
        toSled.setDaemon(true);
        fromSled.setDaemon(true);
        toSled.start();
        fromSled.start();
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }
}
