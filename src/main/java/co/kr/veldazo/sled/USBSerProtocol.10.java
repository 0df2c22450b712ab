package co.kr.veldazo.sled;

class USBSerProtocol extends BaseProtocol {

    private static final String TAG = USBSerProtocol.class.getSimpleName();

    public static boolean logEnabled = false;

    /**
     * lock is static, so every instance shares it.
     */
    protected static final Object lock = new Object();

    protected final SerialHandler handler = new SerialHandler(this);

    int mode = 0;

    protected int state;

    ITriggerAction triggerAction;

    int customLength;

    byte[] buffer;

    int retryCount2;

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
     * Reads one OEM setting through a fixed settingId-to-address table. Returns -1 when the reader
     * is unavailable, when the id is unmapped, when the request cannot be sent, or when no
     * response arrives. Otherwise it returns the reply decoded by ByteUtils2.toInt. A reply that
     * decodes to -1 looks the same as a failure.
     */
    protected int getOemSetting2(int settingId) {
        int result = -1;
        Logger.log(3, false, TAG, "indyGetOemSetting");
        if (!this.isAvailable()) {
            return result;
        } else {
            // Every request resets state to getState2() before setting its own request bit, and
            // does so again on each failure path. This keeps a failed request from leaving its bit
            // set.
            this.setState(0, this.getState2());
            this.setState(2048, 0);
            this.accessState.reset();
            this.accessState.setSettingId(settingId);
            switch (settingId) {
                case 11:
                    result = this.readOemData((short) 172);
                    break;
                case 24:
                    result = this.readOemData((short) 140);
                    break;
                case 35:
                    result = this.readOemData((short) 164);
                    break;
                case 44:
                    result = this.readOemData((short) 166);
                    break;
                case 68:
                    result = this.readOemData((short) 963);
                    break;
                case 77:
                    result = this.readOemData((short) 55);
                    break;
                case 78:
                    result = this.readOemData((short) 348);
                    break;
                case 79:
                    result = this.readOemData((short) 1536);
                    break;
                case 84:
                    result = this.readOemData((short) 182);
                    break;
                case 85:
                    result = this.readOemData((short) 382);
                    break;
                case 86:
                    result = this.readOemData((short) 425);
                    break;
                case 87:
                    result = this.readOemData((short) 470);
                    break;
                default:
                    this.setState(0, this.getState2());
                    return result;
            }
            if (result <= 0) {
                this.setState(0, this.getState2());
                return -1;
            } else {
                this.startIndySettingResponseThread(0L);
                Logger.log(3, false, TAG, "end indyGetOemSetting");
                // The response is read only after startIndySettingResponseThread returns.
                return this.getResponse() == null ? -1 : ByteUtils2.toInt(this.getResponse());
            }
        }
    }

    /**
     * Reads one register-backed setting. The same -1 rules as getOemSetting2 apply, except that an
     * unknown id is caught by the result check below.
     */
    protected int getRegSetting2(int settingId) {
        int result = -1;
        Logger.log(3, false, TAG, "indyGetRegSetting");
        if (!this.isAvailable()) {
            return result;
        } else {
            this.setState(0, this.getState2());
            this.accessState.reset();
            this.accessState.setSettingId(settingId);
            this.setState(512, 0);
            int value;
            switch (settingId) {
                case 19:
                    result = this.readRegister(1797);
                    break;
                case 22:
                    result = this.readRegister(0);
                    break;
                case 26:
                    // Each of these cases writes 1 to register 2306 before the read and ignores
                    // that write's result. Only the read decides success, so keep the write ahead
                    // of it.
                    this.writeRegisterInt(2306, 1);
                    result = this.readRegister(2307);
                    break;
                case 28:
                    this.writeRegisterInt(2306, 1);
                    result = this.readRegister(2307);
                    break;
                case 31:
                    result = this.readRegister(1798);
                    break;
                case 33:
                    this.writeRegisterInt(2306, 1);
                    result = this.readRegister(2307);
                    break;
                case 36:
                    result = this.radioReboot();
                    break;
                case 40:
                    this.writeRegisterInt(2306, 1);
                    result = this.readRegister(2309);
                    break;
                case 64:
                    result = this.readRegister(513);
                    break;
                case 69:
                    result = this.readRegister(3097);
                    break;
                case 70:
                    result = this.readRegister(3098);
                    break;
                case 71:
                    result = this.readRegister(3099);
                    break;
                case 72:
                    result = this.readRegister(3100);
                    break;
                case 76:
                    result = this.readRegister(2312);
                    break;
                default:
                    // An unknown settingId leaves result at 0, which the check below turns into -1
                    // without sending anything.
                    result = 0;
                    break;
            }
            if (result <= 0) {
                this.setState(0, this.getState2());
                return -1;
            } else {
                this.startIndySettingResponseThread(0L);
                Logger.log(3, false, TAG, "end indyGetRegSetting");
                if (this.getResponse() == null) {
                    return -1;
                } else {
                    value = ByteUtils2.toInt(this.getResponse());
                    // Only a zero reply to the reboot (36) triggers a 700 ms pause and
                    // loadSettings. Any other value returns at once without reloading.
                    if (settingId == 36 && value == 0) {
                        ByteUtils2.sleep(700L);
                        this.loadSettings();
                    }
                    return value;
                }
            }
        }
    }

    /**
     * Apart from 63, these settings only update radioSettings and send nothing to the radio. Once
     * the reader is available, every settingId returns 0, known or not.
     */
    protected int setSetting2(int settingId, String text) {
        Logger.log(3, false, TAG, "indySetSetting");
        if (!this.isAvailable()) {
            return -1;
        } else {
            int value = ByteUtils2.toInt(text, 0);
            byte[] bytes;
            switch (settingId) {
                case 5:
                    this.radioSettings.setOption5(value);
                    return 0;
                case 17:
                    this.radioSettings.setOption17(value);
                    return 0;
                case 25:
                    this.radioSettings.setOption25(value);
                    return 0;
                case 38:
                    this.radioSettings.setOption38(value);
                    return 0;
                case 39:
                    this.radioSettings.setOption39(value);
                    return 0;
                case 45:
                    this.radioSettings.setOption45(0);
                    // The option is zeroed first, so any text that is not exactly 8 characters
                    // leaves it at 0. The four bytes pack big-endian: "0A0B0C0D" becomes
                    // 0x0A0B0C0D = 168496141. The & 0xff stops bytes of 0x80 and up from
                    // sign-extending into the higher bytes.
                    if (text.length() == 8) {
                        bytes = ByteUtils2.hexToBytes(text);
                        this.radioSettings.setOption45(((bytes[0] & 0xff) << 24) + ((bytes[1] & 0xff) << 16) + ((bytes[2] & 0xff) << 8) + (bytes[3] & 0xff));
                    }
                    return 0;
                case 50:
                    this.radioSettings.setOption50(value);
                    return 0;
                case 51:
                    this.radioSettings.setOption51(value);
                    return 0;
                case 52:
                    this.radioSettings.setOption52(value);
                    return 0;
                case 63:
                    this.radioSettings.setSimpleInventoryMode(value);
                    this.setSimpleInventory(value);
                    return 0;
                default:
                    return 0;
            }
        }
    }

    @Override
    protected int writeData(byte[] data) {
        this.setState(0, this.getState2());
        this.setState(8192, 0);
        int sent = 0;
        if (this.mode == 0) {
            switch (this.getProtocolVersion()) {
                case 1:
                    sent = this.queueFrame(data);
                    break;
                case 2:
                    sent = this.sendData(data);
            }
        } else if (this.mode == 1) {
            sent = this.sendData(data);
        }
        if (sent <= 0) {
            this.setState(0, this.getState2());
            return -1;
        } else {
            this.startIndySettingResponseThread(2500L);
            return this.getResponse() == null ? -1 : ByteUtils2.toInt(this.getResponse());
        }
    }

    @Override
    protected int writeDataFast(byte[] data) {
        // This short pause runs before the state reset. readDataFast waits 10 ms at the same
        // point.
        ByteUtils2.sleep(3L);
        this.setState(0, this.getState2());
        this.setState(16384, 0);
        int sent = 0;
        if (this.mode == 0) {
            switch (this.getProtocolVersion()) {
                case 1:
                    sent = this.queueFrame(data);
                    break;
                case 2:
                    sent = this.sendData(data);
            }
        } else if (this.mode == 1) {
            sent = this.sendData(data);
        }
        if (sent <= 0) {
            this.setState(0, this.getState2());
            return -1;
        } else {
            this.startIndySettingResponseThread(2500L);
            return this.getResponse() == null ? -1 : ByteUtils2.toInt(this.getResponse());
        }
    }

    @Override
    protected int writeSecure(byte[] data) {
        this.setState(0, this.getState2());
        this.setState(32768, 0);
        int sent = 0;
        switch (this.getProtocolVersion()) {
            case 1:
                sent = this.queueFrame(data);
                break;
            case 2:
                sent = this.sendData(data);
        }
        if (sent <= 0) {
            this.setState(0, this.getState2());
            return -1;
        } else {
            this.startIndySettingResponseThread(20000L);
            return this.getResponse() == null ? -1 : ByteUtils2.toInt(this.getResponse());
        }
    }

    @Override
    protected int writeAndWait(byte[] data) {
        this.setState(0, this.getState2());
        this.setState(32768, 0);
        int sent = 0;
        if (this.mode == 0) {
            switch (this.getProtocolVersion()) {
                case 1:
                    sent = this.queueFrame(data);
                    break;
                case 2:
                    sent = this.sendData(data);
            }
        } else if (this.mode == 1) {
            sent = this.sendData(data);
        }
        if (sent <= 0) {
            this.setState(0, this.getState2());
            return -1;
        } else {
            this.startIndySettingResponseThread(4500L);
            return this.getResponse() == null ? -1 : ByteUtils2.toInt(this.getResponse());
        }
    }

    private int sendShortCommand(short address, long value) {
        this.setState(0, this.getState2());
        this.setState(4096, 0);
        if (this.writeOemData(address, value) <= 0) {
            this.setState(0, this.getState2());
            return -1;
        } else {
            this.startIndySettingResponseThread(0L);
            return this.getResponse() == null ? -1 : ByteUtils2.toInt(this.getResponse());
        }
    }

    /**
     * Stores each value in radioSettings before writing it to the radio, so the cached copy is
     * updated even when the write fails.
     */
    protected int setRegSetting(int settingId, String value1, String value2, String value3, String value4) {
        int result = -1;
        Logger.log(3, false, TAG, "indySetRegSetting");
        if (!this.isAvailable()) {
            return result;
        } else {
            this.setState(0, this.getState2());
            this.accessState.reset();
            this.accessState.setSettingId(settingId);
            int intValue = ByteUtils2.toInt(value1, 0);
            this.setState(1024, 0);
            switch (settingId) {
                case 19:
                    this.radioSettings.setInvTimeoutValue(intValue);
                    result = this.setInvTimeout();
                    break;
                case 27:
                    this.makeSelectCondition(intValue, value2, ByteUtils2.toInt(value3), ByteUtils2.toInt(value4));
                    result = this.removeSelection2();
                    break;
                case 31:
                    this.radioSettings.setOption31(intValue);
                    result = this.writeRegisterInt(1798, intValue);
                    break;
                case 33:
                    this.radioSettings.setQParam1(intValue);
                    this.radioSettings.setQParam2(ByteUtils2.toInt(value2, 0));
                    this.radioSettings.setQParam3(ByteUtils2.toInt(value3, 0));
                    result = this.setQValue(value1, value2, value3);
                    break;
                case 40:
                    this.radioSettings.setQueryValue(intValue);
                    result = this.setQuery();
                    break;
                case 61:
                    if (value1.equals("1")) {
                        this.radioSettings.setHoppingEnabled(true);
                        result = this.setFrequencyHoppingTable(2, true);
                    } else if (value1.equals("0")) {
                        this.radioSettings.setHoppingEnabled(false);
                        result = this.setFrequencyHoppingTable(2, false);
                    } else {
                        result = 0;
                    }
                    // Here a 0 from setFrequencyHoppingTable counts as success, because the bump
                    // to 1 gets it past the final result <= 0 check. A value1 other than "1" or
                    // "0" writes nothing and still ends as success.
                    if (result == 0) {
                        ++result;
                    }
                    break;
                case 62:
                    this.radioSettings.setOption62(intValue);
                    result = this.setFrequencyHoppingTable(2, true);
                    if (result == 0) {
                        ++result;
                    }
                    break;
                case 64:
                    this.radioSettings.setOption64(intValue);
                    result = this.selectRegisterValue(intValue);
                    break;
                case 69:
                    this.radioSettings.setDynRfMode(intValue);
                    // radioSettings keeps the decimal reading of value1, but the register gets the
                    // hex reading of the same text. So "10" is stored as 10 and written as 0x10 =
                    // 16. Cases 70 to 72 do the same.
                    result = ByteUtils2.parseWithRadix(value1, 16);
                    Logger.log(3, false, TAG, "DYNRFMODE = " + result);
                    result = this.writeRegisterInt(3097, result);
                    break;
                case 70:
                    this.radioSettings.setDynStartQ(intValue);
                    result = ByteUtils2.parseWithRadix(value1, 16);
                    Logger.log(3, false, TAG, "DYN_START_Q val = " + result);
                    result = this.writeRegisterInt(3098, result);
                    break;
                case 71:
                    this.radioSettings.setDynModeSequence(intValue);
                    result = ByteUtils2.parseWithRadix(value1, 16);
                    Logger.log(3, false, TAG, "DYN_MODE_SEQUENCE val = " + result);
                    result = this.writeRegisterInt(3099, result);
                    break;
                case 72:
                    this.radioSettings.setDynMinMaxQPerMode(intValue);
                    result = ByteUtils2.parseWithRadix(value1, 16);
                    Logger.log(3, true, TAG, "DYN_MODE_MIN_MAX_Q_PER_MODE val = " + result);
                    result = this.writeRegisterInt(3100, result);
                    break;
                case 73:
                    // Both strings must carry a two-character prefix, which substring(2) drops, so
                    // "0x0C00" parses to 3072. Text shorter than two characters throws
                    // StringIndexOutOfBoundsException. value2 is parsed as a long, so values above
                    // Integer.MAX_VALUE still parse.
                    result = Integer.parseInt(value1.substring(2, value1.length()), 16);
                    long writeValue = Long.parseLong(value2.substring(2, value2.length()), 16);
                    Logger.log(3, true, TAG, "mac = " + result + " ,write = " + writeValue);
                    result = this.writeRegisterLong(result, writeValue);
                    break;
                case 76:
                    // ~n + 1 is two's-complement negation, so "65" becomes 65 * 10 = 650 and then
                    // -650. A non-numeric value1 throws NumberFormatException, and nothing in this
                    // method catches it.
                    result = ~(Integer.parseInt(value1) * 10) + 1;
                    Logger.log(3, true, TAG, "rssi = " + result);
                    result = ByteUtils2.parseWithRadix(ByteUtils2.toHexString(ByteUtils2.intToBytes(result)), 16);
                    Logger.log(3, true, TAG, "threshold = " + result);
                    // Register 2311 is written before the threshold goes to 2312. Its result is
                    // only logged, so a failed config write does not fail the call.
                    int configResult = this.writeRegisterInt(2311, 18);
                    Logger.log(3, true, TAG, "ENABLE HST_INV_RSSI_FILTERING_CONFIG = " + configResult);
                    result = this.writeRegisterInt(2312, result);
                    Logger.log(3, true, TAG, "ENABLE HST_INV_RSSI_FILTERING_THRESHOLD = " + result);
                    break;
                default:
                    result = 0;
                    break;
            }
            this.setState(0, 1024);
            // Unlike the getters, this returns 0 on success and -1 on failure. Bit 1024 is cleared
            // on every path, whether the write failed or not.
            return result <= 0 ? -1 : 0;
        }
    }

    /**
     * Mode 1 zeroes the Q parameters and switches to the simple query. Any other value restores
     * the Q parameters that setRegSetting case 33 saved in radioSettings, then the normal query.
     * Once the reader is available this always returns 0, and the sub-call results are ignored.
     * Each radio call is bracketed by setting and clearing bit 1024.
     */
    protected int setSimpleInventory(int inventoryMode) {
        Logger.log(3, false, TAG, "indySetSimpleInventory");
        if (!this.isAvailable()) {
            return -1;
        } else {
            if (inventoryMode == 1) {
                this.setState(0, this.getState2());
                this.setState(1024, 0);
                this.setQValue("0", "0", "0");
                this.setState(0, 1024);
                this.setRegSettingMulti(40, Integer.toString(1), null, null, "0");
                this.setState(0, this.getState2());
                this.setState(1024, 0);
                this.setSimpleQuery();
                this.setState(0, 1024);
            } else {
                this.setState(0, this.getState2());
                this.setState(1024, 0);
                this.setQValue(Integer.toString(this.radioSettings.getQParam1()), Integer.toString(this.radioSettings.getQParam2()), Integer.toString(this.radioSettings.getQParam3()));
                this.setState(0, 1024);
                this.setState(0, this.getState2());
                this.setState(1024, 0);
                this.setQuery();
                this.setState(0, 1024);
            }

            return 0;
        }
    }

    @Override
    protected int readData(byte[] data) {
        this.setState(0, this.getState2());
        this.setState(66112, 0);
        int sent = 0;
        if (this.mode == 0) {
            switch (this.getProtocolVersion()) {
                case 1:
                    sent = this.queueWrite(data);
                    break;
                case 2:
                    sent = this.sendCommand(data);
            }
        } else if (this.mode == 1) {
            sent = this.sendCommand(data);
        }
        if (sent <= 0) {
            this.setState(0, this.getState2());
            return -1;
        } else {
            this.startSdResponseThread(2500L);
            return this.getResponse() == null ? -1 : ByteUtils2.toInt(this.getResponse());
        }
    }

    @Override
    protected int readDataFast(byte[] data) {
        ByteUtils2.sleep(10L);
        this.setState(0, this.getState2());
        this.setState(66128, 0);
        int sent = 0;
        if (this.mode == 0) {
            switch (this.getProtocolVersion()) {
                case 1:
                    sent = this.queueWrite(data);
                    break;
                case 2:
                    sent = this.sendCommand(data);
            }
        } else if (this.mode == 1) {
            sent = this.sendCommand(data);
        }
        if (sent <= 0) {
            this.setState(0, this.getState2());
            return -1;
        } else {
            this.startSdResponseThread(2500L);
            return this.getResponse() == null ? -1 : ByteUtils2.toInt(this.getResponse());
        }
    }

    @Override
    protected int readBlock(byte[] data) {
        this.setState(0, this.getState2());
        this.setState(66144, 0);
        int sent = 0;
        switch (this.getProtocolVersion()) {
            case 1:
                sent = this.queueWrite(data);
                break;
            case 2:
                sent = this.sendCommand(data);
        }
        if (sent <= 0) {
            this.setState(0, this.getState2());
            return -1;
        } else {
            this.startSdResponseThread(20000L);
            return this.getResponse() == null ? -1 : ByteUtils2.toInt(this.getResponse());
        }
    }

    @Override
    protected int readBlockAlt(byte[] data) {
        this.setState(0, this.getState2());
        this.setState(66144, 0);
        int sent = 0;
        if (this.mode == 0) {
            switch (this.getProtocolVersion()) {
                case 1:
                    sent = this.queueWrite(data);
                    break;
                case 2:
                    sent = this.sendCommand(data);
            }
        } else if (this.mode == 1) {
            sent = this.sendCommand(data);
        }
        if (sent <= 0) {
            this.setState(0, this.getState2());
            return -1;
        } else {
            this.startSdResponseThread(2500L);
            return this.getResponse() == null ? -1 : ByteUtils2.toInt(this.getResponse());
        }
    }

    protected int getRegionCode(String countryCode) {
        // Unknown codes return 250, while "MY" has no assignment and keeps the initial 16.
        // Matching is case-sensitive, so "kr" gives 250. A null countryCode throws
        // NullPointerException from the string switch. Codes 14 and 38 are never returned.
        int regionCode = 16;
        switch (countryCode) {
            case "KR":
                regionCode = 0;
                break;
            case "AE":
            case "AM":
            case "AT":
            case "AZ":
            case "BE":
            case "BG":
            case "BA":
            case "BY":
            case "CH":
            case "CY":
            case "CZ":
            case "DE":
            case "DK":
            case "ES":
            case "EE":
            case "FI":
            case "FR":
            case "GB":
            case "GR":
            case "HR":
            case "HU":
            case "IE":
            case "IS":
            case "IT":
            case "LT":
            case "LU":
            case "LV":
            case "MK":
            case "MT":
            case "MD":
            case "NL":
            case "NO":
            case "NG":
            case "OM":
            case "PL":
            case "PT":
            case "RO":
            case "RS":
            case "SA":
            case "SK":
            case "SI":
            case "SE":
            case "TN":
            case "TR":
            case "UA":
            case "AD":
            case "AL":
            case "BH":
            case "GE":
            case "KW":
            case "IQ":
            case "KZ":
            case "LB":
            case "MC":
            case "ME":
            case "QA":
            case "XK":
                regionCode = 1;
                break;
            case "AR":
            case "CA":
            case "CO":
            case "CR":
            case "DO":
            case "MX":
            case "PA":
            case "US":
            case "HN":
            case "SV":
                regionCode = 2;
                break;
            case "AU":
                regionCode = 3;
                break;
            case "BD":
                regionCode = 4;
                break;
            case "BR":
                regionCode = 5;
                break;
            case "BN":
                regionCode = 6;
                break;
            case "CN":
                regionCode = 7;
                break;
            case "HK":
                regionCode = 8;
                break;
            case "IN":
                regionCode = 9;
                break;
            case "ID":
                regionCode = 10;
                break;
            case "IR":
                regionCode = 11;
                break;
            case "IL":
                regionCode = 12;
                break;
            case "JP":
                regionCode = 13;
                break;
            case "JO":
                regionCode = 15;
                break;
            case "MY":
                break;
            case "MA":
                regionCode = 17;
                break;
            case "NZ":
                regionCode = 18;
                break;
            case "PK":
                regionCode = 19;
                break;
            case "PE":
                regionCode = 20;
                break;
            case "PH":
                regionCode = 21;
                break;
            case "SG":
                regionCode = 22;
                break;
            case "ZA":
                regionCode = 23;
                break;
            case "TW":
                regionCode = 24;
                break;
            case "TH":
                regionCode = 25;
                break;
            case "UY":
                regionCode = 26;
                break;
            case "VE":
                regionCode = 27;
                break;
            case "VN":
                regionCode = 28;
                break;
            case "RU":
                regionCode = 29;
                break;
            case "DZ":
                regionCode = 30;
                break;
            case "EG":
                regionCode = 31;
                break;
            case "CL":
                regionCode = 32;
                break;
            case "GT":
                regionCode = 33;
                break;
            case "MO":
                regionCode = 34;
                break;
            case "NI":
                regionCode = 35;
                break;
            case "KH":
                regionCode = 36;
                break;
            case "MM":
                regionCode = 37;
                break;
            case "PY":
                regionCode = 39;
                break;
            default:
                regionCode = 250;
                break;
        }

        return regionCode;
    }

    @Override
    protected int toRegionCode(int regionIndex) {
        byte result = 0;
        switch (regionIndex) {
            case 1:
            case 9:
            case 11:
            case 15:
            case 29:
            case 36:
            case 37:
                result = 1;
                break;
            case 7:
                result = 4;
                break;
            case 12:
                result = 9;
                break;
            case 13:
                result = 2;
                break;
            case 14:
                result = 3;
                break;
            case 17:
                result = 7;
                break;
            case 30:
                result = 6;
                break;
            case 31:
                result = 5;
                break;
            case 32:
                result = 8;
        }

        return result;
    }

    protected int toRegionIndex(int regionIndex) {
        byte result = 0;
        switch (regionIndex) {
            case 1:
            case 9:
            case 11:
            case 15:
            case 29:
            case 36:
            case 37:
                result = 1;
                break;
            case 7:
                result = 4;
                break;
            case 12:
                result = 9;
                break;
            case 13:
                result = 2;
                break;
            case 14:
                result = 3;
                break;
            case 17:
                result = 7;
                break;
            case 30:
                result = 6;
                break;
            case 31:
                result = 5;
                break;
            case 32:
                result = 8;
        }

        return result;
    }

    /**
     * Only command -93 (0xA3 as an unsigned byte) is sent. Returns the raw response string, or
     * "-1" as text on any failure, so callers compare against "-1".
     */
    protected String processSbCommandString(byte command) {
        int result = -1;
        Logger.log(3, false, TAG, "processSBCmdString");
        if (!this.isAvailable()) {
            return Integer.toString(result);
        } else {
            this.accessState.reset();
            this.accessState.setCommand(command);
            switch (command) {
                case -93:
                    this.setState(66608, 0);
                    if (this.sendByte(command) <= 0) {
                        this.setState(0, this.getState2());
                        return Integer.toString(result);
                    } else {
                        this.startSdResponseThread(0L);
                        Logger.log(3, false, TAG, "end processSBCmdString");
                        if (this.getResponse() == null) {
                            return Integer.toString(result);
                        }

                        return this.getResponse();
                    }
                default:
                    return Integer.toString(result);
            }
        }
    }

    protected int processSbCommand2(byte command) {
        int result = -1;
        Logger.log(3, false, TAG, "processSBCmd 1");
        if (!this.isAvailable()) {
            return result;
        } else {
            this.accessState.reset();
            this.accessState.setCommand(command);
            // Listed commands fall into two groups with different state values. Unlisted commands
            // reset state and return -1 without sending.
            switch (command) {
                case -60:
                case -59:
                case -56:
                case -48:
                case -47:
                case -46:
                case -40:
                case -28:
                case -27:
                case -23:
                case -22:
                case 16:
                case 17:
                    this.setState(66624, 0);
                    break;
                case -45:
                case -43:
                    this.setState(66608, 0);
                    break;
                default:
                    this.setState(0, this.getState2());
                    return result;
            }
            if (this.sendByte(command) <= 0) {
                this.setState(0, this.getState2());
                return -1;
            } else {
                this.startSdResponseThread(0L);
                Logger.log(3, false, TAG, "end processSBCmd");
                return this.getResponse() == null ? -1 : ByteUtils2.toInt(this.getResponse());
            }
        }
    }

    protected int processSbCommandWithData(byte command, byte[] data) {
        int result = -1;
        Logger.log(3, false, TAG, "processSBCmd b");
        if (!this.isAvailable()) {
            return result;
        } else {
            this.accessState.reset();
            this.accessState.setCommand(command);
            // Same grouping as processSbCommand2. The payload goes out with the command byte
            // through sendBytes.
            switch (command) {
                case -128:
                case -64:
                case -63:
                case -58:
                case -55:
                case -9:
                    this.setState(66624, 0);
                    break;
                case -57:
                    this.setState(66608, 0);
                    break;
                default:
                    this.setState(0, this.getState2());
                    return result;
            }
            if (this.sendBytes(command, data) <= 0) {
                this.setState(0, this.getState2());
                return -1;
            } else {
                this.startSdResponseThread(0L);
                Logger.log(3, false, TAG, "end processSBCmd b");
                return this.getResponse() == null ? -1 : ByteUtils2.toInt(this.getResponse());
            }
        }
    }

    /**
     * Every path returns "-1". Known commands only set a state value, which is reset again at the
     * end, and nothing is sent.
     */
    protected String processSdCommandString(byte command) {
        int result = -1;
        Logger.log(3, false, TAG, "processSDCmdString 1");
        if (!this.isAvailable()) {
            return Integer.toString(result);
        } else {
            this.accessState.reset();
            this.accessState.setCommand(command);
            switch (command) {
                case 0:
                    this.setState(65616, 0);
                    break;
                case 9:
                    this.setState(66080, 0);
                    break;
                case 16:
                    this.setState(65856, 0);
                    break;
                case 23:
                    this.setState(66400, 0);
                    break;
                case 24:
                    this.setState(66560, 0);
                    break;
                case -71:
                    this.setState(66832, 0);
                    break;
                case -69:
                    this.setState(66864, 0);
                    break;
                case -67:
                    this.setState(66896, 0);
                    break;
                case -65:
                    this.setState(66928, 0);
                    break;
                default:
                    this.setState(0, this.getState2());
                    return Integer.toString(result);
            }
        }
        this.setState(0, this.getState2());
        return Integer.toString(result);
    }
}
