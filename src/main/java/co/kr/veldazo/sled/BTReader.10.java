package co.kr.veldazo.sled;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Reader reached over Bluetooth. Public calls check their preconditions in a fixed order and
 * return the code of the first one that fails, so the same fault always reports the same negative
 * code.
 */
public class BTReader extends AbstractReader implements IBluetoothManager {
    private static final String TAG = BTReader.class.getSimpleName();
    private static BTReader instance = null;

    private boolean initialized = false;
    private Context context;
    private BTProtocol protocol;
    private InventoryState inventoryState;

    private Handler handler;
    private SbParamRegistry helper;

    /**
     * Reads the whole file into memory and looks for "RFR900" in its last 15 bytes. A missing or
     * unreadable file gives false.
     */
    private boolean isRfr900File(String uri) {
        String val = "";
        byte[] bytes = null;
        File file = new File(uri);
        if (!file.exists()) {
            return false;
        }

        // The length is cast to int, so the byte array is sized from a truncated value for files
        // over 2 GB.
        int fileLength = (int) file.length();
        bytes = new byte[fileLength];
        InputStream in;
        try {
            in = new FileInputStream(file);
            in.read(bytes);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // the model name is stored in the last 15 bytes of the file
        if (fileLength > 0x0F) {
            byte[] subBytes = new byte[0x0F];
            System.arraycopy(bytes, (int) (fileLength - 0x0F), subBytes, 0, 0x0F);

            val = bytesToHex(subBytes);
            if (val != null && val.contains("RFR900")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same trailing 15-byte check as isRfr900File, but for a content Uri opened through the
     * context's resolver. A FileNotFoundException leaves the stream null, which returns false.
     */
    private boolean isRfr900Uri(Uri uri) {
        InputStream in = null;
        String val = "";
        int fileLength = 0;
        byte[] bytes = null;

        try {
            in = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (in == null) {
            return false;
        }

        try {
            // The buffer is sized from available() rather than from a file length.
            fileLength = in.available();
            bytes = new byte[fileLength];
            in.read(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (fileLength > 0x0F) {
            byte[] subBytes = new byte[0x0F];
            System.arraycopy(bytes, (int) (fileLength - 0x0F), subBytes, 0, 0x0F);

            val = bytesToHex(subBytes);
            if (val != null && val.contains("RFR900")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Appends one char per input byte, so a 15-byte slice always yields a 15-char string. Each
     * byte is formatted as two hex digits and parsed back with radix 16 before being cast to char.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            String s = String.format("%02X", Byte.valueOf(bytes[i]));
            int i2 = ByteUtils2.parseWithRadix(s, 0x10);
            char c = (char) i2;
            buffer.append(c);
        }

        return buffer.toString();
    }

    /**
     * Decides whether the device name allows switching to region startID (0 to 9). Names without
     * "RFR900" are allowed at once, and so is any name containing "RFR900-". Any other startID is
     * rejected as an abnormal serial number.
     */
    private boolean canChangeRegion(int startID, String name) {
        if (name.contains("RFR900")) {
            if (name.contains("RFR900-")) {
                return true;
            }

            // All matching uses contains(), so a shorter code also matches longer names that begin
            // with it. For example, "RFR900C" matches "RFR900CL".
            switch (startID) {
                case 0: // FCC: RFR9XX-N / RFR9XX-SN
                    if (name.contains("RFR900N") || name.contains("RFR900SN") ||
                            name.contains("RFR901N") || name.contains("RFR901SN")
                            || name.contains("RFR971N") || name.contains("RFR971SN")) {

                    } else {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to FCC");
                        return false;
                    }
                    break;

                case 1: // EU: RFR9XX-W / RFR9XX-SW
                    if (name.contains("RFR900W") || name.contains("RFR900SW") ||
                            name.contains("RFR901W") || name.contains("RFR901SW")
                            || name.contains("RFR971W") || name.contains("RFR971SW")) {

                    } else {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to EU");
                        return false;
                    }
                    break;

                case 2: // JAPAN_1: RFR9XX-J1 / RFR9XX-SJ1
                    if (name.contains("RFR900J1") || name.contains("RFR900SJ1") ||
                            name.contains("RFR901J1") || name.contains("RFR901SJ1")
                        || name.contains("RFR971J1") || name.contains("RFR971SJ1")) {

                    } else {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to JAPAN_1");
                        return false;
                    }
                    break;

                case 3: // JAPAN_2: RFR9XX-J2 / RFR9XX-SJ2
                    if (name.contains("RFR900J2") || name.contains("RFR900SJ2") ||
                            name.contains("RFR901J2") || name.contains("RFR901SJ2")
                            || name.contains("RFR971J2") || name.contains("RFR971SJ2")) {

                    } else {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to JAPAN_2");
                        return false;
                    }
                    break;

                case 4: // CHINA: RFR9XX-C / RFR9XX-SC except RFR900CL
                    if (name.contains("RFR900C") || name.contains("RFR900SC") ||
                            name.contains("RFR901C") || name.contains("RFR901SC")
                            || name.contains("RFR971C") || name.contains("RFR971SC")) {
                        // This exclusion is needed because "RFR900CL" also contains "RFR900C".
                        // Without it, a CHILE unit would pass the CHINA check above.
                        if (name.contains("RFR900CL")) {
                            DebugLog.log(0, true, TAG, "This RFRxxx can't change to CHINA");
                            return false;
                        }
                    } else {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to CHINA");
                        return false;
                    }
                    break;

                case 5: // EGYPT: RFR9XX-EG / RFR9XX-SEG
                    if (name.contains("RFR900EG") || name.contains("RFR900SEG") ||
                            name.contains("RFR901EG") || name.contains("RFR901SEG")
                            || name.contains("RFR971EG") || name.contains("RFR971SEG")) {

                    } else {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to EGYPT");
                        return false;
                    }
                    break;

                case 6: // ALGERIA: RFR9XX-DZ / RFR9XX-SDZ
                    if (name.contains("RFR900DZ") || name.contains("RFR900SDZ") ||
                            name.contains("RFR901DZ") || name.contains("RFR901SDZ")
                            || name.contains("RFR971DZ") || name.contains("RFR971SDZ")) {

                    } else {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to ALGERIA");
                        return false;
                    }
                    break;

                case 7: // MOROCCO: RFR9XX-MA / RFR9XX-SMA
                    if (name.contains("RFR900MA") || name.contains("RFR900SMA") ||
                            name.contains("RFR901MA") || name.contains("RFR901SMA")
                            || name.contains("RFR971MA") || name.contains("RFR971SMA")) {

                    } else {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to MOROCCO");
                        return false;
                    }
                    break;

                case 8: // CHILE: RFR9XX-CL / RFR9XX-SCL
                    if (name.contains("RFR900CL") || name.contains("RFR900SCL") ||
                            name.contains("RFR901CL") || name.contains("RFR901SCL")
                            || name.contains("RFR971CL") || name.contains("RFR971SCL")) {

                    } else {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to CHILE");
                        return false;
                    }
                    break;

                case 9: // IL: RFR9XX-IL / RFR9XX-SIL
                    if (name.contains("RFR900IL") || name.contains("RFR900SIL") ||
                            name.contains("RFR901IL") || name.contains("RFR901SIL")
                            || name.contains("RFR971IL") || name.contains("RFR971SIL")) {

                    } else {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to other region except IL.");
                        return false;
                    }
                    break;

                default:
                    DebugLog.log(0, true, TAG, "This device has abnormal serial number");
                    return false;
            }
        }else {
            DebugLog.log(0, true, TAG, "BT RFR900/RFR971 first check TRUE");
            return true;
        }
        return true;
    }

    /**
     * Same region table as canChangeRegion, but with no "RFR900" or "RFR900-" shortcut. Every name
     * must match the list for startID.
     */
    private boolean canChangeRegionLegacy(int startID, String name) {
        switch (startID) {
            case 0: // FCC: RFR9XX-N / RFR9XX-SN
                if (name.contains("RFR901N") || name.contains("RFR901SN") ||
                        name.contains("RFR900N") || name.contains("RFR900SN")
                        || name.contains("RFR901WLAUNBA011")
                        || name.contains("RFR971N") || name.contains("RFR971SN")) {

                } else {
                    DebugLog.log(0, true, TAG, "This RFRxxx can't change to FCC");
                    return false;
                }
                break;

            case 1: // EU: RFR9XX-W / RFR9XX-SW
                if (name.contains("RFR901W") || name.contains("RFR901SW") ||
                        name.contains("RFR900W") || name.contains("RFR900SW")
                        || name.contains("RFR971W") || name.contains("RFR971SW")) {
                    // The same name is rejected for EU even though it contains "RFR901W". This
                    // check must stay inside the EU match.
                    if (name.contains("RFR901WLAUNBA011")) {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to EU");
                        return false;
                    }
                } else {
                    DebugLog.log(0, true, TAG, "This RFRxxx can't change to EU");
                    return false;
                }
                break;

            case 2: // JAPAN_1: RFR9XX-J1 / RFR9XX-SJ1
                if (name.contains("RFR901J1") || name.contains("RFR901SJ1") ||
                        name.contains("RFR900J1") || name.contains("RFR900SJ1")
                        || name.contains("RFR971J1") || name.contains("RFR971SJ1")) {

                } else {
                    DebugLog.log(0, true, TAG, "This RFRxxx can't change to JAPAN_1");
                    return false;
                }
                break;

            case 3: // JAPAN_2: RFR9XX-J2 / RFR9XX-SJ2
                if (name.contains("RFR901J2") || name.contains("RFR901SJ2") ||
                        name.contains("RFR900J2") || name.contains("RFR900SJ2")
                        || name.contains("RFR971J2") || name.contains("RFR971SJ2")) {

                } else {
                    DebugLog.log(0, true, TAG, "This RFRxxx can't change to JAPAN_2");
                    return false;
                }
                break;

            case 4: // CHINA: RFR9XX-C / RFR9XX-SC except RFR901CL
                if (name.contains("RFR901C") || name.contains("RFR901SC") ||
                        name.contains("RFR900C") || name.contains("RFR900SC")
                        || name.contains("RFR971C") || name.contains("RFR971SC")) {
                    // "RFR901CL" contains "RFR901C", so CHILE units are excluded from CHINA here.
                    if (name.contains("RFR901CL")) {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to CHINA");
                        return false;
                    }
                } else {
                    DebugLog.log(0, true, TAG, "This RFRxxx can't change to CHINA");
                    return false;
                }
                break;

            case 5: // EGYPT: RFR9XX-EG / RFR9XX-SEG
                if (name.contains("RFR901EG") || name.contains("RFR901SEG") ||
                        name.contains("RFR900EG") || name.contains("RFR900SEG")
                        || name.contains("RFR971EG") || name.contains("RFR971SEG")) {

                } else {
                    DebugLog.log(0, true, TAG, "This RFRxxx can't change to EGYPT");
                    return false;
                }
                break;

            case 6: // ALGERIA: RFR9XX-DZ / RFR9XX-SDZ
                if (name.contains("RFR901DZ") || name.contains("RFR901SDZ") ||
                        name.contains("RFR900DZ") || name.contains("RFR900SDZ")
                        || name.contains("RFR971DZ") || name.contains("RFR971SDZ")) {

                } else {
                    DebugLog.log(0, true, TAG, "This RFRxxx can't change to ALGERIA");
                    return false;
                }
                break;

            case 7: // MOROCCO: RFR9XX-MA / RFR9XX-SMA
                if (name.contains("RFR901MA") || name.contains("RFR901SMA") ||
                        name.contains("RFR900MA") || name.contains("RFR900SMA")
                        || name.contains("RFR971MA") || name.contains("RFR971SMA")) {

                } else {
                    DebugLog.log(0, true, TAG, "This RFRxxx can't change to MOROCCO");
                    return false;
                }
                break;

            case 8: // CHILE: RFR9XX-CL / RFR9XX-SCL
                if (name.contains("RFR901CL") || name.contains("RFR901SCL") ||
                        name.contains("RFR900CL") || name.contains("RFR900SCL")
                        || name.contains("RFR971CL") || name.contains("RFR971SCL")) {

                } else {
                    DebugLog.log(0, true, TAG, "This RFRxxx can't change to CHILE");
                    return false;
                }
                break;

            case 9: // IL: RFR9XX-IL / RFR9XX-SIL
                if (name.contains("RFR901IL") || name.contains("RFR901SIL") ||
                        name.contains("RFR900IL") || name.contains("RFR900SIL")
                        || name.contains("RFR971IL") || name.contains("RFR971SIL")) {

                } else {
                    DebugLog.log(0, true, TAG, "This RFRxxx can't change to other region except IL.");
                    return false;
                }
                break;

            default:
                DebugLog.log(0, true, TAG, "This device has abnormal serial number");
                return false;
        }

        return true;
    }

    // saves the current inventory settings and applies fixed ones (true), or restores the saved ones (false)
    private int syncSettings(boolean toForegroundTask) {
        // Each get is checked for a negative result and each set for any non-zero result. The
        // first failure returns at once, leaving the earlier settings already changed and the
        // saved flag untouched.
        int ret = -1;
        String value;

        // The save path records each current value before overwriting it. Reordering a get after
        // its set would save the forced value instead of the original.
        if (toForegroundTask) {
            if (inventoryState == null) {
                inventoryState = new InventoryState();
            }

            ret = protocol.getSetting(33);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setMpOff(ret);

            ret = protocol.getSetting(26);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setMAc(ret);

            ret = protocol.getSetting(28);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setMOpt(ret);

            ret = protocol.setSetting(33, Integer.toString(1), Integer.toString(0), Integer.toString(15), "0");
            if (ret != 0) {
                return ret;
            }

            value = protocol.getSettingString(52);
            // An empty string from the reader is treated as the failure code -1, not parsed.
            ret = "".equals(value) ? -1 : ByteUtils2.toInt(value);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setMSel(ret);

            ret = protocol.setSettingString(52, Integer.toString(0));
            if (ret != 0) {
                return ret;
            }

            ret = protocol.getSetting(19);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setQMode(ret);

            ret = protocol.setSetting(19, Integer.toString(50), null, null, "0");
            if (ret != 0) {
                return ret;
            }

            ret = protocol.getSetting(31);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setTqSleep(ret);

            ret = protocol.setSetting(31, Integer.toString(300), null, null, "0");
            if (ret != 0) {
                return ret;
            }

            ret = protocol.getSetting(40);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setTxWait(ret);

            ret = protocol.setSetting(40, Integer.toString(1), null, null, "0");
            if (ret != 0) {
                return ret;
            }

            value = protocol.getSettingString(39);
            ret = "".equals(value) ? -1 : ByteUtils2.toInt(value);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setSelTagData(ret);

            ret = protocol.setSettingString(39, Integer.toString(3));
            if (ret != 0) {
                return ret;
            }
            // The saved flag is only set after all six settings have been stored and overwritten.
            inventoryState.setSaved(true);

        } else {
            // Restoring with nothing ever saved is a no-op that reports success.
            if (inventoryState == null) {
                return 0;
            }

            ret = protocol.setSetting(33, Integer.toString(inventoryState.getMpOff()), Integer.toString(inventoryState.getMAc()), Integer.toString(inventoryState.getMOpt()), "0");
            if (ret != 0) {
                return ret;
            }

            ret = protocol.setSettingString(52, Integer.toString(inventoryState.getMSel()));
            if (ret != 0) {
                return ret;
            }

            ret = protocol.setSetting(19, Integer.toString(inventoryState.getQMode()), null, null, "0");
            if (ret != 0) {
                return ret;
            }

            // The saved value is multiplied by 10 before it is written back. For example, a stored
            // 30 is written as "300", the same figure the save path forces.
            ret = protocol.setSetting(31, Integer.toString(inventoryState.getTqSleep() * 10), null, null, "0");
            if (ret != 0) {
                return ret;
            }

            ret = protocol.setSetting(40, Integer.toString(inventoryState.getTxWait()), null, null, "0");
            if (ret != 0) {
                return ret;
            }

            ret = protocol.setSettingString(39, Integer.toString(inventoryState.getSelTagData()));
            if (ret != 0) {
                return ret;
            }

            inventoryState.setSaved(false);
            // After a successful restore the state is marked unsaved and reset, so a second
            // restore writes the reset values.
            inventoryState.reset();

        }
        // On success this is 0, the result of the last set call.
        return ret;
    }

    /**
     * Builds a packet of 11 header bytes plus dataSize section bytes. The header is command (1),
     * length (1), frequency (4), Q value (2), tag type (1), time (1) and singulation algorithm
     * (1). Only scmd 0x20 fills these fields.
     */
    private int sendSetupCommand(int scmd) {
        int dataSize = 0;
        byte[] scmdBuff = new byte[1];
        byte[] lenBuff = new byte[1];
        byte[] rfFrequencyBuff = new byte[4];
        byte[] qValueBuff = new byte[2];
        byte[] tagTypeBuff = new byte[1];
        byte[] trinsTimeBuff = new byte[1];
        byte[] singulationAlgorithmBuff = new byte[1];
        byte[] sectionBuff = null;

        byte[] buffer = null;
        int bufSize = 0;

        if (scmd == 0x20) {
            scmdBuff[0] = (byte) (ByteUtils2.toByte(0x20) & 0xff);
            // For 0x20 the length field carries 27, while the packet built below is 17 + 11 = 28
            // bytes.
            lenBuff[0] = (byte) (ByteUtils2.toByte(27) & 0xff);

            rfFrequencyBuff = ByteUtils2.intToBytes(913250);
            qValueBuff = ByteUtils2.toShortBytes(500);
            tagTypeBuff[0] = (byte) (ByteUtils2.toByte(17) & 0xff);
            trinsTimeBuff[0] = (byte) (ByteUtils2.toByte(24) & 0xff);
            singulationAlgorithmBuff[0] = (byte) (ByteUtils2.toByte(1) & 0xff);

            // The section string is fixed, so the "~" branch is the one taken.
            String section = "1~17";
            if (section.contains("~")) {
                byte[] sectionBuffer = new byte[17];
                for (int i = 0; i < sectionBuffer.length; i++) {
                    // Indexes 0 to 10 get values 1 to 11, and indexes 11 to 16 get values 24 to
                    // 29. The result is 1..11 followed by 24..29.
                    if (i < 11 || i > 16) {
                        sectionBuffer[i] = (byte) (ByteUtils2.toByte((i + 1)) & 0xff);
                    } else {
                        sectionBuffer[i] = (byte) (ByteUtils2.toByte((i + 13)) & 0xff);
                    }
                }
                dataSize = 17;

                sectionBuff = sectionBuffer;

            } else if (section.contains("^")) {
                String[] hex = section.split("\\^");
                int len = hex.length;
                dataSize = len;

                byte[] sectionBuffer = new byte[len];
                for (int i = 0; i < sectionBuffer.length; i++) {
                    sectionBuffer[i] = ByteUtils2.toByte(ByteUtils2.toInt(hex[i]) & 0xff);
                }

                sectionBuff = sectionBuffer;
            }
        }

        bufSize = dataSize + 11;
        buffer = new byte[bufSize];
        int position = 0;
        System.arraycopy(scmdBuff, 0, buffer, position, scmdBuff.length);
        position += scmdBuff.length;

        System.arraycopy(lenBuff, 0, buffer, position, lenBuff.length);
        position += lenBuff.length;

        // Fixed copy lengths of 4 and 2: the frequency and Q value must fill at least that many
        // bytes.
        System.arraycopy(rfFrequencyBuff, 0, buffer, position, 4);
        position += 4;

        System.arraycopy(qValueBuff, 0, buffer, position, 2);
        position += 2;

        System.arraycopy(tagTypeBuff, 0, buffer, position, tagTypeBuff.length);
        position += tagTypeBuff.length;

        System.arraycopy(trinsTimeBuff, 0, buffer, position, trinsTimeBuff.length);
        position += trinsTimeBuff.length;

        System.arraycopy(singulationAlgorithmBuff, 0, buffer, position, singulationAlgorithmBuff.length);
        position += singulationAlgorithmBuff.length;

        System.arraycopy(sectionBuff, 0, buffer, position, dataSize);

        ByteUtils2.prepareBuffer(buffer, bufSize);

        // The setup packet is sent first as 0xd2, then 0xd3 is sent as a raw command. Only the
        // result of the second call is returned.
        sendPacket((byte) 0xd2, buffer);
        return protocol.sendRawCommand((byte) 0xd3, ByteUtils2.intToBytes(20250123));
    }

    /**
     * Returns -15 if Bluetooth is off, -5 if not connected, -7 if the condition check fails, and
     * -4 while a command is processing. Device type 1 ignores freq. Type 2 sends freq as a decimal
     * string. Other types send nothing but still return 0.
     */
    public int RF_StartCarrierWave(int freq) {
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }

        if (!checkCondition()) {
            return -7;
        }

        if (isCommandProcessing()) {
            return -4;
        }

        switch (protocol.getDeviceType()) {
            case 1:
                protocol.startCarrierWave();
                break;

            case 2:
                protocol.sendCommand(0x4a, String.valueOf(freq));
                break;
        }
        return 0;
    }

    /**
     * Unlike the start call, this does not check for a command in progress. A scan state of
     * 2097152 refuses the stop with -1.
     */
    public int RF_StopCarrierWave() {
        DebugLog.log(3, true, TAG, "RF_StopCarrierWave");
        if (!BT_IsEnabled()) {
            return -15;
        }
        if (!isBTConnected()) {
            return -5;
        }

        if (!checkCondition()) {
            return -7;
        }
        if (protocol.getScanState() == 2097152) {
            return -1;
        }
        switch (protocol.getDeviceType()) {
            case 1:
                protocol.stopCarrierWave();
                break;

            case 2:
                protocol.sendCommand(0x4b, (String) null);
                break;
        }
        return 0;
    }

    /**
     * The 0 to 30 range is checked before any connection check, so an out-of-range value returns
     * -3 even when disconnected.
     */
    private int setRfPowerLimit(int powerLimit) {
        DebugLog.log(3, true, TAG, "RF_SetPowerLimitation");
        if (powerLimit > 30 || powerLimit < 0) {
            DebugLog.log(0, true, TAG, "RFPower range = 0 ~ SDConsts.RFPower.MAX_POWER");
            return -3;
        }

        if (!BT_IsEnabled()) {
            return -15;
        }
        if (!isBTConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }

        // A write is skipped when the current value already equals powerLimit, compared unscaled.
        // Type 1 writes powerLimit * 10 and type 2 writes powerLimit * 100; for example, 20
        // becomes "200" or "2000".
        switch (protocol.getDeviceType()) {
            case 1:
                if (protocol.getValue(0x2c) == powerLimit) {
                    return 0;
                } else {
                    return protocol.setValue(0x2b, Integer.toString(powerLimit * 10));
                }

            case 2:
                if (protocol.readValue(0x2c) == powerLimit) {
                    return 0;
                } else {
                    return protocol.sendCommand(0x2b, Integer.toString(powerLimit * 100));
                }

            default:
                return -1;
        }
    }

    @Override
    public int SD_GetType() {
        return 0;
    }

    @Override
    public int SD_GetConnectionType() {
        return -1;
    }

    /**
     * Beyond the common checks, this rejects a hot-swap state with -37 and non-RFID mode with -6.
     * Device type 1 does not support it and returns -36.
     */
    public int RF_IMPJ_M775_Authenticate(String szPwd) {
        DebugLog.log(3, true, TAG, "RF_IMPJ_M775_Authenticate");
        if (!BT_IsEnabled()) {
            return -15;
        }
        if (!isBTConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (checkHotswapState()) {
            return -37;
        }
        if (!isRFIDMode()) {
            return -6;
        }
        switch (protocol.getDeviceType()) {
            case 1:
                return -36;

            case 2:
                return protocol.authenticate(szPwd);

            default:
                return -1;
        }
    }

    /**
     * Only 1 and 2 are accepted.
     */
    private int checkTamType(int tamType) {
        DebugLog.log(3, true, TAG, "check_ND_TamType");
        if (tamType <= 2 && tamType >= 1) {
            return 0;
        } else {
            DebugLog.log(0, true, TAG, "RFTamType range = SDConsts.RFTamType.TAM1 ~ SDConsts.RFTamType.TAM2");
            return -3;
        }
    }

    private int checkKeyData(String keyData) {
        DebugLog.log(3, true, TAG, "check_ND_KeyData");

        int keyLen = keyData.length();
        // Only a length of exactly 32 passes; the modulo test adds nothing beyond that. A null
        // keyData throws before any check.
        if (keyLen % 8 != 0 || keyLen != 32) {
            return -3;
        }

        DebugLog.log(3, true, TAG, "RFkeyData length = " + keyLen);
        return 0;
    }

    private int checkNdMemType(int rfNdMemType) {
        DebugLog.log(3, true, TAG, "check_ND_MemType");
        // Only 1 to 3 are accepted.
        if (rfNdMemType <= 3 && rfNdMemType >= 1) {
            return 0;
        } else {
            DebugLog.log(0, true, TAG, "RFNDMemType range = SDConsts.RFNDMemType.EPC ~ SDConsts.RFMemType.USER");
            return -3;
        }
    }

    private int checkPtrPos(int ptrBlockStartPos) {
        DebugLog.log(3, true, TAG, "check_ND_PtrPos");
        // Only 0 and 1 are accepted.
        if (ptrBlockStartPos <= 1 && ptrBlockStartPos >= 0) {
            return 0;
        } else {
            DebugLog.log(0, true, TAG, "RFBlockStartPos range = SDConsts.RFTamBlockPtr.PTR_0WORD ~ SDConsts.RFTamBlockPtr.PTR_4WORD");
            return -3;
        }
    }

    private int checkPtrLen(int ptrBlockLen) {
        DebugLog.log(3, true, TAG, "check_ND_PtrLen");
        // Only 0 and 1 are accepted.
        if (ptrBlockLen <= 1 && ptrBlockLen >= 0) {
            return 0;
        } else {
            DebugLog.log(0, true, TAG, "RFNDMemLen range = SDConsts.RFTamBlockLen.BLOCK_4WORD ~ SDConsts.RFTamBlockLen.BLOCK_8WORD");
            return -3;
        }
    }

    /**
     * Error codes come back as decimal strings, for example "-7". Callers must tell them apart
     * from names. The connection is checked last here, after the condition and busy checks.
     */
    public String getModuleName() {
        DebugLog.log(3, true, TAG, "getModuleName");
        int durationValue;
        if (!checkCondition()) {
            return Integer.toString(-7);
        }
        if (isCommandBlocked()) {
            return Integer.toString(-4);
        }
        if (isCommandProcessing()) {
            return Integer.toString(-4);
        }

        if (!isBTConnected()) {
            return Integer.toString(-5);
        }
        switch (protocol.getDeviceType()) {
            case 1:
                durationValue = protocol.getValue(0x4d);
                // Only these two values map to names. Any other type-1 value, and every type-2
                // device, falls through to "Not Supported API".
                switch (durationValue) {
                    case 4326160:
                        return "BURM900";
                    case 5374732:
                        return "IDRO900";
                    default:
                        break;
                }
                break;

            case 2:
                break;

            default:
                return "Error";
        }

        return "Not Supported API";
    }

    public int registerTriggerAction(ITriggerAction callback) {

        // A null callback is rejected with -3 before protocol is looked at. Without a protocol the
        // result is -1.
        if (callback == null) {
            return -3;

        } else if (protocol != null) {
            protocol.setTriggerAction(callback);
            return 0;
        }

        return -1;
    }

    public void unregisterTriggerAction() {

        if (protocol != null) {
            protocol.clearTriggerAction();
        } else {
            DebugLog.log(3, true, TAG, "unregisterTriggerAction::mBt is null!");
        }

    }
}
