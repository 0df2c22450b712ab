/*
 * String constants only, used as two-digit hex header fields; matching a received field against
 * them as strings is case-sensitive, so the field must be in the same upper-case two-digit form.
 */
package com.obrovik.usdk.io.packet;

/**
 * Frame header values as hex text. Operation codes (ToOperate, sent) and result types (ToType,
 * received) share one numbering: 00 none, 01 barcode, 02 RFID, 03 command. ToFlag: 00 asks for an
 * acknowledgement, 01 does not.
 */
public class EnumType {
    public static class ToOperate {
        public static final String TO_OP_NONE = "00";
        public static final String TO_OP_SCAN = "01";
        public static final String TO_OP_RFID = "02";
        public static final String TO_OP_CMD = "03";
    }

    /**
     * Read from a received frame's operation code to pick which ResultBean field holds its
     * payload.
     */
    public static class ToType {
        public static final String TO_ASKNONE = "00";
        public static final String TO_SCAN = "01";
        public static final String TO_RFID = "02";
        public static final String TO_CMD = "03";
    }

    public static class ToFlag {
        public static final String TO_FLAG_ACK = "00";
        public static final String TO_FLAG_NONE = "01";
    }
}
