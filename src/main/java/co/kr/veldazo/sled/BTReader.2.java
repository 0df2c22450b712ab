package co.kr.veldazo.sled;
import android.os.Handler;

/**
 * Most RF_ calls below run the same guards in the same order and return the code of the first one
 * that fails: Bluetooth off gives -15, not connected gives -5, checkCondition false gives -7, and
 * a blocked or still-processing command gives -4 (the two cases share a code). A hotswap state
 * gives -37. Only after that is the request sent through protocol, with the command set chosen by
 * module type 1 or 2. A call the module type does not support returns -36, and an unknown module
 * type returns -1. Argument checks, where present, come before the guards and return -3.
 */
public class BTReader extends AbstractReader implements IBluetoothManager {
    private static final String TAG = BTReader.class.getSimpleName();


    /**
     * Every module read and write goes through protocol, and its getModuleType() decides which
     * command family is used.
     */
    private BTProtocol protocol;
    private Handler handler;
    private static BTReader instance = null;
    private boolean initialized = false;

    @Override
    public int RF_SetRadioPowerState(int RFPower) {
        DebugLog.log(3, true, TAG, "RF_SetRadioPowerState");

        // The 5..30 range is checked before the connection state, so an out-of-range value gives
        // -3 even when Bluetooth is off.
        if (RFPower <= 30 && RFPower >= 5) {
            if (!this.BT_IsEnabled()) {
                return -15;
            } else if (!this.isBTConnected()) {
                return -5;
            } else if (!this.checkCondition()) {
                return -7;
            } else if (this.isCommandBlocked()) {
                return -4;
            } else if (this.isCommandProcessing()) {
                return -4;
            } else if (this.checkHotswapState()) {
                return -37;
            } else {
                // Each module type expects the power value in its own unit
                switch (this.protocol.getModuleType()) {
                    case 1:
                        // Type 1 scales by 10, so 30 is sent as "300".
                        return this.protocol.setParameter(31, Integer.toString(RFPower * 10), null, null, "0");
                    case 2:
                        // Type 2 scales by 100, so 30 is sent as "3000".
                        return this.protocol.setProperty(31, Integer.toString(RFPower * 100), null, null, "0");
                    default:
                        return -1;
                }
            }
        } else {
            DebugLog.log(0, true, TAG, "RadioPower range = SDConsts.RFPower.MIN_POWER ~ SDConsts.RFPower.MAX_POWER");
            return -3;
        }
    }

    @Override
    public int RF_GetLBTSValue() {
        DebugLog.log(3, true, TAG, "RF_GetLBTSValue");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.getConfig(68);
                case 2:
                    return this.protocol.getSetting(68);
                default:
                    return -1;
            }
        }
    }

    @Override
    public int RF_SetLBTValue(int LBTValue) {
        DebugLog.log(3, true, TAG, "RF_SetLBTValue");

        // Only 0, 1 and 3 are accepted. 2 and every other value return -3 before any connection
        // check.
        if (LBTValue == 0 || LBTValue == 1 || LBTValue == 3) {
            if (!this.BT_IsEnabled()) {
                return -15;
            } else if (!this.isBTConnected()) {
                return -5;
            } else if (!this.checkCondition()) {
                return -7;
            } else if (this.isCommandBlocked()) {
                return -4;
            } else if (this.isCommandProcessing()) {
                return -4;
            } else if (this.checkHotswapState()) {
                return -37;
            } else {
                switch (this.protocol.getModuleType()) {
                    case 1:
                        int retResult = this.checkLBTOnPossibility();
                        // LBT is written on module type 1 only when config 78 reads back exactly
                        // this value. Any other reading, an error included, returns -1 and writes
                        // nothing. The check runs for every accepted LBTValue, so a request to set
                        // 0 is refused the same way.
                        if (retResult != -2134966272) {
                            DebugLog.log(3, true, TAG, "it have to register LBT\'s OEM part!");
                            return -1;
                        } else {
                            DebugLog.log(3, true, TAG, "it can LBT-ON");
                            return this.protocol.setConfig(68, Integer.toString(LBTValue));
                        }
                    case 2:
                        return this.protocol.setSetting(68, Integer.toString(LBTValue));
                    default:
                        return -1;
                }
            }
        } else {
            DebugLog.log(0, true, TAG, "LBT value = 0 or 1 or 3 ");
            return -3;
        }
    }

    /**
     * Only module type 1 has this config. RF_SetLBTValue calls this method only from its type 1
     * branch, so the -1 default is not reached from there.
     */
    private int checkLBTOnPossibility() {
        DebugLog.log(3, true, TAG, "CheckLBTOnPossiblity");

        switch (this.protocol.getModuleType()) {
            case 1:
                return this.protocol.getConfig(78);
            default:
                return -1;
        }
    }

    @Override
    public int RF_GetDYNRFMode() {
        DebugLog.log(3, true, TAG, "RF_GetDYNRFMode");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.getParameter(69);
                case 2:
                    // Module type 2 has no dynamic RF settings, so every DYN getter and setter
                    // returns -36 for it.
                    return -36;
                default:
                    return -1;
            }
        }
    }

    @Override
    public int RF_SetDYNRFMode(int DYNMode) {
        DebugLog.log(3, true, TAG, "RF_SetDYNMode");

        // Only 0 and 1 are valid, and the check runs before the connection checks.
        if (DYNMode <= 1 && DYNMode >= 0) {
            if (!this.BT_IsEnabled()) {
                return -15;
            } else if (!this.isBTConnected()) {
                return -5;
            } else if (!this.checkCondition()) {
                return -7;
            } else if (this.isCommandBlocked()) {
                return -4;
            } else if (this.isCommandProcessing()) {
                return -4;
            } else if (this.checkHotswapState()) {
                return -37;
            } else {
                switch (this.protocol.getModuleType()) {
                    case 1:
                        return this.protocol.setParameter(69, Integer.toString(DYNMode), null, null, "0");
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } else {
            DebugLog.log(0, true, TAG, "DYN RFmode range = SDConsts.DYNMode.NO_DYNAMIC_MODE ~ SDConsts.DYNMode.INIT_DYNAMIC_MODE");
            return -3;
        }
    }

    @Override
    public int RF_GetDYNStartQ() {
        DebugLog.log(3, true, TAG, "RF_GetDYNStartQ");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.getParameter(70);
                case 2:
                    return -36;
                default:
                    return -1;
            }
        }
    }

    @Override
    public int RF_SetDYNStartQ(int DYNStartQ) {
        DebugLog.log(3, true, TAG, "RF_SetDYNStartQ");

        // DYNStartQ is passed to the module without a range check.
        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.setParameter(70, Integer.toString(DYNStartQ), null, null, "0");
                case 2:
                    return -36;
                default:
                    return -1;
            }
        }
    }

    @Override
    public int RF_GetDYNModeSquence() {
        DebugLog.log(3, true, TAG, "RF_GetDYNModeSquence");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.getParameter(71);
                case 2:
                    return -36;
                default:
                    return -1;
            }
        }
    }

    @Override
    public int RF_SetDYNModeSquence(int DYNStartSquence) {
        DebugLog.log(3, true, TAG, "RF_SetDYNModeSquence");

        // The sequence value is passed to the module without a range check.
        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.setParameter(71, Integer.toString(DYNStartSquence), null, null, "0");
                case 2:
                    return -36;
                default:
                    return -1;
            }
        }
    }

    @Override
    public int RF_GetDYNModeMinMaxMode() {
        DebugLog.log(3, true, TAG, "RF_GetDYNModeMinMaxMode");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.getParameter(72);
                case 2:
                    return -36;
                default:
                    return -1;
            }
        }
    }

    @Override
    public int RF_SetDYNModeMinMaxMode(int DYNMinMaxMode) {
        DebugLog.log(3, true, TAG, "RF_SetDYNModeMinMaxMode");

        // The min/max mode is passed to the module without a range check.
        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.setParameter(72, Integer.toString(DYNMinMaxMode), null, null, "0");
                case 2:
                    return -36;
                default:
                    return -1;
            }
        }
    }

    @Override
    public int RF_UpdateDYNProfile(String filepath) {
        DebugLog.log(3, true, TAG, "RF_UpdateDYNProfile");
        // A null path is rejected with -3 before any Bluetooth check. An empty path is passed on
        // as it is.
        if (filepath == null) {
            return -3;
        } else if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.updateDynProfile(filepath);
                case 2:
                    return -36;
                default:
                    return -1;
            }
        }
    }

    @Override
    public int RF_UpdateDYNProfile() {
        DebugLog.log(3, true, TAG, "RF_UpdateDYNProfile");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.updateDynProfile();
                case 2:
                    return -36;
                default:
                    return -1;
            }
        }
    }

    @Override
    public int RF_WriteOemReg(int val) {
        DebugLog.log(3, true, TAG, "RF_WriteOemReg");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    // On module type 1 only 0 and 1 select a register write. Other values return
                    // -36, not the -3 used for range errors elsewhere.
                    switch (val) {
                        case 0:
                            return this.protocol.writeOemRegisterZero();
                        case 1:
                            return this.protocol.writeOemRegisterOne();
                        default:
                            return -36;
                    }
                case 2:
                    return -36;
                default:
                    return -1;
            }
        }
    }

    @Override
    public int RF_GetRFMode() {
        DebugLog.log(3, true, TAG, "RF_GetRFMode");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            int retMode;
            switch (this.protocol.getModuleType()) {
                case 1:
                    retMode = this.protocol.getConfig(24);
                    // Raw code 4 is what RF_SetRFMode may write for mode 2, so it is reported as
                    // 2. Type 1 therefore never returns 4 from this getter.
                    if (retMode == 4) {
                        DebugLog.log(3, true, TAG, "RF_GetRFMode::change mode");
                        retMode = 2;
                    }
                    return retMode;
                case 2:
                    // Map the module's raw mode codes to SDConsts.RFMode values
                    switch (this.protocol.getSetting(24)) {
                        case 5:
                            return 1;
                        case 7:
                            return 2;
                        case 11:
                            return 3;
                        case 13:
                            return 0;
                        case 255:
                            return 4;
                        default:
                            // Unknown raw codes give -1, the same value returned for an unknown
                            // module type.
                            return -1;
                    }
                default:
                    return -1;
            }
        }
    }

    @Override
    public int RF_SetRFMode(int RFMode) {
        DebugLog.log(3, true, TAG, "RF_SetRFMode");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    if (RFMode <= 4 && RFMode >= 0) {
                        // The current mode is read first so that an unchanged mode is not written
                        // again. Raw 4 is folded to 2 here the same way RF_GetRFMode reports it,
                        // so asking for 2 while the module holds 4 returns 0 without a write. A
                        // negative error reading never equals 0..4, so the write then goes ahead.
                        int curRFMode = this.protocol.getConfig(24);
                        DebugLog.log(0, true, TAG, "### curRFMode = " + curRFMode);
                        if (curRFMode == 4) {
                            curRFMode = 2;
                        }

                        if (curRFMode == RFMode) {
                            return 0;
                        } else {
                            int regRFMode;
                            int retResult;
                            if (RFMode == 2) {
                                regRFMode = this.protocol.getConfig(79);
                                DebugLog.log(0, true, TAG, "regRFMode = " + regRFMode + " ,RFMode = " + RFMode);
                                // Asking for mode 2 on module type 1 writes raw code 4 instead,
                                // but only when config 79 reads back exactly this value. Any other
                                // reading, including a negative error, falls through and writes 2.
                                // Both getters report raw 4 as 2, so callers cannot tell which
                                // code was stored.
                                if (regRFMode == -2146041330) {
                                    retResult = 4;
                                    DebugLog.log(0, true, TAG, "chRFMode = " + retResult);
                                    return this.protocol.setConfig(24, Integer.toString(retResult));
                                }
                            }

                            retResult = RFMode;
                            return this.protocol.setConfig(24, Integer.toString(retResult));
                        }
                    } else {
                        DebugLog.log(0, true, TAG, "RFmode range = SDConsts.RFMode.DSB_ASK_1 ~ SDConsts.RFMode.PR_ASK_3");
                        return -3;
                    }
                case 2:
                    if (RFMode <= 4 && RFMode >= 0) {
                        // 5 is the fallback code. It serves RFMode 1 and also AUTO_SET (4) when
                        // the firmware version is below the threshold. On that firmware an
                        // AUTO_SET request writes code 5, which RF_GetRFMode then reports as mode
                        // 1.
                        int protocolRFMode = 5;
                        switch (RFMode) {
                            case 0:
                                protocolRFMode = 13;
                                break;
                            case 2:
                                protocolRFMode = 7;
                                break;
                            case 3:
                                protocolRFMode = 11;
                                break;
                            case 4:
                                String rfidVersion = Integer.toString(this.protocol.getProperty(22));
                                DebugLog.log(3, true, TAG, "RF mode is selected Autoset, RFID version = " + rfidVersion);
                                // Code 255 is sent only when the parsed version reaches this
                                // threshold; otherwise the fallback code 5 stays in place.
                                if (ByteUtils2.parseVersion(rfidVersion) >= 205230904) {
                                    protocolRFMode = 255;
                                } else {
                                    DebugLog.log(3, true, TAG, rfidVersion + " version is not supported");
                                }
                                break;
                            default:
                                break;
                        }

                        // Unlike type 1, type 2 does not read the current mode first, so the
                        // setting is always written.
                        return this.protocol.setSetting(24, Integer.toString(protocolRFMode));
                    } else {
                        DebugLog.log(0, true, TAG, "RFmode range = SDConsts.RFMode.DSB_ASK_1 ~ SDConsts.RFMode.AUTO_SET");
                        return -3;
                    }
                default:
                    return -1;
            }
        }
    }

    @Override
    public int RF_GetRFExpansionMode() {
        DebugLog.log(3, true, TAG, "RF_GetRFExpansionMode");
        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    // Expansion mode exists only on module type 2; type 1 returns -36.
                    return -36;
                case 2:
                    return this.protocol.getSetting(90);
                default:
                    return -1;
            }
        }
    }

    @Override
    public int RF_SetRFExpansionMode(int mode) {
        DebugLog.log(3, true, TAG, "RF_SetRFExpansionMode");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return -36;
                case 2:
                    // mode is sent to the module without a range check.
                    return this.protocol.setSetting(90, Integer.toString(mode));
                default:
                    return -1;
            }
        }
    }

    @Override
    public int RF_GetSingulationControl() {
        DebugLog.log(3, true, TAG, "RF_GetSingulationControl");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.getParameter(33);
                case 2:
                    return this.protocol.getProperty(33);
                default:
                    return -1;
            }
        }
    }

    @Override
    public int RF_GetMinSingulationControl() {
        DebugLog.log(3, true, TAG, "RF_GetMinSingulationControl");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.getParameter(26);
                case 2:
                    return this.protocol.getProperty(26);
                default:
                    return -1;
            }
        }
    }

    @Override
    public int RF_GetMaxSingulationControl() {
        DebugLog.log(3, true, TAG, "RF_GetMaxSingulationControl");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.getParameter(28);
                case 2:
                    return this.protocol.getProperty(28);
                default:
                    return -1;
            }
        }
    }

    @Override
    public int RF_SetSingulationControl(int RFSingulation, int minS, int maxS) {
        DebugLog.log(3, true, TAG, "RF_SetSingulationControl");

        // A maxS of 0 is treated as 15. The whole range is validated before any Bluetooth check,
        // so bad arguments give -3 even when disconnected. For example, (5, 0, 0) becomes min 0,
        // max 15 and passes, while (5, 6, 0) fails because 5 is below 6.
        if (maxS == 0)
            maxS = 15;
        if (RFSingulation < minS || RFSingulation > maxS || RFSingulation < 0 || RFSingulation > 15 || (minS > maxS) ||
                (minS > 15) || (minS < 0) || (maxS > 15) || (maxS < 0)) {
            DebugLog.log(0, true, TAG, "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
            return -3;
        }

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    if (maxS == 0)
                        maxS = 15;
                    if (RFSingulation < minS || RFSingulation > maxS || RFSingulation < 0 || RFSingulation > 15 ||
                            (minS > maxS) || (minS > 15) || (minS < 0) || (maxS > 15) || (maxS < 0)) {
                        DebugLog.log(0, true, TAG, "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
                        return -3;
                    } else {
                        return this.protocol.setParameter(33, Integer.toString(RFSingulation), Integer.toString(minS), Integer.toString(maxS), "0");
                    }
                case 2:
                    // Module type 2 rechecks only the singulation value. minS and maxS were
                    // already bounded at the top of the method and are sent as they are, with maxS
                    // after the 0-to-15 substitution.
                    if(RFSingulation<0 || RFSingulation > 15)
                    {
                        DebugLog.log(0,true, TAG,"RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
                        return -3;
                    }
                    else
                    {
                        return this.protocol.setProperty(33, Integer.toString(RFSingulation), Integer.toString(minS), Integer.toString(maxS), "0");
                    }
                default:
                    return -1;
            }
        }
    }

    @Override
    public int RF_GetTagFocus() {
        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            // Tag focus is read only on module type 2; type 1 returns -36.
            switch (this.protocol.getModuleType()) {
                case 1:
                    return -36;
                case 2:
                    return this.protocol.getSetting(91);
                default:
                    return -1;
            }
        }
    }


    @Override
    public int RF_ResetConfigToFactoryDefaults() {
        DebugLog.log(3, true, TAG, "RF_ResetConfigToFactoryDefaults");
        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    if (this.protocol.resetFactoryDefaults()) {
                        return 0;
                    }
                case 2:
                    if (this.protocol.resetFactoryConfig()) {
                        return 0;
                    }
                default:
                    return -1;
            }
        }
    }

    @Override
    public synchronized int RF_SetEnableAntennaPort(int antenna) {
        DebugLog.log(3, true, TAG, "RF_SetEnableAntennaPort = " + antenna);

        String hostSerialNumber = this.SD_GetHostSerialNumber();
        // Antenna selection is supported only when SD_GetType() is 1. Any other type returns -36
        // before any Bluetooth check.
        if (this.SD_GetType() == 1) {
            // With no host serial number the antenna range check is skipped, and the value goes to
            // the module unchecked.
            if (hostSerialNumber != null) {
                // FX50 hosts accept antennas 1 to 4 and X40 hosts accept 1 to 2. Any other host
                // returns -36.
                if (hostSerialNumber.contains("FX50")) {
                    if (antenna > 4 || antenna < 1) {
                        DebugLog.log(0, true, TAG, "RFID Antenna range = SDConsts.RFAntenna.ANTENNA_INTERNAL_1 ~ SDConsts.RFAntenna.ANTENNA_EXTERNAL_2");
                        return -3;
                    }
                } else {
                    if (!hostSerialNumber.contains("X40")) {
                        return -36;
                    }

                    if (antenna > 2 || antenna < 1) {
                        DebugLog.log(0, true, TAG, "RFID Antenna range = SDConsts.RFAntenna.ANTENNA_INTERNAL_1 ~ SDConsts.RFAntenna.ANTENNA_INTERNAL_2");
                        return -3;
                    }
                }
            }


            // Any exception from the guards or the protocol call is logged and turned into -1
            // instead of reaching the caller.
            try {
                if (!this.BT_IsEnabled()) {
                    return -15;
                } else if (!this.isBTConnected()) {
                    return -5;
                } else if (!this.checkCondition()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (this.checkHotswapState()) {
                    return -37;
                } else {
                    int retResult;
                    switch (this.protocol.getModuleType()) {
                        // Module type 1 has no antenna port setting, so it returns -36 even after
                        // the host checks pass.
                        case 1:
                            return -36;
                        case 2:
                            retResult = this.protocol.setProperty(87, Integer.toString(antenna), null, null, "0");
                            return retResult;
                        default:
                            break;
                    }

                    return -1;
                }
            } catch (Exception e) {
                DebugLog.log(0, true, TAG, "Exception ...");
                return -1;
            }
        } else {
            return -36;
        }
    }

    @Override
    public synchronized int RF_GetEnableAntennaPort() {
        DebugLog.log(3, true, TAG, "RF_GetEnableAntennaPort");

        // Unlike the setter, this getter makes no host or SD type check before reading the port.
        // Exceptions are turned into -1.
        try {
            if (!this.BT_IsEnabled()) {
                return -15;
            } else if (!this.isBTConnected()) {
                return -5;
            } else if (!this.checkCondition()) {
                return -7;
            } else if (this.isCommandBlocked()) {
                return -4;
            } else if (this.isCommandProcessing()) {
                return -4;
            } else if (this.checkHotswapState()) {
                return -37;
            } else {
                switch (this.protocol.getModuleType()) {
                    case 1:
                        return -36;
                    case 2:
                        return this.protocol.getProperty(88);
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            DebugLog.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

}
