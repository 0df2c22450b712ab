package co.kr.veldazo.sled;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;

/**
 * Sends reader commands over the serial link and waits for each reply on a short-lived worker
 * thread. Each command method sets a status code, sends, blocks in a start*ResponseThread call,
 * then reads the reply from getStoredText().
 */
class SerProtocol extends BaseProtocol {
    private static final String TAG = SerProtocol.class.getSimpleName();
    protected static final Object LOCK = new Object();
    private Thread readThread;
    private SdResponseThread sdResponseThread;
    private AccessCmdResponseWaitThread accessCmdResponseThread;
    private AccessCmdResponseThreadE710 accessCmdResponseThread2;
    private FrameParser accessCmdTimeoutResponseThread;
    private BarcodeResponseThread barcodeResponseThread;
    int commandArg1;
    int commandArg2;
    int commandArg3;
    String commandText;
    private String lastCommand;
    protected final SerialHandler handler = new SerialHandler(this);

    int errorCode =  0;

    int maxRetries  = 2;
    int mode  = 0;
    private boolean active = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    ITriggerAction triggerAction = null;
    private final Object barcodeLock = new Object();
    private ArrayList<String> entries;

    /**
     * Returns -1 only when the reader is unavailable. Otherwise it returns 0 whatever the
     * individual settings calls returned. The parameter hides the field of the same name, and the
     * field is not read here.
     */
    protected int setSimpleInventory(final int mode) {
        Logger.log(3, false, TAG, "indySetSimpleInventory");

        if(!isAvailable()) {
            return -1;
        }
        // Every settings call in both branches sits inside the same status sequence: setStatus(0,
        // getStateCode()), then setStatus(1024, 0) before the call, and setStatus(0, 1024) after
        // it. Keep that wrapping when adding a step.
        if (mode == 1) {
            setStatus(0, getStateCode());
            setStatus(1024, 0);
            setQvalue("0","0","0");
            setStatus(0, 1024);

            setRegSetting(0x28, Integer.toString(1), null, null, "0");
            setStatus(0, getStateCode());
            setStatus(1024, 0);

            this.configureFilterDefault();
            setStatus(0, 1024);
        } else {
            setStatus(0, getStateCode());
            setStatus(1024, 0);
            setQvalue(Integer.toString(RadioSettings.getRegionCode()),Integer.toString(RadioSettings.getChannelCode()),
                    Integer.toString(RadioSettings.getPowerLevel()));

            setStatus(0, 1024);

            setStatus(0, getStateCode());
            setStatus(1024, 0);
            this.configureFilterEnable();
            setStatus(0, 1024);

        }
        return 0;
    }

    @Override
    protected int transceiveCmd1(byte cmd[]) {
        int result;
        setStatus(0, getStateCode());
        setStatus(66112, 0);

        // Protocol version 1 writes the raw frame and version 2 goes through sendSdCommand. Any
        // other version leaves result at 0, which the check below treats as a failed send.
        switch (this.getProtocolVersion()) {
            case 1:
                result = this.writeCommand(cmd);
                break;
            case 2:
                result = this.sendSdCommand(cmd);
                break;
            default:
                result = 0;
                break;
        }

        if(result<=0){
            setStatus(0, getStateCode());
            return  -1;
        }
        // This call blocks for up to the thread's timeout plus 100 ms, so the stored text is read
        // only after the wait. If getStateCode() is 0, no thread runs and the stored text is read
        // at once.
        this.startSdResponseThread(2500L);

        if (this.getStoredText() != null) {
            // The reply text is parsed as an int and becomes the return value. A missing reply
            // gives -1, the same as a failed send.
            int sbrc = ByteUtils2.toInt(this.getStoredText());
            result = sbrc;
        } else {
            result = -1;
        }

        return result;
    }

    /**
     * Same flow as transceiveCmd1, except for a 10 ms pause before sending and a different status
     * value.
     */
    @Override
    protected int transceiveCmd2(byte cmd[]) {
        int result;
        ByteUtils2.sleep(10L);
        setStatus(0, getStateCode());
        setStatus(66128, 0);

        switch (this.getProtocolVersion()) {
            case 1:
                result = writeCommand(cmd);
                break;
            case 2:
                result = sendSdCommand(cmd);
                break;
            default:
                result = 0;
                break;
        }

        if(result<=0){
            setStatus(0, getStateCode());
            return  -1;
        }

        startSdResponseThread(2500L);

        if (this.getStoredText() != null) {
            int sbrc = ByteUtils2.toInt(this.getStoredText());
            result = sbrc;
        } else {
            result = -1;
        }


        return result;
    }

    /**
     * Same flow as transceiveCmd3, including its status value, but it waits up to 20 s instead of
     * 2.5 s.
     */
    @Override
    protected int transceiveLongCmd(byte cmd[]) {
        int result;
        setStatus(0, getStateCode());
        setStatus(66144, 0);

        switch (this.getProtocolVersion()) {
            case 1:
                result = this.writeCommand(cmd);
                break;
            case 2:
                result = sendSdCommand(cmd);
                break;
            default:
                result = 0;
                break;
        }

        if(result<=0){
            setStatus(0, getStateCode());
            return  -1;
        }

        startSdResponseThread(20000L);
        if (this.getStoredText() != null) {
            int sbrc = ByteUtils2.toInt(this.getStoredText());
            result = sbrc;
        } else {
            result = -1;
        }
        return result;
    }

    @Override
    protected int transceiveCmd3(byte cmd[]) {
        int result;
        setStatus(0, getStateCode());
        setStatus(66144, 0);

        switch (this.getProtocolVersion()) {
            case 1:
                result = this.writeCommand(cmd);
                break;
            case 2:
                result = this.sendSdCommand(cmd);
                break;
            default:
                result = 0;
                break;
        }

        if(result<=0){
            setStatus(0, getStateCode());
            return  -1;
        }

        startSdResponseThread(2500L);

        if (this.getStoredText() != null) {
            int sbrc = ByteUtils2.toInt(this.getStoredText());
            result = sbrc;
        } else {
            result = -1;
        }

        return result;
    }

    // Maps an ISO country code to the reader's region index
    protected int getCountryRegion(String region) {
        // 0x10 is what "MY" returns, because its case only breaks. Codes not listed get 0xFA.
        int value = 0x10;

        // A switch on a String throws NullPointerException when region is null. Matching is
        // case-sensitive, so "us" falls to the default 0xFA.
        switch (region) {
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
            case "XK" : value = 0x01; break;
            case "PY" : value = 0x27; break;
            case "IN" : value = 0x09; break;
            case "IR" : value = 0x0b; break;
            case "JO" : value = 0x0F; break;
            case "PK" : value = 0x13; break;
            case "RU" : value = 0x1D; break;
            case "KH" : value = 0x24; break;
            case "MM" : value = 0x25; break;
            case "AR" :
            case "CA" :
            case "CO" :
            case "CR" :
            case "DO" :
            case "MX" :
            case "PA" :
            case "US" :
            case "HN" :
            case "SV" : value = 0x02;
                break;
            case "AU" : value = 0x03; break;
            case "BD" : value = 0x04; break;
            case "BR" : value = 0x05; break;
            case "BN" : value = 0x06; break;
            case "ID" : value = 0x0A; break;
            case "HK" : value = 0x08; break;
            case "SG" : value = 0x16; break;
            case "TH" : value = 0x19; break;
            case "VN" : value = 0x1c; break;
            case "IL" : value = 0x0C; break;
            case "KR" : value = 0x00; break;
            case "MY" : break;
            case "NZ" : value = 0x12; break;
            case "PE" : value = 0x14; break;
            case "PH" : value = 0x15; break;
            case "ZA" : value = 0x17; break;
            case "UY" : value = 0x1A; break;
            case "TW" : value = 0x18; break;
            case "VE" : value = 0x1B; break;
            case "CN" : value = 0x07; break;
            case "JP" : value = 0x0D; break;
            case "DZ" : value = 0x1E; break;
            case "MA" : value = 0x11; break;
            case "EG" : value = 0x1F; break;
            case "CL" : value = 0x20; break;
            case "GT" : value = 0x21; break;
            case "MO" : value = 0x22; break;
            case "NI" : value = 0x23; break;
            default : value = 0xFA; break;
        }

        return value;
    }

    /**
     * Folds the values from getCountryRegion into a smaller set. For example, "JP" gives 0x0D,
     * which maps to 0x02, and "IN" gives 0x09, which maps to 0x01. Any value not listed, including
     * 0x00 and 0x02, maps to 0x00.
     */
    @Override
    protected int toRegionCode(int region) {
        int value;

        switch (region) {
            case 0x01 :
            case 0x09 :
            case 0x0b :
            case 0x0f :
            case 0x1d :
            case 0x24 :
            case 0x25 : value = 0x01; break;
            case 0x07 : value = 0x04; break;
            case 0x0c : value = 0x09; break;
            case 0x0d : value = 0x02; break;
            case 0x0e : value = 0x03; break;
            case 0x11 : value = 0x07; break;
            case 0x1e : value = 0x06; break;
            case 0x1f : value = 0x05; break;
            case 0x20 : value = 0x08; break;
            default : value = 0x00; break;
        }

        return value;
    }

    /**
     * Uses the same table as toRegionCode. Change both together or they will disagree.
     */
    protected int toRegionIndex(int region) {
        int value;

        switch (region) {
            case 0x01 :
            case 0x09 :
            case 0x0b :
            case 0x0f :
            case 0x1d :
            case 0x24 :
            case 0x25 : value = 0x01; break;
            case 0x07 : value = 0x04; break;
            case 0x0c : value = 0x09; break;
            case 0x0d : value = 0x02; break;
            case 0x0e : value = 0x03; break;
            case 0x11 : value = 0x07; break;
            case 0x1e : value = 0x06; break;
            case 0x1f : value = 0x05; break;
            case 0x20 : value = 0x08; break;
            default : value = 0x00; break;
        }

        return value;
    }

    /**
     * Only command -93 (0xA3 as an unsigned byte) is handled. Every failure returns the string
     * "-1", so callers must compare strings, not ints.
     */
    protected String processSbCmdString(byte cmd) {
        Logger.log(3, false, TAG, "processSBCmdString");
        if (!isAvailable()) {
            return Integer.toString(-1);
        }
        // The history is cleared before each command, so it only ever holds the latest command
        // byte.
        CommandHistory.clear();
        CommandHistory.add(cmd);
        switch (cmd) {
            case -93:
                setStatus(66608, 0);
                if (sendSbCommand(cmd) <= 0) {
                    setStatus(0, getStateCode());
                    return Integer.toString(-1);
                }
                // With 0 passed as the timeout, the wait still lasts up to getTimeout() + 100 ms.
                startSdResponseThread(0L);
                Logger.log(3, false, TAG, "end processSBCmdString");
                if (getStoredText() == null) {
                    return Integer.toString(-1);
                }
                return getStoredText();
            default:
                return Integer.toString(-1);
        }
    }

    protected int processSbCmd(byte cmd) {
        Logger.log(3, false, TAG, "processSBCmd 1");
        if (!isAvailable()) {
            return -1;
        }
        CommandHistory.clear();
        CommandHistory.add(cmd);
        // Command bytes are signed Java bytes, so case -60 matches the wire byte 0xC4. The status
        // code is chosen per command. Unsupported bytes reset the status and return -1 without
        // sending anything.
        switch (cmd) {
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
                setStatus(66624, 0);
                break;
            case -45:
            case -43:
                setStatus(66608, 0);
                break;
            default:
                setStatus(0, getStateCode());
                return -1;
        }
        if (sendSbCommand(cmd) <= 0) {
            setStatus(0, getStateCode());
            return -1;
        }
        startSdResponseThread(0L);
        Logger.log(3, false, TAG, "end processSBCmd");
        if (getStoredText() == null) {
            return -1;
        }
        return ByteUtils2.toInt(getStoredText());
    }

    protected int processSbCmdWithData(byte cmd, byte[] data) {
        Logger.log(3, false, TAG, "processSBCmd b");
        if (!isAvailable()) {
            return -1;
        }
        CommandHistory.clear();
        CommandHistory.add(cmd);
        // Case -128 is the wire byte 0x80. The payload is handed to sendSbCommandWithData
        // unchanged.
        switch (cmd) {
            case -128:
            case -64:
            case -63:
            case -58:
            case -55:
            case -9:
                setStatus(66624, 0);
                break;
            case -57:
                setStatus(66608, 0);
                break;
            default:
                setStatus(0, getStateCode());
                return -1;
        }
        if (sendSbCommandWithData(cmd, data) <= 0) {
            setStatus(0, getStateCode());
            return -1;
        }
        startSdResponseThread(0L);
        Logger.log(3, false, TAG, "end processSBCmd b");
        if (getStoredText() == null) {
            return -1;
        }
        return ByteUtils2.toInt(getStoredText());
    }

    /**
     * Unlike the other process methods, a missing reply is returned as null here, not as "-1".
     * Callers must handle null.
     */
    protected String processSdCmdString(byte cmd) {
        Logger.log(3, false, TAG, "processSDCmdString 1");
        if (!isAvailable()) {
            return Integer.toString(-1);
        }
        CommandHistory.clear();
        CommandHistory.add(cmd);
        switch (cmd) {
            case -71:
                setStatus(66832, 0);
                break;
            case -69:
                setStatus(66864, 0);
                break;
            case -67:
                setStatus(66896, 0);
                break;
            case -65:
                setStatus(66928, 0);
                break;
            case 0:
                setStatus(65616, 0);
                break;
            case 9:
                setStatus(66080, 0);
                break;
            case 16:
                setStatus(65856, 0);
                break;
            case 23:
                setStatus(66400, 0);
                break;
            case 24:
                setStatus(66560, 0);
                break;
            default:
                setStatus(0, getStateCode());
                return Integer.toString(-1);
        }
        if (sendSdByteCommand(cmd) <= 0) {
            setStatus(0, getStateCode());
            return Integer.toString(-1);
        }
        startSdResponseThread(0L);
        Logger.log(3, false, TAG, "end processSDCmdString 1");
        return getStoredText();
    }

    protected int processSdCmd(byte cmd) {
        Logger.log(3, false, TAG, "processSDCmd 1::cmd = " + (int) cmd);
        if (!isAvailable()) {
            return -1;
        }
        CommandHistory.clear();
        CommandHistory.add(cmd);
        // Commands that do not set their own timeout wait 2500 ms.
        long timeout = 2500L;
        switch (cmd) {
            // This command goes out as five bytes through writeCommand: the command byte followed
            // by the first four suffix bytes. getCommandSuffix() must return at least four bytes,
            // or an ArrayIndexOutOfBoundsException is thrown.
            case -128:
                {
                    setStatus(65792, 0);
                    byte[] suffix = getCommandSuffix();
                    if (writeCommand(new byte[]{cmd, suffix[0], suffix[1], suffix[2], suffix[3]}) <= 0) {
                        setStatus(0, getStateCode());
                        return -1;
                    }
                    startSdResponseThread(0L);
                    if (getStoredText() == null) {
                        return -1;
                    }
                    return ByteUtils2.toInt(getStoredText());
                }
            case -124:
                setStatus(65808, 0);
                timeout = 10000L;
                break;
            case -111:
                setStatus(66048, 0);
                timeout = 0L;
                break;
            case -96:
                setStatus(66448, 0);
                timeout = 1000L;
                break;
            // The message is posted before sending. The method returns 0 even if the send fails,
            // because the send result is ignored.
            case -77:
                {
                    // Sent without waiting for a response
                    postMessage(4, 89, 0, (Object) null);
                    setStatus(66640, 0);
                    sendSdByteCommand((byte) -77);
                    return 0;
                }
            case -75:
                setStatus(66672, 0);
                timeout = 0L;
                break;
            case -73:
                setStatus(66704, 0);
                timeout = 0L;
                break;
            case -31:
                setStatus(66160, 0);
                break;
            case -30:
                setStatus(66176, 0);
                break;
            case -29:
                setStatus(66192, 0);
                break;
            case -28:
                setStatus(66304, 0);
                break;
            case -27:
                setStatus(66320, 0);
                break;
            case 1:
                setStatus(65632, 0);
                timeout = 0L;
                break;
            case 2:
                setStatus(65648, 0);
                timeout = 0L;
                break;
            case 7:
                setStatus(65680, 0);
                timeout = 0L;
                break;
            case 8:
                setStatus(65584, 0);
                timeout = 300L;
                break;
            case 17:
                setStatus(65920, 0);
                timeout = 0L;
                break;
            case 18:
                setStatus(65936, 0);
                timeout = 0L;
                break;
            case 19:
                setStatus(65904, 0);
                timeout = 0L;
                break;
            case 20:
                setStatus(66064, 0);
                timeout = 0L;
                break;
            case 21:
                setStatus(66368, 0);
                timeout = 0L;
                break;
            case 22:
                setStatus(66384, 0);
                timeout = 0L;
                break;
            case 25:
                setStatus(66944, 0);
                timeout = 0L;
                break;
            case 28:
                setStatus(66592, 0);
                timeout = 0L;
                break;
            // The status is reset before sending and no reply is waited for. The method returns 0
            // as soon as the send succeeds.
            case 29:
                setStatus(0, getStateCode());
                if (sendSdByteCommand(cmd) <= 0) {
                    return -1;
                }
                return 0;
            case 31:
                setStatus(67360, 0);
                timeout = 0L;
                break;
            case 112:
                setStatus(65552, 0);
                timeout = 0L;
                break;
            case 113:
                setStatus(65568, 0);
                timeout = 0L;
                break;
            default:
                setStatus(0, getStateCode());
                return -1;
        }
        if (sendSdByteCommand(cmd) <= 0) {
            setStatus(0, getStateCode());
            return -1;
        }
        startSdResponseThread(timeout);
        Logger.log(3, false, TAG, "end processSDCmd 1");
        if (getStoredText() == null) {
            return -1;
        }
        int result = ByteUtils2.toInt(getStoredText());
        // Only command 112 with a reply of 0 triggers afterSdCommandSuccess(), and only after a
        // 200 ms pause.
        if (cmd == 112 && result == 0) {
            ByteUtils2.sleep(200L);
            afterSdCommandSuccess();
        }
        return result;
    }

    protected int processSdCmdWithArg(byte cmd, byte arg) {
        Logger.log(3, false, TAG, "processSDCmd 2");
        if (!isAvailable()) {
            return -1;
        }
        CommandHistory.clear();
        CommandHistory.add(cmd);
        switch (cmd) {
            case -123:
                setStatus(65824, 0);
                break;
            case -122:
                setStatus(65840, 0);
                break;
            case -119:
                setStatus(65888, 0);
                break;
            case -117:
                setStatus(67344, 0);
                break;
            case -112:
                setStatus(65872, 0);
                break;
            case -109:
                setStatus(66336, 0);
                break;
            case -108:
                setStatus(66352, 0);
                break;
            case -106:
                setStatus(66576, 0);
                break;
            case -76:
                setStatus(66656, 0);
                break;
            case -74:
                setStatus(66688, 0);
                break;
            default:
                setStatus(0, getStateCode());
                return -1;
        }
        // The frame is always two bytes: the command byte and arg.
        if (writeCommand(new byte[]{cmd, arg}) <= 0) {
            setStatus(0, getStateCode());
            return -1;
        }
        startSdResponseThread(0L);
        Logger.log(3, false, TAG, "end processSDCmd 2");
        if (getStoredText() == null) {
            return -1;
        }
        return ByteUtils2.toInt(getStoredText());
    }

    protected int processSdCmdWithData(byte cmd, byte[] data) {
        Logger.log(3, false, TAG, "processSDCmd 3");
        if (!isAvailable()) {
            return -1;
        }
        CommandHistory.clear();
        CommandHistory.add(cmd);
        switch (cmd) {
            case -72:
                setStatus(66816, 0);
                break;
            case -70:
                setStatus(66848, 0);
                break;
            case -68:
                setStatus(66880, 0);
                break;
            case -66:
                setStatus(66912, 0);
                break;
            default:
                setStatus(0, getStateCode());
                return -1;
        }
        // Command byte followed by the payload
        byte[] packet;
        // The payload is shifted one place right behind the command byte. For example, data {0x01,
        // 0x02} becomes {cmd, 0x01, 0x02}. Null or empty data sends just the command byte.
        if (data != null) {
            packet = new byte[data.length + 1];
            packet[0] = cmd;
            int next;
            for (int index = 0; index < data.length; index = next) {
                next = index + 1;
                packet[next] = data[index];
            }
        } else {
            packet = new byte[]{cmd};
        }
        if (writeCommand(packet) <= 0) {
            setStatus(0, getStateCode());
            return -1;
        }
        startSdResponseThread(0L);
        Logger.log(3, false, TAG, "end processSDCmd 3");
        if (getStoredText() == null) {
            return -1;
        }
        return ByteUtils2.toInt(getStoredText());
    }

    /**
     * Any previous instance is cancelled first, so at most one runs. The caller blocks for up to
     * getTimeout() + 100 ms. Because the method is synchronized, other synchronized methods on
     * this object also wait for that time.
     */
    private synchronized void startIndySettingResponseThread(long timeout) {
        Logger.log(3, false, TAG, "startIndySettingResponseThread");
        stopIndySettingResponseThread();
        if (getStateCode() != 0) {
            indySettingResponseThread = new IndySettingResponseThread(this, timeout);
            indySettingResponseThread.setName("IndySettingResponseThread");
            indySettingResponseThread.start();
            try {
                if (indySettingResponseThread.isAlive()) {
                    indySettingResponseThread.join(indySettingResponseThread.getTimeout() + 100L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopIndySettingResponseThread() {
        Logger.log(3, false, TAG, "stopIndySettingResponseThread");
        if (indySettingResponseThread != null) {
            indySettingResponseThread.cancel();
            indySettingResponseThread = null;
        }
    }

    /**
     * Every process and transceive method depends on this blocking join, so the reply is stored
     * before getStoredText() is read. The monitor on this object stays held for the whole wait.
     */
    private synchronized void startSdResponseThread(long timeout) {
        Logger.log(3, false, TAG, "startSDResponseThread");
        stopSdResponseThread();
        if (getStateCode() != 0) {
            sdResponseThread = new SdResponseThread(this, timeout);
            sdResponseThread.setName("SDResponseThread");
            sdResponseThread.start();
            try {
                if (sdResponseThread.isAlive()) {
                    sdResponseThread.join(sdResponseThread.getTimeout() + 100L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopSdResponseThread() {
        Logger.log(3, false, TAG, "stopSDResponseThread");
        if (sdResponseThread != null) {
            sdResponseThread.cancel();
            sdResponseThread = null;
        }
    }

    private synchronized void startInvResponseThread(long timeout) {
        Logger.log(3, false, TAG, "startINVResponseThread");
        stopInvResponseThread();
        if (getStateCode() != 0) {
            invResponseThread = new InvResponseThread(this, timeout);
            invResponseThread.setName("InventoryStopResponseThread");
            invResponseThread.start();
            try {
                if (invResponseThread.isAlive()) {
                    invResponseThread.join(invResponseThread.getTimeout() + 100L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopInvResponseThread() {
        Logger.log(3, false, TAG, "stopINVResponseThread");
        if (invResponseThread != null) {
            invResponseThread.cancel();
            invResponseThread = null;
        }
    }

    /**
     * Priority 10 is Thread.MAX_PRIORITY. The old read thread is stopped and closed before a new
     * one is created.
     */
    private synchronized void startReadThread() {
        Logger.log(3, false, TAG, "startReadThread");
        stopReadThread();
        readThread = new ReaderControl(this, handler);
        readThread.setName("SerialReadThread");
        readThread.setPriority(10);
        readThread.start();
    }

    /**
     * Assumes readThread is a ReaderControl, since the cast throws ClassCastException otherwise.
     * join() has no time limit, so this blocks until the read thread ends. close() runs only after
     * that.
     */
    private synchronized void stopReadThread() {
        Logger.log(3, false, TAG, "stopReadThread");
        if (readThread != null) {
            try {
                ((ReaderControl) readThread).cancel();
                if (readThread.isAlive()) {
                    readThread.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((ReaderControl) readThread).close();
            readThread = null;
        }
    }

    /**
     * The running flag is set before the old thread is cancelled. The new thread starts only if
     * the flag is still true and getStateCode() is not 0. Unlike the SD wait, this returns without
     * joining the new thread.
     */
    private synchronized void startAccessCmdResponseThreadE710(long timeout) {
        setAccessCmdRunningState(true);
        Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710");
        if (accessCmdResponseThread2 != null) {
            accessCmdResponseThread2.cancel();
            if (accessCmdResponseThread2.isAlive()) {
                try {
                    accessCmdResponseThread2.join(accessCmdResponseThread2.getTimeout() + 100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThread2 = null;
        }
        Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710::GetState = " + getStateCode() + " ,getAccessCmdRunningState = " + getAccessCmdRunningState());
        if (getStateCode() != 0 && getAccessCmdRunningState()) {
            accessCmdResponseThread2 = new AccessCmdResponseThreadE710(this, timeout);
            accessCmdResponseThread2.setName("AccessCmdResponseThreadE710");
            accessCmdResponseThread2.start();
        }
    }

    /**
     * The flag is cleared first, then the thread is cancelled and joined for up to getTimeout() +
     * 100 ms.
     */
    private synchronized void stopAccessCmdResponseThreadE710() {
        setAccessCmdRunningState(false);
        Logger.log(3, false, TAG, "stopAccessCmdResponseThreadE710");
        if (accessCmdResponseThread2 != null) {
            accessCmdResponseThread2.cancel();
            if (accessCmdResponseThread2.isAlive()) {
                try {
                    accessCmdResponseThread2.join(accessCmdResponseThread2.getTimeout() + 100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThread2 = null;
        }
    }

    /**
     * Same order as the E710 variant: set the flag, cancel and join the old thread, then start a
     * new one only while the flag is still true.
     */
    private synchronized void startAccessCmdResponseThread(long timeout) {
        setAccessCmdRunningState(true);
        Logger.log(3, false, TAG, "startAccessCmdResponseThread");
        if (accessCmdResponseThread != null) {
            accessCmdResponseThread.cancel();
            if (accessCmdResponseThread.isAlive()) {
                try {
                    accessCmdResponseThread.join(accessCmdResponseThread.getTimeout() + 100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThread = null;
        }
        Logger.log(3, false, TAG, "startAccessCmdResponseThread::GetState=" + getStateCode() + " ,getAccessCmdRunningState=" + getAccessCmdRunningState());
        if (getStateCode() != 0 && getAccessCmdRunningState()) {
            accessCmdResponseThread = new AccessCmdResponseWaitThread(this, timeout);
            accessCmdResponseThread.setName("AccessCmdResponseThread");
            accessCmdResponseThread.start();
        }
    }

    private synchronized void stopAccessCmdResponseThread() {
        setAccessCmdRunningState(false);
        Logger.log(3, false, TAG, "stopAccessCmdResponseThread");
        if (accessCmdResponseThread != null) {
            accessCmdResponseThread.cancel();
            if (accessCmdResponseThread.isAlive()) {
                try {
                    accessCmdResponseThread.join(accessCmdResponseThread.getTimeout() + 100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThread = null;
        }
    }

    /**
     * This method does not set the running flag. It starts a thread only if an access command has
     * already set the flag and getStateCode() is not 0.
     */
    private synchronized void startAccessCmdTimeoutResponseThread(long timeout) {
        Logger.log(3, false, TAG, "startAccessCmdTimeoutResponseThread");
        stopAccessCmdTimeoutResponseThread();
        if (getStateCode() != 0 && getAccessCmdRunningState()) {
            accessCmdTimeoutResponseThread = new FrameParser(this, timeout);
            accessCmdTimeoutResponseThread.setName("AccessCmdTimeoutResponseThread");
            accessCmdTimeoutResponseThread.start();
        }
    }

    private synchronized void stopAccessCmdTimeoutResponseThread() {
        Logger.log(3, false, TAG, "stopAccessCmdTimeoutResponseThread");
        if (accessCmdTimeoutResponseThread != null) {
            accessCmdTimeoutResponseThread.cancel();
            if (accessCmdTimeoutResponseThread.isAlive()) {
                try {
                    accessCmdTimeoutResponseThread.join(accessCmdTimeoutResponseThread.getTimeout() + 100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdTimeoutResponseThread = null;
        }
    }

    /**
     * The thread type is chosen by its name. The thread is closed without being cancelled or
     * joined, and readThread keeps its reference.
     */
    protected void clearThreadCollection() {
        if(readThread!=null) {
            if (readThread.getName().equals("SerialReadThread")) {
                Logger.log(3, false, TAG, "clearThreadCollection::" + "SerialReadThread");
                ((ReaderControl) readThread).close();
            } else if (readThread.getName().equals("SerialReadThreadE710")) {
                Logger.log(3, false, TAG, "clearThreadCollection::" + "SerialReadThreadE710");
                ((InventoryThread) readThread).close();
            }
        }
    }

    @Override
    protected void postMessage(int what, int arg1, int arg2, Object obj) {
        try {
            if (obj != null) {
                if (((String) obj).equals("")) {
                    obj = null;
                }
            }

            if (messageHandler != null) {
                messageHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
            }

        } catch (NullPointerException e) {
            Logger.log(0, true, TAG, "mHandler is null");
        }
    }

    @Override
    protected void postMessageDirect(int what, int arg1, int arg2, Object obj) {
        try {
            if (messageHandler != null) {
                messageHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
            }
        } catch (NullPointerException e) {
            Logger.log(0, true, TAG, "mHandler is null");
        }
    }

}
