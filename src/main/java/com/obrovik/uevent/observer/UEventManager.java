/*
 * Watches a pogo-pin accessory through kernel uevents and reports its state to one UEventListener
 * as an int. The state is 0 when the DeviceManager setting named File- plus the pogo path reads 0,
 * 1 otherwise, and -1 when the event file is missing. Sysfs paths are chosen from the pwv.project
 * setting, with the SQ53S paths for empty or unknown names. addModuleListener starts one
 * UEventObserver and pushes the current state at once; after that, callState passes on only values
 * that differ from the last one sent.
 */
package com.obrovik.uevent.observer;

import android.device.DeviceManager;
import android.os.UEventObserver;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class UEventManager {

    private String TAG = UEventManager.class.getSimpleName();
    private UEventObserver uEventObserver;
    private UEventListener moduleStateListener;
    /**
     * Last state sent; it starts at -2, a value callState is never given, so the first report
     * always reaches a set listener.
     */
    private int mState;
    private DeviceManager mDeviceManager;
    private String mProjectName;
    private final String SQ53S = "SQ53S";
    private final String SQ610 = "SQ610";

    private final String mPogoidEventPogoid_53S = "/sys/devices/virtual/pogoid_event/pogoid_event/pogoid";
    private final String mPogoidEventPogoid_610 = "/sys/kernel/oem_urv/pogo/backup_pogo_attach_detach";

    private final String mPogoidPogoid_53S = "/sys/class/pogo/pogo_pin/pogo_id";
    private final String mPogoidPogoid_610 = "/sys/kernel/oem_urv/pogo/backup_pogo_attach_detach";

    private final String mPogoidEvent_53S = "/devices/virtual/pogoid_event/pogoid_event";
    private final String mPogoidEvent_610 = "/devices/virtual/backpogo_event_class/backpogo_event";

    public UEventManager() {
        mState = -2;
    }

    /**
     * DeviceManager is created on first use; if construction throws, it stays null and later reads
     * fail inside their own catch blocks, leaving the project name empty and the SQ53S paths in
     * use.
     */
    public void addModuleListener(UEventListener listener) {
        if(mDeviceManager == null){
            try {
                mDeviceManager = new DeviceManager();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        moduleStateListener = listener;
        // With no event file, no observer is started and -1 is reported.
        File dir = new File(getPogoidEventPogoid());
        if(dir.exists()){
            setModuleListener();
        }else {
            callState(-1);
        }
    }

    private String getPogoidEventPogoid(){
        String projectName = getProjectName();
        if(!TextUtils.isEmpty(projectName)){
            if(projectName.equals(SQ53S)){
                return mPogoidEventPogoid_53S;
            } else if(projectName.equals(SQ610)){
                return mPogoidEventPogoid_610;
            }
        }
        return mPogoidEventPogoid_53S;
    }

    private String getProjectName(){
        // Cached once non-empty; an empty or failed read is tried again on the next call.
        if(TextUtils.isEmpty(mProjectName)){
            try {
                mProjectName =  mDeviceManager.getSettingProperty("pwv.project");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            Log.v(TAG,"ProjectName :" + mProjectName);
        }
        return mProjectName;
    }

    private String getPogoidPogoid(){
        String projectName = getProjectName();
        if(!TextUtils.isEmpty(projectName)){
            if(projectName.equals(SQ53S)){
                return mPogoidPogoid_53S;
            } else if(projectName.equals(SQ610)){
                return mPogoidPogoid_610;
            }
        }
        return mPogoidPogoid_53S;
    }

    private String getPogoidEvent(){
        String projectName = getProjectName();
        if(!TextUtils.isEmpty(projectName)){
            if(projectName.equals(SQ53S)){
                return mPogoidEvent_53S;
            } else if(projectName.equals(SQ610)){
                return mPogoidEvent_610;
            }
        }
        return mPogoidEvent_53S;
    }

    private void setModuleListener() {
        try {
            // The observer is made only once, so a later addModuleListener call just swaps the
            // listener and sends it no current state.
            if (uEventObserver == null) {
                uEventObserver = new UEventObserver() {
                    @Override
                    public void onUEvent(UEvent event) {
                        try {
                            String handle = mDeviceManager.getSettingProperty("File-"+getPogoidPogoid());
                            handle = TextUtils.isEmpty(handle) ? "" : handle.trim();
                            // A trimmed value of 0 maps to state 0; anything else, empty included,
                            // maps to 1.
                            boolean isChange = TextUtils.equals(handle, "0");
                            callbackState(isChange);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                    }
                };
                uEventObserver.startObserving(
                        "DEVPATH=" + getPogoidEvent());
                int state = checkModuleState();
                // checkModuleState's -1 and -2 are not 0, so they are reported as 1 here.
                callbackState(state == 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private int checkModuleState() {
        try {
            File dir = new File(getPogoidEventPogoid());
            if(dir.exists()){
                // Reads through a new DeviceManager rather than mDeviceManager.
                String handle = new DeviceManager().getSettingProperty("File-"+getPogoidPogoid());
                Log.d(TAG, "checkModuleState: " + handle);
                handle = TextUtils.isEmpty(handle) ? "" : handle.trim();
                return TextUtils.equals(handle, "0") ? 0 : 1;
            }
            return -1;
        } catch (Throwable e) {
            e.printStackTrace();
            return -2;
        }
    }

    private void callbackState(boolean isOpen) {
        callState(isOpen ? 0 : 1);
    }

    private void callState(int state) {
        // Repeated states, such as two events both reading 0, produce a single callback.
        if ((moduleStateListener != null) && (mState != state)) {
            mState = state;
            if (moduleStateListener != null) {
                moduleStateListener.listener(mState);
            }
        }
    }
}
