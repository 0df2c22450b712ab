package co.kr.veldazo.sled;
import java.util.ArrayList;

/**
 * Each command is a byte array of 0x00, an opcode byte, then any payload, sent with sendData.
 * Before sending, state is reset with setState(0, getState2()) and the command's flag is raised;
 * failure paths repeat that reset so the flag is not left set.
 */
class USBSerProtocol extends BaseProtocol {
	private static final String TAG = USBSerProtocol.class.getSimpleName();

	public static boolean logEnabled = false;

	private boolean opened;

	protected final static Object lock = new Object();

	protected int state;
	protected final SerialHandler handler = new SerialHandler(this);

	int mode = 0;
	int customLength;
	String customPattern;
	int customBank;
	int retryCount2;
	private ArrayList<String> channelList;

	class ChannelEntry {
		int code, length, count, timeout;
		ChipType mode;

		ChannelEntry(int code, int length, int count, int timeout,
				ChipType mode) {
			this.code = code;
			this.length = length;
			this.count = count;
			this.timeout = timeout;
			this.mode = mode;
		}
	};

	byte[] buffer;
	int bufferLength;

	protected int blockErase(int nMembank, int offset, int count,
			String password) {
		Logger.log(3, false, TAG, "indyBlockEraseE710");

		int nResult = 0;

		if (isAvailable() == false) {
			return -1;
		}

		setState(0, getState2());
		setState(0x80, 0);
		BaseProtocol.resetAccessResult();
		accessState.reset();
		accessState.setCommand(9);

		// Layout: 0x00, opcode 0x3A, bank, then offset, count and password at 3, 7 and 11. The
		// spacing assumes each intToBytes result is four bytes; System.arraycopy throws if one is
		// longer.
		byte[] receiveCmd = new byte[15];

		byte[] currentPasswd = ByteUtils2.intToBytes(ByteUtils2.hexToInt(password));
		byte[] offSetData = ByteUtils2.intToBytes(offset);
		byte[] nCount = ByteUtils2.intToBytes(count);

		receiveCmd[0] = 0x00;
		receiveCmd[1] = (byte) 0x3A;
		receiveCmd[2] = (byte) nMembank;
		System.arraycopy(offSetData, 0, receiveCmd, 3, offSetData.length);
		System.arraycopy(nCount, 0, receiveCmd, 7, nCount.length);
		System.arraycopy(currentPasswd, 0, receiveCmd, 11, currentPasswd.length);

		sendData(receiveCmd);

		startAccessCmdResponseThreadE710(0);

		// Returns 0 once the command is handed off, whatever sendData reported; only an
		// unavailable reader gives -1.
		return nResult;

	}

	protected int blockPermaLock(int nMembank, int nBlockPtr, int nBlockRange,
			int nMask, String pwd) {
		Logger.log(3, false, TAG, "indyBlockPermaLockE710");

		if (isAvailable() == false) {
			return -1;
		}

		setState(0, getState2());
		setState(0x100, 0);
		BaseProtocol.resetAccessResult();
		accessState.reset();
		accessState.setCommand(7);

		// Layout: 0x00, opcode 0x39, bank, 16-bit block pointer high byte first, one-byte range,
		// 16-bit mask high byte first, password from index 8. A pointer of 0x0102 becomes 0x01,
		// 0x02; bits above 16 are dropped.
		byte[] receiveCmd = new byte[12];
		byte[] currentPasswd = ByteUtils2.intToBytes(ByteUtils2.hexToInt(pwd));

		receiveCmd[0] = 0x00;
		receiveCmd[1] = 0x39;
		receiveCmd[2] = (byte) (nMembank & 0xFF);
		receiveCmd[3] = (byte) ((nBlockPtr >> 8) & 0xFF);
		receiveCmd[4] = (byte) (nBlockPtr & 0xFF);
		receiveCmd[5] = (byte) (nBlockRange & 0xFF);
		receiveCmd[6] = (byte) ((nMask >> 8) & 0xFF);
		receiveCmd[7] = (byte) (nMask & 0xFF);

		System.arraycopy(currentPasswd, 0, receiveCmd, 8, currentPasswd.length);

		sendData(receiveCmd);

		startAccessCmdResponseThreadE710(0);

		return 0;
	}

	/**
	 * Answers from cached radioSettings with no device round trip. Unlisted keys return an empty
	 * string; an unavailable reader returns null.
	 */
	protected String getSetting(int nSettingKey) {
		Logger.log(3, false, TAG, "indyGetSettingE710");

		String strSettingValue = "";
		int nTemp = 0;

		if (isAvailable() == false) {
			return null;
		}

		switch (nSettingKey) {
		case 17:
			nTemp = radioSettings.getTriggerMode();
			strSettingValue = String.format("%d", nTemp);
			break;
		case 5:
			nTemp = radioSettings.getPowerLevel();
			strSettingValue = String.format("%d", nTemp);
			break;
		case 21:
			strSettingValue = "5.90.00.04";
			break;
		case 25:
			nTemp = radioSettings.getScanMode();
			strSettingValue = String.format("%d", nTemp);
			break;
		case 38:
			nTemp = radioSettings.getRfMode();
			strSettingValue = String.format("%d", nTemp);
			break;
		case 39:
			nTemp = radioSettings.getGen2MemBankNum();
			strSettingValue = String.format("%d", nTemp);
			break;
		case 45:
			// The pattern is split high byte first: 0x12345678 gives bytes 12 34 56 78. A pattern
			// of zero, or one with the top bit set (negative as int), reports "0".
			byte[] pattern = new byte[4];

			for (int i = 0; i < 4; i++) {
				pattern[i] = (byte) ((radioSettings.getCustomPattern() >> (24 - (i * 8))) & 0xff);
			}

			strSettingValue = String.format("%s",
					(radioSettings.getCustomPattern() > 0) ? ByteUtils2.bytesToHex(pattern)
							: "0");

			break;
		case 50:
			nTemp = (radioSettings.getDiffReadBeep());
			strSettingValue = String.format("%d", nTemp);
			break;
		case 51:
			nTemp = (radioSettings.getReadFailBeep());
			strSettingValue = String.format("%d", nTemp);
			break;
		case 52:
			nTemp = (radioSettings.getLedMode());
			strSettingValue = String.format("%d", nTemp);
			break;
		case 61:
			nTemp = radioSettings.isRealTimeInventory() ? 1 : 0;
			strSettingValue = String.format("%d", nTemp);
			break;
		case 62:
			nTemp = radioSettings.getWakeUpTone();
			strSettingValue = String.format("%d", nTemp);
			break;
		case 63:
			nTemp = radioSettings.getSimpleInventoryMode();
			strSettingValue = String.format("%d", nTemp);
			break;
		}

		return strSettingValue;
	}

	/**
	 * Keys outside the switch reset state and return -1 without sending. A failed send or no
	 * stored response also gives -1.
	 */
	protected int getOemSetting(int nOemSettingKey) {
		Logger.log(3, false, TAG, "indyGetOemSettingE710");

		int nResult = 1;/* true */

		if (isAvailable() == false) {
			return -1;
		}

		setState(0, getState2());
		setState(0x800, 0);

		accessState.reset();
		accessState.setCommand(nOemSettingKey);

		byte[] receiveCmd = null;

		switch (nOemSettingKey) {
		case 11:
			receiveCmd = new byte[] { 0x00, 0x23 };
			break;
		case 24:
			receiveCmd = new byte[] { 0x00, 0x06 };
			break;
		case 44:
			receiveCmd = new byte[] { 0x00, 0x3c };
			break;
		case 68:
			receiveCmd = new byte[] { 0x00, 0x44 };
			break;
		case 84:
			receiveCmd = new byte[] { 0x00, 0x52 };
			break;
		case 90:
			receiveCmd = new byte[] { 0x00, 0x62 };
			break;
		case 91:
			receiveCmd = new byte[] { 0x00, 0x2c };
			break;
		case 94:
			receiveCmd = new byte[] { 0x00, 0x64 };
			break;
		default:
			setState(0, getState2());
			return -1;
		}

		nResult = sendData(receiveCmd);

		if (nResult <= 0) {
			setState(0, getState2());
			return -1;
		}

		startIndySettingResponseThread(0);

		Logger.log(3, false, TAG, "end indyGetOemSettingE710");

		if (getResponse() == null) {
			return -1;
		}

		return (ByteUtils2.toInt(getResponse()));
	}

	protected int fetchRegEnableChannels() {
		setState(0, getState2());
		accessState.reset();
		accessState.setCommand(0);
		setState(0x200, 0);
		// Cleared before the query so channels from an earlier query are not mixed into the
		// result.
		channelList.clear();

		byte[] receiveCmd = new byte[] { 0x00, 0x36 };
		int nResult = sendData(receiveCmd);

		if (nResult <= 0) {
			setState(0, getState2());
			return -1;
		}

		// Passes 400 to the response wait rather than the 0 used by single-value queries.
		startIndySettingResponseThread(400);

		Logger.log(3, false, TAG,
				"end internalGetRegEnableChannelE710");

		// Reaching here means the send succeeded, so this returns 0.
		if (nResult > 0) {
			return 0;
		}
		return -1;
	}

	protected int fetchRegDefaultChannels() {
		setState(0, getState2());
		accessState.reset();
		accessState.setCommand(0);
		setState(0x200, 0);
		channelList.clear();

		byte[] receiveCmd = new byte[] { 0x00, 0x35 };
		int nResult = sendData(receiveCmd);

		if (nResult <= 0) {
			setState(0, getState2());
			return -1;
		}

		startIndySettingResponseThread(400);

		Logger.log(3, false, TAG,
				"end internalGetRegDefaultChannelsE710");

		if (nResult > 0) {
			return 0;
		}

		return -1;
	}

	protected String[] getRegDefaultChannels() {
		Logger.log(3, false, TAG, "indyGetRegDefaultChannelsE710");

		int nRegion = 0;
		String[] strRetChannels = null;

		// The region comes from OEM key 11 before the channel query; if that query fails, -1 is
		// passed to loadChannelList. A failed channel query returns null rather than an empty
		// array.
		nRegion = getOemSetting(11);

		ByteUtils2.sleep(20);

		if (fetchRegDefaultChannels() == 0) {
			loadChannelList(nRegion);
			strRetChannels = new String[channelList.size()];

			for (int i = 0; i < channelList.size(); i++) {
				strRetChannels[i] = channelList.get(i);
			}
		}

		return strRetChannels;
	}

	protected String[] getRegEnableChannels() {
		Logger.log(3, false, TAG, "indyGetRegEnableChannelE710");

		int nRegion = 0;
		String[] strRetChannels = null;

		nRegion = getOemSetting(11);

		ByteUtils2.sleep(20);

		if (fetchRegEnableChannels() == 0) {
			loadChannelList(nRegion);
			strRetChannels = new String[channelList.size()];

			for (int i = 0; i < channelList.size(); i++) {
				strRetChannels[i] = channelList.get(i);
			}
		}

		return strRetChannels;
	}

	/**
	 * Marks opened before sending, then sends 0x00, 0x24 and the region's int bytes, returning the
	 * sendData result.
	 */
	private int sendRegion(int region) {
		int nResult = -1;

		opened = true;
		byte[] nRegion = ByteUtils2.intToBytes(region);
		byte[] receiveCmd = new byte[nRegion.length + 2];

		receiveCmd[0] = 0x00;
		receiveCmd[1] = 0x24;

		System.arraycopy(nRegion, 0, receiveCmd, 2, nRegion.length);

		nResult = sendData(receiveCmd);

		return nResult;
	}

	private String[] convertChannels(String[] channelTable) {

		int nChannelData = 0;
		String[] strChannelData = new String[channelTable.length];

		for (int i = 0; i < channelTable.length; i++) {

			// Lengths 4 and 5 are scaled by 100 and 10, others are kept: "9171" and "91710" both
			// become 917100, and "917100" stays. A non-numeric entry throws NumberFormatException.
			int nLength = channelTable[i].length();

			// shorter channel strings are scaled up to the same unit
			nChannelData = Integer.parseInt(channelTable[i])
					* ((nLength == 4) ? 100 : (nLength == 5) ? 10 : 1);

			strChannelData[i] = String.valueOf(nChannelData);

			Logger.log(0, true, TAG, "Channel(int) = " + nChannelData
					+ " ,Channel(str) = " + strChannelData[i]
					+ " ,channels[" + i + "] = " + channelTable[i]
					+ " ,Convert Channels[" + i + "]" + strChannelData[i]);
		}

		return strChannelData;
	}

	protected int setRegSetting(int nSettingKey, int region, String[] channels) {
		Logger.log(3, false, TAG, "indySetRegSettingE710 1");

		int nResult = -1;

		if (isAvailable() == false) {
			return nResult;
		}

		// A null or empty table and a region outside 0..39 both return -3 before any state change
		// or send.
		if (channels == null || channels.length == 0) {
			Logger.log(3, true, TAG, "no channel table");

			return -3;
		}

		if (region > 39 || region < 0) {
			Logger.log(0, true, TAG,
					"RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");

			return -3;
		}

		setState(0, getState2());
		accessState.reset();
		accessState.setCommand(nSettingKey);
		setState(1024, 0);

		// The region goes out first in its own 0x24 packet and its send result is not checked.
		sendRegion(region);

		String[] convertChannels = convertChannels(channels);

		sendMessageToHandler(0, 21, 0, null);

		// Cached settings change before the channel packet is sent, so they hold the new values
		// whatever the device does with the packet.
		radioSettings.setGlobalBand(region);
		radioSettings.setChannels(convertChannels);

		int length = convertChannels.length;

		// The packet is two header bytes, region, channel count, then four bytes per channel, so 4
		// + 4 * length bytes; three channels give 16. The count byte keeps only the low 8 bits.
		byte[] receiveCmd = new byte[1 + length * 4 + 3];

		int Index = 0;
		receiveCmd[Index++] = 0x00;
		receiveCmd[Index++] = 0x37;

		receiveCmd[Index++] = (byte) (region & 0xFF);
		receiveCmd[Index++] = (byte) (length & 0xFF);

		for (int i = 0; i < length; i++) {
			byte[] nConvertChannels = ByteUtils2.intToBytes(ByteUtils2
					.toInt(convertChannels[i]));
			System.arraycopy(nConvertChannels, 0, receiveCmd, Index,
					nConvertChannels.length);
			Index += 4;
		}

		sendData(receiveCmd);

		startIndySettingResponseThread(0);

		return 0;
	}

	protected int getRegSetting(int nSettingKey) {
		Logger.log(3, false, TAG, "indyGetRegSettingE710");

		int nResult = 0;
		int msec = 0;

		if (isAvailable() == false) {
			return -1;
		}

		setState(0, getState2());

		// accessState is created here if absent; the other methods use it directly.
		if (accessState == null) {
			accessState = new CommandBuilder();
		}
		accessState.reset();
		accessState.setCommand(nSettingKey);
		setState(512, 0);

		switch (nSettingKey) {
		case 19:
			nResult = sendData(new byte[] { 0x00, 0x10 });
			break;
		case 22:
			nResult = sendData(new byte[] { 0x00, 0x00 });
			break;
		case 31:
			nResult = sendData(new byte[] { 0x00, 0x04 });
			break;
		case 25:
			nResult = sendData(new byte[] { 0x00, 0x08 });
			break;
		// Keys 26, 28 and 33 send the same query, opcode 0x0a.
		case 26:
		case 28:
		case 33:
			nResult = sendData(new byte[] { 0x00, 0x0a });
			break;
		case 38:
			nResult = sendData(new byte[] { 0x00, 0x14 });
			break;
		case 39:
			nResult = sendData(new byte[] { 0x00, 0x16 });
			break;
		case 88:
			nResult = sendData(new byte[] { 0x00, 0x48 });
			break;
		case 40:
			nResult = sendData(new byte[] { 0x00, 0x0c });
			break;
		// Key 36 alone passes 700 to the response wait.
		case 36:
			msec = 700;
			nResult = sendData(new byte[] { 0x00, 0x1e });
			break;
		case 51:
			nResult = sendData(new byte[] { 0x00, 0x12 });
			break;
		case 52:
			nResult = sendData(new byte[] { 0x00, 0x0e });
			break;
		// An unlisted key sends nothing, leaves nResult at 0 and so returns -1 after the state
		// reset.
		default:
			break;
		}

		if (nResult <= 0) {
			setState(0, getState2());
			return -1;
		}

		startIndySettingResponseThread(msec);

		Logger.log(3, false, TAG, "end indyGetRegSettingE710");

		if (getResponse() == null) {
			return -1;
		}

		return (ByteUtils2.toInt(getResponse()));
	}

	/**
	 * Only updates cached radioSettings; key 63 also calls setSimpleInventory. No reply is
	 * awaited, and the result is 0 whenever the reader is available. Unparsable values become 0.
	 */
	protected int setSetting(int nSettingKey, String strValue) {
		Logger.log(3, false, TAG, "indySetSettingE710");

		int nResult = 0;

		if (isAvailable() == false) {
			return -1;
		}

		int nTmpValue = 0;
		byte[] tmpValue = null;

		nTmpValue = ByteUtils2.toIntOrDefault(strValue, 0);

		switch (nSettingKey) {
		case 5:
			radioSettings.setPowerLevel(nTmpValue);
			break;
		case 17:
			radioSettings.setTriggerMode(nTmpValue);
			break;
		// The pattern is cleared first, so any string not exactly 8 characters leaves it at 0.
		// "0A0B0C0D" packs high byte first to 0x0A0B0C0D.
		case 45:
			radioSettings.setCustomPattern(0);
			if (strValue.length() == 8) {
				tmpValue = ByteUtils2.hexToBytes(strValue);
				radioSettings.setCustomPattern(((tmpValue[0] & 0xff) << 24)
						+ ((tmpValue[1] & 0xff) << 16)
						+ ((tmpValue[2] & 0xff) << 8) + ((tmpValue[3] & 0xff)));
			}
			break;
		case 50:
			radioSettings.setDiffReadBeep(nTmpValue);
			break;
		case 63:
			radioSettings.setSimpleInventoryMode(nTmpValue);
			setSimpleInventory(nTmpValue);
			break;
		}

		return nResult;
	}

	protected int setOemSetting(int nSettingKey, String nSettingValue) {
		Logger.log(3, false, TAG, "indySetOemSettingE710");

		int nResult = 0;

		if (isAvailable() == false) {
			return -1;
		}

		accessState.reset();
		accessState.setCommand(nSettingKey);

		int nPara = ByteUtils2.toIntOrDefault(nSettingValue, 0);
		byte[] tmpValue = null, receiveCmd = null;

		setState(0, getState2());
		setState(0x1000, 0);

		switch (nSettingKey) {
		case 11:
			// Builds the same 0x24 region packet as sendRegion, after notifying the handler and
			// caching the band.
			sendMessageToHandler(0, 21, 0, null);

			radioSettings.setGlobalBand(nPara);
			tmpValue = ByteUtils2.intToBytes(nPara);

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x24;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendData(receiveCmd);

			Logger.log(3, false, TAG, "mSettings.nGlobalBand = "
					+ nPara);
			break;
		case 24:
			radioSettings.setLinkProfile(nPara);

			Logger.log(3, false, TAG,
					"mSettings.setLinkProfile = " + nPara);

			tmpValue = ByteUtils2.intToBytes(nPara);
			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x07;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendData(receiveCmd);
			break;
		case 43:
			radioSettings.setPowerLimitation(nPara);

			Logger.log(3, false, TAG,
					"mSettings.setPowerLimitation = " + nPara);

			tmpValue = ByteUtils2.intToBytes(nPara);

			// Fixed 6-byte packet: two header bytes plus four value bytes, which assumes
			// intToBytes returns four bytes.
			receiveCmd = new byte[6];
			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x3d;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendData(receiveCmd);

			break;
		case 68:
			radioSettings.setLogEnabled(nPara);

			// Keys 68 and 84 send a single value byte via toByte rather than four.
			nResult = sendData(new byte[] { 0x00, 0x45, ByteUtils2.toByte(nPara) });
			break;
		case 74:

			tmpValue = ByteUtils2.intToBytes(nPara);

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x1a;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendData(receiveCmd);
			break;
		case 75:
			receiveCmd = new byte[] { 0x00, 0x1b };

			nResult = sendData(receiveCmd);
			break;
		case 84:
			radioSettings.setGen2XState(nPara);

			Logger.log(3, false, TAG, "mSettings.setGen2XState = "
					+ nPara);

			nResult = sendData(new byte[] { 0x00, 0x53, ByteUtils2.toByte(nPara) });

			break;
		case 85:
			receiveCmd = new byte[] { 0x00, (byte) 0x81 };
			nResult = sendData(receiveCmd);
			break;
		case 91:
			radioSettings.setTagFocus(nPara);

			Logger.log(3, false, TAG,
					"mSettings.setTagFocus = " + nPara);

			tmpValue = ByteUtils2.intToBytes(nPara);
			receiveCmd = new byte[6];
			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x2d;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);
			nResult = sendData(receiveCmd);
			break;
		case 94:
			radioSettings.setPackageVersion(nPara);

			Logger.log(3, false, TAG,
					"mSettings.setPackageVersion = " + nPara);

			tmpValue = ByteUtils2.intToBytes(nPara);
			receiveCmd = new byte[6];
			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x65;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);
			nResult = sendData(receiveCmd);
			break;
		case 90:
			Logger.log(3, false, TAG,
					"mSettings.RFMODE_EXPANSION = " + nPara);

			tmpValue = ByteUtils2.intToBytes(nPara);
			receiveCmd = new byte[tmpValue.length + 2];
			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x63;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendData(receiveCmd);

			if (nResult < 0) {
				setState(0, getState2());
				return -1;
			}

			startIndySettingResponseThread(0);

			if (getResponse() == null) {
				return -1;
			}

			// Key 90 returns the reply parsed as a decimal int instead of 0; a non-numeric reply
			// throws NumberFormatException.
			return Integer.parseInt(getResponse());
		}

		Logger.log(3, false, TAG, "indySetSettingE710::nResult = "
				+ nResult);

		if (nResult < 0) {
			setState(0, getState2());
			return -1;
		}

		startIndySettingResponseThread(0);

		if (getResponse() == null) {
			return -1;
		}

		if ((nSettingKey == 24 || nSettingKey == 43 || nSettingKey == 68)
				&& nResult == 0) {

			getRegSetting(36);
		}

		if (nResult < 0) {
			return nResult;
		}

		return 0;
	}

	protected int setRegSelSetting(int nSettingKey,
			SelectionCriterias selCriterias) {
		Logger.log(3, false, TAG, "indySetRegSelSettingE710");

		int nResult = 0;

		if (isAvailable() == false) {
			return -1;
		}

		setState(0, getState2());
		accessState.reset();
		accessState.setCommand(nSettingKey);
		setState(1024, 0);

		switch (nSettingKey) {
		case 37:
			copySelection(selCriterias);
			nResult = applySelection();
			break;
		}

		// No response wait runs here, so flag 1024 is cleared directly before returning. Only key
		// 37 does anything; other keys return -1.
		setState(0, 1024);

		if (nResult > 0) {
			return 0;
		}

		return -1;
	}

	/**
	 * Bit i maps to channel i + 1: 0x05 gives [1, 3]. This is the inverse of channelToBit.
	 */
	public ArrayList<Integer> decodeBitmask(byte mask) {
		ArrayList<Integer> channels = new ArrayList<Integer>();

		for (int i = 0; i < 8; i++) {
			if ((mask & (1 << i)) != 0) {
				channels.add(Integer.valueOf(i + 1));
			}
		}

		return channels;
	}

	/**
	 * Channels outside 1..8 give 0; channel 3 gives 0x04.
	 */
	public static byte channelToBit(int ch) {
		byte bitmap = 0;
		if (ch >= 1 && ch <= 8) {
			bitmap |= (1 << (ch - 1));
		}

		return bitmap;
	}

	protected int setRegSettingMulti(int nSettingKey, String nSPara1,
			String nSPara2, String nSPara3, String nSPara4) {
		Logger.log(3, false, TAG, "indySetRegSettingE710");

		int nResult = 0;

		if (isAvailable() == false) {
			return -1;
		}

		setState(0, getState2());
		accessState.reset();
		accessState.setCommand(nSettingKey);

		byte[] receiveCmd = null;
		byte[] tmpValue = null;

		int nPara1 = ByteUtils2.toIntOrDefault(nSPara1, 0);

		setState(1024, 0);

		switch (nSettingKey) {

		case 19:
			radioSettings.setMemBank(nPara1);

			tmpValue = ByteUtils2.intToBytes(nPara1);

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x11;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendData(receiveCmd);

			break;
		case 25:

			radioSettings.setScanMode(nPara1);

			// Sends the value read back from radioSettings after the set, so the payload is
			// whatever the setter stored. Keys 38, 39, 51 and 52 do the same.
			tmpValue = ByteUtils2.intToBytes(radioSettings.getScanMode());

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x09;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendData(receiveCmd);

			break;
		case 31:
			radioSettings.setSoundConfig(nPara1);

			tmpValue = ByteUtils2.intToBytes(nPara1);

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x05;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendData(receiveCmd);

			break;
		case 38:

			radioSettings.setRfMode(nPara1);

			tmpValue = ByteUtils2.intToBytes(radioSettings.getRfMode());

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x15;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendData(receiveCmd);

			break;
		case 39:

			radioSettings.setGen2MemBankNum(nPara1);

			tmpValue = ByteUtils2.intToBytes(radioSettings.getGen2MemBankNum());

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x17;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendData(receiveCmd);

			break;
		case 40:
			radioSettings.setTxSearchMode(nPara1);

			tmpValue = ByteUtils2.intToBytes(nPara1);

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x0d;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendData(receiveCmd);

			break;
		case 51:
			radioSettings.setReadFailBeep(nPara1);

			tmpValue = ByteUtils2.intToBytes(radioSettings.getReadFailBeep());

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x13;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendData(receiveCmd);

			break;
		case 52:
			radioSettings.setLedMode(nPara1);
			tmpValue = ByteUtils2.intToBytes(radioSettings.getLedMode());

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x0f;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendData(receiveCmd);

			break;
		case 27:
			makeSelectCondition(nPara1, nSPara2, ByteUtils2.toInt(nSPara3),
					ByteUtils2.toInt(nSPara4));

			nResult = removeSelection();
			break;

		case 33:

			radioSettings.setMultiBankTarget(ByteUtils2.toIntOrDefault(nSPara2, 0));
			radioSettings.setMultiBankMode(nPara1);
			radioSettings.setMultiBankLength(ByteUtils2.toIntOrDefault(nSPara3, 0));

			// Payload order is target, mode, length, then a trailing 0; each keeps only its low 8
			// bits.
			nResult = sendData(new byte[] {
					0x00,
					0x0b,
					(byte) (ByteUtils2.toIntOrDefault(nSPara2, 0) & 0xFF),
					(byte) (nPara1 & 0xFF),
					(byte) (ByteUtils2.toIntOrDefault(nSPara3, 0) & 0xFF),
					(byte) 0 });

			break;
		case 61:
			// Only "1" and "0" change the cached flag; any other string is still sent, cast to one
			// byte.
			if (nSPara1.equals("1")) {
				radioSettings.setRealTimeInventory(true);
			} else if (nSPara1.equals("0")) {
				radioSettings.setRealTimeInventory(false);
			}

			nResult = sendData(new byte[] { 0x00, 0x43, (byte) nPara1 });

			break;
		case 62:
			radioSettings.setWakeUpTone(nPara1);

			tmpValue = ByteUtils2.intToBytes(nPara1);

			receiveCmd = new byte[tmpValue.length + 2];

			receiveCmd[0] = 0x00;
			receiveCmd[1] = 0x41;
			System.arraycopy(tmpValue, 0, receiveCmd, 2, tmpValue.length);

			nResult = sendData(receiveCmd);
			break;
		case 87:
			// The cached hopping table keeps the raw number, but a number outside 1..8 is sent as
			// mask 0.
			radioSettings.setHoppingTable(nPara1);

			nResult = sendData(new byte[] { 0x00, 0x49, channelToBit(nPara1) });
			break;
		case 92:
			radioSettings.setMultiInventoryEnabled(true);
			nResult = sendData(new byte[] { 0x00, 0x6c });
			break;
		case 93:
			radioSettings.setMultiInventoryEnabled(false);
			nResult = sendData(new byte[] { 0x00, 0x6d });
			break;
		}

		// An unlisted key leaves nResult at 0 and returns -1 after the state reset.
		if (nResult <= 0) {
			Logger.log(3, false, TAG, "nResult Error");
			setState(0, getState2());
			return -1;
		}

		startIndySettingResponseThread(0);

		Logger.log(3, false, TAG, "end indySetRegSettingE710");

		if (nResult > 0) {
			return 0;
		}

		return -1;
	}

	/**
	 * Only 0xA3 is handled, and it is sent as a single byte. Every failure comes back as the
	 * string "-1", not null.
	 */
	protected String processSbCommand(byte cmd) {
		Logger.log(3, false, TAG, "processSBCmdStringE710");

		String nResult = null;

		if (isAvailable() == false) {
			return Integer.toString(-1);
		}

		accessState.reset();
		accessState.setSbCommand(cmd);

		switch (cmd){

		case (byte) 0xA3:
			setState(66608, 0);

			if (sendByte(cmd) <= 0) {
				setState(0, getState2());
				return Integer.toString(-1);
			}

			startSdResponseThread(0);

			Logger.log(3, false, TAG, "end processSBCmdString");

			if (getResponse() == null) {
				return Integer.toString(-1);
			}

			nResult = getResponse();
			break;
		default :
			nResult = Integer.toString(-1);
			break;
		}

		return nResult;
	}

}
