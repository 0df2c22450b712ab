/*
 * Mutable holder with public fields and no logic; any field a frame's type does not use stays
 * null.
 */
package com.obrovik.sq91;

import java.util.List;

/**
 * A decoded sq91 frame; type is its operation code, and the fields set depend on it.
 */
public class ResultBean {
    public String type;
    public String askNone;
    public String barcode;
    public List<ReadTag> tagList;
    public String res03;
    public String res03Hex;
    public String pakets;
}
