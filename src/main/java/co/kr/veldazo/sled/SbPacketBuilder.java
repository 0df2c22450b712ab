/*
 * Builds outgoing command frames as byte arrays: a 0x06 lead byte, a length byte, the opcode,
 * option bytes, an optional payload and a two-byte checksum. Both builders write through the
 * shared packet, writeIndex, packetLength and checksum fields, so each call replaces the array
 * held from the previous call. calcChecksum runs only after every other byte is in place.
 */
package co.kr.veldazo.sled;

import android.util.Log;

class SbPacketBuilder {

    private static final String LOG_TAG = SbPacketBuilder.class.getSimpleName();

    private byte[] packet;
    private int writeIndex;
    private int packetLength;
    private int checksum;

    protected byte[] buildPacket(byte op){
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "makeSBBarcodePacket op = " + op);

        packetLength = 7;

        if (op == (byte) 0xD8)
            packetLength = 11;

        if (packet != null)
            packet = null;

        packet = new byte[packetLength];

        writeIndex = 0;

        packet[writeIndex++] = 0x06;
        // The length byte counts every byte except the lead byte and the two checksum bytes: a
        // 7-byte frame gives 4, and the 11-byte 0xD8 frame gives 8.
        packet[writeIndex++] = (byte) (packet.length - 1 - 2);
        packet[writeIndex++] = (byte) op;
        packet[writeIndex++] = 0x04;
        packet[writeIndex++] = 0x00;

        if (op == (byte) 0xD8) {
            packet[writeIndex++] = (byte) 0xFF;
            packet[writeIndex++] = 0x00;
            packet[writeIndex++] = 0x00;
            packet[writeIndex++] = 0x00;
        }

        checksum = calcChecksum(packet, writeIndex);

        // The checksum goes high byte first. For example, opcode 0x01 writes 06 04 01 04 00, the
        // bytes after the lead sum to 9, the checksum is 0xFFF7, and the frame ends FF F7.
        packet[writeIndex++] = (byte) ((checksum) >> 8);
        packet[writeIndex] = (byte) (checksum & 0x00ff);

        return packet;
    }

    protected byte[] buildPacketWithData(byte op, byte[] data){
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "makeSBBarcodePacket b" + op);

        packetLength = 7;
        if (op == (byte) 0xC6)
            packetLength = 8;

        if (packet != null)
            packet = null;

        // A null data array gives the bare header; otherwise the frame grows by data.length, so 2
        // data bytes with opcode 0xC6 give 10 bytes and a length byte of 7.
        if (data == null)
            packet = new byte[packetLength];
        else
            packet = new byte[packetLength + data.length];

        writeIndex = 0;

        packet[writeIndex++] = 0x06;
        packet[writeIndex++] = (byte) (packet.length - 1 - 2);
        packet[writeIndex++] = (byte) op;
        packet[writeIndex++] = 0x04;

        if(op == (byte) 0xC6) {
            packet[writeIndex++] = (byte) 0x08;
            packet[writeIndex++] = (byte) 0xff;
        } else
            packet[writeIndex++] = 0x00;

        if (data != null) {
            System.arraycopy(data, 0, packet, writeIndex, data.length);
            writeIndex += data.length;
        }

        checksum = calcChecksum(packet, writeIndex);

        packet[writeIndex++] = (byte) ((checksum) >> 8);
        packet[writeIndex] = (byte) (checksum & 0x00ff);

        return packet;
    }

    private int calcChecksum(byte[] command, int length){
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "getChecksum");

        int index;
        int checksum = 0xFFFF;
        index = 1;

        // 0x10000 minus the sum of all bytes after the leading 0x06
        for (; index < length; index++)
            checksum -= (command[index] & 0x00FF);

        checksum += 1;

        return checksum;
    }
}
