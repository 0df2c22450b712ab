package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Message;

/**
 * Base of the sled protocols (SerProtocol for the integrated sled, USBSerProtocol for a USB sled,
 * BTProtocol for Bluetooth). It holds what they share: the state both keep, the result of the
 * running tag access (static, as one access runs at a time) and the slots each protocol fills.
 */
abstract class BaseProtocol {

    // Result of the running tag access: counts, error and status codes and the data read.
    private static int successCount;
    private static int errorCount;
    private static int errorCode;
    private static int accessResult;
    private static int accessStatus;
    private static int tagCount;
    private static int retryCount;
    private static boolean retryEnabled;
    private static String resultData;

    protected Context context;
    protected android.os.Handler thirdPartyHandler;
    protected RadioSettings radioSettings = new RadioSettings();
    protected CommandState accessState = new CommandState();
    protected SelectionCriterias selection;
    protected BarcodeController barcodeController;
    protected SbPacketBuilder sbPacketBuilder;
    protected SbResponseParser responseParser;
    protected SelectMask selectBuilder = new SelectMask();
    protected android.os.Handler uiHandler;
    protected ITriggerAction triggerAction;
    // What the tag reports carry besides the EPC, as the running inventory asked.
    protected boolean epcDecodeEnabled;
    protected boolean freqEnabled;
    protected boolean phaseEnabled;
    protected boolean reportFrequency;
    protected boolean reportLocation;
    protected boolean reportPhase;
    protected boolean timedMode;
    /** Tags weaker than this RSSI (dBm) are not reported, when a limit is set. */
    protected double rssiLimit;

    /** Clears the result of the last tag access before a new one starts. */
    static synchronized void resetAccessResult() {
        successCount = 0;
        errorCount = 0;
        errorCode = 0;
        accessResult = 0;
        accessStatus = 0;
        tagCount = 0;
        retryCount = 0;
        resultData = null;
    }

    static int getSuccessCount() { return successCount; }
    static void increaseSuccessCount() { successCount++; }
    static int getErrorCount() { return errorCount; }
    static void setErrorCount(int count) { errorCount = count; }
    static int getErrorCode() { return errorCode; }
    static void setErrorCode(int code) { errorCode = code; }
    static int getAccessResult() { return accessResult; }
    static void setAccessResult(int result) { accessResult = result; }
    static void setAccessStatus(int status) { accessStatus = status; }
    static int getTagCount() { return tagCount; }
    static void increaseTagCount() { tagCount++; }
    static Object getResultData() { return resultData; }
    static void setResultData(String data) { resultData = data; }
    static byte[] getReadData() { return resultData == null ? null : ByteUtils2.hexToBytes(resultData); }
    static boolean isRetryEnabled() { return retryEnabled; }

    /** Counts one more try when count is set; true once the tries pass the limit. */
    static synchronized boolean isRetryExceeded(int limit, boolean count) {
        if (count) {
            retryCount++;
        }
        return retryCount > limit;
    }

    /** The sled's E710 error codes 1..9 as the SDK's results -48..-40; any other is -1. */
	protected int toErrorCode(int errCode) {
		switch (errCode) {
		case 0x01:
			return -48;
		case 0x02:
			return -47;
		case 0x03:
			return -46;
		case 0x04:
			return -45;
		case 0x05:
			return -44;
		case 0x06:
			return -43;
		case 0x07:
			return -42;
		case 0x08:
			return -41;
		case 0x09:
			return -40;
		}

		return -1;
	}

    // The slots each protocol fills for the SDK's threads, readers and update helpers.
    protected abstract int sendSdCommand(byte[] data);
    protected abstract int sendPayload(byte[] payload);
    protected abstract boolean startBcResume(BCResumeListener listener);
    protected abstract boolean stopBcResume();
    protected abstract void setStoredText(String text);
    protected abstract String getStoredText();
    protected abstract int writeCommand(byte[] command);
    /** Raises the bits of state and clears those of clearState in the pending-command flags. */
    protected abstract void setState(int state, int clearState);
    protected abstract int getState2();
    /** The barcode engine state. */
    protected abstract int getState();
    protected abstract void setState(int state);
    protected abstract void sendValue(short register, long value);
    protected abstract int sendShortCommand(byte[] command);
    protected abstract int sendMediumCommand(byte[] command);
    protected abstract int sendLongCommand(byte[] command);
    protected abstract int sendExtendedCommand(byte[] command);
    protected abstract int transceiveCmd1(byte[] command);
    protected abstract int transceiveCmd2(byte[] command);
    protected abstract int transceiveLongCmd(byte[] command);
    protected abstract int transceiveCmd3(byte[] command);
    protected abstract int toRegionCode(int region);
    /** Posts what, arg1, arg2 and obj to the caller's handler. */
    protected abstract void postMessage(int what, int arg1, int arg2, Object obj);
    protected abstract void postMessageDirect(int what, int arg1, int arg2, Object obj);
    protected abstract void setAccessCmdRunningState(boolean running);
    protected abstract boolean isAccessCmdRunning();
    protected abstract void onAccessCmdFailed();
    protected abstract void onAccessCmdTimeout();
    protected abstract void sendRawCommand(short command, long value);
    protected abstract void sendCustomData(String offset, String data);
    protected abstract void dispatchToHandler(Message msg);
    protected abstract void releaseResumeListener();
}
