/*
 * Works like UpdateCallback but is keyed by a file path instead of a Uri.
 */
package co.kr.veldazo.sled.packageUpdate;

import java.util.List;

/** Told how a package update from a file path ended. */
public interface UpdateCallbackOld {
    void onComplete(String path, List<PkgEntryInfo> entries);

    void onError(String error);
}
