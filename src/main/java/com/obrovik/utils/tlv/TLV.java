/*
 * A mutable holder filled by TLVTools.unpack. length counts value bytes, so value has twice that
 * many hex digits.
 */
package com.obrovik.utils.tlv;

/**
 * One tag-length-value entry, tag and value as hex.
 */
public class TLV {
    public String tag;
    public int length;
    public String value;
}
