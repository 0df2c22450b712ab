/*
 * Immutable record that PackageUpdataFile builds for each image it keeps; the offset and size
 * locate the image's bytes within the package file.
 */
package co.kr.veldazo.sled.packageUpdate;

/** One firmware image in an update package: its type (MCU or RFID), model, offset and size. */
public class PkgEntryInfo {
    private final String fwType;
    private final String model;
    private final long startOffset;
    private final long size;

    public PkgEntryInfo(String fwType, String model, long startOffset, long size) {
        this.fwType = fwType;
        this.model = model;
        this.startOffset = startOffset;
        this.size = size;
    }

    public String getFWType() { return fwType; }
    public String getModel() { return model; }
    public long getFWStratOffset() { return startOffset; }
    public long getFWSize() { return size; }

    @Override
    public String toString() {
        // Example: an MCU image of model X at offset 18, 3 bytes long, prints MCU:X@18+3.
        return fwType + ":" + model + "@" + startOffset + "+" + size;
    }
}
