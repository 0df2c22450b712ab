/*
 * Wraps a bound Android service that exposes ISerial. bindSerialService starts an asynchronous
 * bind. When the connection arrives, the callback stores the proxy in a static field shared by
 * every instance, registers a new Binder token with the service and notifies the optional
 * listener. The port queries and openPort pass their calls to that proxy and rethrow
 * RemoteException as RuntimeException. unbindSerialService closes the file descriptor, unbinds and
 * clears the proxy.
 */
package com.zebra.rfidserial;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import vendor.zebra.hardware.rfidserial.IPort;
import vendor.zebra.hardware.rfidserial.ISerial;

/**
 * RfidSerial
 *
 * Wrapper class for the RFIDSerialService
 *
 */
public class RfidSerial
{
    private static final String TAG = "RfidSerialManager";
    private static final boolean DEBUG = true;
    private static final String INTENT_ACTION_BIND =
        "rfidserial.intent.action.bindMessageService";
    private static final String SERVICE_PACKAGE = "com.zebra.rfidserial";
    private static final String SERVICE_CLASS = ".RFIDSerialService";
    /**
     * Static, so one instance's connect or disconnect changes isConnected and every delegating
     * call on all instances.
     */
    private static ISerial mSerial = null;
    private final ConnectionListener mConnectionListener;
    private final Context mContext;

    public interface ConnectionListener
    {
        void onServiceConnected();
        void onServiceDisconnected();
    }

    public RfidSerial(Context context, ConnectionListener listener)
    {
        mContext = context;
        mConnectionListener = listener;
    }

    public RfidSerial(Context context)
    {
        this(context, null);
    }

    public boolean isConnected()
    {
        return mSerial != null;
    }

    /**
     * Returns null rather than an empty array while no proxy is held. The SSI variant below
     * follows the same rule.
     */
    public String[] getRFIDPortNames()
    {
        String[] ret = null;

        if (null != mSerial)
        {
            try
            {
                ret = mSerial.getRFIDPortNames();
            }
            catch (RemoteException e)
            {
                throw new RuntimeException(e);
            }
        }
        return ret;
    }

    public String[] getSSIPortNames()
    {
        String[] ret = null;

        if (null != mSerial)
        {
            try
            {
                ret = mSerial.getSSIPortNames();
            }
            catch (RemoteException e)
            {
                throw new RuntimeException(e);
            }
        }
        return ret;
    }

    /**
     * Uses the proxy directly, so it should only be called after onServiceConnected has set
     * mSerial. registerProcessDeath and closeFileDesc have the same precondition.
     */
    public IPort openPort(String port)
    {
        try
        {
            return mSerial.openPort(port);
        }
        catch (RemoteException e)
        {
            throw new RuntimeException(e);
        }
    }

    public void registerProcessDeath(IBinder clientDeathListener)
    {
        try
        {
            mSerial.registerProcessDeath(clientDeathListener);
        }
        catch (RemoteException e)
        {
            throw new RuntimeException(e);
        }
    }

    public void closeFileDesc()
    {
        try
        {
            mSerial.closeFileDesc();
        }
        catch (RemoteException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Holds bindService's result, which means the bind request was accepted, not that the
     * connection is already up. While it is true, further bind calls return true without binding
     * again.
     */
    private Boolean mBound = false;

    public boolean bindSerialService()
    {
        if (mBound)
        {
            return true;
        }


        Intent bindIntent = new Intent(INTENT_ACTION_BIND);

        if (DEBUG) Log.d(TAG, "bindSerialService");
        try
        {
            // Joins the package with the dot-prefixed suffix to form the fully qualified class
            // name of the service.
            bindIntent.setClassName(SERVICE_PACKAGE, SERVICE_PACKAGE + SERVICE_CLASS);
            // Any exception leaves mBound false, so the failure is logged below and false is
            // returned.
            mBound = mContext.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (!mBound)
        {
            Log.e(TAG, "bindSerialService fail (" + bindIntent + ")");
        }

        return mBound;
    }

    public void unbindSerialService()
    {
        if (mBound)
        {
            mBound = false;

            // closeFileDesc runs before unbindService, while the proxy can still reach the
            // service.
            if (mSerial != null)
                closeFileDesc();

            //Unbind
            mContext.unbindService(mConnection);
            mSerial = null;
            Log.d("RfidHostManager", "unbindhostService");
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName classname, IBinder service)
        {
            Log.d(TAG, "connection with serialService established (" + classname + ")");

            mSerial = ISerial.Stub.asInterface(service);
            // Passes a fresh Binder token to the service, which may use it to tell when this
            // client process dies.
            if(mSerial != null)
                registerProcessDeath(new Binder());
            if (mConnectionListener != null)
            {
                mConnectionListener.onServiceConnected();
            }
        }

        public void onServiceDisconnected(ComponentName classname)
        {
            Log.d(TAG, "connection with serialService disconnected (" + classname + ")");
            // Only the shared proxy is cleared here. mBound stays true, so bindSerialService will
            // not start a new bind until unbindSerialService has run.
            mSerial = null;

            if (mConnectionListener != null)
            {
                mConnectionListener.onServiceDisconnected();
            }
        }
    };
}
