package co.kr.veldazo.sled;

/**
 * Protocol that reads response packets and branches on the state captured at the start of
 * parsePacket. Fixed register-access states turn fields into a response string; all other states
 * go through processCmdPackets and handler messages.
 */
class USBSerProtocol extends BaseProtocol {
    private static final String TAG = USBSerProtocol.class.getSimpleName();
    public static boolean logEnabled = false;

    /**
     * Static, so one lock guards state for every instance of this class, not just this one.
     */
    protected static final Object lock = new Object();

    int count;
    String customPattern;
    int mode = 0;
    protected final SerialHandler handler = new SerialHandler(this);
    byte[] buffer;
    protected int state;

    @Override
    protected int getState() {
        synchronized (lock) {
            return state;
        }
    }
    @Override
    protected void setState(int state) {
        // The value is logged after the lock is released, so another thread may already have
        // changed it.
        Logger.log(3, false, TAG, "SetBCState");
        synchronized (lock) {
            this.state = state;
        }
        Logger.log(3, false, TAG, "SetState = " + this.state);
    }

    protected boolean isRunning() {
        return running;
    }

    private void setRunning(boolean set) {
        running = set;
    }


    protected int parsePacket(byte[] recvPacket) {
        int packetType = 0;

        // This local shadows the state field. The branches below test this snapshot, while the
        // completion paths call getState2() again when resetting.
        int state = getState2();
        // Default answer. Any branch that sets no response, or a packet too short for its branch,
        // leaves "-1".
        setResponse("-1");
        Logger.log(3, false, TAG, "analyze state = " + state);

        if(state == 512) {
            if(recvPacket.length >= 8) {
                mAccessState.setResult(ByteUtils2.bytesToShort(recvPacket, 3), ByteUtils2.bytesToInt(recvPacket, 7), 0);
                if(mAccessState.getRegister() == 1798){
                    int x = ByteUtils2.bytesToInt(recvPacket, 7);
                    // An int of -1 means no value. The stored setting is kept, and the response
                    // reports the stored value.
                    if(x != -1){
                        radioSettings.setInitialQ(x);
                    }
                    // Integer division: a stored 45 is reported as "4".
                    setResponse(Integer.toString(radioSettings.getInitialQ() / 10));
                } else if (mAccessState.getRegister() == 2312) {
                    // Byte 5 is the high byte and byte 4 the low byte. The short cast sign-extends
                    // them. Bytes 0xF6, 0xFF give 0xFFF6, which is -10 and is reported as "-1.0".
                    int v = recvPacket[5] & 0xFF;
                    v = v << 8;
                    v = v | (recvPacket[4] & 0xFF);

                    double x = (short) v / 10.0;

                    Logger.log(3, true, TAG, "#GET HST_INV_RSSI_FILTERING_THRESHOLD v = " + x);
                    setResponse(Double.toString(x));
                } else if (mAccessState.getRegister() == 3097) {
                    int x = ByteUtils2.bytesToInt(recvPacket, 7);
                    if(x != -1){
                        String y = Integer.toHexString(x);
                        int r = ByteUtils2.hexStringToInt(y, 0);
                        Logger.log(3, false, TAG, "DYN RF MODE = (int)" + x + " ,x = 0x" + y + " ,r = "+ r);
                        radioSettings.setDynRfMode(r);
                    }
                    Logger.log(3, false, TAG, "DYN RF MODE = " + radioSettings.getDynRfMode());
                    setResponse(Integer.toString(radioSettings.getDynRfMode()));
                } else if (mAccessState.getRegister() == 3098) {
                    int x = ByteUtils2.bytesToInt(recvPacket, 7);
                    if(x != -1){
                        String y = Integer.toHexString(x);
                        int r = ByteUtils2.hexStringToInt(y, 0);
                        Logger.log(3, false, TAG, "DYN START Q = (int)" + x + " ,x = 0x" + y + " ,r = "+ r);
                        radioSettings.setDynStartQ(r);
                    }
                    Logger.log(3, false, TAG, "DYN START Q = " + radioSettings.getDynStartQ());
                    setResponse(Integer.toString(radioSettings.getDynStartQ()));
                } else if (mAccessState.getRegister() == 3099) {
                    int x = ByteUtils2.bytesToInt(recvPacket, 7);
                    if(x != -1){
                        String y = Integer.toHexString(x);
                        int r = ByteUtils2.hexStringToInt(y, 0);
                        Logger.log(3, false, TAG, "DYN MODE SQEUENCE = (int)" + x + " ,x = 0x" + y + " ,r = "+ r);
                        radioSettings.setDynModeSequence(r);
                    }
                    Logger.log(3, false, TAG, "DYN MODE SQEUENCE = " + radioSettings.getDynModeSequence());
                    setResponse(Integer.toString(radioSettings.getDynModeSequence()));
                } else if (mAccessState.getRegister() == 3100) {
                    int x = ByteUtils2.bytesToInt(recvPacket, 7);
                    if(x != -1){
                        String y = Integer.toHexString(x);
                        int r = ByteUtils2.hexStringToInt(y, 0);
                        Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = (int)" + x + " ,x = 0x" + y + " ,r = "+ r);
                        radioSettings.setDynMinMaxQ(r);
                    }
                    Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = " + radioSettings.getDynMinMaxQ());
                    setResponse(Integer.toString(radioSettings.getDynMinMaxQ()));
                } else if (mAccessState.getRegister() == 513) {
                    int x = ByteUtils2.bytesToInt(recvPacket, 7);
                    if(x != -1){
                        radioSettings.setCarrier(x);
                    }
                    Logger.log(3, false, TAG, "carier v = " + x);
                    setResponse(Integer.toString(radioSettings.getCarrier()));
                } else if(mAccessState.getRegister() == 3075) {
                    int x = ByteUtils2.bytesToInt(recvPacket, 7);
                    if(x != -1) {
                        // frequency = N * 6 / F, written without the decimal point
                        int N = x & 0xFFFF;
                        // This is an arithmetic shift, so a set top bit makes F negative.
                        int F = x >> 16;
                        String  v = Double.toString((double) (N * 6) / F).replaceAll("\\.", "");
                        radioSettings.setCarrierFrequency(v);
                    }
                    setResponse(radioSettings.getCarrierFrequency());
                } else if(mAccessState.getRegister() == 3074) {
                    int x = ByteUtils2.bytesToInt(recvPacket, 7);
                    if(x != -1){
                        radioSettings.setPowerStep(x);
                    }
                    int powerSet = radioSettings.getPowerStep();
                    setResponse(Integer.toString(powerSet));
                } else if(mAccessState.getRegister() == 2321) {
                    int v = ByteUtils2.bytesToInt(recvPacket, 7);
                    Logger.log(3, true, TAG, "# 0x0911 = " + v);
                } else if(mAccessState.getRegister() == 2322) {
                    int v = ByteUtils2.bytesToInt(recvPacket, 7);
                    Logger.log(3, true, TAG, "# 0x0912 = " + v);
                } else if(mAccessState.getRegister() == 2323) {
                    int v = ByteUtils2.bytesToInt(recvPacket, 7);
                    Logger.log(3, true, TAG, "# 0x0913 = " + v);
                } else if(mAccessState.getRegister() == 2324) {
                    int v = ByteUtils2.bytesToInt(recvPacket, 7);
                    Logger.log(3, true, TAG, "# 0x0914 = " + v);
                } else if(mAccessState.getRegister() == 2309) {
                    int x = ByteUtils2.bytesToInt(recvPacket, 7);
                    if(x != -1){
                        radioSettings.setJammerThreshold(x);
                    }
                    setResponse(Integer.toString(radioSettings.getJammerThreshold()));
                } else if(mAccessState.getRegister() == 2307) {
                    int x = ByteUtils2.bytesToInt(recvPacket, 7);
                    if(x != -1){
                        // Three 4-bit fields. x = 0x321 gives low 1, mid 2 and high 3.
                        radioSettings.setDivLow(x & 0x0F);
                        radioSettings.setDivMid((x >> 4) & 0x0F);
                        radioSettings.setDivHigh((x >> 8) & 0x0F);
                    }
                    // The command type picks which field is answered. Any other type leaves "-1".
                    if(mAccessState.getCmdType() == 33){
                        setResponse(Integer.toString(radioSettings.getDivLow()));
                    } else if(mAccessState.getCmdType() == 26){
                        setResponse(Integer.toString(radioSettings.getDivHigh()));
                    } else if(mAccessState.getCmdType() == 28){
                        setResponse(Integer.toString(radioSettings.getDivMid()));
                    }
                } else if(mAccessState.getRegister() == 1797) {
                    int x = ByteUtils2.bytesToInt(recvPacket, 7);
                    if(x != -1){
                        radioSettings.setBitSettings(x);
                    }
                    setResponse(Integer.toString(radioSettings.getBitSettings()));
                } else if(mAccessState.getRegister() == 0) {
                    // The digits are concatenated from byte 7 down to byte 4. Bytes 6 and 5 get a
                    // leading "0" when their decimal text is one character, so 3 becomes "03". A
                    // negative byte's text such as "-5" has two characters and takes the other
                    // path.
                    String v = Integer.toString(ByteUtils2.stringToInt(Byte.toString(recvPacket[7]), 10));
                    String key = Byte.toString(recvPacket[6]);
                    if(key.length() < 2) {
                        v = v + "0"+key;
                    } else {
                        v = v + Integer.toString(ByteUtils2.parseByteString(key), 10);
                    }
                    key = Byte.toString(recvPacket[5]);
                    if(key.length() < 2) {
                        v = v + "0"+key;
                    } else {
                        v = v + Integer.toString(ByteUtils2.parseByteString(key), 10);
                    }
                    v = v + Integer.toString(ByteUtils2.stringToInt(Byte.toString(recvPacket[4]), 10));
                    setResponse(v);
                } else if(mAccessState.getRegister() == 2919) {
                    String key = Integer.toString(ByteUtils2.bytesToInt(recvPacket, 7));
                    setResponse(key);
                } else if(mAccessState.getRegister() == 2920) {
                    String key = Integer.toString(ByteUtils2.bytesToInt(recvPacket, 7));
                    setResponse(key);
                } else if(mAccessState.getRegister() == 2927) {
                    String key = Integer.toString(ByteUtils2.bytesToInt(recvPacket, 7));
                    setResponse(key);
                } else if(mAccessState.getRegister() == 64959) {
                    // Only 64959 answers "0". Every other value, including 64958, ends with "-1".
                    mAccessState.setValue(ByteUtils2.bytesToShort(recvPacket, 7));
                    if(mAccessState.getValue() == 64959) {
                        setResponse(Integer.toString(0));
                    } else if(mAccessState.getValue() == 64958) {
                        setResponse(Integer.toString(-1));
                    }
                } else if(mAccessState.getRegister() == 2049) {
                    // Masking with ~0 keeps all 32 bits, so the value is unchanged and a negative
                    // int stays negative.
                    String v = Integer.toString(ByteUtils2.bytesToInt(recvPacket, 7) & ~0);
                    setResponse(v);
                } else if(mAccessState.getRegister() == 2050) {
                    String v = Integer.toString(ByteUtils2.bytesToInt(recvPacket, 7) & ~0);
                    setResponse(v);
                } else if(mAccessState.getRegister() == 2051) {
                    String v = Integer.toString(ByteUtils2.bytesToInt(recvPacket, 7) & ~0);
                    setResponse(v);
                } else if(mAccessState.getRegister() == 2052) {
                    String v = Integer.toString(ByteUtils2.bytesToInt(recvPacket, 7) & ~0);
                    setResponse(v);
                } else if(mAccessState.getRegister() == 2053
                        || mAccessState.getRegister() == 2054
                        || mAccessState.getRegister() == 2055
                        || mAccessState.getRegister() == 2056
                        || mAccessState.getRegister() == 2057
                        || mAccessState.getRegister() == 2058
                        || mAccessState.getRegister() == 2059
                        || mAccessState.getRegister() == 2060) {
                    StringBuilder versionStrBuffer = new StringBuilder();
                    // Every byte from index 4 to the end becomes two uppercase hex digits. Bytes
                    // 0x01, 0xAB give "01AB".
                    for (int index = 4; index < recvPacket.length; index++) {
                        versionStrBuffer.append(String.format("%02X", 0xFF & recvPacket[index]));
                    }
                    setResponse(versionStrBuffer.toString());
                } else {
                    // Unlisted registers set no response, so "-1" stands.
                    mAccessState.getRegister();
                }
            }
            // This runs whether or not the packet passed the length check.
            setState(0, 512);
        } else if(state == 2048) {
            if(recvPacket.length >= 48) {
                // Offsets are written as 1 + field offset.
                mAccessState.setResult(ByteUtils2.bytesToInt(recvPacket, 1 + 26), ByteUtils2.bytesToInt(recvPacket, 1 + 30), ByteUtils2.bytesToInt(recvPacket, 1 + 46));
                if(mAccessState.getRegister() == 172) {
                    radioSettings.setQtControl(mAccessState.getValue());
                    setResponse(Integer.toString(radioSettings.getQtControl()));
                } else if(mAccessState.getRegister() == 140){
                    // Only the bits above the low byte are kept. 0x0200 gives 2.
                    int v = mAccessState.getValue() >> 8;
                    radioSettings.setEncodeSelect(v);
                    setResponse(Integer.toString(radioSettings.getEncodeSelect()));
                } else if(mAccessState.getRegister() == 164){
                    int v = mAccessState.getValue();
                    radioSettings.setBdr(v);
                    setResponse(Integer.toString(radioSettings.getBdr()));
                } else if(mAccessState.getRegister() == 166){
                    int v = mAccessState.getValue();
                    radioSettings.setTari(v);
                    // Integer division: a stored 250 is reported as "25".
                    setResponse(Integer.toString(radioSettings.getTari()/10));
                } else if(mAccessState.getRegister() == 963){
                    int v = mAccessState.getValue();
                    radioSettings.setRfMode(v);
                    setResponse(Integer.toString(radioSettings.getRfMode()));
                } else if(mAccessState.getRegister() == 354){
                    // Registers 354 to 357 are reported but not stored in radioSettings.
                    int v = mAccessState.getValue();
                    setResponse(Integer.toString(v));
                } else if(mAccessState.getRegister() == 355){
                    int v = mAccessState.getValue();
                    setResponse(Integer.toString(v));
                } else if(mAccessState.getRegister() == 356){
                    int v = mAccessState.getValue();
                    setResponse(Integer.toString(v));
                } else if(mAccessState.getRegister() == 357){
                    int v = mAccessState.getValue();
                    setResponse(Integer.toString(v));
                } else if(mAccessState.getRegister() == 348){
                    int v = mAccessState.getValue();
                    radioSettings.setStSettings(v);
                    setResponse(Integer.toString(radioSettings.getStSettings()));
                } else if(mAccessState.getRegister() == 1536){
                    int v = mAccessState.getValue();
                    radioSettings.setFrequency(v);
                    setResponse(Integer.toString(radioSettings.getFrequency()));
                } else if(mAccessState.getRegister() == 55){
                    int v = mAccessState.getValue();
                    radioSettings.setForcedBlfMatch(v);
                    setResponse(Integer.toString(radioSettings.getForcedBlfMatch()));
                }
            }
            setState(0, 2048);
        } else if(state == 4096) {
            if(recvPacket.length >= 32) {
                mAccessState.setStatus(ByteUtils2.bytesToInt(recvPacket, 1 + 30));
                setResponse(Integer.toString(0));
            }
            setState(0, 4096);
        } else if(state == 8192) {
            if(recvPacket.length >= 64) {
                // The byte is signed, so values of 0x80 and above are negative and never match 14.
                mAccessState.setStatus(recvPacket[1 + 59]);
                // Only status 14 answers "0". Any other status leaves "-1".
                if(mAccessState.getStatus() == 14) {
                    setResponse(Integer.toString(0));
                }
            }
            setState(0, 8192);
        } else if(state == 16384) {
            if(recvPacket.length >= 16) {
                mAccessState.setStatus(recvPacket[1 + 11]);
                if(mAccessState.getStatus() == 0) {
                    setResponse(Integer.toString(0));
                }
            }
            setState(0, 16384);
        }   else if(state == 32768) {
            if(recvPacket.length >= 16) {
                mAccessState.setStatus(recvPacket[1 + 11]);
                // Status 10 and status 9 both answer "0".
                if(mAccessState.getStatus() == 10) {
                    setResponse(Integer.toString(0));
                } else if(mAccessState.getStatus() == 9) {
                    setResponse(Integer.toString(0));
                }
            }
            setState(0, 32768);
        } else {
            packetType = processCmdPackets(recvPacket);
            Logger.log(3, false, "PCP", "AnalyzerRF::nPacketType = " + packetType + ", state = " + state);
            if(packetType == 1)
            {
                // Bit 2 is tested before bit 1, so a state with both bits set reschedules message
                // 5. Neither path resets the state.
                if((state&2) > 0) {
                    handler.sendEmptyMessageDelayed(5, radioSettings.getCycleDelay());
                } else if((state&1) > 0) {
                    handler.sendEmptyMessageDelayed(32, radioSettings.getCycleDelay());
                } else {
                    // Completion handling runs only when bits 1 and 2 are both clear.
                    int cmdMsg = toAccessCmdMsg(mAccessState.getCmdType());
                    switch(cmdMsg)
                    {
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 51:
                        case 52: {
                            if(BaseProtocol.isRetryPending()) {
                                // A blocked table ends the retry. The state is reset, -32 is
                                // reported, and the method returns at once.
                                if (BaseProtocol.isTableBlocked(radioSettings.getCheckTable(), true)) {
                                    setState(0, getState2());
                                    sendMessageToHandler(0, cmdMsg, -32, null);
                                    return packetType;
                                }
                                // Each retryable state maps to its own message, sent after the
                                // command delay. Any other state is reset instead of retried.
                                if(state == 4) {
                                    handler.sendEmptyMessageDelayed(6, radioSettings.getCommandDelay());
                                }else if(state == 8) {
                                    handler.sendEmptyMessageDelayed(22, radioSettings.getCommandDelay());
                                } else if(state == 16) {
                                    handler.sendEmptyMessageDelayed(23, radioSettings.getCommandDelay());
                                } else if(state == 32) {
                                    handler.sendEmptyMessageDelayed(24, radioSettings.getCommandDelay());
                                } else if(state == 64) {
                                    handler.sendEmptyMessageDelayed(25, radioSettings.getCommandDelay());
                                } else if(state == 256) {
                                    handler.sendEmptyMessageDelayed(26, radioSettings.getCommandDelay());
                                } else if(state == 128) {
                                    handler.sendEmptyMessageDelayed(27, radioSettings.getCommandDelay());
                                } else {
                                    setState(0, getState2());
                                }
                            } else {
                                // The state is reset before the handler is notified.
                                setState(0, getState2());
                                if(BaseProtocol.getSuccessCount() > 0)
                                {
                                    // Only states 4, 4194304 and 8388608 hand the read data to the
                                    // handler. Other successes pass null.
                                    if(state == 4 || state == 4194304 || state == 8388608) {
                                        byte[] readData = BaseProtocol.getReadData();
                                        sendMessageToHandler(0, cmdMsg, 0, readData);
                                    }
                                    else
                                        sendMessageToHandler(0, cmdMsg, 0, null);
                                } else if(BaseProtocol.getErrorCount() > 0)
                                {
                                    int cnt = BaseProtocol.getErrorCode();
                                    if(BaseProtocol.getErrorCode() == 0) {
                                        cnt = -1;
                                    }
                                    sendMessageToHandler(0, cmdMsg, cnt, null);

                                } else {
                                    // With no success and no error counted, -32 is reported unless
                                    // a nonzero status code is available.
                                    int stscode = -32;
                                    if(BaseProtocol.getStatusCode()!=0) {
                                        stscode = BaseProtocol.getStatusCode();
                                    }
                                    sendMessageToHandler(0, cmdMsg, stscode, null);
                                }
                            }
                        }
                            break;
                        default:
                            // Commands outside the list only reset the state and send no message.
                            setState(0, getState2());
                            break;
                    }
                }
            } else if(packetType == 4080) {
                Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_18K6C_INVENTORY_START");
                // Inventory is started only when bit 2 of the state is clear.
                if((state & 2) == 0) {
                    startIndyInventory();
                }
            } else if(packetType == 4081) {
                Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_STOP_OPERATION");
                stopIndy();
            } else if(packetType == 64703) {
                Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_ABORT_OPERATION");
                setResponse("0");
                // Abort answers "0" and passes 2 to setState.
                setState(0, 2);
            } else if (packetType == -3) {
                // A -3 packet resets the state unless the current state is 2.
                if (getState2() != 2) {
                    setState(0, getState2());
                }
            }
        }

        // The fixed register-access states never change packetType, so they always return 0.
        return packetType;
    }

    /**
     * Plain holder for the values passed to its constructor. It is an inner class, so each entry
     * keeps a reference to its enclosing protocol.
     */
    class ChannelEntry{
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

}
