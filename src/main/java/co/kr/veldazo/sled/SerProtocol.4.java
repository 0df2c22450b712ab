package co.kr.veldazo.sled;

import java.util.Iterator;

/**
 * Each request is a byte payload whose byte 0 is 0 and whose byte 1 is the command code. Access
 * commands record their state in accessState before sending and then start a thread to wait for
 * the reply.
 */
class SerProtocol extends BaseProtocol {
    private static final String TAG;
    protected static final Object LOCK;
    private Thread readThread;
    private SerialPort context;
    private AccessCmdResponseWaitThread accessCmdResponseThread;
    private AccessCmdResponseThreadE710 accessCmdResponseThread2;
    int responseCode;
    int customOffset;
    int customLength;
    String customData;
    /**
     * The handler is built with this instance during field initialisation, before the constructor
     * body runs.
     */
    protected final SerProtocol.SerialHandler handler = new SerProtocol.SerialHandler(this);
    int mode = 0;

    protected boolean enableSelection(boolean enable, int n) {
        boolean ret = false;
        DebugLog.log(3, false, TAG, "enableSelectionE710");
        if(true == enable) {
            ret = true;
        }

        // The flag is sent as a 4-byte value in bytes 2 to 5 of the 6-byte payload. The return
        // value is true only when sendPayload reports a positive result.
        int nUseURI = ret?1:0;
        byte[] packetPayload1 = new byte[6];
        packetPayload1[0] = 0;
        packetPayload1[1] = 25;
        byte[] strGTin = ByteUtils2.intToBytes(nUseURI);
        System.arraycopy(strGTin, 0, packetPayload1, 2, strGTin.length);
        int ret1 = this.sendPayload(packetPayload1);
        return ret1 > 0;
    }

    protected String getRegSetting(byte n) {
        DebugLog.log(3, false, TAG, "indyGetRegSettingInternalE710");
        if(!this.isAvailable()) {
            return null;
        } else {
            // State 512 marks a register read in progress. A failed send puts the state back so
            // later commands are not blocked.
            this.setAccessState(512, 0);
            int retval = this.sendPayload(new byte[]{0, 28, n});
            if(retval <= 0) {
                this.setAccessState(0, this.getState());
                return null;
            } else {
                // This waits for the reply, and the stored text is read only after it. Null means
                // unavailable, send failure or no reply.
                this.startIndySettingResponseThread(0L);
                DebugLog.log(3, false, TAG, "end indyGetRegSettingInternalE710");
                if(this.getStoredText() == null) {
                    DebugLog.log(3, true, TAG, "indyGetRegSettingInternalE710::getResultString is NULL!!!");
                    return null;
                }
                return this.getStoredText();
            }
        }
    }

    private SelectionCriterias buildSelectionCriterias() {
        SelectionCriterias criterias = new SelectionCriterias();

        // Selection slots 0 to 7 are read one at a time. "1" means the slot holds a criterion, "0"
        // means it is empty, and null means the read failed. Any other reply is ignored.
        for(int sel = 0; sel < 8; ++sel) {
            String result = this.getRegSetting((byte)sel);
            if(result != null && result.equals("1")) {
                // The criterion is taken from the state left by the getRegSetting call just made,
                // so this must follow it directly.
                PacketEvent packet = this.getCurrentState();
                if(packet != null) {
                    try {
                        DebugLog.log(3, true, TAG, "ADD CRITERIA TO LIST::" + "type = " + packet.getTypeName() + " ," + "mask = " + packet.getMask() + " ," + "startPos = " + packet.getStartPos() + " ," + "length = " + packet.getLength() + " ," + "action = " + packet.getAction());
                        criterias.makeCriteriaSilent(packet.getType(), packet.getMask(), packet.getStartPos(), packet.getLength(), packet.getAction());
                    } catch (StringIndexOutOfBoundsException e) {
                    }
                } else {
                    DebugLog.log(3, true, TAG, "CRITERIA is NULL");
                }
            } else if(result != null && result.equals("0")) {
                DebugLog.log(3, true, TAG, "SUCCESS BUT NO CRITERIA");
            } else if(result == null) {
                DebugLog.log(3, true, TAG, "GET SELECTION FAILED");
            }
        }

        return criterias;
    }

    /**
     * Returns 1 when there are no criteria. Otherwise it returns only the result of the last send,
     * so an earlier failure is not reported.
     */
    private int applySelection() {
        int ret = 1;
        if(this.selection != null && this.selection.getCriteria() != null && this.selection.getCriteria().size() > 0) {
            int i = 0;
            Iterator iterator = this.selection.getCriteria().iterator();

            while(iterator.hasNext()) {
                SelectionCriterias.Criteria criteria = (SelectionCriterias.Criteria)iterator.next();
                DebugLog.log(3, true, TAG, "setSelection::" + "idx = " + i + " ," + "action = " + criteria.getAction() + " ," + "type = " + criteria.getMemType() + " ," + "startPos = " + criteria.getStartPos() + " ," + "length = " + (int)criteria.getLengthBit() + " ," + "bit cnt = " + (int)criteria.getMaskBitCount() + " ," + "mask = " + criteria.getMask());
                byte[] mask = ByteUtils2.hexToBytes(criteria.getMask());
                // Layout: 0, 29, slot index, 4, action, memory type, start position (4), mask bit
                // length, 0, mask. A 2-byte mask gives a 14-byte payload.
                byte[] payload = new byte[mask.length + 12];
                payload[0] = 0;
                payload[1] = 29;
                // Slots follow list order from 0, and only the low 8 bits of the index are sent.
                payload[2] = (byte)i;
                payload[3] = 4;
                payload[4] = (byte)criteria.getAction();
                payload[5] = (byte)criteria.getMemType();
                byte[] startPos = ByteUtils2.intToBytes(criteria.getStartPos());
                System.arraycopy(startPos, 0, payload, 6, startPos.length);
                payload[10] = (byte)criteria.getSelectMaskLengthBit();
                payload[11] = 0;
                System.arraycopy(mask, 0, payload, 12, mask.length);
                ret = this.sendPayload(payload);
                ++i;
            }

            return ret;
        } else {
            return ret;
        }
    }

    private int clearSelection() {
        DebugLog.log(3, false, TAG, "removeSelection");
        if(this.selection != null) {
            // The local criteria are cleared before the device is told, even if that send fails.
            this.selection.getCriteria().clear();
        }

        return this.sendPayload(new byte[]{0, 52});
    }

    protected int startInventory(boolean bTagType, boolean multi_tag_option, boolean business_mode, boolean password_use_f, boolean password_use_g, boolean login_use) {
        DebugLog.log(3, false, TAG, "indyInventoryE710 2");
        if(!this.isAvailable()) {
            return -1;
        } else {
            // The state is reset and the reader thread started before the inventory state is set.
            // readThread must be an InventoryThread here, and accessState must not be null, since
            // neither is created.
            this.setAccessState(0, this.getState());
            ((InventoryThread)this.readThread).startReading();
            this.setAccessState(2, 0);
            this.accessState.reset();
            this.accessState.setCommand(18);
            this.inventoryFlag1 = bTagType;
            this.inventoryFlag2 = multi_tag_option;
            this.inventoryFlag3 = business_mode;
            this.inventoryFlag4 = password_use_f;
            this.inventoryFlag5 = password_use_g;
            this.inventoryFlag6 = login_use;
            this.timedMode = false;
            // Old responses are cleared before the start command. The return value 0 means the
            // request was queued; the sendPayload result is not checked.
            BaseProtocol.clearResponse();
            this.sendPayload(new byte[]{0, 1, (byte)(bTagType?1:0)});
            return 0;
        }
    }

    protected int startInventoryEncoding(boolean bTagType, boolean multi_tag_option, boolean business_mode, boolean password_use_f, boolean password_use_g, boolean login_use) {
        DebugLog.log(3, true, TAG, "indyInventoryEncodingE710");
        if(!this.isAvailable()) {
            return -1;
        } else {
            this.setAccessState(0, this.getState());
            ((InventoryThread)this.readThread).startReading();
            // State 66321 marks encoding inventory. Only stopEncoding accepts it; stopInventory2
            // returns -11 for it.
            this.setAccessState(66321, 0);
            this.accessState.reset();
            this.accessState.setCommand(18);
            this.inventoryFlag1 = bTagType;
            this.inventoryFlag2 = multi_tag_option;
            this.inventoryFlag3 = business_mode;
            this.inventoryFlag4 = password_use_f;
            this.inventoryFlag5 = password_use_g;
            this.inventoryFlag6 = login_use;
            this.timedMode = false;
            BaseProtocol.clearResponse();
            this.sendPayload(new byte[]{0, 84});
            return 0;
        }
    }

    protected int stopEncoding() {
        DebugLog.log(3, false, TAG, "indyStopEncodingE710::GetState() = " + this.getState());
        if(!this.isAvailable()) {
            return -1;
        } else if(this.getState() == 2 || this.getState() == 66321 || this.getState() == 0 || this.getState() == 1) {
            if(this.accessState == null) {
                this.accessState = new CommandState();
            }

            this.accessState.reset();
            this.accessState.setCommand(1);
            this.setAccessState(0, this.getState());
            if(this.readThread != null) {
                ((InventoryThread)this.readThread).stopReading();
            }

            this.sendPayload(new byte[]{0, 86});
            return 0;
        } else {
            return -11;
        }
    }

    protected int startTimedInventory(boolean bTagType, boolean multi_tag_option, int timeout) {
        DebugLog.log(3, false, TAG, "indyInventoryE710 3");
        if(!this.isAvailable()) {
            return -1;
        } else {
            this.setAccessState(0, this.getState());
            ((InventoryThread)this.readThread).startReading();
            this.setAccessState(2, 0);
            this.accessState.reset();
            this.accessState.setCommand(18);
            this.inventoryFlag1 = bTagType;
            this.inventoryFlag2 = multi_tag_option;
            this.inventoryFlag3 = false;
            this.inventoryFlag4 = false;
            this.inventoryFlag5 = false;
            this.inventoryFlag6 = false;
            // In timed mode the timeout is kept for later use, and the extra inventory flags are
            // forced off.
            this.timedMode = true;
            this.timedDuration = timeout;
            int nUseURI = bTagType?1:0;
            BaseProtocol.clearResponse();
            this.sendPayload(new byte[]{0, 1, (byte)nUseURI});
            return 0;
        }
    }

    protected int stopInventory2() {
        DebugLog.log(3, false, TAG, "indyStopE710::GetState() = " + this.getState());
        if(!this.isAvailable()) {
            return -1;
        } else if(this.getState() != 2 && this.getState() != 0 && this.getState() != 1) {
            return -11;
        } else {
            if(this.accessState == null) {
                this.accessState = new CommandState();
            }

            this.accessState.reset();
            this.accessState.setCommand(1);
            this.setAccessState(0, this.getState());
            if(this.readThread != null) {
                ((InventoryThread)this.readThread).stopReading();
            }

            this.sendPayload(new byte[]{0, 2});
            return 0;
        }
    }

    protected boolean enableFastId(boolean bTagNo) {
        boolean ret = false;
        DebugLog.log(3, false, TAG, "enableFastIDE710");
        if(true == bTagNo) {
            ret = true;
        }

        int nUseURI = ret?1:0;
        byte[] packetPayload1 = new byte[6];
        packetPayload1[0] = 0;
        packetPayload1[1] = 47;
        byte[] strGTin = ByteUtils2.intToBytes(nUseURI);
        System.arraycopy(strGTin, 0, packetPayload1, 2, strGTin.length);
        int ret1 = this.sendPayload(packetPayload1);
        return ret1 > 0;
    }

    protected boolean enableCustomFilter(int nReadMemory, int nFilterMemory, int nFilterBitOffset, String szFilterData) {
        DebugLog.log(3, false, TAG, "enableCustomE710");
        // The four bytes at 5 to 8 carry szFilterData parsed as a hex integer. The three bytes
        // before them keep only their low 8 bits, so a bit offset of 260 is sent as 4.
        int nFilterDataLength = ByteUtils2.hexToInt(szFilterData);
        byte[] packetPayload = new byte[9];
        byte[] strGTin = ByteUtils2.intToBytes(nFilterDataLength);
        packetPayload[0] = 0;
        packetPayload[1] = 77;
        packetPayload[2] = (byte)(nReadMemory & 255);
        packetPayload[3] = (byte)(nFilterMemory & 255);
        packetPayload[4] = (byte)(nFilterBitOffset & 255);
        System.arraycopy(strGTin, 0, packetPayload, 5, strGTin.length);
        int ret1 = this.sendPayload(packetPayload);
        DebugLog.log(3, true, TAG, "enableCustomE710::ret = " + ret1);
        return ret1 > 0;
    }

    protected int startCustomRead(int nReadMemory, int nReadStartPos, int nWordCount, String pwd) {
        DebugLog.log(3, false, TAG, "indyInventoryCustomReadE710");
        if(!this.isAvailable()) {
            return -1;
        } else {
            // The read parameters are kept in fields for the response handling that follows. The
            // inventory is always started with flag 1, whatever was passed.
            this.responseCode = nReadMemory;
            this.customOffset = nReadStartPos;
            this.customLength = nWordCount;
            this.customData = pwd;
            this.inventoryFlag3 = false;
            this.inventoryFlag4 = false;
            this.inventoryFlag5 = false;
            this.inventoryFlag6 = false;
            this.timedMode = false;
            // The reader thread is stopped between two response clears. Anything queued while it
            // stops is dropped before the request goes out.
            this.setAccessState(0, 13238271);
            this.setAccessState(1, 0);
            BaseProtocol.clearResponse();
            this.accessState.reset();
            this.accessState.setCommand(47);
            ((InventoryThread)this.readThread).stopReading();
            BaseProtocol.clearResponse();
            this.sendPayload(new byte[]{0, 1, 1});
            return 0;
        }
    }

    protected int readData(int nMemoryBank, int nReadAddress, int nWordCount, String pwd) {
        DebugLog.log(3, false, TAG, "indyReadE710");
        if(!this.isAvailable()) {
            return -1;
        } else {
            this.setAccessState(0, this.getState());
            this.setAccessState(4, 0);
            BaseProtocol.clearResponse();
            this.accessState.reset();
            this.accessState.setCommand(13);
            int byteadrspw = ByteUtils2.hexToInt(pwd);
            // Layout: 0, 37, bank, start address (4), word count, access password (4), 12 bytes in
            // all. A word count of 300 is sent as 44.
            byte[] payload = new byte[12];
            byte[] startaddrbyte = ByteUtils2.intToBytes(nReadAddress);
            byte[] adrspwbyte = ByteUtils2.intToBytes(byteadrspw);
            payload[0] = 0;
            payload[1] = 37;
            payload[2] = (byte)(nMemoryBank & 255);
            System.arraycopy(startaddrbyte, 0, payload, 3, startaddrbyte.length);
            payload[7] = (byte)(nWordCount & 255);
            System.arraycopy(adrspwbyte, 0, payload, 8, adrspwbyte.length);
            this.sendPayload(payload);
            this.startAccessCmdResponseThreadE710(0L);
            return 0;
        }
    }

    protected int writeAccess(String szKillPw, String szNewAccessPw, int nBank, int nOffset, int nMask, String szWriteData, int nAction) {
        DebugLog.log(3, true, TAG, "indyWriteE710 3");
        if(!this.isAvailable()) {
            return -1;
        } else if(szKillPw != null && szNewAccessPw != null) {
            // Action 82 needs a kill password that is not the exact string "00000000" and needs
            // the write data. Action 83 only rejects a new access password of "00000000". Both
            // compare strings, so other spellings of zero pass.
            if(nAction == 82) {
                if(szKillPw.equals("00000000")) {
                    DebugLog.log(3, true, TAG, "ACCESS_SWITCH_PRIVATE_MODE::It should be New-Password is Non zero!");
                    return -1;
                }

                if(szWriteData == null) {
                    DebugLog.log(3, true, TAG, "ACCESS_SWITCH_PRIVATE_MODE::mask is null");
                    return -4;
                }
            } else if(nAction == 83 && szNewAccessPw.equals("00000000")) {
                DebugLog.log(3, true, TAG, "ACCESS_SWITCH_NORMAL_MODE::It should be Old-Password is Non zero!");
                return -1;
            }

            if(szWriteData != null) {
                // The range checks count hex digits: an offset past 64 minus the data length gives
                // -5, and a mask bit count above 4 bits per digit gives -6. For example, "ABCD"
                // allows an offset of up to 60 and a mask of up to 16 bits.
                if(nOffset > 64 - szWriteData.length()) {
                    return -5;
                }

                if(nMask > szWriteData.length() * 4) {
                    return -6;
                }
            }

            if(nMask >= 0 && nOffset >= 0) {
                // Offsets are in hex digits, so the bit address is 4 per digit, and bank 1 starts
                // 16 bits further in. An offset of 2 in bank 1 gives 24. Only the low 8 bits are
                // sent, so larger values wrap.
                int byteadrsbit = nOffset * 4;
                if(nBank == 1) {
                    byteadrsbit = nOffset * 4 + 16;
                }

                BaseProtocol.clearResponse();
                this.accessState.reset();
                this.accessState.setCommand(nAction);
                this.setAccessState(0, this.getState());
                this.setAccessState(8, 0);
                byte[] payload = null;
                byte[] strGTin = ByteUtils2.intToBytes(ByteUtils2.hexToInt(szKillPw));
                byte[] strGTin2 = ByteUtils2.intToBytes(ByteUtils2.hexToInt(szNewAccessPw));
                if(nAction == 82) {
                    DebugLog.log(3, true, TAG, "indyWriteE710 3::ACCESS_SWITCH_PRIVATE_MODE");
                    byte[] writedata = ByteUtils2.hexToBytes(szWriteData);
                    // Layout: 0, 80, kill password (4), new access password (4), bank, bit
                    // address, mask bit count, then the data. With "ABCD" the payload is 4+2+4+3+2
                    // = 15 bytes.
                    payload = new byte[strGTin.length + 2 + strGTin2.length + 3 + writedata.length];
                    payload[0] = 0;
                    payload[1] = 80;
                    // The offset runs 2, 6, 10, 11, 12, 13: kill password at 2, new password at 6,
                    // then bank, bit address and mask count, with the data from byte 13.
                    int offset = 0;
                    System.arraycopy(strGTin, 0, payload, offset + 2, strGTin.length);
                    offset += 2;
                    offset += strGTin.length;
                    System.arraycopy(strGTin2, 0, payload, offset, strGTin2.length);
                    offset += strGTin2.length;
                    int next = offset + 1;
                    payload[offset] = (byte)(nBank & 255);
                    offset = next + 1;
                    payload[next] = (byte)(byteadrsbit & 255);
                    next = offset + 1;
                    payload[offset] = (byte)(nMask & 255);
                    System.arraycopy(writedata, 0, payload, next, writedata.length);
                } else if(nAction == 83) {
                    DebugLog.log(3, true, TAG, "indyWriteE710 3::ACCESS_SWITCH_NORMAL_MODE");
                    payload = new byte[strGTin.length + 2 + strGTin2.length];
                    payload[0] = 0;
                    payload[1] = 81;
                    System.arraycopy(strGTin, 0, payload, 2, strGTin.length);
                    System.arraycopy(strGTin2, 0, payload, 2 + strGTin.length, strGTin2.length);
                } else {
                    DebugLog.log(3, true, TAG, "indyWriteE710 3::ERROR");
                }

                this.sendPayload(payload);
                this.startAccessCmdResponseThreadE710(0L);
                return 0;
            } else {
                return -5;
            }
        } else {
            DebugLog.log(3, true, TAG, "Access Pwd is null!");
            return -1;
        }
    }

    protected int writeWithMask(int nBank1, String szWriteData1, int nBank2, String szWriteData2, int nBank3, String szWriteData3, String szAccessPw, int nWriteType, int nOffset, int nMask, String szMask, int nAction) {
        DebugLog.log(3, false, TAG, "indyWriteE710 2");
        if(!this.isAvailable()) {
            return -1;
        } else if(szMask == null) {
            DebugLog.log(3, true, TAG, "indyWriteE710 2::mask is null");
            return -4;
        } else if(nOffset > 64 - szMask.length()) {
            return -5;
        } else if(nMask > szMask.length() * 4) {
            return -6;
        } else if(nOffset >= 0 && nMask >= 0) {
            int byteadrsbit = nOffset * 4;
            // Write type 1 moves the bit address 16 bits further, as bank 1 does in writeAccess.
            if(nWriteType == 1) {
                byteadrsbit = nOffset * 4 + 16;
            }

            BaseProtocol.clearResponse();
            this.accessState.reset();
            this.accessState.setCommand(nAction);
            this.setAccessState(0, this.getState());
            this.setAccessState(8, 0);
            byte[] b2 = null;
            int writedatalength = 0;
            byte bank1 = 0;
            byte bank1Length = 0;
            byte[] b3 = null;
            byte bank2 = 0;
            byte bank2Length = 0;
            byte[] b4 = null;
            byte bank3 = 0;
            byte bank3Length = 0;
            byte[] maskBytes = null;
            String TempStr;
            // A null or all-blank bank string leaves that bank's length and number at 0 and adds
            // nothing to the payload.
            if(szWriteData1 != null) {
                TempStr = szWriteData1.replaceAll(" ", "");
                if(TempStr.length() > 0) {
                    b2 = ByteUtils2.hexToBytes(TempStr);
                    writedatalength += b2.length;
                    bank1Length = (byte)(b2.length & 255);
                    bank1 = (byte)(nBank1 & 255);
                }
            }

            if(szWriteData2 != null) {
                TempStr = szWriteData2.replaceAll(" ", "");
                if(TempStr.length() > 0) {
                    b3 = ByteUtils2.hexToBytes(TempStr);
                    writedatalength += b3.length;
                    bank2Length = (byte)(b3.length & 255);
                    bank2 = (byte)(nBank2 & 255);
                }
            }

            if(szWriteData3 != null) {
                TempStr = szWriteData3.replaceAll(" ", "");
                if(TempStr.length() > 0) {
                    b4 = ByteUtils2.hexToBytes(TempStr);
                    writedatalength += b4.length;
                    bank3Length = (byte)(b4.length & 255);
                    bank3 = (byte)(nBank3 & 255);
                }
            }

            if(szMask != null) {
                TempStr = szMask.replaceAll(" ", "");
                if(TempStr.length() > 0) {
                    maskBytes = ByteUtils2.hexToBytes(TempStr);
                    writedatalength += maskBytes.length;
                }
            }

            int accessPw = ByteUtils2.hexToInt(szAccessPw);
            // header (8) + data + access password (4) + write type, bit address, mask bit count
            byte[] payload = new byte[writedatalength + 8 + 4 + 1 + 1 + 1];
            payload[0] = 0;
            payload[1] = 79;
            payload[2] = bank1Length;
            payload[3] = bank1;
            payload[4] = bank2Length;
            payload[5] = bank2;
            payload[6] = bank3Length;
            payload[7] = bank3;
            int offset = 8;
            if(b2 != null && b2.length > 0) {
                System.arraycopy(b2, 0, payload, offset, b2.length);
                offset += b2.length;
            }

            if(b3 != null && b3.length > 0) {
                System.arraycopy(b3, 0, payload, offset, b3.length);
                offset += b3.length;
            }

            if(b4 != null && b4.length > 0) {
                System.arraycopy(b4, 0, payload, offset, b4.length);
                offset += b4.length;
            }

            byte[] accessPwBytes = ByteUtils2.intToBytes(accessPw);
            System.arraycopy(accessPwBytes, 0, payload, offset, accessPwBytes.length);
            int index = offset + 4;
            payload[index] = (byte)(nWriteType & 255);
            ++index;
            payload[index] = (byte)(byteadrsbit & 255);
            ++index;
            payload[index] = (byte)(nMask & 255);
            ++index;
            if(maskBytes != null && maskBytes.length > 0) {
                System.arraycopy(maskBytes, 0, payload, index, maskBytes.length);
            }

            this.sendPayload(payload);
            this.startAccessCmdResponseThreadE710(0L);
            return 0;
        } else {
            return -5;
        }
    }

    protected int encodeInformation(int nMemorybank, int nStartAddr, int nFieldCount, String TagInfo, String AccessPw, int nLockType1, int nLockType2, int nLockType3, String KillPw, int nAction) {
        DebugLog.log(3, false, TAG, "indyEncodeInformationE710");
        if(!this.isAvailable()) {
            return -1;
        } else {
            BaseProtocol.clearResponse();
            this.accessState.reset();
            // The command is recorded before validation, so a -3 return still leaves accessState
            // set to nAction. This method sends without starting a response thread.
            this.accessState.setCommand(nAction);
            // Tag info, kill password and access password must all be non-empty. If any is
            // missing, or any conversion yields no bytes, the result is -3 and nothing is sent.
            if(TagInfo != null && TagInfo.length() > 0) {
                byte[] b2 = ByteUtils2.hexToBytes(TagInfo.replaceAll(" ", ""));
                if(KillPw != null && KillPw.length() > 0) {
                    byte[] b3 = ByteUtils2.hexToBytes(KillPw.replaceAll(" ", ""));
                    // The fixed 12 bytes cover the two header bytes, the intToLongBytes field and
                    // the start and count bytes. They are followed by the access password (4),
                    // three lock types and the kill password.
                    byte[] payload = new byte[b2.length + 12 + 4 + 1 + 1 + 1 + b3.length];
                    payload[0] = 0;
                    payload[1] = 85;
                    byte[] strtaddr = ByteUtils2.intToLongBytes(nMemorybank);
                    if(strtaddr != null && strtaddr.length > 0) {
                        System.arraycopy(strtaddr, 0, payload, 2, strtaddr.length);
                        int offset = 2 + strtaddr.length;
                        payload[offset] = (byte)(nStartAddr & 255);
                        ++offset;
                        payload[offset] = (byte)(nFieldCount & 255);
                        ++offset;
                        if(b2 != null && b2.length > 0) {
                            System.arraycopy(b2, 0, payload, offset, b2.length);
                            offset += b2.length;
                            if(AccessPw != null && AccessPw.length() > 0) {
                                byte[] accessPwBytes = ByteUtils2.intToBytes(ByteUtils2.hexToInt(AccessPw.replaceAll(" ", "")));
                                System.arraycopy(accessPwBytes, 0, payload, offset, accessPwBytes.length);
                                offset += accessPwBytes.length;
                                payload[offset] = (byte)(nLockType1 & 255);
                                ++offset;
                                payload[offset] = (byte)(nLockType2 & 255);
                                ++offset;
                                payload[offset] = (byte)(nLockType3 & 255);
                                ++offset;
                                if(b3 != null && b3.length > 0) {
                                    System.arraycopy(b3, 0, payload, offset, b3.length);
                                    this.sendPayload(payload);
                                    return 0;
                                } else {
                                    return -3;
                                }
                            } else {
                                return -3;
                            }
                        } else {
                            return -3;
                        }
                    } else {
                        return -3;
                    }
                } else {
                    return -3;
                }
            } else {
                return -3;
            }
        }
    }

    protected int writeData(int nMemoryBank, int nWriteAddr, String pszWriteData, String pwd, int write_command) {
        DebugLog.log(3, false, TAG, "indyWriteE710 1");
        if(!this.isAvailable()) {
            return -1;
        } else {
            BaseProtocol.clearResponse();
            this.accessState.reset();
            this.accessState.setCommand(write_command);
            // pszWriteData must not be null. Its length must be a multiple of 4 hex digits, that
            // is whole 16-bit words, or -1 is returned after accessState was already reset.
            int writedatalength = pszWriteData.length();
            if(writedatalength % 4 == 0) {
                int nWordCount = writedatalength / 4;
                int byteadrspw = ByteUtils2.hexToInt(pwd);
                this.setAccessState(0, this.getState());
                this.setAccessState(8, 0);
                byte[] convertedTEMP = ByteUtils2.intToBytes(nWriteAddr);
                byte[] writedata = ByteUtils2.hexToBytes(pszWriteData);
                byte[] adrspwbyte = ByteUtils2.intToBytes(byteadrspw);
                // Layout: 0, 38, bank, address (4), data, password (4). "12345678" gives 4 data
                // bytes and a 15-byte payload.
                byte[] payload = new byte[writedata.length + 11];
                payload[0] = 0;
                payload[1] = 38;
                payload[2] = (byte)(nMemoryBank & 255);
                System.arraycopy(convertedTEMP, 0, payload, 3, convertedTEMP.length);
                System.arraycopy(writedata, 0, payload, 7, writedata.length);
                System.arraycopy(adrspwbyte, 0, payload, writedata.length + 7, 4);
                this.sendPayload(payload);
                this.startAccessCmdResponseThreadE710(0L);
                return 0;
            } else {
                return -1;
            }
        }
    }

    protected int lockTag(byte btuLockType, byte btuLockStatus, String btuAccessPw) {
        DebugLog.log(3, false, TAG, "indyLockE710");
        if(!this.isAvailable()) {
            return -1;
        } else {
            this.setAccessState(0, this.getState());
            this.setAccessState(16, 0);
            BaseProtocol.clearResponse();
            this.accessState.reset();
            this.accessState.setCommand(12);
            byte[] strGTin = ByteUtils2.intToBytes(ByteUtils2.hexToInt(btuAccessPw));
            // Layout: 0, 39, lock type, lock status, access password (4), 8 bytes.
            byte[] payload = new byte[strGTin.length + 4];
            payload[0] = 0;
            payload[1] = 39;
            payload[2] = btuLockType;
            payload[3] = btuLockStatus;
            System.arraycopy(strGTin, 0, payload, 4, strGTin.length);
            this.sendPayload(payload);
            this.startAccessCmdResponseThreadE710(0L);
            return 0;
        }
    }

    protected int killTag(String szKillPw, String szAccessPw) {
        DebugLog.log(3, false, TAG, "indyKillE710");
        if(!this.isAvailable()) {
            return -1;
        } else {
            this.setAccessState(0, this.getState());
            this.setAccessState(32, 0);
            BaseProtocol.clearResponse();
            this.accessState.reset();
            this.accessState.setCommand(10);
            // The kill password is parsed with parseHexInt and the access password with hexToInt.
            // The access password is placed at the fixed offset 6, right after a 4-byte kill
            // password.
            int killpw = ByteUtils2.parseHexInt(szKillPw);
            int accesspw = ByteUtils2.hexToInt(szAccessPw);
            byte[] killpwbyte = ByteUtils2.intToBytes(killpw);
            byte[] accesspwbyte = ByteUtils2.intToBytes(accesspw);
            byte[] payload = new byte[killpwbyte.length + 2 + accesspwbyte.length];
            payload[0] = 0;
            payload[1] = 40;
            System.arraycopy(killpwbyte, 0, payload, 2, killpwbyte.length);
            System.arraycopy(accesspwbyte, 0, payload, 6, accesspwbyte.length);
            this.sendPayload(payload);
            this.startAccessCmdResponseThreadE710(0L);
            return 0;
        }
    }

    protected int blockWrite(int nBank, int nAddr, String szData, String szPassword) {
        // szData is read here before the availability check, so it must not be null even when the
        // reader is unavailable.
        DebugLog.log(3, false, TAG, "indyBlockWriteE710::" + "szData = " + szData + " ," + "szData.length = " + szData.length());
        if(!this.isAvailable()) {
            return -1;
        } else {
            this.setAccessState(0, this.getState());
            BaseProtocol.clearResponse();
            this.accessState.reset();
            this.accessState.setCommand(2);
            int writedatalength = szData.length();
            // Like writeData, the data must be whole words (4 hex digits each), or -1 is returned.
            // The bank byte is cast without masking.
            if(writedatalength % 4 == 0) {
                int nWordCount = writedatalength / 4;
                this.setAccessState(64, 0);
                int byteadrspw = ByteUtils2.hexToInt(szPassword);
                byte[] bWriteData = ByteUtils2.hexToBytes(szData);
                byte[] adrspwbyte = ByteUtils2.intToBytes(byteadrspw);
                byte[] convertedTEMP = ByteUtils2.intToBytes(nAddr);
                // Layout: 0, 56, bank, address (4), data, password (4). Eight hex digits give a
                // 15-byte payload.
                byte[] payload = new byte[bWriteData.length + 7 + 4];
                payload[0] = 0;
                payload[1] = 56;
                payload[2] = (byte)nBank;
                System.arraycopy(convertedTEMP, 0, payload, 3, convertedTEMP.length);
                System.arraycopy(bWriteData, 0, payload, 7, bWriteData.length);
                System.arraycopy(adrspwbyte, 0, payload, bWriteData.length + 7, adrspwbyte.length);
                this.sendPayload(payload);
                this.startAccessCmdResponseThreadE710(0L);
                return 0;
            } else {
                return -1;
            }
        }
    }

    static {
        // TAG comes from the class name, so log tags follow any rename.
        TAG = SerProtocol.class.getSimpleName();
        LOCK = new Object();
    }
}
