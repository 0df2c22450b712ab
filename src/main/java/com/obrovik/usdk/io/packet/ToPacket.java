/*
 * Public fields only, with no checks; each holds its hex text as given, and nothing here pads it
 * or changes its byte order.
 */
package com.obrovik.usdk.io.packet;

/**
 * The fields of a frame as hex text, in wire order: mark 11, version, uuid, type, operate, flag,
 * CRC-32 and length (both low byte first), data.
 */
public class ToPacket {
    public String mark;
    public String version;
    public String uuid;
    public String type;
    public String operate;
    public String flag;
    public String crc;
    public String length;
    public String data;
}
