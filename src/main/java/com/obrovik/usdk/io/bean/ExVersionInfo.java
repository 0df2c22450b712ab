/*
 * Plain holder filled from a version reply; its fields are public and start at 0 and null.
 */
package com.obrovik.usdk.io.bean;

/**
 * Version of the module's EX10 chip: the reader's result code, the chip type and its firmware
 * version text.
 */
public class ExVersionInfo {
    public int code;
    public int type;
    public String versionInfo;
}
