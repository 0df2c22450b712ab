/*
 * getEntries returns the live list itself, so callers add to it and read it directly.
 */
package co.kr.veldazo.sled.packageUpdate;

import java.util.ArrayList;
import java.util.List;

/** The images a parsed update package holds. */
public class PkgEntryInfoList {
    private final List<PkgEntryInfo> entries = new ArrayList<>();

    public List<PkgEntryInfo> getEntries() {
        return entries;
    }
}
