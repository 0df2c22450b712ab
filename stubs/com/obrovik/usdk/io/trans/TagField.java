package com.obrovik.usdk.io.trans;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Gen2 tags in front of the grip's reader module: one tag per EPC that the system
 * property obrovik.epcs names (comma-separated hex), built again when that list changes. Each tag
 * keeps its four memory banks: 0 reserved (kill and access password, 4 words, zero), 1 EPC (CRC
 * word 0000, PC word with the EPC length in its top five bits, then up to 16 EPC words), 2 TID
 * (E2000000 and the tag's number as 8 bytes), 3 user (16 words, zero). A bank's lock follows the
 * Gen2 actions: 0 and 1 writable, 2 writable with the tag's (non-zero) access password, 3 never.
 * Killing needs the tag's non-zero kill password; a killed tag no longer answers. Operations
 * return 0 or one of the error codes below.
 */
class TagField {
    static final int NO_TAG = 1;
    static final int OVERRUN = 3;
    static final int LOCKED = 4;

    static class Tag {
        final byte[][] banks = new byte[4][];
        final int[] locks = new int[4];
        boolean killed;

        Tag(String epc, int number) {
            byte[] id = UProtocolDevice.bytes(epc);
            banks[0] = new byte[8];
            banks[1] = new byte[4 + Math.max(32, id.length)];
            banks[1][2] = (byte) (id.length / 2 << 3);
            System.arraycopy(id, 0, banks[1], 4, id.length);
            banks[2] = UProtocolDevice.bytes(String.format("E2000000%016X", number));
            banks[3] = new byte[32];
        }

        String epc() {
            return hex(1, 4, ((banks[1][2] & 0xFF) >> 3) * 2);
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
    synchronized List<Tag> live() {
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
    synchronized void addMask(int bank, int startBit, int bits, String data) {
        masks.add(new String[]{"" + bank, "" + startBit, "" + bits, data});
    }

    synchronized void clearMasks() {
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
    Tag find(String id, boolean byTid) {
        for (Tag tag : live()) {
            String own = byTid ? tag.hex(2, 0, tag.banks[2].length) : tag.epc();
            if (own.equalsIgnoreCase(id)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * The first live tag that matches this mask, as a select does.
     */
    Tag select(int bank, int startBit, int bits, String data) {
        List<String[]> mask = new ArrayList<>();
        mask.add(new String[]{"" + bank, "" + startBit, "" + bits, data});
        for (Tag tag : live()) {
            if (matches(tag, mask)) {
                return tag;
            }
        }
        return null;
    }

    synchronized int read(Tag tag, int bank, int word, int count, ByteArrayOutputStream out) {
        if (tag == null || bank < 0 || bank > 3) {
            return NO_TAG;
        }
        if ((word + count) * 2 > tag.banks[bank].length) {
            return OVERRUN;
        }
        out.write(tag.banks[bank], word * 2, count * 2);
        return 0;
    }

    synchronized int write(Tag tag, byte[] password, int bank, int word, byte[] data) {
        if (tag == null || bank < 0 || bank > 3) {
            return NO_TAG;
        }
        int lock = tag.locks[bank];
        boolean secured = tag.password(1) != 0 && tag.password(1) == value(password);
        if (bank == 2 || lock == 3 || lock == 2 && !secured) {
            return LOCKED;
        }
        if (word * 2 + data.length > tag.banks[bank].length) {
            return OVERRUN;
        }
        System.arraycopy(data, 0, tag.banks[bank], word * 2, data.length);
        return 0;
    }

    synchronized int lock(Tag tag, int bank, int action) {
        if (tag == null || bank < 0 || bank > 3) {
            return NO_TAG;
        }
        if (tag.locks[bank] == 3 || tag.locks[bank] == 1 && action > 1) {
            return LOCKED;
        }
        tag.locks[bank] = action;
        return 0;
    }

    synchronized int kill(Tag tag, byte[] password) {
        if (tag == null || tag.password(0) == 0 || tag.password(0) != value(password)) {
            return NO_TAG;
        }
        tag.killed = true;
        return 0;
    }

    private static int value(byte[] password) {
        int value = 0;
        for (int i = 0; password != null && i < password.length && i < 4; i++) {
            value = value << 8 | password[i] & 0xFF;
        }
        return value;
    }
}
