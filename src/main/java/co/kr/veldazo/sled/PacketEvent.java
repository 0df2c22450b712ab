/*
 * An immutable value: every field is final and set once in the constructor.
 */
package co.kr.veldazo.sled;

/** A selection criterion the sled reported: memory bank, mask, start, length and action. */
class PacketEvent {
    private final byte type;
    private final String mask;
    private final int startPos;
    private final byte length;
    private final byte action;

    PacketEvent(byte type, String mask, int startPos, byte length, byte action) {
        this.type = type;
        this.mask = mask;
        this.startPos = startPos;
        this.length = length;
        this.action = action;
    }

    int getType() { return type; }
    String getMask() { return mask; }
    int getStartPos() { return startPos; }
    /**
     * The byte fields widen with their sign, so a length or action of (byte) 0xC8 reads as -56,
     * not 200.
     */
    int getLength() { return length; }
    int getAction() { return action; }
}
