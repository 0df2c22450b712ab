/*
 * Decodes one inbound response frame at a time into fields that callers then read through the
 * getters. Both parse methods first reset every field with clearProperties. They cut the frame
 * down to rawData and branch on its first byte, the opcode. For a recognised opcode they set type,
 * fill that opcode's fields and set result to 0. For an unknown opcode or a short frame, result
 * keeps -1. The two parse methods differ only in how many header bytes they strip. The helper
 * methods turn byte runs into strings or into the requestParam and requestParamData pair.
 */
package co.kr.veldazo.sled;

import android.util.Log;

class SbResponseParser {
    private static final String LOG_TAG = SbResponseParser.class.getSimpleName();

    /**
     * 0 after a recognised opcode is decoded, -1 otherwise. Callers should check it before
     * trusting the other fields.
     */
    private int result;
    /**
     * A small code chosen per opcode: 0 for unknown, 12 for timeout or a no-read decode, and -1
     * when the frame was too short to slice.
     */
    private int type;
    /**
     * Only the low two bits of the byte after the flag byte.
     */
    private int status;
    private int reasonOfNak;
    private int symbolId;
    private int supportedBaudrate;
    private int supportedParity;
    private int supportedOption;
    private int eventCode;
    /**
     * Filled either directly from the one-byte reply tail or by parseParamData and getParam. When
     * several pairs follow, the last one decoded wins.
     */
    private int requestParam;
    private int requestParamData;
    private int psendIndex;
    private String revision;
    private String barcodeData;
    private String supportedCmds;

    /**
     * The frame with its header and trailer removed; index 0 is the opcode and index 1 is the flag
     * byte. clearProperties does not reset it, so the parse methods null it themselves.
     */
    private byte[] rawData;
    private byte barcodeCmd;
    private byte cmdFlag;
    private byte[] cachedPayload;

    public SbResponseParser() {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "SBParser");

        clearProperties();
    }

    /**
     * Sets every result field to its "nothing decoded" value: -1 for numbers, an empty string for
     * text, 0 for the command bytes. This keeps values from an earlier frame from leaking into
     * this one.
     */
    private void clearProperties() {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "clearProperties");

        result = -1;
        type = -1;
        barcodeCmd = 0x00;
        cmdFlag = 0x00;
        status = -1;
        reasonOfNak = -1;
        symbolId = -1;
        eventCode = -1;
        revision = "";
        barcodeData = "";
        supportedBaudrate = -1;
        supportedParity = -1;
        supportedOption = -1;
        supportedCmds = "";
        psendIndex = -1;
        requestParam = -1;
        requestParamData = -1;
        cachedPayload = null;
    }

    /**
     * The getters return whatever the last parse left. Fields that do not belong to the decoded
     * opcode keep their reset values.
     */
    protected int getResult() {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "getResult");
        return result;
    }

    protected int getType() {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "getType");
        return type;
    }

    protected int getStatus() {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "getStatus");
        return status;
    }

    protected int getReasonOfNak() {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "getReasonOfNak");
        return reasonOfNak;
    }

    protected String getRevision() {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "getRevision");
        return revision;
    }

    protected String getBarcodeData() {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "getBarcodeData");
        return barcodeData;
    }

    protected int getSupportedBaudrate() {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "getSupportedBaudrate");
        return supportedBaudrate;
    }

    protected int getSupportedParity() {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "getSupportedParity");
        return supportedParity;
    }

    protected int getSupportedOption() {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "getSupportedOption");
        return supportedOption;
    }

    protected String getSupportedCmds() {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "getSupportedCmds");
        return supportedCmds;
    }

    protected int getRequestParam() {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "getRequestParam");
        return requestParam;
    }

    protected int getRequestParamData() {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "getRequestParamData");
        return requestParamData;
    }

    protected void parseBarcodeData(byte[] response) {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "parseBarcodeData");

        clearProperties();

        int i = 0;

        if (rawData != null)
            rawData = null;

        result = -1;
        if (response != null && response.length > 0) {
            // strip the 6-byte header and the 4-byte trailer
            try {
                // A 20-byte response yields 10 bytes from indexes 6 to 15. Any response shorter
                // than 10 bytes makes the size negative. The catch then returns early, leaving
                // result and type at -1.
                rawData = new byte[response.length - 7 - 3];
                System.arraycopy(response, 6, rawData, 0, rawData.length);
            } catch (Exception e) {
                return;
            }

            try {
                barcodeCmd = rawData[0];
                cmdFlag = rawData[1];
                i = 2;
                // The status byte is consumed before branching, so each branch starts reading at
                // index 3.
                status = (rawData[i++] & 0xff & 0x03);

                // Each hex literal is cast to byte because barcodeCmd is signed. Without the cast,
                // 0xD0 compares as 208 and never matches.
                if (barcodeCmd == (byte) 0xD0) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE ACK");
                    type = 3;
                    result = 0;
                } else if (barcodeCmd == (byte) 0xD1) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE NAK");
                    type = 4;
                    reasonOfNak = (rawData[i++] & 0x9b);
                    result = 0;
                } else if (barcodeCmd == (byte) 0xA4) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE REV");
                    type = 9;
                    // The text starts at index 3, right after the status byte.
                    revision = getVersionFromAscii(rawData, 3);
                    result = 0;
                } else if (barcodeCmd == (byte) 0x0A) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE TIMEOUT");
                    type = 12;
                    result = 0;
                } else if (barcodeCmd == (byte) 0xD4) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE CAPA");
                    type = 2;
                    // Big-endian pair at indexes 3 and 4. For example, 0x25 0x80 gives 0x25 * 256
                    // + 0x80 = 9600. Parity and option follow at indexes 5 and 6.
                    supportedBaudrate = (rawData[i++] & 0xff) * 256 + (rawData[i++] & 0xff);
                    supportedParity = (rawData[i++] & 0xff);
                    supportedOption = (rawData[i++] & 0xff);
                    // Every byte from index 7 to the end becomes a hex token in supportedCmds.
                    supportedCmds = getSupportedCommands(rawData, i);
                    result = 0;
                } else if (barcodeCmd == (byte) 0xF3) {
                    type = 5;
                    symbolId = rawData[i++] & 0xff;
                    // Index 3 is read twice: once as symbolId, and again inside getBarcodePayload
                    // as the symbology id for the name suffix.
                    barcodeData = getBarcodePayload(rawData, 3);
                    // a payload starting with "NR;" means no read
                    try{
						// A payload shorter than three characters throws in substring, and the
						// catch treats that as a no-read too.
						if(barcodeData != null && barcodeData.substring(0, 3).equals("NR;")){
							type = 12;
							barcodeData = "";
						}
					} catch(StringIndexOutOfBoundsException ignored){
						type = 12;
						barcodeData = "";
					}
                    result = 0;
                } else if (barcodeCmd == (byte) 0xF6) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE EVENT");
                    type = 6;
                    eventCode = rawData[i++] & 0xff;
                    result = 0;
                } else if (barcodeCmd == (byte) 0xC6) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE PSEND");
                    type = 8;
                    psendIndex = rawData[i++] & 0xff;
                    // The bytes left after the index byte decide the layout. With one byte left,
                    // it is a bare value with param 0. With none left, both are 0. With two or
                    // more, the bytes are decoded as parameter/value pairs.
                    if (rawData.length - i == 1) {
                        requestParam = 0x00;
                        requestParamData = rawData[i++] & 0xff;
                    } else if ((rawData.length - i) < 1) {
                        requestParam = 0x00;
                        requestParamData = 0x00;
                    } else {
                        parseParamData(rawData, i);
                    }
                    result = 0;
                } else if (barcodeCmd == (byte) 0xB1) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE IMDATA");
                    type = 7;
                    result = 0;
                } else if (barcodeCmd == (byte) 0x80) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE MGMT");
                    type = 10;
                    result = 0;
                } else if (barcodeCmd == (byte) 0xB4) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE VDATA");
                    type = 11;
                    result = 0;
                } else if (barcodeCmd == (byte) 0xD6) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE BATCH");
                    type = 1;
                    result = 0;
                } else {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE UNKNOWN");
                    type = 0;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                DebugLog.log(Log.DEBUG, false, LOG_TAG, "INDEX ERROR. BARCODE UNKNOWN");
                type = 0;
            }
            finishParse();
        }
    }

    /**
     * Same decoding as parseBarcodeData, but this frame has one more header byte. It drops 7
     * leading bytes and 4 trailing bytes, so a 20-byte response yields 9 bytes. Changes to the
     * opcode branches must be made in both methods.
     */
    protected void parseBarcodeDataE710(byte[] response) {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "parseBarcodeDataE710");

        clearProperties();

        int i = 0;

        if (rawData != null)
            rawData = null;

        result = -1;
        if (response != null && response.length > 0) {
            // strip the 7-byte header and the 4-byte trailer
            try {
                rawData = new byte[response.length - 8 - 3];
                System.arraycopy(response, 7, rawData, 0, rawData.length);
            } catch (Exception e) {
                return;
            }

            try {
                barcodeCmd = rawData[0];
                cmdFlag = rawData[1];
                i = 2;
                status = (rawData[i++] & 0xff & 0x03);

                if (barcodeCmd == (byte) 0xD0) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE ACK");
                    type = 3;
                    result = 0;
                } else if (barcodeCmd == (byte) 0xD1) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE NAK");
                    type = 4;
                    reasonOfNak = (rawData[i++] & 0x9b);
                    result = 0;
                } else if (barcodeCmd == (byte) 0xA4) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE REV");
                    type = 9;
                    revision = getVersionFromAscii(rawData, 3);
                    result = 0;
                } else if (barcodeCmd == (byte) 0x0A) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE TIMEOUT");
                    type = 12;
                    result = 0;
                } else if (barcodeCmd == (byte) 0xD4) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE CAPA");
                    type = 2;
                    supportedBaudrate = (rawData[i++] & 0xff) * 256 + (rawData[i++] & 0xff);
                    supportedParity = (rawData[i++] & 0xff);
                    supportedOption = (rawData[i++] & 0xff);
                    supportedCmds = getSupportedCommands(rawData, i);
                    result = 0;
                } else if (barcodeCmd == (byte) 0xF3) {
                    type = 5;
                    symbolId = rawData[i++] & 0xff;
                    barcodeData = getBarcodePayload(rawData, 3);
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE DECODE_DATA::i = 3 ,data = " + barcodeData);
                    // a payload starting with "NR;" means no read
                    try{
						if(barcodeData != null && barcodeData.substring(0, 3).equals("NR;")){
							type = 12;
							barcodeData = "";
						}
					} catch(StringIndexOutOfBoundsException ignored){
						type = 12;
						barcodeData = "";
					}
                    result = 0;
                } else if (barcodeCmd == (byte) 0xF6) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE EVENT");
                    type = 6;
                    eventCode = rawData[i++] & 0xff;
                    result = 0;
                } else if (barcodeCmd == (byte) 0xC6) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE PSEND");
                    type = 8;
                    psendIndex = rawData[i++] & 0xff;
                    if (rawData.length - i == 1) {
                        requestParam = 0x00;
                        requestParamData = rawData[i++] & 0xff;
                    } else if ((rawData.length - i) < 1) {
                        requestParam = 0x00;
                        requestParamData = 0x00;
                    } else {
                        parseParamData(rawData, i);
                    }
                    result = 0;
                } else if (barcodeCmd == (byte) 0xB1) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE IMDATA");
                    type = 7;
                    result = 0;
                } else if (barcodeCmd == (byte) 0x80) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE MGMT");
                    type = 10;
                    result = 0;
                } else if (barcodeCmd == (byte) 0xB4) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE VDATA");
                    type = 11;
                    result = 0;
                } else if (barcodeCmd == (byte) 0xD6) {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE BATCH");
                    type = 1;
                    result = 0;
                } else {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "BARCODE UNKNOWN");
                    type = 0;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                DebugLog.log(Log.DEBUG, false, LOG_TAG, "INDEX ERROR. BARCODE UNKNOWN");
                type = 0;
            }
            finishParse();
        }
    }

    private void finishParse() {
    }

    /**
     * Builds a string with one char per byte from startPos to the end. A startPos past the end
     * gives an empty string.
     */
    private String getVersionFromAscii(byte[] response, int startPos) {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "getVeriosnFromAscii");

        if (response != null && response.length > 0) {
            try {
                String ch, hex;
                int i;
                StringBuilder strBuilderversion = new StringBuilder();
                for (i = startPos; i < response.length; i++) {
                    // The %02X format of a byte prints it unsigned, so 0x9A becomes "9A" rather
                    // than a negative value. The hex text is then read back with radix 16.
                    hex = String.format("%02X", response[i]);
                    ch = String.valueOf((char) ByteUtils2.parseInt(hex, 16));
                    strBuilderversion.append(ch);
                }
                return strBuilderversion.toString();
            } catch (NegativeArraySizeException e) {
                return "";
            } catch (NumberFormatException e) {
                return "";
            }
        }

        return "";
    }

    /**
     * The text is every byte after startPos, and the byte at startPos only supplies the name
     * suffix. For bytes 03 31 32 at startPos, the result is "12;sym:" followed by the name
     * returned for 3.
     */
    private String getBarcodePayload(byte[] response, int startPos) {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "getBarcodePayload");

        if (response != null && response.length > 0) {
            try {
                String ch, hex;
                int i;
                StringBuilder strBuilderPayload = new StringBuilder();
                for (i = startPos + 1; i < response.length; i++) {
                    hex = String.format("%02X", response[i]);
                    ch = String.valueOf((char) ByteUtils2.parseInt(hex, 16));
                    strBuilderPayload.append(ch);
                }

                // the byte at startPos holds the symbology id
                String symbolName = ByteUtils2.getSymbolName(response[startPos] & 0xff);
                strBuilderPayload.append(";" + "sym:" + symbolName);

                return strBuilderPayload.toString();
            } catch (NegativeArraySizeException e) {
                return "";
            } catch (NumberFormatException e) {
                return "";
            }
        }

        return "";
    }

    /**
     * Lists each byte from startPos as two hex digits followed by ";". For example, bytes 01 A4
     * give "01;A4;". No bytes give "".
     */
    private String getSupportedCommands(byte[] response, int startPos) {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "getSupportedCommands");

        if (response != null && response.length > 0) {
            try {
                StringBuilder strBuilderCmds = new StringBuilder();
                int i;
                for (i = startPos; i < response.length; i++)
                    strBuilderCmds.append(String.format("%02X", response[i] & 0xff) + ";");
                return strBuilderCmds.toString();
            } catch (NegativeArraySizeException e) {
                return "";
            } catch (NumberFormatException e) {
                return "";
            }
        }

        return "";
    }

    /**
     * Walks the reply tail from startPos, where each step reads an optional prefix, a parameter
     * number and then a value. Only requestParam and requestParamData survive the call, so a later
     * pair overwrites an earlier one.
     */
    private void parseParamData(byte[] rawPacket, int startPos) {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "parseParamData::startPos = " + startPos);

        byte[] resparam;
        if (rawPacket != null && rawPacket.length > 0) {
            int i = startPos;
            byte data1 = 0x00;
            byte data2 = 0x00;
            byte data3 = 0x00;
            int pos = startPos;

            resparam = new byte[rawPacket.length - pos];
            System.arraycopy(rawPacket, pos, resparam, 0, resparam.length);

            // bytes 0xF0..0xFF are prefixes that select the layout of the following param/value
            for (; i < rawPacket.length; i++) {
                if ((rawPacket[i] & 0xF0) == 0xF0) {
                    if ((rawPacket[i] & 0x0f) == 0x03) {
                        DebugLog.log(Log.DEBUG, false, LOG_TAG, "parseParamData F3");
                        // The prefix is skipped before getParam, so the parameter number starts at
                        // the next byte.
                        i = getParam(rawPacket, ++i);
                        data1 = rawPacket[i];
                    } else if ((rawPacket[i] & 0x0f) == 0x04) {
                        DebugLog.log(Log.DEBUG, false, LOG_TAG, "parseParamData F4");
                        i = getParam(rawPacket, ++i);
                        // A two-byte big-endian value follows the parameter. For example, F4 05 00
                        // 0A gives requestParam 5 and requestParamData 10.
                        requestParamData = (rawPacket[i++] & 0xff) * 256 + (rawPacket[i] & 0xff);
                    } else if ((rawPacket[i] & 0x0f) == 0x06) {
                        DebugLog.log(Log.DEBUG, false, LOG_TAG, "parseParamData F6");
                        i = getParam(rawPacket, ++i);
                        data1 = rawPacket[i];
                    } else if ((rawPacket[i] & 0x0f) == 0x07) {
                        DebugLog.log(Log.DEBUG, false, LOG_TAG, "parseParamData F7");
                        i = getParam(rawPacket, ++i);
                        // Reads three bytes after the parameter. i ends on the last byte, and the
                        // loop's i++ then moves past it.
                        data1 = rawPacket[i++];
                        data2 = rawPacket[i++];
                        data3 = rawPacket[i];
                    } else {
                        DebugLog.log(Log.DEBUG, false, LOG_TAG, "parseParamData FX");
                        // Here i is not advanced, so getParam reads the prefix byte itself as the
                        // high part of the number. For example, F1 DA 02 gives requestParam 0xF1DA
                        // = 61914 and requestParamData 2.
                        i = getParam(rawPacket, i);
                        requestParamData = rawPacket[i] & 0xff;
                    }
                } else {
                    DebugLog.log(Log.DEBUG, false, LOG_TAG, "parseParamData XX");
                    // A byte below 0xF0 is a one-byte parameter followed by one value byte. For
                    // example, 05 01 gives requestParam 5 and requestParamData 1.
                    i = getParam(rawPacket, i);
                    requestParamData = (int) rawPacket[i] & 0xff;
                }
            }
        }
    }

    // stores the param number in requestParam and returns the index right after it
    private int getParam(byte[] src, int startPos) {
        DebugLog.log(Log.DEBUG, false, LOG_TAG, "getParam");

        int param = 0;
        int i = startPos;
        // The prefix byte is part of the number. F8 starts a three-byte number, so F8 04 8F gives
        // 0xF8048F = 16254095. Any other F nibble starts a two-byte number, and a byte below 0xF0
        // is a one-byte number. These are the same widths toParamBytes produces.
        if ((src[i] & 0xF0) == 0xF0) {
            if ((src[i] & 0x0f) == 0x08) {
                DebugLog.log(Log.DEBUG, false, LOG_TAG, "getParam F8");
                param = (src[i++] & 0xff) * 256 * 256;
                param += (src[i++] & 0xff) * 256;
                param += src[i++] & 0xff;
                requestParam = param;
            } else {
                DebugLog.log(Log.DEBUG, false, LOG_TAG, "getParam FX");
                param = (src[i++] & 0xff) * 256;
                param += src[i++] & 0xff;
                requestParam = param;
            }
        } else {
            DebugLog.log(Log.DEBUG, false, LOG_TAG, "getParam XX");
            param = src[i++] & 0xff;
            requestParam = param;
        }
        // Returns the index just past the number. Callers then read the value from this index, and
        // an overrun throws ArrayIndexOutOfBoundsException to the parse method's catch.
        return i;
    }
}
