package co.kr.veldazo.sled;

import android.os.Handler;
import android.os.Looper;

import com.bluebird.sled.SledManager;
import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * Serial transport to the sled through SledManager. It opens the R2000 link (protocol 1) or the
 * Exxx link (protocol 2), frames outgoing commands and parses a few reply payloads.
 */
class SerProtocol extends BaseProtocol {

    private static final String TAG = SerProtocol.class.getSimpleName();
    protected static final Object LOCK = new Object();

    private SledManager sledManager;

    private boolean connected;

    private ChargeInfo chargeInfo;

    private String lastCommand;

    /**
     * Opens through switch index i. R2000 runs at 230400 baud with SerialReadThread, and Exxx runs
     * at 921600 with the E710 read thread. Any other model name returns false. str must not be
     * null, because the log line dereferences it outside any catch.
     */
    public boolean openSledSwitch(String str, int i) {
        DebugLog.log(2, true, TAG, "openSled::type = " + (str.equals("R2000") ? "R2000" : "Exxx"));
        try {
            // NoClassDefFoundError is caught because the SledManager class may be absent from the
            // platform.
            sledManager = (SledManager) context.getSystemService("sled");
            if (sledManager == null) {
                DebugLog.log(2, true, TAG, ">> SledManager is null <<");
                return false;
            }
        } catch (NoClassDefFoundError e) {
            DebugLog.log(0, true, TAG, "Can't find SLED class");
            return false;
        }
        if (sledManager == null) {
            return false;
        }

        String modelName = str;
        if (modelName.equals("R2000")) {
            try {
                // -1 is the only failure code checked; any other result counts as opened.
                int open = sledManager.BBSledOpenSwitch(230400, i);
                if (open != -1) {
                    sledOpened = true;
                    setProtocolVersion(1);
                    startReadThread();
                    ByteUtils2.sleep(100L);
                    DebugLog.log(2, true, TAG, "=>> Join with [R2000]");
                    return true;
                }
                DebugLog.log(0, true, TAG, "SLED Open Error");
                sledOpened = false;
                return false;
            } catch (NoClassDefFoundError e2) {
                DebugLog.log(0, true, TAG, "openSled::NoClassDefFoundError");
                e2.printStackTrace();
                return false;
            } catch (NoSuchMethodError e3) {
                DebugLog.log(0, true, TAG, "openSled::NoSuchMethodError");
                e3.printStackTrace();
                return false;
            } catch (NullPointerException e4) {
                DebugLog.log(2, true, TAG, "NullPointerException");
                e4.printStackTrace();
                return false;
            } catch (java.lang.Exception e5) {
                DebugLog.log(2, true, TAG, "Exception");
                e5.printStackTrace();
                return false;
            }
        } else if (modelName.equals("Exxx")) {
            try {
                int openWithBaudSwitch = sledManager.BBSledOpenSwitch(921600, i);
                if (openWithBaudSwitch != -1) {
                    sledOpened = true;
                    setProtocolVersion(2);
                    startReadThreadE710();
                    ByteUtils2.sleep(100L);
                    DebugLog.log(2, true, TAG, "=>> Join with [Exxx]");
                    return true;
                }
                DebugLog.log(0, true, TAG, "SLED OpenWB Error");
                sledOpened = false;
                return false;
            } catch (NoClassDefFoundError e6) {
                DebugLog.log(0, true, TAG, "openSled::NoClassDefFoundError");
                e6.printStackTrace();
                return false;
            } catch (NoSuchMethodError e7) {
                DebugLog.log(0, true, TAG, "openSled::NoSuchMethodError");
                e7.printStackTrace();
                return false;
            } catch (NullPointerException e8) {
                DebugLog.log(2, true, TAG, "NullPointerException");
                e8.printStackTrace();
                return false;
            } catch (java.lang.Exception e9) {
                DebugLog.log(2, true, TAG, "Exception");
                e9.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Probes which module is fitted. It wakes the link, resets it and tries R2000. If the state
     * query (command 8) answers -32 or -1, it resets again and opens Exxx. Returns true whenever
     * no exception is thrown, whatever the Exxx open returns. Returns false only when the second
     * wakeup also fails.
     */
    public boolean openIntegratedSwitch(int i) {
        int connectingState;
        DebugLog.log(2, false, TAG, "openSledIntegratedSwitch");
        try {
            // Uses the internal wakeup because wakeupSerial returns -1 while sledOpened is false.
            int wakeupResult = wakeupSerialInternal();
            // Closes any previous switch state and read thread before the first open attempt.
            forceInitState(i);
            if (openSledFlexSwitch("R2000", i)) {
                if (wakeupResult >= 0) {
                    ByteUtils2.sleep(150L);
                    connectingState = processSdCommand((byte) 8);
                    DebugLog.log(4, true, TAG, "openSledIntegratedSwitch::connecting state = " + connectingState + " ,150");
                } else {
                    // A failed first wakeup gets exactly one retry, and its result decides whether
                    // probing continues.
                    int retryWakeupResult = wakeupSerialInternal();
                    DebugLog.log(2, true, TAG, "openSledIntegratedSwitch::retry wakeup -> " + retryWakeupResult);
                    if (retryWakeupResult < 0) {
                        DebugLog.log(2, true, TAG, "openSledIntegratedSwitch::retry wakeup failed");
                        return false;
                    }
                    ByteUtils2.sleep(150L);
                    connectingState = processSdCommand((byte) 8);
                    DebugLog.log(4, true, TAG, "openSledIntegratedSwitch::connecting state = " + connectingState + " ,150");
                }
                // 0 and 1 are the ready states. Results other than these and -32 or -1 leave the
                // R2000 link open as it is.
                if (connectingState != 1 && connectingState != 0) {
                    // No answer from an R2000 sled: fall back to the Exxx module
                    if (connectingState == -32 || connectingState == -1) {
                        forceInitState(i);
                        openSledFlexSwitch("Exxx", i);
                    }
                } else {
                    DebugLog.log(2, true, TAG, "> ready_state");
                }
            } else {
                DebugLog.log(2, true, TAG, "openSledIntegratedSwitch::switching");
                // If the R2000 open itself fails, Exxx is tried directly without a state query.
                openSledFlexSwitch("Exxx", i);
            }
            return true;
        } catch (NullPointerException e) {
            DebugLog.log(0, true, TAG, "NullPointerExceptions");
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            DebugLog.log(0, true, TAG, "Exceptions");
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Teardown order is the response threads, then the read thread, then the switch. Local state
     * is reset even when BBSledCloseSwitch fails. In that case only sledManager is kept, so a
     * later close can try again.
     */
    public boolean closeSledSwitch(int index) {
        DebugLog.log(3, true, TAG, "closeSledSwitch::start");
        stopIndySettingResponseThread();
        stopSdResponseThread();
        stopInvResponseThread();
        stopAccessCmdResponseThread();
        stopAccessCmdTimeoutResponseThread();
        // The running read thread is told apart only by its name, so the start methods must keep
        // the names "SerialReadThread" and "SerialReadThreadE710".
        if (!(this.readThread == null)) {
            if (this.readThread.getName().equals("SerialReadThread")) {
                stopReadThread();
            } else if (this.readThread.getName().equals("SerialReadThreadE710")) {
                stopReadThreadE710();
            }
        }
        if (channelFrequencies != null) {
            channelFrequencies.clear();
            channelFrequencies = null;
        }
        // Stays -1 when SledManager's class or method is missing, which makes the method return
        // false.
        int iret = -1;
        try {
            if (sledManager != null) {
                iret = sledManager.BBSledCloseSwitch(index);
                DebugLog.log(0, true, TAG, "closeSled::BBSledClose");
            } else {
                iret = -1;
            }
        } catch (NoSuchMethodError e) {
            DebugLog.log(0, true, TAG, "NoSuchMethodError");
        } catch (NoClassDefFoundError e2) {
            DebugLog.log(0, true, TAG, "NoClassDefFoundError");
        }
        if (barcodeController != null) {
            barcodeController.stop();
            barcodeController.release();
            barcodeController = null;
        }
        if (chargeInfo != null) {
            chargeInfo.release();
        }
        sledOpened = false;
        bcResumeStopped = false;
        currentState = null;
        if (iret == -1) {
            return false;
        }
        sledManager = null;
        DebugLog.log(3, true, TAG, "closeSled::end");
        return true;
    }

    /**
     * Re-fetches SledManager, closes switch index and stops whichever read thread runs. sledOpened
     * and the response threads are left untouched.
     */
    private boolean forceInitState(int index) {
        try {
            sledManager = (SledManager) context.getSystemService("sled");
            if (sledManager == null) {
                DebugLog.log(2, true, TAG, "forceInitState::SledManager is null");
                return false;
            }
            sledManager.BBSledCloseSwitch(index);
            DebugLog.log(0, true, TAG, "forceInitState::SledClose");
            if (!(this.readThread == null)) {
                if (this.readThread.getName().equals("SerialReadThread")) {
                    DebugLog.log(2, true, TAG, "forceInitState::stopReadThread");
                    stopReadThread();
                } else if (this.readThread.getName().equals("SerialReadThreadE710")) {
                    DebugLog.log(2, true, TAG, "forceInitState::stopReadThreadE710");
                    stopReadThreadE710();
                }
            }
            return true;
        } catch (NoClassDefFoundError e) {
            DebugLog.log(0, true, TAG, "forceInitState::Can't find SLED class");
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodError e2) {
            DebugLog.log(0, true, TAG, "openSled::NoSuchMethodError");
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Works like openSledSwitch but without a switch index. R2000 opens at the manager's default
     * rate via BBSledOpen, and Exxx opens at 921600. The R2000 branch has no catch, so errors from
     * BBSledOpen reach the caller.
     */
    public boolean openSled(String str) {
        DebugLog.log(2, true, TAG, "openSled::type = " + (str.equals("R2000") ? "R2000" : "Exxx"));
        try {
            sledManager = (SledManager) context.getSystemService("sled");
            if (sledManager == null) {
                DebugLog.log(2, true, TAG, ">> SledManager is null <<");
                return false;
            }
        } catch (NoClassDefFoundError e) {
            DebugLog.log(0, true, TAG, "Can't find SLED class");
            return false;
        }
        if (sledManager == null) {
            return false;
        }
        String modelName = str;
        if (modelName.equals("R2000")) {
            int open = sledManager.BBSledOpen();
            if (open != -1) {
                sledOpened = true;
                setProtocolVersion(1);
                startReadThread();
                ByteUtils2.sleep(100L);
                DebugLog.log(2, true, TAG, "=>> Join with [R2000]");
                return true;
            }
            DebugLog.log(0, true, TAG, "SLED Open Error");
            sledOpened = false;
            return false;
        } else if (modelName.equals("Exxx")) {
            try {
                int openWithBaud = sledManager.BBSledOpenWithBaud(921600);
                if (openWithBaud != -1) {
                    sledOpened = true;
                    setProtocolVersion(2);
                    startReadThreadE710();
                    ByteUtils2.sleep(100L);
                    DebugLog.log(2, true, TAG, "=>> Join with [Exxx]");
                    return true;
                }
                DebugLog.log(0, true, TAG, "SLED OpenWB Error");
                sledOpened = false;
                return false;
            } catch (NoClassDefFoundError e2) {
                DebugLog.log(0, true, TAG, "openSled::NoClassDefFoundError");
                e2.printStackTrace();
                return false;
            } catch (NoSuchMethodError e3) {
                DebugLog.log(0, true, TAG, "openSled::NoSuchMethodError");
                e3.printStackTrace();
                return false;
            } catch (NullPointerException e4) {
                DebugLog.log(2, true, TAG, "NullPointerException");
                e4.printStackTrace();
                return false;
            } catch (java.lang.Exception e5) {
                DebugLog.log(2, true, TAG, "Exception");
                e5.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Unlike openSled, this keeps an existing SledManager and fetches one only when none is held.
     */
    public boolean openSledFlex(String str) {
        DebugLog.log(2, true, TAG, "openSledFlex::type = " + (str.equals("R2000") ? "R2000" : "Exxx"));
        try {
            if (sledManager == null) {
                sledManager = (SledManager) context.getSystemService("sled");
            }
        } catch (NoClassDefFoundError e) {
            DebugLog.log(0, true, TAG, "openSledFlex::Can't find SLED class");
            return false;
        }
        if (sledManager == null) {
            return false;
        }
        String modelName = str;
        if (modelName.equals("R2000")) {
            int open = sledManager.BBSledOpen();
            DebugLog.log(0, true, TAG, "openSledFlex::BBSledOpen");
            if (open != -1) {
                sledOpened = true;
                setProtocolVersion(1);
                startReadThread();
                ByteUtils2.sleep(100L);
                DebugLog.log(2, true, TAG, "openSledFlex:: Join with [R2000]");
                return true;
            }
            DebugLog.log(0, true, TAG, "openSledFlex::SLED Open Error");
            sledOpened = false;
            return false;
        } else if (modelName.equals("Exxx")) {
            try {
                int openWithBaud = sledManager.BBSledOpenWithBaud(921600);
                DebugLog.log(0, true, TAG, "openSledFlex::BBSledOpenWithBaud");
                if (openWithBaud != -1) {
                    sledOpened = true;
                    setProtocolVersion(2);
                    startReadThreadE710();
                    ByteUtils2.sleep(100L);
                    DebugLog.log(2, true, TAG, "openSledFlex:: Join with [Exxx]");
                    return true;
                }
                DebugLog.log(0, true, TAG, "openSledFlex::SLED OpenWB Error");
                sledOpened = false;
                return false;
            } catch (NoClassDefFoundError e2) {
                DebugLog.log(0, true, TAG, "openSledFlex::NoClassDefFoundError");
                e2.printStackTrace();
                return false;
            } catch (NoSuchMethodError e3) {
                DebugLog.log(0, true, TAG, "openSledFlex::NoSuchMethodError");
                e3.printStackTrace();
                return false;
            } catch (NullPointerException e4) {
                DebugLog.log(2, true, TAG, "openSledFlex::NullPointerException");
                e4.printStackTrace();
                return false;
            } catch (java.lang.Exception e5) {
                DebugLog.log(2, true, TAG, "openSledFlex::Exception");
                e5.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Releases everything closeSled does but never calls BBSledClose. It therefore always returns
     * true and always drops sledManager.
     */
    public boolean closeSledInternal() {
        DebugLog.log(3, true, TAG, "closeSledInternal::start");
        stopIndySettingResponseThread();
        stopSdResponseThread();
        stopInvResponseThread();
        stopAccessCmdResponseThread();
        stopAccessCmdTimeoutResponseThread();
        if (!(this.readThread == null)) {
            if (this.readThread.getName().equals("SerialReadThread")) {
                stopReadThread();
            } else if (this.readThread.getName().equals("SerialReadThreadE710")) {
                stopReadThreadE710();
            }
        }
        if (channelFrequencies != null) {
            channelFrequencies.clear();
            channelFrequencies = null;
        }
        if (barcodeController != null) {
            barcodeController.stop();
            barcodeController.release();
            barcodeController = null;
        }

        if (chargeInfo != null) {
            chargeInfo.release();
        }
        sledOpened = false;
        bcResumeStopped = false;
        currentState = null;
        sledManager = null;
        DebugLog.log(3, true, TAG, "closeSledInternal::end");
        return true;
    }

    /**
     * When BBSledClose returns -1 or no manager is held, the local state is still reset. The
     * method then returns false and keeps sledManager.
     */
    public boolean closeSled() {
        DebugLog.log(3, true, TAG, "closeSled::start");
        stopIndySettingResponseThread();
        stopSdResponseThread();
        stopInvResponseThread();
        stopAccessCmdResponseThread();
        stopAccessCmdTimeoutResponseThread();
        if (!(this.readThread == null)) {
            if (this.readThread.getName().equals("SerialReadThread")) {
                stopReadThread();
            } else if (this.readThread.getName().equals("SerialReadThreadE710")) {
                stopReadThreadE710();
            }
        }
        if (channelFrequencies != null) {
            channelFrequencies.clear();
            channelFrequencies = null;
        }
        int iret;
        if (sledManager != null) {
            iret = sledManager.BBSledClose();
            DebugLog.log(0, true, TAG, "closeSled::BBSledClose");
        } else {
            iret = -1;
        }

        if (barcodeController != null) {
            barcodeController.stop();
            barcodeController.release();
            barcodeController = null;
        }
        if (chargeInfo != null) {
            chargeInfo.release();
        }
        sledOpened = false;
        bcResumeStopped = false;
        currentState = null;
        if (iret == -1) {
            return false;
        }
        sledManager = null;
        DebugLog.log(3, true, TAG, "closeSled::end");
        return true;
    }

    @Override
    protected boolean startBcResume(BCResumeListener bcResumeListener) {
        if (barcodeController == null) {
            barcodeController = new BarcodeController(context, this);
            barcodeController.start();
            barcodeController.setResumeListener(bcResumeListener);
            bcResumeStopped = false;
            return true;
        }
        bcResumeStopped = false;
        return false;
    }

    @Override
    protected boolean stopBcResume() {
        if (barcodeController != null) {
            barcodeController.stop();
            barcodeController.release();
            barcodeController = null;
            bcResumeStopped = true;
            return true;
        }
        bcResumeStopped = true;
        return false;
    }

    /**
     * The open state is sledOpened alone; the log line is written only when closed.
     */
    protected boolean isAvailable() {
        if (sledOpened) {
            return true;
        }
        DebugLog.log(3, false, TAG, "Sled is not available");
        return sledOpened;
    }

    protected void clearHotswap() {
        connected = false;
    }

    protected boolean isHotswapState() {
        if (connected) {
            DebugLog.log(3, false, TAG, "Sled is Hotswap State");
        }
        return connected;
    }

    @Override
    protected void setStoredText(String str) {
        // Text is kept only when the store mode is non-zero; otherwise the previous value stays.
        if (getTextStoreMode() != 0) {
            storedText = str;
        }
    }

    @Override
    protected String getStoredText() {
        return storedText;
    }

    /**
     * For protocol 1, the reply means connected unless it starts 'S' 'P' with type 3 and has 5 at
     * byte 6. In that case bArr needs at least 7 bytes. Protocol 2 always counts as connected, and
     * any other version never does.
     */
    private boolean isConnected(byte[] bArr) {
        DebugLog.log(3, false, TAG, "isConnected");
        switch (getProtocolVersion()) {
            case 1:
                DebugLog.log(3, false, TAG, "isConnected::R2000");
                return bArr[0] != 83 || bArr[1] != 80 || bArr[2] != 3 || bArr[6] != 5;
            case 2:
                DebugLog.log(3, false, TAG, "isConnected::Exxx");
                return true;
            default:
                return false;
        }
    }

    // The RTC value is packed as year(6) month(4) day(5) hour(5) minute(6) second(6) bits
    private String parseRtcPayload(byte[] bArr) {
        DebugLog.log(3, false, TAG, "getRtcPayload");
        if (bArr == null || bArr.length == 0) {
            return null;
        }
        // Bytes 3 and 4 hold the total frame length. The payload runs from byte 7 up to the 2-byte
        // checksum, so it is length - 9 bytes long. Example: length 13 gives a 4-byte payload at
        // bytes 7..10.
        int length = ((bArr[3] & 255) * 256) + (bArr[4] & 255);
        byte[] bArr2 = new byte[(length - 9)];
        System.arraycopy(bArr, 7, bArr2, 0, (length - 2) - 7);
        // A one-byte payload is returned as its unsigned decimal value, e.g. 0xFF gives "255".
        if (bArr2.length <= 1) {
            return Long.toString(Long.parseLong(String.format("%02X", new Object[]{Byte.valueOf(bArr2[0])}), 16));
        }
        StringBuilder result = new StringBuilder();
        // Bytes are read last to first, so the value arrives least significant byte first. Each
        // byte becomes 8 binary digits; the space padding is turned into zeros below.
        for (int i2 = bArr2.length - 1; i2 >= 0; i2--) {
            result.append(String.format("%8S", Integer.toBinaryString(ByteUtils2.parseInt(String.format("%02X", Byte.valueOf(bArr2[i2])), 16))));
        }
        String replaceAll = result.toString().replaceAll(" ", "0");
        result.delete(0, result.length());
        // Fields are cut from the first 32 bits and zero-padded into "YYYYMMDDhhmmss", with the
        // 6-bit year added to 2000. Example: month bits 0011 at positions 6..9 give "03".
        result.append(String.format("%4S", Integer.toString(ByteUtils2.parseInt(replaceAll.substring(0, 6), 2) + 2000)));
        result.append(String.format("%2S", new Object[]{Integer.toString(ByteUtils2.parseInt(replaceAll.substring(6, 10), 2))}));
        result.append(String.format("%2S", new Object[]{Integer.toString(ByteUtils2.parseInt(replaceAll.substring(10, 15), 2))}));
        result.append(String.format("%2S", new Object[]{Integer.toString(ByteUtils2.parseInt(replaceAll.substring(15, 20), 2))}));
        result.append(String.format("%2S", new Object[]{Integer.toString(ByteUtils2.parseInt(replaceAll.substring(20, 26), 2))}));
        result.append(String.format("%2S", Integer.toString(ByteUtils2.parseInt(replaceAll.substring(26, 32), 2))));
        String replaceAll2 = result.toString().replaceAll(" ", "0");
        return replaceAll2;
    }

    private String parsePcEpc(byte[] data, boolean skipPc) {
        if (data != null && data.length != 0) {
            StringBuilder builder = new StringBuilder();
            try {
                // The top five bits of the first PC byte give the EPC length in words, and +1
                // counts the PC word itself. Example: 0x30 >> 3 = 6, so 7 words or 14 bytes are
                // expected.
                int pcWords = (ByteUtils2.parseInt(String.format("%02X", Integer.valueOf(data[0] & 0xff)), 16) >> 3) + 1;
                int index = 2;
                // A length mismatch is only logged; the hex string is built from whatever bytes
                // are present.
                if (pcWords * 2 != data.length) {
                    DebugLog.log(1, false, TAG, "If this value is PC + EPC, PC length Error");
                }
                // skipPc drops the two PC bytes and returns only the EPC hex.
                if (!skipPc) {
                    index = 0;
                }
                for (; index < data.length; index++) {
                    builder.append(String.format("%02X", Integer.valueOf(data[index] & 255)));
                }
            } catch (NegativeArraySizeException | NumberFormatException e) {
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * Packs the local time into 4 bytes, most significant first. It uses the same 32-bit layout
     * parseRtcPayload reads: year-2000 (6), month (4), day (5), hour (5), minute (6), second (6).
     */
    private final byte[] getCurrentTimeBytes() {

        DebugLog.log(3, false, TAG, "getCurrentTime");
        GregorianCalendar calendar = new GregorianCalendar();
        String sec = Integer.toBinaryString(calendar.get(13));
        String min = Integer.toBinaryString(calendar.get(12));
        String hour = Integer.toBinaryString(calendar.get(11));
        String day = Integer.toBinaryString(calendar.get(5));
        // GregorianCalendar months start at 0, hence +1. Field 11 is the 24-hour hour.
        String month = Integer.toBinaryString(calendar.get(2) + 1);
        // Each field must fit its width, e.g. a year offset of 0..63. %nS pads but does not
        // truncate, so a longer binary string would shift every later field.
        String year = Integer.toBinaryString(calendar.get(1) - 2000);
        DebugLog.log(3, false, TAG, "sec = " + sec + " min = " + min + " hour = " + hour + " day = " + day + " mon = " + month + " year = " + year);
        String replaceAll = (String.format("%6S", year) + String.format("%4S", month) + String.format("%5S", day) + String.format("%5S", hour) + String.format("%6S", min) + String.format("%6S", sec)).replaceAll(" ", "0");
        DebugLog.log(3, false, TAG, "time string = " + replaceAll);
        byte[] arr = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Byte i takes characters 8i..8i+7 of the 32-character bit string.
            arr[i] = ByteUtils2.toByte((int) Long.parseLong(replaceAll.substring(i * 8, (i * 8) + 8), 2));
            DebugLog.log(3, false, TAG, String.format("%02X", arr[i]));
        }
        return arr;
    }

    /**
     * Mirrors the ACK/NACK flag into latestAck[2], so the frame writeLatestAck sends carries the
     * latest flag.
     */
    private void setAckFlag(boolean z) {
        if (z) {
            latestAck[2] = 1;
        } else {
            latestAck[2] = 2;
        }
    }

    protected int writeLatestAck() {
        DebugLog.log(3, true, TAG, "writeLatestAck");
        return writeFrame(latestAck);
    }

    /**
     * Sends a type-0 frame with command 32 and flag 1 for ACK or 2 for NACK.
     */
    protected int sendAckOrNack(boolean ack) {
        setAckFlag(ack);
        byte[] arr = new byte[3];
        arr[0] = 0;
        arr[1] = 32;
        if (ack) {
            arr[2] = 1;
        } else {
            arr[2] = 2;
            DebugLog.log(3, true, TAG, "NACK");
        }
        return writeFrame(arr);
    }

    @Override
    protected int writeCommand(byte[] commandData) {
        if (!isAvailable()) {
            return -1;
        }
        if (commandData == null || commandData.length <= 0) {
            return -2;
        }
        byte[] arr = new byte[(commandData.length + 1)];
        arr[0] = 0;
        System.arraycopy(commandData, 0, arr, 1, commandData.length);
        return writeFrame(arr);
    }

    protected int writeByteCommand(byte b) {
        if (!isAvailable()) {
            return -1;
        }
        byte[] arr = new byte[2];
        arr[0] = 0;
        arr[1] = b;
        return writeFrame(arr);
    }

    /**
     * Same checks as writeCommand, but the prepended type byte is 1.
     */
    protected int writeDataCommand(byte[] bArr) {
        if (!isAvailable()) {
            return -1;
        }
        if (bArr == null || bArr.length <= 0) {
            return -2;
        }
        byte[] bArr2 = new byte[(bArr.length + 1)];
        bArr2[0] = 1;
        System.arraycopy(bArr, 0, bArr2, 1, bArr.length);
        return writeFrame(bArr2);
    }

    protected int writeEncodedCommand(byte b) {
        if (!isAvailable()) {
            return -1;
        }
        return writeFrame(commandBuilder.buildCommand(b));
    }

    protected int writeEncodedCommandWithData(byte b, byte[] commandData2) {
        if (!isAvailable()) {
            return -1;
        }
        return writeFrame(commandBuilder.buildCommandWithData(b, commandData2));
    }

    /**
     * Writes are serialised on writeLock so frames from different threads never interleave.
     * Returns the last BBSledWrite result, so a value <= 0 means all 10 attempts failed. Returns
     * -1 when sledManager is null.
     */
    private int writeFrame(byte[] bArr) {
        // bArr must be non-null and hold at least the type byte, which buildFrame2 reads
        // unconditionally.
        byte[] frame = buildFrame2(bArr);
        int iret = -1;
        if (frame != null && frame.length > 0) {
            try {
                synchronized (writeLock) {
                    iret = -1;
                    // Retry the write up to 10 times until the sled accepts it
                    for (int i = 0; i < 10; i++) {
                        iret = sledManager.BBSledWrite(frame);
                        if (iret > 0) {
                            break;
                        }
                    }
                    ByteUtils2.printBytes(frame, frame.length);
                    return iret;
                }
            } catch (NullPointerException ne) {
                return -1;
            }
        }
        return iret;
    }

    // Frame layout: 'S' 'P' type, 2-byte total length, payload, 2-byte sum of all preceding bytes
    private final byte[] buildFrame2(byte[] bArr) {
        // The output length is payload + 6: 2 marker bytes, type, 2 length bytes, bArr[1..] and 2
        // checksum bytes. Example: {0, 32, 1} gives the 9-byte frame 53 50 00 00 09 20 01 00 CD,
        // where 0xCD = 83+80+0+0+9+32+1.
        byte[] out = new byte[(bArr.length + 6)];
        out[0] = 83;
        out[1] = 80;
        out[2] = bArr[0];
        // The length field counts the whole frame including header and checksum, high byte first.
        out[3] = (byte) ((out.length >> 8) & 255);
        out[4] = (byte) (out.length & 255);
        System.arraycopy(bArr, 1, out, 5, bArr.length - 1);
        int i3 = 5 + (bArr.length - 1);
        int i4 = 0;
        for (int i5 = 0; i5 < i3; i5++) {
            i4 += out[i5] & 255;
        }
        // Only the low 16 bits of the sum are kept.
        out[i3] = (byte) ((i4 >> 8) & 255);
        out[i3 + 1] = (byte) (i4 & 255);
        return out;
    }

    /**
     * Returns the number of bytes copied, 0 when nothing was read, and -1 when closed or without a
     * manager. bArr must be at least as long as the read, or arraycopy throws.
     */
    public int readSled(byte[] bArr) {
        if (!isAvailable()) {
            return -1;
        }
        try {
            byte[] read = sledManager.BBSledRead();
            if (read == null || read.length <= 0) {
                return 0;
            }
            System.arraycopy(read, 0, bArr, 0, read.length);
            return read.length;
        } catch (NullPointerException ne) {
            return -1;
        }
    }

    /**
     * A negative wakeup result makes later calls use a freshly fetched SledManager, but the
     * failing result is still returned.
     */
    public int wakeupSerial() {
        DebugLog.log(3, false, TAG, "wakeupSerial");
        if (!isAvailable()) {
            return -1;
        }
        try {
            int iwakeupSerial = this.sledManager.BBSledWakeup();
            if (iwakeupSerial < 0) {
                try {
                    this.sledManager = (SledManager) this.context.getSystemService("sled");
                } catch (NoClassDefFoundError e) {
                    DebugLog.log(0, true, TAG, "Can't find SLED class");
                }
            }
            return iwakeupSerial;
        } catch (NullPointerException NPE) {
            return -1;
        } catch (NoClassDefFoundError e3) {
            DebugLog.log(0, true, TAG, "wakeupSerial::Can't find SLED class");
            e3.printStackTrace();
            return -1;
        }
    }

    /**
     * Same as wakeupSerial without the open check, so it works before sledOpened is set. Returns
     * -1 when no SledManager is held.
     */
    protected int wakeupSerialInternal() {
        DebugLog.log(3, false, TAG, "wakeupSerialInternal");
        try {
            int iwakeupSerial = this.sledManager.BBSledWakeup();
            if (iwakeupSerial < 0) {
                try {
                    this.sledManager = (SledManager) this.context.getSystemService("sled");
                } catch (NoClassDefFoundError e) {
                    DebugLog.log(0, true, TAG, "Can't find SLED class");
                }
            }
            return iwakeupSerial;
        } catch (NullPointerException NPE) {
            return -1;
        } catch (NoClassDefFoundError e3) {
            DebugLog.log(0, true, TAG, "wakeupSerialInternal::Can't find SLED class");
            e3.printStackTrace();
            return -1;
        }
    }

    private ArrayList<String> channelFrequencies;
    private Thread readThread;
    private FrameParser accessCmdTimeoutResponseThread;
    protected final SerialHandler handler = new SerialHandler(this);
    /**
     * This handler is bound to the main looper, so posted work runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    String customData;
    int mode = 0;
    int errorCode = 0;
    int responseCode;
}
