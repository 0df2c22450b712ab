/*
 * A holder for reader information, filled through setters. Only version and power can be read
 * back; the four byte fields have setters only.
 */
package com.obrovik.usdk.rfid.aidl;

/**
 * Reader information: firmware version, output power and the frequency region with its channel
 * range and work antenna.
 */
public class RfidDate {
    private String version;
    private int power;
    /**
     * Region, channel bounds and antenna are stored as raw bytes exactly as passed to the setters,
     * with no range check.
     */
    private byte btRegion;
    private byte btFrequencyStart;
    private byte btFrequencyEnd;
    private byte btWorkAntenna;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setbtRegion(byte btRegion) {
        this.btRegion = btRegion;
    }

    public void setbtFrequencyStart(byte btFrequencyStart) {
        this.btFrequencyStart = btFrequencyStart;
    }

    public void setbtFrequencyEnd(byte btFrequencyEnd) {
        this.btFrequencyEnd = btFrequencyEnd;
    }

    public void setbtWorkAntenna(byte btWorkAntenna) {
        this.btWorkAntenna = btWorkAntenna;
    }
}
