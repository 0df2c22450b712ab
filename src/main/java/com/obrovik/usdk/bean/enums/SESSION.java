/*
 * Constants class rather than an enum, so the values pass as plain ints.
 */
package com.obrovik.usdk.bean.enums;

/**
 * Gen2 inventory sessions, as the int values the reader takes.
 */
public class SESSION {
    public static final int S0 = 0;
    public static final int S1 = 1;
}
