/*
 * Runs a SledManager behind a USB serial driver. attach adds a named UsbDevice, with a permission
 * answer, to Robolectric's UsbManager and registers a SledSerialDriver for it with the default
 * prober. Some tests drive USBSerProtocol directly after openViaUSB; others go through Reader,
 * which finds no sled service here, with permission both granted and refused. Handler messages
 * land in posted when the main looper is idled, which await does each turn. Each test attaches its
 * own device name.
 */
package co.kr.veldazo.sled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.test.core.app.ApplicationProvider;

import co.kr.veldazo.sled.driver.SledSerialDriver;
import co.kr.veldazo.sled.driver.UsbSerialProber;

import com.bluebird.sled.SledManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * A sled plugged in over USB: USBSerProtocol over the USB serial port, against the stand-in sled;
 * Reader opens it where the platform has no sled service.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbSledTest {
    private static final String EPC = "E2801160600002040000CC01";

    private final List<String> posted = new ArrayList<>();
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Runs on the main looper, so messages reach posted only when await idles that looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            posted.add(msg.what + "," + msg.arg1 + "," + msg.arg2 + "," + msg.obj);
        }
    };

    @After
    public void tearDown() {
        // Gets the reader through getReader with the same app and handler, then closes it,
        // whichever test ran.
        Reader.getReader(app, handler).SD_Close();
        System.clearProperty(SledManager.EPCS_PROPERTY);
    }

    @Test
    public void aUsbSledInventoriesKeepsItsSettingsAndItsDetachIsReported() throws Exception {
        // A single tag with an RSSI of -58.5.
        System.setProperty(SledManager.EPCS_PROPERTY, EPC + ":-58.5");
        SledManager sled = attach("/dev/bus/usb/001/002", true);
        USBSerProtocol protocol = new USBSerProtocol(app, handler, 0);

        assertTrue(protocol.openViaUSB(921600));
        // processSdCmd with 1 gives 100 from the sled.
        assertEquals(100, protocol.processSdCmd((byte) 1));
        assertEquals(0, protocol.setRegSettingMulti(31, "2400", null, null, "0"));
        // The value written as "2400" reads back as 24.
        assertEquals(24, protocol.getRegSetting(31));
        assertEquals(0, protocol.indyInventoryE710(false, true, false, false, false, false));
        assertEquals("0,5,0," + EPC, await("0,5,"));
        assertEquals(0, protocol.indyStop());
        // Detaching the sled makes the protocol post "1,51".
        sled.detach();
        assertEquals("1,51,0,null", await("1,51,"));
    }

    @Test
    public void aSelectionSetOnAUsbSledIsReadBackAndRemoved() throws Exception {
        attach("/dev/bus/usb/001/006", true);
        USBSerProtocol protocol = new USBSerProtocol(app, handler, 0);
        SelectionCriterias criterias = new SelectionCriterias();
        criterias.makeCriteria(1, "E280", 0, 16, 0);

        assertTrue(protocol.openViaUSB(921600));
        // The selection is written with register 37 and read back through 30. setRegSettingMulti
        // on 27 then leaves no criteria.
        assertEquals(0, protocol.setRegSelSetting(37, criterias));
        assertEquals(1, protocol.indyGetRegSelSetting(30).getCriteria().size());
        assertEquals(0, protocol.setRegSettingMulti(27, "0", null, "0", "0"));
        assertEquals(0, protocol.indyGetRegSelSetting(30).getCriteria().size());
    }

    @Test
    public void repliesSplitAcrossTwoReadsArriveWhole() throws Exception {
        attach("/dev/bus/usb/001/005", true, new SledManager(app) {
            private byte[] rest;

            /** Each reply comes in two reads: its first 7 bytes, then the rest. */
            @Override
            public synchronized byte[] BBSledRead() {
                byte[] read = rest != null ? rest : super.BBSledRead();
                // Replies of 7 bytes or fewer pass whole, and a stored tail is handed out as it
                // is. Only longer fresh replies are split.
                if (rest != null || read == null || read.length <= 7) {
                    rest = null;
                    return read;
                }
                rest = Arrays.copyOfRange(read, 7, read.length);
                // A 12-byte reply, for example, comes out as bytes 0 to 6, then 7 to 11 on the
                // next call.
                return Arrays.copyOf(read, 7);
            }
        });
        USBSerProtocol protocol = new USBSerProtocol(app, handler, 0);

        assertTrue(protocol.openViaUSB(921600));
        // The protocol still gets 100, so it puts the two reads back together into one reply.
        assertEquals(100, protocol.processSdCmd((byte) 1));
    }

    @Test
    public void theReaderOpensAUsbSledTheUserLetsItUseAndDrivesIt() throws Exception {
        System.setProperty(SledManager.EPCS_PROPERTY, EPC);
        attach("/dev/bus/usb/001/003", true);
        Reader reader = Reader.getReader(app, handler);

        assertTrue(reader.SD_Open());
        // The connect state reads 1 for a sled opened over USB.
        assertEquals(1, reader.SD_GetConnectState());
        assertEquals(100, reader.SD_GetBatteryStatus());
        assertEquals(0, reader.RF_SetRadioPowerState(22));
        assertEquals(22, reader.RF_GetRadioPowerState());
        assertEquals(0, reader.RF_PerformInventory(false, false, true));
        assertEquals("0,5,0," + EPC, await("0,5,"));
        assertEquals(0, reader.RF_StopInventory());
        assertTrue(reader.SD_Close());
    }

    @Test
    public void theReaderDoesNotOpenAUsbSledTheUserRefuses() throws Exception {
        attach("/dev/bus/usb/001/004", false);
        // SD_Open waits for the user's permission answer, so it runs on its own thread while the
        // test sends that answer.
        FutureTask<Boolean> open = new FutureTask<>(Reader.getReader(app, handler)::SD_Open);
        new Thread(open).start();
        while (!open.isDone()) { // the user's answer, once the reader has asked
            // The denial is sent again every turn, since the test cannot tell when the reader
            // starts listening. Idling the main looper lets the broadcast reach its receiver.
            app.sendBroadcast(new Intent(USBEventReceiver.ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(open.get());
    }

    /** A stand-in sled on a USB device of this name, which the user has or has not let the app use. */
    private SledManager attach(String name, boolean permission) {
        return attach(name, permission, new SledManager(app));
    }

    private SledManager attach(String name, boolean permission, SledManager sled) {
        // Robolectric builds the device without a constructor. mConfigurations is set to an empty
        // array so the device has a configurations array to read.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", name);
        ReflectionHelpers.setField(device, "mConfigurations", new UsbConfiguration[0]);
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
        // The driver pairs this device with the sled, so opening the port on it talks to that
        // SledManager.
        UsbSerialProber.getDefaultProber().addDriver(new SledSerialDriver(device, sled));
        return sled;
    }

    private String await(String prefix) throws InterruptedException {
        // Up to 100 turns of idling the main looper without moving its clock, then a 20 ms sleep.
        // On a miss it returns everything posted.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int at = 0; at < posted.size(); at++) {
                if (posted.get(at).startsWith(prefix)) {
                    String message = posted.get(at);
                    posted.subList(0, at + 1).clear();
                    return message;
                }
            }
            Thread.sleep(20);
        }
        return posted.toString();
    }
}
