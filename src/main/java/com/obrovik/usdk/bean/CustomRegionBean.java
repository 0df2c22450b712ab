/*
 * Only band is a plain int; the three arrays stay null until a caller creates them.
 */
package com.obrovik.usdk.bean;

/**
 * A custom frequency region as the reader reports it. The arrays are one-element out-parameters
 * filled by the reader call.
 */
public class CustomRegionBean {
    public int band;
    public int[] FreSpace;
    public int[] FreNum;
    public int[] StartFre;
}
