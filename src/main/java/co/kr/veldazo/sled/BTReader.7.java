package co.kr.veldazo.sled;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import java.util.Arrays;
import java.util.List;

/**
 * Each public call runs the same guard chain and then dispatches on protocol.getProtocolType().
 * Only types 1 and 2 are handled, and any other type gives -1 (null or "Error" for string
 * results).
 */
public class BTReader extends AbstractReader implements IBluetoothManager {
    private static final String TAG = BTReader.class.getSimpleName();
    private boolean initialized = false;

    private BTProtocol protocol;

    private Context context;
    private Handler handler;

    private InventoryState inventoryState;

    private static BTReader instance = null;

    /**
     * Deprecated bootloader update from a file path. The guard order decides which error wins: -15
     * Bluetooth off, -5 not connected, -3 null path, -7 checkCondition false, -4 blocked or busy,
     * -37 hot-swap, -14 charge state. Later methods keep this order.
     */
    @Deprecated
    public int SD_UpdateSLEDBootloader(String filepath) {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_UpdateSLEDBootloader");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (filepath == null)
            return -3;
        if (!checkCondition())
            return -7;
        // A blocked command channel and a command already in progress both give -4, so callers
        // cannot tell them apart by the code.
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;
        // The update runs only when SD_GetChargeState() returns exactly 1. Any other value,
        // including a negative code from that query, gives -14. This check comes after the busy
        // and hot-swap checks, so the charge query is sent only once those have passed.
        if (SD_GetChargeState() != 1)
            return -14;
        switch (protocol.getProtocolType())  {
            case 1:
                // This bootloader update passes (false, true), the reverse of the flags the smart
                // firmware update passes to the same call.
                return protocol.updateFirmwareFromFile(filepath, false, true);
            case 2:
                // Protocol type 2 has no bootloader update here. The code -36 is what the int
                // getters return where the string getter answers "Not Supported API".
                return -36;
            default:
                return -1;
        }
    }

    /**
     * Same checks and order as the file-path version, with the file given as a Uri.
     */
    @Deprecated
    public int SD_UpdateSLEDBootloader(Uri uri) {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_UpdateSLEDBootloader");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (uri.toString() == null)
            return -3;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        if (SD_GetChargeState() != 1)
            return -14;
        switch (protocol.getProtocolType())  {
            case 1:
                return protocol.updateFirmwareFromUri(uri, false, true);
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    /**
     * Smart firmware update from a path. Beyond the bootloader checks, the file must also pass
     * isRfr900File.
     */
    @Override
    @Deprecated
    public int SD_SmartUpdateSLEDFirmware(String filepath) {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_SmartUpdateSLEDFirmware");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (filepath == null)
            return -3;
        // The file is checked before the reader-state checks, so an unusable file reports -3 even
        // when the reader is busy or hot-swapping.
        if (!isRfr900File(filepath)) {
            DebugLog.print(0, true, TAG, "File is not available");
            return -3;
        }
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;
        if (SD_GetChargeState() != 1)
            return -14;

        switch (protocol.getProtocolType())  {
            case 1:
                return protocol.updateFirmwareFromFile(filepath, true, false);
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    @Override
    @Deprecated
    public int SD_SmartUpdateSLEDFirmware(Uri uri) {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_SmartUpdateSLEDFirmware");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (uri.toString() == null)
            return -3;
        // Same rule as the path version: a Uri failing isRfr900Uri gives -3 before any
        // reader-state check.
        if (!isRfr900Uri(uri)) {
            DebugLog.print(0, true, TAG, "File is not available");
            return -3;
        }
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        if (SD_GetChargeState() != 1)
            return -14;
        switch (protocol.getProtocolType())  {
            case 1:
                return protocol.updateFirmwareFromUri(uri, true, false);
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    @Override
    public int SD_SetModeKeyEnable(int SDModeKeyState) {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_SetModeKeyEnable");

        // The range is checked before any Bluetooth check, so an out-of-range value gives -3 even
        // when disconnected. Only 0 and 1 pass.
        if (SDModeKeyState > 1 || SDModeKeyState < 0) {
            DebugLog.print(0, true, TAG, "SDModeKeyState range = SDConsts.SDModeKeyState.DISABLE ~ SDConsts.SDModeKeyState.ENABLE");
            return -3;
        }

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                // Both protocol types send command byte -109 with the same payload; only the send
                // path differs.
                return processSBCmdWithArray((byte) -109, ByteUtils2.intToByteArray(SDModeKeyState));
            case 2:
                return processSDCmdWithArray((byte) -109, ByteUtils2.intToByteArray(SDModeKeyState));
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetModeKeyEnableState() {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_GetModeKeyEnableState");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return processSDCmd((byte) 21);
            case 2:
                return processSDCmdE710((byte) 21);
            default:
                return -1;
        }
    }

    @Override
    public int SD_SetTriggerKeyEnable(int SDTriggerKeyState) {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_SetTriggerKeyEnable");

        // Same rule as the mode key: only 0 and 1 pass, and the range is checked before any
        // Bluetooth check.
        if (SDTriggerKeyState > 1 || SDTriggerKeyState < 0) {
            DebugLog.print(0, true, TAG, "SDTriggerKeyState range = SDConsts.SDTriggerKeyState.DISABLE ~ SDConsts.SDTriggerKeyState.ENABLE");
            return -3;
        }

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return processSBCmdWithArray((byte) -108, ByteUtils2.intToByteArray(SDTriggerKeyState));
            case 2:
                return processSDCmdWithArray((byte) -108, ByteUtils2.intToByteArray(SDTriggerKeyState));
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetTriggerKeyEnableState() {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_GetTriggerKeyEnableState");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return processSDCmd((byte) 22);
            case 2:
                return processSDCmdE710((byte) 22);
            default:
                return -1;
        }
    }

    @Override
    public int SD_SetBTName(String SledBluetoothDeviceName) {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_SetBTName");

        // Null is tested first, so short-circuit evaluation keeps length() from running on null.
        // Accepted lengths are 1 to 9 chars: "SLED12345" passes, while "SLED123456" gives -19.
        // This method reports -19, not the -3 used for other argument errors.
        if (SledBluetoothDeviceName == null || SledBluetoothDeviceName.length() <= 0 || 9 < SledBluetoothDeviceName.length()) {

            DebugLog.print(0, true, TAG, "SD_SetBTName::SledBluetoothDeviceName.length() = " + (SledBluetoothDeviceName != null ? SledBluetoothDeviceName.length() : 0));
            DebugLog.print(0, true, TAG, "SledBluetoothDeviceName length range = 1 ~ SDConsts.BT_NAME_MAX_LENGTH");
            return -19;
        }

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return processSDCmdWithArray((byte) -125, SledBluetoothDeviceName.getBytes());

            case 2:
                return processSDCmdE710WithArray((byte) -125, SledBluetoothDeviceName.getBytes());

            default:
                return -1;
        }
    }

    @Override
    public String SD_GetBTName() {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_GetBTName");

        if (!BT_IsEnabled())
            return Integer.toString(-15);
        // String getters return error codes as decimal text, so -15 becomes "-15". A missing
        // connection returns "Error" instead, and an unknown protocol returns null, so callers
        // must check all three forms.
        if (!isBTConnected())
            return "Error";
        if (!checkCondition())
            return Integer.toString(-7);
        if (isCommandBlocked())
            return Integer.toString(-4);
        if (isCommandProcessing())
            return Integer.toString(-4);
        if (checkHotswapState())
            return Integer.toString(-37);

        switch (protocol.getProtocolType()) {
            case 1:
                return processSDCmdString((byte) 6);
            case 2:
                return processSDCmdStringE710((byte) 6);
            default:
                return null;
        }
    }

    @Override
    public String SD_GetBTVersion() {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_GetBTVersion");

        if (!BT_IsEnabled())
            return Integer.toString(-15);
        if (!isBTConnected())
            return "Error";
        if (!checkCondition())
            return Integer.toString(-7);
        if (isCommandBlocked())
            return Integer.toString(-4);
        if (isCommandProcessing())
            return Integer.toString(-4);
        if (checkHotswapState())
            return Integer.toString(-37);

        switch (protocol.getProtocolType()) {
            case 1:
                return processSDCmdString((byte) 23);
            case 2:
                return processSDCmdStringE710((byte) 23);
            default:
                return null;
        }
    }

    @Override
    public int SD_ResetConfiguration() {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_ResetConfiguration");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return processSDCmd((byte) -96);
            case 2:
                return processSDCmdE710((byte) -96);
            default:
                return -1;
        }
    }

    @Override
    public String SD_GetSmartBatterySerial() {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_GetSmartBatterySerial");

        if (!BT_IsEnabled())
            return Integer.toString(-15);
        if (!isBTConnected())
            return "Error";
        if (!checkCondition())
            return Integer.toString(-7);
        if (isCommandBlocked())
            return Integer.toString(-4);
        if (isCommandProcessing())
            return Integer.toString(-4);
        if (checkHotswapState())
            return Integer.toString(-37);

        switch (protocol.getProtocolType()) {
            case 1:
                // Type 1 has no smart battery serial. The int smart battery getters return -36 for
                // the same case.
                return "Not Supported API";
            case 2:
                return processSDCmdStringE710((byte) 75);
            default:
                return "Error";
        }
    }

    @Override
    public int SD_GetSmartBatteryStatus() {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_GetSmartBatteryStatus");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                // Smart battery queries exist only on protocol type 2. Type 1 answers -36 without
                // sending any command.
                return -36;
            case 2:
                return processSDCmdE710((byte) 64);
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetSmartBatteryVoltage() {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_GetSmartBatteryVoltage");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return -36;
            case 2:
                return processSDCmdE710((byte) 65);
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetSmartBatteryPresentStatus() {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_GetSmartBatteryPresentStatus");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return -36;
            case 2:
                return processSDCmdE710((byte) 66);
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetSmartBatteryLevel() {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_GetSmartBatteryLevel");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return -36;
            case 2:
                return processSDCmdE710((byte) 67);
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetSmartBatteryLifeTime() {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_GetSmartBatteryLifeTime");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return -36;
            case 2:
                return processSDCmdE710((byte) 68);
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetSmartBatteryHealth() {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_GetSmartBatteryHealth");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return -36;
            case 2:
                return processSDCmdE710((byte) 69);
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetSmartBatteryTemperature() {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_GetSmartBatteryTemperature");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return -36;
            case 2:
                return processSDCmdE710((byte) 70);
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetSmartBatteryCycleCnt() {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_GetSmartBatteryCycleCnt");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return -36;
            case 2:
                return processSDCmdE710((byte) 71);
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetSmartBatteryCapacity() {
        DebugLog.print(Log.DEBUG, true, TAG, "SD_GetSmartBatteryCapacity");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return -36;
            case 2:
                return processSDCmdE710((byte) 72);
            default:
                return -1;
        }
    }


    /**
     * Reads the model name with command 9 and returns only the checkModelSupport result, never the
     * name itself.
     */
    @Override
    public int SB_GetSupportedDevicesInfo() {
        DebugLog.print(Log.DEBUG, true, TAG, "SB_GetSupportedDevicesInfo");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        String modelName;

        switch (protocol.getProtocolType()) {
            case 1:
                modelName = processSDCmdString((byte) 9);
                return checkModelSupport(modelName);
            case 2:
                modelName = processSDCmdStringE710((byte) 9);
                return checkModelSupport(modelName);
            default:
                return -1;
        }
    }

    // Models of a known family that appear in its list give -36; other models of that family give 0.
    private int checkModelSupport(String modelName) {
        // rfr900Model
        List<String> rfr900Model= Arrays.asList("RFR900SNASX","RFR900SWASX","RFR900SNAEX","RFR900SWAEX");
        // rfr971Model
        List<String> rfr971Model= Arrays.asList("RFR971SNASX","RFR971SWAEX","RFR971SWASX","RFR971SNAEX");
        // rfr901Model
        List<String> rfr901Model= Arrays.asList("RFR901J1CX4S","RFR901J1CXH5X","RFR901WCXH5X",
                "RFR901WCXVX","RFR901WCX55R","RFR901WCX55","RFR901NCXH5X",
                "RFR901NCXVX","RFR901NCX55R","RFR901NCX55","RFR901NCAVX",
                "RFR901WCA55N","RFR901WCAVX","RFR901J1CA4S","RFR901NCA55",
                "RFR901NCAH5X","RFR901WCA55","RFR901WCAH5X","RFR901J1CAH5X",
                "RFR901NCAS2","RFR901WCAS2","RFR901NCAS5","RFR901WCAS5",
                "RFR901NCAS7","RFR901WCAS7","RFR901CCAH5X","RFR901NCAS1",
                "RFR901WCAS1");

        // The family test uses contains, and the name is then cut from the family prefix onward,
        // so any leading text is dropped before matching. For example, "XRFR900SNASX-01" becomes
        // "RFR900SNASX-01", which startsWith "RFR900SNASX" and gives -36. modelName must not be
        // null, because contains on null throws NullPointerException.
        if(modelName.contains("RFR900S")){
            modelName=modelName.substring(modelName.indexOf("RFR900S"));
            for(String model : rfr900Model){
                if(modelName.startsWith(model)){
                    return -36;
                }
            }
            // A name of this family that matches no list entry gives 0. For example, "RFR900SXYZ"
            // contains the prefix but starts with no listed model.
            return 0;
        }else if (modelName.contains("RFR971S")){
            modelName=modelName.substring(modelName.indexOf("RFR971S"));
            for(String model : rfr971Model){
                if(modelName.startsWith(model)){
                    return -36;
                }
            }
            return 0;
        }else if (modelName.contains("RFR901")) {
            // This prefix is tested after RFR900S and RFR971S, so a name holding several family
            // prefixes is judged only by the first one tested in this order.
            modelName=modelName.substring(modelName.indexOf("RFR901"));
            for(String model : rfr901Model){
                if(modelName.startsWith(model)){
                    return -36;
                }
            }
            return 0;
        } else {
            // A name from no known family gives -36, the same code as a listed model. An empty
            // string also lands here.
            return -36;
        }
    }

    @Override
    public int SB_ResetBarcodeConfiguration() {
        DebugLog.print(Log.DEBUG, true, TAG, "SB_ResetBarcodeConfiguration");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;
        int rc = 0;

        switch (protocol.getProtocolType()) {
            case 1:
                // On protocol type 1, a board type of 0 gives -36 before any command is sent.
                if (getBoardType() == 0)
                    return -36;
                rc = processSDCmd((byte) -77);
                // A reply of 0xFF (255) is reported as -36, and any other reply passes through
                // unchanged. Type 2 applies the same mapping.
                return rc == 0xFF ? -36 : rc;
            case 2:
                rc = processSDCmdE710((byte) -77);
                return rc == 0xFF ? -36 : rc;
            default:
                return -1;
        }
    }

    @Override
    public int SB_EnableBarcodeSound(boolean enable) {
        DebugLog.print(Log.DEBUG, true, TAG, "SB_EnableBarcodeSound");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;
        int rc = 0;

        // true is sent as byte 1 and false as byte 0.
        byte param = (byte) (enable ? 1 : 0);
        switch (protocol.getProtocolType()) {
            case 1:
                rc = processSDCmdWithByte((byte) -76, param);
                // As with the reset, a reply of 0xFF becomes -36.
                return rc == 0xFF ? -36 : rc;
            case 2:
                rc = processSDCmdE710WithByte((byte) -76, param);
                return rc == 0xFF ? -36 : rc;
            default:
                return -1;
        }
    }

    @Override
    public int SB_GetBarcodeSoundState() {
        DebugLog.print(Log.DEBUG, true, TAG, "SB_GetBarcodeSoundState");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;
        int rc = 0;

        switch (protocol.getProtocolType()) {
            case 1:
                rc = processSDCmd((byte) -75);
                // A reply of 0xFF becomes -36; any other reply is returned as the sound state.
                return rc == 0xFF ? -36 : rc;
            case 2:
                rc = processSDCmdE710((byte) -75);
                return rc == 0xFF ? -36 : rc;
            default:
                return -1;
        }
    }

    @Override
    public int SB_SetBarcodeTriggerMode(int SBBarcodeTriggerMode) {
        DebugLog.print(Log.DEBUG, true, TAG, "SB_SetBarcodeTriggerMode");

        // Only 0 to 3 are accepted, so the byte cast below keeps the value unchanged.
        if (SBBarcodeTriggerMode > 3 || SBBarcodeTriggerMode < 0) {
            DebugLog.print(0, true, TAG, "SBBarcodeTriggerMode range = SBBarcodeTriggerMode.LEVEL ~ SBBarcodeTriggerMode.AUTOSTAND");
            return -3;
        }

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;
        int rc = 0;

        byte param = (byte) SBBarcodeTriggerMode;
        switch (protocol.getProtocolType())  {
            case 1:
                rc = processSDCmdWithByte((byte) -74, param);
                // A reply of 0xFF becomes -36, matching the other barcode calls.
                return rc == 0xFF ? -36 : rc;
            case 2:
                rc = processSDCmdE710WithByte((byte) -74, param);
                return rc == 0xFF ? -36 : rc;
            default:
                return -1;
        }
    }

}
