package co.kr.veldazo.sled;
import java.util.ArrayList;

/**
 * Builds command frames for the radio and waits for the replies. Every frame starts with a zero
 * byte and an opcode byte, followed by the arguments. The usual order is: clear all state flags,
 * reset the access state, mark the request's own flag, send, then start a response thread and read
 * the stored text.
 */
class SerProtocol extends BaseProtocol {
    private static final String TAG = SerProtocol.class.getSimpleName();
    /**
     * This is static, so one lock object is shared by every instance.
     */
    protected static final Object LOCK = new Object();

    protected final SerialHandler handler = new SerialHandler(this);

    int mode = 0;
    int maxRetries = 2;
    int errorCode = 0;
    int customOffset;
    int responseCode;

    private boolean bandSet = false;

    private AccessCmdResponseWaitThread accessCmdResponseThread;
    private AccessCmdResponseThreadE710 accessCmdResponseThread2;
    private ArrayList<String> channelFrequencies;

    protected int eraseBlock(int i, int i2, int i3, String str) {
        DebugLog.log(3, false, TAG, "indyBlockEraseE710");
        if (!isAvailable()) {
            return -1;
        }
        // Clears every flag currently set before marking this request's own flag, so no earlier
        // request still looks pending.
        updateStateFlags(0, getStateFlags());
        updateStateFlags(128, 0);
        BaseProtocol.resetAccessResult();
        this.accessState.reset();
        this.accessState.setCommandId(9);
        byte[] c = ByteUtils2.intToBytes(ByteUtils2.hexToInt(str));
        byte[] c2 = ByteUtils2.intToBytes(i2);
        byte[] c3 = ByteUtils2.intToBytes(i3);
        // Frame layout is zero, the opcode, one byte from i, then the converted i2, i3 and hex
        // value at offsets 3, 7 and 11. Each converted array must be at most four bytes, or the
        // copy overruns the 15-byte frame and throws.
        byte[] bArr = new byte[15];
        bArr[0] = 0;
        bArr[1] = (byte) 58;
        bArr[2] = (byte) i;
        System.arraycopy(c2, 0, bArr, 3, c2.length);
        System.arraycopy(c3, 0, bArr, 7, c3.length);
        System.arraycopy(c, 0, bArr, 11, c.length);
        // The send result is not part of the return value. A result of 0 means the frame was
        // issued and the access response wait was started.
        sendPayload(bArr);
        startAccessCmdResponseThreadE710(0L);
        return 0;
    }

    protected int permaLockBlock(int i, int i2, int i3, int i4, String str) {
        DebugLog.log(3, false, TAG, "indyBlockPermaLockE710");
        if (!isAvailable()) {
            return -1;
        }
        updateStateFlags(0, getStateFlags());
        updateStateFlags(256, 0);
        BaseProtocol.resetAccessResult();
        this.accessState.reset();
        this.accessState.setCommandId(7);
        // Frame holds i as one byte, i2 and i4 as two big-endian bytes each, i3 as one byte, then
        // the hex value from offset 8. For example, i2 = 291 gives bytes 1 and 35. Only the low 16
        // bits of i2 and i4 survive, and the hex value must convert to at most four bytes.
        byte[] bArr = new byte[12];
        byte[] c = ByteUtils2.intToBytes(ByteUtils2.hexToInt(str));
        bArr[0] = 0;
        bArr[1] = (byte) 57;
        bArr[2] = (byte) (i & 255);
        bArr[3] = (byte) (i2 >> 8);
        bArr[4] = (byte) (i2 & 255);
        bArr[5] = (byte) (i3 & 255);
        bArr[6] = (byte) (i4 >> 8);
        bArr[7] = (byte) (i4 & 255);
        System.arraycopy(c, 0, bArr, 8, c.length);
        sendPayload(bArr);
        startAccessCmdResponseThreadE710(0L);
        return 0;
    }

    /**
     * Reads cached values only and sends nothing. Returns null when the radio is unavailable and
     * an empty string for an unknown id.
     */
    protected String getSetting(int i) {
        DebugLog.log(3, false, TAG, "indyGetSettingE710");
        if (!isAvailable()) {
            return null;
        }
        String valueOf;
        switch (i) {
        case 5:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.getConfig5())});
        case 17:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.getConfig17())});
        case 21:
            // This is fixed text; this id is never read from the radio.
            return "5.90.00.04";
        case 25:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.getConfig25())});
        case 38:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.getConfig38())});
        case 39:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.getConfig39())});
        case 45:
            // 32-bit value as four big-endian bytes
            byte[] bArr = new byte[4];
            // The parameter is reused as the loop index. The branch has already been chosen, so
            // this does not change it.
            i = 0;
            while (i < 4) {
                bArr[i] = (byte) ((this.radioSettings.getConfig45() >> (24 - (i * 8))) & 255);
                i++;
            }
            // Any value not above zero, including one with the top bit set, prints as "0". For
            // example, 0x12345678 gives the bytes 0x12, 0x34, 0x56, 0x78 before hex formatting.
            valueOf = String.format("%s", new Object[]{this.radioSettings.getConfig45() > 0 ? ByteUtils2.bytesToHex(bArr) : "0"});
            break;
        case 50:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.getConfig50())});
        case 51:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.getConfig51())});
        case 52:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.getConfig52())});
        case 61:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.isConfig61() ? 1 : 0)});
        case 62:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.getConfig62())});
        case 63:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.getConfig63())});
        default:
            return "";
        }
        return valueOf;
    }

    /**
     * Each supported id maps to a two-byte request, and the reply is read from the stored text
     * once the response thread returns. A result of -1 means the radio is unavailable, the id is
     * unknown, the send failed or there is no reply text.
     */
    protected int getOemSetting(int i) {
        DebugLog.log(3, false, TAG, "indyGetOemSettingE710");
        if (!isAvailable()) {
            return -1;
        }
        int i2;
        updateStateFlags(0, getStateFlags());
        updateStateFlags(2048, 0);
        this.accessState.reset();
        this.accessState.setCommandId(i);
        switch (i) {
        case 11:
            byte[] bArr = new byte[2];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 35;
            i2 = sendPayload(bArr);
            break;
        case 24:
            byte[] bArr2 = new byte[2];
            bArr2[0] = (byte) 0;
            bArr2[1] = (byte) 6;
            i2 = sendPayload(bArr2);
            break;
        case 44:
            byte[] bArr3 = new byte[2];
            bArr3[0] = (byte) 0;
            bArr3[1] = (byte) 60;
            i2 = sendPayload(bArr3);
            break;
        case 68:
            byte[] bArr4 = new byte[2];
            bArr4[0] = (byte) 0;
            bArr4[1] = (byte) 68;
            i2 = sendPayload(bArr4);
            break;
        case 84:
            byte[] bArr5 = new byte[2];
            bArr5[0] = (byte) 0;
            bArr5[1] = (byte) 82;
            i2 = sendPayload(bArr5);
            break;
        case 90:
            byte[] bArr6 = new byte[2];
            bArr6[0] = (byte) 0;
            bArr6[1] = (byte) 98;
            i2 = sendPayload(bArr6);
            break;
        case 91:
            byte[] bArr7 = new byte[2];
            bArr7[0] = (byte) 0;
            bArr7[1] = (byte) 44;
            i2 = sendPayload(bArr7);
            break;
        case 94:
            byte[] bArr8 = new byte[2];
            bArr8[0] = (byte) 0;
            bArr8[1] = (byte) 100;
            i2 = sendPayload(bArr8);
            break;
        // An unknown id clears the flags and returns without sending anything.
        default:
            updateStateFlags(0, getStateFlags());
            return -1;
        }
        if (i2 <= 0) {
            updateStateFlags(0, getStateFlags());
            return -1;
        }
        startCmdResponseThread(0L);
        DebugLog.log(3, false, TAG, "end indyGetOemSettingE710");
        return getStoredText() == null ? -1 : ByteUtils2.toInt(getStoredText());
    }

    /**
     * Empties the frequency list before the request, so the list holds only entries gathered for
     * this read.
     */
    protected int readEnableChannelRegister() {
        updateStateFlags(0, getStateFlags());
        this.accessState.reset();
        this.accessState.setCommandId(0);
        updateStateFlags(512, 0);
        this.channelFrequencies.clear();
        int sendPayload = sendPayload(new byte[]{(byte) 0, (byte) 54});
        if (sendPayload <= 0) {
            updateStateFlags(0, getStateFlags());
            return -1;
        }
        // Waits 400 ms for the reply.
        startCmdResponseThread(400L);
        DebugLog.log(3, false, TAG, "end internalGetRegEnableChannelE710");
        // sendPayload is positive at this point, so this always returns 0.
        return sendPayload > 0 ? 0 : -1;
    }

    protected int readDefaultChannelRegister() {
        updateStateFlags(0, getStateFlags());
        this.accessState.reset();
        this.accessState.setCommandId(0);
        updateStateFlags(512, 0);
        this.channelFrequencies.clear();
        int sendPayload = sendPayload(new byte[]{(byte) 0, (byte) 53});
        if (sendPayload <= 0) {
            updateStateFlags(0, getStateFlags());
            return -1;
        }
        startCmdResponseThread(400L);
        DebugLog.log(3, false, TAG, "end internalGetRegDefaultChannelsE710");
        return sendPayload > 0 ? 0 : -1;
    }

    /**
     * Reads the region setting first and filters the default channels by it. Returns null if the
     * register read fails and an empty array if no entry is left.
     */
    protected String[] getDefaultChannels() {
        DebugLog.log(3, false, TAG, "indyGetRegDefaultChannelsE710");
        int oemSetting = getOemSetting(11);
        // Pauses 20 ms between the two back-to-back requests.
        ByteUtils2.sleep(20L);
        String[] strArr = null;
        if (readDefaultChannelRegister() == 0) {
            filterChannelFrequencies(oemSetting);
            strArr = new String[this.channelFrequencies.size()];
            for (int i = 0; i < this.channelFrequencies.size(); i++) {
                strArr[i] = this.channelFrequencies.get(i);
            }
        }
        return strArr;
    }

    protected String[] getEnableChannels() {
        DebugLog.log(3, false, TAG, "indyGetRegEnableChannelE710");
        // Same sequence as getDefaultChannels, but against the enable-channel register.
        int oemSetting = getOemSetting(11);
        ByteUtils2.sleep(20L);
        String[] strArr = null;
        if (readEnableChannelRegister() == 0) {
            filterChannelFrequencies(oemSetting);
            strArr = new String[this.channelFrequencies.size()];
            for (int i = 0; i < this.channelFrequencies.size(); i++) {
                strArr[i] = this.channelFrequencies.get(i);
            }
        }
        return strArr;
    }

    /**
     * Marks the band as set before sending, whatever the send result. Uses the same opcode as
     * setOemSetting id 11 but does not update radioSettings.
     */
    private int sendGlobalBand(int i) {
        this.bandSet = true;
        byte[] c = ByteUtils2.intToBytes(i);
        byte[] bArr = new byte[(c.length + 2)];
        bArr[0] = (byte) 0;
        bArr[1] = (byte) 36;
        System.arraycopy(c, 0, bArr, 2, c.length);
        return sendPayload(bArr);
    }

    // Scales each channel to a common unit by the length of its text
    private String[] convertChannels(String[] strArr) {
        String[] strArr2 = new String[strArr.length];
        for (int i = 0; i < strArr.length; i++) {
            int length = strArr[i].length();
            // Four digits are multiplied by 100, five digits by 10, and any other length by 1. So
            // "9171" becomes 917100, "91725" becomes 917250, and "917250" stays 917250. Text that
            // is not an integer throws NumberFormatException.
            int i2 = length == 4 ? 100 : length == 5 ? 10 : 1;
            length = Integer.parseInt(strArr[i]) * i2;
            strArr2[i] = String.valueOf(length);
            DebugLog.log(0, true, TAG, "Channel(int) = " + length + " ,Channel(str) = " + strArr2[i] + " ,channels[" + i + "] = " + strArr[i] + " ,Convert Channels[" + i + "]" + strArr2[i]);
        }
        return strArr2;
    }

    /**
     * Returns -3 for a null or empty table or a region outside 0 to 39, and -1 when the radio is
     * unavailable.
     */
    protected int setChannelTable(int i, int i2, String[] strArr) {
        DebugLog.log(3, false, TAG, "indySetRegSettingE710 1");
        if (!isAvailable()) {
            return -1;
        }
        if (strArr == null || strArr.length == 0) {
            DebugLog.log(3, true, TAG, "no channel table");
            return -3;
        } else if (i2 > 39 || i2 < 0) {
            DebugLog.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
            return -3;
        } else {
            updateStateFlags(0, getStateFlags());
            this.accessState.reset();
            this.accessState.setCommandId(i);
            updateStateFlags(1024, 0);
            // The band frame goes out first, and its result is not checked before the table is
            // built.
            sendGlobalBand(i2);
            String[] convertChannels = convertChannels(strArr);
            postMessage(0, 21, 0, null);
            this.radioSettings.setGlobalBand(i2);
            this.radioSettings.setChannels(convertChannels);
            int length = convertChannels.length;
            // The frame has four header bytes plus four per channel, so three channels give 16
            // bytes. The count byte keeps only the low 8 bits, so more than 255 channels wrap in
            // the header while every channel is still copied.
            byte[] bArr = new byte[((length * 4) + 4)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 55;
            bArr[2] = (byte) (i2 & 255);
            bArr[3] = (byte) (length & 255);
            // Reuses the command-id parameter as the loop index; the id has already been stored.
            for (i = 0; i < length; i++) {
                byte[] c = ByteUtils2.intToBytes(ByteUtils2.toInt(convertChannels[i]));
                System.arraycopy(c, 0, bArr, (i * 4) + 4, c.length);
            }
            sendPayload(bArr);
            startCmdResponseThread(0L);
            return 0;
        }
    }

    /**
     * This is the only path that creates accessState when it is null.
     */
    protected int getRegSetting(int i) {
        DebugLog.log(3, false, TAG, "indyGetRegSettingE710");
        if (!isAvailable()) {
            return -1;
        }
        updateStateFlags(0, getStateFlags());
        if (this.accessState == null) {
            this.accessState = new CommandState();
        }
        this.accessState.reset();
        this.accessState.setCommandId(i);
        updateStateFlags(512, 0);
        int sendPayload;
        switch (i) {
        case 88:
            sendPayload = sendPayload(new byte[]{(byte) 0, (byte) 72});
            break;
        // Unknown ids leave the result at 0, which fails below without sending anything.
        default:
            sendPayload = 0;
            break;
        case 19:
            byte[] bArr = new byte[2];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 16;
            sendPayload = sendPayload(bArr);
            break;
        case 22:
            bArr = new byte[2];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 0;
            sendPayload = sendPayload(bArr);
            break;
        case 25:
            bArr = new byte[2];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 8;
            sendPayload = sendPayload(bArr);
            break;
        // These three ids share one request.
        case 26:
        case 28:
        case 33:
            byte[] bArr2 = new byte[2];
            bArr2[0] = (byte) 0;
            bArr2[1] = (byte) 10;
            sendPayload = sendPayload(bArr2);
            break;
        case 31:
            bArr = new byte[2];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 4;
            sendPayload = sendPayload(bArr);
            break;
        case 36:
            sendPayload = sendPayload(new byte[]{(byte) 0, (byte) 30});
            break;
        case 38:
            bArr = new byte[2];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 20;
            sendPayload = sendPayload(bArr);
            break;
        case 39:
            bArr = new byte[2];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 22;
            sendPayload = sendPayload(bArr);
            break;
        case 40:
            bArr = new byte[2];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 12;
            sendPayload = sendPayload(bArr);
            break;
        case 51:
            bArr = new byte[2];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 18;
            sendPayload = sendPayload(bArr);
            break;
        case 52:
            bArr = new byte[2];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 14;
            sendPayload = sendPayload(bArr);
            break;
        }
        if (sendPayload <= 0) {
            updateStateFlags(0, getStateFlags());
            return -1;
        }
        // Id 36 waits 700 ms; all other ids start the wait with 0.
        startCmdResponseThread((long) (i == 36 ? 700 : 0));
        DebugLog.log(3, false, TAG, "end indyGetRegSettingE710");
        return getStoredText() == null ? -1 : ByteUtils2.toInt(getStoredText());
    }

    /**
     * Only updates radioSettings; apart from applyConfig63, nothing is sent. Unknown ids are
     * ignored and still return 0.
     */
    protected int setSetting(int i, String str) {
        DebugLog.log(3, false, TAG, "indySetSettingE710");
        if (!isAvailable()) {
            return -1;
        }
        int b = ByteUtils2.toIntOrDefault(str, 0);
        switch (i) {
        case 5:
            this.radioSettings.setConfig5(b);
            break;
        case 17:
            this.radioSettings.setConfig17(b);
            break;
        case 45:
            // Reset first, so any text that is not exactly 8 characters leaves the value at 0.
            this.radioSettings.setConfig45(0);
            if (str.length() == 8) {
                byte[] a = ByteUtils2.hexToBytes(str);
                // The bytes are combined big-endian, so "12345678" becomes 0x12345678.
                this.radioSettings.setConfig45((((a[0] & 255) << 24) + ((a[1] & 255) << 16)) + (((a[2] & 255) << 8) + (a[3] & 255)));
                break;
            }
            break;
        case 50:
            this.radioSettings.setConfig50(b);
            break;
        case 63:
            this.radioSettings.setConfig63(b);
            applyConfig63(b);
            break;
        }
        return 0;
    }

    /**
     * radioSettings is updated before sending, so the cached value changes even when the send
     * fails. Only a negative send result counts as failure. A zero result, including one from an
     * unknown id, still waits for a reply.
     */
    protected int setOemSetting(int i, String str) {
        DebugLog.log(3, false, TAG, "indySetOemSettingE710");
        if (!isAvailable()) {
            return -1;
        }
        int sendPayload;
        this.accessState.reset();
        this.accessState.setCommandId(i);
        int b = ByteUtils2.toIntOrDefault(str, 0);
        updateStateFlags(0, getStateFlags());
        updateStateFlags(4096, 0);
        byte[] b2;
        byte[] bArr;
        switch (i) {
        case 11:
            postMessage(0, 21, 0, null);
            this.radioSettings.setGlobalBand(b);
            b2 = ByteUtils2.intToBytes(b);
            bArr = new byte[(b2.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 36;
            System.arraycopy(b2, 0, bArr, 2, b2.length);
            sendPayload = sendPayload(bArr);
            DebugLog.log(3, false, TAG, "mSettings.nGlobalBand = " + b);
            break;
        case 24:
            this.radioSettings.setLinkProfile(b);
            DebugLog.log(3, false, TAG, "mSettings.setLinkProfile = " + b);
            b2 = ByteUtils2.intToBytes(b);
            bArr = new byte[(b2.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 7;
            System.arraycopy(b2, 0, bArr, 2, b2.length);
            sendPayload = sendPayload(bArr);
            break;
        case 43:
            this.radioSettings.setPowerLimitation(b);
            DebugLog.log(3, false, TAG, "mSettings.setPowerLimitation = " + b);
            b2 = ByteUtils2.intToBytes(b);
            // This is a fixed six-byte frame, so the converted value must be at most four bytes.
            bArr = new byte[6];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 61;
            System.arraycopy(b2, 0, bArr, 2, b2.length);
            sendPayload = sendPayload(bArr);
            break;
        case 68:
            this.radioSettings.setConfig68(b);
            sendPayload = sendPayload(new byte[]{(byte) 0, (byte) 69, ByteUtils2.intToByte(b)});
            break;
        case 74:
            b2 = ByteUtils2.intToBytes(b);
            bArr = new byte[(b2.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 26;
            System.arraycopy(b2, 0, bArr, 2, b2.length);
            sendPayload = sendPayload(bArr);
            break;
        case 75:
            sendPayload = sendPayload(new byte[]{(byte) 0, (byte) 27});
            break;
        case 84:
            this.radioSettings.setGen2XState(b);
            DebugLog.log(3, false, TAG, "mSettings.setGen2XState = " + b);
            sendPayload = sendPayload(new byte[]{(byte) 0, (byte) 83, ByteUtils2.intToByte(b)});
            break;
        case 85:
            sendPayload = sendPayload(new byte[]{(byte) 0, (byte) -127});
            break;
        // Handled on its own path, which returns the reply parsed as an integer. Non-numeric reply
        // text throws NumberFormatException.
        case 90:
            DebugLog.log(3, false, TAG, "mSettings.RFMODE_EXPANSION = " + b);
            byte[] c = ByteUtils2.intToBytes(b);
            byte[] bArr2 = new byte[(c.length + 2)];
            bArr2[0] = (byte) 0;
            bArr2[1] = (byte) 99;
            System.arraycopy(c, 0, bArr2, 2, c.length);
            if (sendPayload(bArr2) < 0) {
                updateStateFlags(0, getStateFlags());
                return -1;
            }
            startCmdResponseThread(0L);
            if (getStoredText() == null) {
                return -1;
            }
            return Integer.parseInt(getStoredText());
        case 91:
            this.radioSettings.setTagFocus(b);
            DebugLog.log(3, false, TAG, "mSettings.setTagFocus = " + b);
            b2 = ByteUtils2.intToBytes(b);
            bArr = new byte[6];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 45;
            System.arraycopy(b2, 0, bArr, 2, b2.length);
            sendPayload = sendPayload(bArr);
            break;
        case 94:
            this.radioSettings.setPackageVersion(b);
            DebugLog.log(3, false, TAG, "mSettings.setPackageVersion = " + b);
            b2 = ByteUtils2.intToBytes(b);
            bArr = new byte[6];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 101;
            System.arraycopy(b2, 0, bArr, 2, b2.length);
            sendPayload = sendPayload(bArr);
            break;
        default:
            sendPayload = 0;
            break;
        }
        DebugLog.log(3, false, TAG, "indySetSettingE710::nResult = " + sendPayload);
        if (sendPayload < 0) {
            updateStateFlags(0, getStateFlags());
            return -1;
        }
        startCmdResponseThread(0L);
        if (getStoredText() == null) {
            return -1;
        }
        // Setting 36 is read back only when one of these ids reported a send result of 0.
        if ((i == 24 || i == 43 || i == 68) && sendPayload == 0) {
            getRegSetting(36);
        }
        // Negative results have already returned, so this always yields 0.
        return sendPayload < 0 ? sendPayload : 0;
    }

    /**
     * Only id 37 does anything; every other id returns -1. There is no response wait, and the
     * request's own flag is cleared on exit.
     */
    protected int setRegSelSetting(int i, SelectionCriterias selectionCriterias) {
        DebugLog.log(3, false, TAG, "indySetRegSelSettingE710");
        if (!isAvailable()) {
            return -1;
        }
        int i2;
        updateStateFlags(0, getStateFlags());
        this.accessState.reset();
        this.accessState.setCommandId(i);
        updateStateFlags(1024, 0);
        switch (i) {
        case 37:
            copySelection(selectionCriterias);
            i2 = applySelection();
            break;
        default:
            i2 = 0;
            break;
        }
        updateStateFlags(0, 1024);
        return i2 > 0 ? 0 : -1;
    }

    /**
     * Returns -1 when the radio is unavailable, the send fails or the id is unknown; otherwise
     * returns 0 after the reply wait.
     */
    protected int setRegSetting(int i, String str, String str2, String str3, String str4) {
        DebugLog.log(3, false, TAG, "indySetRegSettingE710");
        if (!isAvailable()) {
            return -1;
        }
        updateStateFlags(0, getStateFlags());
        this.accessState.reset();
        this.accessState.setCommandId(i);
        int b = ByteUtils2.toIntOrDefault(str, 0);
        updateStateFlags(1024, 0);
        int makeSelectCondition;
        byte[] c;
        byte[] bArr;
        switch (i) {
        case 19:
            this.radioSettings.setConfig19(b);
            c = ByteUtils2.intToBytes(b);
            bArr = new byte[(c.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 17;
            System.arraycopy(c, 0, bArr, 2, c.length);
            makeSelectCondition = sendPayload(bArr);
            break;
        case 25:
            this.radioSettings.setConfig25(b);
            // Sends the value read back from radioSettings rather than b directly. Ids 38, 39, 51
            // and 52 do the same.
            c = ByteUtils2.intToBytes(this.radioSettings.getConfig25());
            bArr = new byte[(c.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 9;
            System.arraycopy(c, 0, bArr, 2, c.length);
            makeSelectCondition = sendPayload(bArr);
            break;
        case 27:
            makeSelectCondition(b, str2, ByteUtils2.toInt(str3), ByteUtils2.toInt(str4));
            makeSelectCondition = sendSelectCondition();
            break;
        case 31:
            this.radioSettings.setConfig31(b);
            c = ByteUtils2.intToBytes(b);
            bArr = new byte[(c.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 5;
            System.arraycopy(c, 0, bArr, 2, c.length);
            makeSelectCondition = sendPayload(bArr);
            break;
        case 33:
            this.radioSettings.setConfig33First(ByteUtils2.toIntOrDefault(str2, 0));
            this.radioSettings.setConfig33Second(b);
            this.radioSettings.setConfig33Third(ByteUtils2.toIntOrDefault(str3, 0));
            // Each of the three values keeps only its low byte, and the trailing byte is always 0.
            // For str2 "1", str "2" and str3 "3", the frame is 0, 11, 1, 2, 3, 0.
            byte[] bArr2 = new byte[6];
            bArr2[0] = (byte) 0;
            bArr2[1] = (byte) 11;
            bArr2[2] = (byte) (ByteUtils2.toIntOrDefault(str2, 0) & 255);
            bArr2[3] = (byte) (b & 255);
            bArr2[4] = (byte) (ByteUtils2.toIntOrDefault(str3, 0) & 255);
            bArr2[5] = (byte) 0;
            makeSelectCondition = sendPayload(bArr2);
            break;
        case 38:
            this.radioSettings.setConfig38(b);
            c = ByteUtils2.intToBytes(this.radioSettings.getConfig38());
            bArr = new byte[(c.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 21;
            System.arraycopy(c, 0, bArr, 2, c.length);
            makeSelectCondition = sendPayload(bArr);
            break;
        case 39:
            this.radioSettings.setConfig39(b);
            c = ByteUtils2.intToBytes(this.radioSettings.getConfig39());
            bArr = new byte[(c.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 23;
            System.arraycopy(c, 0, bArr, 2, c.length);
            makeSelectCondition = sendPayload(bArr);
            break;
        case 40:
            this.radioSettings.setConfig40(b);
            c = ByteUtils2.intToBytes(b);
            bArr = new byte[(c.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 13;
            System.arraycopy(c, 0, bArr, 2, c.length);
            makeSelectCondition = sendPayload(bArr);
            break;
        case 51:
            this.radioSettings.setConfig51(b);
            c = ByteUtils2.intToBytes(this.radioSettings.getConfig51());
            bArr = new byte[(c.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 19;
            System.arraycopy(c, 0, bArr, 2, c.length);
            makeSelectCondition = sendPayload(bArr);
            break;
        case 52:
            this.radioSettings.setConfig52(b);
            c = ByteUtils2.intToBytes(this.radioSettings.getConfig52());
            bArr = new byte[(c.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 15;
            System.arraycopy(c, 0, bArr, 2, c.length);
            makeSelectCondition = sendPayload(bArr);
            break;
        case 61:
            // The stored flag changes only for exactly "1" or "0". Any other text leaves the flag
            // unchanged but still sends the parsed value as one byte.
            if (str.equals("1")) {
                this.radioSettings.setConfig61(true);
            } else if (str.equals("0")) {
                this.radioSettings.setConfig61(false);
            }
            makeSelectCondition = sendPayload(new byte[]{(byte) 0, (byte) 67, (byte) b});
            break;
        case 62:
            this.radioSettings.setConfig62(b);
            c = ByteUtils2.intToBytes(b);
            bArr = new byte[(c.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 65;
            System.arraycopy(c, 0, bArr, 2, c.length);
            makeSelectCondition = sendPayload(bArr);
            break;
        case 87:
            this.radioSettings.setConfig87(b);
            makeSelectCondition = sendPayload(new byte[]{(byte) 0, (byte) 73, ByteUtils2.asByte(b)});
            break;
        default:
            makeSelectCondition = 0;
            break;
        }
        if (makeSelectCondition <= 0) {
            DebugLog.log(3, false, TAG, "nResult Error");
            updateStateFlags(0, getStateFlags());
            return -1;
        }
        startCmdResponseThread(0L);
        DebugLog.log(3, false, TAG, "end indySetRegSettingE710");
        return makeSelectCondition > 0 ? 0 : -1;
    }

    /**
     * Only command code -93 is handled; any other code, or an unavailable radio, returns the text
     * "-1". A failed send or a missing reply also returns "-1", so that text is not a distinct
     * reply value.
     */
    protected String processSbCommand(byte b) {
        DebugLog.log(3, false, TAG, "processSBCmdStringE710");
        if (!isAvailable()) {
            return Integer.toString(-1);
        }
        int writeEncodedCommand;
        this.accessState.reset();
        this.accessState.setCommandCode(b);
        switch (b) {
        case (byte) -93:
            updateStateFlags(66608, 0);
            writeEncodedCommand = writeEncodedCommand(b);
            if (writeEncodedCommand <= 0) {
                updateStateFlags(0, getStateFlags());
                return Integer.toString(-1);
            }
            startSdResponseThread(0L);
            DebugLog.log(3, false, TAG, "end processSBCmdString");
            return getStoredText() == null ? Integer.toString(-1) : getStoredText();
        default:
            return Integer.toString(-1);
        }
    }
}
