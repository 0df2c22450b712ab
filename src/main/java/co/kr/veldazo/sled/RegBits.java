/*
 * Builds MAC register words field by field: each helper masks its argument to the field's width
 * and shifts it into place. Fields meant for one register do not overlap, so a caller ORs the
 * results into a single word. Example: queryCfgSession(2) | queryCfgSelect(3) is 0x40 | 0x180 =
 * 0x1C0. The one piece of state, invCfg, keeps the last inventory configuration handed to either
 * remember method.
 */
package co.kr.veldazo.sled;

/**
 * Bit fields of the RF module's MAC registers: tag mask (0x0801-0x0804), query and inventory
 * configuration (0x0900, 0x0901), inventory algorithm parameters (0x0903-0x0905) and EPC match
 * (0x0911). Each method places its value in its field.
 */
class RegBits {
    /**
     * Shared by both remember methods, which lock the class while they write it.
     */
    private static int invCfg;

    static int tagMaskEnable() { return 1; }
    static int tagMaskTarget(int target) { return (target & 7) << 1; }
    static int tagMaskAction(int action) { return (action & 7) << 4; }
    static int tagMaskTruncate(int truncate) { return (truncate & 1) << 7; }
    static int tagMaskBank(int bank) { return bank & 3; }
    /**
     * The RFU helpers shift without masking, so callers must keep the value within its field or it
     * spills into higher bits.
     */
    static int tagMaskBankRfu(int rfu) { return rfu << 2; }
    static int tagMaskLength(int length) { return length & 0xFF; }
    static int tagMaskLengthRfu(int rfu) { return rfu << 8; }

    static int queryCfgRfu0(int rfu) { return rfu & 0xF; }
    static int queryCfgTarget(int target) { return (target & 1) << 4; }
    static int queryCfgSession(int session) { return (session & 3) << 5; }
    static int queryCfgSelect(int select) { return (select & 3) << 7; }
    static int queryCfgRfu1(int rfu) { return rfu << 9; }

    static int invCfgAlgorithm(int algorithm) { return algorithm & 0x3F; }
    static int invCfgMatchRep(int repeat) { return (repeat & 0xFF) << 6; }
    static int invCfgTagSelect(int select) { return (select & 1) << 14; }

    /** Keeps the inventory configuration last written for a select inventory, and returns it. */
    static synchronized int rememberSelectInvCfg(int cfg) { return invCfg = cfg; }
    /** Keeps the inventory configuration last written for a plain inventory, and returns it. */
    static synchronized int rememberPlainInvCfg(int cfg) { return invCfg = cfg; }

    /**
     * Example: qInitBits(4) | qMaxBits(15) | qMinBits(0) = 0x04 | 0xF0 = 0xF4.
     */
    static int qInitBits(int q) { return q & 0xF; }
    static int qMaxBits(int q) { return (q & 0xF) << 4; }
    static int qMinBits(int q) { return (q & 0xF) << 8; }
    static int qThresholdBits(int threshold) { return (threshold & 0xF) << 12; }
    static int qReservedBits(int rfu) { return rfu << 16; }
    static int algParm1Retry(int retry) { return retry & 0xFF; }
    static int algParm1Rfu(int rfu) { return rfu << 8; }
    static int toggleBit() { return 1; }
    static int algParm2Rfu(int rfu) { return rfu << 1; }

    static int epcMatchCfgMatch(int match) { return (match & 1) << 1; }
    /**
     * Length and offset take 9 bits each, so each ranges over 0-511; a 96-bit length gives 96 << 2
     * = 0x180.
     */
    static int epcMatchCfgLen(int length) { return (length & 0x1FF) << 2; }
    static int epcMatchCfgOff(int offset) { return (offset & 0x1FF) << 11; }
    static int epcMatchCfgRfu1(int rfu) { return rfu << 20; }
}
