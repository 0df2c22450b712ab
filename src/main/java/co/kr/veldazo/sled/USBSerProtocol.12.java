package co.kr.veldazo.sled;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * USB serial protocol: routes serial handler messages, reports access command failures and
 * timeouts, and holds the channel list and charge queries for the sled.
 */
class USBSerProtocol extends BaseProtocol {

    private static final String TAG = USBSerProtocol.class.getSimpleName();

    public static boolean logEnabled = false;

    protected static final Object lock = new Object();

    protected int state;

    private boolean accessCmdRunning;

    private AccessCmdResponseThreadE710 accessThread;

    private ArrayList<String> channelList;
    private String accessCmdState = null;

    int counter = 0;

    protected final SerialHandler handler = new SerialHandler(this);

    byte[] recvBuffer;
    int recvLength;

    int count;
    int customLength;
    int customBank;

    /**
     * count, customBank, customLength and customPattern are kept so the custom-read idle message
     * can restart the same read.
     */
    String customPattern;

    enum ChipType {
        FT232RL,
        FT2232C,
        FT232H,
        FT2232D,
        FT2232HL,
        FT4232HL,
        FT230X,
        CDC,
        NONE;
    }

    class ChannelEntry {

        int count;
        int code;
        int length;
        int timeout;
        ChipType mode;

        ChannelEntry(int code, int length, int count, int timeout, ChipType channelMode) {
            this.code = code;
            this.length = length;
            this.count = count;
            this.timeout = timeout;
            this.mode = channelMode;
        }
    }

    /**
     * Builds a log label only. Values up to 65536 are single bits, and most values above it step
     * by 16. The unlisted values 66624 to 66704 keep the initial label, and any other unknown
     * value is printed with its number.
     */
    private String describeCommand(int i) {
        String str = "RS_SB_SET_COMMAND";
        switch (i) {
            case 0:
                str = "RS_NONE";
                break;
            case 2:
                str = "RS_INVENTORY";
                break;
            case 4:
                str = "RS_READ";
                break;
            case 8:
                str = "RS_WRITE";
                break;
            case 16:
                str = "RS_LOCK";
                break;
            case 32:
                str = "RS_KILL";
                break;
            case 64:
                str = "RS_BLOCKWRITE";
                break;
            case 128:
                str = "RS_BLOCKERASE";
                break;
            case 256:
                str = "RS_BLCOKPERMALOCK";
                break;
            case 512:
                str = "RS_READ_REGISTER";
                break;
            case 1024:
                str = "RS_WRITE_REGISTER";
                break;
            case 2048:
                str = "RS_READ_OEMDATA";
                break;
            case 4096:
                str = "RS_WRITE_OEMDATA";
                break;
            case 8192:
                str = "RS_UPDATE_FW_BEGIN";
                break;
            case 16384:
                str = "RS_UPDATE_FW";
                break;
            case 32768:
                str = "RS_UPDATE_FW_END";
                break;
            case 65536:
                str = "RS_SD_TRIGGER_PRESSED";
                break;
            case 65552:
                str = "RS_SD_CONNECT";
                break;
            case 65568:
                str = "RS_SD_DISCONNECT";
                break;
            case 65584:
                str = "RS_SD_CONNECT_STATE";
                break;
            case 65616:
                str = "RS_SD_GET_VERSION";
                break;
            case 65632:
                str = "RS_SD_GET_BATTERY_STATUS";
                break;
            case 65648:
                str = "RS_SD_GET_BATCH_TOTAL_COUNT";
                break;
            case 65664:
                str = "RS_SD_GET_BATCH_RECORD";
                break;
            case 65680:
                str = "RS_SD_GET_TRIGGER_MODE";
                break;
            case 65792:
                str = "RS_SD_SET_RTC_TIME";
                break;
            case 65808:
                str = "RS_SD_REMOVE_ALL_BATCH";
                break;
            case 65824:
                str = "RS_SD_SET_BUZZER_LEVEL";
                break;
            case 65840:
                str = "RS_SD_SET_AUTO_SLEEP_TIMEOUT";
                break;
            case 65856:
                str = "RS_SD_GET_RTC_TIME";
                break;
            case 65872:
                str = "RS_SD_SET_TRIGGER_MODE";
                break;
            case 65888:
                str = "RS_SD_SET_BUZZER_MUTE";
                break;
            case 65904:
                str = "RS_SD_GET_BUZZER_MUTE";
                break;
            case 65920:
                str = "RS_SD_GET_BUZZER_LEVEL";
                break;
            case 65936:
                str = "RS_SD_GET_AUTO_SLEEP_TIMEOUT";
                break;
            case 66048:
                str = "RS_SD_RFID_REBOOT";
                break;
            case 66064:
                str = "RS_SD_GET_CHARGE_STATE";
                break;
            case 66080:
                str = "RS_SD_GET_SERIAL_NUMBER";
                break;
            case 66096:
                str = "RS_SD_UPDATE_SD_FIRMWARE";
                break;
            case 66112:
                str = "RS_SD_UPDATE_FW_BEGIN";
                break;
            case 66128:
                str = "RS_SD_UPDATE_FW";
                break;
            case 66144:
                str = "RS_SD_UPDATE_FW_END";
                break;
            case 66160:
                str = "RS_SD_TEST_LED_COMM";
                break;
            case 66176:
                str = "RS_SD_TEST_LED_BATT";
                break;
            case 66192:
                str = "RS_SD_TEST_LED_MODE";
                break;
            case 66304:
                str = "RS_SD_TEST_LED_POWER";
                break;
            case 66320:
                str = "RS_SD_TEST_LED_STATUS";
                break;
            case 66336:
                str = "RS_SD_SET_MODE_KEY_ENABLE";
                break;
            case 66352:
                str = "RS_SD_SET_TRIGGER_KEY_ENABLE";
                break;
            case 66368:
                str = "RS_SD_GET_MODE_KEY_ENABLE_STATE";
                break;
            case 66384:
                str = "RS_SD_GET_TRIGGER_KEY_ENABLE_STATE";
                break;
            case 66400:
                str = "RS_SD_GET_BT_VERSION";
                break;
            case 66416:
                str = "RS_SD_GET_BT_NAME";
                break;
            case 66432:
                str = "RS_SD_SET_BT_NAME";
                break;
            case 66448:
                str = "RS_SD_SLED_RESET_DEFAULT";
                break;
            case 66560:
                str = "RS_SD_GET_BOOTLOADER_VERSION";
                break;
            case 66576:
                str = "RS_SD_SET_TAG_BUZZER_ENABLE";
                break;
            case 66592:
                str = "RS_SD_GET_TAG_BUZZER_STATE";
                break;
            case 66608:
                str = "RS_SB_REQ_COMMAND";
                break;
            case 66624:
            case 66640:
            case 66656:
            case 66672:
            case 66688:
            case 66704:
                // keeps the initial "RS_SB_SET_COMMAND"
                break;
            case 66816:
                str = "RS_SB_SET_PREFIX";
                break;
            case 66832:
                str = "RS_SB_GET_PREFIX";
                break;
            case 66848:
                str = "RS_SB_SET_SUFFIX";
                break;
            case 66864:
                str = "RS_SB_GET_SUFFIX";
                break;
            case 66880:
                str = "RS_SB_SET_PREAMBLE";
                break;
            case 66896:
                str = "RS_SB_GET_PREAMBLE";
                break;
            case 66912:
                str = "RS_SB_SET_POSTAMBLE";
                break;
            case 66928:
                str = "RS_SB_GET_POSTAMBLE";
                break;
            case 66944:
                str = "RS_SD_GET_SLED_BOARD_TYPE";
                break;
            case 67088:
                str = "RS_SD_GET_SMART_BATT_STATUS";
                break;
            case 67104:
                str = "RS_SD_GET_SMART_BATT_VOLTAGE";
                break;
            case 67120:
                str = "RS_SD_GET_SMART_BATT_PRESENT_STATUS";
                break;
            case 67136:
                str = "RS_SD_GET_SMART_BATT_LEVEL";
                break;
            case 67152:
                str = "RS_SD_GET_SMART_BATT_LIFE_TIME";
                break;
            case 67168:
                str = "RS_SD_GET_SMART_BATT_HEALTH";
                break;
            case 67184:
                str = "RS_SD_GET_SMART_BATT_TEMPERATURE";
                break;
            case 67200:
                str = "RS_SD_GET_SMART_BATT_CYCLE_COUNT";
                break;
            case 67216:
                str = "RS_SD_GET_SMART_BATT_CAPACITY";
                break;
            case 67328:
                str = "RS_SD_GET_SMART_BATT_SERIAL";
                break;
            case 67344:
                str = "RS_SD_SET_LED_ENABLE";
                break;
            case 67360:
                str = "RS_SD_GET_LED_ENABLE_STATE";
                break;
            case 131072:
                str = "RS_SD_TRIGGER_RELEASED";
                break;
            case 262144:
                str = "RS_SD_TRIGGER_LOW_BAT";
                break;
            case 524288:
                str = "RS_STOP";
                break;
            case 1048576:
                str = "RS_SD_COMMAND";
                break;
            case 2097152:
                str = "RS_CARRIER_ON";
                break;
            case 13238271:
                str = "RS_ALL";
                break;
            case 1073741824:
                str = "RS_EXIT";
                break;
            default:
                str = "RS_SD_UNKNOWN = " + i;
                break;
        }
        return str;
    }

    protected static class SerialHandler extends Handler {
        /**
         * The weak reference stops a queued message from keeping the protocol alive; once it is
         * collected, pending messages are dropped.
         */
        private final WeakReference<USBSerProtocol> protocol;

        public SerialHandler(USBSerProtocol serialProtocol) {
            this.protocol = new WeakReference<>(serialProtocol);
        }

        @Override
        public void handleMessage(Message message) {
            USBSerProtocol serProtocol = this.protocol.get();
            if (serProtocol != null) {
                serProtocol.handleSerialMessage(message);
            }
        }
    }

    public void handleSerialMessage(Message message) {
        switch (message.what) {
            case 1:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_PKT_ANALYZE");
                parsePacket((byte[]) message.obj);
                return;
            case 20:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_SLED_PRESSED");
                sendMessageToHandler(2, 81, 0, null);
                return;
            case 21:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_SLED_RELEASED");
                sendMessageToHandler(2, 82, 0, null);
                return;
            case 9:
                // On detach, the sled state is reset and the running flag cleared before listeners
                // are told, so they see an idle reader.
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_SLED_DETACHED");
                resetSledState(0);
                setState(0, getState2());
                setRunning(false);
                sendMessageToHandler(1, 51, 0, null);
                return;
            case 10:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_SLED_ATTACHED");
                return;
            case 37:
                // Holding Reader.lock keeps this close from interleaving with other reader calls;
                // the disconnect command goes out before closeSled because nothing can be sent
                // after the close.
                try {
                    synchronized (Reader.lock) {
                        DebugLog.log(3, true, TAG, "<-FORCE SLED CLOSE");
                        DebugLog.log(3, true, TAG, "Exxx::DISCONNECT");
                        sendSdCommand((byte) 113);
                        closeSled();
                        setProtocolVersion(2);
                        DebugLog.log(3, true, TAG, "FORCE SLED CLOSE->");
                        return;
                    }
                } catch (Exception e) {
                    DebugLog.log(0, true, TAG, "MSG_SLED_CLOSE::Exception ...");
                    e.printStackTrace();
                    return;
                }
            // The delayed idle-time messages act only if the state still matches the operation
            // that scheduled them; a stale message arriving after a stop or state change does
            // nothing.
            case 32:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_CUSTOM_READ_IDLE_TIME");
                if (getState2() == 1) {
                    // This re-issues the custom read with the stored parameters, so the custom
                    // read repeats for as long as the state stays 1.
                    startInventoryCustomRead(customBank, count, customLength, customPattern);
                }
                return;
            case 5:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_INVENTORY_IDLE_TIME");
                if (getState2() == 2) {
                    writeRegisterInt(61440, 15);
                    return;
                }
                return;
            case 6:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_READ_IDLE_TIME");
                if (getState2() == 4) {
                    writeRegisterInt(61440, 16);
                    return;
                }
                return;
            case 22:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_WRITE_IDLE_TIME");
                if (getState2() == 8) {
                    writeRegisterInt(61440, 17);
                    return;
                }
                return;
            case 23:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_LOCK_IDLE_TIME");
                if (getState2() == 16) {
                    writeRegisterInt(61440, 18);
                    return;
                }
                return;
            case 24:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_KILL_IDLE_TIME");
                if (getState2() == 32) {
                    writeRegisterInt(61440, 19);
                    return;
                }
                return;
            case 25:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_BLOCKWRITE_IDLE_TIME");
                if (getState2() == 64) {
                    writeRegisterInt(61440, 31);
                    return;
                }
                return;
            case 26:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_BLOCKPERMALLOCK_IDLE_TIME");
                if (getState2() == 256) {
                    writeRegisterInt(61440, 46);
                    return;
                }
                return;
            case 27:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_BLOCKERASE_IDLE_TIME");
                if (getState2() == 128) {
                    writeRegisterInt(61440, 30);
                    return;
                }
                return;
            case 3:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_UPDATE_RF_FW");
                sendMessageToHandler(0, 24, message.arg1, null);
                return;
            case 4:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_UPDATE_SD_FW");
                sendMessageToHandler(1, 49, message.arg1, null);
                return;
            case 31:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_UPDATE_SD_BOOT");
                sendMessageToHandler(1, 67, message.arg1, null);
                return;
            case 2:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_INV_STOP");
                // Protocol 1 stops with stopIndy and protocol 2 with stop; for any other version
                // nothing is stopped, but the stop message is still sent.
                if (getProtocolVersion() == 1) {
                    stopIndy();
                } else if (getProtocolVersion() == 2) {
                    stop();
                }
                sendMessageToHandler(1, 46, -12, null);
                return;
            case 34:
                // Same stop as MSG_INV_STOP, but reported with message 43 and code -50 instead of
                // 46 and -12.
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_SMARTBATT_CRITICAL_TEMPERATURE");
                if (getProtocolVersion() == 1) {
                    stopIndy();
                } else if (getProtocolVersion() == 2) {
                    stop();
                }
                sendMessageToHandler(1, 43, -50, null);
                return;
            case 36:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_WRITE_LBT_OEM");
                sendMessageToHandler(0, 58, message.arg1, null);
                return;
            case 33:
                DebugLog.log(3, true, TAG, "SerialHandler::MSG_UPDATE_DYN_MAC");
                sendMessageToHandler(0, 54, message.arg1, null);
                return;
            default:
        }
    }

    void resetSledState(int i) {
    }

    protected int toAccessCmdMsg(int i) {
        int msg;
        DebugLog.log(3, false, TAG, "getRFAccessCmdMsgFromRFCmd");
        switch (i) {
            case 1:
                msg = 6;
                break;
            case 2:
                msg = 12;
                break;
            case 7:
                msg = 13;
                break;
            case 9:
                msg = 14;
                break;
            case 10:
                msg = 16;
                break;
            case 11:
                msg = 21;
                break;
            case 12:
                msg = 15;
                break;
            case 13:
                msg = 7;
                break;
            case 14:
                msg = 8;
                break;
            case 15:
                msg = 9;
                break;
            case 16:
                msg = 10;
                break;
            case 18:
                msg = 5;
                break;
            case 20:
                msg = 11;
                break;
            case 48:
                msg = 51;
                break;
            case 49:
                msg = 52;
                break;
            case 81:
                msg = 60;
                break;
            case 82:
                msg = 61;
                break;
            case 83:
                msg = 62;
                break;
            // Any command not listed maps to 50; for example, the 50 set by authenticate maps to
            // 50.
            default:
                msg = 50;
                break;
        }
        return msg;
    }

    @Override
    protected void requestShortCommand(short command, long param) {
        sendShortCommand(command, param);
    }

    @Override
    protected void writeRegSetting(String offset, String value) {
        // Version 1 writes one setting and version 2 uses the multi form; other versions drop the
        // write silently.
        switch (getProtocolVersion()) {
            case 1:
                setRegSetting(73, offset, value, null, null);
                return;
            case 2:
                setRegSettingMulti(73, offset, value, null, null);
                return;
            default:
                return;
        }
    }

    @Override
    protected void dispatchSerialMessage(Message message) {
        // dispatchMessage runs handleSerialMessage at once on the calling thread, without posting
        // to the handler's queue.
        this.handler.dispatchMessage(message);
    }

    @Override
    protected void clearResumeListener() {
        // The listener is cleared only when a controller exists; with none this does nothing.
        if (this.bcController != null) {
            this.bcController.setResumeListener((BCResumeListener) null);
        }
    }

    @Override
    protected void onAccessCmdFailed() {
        DebugLog.log(0, true, TAG, "indyAccessCmdFailed " + getState2());
        setAccessCmdRunningState(false);
        if (getState2() != 0) {
            // A failure during custom inventory (state 1) is not reported, so the custom read loop
            // is not ended by a single failed access.
            if (getState2() == 1) {
                DebugLog.log(0, true, TAG, "indyAccessCmdFailed::Ignore failed when cosutom inventory");
                return;
            }
            setState(0, getState2());
            int msgId = toAccessCmdMsg(AccessState.getCommand());
            // A read (message 5) is reported as 17 when readWithCustomMsg is set, so listeners of
            // custom reads get their own message id; the timeout path swaps it the same way.
            if (msgId == 5 && readWithCustomMsg) {
                msgId = 17;
            }
            sendMessageToHandler(0, msgId, -32, null);
        }
    }

    @Override
    protected void onAccessCmdTimeout() {
        DebugLog.log(0, true, TAG, "indyAccessCmdTimeout " + getState2());
        setState(0, getState2());
        int msgId = toAccessCmdMsg(AccessState.getCommand());
        if (msgId == 5 && readWithCustomMsg) {
            msgId = 17;
        }
        sendMessageToHandler(0, msgId, 10, null);
    }

    @Override
    protected void setAccessCmdRunningState(boolean running) {
        DebugLog.log(3, false, TAG, "setAccessCndRunningState " + running);
        // The flag is read and written under accessCmdLock, so another thread always sees the
        // latest value.
        synchronized (this.accessCmdLock) {
            this.accessCmdRunningState = running;
        }
    }

    @Override
    protected boolean isAccessCmdRunning() {
        boolean running;
        synchronized (this.accessCmdLock) {
            running = this.accessCmdRunningState;
        }
        return running;
    }

    public int authenticate(String key) {
        DebugLog.log(3, false, TAG, "indy_IMJ_Authenticate");
        // Returns -1 without touching any state when the reader is not available; 0 means only
        // that the packet was sent, not that the key was accepted.
        if (!isAvailable()) {
            return -1;
        }
        // 13238271 is the value describeCommand labels RS_ALL.
        setState(0, 13238271);
        setState(4194304, 0);
        responseBuffer.clear();
        AccessState.reset();
        AccessState.setCommand(50);
        byte[] encoded = ByteUtils2.transform(ByteUtils2.parse(key));
        byte[] packet = new byte[6];
        packet[0] = 0;
        packet[1] = 62;
        // The key must encode to at most 4 bytes, because the packet has room for only 4 after the
        // 2 header bytes; a longer result makes arraycopy throw, and a shorter one leaves the tail
        // bytes as zero.
        System.arraycopy(encoded, 0, packet, 2, encoded.length);
        sendData(packet);
        return 0;
    }

    protected int getBatteryCapacity() {
        // Reads the Android device's own battery; property 4 is BatteryManager's capacity
        // percentage.
        BatteryManager batteryManager = (BatteryManager) this.context.getSystemService("batterymanager");
        return batteryManager.getIntProperty(4);
    }

    protected String getChargeState() {
        boolean z = false;
        String str = "";
        try {
            Intent registerReceiver;
            int intExtra = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
                DebugLog.log(3, true, TAG, "getSledInChargeInfo");
                // Registering a null receiver returns the sticky battery intent without
                // subscribing. If that intent is null, getIntExtra throws, and the method returns
                // "".
                registerReceiver = this.context.getApplicationContext().registerReceiver(null, intentFilter, 2);
                intExtra = registerReceiver.getIntExtra("plugged", -1);
            } else {
                registerReceiver = this.context.getApplicationContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                intExtra = registerReceiver.getIntExtra("plugged", -1);
            }
            DebugLog.log(3, true, TAG, "getSledInChargeInfo::plugged = " + intExtra);
            String str2 = "0";

            // 1, 2 and 4 are the BatteryManager plugged values for AC, USB and wireless; any of
            // them gives "1", and unplugged (0) or a missing extra (-1) gives "0".
            if (intExtra == 1 || intExtra == 2 || intExtra == 4) {
              z = true;
            }

            if (z) {
                str2 = "1";
            }

            str = str2;
        } catch (Exception e) {
            DebugLog.log(3, true, TAG, "Excepton getSledInChargeInfo");
        }
        return str;
    }

    protected void loadChannelList(int previewMode) {
        // i is shared by both fill loops, and only one branch runs per call, so it always starts
        // at 0.
        int i = 0;
        if (previewMode == 6) {
            Iterator<String> it = this.channelList.iterator();
            while (it.hasNext()) {
                // A non-numeric entry throws NumberFormatException partway through, which leaves
                // the list only partly filtered.
                int parseInt = Integer.parseInt(it.next());
                // Mode 6 keeps only entries from 800000 to 950000 inclusive and drops the rest in
                // place.
                if (parseInt < 800000 || parseInt > 950000) {
                    it.remove();
                }
            }
        } else if (previewMode == 19) {
            // Mode 19 replaces the list with 10 fixed entries in 500 steps, from 920250 to 924750.
            this.channelList.clear();
            String[] strArr = new String[10];
            strArr[0] = "920250";
            strArr[1] = "920750";
            strArr[2] = "921250";
            strArr[3] = "921750";
            strArr[4] = "922250";
            strArr[5] = "922750";
            strArr[6] = "923250";
            strArr[7] = "923750";
            strArr[8] = "924250";
            strArr[9] = "924750";
            while (i < 10) {
                this.channelList.add(strArr[i]);
                i++;
            }
        } else if (previewMode == 28) {
            // Mode 28 replaces the list with 9 fixed entries in 500 steps, from 918750 to 922750;
            // any other mode leaves the list unchanged.
            this.channelList.clear();
            String[] strArr2 = new String[9];
            strArr2[0] = "918750";
            strArr2[1] = "919250";
            strArr2[2] = "919750";
            strArr2[3] = "920250";
            strArr2[4] = "920750";
            strArr2[5] = "921250";
            strArr2[6] = "921750";
            strArr2[7] = "922250";
            strArr2[8] = "922750";
            while (i < 9) {
                this.channelList.add(strArr2[i]);
                i++;
            }
        }
    }

}
