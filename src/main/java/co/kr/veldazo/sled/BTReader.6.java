package co.kr.veldazo.sled;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Log;

import co.kr.veldazo.sled.packageUpdate.PackageUpdataFile;
import co.kr.veldazo.sled.packageUpdate.PkgEntryInfo;
import co.kr.veldazo.sled.packageUpdate.PkgEntryInfoList;
import co.kr.veldazo.sled.packageUpdate.UpdateCallback;
import co.kr.veldazo.sled.packageUpdate.UpdateCallbackOld;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bluetooth-attached reader. Each device command below follows one pattern. It runs the guard
 * chain, then dispatches on the protocol type: types 1 and 2 use separate command paths, and any
 * other type returns -1.
 */
public class BTReader extends AbstractReader implements IBluetoothManager
{
    private static final String TAG = BTReader.class.getSimpleName();
    private static BTReader instance = null;
    private BTProtocol protocol;
    private boolean initialized = false;
    private int packageVersion = 0;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private Handler handler;

    @Override
    public int SD_GetTagBuzzerState() {
        DebugLog.log(3, true, TAG, "SD_GetTagBuzzerState");
        // Guards run in a fixed order and the first failure decides the code. The codes are -15
        // for Bluetooth off, -5 for not connected, -7 for condition unmet, -4 for blocked or
        // already processing, and -37 for hot-swap in progress. Reordering them changes which code
        // a caller sees when several hold at once.
        if(!BT_IsEnabled()) return -15;
        if(!isBTConnected()) return -5;
        if(!checkCondition()) return -7;
        if(isCommandBlocked()) return -4;
        if(isCommandProcessing()) return -4;
        if(checkHotswapState()) return -37;

        // Both protocol types send the same command byte through different paths; an unknown type
        // falls through to -1.
        switch(protocol.getProtocolType())
        {
            case 1: {
                return processSDCmd((byte) 28);
            }
            case 2:
                return processSDCmdE710((byte) 28);
        }
        return -1;
    }

    @Override
    public int SD_SetBuzzerEnable(int SDBuzzerMute) {
        DebugLog.log(3, true, TAG, "SD_SetBuzzerEnable");
        // The argument is range-checked before any connection guard, so passing 2 returns -3 even
        // with Bluetooth off.
        if(SDBuzzerMute < 0 || SDBuzzerMute > 1)
        {
            DebugLog.log(0, true, TAG, "SDBuzzerState range = SDConsts.SDBuzzerState.MUTE or SDConsts.SDBuzzerState.NOISY");
            return -3;
        }
        if(!BT_IsEnabled()) return -15;
        if(!isBTConnected()) return -5;
        if(!checkCondition()) return -7;
        if(isCommandBlocked()) return -4;
        if(isCommandProcessing()) return -4;
        if(checkHotswapState()) return -37;

        switch(protocol.getProtocolType())
        {
            case 1: {
                // The value is narrowed to a byte and sent as the single parameter; only 0 and 1
                // get this far.
                return processSDCmdWithByte((byte) -119,(byte)SDBuzzerMute);
            }
            case 2:
                return processSDCmdE710WithByte((byte) -119,(byte)SDBuzzerMute);
        }
        return -1;
    }

    @Override
    public int SD_GetBuzzerState() {
        DebugLog.log(3, true, TAG, "SD_GetBuzzerState");
        if(!BT_IsEnabled()) return -15;
        if(!isBTConnected()) return -5;
        if(!checkCondition()) return -7;
        if(isCommandBlocked()) return -4;
        if(isCommandProcessing()) return -4;
        if(checkHotswapState()) return -37;

        switch(protocol.getProtocolType())
        {
            case 1: {
                return processSDCmd((byte) 19);
            }
            case 2:
                return processSDCmdE710((byte) 19);
        }
        return -1;
    }

    @Override
    public int SD_SetLEDEnable(int SDLEDState) {
        DebugLog.log(3, true, TAG, "SD_SetLEDEnable");
        if(SDLEDState < 0 || SDLEDState > 1)
        {
            DebugLog.log(0, true, TAG, "SD_SetLEDEnable range = SDConsts.SDLEDState.DISABLE or SDConsts.SDLEDState.ENABLE");
            return -3;
        }
        if(!BT_IsEnabled()) return -15;
        if(!isBTConnected()) return -5;
        if(!checkCondition()) return -7;
        if(isCommandBlocked()) return -4;
        if(isCommandProcessing()) return -4;
        if(checkHotswapState()) return -37;

        switch(protocol.getProtocolType())
        {
            case 1: {
                return processSDCmdWithByte((byte) -117,(byte)SDLEDState);
            }
            case 2:
                return processSDCmdE710WithByte((byte) -117,(byte)SDLEDState);
        }
        return -1;
    }

    @Override
    public int SD_GetLEDEnableState() {
        DebugLog.log(3, true, TAG, "SD_GetTagBuzzerState");
        if(!BT_IsEnabled()) return -15;
        if(!isBTConnected()) return -5;
        if(!checkCondition()) return -7;
        if(isCommandBlocked()) return -4;
        if(isCommandProcessing()) return -4;
        if(checkHotswapState()) return -37;

        switch(protocol.getProtocolType())
        {
            case 1: {
                return processSDCmd((byte) 31);
            }
            case 2:
                return processSDCmdE710((byte) 31);
        }
        return -1;
    }

    @Override
    public int SD_GetChargeState() {
        DebugLog.log(3, true, TAG, "SD_GetChargeState");
        if(!BT_IsEnabled()) return -15;
        if(!isBTConnected()) return -5;
        if(!checkCondition()) return -7;
        if(isCommandBlocked()) return -4;
        if(isCommandProcessing()) return -4;
        if(checkHotswapState()) return -37;
        switch(protocol.getProtocolType())
        {
            case 1: {
                return processSDCmd((byte) 20);
            }
            case 2:
                return processSDCmdE710((byte) 20);
        }
        return -1;
    }

    @Override
    public String SD_GetSerialNumber(){
        DebugLog.log(3, true, TAG, "SD_GetSerialNumber");
        // Failures come back as the numeric code in text, such as "-15". Only the not-connected
        // case and an unknown protocol type return "Error", so callers must tell a code from a
        // real serial by its content.
        if(!BT_IsEnabled()) return Integer.toString(-15);
        if(!isBTConnected()) return "Error";
        if(!checkCondition()) return Integer.toString(-7);
        if(isCommandBlocked()) return Integer.toString(-4);
        if(isCommandProcessing()) return Integer.toString(-4);
        if(checkHotswapState()) return Integer.toString(-37);
        switch(protocol.getProtocolType())
        {
            case 1: {
                return processSDCmdString((byte) 9);
            }
            case 2:
                return processSDCmdStringE710((byte) 9);
        }
        return "Error";
    }

    @Override
    public String SD_GetHostSerialNumber(){
        DebugLog.log(3, true, TAG, "SD_GetHostSerialNumber");
        String sn;
        // Build.SERIAL is read only below API 28; from that level on the serial comes from
        // SerialNumberReader using the stored context.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            sn = android.os.Build.SERIAL;
            DebugLog.log(3, true, TAG, "sn1 = "+sn);
        }else{
            SerialNumberReader reader = new SerialNumberReader(context);
            sn = reader.read();
        }

        return sn;
    }

    @Override
    public int SD_UpdateSLEDFirmware(String filepath) {
        DebugLog.log(3, true, TAG, "SD_UpdateSLEDFirmware");
        if(!BT_IsEnabled()) return -15;
        if(!isBTConnected()) return -5;
        if(filepath == null) return -3;
        if(!checkCondition()) return -7;
        if(isCommandBlocked()) return -4;
        if(isCommandProcessing()) return -4;
        if(checkHotswapState()) return -37;
        // A battery reading under 30 is allowed only while the charge state is 1; otherwise -14.
        // At 30 or above no charge check is made.
        if(SD_GetBatteryStatus() < 30){
            if(SD_GetChargeState() != 1) return -14;
        }

        return protocol.updateFirmware(filepath, false, false);
    }

    @Override
    public int SD_UpdateSLEDFirmwareAndDYN(String filepath){
        DebugLog.log(3, true, TAG, "SD_UpdateSLEDFirmwareAndDYN");
        if(!BT_IsEnabled()) return -15;
        if(!isBTConnected()) return -5;
        if(filepath == null) return -3;
        // Files rejected by isRfr900File return -3 before any busy or hot-swap guard runs.
        if(!isRfr900File(filepath)) {
            DebugLog.log(0, true, TAG, "File is not available");
            return -3;
        }
        if(!checkCondition()) return -7;
        if(isCommandBlocked()) return -4;
        if(isCommandProcessing()) return -4;
        if(checkHotswapState()) return -37;
        // Unlike the plain firmware update, this path needs charge state 1 at any battery level.
        if(SD_GetChargeState() != 1){
            return -14;

        }
        switch(protocol.getProtocolType())
        {
            case 1: {
                return protocol.updateFirmwareAndDyn(filepath,false,false);
            }
            // Firmware-and-DYN updates exist only on protocol type 1; type 2 reports -36.
            case 2:
                return -36;
        }
        return -1;
    }

    @Override
    public int SD_UpdateSLEDFirmware(Uri uri) {
        DebugLog.log(3, true, TAG, "SD_UpdateSLEDFirmware");
        if(!BT_IsEnabled()) return -15;
        if(!isBTConnected()) return -5;
        if(uri == null || uri.toString() == null) return -3;
        if(!checkCondition()) return -7;
        if(isCommandBlocked()) return -4;
        if(isCommandProcessing()) return -4;
        if(checkHotswapState()) return -37;
        // Same battery rule as the path-based overload.
        if(SD_GetBatteryStatus() < 30){
            if(SD_GetChargeState() != 1) return -14;
        }
        return protocol.updateFirmware(uri, false, false);
    }

    @Override
    public int SD_UpdatePackageFirmware(String filepath) {
        DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware filepath");
        // The charge check is the only guard here. No Bluetooth, connection or busy check runs
        // before the device queries below.
        if(SD_GetChargeState() != 1){
            return -14;
        }

        int i = -1;
        String devModel = null;
        int hwResision = 0;
        String bootVersion = SD_GetBootLoaderVersion();
        String serialNumber = SD_GetSerialNumber();
        String mcuVersion = SD_GetVersion();
        String rfidVersion = RF_GetRFIDVersion();
        int type = SD_GetType();

        // Type 1 takes the model from the host serial number. Any other type is identified from
        // the reader's own MCU version and serial number.
        if(type == 1){
            String intermannalModel = SD_GetHostSerialNumber();
            // The keys are tested in this order and the first substring match wins, so a name
            // containing two keys maps to the earlier one. An unmatched name returns -3.
            if(intermannalModel.contains("HF550XR")){ devModel = "HF550XR"; hwResision = 0; }
            else if(intermannalModel.contains("X40")){ devModel = "X40"; hwResision = 0; }
            else if(intermannalModel.contains("S10")){ devModel = "S10"; hwResision = 0; }
            else if(intermannalModel.contains("T10")){ devModel = "T10"; hwResision = 0; }
            else if(intermannalModel.contains("FX50")){ devModel = "FX50"; hwResision = 0; }
            else if(intermannalModel.contains("S21")){ devModel = "S21"; hwResision = 0; }
            else {
                DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware uri::Internal model name error");
                return -3;
            }
        }
        else{
            if(mcuVersion.contains("RFR900")){
                if(serialNumber.contains("RFR900")){
                    devModel = "RFR900";

                    String rfrType = getModuleName();
                    DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware uri::RFR900 Type = "+rfrType);

                    // A module name other than these two leaves the hardware revision at 0.
                    if(rfrType.equals("BURM900")){
                        hwResision = 1;
                    }else if(rfrType.equals("IDRO900")){
                        hwResision = 0;
                    }
                }
                else if(serialNumber.contains("RFR971")){ devModel = "RFR971"; hwResision = 0; }
                else{
                    DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware uri::Do not exist 1");
                    return -3;
                }
            }
            else if(mcuVersion.contains("RFR901")){
                devModel = "RFR901";
                // Only boot versions containing one of these two strings select hardware revision
                // 1.
                if(bootVersion.contains("20220707") || bootVersion.contains("20240101")){
                    hwResision = 1;
                }
                else{
                    hwResision = 0;
                }
            }
            else{
                DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware uri::Do not exist 2");
                return -3;
            }
        }

        PkgEntryInfoList pkgFile = null;
        PackageUpdataFile mPackageUpdataFile = new PackageUpdataFile();
        // The package is parsed before the file is checked for existence. The parser receives the
        // hardware revision and the current MCU and RFID versions.
        pkgFile = mPackageUpdataFile.parserPackageUpdataFile(context, filepath, hwResision, mcuVersion, rfidVersion);
        File file = new File(filepath);
        if (file.exists()) {
            String fileName = file.getName();
            Log.d(TAG,"File name: " + fileName);

            // The package version is the first eight-digit date found in the file name
            Matcher matcher = Pattern.compile("\\d{8}").matcher(fileName);
            String date = null;
            // find takes the first run of eight digits, so "fw_a123456789.bin" yields "12345678".
            // With no such run, date stays null and null is passed to RF_SetPackageVersion.
            if (matcher.find()) {
                date = matcher.group();
                Log.d(TAG,"Extracted Date: " + date);
            }

            // The current package version is saved before the new one is written, so onError can
            // restore it. The new version is written before any firmware is sent.
            packageVersion = RF_GetPackageVersion();
            // i holds the set result only until the log line below; the loop then reuses it as a
            // counter.
            i = RF_SetPackageVersion(date);
            DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware::boot:"+bootVersion+" ,serial:"+serialNumber+" ,mcu:"+mcuVersion+" ,rifd:"+rfidVersion+" ,type:"+type+" ,HW rev:"+hwResision+" ,devModel:"+devModel+" ,curPackageVer:"+packageVersion+" ,toSetPackageVer = "+date+" ,set result = "+i);

            List<PkgEntryInfo> entryInfos = pkgFile.getEntries();
            List<PkgEntryInfo> sortedList = new ArrayList<>();

            PkgEntryInfo rfidEntryInfo = null;
            PkgEntryInfo mcuEntryInfo = null;
            int size = entryInfos.size();
            DebugLog.log(3, true, TAG, "firmwareUpdate::size = "+size);

            PkgEntryInfo entryInfo;
            if( size != 0 ) {
                for(i = 0; i<size; i++){
                    entryInfo = entryInfos.get(i);
                    // Only entries for this model with type RFID or MCU are kept, in package
                    // order; other models and types are dropped. If several entries match one
                    // type, the last one is what gets logged.
                    if(entryInfo.getModel().equals(devModel)){
                        if(entryInfo.getFWType().equals("RFID")){
                            sortedList.add(entryInfo);
                            rfidEntryInfo = entryInfo;
                        }
                        else if(entryInfo.getFWType().equals("MCU")){
                            sortedList.add(entryInfo);
                            mcuEntryInfo = entryInfo;
                        }
                    }
                }
            }

            // No matching entry means nothing to flash, and 0 is returned as success.
            if(sortedList.size() == 0){
                DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware filepath::Already latest FW");
                return 0;
            }
            else{
                if(rfidEntryInfo != null) Log.d(TAG,rfidEntryInfo.toString());
                if(mcuEntryInfo != null) Log.d(TAG,mcuEntryInfo.toString());
            }

            // The first update stage starts here; the RFID firmware is flashed only from
            // onComplete.
            return protocol.updatePackageFirmware(filepath, sortedList, new UpdateCallbackOld(){
                @Override
                public void onComplete(String filepath, List<PkgEntryInfo> pkgEntryInfos) {
                    if(pkgEntryInfos != null){
                        if(protocol != null){
                            PkgEntryInfo rfid = protocol.findEntry(pkgEntryInfos,"RFID");
                            if(rfid!=null) DebugLog.log(3, true, TAG, "@ UpdatePackageRFIDFW::UpdateCallbackOld::onComplete::RFID Entry Info = "+rfid.toString());
                            else DebugLog.log(3, true, TAG, "@ UpdatePackageRFIDFW::UpdateCallbackOld::onComplete::RFID pkg is null");
                        }else{
                            DebugLog.log(3, true, TAG, "@ UpdatePackageRFIDFW::UpdateCallbackOld::onComplete::BT is null");
                        }
                    }
                    else {
                        DebugLog.log(3, true, TAG, "@ UpdatePackageRFIDFW::UpdateCallbackOld::onComplete::PKG list is null,Nothing to update RFID FW");
                    }

                    // The RFID update is queued on the main looper 25 seconds after the first
                    // stage completes. It is queued even when the entry list is null.
                    mainHandler.postDelayed(() -> { protocol.updatePackageRfidFirmware(filepath, pkgEntryInfos, false, false, oldUpdateCallback); }, 25000);
                }

                @Override
                public void onError(String error) {
                    // Restores the package version read before this update began.
                    int i = RF_SetPackageVersion(Integer.toString(packageVersion));
                    DebugLog.log(3, true, TAG, "@ UpdatePackageRFIDFW::UpdateCallbackOld::RFID onError = "+error + " ,Set pre-package version = "+packageVersion+" ,r = "+i);
                }
            });

        } else {
            // -13 reports a missing file.
            Log.d(TAG,"[ERROR]File is not exist: " + filepath);
            return -13;
        }
    }

    @Override
    public int SD_UpdatePackageFirmware(Uri uri) {
        DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware uri");
        if(SD_GetChargeState() != 1){
            return -14;

        }

        int i = -1;
        String devModel = null;
        int hwResision = 0;
        String bootVersion = SD_GetBootLoaderVersion();
        String serialNumber = SD_GetSerialNumber();
        String mcuVersion = SD_GetVersion();
        String rfidVersion = RF_GetRFIDVersion();
        int type = SD_GetType();

        if(type == 1){
            String intermannalModel = SD_GetHostSerialNumber();
            if(intermannalModel.contains("HF550XR")){ devModel = "HF550XR"; hwResision = 0; }
            else if(intermannalModel.contains("X40")){ devModel = "X40"; hwResision = 0; }
            else if(intermannalModel.contains("S10")){ devModel = "S10"; hwResision = 0; }
            else if(intermannalModel.contains("T10")){ devModel = "T10"; hwResision = 0; }
            else if(intermannalModel.contains("FX50")){ devModel = "FX50"; hwResision = 0; }
            else if(intermannalModel.contains("S21")){ devModel = "S21"; hwResision = 0; }
            else {
                DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware uri::Internal model name error");
                return -3;
            }
        }
        else{
            if(mcuVersion.contains("RFR900")){
                if(serialNumber.contains("RFR900")){
                    devModel = "RFR900";

                    String rfrType = getModuleName();
                    DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware uri::RFR900 Type = "+rfrType);

                    if(rfrType.equals("BURM900")){
                        hwResision = 1;
                    }else if(rfrType.equals("IDRO900")){
                        hwResision = 0;
                    }
                }
                else if(serialNumber.contains("RFR971")){ devModel = "RFR971"; hwResision = 0; }
                else{
                    DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware uri::Do not exist 1");
                    return -3;
                }
            }
            else if(mcuVersion.contains("RFR901")){
                devModel = "RFR901";
                if(bootVersion.contains("20220707") || bootVersion.contains("20240101")){
                    hwResision = 1;
                }
                else{
                    hwResision = 0;
                }
            }
            else{
                DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware uri::Do not exist 2");
                return -3;
            }
        }

        PkgEntryInfoList pkgFile = null;
        PackageUpdataFile mPackageUpdataFile = new PackageUpdataFile();
        pkgFile = mPackageUpdataFile.parserPackageUpdataFile(context, uri, hwResision, mcuVersion, rfidVersion);
        // The file name comes from the provider's display name. If the query returns no row or
        // lacks that column, fileName stays null and so does date.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        String fileName = null;

        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (index != -1) {
                fileName = cursor.getString(index);
            }
            cursor.close();
        }
        String date = null;
        if (fileName != null) {
            Log.d(TAG,"File Name: " + fileName);

            // The package version is the first eight-digit date found in the file name
            Matcher matcher = Pattern.compile("\\d{8}").matcher(fileName);
            if (matcher.find()) {
                date = matcher.group();
                Log.d(TAG,"Extracted Date: " + date);
            }
        }

        // Same save-then-write order as the path-based overload; onError depends on packageVersion
        // holding the earlier value.
        packageVersion = RF_GetPackageVersion();
        i = RF_SetPackageVersion(date);
        DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware::boot:"+bootVersion+" ,serial:"+serialNumber+" ,mcu:"+mcuVersion+" ,rifd:"+rfidVersion+" ,type:"+type+" ,HW rev:"+hwResision+" ,devModel:"+devModel+" ,curPackageVer:"+packageVersion+" ,toSetPackageVer = "+date+" ,set result = "+i);

        List<PkgEntryInfo> entryInfos = pkgFile.getEntries();
        List<PkgEntryInfo> sortedList = new ArrayList<>();

        PkgEntryInfo rfidEntryInfo = null;
        PkgEntryInfo mcuEntryInfo = null;
        int size = entryInfos.size();
        DebugLog.log(3, true, TAG, "firmwareUpdate::size = "+size);

        PkgEntryInfo entryInfo;
        if( size != 0 ) {
            for(i = 0; i<size; i++){
                entryInfo = entryInfos.get(i);
                if(entryInfo.getModel().equals(devModel)){
                    if(entryInfo.getFWType().equals("RFID")){
                        sortedList.add(entryInfo);
                        rfidEntryInfo = entryInfo;
                    }
                    else if(entryInfo.getFWType().equals("MCU")){
                        sortedList.add(entryInfo);
                        mcuEntryInfo = entryInfo;
                    }
                }
            }
        }

        if(sortedList.size() == 0){
            DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware uri::Already latest FW");
            return 0;
        }
        else{
            if(rfidEntryInfo != null) Log.d(TAG,rfidEntryInfo.toString());
            if(mcuEntryInfo != null) Log.d(TAG,mcuEntryInfo.toString());
        }

        return protocol.updatePackageFirmware(uri, sortedList, new UpdateCallback() {
            @Override
            public void onComplete(Uri uri, List<PkgEntryInfo> pkgEntryInfos) {
                if(pkgEntryInfos!=null ) {
                    if(protocol != null) {
                        PkgEntryInfo rfid = protocol.findEntry(pkgEntryInfos,"RFID");
                        if(rfid!=null) DebugLog.log(3, true, TAG, "@ UpdatePackageRFIDFW::UpdateCallback::onComplete::RFID Entry Info = "+rfid.toString());
                        else DebugLog.log(3, true, TAG, "@ UpdatePackageRFIDFW::UpdateCallback::onComplete::RFID pkg is null");
                    }else{
                        DebugLog.log(3, true, TAG, "@ UpdatePackageRFIDFW::UpdateCallback::onComplete::BT is null");
                    }
                }
                else {
                    DebugLog.log(3, true, TAG, "@ UpdatePackageRFIDFW::UpdateCallback::onComplete::PKG list is null,Nothing to update RFID FW");
                }

                // Same 25-second deferred RFID stage as the path-based overload.
                mainHandler.postDelayed(() -> { protocol.updatePackageRfidFirmware(uri,pkgEntryInfos,false,false, updateCallback); }, 25000);
            }

            @Override
            public void onError(String error) {
                // Restores the package version read before this update began.
                int i = RF_SetPackageVersion(Integer.toString(packageVersion));
                DebugLog.log(3, true, TAG, "@ UpdatePackageRFIDFW::RFID onError = "+error + " ,Set pre-package version = "+packageVersion+" ,r = "+i);
            }
        });
    }

    @Override
    public int SD_UpdateSLEDFirmwareAndDYN(Uri uri) {
        DebugLog.log(3, true, TAG, "SD_UpdateSLEDFirmwareAndDYN");
        if(!BT_IsEnabled()) return -15;
        if(!isBTConnected()) return -5;
        if(uri == null || uri.toString() == null) return -3;
        // Only URIs accepted by isRfr900Uri pass; others return -3 before the busy and hot-swap
        // guards.
        if(!isRfr900Uri(uri)) {
            DebugLog.log(0, true, TAG, "File is not available");
            return -3;
        }
        if(!checkCondition()) return -7;
        if(isCommandBlocked()) return -4;
        if(isCommandProcessing()) return -4;
        if(checkHotswapState()) return -37;
        // Charge state 1 is required at any battery level.
        if(SD_GetChargeState() != 1){
            return -14;

        }
        switch(protocol.getProtocolType()) {
            case 1: {
                return protocol.updateFirmwareAndDyn(uri,false,false);
            }
            case 2:
                // Type 2 readers do not support this update and report -36.
                return -36;
        }
        return -1;
    }

}
