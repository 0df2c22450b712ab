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
import java.util.concurrent.CopyOnWriteArrayList;

class SerProtocol extends BaseProtocol {

    protected static final Object LOCK = new Object();
    private static final String TAG = SerProtocol.class.getSimpleName();

    int mode = 0;
    int maxRetries = 2;

    protected final SerialHandler handler = new SerialHandler(this);
    private boolean connected;
    private ArrayList<String> channelFrequencies;
    private CopyOnWriteArrayList<byte[]> packetQueue;
    private String lastCommand;
    int responseCode;
    int customOffset;
    int customLength;
    String customData;
    int errorCode = 0;
    private ChargeInfo chargeInfo;


    public void processMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_PKT_ANALYZE");
                this.analyzePacket((byte[]) msg.obj);
                break;
            case 4:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_UPDATE_SD_FW");
                this.postMessage(1, 49, msg.arg1, null);
                break;
            case 31:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_UPDATE_SD_BOOT");
                this.postMessage(1, 67, msg.arg1, null);
                break;
            case 3:
                Logger.log(3, false, SerProtocol.TAG, "SerialHandler::MSG_UPDATE_RF_FW");
                this.postMessage(0, 24, msg.arg1, null);
                break;
            case 33:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_UPDATE_DYN_MAC");
                this.postMessage(0, 54, msg.arg1, null);
                break;
            case 36:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_WRITE_LBT_OEM");
                this.postMessage(0, 58, msg.arg1, null);
                break;
            case 9:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_SLED_DETACHED");
                // Order matters: access state is cleared and the flags reset before the ready flag
                // drops and listeners hear of the detach.
                this.clearAccessState(0);
                this.updateAccessFlags(0, this.getAccessFlags());
                this.setReady(false);
                this.postMessage(1, 51, 0, null);
                break;
            case 10:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_SLED_ATTACHED");
                break;
            case 2:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_INV_STOP");
                // Protocol versions other than 1 or 2 stop nothing, but the stop event is still
                // posted.
                if (this.getProtocolVersion() == 1) {
                    this.stopInventory();
                } else if (this.getProtocolVersion() == 2) {
                    this.stopInventory2();
                }
                this.postMessage(1, 46, -12, null);
                break;
            case 5:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_INVENTORY_IDLE_TIME");
                if (this.getAccessFlags() == 2) {
                    this.writeRegister(0xF000, 15);
                    break;
                }
                break;
            case 6:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_READ_IDLE_TIME");
                // Each idle-time message resends its command only if the flags equal the single
                // flag for that operation. Any other bit also being set skips the resend. Read is
                // 4 for 16, write 8 for 17, lock 16 for 18, kill 32 for 19, block write 64 for 31,
                // block erase 128 for 30, block permalock 256 for 46.
                if (this.getAccessFlags() == 4) {
                    this.writeRegister(0xF000, 16);
                    break;
                }
                break;
            case 22:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_WRITE_IDLE_TIME");
                if (this.getAccessFlags() == 8) {
                    this.writeRegister(0xF000, 17);
                    break;
                }
                break;
            case 24:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_KILL_IDLE_TIME");
                if (this.getAccessFlags() == 32) {
                    this.writeRegister(0xF000, 19);
                    break;
                }
                break;
            case 23:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_LOCK_IDLE_TIME");
                if (this.getAccessFlags() == 16) {
                    this.writeRegister(0xF000, 18);
                    break;
                }
                break;
            case 25:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_BLOCKWRITE_IDLE_TIME");
                if (this.getAccessFlags() == 64) {
                    this.writeRegister(0xF000, 31);
                    break;
                }
                break;
            case 26:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_BLOCKPERMALLOCK_IDLE_TIME");
                if (this.getAccessFlags() == 256) {
                    this.writeRegister(0xF000, 46);
                    break;
                }
                break;
            case 27:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_BLOCKERASE_IDLE_TIME");
                if (this.getAccessFlags() == 128) {
                    this.writeRegister(0xF000, 30);
                    break;
                }
                break;
            case 32:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_CUSTOM_READ_IDLE_TIME");
                if (this.getAccessFlags() == 1) {
                    this.startCustomReadRaw(this.responseCode, this.customOffset, this.customLength, this.customData);
                    break;
                }
                break;
            case 20:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_SLED_PRESSED");
                this.postMessage(2, 81, 0, null);
                break;
            case 21:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_SLED_RELEASED");
                this.postMessage(2, 82, 0, null);
                break;
            case 34:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_SMARTBATT_CRITICAL_TEMPERATURE");
                if (this.getProtocolVersion() == 1) {
                    this.stopInventory();
                } else if (this.getProtocolVersion() == 2) {
                    this.stopInventory2();
                }
                this.postMessage(1, 43, -50, null);
                break;
            // Holding Reader.lock keeps the disconnect command, the close and the version reset
            // together. An exception is logged and not passed on.
            case 37:
                try {
                    synchronized (Reader.lock) {
                        Logger.log(3, true, SerProtocol.TAG, "<-FORCE SLED CLOSE");
                        switch (this.getProtocolVersion()) {
                            case 1:
                                Logger.log(3, true, SerProtocol.TAG, "R2000::DISCONNECT");
                                this.processSdCommand((byte) 113);
                                break;
                            case 2:
                                Logger.log(3, true, SerProtocol.TAG, "Exxx::DISCONNECT");
                                this.processSdCmd((byte) 113);
                                break;
                        }
                        this.closeSledInternal();
                        // After a forced close the protocol version returns to 1, so the next
                        // session starts from version 1 paths.
                        this.setProtocolVersion(1);
                        Logger.log(3, true, SerProtocol.TAG, "FORCE SLED CLOSE->");
                    }
                } catch (Exception e) {
                    Logger.log(0, true, SerProtocol.TAG, "MSG_SLED_CLOSE::Exception ...");
                    e.printStackTrace();
                }
        }
    }

    @Override
    protected void setAccessCmdRunning(boolean running) {
        Logger.log(3, false, SerProtocol.TAG, "setAccessCndRunningState " + running);
        // Guarded by ParamStore so the flag written on one thread is seen by the response and
        // handler threads.
        synchronized (ParamStore) {
            this.accessCmdRunning = running;
        }
    }

    @Override
    protected boolean isAccessCmdRunning() {
        synchronized (ParamStore) {
            return this.accessCmdRunning;
        }
    }

    void clearAccessState(int errorCode) {
    }

    @Override
    protected void onAccessCmdFailed() {
        Logger.log(0, true, SerProtocol.TAG, "indyAccessCmdFailed " + this.getAccessFlags());
        this.setAccessCmdRunning(false);
        // Zero flags means no access command is pending, so nothing is reported. Flag 1 (custom
        // inventory) is also left untouched.
        if (this.getAccessFlags() == 0) {
            return;
        }
        if (this.getAccessFlags() == 1) {
            Logger.log(0, true, SerProtocol.TAG, "indyAccessCmdFailed::Ignore failed when cosutom inventory");
            return;
        }
        this.updateAccessFlags(0, this.getAccessFlags());
        int protocolValue = this.getAccessCmdFromRfCmd(AccessState.getRfCommand());
        // RF command 18 maps to 5. It is reported as 17 instead while hoppingFlag is set. The
        // timeout path applies the same rule.
        if (protocolValue == 5 && this.hoppingFlag) {
            protocolValue = 17;
        }
        this.postMessage(0, protocolValue, -32, null);
    }

    @Override
    protected void onAccessCmdTimeout() {
        Logger.log(0, true, SerProtocol.TAG, "indyAccessCmdTimeout " + this.getAccessFlags());
        // Unlike the failure path, a timeout does not call setAccessCmdRunning(false). It reports
        // code 10 rather than -32.
        this.updateAccessFlags(0, this.getAccessFlags());
        int protocolValue = this.getAccessCmdFromRfCmd(AccessState.getRfCommand());
        if (protocolValue == 5 && this.hoppingFlag) {
            protocolValue = 17;
        }
        this.postMessage(0, protocolValue, 10, null);
    }

    @Override
    protected void sendRawCommand(short s, long l) {
        this.writeRegisterLong(s, l);
    }

    @Override
    protected void sendCustomData(String strEn, String data) {
        // Version 1 uses setRegSetting2 and version 2 uses setRegSetting. Any other version sends
        // nothing.
        switch (this.getProtocolVersion()) {
            case 1:
                this.setRegSetting2(73, strEn, data, null, null);
                break;
            case 2:
                this.setRegSetting(73, strEn, data, null, null);
        }
    }

    @Override
    protected void dispatchToHandler(Message msg) {
        this.handler.dispatchMessage(msg);
    }

    @Override
    protected void releaseResumeListener() {
        if (this.bcResume != null) {
            this.bcResume.setResumeListener((BCResumeListener) null);
        }
    }

    // Maps an RF command id to the access-command message id reported to listeners.
    protected int getAccessCmdFromRfCmd(int rfType) {
        Logger.log(3, false, SerProtocol.TAG, "getRFAccessCmdMsgFromRFCmd");
        // Any RF command not listed below maps to 50.
        int protocolValue = 50;
        switch (rfType) {
            case 1: {
                protocolValue = 6;
                break;
            }
            case 2: {
                protocolValue = 12;
                break;
            }
            case 18: {
                protocolValue = 5;
                break;
            }
            case 15: {
                protocolValue = 9;
                break;
            }
            case 10: {
                protocolValue = 16;
                break;
            }
            case 9: {
                protocolValue = 14;
                break;
            }
            case 12: {
                protocolValue = 15;
                break;
            }
            case 13: {
                protocolValue = 7;
                break;
            }
            case 11: {
                protocolValue = 21;
                break;
            }
            case 16: {
                protocolValue = 10;
                break;
            }
            case 81: {
                protocolValue = 60;
                break;
            }
            case 83: {
                protocolValue = 62;
                break;
            }
            case 82: {
                protocolValue = 61;
                break;
            }
            case 20: {
                protocolValue = 11;
                break;
            }
            case 7: {
                protocolValue = 13;
                break;
            }
            case 14: {
                protocolValue = 8;
                break;
            }
            case 49: {
                protocolValue = 52;
                break;
            }
            case 48: {
                protocolValue = 51;
                break;
            }
        }
        return protocolValue;
    }

    public int writeE710Memory(int bank, String data) {
        Logger.log(3, false, SerProtocol.TAG, "indyWriteE710");
        if (!this.isAvailable()) {
            return -1;
        }
        BaseProtocol.prepareAccess();
        AccessState.reset();
        AccessState.setRfCommand(14);
        int num = data.length();
        // The hex string must be whole 16-bit words of four characters each. "E2001234" is 8
        // characters, so 2 words. prepareAccess and AccessState.reset have already run when this
        // check returns -1.
        if (num % 4 != 0) {
            return -1;
        }
        num /= 4;
        char[] charBuffer = data.toCharArray();
        int[] accessArray = new int[100];
        ByteUtils2.hexCharsToWords(accessArray, charBuffer);
        this.updateAccessFlags(0, this.getAccessFlags());
        this.updateAccessFlags(0x8, 0);
        this.writeRegister(0xA02, 3);
        if (bank == 1) {
            this.writeRegister(0xA03, 192);
        } else {
            this.writeRegister(0xA03, 208);
        }
        this.writeRegister(0xA04, num);
        int num2 = 0;
        if (num >= 17) {
            num2 = num - 16;
        }
        Logger.log(3, true, SerProtocol.TAG, "nWcount = " + num + " ,nWcount17Over = " + num2);
        this.writeRegister(0xA08, 0);
        int i = 0;
        while (i < 16) {
            // This loop always writes all 16 slots, whatever the word count. Each value puts the
            // slot index in the upper 16 bits and the data word in the lower 16. Slots past the
            // data carry accessArray's zero entries.
            this.writeRegister((short) (0xA09 + i), accessArray[i] | i << 16);
            ++i;
        }
        // Words after the 16th go out after 0xA08 is set to 1, reusing registers from 0xA09. Their
        // upper 16 bits hold the absolute index: 20 words give num2 = 4, written as indices 16 to
        // 19.
        if (num2 > 0) {
            this.writeRegister(0xA08, 1);
            i = 0;
            while (i < num2) {
                int n = i + 16;
                int writeWord = n << 16 | accessArray[n];
                Logger.log(3, true, SerProtocol.TAG, "regValue = " + writeWord);
                this.writeRegister((short) (0xA09 + i), writeWord);
                ++i;
            }
        }
        this.writeRegister(0xF000, 17);
        return 0;
    }

    public int keyInsertionE710(int keyType, String keyData) {
        Logger.log(3, false, SerProtocol.TAG, "indy_ND_KeyInsertionE710");
        if (!this.isAvailable()) {
            return -1;
        }
        BaseProtocol.prepareAccess();
        AccessState.reset();
        AccessState.setRfCommand(14);
        int num = keyData.length();
        if (num % 4 != 0) {
            return -1;
        }
        num /= 4;
        this.updateAccessFlags(0, this.getAccessFlags());
        this.updateAccessFlags(8, 0);
        byte[] keyBuffer = ByteUtils2.hexStringToBytes(keyData);
        // Payload is [0, 102, low byte of keyType, key bytes]. A 16-character key gives 8 bytes
        // and an 11-byte payload. num is only used for the length check.
        byte[] payload = new byte[keyBuffer.length + 3];
        payload[0] = 0;
        payload[1] = 102;
        payload[2] = (byte) (keyType & 0xFF);
        System.arraycopy(keyBuffer, 0, payload, 3, keyBuffer.length);
        this.sendPayload(payload);
        this.startAccessCmdResponseThreadE710(0L);
        return 0;
    }

    public int keyVerification(int bank) {
        Logger.log(3, false, SerProtocol.TAG, "indy_ND_KeyVerification");
        if (!this.isAvailable()) {
            return -1;
        }
        // Mask 13238271 is passed as the second argument before flag 4 is applied. The
        // authenticate methods use the same mask.
        this.updateAccessFlags(0, 13238271);
        this.updateAccessFlags(4, 0);
        BaseProtocol.prepareAccess();
        AccessState.reset();
        AccessState.setRfCommand(13);
        this.writeRegister(0xA02, 3);
        if (bank == 1) {
            this.writeRegister(0xA03, 192);
        } else {
            this.writeRegister(0xA03, 208);
        }
        // Eight words are requested, the same count register that writeE710Memory fills with its
        // word count.
        this.writeRegister(0xA04, 8);
        this.writeRegister(0xF000, 16);
        return 0;
    }

    public int keyVerificationE710(int keyType) {
        Logger.log(3, false, SerProtocol.TAG, "indy_ND_KeyVerificationE710");
        if (!this.isAvailable()) {
            return -1;
        }
        BaseProtocol.prepareAccess();
        AccessState.reset();
        AccessState.setRfCommand(14);
        this.updateAccessFlags(0, this.getAccessFlags());
        this.updateAccessFlags(8, 0);
        // Same three-byte frame as key insertion and activation, differing only in the second
        // byte: 103 here, 102 for insertion, 104 for activation.
        final byte[] payload = {0, 103, (byte) (keyType & 0xFF)};
        this.sendPayload(payload);
        this.startAccessCmdResponseThreadE710(0L);
        return 0;
    }

    public int keyActivation(int bank) {
        Logger.log(3, false, SerProtocol.TAG, "indy_ND_KeyActivation");
        if (!this.isAvailable()) {
            return -1;
        }
        this.updateAccessFlags(0, 13238271);
        this.updateAccessFlags(8, 0);
        BaseProtocol.prepareAccess();
        AccessState.reset();
        AccessState.setRfCommand(14);
        // The key is fixed as one word (4 hex characters / 4 = 1), so the check below never fails.
        final String strKey = "E200";
        int num = strKey.length();
        if (num % 4 != 0) {
            return -1;
        }
        num /= 4;
        final char[] charBuffer = strKey.toCharArray();
        final int[] accessArray = new int[100];
        ByteUtils2.hexCharsToWords(accessArray, charBuffer);
        this.writeRegister(0xA02, 3);
        if (bank == 1) {
            // Activation uses 200/216 in 0xA03, while write and verification use 192/208 for the
            // same bank choice.
            this.writeRegister(0xA03, 200);
        } else {
            this.writeRegister(0xA03, 216);
        }
        this.writeRegister(0xA04, num);
        for (int i = 0; i < num; ++i) {
            this.writeRegister((short) (0xA09 + i), accessArray[i] | i << 16);
        }
        this.writeRegister(0xF000, 17);
        return 0;
    }

    public int keyActivationE710(int keyType) {
        Logger.log(3, false, SerProtocol.TAG, "indy_ND_KeyActivationE710");
        if (!this.isAvailable()) {
            return -1;
        }
        BaseProtocol.prepareAccess();
        AccessState.reset();
        AccessState.setRfCommand(14);
        this.updateAccessFlags(0, this.getAccessFlags());
        this.updateAccessFlags(8, 0);
        final byte[] payload = {0, 104, (byte) (keyType & 0xFF)};
        this.sendPayload(payload);
        this.startAccessCmdResponseThreadE710(0L);
        return 0;
    }

    public int authenticateTam1() {
        Logger.log(3, false, SerProtocol.TAG, "indy_ND_Authenticate_TAM1");
        if (!this.isAvailable()) {
            return -1;
        }
        this.updateAccessFlags(0, 13238271);
        this.updateAccessFlags(4194304, 0);
        BaseProtocol.prepareAccess();
        AccessState.reset();
        AccessState.setRfCommand(48);
        this.writeRegister(0xF000, 48);
        return 0;
    }

    public int authenticateTam1E710() {
        Logger.log(3, false, SerProtocol.TAG, "indy_ND_Authenticate_TAM1E710");
        if (!this.isAvailable()) {
            return -1;
        }
        this.updateAccessFlags(0, 13238271);
        this.updateAccessFlags(4194304, 0);
        BaseProtocol.prepareAccess();
        AccessState.reset();
        AccessState.setRfCommand(48);
        final byte[] payload = {0, 105};
        this.sendPayload(payload);
        this.startAccessCmdResponseThreadE710(0L);
        return 0;
    }

    public int authenticateTam2(int first, int second, int third) {
        Logger.log(3, false, SerProtocol.TAG, "indy_ND_Authenticate_TAM2");
        if (!this.isAvailable()) {
            return -1;
        }
        this.updateAccessFlags(0, 13238271);
        this.updateAccessFlags(8388608, 0);
        BaseProtocol.prepareAccess();
        AccessState.reset();
        AccessState.setRfCommand(49);
        this.writeRegister(0xA02, first);
        this.writeRegister(0xA03, second);
        this.writeRegister(0xA04, third);
        this.writeRegister(0xF000, 49);
        return 0;
    }

    public int authenticateTam2E710(int first, int second, int third) {
        Logger.log(3, false, SerProtocol.TAG, "indy_ND_Authenticate_TAM2E710");
        if (!this.isAvailable()) {
            return -1;
        }
        this.updateAccessFlags(0, 13238271);
        this.updateAccessFlags(8388608, 0);
        BaseProtocol.prepareAccess();
        AccessState.reset();
        AccessState.setRfCommand(49);
        // Layout: two header bytes, first's low byte at 2, second at 3..6, third at 7..10. The
        // 11-byte size leaves 4 bytes for each intToBytes result. A longer result makes arraycopy
        // throw.
        final byte[] payload = new byte[11];
        final byte[] secondBuffer = ByteUtils2.intToBytes(second);
        final byte[] thirdBuffer = ByteUtils2.intToBytes(third);
        payload[0] = 0;
        payload[1] = 106;
        payload[2] = (byte) (first & 0xFF);
        System.arraycopy(secondBuffer, 0, payload, 3, secondBuffer.length);
        System.arraycopy(thirdBuffer, 0, payload, 7, thirdBuffer.length);
        this.sendPayload(payload);
        this.startAccessCmdResponseThreadE710(0L);
        return 0;
    }

    public int imjAuthenticate(String keyData) {
        Logger.log(3, false, SerProtocol.TAG, "indy_IMJ_Authenticate");
        if (!this.isAvailable()) {
            return -1;
        }
        this.updateAccessFlags(0, 13238271);
        this.updateAccessFlags(4194304, 0);
        BaseProtocol.prepareAccess();
        AccessState.reset();
        AccessState.setRfCommand(50);
        // Two header bytes leave room for at most 4 encoded key bytes. A longer encoded key makes
        // arraycopy throw IndexOutOfBoundsException.
        final byte[] payload = new byte[6];
        byte[] byteArray = ByteUtils2.stringToBytes(keyData);
        byteArray = ByteUtils2.encodeBytes(byteArray);
        payload[0] = 0;
        payload[1] = 62;
        System.arraycopy(byteArray, 0, payload, 2, byteArray.length);
        this.sendPayload(payload);
        return 0;
    }

    protected int getBatteryCapacity() {
        // Property 4 is BatteryManager.BATTERY_PROPERTY_CAPACITY, the remaining charge in percent.
        return ((BatteryManager) context.getSystemService("batterymanager")).getIntProperty(4);
    }

    protected String isSledCharging() {
        String charging = "";
        try {
            Intent batteryStatus;
            // The registerReceiver overload taking a flags argument exists only from API 26. A
            // null receiver just returns the last sticky battery intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger.log(3, true, SerProtocol.TAG, "getSledInChargeInfo");
                batteryStatus = context.getApplicationContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"), 2);
            } else {
                batteryStatus = context.getApplicationContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            }
            final int plugged = batteryStatus.getIntExtra("plugged", -1);
            // Plugged values 1, 2 and 4 are AC, USB and wireless power. Unplugged or a missing
            // extra (-1) gives "0".
            charging = (plugged == 1 || plugged == 2 || plugged == 4) ? "1" : "0";
        } catch (Exception e) {
            // On any failure, including a null sticky intent, the result stays "", not "0".
            Logger.log(3, true, SerProtocol.TAG, "Excepton getSledInChargeInfo");
        }
        return charging;
    }

    protected void filterChannelFrequencies(int regionCode) {
        // Frequencies are strings in kHz ("920250" is 920.25 MHz). Region 6 keeps 800000 to 950000
        // inclusive. A non-numeric entry throws NumberFormatException.
        if (regionCode == 6) {
            Iterator<String> iterator = this.channelFrequencies.iterator();
            while (iterator.hasNext()) {
                final String channelFreq = iterator.next();
                final int freq = Integer.parseInt(channelFreq);

                if (freq < 800000 || freq > 950000) {
                    iterator.remove();
                }
            }
        } else if (regionCode == 19) {
            // Regions 19 and 28 replace the list with fixed channels 500 kHz apart. Other regions
            // leave it unchanged.
            this.channelFrequencies.clear();
            final String[] vn_channels = {"920250", "920750", "921250", "921750", "922250", "922750", "923250", "923750",
                    "924250", "924750"};
            for (int i = 0; i < 10; ++i) {
                this.channelFrequencies.add(vn_channels[i]);
            }
        } else if (regionCode == 28) {
            this.channelFrequencies.clear();
            final String[] taiwan_channels = {"918750", "919250", "919750", "920250", "920750", "921250", "921750",
                    "922250", "922750"};
            for (int i = 0; i < 9; ++i) {
                this.channelFrequencies.add(taiwan_channels[i]);
            }
        }
    }


    /**
     * The no-argument Handler constructor binds to the Looper of the thread creating the
     * SerProtocol. That thread must have one or construction throws.
     */
    protected static class SerialHandler extends Handler {
        private final WeakReference<SerProtocol> serialReference;

        public SerialHandler(final SerProtocol cls) {
            // Held weakly so queued messages do not keep the protocol alive. Messages arriving
            // after it is collected are dropped.
            this.serialReference = new WeakReference<SerProtocol>(cls);
        }

        @Override
        public void handleMessage(final Message msg) {
            final SerProtocol serialObj = this.serialReference.get();
            if (serialObj != null) {
                serialObj.processMessage(msg);
            }
        }
    }
}
