/*
 * A singleton that powers the reader hardware and connects an RfidManager over either a wired link
 * or BLE, choosing the module from the device and grip state that UEventUtils holds. init and
 * screenOn follow one path: pick a module name through the reflective setModule call, power the
 * matching POGO pin line, then reflectively call a connect method. release and screenOFF undo this
 * by disconnecting, cutting power and clearing the singleton. UEventUtils calls switchDevice when
 * grip events arrive, and grip status codes reach the registered ModelInfoCallback through
 * setSwitchCallback, callbackModelInfoCallback and the boot-grip listener.
 */
package com.obrovik.usdk;

import android.content.Context;
import android.util.Log;

import com.obrovik.usdk.grip.ModelInfoCallback;
import com.obrovik.usdk.io.listener.BootGripListener;
import com.obrovik.usdk.io.rfid.ProtocolReaderManager;
import com.obrovik.usdk.listener.InitListener;
import com.obrovik.usdk.receiver.ScreenUtils;
import com.obrovik.usdk.rfid.RfidManager;
import com.obrovik.usdk.rfid.util.DeclaredMethodUtils;
import com.obrovik.usdk.util.Handle53R;
import com.obrovik.usdk.util.InitStatus;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.OtgUtils;
import com.obrovik.usdk.util.SPKey;
import com.obrovik.usdk.util.ScanHeadUtils;
import com.obrovik.usdk.util.SharedPreferencesUtils;
import com.obrovik.usdk.util.SoundTool;
import com.obrovik.usdk.util.StateCons;

public class RFIDSDKManager {
    private Context mContext;    //context
    /**
     * Listener passed to the reflective connect call in init; screenOn and switchDevice connect
     * without it.
     */
    private InitListener mListener;
    /**
     * Cleared by release and screenOFF, so the next getInstance builds a fresh manager whose
     * fields start out null.
     */
    private static volatile RFIDSDKManager mInstance;
    /**
     * Re-fetched through initRfidManager before each connect, because disConnect sets it to null.
     */
    private RfidManager mRfidManager;
    /**
     * Receives grip status codes: 0 closed, 1 open, 2 and 3 from the boot-grip shutdown mapping,
     * and 3 when the grip has not booted.
     */
    private ModelInfoCallback modelInfoCallback;

    /**
     * Creates the instance lazily; after release or screenOFF a new one is built on the next call.
     */
    public static RFIDSDKManager getInstance() {
        if (mInstance == null) {
            synchronized (RFIDSDKManager.class) {
                mInstance = new RFIDSDKManager();
            }
        }
        return mInstance;
    }

    private RFIDSDKManager() {
        // Logs under tag "ver", for example "v_2.5.0718".
        Log.v("ver", "v_" + getSDKVersion());
    }

    /**
     * SDK init，connect
     *
     * @param context  context
     * @param listener the initialized listener
     */
    public void init(Context context, InitListener listener) {
        // Runs first so that isNewDevice below reflects the project property and, on that model,
        // the grip event listener is registered.
        UEventUtils.getInstance().initProjectName();
        // Wired mode; the grip event listener in UEventUtils ignores events while this flag is
        // false.
        setIsUART(true);
        this.mListener = listener;
        mContext = context;
        // Must precede the null check, since a previous disConnect leaves the field null.
        initRfidManager();
        StateCons.mInitSuccessOnceRay = false;
        // Marks wired init as active; UEventUtils acts on grip changes only while this is true.
        InitStatus.setInitStatusUART(true);
        // Clears stored RSSI values for both the main module and the grip.
        SharedPreferencesUtils.putInt(mContext, SPKey.RSSI, 0);
        SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_RSSI, 0);
        ScreenUtils.getInstance().initContext(mContext);
        ScreenUtils.getInstance().initScreenReceiver();
        if (mRfidManager != null) {
            if (UEventUtils.getInstance().isNewDevice()) {
                // Example: new device with gripState 0 selects "UProtocol", enables grip power and
                // calls toConnectForGrip, and the return skips the royalRay path.
                if (UEventUtils.getInstance().isGripState() == 0) {   //  new device  Grip is closed
                    DeclaredMethodUtils.declaredMethodString(mRfidManager, "setModule", "UProtocol");
                    powerON();
                    DeclaredMethodUtils.declaredMethodInit(mRfidManager, "toConnectForGrip", mListener);
                    return;
                }
                // Any other value, such as -1 before any grip event arrives, is only logged and
                // then handled like grip open.
                if (UEventUtils.getInstance().isGripState() != 1) {
                    LogUtils.v("RFIDSDKManager", "gripState : " + UEventUtils.getInstance().isGripState());
                }
            }
            //old device, or new device with grip open

            DeclaredMethodUtils.declaredMethodString(mRfidManager, "setModule", "royalRay");
            // Module is set before powering on; since the grip case returned above, powerON
            // enables the plain POGO pin line here.
            powerON();
            DeclaredMethodUtils.declaredMethodInit(mRfidManager, "toConnect", mListener);
        }


    }

    private void setIsUART(boolean isUART) {
        UEventUtils.getInstance().setIsUART(isUART);
    }


    /**
     * release
     */
    public void release() {
        // Clearing the init flag stops UEventUtils from reacting to later grip events.
        InitStatus.setInitStatusUART(false);
        ScreenUtils.getInstance().cancelScreenReceiver();
        StateCons.mInitSuccessOnceRay = false;
        disConnect();
        SoundTool.getInstance().release();
        Handle53R.disConnect53RHandle();
        // Power is cut only after the manager has disconnected.
        powerOFF();
        if (mInstance != null)
            mInstance = null;
    }


    /**
     * Same connection path as init, but with no listener, and without resetting RSSI, init status
     * or the screen receiver.
     */
    protected void screenOn() {

        setIsUART(true);

        initRfidManager();

        if (mRfidManager != null) {
            if (UEventUtils.getInstance().isNewDevice()) {
                if (UEventUtils.getInstance().isGripState() == 0) {   //new  device  Grip is closed
                    DeclaredMethodUtils.declaredMethodString(mRfidManager, "setModule", "UProtocol");
                    powerON();
                    DeclaredMethodUtils.declaredMethodInit(mRfidManager, "toConnectForGrip", null);
                    return;
                }
                if (UEventUtils.getInstance().isGripState() != 1) {
                    LogUtils.v("RFIDSDKManager", "gripState : " + UEventUtils.getInstance().isGripState());
                }
            }
            //old device, or new device with grip open

            DeclaredMethodUtils.declaredMethodString(mRfidManager, "setModule", "royalRay");
            powerON();
            DeclaredMethodUtils.declaredMethodInit(mRfidManager, "toConnect", null);
        }
    }


    /**
     * Unlike release, this keeps the init flag and screen receiver in place, so grip events are
     * still handled afterwards.
     */
    protected void screenOFF() {
        disConnect();
        powerOFF();
        if (mInstance != null)
            mInstance = null;
    }


    /**
     * SDK power ON
     */
    private boolean powerON() {
        // Only a new device with the grip closed uses the grip power line; returns the OtgUtils
        // result.
        if (UEventUtils.getInstance().isNewDevice() && UEventUtils.getInstance().isGripState() == 0) {  // new devive && open grip power

            return OtgUtils.setPOGOPINGripEnable(true);

        } else {
            return OtgUtils.setPOGOPINEnable(true);
        }

    }

    /**
     * SDK power OFF
     */
    private boolean powerOFF() {
        // A new device turns off both lines; the returned value comes from the main line only.
        if (UEventUtils.getInstance().isNewDevice()) {
            OtgUtils.setPOGOPINGripEnable(false);
        }
        return OtgUtils.setPOGOPINEnable(false);
    }


    /**
     * SDK initBLE，connect
     *
     * @param context  context
     * @param mac      bluetooth address
     * @param listener the initialized listener
     */
    public void initBTtoMac(Context context, String mac, InitListener listener) {
        // BLE mode: grip events are then ignored by UEventUtils and init status is cleared.
        setIsUART(false);
        mContext = context;
        SharedPreferencesUtils.putInt(mContext, SPKey.RSSI, 0);
        SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_RSSI, 0);
        initRfidManager();
        InitStatus.setInitStatusUART(false);
        if (mRfidManager != null) {
            // BLE connections always use the UProtocol module, whatever the grip state.
            DeclaredMethodUtils.declaredMethodString(mRfidManager, "setModule", "UProtocol");
            DeclaredMethodUtils.declaredMethodBle(mRfidManager, "connectBLE", context, mac, listener);
        }

    }

    private void initRfidManager() {
        // Called before every connect and by getRfidManager, since disConnect nulls the field.
        mRfidManager = RfidManager.getInstance(mContext);
    }


    public void isSupport53R(boolean isSupport53R) {
        Handle53R.isSupport53R(isSupport53R);
    }

    /**
     * get rfidmanager
     */
    public RfidManager getRfidManager() {
        // Re-fetches first, so callers get a manager even after a disconnect has nulled the field.
        initRfidManager();
        return mRfidManager;
    }

    /**
     * disConnect
     */
    private boolean disConnect() {
        boolean iRet;
        iRet = false;
        // Returns false when no manager exists; the field is nulled in either case.
        if (mRfidManager != null) {
            iRet = mRfidManager.disConnect();
        }
        mRfidManager = null;
        return iRet;
    }

    /**
     * get SDK version

     * @return version
     */
    public String getSDKVersion() {
        String ver = null;
        // Fixed literal, also logged by the constructor.
        return "2.5.0718";
    }

    public void enableScanHead(boolean enable) {

        ScanHeadUtils.enableScanHead(enable);
    }

    /**
     * Called from UEventUtils: (true, "royalRay") when the grip opens, (false, "UProtocol") when
     * probing the closed grip; the result of the reflective switchConnGrip is returned.
     */
    protected boolean switchDevice(boolean isSwtichGrip, String deviceName) {
        if (mRfidManager != null && mRfidManager.isConnected()) {
            // Inventory is stopped before disconnecting only when switching away from the grip.
            if (!isSwtichGrip) {
                mRfidManager.stopInventory();
            }
            boolean iRet = mRfidManager.disConnect();
            LogUtils.v("UHF", "listener disConnect:" + iRet);
        }
        DeclaredMethodUtils.declaredMethodString(mRfidManager, "setModule", deviceName);
        // Power follows the current grip state, so switching to "UProtocol" with the grip closed
        // enables the grip line.
        powerON();
        return DeclaredMethodUtils.declaredMethod(mRfidManager, "switchConnGrip");
    }

    protected void callbackModelInfoCallback(int gripState) {
        if (modelInfoCallback != null)
            modelInfoCallback.onModuleStatus(gripState);
    }

    /**
     * Maps a shutdown status to a callback code: 0 becomes 2, 1 becomes 3; any other status is
     * dropped.
     */
    private BootGripListener mBootGripListener = new BootGripListener() {
        @Override
        public void shutdown(int status) {
            if (modelInfoCallback != null) {
                if (status == 0)
                    modelInfoCallback.onModuleStatus(2);
                else if (status == 1) {

                    modelInfoCallback.onModuleStatus(3);
                }
            }
        }
    };

    /**
     * Called by UEventUtils after checkGripBoot reports that the grip module connected.
     */
    protected void addBootGripListener() {
        ProtocolReaderManager.getInstance().setBootGripListener(mBootGripListener);
    }

    /**
     * Reports the current state right away: grip 1 sends 1; grip 0 sends 0, then 2 if the manager
     * is connected; -1 sends nothing.
     */
    public void setSwitchCallback(ModelInfoCallback callback) {
        this.modelInfoCallback = callback;
        if (modelInfoCallback != null) {
            if (UEventUtils.getInstance().isGripState() == 1) {    //  设备打开，连接 royalray
                modelInfoCallback.onModuleStatus(1);
            } else if (UEventUtils.getInstance().isGripState() == 0) {    //  设备关闭，增加 初始化grip 模块
                modelInfoCallback.onModuleStatus(0);

                if (mRfidManager != null) {

                    if (mRfidManager.isConnected()) {
                        modelInfoCallback.onModuleStatus(2);
                    } else {
                        Log.i("TAG", "setSwitchCallback()  mRfidManager is no connect ");
                    }
                } else {
                    Log.i("TAG", "setSwitchCallback()  mRfidManager == null ");
                }

            }
        }
        // The manager gets the callback even when it is null.
        if (mRfidManager != null) {
            mRfidManager.setSwitchCallback(modelInfoCallback);
        }
    }

}
