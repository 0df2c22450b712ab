package co.kr.veldazo.sled;

import android.content.Context;
import android.net.Uri;

/**
 * Updates the sled's own (MCU) firmware, the counterpart of FirmwareUpgradeUtils for the RF
 * module. The MCU update exchange is not part of this build: every step answers false, so an
 * update ends with the failure its caller reports.
 */
class FirmwareUpdater {
    private final BaseProtocol protocol;
    private final String version;

    FirmwareUpdater(BaseProtocol protocol, String version, boolean isDyn, boolean isMcu) {
        this.protocol = protocol;
        this.version = version;
    }

    boolean beginUpdate(String path) { return false; }
    boolean beginUpdate(Context context, Uri uri) { return false; }
    boolean writeFirmware(String path) { return false; }
    boolean writeFirmware(Context context, Uri uri) { return false; }
    boolean endUpdate() { return false; }
    boolean beginPackageUpdate(Context context, String path, long offset, long size) { return false; }
    boolean beginPackageUpdate(Context context, Uri uri, long offset, long size) { return false; }
    boolean writePackageFirmware(Context context, String path, long offset, long size) { return false; }
    boolean writePackageFirmware(Context context, Uri uri, long offset, long size) { return false; }
    boolean endPackageUpdate() { return false; }
}
