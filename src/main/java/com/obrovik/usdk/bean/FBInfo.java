/*
 * Plain holder: ints for the channel indexes and doubles for the frequencies, with no conversion
 * between them.
 */
package com.obrovik.usdk.bean;

/**
 * Channel range of a frequency band: the lowest and highest channel index and their frequencies
 * in MHz.
 */
public class FBInfo {
    public int minfre;
    public int maxfre;
    public double minFreq;
    public double maxFreq;
}
