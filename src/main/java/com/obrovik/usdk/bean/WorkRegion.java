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
    private String region;
    private CountryCode countryCode;

    public int getBand() {
        return band;
    }

    public void setBand(int band) {
        this.band = band;
    }

    public void setMaxfre(int maxfre) {
        this.maxfre = maxfre;
    }

    public void setMinfre(int minfre) {
        this.minfre = minfre;
    }

    public void setMaxFreq(double maxFreq) {
        this.maxFreq = maxFreq;
    }

    public void setMinFreq(double minFreq) {
        this.minFreq = minFreq;
    }

    public void setMaxPower(int maxPower) {
        this.maxPower = maxPower;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCountryCode(CountryCode countryCode) {
        this.countryCode = countryCode;
    }
}
