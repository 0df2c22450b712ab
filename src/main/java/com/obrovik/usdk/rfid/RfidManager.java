/*
 * Wraps whichever RFIDFactory is current: setModule swaps it, and the connect and command methods
 * forward to it. With no module set they answer false or -1, or do nothing. Tags flow from the
 * factory into the fixed mTagCallback, which reads mCallback, mModule and mRssiInDbm on every tag,
 * so a change to any of them takes effect from the next tag without registering again.
 */
package com.obrovik.usdk.rfid;

import android.content.Context;

import com.obrovik.usdk.grip.ModelInfoCallback;
import com.obrovik.usdk.impl.RFIDFactory;
import com.obrovik.usdk.impl.RFIDRoyalRayImpl;
import com.obrovik.usdk.impl.RFIDUProtocolImpl;
import com.obrovik.usdk.listener.InitListener;
import com.obrovik.usdk.rfid.aidl.IRfidCallback;
import com.obrovik.usdk.util.SPKey;
import com.obrovik.usdk.util.SharedPreferencesUtils;
import com.obrovik.usdk.util.URssiUtils;

/**
 * The reader that RFIDSDKManager hands out. It drives the module chosen with setModule:
 * "UProtocol" (the grip, RFIDUProtocolImpl) or "royalRay" (RFIDRoyalRayImpl). setModule, the
 * connect methods and switchConnGrip are RFIDSDKManager's, which calls them by reflection. The
 * registered IRfidCallback follows a module switch. The grip reports the raw RSSI byte; with
 * setRssiInDbm(true) (stored under SPKey.KEY_IS_DBM) it is handed on in dBm, as royalRay gives it.
 */
public class RfidManager {
    private static final String UPROTOCOL = "UProtocol";
    private static RfidManager mRfidManager;
    private Context mContext;
    private volatile RFIDFactory mFactory;
    private volatile String mModule;
    private volatile IRfidCallback mCallback;
    private volatile boolean mRssiInDbm;
    private ModelInfoCallback mModelInfoCallback;
    /**
     * One stable object is registered with every factory, so replacing the app's callback only
     * swaps the field it forwards to.
     */
    private final IRfidCallback mTagCallback = new IRfidCallback() {
        @Override
        public void onInventoryTag(String epc, String data, int rssi) {
            IRfidCallback callback = mCallback;
            if (callback != null) {
                // Conversion needs both the dBm flag and the grip module; royalRay values pass
                // through unchanged.
                boolean convert = mRssiInDbm && UPROTOCOL.equals(mModule);
                callback.onInventoryTag(epc, data, convert ? URssiUtils.converDbm(rssi) : rssi);
            }
        }

        @Override
        public void onInventoryTagEnd() {
            IRfidCallback callback = mCallback;
            if (callback != null) {
                callback.onInventoryTagEnd();
            }
        }
    };

    private RfidManager(Context context) {
        mContext = context;
        mRssiInDbm = SharedPreferencesUtils.getInt(mContext, SPKey.KEY_IS_DBM, 0) == 1;
    }

    public static synchronized RfidManager getInstance(Context context) {
        // The application context is kept; when the first call passes null, mContext stays null
        // until a later call supplies one.
        Context appContext = context == null ? null : context.getApplicationContext();
        if (mRfidManager == null) {
            mRfidManager = new RfidManager(appContext);
        } else if (mRfidManager.mContext == null) {
            mRfidManager.mContext = appContext;
        }
        return mRfidManager;
    }

    private void setModule(String module) {
        // Setting the current module again keeps the existing factory and its connection; a null
        // module throws here.
        if (module.equals(mModule)) {
            return;
        }
        // Any name other than "UProtocol" gives the royalRay implementation.
        RFIDFactory factory = UPROTOCOL.equals(module) ? new RFIDUProtocolImpl(mContext) : new RFIDRoyalRayImpl(mContext);
        // The wrapper is registered before the factory becomes current, and only when an app
        // callback is set.
        if (mCallback != null) {
            factory.registerCallback(mTagCallback, 0);
        }
        mFactory = factory;
        mModule = module;
    }

    private void toConnect(InitListener listener) {
        // With no module set the listener hears false.
        boolean connected = mFactory != null && mFactory.connectSerialPort();
        if (listener != null) {
            listener.onStatus(connected);
        }
    }

    /**
     * The grip module is reached over its own serial port, as the others are.
     */
    private void toConnectForGrip(InitListener listener) {
        // Shares toConnect's path, so the listener is told the outcome the same way.
        toConnect(listener);
    }

    private void connectBLE(Context context, String mac, InitListener listener) {
        if (mFactory != null) {
            mFactory.connectBLE(context, mac, listener);
        }
    }

    /**
     * Connects the module set last; a connected grip module is reported as status 2.
     */
    private boolean switchConnGrip() {
        boolean connected = mFactory != null && mFactory.connectSerialPort();
        // Status 2 is reported only for a grip module that actually connected.
        if (connected && UPROTOCOL.equals(mModule) && mModelInfoCallback != null) {
            mModelInfoCallback.onModuleStatus(2);
        }
        return connected;
    }

    public void setSwitchCallback(ModelInfoCallback callback) {
        mModelInfoCallback = callback;
    }

    public boolean disConnect() {
        return mFactory != null && mFactory.disConnect();
    }

    public boolean isConnected() {
        return mFactory != null && mFactory.isConnected();
    }

    public void setRssiInDbm(boolean inDbm) {
        mRssiInDbm = inDbm;
        // Persisted so the next RfidManager construction starts with the same choice.
        SharedPreferencesUtils.putInt(mContext, SPKey.KEY_IS_DBM, inDbm ? 1 : 0);
    }

    public int setOutputPower(int power) {
        return mFactory == null ? -1 : mFactory.setOutputPower(power);
    }

    /**
     * Inventories with the session the reader holds; when that cannot be read, its error code is
     * returned and nothing starts.
     */
    public int startInventory() {
        RFIDFactory factory = mFactory;
        if (factory == null) {
            return -1;
        }
        // A negative session is passed back unchanged, so -2 comes back as -2; a session of 1
        // starts the inventory with 1.
        int session = factory.getInventoryWithSession();
        return session < 0 ? session : factory.startInventory(session);
    }

    public int stopInventory() {
        return mFactory == null ? -1 : mFactory.stopInventory();
    }

    public void registerCallback(IRfidCallback callback) {
        // A null callback is allowed: the wrapper stays registered and drops every tag.
        mCallback = callback;
        if (mFactory != null) {
            mFactory.registerCallback(mTagCallback, 0);
        }
    }

    public void unregisterCallback(IRfidCallback callback) {
        // Only the current callback can unregister; any other argument, null included, is ignored.
        if (callback != null && callback == mCallback) {
            mCallback = null;
            if (mFactory != null) {
                mFactory.unregisterCallback(mTagCallback, 0);
            }
        }
    }
}
