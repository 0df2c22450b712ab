/*
 * Either onComplete gets the package's Uri and its images, or onError gets a message.
 */
package co.kr.veldazo.sled.packageUpdate;

import android.net.Uri;

import java.util.List;

/** Told how a package update from a Uri ended. */
public interface UpdateCallback {
    void onComplete(Uri uri, List<PkgEntryInfo> entries);

    void onError(String error);
}
