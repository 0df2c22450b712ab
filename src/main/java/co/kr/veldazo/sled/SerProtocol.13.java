package co.kr.veldazo.sled;
import android.net.Uri;
import android.util.Log;
import co.kr.veldazo.sled.packageUpdate.PkgEntryInfo;
import co.kr.veldazo.sled.packageUpdate.UpdateCallback;
import co.kr.veldazo.sled.packageUpdate.UpdateCallbackOld;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serial-link protocol layer: firmware and RFID package updates run on their own threads, and the
 * setting getters read values from the device or from radioSettings.
 */
class SerProtocol extends BaseProtocol {
    private static final String TAG = SerProtocol.class.getSimpleName();


    int responseCode;
    int customOffset;
    int customLength;
    String customData;
    protected final SerialHandler handler = new SerialHandler(this);
    protected static final Object LOCK = new Object();

    int mode = 0;
    int maxRetries = 2;


    /**
     * Returns -1 when the device is unavailable and -13 when the file does not exist. Otherwise it
     * runs the update in the background.
     */
    protected int updateFirmwareFromFile(final String fileName) {
        DebugLog.log(3, false, TAG, "indyUpdateFWE710 1");

        if (!isAvailable())
            return -1;
        else if (!(new File(fileName)).exists())
            return -13;
        else {
            Thread bIndyUpdateFWE710 = new Thread() {
                public void run() {
                    // Wait before the first upgrade command is sent; the thread is already
                    // detached from the caller.
                    ProtocolUtils.sleep(900L);

                    boolean bBeginResult = false,
                            bUpgradeResult = false,
                            bEndResult = false;
                    FirmwareUpgradeUtils fwUtils = new FirmwareUpgradeUtils(SerProtocol.this);
                    bBeginResult = fwUtils.beginUpgradeE710FromFile(fileName);
                    // Ready is raised after begin, whatever its result, and lowered only after the
                    // end step and the register read.
                    setReady(true);
                    if (bBeginResult) {
                        // Message 23 reports the begin result: 0 after a successful begin, -1
                        // after a failed one.
                        postMessage(0, 23, 0, null);
                        bUpgradeResult = fwUtils.upgradeE710FromFile(fileName);
                    } else {
                        postMessage(0, 23, -1, null);
                    }
                    // The end step runs even if begin or transfer failed, so the device is always
                    // taken back out of the upgrade sequence.
                    bEndResult = fwUtils.endUpgradeE710();
                    getRegSetting(36);
                    setReady(false);


                    // The outcome counts as success only if begin, transfer and end all succeeded.
                    // If begin fails, the transfer is skipped and its result stays false.
                    if (!bBeginResult || !bUpgradeResult || !bEndResult)
                        SerProtocol.this.sendMessageToHandler(0, 25, -1, null, 4000L);
                    else
                        SerProtocol.this.sendMessageToHandler(0, 25, 0, null, 4000L);
                }
            };
            bIndyUpdateFWE710.setName("indyUpdateFWE710 1");
            bIndyUpdateFWE710.start();
        }

        // 0 means only that the worker thread started. The update result arrives later as message
        // 25, with 0 for success or -1 for failure.
        return 0;
    }


    /**
     * Returns the first entry whose type equals strFWType, or null if either argument is null or
     * nothing matches. equals is called on strFWType, so an entry with a null type is simply
     * skipped.
     */
    public PkgEntryInfo findPkgEntryByType(List<PkgEntryInfo> entryList, String strFWType) {
        if (entryList == null || strFWType == null) return null;

        for (PkgEntryInfo pkg : entryList) {
            if (strFWType.equals(pkg.getFWType())) return pkg;
        }

        return null;
    }

    /**
     * callback is required on every path. It is called on the caller's thread when there is no
     * RFID entry, and on the worker thread after an update.
     */
    protected int updatePackageRfidFromFile(final String updateFileName, final List<PkgEntryInfo> pkgEntryList, final UpdateCallbackOld callback) {
        DebugLog.log(Log.DEBUG, false, TAG, "UpdatePackageRFIDFW ");

        if (!isAvailable())
            return -1;
        else {
            try {
                File file = new File(updateFileName);
                if (!file.exists())
                    return -13;
                else
                    new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return -13;
            }

            final PkgEntryInfo pkg = findPkgEntryByType(pkgEntryList, "RFID");

            // A package without an RFID entry is not an error: completion is reported at once and
            // no update is started.
            if (pkg == null) {
                DebugLog.log(Log.DEBUG, true, TAG, "@UpdatePackageRFIDFW::RFID Pkg is null");
                callback.onComplete(updateFileName, pkgEntryList);
                return 0;
            } else {
                DebugLog.log(Log.DEBUG, true, TAG, "@UpdatePackageRFIDFW::pkg = " + pkg.toString());
            }

            Thread indyUpdatePackageRfid = new Thread() {
                public void run() {
                    ProtocolUtils.sleep(900L);

                    boolean bBeginResult = false,
                            bUpgradeResult = false,
                            bEndResult = false;
                    FirmwareUpgradeUtils fwUtils = new FirmwareUpgradeUtils(SerProtocol.this);
                    // Only protocol versions 1 and 2 have an upgrade path. Any other version
                    // leaves all three results false, so onError is called.
                    int version = getProtocolVersion();
                    if (version == 1) {
                        // Version 1 begins without the package offset and size; those are used
                        // only in the transfer step.
                        bBeginResult = fwUtils.beginRfidUpgradeOld();
                    } else if (version == 2) {
                        bBeginResult = fwUtils.beginRfidUpgradeFromFile(context, updateFileName, pkg.getFWStratOffset(), pkg.getFWSize());
                    }

                    setReady(true);
                    if (bBeginResult) {
                        postMessage(0, 23, 0, null);
                        if (version == 1) {
                            bUpgradeResult = fwUtils.upgradeRfidOldFromFile(context, updateFileName, pkg.getFWStratOffset(), pkg.getFWSize());
                        } else if (version == 2) {
                            bUpgradeResult = fwUtils.upgradeRfidFromFile(context, updateFileName, pkg.getFWStratOffset(), pkg.getFWSize());
                        }
                    } else {
                        postMessage(0, 23, -1, null);
                    }

                    if (version == 1) {
                        bEndResult = fwUtils.endRfidUpgradeOld();
                    } else if (version == 2) {
                        bEndResult = fwUtils.endRfidUpgrade();
                    }

                    getRegSetting(36);
                    setReady(false);


                    DebugLog.log(Log.DEBUG, true, TAG, "@UpdatePackageRFIDFW::FW result::start = " + bBeginResult + " ,result = " + bUpgradeResult + " ,endResult = " + bEndResult);
                    if (!bBeginResult || !bUpgradeResult || !bEndResult) {
                        // The RFID path passes 25000 where the firmware path passes 4000. Both
                        // report 0 or -1 the same way.
                        SerProtocol.this.sendMessageToHandler(0, 25, -1, null, 25000L);
                        callback.onError("@RFID update fail");
                    } else {
                        SerProtocol.this.sendMessageToHandler(0, 25, 0, null, 25000L);
                        callback.onComplete(updateFileName, pkgEntryList);
                    }
                }
            };
            indyUpdatePackageRfid.setName("UpdatePackageRFIDFW");
            indyUpdatePackageRfid.start();
        }

        return 0;
    }

    /**
     * Same flow as updatePackageRfidFromFile, but the package is read through the content
     * resolver. -13 means the Uri could not be opened.
     */
    protected int updatePackageRfidFromUri(final Uri uri, final List<PkgEntryInfo> pkgEntryList, final UpdateCallback callback) {
        DebugLog.log(Log.DEBUG, false, TAG, "UpdatePackageRFIDFW ");

        if (!isAvailable())
            return -1;
        else {
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // openInputStream failing with FileNotFoundException also leaves the stream null, so
            // both cases return -13.
            if (inputStream == null)
                return -13;

            final PkgEntryInfo pkg = findPkgEntryByType(pkgEntryList, "RFID");

            if (pkg == null) {
                DebugLog.log(Log.DEBUG, true, TAG, "@UpdatePackageRFIDFW::RFID Pkg is null");
                callback.onComplete(uri, pkgEntryList);
                return 0;
            } else {
                DebugLog.log(Log.DEBUG, true, TAG, "@UpdatePackageRFIDFW::pkg = " + pkg.toString());
            }

            Thread indyUpdatePackageRfid = new Thread() {
                public void run() {
                    ProtocolUtils.sleep(900L);

                    boolean bBeginResult = false,
                            bUpgradeResult = false,
                            bEndResult = false;
                    FirmwareUpgradeUtils fwUtils = new FirmwareUpgradeUtils(SerProtocol.this);
                    int version = getProtocolVersion();
                    if (version == 1) {
                        bBeginResult = fwUtils.beginRfidUpgradeOld();
                    } else if (version == 2) {
                        bBeginResult = fwUtils.beginRfidUpgradeFromUri(context, uri, pkg.getFWStratOffset(), pkg.getFWSize());
                    }

                    setReady(true);
                    if (bBeginResult) {
                        postMessage(0, 23, 0, null);
                        if (version == 1) {
                            bUpgradeResult = fwUtils.upgradeRfidOldFromUri(context, uri, pkg.getFWStratOffset(), pkg.getFWSize());
                        } else if (version == 2) {
                            bUpgradeResult = fwUtils.upgradeRfidFromUri(context, uri, pkg.getFWStratOffset(), pkg.getFWSize());
                        }
                    } else {
                        postMessage(0, 23, -1, null);
                    }

                    if (version == 1) {
                        bEndResult = fwUtils.endRfidUpgradeOld();
                    } else if (version == 2) {
                        bEndResult = fwUtils.endRfidUpgrade();
                    }

                    getRegSetting(36);
                    setReady(false);


                    DebugLog.log(Log.DEBUG, true, TAG, "@UpdatePackageRFIDFW::startResult = " + bBeginResult + " ,result = " + bUpgradeResult + " ,endResult = " + bEndResult);

                    if (!bBeginResult || !bUpgradeResult || !bEndResult) {
                        SerProtocol.this.sendMessageToHandler(0, 25, -1, null, 25000L);
                        callback.onError("@RFID update fail");
                    } else {
                        SerProtocol.this.sendMessageToHandler(0, 25, 0, null, 25000L);
                        callback.onComplete(uri, pkgEntryList);
                    }
                }
            };
            indyUpdatePackageRfid.setName("UpdatePackageRFIDFW");
            indyUpdatePackageRfid.start();
        }

        return 0;
    }

    /**
     * Same flow as updateFirmwareFromFile, reading the image from a Uri. -13 means the Uri could
     * not be opened.
     */
    protected int updateFirmwareFromUri(final Uri uri) {
        DebugLog.log(3, false, TAG, "indyUpdateFWE710 2");

        if (!isAvailable())
            return -1;
        else {

            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (inputStream == null)
                return -13;

            Thread bIndyUpdateFWE710 = new Thread() {
                public void run() {
                    ProtocolUtils.sleep(900L);

                    boolean bBeginResult = false,
                            bUpgradeResult = false,
                            bEndResult = false;
                    FirmwareUpgradeUtils fwUtils = new FirmwareUpgradeUtils(SerProtocol.this);
                    bBeginResult = fwUtils.beginUpgradeE710FromUri(context, uri);
                    setReady(true);
                    if (bBeginResult) {
                        postMessage(0, 23, 0, null);
                        bUpgradeResult = fwUtils.upgradeE710FromUri(context, uri);
                    } else {
                        postMessage(0, 23, -1, null);
                    }
                    bEndResult = fwUtils.endUpgradeE710();
                    getRegSetting(36);
                    setReady(false);


                    if (!bBeginResult || !bUpgradeResult || !bEndResult)
                        SerProtocol.this.sendMessageToHandler(0, 25, -1, null, 4000L);
                    else
                        SerProtocol.this.sendMessageToHandler(0, 25, 0, null, 4000L);
                }
            };
            bIndyUpdateFWE710.setName("indyUpdateFWE710 2");
            bIndyUpdateFWE710.start();
        }

        return 0;
    }


    //    Configuration API functions

    protected String getSetting2(int setting) {
        String result = "";

        DebugLog.log(3, false, TAG, "indyGetSetting");

        if (!isAvailable())
            return null;

        switch (setting) {
            case 5:
                result = String.format("%d", new Object[]{Integer.valueOf(radioSettings.getSetting5())});
                break;

            case 17:
                result = String.format("%d", new Object[]{Integer.valueOf(radioSettings.getSetting17())});
                break;

            case 21:
                // Fixed text, not read from the device.
                result = "5.90.00.04";
                break;

            case 25:
                result = String.format("%d", new Object[]{Integer.valueOf(radioSettings.getSetting25())});
                break;

            case 38:
                result = String.format("%d", new Object[]{Integer.valueOf(radioSettings.getSetting38())});
                break;

            case 39:
                result = String.format("%d", new Object[]{Integer.valueOf(radioSettings.getSetting39())});
                break;

            case 45:
                byte[] keybytes = new byte[4];
                for (int iIdx = 0; iIdx < 4; iIdx++)
                    keybytes[iIdx] = (byte) (radioSettings.getAccessKey() >> 24 - iIdx * 8 & 0xFF);
                String sKey = null;
                // A zero key reports "0", and so does any key with the top bit set, because it is
                // negative as an int.
                if (radioSettings.getAccessKey() > 0)
                    sKey = ProtocolUtils.bytesToString(keybytes);
                else
                    sKey = "0";
                result = String.format("%s", new Object[]{sKey});
                break;

            case 50:
                result = String.format("%d", new Object[]{Integer.valueOf(radioSettings.getSetting50())});
                break;

            case 51:
                result = String.format("%d", new Object[]{Integer.valueOf(radioSettings.getSetting51())});
                break;

            case 52:
                result = String.format("%d", new Object[]{Integer.valueOf(radioSettings.getSetting52())});
                break;

            case 61:
                // The boolean is reported as "1" or "0".
                result = String.format("%d", new Object[]{Integer.valueOf(radioSettings.isSetting61Enabled() ? 1 : 0)});
                break;

            case 62:
                result = String.format("%d", new Object[]{Integer.valueOf(radioSettings.getSetting62())});
                break;

            case 63:
                result = String.format("%d", new Object[]{Integer.valueOf(radioSettings.getSetting63())});
                break;
        }

        return result;
    }

    /**
     * Returns -1 when the device is unavailable, when the setting has no register mapping, or when
     * no text was stored. Otherwise it returns the stored text as an int.
     */
    protected int getOemSetting2(int setting) {
        DebugLog.log(3, false, TAG, "indyGetOemSetting");

        if (!isAvailable())
            return -1;
        setOperationState(0, getIdleState());
        setOperationState(2048, 0);

        int func = -1;

        accessState.clear();
        accessState.setSettingId(setting);

        switch (setting) {
            case 11:
                func = readOemRegister((short) 172);
                break;

            case 24:
                func = readOemRegister((short) 140);
                break;

            case 35:
                func = readOemRegister((short) 164);
                break;

            case 44:
                func = readOemRegister((short) 166);
                break;

            case 68:
                func = readOemRegister((short) 963);
                break;

            case 77:
                func = readOemRegister((short) 55);
                break;

            case 78:
                func = readOemRegister((short) 348);
                break;

            case 79:
                func = readOemRegister((short) 1536);
                break;

            case 84:
                func = readOemRegister((short) 182);
                break;

            case 85:
                func = readOemRegister((short) 382);
                break;

            case 86:
                func = readOemRegister((short) 425);
                break;

            case 87:
                func = readOemRegister((short) 470);
                break;
        }


        // No read was issued, so the idle state is restored and the method does not wait for a
        // response.
        if (func <= 0) {
            setOperationState(0, getIdleState());
            func = -1;
            return func;
        }
        waitForResponse(0L);

        DebugLog.log(3, false, TAG, "end indyGetOemSetting");
        if (getStoredText() == null)
            return -1;
        else
            return ProtocolUtils.toInt(getStoredText());
    }

    /**
     * Only setting 30 reads anything; every other id returns null.
     */
    protected SelectionCriterias getRegSelSetting2(int setting) {
        DebugLog.log(3, false, TAG, "indyGetRegSelSetting");

        if (!isAvailable())
            return null;

        SelectionCriterias selectionCriterias = null;
        accessState.clear();
        accessState.setSettingId(setting);

        switch (setting) {
            case 30:
                selectionCriterias = readSelectionCriteria();
                break;
        }
        DebugLog.log(3, false, TAG, "end indyGetRegSelSetting");
        return selectionCriterias;
    }


    protected String[] getRegionChannels(int regionIdx) {
        boolean isSame;

        DebugLog.log(0, true, TAG, "region Idx = " + regionIdx);

        // The return value is ignored here. An unknown regionIdx leaves the channel table from the
        // last region applied.
        applyRegion(regionIdx);
        radioSettings.initChannelOrder();
        // fill the channel order with a random permutation of the channel indexes
        for (int s2 = 0; s2 < radioSettings.getChannelCount(); s2++) {
            isSame = false;
            int idx = (int) random((double) radioSettings.getChannelCount());
            for (int k2 = 0; k2 < s2; k2++) {
                if (radioSettings.getChannelOrder(k2) != idx)
                    continue;
                isSame = true;
                break;
            }
            if (isSame)
                s2--;
            else
                radioSettings.setChannelOrder(s2, idx);
        }

        String[] strChannelSettings = new String[radioSettings.getChannelCount()];

        int iSettings = 0;
        for (int iIdx = 0; iIdx < radioSettings.getChannelCount(); iIdx++) {
            // In regions 5 and 32 the channels are not evenly spaced. In region 5, channels 0-9
            // run 3611..3629 and channels 10-34 restart at 3661 (3661..3709).
            if (regionIdx == 5 || regionIdx == 32) {
                if (iIdx < 10) {
                    iSettings = radioSettings.getStartFrequency() + radioSettings.getChannelSpacing() * iIdx;
                    iSettings = iSettings | radioSettings.getFrequencyDivider() << 16;
                } else {
                    iSettings = radioSettings.getChannelSpacing() * (iIdx - 10);
                    iSettings = iSettings + 3661;
                    iSettings = iSettings | radioSettings.getFrequencyDivider() << 16;
                    // Region 32 overrides the region-5 split: channels 0-11 run 3653..3675 from
                    // the start frequency, and channels 12-16 restart at 3701 (3701..3709).
                    if (regionIdx == 32) {
                        if (iIdx < 12) {
                            iSettings = radioSettings.getStartFrequency() + radioSettings.getChannelSpacing() * iIdx;
                            iSettings = iSettings | radioSettings.getFrequencyDivider() << 16;
                        } else {
                            iSettings = radioSettings.getChannelSpacing() * (iIdx - 12);
                            iSettings = iSettings + 3701;
                            iSettings = iSettings | radioSettings.getFrequencyDivider() << 16;
                        }
                    }
                }
            } else if (regionIdx == 13 || regionIdx == 14) {
                // Regions 13 and 14 use fixed codes for the first three channels, then 9204 +
                // spacing * (iIdx - 3). Region 13 ends at 9208 and region 14 ends at 9234.
                if (iIdx < 3) {
                    if (iIdx == 0) {
                        iSettings = radioSettings.getStartFrequency();
                        iSettings = iSettings | radioSettings.getFrequencyDivider() << 16;
                    } else if (iIdx == 1) {
                        iSettings = 9180;
                        iSettings = iSettings | radioSettings.getFrequencyDivider() << 16;
                    } else if (iIdx == 2) {
                        iSettings = 9192;
                        iSettings = iSettings | radioSettings.getFrequencyDivider() << 16;
                    }
                } else {
                    iSettings = radioSettings.getChannelSpacing() * (iIdx - 3);
                    iSettings = iSettings + 9204;
                    iSettings = iSettings | radioSettings.getFrequencyDivider() << 16;
                }
            } else {
                iSettings = radioSettings.getStartFrequency() + radioSettings.getChannelSpacing() * iIdx;
                iSettings = iSettings | radioSettings.getFrequencyDivider() << 16;
            }
            // The low 16 bits hold the frequency code and the high bits the divider. For region 0,
            // channel 0 this is 9173 * 6.0 / 60 = 917.3, which becomes "9173" once the point is
            // stripped. Region 2 gives 3611 * 6.0 / 24 = 902.75, or "90275", so the strings differ
            // in length. A whole value such as 918.0 becomes "9180".
            double iFreq = (iSettings & 0xFFFF) * 6.0 / (iSettings >> 16);
            String strSettings = Double.toString(iFreq).replaceAll("\\.", "");
            // Each frequency is stored at its shuffled slot, not at iIdx. The channel order must
            // therefore be a permutation of 0..count-1, or slots collide or go out of range.
            strChannelSettings[radioSettings.getChannelOrder(iIdx)] = strSettings;

        }

        return strChannelSettings;
    }

    protected String[] getEnabledChannels() {
        List<String> listEnabledChannels = new ArrayList<String>();
        // getOemSetting2 returns -1 when it fails. applyRegion treats -1 as "use the stored
        // region", so null comes back only when that stored region is also unknown.
        if (applyRegion(getOemSetting2(11)) == -1)
            return null;

        String[] strChannelsArray = getRegChannelSettings(66);
        int[] iChannelsArray = getRegIsOnChannelSettings(67);

        // Both arrays are built from the same channel count, so index idx refers to the same
        // channel in each. Only flags equal to 1 are kept, in channel order.
        for (int idx = 0; idx < radioSettings.getChannelCount(); idx++) {
            if (iChannelsArray[idx] == 1)
                listEnabledChannels.add(strChannelsArray[idx]);
        }

        return listEnabledChannels.toArray(new String[listEnabledChannels.size()]);
    }

    /**
     * Selects channel-frequency mode and then reads every channel's text, one register exchange
     * per channel.
     */
    protected String[] getRegChannelSettings(int setting) {
        DebugLog.log(3, false, TAG, "indyGetRegChannelSetting");

        if (!isAvailable())
            return null;
        setOperationState(0, getIdleState());
        accessState.clear();
        accessState.setSettingId(setting);

        String[] strChannelArray = getEnabledChannelNames();
        DebugLog.log(3, false, TAG, "end indyGetRegEnableChannelSetting");
        return strChannelArray;
    }

    protected int[] getRegIsOnChannelSettings(int setting) {
        DebugLog.log(3, false, TAG, "indyGetRegIsONChannel");

        if (!isAvailable())
            return null;
        setOperationState(0, getIdleState());
        accessState.clear();
        accessState.setSettingId(setting);
        int[] iChannelArray = getChannelOnFlags();

        DebugLog.log(3, false, TAG, "end indyGetRegIsONChannel");
        return iChannelArray;
    }

    /**
     * One entry per channel. An entry is null when that channel's read was not issued or no text
     * was stored.
     */
    private String[] getEnabledChannelNames() {
        List<String> listEnabledChannels = new ArrayList<String>();

        for (int iIdx = 0; iIdx < radioSettings.getChannelCount(); iIdx++)
            listEnabledChannels.add(getRegChannelSetting(66, iIdx));


        return listEnabledChannels.toArray(new String[listEnabledChannels.size()]);
    }

    /**
     * Each flag is the stored text parsed as a decimal int.
     */
    private int[] getChannelOnFlags() {
        int[] iChannels = new int[radioSettings.getChannelCount()];
        for (int i = 0; i < radioSettings.getChannelCount(); i++) {
            String iIsOn = getRegOnChannelSetting(67, i);
            iChannels[i] = Integer.parseInt(iIsOn);
        }
        return iChannels;
    }

    /**
     * Only setting 66 issues any I/O; any other id leaves ret at 0 and returns null.
     */
    protected String getRegChannelSetting(int setting, int channel) {
        DebugLog.log(3, false, TAG, "indyGetRegSettingChannel");

        int ret = 0;

        if (!isAvailable())
            return null;

        setOperationState(512, 0);
        switch (setting) {
            case 66:
                // The channel index is written before the read is issued, and this order must be
                // kept.
                writeMacRegister(3073, channel);
                ret = readMacRegister(3075);
                break;
        }

        if (ret <= 0) {
            setOperationState(0, getIdleState());
            return null;
        }
        waitForResponse(0L);

        DebugLog.log(3, false, TAG, "end indyGetRegSettingChannel");
        if (getStoredText() == null)
            return null;
        else
            return getStoredText();
    }

    /**
     * Same exchange as getRegChannelSetting, but only setting 67 reads, and it reads register
     * 3074.
     */
    protected String getRegOnChannelSetting(int setting, int channel) {
        DebugLog.log(3, false, TAG, "indyGetRegSettingOnChannel");

        int ret = 0;

        if (!isAvailable())
            return null;
        setOperationState(512, 0);
        switch (setting) {
            case 67:
                writeMacRegister(3073, channel);
                ret = readMacRegister(3074);
                break;
        }

        // No read was issued, so the idle state is restored instead of waiting.
        if (ret <= 0) {
            setOperationState(0, getIdleState());
            return null;
        }
        waitForResponse(0L);

        DebugLog.log(3, false, TAG, "end indyGetRegSettingOnChannel");
        if (getStoredText() == null)
            return null;
        else
            return getStoredText();
    }


    /**
     * Loads count, start code, spacing and divider for a region index. It returns -1 and changes
     * nothing for an index not listed. Passing -1 switches to region mode 1 and uses the stored
     * region instead.
     */
    private int applyRegion(int region) {
        int ret = 0;
        if (region == -1) {
            radioSettings.setRegionMode(1);
            region = radioSettings.getRegion();
        }

        switch (region) {
            case 0:
                radioSettings.setChannelCount(6);
                radioSettings.setStartFrequency(9173);
                radioSettings.setChannelSpacing(6);
                radioSettings.setFrequencyDivider(60);
                break;
            case 1:
            case 31:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(8657);
                radioSettings.setChannelSpacing(6);
                radioSettings.setFrequencyDivider(60);
                break;
            case 33:
            case 35:
            case 2:
                radioSettings.setChannelCount(50);
                radioSettings.setStartFrequency(3611);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 3:
                radioSettings.setChannelCount(12);
                radioSettings.setStartFrequency(3681);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 4:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(3701);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 5:
                radioSettings.setChannelCount(35);
                radioSettings.setStartFrequency(3611);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 6:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(3693);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 7:
                radioSettings.setChannelCount(16);
                radioSettings.setStartFrequency(7365);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(48);
                break;
            case 8:
            case 19:
            case 22:
            case 25:
                radioSettings.setChannelCount(10);
                radioSettings.setStartFrequency(3681);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 9:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(8651);
                radioSettings.setChannelSpacing(6);
                radioSettings.setFrequencyDivider(60);
                break;
            case 10:
                radioSettings.setChannelCount(6);
                radioSettings.setStartFrequency(3681);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 11:
            case 15:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(8657);
                radioSettings.setChannelSpacing(6);
                radioSettings.setFrequencyDivider(60);
                break;
            case 12:
                radioSettings.setChannelCount(1);
                radioSettings.setStartFrequency(9163);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(60);
                break;
            case 13:
                radioSettings.setChannelCount(6);
                radioSettings.setStartFrequency(9168);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(60);
                break;
            case 14:
                radioSettings.setChannelCount(19);
                radioSettings.setStartFrequency(9168);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(60);
                break;
            case 16:
                radioSettings.setChannelCount(8);
                radioSettings.setStartFrequency(3677);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 17:
                radioSettings.setChannelCount(2);
                radioSettings.setStartFrequency(8677);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(60);
                break;
            case 18:
                radioSettings.setChannelCount(11);
                radioSettings.setStartFrequency(3689);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 20:
                radioSettings.setChannelCount(25);
                radioSettings.setStartFrequency(3661);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 21:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(3673);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 23:
                radioSettings.setChannelCount(17);
                radioSettings.setStartFrequency(9156);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(60);
                break;
            case 24:
            case 27:
                radioSettings.setChannelCount(12);
                radioSettings.setStartFrequency(3689);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 26:
                radioSettings.setChannelCount(22);
                radioSettings.setStartFrequency(3665);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 28:
                radioSettings.setChannelCount(10);
                radioSettings.setStartFrequency(3675);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 29:
            case 36:
                radioSettings.setChannelCount(3);
                radioSettings.setStartFrequency(8663);
                radioSettings.setChannelSpacing(6);
                radioSettings.setFrequencyDivider(60);
                break;
            case 30:
                radioSettings.setChannelCount(12);
                radioSettings.setStartFrequency(3661);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 32:
                radioSettings.setChannelCount(17);
                radioSettings.setStartFrequency(3653);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 34:
                radioSettings.setChannelCount(10);
                radioSettings.setStartFrequency(3681);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 37:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(8663);
                radioSettings.setChannelSpacing(6);
                radioSettings.setFrequencyDivider(60);
                break;
            case 39:
                radioSettings.setChannelCount(18);
                radioSettings.setStartFrequency(3675);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            default:
                ret = -1;
        }
        return ret;
    }
}
