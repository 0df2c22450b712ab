/*
 * Applies RFID inventory settings to the reader through the ProtocolReaderManager singleton, from
 * one instance created on the first getInstance call. setInventoryMode picks one of four fixed
 * parameter sets or a set read from stored preferences by scene mode, sends it with
 * setInventoryParameter, and stores the mode in SharedPreferences when the reader returns 0.
 * setInventoryIngChangeConfig is called repeatedly during an inventory: it compares the tag count
 * with the count from the previous call, kept in static lastNum, and switches between three timing
 * tiers, remembered in static interval. clearInventoryChangeConfig resets the count between
 * inventories.
 */
package com.obrovik.usdk.impl.config;

import android.content.Context;
import android.util.Log;

import com.obrovik.usdk.bean.RfidParameter;
import com.obrovik.usdk.bean.enums.InventorySceneMode;
import com.obrovik.usdk.bean.enums.RfidProfile;
import com.obrovik.usdk.bean.enums.SESSION;
import com.obrovik.usdk.bean.enums.Target;
import com.obrovik.usdk.io.rfid.ProtocolReaderManager;
import com.obrovik.usdk.parameters.DefParameterProt;
import com.obrovik.usdk.util.DevType;
import com.obrovik.usdk.util.SPKey;
import com.obrovik.usdk.util.SharedPreferencesUtils;

import java.util.concurrent.ConcurrentMap;

/**
 * 协议
 */
public class ProtocolConfig {
    private static ProtocolConfig mProtocolConfig;
    /**
     * Tag count seen on the previous setInventoryIngChangeConfig call; static, so every caller
     * shares it.
     */
    private static long lastNum = 0L;
    /**
     * Interval of the tier last sent to the reader; it is 0 at class load, which is also the fast
     * tier's value.
     */
    private static int interval = 0;


    public static ProtocolConfig getInstance() {
        if (mProtocolConfig == null)
            mProtocolConfig = new ProtocolConfig();
        return mProtocolConfig;
    }

    /**
     * 根据盘点数据的增长量调整盘点参数
     *
     * @param map     当前盘点到的数据
     * @param isStart 是否刚开始盘点
     */
    public void setInventoryIngChangeConfig(ConcurrentMap<String, String> map, boolean isStart) {
        int size = map.size();
        // Growth since the last call; it is negative if the map shrank, which lands in the slowest
        // tier.
        long cc = size - lastNum;

        // Tiers: on start, or with growth of 5 or more, interval 0, dwell 50, scan 20, txoff 0;
        // growth of 1 to 4 gives interval 20, txoff 6, dwell 3, scan 5; no growth gives interval
        // 60, txoff 0, dwell 3, scan 5. e.g. lastNum 10 and size 13 give growth 3 and the 20 tier,
        // and the same size again gives growth 0 and the 60 tier.
        if (cc < 5 && !isStart) {
            if (cc < 5 && cc >= 1) {
                // Parameters are sent only when the tier changes, so repeated calls in the same
                // tier leave the reader alone.
                if (interval != 20) {
                    interval = 20;

                    RfidParameter readerParameter = new RfidParameter();
                    readerParameter.Interval = interval;
                    readerParameter.TxoffTime = 6;
                    readerParameter.dwellTime = 3;
                    readerParameter.ScanTime = 5;
                    // The RfidParameter only carries the values; they are passed in the order
                    // interval, dwell time, scan time, txoff time.
                    ProtocolReaderManager.getInstance().setInventoryParameterChnage(readerParameter.Interval, readerParameter.dwellTime, readerParameter.ScanTime, readerParameter.TxoffTime);
                    log("EnergyMode   parameter   " + interval);
                }
            } else {
                if (interval != 60) {
                    interval = 60;

                    RfidParameter readerParameter = new RfidParameter();
                    readerParameter.Interval = interval;
                    readerParameter.TxoffTime = 0;
                    readerParameter.dwellTime = 3;
                    readerParameter.ScanTime = 5;
                    ProtocolReaderManager.getInstance().setInventoryParameterChnage(readerParameter.Interval, readerParameter.dwellTime, readerParameter.ScanTime, readerParameter.TxoffTime);
                    log("EnergyMode  parameter   " + interval);
                }

            }
        } else {
            if (interval != 0) {
                interval = 0;

                RfidParameter readerParameter = new RfidParameter();
                readerParameter.Interval = interval;
                readerParameter.TxoffTime = 0;
                readerParameter.dwellTime = 50;
                readerParameter.ScanTime = 20;
                ProtocolReaderManager.getInstance().setInventoryParameterChnage(readerParameter.Interval, readerParameter.dwellTime, readerParameter.ScanTime, readerParameter.TxoffTime);
                log("EnergyMode  parameter   " + interval);
            }
        }
        // Updated on every call, whether or not anything was sent, so growth is always measured
        // against the immediately preceding call.
        lastNum = size;
    }

    // 清理数据
    public void clearInventoryChangeConfig() {
        // Only the count is reset; interval keeps its last tier, so if the next call falls in that
        // same tier nothing is resent.
        lastNum = 0L;
    }


    public int setInventoryMode(Context mContext, boolean isSet, InventorySceneMode mode, int ex10ChipType, int readerType) {
        // Stays -1 when no branch matches; mode must not be null, because its value is read for
        // the log below.
        int isSetMode = -1;
        if (mode == InventorySceneMode.BATTERY_LIFE) { // 节能模式
            isSetMode = modeBatteryLife(mContext, isSet, ex10ChipType, readerType);
        } else if (mode == InventorySceneMode.FASTEST_READ) { // 最快阅读速度
            isSetMode = modeFastestMode(mContext, isSet, ex10ChipType, readerType);
        } else if (mode == InventorySceneMode.REPEAT_READ) { // 最大可读范围
            isSetMode = modeMaxRange(mContext, isSet, ex10ChipType, readerType);
        } else if (mode == InventorySceneMode.BALANCED_PERFORMANCE) { // 平衡性能
            isSetMode = modeBalancedPerformance(mContext, isSet, ex10ChipType, readerType);
        } else if (mode == InventorySceneMode.CUSTOM_MODE) { // 自定义
            isSetMode = modeCustom(mContext, isSet, ex10ChipType, readerType);
        }
        // The mode is stored only when the reader call returned 0, so a failed switch leaves the
        // stored mode unchanged.
        if (isSetMode == 0) {
            boolean saved = SharedPreferencesUtils.putInt(mContext, SPKey.GRIP_INVENTORY_SCENE_MODE, mode.getValue());
            Log.e("TAG", "getCurrentInvMode  : putInt  " + saved);
        }
        log(mode.getValue() + "    isSetMode  :  " + isSetMode);
        return isSetMode;
    }

    // Battery saving mode
    private int modeBatteryLife(Context mContext, boolean isSet, int ex10ChipType, int readerType) {
        int iRet = -1;
        try {
            RfidParameter readerParameter = new RfidParameter();
            // Sets only target, range and power; the other fields keep whatever a new
            // RfidParameter starts with. Power is 30 when DevType.isPhoneSystemEN returns true and
            // 33 otherwise, the same rule the other fixed modes use.
            readerParameter.Target = Target.TARGET_AB;
            readerParameter.Range = 100;
            readerParameter.Power = DevType.isPhoneSystemEN(mContext) ? 30 : 33;
            iRet = ProtocolReaderManager.getInstance().setInventoryParameter(readerParameter);

        } catch (Exception e) {
            // An exception leaves iRet at -1, which setInventoryMode treats as not set.
            e.printStackTrace();
        }
        return iRet;
    }

    // Fastest reading speed
    private static int modeFastestMode(Context mContext, boolean isSet, int ex10ChipType, int readerType) {
        int iRet = -1;
        try {
            RfidParameter readerParameter = new RfidParameter();
            readerParameter.Target = (byte) Target.TARGET_AB;
            readerParameter.Range = 100;
            // Session is S1 only when the stored GRIP_IvtType is 1; any other stored value selects
            // 0xFD.
            int IvtType = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_IvtType, DefParameterProt.IvtType_Def);
            if (IvtType == 1) {
                readerParameter.Session = SESSION.S1;
            } else {
                readerParameter.Session = 0xFD;
            }
            readerParameter.Profile = RfidProfile.PROFILE_7.value();
            readerParameter.dwellTime = 50;
            readerParameter.Interval = 0;
            readerParameter.Power = DevType.isPhoneSystemEN(mContext) ? 30 : 33;
            iRet = ProtocolReaderManager.getInstance().setInventoryParameter(readerParameter);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return iRet;
    }

    // Maximum readable range
    private int modeMaxRange(Context mContext, boolean isSet, int ex10ChipType, int readerType) {
        int iRet = -1;
        try {
            RfidParameter readerParameter = new RfidParameter();
            readerParameter.Target = (byte) Target.TARGET_AB;
            readerParameter.Range = 100;
            // Fixed session S0 and profile 11, instead of the stored inventory type and profile 7
            // that the fastest and balanced modes use.
            readerParameter.Session = SESSION.S0;
            readerParameter.Profile = RfidProfile.PROFILE_11.value();
            readerParameter.dwellTime = 50;
            readerParameter.Interval = 0;
            readerParameter.Power = DevType.isPhoneSystemEN(mContext) ? 30 : 33;
            iRet = ProtocolReaderManager.getInstance().setInventoryParameter(readerParameter);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return iRet;
    }

    // Balanced performance
    private int modeBalancedPerformance(Context mContext, boolean isSet, int ex10ChipType, int readerType) {
        int iRet = -1;
        try {
            RfidParameter readerParameter = new RfidParameter();
            readerParameter.Target = (byte) Target.TARGET_AB;
            readerParameter.Range = 100;
            int IvtType = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_IvtType, DefParameterProt.IvtType_Def);
            if (IvtType == 1) {
                readerParameter.Session = SESSION.S1;
            } else {
                readerParameter.Session = 0xFD;
            }
            // Same values as the fastest mode: profile 7, dwell 50, interval 0.
            readerParameter.Profile = RfidProfile.PROFILE_7.value();
            readerParameter.dwellTime = 50;
            readerParameter.Interval = 0;
            readerParameter.Power = DevType.isPhoneSystemEN(mContext) ? 30 : 33;
            iRet = ProtocolReaderManager.getInstance().setInventoryParameter(readerParameter);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return iRet;
    }

    // Custom mode
    private int modeCustom(Context mContext, boolean isSet, int ex10ChipType, int readerType) {
        int iRet = -1;

        try {
            RfidParameter readerParameter = new RfidParameter();
            // Target, profile, power, Q value and range come from stored preferences, each with
            // its own default when unset; dwell and interval are fixed as in the other modes.
            readerParameter.Target = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_TARGET, DefParameterProt.Target_Def);
            readerParameter.Profile = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_Profile, RfidProfile.PROFILE_7.value());

            readerParameter.dwellTime = 50;
            readerParameter.Interval = 0;
            readerParameter.Power = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_POWER, DefParameterProt.Power_Def);
            readerParameter.QValue = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_QValue, DefParameterProt.QValue_Def);
            readerParameter.Range = SharedPreferencesUtils.getInt(mContext, SPKey.GRIP_RSSI, DefParameterProt.QValue_Def);
            iRet = ProtocolReaderManager.getInstance().setInventoryParameter(readerParameter);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return iRet;
    }


    private void log(String message) {
        Log.d("config", message);
    }


}
