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

/** The integrated-sled reader as the app's Bluebird reader drives it, against the stand-in sled. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    private static final String EPC_1 = "E28011606000020A1B2C3D4E";
    private static final String EPC_2 = "300833B2DDD9014000000001";

    private final List<Message> messages = new ArrayList<>();
    private SledManager sled;
    private Reader reader;

    @Before
    public void setUp() {
        System.setProperty(SledManager.EPCS_PROPERTY, EPC_1 + ":-61.7," + EPC_2);
        Application app = ApplicationProvider.getApplicationContext();
        sled = new SledManager(app);
        ShadowContextImpl platform = Shadow.extract(app.getBaseContext());
        platform.setSystemService("sled", sled);
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        reader = Reader.getReader(app, handler);
    }

    @After
    public void tearDown() {
        reader.SD_Close();
        System.clearProperty(SledManager.EPCS_PROPERTY);
    }

    @Test
    public void connectReportsConnected() {
        assertTrue(reader.SD_Open());
        assertEquals(1, reader.SD_GetConnectState());
    }

    @Test
    public void powerIsSetAndRangeChecked() {
        reader.SD_Open();
        assertEquals(0, reader.RF_SetRadioPowerState(20));
        assertEquals(-3, reader.RF_SetRadioPowerState(31));
        assertEquals(-3, reader.RF_SetRssiTrackingState(2));
    }

    @Test
    public void inventoryWithTrackingDeliversEpcsWithRssi() {
        reader.SD_Open();
        assertEquals(0, reader.RF_SetRssiTrackingState(1));
        assertEquals(0, reader.RF_PerformInventory(false, false, true));
        List<String> tags = awaitTags(2);
        assertTrue(tags.toString(), tags.contains(EPC_1 + ";rssi:-61.7"));
        assertTrue(tags.toString(), tags.contains(EPC_2 + ";rssi:-60.0"));
    }

    @Test
    public void reportsKeepThePcWordAndLeaveRssiOutUnlessAsked() {
        reader.SD_Open();
        assertEquals(0, reader.RF_SetRssiTrackingState(0));
        assertEquals(0, reader.RF_PerformInventory(false, false, false));
        assertTrue(awaitTags(1).contains("3000" + EPC_1));
    }

    @Test
    public void stopEndsTheInventory() {
        reader.SD_Open();
        reader.RF_PerformInventory(false, false, true);
        awaitTags(1);
        int stop = reader.RF_StopInventory();
        assertTrue("stop returned " + stop, stop == 0 || stop == -11);
        pause(150);
        messages.clear();
        pause(150);
        assertTrue(tags().isEmpty());
    }

    @Test
    public void sledDetachPostsDisconnected() {
        reader.SD_Open();
        sled.detach();
        idle();
        boolean lost = false;
        for (Message m : messages) {
            lost |= m.what == 1 && m.arg1 == 51;
        }
        assertTrue(lost);
        assertEquals(0, reader.SD_GetConnectState());
    }

    private void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> tags() {
        List<String> tags = new ArrayList<>();
        for (Message m : messages) {
            if (m.what == 0 && m.arg1 == 5 && m.arg2 == 0) {
                tags.add((String) m.obj);
            }
        }
        return tags;
    }

    private List<String> awaitTags(int count) {
        long end = System.currentTimeMillis() + 3000;
        while (tags().size() < count && System.currentTimeMillis() < end) {
            pause(20);
        }
        return tags();
    }
}
