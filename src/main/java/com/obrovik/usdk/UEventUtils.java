/*
 * Tracks the device model and grip module state from module events and reacts to grip changes by
 * driving RFIDSDKManager. initProjectName reads the project property; only for one model does it
 * mark the device as new and register a module listener, at most once. Each event updates
 * gripState, the raw value, and isGripState, the code reported to the callback. The first event
 * after registration is recorded but not acted on. Later events in active wired mode switch grip
 * power and either schedule a connection attempt on a main-thread handler that retries every 3
 * seconds until the grip boots, or switch back to the other module.
 */
package com.obrovik.usdk;

import android.device.DeviceManager;
import android.os.Handler;
import android.os.Looper;

import com.obrovik.uevent.observer.UEventListener;
import com.obrovik.uevent.observer.UEventManager;
import com.obrovik.usdk.receiver.ScreenUtils;
import com.obrovik.usdk.util.InitStatus;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.OtgUtils;

public class UEventUtils {
    private static UEventUtils mUEventUtils;
    private boolean firstGripFlag = true;
    /**
     * Raw last event; -1 until the first one arrives.
     */
    private int gripState = -1;
    private boolean mIsNewDevice = false;
    private boolean isUART = true;
    private boolean mModuleListenerAdded = false;
    /**
     * Status code sent to the callback; this class sets 0, 1 and 3.
     */
    private int isGripState = 1;

    public static UEventUtils getInstance() {
        if (mUEventUtils == null) {
            mUEventUtils = new UEventUtils();
        }
        return mUEventUtils;
    }

    public boolean isNewDevice() {
        return mIsNewDevice;
    }

    public void setIsUART(boolean isUART) {
        this.isUART = isUART;
    }

    public int isGripState() {
        return this.gripState;
    }

    /**
     * Returns the project name, or null if the property read throws; resetting the flag skips the
     * first event of a new listener.
     */
    public String initProjectName() {
        firstGripFlag = true;
        String mProjectName = null;
        try {
            DeviceManager mDeviceManager = new DeviceManager();
            // 获取机型
            mProjectName = mDeviceManager.getSettingProperty("pwv.project");
            if (mProjectName != null) {

                if (mProjectName.equals("SQ610")) {
                    mIsNewDevice = true;
                    event610();
                }
            }
        } catch (Throwable e) {
            //ignore
        }

        return mProjectName;
    }

    private void event610() {
        // A second call keeps the existing listener rather than adding another.
        if (mModuleListenerAdded) {
            // The listener in place already holds the state, so no first event comes to skip.
            firstGripFlag = false;
            return;
        }

        UEventManager uEventManager = new UEventManager();
        uEventManager.addModuleListener(new UEventListener() {
            @Override
            public void listener(int event) {

                // Events in BLE mode are ignored entirely, without updating state.
                if (isUART) {
                    gripState = event;

                    if (event != -1) {

                        if (event == 0) {

                            isGripState = 0;

                        } else if (event == 1) {

                            isGripState = 1;
                            // Only grip open is reported at once; a closed grip is reported
                            // through the boot check.
                            RFIDSDKManager.getInstance().callbackModelInfoCallback(isGripState);

                        }
                    }


                    if (firstGripFlag) {
                        firstGripFlag = false;
                        return;
                    }

                    if (InitStatus.getInitStatusUART()) {

                        // Cancels any pending retry before acting on the new state.
                        gripHandler.removeCallbacksAndMessages(null);
                        if (gripState == 0) {
                            OtgUtils.setPOGOPINGripEnable(true);
                            gripHandler.removeMessages(MSG_CON);
                            // Connection attempt runs 100 ms after grip power is enabled.
                            gripHandler.sendEmptyMessageDelayed(MSG_CON, 100);


                        } else {
                            OtgUtils.setPOGOPINGripEnable(false);
                            if (ScreenUtils.getInstance().getScreenStatus()) {
                                // Switches back only while the screen is on; screenOn handles it
                                // otherwise.
                                RFIDSDKManager.getInstance().switchDevice(true, "royalRay");
                            }
                        }
                    }
                }
            }
        });
        mModuleListenerAdded = true;
    }


    private final int MSG_CON = 0;
    /**
     * Runs on the main looper, so retries and callbacks happen on the main thread.
     */
    private Handler gripHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CON) {
                // If the grip opened before this fired, gripState is no longer 0 and the retry
                // chain stops.
                if (gripState == 0) {
                    if (ScreenUtils.getInstance().getScreenStatus()) {

                        boolean isHaveBoot = checkGripBoot();

                        if (isHaveBoot) {    //  module have boot
                            RFIDSDKManager.getInstance().addBootGripListener();

                        } else {    //  module no boot
                            // Reports 3 once per outage rather than on every retry.
                            if (isGripState != 3) {
                                isGripState = 3;
                                RFIDSDKManager.getInstance().callbackModelInfoCallback(isGripState);
                            }

                            gripHandler.removeMessages(MSG_CON);
                            // Retries every 3000 ms until the grip connects.
                            gripHandler.sendEmptyMessageDelayed(MSG_CON, 3 * 1000);
                        }
                    } else {
                        gripHandler.removeMessages(MSG_CON);
                        // While the screen is off, the handler keeps polling without trying to
                        // connect.
                        gripHandler.sendEmptyMessageDelayed(MSG_CON, 3 * 1000);
                    }

                }

            }
        }
    };


    private boolean checkGripBoot() {
        // Success means the reflective switchConnGrip on the UProtocol module returned true.
        boolean isCon = RFIDSDKManager.getInstance().switchDevice(false, "UProtocol");

        if (isCon) {
            return isCon;
        } else {
            LogUtils.v("UHF", " canRead() and  canWrite()    no   usb ");
            return false;
        }
    }
}
