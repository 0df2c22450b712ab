/*
 * Holds this one constant as a plain int, not an enum value.
 */
package com.obrovik.usdk.bean.enums;

/**
 * Inventory target flag. AB (alternate between A and B) is 2, the value the SDK stores as its
 * default target.
 */
public class Target {
    public static final int TARGET_AB = 2;
}
