/*
 * Lists the reader link profiles by profile number, each carrying the modulation, PIE, Tari in
 * microseconds, LF in kHz and the M setting named in the table header. Profile numbers are not
 * contiguous, so fromIndex finds them through INDEX_MAP, built once in the static block, rather
 * than by ordinal. value() returns that number, which ProtocolConfig writes into the reader
 * parameters.
 */
package com.obrovik.usdk.bean.enums;

import java.util.HashMap;
import java.util.Map;

public enum RfidProfile {
//              profile            调制格式  PIE       TARI(us)    LF(kHZ）   M

    PROFILE_1(1,  "PR_ASK",	  2.0f,      7.5f,      640f,     "M=2"  ),
    PROFILE_3(3,  "PR_ASK",	  2.0f,     20f,       320f,    "M=2"  ),
    PROFILE_5(5,  "PR_ASK",   2.0f,     20f,       320f,    "M=4"  ),
    PROFILE_7(7,  "PR_ASK",   2.0f,     20f,       250f,    "M=4"  ),
    PROFILE_11(11, "PR_ASK",  2.0f,     7.5f,      640f,    "FM0"  ),
    PROFILE_12(12, "PR_ASK",  2.0f,     15f,       320f,    "M=2"  ),
    PROFILE_13(13, "PR_ASK",  2.0f,     20f,       160f,    "M=8"  ),
    PROFILE_15(15, "PR_ASK",  2.0f,     7.5f,      640f,    "M=4"  ),
    PROFILE_50(50, "DSB"	, 1.5f,     6.25f,     640f,    "FM0"  ),
    PROFILE_51(51, "DSB",   1.5f,       6.25f,     640f,    "M=2"  ),
    PROFILE_52(52, "PR_ASK",  2.0f,     15f,       426f,    "FM0"  ),
    PROFILE_53(53, "PR_ASK",  1.5f,     7.5f,      640f,    "M=4"  );

    private static final Map<Integer, RfidProfile> INDEX_MAP = new HashMap<>();

    static {
        for (RfidProfile profile : values()) {
            // Keyed by profile number, e.g. 52 maps to PROFILE_52; if two constants shared a
            // number, only the later one would stay in the map.
            INDEX_MAP.put(profile.index, profile);
        }
    }

    private final int index;
    private final String modulation;
    private final float pie;
    private final float tariUs;
    private final float lfKhz;
    private final String m;

    // 构造函数
    RfidProfile(int index, String modulation, float pie, float tariUs, float lfKhz, String m) {
        this.index = index;
        this.modulation = modulation;
        this.pie = pie;
        this.tariUs = tariUs;
        this.lfKhz = lfKhz;
        this.m = m;
    }

    /**
     * 根据 profile 编号获取对应的枚举值
     * @param index profile 编号
     * @return 对应的枚举对象，未找到返回 null
     */
    public static RfidProfile fromIndex(int index) {
        try {
            // A number with no profile, such as 2 or 14, gives null.
            return INDEX_MAP.get(index);
        } catch (Exception ex)
        {
            return null;
        }
    }

    // 获取值
    public int value() {
        return index;
    }

    public String getModulation() {
        return modulation;
    }

    public float getPie() {
        return pie;
    }

    public float getTariUs() {
        return tariUs;
    }

    public float getLfKhz() {
        return lfKhz;
    }

    public String getM() {
        return m;
    }
}
