package co.kr.veldazo.sled;

class SerProtocol extends BaseProtocol {
	private static final String TAG = SerProtocol.class.getSimpleName();

	protected static final Object LOCK = new Object();

	protected final SerialHandler handler = new SerialHandler(this);

	int NORMAL = 0;
	int maxRetries = 2;

	int responseCode;
	int customOffset;
	int errorCode = 0;
	private boolean stateFlag = false;
	ITriggerAction triggerAction = null;
	private String strParse;

	private final Object barcodeLock = new Object();

	/**
	 * Writes the frequency table entries for the given band and marks the
	 * entries found in the channel list as enabled.
	 * 
	 * @return 0 on success, otherwise -1
	 */
	private int setupChannels(final int band, final boolean isSend) {
		int nMult = 0;
		int nVer = radioSettings.getRegion();
		// An invalid region returns before any register is touched.
		int nDiv = validateRegion(nVer);

		if (nDiv == -1) {
			return -1;
		}

		// Band 2 always walks 50 entries. Band 1 and unknown bands walk the region's channel
		// count, and band 0 fails before any write.
		switch (band) {
		case 0:
			/* FS_NONE */
			Logger.log(0, true, TAG, "FS_NONE error");
			return -1;
		case 2:
			/* FS_WBFS */
			nMult = 50;
			break;
		case 1:
			/* FS_NBFS */
		default:
			nMult = radioSettings.getChannelCount();
			break;
		}

		int nResult = 0;
		int idx;
		final int channelArray[];

		int PLL_CHANNEL_TABLE_REG = 336003328;
		// Region type 1 uses a different config word for every entry. saveHoppingTable repeats the
		// same choice.
		if (getRegionType(radioSettings.getRegion()) == 1) {
			PLL_CHANNEL_TABLE_REG = 336003840;
		}

		int SrcChanneableValue = 0;

		String[] channelList = radioSettings.getChannelList();
		Logger.log(0, true, TAG, "channelList size = " + channelList.length);
		channelArray = new int[channelList.length];

		// Each entry is selected through 0xC01, gets its value in 0xC03 and its config in 0xC04,
		// and is written disabled through 0xC02. Only a matching list entry turns it valid.
		for (idx = 0; idx < nMult; idx++) {
			// select frequency table entry
			writeRegister(0xC01, idx);

			// Regions 5 and 32 split the table. The first 10 or 12 entries step from the start
			// frequency, and the rest step from a fixed count of 3661 or 3701.
			if (nVer == 5) {
				if (idx < 10) {
					SrcChanneableValue = radioSettings.getStartFrequency()
							+ (radioSettings.getFrequencyStep() * idx);
					// The count is ORed under the divider shifted left by 16, so it must stay
					// below 0x10000 or it changes the divider bits.
					SrcChanneableValue = (radioSettings.getPllDivider() << 16)
							| SrcChanneableValue;
				} else {
					SrcChanneableValue = radioSettings.getFrequencyStep() * (idx - 10) + 3661;
					SrcChanneableValue = (radioSettings.getPllDivider() << 16)
							| SrcChanneableValue;
				}
				writeRegister(0xC03, SrcChanneableValue);
			} else if (nVer == 32) {
				if (idx < 12) {
					SrcChanneableValue = radioSettings.getStartFrequency()
							+ (radioSettings.getFrequencyStep() * idx);
					SrcChanneableValue = (radioSettings.getPllDivider() << 16)
							| SrcChanneableValue;
				} else {
					SrcChanneableValue = radioSettings.getFrequencyStep() * (idx - 12) + 3701;
					SrcChanneableValue = (radioSettings.getPllDivider() << 16)
							| SrcChanneableValue;
				}
				writeRegister(0xC03, SrcChanneableValue);
			} else if (nVer == 13 || nVer == 14) {
				// the first three entries are not evenly spaced
				if (idx < 3) {
					if (idx == 0) {
						SrcChanneableValue = radioSettings.getStartFrequency();
						SrcChanneableValue = (radioSettings.getPllDivider() << 16)
								| SrcChanneableValue;
					} else if (idx == 1) {
						SrcChanneableValue = 0x23DC;
						SrcChanneableValue = (radioSettings.getPllDivider() << 16)
								| SrcChanneableValue;
					} else if (idx == 2) {
						SrcChanneableValue = 0x23E8;
						SrcChanneableValue = (radioSettings.getPllDivider() << 16)
								| SrcChanneableValue;
					}

				} else {
					// From entry 3 on, the spacing is regular again, counted from 9204.
					SrcChanneableValue = radioSettings.getFrequencyStep() * (idx - 3) + 9204;
					SrcChanneableValue = (radioSettings.getPllDivider() << 16)
							| SrcChanneableValue;
				}
				writeRegister(0xC03, SrcChanneableValue);
			} else {
				SrcChanneableValue = radioSettings.getFrequencyStep() * idx
						+ radioSettings.getStartFrequency();
				SrcChanneableValue = (radioSettings.getPllDivider() << 16)
						| SrcChanneableValue;

				Logger.log(0, true, TAG, "plldivmult = "
						+ SrcChanneableValue);

				writeRegister(0xC03, SrcChanneableValue);
			}

			writeRegister(0xC04, PLL_CHANNEL_TABLE_REG);
			// write the entry as disabled
			nResult = writeRegister(0xC02, 0);

			for (int cndx = 0; cndx < channelList.length; cndx++) {
				// The low 16 bits hold the count and the upper bits hold the PLL divider, so the
				// value is count * 6 / divider. Count 3610 with divider 24 gives 902.5, which
				// prints as "902.5" and is compared as "9025". Channel list entries must use that
				// dot-free form to match.
				double dbFrequency = (SrcChanneableValue & 0xffff) * 6.0
						/ (SrcChanneableValue >> 16);
				String chFrequency = Double.toString(dbFrequency).replaceAll(
						"\\.", "");
				Logger.log(0, false, TAG,
						"channelList[" + cndx + "] = " + channelList[cndx]
						+ " ,channel = " + chFrequency + " ,ch = "
						+ dbFrequency);
				if (channelList[cndx].equals(chFrequency)) {
					channelArray[cndx] = idx;
					Logger.log(0, true, TAG, "set idx = "
							+ idx + ", channel = " + chFrequency
							+ " ,channel arr idx = " + cndx);
					// mark entry as valid
					nResult = writeRegister(0xC02, 1);
					cndx++;
				}
			}
		}

		// List positions that matched no entry keep index 0.
		radioSettings.setChannelIndexes(channelArray);
		Logger.log(0, true, TAG, "status = " + nResult);

		// nResult holds only the status of the most recent 0xC02 write, so the final entry's write
		// decides the return value.
		if (nResult <= 0) {
			Logger.log(0, true, TAG,
					"enable channel data write error = " + nResult);
			return -1;
		}
		return 0;
	}

	/**
	 * Builds the channel table and saves the hopping table on a worker thread.
	 * 
	 * @return 0
	 */
	private int saveHoppingTable() {
		Logger.log(3, false, TAG, "indy_save_frequency_enable_channel_table");

		// This runs on its own thread and the method returns at once. The caller learns the
		// outcome only from event 22, which carries -1 if the channel table failed and 0 when
		// done. Event 21 marks the start.
		final Thread thread = new Thread() {

			@Override
			public void run() {
				// Busy stays set for the whole run and is cleared on both exit paths.
				setBusy(true);

				sendEvent(0, 21, 0, null);
				int nResult = setupChannels(2, true);
				if (nResult != 0) {
					Logger.log(0, true, TAG, "Region setting error nResult = "
							+ nResult);
					setBusy(false);

					sendEvent(0, 22, -1, null);
					return;
				}

				int RegionCode = radioSettings.getRegion();
				int PLL_CHANNEL_TABLE_REG = 336003328;
				if (getRegionType(RegionCode) == 1) {
					PLL_CHANNEL_TABLE_REG = 336003840;
				}

				// 0xAC holds 250 while the per-slot registers are rewritten, and gets the region
				// code back at the end.
				writeRegisterInt((short) 0xAC, 250);
				// Each of the 50 slots owns three registers starting at 0xBC + 3*i: flag,
				// channelized value and PLL config. Slot 2, for example, uses 0xC2, 0xC3 and 0xC4.
				// Selected slots get flag 3 and all others get flag 1.
				for (int i = 0; i < 50; i++) {
					if (i < radioSettings.getChannelCount()) {
						writeRegisterInt((short) (i * 3 + 0xBC), 1);
						int[] intChannels = radioSettings.getChannelIndexes();

						for (int j = 0; j < intChannels.length; j++) {
							// A slot counts as selected when its index appears in the indexes
							// stored by setupChannels. Because unmatched list positions hold 0,
							// slot 0 is selected whenever any list entry went unmatched.
							if (i == intChannels[j]) {
								// enable frequency
								writeRegisterInt((short) (i * 3 + 0xBC), 3);

								// calculate freq div mult count for each freq
								int appChannelableValue;

								int SrcChanneableValue = 3;
								if (RegionCode == 5) {
									if (i < 10) {
										SrcChanneableValue = radioSettings.getStartFrequency()
												+ (radioSettings.getFrequencyStep() * i);
										SrcChanneableValue = (radioSettings
												.getPllDivider() << 16)
												| SrcChanneableValue;
									} else {
										SrcChanneableValue = radioSettings
												.getFrequencyStep() * (i - 10) + 3661;
										SrcChanneableValue = (radioSettings
												.getPllDivider() << 16)
												| SrcChanneableValue;
									}
									appChannelableValue = SrcChanneableValue;
								} else if (RegionCode == 32) {
									if (i < 12) {
										SrcChanneableValue = radioSettings.getStartFrequency()
												+ (radioSettings.getFrequencyStep() * i);
										SrcChanneableValue = (radioSettings
												.getPllDivider() << 16)
												| SrcChanneableValue;
									} else {
										SrcChanneableValue = radioSettings
												.getFrequencyStep() * (i - 12) + 3701;
										SrcChanneableValue = (radioSettings
												.getPllDivider() << 16)
												| SrcChanneableValue;
									}
									appChannelableValue = SrcChanneableValue;
								} else if (RegionCode == 13 || RegionCode == 14) {
									if (i < 3) {
										if (i == 0) {
											SrcChanneableValue = radioSettings
													.getStartFrequency();
											SrcChanneableValue = (radioSettings
													.getPllDivider() << 16)
													| SrcChanneableValue;
										} else if (i == 1) {
											SrcChanneableValue = 0x23DC;
											SrcChanneableValue = (radioSettings
													.getPllDivider() << 16)
													| SrcChanneableValue;
										} else if (i == 2) {
											SrcChanneableValue = 0x23E8;
											SrcChanneableValue = (radioSettings
													.getPllDivider() << 16)
													| SrcChanneableValue;
										}

									} else {
										SrcChanneableValue = radioSettings
												.getFrequencyStep() * (i - 3) + 9204;
										SrcChanneableValue = (radioSettings
												.getPllDivider() << 16)
												| SrcChanneableValue;
									}
									appChannelableValue = SrcChanneableValue;

								} else {
									SrcChanneableValue = radioSettings.getFrequencyStep() * i
											+ radioSettings.getStartFrequency();
									SrcChanneableValue = (radioSettings.getPllDivider() << 16)
											| SrcChanneableValue;
									appChannelableValue = SrcChanneableValue;
								}

								// set the frequency channelized value
								writeRegisterInt((short) (i * 3 + 0xBC + 1),
										appChannelableValue);

								// configure the channel's PLL value
								final int freqCfg0 = PLL_CHANNEL_TABLE_REG;
								writeRegisterInt((short) (i * 3 + 0xBC + 2), freqCfg0);

								// Scanning stops at the first hit, so a slot's registers are
								// written once.
								break;
							}
						}
					} else {
						writeRegisterInt((short) (i * 3 + 0xBC), 1);
					}
				}
				writeRegisterInt((short) 0xAC, radioSettings.getRegion());

				// The table is committed before busy is cleared and the completion event is sent.
				commitSetting(11);
				setBusy(false);
				sendEvent(0, 22, 0, null);

			}
		};
		thread.setName("enable_channel_table save_hopping");
		thread.start();

		return 0;
	}

	/**
	 * Reads one setting by id and returns the integer from the response. It returns -1 when the
	 * device is unavailable, the id is unknown, the request fails or no response arrives.
	 */
	protected int getRegSetting2(final int nNum) {
		Logger.log(3, false, TAG, "indyGetRegSetting");

		if (!isAvailable()) {
			return -1;
		}

		int nResult = 0;
		updateFlags(0, getPendingFlags());

		accessState.reset();
		accessState.setCommand(nNum);
		updateFlags(0x200, 0);
		switch (nNum) {
		case 0x13:
			nResult = readRegister(0x0705);
			break;
		case 0x16:
			nResult = readRegister(0);
			break;
		case 0x1A:
			// These ids are read through 0x0903 or 0x0905 only after 0x902 is set to 1.
			writeRegister(0x902, 0x0001);
			nResult = readRegister(0x0903);
			break;
		case 0x1C:
			writeRegister(0x902, 0x0001);
			nResult = readRegister(0x0903);
			break;
		case 0x1F:
			nResult = readRegister(0x0706);
			break;
		case 0x21:
			writeRegister(0x902, 0x0001);
			nResult = readRegister(0x0903);
			break;
		case 0x24:
			nResult = readSettings();
			break;
		case 0x28:
			writeRegister(0x902, 0x0001);
			nResult = readRegister(0x0905);
			break;
		case 0x40:
			nResult = readRegister(0x0201);
			break;
		case 0x45:
			nResult = readRegister(0x0C19);
			break;
		case 0x46:
			nResult = readRegister(0x0C1A);
			break;
		case 0x47:
			nResult = readRegister(0x0C1B);
			break;
		case 0x48:
			nResult = readRegister(0x0C1C);
			break;
		case 0x4C:
			nResult = readRegister(0x0908);
			break;
		}

		if (nResult <= 0) {
			updateFlags(0, getPendingFlags());
			return -1;
		}

		waitResponse(0L);
		Logger.log(3, false, TAG, "end indyGetRegSetting");

		if (getResponseString() == null) {
			return -1;
		}

		int nTest = ByteUtils2.toInt(getResponseString());
		// A zero result from the 0x24 read is followed by a 700 pause and a reload of the cached
		// settings.
		if (nNum == 0x0024 && nTest == 0) {
			ByteUtils2.sleep(700L);
			reloadSettings();
		}

		return nTest;
	}

	/**
	 * Only the cached settings are updated, except for 0x3F, which is also applied. Unparsable
	 * values become 0, unknown ids are ignored, and the result is 0 whenever the device is
	 * available.
	 */
	protected int setSetting2(final int nSetting, final String value) {
		Logger.log(3, false, TAG, "indySetSetting");
		if (!isAvailable()) {
			return -1;
		}

		int nValue = ByteUtils2.parseIntOrDefault(value, 0);
		switch (nSetting) {
		case 0x0005:
			radioSettings.setConfig5(nValue);
			break;
		case 0x0011:
			radioSettings.setConfig17(nValue);
			break;
		case 0x0019:
			radioSettings.setConfig25(nValue);
			break;
		case 0x0026:
			radioSettings.setConfig38(nValue);
			break;
		case 0x0027:
			radioSettings.setConfig39(nValue);
			break;
		case 0x002D:
			// The password falls back to 0 unless the value is exactly 8 hex characters. Those are
			// packed big-endian, so "0A0B0C0D" becomes 0x0A0B0C0D.
			radioSettings.setAccessPassword(0);
			if (value.length() == 8) {
				byte[] PW = ByteUtils2.hexToBytes(value);
				int temp = ((PW[0] & 0xFF) << 24) + ((PW[1] & 0xFF) << 16)
						+ ((PW[2] & 0xFF) << 8) + (PW[3] & 0xFF);
				radioSettings.setAccessPassword(temp);
			}
			break;
		case 0x0032:
			radioSettings.setConfig50(nValue);
			break;
		case 0x0033:
			radioSettings.setConfig51(nValue);
			break;
		case 0x0034:
			radioSettings.setConfig52(nValue);
			break;
		case 0x003F:
			radioSettings.setConfig63(nValue);
			applySetting(nValue);
			break;
		}

		return 0;
	}

	/**
	 * Returns the raw response text rather than an integer. It returns null when the device is
	 * unavailable, the id is unknown, the read fails or nothing comes back.
	 */
	protected String getRegSettingString(final int nNum) {
		Logger.log(3, false, TAG, "indyGetRegSettingInternal");

		if (!isAvailable()) {
			return null;
		}

		updateFlags(0x200, 0);

		int res = 0;
		switch (nNum) {
		case 0x22:
			res = readRegister(0x0801);
			break;
		case 0x20:
			res = readRegister(0x0803);
			break;
		case 0x17:
			res = readRegister(0x0804);
			break;
		case 0x35:
			res = readRegister(0x0805);
			break;
		case 0x04:
			res = readRegister(0x0802);
			break;
		case 0x36:
			res = readRegister(0x0806);
			break;
		case 0x37:
			res = readRegister(0x0807);
			break;
		case 0x38:
			res = readRegister(0x0808);
			break;
		case 0x39:
			res = readRegister(0x0809);
			break;
		case 0x3A:
			res = readRegister(0x080A);
			break;
		case 0x3B:
			res = readRegister(0x080B);
			break;
		case 0x3C:
			res = readRegister(0x080C);
			break;
		}

		if (res <= 0) {
			updateFlags(0, getPendingFlags());
			return null;
		}
		waitResponse(0L);
		Logger.log(3, false, TAG, "end indyGetRegSettingE710");
		if (getResponseString() == null) {
			return null;
		}
		return getResponseString();
	}

	/**
	 * The four send methods differ only in the flag raised and the wait passed to waitResponse.
	 * Short uses 0x2000 with 2500, medium uses 0x4000 with 2500 after a 3 pause, long uses 0x8000
	 * with 20000, and extended uses 0x8000 with 4500.
	 */
	@Override
	protected int sendShortCommand(final byte[] command) {
		// Pending flags are cleared before this command's own flag is raised.
		updateFlags(0, getPendingFlags());
		int nResult = 0;
		updateFlags(0x2000, 0);
		// A protocol version other than 1 or 2 sends nothing and returns -1.
		switch (getProtocolVersion()) {
		case 1:
			nResult = writeDataCommand(command);
			break;
		case 2:
			// Protocol 2 APIs
			nResult = sendPayload(command);
			break;
		}

		if (nResult <= 0) {
			updateFlags(0, getPendingFlags());
			return -1;
		}

		waitResponse(2500L);
		if (getResponseString() == null) {
			return -1;
		}
		return ByteUtils2.toInt(getResponseString());
	}

	@Override
	protected int sendMediumCommand(final byte[] command) {
		ByteUtils2.sleep(3L);

		updateFlags(0, getPendingFlags());
		int nResult = 0;
		updateFlags(0x4000, 0);
		switch (getProtocolVersion()) {
		case 1:
			nResult = writeDataCommand(command);
			break;
		case 2:
			// Protocol 2 APIs
			nResult = sendPayload(command);
			break;
		}

		if (nResult <= 0) {
			updateFlags(0, getPendingFlags());
			return -1;
		}

		waitResponse(2500L);
		if (getResponseString() == null) {
			return -1;
		}
		return ByteUtils2.toInt(getResponseString());
	}

	@Override
	protected int sendLongCommand(final byte[] command) {
		updateFlags(0, getPendingFlags());

		int nResult = 0;
		updateFlags(0x8000, 0);
		switch (getProtocolVersion()) {
		case 1:
			nResult = writeDataCommand(command);
			break;
		case 2:
			// Protocol 2 APIs
			nResult = sendPayload(command);
			break;
		}

		if (nResult <= 0) {
			updateFlags(0, getPendingFlags());
			return -1;
		}

		waitResponse(20000L);
		if (getResponseString() == null) {
			return -1;
		}
		return ByteUtils2.toInt(getResponseString());
	}

	@Override
	protected int sendExtendedCommand(final byte[] command) {
		updateFlags(0, getPendingFlags());

		int nResult = 0;
		updateFlags(0x8000, 0);
		switch (getProtocolVersion()) {
		case 1:
			nResult = writeDataCommand(command);
			break;
		case 2:
			// Protocol 2 APIs
			nResult = sendPayload(command);
			break;
		}

		if (nResult <= 0) {
			updateFlags(0, getPendingFlags());
			return -1;
		}

		waitResponse(4500L);
		if (getResponseString() == null) {
			return -1;
		}
		return ByteUtils2.toInt(getResponseString());
	}

	private int writeRegisterLong(final short nNumber, final long nValue) {
		updateFlags(0, getPendingFlags());
		updateFlags(0x1000, 0);
		int nResult = 0;
		nResult = sendRegisterWriteLong(nNumber, nValue);
		if (nResult <= 0) {
			updateFlags(0, getPendingFlags());
			return -1;
		}

		waitResponse(0L);
		if (getResponseString() == null) {
			return -1;
		}
		return ByteUtils2.toInt(getResponseString());
	}

	/**
	 * Writes an int value to a register and waits for the response.
	 * 
	 * @return int
	 */
	private int writeRegisterInt(final short nNumber, final int nValue) {
		updateFlags(0, getPendingFlags());
		updateFlags(0x1000, 0);
		int nResult = 0;
		nResult = sendRegisterWrite(nNumber, nValue);
		if (nResult <= 0) {
			updateFlags(0, getPendingFlags());
			return -1;
		}

		waitResponse(0L);
		if (getResponseString() == null) {
			return -1;
		}
		return ByteUtils2.toInt(getResponseString());
	}

	/**
	 * Unknown ids write nothing and return 0.
	 */
	protected int setOemSetting2(final int rConfig, final String value) {
		Logger.log(3, false, TAG, "indySetOemSetting");
		if (!isAvailable()) {
			return -1;
		}

		accessState.reset();
		accessState.setCommand(rConfig);

		int nValue = ByteUtils2.parseIntOrDefault(value, 0);
		int nResult = 0;
		switch (rConfig) {
		case 0x000B:
			radioSettings.setGlobalBand(nValue);
			Logger.log(3, false, TAG, "mSettings.nGlobalBand = " + nValue);
			nResult = writeGlobalBand();
			break;
		case 0x0018:
			radioSettings.setLinkProfile(nValue);
			Logger.log(3, false, TAG, "mSettings.setLinkProfile = " + nValue);
			nResult = writeLinkProfile();
			break;
		case 0x0023:
			radioSettings.setBaudRate(nValue);
			Logger.log(3, false, TAG, "mSettings.setBaudRate = " + nValue);
			nResult = writeBaudRate();
			break;
		case 0x002B:
			radioSettings.setPowerLimitation(nValue);
			Logger.log(3, false, TAG, "mSettings.setPowerLimitation = " + nValue);
			nResult = writePowerLimitation();
			break;
		case 0x0044:
			radioSettings.setLbt(nValue);
			Logger.log(3, false, TAG, "SET LBT = " + nValue);
			nResult = writeRegisterInt((short) 0x3C3, nValue);
			break;
		}
		// Here a result of 0 means success, unlike the setters that want a positive result. After
		// a link profile, power limit or LBT change, the region settings are read back through id
		// 0x24.
		if ((rConfig == 0x0018 || rConfig == 0x002B || rConfig == 0x0044)
				&& nResult == 0) {
			// reload the region settings
			getRegSetting2(0x0024);
		}

		return nResult;
	}

	/**
	 * Only id 0x25 writes anything, and any other id returns -1. Flag 0x0400 is raised for the
	 * call and always cleared before returning.
	 */
	protected int setRegSelSetting2(final int value,
			final SelectionCriterias criteria) {
		Logger.log(3, false, TAG, "indySetRegSelSetting");
		if (!isAvailable()) {
			return -1;
		}

		updateFlags(0, getPendingFlags());

		int nResult = 0;
		accessState.reset();
		accessState.setCommand(value);
		updateFlags(0x0400, 0);

		switch (value) {
		case 0x0025:
			copySelection(criteria);
			nResult = writeSelection();
			break;
		}
		updateFlags(0, 0x0400);

		if (nResult > 0) {
			return 0;
		}
		return -1;
	}

	/**
	 * <p>Sets the region together with its hopping table.
	 * @param nSetting Setting Value (Ex, RFID_SET_REGION)
	 * @param nValue Setting Country Code for REGION
	 * @param frequency_chan_table Hopping Table ex) {"902250", "904750"....}
	 * @return 0 if the Setting operation was successful,
	 * -3 if the table is missing or the region is out of range, otherwise -1
	 */
	protected int setRegSettingChannels(final int nSetting, final int nValue,
			final String[] frequency_chan_table) {
		Logger.log(3, false, TAG, "indySetRegSetting 1");
		if (!isAvailable()) {
			return -1;
		}

		if (frequency_chan_table == null || frequency_chan_table.length == 0) {
			Logger.log(3, true, TAG, "no channel table");
			return -3;
		}

		// Region codes outside 0..39 are rejected before any state changes.
		if (nValue > 39 || nValue < 0) {
			Logger.log(0, true, TAG,
					"RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
			return -3;
		}

		updateFlags(0, getPendingFlags());
		int nResult = 0;
		accessState.reset();
		accessState.setCommand(nSetting);

		updateFlags(0x0400, 0);
		switch (nSetting) {
		case 0x41:
			// The region code is stored as the global band, and the list replaces the cached
			// channel list before the worker starts.
			radioSettings.setGlobalBand(nValue);
			radioSettings.setChannelList(frequency_chan_table);
			nResult = saveHoppingTable();

			// saveHoppingTable always returns 0, which becomes 1 here. The call therefore reports
			// success once the worker has started, and the real outcome arrives as event 22.
			if (nResult == 0) {
				nResult++;
			}
			break;
		}
		updateFlags(0, 0x0400);
		if (nResult > 0) {
			return 0;
		}
		return -1;
	}

	/**
	 * Returns 0 when the write for the id returned a positive status, and -1 otherwise, including
	 * for unknown ids.
	 */
	protected int setRegSetting2(final int nSetting, final String sValue1,
			final String lValue1, final String flagsValue,
			final String fValue1) {
		Logger.log(3, false, TAG, "indySetRegSetting");

		if (!isAvailable()) {
			return -1;
		}

		updateFlags(0, getPendingFlags());
		accessState.reset();
		accessState.setCommand(nSetting);

		int nResult = 0;
		int nValue1 = ByteUtils2.parseIntOrDefault(sValue1, 0);
		int nValue = 0;
		updateFlags(0x0400, 0);
		switch (nSetting) {
		case 0x0013:
			radioSettings.setConfig19(nValue1);
			nResult = writeConfig19();
			break;
		case 0x001B:
			setConfig27(nValue1, lValue1, ByteUtils2.toInt(flagsValue),
					ByteUtils2.toInt(fValue1));
			nResult = writeConfig27();
			break;
		case 0x001F:
			radioSettings.setConfig31(nValue1);
			nResult = writeRegister(0x0706, nValue1);
			break;
		case 0x0021:
			radioSettings.setConfig33(nValue1);
			radioSettings.setConfig33Second(ByteUtils2.parseIntOrDefault(lValue1, 0));
			radioSettings.setConfig33Third(ByteUtils2.parseIntOrDefault(flagsValue, 0));
			nResult = writeConfig33(sValue1, lValue1, flagsValue);
			break;
		case 0x0028:
			radioSettings.setConfig40(nValue1);
			nResult = writeConfig40();
			break;
		case 0x003D:
			// Values other than "1" and "0" leave nResult at 0, which the bump below turns into
			// success without any write.
			if (sValue1.equals("1")) {
				radioSettings.setChannelFlag(true);
				nResult = configureChannels(2, true);
			} else if (sValue1.equals("0")) {
				radioSettings.setChannelFlag(false);
				nResult = configureChannels(2, false);
			}

			// configureChannels signals success with 0, so it is raised to 1 for the positive
			// check at the end.
			if (nResult == 0) {
				nResult++;
			}
			break;
		case 0x003E:
			radioSettings.setChannelSelection(nValue1);
			nResult = configureChannels(2, true);

			if (nResult == 0) {
				nResult++;
			}
			break;
		case 0x0040:
			radioSettings.setConfig64(nValue1);
			nResult = writeConfig64(nValue1);
			break;
		case 0x0045:
			radioSettings.setDynRfMode(nValue1);
			// The cached value is parsed as decimal, but the register gets a hex parse: "10" is
			// cached as 10 and written as 16.
			nValue = ByteUtils2.parseRadix(sValue1, 16);
			Logger.log(3, false, TAG, "DYNRFMODE = " + nValue);
			nResult = writeRegister(0xC19, nValue);
			break;
		case 0x0046:
			radioSettings.setDynStartQ(nValue1);
			nValue = ByteUtils2.parseRadix(sValue1, 16);
			Logger.log(3, false, TAG, "DYN_START_Q val = " + nValue);
			nResult = writeRegister(0xC1A, nValue);
			break;
		case 0x0047:
			radioSettings.setDynModeSequence(nValue1);
			nValue = ByteUtils2.parseRadix(sValue1, 16);
			Logger.log(3, false, TAG, "DYN_MODE_SEQUENCE val = "
					+ nValue);
			nResult = writeRegister(0xC1B, nValue);
			break;
		case 0x0048:
			radioSettings.setDynModeMinMaxQ(nValue1);
			nValue = ByteUtils2.parseRadix(sValue1, 16);
			Logger.log(3, true, TAG,
					"DYN_MODE_MIN_MAX_Q_PER_MODE val = " + nValue);
			nResult = writeRegister(0xC1C, nValue);
			break;
		case 0x0049:
			// The first two characters, such as "0x", are dropped before the hex parse. Input that
			// is not hex after that throws NumberFormatException.
			int mac = Integer.parseInt(sValue1.substring(2, sValue1.length()),
					16);
			long write = Long.parseLong(
					lValue1.substring(2, lValue1.length()), 16);
			Logger.log(3, true, TAG, "mac = " + mac + " ,write = "
					+ write);
			nResult = writeMacRegister(mac, write);
			break;
		case 0x004C:
			// The entered value is scaled by 10 and negated in two's complement, so "45" becomes
			// -450.
			int rssi = Integer.parseInt(sValue1);

			rssi *= 10;
			rssi = ~rssi; // Flip bits
			rssi += 1; // Add 1 to flipped
			Logger.log(3, true, TAG, "rssi = " + rssi);
			int threshold = ByteUtils2.parseRadix(
					ByteUtils2.toHexString(ByteUtils2.toBytes(rssi)), 16);
			Logger.log(3, true, TAG, "threshold = " + threshold);
			// The filtering config 0x907 is written first, and only the threshold write decides
			// the result.
			int tresh = writeRegister(0x907, 0x12);
			Logger.log(3, true, TAG,
					"ENABLE HST_INV_RSSI_FILTERING_CONFIG = " + tresh);

			nResult = writeRegister(0x908, threshold);

			Logger.log(3, true, TAG,
					"ENABLE HST_INV_RSSI_FILTERING_THRESHOLD = " + nResult);
			break;
		}
		updateFlags(0, 0x0400);

		if (nResult > 0) {
			return 0;
		}
		return -1;
	}

	/**
	 * Switches to the fixed channel of the current region and turns hopping on.
	 * 
	 * @return 0
	 */
	protected int enableHopping() {

		// Turns the channel flag off before the fixed channel is programmed.
		setRegSetting2(0x003D, Integer.toString(0), null, null, "0");
		int nVer = radioSettings.getRegion();
		int PLL_CHANNEL_TABLE_REG = 336003328;
		if (nVer == 1) {
			PLL_CHANNEL_TABLE_REG = 336003840;
		}
		// The fixed channel's value goes to 0x010D and its PLL config to 0x010E, using region
		// rules like those of the channel table.
		int channel = radioSettings.getFixedChannel();
		if (nVer == 5) {
			if (channel < 10) {
				writeRegister(0x010D, radioSettings.getStartFrequency()
						+ (radioSettings.getFrequencyStep() * channel)
						| (radioSettings.getPllDivider() << 16));
			} else {
				writeRegister(0x010D, (radioSettings.getFrequencyStep() * (channel - 10) + 3661)
						| (radioSettings.getPllDivider() << 16));
			}

			writeRegister(0x010E, PLL_CHANNEL_TABLE_REG);
		} else if (nVer == 32) {
			if (channel < 12) {
				writeRegister(0x010D, radioSettings.getStartFrequency()
						+ (radioSettings.getFrequencyStep() * channel)
						| (radioSettings.getPllDivider() << 16));
			} else {
				writeRegister(0x010D, (radioSettings.getFrequencyStep() * (channel - 12) + 3701)
						| (radioSettings.getPllDivider() << 16));
			}

			writeRegister(0x010E, PLL_CHANNEL_TABLE_REG);
		} else if (nVer == 13 || nVer == 14) {
			if (channel == 0) {
				writeRegister(0x010D, radioSettings.getStartFrequency()
						+ (radioSettings.getFrequencyStep() * channel)
						| (radioSettings.getPllDivider() << 16));
			} else if (channel == 1) {
				writeRegister(0x010D, ((radioSettings.getFrequencyStep() * channel + 9180)
						| (radioSettings.getPllDivider() << 16)));
			} else if (channel == 2) {
				writeRegister(0x010D, ((radioSettings.getFrequencyStep() * channel + 9192)
						| (radioSettings.getPllDivider() << 16)));
			} else {
				writeRegister(0x010D,
						((radioSettings.getFrequencyStep() * (channel - 3) + 9204)
								| (radioSettings.getPllDivider() << 16)));
			}
			writeRegister(0x010E, PLL_CHANNEL_TABLE_REG);
		} else {
			writeRegister(0x010D, radioSettings.getStartFrequency()
					+ (radioSettings.getFrequencyStep() * channel)
					| (radioSettings.getPllDivider() << 16));
			writeRegister(0x010E, PLL_CHANNEL_TABLE_REG);
		}

		// The results of these writes are ignored, and the method always returns 0.
		writeRegister(0x0114, radioSettings.getHopConfig());
		writeRegister(0x0113, findNextEnabledChannel());

		writeRegister(0x0100, 0x000C);
		writeRegister(0x0101, 0);

		// Writing 0x17 to 0xF000 and setting the 0x200000 bit come last.
		setHoppingFlag(true);
		updateFlags(0x200000, 0);
		return 0;
	}

	/**
	 * Writes 0x18 to 0xF000, clears the fixed channel registers and the 0x200000 bit, and always
	 * returns 0.
	 */
	protected int disableHopping() {
		setHoppingFlag(false);
		writeRegister(0x010D, 0);
		writeRegister(0x010E, 0);

		updateFlags(0, 0x200000);
		return 0;
	}

	/**
	 * Returns the index of the first channel whose bit is set in the channel mask.
	 */
	private int findNextEnabledChannel() {
		// This loop exits only if the channel mask has a bit set below getHopChannelCount(). When
		// one is set, it returns the lowest set index, so mask 0b1100 gives 2.
		int channelCount = -1;
		do {
			channelCount++;
			if (channelCount >= radioSettings.getHopChannelCount()) {
				channelCount = 0;
			}
		} while ((((1 << channelCount) & radioSettings.getChannelMask()) == 0));
		return channelCount;
	}

	private void setHoppingFlag(final boolean isOn) {
		final int appChannellableValue;
		if (isOn) {
			appChannellableValue = 0x17;
		} else {
			appChannellableValue = 0x18;
		}
		writeRegister(0xF000, appChannellableValue);
	}
}
