package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;

// Holds the RF tag write, encoding and NXP DNA operations and the SD setting getters and setters.
// Members used here and declared in other parts of the class:
//   public boolean BT_IsEnabled()
//   public int BT_Disconnect()
//   private boolean isBTConnected()
//   private boolean isReaderAvailable()
//   private boolean isBTObjectAvailable()
//   private boolean isRFIDMode()
//   private boolean checkCondition()
//   private boolean isCommandProcessing()
//   private boolean isCommandBlocked()
//   private boolean checkHotswapState()
//   private int checkMemType(int)
//   private int checkAccessPassword(String)
//   private int checkSeqID(int)
//   private int checkTamType(int)
//   private int checkKeyData(String)
//   private int checkNdMemType(int)
//   private int checkPtrPos(int)
//   private int checkPtrLen(int)
//   private boolean isVersionAtLeast(int)
//   private int processSDCmd(byte)
//   private int processSDCmdE710(byte)
//   private String processSDCmdString(byte)
//   private String processSDCmdStringE710(byte)
//   private int processSDCmdWithArray(byte, byte[])
//   private int processSDCmdE710WithArray(byte, byte[])
//   private int processSDCmdWithByte(byte, byte)
//   private int processSDCmdE710WithByte(byte, byte)
public class BTReader extends AbstractReader implements IBluetoothManager {
    private static final String TAG = BTReader.class.getSimpleName();
    private static BTReader instance = null;
    private boolean initialized = false;

    private BTProtocol protocol;
    private InventoryState inventoryState;

    private Context context;
    private Handler handler;
    /**
     * This is set from the client id on each SD_Open(String).
     */
    private int pendingState;
    /**
     * This is cleared on every SD_Open and SD_Close.
     */
    private String cachedVersion;
    private SbParamRegistry helper;

    @Override
    public int RF_WRITE(int RFMemType, int startlocation, String data, String accessPassword, boolean enableSelection) {
        DebugLog.log(3, true, TAG, "RF_WRITE");
        // Argument checks come first and return -3. Connection and state checks follow in a fixed
        // order, and the first one that fails decides the code.
        if (checkMemType(RFMemType) == -3)
            return -3;
        if (checkAccessPassword(accessPassword) == -3)
            return -3;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        // Each model has its own selection and write calls. The same command id, 14, goes to both
        // the selection step and the write so the two belong to one operation. A failed selection
        // returns -1 before anything is written.
        switch (protocol.getModel()) {
            case 1:
                if (!protocol.setSelection(enableSelection, 14)) {
                    DebugLog.log(3, true, TAG, "@RF_WRITE::enableSelection error");
                    return -1;
                }
                return protocol.writeMemory(RFMemType, startlocation, data, accessPassword, 14);
            case 2:
                if (!protocol.configureSelection(enableSelection, 14)) {
                    DebugLog.log(3, true, TAG, "@@RF_WRITE::enableSelection error");
                    return -1;
                }
                return protocol.writeMemoryE710(RFMemType, startlocation, data, accessPassword, 14);
        }
        return -1;
    }

    @Override
    public int RF_BulkWrite(int reservedStartPos, String reservedData, int epcMemStartPos, String epcMemData,
                            int userMemStartPos, String userMemData, String accessPassword, int scMemType,
                            int selectStartPos, int selectMaskLengthBit, String mask) {
        DebugLog.log(3, true, TAG, "RF_BulkWrite");
        // Only the select memory type and the password are checked here. The reserved, EPC and
        // user data strings and positions go to bulkWrite unchecked.
        if (checkMemType(scMemType) == -3)
            return -3;
        if (checkAccessPassword(accessPassword) == -3)
            return -3;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        // Only model 2 has a bulk write. Model 1 returns -36, and any other model returns -1.
        switch (protocol.getModel()) {
            case 1:
                return -36;
            case 2:
                return protocol.bulkWrite(reservedStartPos, reservedData, epcMemStartPos, epcMemData, userMemStartPos, userMemData,
                        accessPassword, scMemType, selectStartPos, selectMaskLengthBit, mask, 81);
        }
        return -1;
    }

    @Override
    public int RF_PerformInventoryEncoding(boolean turboMode, boolean enableSelection, boolean ignorePC) {
        DebugLog.log(3, true, TAG, "RF_PerformInventoryEncoding");
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;

        if (checkHotswapState())
            return -37;

        if (!isRFIDMode())
            return -6;

        // The flag is cleared before the model switch, so model 1 clears it too, even though it
        // then returns -36 without encoding.
        protocol.inventoryFlag = false;

        switch (protocol.getModel()) {
            case 1:
                return -36;
            case 2:
                // refuse to encode when the battery level is 7 or below
                if (processSDCmdE710((byte) 1) <= 7)
                    return -12;
                // A single InventoryState is kept across runs and reset rather than replaced, so
                // anything holding the old reference sees it cleared.
                if (inventoryState == null) inventoryState = new InventoryState();
                else inventoryState.reset();

                // Selection, inventory preparation and start run in this order, and each stops the
                // call with -1 on failure. A failed selection or preparation therefore never
                // starts encoding.
                if (!protocol.configureSelection(enableSelection, 18))
                    return -1;
                if (!protocol.prepareInventory(false)) return -1;
                return protocol.startInventoryEncoding(turboMode, ignorePC, false, false, false, false);
        }
        return -1;
    }

    @Override
    public int RF_StopInventoryEncoding() {
        DebugLog.log(3, true, TAG, "RF_StopInventoryEncoding");
        // None of the condition, blocked, processing or hotswap checks are made here, so a stop is
        // not refused by them. Every missing precondition folds into the same -1 rather than the
        // distinct codes the start path uses.
        if (!BT_IsEnabled() || !isReaderAvailable() || !isBTObjectAvailable() || !isBTConnected())
            return -1;

        switch (protocol.getModel()) {
            case 1:
                return -36;
            case 2:
                return protocol.stopInventoryEncoding();
        }
        return -1;
    }

    /**
     * This is synchronized on the reader, unlike the other RF calls. It checks only that Bluetooth
     * is enabled and checkCondition passes, not the connection, blocked or processing state.
     */
    @Override
    public synchronized int RF_SetEncodeInformation(int seqId, int targetEpcLength, String targetEpcdata,
                                                    String accessPwdToWrite, int memoryBankTypeToWrite, int dataPosToWrite,
                                                    int dataLenToWrite, String dataToWrite) {
        DebugLog.log(3, true, TAG, "RF_SetEncodeInformation");
        if (checkSeqID(seqId) == -3)
            return -3;
        if (checkMemType(memoryBankTypeToWrite) == -3)
            return -3;
        if (checkAccessPassword(accessPwdToWrite) == -3)
            return -3;
        if (!BT_IsEnabled())
            return -15;
        if (!checkCondition())
            return -7;

        switch (protocol.getModel()) {
            case 1:
                return -36;
            case 2:
                return protocol.setEncodeInformation(seqId, 0, targetEpcLength, targetEpcdata, accessPwdToWrite, memoryBankTypeToWrite,
                        dataPosToWrite, dataLenToWrite, dataToWrite, 86);
        }
        return -1;
    }

    @Override
    public int RF_WriteSwitchMode(int switchMode, String newAccessPassword, String oldAccessPassword, int scMemType,
                                  int selectStartPos, int selectMaskLengthBit, String mask) {
        DebugLog.log(3, true, TAG, "RF_WriteSwitchMode");
        // Both passwords and the select memory type are validated before any connection state, so
        // bad arguments return -3 even when disconnected.
        if (checkMemType(scMemType) == -3)
            return -3;
        if (checkAccessPassword(newAccessPassword) == -3)
            return -3;
        if (checkAccessPassword(oldAccessPassword) == -3)
            return -3;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getModel()) {
            case 1:
                return -36;
            case 2:
                // Mode 0 writes using the caller's select parameters as command 82. Mode 1 ignores
                // them, sending zeros and a null mask as command 83. scMemType is still validated
                // above for both modes.
                switch (switchMode) {
                    case 0:
                        return protocol.writeSwitchMode(newAccessPassword, oldAccessPassword, scMemType, selectStartPos,
                                selectMaskLengthBit, mask, 82);
                    case 1:
                        return protocol.writeSwitchMode(newAccessPassword, oldAccessPassword, 0, 0,
                                0, null, 83);
                    default:
                        DebugLog.log(3, true, TAG, "RF_WriteSwitchMode::not found mode");
                        return -1;
                }
        }
        return -1;
    }

    @Override
    public int RF_WriteAccessPassword(String data, String accessPassword, boolean enableSelection) {
        DebugLog.log(3, true, TAG, "RF_WriteAccessPassword");
        if (checkAccessPassword(accessPassword) == -3)
            return -3;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        // The bank and start position are fixed at 0 and 2. The caller supplies only the new value
        // and the current access password.
        switch (protocol.getModel()) {
            case 1:
                if (!protocol.setSelection(enableSelection, 15))
                    return -1;
                return protocol.writeMemory(0, 2, data,
                        accessPassword, 15);
            case 2:
                if (!protocol.configureSelection(enableSelection, 15))
                    return -1;
                return protocol.writeMemoryE710(0, 2, data,
                        accessPassword, 15);
        }
        return -1;
    }

    @Override
    public int RF_WriteKillPassword(String data, String accessPassword, boolean enableSelection) {
        DebugLog.log(3, true, TAG, "RF_WriteKillPassword");
        if (checkAccessPassword(accessPassword) == -3)
            return -3;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        // The two models write this value at different start positions, 2 for model 1 and 0 for
        // model 2.
        switch (protocol.getModel()) {
            case 1:
                if (!protocol.setSelection(enableSelection, 16))
                    return -1;
                return protocol.writeMemory(0, 2, data,
                        accessPassword, 16);
            case 2:
                if (!protocol.configureSelection(enableSelection, 16))
                    return -1;
                return protocol.writeMemoryE710(0, 0, data,
                        accessPassword, 16);
        }
        return -1;
    }

    @Override
    public int RF_WriteTagID(int startlocation, String data, String accessPassword, boolean enableSelection) {
        DebugLog.log(3, true, TAG, "RF_WriteTagID");
        if (checkAccessPassword(accessPassword) == -3)
            return -3;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        // The memory bank is fixed at 1, and only the start location comes from the caller.
        switch (protocol.getModel()) {
            case 1:
                if (!protocol.setSelection(enableSelection, 20))
                    return -1;
                return protocol.writeMemory(1, startlocation, data,
                        accessPassword, 20);
            case 2:
                if (!protocol.configureSelection(enableSelection, 20))
                    return -1;
                return protocol.writeMemoryE710(1, startlocation, data,
                        accessPassword, 20);
        }
        return -1;
    }

    /**
     * The NXP DNA calls check condition and processing before Bluetooth state, and they make no
     * blocked or hotswap check. Only model 1 implements them.
     */
    @Override
    public int RF_NXP_DNA_KeyInsertion(int tam, String keyData) {
        DebugLog.log(3, true, TAG, "RF_NXP_DNA_KeyInsertion");
        if (checkTamType(tam) == -3)
            return -3;
        if (checkKeyData(keyData) == -3)
            return -3;
        if (!checkCondition())
            return -7;
        if (isCommandProcessing())
            return -4;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;

        switch (protocol.getModel()) {
            case 1:
                // Selection is always turned off before the key command. The select command id
                // differs per operation: 14 here, 13 for verification, 48 and 49 for the two
                // authentications.
                if (!protocol.configureSelection(false, 14))
                    return -1;
                return protocol.insertNxpDnaKey(tam, keyData);
            case 2:
                return -36;
        }
        return -1;
    }

    @Override
    public int RF_NXP_DNA_KeyVerification(int tam) {
        DebugLog.log(3, true, TAG, "RF_NXP_DNA_KeyVerification");
        if (checkTamType(tam) == -3)
            return -3;
        if (!checkCondition())
            return -7;
        if (isCommandProcessing())
            return -4;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;

        switch (protocol.getModel()) {
            case 1:
                if (!protocol.configureSelection(false, 13))
                    return -1;
                return protocol.verifyNxpDnaKey(tam);
            case 2:
                return -36;
        }
        return -1;
    }

    @Override
    public int RF_NXP_DNA_KeyActivation(int tam) {
        DebugLog.log(3, true, TAG, "RF_NXP_DNA_KeyActivation");
        if (checkTamType(tam) == -3)
            return -3;
        if (!checkCondition())
            return -7;
        if (isCommandProcessing())
            return -4;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;

        switch (protocol.getModel()) {
            case 1:
                if (!protocol.configureSelection(false, 14))
                    return -1;
                return protocol.activateNxpDnaKey(tam);
            case 2:
                return -36;
        }
        return -1;
    }

    @Override
    public int RF_NXP_DNA_Authenticate_TAM1() {
        DebugLog.log(3, true, TAG, "RF_NXP_DNA_Authenticate_TAM1");
        if (!checkCondition())
            return -7;
        if (isCommandProcessing())
            return -4;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;

        switch (protocol.getModel()) {
            case 1:
                if (!protocol.configureSelection(false, 48))
                    return -1;
                return protocol.authenticateNxpDnaTam1();
            case 2:
                return -36;
        }
        return -1;
    }

    @Override
    public int RF_NXP_DNA_Authenticate_TAM2(int RFNDMemType, int blockPtr, int blockLen) {
        DebugLog.log(3, true, TAG, "RF_NXP_DNA_Authenticate_TAM2");
        // Memory type, block pointer and block length are all validated before any state check, so
        // an out-of-range value returns -3 even when disconnected.
        if (checkNdMemType(RFNDMemType) == -3)
            return -3;
        if (checkPtrPos(blockPtr) == -3)
            return -3;
        if (checkPtrLen(blockLen) == -3)
            return -3;
        if (!checkCondition())
            return -7;
        if (isCommandProcessing())
            return -4;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;

        switch (protocol.getModel()) {
            case 1:
                if (!protocol.configureSelection(false, 49))
                    return -1;
                return protocol.authenticateNxpDnaTam2(RFNDMemType, blockPtr, blockLen);
            case 2:
                return -36;
        }
        return -1;
    }

    /**
     * Both duplicate-inventory switches always return -36 and send nothing.
     */
    @Override
    public int RF_EnableDuplicateInventory() {
        return -36;
    }

    @Override
    public int RF_DisableDuplicateInventory() {
        return -36;
    }

    @Override
    public boolean SD_Open() {
        DebugLog.log(3, true, TAG, "SD_Open");

        // This is the same as opening with the client id "default".
        return SD_Open("default");
    }

    @Override
    public boolean SD_Open(String clientId) {
        DebugLog.log(3, true, TAG, "SD_Open with Id");
        boolean bRet = false;
        // The resolved client state and the cached version are reset on every open, even when no
        // protocol can be created and the call returns false.
        this.pendingState = ClientIdResolver.resolve(clientId);
        this.cachedVersion = null;

        // A protocol is created or re-attached only when both context and handler are set.
        // Otherwise an existing protocol is opened as it stands, and with none the call returns
        // false.
        if (context != null && handler != null) {
            if (protocol == null) {
                protocol = new BTProtocol(context, handler);
            } else {
                protocol.attach(context, handler);
            }
        }

        if (protocol != null) {
            bRet = protocol.open();
        }

        return bRet;
    }

    @Override
    public boolean SD_Close() {
        DebugLog.log(3, true, TAG, "SD_Close");
        boolean bRet = false;

        this.cachedVersion = null;

        if (isReaderAvailable() && isBTObjectAvailable()) {
            // Disconnect runs before the protocol is closed, while the protocol still exists.
            BT_Disconnect();
            protocol.close();
            // After this the handler is null, so a later SD_Open cannot create or re-attach a
            // protocol until a handler is assigned again.
            if (handler != null) handler = null;
            // Clearing protocol here means a later SD_Open must build a new BTProtocol.
            protocol = null;
            bRet = true;
        }

        return bRet;
    }

    @Override
    public int SD_GetModel() {
        // This reads the model straight from the protocol, with no enabled or connected checks.
        // Every method here branches on the values 1 and 2.
        int nRet = protocol.getModel();

        return nRet;
    }

    @Override
    public String SD_GetVersion() {
        DebugLog.log(3, true, TAG, "SD_GetVersion");
        String szRet = "Error";

        if (!BT_IsEnabled()) {
            szRet = Integer.toString(-15);
            return szRet;
        }

        // When disconnected this returns the plain "Error" string, not "-5". The other failures
        // return their numeric code as text, and an unknown model also yields "Error".
        if (!isBTConnected())
            return szRet;

        if (!checkCondition()) {
            szRet = Integer.toString(-7);
            return szRet;
        }

        if (isCommandBlocked()) {
            szRet = Integer.toString(-4);
            return szRet;
        }

        if (isCommandProcessing()) {
            szRet = Integer.toString(-4);
            return szRet;
        }

        if (checkHotswapState()) {
            szRet = Integer.toString(-37);
            return szRet;
        }

        switch (protocol.getModel()) {
            case 1:
                szRet = processSDCmdString((byte) 0);
                break;
            case 2:
                szRet = processSDCmdStringE710((byte) 0);
                break;
        }
        return szRet;
    }

    @Override
    public String SD_GetBootLoaderVersion() {
        DebugLog.log(3, true, TAG, "SD_GetBootLoaderVersion");
        String szRet = "Error";

        if (!BT_IsEnabled()) {
            szRet = Integer.toString(-15);
            return szRet;
        }

        if (!isBTConnected())
            return szRet;

        if (!checkCondition()) {
            szRet = Integer.toString(-7);
            return szRet;
        }

        if (isCommandBlocked()) {
            szRet = Integer.toString(-4);
            return szRet;
        }

        if (isCommandProcessing()) {
            szRet = Integer.toString(-4);
            return szRet;
        }

        if (checkHotswapState()) {
            szRet = Integer.toString(-37);
            return szRet;
        }

        switch (protocol.getModel()) {
            case 1:
                // On model 1, firmware below the threshold checked by isVersionAtLeast gets the
                // text "Not Supported API" instead of a query. Model 2 always queries.
                if (!isVersionAtLeast(20160608)) {
                    szRet = "Not Supported API";
                } else {
                    szRet = processSDCmdString((byte) 24);
                }
                break;

            case 2:
                szRet = processSDCmdStringE710((byte) 24);
                break;
        }
        return szRet;
    }

    @Override
    public int SD_GetBatteryStatus() {
        DebugLog.log(3, true, TAG, "SD_GetBatteryStatus");
        int nRet = -1;

        if (!BT_IsEnabled()) {
            nRet = -15;
            return nRet;
        }

        if (!isBTConnected()) {
            nRet = -5;
            return nRet;
        }

        if (!checkCondition()) {
            nRet = -7;
            return nRet;
        }

        if (isCommandBlocked()) {
            nRet = -4;
            return nRet;
        }

        if (isCommandProcessing()) {
            nRet = -4;
            return nRet;
        }

        if (checkHotswapState()) {
            nRet = -37;
            return nRet;
        }

        // Both models use the same command byte. Only the transport helper differs, and an unknown
        // model leaves the result at -1.
        switch (protocol.getModel()) {
            case 1:
                nRet = processSDCmd((byte) 1);
                break;

            case 2:
                nRet = processSDCmdE710((byte) 1);
                break;
        }
        return nRet;
    }

    @Override
    public int SD_GetTriggerMode() {
        DebugLog.log(3, true, TAG, "SD_GetTriggerMode");
        int nRet = -1;

        if (!BT_IsEnabled()) {
            nRet = -15;
            return nRet;
        }

        if (!isBTConnected()) {
            nRet = -5;
            return nRet;
        }

        if (!checkCondition()) {
            nRet = -7;
            return nRet;
        }

        if (isCommandBlocked()) {
            nRet = -4;
            return nRet;
        }

        if (isCommandProcessing()) {
            nRet = -4;
            return nRet;
        }

        if (checkHotswapState()) {
            nRet = -37;
            return nRet;
        }

        switch (protocol.getModel()) {
            case 1:
                nRet = processSDCmd((byte) 7);
                break;

            case 2:
                nRet = processSDCmdE710((byte) 7);
                break;
        }
        return nRet;
    }

    @Override
    public int SD_SetTriggerMode(int SDTriggerMode) {

        DebugLog.log(3, true, TAG, "SD_SetTriggerMode");
        int nRet = -1;

        // Only 0 and 1 are accepted, so 2 or -1 return -3 before any connection check.
        if (SDTriggerMode < 0 || SDTriggerMode > 1) {
            DebugLog.log(0, true, TAG, "SDTriggerMode range = SDConsts.SDTriggerMode.RFID ~ SDConsts.SDTriggerMode.BARCODE");
            nRet = -3;
            return nRet;
        }

        if (!BT_IsEnabled()) {
            nRet = -15;
            return nRet;
        }

        if (!isBTConnected()) {
            nRet = -5;
            return nRet;
        }

        if (!checkCondition()) {
            nRet = -7;
            return nRet;
        }

        if (isCommandBlocked()) {
            nRet = -4;
            return nRet;
        }

        if (isCommandProcessing()) {
            nRet = -4;
            return nRet;
        }

        if (checkHotswapState()) {
            nRet = -37;
            return nRet;
        }

        // Only mode 0 touches the protocol's RFID trigger flag. It is set before the command is
        // sent, so it stays set even if the command then fails, and choosing mode 1 does not clear
        // it.
        if (SDTriggerMode == 0) protocol.setRfidTriggerMode(true);

        switch (protocol.getModel()) {
            case 1:
                nRet = processSDCmdWithArray((byte) -112, ByteUtils2.toBytes(SDTriggerMode));
                break;

            case 2:
                nRet = processSDCmdE710WithArray((byte) -112, ByteUtils2.toBytes(SDTriggerMode));
                break;
        }
        return nRet;
    }

    @Override
    public int SD_SetBuzzerLevel(int SDBuzzerLevel) {

        int nRet = -1;
        DebugLog.log(3, true, TAG, "SD_SetBuzzerLevel int");

        // Levels 0 to 2 are accepted, so 3 returns -3 without reaching the reader.
        if (SDBuzzerLevel > 2 || SDBuzzerLevel < 0) {
            DebugLog.log(0, true, TAG, "SDBuzzerLevel range = SDConsts.SDBuzzerLevel.LOW ~ SDConsts.SDBuzzerLevel.HIGH");
            nRet = -3;
            return nRet;
        }

        if (!BT_IsEnabled()) {
            nRet = -15;
            return nRet;
        }

        if (!isBTConnected()) {
            nRet = -5;
            return nRet;
        }

        if (!checkCondition()) {
            nRet = -7;
            return nRet;
        }

        if (isCommandBlocked()) {
            nRet = -4;
            return nRet;
        }

        if (isCommandProcessing()) {
            nRet = -4;
            return nRet;
        }

        if (checkHotswapState()) {
            nRet = -37;
            return nRet;
        }

        switch (protocol.getModel()) {
            case 1:
                nRet = processSDCmdWithArray((byte) -123, ByteUtils2.toBytes(SDBuzzerLevel));
                break;

            case 2:
                nRet = processSDCmdE710WithArray((byte) -123, ByteUtils2.toBytes(SDBuzzerLevel));
                break;
        }
        return nRet;
    }

    @Override
    public int SD_GetBuzzerLevel() {
        DebugLog.log(3, true, TAG, "SD_GetBuzzerLevel");
        int nRet = -1;

        if (!BT_IsEnabled()) {
            nRet = -15;
            return nRet;
        }

        if (!isBTConnected()) {
            nRet = -5;
            return nRet;
        }

        if (!checkCondition()) {
            nRet = -7;
            return nRet;
        }

        if (isCommandBlocked()) {
            nRet = -4;
            return nRet;
        }

        if (isCommandProcessing()) {
            nRet = -4;
            return nRet;
        }

        if (checkHotswapState()) {
            nRet = -37;
            return nRet;
        }

        switch (protocol.getModel()) {
            case 1:
                nRet = processSDCmd((byte) 17);

                break;

            case 2:
                nRet = processSDCmdE710((byte) 17);
                break;
        }
        return nRet;
    }

    @Override
    public int SD_SetAutoSleepTimeout(int SDSleepTimeout) {
        DebugLog.log(3, true, TAG, "SD_SetAutoSleepTimeout int");
        int nRet = -1;

        // Values 0 to 6 are accepted, so 7 returns -3 without reaching the reader.
        if (SDSleepTimeout > 6 ||
                SDSleepTimeout < 0) {
            DebugLog.log(0, true, TAG, "SDSleepTimeout range = SDConsts.SDSleepTimeout.NO_SLEEP ~ SDConsts.SDSleepTimeout.MIN_10");
            nRet = -3;
            return nRet;
        }

        if (!BT_IsEnabled()) {
            nRet = -15;
            return nRet;
        }

        if (!isBTConnected()) {
            nRet = -5;
            return nRet;
        }

        if (!checkCondition()) {
            nRet = -7;
            return nRet;
        }

        if (isCommandBlocked()) {
            nRet = -4;
            return nRet;
        }

        if (isCommandProcessing()) {
            nRet = -4;
            return nRet;
        }

        if (checkHotswapState()) {
            nRet = -37;
            return nRet;
        }

        switch (protocol.getModel()) {
            case 1:
                nRet = processSDCmdWithArray((byte) -122, ByteUtils2.toBytes(SDSleepTimeout));
                break;

            case 2:
                nRet = processSDCmdE710WithArray((byte) -122, ByteUtils2.toBytes(SDSleepTimeout));
                break;
        }
        return nRet;
    }

    @Override
    public int SD_GetAutoSleepTimeout() {
        DebugLog.log(3, true, TAG, "SD_GetAutoSleepTimeout");
        int nRet = -1;

        if (!BT_IsEnabled()) {
            nRet = -15;
            return nRet;
        }

        if (!isBTConnected()) {
            nRet = -5;
            return nRet;
        }

        if (!checkCondition()) {
            nRet = -7;
            return nRet;
        }

        if (isCommandBlocked()) {
            nRet = -4;
            return nRet;
        }

        if (isCommandProcessing()) {
            nRet = -4;
            return nRet;
        }

        if (checkHotswapState()) {
            nRet = -37;
            return nRet;
        }

        switch (protocol.getModel()) {
            case 1:
                nRet = processSDCmd((byte) 18);
                break;

            case 2:
                nRet = processSDCmdE710((byte) 18);
                break;
        }
        return nRet;
    }

    /**
     * This takes no argument and writes no debug log. It sends command 29 with the same checks as
     * the other setters.
     */
    @Override
    public int SD_SetTagBuzzerSound() {

        int nRet = -1;

        if (!BT_IsEnabled()) {
            nRet = -15;
            return nRet;
        }

        if (!isBTConnected()) {
            nRet = -5;
            return nRet;
        }

        if (!checkCondition()) {
            nRet = -7;
            return nRet;
        }

        if (isCommandBlocked()) {
            nRet = -4;
            return nRet;
        }

        if (isCommandProcessing()) {
            nRet = -4;
            return nRet;
        }

        if (checkHotswapState()) {
            nRet = -37;
            return nRet;
        }

        switch (protocol.getModel()) {
            case 1:
                nRet = processSDCmd((byte) 29);
                break;

            case 2:
                nRet = processSDCmdE710((byte) 29);
                break;
        }
        return nRet;
    }

    @Override
    public int SD_SetTagBuzzerEnable(int SDTagBuzzerState) {
        DebugLog.log(3, true, TAG, "SD_SetTagBuzzerEnable");

        int nRet = -1;

        // The range check makes the byte cast below lossless, since only 0 or 1 is sent.
        if (SDTagBuzzerState < 0 || SDTagBuzzerState > 1) {
            DebugLog.log(0, true, TAG, "SD_SetTagBuzzerEnable range = SDConsts.SD_SetTagBuzzerEnable.DISABLE or SDConsts.SD_SetTagBuzzerEnable.ENABLE");
            nRet = -3;
            return nRet;
        }

        if (!BT_IsEnabled()) {
            nRet = -15;
            return nRet;
        }

        if (!isBTConnected()) {
            nRet = -5;
            return nRet;
        }

        if (!checkCondition()) {
            nRet = -7;
            return nRet;
        }

        if (isCommandBlocked()) {
            nRet = -4;
            return nRet;
        }

        if (isCommandProcessing()) {
            nRet = -4;
            return nRet;
        }

        if (checkHotswapState()) {
            nRet = -37;
            return nRet;
        }

        switch (protocol.getModel()) {
            case 1:
                nRet = processSDCmdWithByte((byte) -106, (byte) SDTagBuzzerState);
                break;

            case 2:
                nRet = processSDCmdE710WithByte((byte) -106, (byte) SDTagBuzzerState);
                break;
        }
        return nRet;
    }

}
