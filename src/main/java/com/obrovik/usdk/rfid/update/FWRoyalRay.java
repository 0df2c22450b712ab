/*
 * Runs RFID reader and chip firmware updates over a serial port through ReaderHelp, one at a time,
 * each on a background thread. Each public update method sets the shared isUpdateReader flag,
 * stores the caller's FWUpdateCallback and starts a worker thread. The worker passes an
 * UpdateCallback whose result and progress reports become numbered messages for a main-looper
 * Handler, and that Handler calls the FWUpdateCallback on the main thread. The reader object, the
 * busy flag and the callback are shared by both update paths, so a request made while one is
 * running is only logged. release() powers down the pogo pins and drops the singleton so
 * getInstance builds a fresh one.
 */
package com.obrovik.usdk.rfid.update;

import android.content.Context;
import android.device.DeviceManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.rfid.transpacket.ReaderHelp;
import com.rfid.transpacket.UpdateCallback;
import com.obrovik.usdk.listener.FWUpdateCallback;
import com.obrovik.usdk.listener.InitListener;
import com.obrovik.usdk.rfid.FirmwareManager;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.OtgUtils;

 public class FWRoyalRay {
    private final String TAG = FWRoyalRay.class.getSimpleName();
    private String mComPort = "/dev/ttyHSL0";
    private int mBaudRate = 115200;
    /**
     * Selects which pogo pin output PowerControll switches: 0 picks the grip variant, any other
     * value the plain one; nothing in this class changes it from 1.
     */
    private int gripState = 1;
    /**
     * Set to true only by getProjectName, when the project property matches one specific name; it
     * is never cleared.
     */
    private boolean mIsNewDevice = false;//是否新设备

    private static volatile FWRoyalRay mInstance;
    private FWUpdateCallback mFWUpdateCallback;

    private FWRoyalRay() {
    }

    /**
     * Lazily creates the shared instance while holding the lock on FirmwareManager.class;
     * release() sets the field back to null, so the next call constructs a new object.
     */
    public static FWRoyalRay getInstance() {
        if (mInstance == null) {
            synchronized (FirmwareManager.class) {
                mInstance = new FWRoyalRay();
            }
        }
        return mInstance;
    }
    //获取项目名称
    private String getProjectName() {
        // Reads the project property through DeviceManager; any Throwable is swallowed and the
        // method then returns null.
        String mProjectName = null;
        try {
            mProjectName = new DeviceManager().getSettingProperty("pwv.project");
            if (mProjectName != null) {
                if (mProjectName.equals("SQ610")) {//新设备sq610  记录
                    mIsNewDevice = true;
                }
            }
        } catch (Throwable e) {
        }
        return mProjectName;
    }

    /**
     * Busy flag shared by both update methods. It is set before the worker starts and cleared on
     * final results, on a nonzero library return or on an exception, so only one update runs at a
     * time.
     */
    private boolean isUpdateReader = false;
    /**
     * One ReaderHelp serves both update paths.
     */
    private ReaderHelp reader = new ReaderHelp();

    /**
     * 升级rfid mode
     */
    public void updateReaderFirmwareByByte(FWUpdateCallback myCallback, String nameValue, byte[] fileBuff) {
        LogUtils.i(TAG, "UpdateReaderFirmware: " + this.isUpdateReader);
        // A call made while an update is marked busy only logs, so the callback passed in does not
        // replace the active one.
        if (!this.isUpdateReader) {
            this.isUpdateReader = true;
            // Kept in a field because the Handler, not the worker thread, delivers results to it.
            this.mFWUpdateCallback = myCallback;
            Thread mThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        LogUtils.i(TAG, "UpdateReaderFirmware: " + mComPort + "   " + mBaudRate);
                        int result = 0;
                        // The library update runs on the worker thread and reports through the
                        // callback below; it also returns a code that is checked afterwards.
                        result = reader.UpdateReaderFirmware(mComPort, mBaudRate, new UpdateCallback() {

                            @Override
                            public void updateBackResult(int result) {
                                LogUtils.i(TAG, "updateBackResult:  " + result);
                                // Library result codes map to handler messages: 1 to 13, 2 to 14,
                                // 3 to 11 and 0 to 10. Each send first removes any pending message
                                // of the same kind, so at most one of each is queued.
                                if (result == 1) {
                                    myHandler.removeMessages(13);
                                    myHandler.sendEmptyMessage(13);
                                    isUpdateReader = false;
                                }
                                // Code 2 is forwarded but leaves the busy flag set, so the update
                                // still counts as in progress.
                                if (result == 2) {
                                    myHandler.removeMessages(14);
                                    myHandler.sendEmptyMessage(14);
                                }
                                if (result == 3) {
                                    myHandler.removeMessages(11);
                                    myHandler.sendEmptyMessage(11);
                                    isUpdateReader = false;
                                }
                                if (result == 0) {
                                    myHandler.removeMessages(10);
                                    myHandler.sendEmptyMessage(10);
                                    isUpdateReader = false;
                                }
                            }

                            @Override
                            public void updateBackProcess(String progress) {
                                noticeProgress(progress);
                            }

                            @Override
                            public void PowerControll(boolean isOpen) {
                                LogUtils.v(TAG, "PowerControll() " + isOpen);
                                // The library asks for module power on or off; with gripState at 1
                                // this always switches the plain pogo pin.
                                if (gripState == 0) {
                                    OtgUtils.setPOGOPINGripEnable(isOpen);
                                } else {
                                    OtgUtils.setPOGOPINEnable(isOpen);
                                }
                            }
                        }, nameValue, fileBuff,1);
                        // A nonzero return is reported as failure through message 11 and frees the
                        // busy flag.
                        if (result != 0) {
                            LogUtils.e(TAG, "UpdateReaderFirmware() result : " + result);
                            myHandler.removeMessages(11);
                            myHandler.sendEmptyMessage(11);
                            isUpdateReader = false;
                        }
                    } catch (Exception e) {
                        // An exception only frees the busy flag; the FWUpdateCallback gets no
                        // result in this case.
                        e.printStackTrace();
                        isUpdateReader = false;
                    }
                }
            });
            mThread.start();
        } else {
            Log.i(TAG, "UpdateReaderFirmware()      " + isUpdateReader);
        }
    }

    /**
     * Runs on the main looper, so FWUpdateCallback methods are called on the UI thread. Message 10
     * becomes updateResult(0) and 12 becomes updateProcess(arg1), while 11, 13 and 14 pass their
     * own number; with a null callback the message is dropped.
     */
    private Handler myHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    if (mFWUpdateCallback != null) {
                        mFWUpdateCallback.updateResult(0);
                    }
                    break;
                case 11:
                    if (mFWUpdateCallback != null) {
                        mFWUpdateCallback.updateResult(11);
                    }
                    break;
                case 12:
                    if (mFWUpdateCallback != null) {
                        mFWUpdateCallback.updateProcess(msg.arg1);
                    }
                    break;
                case 13:
                    if (mFWUpdateCallback != null) {
                        mFWUpdateCallback.updateResult(13);
                    }
                    break;
                case 14:
                    if (mFWUpdateCallback != null) {
                        mFWUpdateCallback.updateResult(14);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void noticeProgress(String progress) {
        try {
            // Progress arrives as text: "42" becomes updateProcess(42) via message 12, while a
            // non-numeric string throws and is silently dropped.
            int pro = Integer.parseInt(progress);
            // Removing the queued progress message first keeps only the newest percentage pending
            // when reports outpace the main thread.
            myHandler.removeMessages(12);
            Message message = myHandler.obtainMessage(12);
            message.arg1 = pro;
            myHandler.sendMessage(message);
        } catch (Exception e) {
        }
    }

    /**
     * 升级ex10 chip
     */
    public void updateEx10ChipFirmwareByByte(FWUpdateCallback myCallback, byte[] szbuff) {
        // This path powers the pogo pin itself and connects with the field ReaderHelp, which
        // release() disconnects.
        if (!this.isUpdateReader) {
            this.isUpdateReader = true;
            this.mFWUpdateCallback = myCallback;
            Thread mThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // Powers the module through the pogo pin and pauses 1.5 seconds, so the
                        // connect attempt comes after power-up.
                        OtgUtils.setPOGOPINEnable(true);
                        SystemClock.sleep(1500);
                        // Only a zero connect result starts the chip update; any other value is
                        // reported as failure via message 11.
                        int result = reader.Connect(mComPort, mBaudRate, 1);

                        if (result == 0) {
                            //1.2 升级ex10 chip
                            result = reader.UpdateEx10ChipFirmware(new UpdateCallback() {
                                @Override
                                public void updateBackResult(int result) {
                                    // Same result-code mapping as the reader update: codes 1, 2, 3
                                    // and 0 become messages 13, 14, 11 and 10, and only code 2
                                    // keeps the busy flag set.
                                    if (result == 1) {
                                        myHandler.removeMessages(13);
                                        myHandler.sendEmptyMessage(13);
                                        isUpdateReader = false;
                                    }
                                    if (result == 2) {
                                        myHandler.removeMessages(14);
                                        myHandler.sendEmptyMessage(14);
                                    }
                                    if (result == 3) {
                                        myHandler.removeMessages(11);
                                        myHandler.sendEmptyMessage(11);
                                        isUpdateReader = false;
                                    }
                                    if (result == 0) {
                                        myHandler.removeMessages(10);
                                        myHandler.sendEmptyMessage(10);
                                        isUpdateReader = false;
                                    }
                                }

                                @Override
                                public void updateBackProcess(String progress) {
                                    noticeProgress(progress);
                                }

                                // Power requests are ignored here because this method already
                                // switched the pogo pin on before connecting.
                                @Override
                                public void PowerControll(boolean b) {
                                    //无
                                }
                            }, szbuff);
                            // A nonzero return from the chip update is reported as failure
                            // (message 11) and frees the busy flag.
                            if (result != 0) {
                                myHandler.removeMessages(11);
                                myHandler.sendEmptyMessage(11);
                                isUpdateReader = false;
                            }
                        } else {
                            myHandler.removeMessages(11);
                            myHandler.sendEmptyMessage(11);
                            LogUtils.i(TAG, "UpdateEx10ChipFirmwareByByte()  Connect   result : " + result);
                            isUpdateReader = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isUpdateReader = false;
                    }
                }
            });
            mThread.start();
        } else {
            Log.i(TAG, "UpdateReaderFirmware()   " + isUpdateReader);
        }
    }

    private void initBTtoMac(Context context, String macStr, InitListener initListener) {
    }

    /**
     * Switches off both pogo pin outputs, whichever one PowerControll used, and clears the
     * singleton; the busy flag is not reset here.
     */
    public void release() {
        if (reader != null)
            reader.DisConnect();
        OtgUtils.setPOGOPINEnable(false);
        OtgUtils.setPOGOPINGripEnable(false);
        if (mInstance != null) {
            mInstance = null;
        }
    }
}
