package co.kr.veldazo.sled;
import android.content.Context;
import android.os.Handler;
import com.bluebird.logger.LoggerManager;

/**
 * Bluetooth reader front end. Each public call runs a fixed chain of guards and returns the code
 * of the first one that fails, so callers see only the earliest failure. It then dispatches on the
 * protocol version: 1 goes to the processSB/processSD commands and 2 to their E710 variants. Any
 * other version yields -1, or null for the String calls.
 */
public class BTReader extends AbstractReader implements IBluetoothManager {
    private static final String TAG = BTReader.class.getSimpleName();
    private static BTReader instance = null;
    private ParamStore helper;
    private Context context;
    private Handler handler;
    private BTProtocol protocol;
    private ReaderManager readerManager;
    private boolean initialized = false;

    /**
     * Returns the trigger mode read from the device, or a negative code. Unlike the SB_Enable
     * calls, protocol version 1 has no isVersionAtLeast gate here.
     */
    @Override
    public int SB_GetBarcodeTriggerMode() {
        DebugLog.log(3, true, TAG, "SB_GetBarcodeTriggerMode");
        // Most calls below share this guard order: BT_IsEnabled -15, isBTConnected -5,
        // checkCondition -7, blocked or processing -4, hotswap -37. Keep the order so the same
        // state yields the same code everywhere.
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
            int ret;
            switch(this.protocol.getProtocolVersion()) {
            case 1:
                ret = this.processSDCmd((byte) -73);
                // A raw 255 from the device is reported as -36, the same code a version 1 device
                // gets when it fails the version gate.
                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            case 2:
                ret = this.processSDCmdE710((byte) -73);
                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            default:
                return -1;
            }
        }
    }

    @Override
    public int SB_EnableBarcodeScanner(boolean isEnable) {
        DebugLog.log(3, true, TAG, "SB_EnableBarcodeScanner " + isEnable);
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
            int ret;
            switch(this.protocol.getProtocolVersion()) {
            case 1:
                // Version 1 devices must pass isVersionAtLeast(20161104) before any command is
                // sent, or the call returns -36. Version 2 goes straight to the command.
                if (!this.isVersionAtLeast(20161104)) {
                    return -36;
                }

                // Enable and disable are a pair of adjacent command codes (-23 enables, -22
                // disables), so swapping them inverts the effect.
                if (isEnable) {
                    ret = this.processSBCmd((byte) -23);
                } else {
                    ret = this.processSBCmd((byte) -22);
                }

                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            case 2:
                if (isEnable) {
                    ret = this.processSBCmdE710((byte) -23);
                } else {
                    ret = this.processSBCmdE710((byte) -22);
                }

                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            default:
                return -1;
            }
        }
    }

    @Override
    public int SB_EnableAim(boolean isEnable) {
        DebugLog.log(3, true, TAG, "SB_EnableAim " + isEnable);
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
            int ret;
            switch(this.protocol.getProtocolVersion()) {
            case 1:
                if (!this.isVersionAtLeast(20161104)) {
                    return -36;
                }

                if (isEnable) {
                    ret = this.processSBCmd((byte) -59);
                } else {
                    ret = this.processSBCmd((byte) -60);
                }

                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            case 2:
                if (isEnable) {
                    ret = this.processSBCmdE710((byte) -59);
                } else {
                    ret = this.processSBCmdE710((byte) -60);
                }

                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            default:
                return -1;
            }
        }
    }

    @Override
    public int SB_EnableIllumination(boolean isEnable) {
        DebugLog.log(3, true, TAG, "SB_EnableIllumination " + isEnable);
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
            int ret;
            switch(this.protocol.getProtocolVersion()) {
            case 1:
                if (!this.isVersionAtLeast(20161104)) {
                    return -36;
                }

                if (isEnable) {
                    // This overload sends the command with a null array, which the data-taking
                    // overload also accepts.
                    ret = this.processSBCmdWithArray((byte) -63, (byte[]) null);
                } else {
                    ret = this.processSBCmdWithArray((byte) -64, (byte[]) null);
                }

                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            case 2:
                if (isEnable) {
                    ret = this.processSBCmdE710WithArray((byte) -63, null);
                } else {
                    ret = this.processSBCmdE710WithArray((byte) -64, null);
                }

                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            default:
                return -1;
            }
        }
    }

    @Override
    public int SB_EnableIllumination(boolean isEnable, byte[] illuminationData) {
        DebugLog.log(3, true, TAG, "SB_EnableIllumination " + isEnable);
        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (illuminationData != null && (illuminationData.length < 0 || illuminationData.length > 251)) {
            DebugLog.log(0, true, TAG, "imageData length range = 0 ~ SB_ILLUMINATION_DATA_MAX_SIZE");
            return -3;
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
            int ret;
            switch(this.protocol.getProtocolVersion()) {
            case 1:
                if (!this.isVersionAtLeast(20161104)) {
                    return -36;
                } else {
                    if (isEnable) {
                        ret = this.processSBCmdWithArray((byte) -63, illuminationData);
                    } else {
                        ret = this.processSBCmdWithArray((byte) -64, illuminationData);
                    }

                    if (ret == 255) {
                        ret = -36;
                    }

                    return ret;
                }
            case 2:
                if (isEnable) {
                    ret = this.processSBCmdE710WithArray((byte) -63, illuminationData);
                } else {
                    ret = this.processSBCmdE710WithArray((byte) -64, illuminationData);
                }

                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            default:
                return -1;
            }
        }
    }

    /**
     * Results, including error codes, come back as decimal strings, e.g. "-5" when not connected.
     * An unknown protocol version returns null rather than "-1".
     */
    @Override
    public String SB_GetRevision() {
        DebugLog.log(3, true, TAG, "SB_GetRevision");
        if (!this.BT_IsEnabled()) {
            return Integer.toString(-15);
        } else if (!this.isBTConnected()) {
            return Integer.toString(-5);
        } else if (!this.checkCondition()) {
            return Integer.toString(-7);
        } else if (this.isCommandBlocked()) {
            return Integer.toString(-4);
        } else if (this.isCommandProcessing()) {
            return Integer.toString(-4);
        } else if (this.checkHotswapState()) {
            return Integer.toString(-37);
        } else {
            String result;
            switch(this.protocol.getProtocolVersion()) {
            case 1:
                if (!this.isVersionAtLeast(20161104)) {
                    return Integer.toString(-36);
                }

                result = this.processSBCmdString((byte) -93);
                // Compared as text because the device answer is a String, so "255" becomes "-36".
                if (Integer.toString(255).equals(result)) {
                    result = Integer.toString(-36);
                }
                break;
            case 2:
                result = this.processSBCmdStringRaw((byte) -93);
                if (Integer.toString(255).equals(result)) {
                    result = Integer.toString(-36);
                }
                break;
            default:
                return null;
            }

            return result;
        }
    }

    /**
     * Forwards unchanged to SB_StartScan.
     */
    @Deprecated
    public int SD_StartScanSLEDBarcode(boolean isEnableTrigger) {
        DebugLog.log(1, true, TAG,"This api is deprecated, use SB_StartScan");
        return this.SB_StartScan(isEnableTrigger);
    }

    @Override
    public boolean SD_StartLogTrace() {
        DebugLog.log(3, true, TAG,"SD_StartLogger");
        // NoClassDefFoundError and NoSuchMethodError are Errors, not Exceptions, so they are
        // caught separately. If LoggerManager or its method is not present at runtime, the call
        // returns false instead of propagating.
        try{
            LoggerManager loggerManager = (LoggerManager) this.context.getSystemService("bblogger_service");
            if (loggerManager == null) {
                DebugLog.log(3, true, TAG,"LoggerManager is NULL!");
                return false;
            }
            int[] types = new int[]{1};
            loggerManager.startLogger(types);
            return true;
        }catch(NoClassDefFoundError err) {
            DebugLog.log(0, true, TAG,"Can't find NoClassDefFoundError");
            err.printStackTrace();
            return false;
        }catch(NoSuchMethodError err) {
            DebugLog.log(0, true, TAG,"Can't find NoSuchMethodError");
            err.printStackTrace();
            return false;
        }catch(NullPointerException err) {
            DebugLog.log(0, true, TAG,"Can't find NullPointerException");
            err.printStackTrace();
            return false;
        }catch(Exception err) {
            err.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean SD_StopLogTrace() {
        DebugLog.log(3, true, TAG,"SD_StoptLogger");
        try{
            LoggerManager loggerManager = (LoggerManager) this.context.getSystemService("bblogger_service");
            if (loggerManager == null) {
                DebugLog.log(3, true, TAG,"LoggerManager is NULL!");
                return false;
            }
            loggerManager.stopLogger();
            return true;
        }catch(NoClassDefFoundError err) {
            DebugLog.log(0, true, TAG,"Can't find NoClassDefFoundError");
            err.printStackTrace();
            return false;
        }catch(NoSuchMethodError err) {
            DebugLog.log(0, true, TAG,"Can't find NoSuchMethodError");
            err.printStackTrace();
            return false;
        }catch(NullPointerException err) {
            DebugLog.log(0, true, TAG,"Can't find NullPointerException");
            err.printStackTrace();
            return false;
        }catch(Exception err) {
            err.printStackTrace();
            return false;
        }
    }

    @Override
    public int SB_StartScan(boolean isEnableTrigger) {
        DebugLog.log(3, true, TAG, "SB_StartScan " + isEnableTrigger);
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
            int ret;
            switch(this.protocol.getProtocolVersion()) {
            case 1:
                if (!this.isVersionAtLeast(20161104)) {
                    return -36;
                }

                // If the trigger mode is not 1 and the mode key is enabled, scanning is refused
                // with -6; BC_SetTriggerState uses the same rule. On version 1 this runs only
                // after the version gate.
                if (this.SD_GetTriggerMode() != 1 && this.SD_GetModeKeyEnableState() == 1) {
                    return -6;
                }

                if (isEnableTrigger) {
                    ret = this.processSBCmd((byte) -28);
                } else {
                    ret = this.processSBCmd((byte) -27);
                }

                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            case 2:
                if (this.SD_GetTriggerMode() != 1 && this.SD_GetModeKeyEnableState() == 1) {
                    return -6;
                }

                if (isEnableTrigger) {
                    ret = this.processSBCmdE710((byte) -28);
                } else {
                    ret = this.processSBCmdE710((byte) -27);
                }

                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            default:
                return -1;
            }
        }
    }

    @Override
    public int SB_GetParamValue(int typeCode) {
        DebugLog.log(3, true, TAG, "SB_GetParamValue");
        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.helper.isSupportedParam(typeCode)) {
            DebugLog.log(0, true, TAG, "Value of SBParam argument is not available");
            return -3;
        } else {
            // A null here means the store has no command bytes for this typeCode, which is also
            // reported as -3.
            byte[] data = this.helper.getParamCommand(typeCode);
            if (data == null) {
                return -3;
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
                int ret;
                switch(this.protocol.getProtocolVersion()) {
                case 1:
                    if (!this.isVersionAtLeast(20161104)) {
                        return -36;
                    }

                    ret = this.processSBCmdWithArray((byte) -57, data);
                    if (ret == 255) {
                        ret = -36;
                    }

                    return ret;
                case 2:
                    ret = this.processSBCmdE710WithArray((byte) -57, data);
                    if (ret == 255) {
                        ret = -36;
                    }

                    return ret;
                default:
                    return -1;
                }
            }
        }
    }

    @Override
    public int SB_SetParamValue(int typeCode, int value) {
        DebugLog.log(3, true, TAG, "SB_SetParamValue");
        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.helper.isSupportedParam(typeCode)) {
            DebugLog.log(0, true, TAG, "Value of SBParam argument is not available");
            return -3;
        } else if (!this.helper.isValidValue(typeCode, value)) {
            DebugLog.log(0, true, TAG, "Value of paramData argument is not available");
            return -3;
        } else {
            byte[] data = this.helper.getParamCommand(typeCode);
            if (data == null) {
                return -3;
            } else {
                // Command bytes of the parameter followed by the value byte
                byte[] dataProc = new byte[data.length + 1];
                System.arraycopy(data, 0, dataProc, 0, data.length);
                // Only the low 8 bits of value are sent, e.g. 300 becomes byte 44, so the only
                // range check shown is isValidValue. With data {0x10, 0x20} and value 5, dataProc
                // is {0x10, 0x20, 0x05}.
                dataProc[dataProc.length - 1] = (byte)value;
                if (!this.isBTConnected()) {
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
                    int ret;
                    switch(this.protocol.getProtocolVersion()) {
                    case 1:
                        if (!this.isVersionAtLeast(20161104)) {
                            return -36;
                        }

                        ret = this.processSBCmdWithArray((byte) -58, dataProc);
                        if (ret == 255) {
                            ret = -36;
                        }

                        return ret;
                    case 2:
                        ret = this.processSBCmdE710WithArray((byte) -58, dataProc);
                        if (ret == 255) {
                            ret = -36;
                        }

                        return ret;
                    default:
                        return -1;
                    }
                }
            }
        }
    }

    @Override
    public int SB_SetBarcodePresetValue(int presetType, String presetValue) {
        DebugLog.log(3, true, TAG, "SB_SetBarcodePresetValue");
        byte cmdCode;
        // presetType 0 to 3 selects the set command. Each matching get command in
        // SB_GetBarcodePresetValue is the next code up, e.g. set -72 pairs with get -71.
        switch(presetType) {
        case 0:
            cmdCode = -72;
            break;
        case 1:
            cmdCode = -70;
            break;
        case 2:
            cmdCode = -68;
            break;
        case 3:
            cmdCode = -66;
            break;
        default:
            DebugLog.log(0, true, TAG, "presetType argument Error : range = SBPresetType.PREFIX ~ SBPresetType.POSTAMBLE");
            return -3;
        }

        byte[] presetBuf = null;
        int writeLength;
        // A null or empty presetValue sends the command with a null buffer rather than an empty
        // array.
        if (presetValue != null && presetValue.length() > 0) {
            writeLength = presetValue.length();
            // At most 15 characters are allowed, e.g. "ABC" becomes the 3 bytes 0x41 0x42 0x43.
            // Each char must be 0 to 127 so the cast to byte keeps its value unchanged.
            if (writeLength > 15) {
                DebugLog.log(0, true, TAG, "presetValue length Error : length = 0 ~ SB_PRESET_VALUE_MAX_LENGTH");
                return -3;
            }

            presetBuf = new byte[writeLength];

            for(int i = 0; i < presetValue.length(); ++i) {
                char ch = presetValue.charAt(i);
                if (ch < 0 || 127 < ch) {
                    DebugLog.log(0, true, TAG, "presetValue ascii value Error : range = 0 ~ 127(dec)");
                    return -3;
                }

                presetBuf[i] = (byte)ch;
            }
        }

        // The argument validation above runs first, so bad input reports -3 even with Bluetooth
        // off. Neither protocol path applies a version gate here.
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
            switch(this.protocol.getProtocolVersion()) {
            case 1:
                // writeLength is reused here to hold the command result, not a length.
                writeLength = this.processSDCmdWithArray(cmdCode, presetBuf);
                if (writeLength == 255) {
                    writeLength = -36;
                }

                return writeLength;
            case 2:
                writeLength = this.processSDCmdE710WithArray(cmdCode, presetBuf);
                if (writeLength == 255) {
                    writeLength = -36;
                }

                return writeLength;
            default:
                return -1;
            }
        }
    }

    @Override
    public String SB_GetBarcodePresetValue(int presetType) {
        DebugLog.log(3, true, TAG, "SB_GetBarcodePresetValue");
        byte cmdCode;
        switch(presetType) {
        case 0:
            cmdCode = -71;
            break;
        case 1:
            cmdCode = -69;
            break;
        case 2:
            cmdCode = -67;
            break;
        case 3:
            cmdCode = -65;
            break;
        default:
            DebugLog.log(0, true, TAG,"presetType argument Error : range = SBPresetType.PREFIX ~ SBPresetType.POSTAMBLE");
            return Integer.toString(-3);
        }

        if (!this.BT_IsEnabled()) {
            return Integer.toString(-15);
        } else if (!this.isBTConnected()) {
            return Integer.toString(-5);
        } else if (!this.checkCondition()) {
            return Integer.toString(-7);
        } else if (this.isCommandBlocked()) {
            return Integer.toString(-4);
        } else if (this.isCommandProcessing()) {
            return Integer.toString(-4);
        } else if (this.checkHotswapState()) {
            return Integer.toString(-37);
        } else {
            String result;
            switch(this.protocol.getProtocolVersion()) {
            case 1:
                result = this.processSDCmdString(cmdCode);
                // The two protocol paths detect failure differently. Version 1 treats an answer
                // longer than 15 characters as -36, while version 2 maps only the text "255" to
                // -36.
                if (result != null && result.length() > 15) {
                    result = Integer.toString(-36);
                }
                break;
            case 2:
                result = this.processSDCmdStringE710(cmdCode);
                if (Integer.toString(255).equals(result)) {
                    result = Integer.toString(-36);
                }
                break;
            default:
                return null;
            }

            return result;
        }
    }

    /**
     * BC_ calls use a different guard order: checkCondition first, then battery, and a missing
     * Bluetooth connection is not an error.
     */
    @Override
    public int BC_SetTriggerState(boolean state) {
        DebugLog.log(3, true, TAG, "BC_SetTriggerState");
        if (!this.checkCondition()) {
            return -7;
        } else if (this.getBatteryLevel() <= 4) {
            this.protocol.pauseBarcode();
            return -12;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (!this.isBTConnected()) {
            return (state ? this.protocol.pressTrigger() : this.protocol.setTrigger(false)) ? 0 : -35;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            // When connected, -6 follows the same trigger mode and mode key rule as SB_StartScan.
            // Otherwise true calls pressTrigger and false calls setTrigger(false), with 0 on
            // success and -35 on failure.
            return this.SD_GetTriggerMode() != 1 && this.SD_GetModeKeyEnableState() == 1 ? -6 : (state ? this.protocol.pressTrigger() : this.protocol.setTrigger(false)) ? 0 : -35;
        }
    }

    @Override
    public int BC_PauseBarcode() {
        DebugLog.log(3, true, TAG, "BC_PauseBarcode");
        if (!this.checkCondition()) {
            return -7;
        } else if (this.getBatteryLevel() <= 4) {
            this.protocol.pauseBarcode();
            return -12;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else {
            // A pause failure is -34, distinct from resume's -33 and the trigger's -35.
            return this.protocol.pauseBarcode() ? 0 : -34;
        }
    }

    @Override
    public int BC_ResumeBarcode() {
        DebugLog.log(3, true, TAG, "BC_ResumeBarcode");
        if (!this.checkCondition()) {
            return -7;
        } else if (this.getBatteryLevel() <= 4) {
            this.protocol.pauseBarcode();
            return -12;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else {
            int ret = this.protocol.resumeBarcode((BCResumeListener)null) ? 0 : -33;
            if (ret == 0) {
                // After a successful resume, ByteUtils2.pause(500L) runs on the calling thread
                // before 0 is returned.
                ByteUtils2.pause(500L);
            }

            return ret;
        }
    }

    @Override
    public void BC_ResumeBarcode(BCResumeListener listener) {
        DebugLog.log(3, true, TAG, "BC_ResumeBarcode BCResumeListener");
        // A null listener is only logged, and no result is reported anywhere.
        if (listener == null) {
            DebugLog.log(0, true, TAG, "BCResumeListener is null");
        } else {
            int ret = 0;
            if (!this.checkCondition()) {
                listener.onCompleted(-7);
                return;
            }

            if (this.getBatteryLevel() <= 4) {
                this.protocol.pauseBarcode();
                listener.onCompleted(-12);
                return;
            }

            if (this.isCommandBlocked()) {
                listener.onCompleted(-4);
                return;
            }

            if (this.isCommandProcessing()) {
                listener.onCompleted(-4);
                return;
            }

            // Guard failures and a refused resume are reported synchronously through the listener.
            // On success nothing is called here, and completion is left to protocol.resumeBarcode,
            // which received the listener.
            ret = this.protocol.resumeBarcode(listener) ? 0 : -33;
            if (ret != 0) {
                listener.onCompleted(ret);
            }

        }
    }

    @Override
    public int BC_GetBarcodeState() {
        DebugLog.log(3, true, TAG, "BC_GetBarcodeState");
        if (!this.checkCondition()) {
            return -7;
        } else {
            // The result stays 2 when protocol is null. It is 1 for low battery (after pausing) or
            // when there is no barcodeSession, and 0 when a session exists.
            int result = 2;
            int batteryLevel = this.getBatteryLevel();
            BTProtocol protocol = this.protocol;
            if (batteryLevel <= 4) {
                result = 1;
                protocol.pauseBarcode();
            } else if (protocol != null) {
                if (this.protocol.barcodeSession == null) {
                    result = 1;
                } else {
                    result = 0;
                }
            }

            return result;
        }
    }
}
