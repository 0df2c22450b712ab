/*
 * Builds fixed 8-byte packets: packet lays out the access byte, a zero, the address low byte first
 * and the data low byte first. Abort and reboot are constant packets.
 */
package co.kr.veldazo.sled;

/**
 * Packets of the RF module's MAC: register read and write (access byte, 0, address as a
 * little-endian word, data as a little-endian double word), abort and reboot.
 */
class RfMacCommands {
    static byte[] buildWriteRegister(int address, int data) {
        return packet(1, address, data);
    }

    static byte[] buildWriteRegisterLong(int address, long data) {
        // Only the low 32 bits of data are sent.
        return packet(1, address, (int) data);
    }

    static byte[] buildReadRegister(int address) {
        return packet(0, address, 0);
    }

    static byte[] buildAbort() {
        return new byte[]{0x40, 0x01, 0, 0, 0, 0, 0, 0};
    }

    static byte[] buildReboot() {
        return new byte[]{0x40, 0x03, 0, 0, 0, 0, 0, 0};
    }

    /**
     * Example: a write to address 0x0901 with data 0x12345678 gives 01 00 01 09 78 56 34 12.
     */
    private static byte[] packet(int access, int address, int data) {
        return new byte[]{(byte) access, 0, (byte) address, (byte) (address >> 8),
                (byte) data, (byte) (data >> 8), (byte) (data >> 16), (byte) (data >> 24)};
    }
}
