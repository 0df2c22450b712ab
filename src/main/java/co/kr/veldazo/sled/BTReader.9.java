package co.kr.veldazo.sled;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;

import com.bluebird.keymapper.KeyMapperManager;
import com.bluebird.keymapper.data.KeyMapperData;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Sled reader controlled over Bluetooth.
 */
public class BTReader extends AbstractReader implements IBluetoothManager {
    private static final String TAG = BTReader.class.getSimpleName();

    /**
     * Index is the trigger mode 0..3, and the name at that index is the string stored in barcode
     * parameter 503. Reordering changes what both the setter and the getter mean.
     */
    private static final String[] MODE_NAMES = { "Level", "Pulse", "Edge", "Autostand" };

    private static BTReader instance = null;
    private BTProtocol protocol;
    private Context context;
    private String cachedVersion;
    private Handler handler;
    private boolean initialized = false;
    private SbParamRegistry helper;

    /**
     * Remaps the left and right PTT scan keys: 0 removes both mappings, 1 maps each key to the
     * other, 2 maps only right to left, 3 maps only left to right. Returns 0 on success, -3
     * outside 0..3, -36 when the key mapper cannot be used.
     */
    @Override
    public int BC_SetBarcodeKeyFormat(int BCKeyFormat) {
        DebugLog.log(3, true, TAG, "BC_SetBarcodeKeyFormat");
        if(BCKeyFormat > 3 || BCKeyFormat < 0) {
            DebugLog.log(0, true, TAG, "BC_SetBarcodeKeyFormat range = SDConsts.BCKeyFormat.PTT_SCAN ~ SDConsts.BCKeyFormat.SCAN_SCAN");
            return -3;
        }

        int scanLeft = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_L");
        int scanRight = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_R");
        DebugLog.log(0, true, TAG, "BCKeyFormat = " + BCKeyFormat);

        // The outer catch handles a device that lacks the KeyMapper classes. The inner catches
        // handle a service that exists but rejects the call.
        try {
            KeyMapperManager keyMapper = (KeyMapperManager) context.getSystemService("keymapper");
            if (keyMapper != null) {
                try {
                    switch (BCKeyFormat) {
                        case 0: {
                            keyMapper.removeKeyMapSetting(scanLeft);
                            keyMapper.removeKeyMapSetting(scanRight);
                        }
                        break;

                        case 1: {
                            keyMapper.setKeyMapping(scanLeft, scanRight);
                            keyMapper.setKeyMapping(scanRight, scanLeft);
                        }
                        break;

                        case 2: {
                            keyMapper.removeKeyMapSetting(scanLeft);
                            keyMapper.setKeyMapping(scanRight, scanLeft);
                        }
                        break;

                        case 3: {
                            keyMapper.setKeyMapping(scanLeft, scanRight);
                            keyMapper.removeKeyMapSetting(scanRight);
                        }
                        break;
                    }
                } catch (NoSuchMethodError e) {
                    DebugLog.log(0, true, TAG, "not supported API.");
                    return -36;
                } catch (NoClassDefFoundError e) {
                    DebugLog.log(0, true, TAG, "not supported Class.");
                    return -36;
                } catch (NullPointerException e) {
                    DebugLog.log(0, true, TAG, "NullPointerException");
                    return -36;
                }
            } else {
                return -36;
            }
        } catch (NoClassDefFoundError e) {
            DebugLog.log(0, true, TAG, "Can't find KeyMapper class");

            String str1 = Build.DEVICE;
            String str2 = Build.PRODUCT;
            String str3 = Build.MODEL;

            Intent intent = new Intent();
            intent.setAction("com.bluebird.action.key_custom.switch");
            intent.putExtra("mode", BCKeyFormat);
            this.context.sendBroadcast(intent);

            ByteUtils2.delay(20L);
        }

        return 0;
    }

    /**
     * Reads the mapping back using the same encoding as BC_SetBarcodeKeyFormat. Any mapped state
     * that does not match 0, 1 or 2 reports 3. A null service falls through to -36 at the end.
     */
    @Override
    public int BC_GetBarcodeKeyFormat() {
        DebugLog.log(3, true, TAG, "BC_GetBarcodeKeyFormat");

        int scanLeft = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_L");
        int scanRight = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_R");

        try {
            KeyMapperManager keyMapper = (KeyMapperManager) context.getSystemService("keymapper");
            if (keyMapper != null) {
                try {
                    KeyMapperData leftKey = keyMapper.getKeyMapping(scanLeft);
                    KeyMapperData rightKey = keyMapper.getKeyMapping(scanRight);

                    if ((null == leftKey) && (null == rightKey)) {
                        return 0;
                    }

                    if ((null != leftKey) && leftKey.getTargetKey() == scanRight && (null != rightKey)
                            && rightKey.getTargetKey() == scanLeft) {
                        return 1;
                    } else if ((null != leftKey) && leftKey.getTargetKey() == scanRight&& (null == rightKey)) {

                        return 3;
                    } else if ((null == leftKey) && (null != rightKey) && rightKey.getTargetKey() == scanLeft) {

                        return 2;
                    }
                    return 3;


                } catch (NoSuchMethodError e) {
                    DebugLog.log(0, true, TAG, "not supported API.");
                    return -36;
                } catch (NoClassDefFoundError e) {
                    DebugLog.log(0, true, TAG, "not supported Class.");
                    return -36;
                } catch (NullPointerException e) {
                    DebugLog.log(0, true, TAG, "NullPointerException");
                    return -36;
                }
            }
        } catch (NoClassDefFoundError e) {
            DebugLog.log(0, true, TAG, "Can't find KeyMapper class");

            /* Fall back to the key_custom system property */
            Class<?> systemProperties = null;
            try {
                systemProperties = Class.forName("android.os.SystemProperties");
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
                return -36;
            }

            Method method = null;
            try {
                method = systemProperties.getMethod("get", String.class, String.class);
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
                return -36;
            }

            String barcodeKeyFormat = null;
            try {
                barcodeKeyFormat = (String) method.invoke(systemProperties, "persist.bluebird.key_custom", "0");
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
                return -36;
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
                return -36;
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
                return -36;
            }


            if(barcodeKeyFormat == null)
                return -36;
            else
                return Integer.parseInt(barcodeKeyFormat);
        }

        return -36;
    }

    @Override
    public int BC_SetBarcodeTriggerMode(int BCBarcodeTriggerMode) {
        DebugLog.log(3, true, TAG, "BC_SetBarcodeTriggerMode");
        if(BCBarcodeTriggerMode > 3 || BCBarcodeTriggerMode < 0) {
            DebugLog.log(0, true, TAG, "BCBarcodeTriggerMode range = SDConsts.BCBarcodeTriggerMode.LEVEL ~ SDConsts.BCBarcodeTriggerMode.AUTOSTAND");
            return -3;
        }

        // The checks run in a fixed order, repeated in every barcode call: not initialized or no
        // protocol (-7), battery (-12), blocked (-4), busy (-4), then hot-swap (-37).
        // checkCondition comes first so that context and protocol are non-null before
        // getBatteryLevel and checkHotswapState use them.
        if(checkCondition() == false) {
            return -7;
        }

        // A level of 4 or less is refused. getBatteryLevel returns -1 on failure, so an unreadable
        // battery is also refused here.
        if(getBatteryLevel() <= 4) {
            protocol.notifyLowBattery();
            return -12;
        }

        if(isCommandBlocked()) {
            return -4;
        }

        if(isCommandProcessing()) {
            return -4;
        }

        // Hot-swap is only consulted while Bluetooth reports state 2. The && stops
        // checkHotswapState from running on other connection states.
        if(isBTConnected() && checkHotswapState()) {
            return -37;
        }

        // The mode is sent as its name, so index 2 sends "Edge".
        return protocol.setBarcodeParamValue(503, "value", MODE_NAMES[BCBarcodeTriggerMode]);
    }

    @Override
    public int BC_GetBarcodeTriggerMode() {
        DebugLog.log(3, true, TAG, "BC_GetBarcodeTriggerMode");
        int result = -1;
        String value = null;

        if(checkCondition() == false) {
            return -7;
        }

        if(getBatteryLevel() <= 4) {
            protocol.notifyLowBattery();
            return -12;
        }

        if(isCommandBlocked()) {
            return -4;
        }

        if(isCommandProcessing()) {
            return -4;
        }

        if(isBTConnected() && checkHotswapState()) {
            return -37;
        }

        // The protocol reports errors in-band as the strings "-36" or "-35". Any other unmatched
        // value returns -1.
        value = protocol.getBarcodeParamString(503, "value");

        for(int i=0; i<MODE_NAMES.length; i++) {
            if(MODE_NAMES[i].equals(value)) {
                result = i;
                break;
            }
        }

        if(result == -1) {
            if("-36".equals(value)) {
                result = -36;
            } else if("-35".equals(value)) {
                result = -35;
            }
        }

        return result;
    }

    @Override
    public int BC_SetBarcodeMultiScan(int BCMultiScanState) {
        DebugLog.log(3, true, TAG, "BC_SetBarcodeMultiScan");
        if(BCMultiScanState != 0 && BCMultiScanState != 1) {
            DebugLog.log(0, true, TAG, "BCMultiScanState range = SDConsts.BCMultiScanState.DISABLE or SDConsts.BCMultiScanState.ENABLE");
            return -3;
        }

        if(checkCondition() == false) {
            return -7;
        }

        if(getBatteryLevel() <= 4) {
            protocol.notifyLowBattery();
            return -12;
        }

        if(isCommandBlocked()) {
            return -4;
        }

        if(isCommandProcessing()) {
            return -4;
        }

        if(isBTConnected() && checkHotswapState()) {
            return -37;
        }

        // Sent as the decimal string "0" or "1" in parameter 572.
        return protocol.setBarcodeParamValue(572, "value", Integer.toString(BCMultiScanState));
    }

    @Override
    public int BC_GetBarcodeMultiScanState() {
        DebugLog.log(3, true, TAG, "BC_GetBarcodeMultiScanState");
        if(this.checkCondition() == false) {
            return -7;
        }

        if(getBatteryLevel() <= 4) {
            protocol.notifyLowBattery();
            return -12;
        }

        if(isCommandBlocked()) {
            return -4;
        }

        if(isCommandProcessing()) {
            return -4;
        }

        if(isBTConnected() && checkHotswapState()) {
            return -37;
        }

        return protocol.getBarcodeParamInt(572, "value");
    }

    @Override
    public int BC_SetBarcodeMultiScanNumber(int BCBarcodeMultiNumber) {
        DebugLog.log(3, true, TAG, "BC_SetBarcodeMultiScanNumber");
        if(BCBarcodeMultiNumber > 10 || BCBarcodeMultiNumber < 1) {
            DebugLog.log(0, true, TAG, "BCBarcodeMultiNumber range = SDConsts.BCBarcodeMultiNumber.MIN ~ SDConsts.BCBarcodeMultiNumber.MAX");
            return -3;
        }

        if(checkCondition() == false) {
            return -7;
        }

        if(getBatteryLevel() <= 4) {
            protocol.notifyLowBattery();
            return -12;
        }

        if(isCommandBlocked()) {
            return -4;
        }

        if(isCommandProcessing()) {
            return -4;
        }

        if(isBTConnected() && checkHotswapState()) {
            return -37;
        }

        // Only 1..10 passes the range check above, so the string sent is "1" to "10".
        return protocol.setBarcodeParamValue(573, "value", Integer.toString(BCBarcodeMultiNumber));
    }

    @Override
    public int BC_GetBarcodeMultiScanNumber() {
        DebugLog.log(3, true, TAG, "BC_SetBarcodeMultiScanNumber");
        if(checkCondition() == false) {
            return -7;
        }

        if(getBatteryLevel() <= 4) {
            protocol.notifyLowBattery();
            return -12;
        }

        if(isCommandBlocked()) {
            return -4;
        }

        if(isCommandProcessing()) {
            return -4;
        }

        if(isBTConnected() && checkHotswapState()) {
            return -37;
        }

        // A null reply maps to -1. The error strings "-36" and "-35" are passed through as ints.
        // Anything else is parsed as a decimal count.
        String value = protocol.getBarcodeParamString(573, "value");
        if(value == null) {
            return -1;
        }
        if("-36".equals(value)) {
            return -36;
        } else if ("-35".equals(value)) {
            return -35;
        } else {
            return Integer.parseInt(value);
        }
    }

    @Override
    public int BC_SetBarcodeMultiScanType(int BCMultiScanType) {
        DebugLog.log(3, true, TAG, "BC_SetBarcodeMultiScanType");
        if(BCMultiScanType != 0 && BCMultiScanType != 1) {
            DebugLog.log(0, true, TAG, "BCMultiScanType range = SDConsts.BCMultiScanType.DISABLE or SDConsts.BCMultiScanType.ENABLE");
            return -3;
        }

        if(checkCondition() == false) {
            return -7;
        }

        if(getBatteryLevel() <= 4) {
            protocol.notifyLowBattery();
            return -12;
        }

        if(isCommandBlocked()) {
            return -4;
        }

        if(isCommandProcessing()) {
            return -4;
        }

        if(isBTConnected() && checkHotswapState()) {
            return -37;
        }

        return protocol.setBarcodeParamValue(574, "value", Integer.toString(BCMultiScanType));
    }

    @Override
    public int BC_GetBarcodeMultiScanType() {
        DebugLog.log(3, true, TAG, "BC_GetBarcodeMultiScanType");
        if(checkCondition() == false) {
            return -7;
        }

        if(getBatteryLevel() <= 4) {
            protocol.notifyLowBattery();
            return -12;
        }

        if(isCommandBlocked()) {
            return -4;
        }

        if(isCommandProcessing()) {
            return -4;
        }

        if(isBTConnected() && checkHotswapState()) {
            return -37;
        }

        return protocol.getBarcodeParamInt(574, "value");
    }

    /**
     * Generic setter. Unlike the typed setters, it does no range check and no hot-swap check.
     */
    @Override
    public int BC_SetBarcodeParam(int BCItemType, String val) {
        DebugLog.log(3, true, TAG, "BC_SetBarcodeParamStr");
        if(checkCondition() == false) {
            return -7;
        }

        if(getBatteryLevel() <= 4) {
            protocol.notifyLowBattery();
            return -12;
        }

        if(isCommandBlocked()) {
            return -4;
        }

        if(isCommandProcessing()) {
            return -4;
        }

        return protocol.setBarcodeParam(BCItemType, val);
    }

    /**
     * Every error code is returned as its decimal string, e.g. "-7", so callers must tell codes
     * apart from real parameter values.
     */
    @Override
    public String BC_GetBarcodeParam(int BCItemType) {
        DebugLog.log(3, true, TAG, "BC_GetBarcodeParam");
        if(checkCondition() == false) {
            return Integer.toString(-7);
        }

        if(getBatteryLevel() <= 4) {
            protocol.notifyLowBattery();
            return Integer.toString(-12);
        }

        if(isCommandBlocked()) {
            return Integer.toString(-4);
        }

        if(isCommandProcessing()) {
            return Integer.toString(-4);
        }

        return protocol.getBarcodeParam(BCItemType);
    }

    /**
     * This call skips the battery and hot-swap checks that the barcode calls apply.
     */
    @Override
    public int BC_GetSupportedDevicesInfo() {
        DebugLog.log(3, true, TAG, "BC_GetSupportedDevicesInfo");
        if(checkCondition() == false) {
            return -7;
        }

        if(isCommandBlocked()) {
            return -4;
        }

        if(isCommandProcessing()) {
            return -4;
        }

        return protocol.getSupportedDevicesInfo();
    }

    /**
     * A null context or handler marks the reader unusable and keeps the previous fields. On
     * success the version cache is cleared, so the next version check queries the device again.
     * The helper is created only once. The protocol only receives the new context if it is already
     * initialized.
     */
    private void reInit(Context context, Handler handler) {
        DebugLog.log(3, true, TAG, "reInit");
        if((context == null) || (handler == null)) {
            DebugLog.log(0, true, TAG, "Error, Create Reader Failed. context or handler is null");
            initialized = false;
        } else {
            this.context = context;
            this.handler = handler;
            initialized = true;

            cachedVersion = null;

            if(helper == null) {
                helper = new SbParamRegistry();
            }

            if((protocol != null) && (protocol.isInitialized())) {
                protocol.updateContext(this.context, this.handler);
            }
        }
    }

    /**
     * Only state 2 counts as connected.
     */
    private boolean isBTConnected() {
        DebugLog.log(3, true, TAG, "isBTConnected");
        if(BT_GetConnectState() == 2) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isReaderAvailable() {
        DebugLog.log(3, true, TAG, "isReaderAvailable");
        if(initialized == false) {
            DebugLog.log(0, true, TAG, "Reader is not available. Retry GetReader.");
        }

        return initialized;
    }

    private boolean isBTObjectAvailable() {
        DebugLog.log(3, true, TAG, "isBTObjectAvailable");
        if(protocol == null) {
            DebugLog.log(0, true, TAG, "Bluetooth object is not exist");
            return false;
        }
        return true;
    }

    /**
     * Trigger mode 0 is treated as RFID mode.
     */
    private boolean isRFIDMode() {
        DebugLog.log(3, true, TAG, "isRFIDMode");
        return SD_GetTriggerMode() == 0;
    }

    private int getBoardType() {
        DebugLog.log(3, true, TAG, "getBoardType");
        // Command 25 is only issued to firmware dated 20161104 or later. Older firmware reports
        // board type 0.
        if(isVersionAtLeast(20161104)) {
            return processSDCmd((byte) 25);
        }
        return 0;
    }

    private boolean checkHotswapState() {
        DebugLog.log(3, true, TAG, "checkHotswapState");
        return protocol.isHotswapping();
    }

    private boolean checkCondition() {
        DebugLog.log(3, true, TAG, "checkCondition");
        return isReaderAvailable() && isBTObjectAvailable();
    }

    /**
     * A missing protocol counts as busy, so callers return -4 instead of dereferencing null. Any
     * protocol state other than 0 is also busy.
     */
    private boolean isCommandProcessing() {
        if(protocol != null) {
            if(protocol.getState() != 0) {
                DebugLog.log(0, true, TAG, "Can't process command. Other command is processing." + protocol.getState());
                DebugLog.log(0, true, TAG, "Current state = " + protocol.getState());
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Unlike isCommandProcessing, a missing protocol is not reported as blocked here.
     */
    private boolean isCommandBlocked() {
        if(protocol != null) {
            if(protocol.isBlocked()) {
                DebugLog.log(0, true, TAG, "Can't process command. blocked. Other command is processing.");
                DebugLog.log(0, true, TAG, "Current state = " + protocol.getState());
                return true;
            }
        }
        return false;
    }

    private int checkKillPassword(String killPassword) {
        DebugLog.log(3, true, TAG, "checkKillPassword");
        // Both passwords must be exactly 8 characters, and null is rejected the same as a wrong
        // length.
        if(killPassword == null || killPassword.length() != 8) {
            DebugLog.log(0, true, TAG, "killPassword length error. Correct length = SDConsts.KILL_PASSWORD_LENGTH");
            return -3;
        }
        return 0;
    }

    private int checkAccessPassword(String accessPassword) {
        DebugLog.log(3, true, TAG, "checkAccessPassword");
        if(accessPassword == null || accessPassword.length() != 8) {
            DebugLog.log(0, true, TAG, "accessPassword length error. Correct length = SDConsts.ACCESS_PASSWORD_LENGTH");
            return -3;
        }
        return 0;
    }

    private int checkMemType(int memType) {
        DebugLog.log(3, true, TAG, "checkMemType");
        // Valid memory types are 0..3.
        if(memType > 3 || memType < 0) {
            DebugLog.log(0, true, TAG, "RFMemType range = SDConsts.RFMemType.RESERVED ~ SDConsts.RFMemType.USER");
            return -3;
        }
        return 0;
    }

    private int checkSeqID(int seqId) {
        DebugLog.log(3, true, TAG, "checkSeqID");
        // The sequence ID must fit in 16 unsigned bits, 0..65535.
        if(seqId > 65535 || seqId < 0) {
            DebugLog.log(0, true, TAG, "seqId range = 0 ~ 65535R");
            return -3;
        }
        return 0;
    }

    private String processSBCmdString(byte cmd) {
        DebugLog.log(3, true, TAG, "processSBCmdString b");
        return protocol.processSBCmdString(cmd);
    }

    private int processSBCmd(byte cmd) {
        DebugLog.log(3, true, TAG, "processSBCmd b");
        return protocol.processSBCmd(cmd);
    }

    private int processSBCmdWithArray(byte cmd, byte [] data) {
        DebugLog.log(3, true, TAG, "processSBCmd b b[]");
        return protocol.processSBCmd(cmd, data);
    }

    private int processSDCmd(byte cmd) {
        DebugLog.log(3, true, TAG, "processSDCmd b");
        return protocol.processSDCmd(cmd);
    }

    private int processSDCmdWithByte(byte cmd, byte data) {
        DebugLog.log(3, true, TAG, "processSDCmd b b");
        return protocol.processSDCmd(cmd, data);
    }

    private int processSDCmdWithArray(byte cmd, byte [] data) {
        DebugLog.log(3, true, TAG, "processSDCmd b b[]");
        return protocol.processSDCmd(cmd, data);
    }

    private String processSDCmdString(byte cmd) {
        DebugLog.log(3, true, TAG, "processSDCmdString b");
        String result = protocol.processSDCmdString(cmd);
        if(result == Integer.toString(-1)) {
            result = "Error";
        } else if(result == Integer.toString(-32)) {
            result = "Timeout error";
        }
        return result;
    }

    private String processSBCmdStringRaw(byte cmd) {
        DebugLog.log(3, true, TAG, "processSBCmdString b");
        return protocol.processSBCmdStringRaw(cmd);
    }

    private int processSBCmdE710(byte cmd){
        DebugLog.log(3, true, TAG, "processSBCmdE710 b");
        return protocol.processSBCmdE710(cmd);
    }

    private int processSBCmdE710WithArray(byte cmd, byte[] data){
        DebugLog.log(3, true, TAG, "processSBCmdE710 b[]");
        return protocol.processSBCmdE710(cmd, data);
    }

    private int processSDCmdE710(byte cmd){
        DebugLog.log(3, true, TAG, "processSDCmdE710 b");
        return protocol.processSDCmdE710(cmd);
    }

    private int processSDCmdE710WithByte(byte cmd, byte data){
        DebugLog.log(3, true, TAG, "processSDCmdE710 b b");
        return protocol.processSDCmdE710(cmd, data);
    }

    private int processSDCmdE710WithArray(byte cmd, byte[] data){
        DebugLog.log(3, true, TAG, "processSDCmdE710 b b[]");
        return protocol.processSDCmdE710(cmd, data);
    }

    private String processSDCmdStringE710(byte cmd) {
        DebugLog.log(3, true, TAG, "processSDCmdStringE710 b");
        String result = protocol.processSDCmdStringE710(cmd);
        if(result == Integer.toString(-1)) {
            result = "Error";
        } else if(result == Integer.toString(-32)) {
            result = "Timeout error";
        }
        return result;
    }

    // Picks the power limit from the region code and the command
    private int resolveCommand(int command){
        int region = protocol.getRegion(command);
        String country = processSDCmdString((byte) 9);
        if(country != null){
            if(!canChangeRegion(region, country)){
                return -1;
            }
        }

        if(region == 7){
            return setRfPowerLimit(26);
        }

        if(region == 0){
            if(command == 35){
                return setRfPowerLimit(14);
            } else if(command == 33){
                return setRfPowerLimit(20);
            } else if((command == 28)
                    || (command == 22)
                    || (command == 10)){
                return setRfPowerLimit(26);
            } else if(command == 34){
                return setRfPowerLimit(27);
            } else if(command == 19){
                return setRfPowerLimit(22);
            }
            return setRfPowerLimit(30);
        }

        if(region == 1){
            if((command == 36) || (command == 37)){
                return setRfPowerLimit(26);
            }
            return setRfPowerLimit(30);
        }

        if(region == 3){
            return setRfPowerLimit(24);
        }

        if(region == 6){
            return setRfPowerLimit(17);
        }

        if(region == 8){
            return setRfPowerLimit(27);
        }

        return setRfPowerLimit(30);
    }

    // Same as resolveCommand, for the E710 module
    private int resolveCommandByDevice(int command){
        int region = protocol.getRegionE710(command);
        String country = processSDCmdStringE710((byte) 9);
        if(country != null){
            if(!canChangeRegionLegacy(region, country)){
                return -1;
            }
        }

        if(region == 7){
            return setRfPowerLimit(26);
        }

        if(region == 0){
            if(command == 35){
                return setRfPowerLimit(14);
            } else if(command == 33){
                return setRfPowerLimit(20);
            } else if((command == 28)
                    || (command == 22)
                    || (command == 10)){
                return setRfPowerLimit(26);
            } else if(command == 34){
                return setRfPowerLimit(27);
            } else if(command == 19){
                return setRfPowerLimit(22);
            }
            return setRfPowerLimit(30);
        }

        if(region == 1){
            if((command == 36) || (command == 37)){
                return setRfPowerLimit(26);
            }
            return setRfPowerLimit(30);
        }

        if(region == 3){
            return setRfPowerLimit(24);
        }

        if(region == 6){
            return setRfPowerLimit(17);
        }

        if(region == 8){
            return setRfPowerLimit(27);
        }

        return setRfPowerLimit(30);
    }

    /**
     * The version string is cached. Characters 7..14 of its first 15 are read as an 8-digit number
     * and compared. For example, "xxxxxxx20170301..." gives 20170301, which is at least 20161104
     * and so returns true.
     */
    private boolean isVersionAtLeast(int version) {
        boolean result = false;

        if(cachedVersion == null) {
            cachedVersion = SD_GetVersion();
        }

        String version1 = cachedVersion;
        // A missing or short version clears the cache, so the next call asks the device again
        // instead of reusing a bad value.
        if(version1 == null || version1.length() < 15) {
            cachedVersion = null;
            return false;
        }

        String version2 = version1.substring(0, 15);

        try {
            int ver = Integer.parseInt(version2.substring(7, version2.length()));
            if(ver >= version) {
                result = true;
            }
        } catch(NumberFormatException e) {
            DebugLog.log(0, true, TAG, "NumberFormatException");
            result = false;
        }


        return result;
    }

    /**
     * Reads the sticky battery broadcast through a null receiver. The flags overload only exists
     * from API 26, hence the SDK check.
     */
    private int getBatteryLevel() {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DebugLog.log(3, true, TAG, "BT::checkBatteryLevel 0");
                intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), 2);
            } else {
                DebugLog.log(3, true, TAG, "BT::checkBatteryLevel 1");
                intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }

            // A missing "level" extra yields 0. A null intent throws and is caught, giving -1.
            // Both fall below the low-battery threshold.
            return intent.getIntExtra("level", 0);
        }catch(Exception e){
            DebugLog.log(0, true, TAG, "BT::checkBatteryLevel Exception ...");
            return -1;
        }
    }

}
