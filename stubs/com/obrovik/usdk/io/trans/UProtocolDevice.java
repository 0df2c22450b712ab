package com.obrovik.usdk.io.trans;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.CRC32;

/**
 * Stand-in for the grip's reader module, which answers the grip protocol on its link (the serial
 * port, or the BLE characteristic of a remote reader). Frames are 11, version 01, uuid, type,
 * operation, flag, CRC-32 of the data and data length (both low byte first), then the data; a
 * command's data is 10 prefix bytes and the ASCII command ("NAME!" + value sets, "NAME?" asks),
 * possibly followed by packed arguments (each a length byte and its bytes). Each command is
 * answered with an operation-03 frame "NAME!OK" or "NAME?OK" + value, or "NAME" + "ER" + code:
 * RFDINF? gives firmware, power and region as length-prefixed fields; RFDPAR! stores the inventory
 * parameters it carries (2-letter key, 1-byte value; PX a 4-byte password) and RFDPAR? lists them
 * as KEY + decimal, comma-separated; RFDPWR!/? set and read the power; RFDFRE!/? ("region-start-
 * end") and RFDWKRG!/? (flag, band, max, min; read back as "bandN,MaxFreN,MinFreN") set and read
 * the one region of the module; RFDCRG! keeps a custom region (flags, band, spacing, count, start)
 * and RFDCRG? gives spacing, count and start as comma-separated hex; RFDCFP! keeps a configuration
 * item and RFDCFP? returns it packed with its number; RFDAMK! adds a select mask (bank, start bit,
 * bits, data) and RFDCMK! clears them;
 * the tag commands read, write, lock, kill and erase the memory of the tags in TagField, selected
 * by EPC, TID or mask, with the password each carries (data comes back as bytes after "OK");
 * SCNTRG!1 makes the scanner send the barcodes named by the system property obrovik.barcodes
 * (comma-separated text) in one operation-01 frame, each as length + ASCII; any other "NAME!"
 * stores its argument and "NAME?" returns what was stored, or ER1 when nothing was. Between
 * RFDSTARTIVT! and RFDSTOPIVT! (and once after RFDSTIVT!) it sends an operation-02 frame every
 * ROUND_MS with one record per answering tag: length, RSSI (the tag's dBm as a signed byte), 00,
 * 00, 00, EPC; with IV 1 set, each EPC record (01 00 n) is followed by one with the words LE from
 * word WD of bank MM (01 01 n+1). Firmware frames (type 00) are
 * acknowledged with an operation-00 frame carrying their operation code: 0C announces an image
 * (address and length, the last 12 bytes), 06 carries a part of it (6 bytes, address, length,
 * data) and is not acknowledged when it falls outside the image. The module keeps its settings
 * and tags while the link is closed.
 */
public class UProtocolDevice {
    static final int ROUND_MS = 50;
    private static final String PREFIX = "00000000000000000101";
    private static final UProtocolDevice instance = new UProtocolDevice();

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> stored = new LinkedHashMap<>();
    private final Map<Integer, byte[]> cfg = new HashMap<>();
    private final TagField field = new TagField();
    private volatile Consumer<byte[]> link;
    private volatile Thread inventory;
    private byte[] image;
    private long imageBase;
    /**
     * Firmware V1.00, US band over channels 0 to 49, session 0, power 30.
     */
    private String version = "V1.00";
    private int region = 2;
    private int frequencyStart = 0;
    private int frequencyEnd = 49;
    /**
     * Channel spacing (in units the SDK sends), channel count and start frequency; none set.
     */
    private int[] customRegion = new int[3];

    private UProtocolDevice() {
        params.put("SS", "0");
        params.put("PW", "30");
    }

    public static UProtocolDevice getInstance() {
        return instance;
    }

    /**
     * A new connection starts with nothing half-received; what the module sends goes to link.
     */
    public synchronized void attach(Consumer<byte[]> link) {
        pending.reset();
        this.link = link;
    }

    public void detach(Consumer<byte[]> link) {
        if (this.link == link) {
            stopInventory();
            this.link = null;
        }
    }

    /**
     * The last firmware image announced, as far as its parts have arrived.
     */
    public synchronized byte[] firmware() {
        return image == null ? null : image.clone();
    }

    /**
     * Takes bytes as they were written, which may hold part of a frame or several frames.
     */
    public synchronized void receive(byte[] bytes) {
        pending.write(bytes, 0, bytes.length);
        byte[] buffer = pending.toByteArray();
        int start = 0;
        while (buffer.length - start >= 17) {
            if (buffer[start] != 0x11) {
                start++;
                continue;
            }
            int length = (int) value(buffer, start + 13, 4);
            if (buffer.length - start - 17 < length) {
                break;
            }
            byte[] data = new byte[length];
            System.arraycopy(buffer, start + 17, data, 0, length);
            int type = buffer[start + 6];
            int operation = buffer[start + 7] & 0xFF;
            start += 17 + length;
            if (type == 0x00) {
                upgrade(operation, data);
            } else if (operation == 0x03 && length > 10) {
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
        List<byte[]> a = parts(arg);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        String answer = "OK";
        int code = 0;
        boolean round = false;
        switch (name) {
            case "RFDINF?":
                for (String value : new String[]{version, params.get("PW"), "" + region, "" + frequencyEnd, "" + frequencyStart}) {
                    payload.write(value.length());
                    payload.write(value.getBytes(StandardCharsets.US_ASCII), 0, value.length());
                }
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
            case "RFDFRE!":
                String[] range = text.split("-");
                region = Integer.parseInt(range[0]);
                frequencyStart = Integer.parseInt(range[1]);
                frequencyEnd = Integer.parseInt(range[2]);
                break;
            case "RFDFRE?":
                answer = "OK" + region + "-" + frequencyStart + "-" + frequencyEnd;
                break;
            case "RFDWKRG!":
                region = num(a, 1);
                frequencyEnd = num(a, 2);
                frequencyStart = num(a, 3);
                break;
            case "RFDWKRG?":
                answer = "OKband" + region + ",MaxFre" + frequencyEnd + ",MinFre" + frequencyStart;
                break;
            case "RFDCRG!":
                customRegion = new int[]{num(a, 2), num(a, 3), num(a, 4)};
                break;
            case "RFDCRG?":
                answer = String.format("OK%X,%X,%X", customRegion[0], customRegion[1], customRegion[2]);
                break;
            case "RFDCFP!":
                cfg.put(num(a, 1), a.get(2));
                break;
            case "RFDCFP?":
                byte[] item = cfg.get(num(a, 0));
                code = item == null ? TagField.NO_TAG : 0;
                if (item != null) {
                    payload.write(1);
                    payload.write(num(a, 0));
                    payload.write(item.length);
                    payload.write(item, 0, item.length);
                }
                break;
            case "RFDAMK!":
                field.addMask(num(a, 0), num(a, 1), num(a, 2), hex(a.get(3)));
                break;
            case "RFDCMK!":
                field.clearMasks();
                break;
            case "RFDSTARTIVT!":
                startInventory();
                break;
            case "RFDSTOPIVT!":
                stopInventory();
                break;
            case "RFDSTIVT!":
                round = true;
                break;
            case "RFDRDG!":
                code = field.read(field.find(hex(a.get(0)), false), a.get(4), num(a, 1), num(a, 2), num(a, 3), payload);
                break;
            case "RFDERD!":
            case "RFDRDM!":
                code = field.read(selected(a, name.equals("RFDERD!") ? 1 : -1, 6), a.get(5), num(a, 2), num(a, 3), num(a, 4), payload);
                break;
            case "RFDRDT!":
                code = field.read(field.find(hex(a.get(0)), true), a.get(4), num(a, 1), num(a, 2), num(a, 3), payload);
                break;
            case "RFDWDG!":
                code = field.write(field.find(hex(a.get(1)), false), a.get(4), num(a, 2), num(a, 3), a.get(0));
                break;
            case "RFDEWD!":
            case "RFDWDM!":
                code = field.write(selected(a, 2, 7), a.get(6), num(a, 3), num(a, 4), a.get(5));
                break;
            case "RFDWDT!":
                code = field.write(field.find(hex(a.get(0)), true), a.get(3), num(a, 1), num(a, 2), a.get(4));
                break;
            case "RFDWRE!":
                code = field.writeEpc(a.get(1), a.get(0));
                break;
            case "RFDBKE!":
                code = field.write(field.find(hex(a.get(1)), false), a.get(5), num(a, 2), num(a, 3), new byte[num(a, 4) * 2]);
                break;
            case "RFDLKG!":
            case "RFDLKT!":
                code = field.lock(field.find(hex(a.get(1)), name.equals("RFDLKT!")), a.get(4), num(a, 2), num(a, 3));
                break;
            case "RFDKTG!":
            case "RFDKLT!":
                code = field.kill(field.find(hex(a.get(1)), name.equals("RFDKLT!")), a.get(2));
                break;
            default:
                if (name.endsWith("!")) {
                    stored.put(name.substring(0, name.length() - 1), text);
                } else {
                    String value = stored.get(name.substring(0, name.length() - 1));
                    answer = value == null ? "ER1" : "OK" + value;
                }
        }
        if (code != 0) {
            answer = "ER" + code;
            payload.reset();
        }
        byte[] reply = (name + answer).getBytes(StandardCharsets.US_ASCII);
        send("03", PREFIX + hex(reply) + hex(payload.toByteArray()));
        if (round) {
            sendTags();
        }
        if (name.equals("SCNTRG!") && text.equals("1")) {
            StringBuilder codes = new StringBuilder();
            for (String barcode : System.getProperty("obrovik.barcodes", "").split(",")) {
                if (!barcode.isEmpty()) {
                    codes.append(String.format("%02X", barcode.length())).append(hex(barcode.getBytes(StandardCharsets.US_ASCII)));
                }
            }
            send("01", codes.toString());
        }
    }

    /**
     * The tag an extended command names: by its EPC when it has an EPC part (epcIndex, -1 for
     * none) that is not empty, otherwise by the mask (bank, 2-byte start bit, bits, data) that
     * starts at maskIndex.
     */
    private TagField.Tag selected(List<byte[]> a, int epcIndex, int maskIndex) {
        if (epcIndex >= 0 && a.get(epcIndex).length > 0) {
            return field.find(hex(a.get(epcIndex)), false);
        }
        return field.select(num(a, maskIndex), num(a, maskIndex + 1), num(a, maskIndex + 2), hex(a.get(maskIndex + 3)));
    }

    private void upgrade(int operation, byte[] data) {
        synchronized (this) {
            if (operation == 0x0C && data.length >= 12) {
                imageBase = value(data, data.length - 12, 8);
                image = new byte[(int) value(data, data.length - 4, 4)];
            } else if (operation == 0x06 && data.length >= 18) {
                long offset = value(data, 6, 8) - imageBase;
                int length = (int) value(data, 14, 4);
                if (image == null || offset < 0 || offset + length > image.length || 18 + length > data.length) {
                    return;
                }
                System.arraycopy(data, 18, image, (int) offset, length);
            }
        }
        send("00", String.format("%02X", operation));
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

    /**
     * Packed arguments (a length byte, then that many bytes, repeated); what does not fit ends the
     * list. Missing parts read as empty.
     */
    private static List<byte[]> parts(byte[] arg) {
        List<byte[]> parts = new ArrayList<>();
        int i = 0;
        while (i < arg.length && i + 1 + (arg[i] & 0xFF) <= arg.length) {
            byte[] part = new byte[arg[i] & 0xFF];
            System.arraycopy(arg, i + 1, part, 0, part.length);
            parts.add(part);
            i += 1 + part.length;
        }
        while (parts.size() < 12) {
            parts.add(new byte[0]);
        }
        return parts;
    }

    /**
     * A packed number, high byte first.
     */
    private static int num(List<byte[]> parts, int index) {
        int value = 0;
        for (byte b : parts.get(index)) {
            value = value << 8 | b & 0xFF;
        }
        return value;
    }

    private static long value(byte[] bytes, int from, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = value << 8 | bytes[from + i] & 0xFF;
        }
        return value;
    }

    private synchronized void startInventory() {
        if (inventory != null) {
            return;
        }
        inventory = new Thread(new Runnable() {
            @Override
            public void run() {
                while (inventory == Thread.currentThread()) {
                    sendTags();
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
     * One inventory round.
     */
    private void sendTags() {
        StringBuilder records = new StringBuilder();
        boolean mixed = "1".equals(params.get("IV"));
        int number = 0;
        for (TagField.Tag tag : field.live()) {
            String epc = tag.epc();
            if (!mixed) {
                records.append(String.format("%02X%02X000000", 4 + epc.length() / 2, tag.rssi & 0xFF)).append(epc);
                continue;
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            field.read(tag, null, parameter("MM"), parameter("WD"), parameter("LE"), data);
            records.append(String.format("%02X%02X0100%02X", 4 + epc.length() / 2, tag.rssi & 0xFF, number)).append(epc);
            records.append(String.format("%02X%02X0101%02X", 4 + data.size(), tag.rssi & 0xFF, number + 1)).append(hex(data.toByteArray()));
            number += 2;
        }
        if (records.length() > 0) {
            send("02", records.toString());
        }
    }

    private int parameter(String key) {
        String value = params.get(key);
        return value == null ? 0 : Integer.parseInt(value);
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
        Consumer<byte[]> current = link;
        if (current != null) {
            current.accept(bytes(frame));
        }
    }

    private static String littleEndian(long value) {
        return String.format("%02X%02X%02X%02X", value & 0xFF, (value >> 8) & 0xFF, (value >> 16) & 0xFF, (value >> 24) & 0xFF);
    }

    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    static byte[] bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
