package com.zebra.rfidserial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// RfidSerial bound under Robolectric to the stand-in of the device's serial service (stubs/).
@RunWith(RobolectricTestRunner.class)
public class RfidSerialTest
{
    @Test
    public void bindsListsPortNamesAndOpensAPort()
    {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName("com.zebra.rfidserial", "com.zebra.rfidserial.RFIDSerialService");
        shadowOf(app).setComponentNameAndServiceForBindService(service,
            Robolectric.setupService(RFIDSerialService.class).onBind(new Intent()));
        boolean[] connected = {false};
        RfidSerial serial = new RfidSerial(app, new RfidSerial.ConnectionListener()
        {
            public void onServiceConnected() { connected[0] = true; }
            public void onServiceDisconnected() { }
        });

        assertTrue(serial.bindSerialService());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(connected[0] && serial.isConnected());
        assertArrayEquals(new String[] {"/dev/ttyRFID0"}, serial.getRFIDPortNames());
        assertArrayEquals(new String[] {"/dev/ttySSI0"}, serial.getSSIPortNames());
        assertNotNull(serial.openPort("/dev/ttyRFID0"));
        serial.unbindSerialService();
    }
}
