package co.kr.veldazo.sled;

class USBSerProtocol extends BaseSerialProtocol {
    private static final String TAG = USBSerProtocol.class.getSimpleName();

    public static boolean logEnabled = false;

    /**
     * Because it is static, one monitor is shared by every instance.
     */
    protected static final Object lock = new Object();

    private Thread readThread;

    private AccessCmdResponseThreadE710 accessThread;

    int channelTarget;
    int channelIdx;
    int channel;
    String channelDouble;
    int status = 0;

    protected final SerialHandler handler = new SerialHandler(this);

    byte[] buffer;
    int bufferLength;
    protected int resultCode;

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

    protected boolean enableSelectionE710(boolean isEnable, int pulseOff) {

        Logger.log(3, false, TAG, "enableSelectionE710");
        int enableOrDisable = 0;
        if(isEnable) {
            enableOrDisable =1;
        }
        // The header is followed by the on/off value (1 or 0) as four bytes at 2..5.
        byte[] bData = new byte[6];
        // Header
        bData[0]=(byte)0x00;    // N/A	        N/A
        bData[1]=(byte)0x19;	// Command Code	        Enable selection
        // DATA1 ~ 2
        byte[] bOnOff = ByteUtils2.intToBytes(enableOrDisable);
        System.arraycopy(bOnOff, 0, bData, 0+2, bOnOff.length);

        // This returns true only when sendData reports a positive count.
        return sendData(bData) > 0;
    }

    protected String getRegSettingInternalE710(byte address) {

        Logger.log(3, false, TAG, "indyGetRegSettingInternalE710");
        String ret = null;
        if (!isAvailable()) {
            return ret;
        }
        // setState(512, 0) is set before sending. A write count of 0 or less calls setState(0,
        // getState2()) and returns null.
        setState(512, 0);

        int writeCount = sendData(new byte[] {
                (byte) 0x00,    // N/A              N/A
                (byte) 0x1C,    // Command Code     Get_Reg_Setting
                (byte)address   // DATA1            Address
        });

        if (writeCount <= 0) {
            ret = null;
            setState(0, getState2());
            return ret;
        }

        startIndySettingResponseThread(0);
        Logger.log(3, false, TAG, "end indyGetRegSettingInternalE710");
        if (getResponse() == null) {
            Logger.log(3, true, TAG, "indyGetRegSettingInternalE710::getResultString is NULL!!!");
            return null;
        }
        ret = getResponse();
        return ret;
    }

    private SelectionCriterias readSelectionSettingE710() {

        SelectionCriterias _selection = new SelectionCriterias();
        // Read the selection register of each address
        String mRegSetting;
        final byte addrBase = 0x00;
        final byte addrSelectionBlockCount = 8;
        // Addresses 0 to 7 are queried one at a time. "1" adds the listener's criterion, "0" means
        // none, null means the query failed, and any other reply is passed over without a log
        // line.
        for (int nIdx = 0; nIdx < addrSelectionBlockCount; ++nIdx) {
            byte addr = (byte)(addrBase + nIdx);
            mRegSetting = getRegSettingInternalE710(addr);
            if(mRegSetting != null && mRegSetting.equals("1")) {   // Get a Selection Info(Enable)
                // Add Selection Info at List
                PacketEvent tempEvent = getListener();
                if(tempEvent != null) {
                    try {
                        Logger.log(3, true, TAG, "ADD CRITERIA TO LIST::type = "
                                + tempEvent.getType() + " ,mask = " + tempEvent.getMask() + " ,startPos = "
                                + tempEvent.getStartPos() + " ,length = " + tempEvent.getLength() + " ,action = " + tempEvent.getAction());
                        // A StringIndexOutOfBoundsException while building the criterion is
                        // swallowed, so that address is dropped and the loop goes on.
                        _selection.makeCriteriaSilent(tempEvent.getTypeValue(),
                                tempEvent.getMask(),
                                tempEvent.getStartPos(),
                                tempEvent.getLength(),
                                tempEvent.getAction());
                    } catch (StringIndexOutOfBoundsException e) {
                    }
                } else
                    Logger.log(3, true, TAG, "CRITERIA is NULL");
            } else if(mRegSetting != null && mRegSetting.equals("0")) {    // Get a Selection Info(Disable)
                Logger.log(3, true, TAG, "SUCCESS BUT NO CRITERIA");
            } else if(mRegSetting == null) {
                Logger.log(3, true, TAG, "GET SELECTION FAILED");
            }
        }
        return _selection;
    }

    private int applySelectionE710() {
        int nRet = 1;
        // With no criteria nothing is sent and 1 is returned. Otherwise the result is that of the
        // last sendData only, so an earlier failed send is not reported.
        if (selection != null && selection.getCriteria() != null && selection.getCriteria().size() > 0) {
            // Addresses restart at 0 on every call. readSelectionSettingE710 reads back addresses
            // 0 to 7 only.
            int nIdxE710 = 0;

            for (SelectionCriterias.Criteria crt : selection.getCriteria()) {

                Logger.log(3, true, TAG, "setSelection::idx = " + nIdxE710 + " ,action = " + crt.getAction()
                        + " ,type = " + crt.getMemType() + " ,startPos = " + crt.getStartPos()
                        + " ,length = " + (int) crt.getLengthBit() + " ,bit cnt = " + (int) crt.getMaskBitCount()
                        + " ,mask = " + crt.getMask());

                byte[] bMask = ByteUtils2.hexToBytes(crt.getMask());    // string data to byte[]
                // Twelve fixed bytes precede the mask: header 2, address, 0x04, action, bank,
                // start position at 6..9, mask bit length and a zero byte. A mask "ABCD" gives a
                // 14-byte packet.
                byte[] bData = new byte[bMask.length + 12];
                // Header
                bData[0] = (byte) 0x00;    // N/A              N/A
                bData[1] = (byte) 0x1D;	// Command Code     Selection
                // DATA1: 2Byte
                bData[2] = (byte) nIdxE710;    // Address
                bData[3] = 0x04;
                // DATA2
                bData[4] = (byte) crt.getAction();        // Action
                // DATA3
                bData[5] = (byte) crt.getMemType();    // Bank
                // DATA4
                byte[] bStartDataPos = ByteUtils2.intToBytes(crt.getStartPos());
                System.arraycopy(bStartDataPos, 0, bData, 6, bStartDataPos.length);
                // DATA5
                bData[10] = (byte) crt.getSelectMaskLengthBit();    // Mask Bit Length:2byte
                bData[11] = (byte) 0x00;                // ignored
                // DATA6- Mask
                System.arraycopy(bMask, 0, bData, 12, bMask.length);
                nRet = sendData(bData);
                nIdxE710++;
            }
        }
        return nRet;
    }

    private int removeSelectionE710() {
        Logger.log(3, false, TAG, "removeSelection");
        // The local list is emptied before the clear command is sent, so it is empty even if
        // sendData fails.
        if(selection != null)
            selection.getCriteria().clear();

        return sendData(new byte[] {
                (byte) 0x00,    // N/A              N/A
                (byte) 0x34,    // Command Code     Clear Selection Filter(RFID filter)
        });
    }

    protected int indyInventoryE710(boolean isRepeat,boolean isReport,boolean isBeep,boolean readCount,boolean isLatency,boolean isCircular) {
        Logger.log(3, false, TAG, "indyInventoryE710 2");
        if (!isAvailable()) {
            return -1;
        }

        // setState(0, getState2()) runs before resetIgnoreAbort and setState(2, 0). readThread
        // must be a non-null SerialReadThread, since it is cast without a check.
        setState(0, getState2());
        ((SerialReadThread)readThread).resetIgnoreAbort();
        setState(2, 0);
        accessState.clear();
        accessState.setCommand(18);
        // The flags are stored before the send. This overload leaves timedMode false.
        sessionFlag = isRepeat;
        reportFlag = isReport;
        beepFlag = isBeep;
        readCountFlag = readCount;
        latencyFlag = isLatency;
        circularFlag = isCircular;
        timedMode = false;
        receiveBuffer.reset();
        sendData(new byte[] {
                (byte) 0x00,    // N/A              N/A						N/A
                (byte) 0x01,    // Command Code     Start Inventory
                (isRepeat? (byte) 0x01:(byte) 0x00)    // Session                 0: Single Inv, 1: Continuous Inv
        });
        // This returns 0 whatever sendData returns; only a failed isAvailable() gives -1.
        return 0;
    }
    protected int indyInventoryEncodingE710(boolean isRepeat, boolean isReport, boolean isBeep, boolean readCount, boolean isLatency, boolean isCircular) {
        Logger.log(3, true, TAG, "indyInventoryEncodingE710");
        if (!isAvailable()) {
            return -1;
        }
        setState(0, getState2());
        ((SerialReadThread)readThread).resetIgnoreAbort();
        setState(2, 0);
        accessState.clear();
        accessState.setCommand(18);

        sessionFlag = isRepeat;
        reportFlag = isReport;
        beepFlag = isBeep;
        readCountFlag = readCount;
        latencyFlag = isLatency;
        circularFlag = isCircular;
        timedMode = false;

        receiveBuffer.reset();
        // 0x54 is sent with no session byte, so isRepeat only reaches sessionFlag.
        sendData(new byte[]{
                (byte) 0x00,    // N/A              N/A						N/A
                (byte) 0x54    // Additional APIs for Encode/Decode
        });
        return 0;

    }

    protected int stopEncodingE710() {
        Logger.log(3, false, TAG, "indyStopEncodingE710::GetState() = " + getState2());
        if(!isAvailable())	return -1;
        // Only states 0, 1 and 2 from getState2 are accepted. Any other returns -11 without
        // sending.
        if (getState2() != 2 && getState2() != 0 && getState2() != 1) {
            return -11;
        }

        // accessState is created here if absent. The start and access paths call
        // accessState.clear() directly and rely on it existing.
        if (accessState == null) {
            accessState = new CommandBuilder();
        }
        accessState.clear();
        accessState.setCommand(1);
        setState(0, getState2());
        if (readThread != null) ((SerialReadThread)readThread).clearCollections();
        sendData(new byte[] {
                (byte) 0x00,    // N/A              N/A
                (byte) 0x56,    // Command Code     Stop Inventory
        });
        return 0;
    }

    protected int indyInventoryE710(boolean isRepeat,boolean isReport,int timeout) {
        Logger.log(3, false, TAG, "indyInventoryE710 3");
        if (!isAvailable()) {
            return -1;
        }

        setState(0, getState2());
        ((SerialReadThread)readThread).resetIgnoreAbort();
        setState(2, 0);
        accessState.clear();
        accessState.setCommand(18);

        sessionFlag = isRepeat;
        reportFlag = isReport;
        // The timed variant forces the four optional flags off and sets timedMode with timeoutMs
        // taken from timeout.
        beepFlag = false;
        readCountFlag = false;
        latencyFlag = false;
        circularFlag = false;
        timedMode = true;
        timeoutMs = timeout;
        int session = 0x00;
        if (isRepeat) {
            session = 0x01;
        }
        receiveBuffer.reset();
        sendData(new byte[] {
                (byte) 0x00,    // N/A              N/A						N/A
                (byte) 0x01,    // Command Code     Start Inventory
                (byte) session  // Session          0: Single Inv, 1: Continuous Inv
        });
        return 0;
    }

    protected int indyStop() {
        Logger.log(3, false, TAG, "indyStopE710::GetState() = " + getState2());
        if(!isAvailable())	return -1;
        if (getState2() != 2 && getState2() != 0 && getState2() != 1) {
            return -11;
        }

        if (accessState == null) {
            accessState = new CommandBuilder();
        }
        accessState.clear();
        accessState.setCommand(1);
        setState(0, getState2());
        if (readThread != null) ((SerialReadThread)readThread).clearCollections();
        sendData(new byte[] {
                (byte) 0x00,    // N/A              N/A
                (byte) 0x02,    // Command Code     Stop Inventory
        });
        return 0;
    }
    protected boolean indyEnableFastIDE710(boolean isEnable) {

        Logger.log(3, false, TAG, "enableFastIDE710");
        int enableOrDisable = 0;
        if(isEnable) {
            enableOrDisable =1;
        }
        // The layout is the same as enableSelectionE710: the 1 or 0 value goes at 2..5.
        byte[] bData = new byte[6];
        // Header
        bData[0]=(byte)(0x00);    // N/A	        N/A
        bData[1]=(byte)0x2F;	// Command Code	        Enable FastID
        // DATA1 ~ 2
        byte[] bOnOff = ByteUtils2.intToBytes(enableOrDisable);
        System.arraycopy(bOnOff, 0, bData, 0+2, bOnOff.length);

        return (sendData(bData) > 0);
    }

    protected boolean enableCustomE710(int PEpcCount, int CrcPcEpcCount, int TID, String TIDPatten) {

        Logger.log(3, false, TAG, "enableCustomE710");
        boolean bRet = false;

        int tidPattern = ByteUtils2.hexToInt(TIDPatten);

        // The layout is header 2 and three count bytes masked to eight bits, followed by the TID
        // pattern parsed from hex at 5..8.
        byte[] bData = new byte[9];
        // Header
        byte[] bTmp = ByteUtils2.intToBytes(tidPattern);
        bData[0]=(byte)0x00;    // N/A              N/A
        bData[1]=(byte)0x4D;	// Command Code     Enable Custom
        bData[2]=(byte)(PEpcCount&0xFF);
        bData[3]=(byte)(CrcPcEpcCount&0xFF);
        bData[4]=(byte)(TID&0xFF);
        // DATA
        System.arraycopy(bTmp, 0, bData, 5, bTmp.length);

        int ret = sendData(bData);
        Logger.log(3, true, TAG, "enableCustomE710::ret = "+ret);
        bRet = (ret > 0);

        return bRet;
    }

    protected int indyInventoryCustomReadE710(int BankCode, int bankOffset, int offCount, String password) {

        Logger.log(3, false, TAG, "indyInventoryCustomReadE710");

        if(!isAvailable())	return -1;
        // Bank, offset, count and password go into channelTarget, channelIdx, channel and
        // channelDouble. The session byte sent is always 0x01.
        channelTarget = BankCode;
        channelIdx = bankOffset;
        channel = offCount;
        channelDouble = password;
        beepFlag = false;
        readCountFlag = false;
        latencyFlag = false;
        circularFlag = false;
        timedMode = false;
        setState(0, 13238271);
        setState(1, 0);
        receiveBuffer.reset();
        accessState.clear();
        accessState.setCommand(47);
        ((SerialReadThread)readThread).clearCollections();
        receiveBuffer.reset();
        sendData(new byte[] {
                (byte) 0x00,    // N/A              N/A
                (byte) 0x01,    // Command Code     Start Inventory
                (byte) 0x01     // Session          Continuous Inv
        });
        return 0;
    }

    protected int indyReadTagE710(int Bank, int READ_offset, int READ_length, String READ_butPass) {

        Logger.log(3, false, TAG, "indyReadE710");
        if(!isAvailable())	return -1;
        setState(0, getState2());
        setState(4, 0);
        receiveBuffer.reset();
        accessState.clear();
        accessState.setCommand(13);
        int pwdVal = ByteUtils2.hexToInt(READ_butPass);
        // The layout is header 2, bank at 2, offset at 3..6, word length at 7 and password at
        // 8..11. The fixed positions assume intToBytes gives four bytes.
        byte[] bData = new byte[12];
        byte[] bROffset = ByteUtils2.intToBytes(READ_offset);

        byte[] bPassword =  ByteUtils2.intToBytes(pwdVal);

        bData[0]=(byte)0x00;	// N/A				N/A
        bData[1]=(byte)0x25;	// Command Code		Read to a single tag
        // BANK-1
        bData[2]=(byte)(Bank&0xFF);
        // OFFSET-4
        System.arraycopy(bROffset, 0, bData, 3, bROffset.length);
        // WORD LENGTH-1
        bData[7]=(byte)(READ_length&0xFF);
        // PASSWORD-4
        System.arraycopy(bPassword, 0, bData, 8, bPassword.length);
        sendData(bData);	// output data
        startAccessCmdResponseThreadE710(0);

        return 0;
    }


    protected int indyWriteE710(String pwdNew, String pwd, int isPremanent, int wByteOffset,
                                int wWordLength, String mask, int writeType) {

        Logger.log(3, true, TAG, "indyWriteE710 3");

        if(!isAvailable())	return -1;

        if(pwdNew == null || pwd == null){
            Logger.log(3, true, TAG, "Access Pwd is null!");
            return -1;
        }

        // writeType 82 needs a new password other than "00000000" and a mask (-4 if null). 83
        // needs an old password other than "00000000".
        if(writeType == 82){
            if(pwdNew.equals("00000000")){
                Logger.log(3, true, TAG, "ACCESS_SWITCH_PRIVATE_MODE::It should be New-Password is Non zero!");
                return -1;
            }

            if(mask == null){
                Logger.log(3, true, TAG, "ACCESS_SWITCH_PRIVATE_MODE::mask is null");
                return -4;
            }
        }
        else{
            if(writeType == 83 && pwd.equals("00000000")){
                Logger.log(3, true, TAG, "ACCESS_SWITCH_NORMAL_MODE::It should be Old-Password is Non zero!");
                return -1;
            }
        }

        if(mask != null){
            // The limits come from the mask's character count. A 10-character mask allows
            // wByteOffset up to 54 and wWordLength up to 40. These checks are skipped when mask is
            // null, which every writeType except 82 allows.
            if(wByteOffset > 64 - mask.length()){
                return -5;
            }
            if(wWordLength > mask.length() * 4){
                return -6;
            }
        }

        // Negative values pass the mask checks above, so they are rejected here with -5.
        if(wByteOffset < 0 || wWordLength < 0)	return -5;


        // The offset is multiplied by 4, and 16 is added when permanent. For example, wByteOffset
        // 3 gives 12, or 28 with isPremanent 1. Only the low eight bits are sent.
        int offsetAddInt = wByteOffset*4;

        if( isPremanent == 1 ) offsetAddInt += 16;	// 0x0010
        receiveBuffer.reset();
        accessState.clear();
        accessState.setCommand(writeType);

        setState(0, getState2());
        setState(8, 0);

        byte[] PwdByte = ByteUtils2.intToBytes(ByteUtils2.hexToInt(pwd));
        byte[] PwdByteNew = ByteUtils2.intToBytes(ByteUtils2.hexToInt(pwdNew));
        byte[] sendByte = null;
        byte[] maskByte = null;

        if(writeType == 82){
            Logger.log(3, true, TAG, "indyWriteE710 3::ACCESS_SWITCH_PRIVATE_MODE");

            maskByte = ByteUtils2.hexToBytes(mask);
            // With four-byte passwords the size is 2+4+4+3 plus the mask, so mask "AABB" gives 15
            // bytes.
            sendByte = new byte[2 +                     // N/A						N/A
                    PwdByteNew.length +  //****NEW Pwd  For Private Mode****
                    PwdByte.length +     //****To enter Private Mode****
                    1 + 							// NEW BankNumber
                    1 + 							// NEW Bit Offset
                    1 + 							// NEW Wordlength
                    maskByte.length];
        }
        else {
            if(writeType == 83){
                Logger.log(3, true, TAG, "indyWriteE710 3::ACCESS_SWITCH_NORMAL_MODE");

                // The layout is header 2, the new password, then the old password: 10 bytes with
                // four-byte passwords.
                sendByte = new byte[2 +                     // N/A						N/A
                        PwdByteNew.length +  //****NEW PWD****
                        PwdByte.length];  //****To enter Private Mode****
            }
            else{
                Logger.log(3, true, TAG, "indyWriteE710 3::ERROR");
            }
        }

        int nIdxE710 = 0;

        if(writeType == 82) {
            sendByte[0] = (byte) 0x00;    // N/A						N/A
            sendByte[1] = (byte) 0x50;    // CommandCode				Switch to Private Mode
            //****NEW PASSWORD****
            System.arraycopy(PwdByteNew, 0, sendByte, 2 + nIdxE710, PwdByteNew.length);
            nIdxE710 += PwdByteNew.length;

            //****PASSWORD To enter Private Mode****
            System.arraycopy(PwdByte, 0, sendByte, 2 + nIdxE710, PwdByte.length);
            nIdxE710 += PwdByte.length;

            //****New Bank Number || New Bit Offset || New Word length****
            sendByte[2 + nIdxE710] = (byte) (isPremanent & 0xFF);


            sendByte[2 + nIdxE710 + 1] = (byte) (offsetAddInt & 0xFF);
            sendByte[2 + nIdxE710 + 2] = (byte) (wWordLength & 0xFF);

            System.arraycopy(maskByte, 0, sendByte, 2 + nIdxE710 + 3, maskByte.length);

        }
        else if(writeType == 83){
            sendByte[0] = (byte) 0x00;                // N/A						N/A
            sendByte[1] = (byte) 0x51;                // CommandCode				Switch to Normal Mode

            //****NEW PASSWORD****
            System.arraycopy(PwdByteNew, 0, sendByte, 2 + nIdxE710, PwdByteNew.length);
            nIdxE710+=PwdByteNew.length;

            //****PASSWORD To enter Private Mode****
            System.arraycopy(PwdByte, 0, sendByte, 2 + nIdxE710, PwdByte.length);
        }

        sendData(sendByte);
        startAccessCmdResponseThreadE710(0);

        return 0;
    }

    protected int indyWriteE710(int firstBank, String firstBankData, int secondBank, String secondBankData, int thirdBank, String thirdBankData, String pwd, int isPermanent, int wByteOffset, int wWordLength, String mask, int writeType) {
        Logger.log(3, false, TAG, "indyWriteE710 2");

        if(!isAvailable())	return -1;

        if(mask == null){
            Logger.log(3, true, TAG, "indyWriteE710 2::mask is null");
            return -4;
        }

        // A 10-character mask caps wByteOffset at 54 and wWordLength at 40. mask.length() counts
        // the text as given, spaces included.
        if(wByteOffset > 64 - mask.length()){
            return -5;
        }

        if(wWordLength > mask.length() * 4){
            return -6;
        }

        if(wByteOffset < 0 || wWordLength < 0)	return -5;


        // This uses the same rule as the other overload: wByteOffset 3 becomes 12, or 28 when
        // isPermanent is 1, and only the low byte reaches the packet.
        int offsetAddInt = wByteOffset*4;

        if( isPermanent == 1 ) offsetAddInt += 16;	// 0x0010
        receiveBuffer.reset();
        accessState.clear();
        accessState.setCommand(writeType);

        setState(0, getState2());
        setState(8, 0);

        String bankData;
        int totalLength;

        // First bank: data, length and bank value
        byte[] firstBankDataByte;
        byte firstBankLen;
        byte firstBankValue;
        // replaceAll strips spaces before the length test. Null, empty or all-space data leaves
        // that bank's length and bank bytes at zero and copies no data. The same applies to the
        // second and third banks.
        if (firstBankData != null && (bankData = firstBankData.replaceAll(" ", "")).length() > 0) {
            firstBankDataByte = ByteUtils2.hexToBytes(bankData);
            totalLength = firstBankDataByte.length;
            firstBankLen = (byte) (firstBankDataByte.length & 0xFF);
            firstBankValue = (byte) (firstBank & 0xFF);
        } else {
            totalLength = 0;
            firstBankLen = 0;
            firstBankValue = 0;
            firstBankDataByte = null;
        }

        // Second bank: data, length and bank value
        byte[] secondBankDataByte;
        byte secondBankLen;
        byte secondBankValue;
        if (secondBankData != null && (bankData = secondBankData.replaceAll(" ", "")).length() > 0) {
            secondBankDataByte = ByteUtils2.hexToBytes(bankData);
            totalLength += secondBankDataByte.length;
            secondBankLen = (byte) (secondBankDataByte.length & 0xFF);
            secondBankValue = (byte) (secondBank & 0xFF);
        } else {
            secondBankValue = 0;
            secondBankLen = 0;
            secondBankDataByte = null;
        }

        // Third bank: data, length and bank value
        byte[] thirdBankDataByte;
        byte thirdBankLen;
        byte thirdBankValue;
        if (thirdBankData != null && (bankData = thirdBankData.replaceAll(" ", "")).length() > 0) {
            thirdBankDataByte = ByteUtils2.hexToBytes(bankData);
            totalLength += thirdBankDataByte.length;
            thirdBankLen = (byte) (thirdBankDataByte.length & 0xFF);
            thirdBankValue = (byte) (thirdBank & 0xFF);
        } else {
            thirdBankLen = 0;
            thirdBankValue = 0;
            thirdBankDataByte = null;
        }

        byte[] maskByte;
        if (mask != null && (bankData = mask.replaceAll(" ", "")).length() > 0) {
            maskByte = ByteUtils2.hexToBytes(bankData);
            totalLength += maskByte.length;
        } else {
            maskByte = null;
        }
        // The 8 counts the two header bytes and the three length/bank pairs; the +4+1+1+1 below
        // adds password, permanence byte, offset byte and word length. Example: first bank "1234"
        // (2 bytes), other banks empty, mask "FF" (1 byte) gives totalLength 11, an 18-byte
        // packet, and the mask at index 17.
        totalLength += 8;

        /*
         Header(2) | Len1 | Bank1 | Len2 | Bank2 | Len3 | Bank3 | Data1 | Data2 | Data3
         | Access Pwd(4) | Bank | Bit Offset | Word Length | Mask
         */

        byte[] sendByte = new byte[totalLength + 4 + 1 + 1 + 1];

        sendByte[0] = (byte) 0x00;    // N/A
        sendByte[1] = (byte) 0x4F;    // Command Code
        sendByte[2] = firstBankLen;
        sendByte[3] = firstBankValue;
        sendByte[4] = secondBankLen;
        sendByte[5] = secondBankValue;
        sendByte[6] = thirdBankLen;
        sendByte[7] = thirdBankValue;

        int nIdxE710;
        if (firstBankDataByte != null && firstBankDataByte.length > 0) {
            System.arraycopy(firstBankDataByte, 0, sendByte, 8, firstBankDataByte.length);
            nIdxE710 = 8 + firstBankDataByte.length;
        } else {
            nIdxE710 = 8;
        }

        if (secondBankDataByte != null && secondBankDataByte.length > 0) {
            System.arraycopy(secondBankDataByte, 0, sendByte, nIdxE710, secondBankDataByte.length);
            nIdxE710 += secondBankDataByte.length;
        }

        if (thirdBankDataByte != null && thirdBankDataByte.length > 0) {
            System.arraycopy(thirdBankDataByte, 0, sendByte, nIdxE710, thirdBankDataByte.length);
            nIdxE710 += thirdBankDataByte.length;
        }

        // Access Password
        byte[] pwdByte = ByteUtils2.intToBytes(ByteUtils2.hexToInt(pwd));
        System.arraycopy(pwdByte, 0, sendByte, nIdxE710, pwdByte.length);
        // This advances by four whatever pwdByte.length is, so the layout assumes intToBytes
        // yields four bytes.
        nIdxE710 += 4;

        sendByte[nIdxE710] = (byte) (isPermanent & 0xFF);
        nIdxE710 += 1;

        sendByte[nIdxE710] = (byte) (offsetAddInt & 0xFF);
        nIdxE710 += 1;

        sendByte[nIdxE710] = (byte) (wWordLength & 0xFF);
        nIdxE710 += 1;

        //****Mask****
        if (maskByte != null && maskByte.length > 0) {
            System.arraycopy(maskByte, 0, sendByte, nIdxE710, maskByte.length);
        }

        sendData(sendByte);
        startAccessCmdResponseThreadE710(0);
        return 0;
    }

    protected int indyWriteWordE710(int selectedBank, int wByteOffset, String data, String pwd, int writeType) {

        Logger.log(3, false, TAG, "indyWriteE710 1");

        if(!isAvailable())	return -1;
        receiveBuffer.reset();
        accessState.clear();
        accessState.setCommand(writeType);
        // data is hex text and must be a multiple of four characters; for example, "12345678"
        // passes and becomes 4 bytes. A rejected length returns -1 after accessState already holds
        // writeType, but before any setState or send.
        int length = data.length();
        if (length % 4 != 0) {
            return -1;
        }
        int wWordLength = length / 4;


        int pwdVal = ByteUtils2.hexToInt(pwd);
        setState(0, getState2());
        setState(8, 0);
        byte[] bOffset = ByteUtils2.intToBytes(wByteOffset);
        byte[] bData = ByteUtils2.hexToBytes(data);	// written value
        byte[] bPassword = ByteUtils2.intToBytes(pwdVal);

        // There are 11 fixed bytes: header 2, bank 1, offset 4 at 3..6, and password 4 after the
        // data. With 4 data bytes the packet is 15 bytes and the password sits at 11..14.
        byte[] bByte = new byte[bData.length + 11];

        bByte[0]=(byte) 0x00;	// N/A				N/A
        bByte[1]=(byte) 0x26;	// Command Code		Write to a single tag
        bByte[2]=(byte) (selectedBank & 0xFF);
        System.arraycopy(bOffset, 0, bByte, 3, bOffset.length);	// OFFSET
        System.arraycopy(bData, 0, bByte, 7, bData.length);		// DATA
        // Exactly four password bytes are copied, so bPassword must hold at least four.
        System.arraycopy(bPassword, 0, bByte, bData.length + 7, 4);	// PASSWORD Len:4

        sendData(bByte);
        startAccessCmdResponseThreadE710(0);
        return 0;
    }

    protected int indyEncodeInformationE710(int productCode, int lengthOfProductCode, int nLengthOfFirstDataField, String szFirstDataField, String szLastDataField, int secondary_product_code_length, int lengthOfSecondaryProduct, int system_message_length, String msgBankData, int writeType) {
        Logger.log(3, false, TAG, "indyEncodeInformationE710");

        if(!isAvailable())	return -1;
        receiveBuffer.reset();
        accessState.clear();
        accessState.setCommand(writeType);
        // Each missing field returns -3. These checks run after accessState has been set to
        // writeType.
        if (szFirstDataField == null || szFirstDataField.length() <= 0) {
            return -3;
        }

        byte[] bFirstDataField = ByteUtils2.hexToBytes(szFirstDataField.replaceAll(" ", ""));
        if (msgBankData == null || msgBankData.length() <= 0) {
            return -3;
        }

        byte[] bMsgBankData = ByteUtils2.hexToBytes(msgBankData.replaceAll(" ", ""));
        // Besides the two hex fields there are 19 fixed bytes. The header, the two length bytes
        // and the three secondary length bytes use 7, which leaves 12 for the product-code bytes
        // plus the last data field.
        byte[] bByte = new byte[bFirstDataField.length + 12
                + 4 + 1 + 1 + 1
                + bMsgBankData.length
        ];

        // Header
        int nIdxE710 = 0;
        bByte[nIdxE710++] = (byte) 0x00;    // N/A					N/A
        bByte[nIdxE710++] = (byte) 0x55;    // Command Code			Encode EPC Information

        //Product code
        byte[] bTmpBytes = ByteUtils2.productCodeToBytes(productCode);
        if (bTmpBytes == null || bTmpBytes.length <= 0) {
            return -3;
        }
        System.arraycopy(bTmpBytes, 0, bByte, nIdxE710, bTmpBytes.length);
        nIdxE710 += bTmpBytes.length;

        bByte[nIdxE710++] = (byte) (lengthOfProductCode & 0xFF);    // Length of Product code
        bByte[nIdxE710++] = (byte) (nLengthOfFirstDataField & 0xFF);    // Length of First data field

        // First data field
        if (bFirstDataField == null || bFirstDataField.length <= 0) {
            return -3;
        }
        System.arraycopy(bFirstDataField, 0, bByte, nIdxE710, bFirstDataField.length);
        nIdxE710 += bFirstDataField.length;

        // Last Data Field
        if (szLastDataField == null || szLastDataField.length() <= 0) {
            return -3;
        }

        byte[] bTmpByte = ByteUtils2.intToBytes(ByteUtils2.hexToInt(
                szLastDataField.replaceAll(" ", "")));
        System.arraycopy(bTmpByte, 0, bByte, nIdxE710, bTmpByte.length);
        nIdxE710 += bTmpByte.length;

        // Secondary Information
        bByte[nIdxE710++] = (byte) (secondary_product_code_length & 0xFF);    // Length of Secondary Product Code
        bByte[nIdxE710++] = (byte) (lengthOfSecondaryProduct & 0xFF);    // Length of Secondary Product Code Length
        bByte[nIdxE710++] = (byte) (system_message_length & 0xFF);    // Length of System Related Message
        // Message Bank Data
        if (bMsgBankData == null || bMsgBankData.length <= 0) {
            return -3;
        }
        System.arraycopy(bMsgBankData, 0, bByte, nIdxE710, bMsgBankData.length);

        // Unlike the read, write, lock and kill paths, no access response thread is started after
        // this send.
        sendData(bByte);
        return 0;

    }

    protected int indyLockE710(byte options, byte Mask, String pwd) {

        Logger.log(3, false, TAG, "indyLockE710");

        if(!isAvailable())	return -1;
        setState(0, getState2());
        setState(16, 0);

        receiveBuffer.reset();
        accessState.clear();
        accessState.setCommand(12);
        byte[] passwordByte = ByteUtils2.intToBytes(ByteUtils2.hexToInt(pwd));
        // There are four fixed bytes: header 2, options and lock mask. The password follows at 4,
        // so a four-byte password gives 8 bytes.
        byte[] bData = new byte[passwordByte.length + 4];
        // Header
        bData[0] = (byte) 0x00;    //  N/A					N/A
        bData[1] = (byte) 0x27;    //  Command Code		Lock a single tag
        bData[2] = options;
        bData[3] = Mask;   // Lock Mask
        // Length:4
        System.arraycopy(passwordByte, 0, bData, 4, passwordByte.length);
        sendData(bData);
        startAccessCmdResponseThreadE710(0);

        return 0;
    }

    protected int indyKillE710(String szTarget, String szDouble) {

        Logger.log(3, false, TAG, "indyKillE710");

        if(!isAvailable())	return -1;
        setState(0, getState2());
        setState(32, 0);

        receiveBuffer.reset();
        accessState.clear();
        accessState.setCommand(10);
        int targetVal = ByteUtils2.stringToInt(szTarget);
        int dobuleVal = ByteUtils2.hexToInt(szDouble);

        byte[] bTarget = ByteUtils2.intToBytes(targetVal);
        byte[] bDouble = ByteUtils2.intToBytes(dobuleVal);	// Access Pwd

        // szTarget is parsed by stringToInt and szDouble by hexToInt. The fixed copy at 6 assumes
        // bTarget is four bytes, which gives a 10-byte packet with a four-byte password.
        byte[] bByte = new byte[bTarget.length + 2 + bDouble.length];
        // Header
        bByte[0] = (byte) 0x00;    // N/A					N/A
        bByte[1] = (byte) 0x28;    // Command Code			Kill a single tag
        System.arraycopy(bTarget, 0, bByte, 2, bTarget.length);
        System.arraycopy(bDouble, 0, bByte, 6, bDouble.length);	// Access PWD
        sendData(bByte);
        startAccessCmdResponseThreadE710(0);
        return 0;
    }

    protected int indyBlockWriteE710(int targetAddr, int byteoffset, String dataValue, String pwd) {
        Logger.log(3, false, TAG, "indyBlockWriteE710::szData = " + dataValue + " ,szData.length = " + dataValue.length());
        if(!isAvailable())	return -1;
        setState(0, getState2());
        receiveBuffer.reset();
        accessState.clear();
        accessState.setCommand(2);
        int inputLength = dataValue.length();
        // This rejection comes after setState(0, getState2()) but before setState(64, 0).
        if (inputLength % 4 != 0) {
            return -1;
        }
        int writeLength = inputLength / 4;

        setState(64, 0);

        int pwdVal = ByteUtils2.hexToInt(pwd);
        byte[] bData = ByteUtils2.hexToBytes(dataValue);	// written value
        byte[] bPassword = ByteUtils2.intToBytes(pwdVal);
        byte[] bOffset = ByteUtils2.intToBytes(byteoffset);

        // The layout matches the single write: header 2, target byte, offset at 3..6, data from 7,
        // and the password after the data.
        byte[] bByte = new byte[bData.length + 7 + 4];

        bByte[0]=(byte)0x00;	// N/A				N/A
        bByte[1]=(byte)0x38;	// Command Code		block-write a single tag
        bByte[2]=(byte) targetAddr;
        System.arraycopy(bOffset, 0, bByte, 3, bOffset.length);
        System.arraycopy(bData, 0, bByte, 7, bData.length);
        System.arraycopy(bPassword, 0, bByte, bData.length + 7, bPassword.length);

        sendData(bByte);
        startAccessCmdResponseThreadE710(0);

        return 0;
    }

}
