/*
 * Stub attaches itself under the descriptor when built, so asInterface finds it locally.
 */
package vendor.zebra.hardware.rfidserial;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the AIDL interface vendor.zebra.hardware.rfidserial.ISerial of the device's serial
 * service (served by no registry), in the shape AIDL gives it: every method throws
 * RemoteException, and Stub turns a binder back into the interface. Only a binder in this process
 * is served (the stand-in service is local); a remote binder gives null.
 */
public interface ISerial extends IInterface
{
    String[] getRFIDPortNames() throws RemoteException;

    String[] getSSIPortNames() throws RemoteException;

    IPort openPort(String port) throws RemoteException;

    void registerProcessDeath(IBinder clientDeathListener) throws RemoteException;

    void closeFileDesc() throws RemoteException;

    abstract class Stub extends Binder implements ISerial
    {
        private static final String DESCRIPTOR = "vendor.zebra.hardware.rfidserial.ISerial";

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISerial asInterface(IBinder binder)
        {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // AIDL-generated code instead wraps a remote binder in a Proxy.
            return local instanceof ISerial ? (ISerial) local : null;
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
