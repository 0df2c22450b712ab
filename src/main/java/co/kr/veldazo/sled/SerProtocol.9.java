package co.kr.veldazo.sled;
import android.text.TextUtils;

import co.kr.veldazo.sled.epc_convert.EPCConvert;
import co.kr.veldazo.sled.epc_convert.EPCData;

/**
 * Serial command parser
 */
class SerProtocol extends BaseProtocol
{
    // region . Field .
    private static final String TAG = SerProtocol.class.getSimpleName();

    //Variable
    private CommandMonitor commandMonitor;
    int responseCode;
    int responseValue;
    String responseText;
    private String lastCommand;
    private String frequency = null;
    protected final SerialHandler handler = new SerialHandler(this);
    int mode = 0;

    // Sends a keep-alive every 4 seconds while the inventory is running
    final private Runnable pollTask = new Runnable() {
        @Override
        public void run()
        {
            // This is checked before sending, so once the inventory stops the chain ends without
            // another keep-alive.
            if(!inventoryRunning)
                return;

            sendKeepAlive();
            
            // The task reposts itself, so only one post is needed to start the 4000 ms cycle.
            mainHandler.postDelayed(this, 4000);
        }
    };
    // endregion

    //region . Analyze Packet .
    protected int analyzePacket(byte[] readBuffer)
    {
        int packetType  = 0;
        int data        = 0;
        int lock        = 0;
        int kill        = 0;
        int state       = getState();
        int nPacketType = 0;

        // This is the default answer. Any branch below that sets nothing leaves "-1" for the
        // caller.
        setStoredText("-1");

        Logger.log(3, false, TAG, "analyze state = " + state);

        if (state == 0x200) {

            if (readBuffer.length >= 8) {

                packetType = ByteUtils2.getWord(readBuffer, 3);
                data = ByteUtils2.getDword(readBuffer, 7);
                AccessState.setValues(packetType, data, 0);

                if (AccessState.getType() == 1798) {
                    int value = ByteUtils2.getDword(readBuffer, 7);
                    // -1 keeps the previously cached register. The text is the cached value
                    // divided by 10, so 300 becomes "30".
                    if (value != -1)
                        RadioSettings.setRegister0706(value);

                    setStoredText(Integer.toString((int) (RadioSettings.getRegister0706() / 10)));
                }
                else if(AccessState.getType() == 2312){
                    // Little-endian signed 16-bit value in tenths. For example, bytes 4 = 0x9C and
                    // 5 = 0xFF give -100, stored as "-10.0".
                    int v = (readBuffer[5] << 8) | (readBuffer[4] & 0xff);
                    double rssi = (short) v / 10.0;

                    Logger.log(3, true, TAG, "#GET HST_INV_RSSI_FILTERING_THRESHOLD v = " + rssi);
                    setStoredText(Double.toString(rssi));
                }
                else if (AccessState.getType() == 3097) {
                    int v = ByteUtils2.getDword(readBuffer, 7);

                    // As in the other register reads, -1 leaves the cached setting unchanged, and
                    // the text always reports the cached value.
                    if (v != -1) {
                        String bits = Integer.toHexString(v);
                        int r = ByteUtils2.parseHexString(bits, 0);
                        Logger.log(3, false, TAG, "DYN RF MODE = (int)" + v + " ,x = 0x" + bits + " ,r = " + r);

                        RadioSettings.setDynRfMode(r);
                    }

                    Logger.log(3, false, TAG, "DYN RF MODE = " + RadioSettings.getDynRfMode());
                    setStoredText(Integer.toString(RadioSettings.getDynRfMode()));
                }
                else if (AccessState.getType() == 3098) {
                    int v = ByteUtils2.getDword(readBuffer, 7);

                    if (v != -1) {
                        String bits = Integer.toHexString(v);
                        int r = ByteUtils2.parseHexString(bits, 0);
                        Logger.log(3, false, TAG, "DYN START Q = (int)" + v + " ,x = 0x" + bits + " ,r = " + r);

                        RadioSettings.setDynStartQ(r);
                    }

                    Logger.log(3, false, TAG, "DYN START Q = " + RadioSettings.getDynStartQ());
                    setStoredText(Integer.toString(RadioSettings.getDynStartQ()));
                }
                else if (AccessState.getType() == 3099) {
                    int v = ByteUtils2.getDword(readBuffer, 7);

                    if (v != -1) {
                        String bits = Integer.toHexString(v);
                        int r = ByteUtils2.parseHexString(bits, 0);
                        Logger.log(3, false, TAG, "DYN MODE SQEUENCE = (int)" + v + " ,x = 0x" + bits + " ,r = " + r);

                        RadioSettings.setDynModeSequence(r);
                    }

                    Logger.log(3, false, TAG, "DYN MODE SQEUENCE = " + RadioSettings.getDynModeSequence());
                    setStoredText(Integer.toString(RadioSettings.getDynModeSequence()));
                }
                else if (AccessState.getType() == 3100) {
                    int v = ByteUtils2.getDword(readBuffer, 7);

                    if (v != -1) {
                        String bits = Integer.toHexString(v);
                        int r = ByteUtils2.parseHexString(bits, 0);
                        Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = (int)" + v + " ,x = 0x" + bits + " ,r = " + r);

                        RadioSettings.setDynMinMaxQPerMode(r);
                    }

                    Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = " + RadioSettings.getDynMinMaxQPerMode());
                    setStoredText(Integer.toString(RadioSettings.getDynMinMaxQPerMode()));
                }
                else if (AccessState.getType()  == 513) {
                    int i = ByteUtils2.getDword(readBuffer, 7);
                    if (i != -1) {
                        RadioSettings.setCarrier(i);
                    }

                    Logger.log(3, false, TAG, "carier v = " + i);
                    setStoredText(Integer.toString(RadioSettings.getCarrier()));
                }
                else if (AccessState.getType()  == 3075) {
                    int v = ByteUtils2.getDword(readBuffer, 7);
                    if (v != -1) {
                        // Low 16 bits times 6, divided by the high 16 bits, with the dot removed.
                        // For example, v = 0x0002000A gives 10*6/2 = 30.0, which becomes "300". A
                        // zero high half yields "Infinity" or "NaN" rather than throwing.
                        String lbtTime = Double.toString((double) (v&0xffff) * 6.0 / ((double) (v>>16))).replaceAll("\\.","");
                        RadioSettings.setRegister0C03(lbtTime);
                    }

                    setStoredText(RadioSettings.getRegister0C03());
                }
                else if (AccessState.getType()  == 3074) {
                    int v = ByteUtils2.getDword(readBuffer, 7);
                    if (v != -1)
                        RadioSettings.setRegister0C02(v);
                    
                    setStoredText(Integer.toString(RadioSettings.getRegister0C02()));
                }
                else if (AccessState.getType()  == 0x0911) {
                    int v = ByteUtils2.getDword(readBuffer, 7);

                    Logger.log(3, true, TAG, "# 0x0911 = " + v);
                }
                else if (AccessState.getType() == 0x0912) {
                    int v = ByteUtils2.getDword(readBuffer, 7);

                    Logger.log(3, true, TAG, "# 0x0912 = " + v);
                }
                else if (AccessState.getType() == 0x0913) {
                    int v = ByteUtils2.getDword(readBuffer, 7);

                    Logger.log(3,true, TAG, "# 0x0913 = " + v);
                }
                else if (AccessState.getType() == 0x0914) {
                    int v = ByteUtils2.getDword(readBuffer, 7);

                    Logger.log(3, true, TAG, "# 0x0914 = " + v);
                }
                else if (AccessState.getType()  == 2309) {
                    int v = ByteUtils2.getDword(readBuffer, 7);
                    if (v != -1)
                        RadioSettings.setRegister0905(v);
                    
                    setStoredText(Integer.toString(RadioSettings.getRegister0905()));
                }
                else if (AccessState.getType() == 2307) {
                    int v = ByteUtils2.getDword(readBuffer, 7);
                    if (v != -1) {
                        // Three 4-bit fields are taken from the low 12 bits. For example, 0x321
                        // gives low 1, middle 2 and high 3.
                        RadioSettings.setInventoryConfigLow(v & 0x000f);
                        RadioSettings.setInventoryConfigMiddle((v >> 4) & 0x000f);
                        RadioSettings.setInventoryConfigHigh((v >> 8) & 0x000f); 
                    }
                    
                    // The reported value depends on the pending RF command. Other commands leave
                    // "-1".
                    if (AccessState.getRfCommand() == 33) {
                        setStoredText(Integer.toString(RadioSettings.getCommand33Value()));
                    } else if (AccessState.getRfCommand() == 26) {
                        setStoredText(Integer.toString(RadioSettings.getCommand26Value()));
                    } else if (AccessState.getRfCommand() == 28) {
                        setStoredText(Integer.toString(RadioSettings.getCommand28Value()));
                    }
                }
                else if (AccessState.getType() == 1797) {
                    int v = ByteUtils2.getDword(readBuffer, 7);
                    if (v != -1)
                        RadioSettings.setRegister0705(v);
                    
                    setStoredText(Integer.toString(RadioSettings.getRegister0705()));
                }
                else if(AccessState.getType() == 0) {
                    String power = "";
                    // Bytes 7, 6, 5 and 4 are concatenated as decimal text. Single-character
                    // values from bytes 6 and 5 get a leading zero so each contributes at least
                    // two digits.
                    power = Integer.toString(ByteUtils2.parseNumber(Byte.toString(readBuffer[7]), 10));
                    String tempPower = Byte.toString(readBuffer[6]);
                    if (tempPower.length() < 2) {
                        power = power + "0" + tempPower;
                    } else {
                        power = power + Integer.toString(ByteUtils2.parseByteString(tempPower),10);
                    }
                    tempPower = Byte.toString(readBuffer[5]);
                    if (tempPower.length() < 2) {
                        power = power + "0" + tempPower;
                    } else {
                        power = power + Integer.toString(ByteUtils2.parseByteString(tempPower),10);
                    }
                    power = power + Integer.toString(ByteUtils2.parseNumber(Byte.toString(readBuffer[4]), 10));
                    setStoredText(power);
                }else if(AccessState.getType() == 2919) {
                    setStoredText(Integer.toString(ByteUtils2.getDword(readBuffer, 7)));
                }else if(AccessState.getType() == 2920) {
                    setStoredText(Integer.toString(ByteUtils2.getDword(readBuffer, 7)));
                }else if(AccessState.getType() == 2927) {
                    setStoredText(Integer.toString(ByteUtils2.getDword(readBuffer, 7)));
                }else if(AccessState.getType() == 64959) {
                    AccessState.setValue(ByteUtils2.getWord(readBuffer, 7));
                    // 64959 maps to "0" and 64958 to "-1". Any other word keeps the default "-1".
                    if(AccessState.getValue() == 64959) {
                        setStoredText(Integer.toString(0));
                    }
                    else if(AccessState.getValue() == 64958) {
                        setStoredText(Integer.toString(-1));
                    }
                }else if(AccessState.getType() == 2049) {
                    setStoredText(Integer.toString(ByteUtils2.getDword(readBuffer, 7) & 0xFFFFFFFF));
                }else if(AccessState.getType() == 2050) {
                    setStoredText(Integer.toString(ByteUtils2.getDword(readBuffer, 7) & 0xFFFFFFFF));
                }else if(AccessState.getType() == 2051) {
                    setStoredText(Integer.toString(ByteUtils2.getDword(readBuffer, 7) & 0xFFFFFFFF));
                }else if(AccessState.getType() == 2052) {
                    setStoredText(Integer.toString(ByteUtils2.getDword(readBuffer, 7) & 0xFFFFFFFF));
                }else if(AccessState.getType() == 2053 || AccessState.getType() == 2054 || AccessState.getType() == 2055
                        || AccessState.getType() == 2056 || AccessState.getType() == 2057 || AccessState.getType() == 2058 ||
                        AccessState.getType() == 2059 || AccessState.getType() == 2060) {
                    StringBuilder sb = new StringBuilder();
                    // Hex dump from byte 4 to the end, two uppercase digits per byte. For example,
                    // 0x0A and 0xFF give "0AFF".
                    for (int i = 4; i < readBuffer.length; i++) {
                        sb.append(String.format("%02X", (0xFF & readBuffer[i])));
                    }
                    setStoredText(sb.toString());
                }
            }
            // This runs whether or not the buffer was long enough, so the state update also
            // happens for short replies.
            setState(0, 0x0200);
        }
        else if (state == 2048) {
            if (readBuffer.length >= 48) {
                data = ByteUtils2.getDword(readBuffer, 27);
                lock = ByteUtils2.getDword(readBuffer, 31);
                kill = ByteUtils2.getDword(readBuffer, 47);

                AccessState.setValues(data, lock, kill);
                if (AccessState.getType() == 172) {
                    RadioSettings.setParam172(AccessState.getValue());
                    setStoredText(Integer.toString(RadioSettings.getParam172()));
                }
                else if (AccessState.getType() == 140) {
                    // Only the bits above the low byte are kept; for example, 0x1234 gives 0x12.
                    RadioSettings.setParam140(AccessState.getValue() >> 8);
                    setStoredText(Integer.toString(RadioSettings.getParam140()));
                }
                else if (AccessState.getType() == 164) {
                    RadioSettings.setParam164(AccessState.getValue());
                    setStoredText(Integer.toString(RadioSettings.getParam164()));
                }
                else if (AccessState.getType() == 166) {
                    RadioSettings.setParam166(AccessState.getValue());
                    // The cached value is reported in tenths, truncated, so 125 becomes "12".
                    setStoredText(Integer.toString((int) (RadioSettings.getParam166() / 10)));
                }
                else if (AccessState.getType() == 963) {
                    RadioSettings.setParam963(AccessState.getValue());
                    setStoredText(Integer.toString(RadioSettings.getParam963()));
                }
                else if (AccessState.getType() == 354) {
                    setStoredText(Integer.toString(AccessState.getValue()));
                }
                else if (AccessState.getType() == 355) {
                    setStoredText(Integer.toString(AccessState.getValue()));
                }
                else if (AccessState.getType() == 356) {
                    setStoredText(Integer.toString(AccessState.getValue()));
                }
                else if (AccessState.getType() == 357) {
                    setStoredText(Integer.toString(AccessState.getValue()));
                }
                else if (AccessState.getType() == 348) {
                    RadioSettings.setParam348(AccessState.getValue());
                    setStoredText(Integer.toString(RadioSettings.getParam348()));
                }
                else if (AccessState.getType() == 1536) {
                    RadioSettings.setParam1536(AccessState.getValue());
                    setStoredText(Integer.toString(RadioSettings.getParam1536()));
                }
                else if (AccessState.getType() == 55) {
                    RadioSettings.setParam55(AccessState.getValue());
                    setStoredText(Integer.toString(RadioSettings.getParam55()));
                }
            }
            setState(0, 2048);
        }
        else if (state == 4096) {
            if (readBuffer.length >= 32) {
                // "0" is set whenever the reply is long enough, whatever the status.
                AccessState.setStatus(ByteUtils2.getDword(readBuffer, 31));
                setStoredText(Integer.toString(0));
            }
            setState(0, 4096);
        }
        else if (state == 8192) {
            if (readBuffer.length >= 64) {
                AccessState.setStatus(readBuffer[60]);
                
                // Only status 14 sets "0". Any other status leaves "-1".
                if (AccessState.getStatus() == 14) {
                    setStoredText(Integer.toString(0));
                }
            }
            setState(0, 8192);
        }
        else if (state == 16384) {
            if (readBuffer.length >= 16) {
                AccessState.setStatus(readBuffer[12]);
                
                if (AccessState.getStatus() == 0) {
                    setStoredText(Integer.toString(0));
                }
            }
            setState(0, 16384);
        }
        else if (state == 32768) {
            if (readBuffer.length >= 16) {
                AccessState.setStatus(readBuffer[12]);
                
                // Status 9 or 10 counts as success here.
                if (AccessState.getStatus() == 10 || AccessState.getStatus() == 9) {
                    setStoredText(Integer.toString(0));
                }
            }
            setState(0, 32768);
        }
        else {
            nPacketType = processCmdPacket(readBuffer);
            Logger.log(3, false, "PCP", "AnalyzerRF::nPacketType = " + nPacketType + ", state = " + state);

            if (nPacketType == 1) {
                // Bit 2 is tested before bit 1, so it wins when both are set. The done message is
                // delayed by the configured done delay.
                if ((state & 2) > 0) {
                    handler.sendEmptyMessageDelayed(5, RadioSettings.getDoneDelay());
                }
                else if ((state & 1) > 0) {
                    handler.sendEmptyMessageDelayed(32, RadioSettings.getDoneDelay());
                }
                else {
                    // Only these access commands go through retry or result reporting. Others just
                    // clear the state.
                    int accessCmd = getAccessCmdFromRfCmd(AccessState.getRfCommand());
                    
                    switch (accessCmd) {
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
                        case 52:
                            // When retries are on and the limit is reached, -32 is posted and the
                            // method returns at once. Otherwise a resend message is chosen by the
                            // exact state value, and any other state is cleared without posting.
                            if (BaseProtocol.isRetryEnabled()) {
                                if (BaseProtocol.isRetryExceeded(RadioSettings.getRetryLimit(), true)) {
                                    setState(0, getState());
                                    postMessage(0, accessCmd, -32, null);
                                    return nPacketType;
                                }
                                if (state == 4) {
                                    handler.sendEmptyMessageDelayed(6, RadioSettings.getRetryDelay());
                                }
                                else if (state == 8) {
                                    handler.sendEmptyMessageDelayed(22, RadioSettings.getRetryDelay());
                                }
                                else if (state == 16) {
                                    handler.sendEmptyMessageDelayed(23, RadioSettings.getRetryDelay());
                                }
                                else if (state == 32) {
                                    handler.sendEmptyMessageDelayed(24, RadioSettings.getRetryDelay());
                                }
                                else if (state == 64) {
                                    handler.sendEmptyMessageDelayed(25, RadioSettings.getRetryDelay());
                                }
                                else if (state == 256) {
                                    handler.sendEmptyMessageDelayed(26, RadioSettings.getRetryDelay());
                                }
                                else if (state == 128) {
                                    handler.sendEmptyMessageDelayed(27,
                                            RadioSettings.getRetryDelay());
                                }
                                else {
                                    setState(0, getState());
                                }
                            }
                            else {
                                setState(0, getState());
                                
                                // The success count wins over the error count, which wins over the
                                // access result. A zero code is replaced (-1 or -32) so a failure
                                // is never posted as 0.
                                if (BaseProtocol.getSuccessCount() > 0) {
                                    // Only these three states carry result data with a successful
                                    // post.
                                    if (state == 4 || state == 4194304 || state == 8388608) {
                                        postMessage(0, accessCmd, 0, BaseProtocol.getResultData());
                                    }
                                    else {
                                        postMessage(0, accessCmd, 0, null);
                                    }
                                }
                                else if (BaseProtocol.getErrorCount() > 0) {
                                    int conditionError = BaseProtocol.getErrorCode();
                                    if (conditionError == 0) {
                                        conditionError = -1;
                                    }
                                    postMessage(0, accessCmd, conditionError, null);
                                }
                                else {
                                    int bankMemoryoverrun = BaseProtocol.getAccessResult();
                                    if (bankMemoryoverrun == 0) {
                                        bankMemoryoverrun = -32;
                                    }
                                    postMessage(0, accessCmd, bankMemoryoverrun, null);
                                }
                            }
                            break;
                        default:
                            setState(0, getState());
                            break;
                    }
                }
            }
            else if (nPacketType == 4080) {
                Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_18K6C_INVENTORY_START");
                // A start packet begins the inventory only when state bit 2 is not already set.
                if ((state & 2) == 0) {
                    startInventory();
                }
            }
            else if (nPacketType == 4081) {
                Logger.log(3, false,"PCP", "AnalyzerRF::RF_PACKET_TYPE_STOP_OPERATION");
                stopInventory();
            }
            else if (nPacketType == 64703) {
                Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_ABORT_OPERATION");
                setStoredText("0");
                setState(0, 2);
            }
            else if (nPacketType == -3 && getState() != 2) {
                setState(0, getState());
            }
        }
        return nPacketType;
    }
    //endregion

    // region . Analyze Serial Packet .
    private int processCmdPacket(byte[] bytPacket)
    {
        Logger.log(3, false, TAG, "processCmdPackets");

        byte flags  = bytPacket[1];
        int type    = ByteUtils2.getWord(bytPacket, 3);
        int length  = ByteUtils2.getWord(bytPacket, 5);

        Logger.log(3, false, "PCP", "processCmdPackets::impinJ pkt::flags = " + flags + " ,type = " + type + " ,len = " + length);

        switch (type)
        {
            case 0:
                Logger.log(3, false, "PCP", "COMMAND_BEGIN");
                if (commandMonitor != null) {
                    // A new command begin replaces any monitor still held from an earlier command.
                    resetCommandMonitor();
                }
                switch (getAccessCmdFromRfCmd(AccessState.getRfCommand())) {
                    case 5:
                        // The timeout for access command 5 is the cached register plus 1000.
                        // Commands 8-16 set 0, and others keep the current timeout.
                        if (!timeoutDisabled) {
                            setCommandTimeout((long) (RadioSettings.getRegister0705() + 1000));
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
                        setCommandTimeout(0L);
                        break;
                    default:
                        break;
                }
                setStoredText("0");
                break;

            case 1:
                Logger.log(3, false, "PCP", "COMMAND_END");
                releaseCommandMonitor();
                setStoredText("0");
                break;

            case 4081:
                Logger.log(3, false, "PCP", "STOP_OPERATION");
                break;

            case 2:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_CYCLE_BEGIN");
                break;

            case 3:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_BEGIN");
                break;

            case 4:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN");
                break;

            case 5:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY");

                // The length field is multiplied by 4, so it counts 4-byte units after 3 of them;
                // for example, length 8 gives 20 bytes. Zero or less means there is no EPC, and
                // the packet is only logged.
                int epc_len = (length - 3) * 4;
                if (epc_len > 0) {
                    switch (flags & 1) {
                        case 0:
                            // Any state bit in this mask suppresses tag counting and reporting
                            // entirely.
                            if ((getState() & 0xc001fc) == 0) {
                                BaseProtocol.increaseTagCount();

                                // In inventory mode 0 only the first tag is reported and the state
                                // is switched to 2. Later tags are still counted but dropped here.
                                if (RadioSettings.getInventoryMode() == 0) {
                                    if (BaseProtocol.getTagCount() == 1) {
                                        setState(0, 2);
                                    }
                                    else {
                                        break;
                                    }
                                }

                                // Bits 6-7 of flags give a count of bytes to drop from the end,
                                // and 2 more are always dropped. For example, epc_len 20 with
                                // flags 0x40 leaves 17 bytes. A negative result skips the tag.
                                int epcLength = epc_len - (flags >> 6 & 3) - 2;
                                if (epcLength < 0) {
                                    break;
                                }
                                byte[] epc = new byte[epcLength];
                                // If the packet is shorter than 20 + epcLength, arraycopy throws
                                // before copying anything. The caught exception leaves epc all
                                // zeros, and that is still parsed and reported below.
                                try {
                                    System.arraycopy(bytPacket, 20, epc, 0, epc.length);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }

                                String epcString = parsePcEpc(epc, pcEpcFlag);

                                StringBuilder epcBuffer = new StringBuilder(epcString);

                                // The RSSI bytes 16-18 are required. A packet of 18 bytes or fewer
                                // produces no message at all.
                                if (bytPacket.length > 18) {
                                    int lrssi = bytPacket[17] & 0xFF;
                                    int mrssi = bytPacket[18] & 0xFF;

                                    if (!locationEnabled && !rawMode) {
                                        if (RadioSettings.getRssiOption() > 0) {
                                            // lrssi is the high byte and byte 16 the low byte; the
                                            // short cast makes the result signed. For example,
                                            // 0xFF and 0x9C give 0xFF9C = -100, shown as -10.0.
                                            int v = (lrssi << 8) | (bytPacket[16] & 0xff);
                                            double rssi_stat = (short) v / 10.0;

                                            epcBuffer.append(";rssi:");
                                            epcBuffer.append(rssi_stat);

                                            if (phaseEnabled) {
                                                epcBuffer.append(":pha:");
                                                epcBuffer.append(mrssi);
                                            }

                                            if (freqEnabled) {
                                                if (frequency != null) {
                                                    epcBuffer.append(":freq:");
                                                    epcBuffer.append(frequency);
                                                }
                                            }
                                        }

                                        if(epcDecodeEnabled) {
                                            EPCData epcData = EPCConvert.getInstance().decode(epcBuffer.toString());
                                            if (epcData != null) {
                                                if (!TextUtils.isEmpty(epcData.getDecodeData())) {
                                                    epcBuffer.append(";epcdc:");
                                                    epcBuffer.append(epcData.getDecodeData());
                                                }
                                            }
                                        }

                                        // With state bit 1, the EPC is held in lastCommand until
                                        // the following tag-access packet appends its data. With
                                        // state 0, nothing is posted.
                                        if ((getState() & 0x00000001) > 0) {
                                            lastCommand = epcBuffer.toString();
                                        }
                                        else if (getState() != 0) {
                                            postMessage(0, 5, 0, epcBuffer.toString());
                                        }
                                    }
                                    else {
                                        int v = (lrssi << 8) | (bytPacket[16] & 0xff);
                                        double rssi_stat = (short) v / 10.0;

                                        if (locationEnabled) {
                                            epcBuffer.append(";loc:");
                                            epcBuffer.append(ByteUtils2.toLocationValue(rssi_stat));

                                            if (phaseEnabled) {
                                                epcBuffer.append(":pha:");
                                                epcBuffer.append(mrssi);
                                            }

                                            if (freqEnabled) {
                                                if (frequency != null) {
                                                    epcBuffer.append(":freq:");
                                                    epcBuffer.append(frequency);
                                                }
                                            }

                                            postMessage(0, 5, 0, epcBuffer.toString());
                                        }
                                        else {
                                            postMessageDirect(0, 17, 0, ByteUtils2.toLocationValue(rssi_stat));
                                        }
                                    }
                                }
                            }
                            break;

                        default:
                            // Bit 0 of flags returns -1 immediately, which analyzePacket treats as
                            // none of its handled packet types.
                            return -1;
                    }
                }
                break;
            case 7:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_CYCLE_END");
                break;

            case 8:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_END");
                break;

            case 9:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_END");
                break;

            case 2305:
                Logger.log(3, false, "PCP", "HST_INV_CFG");
                break;

            case 10:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_INVENTORY_CYCLE_BEGIN");
                break;

            case 11:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_INVENTORY_CYCLE_END");
                break;

            case 6:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_TAG_ACCESS");

                // Bits 6-7 of flags are subtracted from the copy size below.
                int tagId = (flags >> 6 & 3);
                int nMemoryId = bytPacket[12] & 0xff;
                int xpc0 = bytPacket[13] & 0xff;
                BaseProtocol.setAccessStatus(xpc0);
                int ulStartAddress = ByteUtils2.getWord(bytPacket, 15);
                BaseProtocol.setAccessResult(ulStartAddress);
                // Bit 2 of flags is tested before bit 1. Neither path overrides a result once a
                // success has been counted in this operation.
                if ((flags & 2) > 0) {
                    if (BaseProtocol.getSuccessCount() == 0) {
                        BaseProtocol.setErrorCount(1);
                    }
                }
                else if ((flags & 1) > 0) {
                    if (BaseProtocol.getSuccessCount() == 0) {
                        int nbleCode = BaseProtocol.getAccessResult();
                        // The access result is remapped before reporting: 65535 becomes 10, and 2,
                        // 3 and 4 become 12, 13 and 14. Other codes pass through.
                        if (nbleCode == 65535) {
                            nbleCode = 10;
                        }
                        else if (nbleCode == 2 || nbleCode == 3 || nbleCode == 4) {
                            nbleCode += 10;
                        }

                        BaseProtocol.setAccessResult(nbleCode);
                    }
                }
                else {
                    BaseProtocol.increaseSuccessCount();
                    if (194 == nMemoryId || 48 == nMemoryId || 49 == nMemoryId) {
                        // This reduces to length * 4 - 12; for example, length 6 gives 12 bytes.
                        // tagId is then subtracted, and the copy only happens if it fits after
                        // offset 20.
                        int size = length * 4 + 8 - 6 * 4 + 4;
                        if (size > 0) {
                            int i = size - tagId;
                            // Only the first successful access keeps result data, unless state bit
                            // 1 asks for every one.
                            if ((BaseProtocol.getSuccessCount() == 1 || (getState() & 1) > 0)
                                    && i >= 0 && i <= bytPacket.length - 20) {
                                byte[] temp = new byte[i];
                                System.arraycopy(bytPacket, 20, temp, 0, i);

                                String strVal = parsePcEpc(temp, false);
                                if (strVal != null) {

                                    if ((getState() & 1) > 0) {
                                        // The held EPC is joined with the access data and cleared,
                                        // so each stored EPC is sent once.
                                        strVal = lastCommand + "^custom=" + strVal;
                                        lastCommand = null;
                                        postMessage(0, 18, 0, strVal);
                                    }
                                }

                                if (strVal != null) {
                                    BaseProtocol.setResultData(strVal);
                                }
                            }
                        }
                    }
                }
                break;

            case 14:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_COMMAND_ACTIVE");
                break;

            case 12:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_CARRIER_INFO");
                // Three bytes are assembled little-endian from offsets 12-14, but the short cast
                // keeps only the low 16 bits as a signed value.
                int frq = ((bytPacket[14] & 0xFF) << 16) | ((bytPacket[13] & 0xFF) << 8) | (bytPacket[12] & 0xFF);
                frq = (short) frq;
                if (isSupportedMode()) {
                    frq = frq * 250;
                }

                // Number of decimal digits decides where the decimal point goes
                int nLog = (int) (Math.log10(frq) + 1);
                // The digit count picks the divisor. For example, 91525 has 5 digits, so it is
                // split by 100 into "915.25". Seven or more digits keep mok at 10.
                int mok = 10;
                switch (nLog) {
                    case 4:
                        mok = 10;
                        break;
                    case 5:
                        mok = 100;
                        break;
                    case 6:
                        mok = 1000;
                        break;
                }

                // Fewer than 4 digits, and zero or negative values (log10 gives -Infinity or NaN),
                // leave the previous frequency string unchanged.
                if (nLog >= 4) {
                    int nShow = (int) (frq / mok);
                    int nRem = frq % mok;
                    frequency = new StringBuilder(String.format("%d.%d", nShow, nRem)).toString();
                }
                break;

            case 64703:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ABORT_OPERATION");
                break;

            case 4080:
                Logger.log(3, false, "PCP", "INVENTORY_START");
                break;
            default:
                Logger.log(3, false, "PCP", "default error pkt_type = " + type);
                // Unknown types report -3 instead of the type, so the caller can tell them apart.
                return -3;
        }
        return type;
    }
    //endregion
}
