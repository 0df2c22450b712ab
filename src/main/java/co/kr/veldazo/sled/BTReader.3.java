package co.kr.veldazo.sled;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

/**
 * Bluetooth reader front end. Every RF_ method shown runs the same guard chain and then dispatches
 * on protocol.getModuleType(): type 1 uses the plain protocol calls, and type 2 uses the E710
 * variants. Any other type skips the switch, so the method returns its starting value: -1, null,
 * "Error" or "RFRegion:UNKNOWN=-1;".
 */
public class BTReader extends AbstractReader implements IBluetoothManager {

    private static final String TAG = BTReader.class
            .getSimpleName();

    private static BTReader instance = null;

    private boolean initialized = false;
    private Context context;
    private Handler handler;
    private BTProtocol protocol;

    /**
     * (ko)특정 Tag의 Focus 설정/해제 함수</br>
     * (en)Setting/Releasing Function for Specific Tag Focus
     *
     * @param mode (ko)설정 플래그(0 또는 1)</br>
     *             (en)Setting flag (0 or 1)
     * @return (ko)&#48;: 성공, 음수: 에러 </br>
     * (en)&#48;: Success, Minus: Error
     */
    @Override
    public int RF_SetTagFocus(int mode) {

        // The argument is checked before any Bluetooth state. A bad mode therefore returns -3 even
        // when the reader is disconnected.
        if (mode != 0 && mode != 1) {
            DebugLog.log(0, true, TAG
                    , "Tag Focus value must set 0 or 1");
            return -3;
        }

        // The guard order decides which code a caller sees when several conditions fail at once.
        // The order is -15 (Bluetooth off), -5 (not connected), -7 (checkCondition), -4 (blocked
        // or already processing), then -37 (hotswap).
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }

        if (isCommandProcessing()) {
            return -4;
        }

        if (checkHotswapState()) {
            return -37;
        }

        int result = -1;

        // 1 and 2 are the two supported RF module types
        switch (protocol.getModuleType()) {
            // Module type 1 always gets -36 here and sends nothing to the device.
            case 1:
                result = -36;
                break;
            case 2:
                // Setting 91 goes through the config path, not the settings path used by most
                // other setters. The mode is sent as its decimal text, "0" or "1".
                result = protocol.setConfigE710(91, Integer.toString(mode));
                break;
        }
        return result;

    }

    /**
     * (ko)리더의 RF 지역을 가져오는 함수</br>
     * (en)Get the reader's RF region
     *
     * @return (ko)RFRegion 값, 음수: 에러</br>
     * (en)RFRegion value, Minus: Error
     */
    @Override
    public int RF_GetRegion() {
        DebugLog.log(3, true, TAG, "RF_GetRegion");
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }

        if (isCommandProcessing()) {
            return -4;
        }

        if (checkHotswapState()) {
            return -37;
        }

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                // Setting 11 is the same number RF_SetRegion writes.
                result = protocol.getIntSetting(11);
                break;
            case 2:
                result = protocol.getIntSettingE710(11);
                break;
        }
        return result;

    }

    /**
     * (ko)리더의 RF 지역을 설정하는 함수</br>
     * (en)Setting Reader RF region function
     *
     * @param RFRegion (ko)RFRegion의 속성 참조</br>
     *                 (en)Refer to RFRegion property
     * @return (ko)&#48;: 성공, 음수: 에러</br>
     * (en)&#48;: Success, Minus: Error
     */
    @Override
    public int RF_SetRegion(int RFRegion) {
        DebugLog.log(3, true, TAG, "RF_SetRegion");
        if (RFRegion > 39) {
            DebugLog.log(0, true, TAG
                    , "RFRegion range = SDConsts.RFRegion.REGION_START ~ "
                            + "SDConsts.RFRegion.REGION_END");
            return -3;
        } else if (RFRegion < 0) {
            DebugLog.log(0, true, TAG
                    , "RFRegion range = SDConsts.RFRegion.REGION_START ~ "
                            + "SDConsts.RFRegion.REGION_END");
            return -3;
        }
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }

        if (isCommandProcessing()) {
            return -4;
        }

        if (checkHotswapState()) {
            return -37;
        }

        // Region values 0 to 39 are accepted, inclusive, and the same setting number 11 is read
        // back by RF_GetRegion. Example: RF_SetRegion(13) writes "13" under setting 11.
        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                result = resolveCommand(RFRegion);
                // Any nonzero result from the resolve step is reported as -1, not as its own code.
                // In that case setConfig is never sent.
                if (result != 0) {
                    return -1;
                }

                result = protocol.setConfig(11, Integer.toString(RFRegion));
                break;
            case 2:
                result = resolveCommandByDevice(RFRegion);
                if (result != 0) {
                    return -1;
                }

                // region 32 (CHILE) gets an extra setup step first
                if(RFRegion == 32)
                    sendSetupCommand(RFRegion);

                result = protocol.setConfigE710(11, Integer.toString(RFRegion));
                break;
        }
        return result;
    }

    /**
     * (ko)이 장치에서 사용할 수 있는 모든 RF 지역을 가져오는 함수</br>
     * (en)Get all available RF regions at this device
     *
     * @return (ko)"RFRegion:" 뒤에 지역=값 목록, 알 수 없으면 "RFRegion:UNKNOWN=-1;", 에러면 에러 값 문자열</br>
     * (en)"RFRegion:" followed by name=value pairs, "RFRegion:UNKNOWN=-1;" if unknown,
     * or the error value as a string
     */
    @Override
    public String RF_GetAvailableRegionAtThisDevice() {
        DebugLog.log(3, true, TAG, "RF_GetAvailableRegionAtThisDevice");
        if (!BT_IsEnabled()) {
            return Integer.toString(-15);
        }

        if (!isBTConnected()) {
            return Integer.toString(-5);
        }
        if (!checkCondition()) {
            return Integer.toString(-7);
        }
        if (isCommandBlocked()) {
            return Integer.toString(-4);
        }

        if (isCommandProcessing()) {
            return Integer.toString(-4);
        }

        if (checkHotswapState()) {
            return Integer.toString(-37);
        }

        String result = null;

        // The result is matched by substring, and the first matching group wins. Each group lists
        // the "S" spelling separately because "RFR900SJ1" does not contain "RFR900J1". A null
        // reply, no match, or an unknown module type all end in "RFRegion:UNKNOWN=-1;". Guard
        // failures return the error code as text, for example "-5", so callers must check for a
        // leading "RFRegion:" before parsing.
        switch (protocol.getModuleType()) {
            case 1:
                result = processSDCmdString((byte) 9);

                if (result != null) {
                    if (result.contains("RFR900J1") || result.contains("RFR900SJ1")
                            || result.contains("RFR971J1") || result.contains("RFR971SJ1")) {
                        return "RFRegion:JAPAN_1=13;";
                    }

                    if (result.contains("RFR900J2") || result.contains("RFR900SJ2")
                            || result.contains("RFR971J2") || result.contains("RFR971SJ2")) {
                        return "RFRegion:JAPAN_2=14;";
                    }

                    if (result.contains("RFR900W") || result.contains("RFR900SW")
                            || result.contains("RFR971W") || result.contains("RFR971SW")) {
                        return "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                    }

                    if (result.contains("RFR900C") || result.contains("RFR900SC")
                            || result.contains("RFR971C") || result.contains("RFR971SC")) {
                        // The CL test must stay inside the C test. Every "RFR900CL" also contains
                        // "RFR900C", so a separate C test placed first would report CHINA=7 for a
                        // CHILE unit.
                        if (result.contains("RFR900CL") || result.contains("RFR900SCL")) {
                            return "RFRegion:CHILE=32;";
                        } else {
                            return "RFRegion:CHINA=7;";
                        }
                    }

                    if (result.contains("RFR900DZ") || result.contains("RFR900SDZ")
                            || result.contains("RFR971DZ") || result.contains("RFR971SDZ")) {
                        return "RFRegion:ALGERIA=30;";
                    }

                    if (result.contains("RFR900MA") || result.contains("RFR900SMA")
                            || result.contains("RFR971MA") || result.contains("RFR971SMA")) {
                        return "RFRegion:MOROCCO=17;";
                    }

                    if (result.contains("RFR900EG") || result.contains("RFR900SEG")
                            || result.contains("RFR971EG") || result.contains("RFR971SEG")) {
                        return "RFRegion:EGYPT=31;";
                    }
                    if (result.contains("RFR900IL") || result.contains("RFR900SIL")
                            || result.contains("RFR971IL") || result.contains("RFR971SIL")) {
                        return "RFRegion:ISRAEL=12;";
                    }
                    if (result.contains("RFR900N") || result.contains("RFR900SN")
                            || result.contains("RFR971N") || result.contains("RFR971SN")) {
                        return "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;PARAGUAY=39";
                    }
                }
                break;
            case 2:
                // Type 2 uses its own RFR901 names, and RFR971 names are accepted by both module
                // types.
                result = processSDCmdStringE710((byte) 9);

                if (result != null) {
                    if (result.contains("RFR901J1") || result.contains("RFR901SJ1")
                            || result.contains("RFR971J1") || result.contains("RFR971SJ1")) {
                        return "RFRegion:JAPAN_1=13;";
                    }

                    if (result.contains("RFR901J2") || result.contains("RFR901SJ2")
                            || result.contains("RFR971J2") || result.contains("RFR971SJ2")) {
                        return "RFRegion:JAPAN_2=14;";
                    }

                    // "RFR901WLAUNBA011" contains "RFR901W", so it is excluded here explicitly. It
                    // falls through to the N group below and gets that region list instead of the
                    // ETSI one. Removing the exclusion would change which list this unit reports.
                    if ((result.contains("RFR901W") || result.contains("RFR901SW")
                            || result.contains("RFR971W") || result.contains("RFR971SW"))
                            && !result.contains("RFR901WLAUNBA011")
                    ) {
                        return "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                    }

                    if (result.contains("RFR901C") || result.contains("RFR901SC")
                            || result.contains("RFR971C") || result.contains("RFR971SC")) {
                        if (result.contains("RFR901CL") || result.contains("RFR901SCL")) {
                            return "RFRegion:CHILE=32;";
                        } else {
                            return "RFRegion:CHINA=7;";
                        }
                    }

                    if (result.contains("RFR901DZ") || result.contains("RFR901SDZ")
                            || result.contains("RFR971DZ") || result.contains("RFR971SDZ")) {
                        return "RFRegion:ALGERIA=30;";
                    }

                    if (result.contains("RFR901MA") || result.contains("RFR901SMA")
                            || result.contains("RFR971MA") || result.contains("RFR971SMA")) {
                        return "RFRegion:MOROCCO=17;";
                    }

                    if (result.contains("RFR901EG") || result.contains("RFR901SEG")
                            || result.contains("RFR971EG") || result.contains("RFR971SEG")) {
                        return "RFRegion:EGYPT=31;";
                    }
                    if (result.contains("RFR900IL") || result.contains("RFR900SIL")
                            || result.contains("RFR971IL") || result.contains("RFR971SIL")) {
                        return "RFRegion:ISRAEL=12;";
                    }
                    // This list differs from the type 1 list only by the extra ETSI_UPPER=38
                    // entry.
                    if (result.contains("RFR901N") || result.contains("RFR901SN")
                            || result.contains("RFR901WLAUNBA011")
                            || result.contains("RFR971N") || result.contains("RFR971SN")) {
                        return "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;ETSI_UPPER=38;PARAGUAY=39";
                    }
                }
                break;
        }

        return "RFRegion:UNKNOWN=-1;";
    }

    /**
     * (ko)RFID 모듈의 버전 정보를 가져오는 함수</br>
     * (en)Get version information of RFID module function
     *
     * @return (ko)버전 정보 문자열</br>
     * (en)Version information string
     */
    @Override
    public String RF_GetLibVersion() {
        DebugLog.log(3, true, TAG, "RF_GetLibVersion");
        if (!BT_IsEnabled()) {
            return Integer.toString(-15);
        }

        // Unlike the other guards, a missing connection is reported as the literal "Error", not
        // "-5". Callers cannot parse every failure as an integer.
        if (!isBTConnected()) {
            return "Error";
        }
        if (!checkCondition()) {
            return Integer.toString(-7);
        }
        if (isCommandBlocked()) {
            return Integer.toString(-4);
        }

        if (isCommandProcessing()) {
            return Integer.toString(-4);
        }

        if (checkHotswapState()) {
            return Integer.toString(-37);
        }

        String strSWVer = null;

        // strSWVer stays null for an unknown module type, so null is a possible return value.
        switch (protocol.getModuleType()) {
            case 1:
                strSWVer = protocol.getStringSetting(21);
                break;
            case 2:
                strSWVer = protocol.getStringSettingE710(21);
                break;
        }
        return strSWVer;

    }

    /**
     * (ko)RSSI Tracking 상태를 가져오는 함수</br>
     * (en)Get RSSI Tracking status function
     *
     * @return (ko)&#48;: 상태 OFF, &#49;: 상태 ON, 음수: 에러
     * </br>
     * (en)&#48;: Status OFF, &#49;: Status ON, Minus: Error
     */
    @Override
    public int RF_GetRssiTrackingState() {
        DebugLog.log(3, true, TAG, "RF_GetRssiTrackingState");
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }

        if (isCommandProcessing()) {
            return -4;
        }

        if (checkHotswapState()) {
            return -37;
        }

        String str = null;

        switch (protocol.getModuleType()) {
            case 1:
                str = protocol.getStringSetting(17);
                break;
            case 2:
                str = protocol.getStringSettingE710(17);
                break;
        }
        int strLength = 0;

        // An empty or null reply becomes -1. Otherwise the reply text is converted with
        // ByteUtils2.toInt, so a successful result is expected to be 0 or 1.
        if (str != null && !"".equals(str)) {
            strLength = ByteUtils2.toInt(str);
        } else {
            return -1;
        }

        return strLength;

    }


    /**
     * (ko)RSSI Tracking 상태를 설정하는 함수</br>
     * (en)Setting RSSI Tracking status function
     *
     * @param RFRssi (ko)RFRssi의 속성 참조</br>
     *               (en)Refer to RFRssi property
     * @return (ko)&#48;: 성공, 음수: 에러</br>
     * (en)&#48;: Success, Minus: Error
     */
    @Override
    public int RF_SetRssiTrackingState(int RFRssi) {
        DebugLog.log(3, true, TAG, "RF_SetRssiTrackingState");
        // Only 0 and 1 are accepted. The value is sent as text under setting 17, the same number
        // RF_GetRssiTrackingState reads.
        if (RFRssi < 0 || RFRssi > 1) {
            DebugLog.log(0, true, TAG
                    , "RFRssi range = SDConsts.RFRssi.ON or SDConsts.RFRssi.OFF");

            return -3;
        }
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }

        if (isCommandProcessing()) {
            return -4;
        }

        if (checkHotswapState()) {
            return -37;
        }

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                result = protocol.setSetting(17, Integer.toString(RFRssi));
                break;
            case 2:
                result = protocol.setSettingE710(17, Integer.toString(RFRssi));
                break;
        }
        return result;

    }

    /**
     * (ko)Session 상태를 가져오는 함수</br>
     * (en)Get session status function
     *
     * @return (ko)RFSession 값, 음수: 에러</br>
     * (en)RFSession value, Minus: Error
     */
    @Override
    public int RF_GetSession() {
        DebugLog.log(3, true, TAG, "RF_GetSession");
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }

        if (isCommandProcessing()) {
            return -4;
        }

        if (checkHotswapState()) {
            return -37;
        }

        int result = -1;
        String strSession = null;

        switch (protocol.getModuleType()) {
            case 1:
                strSession = protocol.getStringSetting(38);
                // An empty reply maps to -1. Only the exact empty string is caught here, so any
                // other text goes to ByteUtils2.toInt.
                if ("".equals(strSession)) {
                    return -1;
                } else {
                    result = ByteUtils2.toInt(strSession);
                }
                break;
            case 2:
                // Type 2 reads the session with an int command on the same number 38, not through
                // a string setting.
                result = protocol.sendIntCommandE710(38);
                break;
        }
        return result;

    }

    /**
     * (ko)특정 Session을 설정하는 함수</br>
     * (en)Specific Session setting function
     *
     * @param RFSession (ko)RFSession의 속성 참조</br>
     *                  (en)Refer to RFSession property
     * @return (ko)&#48;: 성공, 음수: 에러 </br>
     * (en)&#48;: Success, Minus: Error
     */
    @Override
    public int RF_SetSession(int RFSession) {
        DebugLog.log(3, true, TAG, "RF_SetSession");
        // Sessions 0 to 3 are accepted, inclusive. Any other value returns -3 before the
        // connection is checked.
        if (RFSession > 3) {
            DebugLog.log(0, true, TAG
                    , "RFSession range = SDConsts.RFSession.SESSION_S0 ~ "
                            + "SDConsts.RFSession.SESSION_S3");

            return -3;
        } else if (RFSession < 0) {
            DebugLog.log(0, true, TAG
                    , "RFSession range = SDConsts.RFSession.SESSION_S0 ~ "
                            + "SDConsts.RFSession.SESSION_S3");

            return -3;
        }
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }

        if (isCommandProcessing()) {
            return -4;
        }

        if (checkHotswapState()) {
            return -37;
        }

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                result = protocol.setSetting(38, Integer.toString(RFSession));
                break;
            case 2:
                // The three nulls are passed as given. Type 1 uses the plain setSetting instead of
                // the extended form.
                result = protocol.setSettingExtendedE710(38, Integer.toString(RFSession)
                        , null, null, null);
                break;
        }
        return result;

    }

    /**
     * (ko)Toggle값을 가져오는 함수</br>
     * (en)Get Toggle function
     *
     * @return (ko)RFToggle 값, 음수: 에러
     * </br>
     * (en)RFToggle value, Minus: Error
     */
    @Override
    public int RF_GetToggle() {
        DebugLog.log(3, true, TAG, "RF_GetToggle");
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }

        if (isCommandProcessing()) {
            return -4;
        }

        if (checkHotswapState()) {
            return -37;
        }

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                result = protocol.sendIntCommand(40);
                break;
            case 2:
                result = protocol.sendIntCommandE710(40);
                break;
        }
        return result;

    }

    /**
     * (ko)Toggle값을 설정하는 함수</br>
     * (en)Setting Toggle value
     *
     * @param RFToggle (ko)RFToggle의 속성 참조</br>
     *                 (en)Refer to RFToggle property
     * @return (ko)&#48;: 성공, 음수: 에러 </br>
     * (en)&#48;: Success, Minus: Error
     */
    @Override
    public int RF_SetToggle(int RFToggle) {
        DebugLog.log(3, true, TAG, "RF_SetToggle");
        // Only 0 and 1 are accepted.
        if (RFToggle > 1) {
            DebugLog.log(0, true, TAG
                    , "RFToggle range = SDConsts.RFToggle.ON or SDConsts.RFToggle.OFF");
            return -3;
        } else if (RFToggle < 0) {
            DebugLog.log(0, true, TAG
                    , "RFToggle range = SDConsts.RFToggle.ON or SDConsts.RFToggle.OFF");
            return -3;
        }
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }

        if (isCommandProcessing()) {
            return -4;
        }

        if (checkHotswapState()) {
            return -37;
        }

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                // The trailing "0" matches the one passed by RF_SetDwelltime for its setting 19.
                result = protocol.setSettingExtended(40, Integer.toString(RFToggle),
                        null, null, "0");
                break;
            case 2:
                result = protocol.setSettingExtendedE710(40, Integer.toString(RFToggle),
                        null, null, "0");
                break;
        }
        return result;

    }

    /**
     * (ko)모든 Selection 설정을 지우는 함수</br>
     * (en)Remove all Selection settings function
     *
     * @return (ko)&#48;: 성공, 음수: 에러 </br>
     * (en)&#48;: Success, Minus: Error
     */
    @Override
    public int RF_RemoveSelection() {
        DebugLog.log(3, true, TAG, "RF_RemoveSelection");
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }

        if (isCommandProcessing()) {
            return -4;
        }

        if (checkHotswapState()) {
            return -37;
        }

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                // Clearing writes "0" to setting 27. This is a different number from the 37 used
                // by RF_SetSelection and the 30 used by RF_GetSelection.
                result = protocol.setSettingExtended(27, "0", null, "0", "0");
                break;
            case 2:
                result = protocol.setSettingExtendedE710(27, "0", null, "0", "0");
                break;
        }

        return result;

    }

    /**
     * (ko)특정 Selection을 설정하는 함수</br>
     * (en)Specific Selection setting Function
     *
     * @param selectionCriteria (ko)SelectionCriterias의 속성 참조</br>
     *                          (en)Refer to SelectionCriterias property
     * @return (ko)&#48;: 성공, 음수: 에러 </br>
     * (en)&#48;: Success, Minus: Error
     */
    @Override
    public int RF_SetSelection(SelectionCriterias selectionCriteria) {
        DebugLog.log(3, true, TAG, "RF_SetSelection");
        // A selection must hold 1 to 8 criteria. A null object, an empty list, or 9 or more
        // criteria all return -3, and nothing is sent.
        if (selectionCriteria == null
                || selectionCriteria.getCriteria().size()
                < 1
                || selectionCriteria.getCriteria().size()
                > 8) {
            DebugLog.log(0, true, TAG, "selectionCriteria is null or "
                    + "selectionCriteria's size < SelectionCriterias.CRITERIA_MIN_COUNT"
                    + " or size > SelectionCriterias.CRITERIA_MAX_COUNT");
            return -3;
        }
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }

        if (isCommandProcessing()) {
            return -4;
        }

        if (checkHotswapState()) {
            return -37;
        }

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                // Selections are written with number 37 but read back by RF_GetSelection with
                // number 30.
                result = protocol.setSelection(37, selectionCriteria);
                break;
            case 2:
                result = protocol.setSelectionE710(37, selectionCriteria);
                break;
        }
        return result;

    }

    /**
     * (ko)현재 설정된 Selection을 가져오는 함수</br>
     * (en)Get current Selection setup function
     *
     * @return (ko)SelectionCriterias의 속성 참조</br>
     * (en)Refer to SelectionCriterias property
     */
    @Override
    public SelectionCriterias RF_GetSelection() {

        DebugLog.log(3, true, TAG, "RF_GetSelection");
        // Every guard failure returns null, just like an unknown module type. A caller cannot tell
        // from the result which condition failed.
        if (!BT_IsEnabled()) {
            return null;
        }

        if (!isBTConnected()) {
            return null;
        }
        if (!checkCondition()) {
            return null;
        }
        if (isCommandBlocked()) {
            return null;
        }

        if (isCommandProcessing()) {
            return null;
        }

        if (checkHotswapState()) {
            return null;
        }

        SelectionCriterias selectionCriteria = null;

        switch (protocol.getModuleType()) {
            case 1:
                selectionCriteria = protocol.getSelection(30);
                break;
            case 2:
                selectionCriteria = protocol.getSelectionE710(30);
                break;
        }

        return selectionCriteria;
    }

    /**
     * (ko)RF Module 을 Reboot 하는 함수</br>
     * (en)Reboot RF Module function
     *
     * @return (ko)&#48;: 성공, 음수: 에러</br>
     * (en)&#48;: Success, Minus: Error
     */
    @Override
    public int RF_ModuleReboot() {
        DebugLog.log(3, true, TAG, "RF_ModuleReboot");
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }

        if (isCommandProcessing()) {
            return -4;
        }

        if (checkHotswapState()) {
            return -37;
        }

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                // The reboot is a single int command, 36. Its result is returned as is, with no
                // wait or reconnect here.
                result = protocol.sendIntCommand(36);
                break;
            case 2:
                result = protocol.sendIntCommandE710(36);
                break;
        }

        return result;

    }

    /**
     * (ko)Dwell time 값을 가져오는 함수</br>
     * (en)Get Dwell time function
     *
     * @return (ko)Dwell time 정보</br>
     * (en)Dwell time information
     */
    @Override
    public int RF_GetDwelltime() {
        DebugLog.log(3, true, TAG, "RF_GetDwelltime");
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }

        if (isCommandProcessing()) {
            return -4;
        }

        if (checkHotswapState()) {
            return -37;
        }

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                // Dwell time is read with an int command on 19, the same number RF_SetDwelltime
                // writes.
                result = protocol.sendIntCommand(19);
                break;
            case 2:
                result = protocol.sendIntCommandE710(19);
                break;
        }

        return result;

    }

    /**
     * (ko)Dwell time 값을 설정하는 함수</br>
     * (en)Setting Dwell time value function
     *
     * @param RFDwell (ko)RFDwell의 속성 참조</br>
     *                (en)Refer to RFDwell property
     * @return (ko)&#48;: 성공, 음수: 에러 </br>
     * (en)&#48;: Success, Minus: Error
     */
    @Override
    public int RF_SetDwelltime(int RFDwell) {
        DebugLog.log(3, true, TAG, "RF_GetDwelltime");
        // The accepted dwell range is 50 to 400, inclusive. Example: 50 and 400 are sent, while 49
        // and 401 return -3.
        if (RFDwell > 400) {
            DebugLog.log(0, true, TAG
                    , "RFDwell range = SDConsts.RFDwell.MIN_DWELL ~ SDConsts.RFDwell.MAX_DWELL");
            return -3;
        } else if (RFDwell < 50) {
            DebugLog.log(0, true, TAG
                    , "RFDwell range = SDConsts.RFDwell.MIN_DWELL ~ SDConsts.RFDwell.MAX_DWELL");
            return -3;
        }
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }

        if (isCommandProcessing()) {
            return -4;
        }

        if (checkHotswapState()) {
            return -37;
        }

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                result = protocol.setSettingExtended(19, Integer.toString(RFDwell)
                        , null, null, "0");
                break;
            case 2:
                result = protocol.setSettingExtendedE710(19, Integer.toString(RFDwell)
                        , null, null, "0");
                break;
        }

        return result;

    }

    /**
     * (ko)현재 RFM Hardware Revision을 가져오는 함수</br>
     * (en)Getting RFM Hardware Revision function
     *
     * @return (ko)RFM Hardware Revision 정보 문자열</br>
     * (en)RFM Hardware Revision information string
     */
    @Override
    public String RF_GetRFIDVersion() {
        DebugLog.log(3, true, TAG, "RF_GetRFIDVersion");
        if (!BT_IsEnabled()) {
            return Integer.toString(-15);
        }

        if (!isBTConnected()) {
            // As in RF_GetLibVersion, a missing connection returns "Error" instead of "-5".
            return "Error";
        }
        if (!checkCondition()) {
            return Integer.toString(-7);
        }
        if (isCommandBlocked()) {
            return Integer.toString(-4);
        }

        if (isCommandProcessing()) {
            return Integer.toString(-4);
        }

        if (checkHotswapState()) {
            return Integer.toString(-37);
        }

        switch (protocol.getModuleType()) {
            case 1: {
                // The revision is read as an int and returned as decimal text. A negative device
                // result therefore also comes back as text, for example "-1".
                int result = protocol.sendIntCommand(22);

                return Integer.toString(result);
            }
            case 2: {
                int result = protocol.sendIntCommandE710(22);
                return Integer.toString(result);
            }
        }

        // This line is reached only when the module type is neither 1 nor 2.
        return "Error";

    }

    /**
     * (ko)RFID 모듈의 펌웨어 업데이트 함수.
     * Charge 중에만 업데이트 할 수 있으며 업데이트 중에는 Charge 케이블을 분리하지 마세요.</br>
     * RFID Firmware Update Function.
     * Update only run while charging and do not disconnect cable while updating.
     *
     * @param filepath 펌웨어 파일경로.
     * @return (ko)성공:&#48;, 실패:음수</br>
     * Success:&#48;, Fail:Minus
     */
    @Override
    public int RF_UpdateRFIDFirmware(String filepath) {
        DebugLog.log(3, true, TAG, "RF_UpdateRFIDFirmware");
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }
        // Here the null path check comes after the Bluetooth checks. A null path on a disconnected
        // reader returns -5, not -3.
        if (filepath == null) {
            return -3;
        }
        if (!checkCondition()) {
            return -7;
        }

        if (isCommandBlocked()) {
            return -4;
        }

        if (isCommandProcessing()) {
            return -4;
        }

        // The update runs only when SD_GetChargeState() reports exactly 1, and any other state
        // returns -14. Unlike the other methods, the firmware paths have no hotswap check.
        if (SD_GetChargeState() != 1) {
            return -14;
        }

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                result = protocol.updateFirmwareFromPath(filepath);
                break;
            case 2:
                result = protocol.updateFirmwareFromPathE710(filepath);
                break;
        }

        return result;

    }

    /**
     * (ko)RFID 모듈의 펌웨어 업데이트 함수.
     * Charge 중에만 업데이트 할 수 있으며 업데이트 중에는 Charge 케이블을 분리하지 마세요.</br>
     * RFID Firmware Update Function.
     * Update only run while charging and do not disconnect cable while updating.
     *
     * @param uri 펌웨어 파일경로.
     * @return (ko)성공:&#48;, 실패:음수</br>
     * Success:&#48;, Fail:Minus
     */
    @Override
    public int RF_UpdateRFIDFirmware(Uri uri) {
        DebugLog.log(3, true, TAG, "RF_UpdateRFIDFirmware");
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }
        // Both a null Uri and a null string form of it return -3.
        if (uri == null || uri.toString() == null) {
            return -3;
        }
        if (!checkCondition()) {
            return -7;
        }

        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        // The charge requirement is the same as for the file path overload. This check runs after
        // the busy checks, so a busy reader reports -4 even when not charging.
        if (SD_GetChargeState() != 1) {
            return -14;
        }

        int result = -1;

        // Type 1 uses updateFirmwareFromUri, and type 2 uses the E710 variant.
        switch (protocol.getModuleType()) {
            case 1:
                result = protocol.updateFirmwareFromUri(uri);
                break;
            case 2:
                result = protocol.updateFirmwareFromUriE710(uri);
                break;
        }

        return result;

    }

    /**
     * (en) Get the RF Session Target information function.
     *
     * @return (ko)&#48;: 상태 A, &#49;: 상태 B, 음수: 에러
     * </br>
     * (en)&#48;: Status A, &#49;: Status B, Minus: Error
     */
    @Override
    public int RF_GetInventorySessionTarget() {
        DebugLog.log(3, true, TAG, "RF_GetInventorySessionTarget");
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }

        if (isCommandProcessing()) {
            return -4;
        }

        if (checkHotswapState()) {
            return -37;
        }

        int target = -1;
        String strtarget = null;

        switch (protocol.getModuleType()) {
            // Type 1 reads setting 25 as text, and an empty reply maps to -1. Type 2 reads the
            // same number with an int command. A successful result is expected to be 0 for A or 1
            // for B.
            case 1:
                strtarget = protocol.getStringSetting(25);
                if ("".equals(strtarget)) {
                    return -1;
                } else {
                    target = ByteUtils2.toInt(strtarget);
                }
                break;
            case 2:
                target = protocol.sendIntCommandE710(25);
                break;
        }
        return target;
    }

}
