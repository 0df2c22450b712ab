/*
 * Calls Reader's public jobs the way an app would, with a SledManager registered as the platform's
 * "sled" system service for Reader to find. Each test checks return codes straight away, and
 * checks the handler's messages through await. await idles the main looper, takes the first
 * message with the wanted prefix and drops those before it, so consecutive awaits on one prefix
 * see successive messages. The firmware tests feed images from temp files, a content URI or a
 * built package. The final messages, which the reader posts with a delay, are fetched with
 * awaitDelayed.
 */
package co.kr.veldazo.sled;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The integrated-sled reader's public jobs, called as an app calls them, against the stand-in sled. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    /**
     * The only tag the sled reports in these tests.
     */
    private static final String EPC = "E28011606000020A1B2C3D4E";

    /** What the reader posted to the app's handler: what, arg1, arg2, obj. */
    private final List<String> posted = new ArrayList<>();
    /**
     * Opened in setUp and closed in tearDown, once per test.
     */
    private Reader reader;

    @Before
    public void setUp() {
        System.setProperty(SledManager.EPCS_PROPERTY, EPC);
        Application app = ApplicationProvider.getApplicationContext();
        ShadowContextImpl platform = Shadow.extract(app.getBaseContext());
        // Registering the sled as the "sled" service on the app's base context is what Reader
        // finds when SD_Open runs.
        platform.setSystemService("sled", new SledManager(app));
        reader = Reader.getReader(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                posted.add(msg.what + "," + msg.arg1 + "," + msg.arg2 + "," + msg.obj);
            }
        });
        assertTrue(reader.SD_Open());
    }

    @After
    public void tearDown() {
        reader.SD_Close();
        System.clearProperty(SledManager.EPCS_PROPERTY);
        System.clearProperty(SledManager.BARCODE_PROPERTY);
    }

    @Test
    public void inventoryParametersRadioRegionAndChannelsAreReadBackFromTheSled() {
        assertEquals(0, reader.RF_SetRadioPowerState(22));
        assertEquals(22, reader.RF_GetRadioPowerState());
        assertEquals(0, reader.RF_SetSession(2));
        assertEquals(2, reader.RF_GetSession());
        assertEquals(0, reader.RF_SetToggle(1));
        assertEquals(1, reader.RF_GetToggle());
        assertEquals(0, reader.RF_SetSingulationControl(5, 2, 9));
        assertEquals(5, reader.RF_GetSingulationControl());
        assertEquals(2, reader.RF_GetMinSingulationControl());
        assertEquals(9, reader.RF_GetMaxSingulationControl());
        // The antenna port reads 1 before any set, then follows the set value.
        assertEquals(1, reader.RF_GetEnableAntennaPort());
        assertEquals(0, reader.RF_SetEnableAntennaPort(2));
        assertEquals(2, reader.RF_GetEnableAntennaPort());
        assertEquals(0, reader.RF_SetDwelltime(200));
        assertEquals(200, reader.RF_GetDwelltime());
        assertEquals(0, reader.RF_SetRegionISO("US"));
        // Setting the region by the ISO code "US" reads back as region 2.
        assertEquals(2, reader.RF_GetRegion());
        assertTrue(reader.RF_checkRegionISO("US"));
        assertEquals(0, reader.RF_SetEnableChannels(2, new String[]{"902750", "9032"}));
        // The short channel "9032" is read back filled with trailing zeros to six digits.
        assertArrayEquals(new String[]{"902750", "903200"}, reader.RF_GetEnableChannels());
    }

    @Test
    public void aSelectionSetOnTheSledIsReadBackAndRemoved() {
        SelectionCriterias criterias = new SelectionCriterias();
        // One criterion, so the read-back holds one criterion until RF_RemoveSelection empties it.
        criterias.makeCriteria(1, "E280", 0, 16, 0);
        assertEquals(0, reader.RF_SetSelection(criterias));
        assertEquals(1, reader.RF_GetSelection().getCriteria().size());
        assertEquals(0, reader.RF_RemoveSelection());
        assertEquals(0, reader.RF_GetSelection().getCriteria().size());
    }

    @Test
    public void tagAccessWorksOnTheTagsMemoryAndAKilledTagNoLongerAnswers() throws Exception {
        String pwd = "00000000";
        assertEquals(0, reader.RF_WRITE(3, 1, "12345678", pwd, false));
        assertEquals("0,8,0,null", await("0,8,"));
        assertEquals(0, reader.RF_READ(3, 0, 3, pwd, false));
        // Reading three words from word 0 gives 0000, then the two words written at word 1.
        assertEquals("0,7,0,000012345678", await("0,7,"));
        assertEquals(0, reader.RF_WriteAccessPassword("11112222", pwd, false));
        assertEquals("0,9,0,null", await("0,9,"));
        // The access password is now 11112222, so a lock sent with pwd is answered with arg2 2.
        assertEquals(0, reader.RF_LOCK("0030", "0020", pwd, false));
        assertEquals("0,15,2,null", await("0,15,"));
        // From here on, the new access password is the one given.
        assertEquals(0, reader.RF_WriteKillPassword("CAFEBABE", "11112222", false));
        assertEquals("0,10,0,null", await("0,10,"));
        // Key insertion and activation both report under the same "0,8" code as a plain write.
        assertEquals(0, reader.RF_NXP_DNA_KeyInsertion(1, "000102030405060708090A0B0C0D0E0F"));
        assertEquals("0,8,0,null", await("0,8,"));
        assertEquals(0, reader.RF_NXP_DNA_KeyActivation(1));
        assertEquals("0,8,0,null", await("0,8,"));
        assertEquals(0, reader.RF_NXP_DNA_Authenticate_TAM1());
        // The TAM1 and TAM2 results are the values the SledManager gives back, compared as they
        // are.
        assertEquals("0,51,0,69C4E0D86A7B0430D8CDB78070B4C55A", await("0,51,"));
        assertEquals(0, reader.RF_NXP_DNA_Authenticate_TAM2(1, 0, 0));
        assertEquals("0,52,0,00003000E2801160", await("0,52,"));
        assertEquals(0, reader.RF_KILL("CAFEBABE", "11112222", false));
        assertEquals("0,16,0,null", await("0,16,"));
        // After the kill, reading bank 1 ends with arg2 1 and no data.
        assertEquals(0, reader.RF_READ(1, 2, 6, pwd, false));
        assertEquals("0,7,1,null", await("0,7,"));
    }

    @Test
    public void locksForGoodKeepTheirBlocksAndTheUserBankFromWrites() throws Exception {
        String pwd = "00000000";
        assertEquals(0, reader.RF_BlockPermalock(0, 1, 1, pwd));
        assertEquals("0,13,0,null", await("0,13,"));
        // The block write at word 0 is refused with arg2 2 after the permalock, while a plain
        // write at word 1 below still succeeds.
        assertEquals(0, reader.RF_BlockWrite(3, 0, "1234", pwd));
        assertEquals("0,12,2,null", await("0,12,"));
        assertEquals(0, reader.RF_WRITE(3, 1, "1234", pwd, false));
        assertEquals("0,8,0,null", await("0,8,"));
        // After this lock, writes to bank 3 are answered with arg2 2.
        assertEquals(0, reader.RF_LOCK("0003", "0003", pwd, false));
        assertEquals("0,15,0,null", await("0,15,"));
        assertEquals(0, reader.RF_WRITE(3, 1, "5678", pwd, false));
        assertEquals("0,8,2,null", await("0,8,"));
        // Trying to clear the lock again is refused with arg2 2.
        assertEquals(0, reader.RF_LOCK("0003", "0000", pwd, false));
        assertEquals("0,15,2,null", await("0,15,"));
    }

    @Test
    public void aBarcodeScannedOnTheSledReachesTheHandlerAndTheEngineKeepsItsSettings() throws Exception {
        System.setProperty(SledManager.BARCODE_PROPERTY, "8801234567890:0B");
        assertEquals(0, reader.SB_SetParamValue(1, 1));
        assertEquals(1, reader.SB_GetParamValue(1));
        assertEquals("SE-1.00", reader.SB_GetRevision());
        assertEquals(0, reader.SB_SetBarcodeTriggerMode(2));
        assertEquals(2, reader.SB_GetBarcodeTriggerMode());
        assertEquals(0, reader.SB_StartScan(true));
        // The property's code and its symbology after the colon reach the handler as the code,
        // then ";sym:", then the symbology.
        assertEquals("4,88,0,8801234567890;sym:0B", await("4,88,"));
        assertEquals(0, reader.BC_SetBarcodeTriggerMode(1));
        assertEquals(1, reader.BC_GetBarcodeTriggerMode());
        assertEquals(0, reader.BC_PauseBarcode());
        // Pausing sets the barcode state to 1; resuming hands 0 to the callback once and sets the
        // state back to 0.
        assertEquals(1, reader.BC_GetBarcodeState());
        List<Integer> resumed = new ArrayList<>();
        reader.BC_ResumeBarcode(resumed::add);
        assertEquals(List.of(0), resumed);
        assertEquals(0, reader.BC_GetBarcodeState());
    }

    @Test
    public void sledInfoBatteryTriggerAndBeepSettingsComeFromTheSled() {
        assertEquals("E710-SLED-1.00.00", reader.SD_GetVersion());
        assertEquals("RFR901N0000001", reader.SD_GetSerialNumber());
        assertEquals(100, reader.SD_GetBatteryStatus());
        assertEquals(0, reader.SD_SetTriggerMode(1));
        assertEquals(1, reader.SD_GetTriggerMode());
        assertEquals(0, reader.SD_SetBuzzerLevel(2));
        assertEquals(2, reader.SD_GetBuzzerLevel());
        assertEquals(0, reader.SD_SetTagBuzzerEnable(1));
        assertEquals(1, reader.SD_GetTagBuzzerState());
        assertEquals(0, reader.SD_ResetConfiguration());
        // The reset sets the buzzer level of 2 back to 0.
        assertEquals(0, reader.SD_GetBuzzerLevel());
    }

    @Test
    public void anRfidFirmwareImageStreamsToTheSledWhichReportsProgressAndSuccess() throws Exception {
        File image = File.createTempFile("rfid", ".bin");
        byte[] bytes = new byte[600];
        // 600 bytes of 0x20 add up to 600 × 32 = 19200, which is 0x4B00, or 00004B00 as eight
        // digits.
        Arrays.fill(bytes, (byte) 0x20); // checksum 4B00: its hex is padded to 8 digits
        Files.write(image.toPath(), bytes);
        assertEquals(0, reader.RF_UpdateRFIDFirmware(image.getPath()));
        assertEquals("0,23,0,null", await("0,23,"));
        // Progress arrives at 85 before 100, and the success message is posted with a delay.
        assertEquals("0,24,85,null", await("0,24,"));
        assertEquals("0,24,100,null", await("0,24,"));
        assertEquals("0,25,0,null", awaitDelayed("0,25,"));
    }

    @Test
    public void anRfidFirmwareImageFromAContentUriReadInPartsStreamsWhole() throws Exception {
        byte[] bytes = new byte[600];
        Arrays.fill(bytes, (byte) 0x20); // checksum 4B00: its hex is padded to 8 digits
        Uri uri = Uri.parse("content://nexusrfid.test/rfid.bin");
        shadowOf(ApplicationProvider.<Application>getApplicationContext().getContentResolver())
                .registerInputStreamSupplier(uri, () -> inParts(bytes));
        assertEquals(0, reader.RF_UpdateRFIDFirmware(uri));
        assertEquals("0,23,0,null", await("0,23,"));
        assertEquals("0,24,85,null", await("0,24,"));
        assertEquals("0,24,100,null", await("0,24,"));
        // The same messages as the file case, so all 600 bytes went through in spite of the short
        // reads.
        assertEquals("0,25,0,null", awaitDelayed("0,25,"));
    }

    @Test
    public void theSledsOwnFirmwareStreamsToTheSledWhichReportsProgressAndSuccess() throws Exception {
        File image = File.createTempFile("sled", ".bin");
        byte[] bytes = new byte[600];
        Arrays.fill(bytes, (byte) 0x5A);
        Files.write(image.toPath(), bytes);
        assertEquals(0, reader.SD_UpdateSLEDFirmware(image.getPath()));
        // The sled's own update reports with what 1 and codes 48, 49 and 50, where the RFID update
        // uses what 0 with 23, 24 and 25.
        assertEquals("1,48,0,null", await("1,48,"));
        assertEquals("1,49,85,null", await("1,49,"));
        assertEquals("1,49,100,null", await("1,49,"));
        assertEquals("1,50,0,null", awaitDelayed("1,50,"));
    }

    @Test
    public void aPackageWithMcuAndRfidImagesUpdatesTheSledThenItsModuleAndTakesTheDateAsItsVersion() throws Exception {
        // The serial is set to one beginning "X40", the model the package rows name.
        ShadowBuild.setSerial("X40A00000001");
        File file = firmwarePackage(false);
        assertEquals(0, reader.SD_UpdatePackageFirmware(file.getPath()));
        assertEquals("1,48,0,null", await("1,48,"));
        // The sled's update ends before the RFID module's update starts. Each end message is
        // posted with a delay.
        assertEquals("1,50,0,null", awaitDelayed("1,50,"));
        assertEquals("0,23,0,null", awaitDelayed("0,23,"));
        assertEquals("0,25,0,null", awaitDelayed("0,25,"));
        // The package version is the number in the file name after "X40_PKG_".
        assertEquals(20250101, reader.RF_GetPackageVersion());
    }

    @Test
    public void aPackageWhoseImageFailsItsChecksumIsNotWritten() throws Exception {
        ShadowBuild.setSerial("X40A00000001");
        int version = reader.RF_GetPackageVersion();
        assertEquals(0, reader.SD_UpdatePackageFirmware(firmwarePackage(true).getPath()));
        assertEquals(version, reader.RF_GetPackageVersion());
        // No sled update was started, so a bad checksum on the RFID image also stops the intact
        // MCU image from being written.
        assertFalse(posted.toString(), posted.toString().contains("1,48,"));
    }

    /**
     * A package (PackageUpdataFile's layout) for the X40: an MCU and an RFID image newer than the
     * sled's, the RFID image's checksum (2580) of 4 hex digits; corrupt: its last byte changed.
     */
    private static File firmwarePackage(boolean corrupt) throws Exception {
        byte[] mcu = new byte[300];
        Arrays.fill(mcu, (byte) 0x11);
        byte[] rfid = new byte[300];
        Arrays.fill(rfid, (byte) 0x20);
        // A count line, then one row per image. The checksums match the bytes: 300 × 0x11 = 5100 =
        // 0x13ec, and 300 × 0x20 = 9600 = 0x2580.
        String table = "2\nMCU,X40,0,E710-SLED-1.01.00,300,13ec\nRFID,X40,0,101,300,2580\n";
        // Corrupting the image makes the last byte 0x21, so its sum is 9601, or 0x2581, and no
        // longer matches 2580.
        rfid[299] += corrupt ? 1 : 0;
        File file = new File(Files.createTempDirectory("pkg").toFile(), "X40_PKG_20250101.bin");
        Files.write(file.toPath(), table.getBytes(StandardCharsets.ISO_8859_1));
        // The images follow the table text in the same order as its rows.
        Files.write(file.toPath(), mcu, StandardOpenOption.APPEND);
        Files.write(file.toPath(), rfid, StandardOpenOption.APPEND);
        return file;
    }

    /** A content stream as a pipe gives it: at most 256 bytes ready, and read, at a time. */
    private static InputStream inParts(byte[] bytes) {
        return new FilterInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            public int available() throws IOException {
                return Math.min(256, super.available());
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // For 600 bytes the reads return 256, 256 and then 88.
                return super.read(b, off, Math.min(256, len));
            }
        };
    }

    /** The first message posted after the last one taken whose start is prefix; it and those before it are taken. */
    private String await(String prefix) throws InterruptedException {
        return await(prefix, Duration.ZERO);
    }

    /** await, the main looper's clock running a second a turn, for messages posted with a delay. */
    private String awaitDelayed(String prefix) throws InterruptedException {
        // Moves the main looper's clock a second each turn, so messages posted with a delay become
        // due.
        return await(prefix, Duration.ofSeconds(1));
    }

    private String await(String prefix, Duration turn) throws InterruptedException {
        // Up to 150 turns of idling, matching and a 20 ms sleep. On a miss it returns every posted
        // message, so the failing assertion shows them.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(turn);
            for (int at = 0; at < posted.size(); at++) {
                if (posted.get(at).startsWith(prefix)) {
                    String message = posted.get(at);
                    // Removes the match and all earlier messages, so repeated awaits on one prefix
                    // walk forward through the messages.
                    posted.subList(0, at + 1).clear();
                    return message;
                }
            }
            Thread.sleep(20);
        }
        return posted.toString();
    }
}
