/*
 * A result nobody fills in keeps code -1, so it never reads as the success code 0, and its data
 * stays null.
 */
package com.obrovik.usdk.bean;

/**
 * Result of a tag read: the reader's code (0 on success) and the data read, as hex.
 */
public class TagResult {
    public int code = -1;
    public String data;

    public void setCode(int code) {
        this.code = code;
    }
}
