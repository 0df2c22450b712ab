package co.kr.veldazo.sled;
import java.util.Random;

class SerProtocol extends BaseProtocol {
    private static final String TAG = SerProtocol.class.getSimpleName();
    protected static final Object LOCK = new Object();
    protected final SerialHandler handler = new SerialHandler(this);
    int mode = 0;
    int maxRetries = 2;
    int errorCode = 0;
    int responseCode;
    int customOffset;
    int customLength;
    private BarcodeResponseThread barcodeResponseThread;
    /**
     * This re-posts itself every 4000 ms while inventory runs. Once inventoryRunning is false, the
     * next run stops the cycle.
     */
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (!inventoryRunning) return;
            sendKeepAlive();
            mainHandler.postDelayed(this, 4000);
        }
    };

    private boolean isSupportedMode() {
        switch (radioSettings.getRegion()) {
            // This returns true only for the listed region codes.
            case 0: case 2: case 3: case 4: case 5: case 6:
            case 8: case 10: case 12: case 16: case 18: case 20:
            case 21: case 22: case 24: case 25: case 26: case 27: case 28:
            case 30: case 32: case 33: case 34: case 35: case 39:
                return true;
            default:
                return false;
        }
    }

    private int regValueFor(int mode) {
        // The parameter hides the mode field. Only 1 selects 0x0212, and every other value writes
        // 0x0210.
        return mode == 1 ? writeRegister(0x0201, 0x0212) : writeRegister(0x0201, 0x0210);
    }

    private final Object barcodeLock = new Object();

    private int readOemData(short addr) {
        Logger.log(3, false, TAG, "RF_MacReadOemData");
        int result = 0;
        // The OEM address goes to 0x0500 and is followed by command 3 at 0xF000.
        result += writeRegister(0x0500, (int) addr);
        return result + writeRegister(0xF000, 0x0003);
    }

    private int writeOemData(short addr, int data) {
        Logger.log(3, false, TAG, "RF_MacWriteOemData");
        int result = 0;
        // The address, the data and then command 2 at 0xF000 are written in that order, followed
        // by a 30 ms pause.
        result += writeRegister(0x0500, (int) addr);
        result += writeRegister(0x0501, data);
        result += writeRegister(0xF000, 0x0002);
        ByteUtils2.sleep(30);
        return result;
    }

    private int writeOemDataLong(short addr, long data) {
        Logger.log(3, false, TAG, "RF_MacWriteOemData");
        int result = 0;
        result += writeRegister(0x0500, (int) addr);
        result += writeRegisterLong(0x0501, data);
        result += writeRegister(0xF000, 0x0002);
        ByteUtils2.sleep(30);
        return result;
    }

    private int writeRegisterLong(int addr, long data) {
        Logger.log(3, false, TAG, "RF_MacWriteRegister");
        int result = 0;
        if (addr == 0xF000) {
            if (data == 0xFL) {
                if (!accessCmdRunning) {
                    startAccessCmdResponseThread(0);
                }
            } else if (data == 0x10L || data == 0x11L || data == 0x12L || data == 0x13L || data == 0x1EL || data == 0x1FL || data == 0x2EL) {
                startAccessCmdResponseThread(0);
            }
        }
        byte[] request = RfMacCommands.buildWriteRegisterLong(addr, data);
        if (request != null && request.length > 0) {
            result += writeDataCommand(request);
        }
        return result;
    }

    private int writeRegister(int addr, int data) {
        Logger.log(3, false, TAG, "RF_MacWriteRegister");
        int result = 0;
        if (addr == 0xF000) {
            // Command 15 starts the access response thread only when no access command is running.
            if (data == 15) {
                if (!accessCmdRunning) {
                    startAccessCmdResponseThread(0);
                }
            } else if (data == 16 || data == 17 || data == 18 || data == 19 || data == 30 || data == 31 || data == 46) {
                startAccessCmdResponseThread(0);
            } else if (data == 1) {
                Logger.log(3, false, TAG, "RF_MacWriteRegister::do not start access timeout thread");
                data = 0x0010;
            }
        }
        // The return value is the sum of the writeDataCommand results. It is 0 when the builder
        // returns null or an empty request.
        byte[] request = RfMacCommands.buildWriteRegister(addr, data);
        if (request != null && request.length > 0) {
            result += writeDataCommand(request);
        }
        return result;
    }

    private int readRegister(int addr) {
        Logger.log(3, false, TAG, "RF_MacReadRegister");
        int result = 0;
        byte[] request = RfMacCommands.buildReadRegister(addr);
        if (request != null && request.length > 0) {
            result += writeDataCommand(request);
        }
        return result;
    }

    // Packs the hex mask into consecutive 32-bit registers, clearing the bits past the mask length.
    private void writeMaskRegister(short addr, int offset, String mask) {
        Logger.log(3, false, TAG, "RF_MacWriteMaskRegister");
        byte[] decodedMask = ByteUtils2.hexToBytes(mask);
        // Here offset is a bit count; callers pass the mask bit count. It is rounded up to whole
        // bytes, so 20 bits gives 3 bytes in one register, and 40 bits gives 5 bytes split 4 + 1
        // across two registers. The decoded mask must hold at least that many bytes, or the
        // indexing below throws.
        int bytesRemaining = (offset + 8 - 1) / 8;
        int maskIndex = 0;
        while (bytesRemaining > 0) {
            int chunkSize = bytesRemaining > 4 ? 4 : bytesRemaining;
            bytesRemaining -= chunkSize;
            int registerValue = 0;
            int shiftBits = 0;
            while (chunkSize > 0) {
                // The first mask byte lands in the lowest byte of the register. For example, bytes
                // 12 34 56 become 0x00563412.
                registerValue |= (decodedMask[maskIndex] & 0xFF) << shiftBits;
                chunkSize--;
                shiftBits += 8;
                maskIndex++;
            }
            if (bytesRemaining <= 0) {
                int remainder = offset % 8;
                if (remainder > 0) {
                    // This clears trailing bits only in the last register and only when the bit
                    // count is not a multiple of 8. The mask is built with the signed >> operator,
                    // so it sign-extends.
                    registerValue &= ~((0xFFFFFFFF << (32 - (8 - remainder))) >> (32 - (shiftBits - remainder)));
                }
            }
            // The address is advanced before the write, so this write still goes to the current
            // register and the next chunk goes to the one after it.
            addr++;
            writeRegister(addr - 1, registerValue);
        }
    }

    private int configureFilterEnable() {
        int regValue = 0;
        int result = 0;
        result += writeRegister(0x0902, 0x0001);
        regValue = regBits.algParm2Rfu(0);
        boolean settingExists = radioSettings.getToggleSetting() != 0;
        // The toggle bit is set only when the setting is nonzero, while configureFilterDefault
        // always sets it.
        if (settingExists) {
            regValue |= regBits.toggleBit();
        }
        result += writeRegister(0x0905, regValue);
        return result;
    }

    private int configureFilterDefault() {
        int regValue = 0;
        int result = 0;
        result += writeRegister(0x0902, 0x0001);
        regValue = regBits.algParm2Rfu(0);
        regValue |= regBits.toggleBit();
        result += writeRegister(0x0905, regValue);
        return result;
    }

    private int writeBlfConfig() {
        int value = radioSettings.getBlf();
        return writeRegister(0x0705, value);
    }

    public int postMatch(boolean enable) {
        Logger.log(4, false, TAG, "postMatch = " + enable);
        int result;

        // Each of these early paths writes 0 to 0x0911 and returns that write result. Filtering is
        // kept only for exactly one criterion whose memory type is 1.
        if (selection == null) {
            Logger.log(3, true, TAG, "postmatch::Criterias instance is null");
            result = writeRegister(0x0911, 0);
            Logger.log(3, true, TAG, "postmatch::filter disable, return = " + result);
            return result;
        }

        if (selection.getCriteria() == null || selection.getCriteria().size() != 1) {
            Logger.log(3, true, TAG, "postmatch::no criteria item");
            result = writeRegister(0x0911, 0);
            Logger.log(3, true, TAG, "postmatch::filter disable, return = " + result);
            return result;
        }

        if (selection.getCriteria().get(0).getSelectMemType() != 1) {
            Logger.log(3, true, TAG, "postmatch::support only EPC");
            result = writeRegister(0x0911, 0);
            Logger.log(3, true, TAG, "postmatch::filter disable, return = " + result);
            return result;
        }

        if (!enable) {
            result = writeRegister(0x0911, 0);
            Logger.log(3, true, TAG, "postmatch::filter disable, return = " + result);
            return result;
        }

        // The length is packed from the mask bit count, while the log line below packs the mask
        // length instead.
        int registerValue = regBits.epcMatchCfgMatch(0) | 0x1;
        registerValue |= regBits.epcMatchCfgLen(selection.getCriteria().get(0).getMaskBitCount());
        registerValue |= regBits.epcMatchCfgOff((selection.getCriteria().get(0).getSelectStartPosByte() * 4));
        registerValue |= regBits.epcMatchCfgRfu1(0);

        // The enable path always returns 0. This adjusted result is used only in the log.
        result = writeRegister(0x0911, registerValue) - 1;

        writeMaskRegister((short) 0x0912, selection.getCriteria().get(0).getMaskBitCount(),
                selection.getCriteria().get(0).getSelectMask());

        Logger.log(3, true, TAG, "postmatch::filter enable, mask = "
                + selection.getCriteria().get(0).getSelectMask() + " ,start pos = "
                + selection.getCriteria().get(0).getSelectStartPosByte() * 4 + " ,bit cnt = "
                + (int) selection.getCriteria().get(0).getMaskBitCount() + " ,SelEndbit = "
                + (int) selection.getCriteria().get(0).getMaskLength() + " ,postmatch::HST_INV_EPC_MATCH_CFG_MATCH = "
                + regBits.epcMatchCfgMatch(0) + " ,postmatch::HST_INV_EPC_MATCH_CFG_LEN = "
                + regBits.epcMatchCfgLen(selection.getCriteria().get(0).getMaskLength()) + " ,postmatch::HST_INV_EPC_MATCH_CFG_OFF = "
                + regBits.epcMatchCfgOff((selection.getCriteria().get(0).getSelectStartPosByte() * 4)) + " ,postmatch::HST_INV_EPC_MATCH_CFG_RFU1 = "
                + regBits.epcMatchCfgRfu1(0) + " ,postmatch::registerValue = " + registerValue + " ,postmatch::return = "
                + result);

        return 0;
    }


    protected String indyGetRegSetting(int reg) {
        Logger.log(3, true, TAG, "indyGetRegSettingWrite");

        int result = 0;

        if (!isAvailable()) return null;

        // The operation mode is written before the read and written again on failure.
        writeRegisterLong(0, getOperationMode());
        writeRegisterLong(0x0200, 0);

        accessState.reset();

        // Only requests 0x44 to 0x47 issue a read. Any other value leaves result at 0 and returns
        // null.
        accessState.setRequest(reg);

        switch (reg) {
            case 0x44:
                result += readRegister(0x0911);
                Logger.log(3, true, TAG, "1.result = " + result);
                break;
            case 0x45:
                result += readRegister(0x0912);
                Logger.log(3, true, TAG, "2.result = " + result);
                break;
            case 0x46:
                result += readRegister(0x0913);
                Logger.log(3, true, TAG, "3.result = " + result);
                break;
            case 0x47:
                result += readRegister(0x0914);
                Logger.log(3, true, TAG, "4.result = " + result);
                break;
            default:
                //Do nothing
                break;
        }

        if (result <= 0) {
            writeRegisterLong(0, getOperationMode());
            return null;
        }

        startIndySettingResponseThread(0);
        Logger.log(3, true, TAG, "end indyGetRegSettingWrite");

        // The reply is whatever the response thread stored, and null if nothing arrived.
        if (getStoredText() == null) return null;

        return getStoredText();
    }

    protected boolean enableSelectionCustom(boolean enable, int cmd) {
        Logger.log(3, false, TAG, "enableSelectionCustom");

        int registerValue = 0;
        int result = 0;

        // All four select flags are reset on both paths before the registers are rewritten.
        firstSelectFlag = false;
        secondSelectFlag = false;
        thirdSelectFlag = false;
        fourthSelectFlag = false;

        if (enable) {
            registerValue = regBits.queryCfgRfu0(0) | regBits.queryCfgTarget(radioSettings.getTarget())
                    | regBits.queryCfgSession(radioSettings.getSession()) | regBits.queryCfgSelect(radioSettings.getSelectFlag())
                    | regBits.queryCfgRfu1(0);
            result += writeRegister(0x0900, registerValue);

            registerValue = 0x4001;

            regBits.rememberSelectInvCfg(0x4001);
        } else {
            registerValue = regBits.queryCfgRfu0(0) | regBits.queryCfgTarget(radioSettings.getTarget())
                    | regBits.queryCfgSession(radioSettings.getSession()) | regBits.queryCfgSelect(0x1)
                    | regBits.queryCfgRfu1(0);
            result += writeRegister(0x0900, registerValue);

            registerValue = 0x0001;

            regBits.rememberPlainInvCfg(0x01);
        }

        Logger.log(3, false, TAG, "registerValue = " + registerValue);
        result += writeRegister(0x0901, registerValue);

        // This is true if any register write reported a nonzero result, not only if all of them
        // did.
        if (result > 0) return true;
        else return false;
    }

    protected boolean enableSelectionForINV(boolean enable, int cmd) {
        Logger.log(3, false, TAG, "enableSelectionForINV");

        int registerValue = 0;
        int result = 0;

        if (enable) {
            registerValue = regBits.queryCfgRfu0(0) | regBits.queryCfgTarget(radioSettings.getTarget())
                    | regBits.queryCfgSession(radioSettings.getSession()) | regBits.queryCfgSelect(radioSettings.getSelectFlag())
                    | regBits.queryCfgRfu1(0);
            result += writeRegister(0x0900, registerValue);

            registerValue = 0x4001;

            regBits.rememberSelectInvCfg(0x4001);
        } else {
            registerValue = regBits.queryCfgRfu0(0) | regBits.queryCfgTarget(radioSettings.getTarget())
                    | regBits.queryCfgSession(radioSettings.getSession()) | regBits.queryCfgSelect(0x1)
                    | regBits.queryCfgRfu1(0);
            result += writeRegister(0x0900, registerValue);

            registerValue = 0x0001;

            regBits.rememberPlainInvCfg(0x01);
        }

        // Bit 6 of the inventory config is cleared only for commands 0x12 and 0x2F. For any other
        // command, 0x4001 becomes 0x4041 and 0x0001 becomes 0x0041.
        if (cmd == 0x0012 || cmd == 0x002F) {
            System.out.println("selection inventory");
            registerValue &= ~(1 << 6);
        } else {
            System.out.println("selection else cmd");
            registerValue |= (1 << 6);
        }

        Logger.log(3, false, TAG, "registerValue = " + registerValue);
        result += writeRegister(0x0901, registerValue);

        if (result > 0) return true;
        else return false;
    }

    protected boolean enableSelection2(boolean enable, int cmd) {
        Logger.log(3, false, TAG, "enableSelection");

        int registerValue = 0;
        int result = 0;

        if (enable) {
            registerValue = regBits.queryCfgRfu0(0) | regBits.queryCfgTarget(radioSettings.getTarget())
                    | regBits.queryCfgSession(radioSettings.getSession()) | regBits.queryCfgSelect(radioSettings.getSelectFlag())
                    | regBits.queryCfgRfu1(0);
            result += writeRegister(0x0900, registerValue);

            registerValue = 0x4001;

            regBits.rememberSelectInvCfg(0x4001);
        } else {
            registerValue = regBits.queryCfgRfu0(0) | regBits.queryCfgTarget(radioSettings.getTarget())
                    | regBits.queryCfgSession(radioSettings.getSession()) | regBits.queryCfgSelect(0x1)
                    | regBits.queryCfgRfu1(0);
            result += writeRegister(0x0900, registerValue);

            registerValue = 0x0001;

            regBits.rememberPlainInvCfg(0x01);
        }

        if (cmd == 0x0012 || cmd == 0x002F) {
            System.out.println("selection inventory");
            registerValue &= ~(1 << 6);
        } else {
            System.out.println("selection else cmd");
            registerValue |= (1 << 6);
        }

        Logger.log(3, false, TAG, "registerValue = " + registerValue);
        result += writeRegister(0x0901, registerValue);

        if (result > 0) {
            String curMCUFWVerNum = "0";
            int curMCUFWVer = 0;
            int curModuleFWVer = 0;

            int oemFwType = getOemSetting2(77);

            if (oemFwType == 4326160) {
                try {
                    curMCUFWVerNum = processSdCommandString((byte) 0x00);
                    // The version is taken from character 7 up to but not including the last
                    // character. Any parse or substring failure makes the whole call return false,
                    // even though the selection registers are already written.
                    curMCUFWVer = Integer.parseInt(curMCUFWVerNum.substring(7, curMCUFWVerNum.length() - 1));

                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                Logger.log(3, true, TAG, "BURM900 curMCUFWVer = " + curMCUFWVer);

                if (curMCUFWVer >= 20211110) {
                    Logger.log(3, true, TAG, "BURM900 postMatch " + (!enable ? "disable" : "enable"));
                    postMatch(enable);
                } else {
                    Logger.log(3, true, TAG, "BURM900 this MCU FW version is not support postMatch");
                    postMatch(false);
                }
            } else if (oemFwType == 5374732) {
                // The register value is read as a decimal string and cut to its first 6 digits, so
                // 17121205 becomes 171212 before the comparison.
                curMCUFWVerNum = Integer.toString(getRegSetting2(0x16));
                if (curMCUFWVerNum.length() >= 6) {
                    curMCUFWVerNum = curMCUFWVerNum.substring(0, 6);
                }

                curModuleFWVer = Integer.parseInt(curMCUFWVerNum);

                Logger.log(3, true, TAG, "curModuleFWVer = " + curModuleFWVer);

                if (curModuleFWVer >= 171212) {
                    Logger.log(3, true, TAG, "postMatch " + (!enable ? "disable" : "enable"));
                    postMatch(enable);
                } else {
                    Logger.log(3, true, TAG, "this fw version is not support postMatch");
                    postMatch(false);
                }
            }

            // This returns true whatever postMatch returned, and for any other firmware type no
            // postMatch call is made.
            return true;
        } else
            return false;
    }


    private void makeSelectCondition(int type, String mask, int startPos, int cnt) {
        Logger.log(3, false, TAG, "makeSelectCondition");
        selectBuilder.clear();
        if (mask != null) {
            selectBuilder.setMask(mask);
            selectBuilder.setMemBank(type);
            // Each hex character is 4 bits, so "3000" gives a 16-bit mask.
            selectBuilder.setMaskBitCount((short) (mask.length() * 4));
            selectBuilder.setStartPos((short) startPos);
            selectBuilder.setCount(cnt);
        } else {
            // A null mask falls back to the default mask, and only the mask and bit count are set.
            // The other fields keep the values left by clear().
            selectBuilder.setMask(defaultSelect.mask);
            selectBuilder.setMaskBitCount((short) (defaultSelect.mask.length() * 4));
        }
        Logger.log(3, false, TAG, "make mask = " + selectBuilder.getMask());
    }

    private SelectionCriterias readSelectionCriteria() {
        SelectionCriterias selectionCriterias = new SelectionCriterias();
        String buffer;
        for (int i = 0; i < 8; i++) {
            writeRegister(0x0800, i);

            int cfg = ByteUtils2.toInt(getRegSettingString(0x22));

            Logger.log(3, true, TAG, "getSelection::cfg = " + cfg);

            // Reading stops at the first slot whose config is 0, so later slots are never read. At
            // most 8 slots are read.
            if (cfg == 0) break;

            String binary = Integer.toBinaryString(cfg);
            if (binary.length() <= 4) {
                binary = "0";
            } else {
                binary = binary.substring(0, binary.length() - 4);
                if (binary.length() > 3) {
                    binary = binary.substring(binary.length() - 3, binary.length());
                }
            }
            // The action is bits 4 to 6 of cfg, with the low 4 bits dropped. For example, 0x35 is
            // 110101, which gives "11", so the action is 3. A cfg of 15 or less gives action 0.
            int action = ByteUtils2.parseRadix(binary, 2);
            int type = ByteUtils2.toInt(getRegSettingString(0x04));
            int len = ByteUtils2.toInt(getRegSettingString(0x17));
            int posBit = ByteUtils2.toInt(getRegSettingString(0x20));
            StringBuilder builder = new StringBuilder();

            // One 32-bit register is read per started 32 bits of mask, so a len of 40 reads two
            // registers from 0x0035 onward.
            int raw = len / 32;
            if ((len % 32) > 0) raw++;

            int startAddr = 0x0035;
            for (int n = 0; n < raw; n++) {
                buffer = getRegSettingString(startAddr);
                startAddr++;
                builder.append(buffer);
            }


            // For type 1, the position passed on is 16 less than the stored one.
            if (type == 1) posBit = posBit - 16;

            try {
                // len / 4 is the hex character count of the mask, and posBit / 4 is passed on as
                // the start position.
                selectionCriterias.makeCriteriaSilent(type, builder.substring(0, len / 4).toString(), posBit / 4, len, action);
            } catch (StringIndexOutOfBoundsException e) {
                // mask shorter than its stated length: skip this entry
            }
        }
        return selectionCriterias;
    }

    private void copySelection(SelectionCriterias criterias) {
        Logger.log(3, true, TAG, "copySelection::Criteria size = " + criterias.getCriteria().size());
        // A null or empty source leaves the current selection unchanged. Otherwise its items
        // replace the current items.
        if (criterias == null || criterias.getCriteria() == null || criterias.getCriteria().size() <= 0)
            return;
        if (selection != null) {
            if (selection.getCriteria() != null && selection.getCriteria().size() > 0) {
                selection.getCriteria().clear();
            }
        } else {
            selection = new SelectionCriterias();
        }

        for (SelectionCriterias.Criteria item : criterias.getCriteria()) {

            Logger.log(3, true, TAG, "copySelection::type = " + item.getSelectMemType()
                    + " ,mask = " + item.getMaskHex() + " ,startPos = " + (int) item.getSelectStartPosByte()
                    + " ,length = " + item.getSelectMaskLengthBit() + " ,action = " + item.getSelectAction());

            selection.makeCriteria(item.getSelectMemType(), item.getMaskHex(), item.getSelectStartPosByte(),
                    item.getSelectMaskLengthBit(), item.getSelectAction());

        }
    }

    private int setSelection() {
        int index = 0;
        int result = 0;
        // With no criteria this returns 0 without touching any slot, so earlier hardware slots
        // stay as they were.
        if (selection == null || selection.getCriteria() == null || selection.getCriteria().size() <= 0)
            return 0;
        for (SelectionCriterias.Criteria item : selection.getCriteria()) {
            int registerValue = regBits.tagMaskEnable() | regBits.tagMaskTarget(0x04) | regBits.tagMaskAction(item.getActionCode()) | regBits.tagMaskTruncate(0);
            result += writeRegister(0x0800, index);
            result += writeRegister(0x0801, registerValue);
            result += writeRegister(0x0802, regBits.tagMaskBank(item.getMemBank()) | regBits.tagMaskBankRfu(0));
            result += writeRegister(0x0803, item.getPointer());
            result += writeRegister(0x0804, regBits.tagMaskLength(item.getMaskLength()) | regBits.tagMaskLengthRfu(0));
            // The mask register writes are not counted in the result.
            writeMaskRegister((short) 0x0805, item.getMaskBitCount(), item.getMaskHex());
            result += writeRegister(0x0800, index);
            Logger.log(3, true, TAG, "setSelection::idx = " + index + " ,action = " + item.getActionCode()
                    + " ,type = " + item.getMemBank() + " ,startPos = " + item.getPointer()
                    + " ,length = " + (int) item.getMaskLength() + " ,bit cnt = " + (int) item.getMaskBitCount() +
                    " ,mask = " + item.getMaskHex());
            index++;
        }

        // Slots after the last criterion, up to 8, are disabled by writing 0 to their config
        // register.
        for (int i = index; i < 8; i++) {
            writeRegister(0x0800, i);
            writeRegister(0x0801, 0);
        }

        return result;
    }

    private int removeSelection() {
        Logger.log(3, false, TAG, "removeSelection");

        int result = 0;

        if (selection != null) selection.getCriteria().clear();

        // Each slot from 7 down to 0 is first written from selectBuilder and then disabled.
        for (int i = 7; i >= 0; i--) {
            int registerValue = regBits.tagMaskEnable() | regBits.tagMaskTarget(0x04) | regBits.tagMaskAction(0) | regBits.tagMaskTruncate(0);

            result += writeRegister(0x0800, i);
            result += writeRegister(0x0801, registerValue);
            result += writeRegister(0x0802, regBits.tagMaskBank(selectBuilder.getMemBank()) | regBits.tagMaskBankRfu(0));
            result += writeRegister(0x0803, selectBuilder.getPointer());
            result += writeRegister(0x0804, regBits.tagMaskLength(selectBuilder.getMaskLength()) | regBits.tagMaskLengthRfu(0));
            writeMaskRegister((short) 0x0805, selectBuilder.getMaskBitCount(), selectBuilder.getMask());
            writeRegister(0x0800, i);
            writeRegister(0x0801, 0);
        }

        return result;
    }

    protected int setQvalue(String q_min, String q_max, String q_init) {
        Logger.log(3, false, TAG, "setQvalue");
        int result = 0;
        int value = 0;

        value = regBits.invCfgAlgorithm(0x01);
        value |= regBits.invCfgMatchRep(0);
        value |= regBits.invCfgTagSelect(0);
        result += writeRegister(0x0901, value);

        result += writeRegister(0x0902, 0x0001);

        value = 0;
        // The Q strings are parsed as integers. The threshold is fixed at 4.
        value = regBits.qMinBits(ByteUtils2.toInt(q_min));
        value |= regBits.qInitBits(ByteUtils2.toInt(q_init));
        value |= regBits.qMaxBits(ByteUtils2.toInt(q_max));
        value |= regBits.qThresholdBits(4);
        value |= regBits.qReservedBits(0);
        result += writeRegister(0x0903, value);

        value = 0;
        value |= regBits.algParm1Retry(0);
        value |= regBits.algParm1Rfu(0);
        result += writeRegister(0x0904, value);

        result += writeRegister(0x0906, 0);
        result += writeRegister(0x0707, 0);

        return result;
    }

    private int radioReboot() {
        Logger.log(3, false, TAG, "RF_RadioReboot");
        int result = 0;
        byte[] request = RfMacCommands.buildReboot();
        if (request != null && request.length > 0) {
            result += writeDataCommand(request);
        }
        return result;
    }

    private int radioAbortOperation() {
        Logger.log(3, false, TAG, "RF_RadioAbortOperation");
        byte[] request = RfMacCommands.buildAbort();
        if (request != null && request.length > 0) {
            // The abort request is sent three times. The return value is parsed from the text
            // stored by the response thread.
            writeDataCommand(request);
            writeDataCommand(request);
            writeDataCommand(request);
        }
        startInvResponseThread(4500);
        return ByteUtils2.toInt(getStoredText());
    }

    private double uniform(double v) {
        Logger.log(3, false, TAG, "uniform");
        double value = 0;
        Random r = new Random();
        double rand = Math.abs(v);
        // This masks to 0 through 32767 and then scales into the range 0 to |v|. For negative v
        // the result is |v| minus twice that, which spans -|v| to |v|. For example, v = -10 with a
        // scaled value of 2.5 gives 5.
        value = r.nextInt() & 0x7fff;
        value = (value / 32767.0) * rand;
        if (v < 0) value = Math.abs(v) - (value * 2);
        return value;
    }

    private int saveFrequencyHoppingTable() {
        Logger.log(3, false, TAG, "indy_save_frequency_hopping_table");
        // The table is written on a background thread, and this method always returns 0 at once.
        // The outcome is posted as message 22, with 0 on success or -1 when the frequency table
        // setup fails.
        Thread thread = new Thread() {
            @Override
            public void run() {
                int mode, i, tempChannel;
                int nResult;
                int r = 0;
                int hopTable;
                setReady(true);
                postMessage(0, 21, 0, null);
                nResult = configureFrequencyTable(0x02, true);
                if (nResult != 0) {
                    Logger.log(0, true, TAG, "Region setting error nResult = " + nResult);
                    setReady(false);

                    postMessage(0, 22, -1, null);
                    return;
                }
                mode = radioSettings.getRegion();
                if (toRegionCode(mode) == 1)
                    hopTable = 0x14070300;
                else
                    hopTable = 0x14070100;
                // Register 0xAC holds 0xFA while the table is written and is set back to the
                // region code afterward.
                writeRegisterInt((short) 0xAC, 0xFA);
                // There are 50 slots of three registers each from 0xBC. Slot 2 uses 0xC2 for its
                // enable value, 0xC3 for the channel and 0xC4 for the hop table. Slots at or past
                // the channel count get 1 in their first register.
                for (i = 0; i < 50; i++) {
                    int count = radioSettings.getChannelCount();
                    if (i < count) {
                        int channelValue = 3;
                        tempChannel = (i * 0x3) + 0xBC;
                        writeRegisterInt((short) tempChannel, 0x00000003);
                        if (mode == 5) {
                            if (radioSettings.getChannel(i) < 0xA)
                                r = radioSettings.getStartFrequency() + (radioSettings.getFrequencyStep() * radioSettings.getChannel(i));
                            else
                                r = (radioSettings.getFrequencyStep() * (radioSettings.getChannel(i) - 0xA)) + 0xE4D;
                            // The frequency is ORed into the low 16 bits below the high bits, so
                            // it must fit in 16 bits or it will overlap them.
                            channelValue = (radioSettings.getChannelHighBits() << 16) | r;
                        } else if (mode == 32) {
                            if (radioSettings.getChannel(i) < 0xC)
                                r = radioSettings.getStartFrequency() + radioSettings.getFrequencyStep() * radioSettings.getChannel(i);
                            else
                                r = (radioSettings.getFrequencyStep() * (radioSettings.getChannel(i) - 0xC)) + 0xE75;
                            channelValue = (radioSettings.getChannelHighBits() << 16) | r;
                        } else if (mode == 13 || mode == 14) {
                            if (radioSettings.getChannel(i) < 0x3) {
                                if (radioSettings.getChannel(i) == 0) {
                                    r = radioSettings.getStartFrequency();
                                    channelValue = (radioSettings.getChannelHighBits() << 16) | r;
                                } else if (radioSettings.getChannel(i) == 0x1) {
                                    r = 0x23DC;
                                    channelValue = (radioSettings.getChannelHighBits() << 16) | r;
                                } else if (radioSettings.getChannel(i) == 0x2) {
                                    r = 0x23E8;
                                    channelValue = (radioSettings.getChannelHighBits() << 16) | r;
                                }
                            } else {
                                r = (radioSettings.getFrequencyStep() * (radioSettings.getChannel(i) - 0x3)) + 0x23F4;
                                channelValue = (radioSettings.getChannelHighBits() << 16) | r;
                            }
                        } else {
                            r = radioSettings.getStartFrequency() + (radioSettings.getFrequencyStep() * radioSettings.getChannel(i));
                            channelValue = (radioSettings.getChannelHighBits() << 16) | r;
                        }
                        writeRegisterInt((short) (tempChannel + 0x01), channelValue);
                        writeRegisterInt((short) (tempChannel + 0x02), hopTable);
                    } else
                        writeRegisterInt((short) (i * 0x3 + 0xBC), 0x00000001);

                }
                writeRegisterInt((short) 0xAC, radioSettings.getRegion());
                getOemSetting2(0x0B);
                setReady(false);
                postMessage(0, 22, 0, null);
            }
        };
        thread.setName("save_hopping");
        thread.start();
        return 0;
    }


}
