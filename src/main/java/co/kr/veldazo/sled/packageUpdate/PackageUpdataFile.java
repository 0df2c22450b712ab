package co.kr.veldazo.sled.packageUpdate;

import android.content.Context;
import android.net.Uri;

/**
 * Reads the image table of a multi-image firmware package. The package layout is not known to
 * this build, so a package yields no images (an empty list), and the update reports it has
 * nothing to write.
 */
public class PackageUpdataFile {
    public PkgEntryInfoList parserPackageUpdataFile(Context context, String path, int hwRevision, String mcuVersion, String rfidVersion) {
        return new PkgEntryInfoList();
    }

    public PkgEntryInfoList parserPackageUpdataFile(Context context, Uri uri, int hwRevision, String mcuVersion, String rfidVersion) {
        return new PkgEntryInfoList();
    }
}
