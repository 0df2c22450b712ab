package com.rfid.transpacket;

import com.obrovik.usdk.io.trans.TagField;
import com.obrovik.usdk.rfid.util.FBCalculationUtils;
import com.obrovik.usdk.util.ConvertUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the serial UHF reader library (ReaderHelp) and the royalRay reader module behind
 * it; neither the library nor the module is available here. It keeps what is set (inventory
 * parameters, power, region, profile, configuration items and the other settings) and returns it
 * when asked. Its tags are a TagField (the tags the system property obrovik.epcs names). While
 * reading, it reports every ROUND_MS each tag that answers the stored select masks (all of them)
 * and, while a match list is set, one of its masks,
 * with the tag's RSSI as the module's signed dBm byte, through the TagCallback, and ends with
 * StopReadCallBack; Find answers the same report for the tag named. The tag memory calls read,
 * write (EPC, erase), lock and kill that field's tags, chosen by EPC, TID or (EPC length 0xFF) by
 * mask, with the passwords they are given; they answer 0 or TagField's code (1 no tag answers, 3
 * beyond the bank, 4 locked). A firmware image is taken in FIRMWARE_PART-byte parts (see update).
 * Authentication, the other Gen2 custom commands and ISO 18000-6B are not carried: those calls
 * answer NOT_CARRIED.
 */
public class ReaderHelp {
    public static final int NOT_CARRIED = -1;
    /**
     * Answer when the serial port is not open.
     */
    public static final int NOT_CONNECTED = 0x30;
    static final int ROUND_MS = 50;
    static final int FIRMWARE_PART = 256;
    /**
     * Module type 'q', firmware 1.00, EX10 chip 1.0 of type 0.
     */
    private static final int READER_TYPE = 'q';
    private static final byte[] VERSION = {1, 0};
    private static final byte[] EX10_VERSION = {1, 0};

    private volatile boolean connected;
    private volatile TagCallback callback;
    private volatile Thread reading;
    private ReaderParameter parameter = new ReaderParameter();
    private int power = 30;
    /**
     * US band, channels 0 to 49.
     */
    private byte band = 2;
    private byte maxFre = 49;
    private byte minFre = 0;
    private byte profile;
    private int extProfile;
    private byte powerBoost;
    private byte powerOffsetPower;
    private byte powerOffset;
    private byte tagFocus;
    private byte tagQueting;
    private byte checkAnt;
    private int baudRate = 115200;
    private byte rfOn = 1;
    private byte protectedEnable;
    private byte[] protectedPassword = new byte[4];
    private byte[] impinjScanParam = new byte[6];
    private final int[] customRegion = new int[4];
    private final Map<Integer, byte[]> cfg = new HashMap<>();
    private final List<MaskClass> matchData = new ArrayList<>();
    private final TagField field = new TagField();

    public int Connect(String port, int baud, int logSwitch) {
        connected = true;
        return 0;
    }

    public int DisConnect() {
        StopRead();
        connected = false;
        return 0;
    }

    public boolean isConnect() {
        return connected;
    }

    public void SetLogSwitch(int logSwitch) {
    }

    public void SetCallBack(TagCallback tagCallback) {
        callback = tagCallback;
    }

    public synchronized int StartRead() {
        if (!connected) {
            return NOT_CONNECTED;
        }
        if (reading == null) {
            reading = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (reading == Thread.currentThread()) {
                        reportTags();
                        try {
                            Thread.sleep(ROUND_MS);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    TagCallback current = callback;
                    if (current != null) {
                        current.StopReadCallBack();
                    }
                }
            }, "ReaderHelp-read");
            reading.start();
        }
        return 0;
    }

    public void StopRead() {
        Thread thread;
        synchronized (this) {
            thread = reading;
            reading = null;
        }
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * One inventory round: each tag once, then the end of reading.
     */
    private int readOnce() {
        if (!connected) {
            return NOT_CONNECTED;
        }
        reportTags();
        TagCallback current = callback;
        if (current != null) {
            current.StopReadCallBack();
        }
        return 0;
    }

    private void reportTags() {
        TagCallback current = callback;
        if (current == null) {
            return;
        }
        for (TagField.Tag tag : field.live()) {
            if (matched(tag)) {
                current.tagCallback(report(tag));
            }
        }
    }

    /**
     * Whether the tag answers the match list: one of its masks, or any tag while it is empty.
     */
    private synchronized boolean matched(TagField.Tag tag) {
        for (MaskClass mask : matchData) {
            if (TagField.matches(tag, mask.MaskMem, (mask.MaskAdr[0] & 0xFF) << 8 | mask.MaskAdr[1] & 0xFF,
                    mask.MaskLen & 0xFF, hex(mask.MaskData))) {
                return true;
            }
        }
        return matchData.isEmpty();
    }

    private static ReadTag report(TagField.Tag tag) {
        if (tag == null) {
            return null;
        }
        ReadTag read = new ReadTag();
        read.epcId = tag.epc();
        read.memId = "";
        read.rssi = tag.rssi & 0xFF;
        read.antId = 1;
        read.PC_Word = tag.pc();
        return read;
    }

    /**
     * The tag a command names: by its EPC, or by the mask when the EPC length is 0xFF.
     */
    private TagField.Tag tag(byte eNum, byte[] epc, byte maskMem, byte[] maskAdr, byte maskLen, byte[] maskData) {
        if (eNum != (byte) 0xFF) {
            return field.find(hex(epc), false);
        }
        return field.select(maskMem, (maskAdr[0] & 0xFF) << 8 | maskAdr[1] & 0xFF, maskLen & 0xFF, hex(maskData));
    }

    private static String hex(byte[] bytes) {
        return bytes == null ? "" : ConvertUtils.bytesToHexString(bytes);
    }

    private static byte[] bytes(String hex) {
        return hex == null || hex.isEmpty() ? new byte[0] : ConvertUtils.hexStringToBytes(hex);
    }

    /**
     * Reads num words into data.
     */
    private int read(TagField.Tag tag, byte[] password, int mem, int wordPtr, int num, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int result = field.read(tag, password, mem, wordPtr, num, out);
        if (result == 0) {
            System.arraycopy(out.toByteArray(), 0, data, 0, out.size());
        }
        return result;
    }

    private int write(TagField.Tag tag, byte[] password, int mem, int wordPtr, int wNum, byte[] data) {
        byte[] words = new byte[wNum * 2];
        System.arraycopy(data, 0, words, 0, Math.min(data.length, words.length));
        return field.write(tag, password, mem, wordPtr, words);
    }

    public void InventorySingle_G2() {
        readOnce();
    }

    public void ScanRfid() {
        readOnce();
    }

    public int InventoryOnce(byte session, byte qValue, byte tidAddr, byte tidLen, byte flag, byte target, byte scanTime) {
        return readOnce();
    }

    public int InventoryMix_G2(byte session, byte qValue, byte target, byte scanTime, byte readMem, byte[] readAdr,
                               byte readLen, byte[] password) {
        return readOnce();
    }

    public int StartInventoryLed(int factory, List<MaskClass> maskList, int mode) {
        return StartRead();
    }

    public void StopInventoryLed() {
        StopRead();
    }

    public int StartSceneMode(byte target) {
        return StartRead();
    }

    public void StopSceneMode() {
        StopRead();
    }

    public synchronized ReaderParameter GetInventoryPatameter() {
        return copy(parameter);
    }

    public synchronized void SetInventoryPatameter(ReaderParameter readerParameter) {
        parameter = copy(readerParameter);
    }

    private static ReaderParameter copy(ReaderParameter from) {
        ReaderParameter to = new ReaderParameter();
        to.ComAddr = from.ComAddr;
        to.IvtType = from.IvtType;
        to.Memory = from.Memory;
        to.WordPtr = from.WordPtr;
        to.Length = from.Length;
        to.Session = from.Session;
        to.QValue = from.QValue;
        to.Target = from.Target;
        to.ScanTime = from.ScanTime;
        to.Antenna = from.Antenna;
        to.Interval = from.Interval;
        to.Power = from.Power;
        to.Profile = from.Profile;
        to.dwellTime = from.dwellTime;
        to.TxoffTime = from.TxoffTime;
        to.MaskMem = from.MaskMem;
        to.MaskAdr = from.MaskAdr;
        to.MaskLen = from.MaskLen;
        to.MaskData = from.MaskData;
        to.Password = from.Password;
        return to;
    }

    /**
     * The top bit of the power byte only asks for the value to be applied at once; the power is
     * the low seven bits.
     */
    public int SetRfPower(byte rfPower) {
        power = rfPower & 0x7F;
        return 0;
    }

    public int GetReaderInformation(byte[] version, byte[] rfPower, byte[] readerBand, byte[] max, byte[] min) {
        version[0] = VERSION[0];
        version[1] = VERSION[1];
        rfPower[0] = (byte) power;
        readerBand[0] = band;
        max[0] = maxFre;
        min[0] = minFre;
        return 0;
    }

    public int GetReaderType() {
        return READER_TYPE;
    }

    public int GetEx10Version(byte[] version, byte[] type) {
        version[0] = EX10_VERSION[0];
        version[1] = EX10_VERSION[1];
        type[0] = 0;
        return 0;
    }

    public String GetRFIDTempreture() {
        return "25";
    }

    public String GetDeviceID() {
        return "00000001";
    }

    public int SetRegion(byte readerBand, byte max, byte min) {
        band = readerBand;
        maxFre = max;
        minFre = min;
        return 0;
    }

    public int SetWorkRegion(byte flag, byte readerBand, byte max, byte min) {
        return SetRegion(readerBand, max, min);
    }

    public int GetWorkRegion(byte[] readerBand, byte[] max, byte[] min) {
        readerBand[0] = band;
        max[0] = maxFre;
        min[0] = minFre;
        return 0;
    }

    public String GetRegionInformation(String country) {
        return FBCalculationUtils.GetRegionInformation(country);
    }

    public int SetCustomRegion(byte flags, int readerBand, int freSpace, int freNum, int startFre) {
        customRegion[0] = readerBand;
        customRegion[1] = freSpace;
        customRegion[2] = freNum;
        customRegion[3] = startFre;
        return 0;
    }

    public int GetCustomRegion(int readerBand, int[] freSpace, int[] freNum, int[] startFre) {
        freSpace[0] = customRegion[1];
        freNum[0] = customRegion[2];
        startFre[0] = customRegion[3];
        return 0;
    }

    public int SetProfile(byte readerProfile) {
        profile = readerProfile;
        return 0;
    }

    public int GetProfile(byte[] readerProfile) {
        readerProfile[0] = profile;
        return 0;
    }

    public int SetExtProfile(byte opt, int readerProfile) {
        extProfile = readerProfile;
        return 0;
    }

    public int GetExtProfile(int[] readerProfile) {
        readerProfile[0] = extProfile;
        return 0;
    }

    public int SetPowerBoost(byte opt, byte boost) {
        powerBoost = boost;
        return 0;
    }

    public int GetPowerBoost(byte[] boost) {
        boost[0] = powerBoost;
        return 0;
    }

    public int SetPowerOffset(byte offsetPower, byte offset) {
        powerOffsetPower = offsetPower;
        powerOffset = offset;
        return 0;
    }

    public int GetPowerOffset(byte[] offsetPower, byte[] offset) {
        offsetPower[0] = powerOffsetPower;
        offset[0] = powerOffset;
        return 0;
    }

    public int SetTagFocus(byte opt, byte focus) {
        tagFocus = focus;
        return 0;
    }

    public int GetTagFocus(byte[] focus) {
        focus[0] = tagFocus;
        return 0;
    }

    public int SetTagQueting(byte opt, byte queting) {
        tagQueting = queting;
        return 0;
    }

    public int GetTagQueting(byte[] queting) {
        queting[0] = tagQueting;
        return 0;
    }

    public int SetCheckAnt(byte ant) {
        checkAnt = ant;
        return 0;
    }

    public int GetCheckAnt(byte[] ant) {
        ant[0] = checkAnt;
        return 0;
    }

    public int SetBaudRate(int baud) {
        baudRate = baud;
        return 0;
    }

    public int RFControll(byte on) {
        rfOn = on;
        return 0;
    }

    /**
     * Configuration items are kept by number; opt only says whether the item is also saved.
     */
    public synchronized int SetCfgParameter(byte opt, byte item, byte[] data, int len) {
        byte[] value = new byte[len];
        System.arraycopy(data, 0, value, 0, len);
        cfg.put((int) item, value);
        return 0;
    }

    public synchronized int GetCfgParameter(byte item, byte[] data, int[] len) {
        byte[] value = cfg.get((int) item);
        if (value == null) {
            value = new byte[0];
        }
        System.arraycopy(value, 0, data, 0, value.length);
        len[0] = value.length;
        return 0;
    }

    public int SetReaderProtectedMode(byte opt, byte enable, byte[] password) {
        protectedEnable = enable;
        protectedPassword = password;
        return 0;
    }

    public int GetReaderProtectedMode(byte[] enable, byte[] password) {
        enable[0] = protectedEnable;
        System.arraycopy(protectedPassword, 0, password, 0, Math.min(password.length, protectedPassword.length));
        return 0;
    }

    public int SetImpinjScanParam(byte a, byte b, byte c, byte d, byte e, byte f, byte g) {
        impinjScanParam = new byte[]{b, c, d, e, f, g};
        return 0;
    }

    public int GetImpinjScanParam(byte[] b, byte[] c, byte[] d, byte[] e, byte[] f, byte[] g) {
        b[0] = impinjScanParam[0];
        c[0] = impinjScanParam[1];
        d[0] = impinjScanParam[2];
        e[0] = impinjScanParam[3];
        f[0] = impinjScanParam[4];
        g[0] = impinjScanParam[5];
        return 0;
    }

    /**
     * MaskAdr is the start bit (high byte first), MaskLen the bits.
     */
    public void AddMaskList(MaskClass mask) {
        field.addMask(mask.MaskMem, (mask.MaskAdr[0] & 0xFF) << 8 | mask.MaskAdr[1] & 0xFF, mask.MaskLen & 0xFF,
                hex(mask.MaskData));
    }

    public void ClearMaskList() {
        field.clearMasks();
    }

    public synchronized int SetInventoryMatchData(byte matchType, List<MaskClass> maskList) {
        matchData.clear();
        matchData.addAll(maskList);
        return 0;
    }

    public int MeasureReturnLoss(byte[] freq, byte ant, byte[] loss) {
        return NOT_CARRIED;
    }

    public int ReadData_G2(byte eNum, byte[] epc, byte mem, byte wordPtr, byte num, byte[] password, byte maskMem,
                           byte[] maskAdr, byte maskLen, byte[] maskData, byte[] data, byte[] errorCode) {
        return read(tag(eNum, epc, maskMem, maskAdr, maskLen, maskData), password, mem, wordPtr & 0xFF, num & 0xFF, data);
    }

    public int ExtReadData_G2(byte eNum, byte[] epc, byte mem, byte[] wordPtr, byte num, byte[] password, byte maskMem,
                              byte[] maskAdr, byte maskLen, byte[] maskData, byte[] data, byte[] errorCode) {
        return read(tag(eNum, epc, maskMem, maskAdr, maskLen, maskData), password, mem,
                (wordPtr[0] & 0xFF) << 8 | wordPtr[1] & 0xFF, num & 0xFF, data);
    }

    public int MarginRead_G2(byte eNum, byte[] epc, byte mem, int wordPtr, byte num, byte[] password, byte[] matchData,
                             byte maskMem, byte[] maskAdr, byte maskLen, byte[] maskData, byte[] errorCode) {
        return NOT_CARRIED;
    }

    public int WriteData_G2(String data, String epc, byte mem, int wordPtr, String password) {
        return field.write(field.find(epc, false), bytes(password), mem, wordPtr, bytes(data));
    }

    public int WriteData_G2(byte wNum, byte eNum, byte[] epc, byte mem, byte wordPtr, byte[] data, byte[] password,
                            byte maskMem, byte[] maskAdr, byte maskLen, byte[] maskData, byte[] errorCode) {
        return write(tag(eNum, epc, maskMem, maskAdr, maskLen, maskData), password, mem, wordPtr & 0xFF, wNum & 0xFF, data);
    }

    public int ExtWriteData_G2(byte wNum, byte eNum, byte[] epc, byte mem, byte[] wordPtr, byte[] data, byte[] password,
                               byte maskMem, byte[] maskAdr, byte maskLen, byte[] maskData, byte[] errorCode) {
        return write(tag(eNum, epc, maskMem, maskAdr, maskLen, maskData), password, mem,
                (wordPtr[0] & 0xFF) << 8 | wordPtr[1] & 0xFF, wNum & 0xFF, data);
    }

    /**
     * The first tag that answers takes the EPC, with its PC word.
     */
    public int WriteEPC_G2(String epc, String password) {
        return field.writeEpc(bytes(password), bytes(epc));
    }

    public int WriteEPC_G2(byte eNum, byte[] epc, byte[] password, byte[] errorCode) {
        return field.writeEpc(password, epc);
    }

    public int BlockErase_G2(byte eNum, byte[] epc, byte mem, byte wordPtr, byte num, byte[] password, byte[] errorCode) {
        return field.write(field.find(hex(epc), false), password, mem, wordPtr & 0xFF, new byte[(num & 0xFF) * 2]);
    }

    public int Lock_G2(byte eNum, byte[] epc, byte select, byte protect, byte[] password, byte[] errorCode) {
        return field.lock(field.find(hex(epc), false), password, select, protect);
    }

    public int Kill_G2(byte eNum, byte[] epc, byte[] password, byte[] errorCode) {
        return field.kill(field.find(hex(epc), false), password);
    }

    public int Authenticate_G2(String epc, byte a, byte b, byte c, byte d, byte[] password, byte[] message,
                               byte[] response, byte[] errorCode, int[] len) {
        return NOT_CARRIED;
    }

    public int Protected_mode_G2(String epc, byte enable, byte[] password, int[] errorCode) {
        return NOT_CARRIED;
    }

    /**
     * The data as hex, or null when the read fails.
     */
    public String ReadDataByTID(String tid, byte mem, byte wordPtr, byte num, byte[] password) {
        byte[] data = new byte[(num & 0xFF) * 2];
        return read(field.find(tid, true), password, mem, wordPtr & 0xFF, num & 0xFF, data) == 0 ? hex(data) : null;
    }

    public int WriteDataByTID(String tid, byte mem, byte wordPtr, byte[] password, String data) {
        return field.write(field.find(tid, true), password, mem, wordPtr & 0xFF, bytes(data));
    }

    public int LockbyTID(byte tidLen, byte[] tid, byte select, byte protect, byte[] password, byte[] errorCode) {
        return field.lock(field.find(hex(tid), true), password, select, protect);
    }

    public int KillbyTID(byte tidLen, byte[] tid, byte[] password, byte[] errorCode) {
        return field.kill(field.find(hex(tid), true), password);
    }

    public int LedOn_kx2005x(String epc, String password, byte time) {
        return NOT_CARRIED;
    }

    public ReadTag FindEPC(String epc) {
        return report(field.find(epc, false));
    }

    /**
     * The first tag that matches the mask (address and len in bits).
     */
    public ReadTag FindEPC(byte mem, int address, int len, byte[] data) {
        return report(field.select(mem, address, len, hex(data)));
    }

    public ReadTag FindEPC2(String epc) {
        return FindEPC(epc);
    }

    public ReadTag FindEPC2(byte mem, int address, int len, byte[] data) {
        return FindEPC(mem, address, len, data);
    }

    public ReadTag FindTID(String tid) {
        return report(field.find(tid, true));
    }

    public int SetShortRangeFlag(byte num, byte[] epc, byte[] password, byte maskMem, byte[] maskAdr, byte maskLen,
                                 byte[] maskData, byte flag, byte value, byte[] errorCode) {
        return NOT_CARRIED;
    }

    public int GetShortRangeFlag(byte num, byte[] epc, byte[] password, byte maskMem, byte[] maskAdr, byte maskLen,
                                 byte[] maskData, byte flag, byte[] value, byte[] errorCode) {
        return NOT_CARRIED;
    }

    public int InventorySingle_6B(byte[] id) {
        return NOT_CARRIED;
    }

    public int InventoryMutiple_6B(byte condition, byte address, byte mask, byte[] wordData, byte[] id, int[] number) {
        return NOT_CARRIED;
    }

    public int ReadData_6B(byte address, byte[] id, byte num, byte[] data) {
        return NOT_CARRIED;
    }

    public int WriteData_6B(byte address, byte[] id, byte num, byte[] data) {
        return NOT_CARRIED;
    }

    public int Lock_6B(byte address, byte[] id) {
        return NOT_CARRIED;
    }

    public int CheckLock_6B(byte address, byte[] id, byte[] state) {
        return NOT_CARRIED;
    }

    /**
     * Opens the port itself, as the library does for an update.
     */
    public int UpdateReaderFirmware(String port, int baud, UpdateCallback updateCallback, String name, byte[] file,
                                    int logSwitch) {
        updateCallback.PowerControll(true);
        int result = update(updateCallback, file);
        updateCallback.PowerControll(false);
        return result;
    }

    public int UpdateEx10ChipFirmware(UpdateCallback updateCallback, byte[] file) {
        return connected ? update(updateCallback, file) : NOT_CONNECTED;
    }

    /**
     * Result 2 (download mode) first, then the percentage taken after each part, then 0 once the
     * whole image is taken, or 3 when there is no image.
     */
    private int update(UpdateCallback updateCallback, byte[] file) {
        if (file == null || file.length == 0) {
            updateCallback.updateBackResult(3);
            return 0;
        }
        updateCallback.updateBackResult(2);
        for (int done = 0; done < file.length; done += FIRMWARE_PART) {
            int part = Math.min(FIRMWARE_PART, file.length - done);
            updateCallback.updateBackProcess("" + 100 * (done + part) / file.length);
        }
        updateCallback.updateBackResult(0);
        return 0;
    }
}
