package co.kr.veldazo.sled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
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
import java.util.List;

/** A sled plugged in over USB: USBSerProtocol over the USB serial port, against the stand-in sled. */
@RunWith(RobolectricTestRunner.class)
public class UsbSledTest {
    private static final String EPC = "E2801160600002040000CC01";

    private final List<String> posted = new ArrayList<>();

    @After
    public void tearDown() {
        System.clearProperty(SledManager.EPCS_PROPERTY);
    }

    @Test
    public void aUsbSledInventoriesKeepsItsSettingsAndItsDetachIsReported() throws Exception {
        System.setProperty(SledManager.EPCS_PROPERTY, EPC + ":-58.5");
        Application app = ApplicationProvider.getApplicationContext();
        SledManager sled = new SledManager(app);
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        UsbSerialProber.getDefaultProber().addDriver(new SledSerialDriver(device, sled));
        USBSerProtocol protocol = new USBSerProtocol(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                posted.add(msg.what + "," + msg.arg1 + "," + msg.arg2 + "," + msg.obj);
            }
        }, 0);

        assertTrue(protocol.openViaUSB(921600));
        assertEquals(100, protocol.processSdCmd((byte) 1));
        assertEquals(0, protocol.setRegSettingMulti(31, "2400", null, null, "0"));
        assertEquals(24, protocol.getRegSetting(31));
        assertEquals(0, protocol.indyInventoryE710(false, true, false, false, false, false));
        assertEquals("0,5,0," + EPC, await("0,5,"));
        assertEquals(0, protocol.indyStop());
        sled.detach();
        assertEquals("1,51,0,null", await("1,51,"));
    }

    private String await(String prefix) throws InterruptedException {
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
