package vendor.zebra.hardware.rfidserial;

import android.os.IInterface;

/**
 * Stand-in for the AIDL interface vendor.zebra.hardware.rfidserial.IPort of the device's serial
 * service (served by no registry): a port that ISerial.openPort opened. Its callers call nothing
 * on it.
 */
public interface IPort extends IInterface
{
}
