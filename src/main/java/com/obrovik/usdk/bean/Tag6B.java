/*
 * UID holder with public fields and one-line setters that neither check nor convert their values.
 */
package com.obrovik.usdk.bean;

/**
 * An ISO 18000-6B tag: its UID as hex and its RSSI.
 */
public class Tag6B {
    public String uid;
    public int rssi;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
