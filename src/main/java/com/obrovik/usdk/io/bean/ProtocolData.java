/*
 * Value holder for one parsed frame; the constructor only copies its arguments, so a call must
 * pass them in the header order identifier, version, uniqueId, type, operationCode, flag, crc.
 */
package com.obrovik.usdk.io.bean;

/**
 * One received frame split into its header fields and its data, all as hex text; dataLength
 * counts data bytes.
 */
public class ProtocolData {
    public String identifier;
    public String version;
    public String uniqueId;
    public String type;
    public String operationCode;
    public String flag;
    public String crc;
    public int dataLength;
    public String data;

    /**
     * For data "0A0B" the byte count is 2, at two hex digits per byte; nothing here checks that
     * dataLength and data agree.
     */
    public ProtocolData(String identifier, String version, String uniqueId, String type, String operationCode,
                        String flag, String crc, int dataLength, String data) {
        this.identifier = identifier;
        this.version = version;
        this.uniqueId = uniqueId;
        this.type = type;
        this.operationCode = operationCode;
        this.flag = flag;
        this.crc = crc;
        this.dataLength = dataLength;
        this.data = data;
    }
}
