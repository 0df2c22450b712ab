package com.obrovik.usdk.io.rfid;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import com.obrovik.usdk.bean.Tag6C;
import com.obrovik.usdk.bean.TagResult;
import com.obrovik.usdk.bean.enums.InventorySceneMode;
import com.obrovik.usdk.io.bean.ResultBean;
import com.obrovik.usdk.io.listener.BatteryGripListener;
import com.obrovik.usdk.io.listener.BootGripListener;
import com.obrovik.usdk.io.listener.DataListener;
import com.obrovik.usdk.io.listener.DataResListener;
import com.obrovik.usdk.io.listener.KeyEventListener;
import com.obrovik.usdk.io.listener.ProcessorListener;
import com.obrovik.usdk.io.packet.ByteUtils;
import com.obrovik.usdk.io.packet.CMDPkg;
import com.obrovik.usdk.io.packet.EnumType;
import com.obrovik.usdk.io.packet.ThreadDataProcessor;
import com.obrovik.usdk.io.packet.ToCMDType;
import com.obrovik.usdk.io.queue.CacheData;
import com.obrovik.usdk.io.scan.BarcodeCallback;
import com.obrovik.usdk.io.utils.TestListener;
import com.obrovik.usdk.rfid.aidl.IRfidCallback;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.SoundTool;
import com.obrovik.usdk.util.StringTool;
import com.obrovik.usdk.util.URssiUtils;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

public class ProtocolReaderManager implements DataResListener, ProcessorListener {

    private final String TAG = ProtocolReaderManager.class.getSimpleName();

    private Context mContext = null;

    private ThreadDataProcessor mThreadDataProcessor = new ThreadDataProcessor();
    private Handler mHandler;
    private boolean inventorying = false;
    /**
     * Static, so the callback is shared by every instance of this class.
     */
    private static IRfidCallback mIRfidCallback;

    private ConcurrentMap<String, String> map;
    private Tag6C tag6C;
    private boolean isFindTag;
    private boolean isTestFlag;

    /**
     * Static, like mIRfidCallback.
     */
    private static BarcodeCallback mBarcodeCallback;

    private int mRssiLimit = 0x00;

    //是否去重
    private boolean mIsDuplicate;
    private ConcurrentMap<String, String> mapDuplicate;

    /**
     * 开关蜂鸣器
     */
    public int switchBeep(boolean enable) {
        // -1 means the reader is not initialised. Any other non-zero value is the writeBle result.
        // When the write returns 0, the result comes from the reply with id 207.
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("TSTBZR!" + (enable ? "1" : "0"));
            ret = writeBle(cmdRes);
            if (ret == 0) {
                // A successful write returns the reply result, so the log below only runs on
                // failure.
                return forSetResultReturnInts(207);
            }
        }
        log("switchBeep:  ret:" + ret);
        return ret;
    }

    /**
     * 切换扫码模式
     */
    public int switchScanMode(int mode) {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("MODCHG!" + mode);
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(212);
            }
        }
        log("switchScanMode:  ret:" + ret);
        return ret;
    }

    /**
     * 扫描一维码
     */
    public int startScanBarcode(boolean enable) {
        int ret = -1;
        if (isReaderInit()) {
            // Both branches differ only in the trailing 1 or 0 and wait on the same reply id 213.
            if (enable) {
                String cmdRes = CMDPkg.GetCMD("SCNTRG!1");
                ret = writeBle(cmdRes);
                if (ret == 0) {
                    ret = forSetResultReturnInts(213);
                }
            } else {
                String cmdRes = CMDPkg.GetCMD("SCNTRG!0");
                ret = writeBle(cmdRes);
                if (ret == 0) {
                    ret = forSetResultReturnInts(213);
                }
            }
        }
        log("startScanBarcode:  ret:" + ret);
        return ret;
    }

    /**
     * 设置离线模式
     */
    public int setOfflineModeOpen(int mode) {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("WLSBAT!" + mode);
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(280);
            }
        }
        log("setOfflineModeOpen:  ret:" + ret);
        return ret;
    }

    /**
     * 检查离线模式是否开启
     */
    public int getOfflineModeOpen() {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("WLSBAT?");
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forGetResultReturnInts(288);
            }
        }
        log("getOfflineModeOpen:  ret:" + ret);
        return ret;
    }

    /**
     * 设置自动清空离线Data数据
     */
    public int setOfflineTransferClearData(int mode) {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("WLSCLE!" + mode);
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(281);
            }
        }
        log("setOfflineTransferClearData:  ret:" + ret);
        return ret;
    }

    /**
     * 检查是否自动清空离线Data数据
     */
    public int getOfflineTransferClearData() {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("WLSCLE?");
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forGetResultReturnInts(289);
            }
        }
        log("getOfflineTransferClearData:  ret:" + ret);
        return ret;
    }

    /**
     * 设置离线数据传输延时
     */
    public int setOfflineTransferDelay(int delayTime) {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("WLSBTD!" + delayTime);
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(282);
            }
        }
        log("setOfflineTransferDelay:  ret:" + ret);
        return ret;
    }

    /**
     * 查询离线数据传输延时
     */
    public int getOfflineTransferDelay() {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("WLSBTD?");
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forGetResultReturnInts(290);
            }
        }
        log("getOfflineTransferDelay:  ret:" + ret);
        return ret;
    }

    /**
     * 查询RFID和扫描存储的标签数量
     */
    public int[] getOfflineQueryNum() {
        // Stays null unless the reply has exactly two comma-separated fields, e.g. "12,34" gives
        // {12, 34}.
        int[] arr = null;
        if (isReaderInit()) {
            log("offlineQueryNum");
            try {
                String cmdRes = CMDPkg.GetCMD("WLSQFC?");
                int _iRet = writeBle(cmdRes);
                if (_iRet == 0) {
                    TagResult tagResult = forGetResultReturnStrings(283);
                    String resSplit = tagResult.data;
                    log("offlineQueryNum   resSplit : " + resSplit);
                    if (!TextUtils.isEmpty(resSplit)) {
                        String[] freArr = resSplit.split(",");
                        if (freArr != null && freArr.length == 2) {
                            arr = new int[2];
                            arr[0] = Integer.parseInt(freArr[0]);
                            arr[1] = Integer.parseInt(freArr[1]);
                        }
                        return arr;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    /**
     * 查询内存使用容量
     */
    public double[] getOfflineQueryMem() {
        if (isReaderInit()) {
            log("offlineQueryMem");
            try {
                String cmdRes = CMDPkg.GetCMD("WLSQUS?");
                int _iRet = writeBle(cmdRes);
                if (_iRet == 0) {
                    TagResult tagResult = forGetResultReturnStrings(284);
                    String resSplit = tagResult.data;
                    log("offlineQueryMem   resSplit : " + resSplit);
                    if (!TextUtils.isEmpty(resSplit)) {
                        String[] freArr = resSplit.split(",");
                        // Any other field count falls through to return null.
                        if (freArr != null && freArr.length == 2) {
                            double[] memArr = new double[]{
                                    StringTool.stringToDouble2(freArr[0]),
                                    StringTool.stringToDouble2(freArr[1])
                            };
                            return memArr;
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 传输RFID数据
     */
    public int offlineStartTransferRFID() {
        int ret = -1;
        if (isReaderInit()) {
            // WLSSBT!1 sends RFID data and WLSSBT!2 sends scan data. Both wait on reply id 285.
            String cmdRes = CMDPkg.GetCMD("WLSSBT!1");
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(285);
            }
        }
        log("offlineStartTransferRFID:  ret:" + ret);
        return ret;
    }

    /**
     * 手工清空扫描数据
     */
    public int offlineManaulClearScanData() {
        int ret = -1;
        if (isReaderInit()) {
            // WLSCLF!1 clears scan data and WLSCLF!2 clears RFID data. Both wait on reply id 286.
            String cmdRes = CMDPkg.GetCMD("WLSCLF!1");
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(286);
            }
        }
        log("offlineManaulClearScanData:  ret:" + ret);
        return ret;
    }

    /**
     * 手工清空RFID数据
     */
    public int offlineManaulClearRFIDData() {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("WLSCLF!2");
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(286);
            }
        }
        log("offlineManaulClearRFIDData:  ret:" + ret);
        return ret;
    }

    /**
     * 传输扫描数据
     */
    public int offlineStartTransferScan() {
        int ret = -1;
        if (isReaderInit()) {
            String cmdRes = CMDPkg.GetCMD("WLSSBT!2");
            ret = writeBle(cmdRes);
            if (ret == 0) {
                return forSetResultReturnInts(285);
            }
        }
        log("offlineStartTransferScan:  ret:" + ret);
        return ret;
    }

    //========================================监听器========================================

    /**
     * 按键事件监听
     */
    private KeyEventListener mKeyEventListener;

    public void setKeyEventListener(KeyEventListener listener) {
        this.mKeyEventListener = listener;
    }

    public KeyEventListener getKeyEventListener() {
        return mKeyEventListener;
    }

    /**
     * 电池仓监听
     */
    private BatteryGripListener mBatteryGripListener;

    public void setBatteryGripListener(BatteryGripListener listener) {
        this.mBatteryGripListener = listener;
    }

    public BatteryGripListener getBatteryGripListener() {
        return mBatteryGripListener;
    }

    /**
     * 握把启动监听
     */
    private BootGripListener mBootGripListener;

    public void setBootGripListener(BootGripListener listener) {
        this.mBootGripListener = listener;
    }

    public BootGripListener getBootGripListener() {
        return mBootGripListener;
    }


    /**
     * 获取返回值监听
     */
    private DataListener mDataListener;

    public void setDataListener(DataListener listener) {
        this.mDataListener = listener;
    }

    private TestListener mTestListener;

    public void setTestListener(TestListener listener) {
        this.mTestListener = listener;
    }

    /**
     * 出错返回
     */
    private int errorReturn(String valueStr) {
        int ECode = -1000;

        // "FA" is tested first, so a reply holding both "FA" and "ER" reports the FA code. Unlike
        // ER and ET, an FA code of 0 is returned as 0.
        if (valueStr.contains("FA")) {
            return getECode(valueStr, "FA");
        }

        if (valueStr.contains("ER")) {
            int eoRet = getECode(valueStr, "ER");
            // A parsed 0 would read as success, so ER and ET map it to 0xFC. No known marker at
            // all gives -1000.
            if (eoRet == 0) {
                eoRet = 0xFC;
            }
            return eoRet;
        }

        if (valueStr.contains("ET")) {
            int etRet = getECode(valueStr, "ET");
            if (etRet == 0) {
                etRet = 0xFC;
            }
            return etRet;
        }

        return ECode;
    }

    /**
     * 回调处理
     */
    private void evaCallback(String valueStr, int cmd, String msg) {
        if (mDataListener != null) {
            // "OK" wins over any error marker. A reply with no known marker produces no callback
            // at all.
            if (valueStr.contains("OK")) {
                mDataListener.result(cmd, 0, msg);
            } else if (valueStr.contains("FA")) {
                mDataListener.result(cmd, getECode(valueStr, "FA"),
                        msg);
            } else if (valueStr.contains("ER")) {
                mDataListener.result(cmd, getECode(valueStr, "ER"),
                        msg);
            } else if (valueStr.contains("ET")) {
                mDataListener.result(cmd, getECode(valueStr, "ET"),
                        msg);
            }
        } else {
            log("DataListener == null  ");
        }
    }

    private int bytes;
    private int pkgs;

    @Override
    public void onReceive(byte[] data) {

        // Two hex characters per byte, so a 5-byte packet adds 10 characters and 5 to bytes.
        // Upper-casing gives the queue one case whatever the converter emits.
        String hex = ByteUtils.bytes2HexStr(data).toUpperCase();

        // These counters only grow until clearPkgData resets them.
        bytes += hex.length() / 2;
        pkgs++;

        log("count --> pkgs : " + pkgs + "   bytes : " + bytes + "    hex : " + hex);
        mThreadDataProcessor.addQueue(hex);
    }

    public void clearPkgData() {
        bytes = 0;
        pkgs = 0;
    }

    /**
     * The catch sits outside the loop, so an exception in one ResultBean drops every later bean in
     * the same batch.
     */
    @Override
    public void takeReceive(String content) {
        try {
            List<ResultBean> resultBeanList = ToCMDType.pullCMD(isFindTag, content);
            if (resultBeanList != null && resultBeanList.size() > 0) {
                for (int k = 0; k < resultBeanList.size(); k++) {
                    ResultBean result = resultBeanList.get(k);
                    if (result != null) {
                        if (result.type.equals(EnumType.ToType.TO_ASKNONE)) {
                            String askNone = result.askNone;
                            CacheData.add(0x01F5, askNone);
                        } else if (result.type.equals(EnumType.ToType.TO_SCAN)) {
                            List<String> barcodeList = result.barcodeList;
                            for (int i = 0; i < barcodeList.size(); i++) {
                                if (mBarcodeCallback != null) {
                                    mBarcodeCallback.onResult(barcodeList.get(i).getBytes());
                                }
                            }
                            // When an offline transfer is running, each received batch is answered
                            // so the reader carries on sending.
                            if (isOfflineTrans()) {
                                answerOfflineDataTrans();
                            }
                        } else if (result.type.equals(EnumType.ToType.TO_RFID)) {
                            if (result.tagList != null && result.tagList.size() > 0) {
                                int size = result.tagList.size();
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < size; i++) {
                                    String ch =
                                            result.tagList.get(i).epc + "  " + result.tagList.get(i).data + "  " +
                                                    result.tagList.get(i).rssi;
                                    stringBuilder.append(ch + "\n");
                                    // tag6C is replaced for each tag, so after the loop it holds
                                    // the last tag of the batch. Its rssi is converted to dBm,
                                    // while the callback below gets the raw value.
                                    if (isFindTag) {
                                        tag6C = new Tag6C();
                                        tag6C.epcId = result.tagList.get(i).epc;
                                        tag6C.memId = result.tagList.get(i).data;
                                        tag6C.rssi = URssiUtils.converDbm(result.tagList.get(i).rssi);
                                    }
                                    callbackOnInventoryTag(result.tagList.get(i).epc, result.tagList.get(i).data,
                                            result.tagList.get(i).rssi);
                                }

                            }
                            if (isOfflineTrans()) {
                                answerOfflineDataTrans();
                            }
                        } else if (result.type.equals(EnumType.ToType.TO_CMD)) {
                            String res = result.res03;
                            log("res ====> " + res);
                            if (mDataListener != null) {
                                // Every TO_CMD reply, even an empty or "AK" one, reaches the data
                                // listener under id 19999 before any filtering.
                                mDataListener.result(19999, 0, res);
                            }
                            if (TextUtils.isEmpty(res)) {
                                LogUtils.d("ProtocolReaderManager", "return  res : " + res);
                            } else if (isTestFlag) {
                                LogUtils.d("ProtocolReaderManager", "isTestFlag >>>>>>>>> " + isTestFlag);
                                CacheData.add(0x00F4240, res);
                            } else {
                                // Replies carrying "?AK" or "!AK" are logged and never passed to
                                // dealCMD.
                                if (isInvalid(res)) {
                                    log("-- invalid --");
                                } else {
                                    LogUtils.d("ProtocolReaderManager", "dealCMD  : " + result);
                                    ToCMDType.dealCMD(result);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止盘点
     */
    public void StopReadCallBack() {
        // mHandler and map are used outside the try, so both must be set before this is called.
        // Only messages with what == 0 are removed.
        mHandler.removeMessages(0);
        inventorying = false;
        log(" StopReadCallBack() ");
        map.clear();

        try {
            if (mIRfidCallback != null) {
                mIRfidCallback.onInventoryTagEnd();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private void initContext() {
        // Once set, the context is never looked up again.
        if (mContext != null) {
            return;
        }
        Application _context = Applications.context();
        if (_context != null) {
            mContext = _context.getApplicationContext();
        } else {
            // A second lookup is tried before giving up. A null context is only logged.
            _context = Applications.context();
            if (_context != null) {
                mContext = _context.getApplicationContext();
            }
        }
        if (mContext == null) {
            Log.v(TAG, "return  context == null ");
        }
    }

    /**
     * 是否去重
     */
    public void isDuplicateData(boolean isEnable) {
        mIsDuplicate = isEnable;
        log("isDuplicateData() : " + mIsDuplicate);
    }

    private void clearData() {
        map.clear();
        mapDuplicate.clear();
    }

    private void callbackOnInventoryTag(String epc, String data, int rssi) {
        // Null data becomes "" so the de-duplication key and the callback never see null.
        if (data == null) {
            data = "";
        }
        try {
            // The rssi filter runs before de-duplication, so a weak read does not mark a tag as
            // already seen. With the default limit of 0, only negative raw values are dropped.
            if (rssi < mRssiLimit)
                return;
            // The key combines EPC and data, so the same EPC with different memory data is
            // reported again. mapDuplicate is only emptied by clearData, not by StopReadCallBack,
            // so it carries across inventories.
            if (mIsDuplicate) {
                String strDup = epc + data;
                if (mapDuplicate.containsKey(strDup)) {
                    return;
                } else
                    mapDuplicate.put(strDup, "");
            }
            // The beep plays only for tags that passed both filters.
            if (SoundTool.getInstance().getEnable()) {
                SoundTool.getInstance().playSound(1);
            }
            if (mIRfidCallback != null) {
                mIRfidCallback.onInventoryTag(epc, data, rssi);
            } else {
                log("mIRfidCallback == null ");
            }

            // Only in BATTERY_LIFE mode, each EPC is recorded once whatever its data.
            // StopReadCallBack clears this set.
            if (getCurrentInvMode() == InventorySceneMode.BATTERY_LIFE)
                if (!map.containsKey(epc)) {
                    map.put(epc, "");
                }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Null is treated as valid.
     */
    private boolean isInvalid(String string) {
        if (string != null
                && (string.contains("?AK") || string.contains("!AK")))
            return true;
        return false;
    }

    /**
     * Parses the text after the last occurrence of errType, skipping its two characters, so
     * "...ER12" gives 12. Callers check contains() first, so the marker is always present. Text
     * that is not a plain integer yields -1000.
     */
    private int getECode(String msg, String errType) {
        int ECode = -1000;
        String slStr = msg.substring(msg.lastIndexOf(errType) + 2);
        try {
            ECode = Integer.parseInt(slStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ECode;
    }
}
