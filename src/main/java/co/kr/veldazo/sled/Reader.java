package co.kr.veldazo.sled;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;

import co.kr.veldazo.sled.packageUpdate.PackageUpdataFile;
import co.kr.veldazo.sled.packageUpdate.PkgEntryInfo;
import co.kr.veldazo.sled.packageUpdate.PkgEntryInfoList;
import co.kr.veldazo.sled.packageUpdate.UpdateCallback;
import co.kr.veldazo.sled.packageUpdate.UpdateCallbackOld;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.IntSupplier;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The reader of the integrated sled (the platform's "sled" service): BTReader's sibling for a
 * sled on the handheld itself, driving a SerProtocol. One reader exists; getReader rebinds it to
 * the latest caller. The API calls hold lock, which the protocol also takes when it closes the
 * sled on its own. Results: 0 ok, -3 argument out of range, -4 another command pending, -5 not
 * connected, -11 no inventory to stop, -12 battery too low, -37 hot-swap, -1 failure, -36 a call
 * the sled's module (R2000 or E710) lacks. Tag access and updates answer at once; their results
 * reach the handler (what 0: arg1 7 read data, 8 write, 9/10 password writes, 15 lock, 16 kill,
 * 12-14 block commands, 51/52 TAM1/TAM2, 23-25 update begin, progress and end, 53-55 the DYN
 * profile's, 57-59 the OEM registers'; what 1: 48-50 the sled firmware's; what 4, arg1 88 a
 * scanned barcode).
 */
public class Reader extends AbstractReader {
    private static final String TAG = Reader.class.getSimpleName();
    static final Object lock = new Object();
    /** The barcode session's trigger modes, by BC_SetBarcodeTriggerMode's number (BTReader's names). */
    private static final List<String> TRIGGER_MODES = Arrays.asList("Level", "Pulse", "Edge", "Autostand");
    /** The handheld models (internal sleds) a firmware package names, as BTReader lists them. */
    private static final List<String> MODELS = Arrays.asList("HF550XR", "X40", "S10", "T10", "FX50", "S21");
    private static Reader instance;

    private Context context;
    private Handler handler;
    private SerProtocol protocol;
    private final SbParamRegistry params = new SbParamRegistry();

    private Reader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** The reader, bound to this context and handler; null when either is missing. */
    public static Reader getReader(Context context, Handler handler) {
        synchronized (lock) {
            DebugLog.log(3, true, TAG, "getReader");
            if (context == null || handler == null) {
                return null;
            }
            if (instance == null) {
                instance = new Reader(context, handler);
            } else {
                instance.context = context;
                instance.handler = handler;
            }
            return instance;
        }
    }

    /** Opens the sled: probes for an R2000 module and falls back to an E710 (Exxx) one. */
    @Override
    public boolean SD_Open() {
        SerProtocol created = protocol == null ? newProtocol() : null;
        synchronized (lock) {
            DebugLog.log(3, true, TAG, "SD_Open");
            if (protocol == null) {
                protocol = created;
            } else {
                protocol.reinit(context, handler);
            }
            return protocol != null && protocol.openSledIntegrated();
        }
    }

    /**
     * The protocol's own handler binds to the looper of the thread that builds it, so a caller
     * without a looper has it built on the looper of the handler it gave.
     */
    private SerProtocol newProtocol() {
        if (Looper.myLooper() != null) {
            return new SerProtocol(context, handler);
        }
        FutureTask<SerProtocol> build = new FutureTask<>(() -> new SerProtocol(context, handler));
        handler.post(build);
        try {
            return build.get();
        } catch (InterruptedException | ExecutionException e) {
            DebugLog.log(0, true, TAG, "SD_Open::" + e);
            return null;
        }
    }

    /** 1 while the open sled answers (R2000: connecting state 0 or 1; E710: its battery level), else 0. */
    public int SD_GetConnectState() {
        synchronized (lock) {
            if (protocol == null || !protocol.isAvailable()) {
                return 0;
            }
            if (protocol.getProtocolVersion() == 1) {
                int state = protocol.processSdCommand((byte) 8);
                return state == 0 || state == 1 ? 1 : 0;
            }
            return protocol.processSdCmd((byte) 1) >= 0 ? 1 : 0;
        }
    }

    /** Tells the sled the host leaves and releases the session, as a forced close does. */
    public int SD_Disconnect() {
        synchronized (lock) {
            DebugLog.log(3, true, TAG, "SD_Disconnect");
            if (protocol == null || !protocol.isAvailable()) {
                return -5;
            }
            if (protocol.getProtocolVersion() == 1) {
                protocol.processSdCommand((byte) 113);
            } else {
                protocol.processSdCmd((byte) 113);
            }
            return protocol.closeSledInternal() ? 0 : -1;
        }
    }

    @Override
    public boolean SD_Close() {
        synchronized (lock) {
            DebugLog.log(3, true, TAG, "SD_Close");
            if (protocol == null) {
                return false;
            }
            protocol.closeSled();
            protocol = null;
            return true;
        }
    }

    @Override
    public int RF_SetRssiTrackingState(int state) {
        synchronized (lock) {
            if (state < 0 || state > 1) {
                return -3;
            }
            int check = check();
            if (check != 0) {
                return check;
            }
            String value = Integer.toString(state);
            return protocol.getProtocolVersion() == 1 ? protocol.setSetting2(17, value) : protocol.setSetting(17, value);
        }
    }

    /** Power in dBm, 5 to 30; an R2000 module takes it in tenths, an E710 one in hundredths. */
    @Override
    public int RF_SetRadioPowerState(int power) {
        synchronized (lock) {
            if (power < 5 || power > 30) {
                return -3;
            }
            int check = check();
            if (check != 0) {
                return check;
            }
            if (protocol.getProtocolVersion() == 1) {
                return protocol.setRegSetting2(31, Integer.toString(power * 10), null, null, "0");
            }
            return protocol.setRegSetting(31, Integer.toString(power * 100), null, null, "0");
        }
    }

    @Override
    public int RF_PerformInventory(boolean turboMode, boolean enableSelection, boolean ignorePC) {
        return RF_PerformInventory(turboMode, enableSelection, ignorePC, false);
    }

    /** Starts an inventory once the battery level (sled command 1) is above 7. */
    @Override
    public int RF_PerformInventory(boolean turboMode, boolean enableSelection, boolean ignorePC, boolean isEPCDecode) {
        synchronized (lock) {
            DebugLog.log(3, true, TAG, "RF_PerformInventory");
            int check = check();
            if (check != 0) {
                return check;
            }
            protocol.epcDecodeEnabled = isEPCDecode;
            if (protocol.getProtocolVersion() == 1) {
                if (protocol.processSdCommand((byte) 1) <= 7) {
                    return -12;
                }
                if (!protocol.enableSelectionForINV(enableSelection, 18)) {
                    return -1;
                }
                return protocol.startInventoryWithFlags(turboMode, ignorePC, false, false, false, false);
            }
            if (protocol.processSdCmd((byte) 1) <= 7) {
                return -12;
            }
            if (!protocol.enableSelection(enableSelection, 18) || !protocol.enableFastId(false)) {
                return -1;
            }
            return protocol.startInventory(turboMode, ignorePC, false, false, false, false);
        }
    }

    @Override
    public int RF_StopInventory() {
        synchronized (lock) {
            DebugLog.log(3, true, TAG, "RF_StopInventory");
            if (protocol == null || !protocol.isAvailable()) {
                return -1;
            }
            return protocol.getProtocolVersion() == 1 ? protocol.stopInventory() : protocol.stopInventory2();
        }
    }

    // Inventory parameters and radio. Setting numbers as the protocol names them: 19 dwell time,
    // 25 session target, 26/28/33 minimum/maximum/start Q, 31 power, 38 session, 39 selection flag,
    // 40 toggle, 51 access timeout, 52 duty cycle, 50 inventory timeout, 17 RSSI report.

    @Override
    public int RF_GetRadioPowerState() {
        return call(() -> protocol.getRegSetting2(31), () -> protocol.getRegSetting(31));
    }

    @Override
    public int RF_GetSession() {
        return call(() -> ByteUtils2.toInt(protocol.getSetting2(38)), () -> protocol.getRegSetting(38));
    }

    @Override
    public int RF_SetSession(int session) {
        return !inRange(session, 0, 3) ? -3 : setRegister(38, session, () -> protocol.setSetting2(38, Integer.toString(session)));
    }

    @Override
    public int RF_GetToggle() {
        return call(() -> protocol.getRegSetting2(40), () -> protocol.getRegSetting(40));
    }

    @Override
    public int RF_SetToggle(int toggle) {
        return !inRange(toggle, 0, 1) ? -3 : setRegister(40, toggle, null);
    }

    @Override
    public int RF_GetInventorySessionTarget() {
        return call(() -> ByteUtils2.toInt(protocol.getSetting2(25)), () -> protocol.getRegSetting(25));
    }

    @Override
    public int RF_SetInventorySessionTarget(int target) {
        return !inRange(target, 0, 1) ? -3 : setRegister(25, target, () -> protocol.setOemSetting2(25, Integer.toString(target)));
    }

    @Override
    public int RF_GetSelectionFlag() {
        return call(() -> ByteUtils2.toInt(protocol.getSetting2(39)), () -> protocol.getRegSetting(39));
    }

    @Override
    public int RF_SetSelectionFlag(int flag) {
        return !inRange(flag, 1, 3) ? -3 : setRegister(39, flag, () -> protocol.setOemSetting2(39, Integer.toString(flag)));
    }

    @Override
    public int RF_GetDwelltime() {
        return call(() -> protocol.getRegSetting2(19), () -> protocol.getRegSetting(19));
    }

    @Override
    public int RF_SetDwelltime(int dwell) {
        return !inRange(dwell, 50, 400) ? -3 : setRegister(19, dwell, null);
    }

    @Override
    public int RF_GetDutyCycle() {
        return call(() -> ByteUtils2.toInt(protocol.getSetting2(52)), () -> protocol.getRegSetting(52));
    }

    @Override
    public int RF_SetDutyCycle(int millisec) {
        return !inRange(millisec, 0, 1000) ? -3 : setRegister(52, millisec, () -> protocol.setSetting2(52, Integer.toString(millisec)));
    }

    @Override
    public int RF_GetAccessTimeout() {
        return call(() -> ByteUtils2.toInt(protocol.getSetting2(51)), () -> protocol.getRegSetting(51));
    }

    @Override
    public int RF_SetAccessTimeout(int millisec) {
        return !inRange(millisec, 100, 10000) ? -3 : setRegister(51, millisec, () -> protocol.setSetting2(51, Integer.toString(millisec)));
    }

    @Override
    public int RF_GetINVTimeout() {
        return call(() -> ByteUtils2.toInt(protocol.getSetting2(50)), () -> ByteUtils2.toInt(protocol.getSetting(50)));
    }

    @Override
    public int RF_SetINVTimeout(int millisec) {
        String value = Integer.toString(millisec);
        return !inRange(millisec, 6000, 600000) ? -3 : call(() -> protocol.setSetting2(50, value), () -> protocol.setSetting(50, value));
    }

    @Override
    public int RF_GetRssiTrackingState() {
        return call(() -> ByteUtils2.toInt(protocol.getSetting2(17)), () -> ByteUtils2.toInt(protocol.getSetting(17)));
    }

    @Override
    public int RF_GetSingulationControl() {
        return call(() -> protocol.getRegSetting2(33), () -> protocol.getRegSetting(33));
    }

    @Override
    public int RF_GetMinSingulationControl() {
        return call(() -> protocol.getRegSetting2(26), () -> protocol.getRegSetting(26));
    }

    @Override
    public int RF_GetMaxSingulationControl() {
        return call(() -> protocol.getRegSetting2(28), () -> protocol.getRegSetting(28));
    }

    /** The start Q with its minimum and maximum, each 0 to 15. */
    @Override
    public int RF_SetSingulationControl(int startQ, int minQ, int maxQ) {
        if (!inRange(minQ, 0, 15) || !inRange(maxQ, minQ, 15) || !inRange(startQ, minQ, maxQ)) {
            return -3;
        }
        String q = Integer.toString(startQ);
        String min = Integer.toString(minQ);
        String max = Integer.toString(maxQ);
        return call(() -> protocol.setRegSetting2(33, q, min, max, "0"), () -> protocol.setRegSetting(33, q, min, max, "0"));
    }

    @Override
    public int RF_GetTagFocus() {
        return call(null, () -> protocol.getOemSetting(91));
    }

    @Override
    public int RF_SetTagFocus(int mode) {
        return !inRange(mode, 0, 1) ? -3 : call(null, () -> protocol.setOemSetting(91, Integer.toString(mode)));
    }

    @Override
    public int RF_GetRFExpansionMode() {
        return call(null, () -> protocol.getOemSetting(90));
    }

    @Override
    public int RF_SetRFExpansionMode(int mode) {
        return call(null, () -> protocol.setOemSetting(90, Integer.toString(mode)));
    }

    @Override
    public int RF_GetLBTSValue() {
        return call(() -> protocol.getOemSetting2(68), () -> protocol.getOemSetting(68));
    }

    @Override
    public int RF_SetLBTValue(int value) {
        String lbt = Integer.toString(value);
        return call(() -> protocol.setOemSetting2(68, lbt), () -> protocol.setOemSetting(68, lbt));
    }

    @Override
    public int RF_GetEnableAntennaPort() {
        return call(null, () -> protocol.getRegSetting(88));
    }

    @Override
    public int RF_SetEnableAntennaPort(int antenna) {
        return !inRange(antenna, 1, 2) ? -3 : call(null, () -> protocol.setRegSetting(87, Integer.toString(antenna), null, null, "0"));
    }

    @Override
    public int RF_GetRFIDProtocolType() {
        return call(null, () -> protocol.getOemSetting(84));
    }

    @Override
    public int RF_SetRFIDProtocolType(int type) {
        return !inRange(type, 0, 2) ? -3 : call(null, () -> protocol.setOemSetting(84, Integer.toString(type)));
    }

    @Override
    public int RF_GetPackageVersion() {
        return call(null, () -> protocol.getOemSetting(94));
    }

    @Override
    public int RF_SetPackageVersion(String version) {
        return call(null, () -> protocol.setOemSetting(94, version));
    }

    @Override
    public int RF_ModuleReboot() {
        return call(() -> protocol.getRegSetting2(36), () -> protocol.getRegSetting(36));
    }

    @Override
    public int RF_ResetConfigToFactoryDefaults() {
        return call(() -> protocol.setSettingsDefault() ? 0 : -1, () -> protocol.setSettingsDefaultE710() ? 0 : -1);
    }

    @Override
    public String RF_GetRFIDVersion() {
        return text(() -> Integer.toString(protocol.getRegSetting2(22)), () -> Integer.toString(protocol.getRegSetting(22)));
    }

    @Override
    public String RF_GetLibVersion() {
        return text(() -> protocol.getSetting2(21), () -> protocol.getSetting(21));
    }

    // Region and channels: setting 11 is the region (0 to 39), 65 the channel table.

    @Override
    public int RF_GetRegion() {
        return call(() -> protocol.getOemSetting2(11), () -> protocol.getOemSetting(11));
    }

    @Override
    public int RF_SetRegion(int region) {
        String value = Integer.toString(region);
        return !inRange(region, 0, 39) ? -3 : call(() -> protocol.setOemSetting2(11, value), () -> protocol.setOemSetting(11, value));
    }

    /** The region of a country code (ISO 3166 alpha-2). */
    @Override
    public int RF_SetRegionISO(String isoCode) {
        return isoCode == null ? -3 : call(null, () -> RF_SetRegion(protocol.getCountryRegion(isoCode)));
    }

    /** Whether the sled's region is the one of the country code. */
    @Override
    public boolean RF_checkRegionISO(String isoCode) {
        if (isoCode == null) {
            return false;
        }
        synchronized (lock) {
            return check() == 0 && protocol.getCountryRegion(isoCode) == RF_GetRegion();
        }
    }

    @Override
    public String[] RF_GetEnableChannels() {
        return channels(() -> protocol.getEnabledChannels(), () -> protocol.getEnableChannels());
    }

    @Override
    public String[] RF_GetDefaultChannels() {
        return channels(null, () -> protocol.getDefaultChannels());
    }

    /** Channels in kHz (or in tens or hundreds of kHz, "9171" being 917.1 MHz) for a region. */
    @Override
    public int RF_SetEnableChannels(int region, String[] channels) {
        return call(null, () -> protocol.setChannelTable(65, region, channels));
    }

    @Override
    public int RF_SetEnableChannels(String isoCode, String[] channels) {
        return isoCode == null ? -3 : call(null, () -> RF_SetEnableChannels(protocol.getCountryRegion(isoCode), channels));
    }

    @Override
    public int RF_SetSelection(SelectionCriterias criterias) {
        return criterias == null ? -3 : call(() -> protocol.setRegSelSetting2(37, criterias), () -> protocol.setRegSelSetting(37, criterias));
    }

    @Override
    public SelectionCriterias RF_GetSelection() {
        synchronized (lock) {
            if (check() != 0) {
                return null;
            }
            return protocol.getProtocolVersion() == 1 ? protocol.getRegSelSetting2(30) : protocol.getRegSelSetting(30);
        }
    }

    @Override
    public int RF_RemoveSelection() {
        return call(() -> protocol.setRegSetting2(27, "0", null, "0", "0"), () -> protocol.setRegSetting(27, "0", null, "0", "0"));
    }

    // Tag access: passwords are 8 hex digits, memory banks 0 (reserved) to 3 (user), data whole
    // words (4 hex digits each). A selection, when asked, narrows the access to the tags it matches.

    @Override
    public int RF_READ(int memType, int start, int length, String accessPassword, boolean enableSelection) {
        return !inRange(memType, 0, 3) || !isPassword(accessPassword) ? -3 : access(enableSelection, 13,
                () -> protocol.readTag(memType, start, length, accessPassword),
                () -> protocol.readData(memType, start, length, accessPassword));
    }

    @Override
    public int RF_WRITE(int memType, int start, String data, String accessPassword, boolean enableSelection) {
        return !inRange(memType, 0, 3) || !isPassword(accessPassword) ? -3 : write(memType, start, data, accessPassword, enableSelection, 14);
    }

    @Override
    public int RF_WriteAccessPassword(String password, String accessPassword, boolean enableSelection) {
        return !isPassword(password) || !isPassword(accessPassword) ? -3 : write(0, 2, password, accessPassword, enableSelection, 15);
    }

    @Override
    public int RF_WriteKillPassword(String password, String accessPassword, boolean enableSelection) {
        return !isPassword(password) || !isPassword(accessPassword) ? -3 : write(0, 0, password, accessPassword, enableSelection, 16);
    }

    /** Writes the EPC bank from a word (2 is the first word of the EPC, after CRC and PC). */
    @Override
    public int RF_WriteTagID(int start, String data, String accessPassword, boolean enableSelection) {
        return !isPassword(accessPassword) ? -3 : write(1, start, data, accessPassword, enableSelection, 20);
    }

    private int write(int memType, int start, String data, String accessPassword, boolean enableSelection, int command) {
        return data == null || data.isEmpty() ? -3 : access(enableSelection, command,
                () -> protocol.writeTag(memType, start, data, accessPassword, command),
                () -> protocol.writeData(memType, start, data, accessPassword, command));
    }

    /**
     * lockMask picks one field (0300 kill password, 00C0 access password, 0030 EPC, 000C TID,
     * 0003 user memory) and action its bits: none unlocks, the upper one locks, the lower one
     * locks for good, both lock for good.
     */
    @Override
    public int RF_LOCK(String lockMask, String action, String accessPassword, boolean enableSelection) {
        int field = Arrays.asList("0300", "00C0", "0030", "000C", "0003").indexOf(lockMask);
        int mask = field < 0 ? 0 : ByteUtils2.parseInt(lockMask, 16);
        int bits = action == null || action.length() != 4 ? -1 : ByteUtils2.parseInt(action, 16);
        if (field < 0 || bits < 0 || (bits & ~mask) != 0 || !isPassword(accessPassword)) {
            return -3;
        }
        int upper = Integer.highestOneBit(mask);
        byte lockAction = (byte) (((bits & upper) != 0 ? 1 : 0) + ((bits & (mask & ~upper)) != 0 ? 2 : 0));
        return access(enableSelection, 12, () -> protocol.lockTag(lockMask, action, accessPassword),
                () -> protocol.lockTag((byte) field, lockAction, accessPassword));
    }

    @Override
    public int RF_KILL(String killPassword, String accessPassword, boolean enableSelection) {
        return !isPassword(killPassword) || !isPassword(accessPassword) ? -3 : access(enableSelection, 10,
                () -> protocol.killTag2(killPassword, accessPassword), () -> protocol.killTag(killPassword, accessPassword));
    }

    @Override
    public int RF_BlockWrite(int memType, int offset, String data, String accessPassword) {
        return !inRange(memType, 0, 3) || !isPassword(accessPassword) || data == null ? -3 : call(
                () -> protocol.writeTagBlock(memType, offset, data, accessPassword),
                () -> protocol.blockWrite(memType, offset, data, accessPassword));
    }

    @Override
    public int RF_BlockErase(int memType, int offset, int count, String accessPassword) {
        return !inRange(memType, 0, 3) || !isPassword(accessPassword) ? -3 : call(
                () -> protocol.eraseTagBlock(memType, offset, count, accessPassword),
                () -> protocol.eraseBlock(memType, offset, count, accessPassword));
    }

    /** Permanently locks (action 1) or reads the lock state of user-memory blocks. */
    @Override
    public int RF_BlockPermalock(int blockPtr, int blockRange, int action, String accessPassword) {
        return !isPassword(accessPassword) ? -3 : call(
                () -> protocol.permaLockTagBlock(3, blockPtr, blockRange, action, accessPassword),
                () -> protocol.permaLockBlock(3, blockPtr, blockRange, action, accessPassword));
    }

    // Tag authentication (NXP UCODE DNA): a key (32 hex digits) is inserted into key slot 1 or
    // 2, verified and activated; TAM1 then authenticates the tag, TAM2 also reads a block of it.

    @Override
    public int RF_NXP_DNA_KeyInsertion(int tam, String keyData) {
        return !inRange(tam, 1, 2) || keyData == null || keyData.length() != 32 ? -3 : call(null, () -> protocol.keyInsertionE710(tam, keyData));
    }

    @Override
    public int RF_NXP_DNA_KeyVerification(int tam) {
        return !inRange(tam, 1, 2) ? -3 : call(() -> protocol.keyVerification(tam), () -> protocol.keyVerificationE710(tam));
    }

    @Override
    public int RF_NXP_DNA_KeyActivation(int tam) {
        return !inRange(tam, 1, 2) ? -3 : call(() -> protocol.keyActivation(tam), () -> protocol.keyActivationE710(tam));
    }

    @Override
    public int RF_NXP_DNA_Authenticate_TAM1() {
        return call(() -> protocol.authenticateTam1(), () -> protocol.authenticateTam1E710());
    }

    /** TAM2 with a block of memory bank 1 to 3: block pointer and length 0 or 1. */
    @Override
    public int RF_NXP_DNA_Authenticate_TAM2(int memType, int blockPtr, int blockLen) {
        return !inRange(memType, 1, 3) || !inRange(blockPtr, 0, 1) || !inRange(blockLen, 0, 1) ? -3
                : call(() -> protocol.authenticateTam2(memType, blockPtr, blockLen), () -> protocol.authenticateTam2E710(memType, blockPtr, blockLen));
    }

    /** An access command on the selected tags (enableSelection) or on any tag. */
    private int access(boolean enableSelection, int command, IntSupplier r2000, IntSupplier e710) {
        return call(() -> protocol.enableSelection2(enableSelection, command) ? r2000.getAsInt() : -1,
                () -> protocol.enableSelection(enableSelection, command) ? e710.getAsInt() : -1);
    }

    // Barcode engine (SB_): commands to the engine go through the sled; its settings (sound,
    // trigger mode, presets) are the sled's.

    /** Scans once: the decoded barcode reaches the handler (what 4, arg1 88). */
    @Override
    public int SB_StartScan(boolean isEnableTrigger) {
        byte command = (byte) (isEnableTrigger ? -28 : -27);
        return engine(() -> protocol.processSbCmd(command), () -> protocol.processCmdE710(command));
    }

    @Override
    public int SB_EnableBarcodeScanner(boolean enable) {
        byte command = (byte) (enable ? -23 : -22);
        return engine(() -> protocol.processSbCmd(command), () -> protocol.processCmdE710(command));
    }

    @Override
    public int SB_EnableAim(boolean enable) {
        byte command = (byte) (enable ? -59 : -60);
        return engine(() -> protocol.processSbCmd(command), () -> protocol.processCmdE710(command));
    }

    @Override
    public int SB_EnableIllumination(boolean enable) {
        return SB_EnableIllumination(enable, null);
    }

    @Override
    public int SB_EnableIllumination(boolean enable, byte[] illuminationData) {
        byte command = (byte) (enable ? -63 : -64);
        return engine(() -> protocol.processSbCmdWithData(command, illuminationData), () -> protocol.processCmdE710WithData(command, illuminationData));
    }

    @Override
    public int SB_GetParamValue(int typeCode) {
        byte[] param = params.isValidParam(typeCode) ? params.toParamBytes(typeCode) : null;
        return param == null ? -3 : engine(() -> protocol.processSbCmdWithData((byte) -57, param), () -> protocol.processCmdE710WithData((byte) -57, param));
    }

    @Override
    public int SB_SetParamValue(int typeCode, int value) {
        if (!params.isValidParam(typeCode) || !params.isValidRange(typeCode, value)) {
            return -3;
        }
        byte[] param = params.toParamBytes(typeCode);
        byte[] data = Arrays.copyOf(param, param.length + 1);
        data[param.length] = (byte) value;
        return engine(() -> protocol.processSbCmdWithData((byte) -58, data), () -> protocol.processCmdE710WithData((byte) -58, data));
    }

    @Override
    public String SB_GetRevision() {
        return text(() -> protocol.processSbCmdString((byte) -93), () -> protocol.processSbCommand((byte) -93));
    }

    /** Resets the engine's parameters; the sled tells the handler when it is done (what 4, 89 and 90). */
    @Override
    public int SB_ResetBarcodeConfiguration() {
        return sd(-77);
    }

    @Override
    public int SB_EnableBarcodeSound(boolean enable) {
        return setSd(-76, enable ? 1 : 0);
    }

    @Override
    public int SB_GetBarcodeSoundState() {
        return sd(-75);
    }

    @Override
    public int SB_SetBarcodeTriggerMode(int mode) {
        return !inRange(mode, 0, 3) ? -3 : setSd(-74, mode);
    }

    @Override
    public int SB_GetBarcodeTriggerMode() {
        return sd(-73);
    }

    /** Text of up to 15 ASCII characters sent before (0, 1) or after (2, 3) each barcode. */
    @Override
    public int SB_SetBarcodePresetValue(int presetType, String presetValue) {
        if (!inRange(presetType, 0, 3) || presetValue == null || presetValue.length() > 15 || !presetValue.matches("\\p{ASCII}*")) {
            return -3;
        }
        byte command = (byte) (-72 + 2 * presetType);
        byte[] preset = presetValue.getBytes(StandardCharsets.US_ASCII);
        return call(() -> protocol.processSdCmdWithData(command, preset), () -> protocol.processSdCmd3(command, preset));
    }

    @Override
    public String SB_GetBarcodePresetValue(int presetType) {
        byte command = (byte) (-71 + 2 * presetType);
        return !inRange(presetType, 0, 3) ? "-3" : text(() -> protocol.processSdCommandString(command), () -> protocol.processStringCmd(command));
    }

    /** A reply of 255 means the engine lacks the call. */
    private int engine(IntSupplier r2000, IntSupplier e710) {
        int result = call(r2000, e710);
        return result == 255 ? NOT_SUPPORTED : result;
    }

    // Barcode session (BC_): the wedge that hands scanned barcodes on, and its parameters.

    @Override
    public int BC_SetTriggerState(boolean pressed) {
        return call(null, () -> (pressed ? protocol.barcodePressed() : protocol.barcodeReleased(false)) ? 0 : -35);
    }

    @Override
    public int BC_PauseBarcode() {
        return call(null, () -> protocol.stopBcResume() ? 0 : -34);
    }

    @Override
    public int BC_ResumeBarcode() {
        return call(null, () -> protocol.startBcResume(null) ? 0 : -33);
    }

    /** The listener hears 0 once the session runs again, or why it does not. */
    @Override
    public void BC_ResumeBarcode(BCResumeListener listener) {
        if (listener != null) {
            int result = call(null, () -> protocol.startBcResume(listener) ? 0 : -33);
            if (result != 0) {
                listener.onCompleted(result);
            }
        }
    }

    /** 0 while the session runs, 1 while it is paused. */
    @Override
    public int BC_GetBarcodeState() {
        return call(null, () -> protocol.barcodeController == null ? 1 : 0);
    }

    @Override
    public int BC_SetBarcodeTriggerMode(int mode) {
        return !inRange(mode, 0, TRIGGER_MODES.size() - 1) ? -3 : call(null, () -> protocol.barcodeSetParamStr(503, "value", TRIGGER_MODES.get(mode)));
    }

    @Override
    public int BC_GetBarcodeTriggerMode() {
        return call(null, () -> TRIGGER_MODES.indexOf(protocol.barcodeGetParamStr(503, "value")));
    }

    @Override
    public int BC_SetBarcodeMultiScan(int state) {
        return !inRange(state, 0, 1) ? -3 : call(null, () -> protocol.barcodeSetParamStr(572, "value", Integer.toString(state)));
    }

    @Override
    public int BC_GetBarcodeMultiScanState() {
        return call(null, () -> protocol.barcodeGetParamInt(572, "value"));
    }

    @Override
    public int BC_SetBarcodeMultiScanNumber(int number) {
        return !inRange(number, 1, 10) ? -3 : call(null, () -> protocol.barcodeSetParamStr(573, "value", Integer.toString(number)));
    }

    @Override
    public int BC_GetBarcodeMultiScanNumber() {
        return call(null, () -> ByteUtils2.toInt(protocol.barcodeGetParamStr(573, "value")));
    }

    @Override
    public int BC_SetBarcodeMultiScanType(int type) {
        return !inRange(type, 0, 1) ? -3 : call(null, () -> protocol.barcodeSetParamStr(574, "value", Integer.toString(type)));
    }

    @Override
    public int BC_GetBarcodeMultiScanType() {
        return call(null, () -> protocol.barcodeGetParamInt(574, "value"));
    }

    @Override
    public int BC_SetBarcodeParam(int itemType, String value) {
        return call(null, () -> protocol.barcodeSetParameter(itemType, value));
    }

    @Override
    public String BC_GetBarcodeParam(int itemType) {
        return text(null, () -> protocol.barcodeGetParameter(itemType));
    }

    @Override
    public int BC_GetSupportedDevicesInfo() {
        return call(null, () -> protocol.barcodeGetSupportedDevicesInfo());
    }

    // The sled itself: versions, battery, trigger, buzzer, LED and keys. A sled command answers
    // the value asked for, or 0 when a setting is taken.

    @Override
    public String SD_GetVersion() {
        return sdText(0);
    }

    @Override
    public String SD_GetBootLoaderVersion() {
        return sdText(24);
    }

    @Override
    public String SD_GetSerialNumber() {
        return sdText(9);
    }

    @Override
    public String SD_GetBTVersion() {
        return sdText(23);
    }

    @Override
    public String SD_GetHostSerialNumber() {
        return new SerialNumberReader(context).read();
    }

    /** The module of the open sled: 1 R2000, 2 E710 (Exxx); -5 when no sled is open. */
    @Override
    public int SD_GetModel() {
        synchronized (lock) {
            return protocol == null || !protocol.isAvailable() ? -5 : protocol.getProtocolVersion();
        }
    }

    /** Battery level in percent. */
    @Override
    public int SD_GetBatteryStatus() {
        return sd(1);
    }

    /** 1 while the sled charges. */
    @Override
    public int SD_GetChargeState() {
        return sd(20);
    }

    /** 0 RFID mode, 1 barcode mode. */
    @Override
    public int SD_GetTriggerMode() {
        return sd(7);
    }

    @Override
    public int SD_SetTriggerMode(int mode) {
        return !inRange(mode, 0, 1) ? -3 : setSd(-112, mode);
    }

    @Override
    public int SD_GetBuzzerLevel() {
        return sd(17);
    }

    @Override
    public int SD_SetBuzzerLevel(int level) {
        return !inRange(level, 0, 2) ? -3 : setSd(-123, level);
    }

    @Override
    public int SD_GetBuzzerState() {
        return sd(19);
    }

    @Override
    public int SD_SetBuzzerEnable(int state) {
        return !inRange(state, 0, 1) ? -3 : setSd(-119, state);
    }

    @Override
    public int SD_GetTagBuzzerState() {
        return sd(28);
    }

    @Override
    public int SD_SetTagBuzzerEnable(int state) {
        return !inRange(state, 0, 1) ? -3 : setSd(-106, state);
    }

    /** Sounds the tag beep once. */
    @Override
    public int SD_SetTagBuzzerSound() {
        return sd(29);
    }

    @Override
    public int SD_GetAutoSleepTimeout() {
        return sd(18);
    }

    @Override
    public int SD_SetAutoSleepTimeout(int timeout) {
        return !inRange(timeout, 0, 6) ? -3 : setSd(-122, timeout);
    }

    @Override
    public int SD_GetLEDEnableState() {
        return sd(31);
    }

    @Override
    public int SD_SetLEDEnable(int state) {
        return !inRange(state, 0, 1) ? -3 : setSd(-117, state);
    }

    @Override
    public int SD_GetModeKeyEnableState() {
        return sd(21);
    }

    @Override
    public int SD_SetModeKeyEnable(int state) {
        return !inRange(state, 0, 1) ? -3 : setSd(-109, state);
    }

    @Override
    public int SD_GetTriggerKeyEnableState() {
        return sd(22);
    }

    @Override
    public int SD_SetTriggerKeyEnable(int state) {
        return !inRange(state, 0, 1) ? -3 : setSd(-108, state);
    }

    @Override
    public int SD_ResetConfiguration() {
        return sd(-96);
    }

    @Override
    public String SD_GetSmartBatterySerial() {
        return text(null, () -> protocol.processStringCmd((byte) 75));
    }

    @Override
    public int SD_GetSmartBatteryStatus() {
        return call(null, () -> protocol.processSdCmd((byte) 64));
    }

    @Override
    public int SD_GetSmartBatteryVoltage() {
        return call(null, () -> protocol.processSdCmd((byte) 65));
    }

    @Override
    public int SD_GetSmartBatteryPresentStatus() {
        return call(null, () -> protocol.processSdCmd((byte) 66));
    }

    @Override
    public int SD_GetSmartBatteryLevel() {
        return call(null, () -> protocol.processSdCmd((byte) 67));
    }

    @Override
    public int SD_GetSmartBatteryLifeTime() {
        return call(null, () -> protocol.processSdCmd((byte) 68));
    }

    @Override
    public int SD_GetSmartBatteryHealth() {
        return call(null, () -> protocol.processSdCmd((byte) 69));
    }

    @Override
    public int SD_GetSmartBatteryTemperature() {
        return call(null, () -> protocol.processSdCmd((byte) 70));
    }

    @Override
    public int SD_GetSmartBatteryCycleCnt() {
        return call(null, () -> protocol.processSdCmd((byte) 71));
    }

    @Override
    public int SD_GetSmartBatteryCapacity() {
        return call(null, () -> protocol.processSdCmd((byte) 72));
    }

    private int sd(int command) {
        return call(() -> protocol.processSdCommand((byte) command), () -> protocol.processSdCmd((byte) command));
    }

    private int setSd(int command, int value) {
        return call(() -> protocol.processSdCmdWithArg((byte) command, (byte) value), () -> protocol.processSdCmd2((byte) command, (byte) value));
    }

    private String sdText(int command) {
        return text(() -> protocol.processSdCommandString((byte) command), () -> protocol.processStringCmd((byte) command));
    }

    // Firmware: the image streams to the sled in the background; the handler hears the begin
    // (what 0, arg1 23; for the sled's own firmware what 1, arg1 48), the progress in percent
    // (0, 24 / 1, 49) and the end (0, 25 / 1, 50), with arg2 0 on success and -1 on failure.

    @Override
    public int RF_UpdateRFIDFirmware(String filepath) {
        return filepath == null ? -3 : call(() -> protocol.upgradeFW(filepath), () -> protocol.updateFirmwareFromFile(filepath));
    }

    @Override
    public int RF_UpdateRFIDFirmware(Uri uri) {
        return uri == null ? -3 : call(() -> protocol.upgradeFWFromUri(uri), () -> protocol.updateFirmwareFromUri(uri));
    }

    @Override
    public int SD_UpdateSLEDFirmware(String filepath) {
        return filepath == null ? -3 : call(() -> protocol.updateFW(filepath, false, false), () -> protocol.updateFW(filepath, false, false));
    }

    @Override
    public int SD_UpdateSLEDFirmware(Uri uri) {
        return uri == null ? -3 : call(() -> protocol.updateFWFromUri(uri, false, false), () -> protocol.updateFWFromUri(uri, false, false));
    }

    // The DYN profile goes to the R2000 module (what 0: arg1 53 begin, 54 progress, 55 end); with the
    // sled's firmware, the default profile goes first. The OEM registers (R2000): 57, 58, 59. An E710
    // has neither (-36), as in BTReader.

    @Override
    public int SD_UpdateSLEDFirmwareAndDYN(String filepath) {
        return filepath == null ? -3 : call(() -> protocol.updateFWWithDYN(filepath, false, false), null);
    }

    @Override
    public int SD_UpdateSLEDFirmwareAndDYN(Uri uri) {
        return uri == null ? -3 : call(() -> protocol.updateFWWithDYNFromUri(uri, false, false), null);
    }

    @Override
    public int RF_UpdateDYNProfile(String filepath) {
        return filepath == null ? -3 : call(() -> protocol.updateDynProfile(filepath), null);
    }

    @Override
    public int RF_UpdateDYNProfile() {
        return call(() -> protocol.updateDYNProfile(), null);
    }

    /** 0 puts the LBT OEM part back to its initial value, 1 writes it with RF mode 4 (BTReader's choice). */
    @Override
    public int RF_WriteOemReg(int val) {
        return call(() -> val == 0 ? protocol.writeLBTOemRegInit() : val == 1 ? protocol.writeLBTAndRFMode4OemReg() : NOT_SUPPORTED, null);
    }

    /**
     * A package (PackageUpdataFile) holds images for handheld models: those for this handheld
     * (its model in its serial number, from BTReader's list of internal models) that the sled does
     * not run yet are written, the MCU image, then, once the sled has restarted (25 s), the RFID
     * image. The package version becomes the first eight-digit date in the file name, and goes
     * back to what it was when a stage fails. 0 also when there is nothing to write.
     */
    @Override
    public int SD_UpdatePackageFirmware(String filepath) {
        if (filepath == null) {
            return -3;
        }
        File file = new File(filepath);
        return file.exists() ? updatePackage(filepath, null, file.getName()) : -13;
    }

    @Override
    public int SD_UpdatePackageFirmware(Uri uri) {
        if (uri == null) {
            return -3;
        }
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) != -1) {
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } catch (RuntimeException e) {
            DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware::" + e);
        }
        return updatePackage(null, uri, name);
    }

    private int updatePackage(String path, Uri uri, String name) {
        String serial = SD_GetHostSerialNumber();
        String model = null;
        for (String candidate : MODELS) {
            if (model == null && serial != null && serial.contains(candidate)) {
                model = candidate;
            }
        }
        if (model == null) {
            DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware::Internal model name error");
            return -3;
        }
        String mcuVersion = SD_GetVersion();
        String rfidVersion = RF_GetRFIDVersion();
        PackageUpdataFile file = new PackageUpdataFile();
        PkgEntryInfoList parsed = path != null ? file.parserPackageUpdataFile(context, path, 0, mcuVersion, rfidVersion)
                : file.parserPackageUpdataFile(context, uri, 0, mcuVersion, rfidVersion);
        List<PkgEntryInfo> entries = new ArrayList<>();
        for (PkgEntryInfo entry : parsed.getEntries()) {
            if (entry.getModel().equals(model) && (entry.getFWType().equals("RFID") || entry.getFWType().equals("MCU"))) {
                entries.add(entry);
            }
        }
        if (entries.isEmpty()) {
            DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware::Already latest FW");
            return 0;
        }
        int previousVersion = RF_GetPackageVersion();
        Matcher date = Pattern.compile("\\d{8}").matcher(name != null ? name : "");
        RF_SetPackageVersion(date.find() ? date.group() : null);
        PackageStage mcu = new PackageStage(path, uri, previousVersion, false);
        IntSupplier stage = () -> path != null ? protocol.updatePackageMCUFW(path, entries, false, false, mcu)
                : protocol.updatePackageMCUFWFromUri(uri, entries, false, false, mcu);
        return call(stage, stage);
    }

    /** A stage of a package update told how it ended: the MCU stage starts the RFID stage. */
    private class PackageStage implements UpdateCallback, UpdateCallbackOld {
        private final String path;
        private final Uri uri;
        private final int previousVersion;
        private final boolean rfid;

        PackageStage(String path, Uri uri, int previousVersion, boolean rfid) {
            this.path = path;
            this.uri = uri;
            this.previousVersion = previousVersion;
            this.rfid = rfid;
        }

        @Override
        public void onComplete(Uri uri, List<PkgEntryInfo> entries) {
            next(entries);
        }

        @Override
        public void onComplete(String path, List<PkgEntryInfo> entries) {
            next(entries);
        }

        @Override
        public void onError(String error) {
            int result = RF_SetPackageVersion(Integer.toString(previousVersion));
            DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware::" + error + " ,package version back to " + previousVersion + " ,r = " + result);
        }

        private void next(List<PkgEntryInfo> entries) {
            if (rfid) {
                return;
            }
            PackageStage stage = new PackageStage(path, uri, previousVersion, true);
            IntSupplier update = () -> path != null ? protocol.updatePackageRfidFromFile(path, entries, stage)
                    : protocol.updatePackageRfidFromUri(uri, entries, stage);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (call(update, update) != 0) {
                    stage.onError("RFID update not started");
                }
            }, 25000);
        }
    }

    /** A reader call: the guards, then the call for the sled's module (none: NOT_SUPPORTED). */
    private int call(IntSupplier r2000, IntSupplier e710) {
        synchronized (lock) {
            int check = check();
            if (check != 0) {
                return check;
            }
            IntSupplier form = protocol.getProtocolVersion() == 1 ? r2000 : e710;
            return form == null ? NOT_SUPPORTED : form.getAsInt();
        }
    }

    /** call for a text: the reason a call is refused comes as its number. */
    private String text(Supplier<String> r2000, Supplier<String> e710) {
        synchronized (lock) {
            int check = check();
            if (check != 0) {
                return Integer.toString(check);
            }
            Supplier<String> form = protocol.getProtocolVersion() == 1 ? r2000 : e710;
            return form == null ? Integer.toString(NOT_SUPPORTED) : form.get();
        }
    }

    /** call for a channel list; null when the call is refused. */
    private String[] channels(Supplier<String[]> r2000, Supplier<String[]> e710) {
        synchronized (lock) {
            if (check() != 0) {
                return null;
            }
            Supplier<String[]> form = protocol.getProtocolVersion() == 1 ? r2000 : e710;
            return form == null ? null : form.get();
        }
    }

    /** A radio register setting; r2000 when that module takes it otherwise than as a register. */
    private int setRegister(int setting, int value, IntSupplier r2000) {
        String text = Integer.toString(value);
        return call(r2000 != null ? r2000 : () -> protocol.setRegSetting2(setting, text, null, null, "0"),
                () -> protocol.setRegSetting(setting, text, null, null, "0"));
    }

    private static boolean inRange(int value, int min, int max) {
        return value >= min && value <= max;
    }

    private static boolean isPassword(String password) {
        return password != null && password.length() == 8;
    }

    /** 0 when a command may go to the sled, else the reason it may not. */
    private int check() {
        if (protocol == null || !protocol.isAvailable()) {
            return -5;
        }
        if (protocol.isHotswapState()) {
            return -37;
        }
        if (protocol.getState2() != 0) {
            return -4;
        }
        return 0;
    }
}
