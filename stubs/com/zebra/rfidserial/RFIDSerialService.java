package com.zebra.rfidserial;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import vendor.zebra.hardware.rfidserial.IPort;
import vendor.zebra.hardware.rfidserial.ISerial;

/**
 * Stand-in for the device's serial service that RfidSerial binds by name
 * (com.zebra.rfidserial/.RFIDSerialService, a system app served by no registry). It lists the
 * RFID and SSI (scanner) ports of the simulated handheld and opens them; closeFileDesc closes
 * what was opened, and the death of a registered client does the same.
 */
public class RFIDSerialService extends Service
{
    static final String[] RFID_PORTS = {"/dev/ttyRFID0"};
    static final String[] SSI_PORTS = {"/dev/ttySSI0"};

    private final Map<String, IPort> openPorts = new HashMap<>();

    private final ISerial.Stub binder = new ISerial.Stub()
    {
        @Override
        public String[] getRFIDPortNames()
        {
            return RFID_PORTS.clone();
        }

        @Override
        public String[] getSSIPortNames()
        {
            return SSI_PORTS.clone();
        }

        @Override
        public IPort openPort(String port)
        {
            if (!Arrays.asList(RFID_PORTS).contains(port) && !Arrays.asList(SSI_PORTS).contains(port)) return null;
            synchronized (openPorts)
            {
                IPort opened = openPorts.get(port);
                if (opened == null)
                {
                    Binder portBinder = new Binder();
                    opened = () -> portBinder;
                    openPorts.put(port, opened);
                }
                return opened;
            }
        }

        @Override
        public void registerProcessDeath(IBinder clientDeathListener)
        {
            try
            {
                clientDeathListener.linkToDeath(this::closeFileDesc, 0);
            }
            catch (android.os.RemoteException e)
            {
                closeFileDesc();
            }
        }

        @Override
        public void closeFileDesc()
        {
            synchronized (openPorts)
            {
                openPorts.clear();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }
}
