/*
 * Supplies a do-nothing default for every reader call, so a subclass overrides only the calls its
 * hardware implements and inherits the rest. Each default returns at once and touches no device:
 * NOT_SUPPORTED for int results, false for boolean, null for strings, arrays and objects, and
 * nothing for the one void call. The calls fall into groups by prefix: RF_ for the RF module,
 * inventory and tag memory, SD_ for the sled itself, and SB_ and BC_ for barcode. The class holds
 * no state, so its defaults may be called in any order, and also before any connection exists.
 */
package co.kr.veldazo.sled;

import android.net.Uri;

/**
 * The reader API the SDK hands its callers; BTReader (Bluetooth sled) and Reader (integrated sled)
 * extend it. A call a reader does not override answers NOT_SUPPORTED (or false, or null), the
 * code BTReader gives for the calls its sled lacks.
 */
public abstract class AbstractReader {
    /**
     * The one int value every default here returns. A caller compares an int result with it to
     * learn that the reader lacks the call. It is public so subclasses and callers can share the
     * same value.
     */
    public static final int NOT_SUPPORTED = -36;

    public int RF_SetRFIDProtocolType(int type) { return NOT_SUPPORTED; }
    public int RF_GetRFIDProtocolType() { return NOT_SUPPORTED; }
    public int RF_SetPackageVersion(String version) { return NOT_SUPPORTED; }
    public int RF_GetPackageVersion() { return NOT_SUPPORTED; }
    /**
     * The region is named either by region number or by ISO code. Each overload has its own body,
     * so a subclass that overrides one still inherits NOT_SUPPORTED for the other unless it
     * overrides both.
     */
    public int RF_SetEnableChannels(int region, String[] channels) { return NOT_SUPPORTED; }
    public int RF_SetEnableChannels(String isoCode, String[] channels) { return NOT_SUPPORTED; }
    public int RF_SetRegionISO(String iso_code) { return NOT_SUPPORTED; }
    /**
     * Boolean and array defaults cannot carry NOT_SUPPORTED. The false here and the nulls below
     * look the same as a real negative or empty answer from an override.
     */
    public boolean RF_checkRegionISO(String nation) { return false; }
    public String[] RF_GetEnableChannels() { return null; }
    public String[] RF_GetDefaultChannels() { return null; }
    public int RF_GetDutyCycle() { return NOT_SUPPORTED; }
    public int RF_SetDutyCycle(int millisec) { return NOT_SUPPORTED; }
    public int RF_GetAccessTimeout() { return NOT_SUPPORTED; }
    public int RF_SetAccessTimeout(int millisec) { return NOT_SUPPORTED; }
    public int RF_GetINVTimeout() { return NOT_SUPPORTED; }
    public int RF_SetINVTimeout(int millisec) { return NOT_SUPPORTED; }
    public int RF_GetRadioPowerState() { return NOT_SUPPORTED; }
    public int RF_SetRadioPowerState(int RFPower) { return NOT_SUPPORTED; }
    public int RF_GetLBTSValue() { return NOT_SUPPORTED; }
    public int RF_SetLBTValue(int LBTValue) { return NOT_SUPPORTED; }
    public int RF_GetDYNRFMode() { return NOT_SUPPORTED; }
    public int RF_SetDYNRFMode(int DYNMode) { return NOT_SUPPORTED; }
    public int RF_GetDYNStartQ() { return NOT_SUPPORTED; }
    public int RF_SetDYNStartQ(int DYNStartQ) { return NOT_SUPPORTED; }
    public int RF_GetDYNModeSquence() { return NOT_SUPPORTED; }
    public int RF_SetDYNModeSquence(int DYNStartSquence) { return NOT_SUPPORTED; }
    public int RF_GetDYNModeMinMaxMode() { return NOT_SUPPORTED; }
    public int RF_SetDYNModeMinMaxMode(int DYNMinMaxMode) { return NOT_SUPPORTED; }
    public int RF_UpdateDYNProfile(String filepath) { return NOT_SUPPORTED; }
    public int RF_UpdateDYNProfile() { return NOT_SUPPORTED; }
    public int RF_WriteOemReg(int val) { return NOT_SUPPORTED; }
    public int RF_GetRFMode() { return NOT_SUPPORTED; }
    public int RF_SetRFMode(int RFMode) { return NOT_SUPPORTED; }
    public int RF_GetRFExpansionMode() { return NOT_SUPPORTED; }
    public int RF_SetRFExpansionMode(int mode) { return NOT_SUPPORTED; }
    public int RF_GetSingulationControl() { return NOT_SUPPORTED; }
    public int RF_GetMinSingulationControl() { return NOT_SUPPORTED; }
    public int RF_GetMaxSingulationControl() { return NOT_SUPPORTED; }
    /**
     * One call sets the singulation value together with its minimum and maximum, while reading
     * them back takes the three separate getters above.
     */
    public int RF_SetSingulationControl(int RFSingulation, int minS, int maxS) { return NOT_SUPPORTED; }
    public int RF_GetTagFocus() { return NOT_SUPPORTED; }
    public int RF_ResetConfigToFactoryDefaults() { return NOT_SUPPORTED; }
    public int RF_SetTagFocus(int mode) { return NOT_SUPPORTED; }
    public int RF_GetRegion() { return NOT_SUPPORTED; }
    public int RF_SetRegion(int RFRegion) { return NOT_SUPPORTED; }
    public String RF_GetAvailableRegionAtThisDevice() { return null; }
    public String RF_GetLibVersion() { return null; }
    public int RF_GetRssiTrackingState() { return NOT_SUPPORTED; }
    public int RF_SetRssiTrackingState(int RFRssi) { return NOT_SUPPORTED; }
    public int RF_GetSession() { return NOT_SUPPORTED; }
    public int RF_SetSession(int RFSession) { return NOT_SUPPORTED; }
    public int RF_GetToggle() { return NOT_SUPPORTED; }
    public int RF_SetToggle(int RFToggle) { return NOT_SUPPORTED; }
    public int RF_RemoveSelection() { return NOT_SUPPORTED; }
    /**
     * The selection goes in as a SelectionCriterias object and comes back as one. The default
     * getter returns null, not an empty criteria set.
     */
    public int RF_SetSelection(SelectionCriterias selectionCriteria) { return NOT_SUPPORTED; }
    public SelectionCriterias RF_GetSelection() { return null; }
    public int RF_ModuleReboot() { return NOT_SUPPORTED; }
    public int RF_GetDwelltime() { return NOT_SUPPORTED; }
    public int RF_SetDwelltime(int RFDwell) { return NOT_SUPPORTED; }
    public String RF_GetRFIDVersion() { return null; }
    /**
     * Firmware comes either from a file path or from an android.net.Uri, such as a content Uri.
     * The same path/Uri pairing recurs for the sled and package updates below, and each member of
     * a pair must be overridden separately.
     */
    public int RF_UpdateRFIDFirmware(String filepath) { return NOT_SUPPORTED; }
    public int RF_UpdateRFIDFirmware(Uri uri) { return NOT_SUPPORTED; }
    public int RF_GetInventorySessionTarget() { return NOT_SUPPORTED; }
    public int RF_SetInventorySessionTarget(int RFInvSessionTarget) { return NOT_SUPPORTED; }
    public int RF_GetSelectionFlag() { return NOT_SUPPORTED; }
    public int RF_SetSelectionFlag(int RFSelectionFlag) { return NOT_SUPPORTED; }
    /**
     * The four-argument overload adds isEPCDecode. The three-argument form does not delegate to
     * it, so a reader must override each form on its own.
     */
    public int RF_PerformInventory(boolean turboMode, boolean enableSelection, boolean ignorePC) { return NOT_SUPPORTED; }
    public int RF_PerformInventory(boolean turboMode, boolean enableSelection, boolean ignorePC, boolean isEPCDecode) { return NOT_SUPPORTED; }
    public int RF_PerformInventoryWithRssiLimitation(boolean turboMode, boolean enableSelection, boolean ignorePC, int rssiLimitation) { return NOT_SUPPORTED; }
    public int RF_PerformInventoryWithPhaseFreq(boolean turboMode, boolean enableSelection, boolean ignorePC) { return NOT_SUPPORTED; }
    public int RF_PerformInventoryWithLocating(boolean turboMode, boolean enableSelection, boolean ignorePC) { return NOT_SUPPORTED; }
    public int RF_PerformInventoryForLocating(String epc) { return NOT_SUPPORTED; }
    /**
     * The encoding inventory has its own stop call, RF_StopInventoryEncoding, which is separate
     * from this one.
     */
    public int RF_StopInventory() { return NOT_SUPPORTED; }
    public int RF_BlockWrite(int RFMemType, int offset, String data, String accessPassword) { return NOT_SUPPORTED; }
    public int RF_BlockPermalock(int blockPtr, int blockRange, int action, String accessPassword) { return NOT_SUPPORTED; }
    public int RF_BlockErase(int RFMemType, int offset, int count, String accessPassword) { return NOT_SUPPORTED; }
    public int RF_KILL(String killPassword, String accessPassword, boolean enableSelection) { return NOT_SUPPORTED; }
    public int RF_LOCK(String lockMask, String action, String accessPassword, boolean enableSelection) { return NOT_SUPPORTED; }
    public int RF_PerformInventoryCustom(int RFMemType, int startlocation, int length, String accessPassword, boolean enableSelection) { return NOT_SUPPORTED; }
    public int RF_READ(int RFMemType, int startlocation, int length, String accessPassword, boolean enableSelection) { return NOT_SUPPORTED; }
    public int RF_WRITE(int RFMemType, int startlocation, String data, String accessPassword, boolean enableSelection) { return NOT_SUPPORTED; }
    /**
     * Takes the data for three memory areas plus a select mask in a single call. This default
     * ignores all eleven arguments.
     */
    public int RF_BulkWrite(int reservedStartPos, String reservedData, int epcMemStartPos, String epcMemData, int userMemStartPos, String userMemData, String accessPassword, int scMemType, int selectStartPos, int selectMaskLengthBit, String mask) { return NOT_SUPPORTED; }
    public int RF_PerformInventoryEncoding(boolean turboMode, boolean enableSelection, boolean ignorePC) { return NOT_SUPPORTED; }
    public int RF_StopInventoryEncoding() { return NOT_SUPPORTED; }
    public int RF_WriteSwitchMode(int switchMode, String newAccessPassword, String oldAccessPassword, int scMemType, int selectStartPos, int selectMaskLengthBit, String mask) { return NOT_SUPPORTED; }
    public int RF_WriteAccessPassword(String data, String accessPassword, boolean enableSelection) { return NOT_SUPPORTED; }
    public int RF_WriteKillPassword(String data, String accessPassword, boolean enableSelection) { return NOT_SUPPORTED; }
    public int RF_WriteTagID(int startlocation, String data, String accessPassword, boolean enableSelection) { return NOT_SUPPORTED; }
    public int RF_NXP_DNA_KeyInsertion(int tam, String keyData) { return NOT_SUPPORTED; }
    public int RF_NXP_DNA_KeyVerification(int tam) { return NOT_SUPPORTED; }
    public int RF_NXP_DNA_KeyActivation(int tam) { return NOT_SUPPORTED; }
    public int RF_NXP_DNA_Authenticate_TAM1() { return NOT_SUPPORTED; }
    public int RF_NXP_DNA_Authenticate_TAM2(int RFNDMemType, int blockPtr, int blockLen) { return NOT_SUPPORTED; }
    public int RF_EnableDuplicateInventory() { return NOT_SUPPORTED; }
    public int RF_DisableDuplicateInventory() { return NOT_SUPPORTED; }
    /**
     * Open and close report with booleans, so an unsupported open looks the same as a failed one.
     */
    public boolean SD_Open() { return false; }
    public boolean SD_Open(String clientId) { return false; }
    public boolean SD_Close() { return false; }
    public int SD_GetModel() { return NOT_SUPPORTED; }
    public String SD_GetVersion() { return null; }
    public String SD_GetBootLoaderVersion() { return null; }
    public int SD_GetBatteryStatus() { return NOT_SUPPORTED; }
    public int SD_GetTriggerMode() { return NOT_SUPPORTED; }
    public int SD_SetTriggerMode(int SDTriggerMode) { return NOT_SUPPORTED; }
    public int SD_SetBuzzerLevel(int SDBuzzerLevel) { return NOT_SUPPORTED; }
    public int SD_GetBuzzerLevel() { return NOT_SUPPORTED; }
    public int SD_SetAutoSleepTimeout(int SDSleepTimeout) { return NOT_SUPPORTED; }
    public int SD_GetAutoSleepTimeout() { return NOT_SUPPORTED; }
    public int SD_SetTagBuzzerSound() { return NOT_SUPPORTED; }
    public int SD_SetTagBuzzerEnable(int SDTagBuzzerState) { return NOT_SUPPORTED; }
    public int SD_GetTagBuzzerState() { return NOT_SUPPORTED; }
    public int SD_SetBuzzerEnable(int SDBuzzerMute) { return NOT_SUPPORTED; }
    public int SD_GetBuzzerState() { return NOT_SUPPORTED; }
    public int SD_SetLEDEnable(int SDLEDState) { return NOT_SUPPORTED; }
    public int SD_GetLEDEnableState() { return NOT_SUPPORTED; }
    public int SD_GetChargeState() { return NOT_SUPPORTED; }
    public String SD_GetSerialNumber() { return null; }
    public String SD_GetHostSerialNumber() { return null; }
    public int SD_UpdateSLEDFirmware(String filepath) { return NOT_SUPPORTED; }
    public int SD_UpdateSLEDFirmwareAndDYN(String filepath) { return NOT_SUPPORTED; }
    public int SD_UpdateSLEDFirmware(Uri uri) { return NOT_SUPPORTED; }
    public int SD_UpdatePackageFirmware(String filepath) { return NOT_SUPPORTED; }
    public int SD_UpdatePackageFirmware(Uri uri) { return NOT_SUPPORTED; }
    public int SD_UpdateSLEDFirmwareAndDYN(Uri uri) { return NOT_SUPPORTED; }
    public int SD_SetModeKeyEnable(int SDModeKeyState) { return NOT_SUPPORTED; }
    public int SD_GetModeKeyEnableState() { return NOT_SUPPORTED; }
    public int SD_SetTriggerKeyEnable(int SDTriggerKeyState) { return NOT_SUPPORTED; }
    public int SD_GetTriggerKeyEnableState() { return NOT_SUPPORTED; }
    public int SD_SetBTName(String SledBluetoothDeviceName) { return NOT_SUPPORTED; }
    public String SD_GetBTName() { return null; }
    public String SD_GetBTVersion() { return null; }
    public int SD_ResetConfiguration() { return NOT_SUPPORTED; }
    public String SD_GetSmartBatterySerial() { return null; }
    public int SD_GetSmartBatteryStatus() { return NOT_SUPPORTED; }
    public int SD_GetSmartBatteryVoltage() { return NOT_SUPPORTED; }
    public int SD_GetSmartBatteryPresentStatus() { return NOT_SUPPORTED; }
    public int SD_GetSmartBatteryLevel() { return NOT_SUPPORTED; }
    public int SD_GetSmartBatteryLifeTime() { return NOT_SUPPORTED; }
    public int SD_GetSmartBatteryHealth() { return NOT_SUPPORTED; }
    public int SD_GetSmartBatteryTemperature() { return NOT_SUPPORTED; }
    public int SD_GetSmartBatteryCycleCnt() { return NOT_SUPPORTED; }
    public int SD_GetSmartBatteryCapacity() { return NOT_SUPPORTED; }
    /**
     * The SB_ and BC_ calls below both concern barcode but are separate sets. Overriding one set
     * leaves the other at NOT_SUPPORTED.
     */
    public int SB_GetSupportedDevicesInfo() { return NOT_SUPPORTED; }
    public int SB_ResetBarcodeConfiguration() { return NOT_SUPPORTED; }
    public int SB_EnableBarcodeSound(boolean enable) { return NOT_SUPPORTED; }
    public int SB_GetBarcodeSoundState() { return NOT_SUPPORTED; }
    public int SB_SetBarcodeTriggerMode(int SBBarcodeTriggerMode) { return NOT_SUPPORTED; }
    public int SB_GetBarcodeTriggerMode() { return NOT_SUPPORTED; }
    public int SB_EnableBarcodeScanner(boolean isEnable) { return NOT_SUPPORTED; }
    public int SB_EnableAim(boolean isEnable) { return NOT_SUPPORTED; }
    public int SB_EnableIllumination(boolean isEnable) { return NOT_SUPPORTED; }
    /**
     * The overload with illuminationData is separate from the one-argument form. Overriding one
     * leaves the other returning NOT_SUPPORTED.
     */
    public int SB_EnableIllumination(boolean isEnable, byte[] illuminationData) { return NOT_SUPPORTED; }
    public String SB_GetRevision() { return null; }
    /**
     * Log tracing answers false by default, the same value a failed start or stop would give.
     */
    public boolean SD_StartLogTrace() { return false; }
    public boolean SD_StopLogTrace() { return false; }
    public int SB_StartScan(boolean isEnableTrigger) { return NOT_SUPPORTED; }
    public int SB_GetParamValue(int typeCode) { return NOT_SUPPORTED; }
    public int SB_SetParamValue(int typeCode, int value) { return NOT_SUPPORTED; }
    public int SB_SetBarcodePresetValue(int presetType, String presetValue) { return NOT_SUPPORTED; }
    public String SB_GetBarcodePresetValue(int presetType) { return null; }
    public int BC_SetTriggerState(boolean state) { return NOT_SUPPORTED; }
    public int BC_PauseBarcode() { return NOT_SUPPORTED; }
    public int BC_ResumeBarcode() { return NOT_SUPPORTED; }
    /**
     * This void resume can report only through the listener. This default never calls the
     * listener, so a caller waiting on onCompleted never hears back unless the reader overrides
     * the method.
     */
    public void BC_ResumeBarcode(BCResumeListener listener) { }
    public int BC_GetBarcodeState() { return NOT_SUPPORTED; }
    public int BC_SetBarcodeKeyFormat(int BCKeyFormat) { return NOT_SUPPORTED; }
    public int BC_GetBarcodeKeyFormat() { return NOT_SUPPORTED; }
    public int BC_SetBarcodeTriggerMode(int BCBarcodeTriggerMode) { return NOT_SUPPORTED; }
    public int BC_GetBarcodeTriggerMode() { return NOT_SUPPORTED; }
    public int BC_SetBarcodeMultiScan(int BCMultiScanState) { return NOT_SUPPORTED; }
    public int BC_GetBarcodeMultiScanState() { return NOT_SUPPORTED; }
    public int BC_SetBarcodeMultiScanNumber(int BCBarcodeMultiNumber) { return NOT_SUPPORTED; }
    public int BC_GetBarcodeMultiScanNumber() { return NOT_SUPPORTED; }
    public int BC_SetBarcodeMultiScanType(int BCMultiScanType) { return NOT_SUPPORTED; }
    public int BC_GetBarcodeMultiScanType() { return NOT_SUPPORTED; }
    public int BC_SetBarcodeParam(int BCItemType, String val) { return NOT_SUPPORTED; }
    public String BC_GetBarcodeParam(int BCItemType) { return null; }
    public int BC_GetSupportedDevicesInfo() { return NOT_SUPPORTED; }
    /**
     * Both type queries return NOT_SUPPORTED by default, so a caller cannot use them to tell
     * readers apart unless the reader overrides them.
     */
    public int SD_GetType() { return NOT_SUPPORTED; }
    public int SD_GetConnectionType() { return NOT_SUPPORTED; }
    public int RF_SetEnableAntennaPort(int antenna) { return NOT_SUPPORTED; }
    public int RF_GetEnableAntennaPort() { return NOT_SUPPORTED; }
    /**
     * Eight arguments describe the tag to match and the data to write to it. Like every default
     * here, this one ignores them all.
     */
    public int RF_SetEncodeInformation(int seqId, int targetEpcLength, String targetEpcdata, String accessPwdToWrite,
            int memoryBankTypeToWrite, int dataPosToWrite, int dataLenToWrite, String dataToWrite) { return NOT_SUPPORTED; }
    /**
     * The smart update takes either a path or a Uri, like the plain SD_UpdateSLEDFirmware pair.
     */
    public int SD_SmartUpdateSLEDFirmware(String filepath) { return NOT_SUPPORTED; }
    public int SD_SmartUpdateSLEDFirmware(Uri uri) { return NOT_SUPPORTED; }
}
