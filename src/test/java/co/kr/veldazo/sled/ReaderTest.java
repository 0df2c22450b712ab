/*
 * Checks the integrated sled Reader's refusal codes and its tag report format, with the
 * SledManager registered as the "sled" system service. The handler keeps only tag reports, what 0
 * with arg1 5, adding their text to tags. setUp leaves the reader closed so the first test can see
 * the closed-state codes before opening it itself.
 */
package co.kr.veldazo.sled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.List;

/** The integrated-sled reader's guards and report options, against the stand-in sled. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    private static final String EPC = "E28011606000020A1B2C3D4E";

    private final List<String> tags = new ArrayList<>();
    private Reader reader;

    @Before
    public void setUp() {
        System.setProperty(SledManager.EPCS_PROPERTY, EPC);
        Application app = ApplicationProvider.getApplicationContext();
        ShadowContextImpl platform = Shadow.extract(app.getBaseContext());
        platform.setSystemService("sled", new SledManager(app));
        reader = Reader.getReader(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0 && msg.arg1 == 5) {
                    tags.add((String) msg.obj);
                }
            }
        });
    }

    @After
    public void tearDown() {
        reader.SD_Close();
        System.clearProperty(SledManager.EPCS_PROPERTY);
    }

    @Test
    public void callsAreRefusedClosedOutOfRangeOrBusy() throws Exception {
        // Before SD_Open, calls are refused with -5, the connect state reads 0, and a text getter
        // returns the code as "-5".
        assertEquals(-5, reader.RF_PerformInventory(false, false, true));
        assertEquals(0, reader.SD_GetConnectState());
        assertEquals("-5", reader.SD_GetVersion());
        reader.SD_Open();
        // Out-of-range arguments give -3: power both above its range at 31 and below it at 4, and
        // one bad argument in each of the calls that follow.
        assertEquals(-3, reader.RF_SetRadioPowerState(31));
        assertEquals(-3, reader.RF_SetRadioPowerState(4));
        assertEquals(-3, reader.RF_SetRssiTrackingState(2));
        assertEquals(-3, reader.RF_SetSingulationControl(8, 2, 6));
        assertEquals(-3, reader.RF_READ(4, 0, 1, "00000000", false));
        assertEquals(-3, reader.RF_WRITE(3, 0, "1234", "0000", false));
        assertEquals(-3, reader.RF_LOCK("0030", "00C0", "00000000", false));
        assertEquals(-3, reader.SB_SetParamValue(1, 2));
        assertEquals(-3, reader.SB_SetBarcodePresetValue(0, "0123456789ABCDEF"));
        assertEquals(0, reader.RF_PerformInventory(false, false, true));
        // While an inventory runs, a setting change is refused with -4; stopping the inventory
        // returns 0.
        assertEquals(-4, reader.RF_SetRadioPowerState(20));
        assertEquals(0, reader.RF_StopInventory());
    }

    @Test
    public void reportsKeepThePcWordAndLeaveRssiOutUnlessAsked() throws Exception {
        reader.SD_Open();
        // With RSSI tracking off and no RSSI asked for, a report is the PC word 3000 followed by
        // the EPC and nothing more.
        assertEquals(0, reader.RF_SetRssiTrackingState(0));
        assertEquals(0, reader.RF_PerformInventory(false, false, false));
        // Polls up to 150 times, sleeping 20 ms and then running the main looper, until the first
        // tag report arrives; the failure message lists what tags holds.
        for (int i = 0; i < 150 && tags.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(tags.toString(), tags.contains("3000" + EPC));
    }
}
