package co.kr.veldazo.sled;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import co.kr.veldazo.sled.epc_convert.EPCConvert;
import co.kr.veldazo.sled.epc_convert.EPCData;
import java.util.Random;

/**
 * Builds register frames through packetBuilder for the reader on USB serial and decodes the
 * reader's packets in processCmdPackets.
 */
class USBSerProtocol extends BaseProtocol {
    private static final String TAG = USBSerProtocol.class.getSimpleName();
    public static boolean logEnabled = false;
    ITriggerAction triggerAction;
    private String deviceId;
    private UsbManager usbManager;
    private AccessCmdResponseWaitThread accessCmdThread;
    private String accessCmdState = null;
    protected final SerialHandler handler = new SerialHandler(this);
    int mode = 0;
    protected int state;
    int bufferLength;
    String customPattern;
    int customBank;
    int customLength;

    class ChannelEntry {
        int code;
        int length;
        int count;
        int timeout;
        ChipType mode;

        ChannelEntry(int code, int length, int count, int timeout, ChipType mode) {
            this.code = code;
            this.length = length;
            this.count = count;
            this.timeout = timeout;
            this.mode = mode;
        }
    }

    /**
     * Only addresses 68 to 71 are read, from registers 2321 to 2324. Any other address, or a read
     * that queued nothing, restores the state and returns null.
     */
    protected String getIndyRegSetting(int address) {
        Logger.log(3, true, TAG, "indyGetRegSettingWrite");
        if(!isAvailable()) {
            return null;
        }
        setState(0, getState2());
        setState(512, 0);
        accessCmd.reset();
        accessCmd.setCode(address);
        int result = 0;
        switch (address) {
            case 68:
                result = readRegister(2321);
                Logger.log(3, true, TAG, "1.result = " + result);
                break;
            case 69:
                result = readRegister(2322);
                Logger.log(3, true, TAG, "2.result = " + result);
                break;
            case 70:
                result = readRegister(2323);
                Logger.log(3, true, TAG, "3.result = " + result);
                break;
            case 71:
                result = readRegister(2324);
                Logger.log(3, true, TAG, "4.result = " + result);
                break;
        }
        if(result <= 0) {
            setState(0, getState2());
            return null;
        }
        startIndySettingResponseThread(0L);

        Logger.log(3, true, TAG, "end indyGetRegSettingWrite");
        return getResponse() == null ? null : getResponse();
    }

    /**
     * Writes the configured inventory timeout to register 1797.
     */
    private int setInvTimeout() {
        return writeRegisterInt(1797, readerConfig.getInvTimeout());
    }

    /**
     * Parses one packet, with flags in byte 1, subtype in bytes 3-4 and a length in 4-byte words
     * in bytes 5-6. Returns the subtype. Returns -1 for an inventory packet with a positive length
     * and flag bit 0 set, and -3 for an unknown subtype.
     */
    private int processCmdPackets(byte[] buffer) {
        Logger.log(3, false, TAG, "processCmdPackets");
        int impinjSubtype = ByteUtils2.readU16(buffer, 3); // 3,4
        int impinjLength = ByteUtils2.readU16(buffer, 5); // 5,6
        byte impinjFlags = buffer[1];
        Logger.log(3, false, "PCP", "processCmdPackets::impinJ pkt::flags = " +
                impinjFlags + " ,type = " + impinjSubtype + " ,len = " + impinjLength);
        int length;
        switch (impinjSubtype) {
            case 0:
                // COMMAND_BEGIN
                Logger.log(3, false, "PCP", "COMMAND_BEGIN");
                // Any access thread left from a previous command is stopped before a new one
                // starts.
                if(accessCmdThread != null) {
                    stopAccessCmdResponseThread();
                }
                // Message 5 waits for the inventory timeout plus 1000 ms, and only when no
                // inventory is running. Messages 8 to 16 start with a timeout of 0.
                switch (toAccessCmdMsg(accessCmd.getCode())) {
                    case 5:
                        if(!running) {
                            startAccessCmdTimeoutResponseThread(readerConfig.getInvTimeout() + 1000);
                        }
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        startAccessCmdTimeoutResponseThread(0L);
                        break;
                    default:
                        break;
                }
                setResponse("0");
                break;
            case 1:
                // COMMAND_END
                Logger.log(3, false, "PCP", "COMMAND_END");
                stopAccessCmdTimeoutResponseThread();
                setResponse("0");
                break;
            case 14:
                // COMMAND_ACTIVE
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_COMMAND_ACTIVE");

                break;
            case 2:
                // ANTENNA_CYCLE_BEGIN
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_CYCLE_BEGIN");
                break;
            case 7:
                // ANTENNA_CYCLE_END
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_CYCLE_END");
                break;
            case 3:
                // ANTENNA_BEGIN
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_BEGIN");
                break;
            case 8:
                // ANTENNA_END
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_END");
                break;
            case 4:
                // 18K6C_INVENTORY_ROUND_BEGIN
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN");
                break;
            case 9:
                // 18K6C_INVENTORY_ROUND_END
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_END");
                break;
            case 10:
                // RF_PACKET_TYPE_INVENTORY_CYCLE_BEGIN
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_INVENTORY_CYCLE_BEGIN");
                break;
            case 11:
                // RF_PACKET_TYPE_INVENTORY_CYCLE_END
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_INVENTORY_CYCLE_END");
                break;
            case 12:
                // RF_PACKET_TYPE_CARRIER_INFO: keeps the carrier frequency as a decimal string
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_CARRIER_INFO");
                int hopFreq1 = (short)((buffer[14]&0xFF)<<16 | (buffer[13]&0xFF)<<8 | buffer[12]&0xFF);
                if(isExtendedRange()) {
                    // Regions listed in isExtendedRange report the carrier in units that are
                    // multiplied by 250 here.
                    hopFreq1 *= 250;
                }
                int freqdiv;
                // The digit count decides where the decimal point goes. 915250 has 6 digits, is
                // split by 1000 and gives "915.250". Four digits split by 10 and five by 100.
                int orderOfMagnitude = (int)(1 + (Math.log10(hopFreq1)));
                switch (orderOfMagnitude) {
                    case 4:
                        freqdiv = 10;
                        break;
                    case 5:
                        freqdiv = 100;
                        break;
                    case 6:
                        freqdiv = 1000;
                        break;
                    default:
                        freqdiv = 10;
                }
                // Values under 1000, zero or negative leave the previous frequency string in
                // place. Seven or more digits fall to the default divisor and keep one decimal
                // place.
                if(orderOfMagnitude >= 4) {
                    int freqInt = hopFreq1 / freqdiv;
                    int freqDec = hopFreq1 % freqdiv;
                    String _freq = String.format("%d.%d", freqInt, freqDec);
                    StringBuilder freq = new StringBuilder(_freq);
                    accessCmdState = freq.toString();
                }
                break;
            case 5:
                // RF_PACKET_TYPE_18K6C_INVENTORY
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY");
                // impinjLength counts 4-byte words including three header words, so 7 gives 16
                // bytes. Nothing is reported when it is 3 or less.
                length = (impinjLength - 3) * 4;
                if (length > 0) {
                    switch (impinjFlags & 1) {
                        case 0:
                            {
                                // Tag reports are dropped while any state bit in 0xc001fc is set.
                                // In radio mode 0 they are also dropped unless the current mode is
                                // 1.
                                if((getState2() & 0xc001fc) != 0) {
                                    break;
                                }
                                BaseProtocol.prepareRead();
                                int radioMode = readerConfig.getRadioMode();
                                if(radioMode == 0) {
                                    if(BaseProtocol.getCurrentMode() != 1) {
                                        break;
                                    }
                                    setState(0, 2);
                                }
                                // Bits 6-7 of the flags give a padding byte count, and two further
                                // bytes are excluded. With length 16 and padding 2, the EPC is 12
                                // bytes.
                                int epcLength = length - ((impinjFlags >> 6) & 3) - 2;
                                if(epcLength < 0) {
                                    break;
                                }

                                byte[] epcBytes = new byte[epcLength];
                                try {
                                    System.arraycopy(buffer, 20, epcBytes, 0, epcLength);
                                } catch (ArrayIndexOutOfBoundsException ex) {
                                    ex.printStackTrace();
                                }
                                String firstPart = bytesToHex(epcBytes, hexOutput);
                                StringBuilder epc_contents = new StringBuilder(firstPart);

                                if(buffer.length > 17) {
                                    short pha = (short) (buffer[18] & 0xFF);
                                    if (locationMode || fastMode) {
                                        // RSSI is a signed 16-bit value in tenths, with the low
                                        // byte at 16. Bytes 0x8A, 0xFD read as -630 and give
                                        // -63.0.
                                        short rssi2 = (short) ((buffer[17] & 0xFF) << 8 | (buffer[16] & 0xFF));
                                        double rssi = rssi2 / 10.0;
                                        // Location mode sends the full tagged string as message 5.
                                        // Fast mode posts only the encoded RSSI as message 17,
                                        // without the EPC.
                                        if (locationMode) {
                                            epc_contents.append(";loc:");
                                            epc_contents.append(ByteUtils2.encodeRssi(rssi));
                                            if (phaseEnabled) {
                                                epc_contents.append(":pha:");
                                                epc_contents.append(pha);
                                            }
                                            if (freqEnabled && accessCmdState != null) {
                                                epc_contents.append(":freq:");
                                                epc_contents.append(accessCmdState);
                                            }
                                            sendMessageToHandler(0, 5, 0, epc_contents.toString());
                                        } else {
                                            postMessageToHandler(0, 17, 0, ByteUtils2.encodeRssi(rssi));
                                        }
                                    } else {
                                        if (readerConfig.getRssiMode() > 0) {
                                            short rssi2 = (short) ((buffer[17] & 0xFF) << 8 | (buffer[16] & 0xFF));
                                            double rssi = rssi2 / 10.0;
                                            epc_contents.append(";rssi:");
                                            epc_contents.append(rssi);
                                            if (phaseEnabled) {
                                                epc_contents.append(":pha:");
                                                epc_contents.append(pha);
                                            }
                                            if (freqEnabled && accessCmdState != null) {
                                                epc_contents.append(":freq:");
                                                epc_contents.append(accessCmdState);
                                            }
                                        }
                                        // The decoder receives the string with any rssi, pha and
                                        // freq suffixes already appended. A non-empty result is
                                        // added after ";epcdc:".
                                        if (epcDecodeEnabled) {
                                            EPCConvert epcConvert = EPCConvert.getInstance();
                                            EPCData data = epcConvert.decode(epc_contents.toString());
                                            if (data != null && !TextUtils.isEmpty(data.getDecodeData())) {
                                                epc_contents.append(";epcdc:");
                                                epc_contents.append(data.getDecodeData());
                                            }
                                        }
                                        // With state bit 0 set, the EPC is held in deviceId until
                                        // the next tag-access packet sends it as
                                        // "<epc>^custom=<data>" in message 18 and clears it. With
                                        // state 0 the tag is not sent.
                                        if((getState2() & 1) > 0) {
                                            deviceId = epc_contents.toString();
                                        } else if(getState2() != 0) {
                                            sendMessageToHandler(0, 5, 0, epc_contents.toString());
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            return -1;

                    }

                }
                break;
            case 6:
                // RF_PACKET_TYPE_18K6C_TAG_ACCESS
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_TAG_ACCESS");
                // Bits 6-7 of the flags count padding bytes that are cut from the end of the read
                // data.
                int readOffsetWord = (impinjFlags >> 6) & 3;

                // Bytes 12, 13 and 15-16 carry the command code, the tag status and the error
                // code.
                int cmdCode = buffer[12] & 0xFF;

                BaseProtocol.setTagStatus(buffer[13] & 0xFF);
                BaseProtocol.setErrorCode(ByteUtils2.readU16(buffer, 15));

                // Flags bit 1 only moves the access state from 0 to 1 and carries no data. Read
                // data below is accepted only in access state 1 or with state bit 0 set.
                if ((impinjFlags & 2) > 0) {
                    if (BaseProtocol.getAccessState() == 0) {
                        BaseProtocol.setAccessState(1);
                    }
                    break;
                }
                if ((impinjFlags & 1) > 0) {
                    if (BaseProtocol.getAccessState() == 0) {
                        int err = BaseProtocol.getErrorCode();
                        // The error code is remapped only while the access state is 0: 65535
                        // becomes 10, 2 to 4 become 12 to 14, and other codes are kept.
                        if(err == 65535) {
                            err = 10;
                        } else if(err == 2 || err == 3 || err == 4) {
                            err = err + 10;
                        }
                        BaseProtocol.setErrorCode(err);
                    }
                    break;
                }
                BaseProtocol.clearTagState();
                // Only command codes 194, 48 and 49 carry read data. Other codes stop after the
                // tag state is cleared.
                if (194 == cmdCode || 48 == cmdCode || 49 == cmdCode) {

                    // Payload length in bytes. impinjLength counts 4-byte words and 12 bytes of
                    // that are header, so impinjLength 5 gives 8 bytes, before the padding count
                    // is taken off.
                    int dataLength = (impinjLength * 4) + 8 - 24 + 4;
                    if (dataLength > 0 && (BaseProtocol.getAccessState() == 1 || (getState2() & 1) > 0)) {
                        int part_len = dataLength - readOffsetWord;
                        // The copy starts at offset 20, so a negative length or one running past
                        // the end of the buffer drops the data without a report.
                        if (part_len < 0 || part_len > buffer.length - 20) {
                            break;
                        }
                        byte[] part = new byte[part_len];
                        System.arraycopy(buffer, 20, part, 0, part_len);
                        String wordBytes = bytesToHex(part, false);

                        if (wordBytes != null) {

                            if((getState2() & 1) > 0) {
                                wordBytes = deviceId + "^custom=" + wordBytes;
                                deviceId = null;
                                sendMessageToHandler(0, 18, 0, wordBytes);
                            } else {
                                getState2();
                            }
                        }


                        if (wordBytes != null) {
                            BaseProtocol.onTagData(wordBytes);
                        }

                    }

                }
                break;
            case 64703: {
                // RF_PACKET_TYPE_ABORT_OPERATION
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ABORT_OPERATION");
                break;
            }
            case 2305: {
                // HST_INV_CFG
                Logger.log(3, false, "PCP", "HST_INV_CFG");
                break;
            }
            case 4080: {
                // INVENTORY_START
                Logger.log(3, false, "PCP", "INVENTORY_START");
                break;
            }
            case 4081: {
                // STOP_OPERATION
                Logger.log(3, false, "PCP", "STOP_OPERATION");
                break;
            }
            default:
                Logger.log(3, false, "PCP", "default error pkt_type = " + impinjSubtype);
                return -3;
        }
        return impinjSubtype;
    }

    /**
     * Region types in this list have their carrier-info value multiplied by 250.
     */
    private boolean isExtendedRange() {
        switch (readerConfig.getRegionType()) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 10:
            case 12:
            case 16:
            case 18:
            case 20:
            case 21:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 30:
            case 32:
            case 33:
            case 34:
            case 35:
            case 39:
                return true;
            default:
                return false;
        }
    }

    private int selectRegisterValue(int select) {
        int error;
        int errCnt = 0;
        // A select of 1 writes 530 to register 513, and any other value writes 528.
        if(select == 1) {
            error = writeRegisterInt(513, 530);
            errCnt += error;

        } else {
            error = writeRegisterInt(513, 528);
            errCnt += error;

        }
        return errCnt;
    }

    private int readOemData(short ucAddress) {
        Logger.log(3, false, TAG, "RF_MacReadOemData");
        int error = 0;
        // The address goes to 0x500 before command 3 is written to 0xF000. The return value is the
        // sum of the per-frame results.
        error += writeRegisterInt(0x500, ucAddress);
        error += writeRegisterInt(0xF000, 0x3);
        return error;
    }

    private int writeOemData(short ucAddress, long ulData) {
        Logger.log(3, false, TAG, "RF_MacWriteOemData");
        int error = 0;
        error += writeRegisterInt(0x500, ucAddress);
        error += writeRegisterLong(0x501, ulData);
        error += writeRegisterInt(0xF000, 0x2);
        // Waits 30 ms after queuing the write command before returning.
        ByteUtils2.sleep(30);
        return error;
    }

    private int writeRegisterLong(int address, long value) {
        Logger.log(3, false, TAG, "RF_MacWriteRegister");
        // For writes to 0xF000, certain command values start the response thread before the frame
        // is queued. Value 15 does so only while running is false.
        if(address == 0xF000) {
            if(value == 15L) {
                if(!running) {
                    startAccessCmdResponseThread(0L);
                }
            } else if(value == 16L || value == 17L || value == 18L || value == 19L || value == 30L || value == 31L || value == 46L) {
                startAccessCmdResponseThread(0L);
            }
        }
        byte[] buffer = packetBuilder.writeRegister(address, value);
        // Returns 0 when the builder produces no frame, otherwise the queueFrame result.
        return buffer != null && buffer.length > 0 ? queueFrame(buffer) : 0;
    }

    private int writeRegisterInt(int address, int value) {
        Logger.log(3, false, TAG, "RF_MacWriteRegister");
        if(address == 0xF000) {
            if(value == 15) {
                if(!running) {
                    startAccessCmdResponseThread(0L);
                }
            } else if(value == 16 || value == 17 || value == 18 || value == 19 || value == 30 || value == 31 || value == 46) {
                startAccessCmdResponseThread(0L);
            } else if(value == 1) {
                Logger.log(3, false, TAG, "RF_MacWriteRegister::do not start access timeout thread");
                value = 16;
            }
        }
        byte[] buffer = packetBuilder.writeRegister(address, value);
        return buffer != null && buffer.length > 0 ? queueFrame(buffer) : 0;
    }

    private int readRegister(int address) {
        Logger.log(3, false, TAG, "RF_MacReadRegister");
        byte[] buffer = packetBuilder.readRegister(address);
        return buffer != null && buffer.length > 0 ? queueFrame(buffer) : 0;
    }

    // Packs the mask into consecutive 32-bit registers, four bytes per register, low byte first
    private void writeMaskRegister(short address, int bitCount, String mask) {
        Logger.log(3, false, TAG, "RF_MacWriteMaskRegister");
        byte[] maskBytes = ByteUtils2.hexToBytes(mask);
        // Bits round up to whole bytes. 20 bits use 3 bytes in one register, and 40 bits use 5
        // bytes over two registers, 4 then 1. The mask string must supply at least that many
        // bytes.
        int remaining = (bitCount + 8 - 1) / 8;
        int index = 0;
        while(remaining > 0) {
            int count = 4;
            if(remaining <= 4) {
                count = remaining;
            }
            remaining -= count;
            int value = 0;
            int shift = 0;
            while(count > 0) {
                value |= (maskBytes[index] & 0xff) << shift;
                count--;
                shift += 8;
                index++;
            }
            if(remaining <= 0) {
                int extraBits = bitCount % 8;
                if(extraBits > 0) {
                    value &= ~(-1 << 32 - (8 - extraBits) >> 32 - (shift - extraBits));
                }
            }
            short next = (short) (address + 1);
            // Registers follow on consecutively from the given address, one for every four bytes.
            writeRegisterInt(address, value);
            address = next;
        }
    }

    private int setQuery() {
        int query_value = RegBits.queryOption(0x0000);
        int saval = readerConfig.getDefaultMode();
        // Any nonzero default mode sets the query option flag. setQueryFull sets it always.
        if(saval != 0){
            saval = 1;
        }
        if(saval != 0){
            query_value |= (RegBits.queryOptionFlag());
        }
        int error = writeRegisterInt(2306, 0x1);
        error += writeRegisterInt(2309, query_value);
        return error;
    }

    private int setQueryFull() {
        int query_value = RegBits.queryOption(0x0000);
        query_value |= (RegBits.queryOptionFlag());
        int error = writeRegisterInt(2306, 0x1);
        error += writeRegisterInt(2309, query_value);
        return error;
    }

    /**
     * reserved is used as the start Q, a6c as the minimum Q and b6c as the maximum Q, each parsed
     * as hex. The threshold is fixed at 4, and toggle, target and session at 0.
     */
    protected int setQValue(String reserved, String a6c, String b6c) {
        Logger.log(3, false, TAG, "setQvalue");
        int cfgValue = RegBits.inventoryAlgorithm(1) | RegBits.inventoryRepeat(0) | RegBits.inventoryAutoSelect(0);
        int error = writeRegisterInt(2305, cfgValue);
        error += writeRegisterInt(2306, 0x1);
        cfgValue = RegBits.queryStartQ(ByteUtils2.hexToInt(reserved)) | RegBits.queryMaxQ(ByteUtils2.hexToInt(b6c))
                | RegBits.queryMinQ(ByteUtils2.hexToInt(a6c)) | RegBits.queryThreshold(0x4) | RegBits.queryToggle(0x0);
        error += writeRegisterInt(2307, cfgValue);
        error += writeRegisterInt(2308, RegBits.queryTarget(0) | RegBits.querySession(0));
        error += writeRegisterInt(2310, 0x00);
        error += writeRegisterInt(1799, 0x00);
        return error;
    }

    private int radioReboot() {
        Logger.log(3, false, TAG, "RF_RadioReboot");
        int status = 0;
        byte[] buffer = packetBuilder.reboot();
        if(buffer != null && buffer.length > 0){
            status = queueFrame(buffer);
        }
        return status;
    }

    private int radioAbortOperation() {
        Logger.log(3, false, TAG, "RF_RadioAbortOperation");
        byte[] buffer;
        if((buffer = packetBuilder.abortOperation()) != null && buffer.length > 0){
            // The abort frame is queued three times. The reply is then awaited for up to 4500 ms
            // and parsed as hex.
            queueFrame(buffer);
            queueFrame(buffer);
            queueFrame(buffer);
        }

        startInvResponseThread(4500L);
        return ByteUtils2.hexToInt(getResponse());
    }

    private int setSelection() {
        int error = 0;
        //use the selection mask now
        if(selection != null && selection.getCriteria() != null && selection.getCriteria().size() > 0) {

            int index = 0;
            for(SelectionCriterias.Criteria criteria : selection.getCriteria()) {
                error += writeRegisterInt(2048, index);

                int regval = RegBits.selectEnable();
                regval |= RegBits.selectTarget(4);
                regval |= RegBits.selectAction(criteria.getAction());
                regval |= RegBits.selectTruncate(0);
                error += writeRegisterInt(2049, regval);

                regval = 0;
                regval |= RegBits.selectBank(criteria.getMemType());
                regval |= RegBits.selectBankHigh(0);
                error += writeRegisterInt(2050, regval);

                error += writeRegisterInt(2051, criteria.getStartPos());

                regval = RegBits.selectLength(criteria.getLengthBit());
                regval |= RegBits.selectLengthHigh(0);
                error += writeRegisterInt(2052, regval);

                writeMaskRegister((short) 2053, criteria.getMaskBitCount(), criteria.getMask());

                error += writeRegisterInt(2048, index);

                Logger.log(3, true, TAG, "setSelection::idx = " + index +
                        " ,action = " + criteria.getAction() + " ,type = " + criteria.getMemType() + " ,startPos = "
                        + criteria.getStartPos() + " ,length = " + criteria.getLengthBit() + " ,bit cnt = "
                        + criteria.getMaskBitCount() + " ,mask = " + criteria.getMask());
                index++;
            }
            // Slots after the last criterion, up to slot 7, are disabled by writing 0 to 2049.
            // With no criteria nothing is written, and earlier slots stay as they were.
            for(;index<8;index++) {
                writeRegisterInt(2048, index);
                writeRegisterInt(2049, 0);
            }
        }
        return error;
    }

    private int removeSelection2() {
        Logger.log(3, false, TAG, "removeSelection");
        int error = 0;
        int index;
        if(selection != null) {
            selection.getCriteria().clear();
        }
        int regval;
        // Each of slots 7 down to 0 is loaded with the maskBuilder condition and then disabled, so
        // all eight end with 0 in 2049.
        for(index=7;index>=0;index--) {
            writeRegisterInt(2048, index);
            regval = RegBits.selectEnable();
            regval |= RegBits.selectTarget(4);
            regval |= RegBits.selectAction(0);
            regval |= RegBits.selectTruncate(0);
            error += writeRegisterInt(2049, regval);
            regval = 0;
            regval |= RegBits.selectBank(maskBuilder.getMemType());
            regval |= RegBits.selectBankHigh(0);
            error += writeRegisterInt(2050, regval);
            error += writeRegisterInt(2051, maskBuilder.getStartPos());
            regval = RegBits.selectLength(maskBuilder.getLength());
            regval |= RegBits.selectLengthHigh(0);
            error += writeRegisterInt(2052, regval);
            writeMaskRegister((short) 2053, maskBuilder.getMaskBitCount(), maskBuilder.getMask());
            writeRegisterInt(2048, index);
            writeRegisterInt(2049, 0);
        }
        return error;
    }

    /**
     * ucTarget is stored as the start position and startPos as the action. Mask length is 4 bits
     * per hex digit, so "3000" gives 16. A null mask uses DefaultSelection.value and keeps the
     * reset memory type, start and action.
     */
    private void makeSelectCondition(int memType, String mask, int ucTarget, int startPos) {
        Logger.log(3, false, TAG, "makeSelectCondition");
        maskBuilder.reset();
        if(mask != null) {
            maskBuilder.setMask(mask);
            maskBuilder.setMemType(memType);
            maskBuilder.setLength((short)(mask.length() * 4));
            maskBuilder.setStartPos((short)ucTarget);
            maskBuilder.setAction(startPos);
        } else {
            maskBuilder.setMask(DefaultSelection.value);
            maskBuilder.setLength((short)(DefaultSelection.value.length() * 4));
        }
        Logger.log(3, false, TAG, "make mask = " + maskBuilder.getMask());
    }

    private void copySelection(SelectionCriterias selectionCriterias) {
        Logger.log(3, true, TAG, "copySelection::Criteria size = " + selectionCriterias.getCriteria().size());
        // A null or empty list leaves the stored criteria as they were. Otherwise they are
        // replaced in order.
        if (selectionCriterias != null && selectionCriterias.getCriteria() != null && selectionCriterias.getCriteria().size() > 0) {
            if(selection != null) {
                if (selection.getCriteria() != null && selection.getCriteria().size() > 0) {
                    selection.getCriteria().clear();
                }
            } else {
                selection = new SelectionCriterias();
            }
            for(SelectionCriterias.Criteria _criteria : selectionCriterias.getCriteria()) {
                Logger.log(3, true, TAG, "copySelection::type = " + _criteria.getSelectMemType() + " ,mask = " + _criteria.getMask() + " ,startPos = " + _criteria.getSelectStartPosByte() + " ,length = " + _criteria.getSelectMaskLengthBit() + " ,action = " + _criteria.getSelectAction());

                selection.makeCriteria(_criteria.getSelectMemType(), _criteria.getMask(), _criteria.getSelectStartPosByte(), _criteria.getSelectMaskLengthBit(), _criteria.getSelectAction());
            }
        }
    }

    private double randomUniform(double range) {
        Logger.log(3, false, TAG, "uniform");
        Random random;
        double result;
        double max = Math.abs(range);
        random = new Random();
        // rand is 0 to 32767, so result spans 0 to |range|. A negative range maps that onto
        // |range| down to -|range|: with -10, rand 0 gives 10 and 32767 gives -10.
        double rand = random.nextInt() & 0x7fff;

        result = (rand / 32767) * max;

        if(range < 0) {
            result = Math.abs(range) - (result * 2);
        }

        return result;
    }

}
