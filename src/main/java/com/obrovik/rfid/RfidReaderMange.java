/*
 * Drives an attached module over a USB serial port. It switches host mode on through DeviceHelper,
 * opens one of the /dev/ttyUSB paths, writes command frames for battery, module version, RF
 * on/off, reboot, LED and PSAM card work, and parses the replies in mSerialPortListener. Replies
 * are either assembled as binary frames (header, CRC, length, module and function codes, status,
 * TLV data) or, in isDT610 mode, decoded as text by DecryUtils. The reading thread never calls
 * callers directly: results are posted as Messages to MyHandler on the main looper and dispatched
 * by onHandleMessage. Monitoring is a loop in which each handled reply, failure or timeout
 * schedules the next poll, and a UEvent observer reacts to attach and detach.
 */
package com.obrovik.rfid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.DeviceManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.UEventObserver;
import android.text.TextUtils;
import android.util.Log;

import com.obrovik.serial.utils.BytesUtil;
import com.obrovik.serial.utils.SerialPortListener;
import com.obrovik.serial.utils.SerialPortTool;
import com.obrovik.sq91.ByteUtils;
import com.obrovik.sq91.DecryUtils;
import com.obrovik.sq91.ResultBean;
import com.obrovik.utils.ByteUtil;
import com.obrovik.utils.ConfigPrefsTool;
import com.obrovik.utils.DeviceHelper;
import com.obrovik.utils.LogHelper;
import com.obrovik.utils.LogPath;
import com.obrovik.utils.LogUtil;
import com.obrovik.utils.ThreadPool;
import com.obrovik.utils.tlv.TLV;
import com.obrovik.utils.tlv.TLVTools;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One process-wide object shared by pool tasks, raw threads, the serial listener and the
 * main-looper handler. Its flags are plain fields read and written from all of these paths, so any
 * change must keep the order in which each path sets and clears them.
 */
public class RfidReaderMange{

    private static final String TAG = RfidReaderMange.class.getSimpleName();
    /**
     * Built lazily by getInstance. release sets it back to null, so the next getInstance builds a
     * fresh object that reads the project property again and starts with the default command
     * strings.
     */
    private static RfidReaderMange instance;
    /**
     * Set by initialize. stopMonitorModuleInfo and release use it to write preferences, and
     * release also uses it to unregister batteryStatusReceiver.
     */
    private Context mContext;

    /**
     * Created in initialize on the context's main looper, so every callback reaches the app on
     * that thread. It is null before initialize and after release; sendCallBackDataByHandle then
     * drops messages without error.
     */
    private MyHandler mHandler;
    /**
     * Gets results only while requestFlag is 1, the one-shot read mode set by the private
     * readBatteryInfo overloads.
     */
    private RfidReaderMangeCallBack mCallBack;
    /**
     * Set by startMonitorModuleInfo. It gets the polled battery maps and the module status strings
     * while monitoring.
     */
    private RfidReaderMangeModuleInfoCallBack mActiveCallBack;
    /**
     * Replaced on every getModuleVersion call. It gets the version text, or an empty string on
     * failure or timeout.
     */
    private RfidModuleVersionInfoCallBack mRfidModuleVersionInfoCallBack;
    /**
     * Port that all commands go to. openSerialPort replaces it with a new tool each time, while
     * earlier tools stay in mSerialPortToolList until a close pass removes them.
     */
    private SerialPortTool mSerialPortTool;
    /**
     * openSerialPort and closePort post the OPEN_SERIAL_* and CLOSE_SERIAL_SUCCESS messages only
     * when this is set, which is why onHandleMessage calls it without a null check.
     */
    private SerialPortStateListener serialPortStateListener;
    /**
     * Node handed to DeviceHelper.enableOtg and isEnableOtg, together with enableOtgHost or
     * disableOtgHost, to switch OTG host mode on or off.
     */
    private String defaultNodeName = "/sys/devices/virtual/pogo/pogo_pin/pogo_otg_mode";
    /**
     * Baud rate passed to SerialPortTool.openSerialPort along with the list of candidate
     * /dev/ttyUSB paths.
     */
    private int defaultSpeed = 115200;
    /**
     * Four bytes that every binary reply must start with. When the first four collected bytes
     * differ, onReceive drops the buffer and reports code 11.
     */
    private byte[] respMessageHeader = ByteUtil.hexString2Bytes("02699601");

    //电池信息查询
    private String defaultRequestData = "02699601CEE802001501";
    //模块重启
    private String rebootModuleRequestData = "02699601862902000902";
    //查询模块版本
    private String getModuleVersionInfoRequestData = "02699601C62802000901";
    //使用射频模块
    private String enableRFIDModuleRequestData = "026996010EB802001400";
    //关闭射频模块
    private String disableRFIDRequestData = "02699601CF7802001401";

    //打开普通PSAM卡
    private String openPsamCmd = "026996017A1906001300D0000101";

    /**
     * Sent by closePSAM. A success reply goes through the listener's module 0x13, function 0x01
     * branch, which makes the handler close every serial tool and clear both PSAM flags.
     */
    private String closePsamCmd = "0269960147D906001301D0000101";

    //检测普通PSAM卡
    private String detectPsamCmd = "0269960103D906001302D0000101";

    //激活PSAM卡
    private String activePsamCmd = "026996014F0C16001308D0000101D1000101D2000101D3000101D4000101";

    /**
     * Sent by deActivePSAM. Its reply only produces a success notice with no data.
     */
    private String deactivePasmCmd = "026996018BD906001304D0000101";

    private String exchangeCmd = "026996018BCC02001305";


    //Host
    private String enableOtgHost = "2";
    /**
     * Written to defaultNodeName when host mode is turned off: by release, and by the UEvent
     * observer when the module reads as not normal during monitoring.
     */
    private String disableOtgHost = "0";
    //超时时长
    private int timeOut = 1;
    /**
     * Timeout used by the default readBatteryInfo overload. It reaches SerialPortTool.startTimer
     * through timeOut and reStartTimer.
     */
    private static final int defaultTimeOut = 1;
    /**
     * Handler message codes. Every value from 1 to 17 except 6 is a distinct what. Some also serve
     * as error codes in arg1; for example OpenSerialPortWhat (5) is sent as the "Not connected"
     * code.
     */
    private static final int RequestBatteryInfoTimeOut = 4;
    private static final int RequestModuleVersionFail = 10;
    private static final int RequestModuleVersionTimeOut = 11;
    private static final int RequestModuleVersionSuccess = 9;

    private static final int RequestBatteryInfoWhat = 0x01;
    private static final int RequestBatteryInfoFail = 0x02;
    private static final int RequestBatteryInfoSuccess = 0x03;
    private static final int ModuleStatusWhat = 0x07;
    private static final int OpenSerialPortWhat = 0x05;
    private static final int CloseSerialPortWhat = 0x08;
    /**
     * OPERATE_PSAM_FAIL is 13, so when a non-PSAM module reports a bad status, the listener reuses
     * it as error code 13, "Response error", on the battery failure path.
     */
    private static final int OPERATE_PSAM_SUCCESS = 12;
    private static final int OPERATE_PSAM_FAIL = 13;
    /**
     * Posted only when serialPortStateListener is set. onHandleMessage forwards them as
     * onOpenState or onCloseState.
     */
    private static final int OPEN_SERIAL_SUCCESS = 14;
    private static final int OPEN_SERIAL_FAIL = 15;
    private static final int CLOSE_SERIAL_SUCCESS = 16;
    private static final int CLOSE_SERIAL_FAIL = 17;



    /**
     * Collects serial chunks until one binary frame is complete. A total above 1024 bytes makes
     * arraycopy throw; the listener catches that, clears the buffer and reports code 11.
     */
    private byte[] totalResponseDataBuff = new byte[1024];
    private byte[] responseDataBuff = new byte[0];
    /**
     * Payload length taken from bytes 6-7 of the frame. The frame is complete once
     * currentResponseLen reaches responseDataLen + 8.
     */
    private int responseDataLen = 0;
    /**
     * Number of valid bytes in totalResponseDataBuff. resetData and every parsed frame set it back
     * to 0.
     */
    private int currentResponseLen = 0;
    /**
     * Unpacks the hex TLV data of battery and version replies and looks up single items by tag,
     * such as D0 and D2.
     */
    private TLVTools mTLVTools = new TLVTools();


    /**
     * True from a successful monitoring send until resetData runs on a reply, failure or timeout.
     * Both requestBatteryInfo overloads skip a new poll while it is set, so only one poll is in
     * flight.
     */
    private boolean isSending;
    /**
     * Whether a serial tool is taken as open. It is cleared on close, on observer attach events
     * and when host mode is found off; each of these makes the next poll reopen the port.
     */
    private boolean isOpenSerial;
    /**
     * True while openSerialPort runs. Polls and one-shot reads return early instead of starting a
     * second open.
     */
    private boolean isOpenSerialIng;
    /**
     * Set by initialize and cleared by release. Until it is set, most public entry points do
     * nothing, return -1 or report code 10.
     */
    private boolean isInitialize;
    /**
     * isOpenPsam is set when any PSAM success reply other than a close is handled, and it gates
     * detect, activate, exchange, deactivate and close. isOpeningPsam blocks a second openPSAM
     * while its thread runs.
     */
    private boolean isOpenPsam;
    private boolean isOpeningPsam;

    //请求方式 0 主动监听模块信息 1 请求电池数据
    private int requestFlag = 0;
    private int openSerialPortFlag = -1;
    /**
     * True between startMonitorModuleInfo and stopMonitorModuleInfo or release. While it is set,
     * reply and error handlers schedule the next poll and UEvents drive reconnects. openPSAM,
     * openPort and closePort refuse to run during that time.
     */
    private boolean isStartActiveRequestBatteryInfo = false;
    /**
     * Delay in milliseconds before the next poll after a successful reply. Failures and timeouts
     * use a fixed 1000 ms instead.
     */
    private long intervalTime = 1000;


    /**
     * Monitoring errors since the last success. Multiples of 3 can trigger a reopen, and only even
     * counts allow a "3" status report. It wraps to 0 above 999 and is cleared when the module is
     * not normal.
     */
    private int addErrorCount = 0;
    /**
     * Set together with isOpenSerial = false after repeated errors. The next poll task then closes
     * mSerialPortTool before opening a new one.
     */
    private boolean isNeedCloseSerialPort = false;

    /**
     * Last level put into a result map. A value of 0 makes the binary path read D0 on the next
     * reply instead of waiting for a multiple of 5.
     */
    private int batteryLevel = 0;
    /**
     * Counts battery replies. Every fifth count refreshes the level on the binary path, and the
     * counter is reset once it passes 100000000.
     */
    private long batteryCounter = 0;
    private static final int maxPowerCount = 200;
    private static final int maxErrorPowerCount = 10;
    /**
     * printCycleLog sends a message to LogUtil only when recordReadCounter is a multiple of this
     * value, and to LogHelper otherwise.
     */
    private static final long PrintLogCycleCounter = 1200l;
    private boolean iFistGet = true;
    /**
     * Incremented once per monitoring poll task and reset above 100000. printCycleLog keys on it.
     */
    private long recordReadCounter;
    /**
     * Last status string posted to onModuleStatus by the paths that track it. A new status is
     * posted only when it differs from this value.
     */
    private String lastModuleStatusVal = "";
    /**
     * When true, levels are mapped through toTrans before they go into the result map.
     */
    private boolean isTrans = false;
    /**
     * Gate for the reopen-after-repeated-errors rule in the failure and timeout handlers.
     */
    private boolean isLastSuccessFlag = true;
    //最后一次读取是否成功
    private boolean isLastSuccess = false;

    //已打开的串口，出现多个时关闭旧的
    private List<SerialPortTool> mSerialPortToolList = new ArrayList<>();

    /**
     * Gets every chunk read from the serial port. It reports results only by posting messages for
     * onHandleMessage. In isDT610 mode each chunk is decoded as one text reply; otherwise bytes
     * are assembled into binary frames.
     */
    private SerialPortListener mSerialPortListener = new SerialPortListener() {
        @Override
        public void onReceive(byte[] data) {

            // Text replies: only results of type "03" are used, and the command echo found in
            // res03 selects the branch.
            if (isDT610) {
                String decodeResult = null;
                try {
                   decodeResult = ByteUtils.bytes2HexStr(data).toUpperCase();
                    ResultBean result = DecryUtils.parseProtocolData(false, decodeResult);
                    if (result == null)
                        return;
                    if (!result.type.equals("03"))
                        return;

                    String res03 = result.res03;
                    // Version reply. The text after the last '?' must contain "OK", and the answer
                    // is what follows the last "OK". Pending version fail and timeout messages are
                    // removed first, so the callback gets only this answer.
                    if (res03.contains("VERSON?")) {
                        int lastIndexOf = res03.lastIndexOf("?");
                        String substring = res03.substring(lastIndexOf + 1);
                        if (substring.contains("OK"))
                        {
                            lastIndexOf = substring.lastIndexOf("OK");
                            String answer = substring.substring(lastIndexOf + 2);
                            if (mHandler != null) {
                                mHandler.removeMessages(RequestModuleVersionFail);
                                mHandler.removeMessages(RequestModuleVersionTimeOut);
                            }
                            sendCallBackDataByHandle(RequestModuleVersionSuccess, answer);
                        }
                        return;
                    }else if (res03.contains("BATINF?")) {
                        // Battery reply of the form "level-status". For example "...?OK85-1" gives
                        // answer "85-1", so level 85 and status 1. This is reported as
                        // BatteryLevel 85 and BatteryStatus 0: status 1 maps to 0 and anything
                        // else to 1, as D2 does on the binary path.
                        int lastIndexOf = res03.lastIndexOf("?");
                        String substring = res03.substring(lastIndexOf + 1);
                        if (substring.contains("OK")) {
                            lastIndexOf = substring.lastIndexOf("OK");
                            String answer = substring.substring(lastIndexOf + 2);

                            String[] split = answer.split("-");
                            // split never returns null, so only an answer without a dash ends
                            // here, with nothing posted.
                            if (split == null || split.length < 2)
                                return;
                            String levelText = split[0];
                            String statusText = split[1];
                            try {
                                batteryLevel = Integer.parseInt(levelText);
                                int isChange = Integer.parseInt(statusText);

                                // The counter check here only resets batteryCounter past
                                // 100000000; unlike the binary path, the level is taken from every
                                // reply.
                                batteryCounter++;
                                if (batteryLevel == 0 || batteryCounter % 5 == 0) {
                                    if (batteryCounter > 100000000) {
                                        LogHelper.e(TAG, "batteryCounter reset:"+batteryCounter);
                                        batteryCounter = 0;
                                    }
                                }
                                // resetData clears isSending before the success is posted, so the
                                // handler's rescheduled poll is not skipped.
                                resetData();
                                if (mHandler != null) {
                                    Map<String, Object> respMap = new HashMap<>();
                                    int newbatteryLevel = batteryLevel;
                                    if (isTrans) {
                                            newbatteryLevel = toTrans(batteryLevel);
                                    }
                                    respMap.put("BatteryLevel", newbatteryLevel);
                                    respMap.put("BatteryStatus", isChange == 1 ? 0 : 1);
                                    sendCallBackDataByHandle(RequestBatteryInfoSuccess, respMap);
                                }
                                return;

                            } catch (Throwable e) {
                                // A level or status that is not an integer lands here and is
                                // reported as code 11, "Data Format Error".
                                printCycleLog(4, TAG, "Exc   ***   "+e.getMessage() + " |"+ decodeResult + "|");
                                cancelTimer();
                                resetData();
                                sendCallBackDataByHandle(RequestBatteryInfoFail, 11, getErrorMessage(11));
                            }

                        }
                        return;
                    }else if (res03.contains("BTFVER?")) {
                        int lastIndexOf = res03.lastIndexOf("?");
                        String substring = res03.substring(lastIndexOf + 1);
                        if (substring.contains("OK")) {
                            lastIndexOf = substring.lastIndexOf("OK");
                            String answer = substring.substring(lastIndexOf + 2);
                        }
                        return;
                    }else if (res03.contains("SNOGET?")) {
                        int lastIndexOf = res03.lastIndexOf("?");
                        String substring = res03.substring(lastIndexOf + 1);
                        if (substring.contains("OK")) {
                            lastIndexOf = substring.lastIndexOf("OK");
                            String answer = substring.substring(lastIndexOf + 2);
                        }
                        return;
                    }else if (res03.contains("BATCGS?")) {
                        // Charge state only: answer "0" gives BatteryStatus 0 and anything else
                        // gives 1. No level key is put in the map.
                        int lastIndexOf = res03.lastIndexOf("?");
                        String substring = res03.substring(lastIndexOf + 1);
                        if (substring.contains("OK")) {
                            lastIndexOf = substring.lastIndexOf("OK");
                            String answer = substring.substring(lastIndexOf + 2);
                            if (mHandler != null) {
                                Map<String, Object> respMap = new HashMap<>();
                                respMap.put("BatteryStatus", answer.equals("0") ? 0 : 1);
                                sendCallBackDataByHandle(RequestBatteryInfoSuccess, respMap);
                            }
                        }
                        return;
                    }else if (res03.contains("BATQPW?")) {
                        // Level only. A non-numeric answer throws into the outer catch and is
                        // reported as code 11. An answer without "OK" resets the buffer and
                        // reports code 12.
                        int lastIndexOf = res03.lastIndexOf("?");
                        String substring = res03.substring(lastIndexOf + 1);
                        if (substring.contains("OK")) {
                            lastIndexOf = substring.lastIndexOf("OK");
                            String answer = substring.substring(lastIndexOf + 2);
                            batteryLevel = Integer.parseInt(answer);
                            if (mHandler != null) {
                                Map<String, Object> respMap = new HashMap<>();
                                int newbatteryLevel = batteryLevel;
                                if (isTrans) {
                                        newbatteryLevel = toTrans(batteryLevel);
                                }
                                respMap.put("BatteryLevel", newbatteryLevel);
                                sendCallBackDataByHandle(RequestBatteryInfoSuccess, respMap);
                            }
                        }else {
                            resetData();
                            printCycleLog(4, TAG, "获取电池失败 " + substring);
                            sendCallBackDataByHandle(RequestBatteryInfoFail, 12, getErrorMessage(12));
                        }
                        return;
                    }


                } catch (Throwable e) {
                    // Any exception while decoding a text reply stops the port timer and is
                    // reported as code 11.
                    printCycleLog(4, TAG, "Exc   ***   "+e.getMessage() + " |"+ decodeResult + "|");
                    cancelTimer();
                    resetData();
                    sendCallBackDataByHandle(RequestBatteryInfoFail, 11, getErrorMessage(11));
                }

                // Echoes that match none of the branches end here without posting anything.
                return;
            }

            try {
                printCycleLog(6, TAG, ">>receive start: " + ByteUtil.bytes2HexString(data));
                //不能大于1024
                System.arraycopy(data, 0, totalResponseDataBuff, currentResponseLen, data.length);
                // Each chunk is appended at currentResponseLen, so a frame split across reads is
                // rebuilt. Fewer than 8 bytes cannot yet hold the header, CRC and length.
                currentResponseLen += data.length;
                printCycleLog(4, TAG, "currentResponseLen:" + currentResponseLen);
                //响应内容不足8个字节，说明长度不够
                if (currentResponseLen < 8) {
                    //继续采集处理，不可以做其他处理
                    return;
                }

                // Frame layout: bytes 0-3 are the header, 4-5 the CRC, 6-7 the big-endian payload
                // length. The payload is module code, function code, two status bytes, then TLV
                // data.
                byte[] dataLenBuff = new byte[2];
                byte[] msgHeaderBuffer = new byte[4];
                System.arraycopy(totalResponseDataBuff, 0, msgHeaderBuffer, 0, msgHeaderBuffer.length);
                printCycleLog(4, TAG, "respMessageHeader:" + ByteUtil.bytes2HexString(msgHeaderBuffer));
                // A wrong header discards everything collected so far, and the next chunk is then
                // read as the start of a new frame.
                if (ByteUtil.comparabytes(respMessageHeader, msgHeaderBuffer, msgHeaderBuffer.length) != 0) {
                    resetData();
                    //校验失败
                    sendCallBackDataByHandle(RequestBatteryInfoFail, 11, getErrorMessage(11));
                    return;
                }
                //分包，保存数据长度
                if (currentResponseLen >= 8) {

                    System.arraycopy(totalResponseDataBuff, 6, dataLenBuff, 0, 2);
                    printCycleLog(4, TAG, "dataLenBuff>=8: " + ByteUtil.bytes2HexString(dataLenBuff));
                    // For example, length bytes 00 06 give responseDataLen 6, so the frame is
                    // complete at 14 bytes. A first read of 10 bytes returns below and waits for 4
                    // more.
                    responseDataLen = ByteUtil.bigEndianConvertToInt(dataLenBuff, 2);
                    printCycleLog(4, TAG, "responseDataLen: " + responseDataLen);
                }
                printCycleLog(4, TAG, "currentResponseLen  Start: " + currentResponseLen);
                if (currentResponseLen < responseDataLen + 8) {
                    //长度不够，继续下一个命令处理
                    return;
                }
                //CRC模块内容开始 4+2+2

                responseDataBuff = new byte[responseDataLen];
                System.arraycopy(totalResponseDataBuff, 8, responseDataBuff, 0, responseDataBuff.length);
                printCycleLog(4, TAG, "responseDataBuff: " + ByteUtil.bytes2HexString(responseDataBuff));

                byte[] STXBuff = new byte[4];
                System.arraycopy(totalResponseDataBuff, 0, STXBuff, 0, 4);
                printCycleLog(4, TAG, "STXBuff: " + ByteUtil.bytes2HexString(STXBuff));
                byte[] CRCBuff = new byte[2];
                System.arraycopy(totalResponseDataBuff, 4, CRCBuff, 0, 2);
                printCycleLog(4, TAG, "CRCBuff: " + ByteUtil.bytes2HexString(CRCBuff));
                // The CRC covers the two length bytes followed by the payload, that is byte 6 to
                // the end. CrcCall returns hex text, which is turned back into the 2 bytes
                // compared with bytes 4-5.
                byte[] CRCResouceBuff = new byte[dataLenBuff.length + responseDataBuff.length];
                System.arraycopy(dataLenBuff, 0, CRCResouceBuff, 0, dataLenBuff.length);
                System.arraycopy(responseDataBuff, 0, CRCResouceBuff, dataLenBuff.length, responseDataBuff.length);
                printCycleLog(4, TAG, "CRCResouceBuff:" + ByteUtil.bytes2HexString(CRCResouceBuff));

                byte[] CRCBuff2 = ByteUtil.hexString2Bytes(ByteUtil.CrcCall(CRCResouceBuff));
                if (ByteUtil.comparabytes(CRCBuff, CRCBuff2, CRCBuff.length) != 0) {
                    resetData();
                    printCycleLog(4, TAG, "CRC校验失败");
                    sendCallBackDataByHandle(RequestBatteryInfoFail, 12, getErrorMessage(12));
                    return;
                }
                byte[] moduleCodeBuff = new byte[1];
                byte[] functionCodeBuff = new byte[1];
                byte[] commandStatusBuff = new byte[2];
                // responseDataLen must be at least 4. A shorter payload makes this size negative
                // and throws into the catch below, which reports code 11.
                byte[] dataBuff = new byte[responseDataLen - 4];

                System.arraycopy(responseDataBuff, 0, moduleCodeBuff, 0, 1);
                System.arraycopy(responseDataBuff, 1, functionCodeBuff, 0, 1);

                System.arraycopy(responseDataBuff, 2, commandStatusBuff, 0, 2);
                System.arraycopy(responseDataBuff, 4, dataBuff, 0, dataBuff.length);


                //每次都要清空
                Arrays.fill(totalResponseDataBuff, (byte) 0);
                // The buffer is emptied before the frame is acted on. Any bytes after this frame
                // in the same buffer are dropped, and the next read starts a new frame.
                currentResponseLen = 0;
                responseDataBuff = new byte[0];
                //异常情况，通知异常
                if (commandStatusBuff[0] != 0 || commandStatusBuff[1] != 0) {
                    // Non-zero status. PSAM module (0x13) failures go to the PSAM callback with
                    // arg1 1 for close and 0 for open. Any other module is reported on the battery
                    // failure path as code 13.
                    resetData();
                    printCycleLog(4, TAG, "数据响应失败");
                    if (moduleCodeBuff[0] != 0x13) {
                        sendCallBackDataByHandle(RequestBatteryInfoFail, OPERATE_PSAM_FAIL, getErrorMessage(OPERATE_PSAM_FAIL));
                        return;
                    } else {
                        if (functionCodeBuff[0] == 0x01) {
                            //关闭psam失败
                            sendCallBackDataByHandle(OPERATE_PSAM_FAIL, 1, null);
                            return;

                        } else if (functionCodeBuff[0] == 0x00) {
                            //打开psam失败
                            sendCallBackDataByHandle(OPERATE_PSAM_FAIL, 0, null);
                            return;
                        } else {
                            // This two-argument form leaves Message.arg1 at 0, so the handler
                            // treats other PSAM function failures like an open failure and clears
                            // isOpenPsam.
                            sendCallBackDataByHandle(OPERATE_PSAM_FAIL, null);
                        }
                    }
                    //通知APP异常;
                    return;
                }
                String respData = "";
                List<TLV> tlvList;
                // Battery reply (module 0x15, function 0x01). D0 holds the level and D2 the charge
                // flag, both as hex numbers; for example D0 "55" gives 85.
                if (moduleCodeBuff[0] == 0x15 && functionCodeBuff[0] == 0x01) {
                    //get data
                    respData = ByteUtil.bytes2HexString(dataBuff);
                    printCycleLog(4, TAG, "电池信息应答数据:" + respData);
                    tlvList = mTLVTools.unpack(respData);
                    // A reply with no TLV items stops the timer and is reported as code 14,
                    // "Response data error".
                    if (tlvList == null || tlvList.size() <= 0) {
                        resetData();
                        printCycleLog(4, TAG, "数据格式错误 end：" + respData);
                        cancelTimer();
                        sendCallBackDataByHandle(RequestBatteryInfoFail, 14, getErrorMessage(14));
                        return;
                    }


                    //D0
                    String tlvD0 = mTLVTools.TLV_Find("D0", respData);
                    String tlvD2 = mTLVTools.TLV_Find("D2", respData);
                    LogHelper.e(TAG, "DO:" + tlvD0 + "\n" + "D2:" + tlvD2);
                    //D2为1时表示充电
                    boolean isCharg = false;
                    // Counted before the level check. The first reply after a reset (counter 1,
                    // level 0) reads D0, replies 2-4 reuse that level, and reply 5 reads it again.
                    batteryCounter++;
                    if (!TextUtils.isEmpty(tlvD2)) {
                        byte[] tlvD2Buffer = ByteUtil.hexString2Bytes(tlvD2);
                        int tlvD2Int = ByteUtil.bigEndianConvertToInt(tlvD2Buffer, tlvD2Buffer.length);
                        String isCharging = tlvD2Int == 1 ? "dcin" : "dcout";

                        // D2 equal to 1 means charging and is read on every reply. A missing D2
                        // counts as not charging.
                        isCharg = tlvD2Int == 1;
                        printCycleLog(4, TAG, "batteryCounter:" + batteryCounter + "==" +
                                "tlvD2Int:" + tlvD2Int + "\n" + "isCharging:" + isCharging);
                    }
                    //D0为电量，首次及每5次更新一次
                    if (batteryLevel == 0 || batteryCounter % 5 == 0) {
                        if (!TextUtils.isEmpty(tlvD0)) {
                            byte[] tlvD0Buffer = ByteUtil.hexString2Bytes(tlvD0);
                            int tlvD0Int = ByteUtil.bigEndianConvertToInt(tlvD0Buffer, tlvD0Buffer.length);
                            // convertPower returns its input, so batteryLevel is the raw D0 value.
                            batteryLevel = convertPower(tlvD0Int, isCharg);
                            printCycleLog(4, TAG, "tlvD0Int:" + tlvD0Int + "==" +
                                    "batteryCounter:" + batteryCounter + "==" +
                                     "电量:"+batteryLevel);
                            if (batteryCounter > 100000000) {
                                LogHelper.e(TAG, "batteryCounter reset:"+batteryCounter);
                                batteryCounter = 0;
                            }
                        }
                    }
                    resetData();
                    if (mHandler != null) {
                        Map<String, Object> respMap = new HashMap<>();
                        int newbatteryLevel = batteryLevel;
                        if (isTrans) {
                            newbatteryLevel = toTrans(batteryLevel);
                        }
                        respMap.put("BatteryLevel", newbatteryLevel);
                        // Charging is reported as BatteryStatus 0 and not charging as 1.
                        respMap.put("BatteryStatus", isCharg ? 0 : 1);
                        sendCallBackDataByHandle(RequestBatteryInfoSuccess, respMap);
                    }
                    return;
                } else if (moduleCodeBuff[0] == 0x09 && functionCodeBuff[0] == 0x01) {

                    // Version reply (module 0x09, function 0x01). D0 hex becomes bytes and then a
                    // String in the platform default charset; an empty D0 gives "". A reply
                    // without TLV items posts nothing, which leaves the 1000 ms timeout from
                    // getModuleVersion to report failure.
                    respData = ByteUtil.bytes2HexString(dataBuff);
                    LogUtil.printLog(4, TAG, "模块版本应答数据:" + respData);
                    tlvList = mTLVTools.unpack(respData);
                    if (tlvList != null && tlvList.size() > 0) {

                        //D0 射频模块版本
                        String tlvD0 = mTLVTools.TLV_Find("D0", respData);
                        LogUtil.printLog(6, TAG, "Module Ver:" + tlvD0);
                        if (mHandler != null) {
                            mHandler.removeMessages(RequestModuleVersionFail);
                            mHandler.removeMessages(RequestModuleVersionTimeOut);
                        }
                        sendCallBackDataByHandle(RequestModuleVersionSuccess, TextUtils.isEmpty(tlvD0) ? "" : new String(ByteUtil.hexString2Bytes(tlvD0)));
                    }

                    return;
                } else if (moduleCodeBuff[0] == 0x13 && functionCodeBuff[0] == 0x00) {
                    //打开psam
                    Log.e(TAG, "onReceive: 0");
                    // Open and detect replies post success with arg1 0. The handler then sets
                    // isOpenPsam and calls onState(0).
                    sendCallBackDataByHandle(OPERATE_PSAM_SUCCESS, null);
                    return;
                } else if (moduleCodeBuff[0] == 0x13 && functionCodeBuff[0] == 0x02) {
                    //检测psam
                    Log.e(TAG, "onReceive: 2");
                    sendCallBackDataByHandle(OPERATE_PSAM_SUCCESS, null);
                    return;
                } else if (moduleCodeBuff[0] == 0x13 && functionCodeBuff[0] == 0x08) {
                    // 激活
                    sendCallBackDataByHandle(OPERATE_PSAM_SUCCESS, null);
                    // Activation posts two successes. The first only triggers onState(0). The
                    // second carries arg1 8 and the data hex without its first 6 characters (3
                    // bytes), which the handler passes to onCMD.
                    respData = ByteUtil.bytes2HexString(dataBuff);
                    printCycleLog(4, TAG, "激活:" + respData);
                    String substring = respData.substring(6);
                    sendCallBackDataByHandle(OPERATE_PSAM_SUCCESS, 0x08, substring);
                    return;
                } else if (moduleCodeBuff[0] == 0x13 && functionCodeBuff[0] == 0x05) {
                    // 交换
                    Log.e(TAG, "onReceive: 5");
                    // Exchange replies follow the same two-step pattern as activation, with arg1 5
                    // and the data hex minus its first 3 bytes.
                    sendCallBackDataByHandle(OPERATE_PSAM_SUCCESS, null);
                    respData = ByteUtil.bytes2HexString(dataBuff);
                    printCycleLog(4, TAG, "传输:" + respData);
                    String substring = respData.substring(6);
                    sendCallBackDataByHandle(OPERATE_PSAM_SUCCESS, 0x05, substring);
                    return;
                } else if (moduleCodeBuff[0] == 0x13 && functionCodeBuff[0] == 0x04) {
                    //去激活
                    Log.e(TAG, "onReceive: 4");
                    sendCallBackDataByHandle(OPERATE_PSAM_SUCCESS, null);
                    return;
                } else if (moduleCodeBuff[0] == 0x13 && functionCodeBuff[0] == 0x01) {
                    //关闭psam
                    Log.e(TAG, "onReceive: 1");
                    // Close success uses arg1 1, which makes the handler close every serial tool
                    // on a new thread.
                    sendCallBackDataByHandle(OPERATE_PSAM_SUCCESS, 0x01, null);
                }


            } catch (Exception e) {
                // Covers overflow of the 1024-byte buffer, negative payload sizes and malformed
                // TLV text. It stops the timer, clears the buffer and reports code 11.
                e.printStackTrace();
                printCycleLog(4, TAG, "Serial Receive  数据格式错误：" + e.toString());
                cancelTimer();
                resetData();
                sendCallBackDataByHandle(RequestBatteryInfoFail, 11, getErrorMessage(11));
            }


        }

        // Failure reported by SerialPortTool with a string code. A code that is not an integer is
        // reported as 13, "Response error".
        @Override
        public void onFail(String code, String msg) {
            //最终失败回调，
            LogHelper.e(TAG, "SerialPort receive:" + code + "==" + msg);
            resetData();
            int errorCode = 13;
            try {
                errorCode = Integer.parseInt(code);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendCallBackDataByHandle(RequestBatteryInfoFail, errorCode, msg);
        }
    };

    //是否是DT610
    private boolean isDT610 = false;
    private static final String PROJECT_SQ610 = "SQ610";

    /**
     * Private: use getInstance. Reads the pwv.project setting once. When it equals PROJECT_SQ610,
     * isDT610 is set and the battery, version and RF on/off commands are swapped for the
     * text-protocol strings; the PSAM and reboot commands keep their binary form.
     */
    private RfidReaderMange() {
        String pDEVICE = new DeviceManager().getSettingProperty("pwv.project");
        if (TextUtils.equals(pDEVICE, PROJECT_SQ610)) {
            isDT610 = true;
        }

        printCycleLog(4, TAG, "mProjectName : " + pDEVICE + "   " + isDT610);
        if (isDT610) {
            defaultRequestData = "110100000000010300314360441100000000000000000000000101424154494E463F";
            getModuleVersionInfoRequestData = "1101000000000103009E1B9F351100000000000000000000000101564552534F4E3F";
            enableRFIDModuleRequestData = "110100000000010300AB46727C1200000000000000000000000101524644454e412131";
            disableRFIDRequestData = "1101000000000103003D76750B1200000000000000000000000101524644454e412130";
        }
    }

    /**
     * Creates the object on the first call. Every caller then shares it until release clears
     * instance.
     */
    public static RfidReaderMange getInstance() {
        if (instance == null) {
            instance = new RfidReaderMange();
        }
        return instance;
    }

    public void setSerialPortStateListener(SerialPortStateListener serialPortStateListener) {
        this.serialPortStateListener = serialPortStateListener;
    }

    //将20-100的电量换算为0-100
    private int toTrans(int batLev) {
        // Maps 20-100 onto 0-100. Values 0-20 give 0; above that the result is (level - 20) * 1.25
        // rounded. For example 60 gives 50, 21 gives 1 (1.25 rounds down) and 100 gives 100.
        // Values below 0 or above 100 are returned unchanged.
        if (batLev >= 0 && batLev <= 20) {
            return 0;
        }
        if (batLev > 20 && batLev <= 100) {
            double bat = (batLev - 20) * 1.25;
            try {
                return (int) Math.round(bat);
            } catch (Exception e) {
                e.printStackTrace();
                return batLev;
            }
        }
        return batLev;
    }

    /**
     * Runs the list close on a new thread so the handler thread does not wait on closeSerial.
     */
    private void closeSerialPortThread(boolean isCloseAll) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                printCycleLog(4, TAG, "closeSerialPortThread Start");
                closeSerialPort(isCloseAll);

            }
        }).start();

    }

    /**
     * Resets all port flags first, even for a null item, so passing null only resets state. The
     * tool itself is closed only if the module reads as normal.
     */
    private void closeSerialPort(SerialPortTool item) {
        try {
            LogUtil.printLog(TAG, "closeSerialPort item start");
            isOpenSerial = false;
            isOpenSerialIng = false;
            isNeedCloseSerialPort = false;
            isSending = false;
            boolean isNormal = isModuleIsNormal();
            LogHelper.i(TAG, "ModuleStatus:" + isNormal);
            if (isNormal) {
                if (item != null) {
                    int iRet = item.close();
                    LogHelper.e(TAG, "close Serial Port:" + iRet);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * With isCloseAll, every tool is cancelled, closed and removed. Otherwise the last entry is
     * never visited, and earlier tools are closed unless their path equals mSerialPortTool's.
     * Example: [A ttyUSB0, B ttyUSB1, C ttyUSB1] with current C gives maxSize 2. A is removed
     * (maxSize 1, i back to 0), B matches and stays, leaving [B, C].
     */
    private void closeSerialPort(boolean isCloseAll) {
        printCycleLog(4, TAG, "CloseSerialPort List Thread Start:" + isCloseAll);
        int maxSize = mSerialPortToolList.size();
        if (!isCloseAll) {
            maxSize -= 1;
        }
        for (int i = 0; i < maxSize; i++) {
            try {
                if (mSerialPortToolList.get(i) != null) {
                    if (isCloseAll) {
                        mSerialPortToolList.get(i).cancelTimer();
                        mSerialPortToolList.get(i).closeSerial();
                        mSerialPortToolList.remove(i);
                        maxSize--;
                        // Decrementing both i and maxSize keeps the index on the element that slid
                        // into the removed slot and keeps the last entry out of reach.
                        i--;
                    } else {
                        if (mSerialPortTool != null) {
                            if (!TextUtils.equals(mSerialPortToolList.get(i).getPathName(), mSerialPortTool.getPathName())) {
                                mSerialPortToolList.get(i).cancelTimer();
                                mSerialPortToolList.get(i).closeSerial();
                                mSerialPortToolList.remove(i);
                                maxSize--;
                                i--;
                            }
                        } else {
                            mSerialPortToolList.get(i).cancelTimer();
                            mSerialPortToolList.get(i).closeSerial();
                            mSerialPortToolList.remove(i);
                            maxSize--;
                            i--;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The name depends only on isDT610, and is empty until initialize has run.
     */
    public String getRfidModel() {
        if (isInitialize) {
            return isDT610 ? "RFG91" : "RFDT50";
        }

        return "";
    }

    /**
     * A second call returns 0 without changing state. The handler is bound to the given context's
     * main looper. Returns 9 ("Device busy") when a port open is in progress, and 0 otherwise,
     * including after a swallowed exception.
     */
    public int initialize(Context mContext) {

        try {
            LogPath.createDefaultFile(mContext);
            LogUtil.printLog(1, TAG, " initialize start:"+isInitialize);
            if (isInitialize) {
                return 0;
            }

            // The handler must exist before any background path posts, because
            // sendCallBackDataByHandle drops messages while it is null.
            mHandler = new MyHandler(this, mContext.getMainLooper());
            this.mContext = mContext;
            isInitialize = true;
            isSending = false;
            iFistGet = true;
            batteryLevel = 0;
            batteryCounter = 0;
            isLastSuccess = false;

            if (isOpenSerialIng) {
                return 9;
            } else {
                openSerialPortFlag = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only isDT610 mode listens for battery broadcasts; release unregisters the receiver.
        if (isDT610) {
            try {
                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                mContext.registerReceiver(batteryStatusReceiver, ifilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Called before each send and after every reply outcome. Clearing isSending here is what lets
     * the next poll go out.
     */
    private void resetData() {
        Arrays.fill(totalResponseDataBuff, (byte) 0);
        currentResponseLen = 0;
        responseDataBuff = new byte[0];
        //开启新的寻卡指令
        isSending = false;
    }


    /**
     * open serial port
     */
    private int openSerialPort() {
        // Runs on the calling thread and blocks for at least one second. Returns 5 when the module
        // is not normal; otherwise it returns the SerialPortTool open result, where 0 means open.
        // On an exception it returns the last iRet.
        int iRet = -1;

        try {
            boolean isNormal = isModuleIsNormal();
            printCycleLog(1, TAG, "ModuleIsNormal:" + isNormal);
            if (!isNormal) {
                return 5;
            }
            isOpenSerialIng = true;

            iRet = DeviceHelper.getInstance().enableOtg(isDT610, true, defaultNodeName, enableOtgHost);

            printCycleLog(4, TAG, "enableOtg:" + iRet);
            // enableOtg results 0 and 1 both count as host mode on.
            if (iRet != 0 && iRet != 1) {
                isOpenSerial = false;
                isOpenSerialIng = false;
                iRet = 8;
            }
            // Waits one second between switching host mode and probing the ttyUSB paths.
            SystemClock.sleep(1000);
            mSerialPortTool = new SerialPortTool();
            List<String> pathNameList = new ArrayList<>();
            // Candidates are /dev/ttyUSB0 to /dev/ttyUSB10. getCurrentPathName later reports the
            // path the tool ended up on.
            for (int i = 0; i < 11; i++) {
                pathNameList.add("/dev/ttyUSB"+i);
            }

            iRet = mSerialPortTool.openSerialPort(pathNameList, defaultSpeed);
            printCycleLog(1, TAG, "openSerialPort:" + iRet);
            isOpenSerial = iRet == 0 ? true : false;


            // On success the listener is attached before the tool is recorded. The previous newest
            // tool's timer callbacks are removed, and the new tool is appended as the newest entry
            // in the list.
            if (isOpenSerial) {
                mSerialPortTool.setOnListener(mSerialPortListener);
                if (serialPortStateListener != null) {
                    sendCallBackDataByHandle(OPEN_SERIAL_SUCCESS, null);
                }
                if (mSerialPortToolList.size() > 0) {
                    try {
                        mSerialPortToolList.get(mSerialPortToolList.size() - 1).removeTimerCallbacks();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                mSerialPortToolList.add(mSerialPortTool);

            } else {
                if (serialPortStateListener != null) {
                    sendCallBackDataByHandle(OPEN_SERIAL_FAIL, null);
                }
            }
            isOpenSerialIng = false;
        } catch (Exception e) {
            e.printStackTrace();
            isOpenSerial = false;
            if (serialPortStateListener != null) {
                sendCallBackDataByHandle(OPEN_SERIAL_FAIL, null);
            }
            printCycleLog(4, TAG, "openSerialPort EE:" + iRet);
        }


        return iRet;
    }

    // -------------------- 调用方式1，指定读取时间 ----------------------
    private void readBatteryInfo(int timeOut, RfidReaderMangeCallBack mCallBack) {
        // One-shot read with requestFlag 1, so results go to mCallBack and not to the monitoring
        // callback. Early failures (10 uninitialized, 9 busy) call the given callback directly on
        // the caller's thread. With the port closed it only posts OpenSerialPortWhat and returns
        // without sending, or does nothing at all while an open is in progress.
        try {
            if (!isInitialize) {
                if (mCallBack != null) {
                    mCallBack.onFail("10", getErrorMessage(10));
                }
                return;
            }
            if (isSending) {
                if (mCallBack != null) {
                    mCallBack.onFail("9", getErrorMessage(9));
                }
                return;
            }

            //reset data
            requestFlag = 1;
            if (mHandler != null) {
                mHandler.removeMessages(RequestBatteryInfoWhat);
            }
            this.mCallBack = mCallBack;
            this.timeOut = timeOut;

            if (!isOpenSerial) {
                if (isOpenSerialIng) {
                    return;
                }
                if (mHandler != null) {
                    openSerialPortFlag = 2;
                    mHandler.sendEmptyMessage(OpenSerialPortWhat);
                }
                return;
            }
            readBatteryInfoRequest();
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "sendDataBySerialPort EE:" + e.toString());
            sendCallBackDataByHandle(RequestBatteryInfoFail, 3, getErrorMessage(3));
        }
    }

    /**
     * Sends the battery query on the calling thread and arms the port timer with timeOut. Unlike
     * the monitoring path, it leaves isSending false after a successful send.
     */
    private void readBatteryInfoRequest() {

        LogHelper.e(TAG, "readBatteryInfoRequest start");
        try {
            resetData();
            byte[] sendDataBuffer = ByteUtil.hexString2Bytes(defaultRequestData);
            int iRet = mSerialPortTool.sendBuffData(sendDataBuffer, sendDataBuffer.length);
            LogHelper.e(TAG, "sendBuffData:" + iRet);
            if (iRet == 0) {
                reStartTimer(timeOut);
                isSending = false;
            } else {
                sendCallBackDataByHandle(RequestBatteryInfoFail, iRet, getErrorMessage(iRet));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "readBatteryInfoRequest EE:" + e.toString());
            sendCallBackDataByHandle(RequestBatteryInfoFail, 3, getErrorMessage(3));
        }
    }



    /**
     * Forwards to LogHelper.enableLog, while setEnableLog sets LogHelper.DEBUG directly.
     */
    public void enableLog(boolean enable) {
        LogHelper.enableLog(enable);
    }


    // ------------------------- 调用方式2，默认超时 ----------------------
    private void readBatteryInfo(RfidReaderMangeCallBack mCallBack) {
        // Same checks as the timed overload, but it uses defaultTimeOut and goes through
        // requestBatteryInfo(1), which opens the port itself on a pool thread if needed.
        try {
            if (!isInitialize) {
                if (mCallBack != null) {
                    mCallBack.onFail("10", getErrorMessage(10));
                }
                return;
            }
            if (isSending) {
                if (mCallBack != null) {
                    mCallBack.onFail("9", getErrorMessage(9));
                }
                return;
            }

            //reset data
            requestFlag = 1;
            if (mHandler != null) {
                mHandler.removeMessages(RequestBatteryInfoWhat);
            }

            this.mCallBack = mCallBack;
            timeOut = defaultTimeOut;

            requestBatteryInfo(1);

        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "sendDataBySerialPort EE:" + e.toString());
            sendCallBackDataByHandle(RequestBatteryInfoFail, 3, getErrorMessage(3));
        }
    }

    // ------------------------- 开始主动监听模块信息 ----------------------
    public int startMonitorModuleInfo(RfidReaderMangeModuleInfoCallBack mModuleInfoCallBack) {
        // Returns -1 before initialize and 0 otherwise; a second call while monitoring keeps the
        // first callback. Order matters: startModuleStatus reports the current state and registers
        // the observer, then requestBatteryInfo sends the first poll, whose handling schedules the
        // rest.
        LogUtil.printLog(TAG, "startMonitorModuleInfo:"+isInitialize);
        if (!isInitialize) {
            return -1;
        }
        if (isStartActiveRequestBatteryInfo) {
            return 0;
        }
        this.mActiveCallBack = mModuleInfoCallBack;
        isStartActiveRequestBatteryInfo = true;
        startModuleStatus();
        requestBatteryInfo();
        return 0;
    }

    // ------------------------- 停止主动回调监听----------------------
    public void stopMonitorModuleInfo() {
        // Does nothing unless initialized and monitoring. It calls disableRFIDModule, clears
        // counters, saves the time and lastPercent to preferences, removes pending poll and
        // timeout messages, stops the pool, and closes every tool on a new thread. The close
        // notice goes to serialPortStateListener directly on that thread, not through the handler.
        LogUtil.printLog(TAG, "stopMonitorModuleInfo  start "+isInitialize + ">>"+isStartActiveRequestBatteryInfo);
        try {
            if (!isInitialize || !isStartActiveRequestBatteryInfo)
                return;
            disableRFIDModule();
            isLastSuccess = false;
            requestFlag = 0;

            isStartActiveRequestBatteryInfo = false;
            batteryCounter = 0;
            batteryLevel = 0;
            iFistGet = true;
            if (mPowerPercentList != null) {
                mPowerPercentList.clear();
            }
            long currentTimeMillis = System.currentTimeMillis();
            ConfigPrefsTool.putLong(mContext, "lastRfidBatteryTimeMillis", currentTimeMillis);
            ConfigPrefsTool.putInt(mContext, "lastRfidBattery", lastPercent);
            LogUtil.printLog(TAG, "convertPower stopMonitorModuleInfo currentTimeMillis:" + currentTimeMillis + ">>" + "lastPercent:" + lastPercent);
            lastPercent = 0;
            mErrorPowerCount = 0;

            addErrorCount = 0;

            resetData();

            if (mHandler != null) {
                mHandler.removeMessages(RequestBatteryInfoWhat);
                mHandler.removeMessages(RequestBatteryInfoTimeOut);
                ThreadPool.getInstantiation().stopThreadPool();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogHelper.e(TAG, "stopMonitorModuleInfo run");
                        isOpenSerial = false;
                        isSending = false;
                        // closeSerialPort(null) only resets flags. closeSerialPort(true) then
                        // cancels, closes and removes every tool in the list.
                        closeSerialPort(null);
                        closeSerialPort(true);

                        if (serialPortStateListener != null) {
                            serialPortStateListener.onCloseState(true);
                        }

                        LogUtil.printLog(TAG, "stopMonitorModuleInfo end:======================================");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Normal only when the event node file exists and the DeviceManager setting "File-" plus the
     * state node path reads "0" after trimming. A missing node, a null or other value, or an
     * exception gives false.
     */
    private boolean isModuleIsNormal() {
        try {
            File file = new File(getPogoidEventPogoid());
            if (file.exists()) {
                DeviceManager mDeviceManager = new DeviceManager();
                String status = mDeviceManager.getSettingProperty("File-" + getPogoidPogoid());
                status = TextUtils.isEmpty(status) ? "" : status.trim();
                return TextUtils.equals(status, "0");
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reports the initial state ("0" normal, "1" not) if it differs from the last value, then
     * watches kernel UEvents for the mode's device. Without the node, or if setup throws, it posts
     * status "-1" once instead.
     */
    private void startModuleStatus() {

        String status = "0";

        LogHelper.w(TAG, "ModuleStatus      start ModuleStatus");
        try {
            File file = new File(getPogoidEventPogoid());

            if (file.exists()) {
                LogUtil.printLog(TAG, "ModuleStatus UEventObserver to node start");
                DeviceManager mDeviceManager = new DeviceManager();
                status = mDeviceManager.getSettingProperty("File-" + getPogoidPogoid());
                LogHelper.w(TAG, "ModuleStatus      status:"+status);
                status = TextUtils.isEmpty(status) ? "" : status.trim();
                status = TextUtils.equals(status, "0") ? "0" : "1";
                if (!TextUtils.equals(status, lastModuleStatusVal)) {
                    sendCallBackDataByHandle(ModuleStatusWhat, status);
                    lastModuleStatusVal = status;
                }
                UEventObserver mUEventObserver = new UEventObserver() {
                    @Override

                    public void onUEvent(UEvent event) {
                        // Each event reads the state again and strips line breaks before comparing
                        // it with "0".
                        String status = mDeviceManager.getSettingProperty("File-" + getPogoidPogoid()).replaceAll("\n\r", "").replaceAll("\r\n", "").replaceAll("\r", "").replaceAll("\n", "");
                        LogHelper.w(TAG, "ModuleStatus       status:" + status + "???isStart:"+isStartActiveRequestBatteryInfo);
                        status = TextUtils.isEmpty(status) ? "" : status.trim();
                        boolean isNormal = TextUtils.equals(status, "0");
                        status = isNormal ? "0" : "1";
                        if (!TextUtils.equals(status, lastModuleStatusVal)) {
                            sendCallBackDataByHandle(ModuleStatusWhat, status);
                            lastModuleStatusVal = status;
                        }
                        // Only while monitoring: a not-normal reading turns host mode off and
                        // posts CloseSerialPortWhat. A normal reading marks the port closed and
                        // starts a poll at once, which reopens it.
                        if (isStartActiveRequestBatteryInfo) {
                            if (!isNormal) {
                                addErrorCount = 0;
                                int iRet = DeviceHelper.getInstance().enableOtg(isDT610, false, defaultNodeName, disableOtgHost);
                                LogUtil.printLog(1, TAG, "ModuleStatus enableOtg false:" + iRet);
                            }

                            if (mHandler != null) {
                                if (isNormal) {
                                    isOpenSerial = false;
                                    // An attach event within 1500 ms of the previous one leaves
                                    // isSending as it is, so a poll still in flight keeps blocking
                                    // new ones.
                                    if (System.currentTimeMillis() - lastStartModule > 1500) {
                                        LogHelper.w("ModuleStatus", "isSending = false");
                                        isSending = false;
                                    }
                                    lastStartModule = System.currentTimeMillis();
                                    // Removing first keeps at most one poll message queued.
                                    mHandler.removeMessages(RequestBatteryInfoWhat);
                                    mHandler.sendEmptyMessage(RequestBatteryInfoWhat);
                                } else {
                                    mHandler.sendEmptyMessage(CloseSerialPortWhat);
                                }
                            }
                        }

                    }
                };
                // Observing starts only after the initial state was reported. Events are matched
                // on "DEVPATH=" followed by the mode's event path.
                mUEventObserver.startObserving("DEVPATH=" + getPogoidEvent());
                return;
            } else {

                LogHelper.w(TAG, "ModuleStatus UEventObserver NO node");

            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.w(TAG, "UEventObserver EE:" + e.toString());
        }

        // Reached when the node is missing or setup threw. "-1" is posted without updating
        // lastModuleStatusVal.
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = ModuleStatusWhat;
            msg.obj = "-1";
            mHandler.sendMessage(msg);
        }
    }

    private long lastStartModule = 0;
    /**
     * Paths per mode: the file checked for existence, the node whose setting holds the state, and
     * the device path watched for UEvents. In isDT610 mode the first two are the same file.
     */
    private final String mPogoidEventPogoid_53S = "/sys/devices/virtual/pogoid_event/pogoid_event/pogoid";
    private final String mPogoidEventPogoid_610 = "/sys/kernel/oem_urv/pogo/backup_pogo_attach_detach";
    private final String mPogoidPogoid_53S = "/sys/class/pogo/pogo_pin/pogo_id";
    private final String mPogoidPogoid_610 = "/sys/kernel/oem_urv/pogo/backup_pogo_attach_detach";
    private final String mPogoidEvent_53S = "/devices/virtual/pogoid_event/pogoid_event";
    private final String mPogoidEvent_610 = "/devices/virtual/backpogo_event_class/backpogo_event";

    private String getPogoidEventPogoid() {
        if (isDT610) {
            return mPogoidEventPogoid_610;
        }
        return mPogoidEventPogoid_53S;
    }

    private String getPogoidPogoid() {
        if (isDT610) {
            return mPogoidPogoid_610;
        }
        return mPogoidPogoid_53S;
    }

    private String getPogoidEvent() {
        if (isDT610) {
            return mPogoidEvent_610;
        }
        return mPogoidEvent_53S;
    }


    // 主动请求电池信息
    private void requestBatteryInfo() {
        // Monitoring poll (requestFlag 0). Returns at once while a port open or a poll is in
        // flight. Otherwise a pool task reopens the port if needed, checks the module, resets the
        // buffer, sends the battery query, arms a timer of 1 and sets isSending. Errors are posted
        // as RequestBatteryInfoFail, whose handler schedules the next try.
        printCycleLog(1, TAG, "requestBatteryInfo Start:" + isOpenSerial + ">>isOpenSerialIng:" + isOpenSerialIng + ">>isSending:" + isSending);
        requestFlag = 0;
        if (isOpenSerialIng || isSending) {
            return;
        }

        ThreadPool.getInstantiation().addParallelTask(new Runnable() {
            @Override
            public void run() {
                try {
                    printCycleLog(4, TAG, "Thread Start:" + isOpenSerial + ">>" + isNeedCloseSerialPort);
                    recordReadCounter++;
                    if (!isOpenSerial) {
                        // Set after repeated failures. The old tool is closed before a new one is
                        // opened.
                        if (isNeedCloseSerialPort) {
                            closeSerialPort(mSerialPortTool);
                        }
                        int iRet = openSerialPort();
                        printCycleLog(4, TAG, "requestBatteryInfo openSerialPort:" + iRet);

                        // An open failure (5 not normal, or the tool's code) goes straight to the
                        // failure handler with its text.
                        if (iRet != 0) {
                            sendCallBackDataByHandle(RequestBatteryInfoFail, iRet, getErrorMessage(iRet));
                            return;
                        }
                        isOpenSerial = iRet == 0 ? true : false;
                    }

                    boolean isNormal = isModuleIsNormal();

                    //模块未连接
                    if (!isNormal) {
                        // OpenSerialPortWhat is 5 and serves here as the error code for "Not
                        // connected".
                        sendCallBackDataByHandle(RequestBatteryInfoFail, OpenSerialPortWhat, getErrorMessage(OpenSerialPortWhat));
                        return;
                    }
                    resetData();
                    byte[] sendDataBuffer = ByteUtil.hexString2Bytes(defaultRequestData);
                    int iRet = mSerialPortTool.sendBuffData(sendDataBuffer, sendDataBuffer.length);
                    printCycleLog(4, TAG, "requestBatteryInfo sendBuffData:" + iRet);
                    // The timer and isSending go together: the reply, failure or timeout handling
                    // must run resetData before the next poll can go out.
                    if (iRet == 0) {
                        reStartTimer(1);
                        timeOut = 1;
                        isSending = true;
                    } else {
                        resetData();
                        sendCallBackDataByHandle(RequestBatteryInfoFail, iRet, getErrorMessage(iRet));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.e(TAG, "requestBatteryInfo ee:" + e.toString());
                    resetData();
                    sendCallBackDataByHandle(RequestBatteryInfoFail, 3, getErrorMessage(3));
                }
                // Wraps the counter that printCycleLog uses.
                if (recordReadCounter > 100000l) {
                    LogUtil.printLog(TAG, "recordReadCounter:"+recordReadCounter);
                    recordReadCounter = 0;
                }
            }
        });

    }

    /**
     * Same as the monitoring poll, but with a caller-chosen requestFlag and no recordReadCounter
     * update. readBatteryInfo passes 1 so the reply goes to mCallBack.
     */
    private void requestBatteryInfo(int flag) {
        LogHelper.i(TAG, "requestBatteryInfo Start:" + isOpenSerial + ">>isOpenSerialIng:" + isOpenSerialIng + ">>isSending:" + isSending);
        requestFlag = flag;
        if (isOpenSerialIng || isSending)
            return;

        ThreadPool.getInstantiation().addParallelTask(new Runnable() {
            @Override
            public void run() {
                try {
                    LogHelper.e(TAG, "Thread Start:" + isOpenSerial + ">>" + isNeedCloseSerialPort);
                    if (!isOpenSerial) {
                        if (isNeedCloseSerialPort) {
                            closeSerialPort(mSerialPortTool);
                        }
                        int iRet = openSerialPort();
                        LogHelper.e(TAG, "read openSerialPort:" + iRet);

                        if (iRet != 0) {
                            sendCallBackDataByHandle(RequestBatteryInfoFail, iRet, getErrorMessage(iRet));
                            return;
                        }
                        isOpenSerial = iRet == 0 ? true : false;
                    }

                    boolean isNormal = isModuleIsNormal();

                    //模块未连接
                    if (!isNormal) {
                        sendCallBackDataByHandle(RequestBatteryInfoFail, OpenSerialPortWhat, getErrorMessage(OpenSerialPortWhat));
                        return;
                    }
                    resetData();
                    byte[] sendDataBuffer = ByteUtil.hexString2Bytes(defaultRequestData);
                    int iRet = mSerialPortTool.sendBuffData(sendDataBuffer, sendDataBuffer.length);
                    LogHelper.e(TAG, "sendBuffData:" + iRet);
                    if (iRet == 0) {
                        reStartTimer(1);
                        timeOut = 1;
                        isSending= true;
                    } else {
                        resetData();
                        sendCallBackDataByHandle(RequestBatteryInfoFail, iRet, getErrorMessage(iRet));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.e(TAG, "requestBatteryInfo ee:" + e.toString());
                    resetData();
                    sendCallBackDataByHandle(RequestBatteryInfoFail, 3, getErrorMessage(3));
                }
            }
        });

    }

    // 发送信息
    private void sendCallBackDataByHandle(int what, Object obj) {
        // Posts to the handler thread. With no handler (before initialize or after release), the
        // message is dropped.
        if (mHandler != null) {
            LogHelper.w(TAG, "sendCallBackDataByHandle:1 ");
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Carries an error or sub-code in arg1 and text in obj.
     */
    private void sendCallBackDataByHandle(int what, int code, String data) {
        if (mHandler != null) {
            LogHelper.w(TAG, "sendCallBackDataByHandle:2");
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = code;
            msg.obj = data;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Delayed form; getModuleVersion uses it for its 1000 ms timeout.
     */
    private void sendCallBackDataByHandle(int what, int code, String data, long delayMillis) {
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = code;
            msg.obj = data;
            mHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * Text for the numeric codes used in callbacks and arg1. Values outside 0-15 give "Unknown
     * error".
     */
    public String getErrorMessage(int errorCode) {

        String msg = "Unknown error";
        switch (errorCode) {
            case 0:
                msg = "Success";
                break;
            case 1:
                msg = "Invalid parameter";
                break;
            case 2:
                msg = "Permission denied";
                break;
            case 3:
                msg = "Io Exception";
                break;
            case 4:
                msg = "Parameter error";
                break;
            case 5://模块没有开启
                msg = "Not connected";
                break;
            case 6:
                msg = "Failed to send";
                break;
            case 7:
                msg = "Parameter empty";
                break;
            case 8:
                msg = "Host model open failed";
                break;
            case 9:
                msg = "Device busy";
                break;
            case 10:
                msg = "Uninitialized";
                break;
            case 11:
                msg = "Data Format Error";
                break;
            case 12:
                msg = "CRC verification failed";
                break;
            case 13:
                msg = "Response error";
                break;
            case 14:
                msg = "Response data error";
                break;
            case 15:
                msg = "Time out";
                break;
        }
        return msg;
    }

    /**
     * Gives -1 and "" when no port has been opened yet.
     */
    public int getCurrentSpeed() {
        return mSerialPortTool != null ? mSerialPortTool.getCurrentSpeed() : -1;
    }

    public String getCurrentPathName() {
        return mSerialPortTool != null ? mSerialPortTool.getPathName() : "";
    }

    //--------------------------- Handler ------------------------------------

    private static class MyHandler extends Handler {

        //弱引用持有RfidReaderMange
        private WeakReference<RfidReaderMange> mRfidReaderMangeWR;

        /**
         * Holds the manager only through a weak reference. Messages that arrive after it has been
         * collected are ignored.
         */
        public MyHandler(RfidReaderMange mRfidReaderMange, Looper looper) {
            super(looper);
            this.mRfidReaderMangeWR = new WeakReference<RfidReaderMange>(mRfidReaderMange);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mRfidReaderMangeWR.get() != null) {
                mRfidReaderMangeWR.get().onHandleMessage(msg);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Acts only on the current tool and does nothing before the first open.
     */
    private void cancelTimer() {
        LogHelper.w(TAG, "cancelTimer...");
        if (mSerialPortTool != null) {
            mSerialPortTool.cancelTimer();
        }
    }

    /**
     * Cancels any running timer on the current tool, then starts a new one with the given time.
     */
    private void reStartTimer(int time) {
        LogHelper.w(TAG, "reStartTimer...");
        if (mSerialPortTool != null) {
            mSerialPortTool.cancelTimer();
            mSerialPortTool.startTimer(time);
        }
    }

    /**
     * Serial pool task that opens the port if needed and sends the reboot command. No result is
     * reported: open failures, a detached module and send errors end only in logs.
     */
    public void rebootModule() {
        LogUtil.printLog(TAG, "rebootModule Start..");
        ThreadPool.getInstantiation().addSerialTask(new Runnable() {
            @Override
            public void run() {
                try {
                    LogHelper.e(TAG, "rebootModule Thread Start ");
                    if (!isOpenSerial) {
                        int iRet = openSerialPort();
                        LogUtil.printLog(TAG, "read reboot openSerialPort:" + iRet);
                        if (iRet != 0) {
                            return;
                        }
                        isOpenSerial = iRet == 0;
                    }
                    if (!isModuleIsNormal()) {
                        return;
                    }
                    byte[] sendDataBuffer = ByteUtil.hexString2Bytes(rebootModuleRequestData);
                    int iRet = mSerialPortTool.sendBuffData(sendDataBuffer, sendDataBuffer.length);
                    LogUtil.printLog(TAG, "rebootModule sendBuffData:" + iRet);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.printLog(TAG, "rebootModule ee:" + e.toString());
                }
            }
        });
    }

    /**
     * Does not open the port itself. If the port is closed, the task waits 2 s for another path to
     * open it and sends only if isOpenSerial is true by then.
     */
    public void enableRFIDModule() {
        LogUtil.printLog(TAG, "enableRFIDModule Start..");
        ThreadPool.getInstantiation().addSerialTask(new Runnable() {
            @Override
            public void run() {
                if (!isOpenSerial) {
                    SystemClock.sleep(2000);
                }
                try {
                    LogHelper.e(TAG, "enableRFIDModule Thread Start ");
                    if (!isModuleIsNormal()) {
                        return;
                    }
                    if (isOpenSerial) {
                        byte[] sendDataBuffer = ByteUtil.hexString2Bytes(enableRFIDModuleRequestData);
                        int iRet = mSerialPortTool.sendBuffData(sendDataBuffer, sendDataBuffer.length);
                        LogUtil.printLog(TAG, "enableRFIDModule sendBuffData:" + iRet);
                        if (iRet != 0) {
                            LogUtil.printLog(TAG, "enableRFIDModule send fail iRet == " + iRet);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.printLog(TAG, "enableRFIDModule ee:" + e.toString());
                }
            }
        });
    }

    /**
     * Sends the RF-disable command only when the manager is initialized, the module is normal and
     * a port is open; otherwise it ends quietly.
     */
    public void disableRFIDModule() {
        LogUtil.printLog(TAG, "disableRFIDModule Start..");
        ThreadPool.getInstantiation().addSerialTask(new Runnable() {
            @Override
            public void run() {
                if (!isInitialize) {
                    return;
                }
                try {
                    if (!isModuleIsNormal()) {
                        return;
                    }
                    if (isOpenSerial) {
                        byte[] sendDataBuffer = ByteUtil.hexString2Bytes(disableRFIDRequestData);
                        int iRet = mSerialPortTool.sendBuffData(sendDataBuffer, sendDataBuffer.length);
                        LogUtil.printLog(TAG, "disableRFIDModule sendBuffData:" + iRet);
                        if (iRet != 0) {
                            LogUtil.printLog(TAG, "disableRFIDModule send fail iRet == " + iRet);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.printLog(TAG, "disableRFIDModule ee:" + e.toString());
                }
            }
        });
    }

    /**
     * The callback is replaced before the task runs. Failures post RequestModuleVersionFail with
     * 15 (open failed), 5 (not connected) or 6 (send failed). A successful send posts a timeout
     * 1000 ms later, which the reply branch removes. Fail and timeout both give the callback an
     * empty string.
     */
    public void getModuleVersion(RfidModuleVersionInfoCallBack mVersionInfoCallBack) {
        LogUtil.printLog(TAG, "getModuleVersion Start..");
        mRfidModuleVersionInfoCallBack = mVersionInfoCallBack;
        ThreadPool.getInstantiation().addSerialTask(new Runnable() {
            @Override
            public void run() {
                try {
                    LogHelper.e(TAG, "getModuleVersion Thread Start ");
                    if (!isOpenSerial) {
                        int iRet = openSerialPort();
                        LogUtil.printLog(TAG, "read openSerialPort:" + iRet);
                        if (iRet != 0) {
                            sendCallBackDataByHandle(RequestModuleVersionFail, 15, getErrorMessage(15));
                            return;
                        }
                        isOpenSerial = iRet == 0;
                    }
                    if (!isModuleIsNormal()) {
                        sendCallBackDataByHandle(RequestModuleVersionFail, 5, getErrorMessage(5));
                        return;
                    }
                    byte[] sendDataBuffer = ByteUtil.hexString2Bytes(getModuleVersionInfoRequestData);
                    int iRet = mSerialPortTool.sendBuffData(sendDataBuffer, sendDataBuffer.length);
                    LogHelper.w(TAG, "getModuleVersion sendBuffData:" + iRet);
                    if (iRet == 0) {
                        //超时未应答则回调失败
                        if (mHandler != null) {
                            mHandler.removeMessages(RequestModuleVersionTimeOut);
                            sendCallBackDataByHandle(RequestModuleVersionTimeOut, 15, getErrorMessage(15), 1000L);
                        }
                        return;
                    }
                    sendCallBackDataByHandle(RequestModuleVersionFail, 6, getErrorMessage(6));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.printLog(TAG, "getModuleVersion ee:" + e.toString());
                }
            }
        });
    }

    /**
     * Runs on the main looper for every message. tmpStatus starts as "3", the status reported
     * while the module is normal but reads keep failing.
     */
    private void onHandleMessage(Message msg) {
        String tmpStatus = "3";
        final int what = msg.what;
        switch (what) {
            case RequestBatteryInfoWhat:
                requestBatteryInfo();
                break;
            // Opens the port on the handler thread, which blocks it for at least the one-second
            // wait in openSerialPort.
            case OpenSerialPortWhat:
                printCycleLog(4, TAG, "openSerialPort Flag:" + openSerialPortFlag);
                openSerialPort();
                break;
            // openSerialPort and closePort post these only when serialPortStateListener is set.
            case OPEN_SERIAL_SUCCESS:
                serialPortStateListener.onOpenState(true);
                break;
            case OPEN_SERIAL_FAIL:
                serialPortStateListener.onOpenState(false);
                break;
            case CLOSE_SERIAL_SUCCESS:
                serialPortStateListener.onCloseState(true);
                break;
            case CLOSE_SERIAL_FAIL:
                serialPortStateListener.onCloseState(false);
                break;
            case OPERATE_PSAM_SUCCESS:
                Log.e(TAG, "onHandleMessage: 333333333");
                // arg1 1 is a close reply. All tools are closed on a new thread, which then posts
                // a success with arg1 CLOSE_SERIAL_SUCCESS and clears both PSAM flags.
                if (msg.arg1 == 1) {
                    //新开一个线程关闭串口
                    new Thread(new Runnable() {
                        @Override public void run() {
                            try {
                                LogHelper.e(TAG, "stopMonitorModuleInfo run");  
                                isOpenSerial = false;
                                isSending = false;
                                closeSerialPort(null);
                                closeSerialPort(true);

                                LogUtil.printLog(TAG, "stopMonitorModuleInfo end:======================================");
                                sendCallBackDataByHandle(OPERATE_PSAM_SUCCESS,CLOSE_SERIAL_SUCCESS,null);
                                isOpeningPsam=false;
                                isOpenPsam=false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    return;

                }
                // Second step of a close: only state 0 is reported.
                if (msg.arg1 == CLOSE_SERIAL_SUCCESS) {
                    rfidIccInfoCallBack.onState(0);
                    return;
                }

                // Any other success (open, detect, activate, exchange, deactivate) marks the PSAM
                // open and reports 0; data, when present, goes to onCMD.
                if (!isOpenPsam) {
                    isOpenPsam=true;
                }
                rfidIccInfoCallBack.onState(0);
                if (msg.obj!=null)
                rfidIccInfoCallBack.onCMD((String) msg.obj);
                break;
            case OPERATE_PSAM_FAIL:
                rfidIccInfoCallBack.onState(-1);
                // arg1 0 covers open failures and, through the two-argument post, other function
                // codes. It marks the PSAM as not open.
                if (msg.arg1 == 0) {
                    isOpenPsam = false;
                }
                break;
            // Stops the timer and clears the buffer. It then either fails the one-shot callback
            // (requestFlag 1) or runs the monitoring retry logic.
            case RequestBatteryInfoFail:
                cancelTimer();
                mHandler.removeMessages(RequestBatteryInfoTimeOut);
                resetData();
                boolean isNormal = isModuleIsNormal();
                LogHelper.e(TAG, "requestBatteryInfoFail:>>>>" + requestFlag + ">>isNormal:" + isNormal);

                if (requestFlag == 1) {
                    if (mCallBack != null) {
                        mCallBack.onFail("" + msg.arg1, (String) msg.obj);
                    }
                } else {

                    addErrorCount++;
                    printCycleLog(4, TAG, "RequestBatteryInfoFail addErrorCount:"+addErrorCount + ">>" + isLastSuccess);
                    // Reopen rule: at every third error after at least one success, with code 3
                    // (IO), 15 (time out) or 5 (not connected), the port is marked for
                    // close-and-reopen on the next poll. Example: success, then three code-15
                    // failures; count 3 reopens and clears isLastSuccess, so there is no further
                    // reopen until another success.
                    if (isLastSuccessFlag) {
                        if (addErrorCount % 3 == 0 && isLastSuccess) {
                            if (msg.arg1 == 3 || msg.arg1 == 15 || msg.arg1 == 5) {
                                isLastSuccess = false;

                                isOpenSerial = false;//再重试一次
                                isNeedCloseSerialPort = true;
                            }
                        }
                    }

                    // tmpStatus is "1" when not normal and "3" otherwise. "1" is reported at once,
                    // "3" only on an even error count, so a single error after a success leaves
                    // the status unchanged.
                    if (!isNormal)
                        tmpStatus = "1";

                    if (!TextUtils.equals(lastModuleStatusVal, tmpStatus)) {
                        if (isNormal) {
                            if (addErrorCount % 2 == 0) {
                                sendCallBackDataByHandle(ModuleStatusWhat, tmpStatus);
                                lastModuleStatusVal = tmpStatus;
                            }
                        } else {
                            sendCallBackDataByHandle(ModuleStatusWhat, tmpStatus);
                            lastModuleStatusVal = tmpStatus;
                        }
                    }
                    // If host mode is found off while the module is normal, the next poll reopens
                    // the port.
                    if (isNormal) {
                        boolean isEnableOtg = DeviceHelper.getInstance().isEnableOtg(isDT610, defaultNodeName);
                        if (!isEnableOtg) {
                            LogUtil.printLog(5, TAG, "Host 模式关闭");
                            isOpenSerial = false;
                        }
                    }
                }
                // Keeps the count bounded while the module is normal and restarts it when it is
                // not.
                if (isNormal) {
                    if (addErrorCount > 999) {
                        addErrorCount = 0;
                    }
                } else {
                    addErrorCount = 0;
                }
                // Next poll in 1000 ms while monitoring and normal. Otherwise the UEvent
                // observer's attach event starts the next poll.
                if (isStartActiveRequestBatteryInfo && isNormal) {
                    mHandler.removeMessages(RequestBatteryInfoWhat);
                    mHandler.sendEmptyMessageDelayed(RequestBatteryInfoWhat, 1000);
                }
                // More than two tools recorded: the close pass keeps the newest and any tool
                // sharing the current path.
                if (mSerialPortToolList.size() > 2) {
                    //当出现两个以上的串口连接时，我们关闭最开始的
                    mHandler.sendEmptyMessage(CloseSerialPortWhat);
                }
                break;
            case RequestModuleVersionFail:
            case RequestModuleVersionTimeOut:
                LogUtil.printLog(4, TAG, "RequestModuleVersionFail:"+msg.obj);
                if (mRfidModuleVersionInfoCallBack != null) {
                    mRfidModuleVersionInfoCallBack.onVersionInfo("");
                }
                break;
            case RequestModuleVersionSuccess:
                LogUtil.printLog(6, TAG, "RequestModuleVersionSuccess:" + msg.obj);
                if (mRfidModuleVersionInfoCallBack != null) {
                    mRfidModuleVersionInfoCallBack.onVersionInfo((String) msg.obj);
                }
                break;
            // Same handling as RequestBatteryInfoFail, with its own log text.
            case RequestBatteryInfoTimeOut://操作状态故障
                cancelTimer();
                mHandler.removeMessages(RequestBatteryInfoTimeOut);
                resetData();
                isNormal = isModuleIsNormal();

                printCycleLog(6, TAG, "RequestBatteryInfoTimeOut" + requestFlag + ">>isNormal:" + isNormal);
                if (requestFlag == 1) {
                    if (mCallBack != null) {
                        mCallBack.onFail("" + msg.arg1, (String) msg.obj);
                    }
                } else {
                    addErrorCount++;
                    printCycleLog(4, TAG, "RequestBatteryInfoTimeOut addErrorCount:"+addErrorCount + ">>" + isLastSuccess);

                    if (isLastSuccessFlag) {
                        if (addErrorCount % 3 == 0 && isLastSuccess) {
                            if (msg.arg1 == 3 || msg.arg1 == 15 || msg.arg1 == 5) {
                                isLastSuccess = false;
                                isOpenSerial = false;//再重试一次
                                isNeedCloseSerialPort = true;
                            }
                        }
                    }

                    if (!isNormal)
                        tmpStatus = "1";

                    if (!TextUtils.equals(lastModuleStatusVal, tmpStatus)) {
                        if (isNormal) {
                            if (addErrorCount % 2 == 0) {
                                sendCallBackDataByHandle(ModuleStatusWhat, tmpStatus);
                                lastModuleStatusVal = tmpStatus;
                            }
                        } else {
                            sendCallBackDataByHandle(ModuleStatusWhat, tmpStatus);
                            lastModuleStatusVal = tmpStatus;
                        }
                    }



                    if (isNormal) {
                        boolean isEnableOtg = DeviceHelper.getInstance().isEnableOtg(isDT610, defaultNodeName);
                        if (!isEnableOtg) {
                            LogUtil.printLog(5, TAG, "Host 模关闭");
                            isOpenSerial = false;
                        }
                    }
                }
                if (isNormal) {
                    if (addErrorCount > 999) {
                        addErrorCount = 0;
                    }
                } else {
                    addErrorCount = 0;
                }
                if (isStartActiveRequestBatteryInfo && isNormal) {
                    mHandler.removeMessages(RequestBatteryInfoWhat);
                    mHandler.sendEmptyMessageDelayed(RequestBatteryInfoWhat, 1000);
                }
                if (mSerialPortToolList.size() > 2) {
                    //当出现两个以上的串口连接时，我们关闭最开始的
                    mHandler.sendEmptyMessage(CloseSerialPortWhat);
                }
                break;
            // Successful battery reply. In one-shot mode (requestFlag 1) a map goes to mCallBack.
            // Otherwise it counts as a monitoring success: errors reset, status "2" is reported if
            // not already, the map is passed on, and the next poll is scheduled after
            // intervalTime.
            case RequestBatteryInfoSuccess:

                cancelTimer();
                mHandler.removeMessages(RequestBatteryInfoTimeOut);
                printCycleLog(4, TAG, requestFlag + ">>>RequestBatteryInfoSuccess:" + msg.obj +"\n"+"isStartActiveRequestBatteryInfo:"+isStartActiveRequestBatteryInfo);

                if (requestFlag == 1 && msg.obj != null && msg.obj instanceof Map) {
                    if (mCallBack != null) {
                        mCallBack.onReadBatteryInfo((Map<String, Object>) msg.obj);
                    }
                } else {
                    addErrorCount = 0;
                    isLastSuccess = true;
                    if (!TextUtils.equals(lastModuleStatusVal, "2")) {
                        sendCallBackDataByHandle(ModuleStatusWhat, "2");
                    }
                    if (mActiveCallBack == null) {
                        printCycleLog(4, TAG, "mActiveCallBack is Null");
                    }
                    if (mActiveCallBack != null && msg.obj != null && msg.obj instanceof Map) {
                        printCycleLog(4, TAG, "onReadBatteryInfo Call Back .start:" + mActiveCallBack);
                        mActiveCallBack.onReadBatteryInfo((Map<String, Object>) msg.obj);
                    }
                }

                if (isStartActiveRequestBatteryInfo) {
                    mHandler.removeMessages(RequestBatteryInfoWhat);
                    mHandler.sendEmptyMessageDelayed(RequestBatteryInfoWhat, intervalTime);
                }

                // Set after the branch, so the next success does not queue another "2".
                lastModuleStatusVal = "2";
                break;
            // Status strings: "0" normal or "1" not normal from the observer and its initial read,
            // "2" after a battery success, "3" normal but reads failing, "-1" when no observer
            // could be set up.
            case ModuleStatusWhat:
                LogUtil.printLog(6, TAG, "onModuleStatus:" + msg.obj);
                if (mActiveCallBack != null) {
                    mActiveCallBack.onModuleStatus((String) msg.obj);
                }
                break;
            // Non-closing pass: keeps the last tool and any tool sharing the current path.
            case CloseSerialPortWhat:
                closeSerialPortThread(false);
                break;
        }

    }


    /**
     * Sets LogHelper.DEBUG directly, unlike enableLog, which calls LogHelper.enableLog.
     */
    public void setEnableLog(boolean enable) {
        LogHelper.DEBUG = enable;
    }

    /**
     * For example, with recordReadCounter at 0, 1200 or 2400 the message goes to LogUtil; every
     * other value goes to LogHelper.print.
     */
    private void printCycleLog(int level, String tag, String msg) {
        if (recordReadCounter % PrintLogCycleCounter == 0) {
            LogUtil.printLog(level, tag, msg);
        } else {
            LogHelper.print(level, tag, msg);
        }
    }

    /**
     * Calls disableRFIDModule even when not initialized. Otherwise it clears state and instance,
     * saves the time and lastPercent, drops the handler and its messages, and stops the pool. A
     * new thread then turns host mode off and closes every tool, and finally the battery receiver
     * is unregistered. The exception thrown when that receiver was never registered is caught.
     */
    public void release() {
        LogUtil.printLog(TAG, "release:"+isInitialize + "======================================");
        disableRFIDModule();
        if (!isInitialize) {
            return;
        }
        isLastSuccess = false;
        instance = null;
        isInitialize = false;
        requestFlag = 0;

        isStartActiveRequestBatteryInfo = false;

        batteryCounter = 0;
        batteryLevel = 0;
        iFistGet = true;
        mPowerPercentList.clear();
        long currentTimeMillis = System.currentTimeMillis();
        ConfigPrefsTool.putLong(mContext, "lastRfidBatteryTimeMillis", currentTimeMillis);
        ConfigPrefsTool.putInt(mContext, "lastRfidBattery", lastPercent);
        LogUtil.printLog(TAG, "convertPower release currentTimeMillis:" + currentTimeMillis + ">>" + "lastPercent:" + lastPercent);
        lastPercent = 0;
        mErrorPowerCount = 0;

        addErrorCount = 0;

        resetData();

        if (mHandler != null) {
            mHandler.removeMessages(RequestBatteryInfoWhat);
            mHandler.removeMessages(RequestBatteryInfoTimeOut);
            mHandler.removeCallbacksAndMessages(null);
            // From here on no result or status callback can be delivered, since every post needs
            // the handler.
            mHandler = null;
            ThreadPool.getInstantiation().stopThreadPool();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogHelper.e(TAG, "release run");
                    isOpenSerial = false;
                    isSending = false;
                    int iRet = DeviceHelper.getInstance().enableOtg(isDT610, false, defaultNodeName, disableOtgHost);
                    LogHelper.e(TAG, "disableOtg:" + iRet);
                    closeSerialPort(null);
                    closeSerialPort(true);

                    LogUtil.printLog(TAG, "release end:======================================");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        if (mContext != null) {
            try {
                mContext.unregisterReceiver(batteryStatusReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static final int mPowerPercentScope = 5;//电池等级范围
    /**
     * Stored under lastRfidBattery, with the time under lastRfidBatteryTimeMillis, on stop and
     * release, then reset to 0.
     */
    private int lastPercent = 0;
    private List<Integer> mPowerPercentList = new ArrayList<>();
    private int mErrorPowerCount = 0;
    /**
     * Returns vol unchanged; isCharging is not used.
     */
    private int convertPower(int vol, boolean isCharging) {

        return vol;
    }

    /**
     * Requires a callback from addIccCallback, initialize, and monitoring stopped. The worker
     * opens the port if needed and sends the open command. isOpenPsam becomes true only when the
     * reply is handled, so the other PSAM calls do nothing until then. A send failure calls
     * onState(-1) on the worker thread, not the main thread.
     */
    public void openPSAM() {
        if (rfidIccInfoCallBack==null || !isInitialize) {
            LogUtil.printLog(TAG, "openPSAM:no callback or Not initialized");
            return;
        }
        if (isStartActiveRequestBatteryInfo) {
            LogUtil.printLog(TAG, "openPSAM:getting battery info,please stop it first");
            return;
        }
        if (isOpeningPsam) {
            LogUtil.printLog(TAG, "openPSAM:opening psam");
            return;
        }  else if (isOpenPsam) {
            LogUtil.printLog(TAG, "openPSAM: psam opened");
            return;
        }

        isOpeningPsam=true;
        new Thread(new Runnable() {
            @Override public void run() {
                if (!isOpenSerial) {
                   openSerialPort();
                }
                if (isOpenSerial) {
                    byte[] sendDataBuffer = ByteUtil.hexString2Bytes(openPsamCmd);
                    int iRet = mSerialPortTool.sendBuffData(sendDataBuffer, sendDataBuffer.length);
                    Log.e(TAG, "openPSAM: " + iRet);
                    if (iRet != 0) {
                        rfidIccInfoCallBack.onState(-1);
                        Log.e(TAG, "openPSAM: 打开pasm失败");
                    }
                    isOpeningPsam=false;
                }else {
                    isOpeningPsam=false;
                    LogUtil.printLog(TAG, "openPSAM:open serial fail");
                }
            }
        }).start();
    }

    //接口回调基本参数
    private RfidIccInfoCallBack rfidIccInfoCallBack;
    /**
     * PSAM replies and send failures are reported only through this callback, and openPSAM refuses
     * to run while it is null.
     */
    public void addIccCallback(RfidIccInfoCallBack rfidIccInfoCallBack) {
        this.rfidIccInfoCallBack=rfidIccInfoCallBack;
    }

    /**
     * Detect, activate, deactivate, exchange and close all require isOpenPsam, send on the
     * caller's thread and report only send failures directly. Replies arrive through the serial
     * listener and the handler.
     */
    public void detectPSAM() {
        if (!isOpenPsam) {
            return;
        }
        byte[] sendDataBuffer = ByteUtil.hexString2Bytes(detectPsamCmd);
        int iRet = mSerialPortTool.sendBuffData(sendDataBuffer, sendDataBuffer.length);
        Log.e(TAG, "detectPSAM: " + iRet);
        if (iRet != 0) {
            rfidIccInfoCallBack.onState(-1);
            Log.e(TAG, "detectPSAM: 打开pasm失败");
        }
    }

    public void activePSAM() {
        if (!isOpenPsam) {
            return;
        }
        byte[] sendDataBuffer = ByteUtil.hexString2Bytes(activePsamCmd);
        int iRet = mSerialPortTool.sendBuffData(sendDataBuffer, sendDataBuffer.length);
        Log.e(TAG, "activePSAM: " + iRet);
        if (iRet != 0) {
            rfidIccInfoCallBack.onState(-1);
            Log.e(TAG, "activePSAM: activePSAM失败");
        }
    }

    public void deActivePSAM() {
        if (!isOpenPsam) {
            return;
        }
        byte[] sendDataBuffer = ByteUtil.hexString2Bytes(deactivePasmCmd);
        int iRet = mSerialPortTool.sendBuffData(sendDataBuffer, sendDataBuffer.length);
        Log.e(TAG, "deActivePSAM: " + iRet);
        if (iRet != 0) {
            rfidIccInfoCallBack.onState(-1);
            Log.e(TAG, "deActivePSAM: 检测pasm失败");
        }
    }

    /**
     * Wraps the APDU with SE_APDU for the given slot. The reply comes back through the exchange
     * branch with arg1 5.
     */
    public void exPSAMCmd(byte slot,byte[] APDU) {
        if (!isOpenPsam) {
            return;
        }

        byte[] bytes = SE_APDU(slot,APDU);
        int iRet = mSerialPortTool.sendBuffData(bytes, bytes.length);
        Log.e(TAG, "exPSAMCmd: " + iRet);
        if (iRet != 0) {
            rfidIccInfoCallBack.onState(-1);
            Log.e(TAG, "exPSAMCmd: 检测pasm失败");
        }
    }
    public void closePSAM() {
        if (!isOpenPsam) {
            return;
        }
        byte[] sendDataBuffer = ByteUtil.hexString2Bytes(closePsamCmd);
        int iRet = mSerialPortTool.sendBuffData(sendDataBuffer, sendDataBuffer.length);
        Log.e(TAG, "closePSAM: " + iRet);
        if (iRet != 0) {
            rfidIccInfoCallBack.onState(-1);
            Log.e(TAG, "closePSAM: 关闭pasm失败");
        }
    }

    /**
     * Builds an 18-byte frame: the four header bytes, a 2-byte CRC, then cmd followed by two TLV
     * items. D0 carries which and D1 carries on, each as tag, 2-byte length 1 and value. The CRC
     * covers the 12 bytes after the CRC field, the same span the listener checks.
     */
    public void controlLed(byte which,byte on){
        if (!isOpenSerial) {
            return;
        }
        byte[] STXBuff = BytesUtil.hexString2Bytes("02699601");
        byte[] cmd = BytesUtil.hexString2Bytes("0A000600");
        byte[] D0Buff = {(byte) 0xd0, 0x00,0x01,which};
        byte[] D1Buff = {(byte) 0xd1, 0x00,0x01,on};
        byte[] CRCSource = new byte[cmd.length + 8];
        System.arraycopy(cmd, 0, CRCSource, 0, cmd.length);
        System.arraycopy(D0Buff, 0, CRCSource, cmd.length, D0Buff.length);
        System.arraycopy(D1Buff, 0, CRCSource, cmd.length + 4, D1Buff.length);
        byte[] CRCBuff = BytesUtil.hexString2Bytes(BytesUtil.CrcCall(CRCSource));
        byte[] requestDataBuff = new byte[4 + 2 + CRCSource.length];
        System.arraycopy(STXBuff, 0, requestDataBuff, 0, 4);
        System.arraycopy(CRCBuff, 0, requestDataBuff, 4, 2);
        System.arraycopy(CRCSource, 0, requestDataBuff, 6, CRCSource.length);
        System.out.println("requestDataBuff:" + BytesUtil.bytes2HexString(requestDataBuff));

        int iRet = mSerialPortTool.sendBuffData(requestDataBuff, requestDataBuff.length);
        Log.e(TAG, "controlLed: " + iRet);
        if (iRet != 0) {
            rfidIccInfoCallBack.onState(-1);
            Log.e(TAG, "controlLed: led fail");
        }
    }

    /**
     * Manual open for use without monitoring. It runs openSerialPort on a new thread and reports
     * through serialPortStateListener when one is set.
     */
    public void openPort() {
        if (isStartActiveRequestBatteryInfo) {
            LogUtil.printLog(TAG, "openPort:please stopMonitorBatteryInfo first");
            return;
        }
        if (isOpenSerial) {
            return;
        }
        new Thread(new Runnable() {
            @Override public void run() {
                openSerialPort();
            }
        }).start();

    }
    /**
     * Closes every tool on a new thread and posts CLOSE_SERIAL_SUCCESS when a listener is set.
     * Nothing happens when no port is open or while monitoring runs.
     */
    public void closePort() {
        if (isStartActiveRequestBatteryInfo) {
            LogUtil.printLog(TAG, "openPort:please stopMonitorBatteryInfo first");
            return;
        }
        if (isOpenSerial) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isOpenSerial = false;
                    isSending = false;
                    closeSerialPort(null);
                    closeSerialPort(true);

                    if (serialPortStateListener != null) {
                        sendCallBackDataByHandle(CLOSE_SERIAL_SUCCESS,null);
                    }
                }
            }).start();
        }
    }

    /**
     * Frame: header, CRC, 2-byte length, then 0x13 0x05 (the codes the listener's exchange branch
     * matches), D0 with the slot, and D1 with a 2-byte length and the APDU. For a 5-byte APDU, D1
     * is 8 bytes and dataBuff is 2+4+8 = 14 (length 00 0E); the CRC covers 16 bytes and the frame
     * is 22 bytes.
     */
    public static byte[] SE_APDU(byte slot,byte[] apdu) {
        byte[] STXBuff = BytesUtil.hexString2Bytes("02699601");
        byte[] D0Buff = {(byte) 0xd0, 0x00,0x01,slot};
        byte[] D1Buff = new byte[apdu.length +2+1];
        // Length as hex left-padded to 4 digits, then converted to 2 bytes; for example 261 gives
        // "0105", which becomes 01 05.
        byte[] D1LenBuff = BytesUtil.hexString2Bytes(BytesUtil.addZeroToLeft( Integer.toHexString(apdu.length), 4));
        D1Buff[0] = (byte)0xd1;
        // 1&0xff and 3&0xff are just the offsets 1 and 3, after the tag and after the length.
        System.arraycopy(D1LenBuff,0,D1Buff,1&0xff,2);
        System.arraycopy(apdu,0,D1Buff,3&0xff,apdu.length);

        byte[] command = new byte[]{0x13, 0x05};
        byte[] dataBuff = new byte[command.length+D0Buff.length + D1Buff.length];
        System.arraycopy(command, 0, dataBuff, 0, command.length);
        System.arraycopy(D0Buff, 0, dataBuff, command.length, D0Buff.length);
        System.arraycopy(D1Buff, 0, dataBuff, command.length + D0Buff.length, D1Buff.length);

        byte[] dataLenBuff = BytesUtil.bigEndianConvert(dataBuff.length, 2);
        byte[] CRCSource = new byte[dataLenBuff.length + dataBuff.length];
        System.arraycopy(dataLenBuff, 0, CRCSource, 0, dataLenBuff.length);
        System.arraycopy(dataBuff, 0, CRCSource, dataLenBuff.length, dataBuff.length);
        byte[] CRCBuff = BytesUtil.hexString2Bytes(BytesUtil.CrcCall(CRCSource));
        byte[] requestDataBuff = new byte[2 + 2 + 4 + dataBuff.length];
        System.arraycopy(STXBuff, 0, requestDataBuff, 0, 4);
        System.arraycopy(CRCBuff, 0, requestDataBuff, 4, 2);
        System.arraycopy(dataLenBuff, 0, requestDataBuff, 6, 2);
        //dataBuff长度  字节位置  随着变化
        System.arraycopy(dataBuff, 0, requestDataBuff, 8, dataBuff.length);
        System.out.println("requestDataBuff:" + BytesUtil.bytes2HexString(requestDataBuff));
        return requestDataBuff;
    }

    /**
     * Reads one TLV item from the start of dataBuff: tag byte, 2-byte length, then that many value
     * bytes returned as hex. For example D1 00 03 AA BB CC gives length 3 and the hex of AA BB CC.
     * isActivate only selects how the length is converted. A buffer shorter than 3 plus the length
     * throws.
     */
    public static String psam_response(byte[] dataBuff,boolean isActivate ) {
        byte[] tagBuff = new byte[1];
        byte[] lenBuff = new byte[2];
        System.arraycopy(dataBuff, 0, tagBuff, 0, 1);
        System.arraycopy(dataBuff, 1, lenBuff, 0, 2);
        int valueLength=0;
        if (isActivate){
            valueLength = BytesUtil.bigEndianConvertToInt(lenBuff, 2);
        }else {
            valueLength = Integer.parseInt(BytesUtil.bytes2HexString(lenBuff), 16);
        }
        byte[] valueBuff = new byte[valueLength];
        System.arraycopy(dataBuff, 3, valueBuff, 0, valueLength);
        String value = BytesUtil.bytes2HexString(valueBuff);
        System.out.println("value:" + value);
        return  value;
    }

    /**
     * Registered only in isDT610 mode. Charging or full counts as charging. enableOtg610(isDT610,
     * true) is called only when that state changes; isChangeStatus starts at -1, so the first
     * broadcast, the sticky one delivered on registration, makes the call too.
     */
    BroadcastReceiver batteryStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;

            if(isCharging){
                if (isChangeStatus != 1) {
                    isChangeStatus = 1;
                    LogHelper.e(TAG, "BatteryStatus isCharging ");
                    DeviceHelper.getInstance().enableOtg610(isDT610, true);
                }
            } else {
                if (isChangeStatus != 0) {
                    isChangeStatus = 0;
                    DeviceHelper.getInstance().enableOtg610(isDT610, true);
                }
            }
        }
    };
    private int isChangeStatus = -1;
}
