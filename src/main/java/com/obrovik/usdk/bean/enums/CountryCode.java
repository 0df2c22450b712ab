/*
 * Each constant pairs a two-letter code with a band; fromCode turns a code string back into a
 * constant by scanning values() in declaration order.
 */
package com.obrovik.usdk.bean.enums;

/**
 * Countries a work region can be set for, each with the band (a FrequencyRegion code) it uses.
 * FBCalculationUtils builds its country table from these.
 */
public enum CountryCode {
    UA("UA", 6),
    CN("CN", 1),
    EU("EU", 9),
    US("US", 2),
    KR("KR", 3),
    PE("PE", 7),
    TW("TW", 10);

    private final String code;
    private final int band;

    CountryCode(String code, int band) {
        this.code = code;
        this.band = band;
    }

    public String getCode() {
        return code;
    }

    public int getBand() {
        return band;
    }

    /**
     * Null for an unknown or null code.
     */
    public static CountryCode fromCode(String code) {
        for (CountryCode countryCode : values()) {
            // Calling equals on the stored code means a null argument simply matches nothing. The
            // match is case sensitive, so "us" gives null.
            if (countryCode.code.equals(code)) {
                return countryCode;
            }
        }
        return null;
    }
}
