/*
 * Sends a firmware image to one of three targets, chosen by the entry point, as a series of
 * hex-encoded command frames through ProtocolReaderManager. Each public entry point sets the busy
 * flag, records the caller's callback, picks the frame size from the connection type and hands the
 * bytes to startUpgrade. startUpgrade runs on its own thread: it announces the image length, then
 * sends chunks at increasing addresses until the last one is acknowledged. Results and progress
 * travel as numbered messages to a main-looper Handler, which calls the FWUpdateCallback and
 * clears the busy flag on final outcomes. The chunk offset and frame counter are instance fields
 * that the send loop resets whenever it ends.
 */
package com.obrovik.usdk.rfid.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.obrovik.usdk.io.packet.ByteUtils;
import com.obrovik.usdk.io.rfid.ByteUtil;
import com.obrovik.usdk.io.rfid.ProtocolReaderManager;
import com.obrovik.usdk.io.trans.TransManager;
import com.obrovik.usdk.io.utils.ConnMethod;
import com.obrovik.usdk.listener.FWUpdateCallback;
import com.obrovik.usdk.listener.InitListener;
import com.obrovik.usdk.rfid.FirmwareManager;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.OtgUtils;

 public class FWUProtocol {
    private static volatile FWUProtocol mInstance;
    private FWUpdateCallback mFWUpdateCallback;
    private final String TAG = FWUProtocol.class.getSimpleName();
    private String mComPort = "/dev/ttyHS2";
    private int mBaudRate = 115200;
    private int gripState = 1;
    /**
     * checkDeviceType overwrites both before each upgrade: a BLE connection sends 128 data bytes
     * per frame, any other connection 256.
     */
    private boolean isBLEDevice = true;//是否是蓝牙设备
    private int mOnceByteSize = 128;//每次发送字节大小
    /**
     * Set by each public entry point and cleared by the Handler when message 10, 11 or 13 arrives;
     * message 14 leaves it set.
     */
    private boolean isUpdateReader = false;//是否正在升级中

    private FWUProtocol() {
    }

    /**
     * Lazy singleton; release() nulls the field, so the next call creates an instance with default
     * field values.
     */
    public static FWUProtocol getInstance() {
        if (mInstance == null) {
            synchronized (FirmwareManager.class) {
                mInstance = new FWUProtocol();
            }
        }
        return mInstance;
    }

    /**
     * 升级rfid mode
     */
    public void updateReaderFirmwareByByte(FWUpdateCallback myCallback, String nameValue, byte[] fileBuff) {
        LogUtils.i(TAG, "updateReaderFirmwareByByte: " + this.isUpdateReader);
        // A request that arrives while the flag is set is only logged, so the active upgrade keeps
        // its callback.
        if (!this.isUpdateReader) {
            checkDeviceType();//判断外设
            this.isUpdateReader = true;
            this.mFWUpdateCallback = myCallback;
            startUpgradeRfid_Mode(fileBuff);
        } else {
            Log.i(TAG, "updateReaderFirmwareByByte()    " + isUpdateReader);
        }
    }

    private void noticeProgress(String progress) {
        try {
            int pro = Integer.parseInt(progress);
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
        if (!this.isUpdateReader) {
            this.isUpdateReader = true;
            this.mFWUpdateCallback = myCallback;
            checkDeviceType();//判断外设
            startUpgradeRfid_Ex10(szbuff);
        } else {
            Log.i(TAG, "updateEx10ChipFirmwareByByte()    " + isUpdateReader);
        }
    }

    /**
     * 升级设备 mcu
     */
    public void updateDeviceFirmwareByByte(FWUpdateCallback myCallback, byte[] szbuff) {
        if (!this.isUpdateReader) {
            this.isUpdateReader = true;
            this.mFWUpdateCallback = myCallback;

            //0.0  判断外设
            checkDeviceType();
            //升级mcu
            startUpgradeDevice(szbuff);
        } else {
            Log.i(TAG, "updateDeviceFirmwareByByte()    " + isUpdateReader);
        }
    }

    private void checkDeviceType() {
        try {
            // An exception here leaves the previous chunk size in place, which is 128 on a fresh
            // instance.
            isBLEDevice = TransManager.getInstance().getPrinterDevices().getConnMethod() == ConnMethod.BLE_BLUETOOTH ? true : false;
            if (isBLEDevice) {//蓝牙设备
                mOnceByteSize = 128;
            } else {//otg串口
                mOnceByteSize = 256;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivers every result on the main thread: message 10 maps to updateResult(0), 11, 13 and 14
     * pass their own numbers, and 12 carries the percentage in arg1.
     */
    private Handler myHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10://升级成功结果
                    isUpdateReader = false;
                    if (mFWUpdateCallback != null) {
                        mFWUpdateCallback.updateResult(0);
                    }
                    break;
                case 11://升级失败结果
                    isUpdateReader = false;
                    if (mFWUpdateCallback != null) {
                        mFWUpdateCallback.updateResult(11);
                    }
                    break;
                case 12://升级过程中进度
                    if (mFWUpdateCallback != null) {
                        mFWUpdateCallback.updateProcess(msg.arg1);
                    }
                    break;
                case 13:
                    isUpdateReader = false;
                    if (mFWUpdateCallback != null) {
                        mFWUpdateCallback.updateResult(13);
                    }
                    break;
                case 14://下载模式，准备升级
                    if (mFWUpdateCallback != null) {
                        mFWUpdateCallback.updateResult(14);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initBTtoMac(Context context, String macStr, InitListener initListener) {
    }

    /**
     * Only powers off the pogo pins and clears the singleton; a running upgrade thread keeps going
     * and the busy flag is not reset.
     */
    public void release() {
        OtgUtils.setPOGOPINEnable(false);
        OtgUtils.setPOGOPINGripEnable(false);
        if (mInstance != null) {
            mInstance = null;
        }
    }


    private int mProgress = 0, upgType = 0;
    private final int TYPE_CMD_DEVICE_MCU = 0, TYPE_CMD_RFID_MCU = 1, TYPE_CMD_RFID_EX10 = 2;
    /**
     * Write offset into the image and frame counter. They live in fields, so every exit from the
     * send loop sets both back to 0 for the next run.
     */
    private int mcuLenStart = 0, count = 0;//升级
    private boolean isShowLog = true;

    /**
     * 升级 -- rfid ex10
     */
    private void startUpgradeRfid_Ex10(byte[] fileBuff) {
        startUpgrade(TYPE_CMD_RFID_EX10, fileBuff);
    }

    /**
     * 升级rfid模式
     */
    private void startUpgradeRfid_Mode( byte[] fileBuff) {
        startUpgrade(TYPE_CMD_RFID_MCU, fileBuff);
    }


    /**
     * 升级 -- 设备 mcu
     */
    private void startUpgradeDevice(byte[] fileBuff) {
        startUpgrade(TYPE_CMD_DEVICE_MCU, fileBuff);
    }

    /**
     * Maps the upgrade type to a fixed 16-hex-digit base address used in the length command and in
     * every data frame; an unknown type yields an empty string.
     */
    private String getCMDtoType(final int type) {
        String cmdAddress = "";
        if (type == TYPE_CMD_DEVICE_MCU)//1,升级mcu
            cmdAddress = "0070000800000000";
        else if (type == TYPE_CMD_RFID_MCU)//2，升级相应区域聚合
            cmdAddress = "0000000700000000";
        else if (type == TYPE_CMD_RFID_EX10)//3，升级射频
            cmdAddress = "0000000600000000";
        return cmdAddress;
    }

    private void handleFilePath(String filePath) {
    }

    private int incrementCount() {
        int currentCount = count;
        count++;
        return currentCount;
    }

    /**
     * Advances the shared write offset by one chunk and returns the new offset, for example 0 to
     * 256 on an OTG link.
     */
    private int incrementStartLen(int mOnceByteSize) {
        mcuLenStart += mOnceByteSize;
        return mcuLenStart;
    }

    /**
     * 地址累加
     * address accumulation
     */
    public String startLenHex8bit(String cmdAddress, int mcuLenStart) {
        String startLenHex;
        // The base address goes through ByteUtils.littleEnd8, is parsed as hex and offset by
        // mcuLenStart, then is formatted back to 16 hex digits and converted again. The addition
        // is done on a number, while the returned string keeps the frame's byte order.
        Long longAddress = Long.parseLong(ByteUtils.littleEnd8(cmdAddress), 16);
        String pMcuLenstart = String.format("%016x", longAddress + mcuLenStart);
        startLenHex = ByteUtils.littleEnd8(pMcuLenstart);
        return startLenHex;
    }


    private void log(String log) {
        if (isShowLog)
            Log.v(TAG, "" + log);
    }


    private void startUpgrade(final int type, final byte[] fileBuff) {
        // The whole exchange runs on this new thread because it sleeps and issues many sequential
        // commands; outcomes reach the caller only through Handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cmdAddress = getCMDtoType(type);
                mProgress = 0;
                // A null image fails at once with message 11, which also clears the busy flag
                // through the Handler.
                if (fileBuff == null) {
                    Log.e(TAG, "Failed to read the file.");
                    myHandler.removeMessages(11);
                    myHandler.sendEmptyMessage(11);
                    return;
                }
                //1 获取文件长度
                int length = fileBuff.length;
                log(".bin   length: " + length);
                //2.0 计算文件长度,低字节在前，高字节在后。
                //2. Calculate the length of the file, the lower byte followed by the high byte.
                String pLenstr = String.format("%08x", length);
                String lenCmd = "";
                String len_4 = "";
                String caodeCommand = "";
                caodeCommand = "000000000000";
                len_4 = ByteUtils.littleEnd4(pLenstr);
                //第二步：发送升级命令具体要升级的区域
                //Step 2: Send the upgrade command to the area to be upgraded
                lenCmd = "000000000000000000" + cmdAddress + len_4;
                log("lenCmd : " + len_4);
                //4.1
                if (type == TYPE_CMD_DEVICE_MCU) {//下载模式准备接收文件
                    // Only the device MCU upgrade first sends command 0B with no payload; its
                    // reply is not checked.
                    ProtocolReaderManager.getInstance().getCmdResultDataUpgrades("0B", "", 501);
                }

                //4.2  发送长度，失败重发一次
                String resultLen_1 = ProtocolReaderManager.getInstance().getCmdResultDataUpgrades("0C", lenCmd, 501);
                String resultLen_2 = "";
                if (TextUtils.isEmpty(resultLen_1))
                    resultLen_2 = ProtocolReaderManager.getInstance().getCmdResultDataUpgrades("0C", lenCmd, 501);
                if (!TextUtils.isEmpty(resultLen_1) || !TextUtils.isEmpty(resultLen_2)) {
                    //5.下载数据体
                    SystemClock.sleep(2000);
                    myHandler.removeMessages(14);
                    myHandler.sendEmptyMessage(14);

                } else {
                    // If both length attempts return nothing, the run ends with message 13 rather
                    // than 11.
                    mcuLenStart = 0;
                    count = 0;
                    myHandler.removeMessages(13);
                    myHandler.sendEmptyMessage(13);
                    return;
                }
                if (fileBuff != null) {
                    int mCount = 0;
                    // Each pass builds and sends one frame: 12 zero hex digits, the base address
                    // plus the current offset, the chunk length as 4 reordered bytes, then the
                    // chunk itself in hex.
                    while (true) {
                        //5.1 组帧：写地址累加
                        String mpMcuLenstartStr = startLenHex8bit(cmdAddress, mcuLenStart);
                        //5.2 计算本帧长度
                        boolean isContinue = false;
                        int endLen = 0;
                        // A chunk is full-size, and isContinue is set, only when more than a full
                        // chunk remains. With 300 bytes and 128-byte chunks the frames start at 0,
                        // 128 and 256, and the last carries 44 bytes; a 256-byte image ends on its
                        // second full frame.
                        if (length - mcuLenStart > mOnceByteSize) {
                            endLen = mOnceByteSize;
                            isContinue = true;
                        } else {
                            endLen = length - mcuLenStart;
                        }
                        count++;
                        String len_endLen = String.format("%08x", endLen);
                        len_endLen = ByteUtils.littleEnd4(len_endLen);
                        byte[] fileEnd = new byte[endLen];

                        //5.3 截取文件
                        System.arraycopy(fileBuff, mcuLenStart, fileEnd, 0, endLen);
                        //5.4 组帧：
                        String lenCmd_End = caodeCommand + mpMcuLenstartStr + len_endLen + ByteUtil.bytes2HexString(fileEnd);//组帧：

                        //6.0数据发送过程中记录
                        log("count : " + count + "     length  : " + length + "     mcuLenStart : " + mcuLenStart + "   endLen:  " + endLen);

                        //6.1累加起始地址
                        if (isContinue)
                            incrementStartLen(mOnceByteSize);
                        //6.2刷新进度条
                        int progress = 100 * mcuLenStart / length; //计算进度条长度
                        // The offset advances before this percentage is computed, except on the
                        // final frame. For 300 bytes in 128-byte chunks this reports 42, then 85,
                        // and the last frame posts nothing new; message 10 signals completion
                        // rather than 100.
                        if (progress != mProgress) {
                            mProgress = progress;
                            myHandler.removeMessages(12);
                            Message message = myHandler.obtainMessage(12);
                            message.arg1 = mProgress;
                            myHandler.sendMessage(message);
                        }
                        //6.3发送升级帧
                        mCount++;
                        // Each data frame gets one retry; a second empty reply ends the run with
                        // message 11 and resets the offset and counter.
                        String resultLenStr = ProtocolReaderManager.getInstance().getCmdResultDataUpgrades("06", lenCmd_End, 501);
                        if (TextUtils.isEmpty(resultLenStr)) {
                            resultLenStr = ProtocolReaderManager.getInstance().getCmdResultDataUpgrades("06", lenCmd_End, 501);
                            if (TextUtils.isEmpty(resultLenStr)) {
                                log("  res  : " + resultLenStr);
                                mcuLenStart = 0;
                                count = 0;
                                myHandler.removeMessages(11);
                                myHandler.sendEmptyMessage(11);
                                break;
                            } else {
                                log("  res  : " + resultLenStr);
                                // A frame that succeeds on retry continues the loop, unless it was
                                // the last, in which case the run finishes as in the success
                                // branch below.
                                if (!isContinue) {
                                    mcuLenStart = 0;
                                    count = 0;
                                    myHandler.removeMessages(10);
                                    myHandler.sendEmptyMessage(10);

                                    //7.0  修复升级状态
                                    if (type == TYPE_CMD_DEVICE_MCU) {
                                        // For the device MCU, command 0A follows success; message
                                        // 10 is queued before it is sent, and its reply is not
                                        // checked.
                                        ProtocolReaderManager.getInstance().getCmdResultDataUpgrades("0A", "", 501);
                                    }

                                    break;
                                }
                            }
                        } else {
                            log("  isContinue  : " + isContinue);
                            // Any reply to the final frame ends the run: offset and counter reset,
                            // message 10 posted, and for the device MCU, 0A is sent.
                            if (!isContinue) {
                                mcuLenStart = 0;
                                count = 0;
                                    myHandler.removeMessages(10);
                                    myHandler.sendEmptyMessage(10);

                                //7.0  修复升级状态
                                if (type == TYPE_CMD_DEVICE_MCU) {
                                    ProtocolReaderManager.getInstance().getCmdResultDataUpgrades("0A", "", 501);
                                }

                                break;
                            }
                        }
                    }//end while ~~
                } else {
                    mcuLenStart = 0;
                    count = 0;
                    Log.e(TAG, "Failed to read the file.");
                }

            }
        }).start();
    }

}
