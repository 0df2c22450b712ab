package co.kr.veldazo.sled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.test.core.app.ApplicationProvider;

import com.bluebird.sled.SledManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** The Bluetooth sled: BTReader over its protocol on Robolectric's Bluetooth, the stand-in sled at the far end of the link. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSledTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final String EPC = "E2801160600002040000DD01";

    private final List<String> tags = new ArrayList<>();
    private volatile boolean linked = true;

    @After
    public void tearDown() {
        linked = false;
        System.clearProperty(SledManager.EPCS_PROPERTY);
    }

    @Test
    public void aPairedSledConnectsKeepsItsPowerAndInventories() throws Exception {
        System.setProperty(SledManager.EPCS_PROPERTY, EPC);
        Application app = ApplicationProvider.getApplicationContext();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(device));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        farEnd(shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))),
                new SledManager(app));
        BTReader reader = BTReader.getReader(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0 && msg.arg1 == 5) {
                    tags.add((String) msg.obj);
                }
            }
        });

        assertTrue(reader.SD_Open());
        assertEquals(Set.of(device), reader.BT_GetPairedDevices());
        assertEquals(0, reader.BT_Connect(ADDRESS));
        assertEquals(2, reader.BT_GetConnectState());
        assertEquals(0, reader.RF_SetRadioPowerState(21));
        assertEquals(21, reader.RF_GetRadioPowerState());
        assertEquals(0, reader.RF_PerformInventory(false, false, true));
        for (int i = 0; i < 100 && tags.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(EPC, tags.get(0));
        assertEquals(0, reader.RF_StopInventory());
        assertEquals(0, reader.BT_Disconnect());
        assertEquals(0, reader.BT_GetConnectState());
        reader.SD_Close();
    }

    /** The sled at the far end of the link: frames written to the socket go to it, its answers come back. */
    private void farEnd(ShadowBluetoothSocket socket, SledManager sled) {
        sled.BBSledOpenWithBaud(921600);
        Thread toSled = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(socket.getOutputStreamSink());
                while (linked) {
                    byte[] head = new byte[6];
                    in.readFully(head);
                    byte[] frame = new byte[(head[4] & 0xFF) << 8 | head[5] & 0xFF];
                    System.arraycopy(head, 0, frame, 0, 6);
                    in.readFully(frame, 6, frame.length - 6);
                    sled.BBSledWrite(frame);
                }
            } catch (IOException ignored) {
                // link closed
            }
        });
        Thread fromSled = new Thread(() -> {
            try {
                while (linked) {
                    byte[] answer = sled.BBSledRead();
                    if (answer != null) {
                        socket.getInputStreamFeeder().write(answer);
                        socket.getInputStreamFeeder().flush();
                    }
                }
            } catch (IOException ignored) {
                // link closed
            }
        });
        toSled.start();
        fromSled.start();
    }
}
