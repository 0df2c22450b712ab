/*
 * Sets a UHF RFID reader's inventory parameters through a ReaderHelp handle and keeps the chosen
 * values in one shared instance. setInventoryMode stores the context, chip type, reader type and
 * firmware, then picks a scene preset that fills the session, profile, dwell, interval, power and
 * Q fields. initReaderParameter writes those fields to the reader and then sets the profile and
 * power on their own. A range setting follows, and on short-range modules also config item 32. The
 * two setInventoryIngChange methods adjust timing during a running inventory by comparing the tag
 * map size with the size seen on the previous call, and clearInventoryChangeConfig resets that
 * baseline.
 */
package com.obrovik.usdk.impl.config;

import android.content.Context;
import android.util.Log;

import com.rfid.transpacket.ReaderHelp;
import com.rfid.transpacket.ReaderParameter;
import com.obrovik.usdk.bean.enums.InventorySceneMode;
import com.obrovik.usdk.bean.enums.RfidProfile;
import com.obrovik.usdk.bean.enums.SESSION;
import com.obrovik.usdk.bean.enums.Target;
import com.obrovik.usdk.rfid.Reader;
import com.obrovik.usdk.util.DevType;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.SPKey;
import com.obrovik.usdk.util.SharedPreferencesUtils;
import com.obrovik.usdk.util.StateCons;
import com.obrovik.usdk.util.URssiUtils;

import java.util.concurrent.ConcurrentMap;

public class RRConfig {

    /**
     * lastNum is the tag count seen by the previous adaptive call. interval caches the last
     * interval sent, so the reader is rewritten only when the tier changes. It is separate from
     * the preset field Interval.
     */
    private long lastNum = 0;
    private int interval = -1;
    private static final String TAG = RRConfig.class.getSimpleName();
    private static RRConfig mRRConfig;

    /**
     * Creates the instance on the first call and returns it on every later call. All preset and
     * adaptive state lives in this one object.
     */
    public static RRConfig getInstance() {
        if (mRRConfig == null) {
            mRRConfig = new RRConfig();
        }
        return mRRConfig;
    }


    /**
     * Picks one of three timing tiers from the number of tags added since the last call. Example:
     * lastNum 10 and size 12 give sub 2, so interval 20 with TxoffTime 6. Size 10 gives sub 0, so
     * interval 60. Size 20 gives sub 10, so interval 0 with dwell 50 and scan 20. isStart always
     * forces the interval 0 tier.
     */
    public void setInventoryIngChangeConfig(ReaderHelp mReaderHelp,
                                            ConcurrentMap<String, String> mapInventory,
                                            boolean isStart) {
        int size = mapInventory.size();
        // If the map has shrunk since the last call, sub is negative. It then counts as below 1
        // and selects the interval 60 tier.
        long sub = size - lastNum;
        if (sub < 5 && !isStart) {
            if (sub >= 1) {
                if (interval != 20) {
                    interval = 20;
                    ReaderParameter m = mReaderHelp.GetInventoryPatameter();
                    m.Interval = interval;
                    m.TxoffTime = 6;
                    m.dwellTime = 3;
                    m.ScanTime = 5;
                    mReaderHelp.SetInventoryPatameter(m);
                    log("parameter   " + interval);
                }
            } else {
                if (interval != 60) {
                    interval = 60;
                    ReaderParameter m = mReaderHelp.GetInventoryPatameter();
                    m.Interval = interval;
                    m.TxoffTime = 0;
                    m.dwellTime = 3;
                    m.ScanTime = 5;
                    mReaderHelp.SetInventoryPatameter(m);
                    log("parameter   " + interval);
                }
            }
        } else {
            if (interval != 0) {
                interval = 0;
                ReaderParameter m = mReaderHelp.GetInventoryPatameter();
                m.Interval = interval;
                m.TxoffTime = 0;
                m.dwellTime = 50;
                m.ScanTime = 20;
                mReaderHelp.SetInventoryPatameter(m);
                log("parameter   " + interval);
            }
        }
        // The baseline moves on every call, even when no parameters were written, so each call
        // measures only the growth since the call before it.
        lastNum = size;
    }


    /**
     * Short variant with two tiers. Any new tag, or isStart, gives interval 0, dwell 4 and full
     * power. No new tag gives interval 15, dwell 3 and power 4 below the maximum.
     */
    public void setInventoryIngChangeConfigISShort(ReaderHelp mReaderHelp,
                                                   ConcurrentMap<String, String> mapInventory,
                                                   boolean isStart) {
        int size = mapInventory.size();
        long sub = size - lastNum;
        if (sub < 1 && !isStart) {
            if (interval != 6) {
                interval = 15;
                ReaderParameter m = mReaderHelp.GetInventoryPatameter();
                m.Interval = interval;
                m.dwellTime = 3;
                m.Power = getMaxPow() - 4;
                mReaderHelp.SetInventoryPatameter(m);
                log("inv   " + interval);
            }
        } else {
            if (interval != 0) {
                interval = 0;
                ReaderParameter m = mReaderHelp.GetInventoryPatameter();
                m.Interval = interval;
                m.dwellTime = 4;
                m.Power = getMaxPow();
                mReaderHelp.SetInventoryPatameter(m);
                log("inv   " + interval);
            }
        }
        lastNum = size;
    }

    /**
     * Only the tag baseline is reset. The cached interval stays, so a first call that lands in the
     * same tier as before still writes nothing.
     */
    public void clearInventoryChangeConfig() {
        lastNum = 0;
    }


    /**
     * Values of the most recent preset. A value of -1 means not chosen yet. For non-short modules,
     * setInventoryMode replaces a Power of -1 with the module maximum.
     */
    private int Session = -1;
    private int Profile = -1;
    private int dwellTime = -1;
    private int Interval = -1;
    private int Power = -1;
    private int Qvalue = 6;
    private int mTarget = 2;
    private int mEx10ChipType = -1;
    private int mReaderType = 0;
    /**
     * Config item 16 (range) is written only when the reported firmware is at least this value.
     */
    private final double mFirwLimit = 1.4;
    private double mFirmware = 0;
    private Context mContext;

    /**
     * Copies the cached preset into the reader's current parameter block and writes it back, then
     * sends profile and power as separate commands. Only the power result is returned, so a failed
     * profile write does not change the outcome.
     */
    private int initReaderParameter(ReaderHelp mReaderHelp) {
        ReaderParameter readerParameter = mReaderHelp.GetInventoryPatameter();
        readerParameter.Target = (byte) mTarget;
        readerParameter.Session = Session;
        readerParameter.Profile = Profile;
        readerParameter.dwellTime = dwellTime;
        readerParameter.Interval = Interval;
        readerParameter.Power = Power;
        readerParameter.QValue = Qvalue;
        mReaderHelp.SetInventoryPatameter(readerParameter);
        setProfile(mReaderHelp, Profile);
        int ret = setPower(mReaderHelp, Power);
        return ret;
    }


    private boolean isSupportRange() {
        return mFirmware >= mFirwLimit;
    }


    /**
     * A range of 100 also resets the stored RSSI preference to 0. The range is written through
     * Reader.RRlib, while mReaderHelp is only null-checked. A failure is only logged.
     */
    private void setDefRange100(ReaderHelp mReaderHelp, int range) {
        if (range == 100) {
            SharedPreferencesUtils.putInt(mContext, SPKey.RSSI, 0);// 范围控制
        }
        if (isSupportRange()) {
            if (mReaderHelp == null) return;
            // The range sits in the last byte of a four-byte payload, so values above 127 turn
            // negative when cast to byte.
            byte[] data = {0x00, 0x00, 0x00, (byte) range};
            int ret = Reader.RRlib.SetCfgParameter((byte) 1, (byte) 16, data, data.length);
            if (ret != 0) {
                Log.v("config", "range " + ret);
            }
        }
    }


    public int setInventoryMode(Context context,
                                ReaderHelp mReaderHelp,
                                InventorySceneMode sceneMode,
                                int ex10ChipType,
                                int readerType,
                                double firmware) {
        mContext = context;
        mEx10ChipType = ex10ChipType;
        mReaderType = readerType;
        mFirmware = firmware;
        // The fast-mode success flag is cleared before any preset runs.
        StateCons.shortDeviceSetFastModeSceneSuccess = false;
        if (!DevType.isShortModule(mReaderType)) {
            if (Power == -1) {
                Power = getMaxPow();
            }
        }
        // Every mode except custom uses range 100. Custom mode turns the stored RSSI into a range
        // through URssiUtils.
        int range = 100;
        int iRet = -1;
        if (sceneMode == InventorySceneMode.BATTERY_LIFE) {
            iRet = modeBatteryLife(mReaderHelp);
        } else if (sceneMode == InventorySceneMode.FASTEST_READ) {
            iRet = modeFastestMode(mReaderHelp);
        } else if (sceneMode == InventorySceneMode.REPEAT_READ) {
            iRet = modeMaxRange(mReaderHelp);
        } else if (sceneMode == InventorySceneMode.BALANCED_PERFORMANCE) {
            iRet = modeBalancedPerformance(mReaderHelp);
        } else if (sceneMode == InventorySceneMode.CUSTOM_MODE) {
            iRet = modeCustom(mReaderHelp);
            int rssi = SharedPreferencesUtils.getInt(mContext, SPKey.RSSI, 0);
            range = URssiUtils.converRssiToRange(rssi);
        }
        setDefRange100(mReaderHelp, range);

        // A null sceneMode matches no branch and throws NullPointerException here.
        Log.d(TAG, "mode  " + sceneMode.getValue() + "    iRet  :  " + iRet);

        if (DevType.isShortModule(readerType)) {
            // config item 32 on short-range modules, set to enabled
            boolean eanble = true;
            byte[] data = {eanble ? (byte) 1 : 0};
            // The result of the config item 32 write is only logged and never changes iRet.
            int cfg = mReaderHelp.SetCfgParameter((byte) 1, (byte) 32, data, data.length);
            if (cfg != 0) {
                Log.i("dl", "cfg : " + cfg);
            }
        }
        // The scene is saved only when the preset's power write returned 0. An unmatched scene
        // leaves iRet at -1, so nothing is stored.
        if (iRet == 0) {
            SharedPreferencesUtils.putInt(mContext, SPKey.INVENTORY_SCENE_MODE, sceneMode.getValue());
        }
        return iRet;
    }


    /**
     * Each preset returns 0xFF if any step throws. The reader call results pass through unchanged.
     */
    private int modeBatteryLife(ReaderHelp mReaderHelp) {
        try {
            mTarget = (byte) Target.TARGET_AB;
            if (DevType.isShortModule(mReaderType)) {
                Session = SESSION.S0;
                Profile = RfidProfile.PROFILE_3.value();
                dwellTime = 2;
                Interval = 60;
                // Short modules use a fixed power of 0x18 here rather than the module maximum.
                Power = 0x18;
                Qvalue = 4;
            } else {
                Session = SESSION.S1;
                Profile = RfidProfile.PROFILE_7.value();
                dwellTime = 50;
                Interval = 0;
                Power = getMaxPow();
                Qvalue = 6;
            }
            int iRet = initReaderParameter(mReaderHelp);
            return iRet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0xFF;
    }

    /**
     * 最快模式
     */
    private int modeFastestMode(ReaderHelp mReaderHelp) {
        // Same shape as battery life, but with dwell 3 and interval 30 on short modules. On other
        // modules the session depends on the reader's current inventory type.
        try {

            mTarget = (byte) (Target.TARGET_AB);
            if (DevType.isShortModule(mReaderType)) {
                Session = SESSION.S0;
                Profile = RfidProfile.PROFILE_3.value();
                dwellTime = 3;
                Interval = 30;
                Power = getMaxPow();
                Qvalue = 4;
            } else {
                // The parameter block is read first only to check IvtType: 1 selects S1, and any
                // other value selects 0xFD.
                ReaderParameter readerParameter = mReaderHelp.GetInventoryPatameter();
                if (readerParameter.IvtType == 1) {
                    Session = SESSION.S1;
                } else {
                    Session = 0xFD;//自定义FD
                }
                Profile = RfidProfile.PROFILE_7.value();
                dwellTime = 50;
                Interval = 0;
                Power = getMaxPow();
                Qvalue = 6;
            }
            int iRet = initReaderParameter(mReaderHelp);
            return iRet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0xFF;
    }

    /**
     * 最大范围
     */
    private int modeMaxRange(ReaderHelp mReaderHelp) {
        // On non-short modules the profile depends on chip type: 3 gives profile 12, 5 gives
        // profile 1, and any other type gives profile 11. Exceptions here are swallowed without a
        // stack trace.
        try {
            mTarget = Target.TARGET_AB;
            if (DevType.isShortModule(mReaderType)) {
                Session = SESSION.S0;
                Profile = RfidProfile.PROFILE_5.value();
                dwellTime = 3;
                Interval = 45;
                // Short modules take the raw module maximum, skipping the cap applied in
                // getMaxPow.
                Power = DevType.getModuleMaxPower(mReaderType);
                Qvalue = 4;
            } else {
                Session = SESSION.S0;
                if (mEx10ChipType == 3) {
                    Profile = RfidProfile.PROFILE_12.value();
                } else if (mEx10ChipType == 5) {
                    Profile = RfidProfile.PROFILE_1.value();
                } else {
                    Profile = RfidProfile.PROFILE_11.value();
                }
                dwellTime = 50;
                Interval = 0;
                Power = (getMaxPow());
                Qvalue = 6;
            }
            int iRet = initReaderParameter(mReaderHelp);
            return iRet;
        } catch (Exception e) {
        }
        return 0xFF;
    }

    /**
     * 平衡模式
     */
    private int modeBalancedPerformance(ReaderHelp mReaderHelp) {
        // Non-short modules use a short dwell of 2 and interval 30, unlike the dwell 50 and
        // interval 0 of the other long-range presets.
        try {
            mTarget = (Target.TARGET_AB);
            if (DevType.isShortModule(mReaderType)) {
                Session = SESSION.S0;
                Profile = RfidProfile.PROFILE_3.value();
                dwellTime = 3;
                Interval = 45;
                Power = 0x18;
                Qvalue = 4;
            } else {
                ReaderParameter readerParameter = mReaderHelp.GetInventoryPatameter();
                if (readerParameter.IvtType == 1) {
                    Session = SESSION.S1;
                } else {
                    Session = 0xFD;//自定义FD
                }
                Profile = RfidProfile.PROFILE_7.value();
                dwellTime = 2;
                Interval = 30;
                Power = getMaxPow();
                Qvalue = 6;
            }
            int iRet = initReaderParameter(mReaderHelp);
            return iRet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0xFF;
    }

    /**
     * 自定义模式
     */
    private int modeCustom(ReaderHelp mReaderHelp) {
        // Reads target, session, profile, power and Q from preferences, with defaults per module
        // type. Dwell and interval stay fixed. setPower saves every successful power, so custom
        // mode picks up the last power written by any mode.
        try {
            mTarget = (byte) SharedPreferencesUtils.getInt(mContext, SPKey.TARGET, Target.TARGET_AB);
            if (DevType.isShortModule(mReaderType)) {
                Session = SharedPreferencesUtils.getInt(mContext, SPKey.SESSION, SESSION.S0);
                Profile = SharedPreferencesUtils.getInt(mContext, SPKey.Profile, RfidProfile.PROFILE_3.value());
                dwellTime = 3;
                Interval = 45;
                Power = SharedPreferencesUtils.getInt(mContext, SPKey.POWER, 0x18);
                Qvalue = SharedPreferencesUtils.getInt(mContext, SPKey.QValue, 4);
            } else {
                Session = SharedPreferencesUtils.getInt(mContext, SPKey.SESSION, SESSION.S1);
                Profile = SharedPreferencesUtils.getInt(mContext, SPKey.Profile, RfidProfile.PROFILE_7.value());
                dwellTime = 50;
                Interval = 0;
                Power = SharedPreferencesUtils.getInt(mContext, SPKey.POWER, getMaxPow());
                Qvalue = SharedPreferencesUtils.getInt(mContext, SPKey.QValue, 6);
            }
            int iRet = initReaderParameter(mReaderHelp);
            return iRet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0xFF;
    }


    /**
     * A module maximum of 33 is lowered to 30 when isPDASystemEN is true. Any other maximum is
     * returned as is.
     */
    private int getMaxPow() {
        int maxPow = DevType.getModuleMaxPower(mReaderType);
        if (maxPow == 33 && DevType.isPDASystemEN()) {
            maxPow = 30;
        }
        return maxPow;
    }

    /**
     * Chip types 3, 5 and 7 with firmware 2.0 or later use the extended profile call. All other
     * cases send the profile cast to a byte. A null helper returns -1 without any call.
     */
    private int setProfile(ReaderHelp mReaderHelp, int param) {
        int iRet = -1;
        if (mReaderHelp != null) {
            if ((mEx10ChipType == 3 || mEx10ChipType == 5 || mEx10ChipType == 7) && mFirmware >= 2.0) {
                iRet = mReaderHelp.SetExtProfile((byte) 1, param);
                log("SetExtProfile  " + iRet);
            } else {
                iRet = mReaderHelp.SetProfile((byte) param);
                log("SetProfile  " + iRet);
            }
        }
        log("Pf  iRet : " + iRet);
        return iRet;
    }

    /**
     * On failure, tries once more 3 steps lower. Example: 33 fails and 30 is tried. The requested
     * power is stored, not the lower retry value.
     */
    private int setPower(ReaderHelp mReaderHelp, int power) {
        int iRet = setPowerCheck(mReaderHelp, power);
        if (iRet != 0) {
            iRet = setPowerCheck(mReaderHelp, power - 3);
        }
        if (iRet == 0) {
            SharedPreferencesUtils.putInt(mContext, SPKey.POWER, power);
        }
        log("Pw  iRet : " + iRet);
        return iRet;
    }

    private int setPowerCheck(ReaderHelp mReaderHelp, int power) {
        // The power goes in the low bits with bit 7 forced on. No range check is made before
        // sending.
        int iRet = mReaderHelp.SetRfPower((byte) (0x80 | power));
        return iRet;
    }


    private void log(String msg) {
        LogUtils.v(TAG, msg);
    }


}
