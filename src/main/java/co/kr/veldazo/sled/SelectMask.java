/*
 * A plain holder: a protocol fills it through the setters, reads it back through the getters, and
 * clear returns it to an empty mask between uses.
 */
package co.kr.veldazo.sled;

/** The tag mask a protocol builds for a select: bank, hex mask, bit count, start and length. */
class SelectMask {
    private int memBank;
    private String mask;
    private short maskBitCount;
    private short pointer;
    private int count;

    void clear() {
        memBank = 0;
        mask = null;
        maskBitCount = 0;
        pointer = 0;
        count = 0;
    }

    void setMemBank(int memBank) { this.memBank = memBank; }
    int getMemBank() { return memBank; }
    void setMask(String mask) { this.mask = mask; }
    String getMask() { return mask; }
    void setMaskBitCount(short bits) { this.maskBitCount = bits; }
    short getMaskBitCount() { return maskBitCount; }
    void setStartPos(short pointer) { this.pointer = pointer; }
    /**
     * Returns the short start position widened to int.
     */
    int getPointer() { return pointer; }
    void setCount(int count) { this.count = count; }
    /**
     * Returns the value setCount stored.
     */
    int getMaskLength() { return count; }
}
