/*
 * Public fields with no logic, all starting null; read type first, since only the fields of that
 * operation code are meant to be set.
 */
package com.obrovik.usdk.io.bean;

import java.util.List;

/**
 * A decoded frame. type is the frame's operation code; the fields set depend on it: askNone for
 * 00, barcodeList for 01, tagList for 02, res03 (text), res03Hex and pakets for 03.
 * remainingContent holds the next frame when more than one arrived together.
 */
public class ResultBean {
    public String type;
    public String askNone;
    public List<String> barcodeList;
    public List<ReadTagCache> tagList;
    public String res03;
    public String res03Hex;
    public String pakets;
    public String remainingContent;
}
