/*
 * Mutable bean: each private field has one getter and one setter, and the setters store what they
 * are given with no range or cross-field checks.
 */
package com.obrovik.usdk.bean;

import com.obrovik.usdk.bean.enums.CountryCode;

/**
 * The reader's work region: band, channel range and its frequencies, and the country and power
 * limit saved with it.
 */
public class WorkRegion {
    private int band;
    private int maxfre;
    private int minfre;
    private double maxFreq;
    private double minFreq;
    private int maxPower;
    /**
     * region is a free String kept beside countryCode; this class does not keep the two in step.
     */
    private String region;
    /**
     * May be null, since CountryCode.fromCode returns null when no code matches and the setter
     * stores whatever it is given.
     */
    private CountryCode countryCode;

    public int getBand() {
        return band;
    }

    public void setBand(int band) {
        this.band = band;
    }

    public int getMaxfre() {
        return maxfre;
    }

    public void setMaxfre(int maxfre) {
        this.maxfre = maxfre;
    }

    public int getMinfre() {
        return minfre;
    }

    public void setMinfre(int minfre) {
        this.minfre = minfre;
    }

    public double getMaxFreq() {
        return maxFreq;
    }

    public void setMaxFreq(double maxFreq) {
        this.maxFreq = maxFreq;
    }

    public double getMinFreq() {
        return minFreq;
    }

    public void setMinFreq(double minFreq) {
        this.minFreq = minFreq;
    }

    public int getMaxPower() {
        return maxPower;
    }

    public void setMaxPower(int maxPower) {
        this.maxPower = maxPower;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public CountryCode getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(CountryCode countryCode) {
        this.countryCode = countryCode;
    }
}
