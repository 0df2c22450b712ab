/*
 * decode checks the text, parses it as a 96-bit number and reads fields by shifting from the low
 * end. The filter sits at bits 85-87 and the partition at 82-84, with the company prefix below
 * them, the item reference ending at bit 38 and the serial in the low 38 bits. The partition picks
 * the company width from the two tables. The single shared instance holds no state.
 */
package co.kr.veldazo.sled.epc_convert;

import java.math.BigInteger;

/**
 * Decodes an EPC (hex) to its identity. It knows the SGTIN-96 scheme (header 0x30) and gives
 * "sgtin-96:filter.company.item.serial"; other EPCs are not decoded (null).
 */
public class EPCConvert {
    private static final EPCConvert INSTANCE = new EPCConvert();
    // SGTIN-96 partitions 0..6: company prefix bits and digits; the item reference has the rest of 44 bits.
    private static final int[] COMPANY_BITS = {40, 37, 34, 30, 27, 24, 20};
    private static final int[] COMPANY_DIGITS = {12, 11, 10, 9, 8, 7, 6};

    public static EPCConvert getInstance() {
        return INSTANCE;
    }

    public EPCData decode(String epc) {
        // Twenty-four hex digits make 96 bits; any other length or header gives null.
        if (epc == null || epc.length() != 24 || !epc.regionMatches(true, 0, "30", 0, 2)) {
            return null;
        }
        BigInteger value;
        try {
            value = new BigInteger(epc, 16);
        } catch (NumberFormatException e) {
            return null;
        }
        int filter = bits(value, 85, 3);
        int partition = bits(value, 82, 3);
        if (partition > 6) {
            return null;
        }
        int companyBits = COMPANY_BITS[partition];
        // Company and item share 44 bits, and their digit counts add up to 13.
        int itemBits = 44 - companyBits;
        long company = value.shiftRight(82 - companyBits).and(mask(companyBits)).longValue();
        long item = value.shiftRight(38).and(mask(itemBits)).longValue();
        long serial = value.and(mask(38)).longValue();
        // Example: filter 3, partition 5 (24 company bits, 7 digits), company 1234, item 56 and
        // serial 789 give sgtin-96:3.0001234.000056.789.
        String text = "sgtin-96:" + filter + "." + pad(company, COMPANY_DIGITS[partition]) + "."
                + pad(item, 13 - COMPANY_DIGITS[partition]) + "." + serial;
        return new EPCData(text);
    }

    private static int bits(BigInteger value, int from, int count) {
        return value.shiftRight(from).and(mask(count)).intValue();
    }

    private static BigInteger mask(int count) {
        return BigInteger.ONE.shiftLeft(count).subtract(BigInteger.ONE);
    }

    /**
     * Pads with leading zeros only; a longer number is kept whole.
     */
    private static String pad(long value, int digits) {
        StringBuilder s = new StringBuilder(Long.toString(value));
        while (s.length() < digits) {
            s.insert(0, '0');
        }
        return s.toString();
    }
}
