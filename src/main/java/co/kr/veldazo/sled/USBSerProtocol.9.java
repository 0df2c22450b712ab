package co.kr.veldazo.sled;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

class USBSerProtocol extends BaseProtocol {
    private static final String TAG = USBSerProtocol.class.getSimpleName();

    public static boolean logEnabled = false;

    int count;
    int total;
    byte[] buffer;
    int bufferLength;
    int customBank;

    private boolean accessCmdRunning;
    int mode = 0;

    ITriggerAction triggerAction;

    protected static final Object lock = new Object();

    protected final SerialHandler handler = new SerialHandler(this);

    protected int state ;

    private Thread readThread;

    //region SerialProtocol
    class ChannelEntry {

        int timeout;
        ChipType mode;
        int code;
        int length;
        int count;

        ChannelEntry(int code, int length, int count, int timeout, ChipType mode) {
            this.code = code;
            this.length = length;
            this.count = count;
            this.timeout = timeout;
            this.mode = mode;
        }
    }

    private int setFrequencyHoppingTable(int fs, boolean oem) {
        DebugLog.log(3, false, TAG, "indy_set_frequency_hopping_table");

        int region = radioSettings.getRegion();
        if (region == -1) {
            radioSettings.setRegion(1);
            region = radioSettings.getRegion();
        }

        switch (region) {
            case 0:
                radioSettings.setChannelCount(6);
                radioSettings.setStartFrequency(9173);
                radioSettings.setChannelStep(6);
                radioSettings.setChannelBandwidth(60);
                break;

            case 1:
            case 31:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(8657);
                radioSettings.setChannelStep(6);
                radioSettings.setChannelBandwidth(60);
                break;

            case 2:
            case 33:
            case 35:
                radioSettings.setChannelCount(50);
                radioSettings.setStartFrequency(3611);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 3:
                radioSettings.setChannelCount(12);
                radioSettings.setStartFrequency(3681);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 4:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(3701);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 5:
                radioSettings.setChannelCount(35);
                radioSettings.setStartFrequency(3611);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 6:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(3693);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 7:
                radioSettings.setChannelCount(16);
                radioSettings.setStartFrequency(7365);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(48);
                break;

            case 8:
            case 19:
            case 22:
            case 25:
                radioSettings.setChannelCount(10);
                radioSettings.setStartFrequency(3681);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 9:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(8651);
                radioSettings.setChannelStep(6);
                radioSettings.setChannelBandwidth(60);
                break;

            case 10:
                radioSettings.setChannelCount(6);
                radioSettings.setStartFrequency(3681);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 11:
            case 15:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(8657);
                radioSettings.setChannelStep(6);
                radioSettings.setChannelBandwidth(60);
                break;

            case 12:
                radioSettings.setChannelCount(1);
                radioSettings.setStartFrequency(9163);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(60);
                break;

            case 13:
                radioSettings.setChannelCount(6);
                radioSettings.setStartFrequency(9168);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(60);
                break;

            case 14:
                radioSettings.setChannelCount(19);
                radioSettings.setStartFrequency(9168);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(60);
                break;

            case 16:
                radioSettings.setChannelCount(8);
                radioSettings.setStartFrequency(3677);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 17:
                radioSettings.setChannelCount(2);
                radioSettings.setStartFrequency(8677);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(60);
                break;

            case 18:
                radioSettings.setChannelCount(11);
                radioSettings.setStartFrequency(3689);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 20:
                radioSettings.setChannelCount(25);
                radioSettings.setStartFrequency(3661);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 21:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(3673);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 23:
                radioSettings.setChannelCount(17);
                radioSettings.setStartFrequency(9156);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(60);
                break;

            case 24:
            case 27:
                radioSettings.setChannelCount(12);
                radioSettings.setStartFrequency(3689);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 26:
                radioSettings.setChannelCount(22);
                radioSettings.setStartFrequency(3665);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 28:
                radioSettings.setChannelCount(10);
                radioSettings.setStartFrequency(3675);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 29:
            case 36:
                radioSettings.setChannelCount(3);
                radioSettings.setStartFrequency(8663);
                radioSettings.setChannelStep(6);
                radioSettings.setChannelBandwidth(60);
                break;

            case 30:
                radioSettings.setChannelCount(12);
                radioSettings.setStartFrequency(3661);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 32:
                radioSettings.setChannelCount(17);
                radioSettings.setStartFrequency(3653);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 34:
                radioSettings.setChannelCount(10);
                radioSettings.setStartFrequency(3681);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            case 37:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(8663);
                radioSettings.setChannelStep(6);
                radioSettings.setChannelBandwidth(60);
                break;

            case 38:
                radioSettings.setChannelCount(3);
                radioSettings.setStartFrequency(9163);
                radioSettings.setChannelStep(12);
                radioSettings.setChannelBandwidth(60);
                break;

            case 39:
                radioSettings.setChannelCount(18);
                radioSettings.setStartFrequency(3675);
                radioSettings.setChannelStep(2);
                radioSettings.setChannelBandwidth(24);
                break;

            default:
                return -1;
        }

        radioSettings.resetHopTable();

        int temp = 0;

        // shuffle the channel order without duplicates
        for (int i = 0; i < radioSettings.getChannelCount(); i++) {
            temp = (int) randomUniform((double) radioSettings.getChannelCount());

            boolean bFoundDuplicate = false;

            for (int j = 0; j < i; j++) {
                if (radioSettings.getHopChannel(j) == temp) {
                    bFoundDuplicate = true;
                    break;
                }
            }

            if (bFoundDuplicate) {
                i--;
            } else {
                radioSettings.setHopChannel(i, temp);
            }
        }

        if (fs == 0) {
            DebugLog.log(0, true, TAG, "FS_NONE error");
            return -1;
        }

        int max;

        if (fs == 2) {
            max = 50;
        } else {
            max = radioSettings.getChannelCount();
        }

        int data = 0;

        if (toRegionCode(region) == 1) {
            data = 0x14070300;
        } else {
            data = 0x14070100;
        }

        int cnt=0;

        if (radioSettings.isOemFrequencyDataUsed()) {
            for (int i = 0; i < max; i++) {
                cnt = writeRegisterInt(3073, i);

                if (region == 5) {
                    if (radioSettings.getHopChannel(i) < 10) {
                        cnt = writeRegisterInt(3075,
                                (radioSettings.getChannelBandwidth() << 0x10) | (radioSettings.getStartFrequency() + radioSettings.getChannelStep()
                                        * (radioSettings.getHopChannel(i))));

                    } else {
                        cnt = writeRegisterInt(3075,
                                (radioSettings.getChannelBandwidth() << 0x10) | (3661 + radioSettings.getChannelStep()
                                        * (radioSettings.getHopChannel(i) - 10)));
                    }

                } else if (region == 32) {
                    if (radioSettings.getHopChannel(i) < 12) {
                        cnt = writeRegisterInt(3075,
                                (radioSettings.getChannelBandwidth() << 0x10) | (radioSettings.getStartFrequency() + radioSettings.getChannelStep()
                                        * (radioSettings.getHopChannel(i))));

                    } else {
                        cnt = writeRegisterInt(3075,
                                (radioSettings.getChannelBandwidth() << 0x10) | (3701 + radioSettings.getChannelStep()
                                        * (radioSettings.getHopChannel(i) - 12)));
                    }

                } else if (region == 13 || region == 14) {
                    if (radioSettings.getHopChannel(i) < 3) {

                        if (radioSettings.getHopChannel(i) == 0) {
                            cnt = writeRegisterInt(
                                    3075, (radioSettings.getChannelBandwidth() << 0x10)
                                            | (radioSettings.getStartFrequency()));
                        } else if (radioSettings.getHopChannel(i) == 1) {
                            cnt = writeRegisterInt(
                                    3075, (radioSettings.getChannelBandwidth() << 0x10) | 0x23dc);

                        } else if (radioSettings.getHopChannel(i) == 2) {
                            cnt = writeRegisterInt(
                                    3075, (radioSettings.getChannelBandwidth() << 0x10) | 0x23e8);
                        }

                    } else {
                        cnt = writeRegisterInt(3075,
                                (radioSettings.getChannelBandwidth() << 0x10) | (9204 + radioSettings.getChannelStep() * (radioSettings.getHopChannel(i) - 3)));

                    }
                } else {
                    cnt = writeRegisterInt(3075,
                            (radioSettings.getChannelBandwidth() << 0x10) | (radioSettings.getStartFrequency() + radioSettings.getChannelStep()
                                    * (radioSettings.getHopChannel(i))));

                }

                cnt = writeRegisterInt(3076, data);

                cnt = writeRegisterInt(3074, (oem && (i < radioSettings.getChannelCount()))?
                        0x01 : 0x00);
            }
        } else {
            for (int i = 0; i < max; i++) {
                cnt = writeRegisterInt(3073, i);

                if (region == 5) {
                    if (i < 10) {
                        cnt = writeRegisterInt(3075,
                                (radioSettings.getChannelBandwidth() << 0x10) | (radioSettings.getStartFrequency() + radioSettings.getChannelStep()
                                        * (i)));

                    } else {
                        cnt = writeRegisterInt(3075,
                                (radioSettings.getChannelBandwidth() << 0x10) | (3661 + radioSettings.getChannelStep()
                                        * (i - 10)));
                    }

                } else if (region == 32) {
                    if (i < 12) {
                        cnt = writeRegisterInt(3075,
                                (radioSettings.getChannelBandwidth() << 0x10) | (radioSettings.getStartFrequency() + radioSettings.getChannelStep()
                                        * (i)));

                    } else {
                        cnt = writeRegisterInt(3075,
                                (radioSettings.getChannelBandwidth() << 0x10) | (3701 + radioSettings.getChannelStep()
                                        * (i - 12)));
                    }

                } else if (region == 13 || region == 14) {
                    if (i < 3) {

                        if (i == 0) {
                            cnt = writeRegisterInt(
                                    3075, (radioSettings.getChannelBandwidth() << 0x10)
                                            | (radioSettings.getStartFrequency()));
                        } else if (i == 1) {
                            cnt = writeRegisterInt(
                                    3075, (radioSettings.getChannelBandwidth() << 0x10) | 0x23dc);

                        } else if (i == 2) {
                            cnt = writeRegisterInt(
                                    3075, (radioSettings.getChannelBandwidth() << 0x10) | 0x23e8);
                        }

                    } else {
                        cnt = writeRegisterInt(3075,
                                (radioSettings.getChannelBandwidth() << 0x10) | (9204 + radioSettings.getChannelStep() * (i - 3)));

                    }
                } else {
                    cnt = writeRegisterInt(3075,
                            (radioSettings.getChannelBandwidth() << 0x10) | (radioSettings.getStartFrequency() + radioSettings.getChannelStep()
                                    * (i)));

                }

                cnt = writeRegisterInt(3076, data);

                cnt = writeRegisterInt(3074, (i == radioSettings.getMaxSavedChannels()) ? 0x01
                                : 0x00);
            }
        }

        if (cnt <= 0) {
            DebugLog.log(0, true, TAG, "Region data write error = " + cnt);
            return -1;
        }

        return 0;
    }

    //endregion

    //region action
    protected int fireTriggerAction(int t) {
        if (triggerAction != null) {
            triggerAction.onTriggerAction(t);
            return 0;
        } else {
            return -1;
        }
    }

    protected void clearTriggerAction() {
        triggerAction = null;
        radioSettings.setSwitchActionCommand(null);
    }

    protected int setTriggerAction(ITriggerAction triggerAction) {
        this.triggerAction = triggerAction;
        return 0;
    }
    //endregion

    //region notification
    protected int pressIndyTrigger() {
        DebugLog.log(3, false, TAG, "indyPress");

        if (!isAvailable()) {
            return -1;
        }

        sendMessageToHandler(1, 41, 0, null);
        return 0;
    }

    protected int releaseIndyTrigger() {
        DebugLog.log(3, false, TAG, "indyRelease");

        if (!isAvailable()) {
            return -1;
        }

        sendMessageToHandler(1, 42, 0, null);
        return 0;
    }

    protected int pressNewTrigger() {
        DebugLog.log(3, false, TAG, "newTriggerPress");

        if (!isAvailable()) {
            return -1;
        }

        sendMessageToHandler(4, 0x56, 0, null);
        return 0;
    }

    protected int releaseNewTrigger() {
        DebugLog.log(3, false, TAG, "newTriggerRelease");

        if (!isAvailable()) {
            return -1;
        }

        sendMessageToHandler(4, 0x57, 0, null);
        return 0;
    }

    protected void notifyBatteryChanged(final int value) {
        DebugLog.log(3, false, TAG, "batteryChanged value = " + value);

        sendMessageToHandler(1, 43, value, null);
    }

    protected void notifyModeChanged(final int value) {
        DebugLog.log(3, false, TAG, "modeChanged value = " + value);

        if (value == 0 || value == 1) {
            sendMessageToHandler(1, 45, value, null);
        }
    }

    protected void notifyHotswapChanged(final int value) {
        DebugLog.log(3, false, TAG, "hotswapChanged value = " + value);

        if (value == 0 || value == 1) {
            accessCmdRunning = (value == 0);

            sendMessageToHandler(1, 69, value, null);
        }
    }
    //endregion

    //region inventory

    protected void notifySledInventoryStateChanged(final int reason) {
        int state = getState2();
        if (state == 2 || state == 0) {
            setState(0, getState2());

            int result = reason;
            if (reason == 0x14)
                result = -37;

            DebugLog.log(0, true, TAG, "sledInventoryStateChanged reason = " + result);
            sendMessageToHandler(1, 46, result, null);
        }
    }

    //endregion

    //region "indyInventory"

    protected int startIndyInventory() {
        DebugLog.log(3, false, TAG, "indyInventory");

        if (!isAvailable()) {
            return -1;
        }

        setState(0, getState2());
        queueWrite(new byte[] {});

        setState(2, 0);
        accessState.reset();
        accessState.setCommand(18);
        BaseProtocol.resetQueue();

        writeRegisterInt(61440, 0x0F);

        return 0;
    }

    protected int stopIndy() {
        DebugLog.log(3, false, TAG, "indyStop::GetState() = " + getState2());

        if (!isAvailable()) {
            return -1;
        }

        int result = writeRegisterInt(2311, 0);
        DebugLog.log(3, false, TAG, "STOP INV_RSSI_FILTERING = " + result);

        result = writeRegisterInt(2312, 0);
        DebugLog.log(3, false, TAG, "STOP INV_RSSI_FILTERING_THRESHOLD = " + result);

        if (getState2() == 2 || getState2() == 0) {
            accessState.reset();
            accessState.setCommand(1);

            if (abortSupported) {
                if (radioAbortOperation() != 0) {
                    return -17;
                } else {
                    queueWrite(new byte[] {});
                    return 0;
                }

            } else {
                setState(0, getState2());
                queueWrite(new byte[] {});
                ByteUtils2.sleep(300L);
                return 0;
            }
        } else if (getState2() == 1) {
            accessState.reset();
            accessState.setCommand(1);
            setState(0, 13238271);
            ByteUtils2.sleep(300L);
            ((ReaderControl) readThread).stopReading();
            return 0;
        }

        return -11;
    }

    //endregion

    //region "indyInventoryCustomRead"

    protected int startInventoryCustomRead(int startAddress, int wordCount, int memBank, String password){
        DebugLog.log(3, false, TAG, "indyInventoryCustomRead");

        BaseProtocol.resetQueue();

        accessState.reset();
        accessState.setCommand(47);

        BaseProtocol.resetQueue();

        int pwd = ByteUtils2.hexToInt(password);

        writeRegisterInt(2562, startAddress);
        writeRegisterInt(2563, wordCount);
        writeRegisterInt(2564, memBank);
        writeRegisterInt(2566,  pwd);

        writeRegisterInt(61440, 1);
        return 0;
    }
    //endregion

    @Override
    protected void onEvent(short event, long payload) {
        sendShortCommand(event, payload);
    }

    //region "sledUpdateFW", "indyUpdateFWE710"

    protected int updateFirmwareFromPath(String filePath, boolean isRPROFirmware, boolean doReboot) {
        DebugLog.log(3, false, TAG, "sledUpdateFW 1");

        if (!isAvailable()) {
            return -1;
        }

        if (!new File(filePath).exists()) {
            return -13;
        }

        final String returnString;

        if (mode == 0) {
            switch (getProtocolVersion()) {
                case 1:
                    returnString = processSdCommandString((byte) 0);
                    break;

                case 2:
                    returnString = sendSdStringCommand((byte) 0);
                    break;

                default:
                    returnString = null;
                    break;
            }
        } else if (mode == 1) {
            returnString = sendSdStringCommand((byte) 0);
        } else {
            returnString = null;
        }

        Thread t = new Thread() {

            @Override
            public void run() {
                ByteUtils2.sleep(900L);

                FirmwareUpdater updater = new FirmwareUpdater(USBSerProtocol.this,
                        returnString, isRPROFirmware, doReboot);

                boolean erased = updater.prepareUpdate(filePath);

                setRunning(true);

                boolean reset = false;
                if (erased) {
                    if (doReboot)
                        sendMessageToHandler(1, 0x42, 0, null);
                    else
                        sendMessageToHandler(1, 48, 0, null);

                    reset = updater.writeFirmware(filePath);
                } else {
                    if (doReboot)
                        sendMessageToHandler(1, 0x42, -1, null);
                    else
                        sendMessageToHandler(1, 48, -1, null);
                }

                boolean ended = updater.finishUpdate();

                setRunning(false);

                if (erased && reset && ended) {
                    if (doReboot)
                        sendDelayedMessage(1, 0x44, 0, null, 2000L);
                    else
                        sendDelayedMessage(1, 50, 0, null, 2000L);
                } else {
                    if (doReboot)
                        sendMessageToHandler(1, 0x44, -1, null);
                    else
                        sendMessageToHandler(1, 50, -1, null);
                }
            }
        };

        t.setName("sledUpdateFW 1");
        t.start();
        return 0;
    }

    protected int updateFirmwareFromUri(final Uri uri, boolean isRPROFirmware, boolean doReboot) {
        DebugLog.log(3, false, TAG, "sledUpdateFW 2");

        if (!isAvailable()) {
            return -1;
        }

        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (stream == null) {
            return -13;
        }

        final String returnString;

        if (mode == 0) {
            switch (getProtocolVersion()) {
                case 1:
                    returnString = processSdCommandString((byte) 0);
                    break;

                case 2:
                    returnString = sendSdStringCommand((byte) 0);
                    break;

                default:
                    returnString = null;
                    break;
            }
        } else if (mode == 1) {
            returnString = sendSdStringCommand((byte) 0);
        } else {
            returnString = null;
        }

        Thread t = new Thread() {

            @Override
            public void run() {
                ByteUtils2.sleep(900L);

                FirmwareUpdater updater = new FirmwareUpdater(USBSerProtocol.this,
                        returnString, isRPROFirmware, doReboot);

                boolean erased = updater.prepareUpdate(context, uri);

                setRunning(true);

                boolean reset = false;
                if (erased) {
                    if (doReboot)
                        sendMessageToHandler(1, 0x42, 0, null);
                    else
                        sendMessageToHandler(1, 48, 0, null);

                    reset = updater.writeFirmware(context, uri);
                } else {
                    if (doReboot)
                        sendMessageToHandler(1, 0x42, -1, null);
                    else
                        sendMessageToHandler(1, 48, -1, null);
                }

                boolean ended = updater.finishUpdate();

                setRunning(false);

                if (erased && reset && ended) {
                    if (doReboot)
                        sendDelayedMessage(1, 0x44, 0, null, 2000L);
                    else
                        sendDelayedMessage(1, 50, 0, null, 2000L);
                } else {
                    if (doReboot)
                        sendMessageToHandler(1, 0x44, -1, null);
                    else
                        sendMessageToHandler(1, 50, -1, null);
                }
            }
        };

        t.setName("sledUpdateFW 2");
        t.start();
        return 0;
    }

    protected int updateFwE710FromPath(String filePath) {
        DebugLog.log(3, false, TAG, "indyUpdateFWE710 1");

        if (!isAvailable()) {
            return -1;
        }

        if (!new File(filePath).exists()) {
            return -13;
        }

        Thread t = new Thread() {
            @Override
            public void run() {
                ByteUtils2.sleep(900L);

                FirmwareUpgradeUtils updater = new FirmwareUpgradeUtils(USBSerProtocol.this);

                boolean erased = updater.prepareUpdate(filePath);

                setRunning(true);

                boolean reset = false;
                if (erased) {
                    sendMessageToHandler(0x00, 0x17, 0, null);

                    reset = updater.writeFirmware(filePath);
                } else {
                    sendMessageToHandler(0x00, 0x17, -1, null);
                }

                boolean ended = updater.finishUpdate();

                getRegSetting(36);

                setRunning(false);

                if (erased && reset && ended) {
                    sendDelayedMessage(0, 0x19, 0, null, 4000L);
                } else {
                    sendDelayedMessage(0, 0x19, -1, null, 4000L);
                }
            }
        };

        t.setName("indyUpdateFWE710 1");
        t.start();
        return 0;
    }

    protected int updateFwE710FromUri(final Uri uri) {
        DebugLog.log(3, false, TAG, "indyUpdateFWE710 2");

        if (!isAvailable()) {
            return -1;
        }

        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (stream == null) {
            return -13;
        }

        Thread t = new Thread() {
            @Override
            public void run() {
                ByteUtils2.sleep(900L);

                FirmwareUpgradeUtils updater = new FirmwareUpgradeUtils(USBSerProtocol.this);

                boolean erased = updater.prepareUpdate(context, uri);

                setRunning(true);

                boolean reset = false;
                if (erased) {
                    sendMessageToHandler(0x00, 0x17, 0, null);
                    reset = updater.writeFirmware(context, uri);
                } else {
                    sendMessageToHandler(0x00, 0x17, -1, null);
                }

                boolean ended = updater.finishUpdate();

                getRegSetting(36);

                setRunning(false);

                if (erased && reset && ended) {
                    sendDelayedMessage(0, 0x19, 0, null, 4000L);
                } else {
                    sendDelayedMessage(0, 0x19, -1, null, 4000L);
                }
            }
        };

        t.setName("indyUpdateFWE710 2");
        t.start();
        return 0;
    }

    //endregion

    //region 단일 변수 리턴

    protected String getIndySetting(int functionCode) {
        DebugLog.log(3, false, TAG, "indyGetSetting");

        if (!isAvailable()) {
            return null;
        }

        String returnString = "";

        switch (functionCode) {
            case 5:
                returnString = String.format("", radioSettings.getThresholdValue());
                break;

            case 17:
                returnString = String.format("", radioSettings.getRssiThreshold());
                break;

            case 21:
                returnString = "";
                break;

            case 25:
                returnString = String.format("", radioSettings.getFhssMode());
                break;

            case 38:
                returnString = String.format("", radioSettings.getRssiFilterThreshold());
                break;

            case 39:
                returnString = String.format("", radioSettings.getManualChannelNumber());
                break;

            case 45:
                final byte bytes[] = new byte[4];

                for (int i = 0; i < 4; i++) {
                    bytes[i] = (byte) ((radioSettings.getFilterValue() >> (24 - (i * 8))) & 0xFF);
                }

                String filter;

                if (radioSettings.getFilterValue() > 0) {
                    filter = ByteUtils2.bytesToString(bytes);
                } else {
                    filter = "0";
                }

                returnString = String.format("", filter);
                break;

            case 50:
                returnString = String.format("", radioSettings.getInventoryPower());
                break;

            case 51:
                returnString = String.format("", radioSettings.getModulation());
                break;

            case 52:
                returnString = String.format("", radioSettings.getNumberOfSlots());
                break;

            case 61:
                returnString = String.format("", radioSettings.isOemFrequencyDataUsed() ? 1 : 0);
                break;

            case 62:
                returnString = String.format("", radioSettings.getMaxSavedChannels());
                break;

            case 63:
                returnString = String.format("", radioSettings.getDebounceTime());
                break;

            default:
                returnString = "";
                break;
        }

        return returnString;

    }

    //endregion
}
