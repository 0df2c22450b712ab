/*
 * Holds a table of accepted parameter numbers, each with a rule for the values a caller may set,
 * and converts a number into the byte form used on the wire. The constructor fills the table once
 * through initParamMap. Callers then check a number with isValidParam, check a value with
 * isValidRange, and encode the number with toParamBytes. Each rule is a ParamRule holding a type
 * code plus min and max. How min and max are read depends on the type code.
 */
package co.kr.veldazo.sled;

import android.util.Log;

import java.util.LinkedHashMap;

class SbParamRegistry {

    private static final String LOG_TAG = SbParamRegistry.class.getSimpleName();

    /**
     * Maps parameter number to its rule. A LinkedHashMap keeps the entries in the order
     * initParamMap inserts them. This field is null only before the constructor runs.
     */
    private LinkedHashMap<Integer, ParamRule> paramMap;

    public SbParamRegistry() {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "SBParameterUtils");
        initParamMap();
    }

    /**
     * Emits the fewest big-endian bytes that hold the value, built from its hex text. For example,
     * 40 formats as "0028", its high pair is "00", and it becomes the single byte 0x28. 61914
     * formats as "F1DA" and becomes F1 DA. 16254095 goes to the six-digit branch as "F8048F" and
     * becomes F8 04 8F.
     */
    protected final byte[] toParamBytes(int paramValue) {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "getRealParamValue");
        byte[] realParam;
        String tmp;

        // Values up to 0xFFFF take one or two bytes, depending only on whether the high byte is
        // zero.
        if (paramValue <= 0xFFFF) {
            tmp = String.format("%04X", paramValue);
            if (tmp.substring(0, 2).equals("00"))
                realParam = new byte[]{
                        (byte) Integer.parseInt(tmp.substring(2, 4), 16)};
            else
                realParam = new byte[]{
                        (byte) Integer.parseInt(tmp.substring(0, 2), 16),
                        (byte) Integer.parseInt(tmp.substring(2, 4), 16)};
        } else {
            // Values above 0xFFFF are padded to six hex digits, and each pair becomes one byte.
            tmp = String.format("%06X", paramValue);
            realParam = new byte[]{
                    (byte) Integer.parseInt(tmp.substring(0, 2), 16),
                    (byte) Integer.parseInt(tmp.substring(2, 4), 16),
                    (byte) Integer.parseInt(tmp.substring(4, 6), 16)};
        }
        return realParam;
    }

    /**
     * Returns true only when the number is a key in the table. An empty or missing table rejects
     * every number.
     */
    protected final boolean isValidParam(int param){
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "isValidParam");

        if(paramMap == null || paramMap.size() <= 0)
            return false;

        ParamRule paramRule = paramMap.get(param);
        if(paramRule == null)
            return false;

        return true;
    }

    /**
     * Returns false for an unknown parameter and for an unknown rule type. Otherwise it applies
     * the rule the entry names and logs the allowed values when the check fails.
     */
    protected final boolean isValidRange(int param, int paramValue){
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "isValidRange");

        if(paramMap != null && paramMap.size() > 0){
            ParamRule paramRule = paramMap.get(param);
            if(paramRule != null) {
                // A two-value rule accepts exactly min or max and nothing between them. For key
                // 61565 (min 0x06, max 0x0A), the values 6 and 10 pass but 8 fails.
                if (paramRule.getType() == ParamRule.SB_PARAM_TYPE_TWO_VALUE){
                    if (paramRule.getMin() == paramValue || paramRule.getMax() == paramValue)
                        return true;
                    else {
                        DebugLog.log(0, true, LOG_TAG, "Valid paramValue is " +
                                paramRule.getMin() + " or " +  paramRule.getMax());
                        return false;
                    }
                } else if (paramRule.getType() == ParamRule.SB_PARAM_TYPE_RANGE){
                    if (paramRule.getMin() <= paramValue && paramRule.getMax() >= paramValue)
                        return true;
                    else {
                        DebugLog.log(0, true, LOG_TAG, "Range of valid paramValue is " +
                                paramRule.getMin() + " ~ " +  paramRule.getMax());
                        return false;
                    }
                } else if (paramRule.getType() == ParamRule.SB_PARAM_TYPE_VERSION){
                    if (paramRule.getMin() <= paramValue && paramRule.getMax() >= paramValue)
                        return true;
                    else {
                        DebugLog.log(0, true, LOG_TAG, "Range of valid paramValue is " +
                                paramRule.getMin() + " ~ " +  paramRule.getMax());
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the table from scratch, so calling it again drops any earlier entries rather than
     * merging with them.
     */
    private void initParamMap(){
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "initSupportedParamMap");
        if (paramMap != null) {
            paramMap.clear();
            paramMap = null;
        }
        paramMap = new LinkedHashMap<>();
        paramMap.clear();

        // Most entries are on/off switches with an inclusive range of 0 to 1. Entries with a wider
        // or narrower span are the ones whose limits differ.
        paramMap.put(1, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(40, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(34, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x02));
        paramMap.put(2, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(41, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(35, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x02));
        paramMap.put(12, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(42, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(36, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x02));
        paramMap.put(37, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(38, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(4, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(39, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(3, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        // Keys from 0xF000 to 0xFFFF, like this one, encode through toParamBytes as two bytes
        // whose first byte starts with the nibble F. Keys below 0x100 encode as one byte.
        paramMap.put(61914, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x02));
        paramMap.put(83, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61760, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61801, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(16, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x0c));
        // This rule has a lower bound of 2, so a value of 0 or 1 is rejected here even though most
        // entries accept both.
        paramMap.put(80, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x02, 0x10));
        paramMap.put(61856, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x02));
        paramMap.put(0, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        // Version-typed entries with a 0 to 0xFF span accept any value that fits in one unsigned
        // byte.
        paramMap.put(18, new ParamRule(ParamRule.SB_PARAM_TYPE_VERSION, 0x00, 0xFF));
        paramMap.put(19, new ParamRule(ParamRule.SB_PARAM_TYPE_VERSION, 0x00, 0xFF));
        paramMap.put(48, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(43, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(17, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(86, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(13, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(9, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(26, new ParamRule(ParamRule.SB_PARAM_TYPE_VERSION, 0x00, 0xFF));
        paramMap.put(27, new ParamRule(ParamRule.SB_PARAM_TYPE_VERSION, 0x00, 0xFF));
        paramMap.put(231, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(8, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(209, new ParamRule(ParamRule.SB_PARAM_TYPE_VERSION, 0x00, 0xFF));
        paramMap.put(210, new ParamRule(ParamRule.SB_PARAM_TYPE_VERSION, 0x00, 0xFF));
        paramMap.put(84, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61761, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x02));
        paramMap.put(61762, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(223, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x02, 0x14));
        paramMap.put(6, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        // Unlike the 0 to 0xFF version entries, this pair is capped at 0x37, so 0x38 and above
        // fail isValidRange.
        paramMap.put(22, new ParamRule(ParamRule.SB_PARAM_TYPE_VERSION, 0x00, 0x37));
        paramMap.put(23, new ParamRule(ParamRule.SB_PARAM_TYPE_VERSION, 0x00, 0x37));
        paramMap.put(49, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x02));
        paramMap.put(44, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(82, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(7, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(24, new ParamRule(ParamRule.SB_PARAM_TYPE_VERSION, 0x00, 0xFF));
        paramMap.put(25, new ParamRule(ParamRule.SB_PARAM_TYPE_VERSION, 0x00, 0xFF));
        paramMap.put(54, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(55, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(10, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(28, new ParamRule(ParamRule.SB_PARAM_TYPE_VERSION, 0x00, 0xFF));
        paramMap.put(29, new ParamRule(ParamRule.SB_PARAM_TYPE_VERSION, 0x00, 0xFF));
        paramMap.put(52, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x02));
        paramMap.put(47, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(11, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(30, new ParamRule(ParamRule.SB_PARAM_TYPE_VERSION, 0x00, 0xFF));
        paramMap.put(31, new ParamRule(ParamRule.SB_PARAM_TYPE_VERSION, 0x00, 0xFF));
        paramMap.put(50, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(51, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(46, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61522, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61523, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        // The range 1 to 4 excludes 0, so this entry has no zero setting.
        paramMap.put(61912, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x01, 0x04));
        paramMap.put(61524, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61611, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61581, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(15, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61802, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61803, new ParamRule(ParamRule.SB_PARAM_TYPE_VERSION, 0x00, 0xFF));
        paramMap.put(61804, new ParamRule(ParamRule.SB_PARAM_TYPE_VERSION, 0x00, 0xFF));
        paramMap.put(61806, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61807, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61525, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61526, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61555, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61528, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x02));
        paramMap.put(61476, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61772, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x02));
        paramMap.put(61721, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x02));
        paramMap.put(61478, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61758, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61773, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x02));
        paramMap.put(227, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(5, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(20, new ParamRule(ParamRule.SB_PARAM_TYPE_VERSION, 0x00, 0x37));
        paramMap.put(21, new ParamRule(ParamRule.SB_PARAM_TYPE_VERSION, 0x00, 0x37));
        paramMap.put(91, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(96, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61776, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61795, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61475, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61902, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x03));
        paramMap.put(61592, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61474, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61510, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61765, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(89, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(95, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(90, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61477, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61757, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(78, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x01, 0x04));
        paramMap.put(77, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x03));
        // This is a two-value rule, so only 6 or 10 is accepted.
        paramMap.put(61565, new ParamRule(ParamRule.SB_PARAM_TYPE_TWO_VALUE, 0x06, 0x0A));
        // These two keys are above 0xFFFF, so toParamBytes encodes them as three bytes. 16254095
        // becomes F8 04 8F, and 16254096 becomes F8 04 90.
        paramMap.put(16254095, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(16254096, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x02));
        paramMap.put(61770, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x02));
        paramMap.put(14, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        // Mixed decimal and hex bounds: this key accepts 5 to 99, and the next accepts 0 to 99.
        paramMap.put(136, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x05, 99));
        paramMap.put(137, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 99));
        // These two-value rules accept 0 or 2 but reject 1, even though 1 lies between the bounds.
        paramMap.put(61490, new ParamRule(ParamRule.SB_PARAM_TYPE_TWO_VALUE, 0x00, 0x02));
        paramMap.put(61482, new ParamRule(ParamRule.SB_PARAM_TYPE_RANGE, 0x00, 0x01));
        paramMap.put(61586, new ParamRule(ParamRule.SB_PARAM_TYPE_TWO_VALUE, 0x00, 0x02));
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing SbParamRegistry. All
     * instances here are created inside initParamMap.
     */
    class ParamRule{
        private int type;
        private int min, max;

        /**
         * Rule type codes compared by isValidRange. Any other code makes isValidRange return
         * false.
         */
        protected static final int SB_PARAM_TYPE_RANGE 		= 0x00;
        protected static final int SB_PARAM_TYPE_TWO_VALUE  = 0x01;
        protected static final int SB_PARAM_TYPE_VERSION 	= 0x02;

        protected ParamRule(int type, int min, int max){
            this.type = type;
            this.min = min;
            this.max = max;
        }

        protected final int getType(){
            return type;
        }

        protected final int getMin(){
            return min;
        }

        protected final int getMax(){
            return max;
        }
    }
}
