package com.obrovik.usdk.io.trans;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Stand-in for the grip's reader module, which answers the grip protocol on the serial port.
 * Frames are 11, version 01, uuid, type, operation, flag, CRC-32 of the data and data length
 * (both low byte first), then the data; a command's data is 10 prefix bytes and the ASCII command
 * ("NAME!" + value sets, "NAME?" asks), possibly followed by packed binary arguments. Each command
 * is answered with an operation-03 frame "NAME!OK" or "NAME?OK" + value: RFDINF? gives firmware,
 * power and region as length-prefixed fields; RFDPAR! stores the inventory parameters it carries
 * (2-letter key, 1-byte value; PX a 4-byte password) and RFDPAR? lists them as KEY + decimal,
 * comma-separated; RFDPWR!/? set and read the power; any other "NAME!" stores its argument and
 * "NAME?" returns what was stored, or ER1 when nothing was. Between RFDSTARTIVT! and RFDSTOPIVT!
 * it sends an operation-02 frame every ROUND_MS with one record per EPC named by the system
 * property obrovik.epcs (comma-separated hex): length, RSSI (RAW_RSSI), 00, 00, 00, EPC.
 * The module keeps its settings while the port is closed.
 */
public class UProtocolDevice {
    static final int ROUND_MS = 50;
    /**
     * -56 dBm as the module's signed RSSI byte.
     */
    static final int RAW_RSSI = 200;
    private static final String PREFIX = "00000000000000000101";
    private static final UProtocolDevice instance = new UProtocolDevice();

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> stored = new LinkedHashMap<>();
    private volatile SerialPort port;
    private volatile Thread inventory;
    /**
     * Firmware V1.00, US band over channels 0 to 49, session 0, power 30.
     */
    private String version = "V1.00";
    private int region = 2;
    private int frequencyStart = 0;
    private int frequencyEnd = 49;

    private UProtocolDevice() {
        params.put("SS", "0");
        params.put("PW", "30");
    }

    public static UProtocolDevice getInstance() {
        return instance;
    }

    /**
     * A new connection starts with nothing half-received.
     */
    synchronized void attach(SerialPort serialPort) {
        pending.reset();
        port = serialPort;
    }

    void detach(SerialPort serialPort) {
        if (port == serialPort) {
            stopInventory();
            port = null;
        }
    }

    /**
     * Takes bytes as they were written, which may hold part of a frame or several frames.
     */
    synchronized void receive(byte[] bytes) {
        pending.write(bytes, 0, bytes.length);
        byte[] buffer = pending.toByteArray();
        int start = 0;
        while (buffer.length - start >= 17) {
            if (buffer[start] != 0x11) {
                start++;
                continue;
            }
            int length = (buffer[start + 13] & 0xFF) | (buffer[start + 14] & 0xFF) << 8
                    | (buffer[start + 15] & 0xFF) << 16 | (buffer[start + 16] & 0xFF) << 24;
            if (buffer.length - start - 17 < length) {
                break;
            }
            byte[] data = new byte[length];
            System.arraycopy(buffer, start + 17, data, 0, length);
            boolean isCommand = buffer[start + 7] == 0x03;
            start += 17 + length;
            if (isCommand && length > 10) {
                command(data);
            }
        }
        pending.reset();
        pending.write(buffer, start, buffer.length - start);
    }

    private void command(byte[] data) {
        int end = 10;
        while (end < data.length && data[end] != '!' && data[end] != '?') {
            end++;
        }
        if (end == data.length) {
            return;
        }
        String name = new String(data, 10, end + 1 - 10, StandardCharsets.US_ASCII);
        byte[] arg = new byte[data.length - end - 1];
        System.arraycopy(data, end + 1, arg, 0, arg.length);
        String text = new String(arg, StandardCharsets.US_ASCII);
        byte[] payload = new byte[0];
        String answer = "OK";
        switch (name) {
            case "RFDINF?":
                payload = fields(version, params.get("PW"), "" + region, "" + frequencyEnd, "" + frequencyStart);
                break;
            case "RFDPWR!":
                params.put("PW", text);
                break;
            case "RFDPWR?":
                answer = "OK" + params.get("PW");
                break;
            case "RFDPAR!":
                storeParameters(arg);
                break;
            case "RFDPAR?":
                StringBuilder list = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    list.append(list.length() == 0 ? "" : ",").append(entry.getKey()).append(entry.getValue());
                }
                answer = "OK" + list;
                break;
            case "RFDSTARTIVT!":
                startInventory();
                break;
            case "RFDSTOPIVT!":
                stopInventory();
                break;
            default:
                if (name.endsWith("!")) {
                    stored.put(name.substring(0, name.length() - 1), text);
                } else {
                    String value = stored.get(name.substring(0, name.length() - 1));
                    answer = value == null ? "ER1" : "OK" + value;
                }
        }
        byte[] reply = (name + answer).getBytes(StandardCharsets.US_ASCII);
        byte[] all = new byte[reply.length + payload.length];
        System.arraycopy(reply, 0, all, 0, reply.length);
        System.arraycopy(payload, 0, all, reply.length, payload.length);
        send("03", PREFIX + hex(all));
    }

    private void storeParameters(byte[] arg) {
        int i = 0;
        while (i + 3 <= arg.length) {
            String key = new String(arg, i, 2, StandardCharsets.US_ASCII);
            if (key.equals("PX") && i + 6 <= arg.length) {
                params.put(key, hex(new byte[]{arg[i + 2], arg[i + 3], arg[i + 4], arg[i + 5]}));
                i += 6;
            } else {
                params.put(key, "" + (arg[i + 2] & 0xFF));
                i += 3;
            }
        }
    }

    private static byte[] fields(String... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String value : values) {
            byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
            out.write(bytes.length);
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    private synchronized void startInventory() {
        if (inventory != null) {
            return;
        }
        inventory = new Thread(new Runnable() {
            @Override
            public void run() {
                while (inventory == Thread.currentThread()) {
                    StringBuilder records = new StringBuilder();
                    for (String epc : System.getProperty("obrovik.epcs", "").split(",")) {
                        String tag = epc.trim().toUpperCase();
                        if (!tag.isEmpty()) {
                            records.append(String.format("%02X%02X000000", 4 + tag.length() / 2, RAW_RSSI)).append(tag);
                        }
                    }
                    if (records.length() > 0) {
                        send("02", records.toString());
                    }
                    try {
                        Thread.sleep(ROUND_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "UProtocolDevice-inventory");
        inventory.start();
    }

    /**
     * Returns once no more tag frame will be sent.
     */
    private void stopInventory() {
        Thread thread = inventory;
        inventory = null;
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void send(String operation, String dataHex) {
        byte[] data = bytes(dataHex);
        CRC32 crc = new CRC32();
        crc.update(data);
        String frame = "110100000000" + "01" + operation + "00" + littleEndian(crc.getValue()) + littleEndian(data.length) + dataHex;
        SerialPort current = port;
        if (current != null) {
            current.deliver(bytes(frame));
        }
    }

    private static String littleEndian(long value) {
        return String.format("%02X%02X%02X%02X", value & 0xFF, (value >> 8) & 0xFF, (value >> 16) & 0xFF, (value >> 24) & 0xFF);
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
