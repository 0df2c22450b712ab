/*
 * Plain public fields with no logic; power and readerType are raw ints.
 */
package com.obrovik.usdk.bean;

/**
 * Reader firmware, output power and module type as last read from the reader.
 */
public class ParterInfo {
    public String firmare;
    public int power;
    public int readerType;
}
