package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bluebird.sled.SledManager;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

// Command processing for the sled's SD, SB and E710 commands, the E710 read thread start and
// stop logic, default and loaded settings, re-initialisation, and the open routines for the sled.
class SerProtocol extends BaseProtocol {
    private static final String TAG = SerProtocol.class.getSimpleName();
    protected static final Object LOCK = new Object();
    /**
     * Holds either the R2000 reader named "SerialReadThread" or the E710 reader named
     * "SerialReadThreadE710". forceInitState picks the stop routine by this name, so the names
     * must stay as set.
     */
    private Thread readThread;
    private SerialSession serialSession;
    private SledMonitor sledMonitor;
    private SledManager sledManager;
    int statusCode;
    int resultCode;
    String resultMessage;
    private String lastCommand;
    protected final SerialHandler handler = new SerialHandler(this);
    int mode = 0;
    int defaultLevel = 2;
    int currentLevel = 0;
    private boolean bandSet = false;
    private boolean inventoryRunning = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    ITriggerAction triggerAction = null;
    private CopyOnWriteArrayList<byte[]> packetQueue;
    private ArrayList<String> channelFrequencies;
    private ChargeInfo chargeInfo;

    /**
     * Sends a single-byte E710 command and returns the parsed reply. Returns -1 when the sled is
     * unavailable, the command is not listed below, no bytes were written, or no reply text is
     * stored. A byte such as 16, 17 or -47 maps to a different access code here than in
     * processSdCmd or processSdCmd2, so each path keeps its own table.
     */
    protected int processCmdE710(byte paramByte) {
        DebugLog.log(3, false, TAG, "processSBCmdE710 1");

        if (!isAvailable())
            return -1;
        accessState.reset();
        accessState.setCommand(paramByte);
        // Each accepted command records its access code before the write. An unlisted command
        // records 0 with the previous code and is never sent.
        switch (paramByte) {
            case -56:
            case -48:
            case -47:
            case -46:
            case -40:
            case -28:
            case -27:
            case -23:
            case -22:
            case -60:
            case -59:
            case 16:
            case 17:
                recordAccessCode(66624, 0);
                break;
            case -45:
            case -43:
                recordAccessCode(66608, 0);
                break;

            default:
                recordAccessCode(0, getLastAccessCode());
                return -1;
        }

        // A write count of zero or less is a failure, and the access code is set back to 0 with
        // the previous code kept.
        if (writeEncodedCommand(paramByte) <= 0) {
            recordAccessCode(0, getLastAccessCode());
            return -1;
        }
        // The reply is read from the stored text only after startSdResponseThread returns. Every
        // E710 command passes a wait of 0.
        startSdResponseThread(0L);
        DebugLog.log(3, false, TAG, "end processSBCmdE710");

        if (this.getStoredText() == null)
            return -1;
        return ByteUtils2.parseResponse(this.getStoredText());
    }

    /**
     * Same flow as processCmdE710, but the payload goes with the command byte to
     * writeEncodedCommandWithData.
     */
    protected int processCmdE710WithData(byte paramByte, byte[] paramArray) {
        DebugLog.log(3, false, TAG, "processSBCmdE710 b");

        if (!isAvailable())
            return -1;
        accessState.reset();
        accessState.setCommand(paramByte);
        switch (paramByte) {
            case -128:
            case -64:
            case -63:
            case -58:
            case -55:
            case -9:
                recordAccessCode(66624, 0);
                break;
            case -57:
                recordAccessCode(66608, 0);
                break;

            default:
                recordAccessCode(0, getLastAccessCode());
                return -1;
        }

        if (writeEncodedCommandWithData(paramByte, paramArray) <= 0) {
            recordAccessCode(0, getLastAccessCode());
            return -1;
        }
        startSdResponseThread(0L);
        DebugLog.log(3, false, TAG, "end processSBCmdE710 b");

        if (this.getStoredText() == null)
            return -1;
        return ByteUtils2.parseResponse(this.getStoredText());
    }

    /**
     * Unlike the int variants, every failure returns the string "-1", while a missing reply
     * returns null, so callers must check for both.
     */
    protected String processStringCmd(byte paramByte) {
        DebugLog.log(3, false, TAG, "processSDCmdStringE710 1");

        if (!isAvailable())
            return Integer.toString(-1);
        accessState.reset();
        accessState.setCommand(paramByte);
        switch (paramByte) {
            case 24:
                recordAccessCode(66560, 0);
                break;
            case 23:
                recordAccessCode(66400, 0);
                break;
            case 9:
                recordAccessCode(66080, 0);
                break;
            case -65:
                recordAccessCode(66928, 0);
                break;
            case -67:
                recordAccessCode(66896, 0);
                break;
            case -69:
                recordAccessCode(66864, 0);
                break;
            case -71:
                recordAccessCode(66832, 0);
                break;

            case 0:
                recordAccessCode(65616, 0);
                break;
            case 16:
                recordAccessCode(65856, 0);
                break;
            case 75:
                recordAccessCode(67328, 0);
                break;

            default:
                recordAccessCode(0, getLastAccessCode());
                return Integer.toString(-1);
        }

        // This path uses sendByteCommand, not writeEncodedCommand.
        if (sendByteCommand(paramByte) <= 0) {
            recordAccessCode(0, getLastAccessCode());
            return Integer.toString(-1);
        }
        startSdResponseThread(0L);
        DebugLog.log(3, false, TAG, "end processSDCmdStringE710 1");
        return this.getStoredText();
    }

    /**
     * Sends a single-byte SD command and returns the parsed reply or -1. responseWaitMs starts at
     * 2500, but every accepted case sets it: 0 for most commands, 2500 for -27 to -31, 1000 for
     * -96 and 10000 for -124.
     */
    protected int processSdCmd(byte paramByte) {
        DebugLog.log(3, false, TAG, "processSDCmd 1::cmd = " + paramByte);
        long responseWaitMs = 2500L;

        if (!isAvailable())
            return -1;
        accessState.reset();
        accessState.setCommand(paramByte);
        switch (paramByte) {
            case 7:
                recordAccessCode(65680, 0);
                responseWaitMs = 0L;
                break;
            case 2:
                recordAccessCode(65648, 0);
                responseWaitMs = 0L;
                break;
            case 1:
                recordAccessCode(65632, 0);
                responseWaitMs = 0L;
                break;

            case 21:
                recordAccessCode(66368, 0);
                responseWaitMs = 0L;
                break;
            case 20:
                recordAccessCode(66064, 0);
                responseWaitMs = 0L;
                break;
            case 18:
                recordAccessCode(65936, 0);
                responseWaitMs = 0L;
                break;
            case 17:
                recordAccessCode(65920, 0);
                responseWaitMs = 0L;
                break;
            case 19:
                recordAccessCode(65904, 0);
                responseWaitMs = 0L;
                break;
            case 22:
                recordAccessCode(66384, 0);
                responseWaitMs = 0L;
                break;

            case 25:
                recordAccessCode(66944, 0);
                responseWaitMs = 0L;
                break;
            case -27:
                recordAccessCode(66320, 0);
                responseWaitMs = 2500L;
                break;
            case -28:
                recordAccessCode(66304, 0);
                responseWaitMs = 2500L;
                break;
            case -31:
                recordAccessCode(66160, 0);
                responseWaitMs = 2500L;
                break;
            case -30:
                recordAccessCode(66176, 0);
                responseWaitMs = 2500L;
                break;
            case -29:
                recordAccessCode(66192, 0);
                responseWaitMs = 2500L;
                break;

            case 72:
                recordAccessCode(67216, 0);
                responseWaitMs = 0L;
                break;
            case 65:
                recordAccessCode(67104, 0);
                responseWaitMs = 0L;
                break;
            case 64:
                recordAccessCode(67088, 0);
                responseWaitMs = 0L;
                break;
            case 70:
                recordAccessCode(67184, 0);
                responseWaitMs = 0L;
                break;
            case 31:
                recordAccessCode(67360, 0);
                responseWaitMs = 0L;
                break;
            case 67:
                recordAccessCode(67136, 0);
                responseWaitMs = 0L;
                break;
            case 71:
                recordAccessCode(67200, 0);
                responseWaitMs = 0L;
                break;
            case 66:
                recordAccessCode(67120, 0);
                responseWaitMs = 0L;
                break;
            case 68:
                recordAccessCode(67152, 0);
                responseWaitMs = 0L;
                break;
            case 69:
                recordAccessCode(67168, 0);
                responseWaitMs = 0L;
                break;
            case 28:
                recordAccessCode(66592, 0);
                responseWaitMs = 0L;
                break;
            case 8:
                recordAccessCode(65584, 0);
                responseWaitMs = 0L;
                break;

            // Sent without waiting for a reply. Returns 0 when any bytes were written and -1
            // otherwise, and the access code is cleared before the send.
            case 29:
                recordAccessCode(0, getLastAccessCode());
                if (sendByteCommand(paramByte) <= 0) {
                    return -1;
                }
                return 0;
            // Posts message 4/89 before the send and returns 0 whatever the write count, without
            // waiting for a reply.
            case -77:
                postMessage(4, 89, 0, null);
                recordAccessCode(66640, 0);
                sendByteCommand((byte) -77);
                return 0;

            case -75:
                recordAccessCode(66672, 0);
                responseWaitMs = 0L;
                break;
            case -73:
                recordAccessCode(66704, 0);
                responseWaitMs = 0L;
                break;

            // The reply is parsed as a base-10 number instead of through parseResponse, so the
            // return value is that number.
            case -44:
                recordAccessCode(67424, 0);
                if (sendByteCommand(paramByte) <= 0) {
                    recordAccessCode(0, getLastAccessCode());
                    return -1;
                }

                startSdResponseThread(0L);
                DebugLog.log(3, false, TAG, "end processSDCmd 1");

                if (this.getStoredText() == null)
                    return -1;
                return ByteUtils2.parseNumber(this.getStoredText(), 10);

            case -111:
                recordAccessCode(66048, 0);
                responseWaitMs = 0L;
                break;

            case 112:
                recordAccessCode(65552, 0);
                responseWaitMs = 0L;
                break;
            case 113:
                recordAccessCode(65568, 0);
                responseWaitMs = 0L;
                break;

            case -128: {
                // The command is followed by the four current time bytes.
                recordAccessCode(65792, 0);
                byte[] arrayOfByte = getCurrentTimeBytes();
                // getCurrentTimeBytes must return at least four bytes, because indexes 0 to 3 are
                // read. The packet is always five bytes long.
                if (sendSdCommand(new byte[]{paramByte, arrayOfByte[0], arrayOfByte[1], arrayOfByte[2], arrayOfByte[3]}) <= 0) {
                    recordAccessCode(0, getLastAccessCode());
                    return -1;
                }

                startSdResponseThread(0L);

                if (this.getStoredText() == null)
                    return -1;
                return ByteUtils2.parseResponse(this.getStoredText());
            }

            case -124:
                recordAccessCode(65808, 0);
                responseWaitMs = 10000L;
                break;
            case -96:
                recordAccessCode(66448, 0);
                responseWaitMs = 1000L;
                break;

            default:
                recordAccessCode(0, getLastAccessCode());
                return -1;
        }


        // Commands 8, 112 and 113 go out through writeByteCommand. Every other accepted command
        // uses sendByteCommand.
        if (paramByte == 8 || paramByte == 112 || paramByte == 113) {
            if (writeByteCommand(paramByte) <= 0) {
                recordAccessCode(0, getLastAccessCode());
                return -1;
            }
        } else if (sendByteCommand(paramByte) <= 0) {
            recordAccessCode(0, getLastAccessCode());
            return -1;
        }

        startSdResponseThread(responseWaitMs);
        DebugLog.log(3, false, TAG, "end processSDCmd 1");

        if (this.getStoredText() == null)
            return -1;
        return ByteUtils2.parseResponse(this.getStoredText());
    }

    /**
     * Sends a command byte and one argument byte as a two-byte packet, for example {-109, arg},
     * and returns the parsed reply or -1.
     */
    protected int processSdCmd2(byte paramByte1, byte paramByte2) {
        DebugLog.log(3, false, TAG, "processSDCmdE710 2");

        if (!isAvailable())
            return -1;
        accessState.reset();
        accessState.setCommand(paramByte1);
        switch (paramByte1) {
            case -109:
                recordAccessCode(66336, 0);
                break;
            case -108:
                recordAccessCode(66352, 0);
                break;
            case -122:
                recordAccessCode(65840, 0);
                break;
            case -112:
                recordAccessCode(65872, 0);
                break;
            case -119:
                recordAccessCode(65888, 0);
                break;
            case -123:
                recordAccessCode(65824, 0);
                break;
            case -117:
                recordAccessCode(67344, 0);
                break;

            case -74:
                recordAccessCode(66688, 0);
                break;
            case -76:
                recordAccessCode(66656, 0);
                break;
            case -106:
                recordAccessCode(66576, 0);
                break;
            // The region reply is not parsed. Any stored reply gives 0, and only a null reply
            // gives -1.
            case -47:
                recordAccessCode(67392, 0);
                if (sendSdCommand(new byte[]{paramByte1, paramByte2}) <= 0) {
                    recordAccessCode(0, getLastAccessCode());
                    return -1;
                }
                startSdResponseThread(0L);
                DebugLog.log(3, false, TAG, "end processSDCmd 2");

                if (this.getStoredText() == null) {
                    DebugLog.log(3, false, TAG, "Region Info is NULL!!!");
                    return -1;
                }
                return 0;

            default:
                recordAccessCode(0, getLastAccessCode());
                return -1;
        }


        if (sendSdCommand(new byte[]{paramByte1, paramByte2}) <= 0) {
            recordAccessCode(0, getLastAccessCode());
            return -1;
        }
        startSdResponseThread(0L);
        DebugLog.log(3, false, TAG, "end processSDCmd 2");

        if (getStoredText() == null)
            return -1;
        return ByteUtils2.parseResponse(this.getStoredText());
    }

    /**
     * Sends a command byte followed by a payload of any length and returns the parsed reply or -1.
     */
    protected int processSdCmd3(byte paramByte, byte[] paramArray) {
        DebugLog.log(3, false, TAG, "processSDCmd 3");

        if (!isAvailable())
            return -1;
        accessState.reset();
        accessState.setCommand(paramByte);
        switch (paramByte) {
            case -72:
                recordAccessCode(66816, 0);
                break;
            case -70:
                recordAccessCode(66848, 0);
                break;
            case -68:
                recordAccessCode(66880, 0);
                break;
            case -66:
                recordAccessCode(66912, 0);
                break;

            case -46:
                recordAccessCode(67376, 0);
                break;
            case -45:
                recordAccessCode(67408, 0);
                break;

            default:
                recordAccessCode(0, getLastAccessCode());
                return -1;
        }

        // The command byte is prepended to the payload.
        byte[] arrayOfByte = null;
        // A null payload sends the command byte alone. Example: command -72 with payload {1, 2}
        // becomes {-72, 1, 2}.
        if (paramArray != null) {
            arrayOfByte = new byte[paramArray.length + 1];
            arrayOfByte[0] = paramByte;
            for (int i = 0; i < paramArray.length; i++)
                arrayOfByte[(i + 1)] = paramArray[i];
        } else {
            arrayOfByte = new byte[]{paramByte};
        }

        if (sendSdCommand(arrayOfByte) <= 0) {
            recordAccessCode(0, getLastAccessCode());
            return -1;
        }
        startSdResponseThread(0L);
        DebugLog.log(3, false, TAG, "end processSDCmd 3");

        if (this.getStoredText() == null)
            return -1;
        return ByteUtils2.parseResponse(this.getStoredText());
    }

    /**
     * Only code 30 builds a result. Any other code returns null after the access state is reset.
     * The access code is cleared first, and nothing is sent.
     */
    protected SelectionCriterias getRegSelSetting(int paramInt) {
        DebugLog.log(3, false, TAG, "indyGetRegSelSetting");
        if (!isAvailable()) {
            return null;
        }

        recordAccessCode(0, getLastAccessCode());
        SelectionCriterias retSelection = null;

        accessState.reset();
        accessState.setMCode(paramInt);

        switch (paramInt) {
            case 30:
                retSelection = buildSelectionCriterias();
                break;
        }

        DebugLog.log(3, false, TAG, "end indyGetRegSelSetting");
        return retSelection;
    }

    /**
     * Stopping first keeps at most one E710 reader. Start and stop are both synchronized, so they
     * cannot interleave. Priority 10 is Thread.MAX_PRIORITY.
     */
    private synchronized void startReadThreadE710() {
        DebugLog.log(3, false, TAG, "startReadThreadE710");

        stopReadThreadE710();
        readThread = new InventoryThread(this, handler);
        // forceInitState matches this exact name.
        readThread.setName("SerialReadThreadE710");
        readThread.setPriority(10);
        readThread.start();
    }

    /**
     * stopReading is called before join, and release runs after the join returns or right away if
     * the join is interrupted. The field is then cleared, so a second call does nothing.
     */
    private synchronized void stopReadThreadE710() {
        DebugLog.log(3, false, TAG, "stopReadThreadE710");
        if (readThread != null) {
            DebugLog.log(3, true, TAG, "### ThrName = " + readThread.getName());
            try {
                ((InventoryThread) readThread).stopReading();

                if (readThread.isAlive()) {
                    readThread.join();
                    DebugLog.log(3, true, TAG, "###JOIN::ThrName = " + readThread.getName());
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((InventoryThread) readThread).release();
            readThread = null;
        }
    }

    /**
     * Resets the radio settings and the settings holder, then writes them to the module. Returns
     * false only when the sled is unavailable or radioSettings is null, and true otherwise,
     * whatever the writes return.
     */
    protected boolean setSettingsDefault() {
        DebugLog.log(3, false, TAG, "setSettingsDefault");
        if (!isAvailable()) {
            return false;
        }

        if (radioSettings == null) {
            return false;
        }
        radioSettings.reset();
        settingsHolder.reset();

        setRegSetting2(33, Integer.toString(radioSettings.getCode33Value1()), Integer.toString(radioSettings.getCode33Value2()), Integer.toString(radioSettings.getCode33Value3()), "0");
        // A 20 ms gap separates consecutive setting writes. loadSettings uses the same spacing.
        ByteUtils2.sleep(20L);
        setRegSetting2(19, Integer.toString(radioSettings.getCode19Value()), null, null, "0");
        ByteUtils2.sleep(20L);
        setRegSetting2(31, Integer.toString(radioSettings.getCode31Value()), null, null, "0");
        ByteUtils2.sleep(20L);
        setRegSetting2(40, Integer.toString(radioSettings.getCode40Value()), null, null, "0");
        ByteUtils2.sleep(20L);
        // Writes back the current value of setting 25.
        setSetting2(25, getSetting2(25));
        ByteUtils2.sleep(20L);
        // Only the default path sets code 27; loadSettings leaves it untouched.
        setRegSetting2(27, "1", null, "0", "0");
        return true;
    }

    /**
     * Replays the current settings without resetting them, so values changed since the last reset
     * are kept. radioSettings must be non-null here because it is not checked. Selection criteria
     * are reapplied only when at least one exists.
     */
    private void loadSettings() {
        DebugLog.log(3, false, TAG, "loadSettings");

        setRegSetting2(33, Integer.toString(radioSettings.getCode33Value1()), Integer.toString(radioSettings.getCode33Value2()), Integer.toString(radioSettings.getCode33Value3()), "0");
        ByteUtils2.sleep(20L);
        setRegSetting2(19, Integer.toString(radioSettings.getCode19Value()), null, null, "0");
        ByteUtils2.sleep(20L);
        setRegSetting2(31, Integer.toString(radioSettings.getCode31Value()), null, null, "0");
        ByteUtils2.sleep(20L);
        setRegSetting2(40, Integer.toString(radioSettings.getCode40Value()), null, null, "0");
        ByteUtils2.sleep(20L);
        setSetting2(25, getSetting2(25));
        ByteUtils2.sleep(20L);


        if (selection != null) {
            if (selection.getCriteria() != null) {
                if (selection.getCriteria().size() > 0) {
                    setSelection();
                }
            }
        }
    }

    /**
     * Prepares the object for a new session. A null context or handler marks the sled closed and
     * returns false. Existing helper objects are kept, so their state survives a reinit; only
     * missing ones are created.
     */
    protected boolean reinit(Context ctx, Handler h) {
        DebugLog.log(3, false, TAG, "reInit");

        if (ctx == null || h == null) {
            DebugLog.log(0, true, TAG, "SLED Open Error");

            this.sledOpened = false;
            return false;
        }

        // The stored reply becomes "-1" and the ready state is cleared, so reply text from the
        // previous session does not carry over.
        setStoredText("-1");
        this.readyState = 0;
        this.setReady(false);

        mode = 0;
        bandSet = false;

        if (packetQueue == null) {
            packetQueue = new CopyOnWriteArrayList<byte[]>();
        }

        if (channelFrequencies == null) {
            channelFrequencies = new ArrayList<String>();
        }

        if (accessState == null) {
            accessState = new CommandState();
        }

        if (registerMap == null) {
            registerMap = new RegisterMap();
        }

        if (rfMacCommands == null) {
            rfMacCommands = new RfMacCommands();
        }

        if (radioSettings == null) {
            radioSettings = new RadioSettings();
        }

        if (settingsHolder == null) {
            settingsHolder = new SettingsHolder();
        }

        if (sbResponseParser == null) {
            sbResponseParser = new SbResponseParser();
        }

        if (sbPacketBuilder == null) {
            sbPacketBuilder = new SbPacketBuilder();
        }


        this.appContext = ctx;
        this.uiHandler = h;

        // ChargeInfo is started on every reinit, either newly created or after update with the new
        // context and handler.
        if (chargeInfo == null) {
            chargeInfo = new ChargeInfo(appContext, handler);
        } else {
            chargeInfo.update(appContext, handler);
        }
        chargeInfo.start();

        // The barcode controller is set up only when barcode use is enabled, and its resume
        // listener is cleared each time.
        if (!this.barcodeDisabled) {
            if (this.barcodeController == null) {
                barcodeController = new BarcodeController(this.appContext, this);
            } else {
                barcodeController.update(this.appContext, this);
            }
            barcodeController.start();
            barcodeController.setResumeListener((BCResumeListener) null);
        }
        return true;
    }

    /**
     * Closes the sled through the "sled" system service, then stops whichever reader runs, chosen
     * by thread name. Returns false when the service is missing or the SledManager class is
     * absent. Otherwise it returns true, including when no reader was running.
     */
    private boolean forceInitState() {
        try {
            sledManager = (SledManager) appContext.getSystemService("sled");
            if (sledManager == null) {
                DebugLog.log(2, true, TAG, "forceInitState::SledManager is null");
                return false;
            }

            sledManager.BBSledClose();
            DebugLog.log(0, true, TAG, "forceInitState::SledClose");
            if (readThread != null) {
                if (readThread.getName().equals("SerialReadThread")) {
                    DebugLog.log(2, true, TAG, "forceInitState::stopReadThread");
                    stopReadThread();
                } else if (readThread.getName().equals("SerialReadThreadE710")) {
                    DebugLog.log(2, true, TAG, "forceInitState::stopReadThreadE710");
                    stopReadThreadE710();
                }
            }
        } catch (NoClassDefFoundError e) {
            DebugLog.log(0, true, TAG, "forceInitState::Can't find SLED class");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Wakes the serial link and tries the R2000 open first. On success it waits 150 ms and probes
     * with command 0x08. A result of 0 or 1 keeps the connection, while -32 or -1 closes it and
     * reopens as Exxx. Any other result is left as is and still returns true.
     */
    public boolean openSledIntegrated() {
        DebugLog.log(2, false, TAG, "openSledIntegrated");

        try {
            int status = wakeupSerialInternal();
            forceInitState();

            if (openSledFlex("R2000") == true) {
                if (status >= 0) {
                    int ret;
                    ByteUtils2.sleep(150L);
                    ret = processSdCommand((byte) 0x08);
                    DebugLog.log(4, true, TAG, "openSledIntegrated::connecting state = " + ret + " ,150");

                    if (ret == 1 || ret == 0) {
                        DebugLog.log(2, true, TAG, "> ready_state");
                    } else if (ret == -32 || ret == -1) {
                        forceInitState();
                        openSledFlex("Exxx");
                        DebugLog.log(2, true, TAG, "##########ADD DELAY 150##########");
                        ByteUtils2.sleep(150L);
                    }
                } else {
                    // A failed first wakeup is retried once. A second failure returns false
                    // without probing.
                    status = wakeupSerialInternal();
                    DebugLog.log(2, true, TAG, "openSledIntegrated::retry wakeup -> " + status);
                    if (status < 0) {
                        DebugLog.log(2, true, TAG, "openSledIntegrated::retry wakeup failed");
                        return false;
                    } else {
                        int ret;
                        ByteUtils2.sleep(150L);
                        ret = processSdCommand((byte) 0x08);
                        DebugLog.log(4, true, TAG, "openSledIntegrated::connecting state = " + ret + " ,150");

                        if (ret == 1 || ret == 0) {
                            DebugLog.log(2, true, TAG, "> ready_state");
                        } else if (ret == -32 || ret == -1) {
                            forceInitState();
                            openSledFlex("Exxx");
                            DebugLog.log(2, true, TAG, "##########ADD DELAY 150##########");
                            ByteUtils2.sleep(150L);
                        }
                    }
                }
            } else {
                // When the R2000 open fails, the sled is reopened as Exxx and the method still
                // returns true. The 150 ms delay follows that open.
                DebugLog.log(2, true, TAG, "openSledIntegrated::switching");
                openSledFlex("Exxx");
                DebugLog.log(2, true, TAG, "##########ADD DELAY 150##########");
                ByteUtils2.sleep(150L);
            }
        } catch (NoSuchMethodError e) {
            // If the platform lacks the SledManager method or class, the sled is closed, the E710
            // reader is stopped, and openSled("R2000") decides the result. A missing service
            // returns false.
            DebugLog.log(0, true, TAG, "NoSuchMethodError");
            DebugLog.log(0, true, TAG, "Open [Exxx] failed, Try Open [R2000]");

            if (sledManager == null) {
                sledManager = (SledManager) appContext.getSystemService("sled");
            }
            if (sledManager != null) {
                sledManager.BBSledClose();
                stopReadThreadE710();
                return openSled("R2000");
            } else {
                return false;
            }

        } catch (NoClassDefFoundError e) {
            DebugLog.log(0, true, TAG, "NoClassDefFoundError");
            DebugLog.log(0, true, TAG, "Open [Exxx] failed, Try Open [R2000]");

            if (sledManager == null) {
                sledManager = (SledManager) appContext.getSystemService("sled");
            }
            if (sledManager != null) {
                sledManager.BBSledClose();
                stopReadThreadE710();
                return openSled("R2000");
            } else {
                return false;
            }

        } catch (NullPointerException e) {
            DebugLog.log(0, true, TAG, "NullPointerExceptions");
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            DebugLog.log(0, true, TAG, "Exceptions");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * For "R2000", opens at 230400 baud with protocol version 1 and the R2000 reader. For "Exxx",
     * opens at 921600 baud with version 2 and the E710 reader. Any other type returns false
     * without opening. type must not be null, because the log line calls equals on it before any
     * check.
     */
    public boolean openSledFlexSwitch(String type, int powerMode) {
        DebugLog.log(2, true, TAG, "openSledFlexSwitch::type = " + ((type.equals("R2000")) ? "R2000" : "Exxx"));

        try {
            if (sledManager == null) {
                sledManager = (SledManager) appContext.getSystemService("sled");
            }
        } catch (NoClassDefFoundError e) {
            DebugLog.log(0, true, TAG, "openSledFlexSwitch::Can't find SLED class");
            return false;
        }

        if (sledManager != null) {
            if (type.equals("R2000")) {
                try {
                    int ret = sledManager.BBSledOpenSwitch(230400, powerMode);
                    DebugLog.log(0, true, TAG, "openSledFlexSwitch::BBSledOpen");
                    // Only -1 counts as failure. Any other return marks the sled open.
                    if (ret == -1) {
                        DebugLog.log(0, true, TAG, "openSledFlexSwitch::SLED Open Error");

                        this.sledOpened = false;
                        return false;
                    } else {
                        this.sledOpened = true;
                        this.setProtocolVersion(1);
                        startReadThread();
                        ByteUtils2.sleep(100L);

                        DebugLog.log(2, true, TAG, "openSledFlexSwitch:: Join with [R2000]");
                        return true;
                    }
                } catch (NoClassDefFoundError e) {
                    DebugLog.log(0, true, TAG, "openSledFlexSwitch::NoClassDefFoundError");
                    e.printStackTrace();
                    return false;
                } catch (NoSuchMethodError e) {
                    DebugLog.log(0, true, TAG, "openSledFlexSwitch::NoSuchMethodError");
                    e.printStackTrace();
                    return false;
                } catch (NullPointerException e) {
                    DebugLog.log(2, true, TAG, "openSledFlexSwitch::NullPointerException");
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    DebugLog.log(2, true, TAG, "openSledFlexSwitch::Exception");
                    e.printStackTrace();
                    return false;
                }
            } else if (type.equals("Exxx")) {
                try {
                    int ret = sledManager.BBSledOpenSwitch(921600, powerMode);
                    DebugLog.log(0, true, TAG, "openSledFlexSwitch::BBSledOpenWithBaud");
                    if (ret == -1) {
                        DebugLog.log(0, true, TAG, "openSledFlexSwitch::SLED OpenWB Error");

                        this.sledOpened = false;
                        return false;
                    } else {
                        this.sledOpened = true;
                        this.setProtocolVersion(2);
                        startReadThreadE710();
                        ByteUtils2.sleep(100L);

                        DebugLog.log(2, true, TAG, "openSledFlexSwitch:: Join with [Exxx]");
                        return true;
                    }
                } catch (NoClassDefFoundError e) {
                    DebugLog.log(0, true, TAG, "openSledFlexSwitch::NoClassDefFoundError");
                    e.printStackTrace();
                    return false;
                } catch (NoSuchMethodError e) {
                    DebugLog.log(0, true, TAG, "openSledFlexSwitch::NoSuchMethodError");
                    e.printStackTrace();
                    return false;
                } catch (NullPointerException e) {
                    DebugLog.log(2, true, TAG, "openSledFlexSwitch::NullPointerException");
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    DebugLog.log(2, true, TAG, "openSledFlexSwitch::Exception");
                    e.printStackTrace();
                    return false;
                }
            }
        } else {
            return false;
        }
        return false;
    }
}
