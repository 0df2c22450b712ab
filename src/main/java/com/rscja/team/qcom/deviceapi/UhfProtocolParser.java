/*
 * Wraps parameter payloads into framed commands and unwraps the reader's answers for the Bluetooth
 * and boot parameter commands. Each public method pairs one command byte with the shared private
 * helpers: frame builds the outgoing bytes, payload checks an answer and extracts its body, and
 * accepted reduces a set answer to true or false. No state is kept, so one instance can serve any
 * number of calls in any order.
 */
package com.rscja.team.qcom.deviceapi;

/**
 * Builds and checks the command frames of the reader parameter protocol.
 * <pre>
 * frame = 0xA5 | command | length (2 bytes, high first) | payload | check
 * check = XOR of the command, the two length bytes and the payload
 * </pre>
 * Commands: 0x01 get Bluetooth parameters, 0x02 set Bluetooth parameters, 0x03 get boot (network)
 * parameters, 0x04 set boot parameters. The reader answers with a frame of the same command; a get
 * answer carries the parameter entries [tag, length, value...], a set answer one status byte, 0x00
 * when the setting was taken.
 */
public class UhfProtocolParser {
    private static final byte HEAD = (byte) 0xA5;
    private static final byte GET_BLUETOOTH_PARAMS = 0x01;
    private static final byte SET_BLUETOOTH_PARAMS = 0x02;
    private static final byte GET_BOOT_PARAMS = 0x03;
    private static final byte SET_BOOT_PARAMS = 0x04;

    public byte[] getBluetoothParamsSendData(byte[] params) {
        return frame(GET_BLUETOOTH_PARAMS, params);
    }

    public byte[] parseGetBluetoothParamsData(byte[] response) {
        return payload(GET_BLUETOOTH_PARAMS, response);
    }

    public byte[] setBluetoothParamsSendData(byte[] params) {
        return frame(SET_BLUETOOTH_PARAMS, params);
    }

    public boolean parseSetBluetoothParamsData(byte[] response) {
        return accepted(SET_BLUETOOTH_PARAMS, response);
    }

    public byte[] buildRequest(byte[] params) {
        return frame(GET_BOOT_PARAMS, params);
    }

    public byte[] parseResponse(byte[] response) {
        return payload(GET_BOOT_PARAMS, response);
    }

    public byte[] buildFrame(byte[] params) {
        return frame(SET_BOOT_PARAMS, params);
    }

    public boolean isSuccess(byte[] response) {
        return accepted(SET_BOOT_PARAMS, response);
    }

    /**
     * The frame is five bytes longer than the payload: head, command, two length bytes and check.
     * For the set-Bluetooth command and payload {0x00} it gives A5 02 00 01 00 03, since 02 ^ 00 ^
     * 01 ^ 00 = 03.
     */
    private static byte[] frame(byte command, byte[] payload) {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = HEAD;
        frame[1] = command;
        frame[2] = (byte) (payload.length >> 8);
        frame[3] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        // The last byte is still zero when check runs, but check leaves that byte out anyway.
        frame[frame.length - 1] = check(frame);
        return frame;
    }

    /**
     * The payload of an answer to the given command; null when the frame is cut short, belongs to
     * another command or fails its check.
     */
    private static byte[] payload(byte command, byte[] frame) {
        // Anything shorter than five bytes cannot hold head, command, length and check, so it is
        // refused before any further index is read.
        if (frame == null || frame.length < 5 || frame[0] != HEAD || frame[1] != command)
            return null;
        // Each length byte is masked to 0..255 before joining, so 00 80 reads as 128 and not as a
        // negative number.
        int length = (frame[2] & 0xff) << 8 | (frame[3] & 0xff);
        // The total size must match the declared length exactly, so a frame with extra or missing
        // bytes is refused, as is one whose last byte differs from the recomputed XOR.
        if (frame.length != length + 5 || frame[frame.length - 1] != check(frame))
            return null;
        byte[] payload = new byte[length];
        System.arraycopy(frame, 4, payload, 0, length);
        return payload;
    }

    private static boolean accepted(byte command, byte[] frame) {
        byte[] status = payload(command, frame);
        // A set answer counts only when it is a valid frame of this command with exactly one
        // payload byte equal to 0x00; an empty payload or any other status gives false.
        return status != null && status.length == 1 && status[0] == 0x00;
    }

    private static byte check(byte[] frame) {
        byte check = 0;
        // The loop starts after the head and stops before the last byte, so neither the head nor
        // the check byte itself takes part in the XOR.
        for (int i = 1; i < frame.length - 1; i++) {
            check ^= frame[i];
        }
        return check;
    }
}
