/*
 * Every setting lives in one synchronized map, keyed by a string: the sled's setting number, a
 * name, or a name plus "#index" for per-channel tables. Getters and setters are thin wrappers, and
 * several differently named methods map to one key. Integer reads go through i(), which supplies
 * the defaults. Boolean reads are true only for a stored TRUE, and object reads return the stored
 * reference or null. reset and setDefault clear everything, while the table clears drop only the
 * indexed entries under one prefix.
 */
package co.kr.veldazo.sled;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The radio settings a protocol keeps: what was last set on the sled or read back from it, by
 * setting. The settings are numbered as the sled numbers them (17 RSSI report, 19 inventory
 * timeout, 31 power, 33 Q values, ...); the accessors that name the same setting differently
 * share its entry. A setting never set reads 0 (false, null), the region -1 (none chosen) and
 * the access timeout 300 ms, the wait the access-command threads default to.
 */
class RadioSettings {
    /**
     * Holds Integer, Boolean, String, array or SwitchActionCommand values, depending on the
     * setter. Each single put or get is atomic, but reading several settings in a row is not.
     */
    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<>());

    /**
     * Anything but a stored Integer reads as the default, including a Boolean under the same key.
     * So getRegion() is -1 and getAccessTimeout() is 300 until set, and after setRegion(5) it is
     * 5; every other key defaults to 0.
     */
    private int i(String key) {
        Object v = values.get(key);
        if (v instanceof Integer) {
            return (Integer) v;
        }
        return "Region".equals(key) ? -1 : "AccessTimeout".equals(key) ? 300 : 0;
    }

    /**
     * Removes every key that starts with the prefix plus "#": clearing "HopChannel" drops
     * "HopChannel#0" and "HopChannel#12" but keeps "HopChannelCount". The explicit lock is needed
     * because removeIf walks the key-set view, and a synchronized map locks only its own single
     * calls, not iteration over its views.
     */
    private void removeIndexed(String key) {
        synchronized (values) {
            values.keySet().removeIf(k -> k.startsWith(key + "#"));
        }
    }

    /**
     * Same removal as resetHopTable; afterwards getHopChannel reads 0 at every index.
     */
    void clearHoppingTable() { removeIndexed("HopChannel"); }
    int getAccessKey() { return i("AccessKey"); }
    int getAccessTimeout() { return i("AccessTimeout"); }
    int getBaudRate() { return i("BaudRate"); }
    int getBdr() { return i("Bdr"); }
    int getBitSettings() { return i("BitSettings"); }
    int getBlf() { return i("Blf"); }
    int getCarrier() { return i("Carrier"); }
    /**
     * null until setCarrierFrequency stores a string.
     */
    String getCarrierFrequency() { return (String) values.get("CarrierFrequency"); }
    /**
     * Indexed reads build the key from the index, so getChannel(3) reads "Channel#3", and any
     * index never set reads 0.
     */
    int getChannel(int index) { return i("Channel#" + index); }
    int getChannelBandwidth() { return i("ChannelBandwidth"); }
    int getChannelCode() { return i("ChannelCode"); }
    int getChannelCount() { return i("ChannelCount"); }
    int getChannelHighBits() { return i("ChannelHighBits"); }
    /**
     * Returns the very array the setter stored, not a copy, so changing its elements changes the
     * stored setting; null until set.
     */
    int[] getChannelIndexes() { return (int[]) values.get("ChannelIndexes"); }
    String[] getChannelList() { return (String[]) values.get("ChannelList"); }
    int getChannelMask() { return i("ChannelMask"); }
    int getChannelOrder(int index) { return i("ChannelOrder#" + index); }
    /**
     * getChannelSpacing, getChannelStep and getFrequencyStep all read the "ChannelStep" entry,
     * which setChannelSpacing and setChannelStep both write.
     */
    int getChannelSpacing() { return i("ChannelStep"); }
    int getChannelStep() { return i("ChannelStep"); }
    int getCheckTable() { return i("CheckTable"); }
    /**
     * Setting 19 is read here and by getInvTimeout and getRegValue19, and written by setConfig19
     * and setInvTimeoutValue.
     */
    int getCode19Value() { return i("19"); }
    /**
     * Setting 31 is shared by getCode31Value, getRegValue31 and getRfPower, and written by
     * setConfig31, setOption31 and setRfPower.
     */
    int getCode31Value() { return i("31"); }
    /**
     * The three Q parts of setting 33 have keys of their own, "33.1" to "33.3", apart from "33"
     * itself. So setConfig33 does not change them, nor they it, and getQParam1..3 read these same
     * keys.
     */
    int getCode33Value1() { return i("33.1"); }
    int getCode33Value2() { return i("33.2"); }
    int getCode33Value3() { return i("33.3"); }
    /**
     * Setting 40, also read by getRegValue40 and written by setConfig40 and setQueryValue.
     */
    int getCode40Value() { return i("40"); }
    /**
     * The Command26, 28 and 33 values are names of their own, not settings 26, 28 or 33, so
     * getCommand33Value does not return what setConfig33 wrote.
     */
    int getCommand26Value() { return i("Command26Value"); }
    int getCommand28Value() { return i("Command28Value"); }
    int getCommand33Value() { return i("Command33Value"); }
    int getCommandDelay() { return i("CommandDelay"); }
    /**
     * The Config, Setting and Option names of one number share its entry: setOption25(7) makes
     * both getConfig25() and getSetting25() return 7.
     */
    int getConfig17() { return i("17"); }
    int getConfig25() { return i("25"); }
    int getConfig38() { return i("38"); }
    int getConfig39() { return i("39"); }
    int getConfig45() { return i("45"); }
    /**
     * Keys are the decimal number as a string, so setting 5 is "5" and never clashes with "50" or
     * "51".
     */
    int getConfig5() { return i("5"); }
    int getConfig50() { return i("50"); }
    int getConfig51() { return i("51"); }
    int getConfig52() { return i("52"); }
    int getConfig62() { return i("62"); }
    int getConfig63() { return i("63"); }
    int getCustomPattern() { return i("CustomPattern"); }
    int getCycleDelay() { return i("CycleDelay"); }
    int getDebounceTime() { return i("DebounceTime"); }
    int getDefaultMode() { return i("DefaultMode"); }
    int getDiffReadBeep() { return i("DiffReadBeep"); }
    int getDivHigh() { return i("DivHigh"); }
    int getDivLow() { return i("DivLow"); }
    int getDivMid() { return i("DivMid"); }
    int getDoneDelay() { return i("DoneDelay"); }
    /**
     * getDuty and getDutyCycle read the same "Duty" entry, just as getDwell and getDwellTime both
     * read "Dwell".
     */
    int getDuty() { return i("Duty"); }
    int getDutyCycle() { return i("Duty"); }
    int getDwell() { return i("Dwell"); }
    int getDwellTime() { return i("Dwell"); }
    /**
     * getDynMinMaxQ and getDynMinMaxQPerMode read one entry, which setDynMinMaxQ,
     * setDynMinMaxQPerMode and setDynModeMinMaxQ all write; DynProfileUpdater packs it as the last
     * four bytes of the profile.
     */
    int getDynMinMaxQ() { return i("DynMinMaxQ"); }
    int getDynMinMaxQPerMode() { return i("DynMinMaxQ"); }
    int getDynModeSequence() { return i("DynModeSequence"); }
    /**
     * The four Dyn getters are read together when a profile is packed, and each one never set adds
     * four zero bytes.
     */
    int getDynRfMode() { return i("DynRfMode"); }
    int getDynStartQ() { return i("DynStartQ"); }
    int getEncodeSelect() { return i("EncodeSelect"); }
    int getFhssMode() { return i("FhssMode"); }
    int getFilterValue() { return i("FilterValue"); }
    int getFixedChannel() { return i("FixedChannel"); }
    int getForcedBlfMatch() { return i("ForcedBlfMatch"); }
    int getFrequency() { return i("Frequency"); }
    /**
     * getFrequencyDivider and getPllDivider share "PllDivider", which only setFrequencyDivider
     * writes.
     */
    int getFrequencyDivider() { return i("PllDivider"); }
    int getFrequencyStep() { return i("ChannelStep"); }
    int getGen2MemBankNum() { return i("Gen2MemBankNum"); }
    /**
     * The key has a capital X, and both setGen2XState and setGen2xState write it.
     */
    int getGen2xState() { return i("Gen2XState"); }
    /**
     * getHopChannel and getHoppingChannel read the same indexed entries that setHopChannel and
     * setHoppingChannel write.
     */
    int getHopChannel(int index) { return i("HopChannel#" + index); }
    int getHopChannelCount() { return i("HopChannelCount"); }
    int getHopConfig() { return i("HopConfig"); }
    int getHoppingChannel(int index) { return i("HopChannel#" + index); }
    int getInitialQ() { return i("InitialQ"); }
    /**
     * Setting 19 under another name.
     */
    int getInvTimeout() { return i("19"); }
    int getInventoryMode() { return i("InventoryMode"); }
    int getInventoryPower() { return i("InventoryPower"); }
    int getJammerThreshold() { return i("JammerThreshold"); }
    int getLedMode() { return i("LedMode"); }
    int getLinkProfile() { return i("LinkProfile"); }
    int getManualChannelNumber() { return i("ManualChannelNumber"); }
    int getMaxQ() { return i("MaxQ"); }
    int getMaxSavedChannels() { return i("MaxSavedChannels"); }
    int getMinQ() { return i("MinQ"); }
    int getModulation() { return i("Modulation"); }
    int getNumberOfSlots() { return i("NumberOfSlots"); }
    /**
     * getPackageVersion and getPkgVersion share one entry, and so do their setters.
     */
    int getPackageVersion() { return i("PackageVersion"); }
    /**
     * The ParamN entries are keyed "Param" plus the number, so none shares an entry with a bare
     * numbered setting.
     */
    int getParam140() { return i("Param140"); }
    int getParam1536() { return i("Param1536"); }
    int getParam164() { return i("Param164"); }
    int getParam166() { return i("Param166"); }
    int getParam172() { return i("Param172"); }
    int getParam348() { return i("Param348"); }
    int getParam55() { return i("Param55"); }
    int getParam963() { return i("Param963"); }
    int getPkgVersion() { return i("PackageVersion"); }
    int getPllDivider() { return i("PllDivider"); }
    int getPowerLevel() { return i("PowerLevel"); }
    /**
     * Reads what setPowerLimitation writes; getRfPowerLimit reads a separate entry.
     */
    int getPowerLimit() { return i("PowerLimit"); }
    int getPowerStep() { return i("PowerStep"); }
    /**
     * Reads "33.1" to "33.3", the same entries as getCode33Value1..3.
     */
    int getQParam1() { return i("33.1"); }
    int getQParam2() { return i("33.2"); }
    int getQParam3() { return i("33.3"); }
    int getQtControl() { return i("QtControl"); }
    int getRadioMode() { return i("RadioMode"); }
    int getReadFailBeep() { return i("ReadFailBeep"); }
    int getRegValue19() { return i("19"); }
    int getRegValue31() { return i("31"); }
    /**
     * Reads the whole-setting "33" entry, not any of its three parts.
     */
    int getRegValue33() { return i("33"); }
    int getRegValue40() { return i("40"); }
    int getRegValue51() { return i("51"); }
    int getRegValue52() { return i("52"); }
    /**
     * -1 until set, and again after any reset; storing -1 with setRegion cannot be told apart from
     * never setting it.
     */
    int getRegion() { return i("Region"); }
    int getRegionCode() { return i("RegionCode"); }
    int getRegionType() { return i("RegionType"); }
    int getRegister0705() { return i("Register0705"); }
    int getRegister0706() { return i("Register0706"); }
    int getRegister0905() { return i("Register0905"); }
    int getRegister0C02() { return i("Register0C02"); }
    /**
     * Unlike the other registers, Register0C03 is held as a string; null until set.
     */
    String getRegister0C03() { return (String) values.get("Register0C03"); }
    int getRetryDelay() { return i("RetryDelay"); }
    int getRetryLimit() { return i("RetryLimit"); }
    int getRfMode() { return i("RfMode"); }
    int getRfPower() { return i("31"); }
    int getRfPowerLimit() { return i("RfPowerLimit"); }
    int getRssiFilterThreshold() { return i("RssiFilterThreshold"); }
    /**
     * getRssiMode, getRssiOption, getRssiReport, getConfig17 and getSetting17 all return setting
     * 17, written by setConfig17 and setOption17.
     */
    int getRssiMode() { return i("17"); }
    int getRssiOption() { return i("17"); }
    int getRssiReport() { return i("17"); }
    int getRssiThreshold() { return i("RssiThreshold"); }
    int getScanMode() { return i("ScanMode"); }
    int getSelectFlag() { return i("SelectFlag"); }
    int getSession() { return i("Session"); }
    int getSetting17() { return i("17"); }
    int getSetting25() { return i("25"); }
    int getSetting38() { return i("38"); }
    int getSetting39() { return i("39"); }
    int getSetting5() { return i("5"); }
    int getSetting50() { return i("50"); }
    int getSetting51() { return i("51"); }
    int getSetting52() { return i("52"); }
    int getSetting62() { return i("62"); }
    int getSetting63() { return i("63"); }
    /**
     * Setting 63, the same entry as getConfig63 and getSetting63.
     */
    int getSimpleInventoryMode() { return i("63"); }
    int getStSettings() { return i("StSettings"); }
    int getStartFrequency() { return i("StartFrequency"); }
    int getStartQ() { return i("StartQ"); }
    int getTagFocus() { return i("TagFocus"); }
    int getTarget() { return i("Target"); }
    int getTari() { return i("Tari"); }
    int getThresholdValue() { return i("ThresholdValue"); }
    int getToggle() { return i("Toggle"); }
    int getToggleSetting() { return i("ToggleSetting"); }
    int getTriggerMode() { return i("TriggerMode"); }
    int getWakeUpTone() { return i("WakeUpTone"); }
    /**
     * Drops every "ChannelOrder#" entry, after which getChannelOrder reads 0 at each index.
     */
    void initChannelOrder() { removeIndexed("ChannelOrder"); }
    /**
     * isConfig61, isHoppingEnabled and isSetting61Enabled read one Boolean entry; absent or false
     * reads false.
     */
    boolean isConfig61() { return Boolean.TRUE.equals(values.get("61")); }
    boolean isHoppingEnabled() { return Boolean.TRUE.equals(values.get("61")); }
    /**
     * Boolean reads compare with Boolean.TRUE, so an entry never set reads false.
     */
    boolean isOemFrequencyDataUsed() { return Boolean.TRUE.equals(values.get("OemFrequencyDataUsed")); }
    boolean isRealTimeInventory() { return Boolean.TRUE.equals(values.get("RealTimeInventory")); }
    boolean isSetting61Enabled() { return Boolean.TRUE.equals(values.get("61")); }
    /**
     * reset and setDefault both clear the map, so every getter falls back to its default: 0,
     * false, null, Region -1 and AccessTimeout 300.
     */
    void reset() { values.clear(); }
    void resetHopTable() { removeIndexed("HopChannel"); }
    /**
     * Setters store the value boxed under its key and replace any earlier value; none of them
     * checks a range.
     */
    void setAccessPassword(int value) { values.put("AccessPassword", value); }
    void setAccessTimeout(int value) { values.put("AccessTimeout", value); }
    void setBaudRate(int value) { values.put("BaudRate", value); }
    void setBdr(int value) { values.put("Bdr", value); }
    void setBitSettings(int value) { values.put("BitSettings", value); }
    void setCarrier(int value) { values.put("Carrier", value); }
    void setCarrierFrequency(String value) { values.put("CarrierFrequency", value); }
    void setChannelBandwidth(int value) { values.put("ChannelBandwidth", value); }
    void setChannelCount(int value) { values.put("ChannelCount", value); }
    /**
     * setChannelFlag, setConfig61 and setHoppingEnabled all write the Boolean at "61".
     */
    void setChannelFlag(boolean value) { values.put("61", value); }
    /**
     * The array is stored by reference, so later changes made through the caller's array show in
     * getChannelIndexes.
     */
    void setChannelIndexes(int[] value) { values.put("ChannelIndexes", value); }
    /**
     * setChannelList and setChannels write the same entry, which getChannelList reads.
     */
    void setChannelList(String[] value) { values.put("ChannelList", value); }
    void setChannelOrder(int index, int value) { values.put("ChannelOrder#" + index, value); }
    /**
     * Writes setting 62, the same entry as setConfig62 and setOption62.
     */
    void setChannelSelection(int value) { values.put("62", value); }
    void setChannelSpacing(int value) { values.put("ChannelStep", value); }
    /**
     * Shares "ChannelStep" with setChannelSpacing; the last of the two calls wins.
     */
    void setChannelStep(int value) { values.put("ChannelStep", value); }
    void setChannels(String[] value) { values.put("ChannelList", value); }
    void setConfig17(int value) { values.put("17", value); }
    void setConfig19(int value) { values.put("19", value); }
    void setConfig25(int value) { values.put("25", value); }
    void setConfig31(int value) { values.put("31", value); }
    void setConfig33(int value) { values.put("33", value); }
    /**
     * setConfig33First, Second and Third write the same three keys as setQParam1..3.
     */
    void setConfig33First(int value) { values.put("33.1", value); }
    void setConfig33Second(int value) { values.put("33.2", value); }
    void setConfig33Third(int value) { values.put("33.3", value); }
    void setConfig38(int value) { values.put("38", value); }
    void setConfig39(int value) { values.put("39", value); }
    void setConfig40(int value) { values.put("40", value); }
    void setConfig45(int value) { values.put("45", value); }
    void setConfig5(int value) { values.put("5", value); }
    void setConfig50(int value) { values.put("50", value); }
    void setConfig51(int value) { values.put("51", value); }
    void setConfig52(int value) { values.put("52", value); }
    void setConfig61(boolean value) { values.put("61", value); }
    void setConfig62(int value) { values.put("62", value); }
    void setConfig63(int value) { values.put("63", value); }
    void setConfig64(int value) { values.put("64", value); }
    void setConfig68(int value) { values.put("68", value); }
    void setConfig87(int value) { values.put("87", value); }
    void setCustomPattern(int value) { values.put("CustomPattern", value); }
    /**
     * Same as reset.
     */
    void setDefault() { values.clear(); }
    void setDiffReadBeep(int value) { values.put("DiffReadBeep", value); }
    void setDivHigh(int value) { values.put("DivHigh", value); }
    void setDivLow(int value) { values.put("DivLow", value); }
    void setDivMid(int value) { values.put("DivMid", value); }
    /**
     * setDuty and setDutyCycle write one entry.
     */
    void setDuty(int value) { values.put("Duty", value); }
    void setDutyCycle(int value) { values.put("Duty", value); }
    void setDwell(int value) { values.put("Dwell", value); }
    void setDwellTime(int value) { values.put("Dwell", value); }
    /**
     * setDynMinMaxQ, setDynMinMaxQPerMode and setDynModeMinMaxQ all overwrite the same
     * "DynMinMaxQ" entry.
     */
    void setDynMinMaxQ(int value) { values.put("DynMinMaxQ", value); }
    void setDynMinMaxQPerMode(int value) { values.put("DynMinMaxQ", value); }
    void setDynModeMinMaxQ(int value) { values.put("DynMinMaxQ", value); }
    void setDynModeSequence(int value) { values.put("DynModeSequence", value); }
    void setDynRfMode(int value) { values.put("DynRfMode", value); }
    void setDynStartQ(int value) { values.put("DynStartQ", value); }
    void setEncodeSelect(int value) { values.put("EncodeSelect", value); }
    void setForcedBlfMatch(int value) { values.put("ForcedBlfMatch", value); }
    void setFrequency(int value) { values.put("Frequency", value); }
    /**
     * Read back by both getFrequencyDivider and getPllDivider.
     */
    void setFrequencyDivider(int value) { values.put("PllDivider", value); }
    void setGen2MemBankNum(int value) { values.put("Gen2MemBankNum", value); }
    /**
     * setGen2XState and setGen2xState write the same key.
     */
    void setGen2XState(int value) { values.put("Gen2XState", value); }
    void setGen2xState(int value) { values.put("Gen2XState", value); }
    void setGlobalBand(int value) { values.put("GlobalBand", value); }
    /**
     * Index n is stored under "HopChannel#n"; resetHopTable or clearHoppingTable removes them all
     * together.
     */
    void setHopChannel(int index, int value) { values.put("HopChannel#" + index, value); }
    void setHoppingChannel(int index, int value) { values.put("HopChannel#" + index, value); }
    /**
     * Writes the "61" Boolean that the three setting-61 readers share.
     */
    void setHoppingEnabled(boolean value) { values.put("61", value); }
    void setHoppingTable(int value) { values.put("HoppingTable", value); }
    void setInitialQ(int value) { values.put("InitialQ", value); }
    /**
     * Writes setting 19.
     */
    void setInvTimeoutValue(int value) { values.put("19", value); }
    void setInventoryConfigHigh(int value) { values.put("InventoryConfigHigh", value); }
    void setInventoryConfigLow(int value) { values.put("InventoryConfigLow", value); }
    void setInventoryConfigMiddle(int value) { values.put("InventoryConfigMiddle", value); }
    void setJammerThreshold(int value) { values.put("JammerThreshold", value); }
    void setLbt(int value) { values.put("Lbt", value); }
    void setLedMode(int value) { values.put("LedMode", value); }
    void setLinkProfile(int value) { values.put("LinkProfile", value); }
    void setLogEnabled(int value) { values.put("LogEnabled", value); }
    void setMaxQ(int value) { values.put("MaxQ", value); }
    void setMemBank(int value) { values.put("MemBank", value); }
    void setMinQ(int value) { values.put("MinQ", value); }
    void setMultiBankLength(int value) { values.put("MultiBankLength", value); }
    void setMultiBankMode(int value) { values.put("MultiBankMode", value); }
    void setMultiBankTarget(int value) { values.put("MultiBankTarget", value); }
    void setMultiInventoryEnabled(boolean value) { values.put("MultiInventoryEnabled", value); }
    /**
     * Writes setting 17, the entry every RSSI getter reads.
     */
    void setOption17(int value) { values.put("17", value); }
    void setOption25(int value) { values.put("25", value); }
    void setOption31(int value) { values.put("31", value); }
    void setOption38(int value) { values.put("38", value); }
    void setOption39(int value) { values.put("39", value); }
    void setOption45(int value) { values.put("45", value); }
    void setOption5(int value) { values.put("5", value); }
    void setOption50(int value) { values.put("50", value); }
    void setOption51(int value) { values.put("51", value); }
    void setOption52(int value) { values.put("52", value); }
    void setOption62(int value) { values.put("62", value); }
    /**
     * setOption64 and setConfig64 share "64".
     */
    void setOption64(int value) { values.put("64", value); }
    void setPackageVersion(int value) { values.put("PackageVersion", value); }
    void setParam140(int value) { values.put("Param140", value); }
    void setParam1536(int value) { values.put("Param1536", value); }
    void setParam164(int value) { values.put("Param164", value); }
    void setParam166(int value) { values.put("Param166", value); }
    void setParam172(int value) { values.put("Param172", value); }
    void setParam348(int value) { values.put("Param348", value); }
    void setParam55(int value) { values.put("Param55", value); }
    void setParam963(int value) { values.put("Param963", value); }
    /**
     * Same entry as setPackageVersion.
     */
    void setPkgVersion(int value) { values.put("PackageVersion", value); }
    void setPowerLevel(int value) { values.put("PowerLevel", value); }
    /**
     * Writes the "PowerLimit" entry that getPowerLimit reads, not the one getRfPowerLimit reads.
     */
    void setPowerLimitation(int value) { values.put("PowerLimit", value); }
    void setPowerStep(int value) { values.put("PowerStep", value); }
    void setQParam1(int value) { values.put("33.1", value); }
    void setQParam2(int value) { values.put("33.2", value); }
    void setQParam3(int value) { values.put("33.3", value); }
    void setQtControl(int value) { values.put("QtControl", value); }
    /**
     * Writes setting 40.
     */
    void setQueryValue(int value) { values.put("40", value); }
    void setReadFailBeep(int value) { values.put("ReadFailBeep", value); }
    void setRealTimeInventory(boolean value) { values.put("RealTimeInventory", value); }
    /**
     * Replaces the -1 default; setting -1 restores the "none chosen" reading.
     */
    void setRegion(int value) { values.put("Region", value); }
    void setRegionMode(int value) { values.put("RegionMode", value); }
    void setRegister0705(int value) { values.put("Register0705", value); }
    void setRegister0706(int value) { values.put("Register0706", value); }
    void setRegister0905(int value) { values.put("Register0905", value); }
    void setRegister0C02(int value) { values.put("Register0C02", value); }
    void setRegister0C03(String value) { values.put("Register0C03", value); }
    void setRfMode(int value) { values.put("RfMode", value); }
    /**
     * Writes setting 31, which getRfPower, getCode31Value and getRegValue31 read.
     */
    void setRfPower(int value) { values.put("31", value); }
    void setRfPowerLimit(int value) { values.put("RfPowerLimit", value); }
    void setScanMode(int value) { values.put("ScanMode", value); }
    void setSelectFlag(int value) { values.put("SelectFlag", value); }
    void setSession(int value) { values.put("Session", value); }
    /**
     * Writes setting 63.
     */
    void setSimpleInventoryMode(int value) { values.put("63", value); }
    void setSoundConfig(int value) { values.put("SoundConfig", value); }
    void setStSettings(int value) { values.put("StSettings", value); }
    void setStartFrequency(int value) { values.put("StartFrequency", value); }
    void setStartQ(int value) { values.put("StartQ", value); }
    /**
     * Stores the object itself, not a copy.
     */
    void setSwitchActionCommand(SwitchActionCommand value) { values.put("SwitchActionCommand", value); }
    void setTagFocus(int value) { values.put("TagFocus", value); }
    void setTarget(int value) { values.put("Target", value); }
    void setTari(int value) { values.put("Tari", value); }
    void setToggle(int value) { values.put("Toggle", value); }
    void setTriggerMode(int value) { values.put("TriggerMode", value); }
    void setTxSearchMode(int value) { values.put("TxSearchMode", value); }
    void setWakeUpTone(int value) { values.put("WakeUpTone", value); }
}
