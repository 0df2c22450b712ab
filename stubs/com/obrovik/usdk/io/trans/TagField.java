package com.obrovik.usdk.io.trans;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Gen2 tags in front of a reader module (the grip's and the royalRay module's
 * each see their own field): one tag per EPC that the system property obrovik.epcs names
 * (comma-separated hex, each optionally followed by ":rssi" in dBm, default DEFAULT_RSSI), built
 * again when that list changes. Each tag keeps its four memory banks: 0 reserved (kill and access
 * password, 4 words, zero), 1 EPC (CRC word 0000, PC word with the EPC length in its top five
 * bits, then up to 16 EPC words), 2 TID (E2000000 and the tag's number as 8 bytes), 3 user (16
 * words, zero). Passwords are checked as Gen2 does: a non-zero password other than the tag's
 * access password fails the access and the tag falls silent; the tag is secured when the password
 * given is its access password (zero for a tag without one). A bank's lock follows the Gen2
 * actions: 0 and 1 writable, 2 writable when secured, 3 never; a locked reserved bank reads only
 * when secured (never under action 3); locking needs the secured state. Killing needs the tag's
 * non-zero kill password; a killed tag no longer answers. Operations return 0 or one of the error
 * codes below.
 */
public class TagField {
    public static final int NO_TAG = 1;
    public static final int OVERRUN = 3;
    public static final int LOCKED = 4;
    static final int DEFAULT_RSSI = -56;

    public static class Tag {
        final byte[][] banks = new byte[4][];
        final int[] locks = new int[4];
        /**
         * In dBm.
         */
        public final int rssi;
        boolean killed;

        Tag(String entry, int number) {
            String[] parts = entry.split(":");
            rssi = parts.length > 1 ? (int) Math.round(Double.parseDouble(parts[1])) : DEFAULT_RSSI;
            byte[] id = UProtocolDevice.bytes(parts[0]);
            banks[0] = new byte[8];
            banks[1] = new byte[4 + Math.max(32, id.length)];
            banks[1][2] = (byte) (id.length / 2 << 3);
            System.arraycopy(id, 0, banks[1], 4, id.length);
            banks[2] = UProtocolDevice.bytes(String.format("E2000000%016X", number));
            banks[3] = new byte[32];
        }

        public String epc() {
            return hex(1, 4, ((banks[1][2] & 0xFF) >> 3) * 2);
        }

        public int pc() {
            return (banks[1][2] & 0xFF) << 8 | banks[1][3] & 0xFF;
        }

        public String tid() {
            return hex(2, 0, banks[2].length);
        }

        String hex(int bank, int from, int length) {
            byte[] part = new byte[length];
            System.arraycopy(banks[bank], from, part, 0, length);
            return UProtocolDevice.hex(part);
        }

        /**
         * 0 the kill password, 1 the access password.
         */
        private int password(int which) {
            return value(Arrays.copyOfRange(banks[0], which * 4, which * 4 + 4));
        }
    }

    private String names;
    private final List<Tag> tags = new ArrayList<>();
    private final List<String[]> masks = new ArrayList<>();

    /**
     * The tags that answer: not killed and matching every mask.
     */
    public synchronized List<Tag> live() {
        String current = System.getProperty("obrovik.epcs", "");
        if (!current.equals(names)) {
            names = current;
            tags.clear();
            for (String epc : current.split(",")) {
                if (!epc.trim().isEmpty()) {
                    tags.add(new Tag(epc.trim(), tags.size() + 1));
                }
            }
        }
        List<Tag> live = new ArrayList<>();
        for (Tag tag : tags) {
            if (!tag.killed && matches(tag, masks)) {
                live.add(tag);
            }
        }
        return live;
    }

    /**
     * A mask compares bits of one bank, from startBit on, with the leading bits of its data.
     */
    public synchronized void addMask(int bank, int startBit, int bits, String data) {
        masks.add(new String[]{"" + bank, "" + startBit, "" + bits, data});
    }

    public synchronized void clearMasks() {
        masks.clear();
    }

    private static boolean matches(Tag tag, List<String[]> masks) {
        for (String[] mask : masks) {
            int bank = Integer.parseInt(mask[0]);
            int start = Integer.parseInt(mask[1]) / 4;
            int digits = Integer.parseInt(mask[2]) / 4;
            String memory = bank < 4 ? tag.hex(bank, 0, tag.banks[bank].length) : "";
            if (start + digits > memory.length() || mask[3].length() < digits
                    || !memory.regionMatches(true, start, mask[3], 0, digits)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The live tag with this EPC, or with this TID when byTid; null when none answers.
     */
    public Tag find(String id, boolean byTid) {
        for (Tag tag : live()) {
            String own = byTid ? tag.tid() : tag.epc();
            if (own.equalsIgnoreCase(id)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * The first live tag that matches this mask, as a select does.
     */
    public Tag select(int bank, int startBit, int bits, String data) {
        for (Tag tag : live()) {
            if (matches(tag, bank, startBit, bits, data)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * Whether the tag matches this one mask.
     */
    public static boolean matches(Tag tag, int bank, int startBit, int bits, String data) {
        List<String[]> mask = new ArrayList<>();
        mask.add(new String[]{"" + bank, "" + startBit, "" + bits, data});
        return matches(tag, mask);
    }

    public synchronized int read(Tag tag, byte[] password, int bank, int word, int count, ByteArrayOutputStream out) {
        if (tag == null || bank < 0 || bank > 3 || silent(tag, password)) {
            return NO_TAG;
        }
        if (bank == 0 && (tag.locks[0] == 3 || tag.locks[0] == 2 && !secured(tag, password))) {
            return LOCKED;
        }
        if ((word + count) * 2 > tag.banks[bank].length) {
            return OVERRUN;
        }
        out.write(tag.banks[bank], word * 2, count * 2);
        return 0;
    }

    public synchronized int write(Tag tag, byte[] password, int bank, int word, byte[] data) {
        if (tag == null || bank < 0 || bank > 3 || silent(tag, password)) {
            return NO_TAG;
        }
        int lock = tag.locks[bank];
        if (bank == 2 || lock == 3 || lock == 2 && !secured(tag, password)) {
            return LOCKED;
        }
        if (word * 2 + data.length > tag.banks[bank].length) {
            return OVERRUN;
        }
        System.arraycopy(data, 0, tag.banks[bank], word * 2, data.length);
        return 0;
    }

    /**
     * The first tag that answers takes this EPC, with its PC word, from word 1 of its EPC bank.
     */
    public int writeEpc(byte[] password, byte[] epc) {
        List<Tag> live = live();
        byte[] pcEpc = new byte[2 + epc.length];
        pcEpc[0] = (byte) (epc.length / 2 << 3);
        System.arraycopy(epc, 0, pcEpc, 2, epc.length);
        return write(live.isEmpty() ? null : live.get(0), password, 1, 1, pcEpc);
    }

    public synchronized int lock(Tag tag, byte[] password, int bank, int action) {
        if (tag == null || bank < 0 || bank > 3 || silent(tag, password)) {
            return NO_TAG;
        }
        if (!secured(tag, password) || tag.locks[bank] == 3 || tag.locks[bank] == 1 && action > 1) {
            return LOCKED;
        }
        tag.locks[bank] = action;
        return 0;
    }

    public synchronized int kill(Tag tag, byte[] password) {
        if (tag == null || tag.password(0) == 0 || tag.password(0) != value(password)) {
            return NO_TAG;
        }
        tag.killed = true;
        return 0;
    }

    private static boolean secured(Tag tag, byte[] password) {
        return tag.password(1) == value(password);
    }

    /**
     * A non-zero password other than the tag's access password: the access fails.
     */
    private static boolean silent(Tag tag, byte[] password) {
        return value(password) != 0 && !secured(tag, password);
    }

    private static int value(byte[] password) {
        int value = 0;
        for (int i = 0; password != null && i < password.length && i < 4; i++) {
            value = value << 8 | password[i] & 0xFF;
        }
        return value;
    }
}
