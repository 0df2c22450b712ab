package co.kr.veldazo.sled;

import android.util.Log;

/**
 * Serial protocol layer that drives the barcode module through a lazily created BarcodeController
 * and checks device responses against the pending request state.
 */
class SerProtocol extends BaseProtocol {

	private static final String TAG = SerProtocol.class.getSimpleName();

	int responseCode;

	/************************ start barcode control methods ************************/

	protected final SerialHandler handler = new SerialHandler(this);

	int customOffset;
	int customLength;
	String customData;

	int maxRetries = 2;

	private BarcodeResponseThread barcodeResponseThread;

	private final Object barcodeLock = new Object();

	protected void sendMessageToHandler(int what, int arg1, int arg2, Object obj, long delayMillis) {
		Logger.log(Log.DEBUG, false, TAG, "sendMessage");
		try {
			// an empty string payload is sent as no payload
			if (obj != null) {
				String str = (String) obj;
				if (str.isEmpty())
					obj = null;
			}

			// With no third-party handler set, the message is dropped and only logged.
			if (thirdPartyHandler != null) {
				Logger.log(Log.DEBUG, false, TAG, "sendMessage to Thirdpaty");
				thirdPartyHandler.sendMessageDelayed(thirdPartyHandler.obtainMessage(what, arg1, arg2, obj), delayMillis);
			} else
				Logger.log(Log.DEBUG, false, TAG, "sendMessage::Handler is NULL!!!");
		} catch (NullPointerException e) {
			Logger.log(0, true, TAG, "mHandler is null");
		}
	}

	/**
	 * Stops any previous thread first, so at most one response thread exists. A new one starts
	 * only in barcode state 3, which checkBarcodeStatus sets just before calling this.
	 */
	private synchronized void startBarcodeResponseThread(long timeoutMillis) {
		Logger.log(Log.DEBUG, true, TAG, "startBCResponseThread");

		stopBarcodeResponseThread();
		if (getBarcodeState() == 3) {
			barcodeResponseThread = new BarcodeResponseThread(this, timeoutMillis);
			barcodeResponseThread.setName("BarcodeResponseThread");
			barcodeResponseThread.start();
		}
	}

	/**
	 * Only logs when no thread is running. The reference is cleared so a cancelled thread is never
	 * cancelled again or reused.
	 */
	private synchronized void stopBarcodeResponseThread() {
		Logger.log(Log.DEBUG, true, TAG, "stopBCResponseThread");

		if (barcodeResponseThread != null)
			barcodeResponseThread.cancel();

		barcodeResponseThread = null;
	}

	/**
	 * Returns true only when the controller had to be created. That call initializes it and skips
	 * the status query. With an existing controller, it queries status and returns false.
	 */
	protected boolean checkBarcodeStatus() {
		if (barcodeController == null) {
			Logger.log(Log.DEBUG, true, TAG, "checkBCBarcodeStatus");

			barcodeController = new BarcodeController(serialPort, this);
			barcodeController.initialize();

			barcodeController.setResumeListener((BCResumeListener) null);
			barcodeDisabled = false;
			return true;
		} else {
			Logger.log(Log.DEBUG, true, TAG, "checkBCBarcodeStatus #1 => BARCODE " + (getBarcodeState() == 1 ? "OPEN_STATUS" : "CLOSE_STATUS"));

			// State 3 must be set before the response thread is started, because
			// startBarcodeResponseThread starts no thread in any other state. The lock keeps
			// concurrent callers from interleaving the state change, the query and the thread
			// start.
			synchronized (barcodeLock) {
				setBarcodeState(3);

				barcodeController.checkStatus();
				// The response timeout is 200 ms.
				startBarcodeResponseThread(100 * 2);
			}
		}
		return false;
	}

	/**
	 * Creates and initializes the controller on first use and clears barcodeDisabled. Returns true
	 * only when it created the controller on this call.
	 */
	protected boolean checkBarcodeAlive() {
		if (barcodeController == null) {
			Logger.log(Log.DEBUG, true, TAG, "checkBCBarcodeAlive");

			barcodeController = new BarcodeController(serialPort, this);
			barcodeController.initialize();

			barcodeController.setResumeListener((BCResumeListener) null);
			barcodeDisabled = false;
			return true;
		}
		return false;
	}

	/**
	 * Unlike the other barcode calls, this does not create the controller, so it returns false
	 * until one exists.
	 */
	protected boolean barcodePressed() {
		Logger.log(Log.DEBUG, false, TAG, "barcodePressed");

		if (barcodeController != null) {
			barcodeController.pressTrigger();
			return true;
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
			return false;
		}
	}

	/**
	 * Creates the controller if needed before releasing, so a release can succeed even when no
	 * press was accepted.
	 */
	protected boolean barcodeReleased(boolean  autodecode) {
		Logger.log(Log.DEBUG, false, TAG, "barcodeReleased");
		checkBarcodeAlive();

		if (barcodeController != null) {
			barcodeController.releaseTrigger(autodecode);
			return true;
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
			return false;
		}
	}

	protected int barcodeGetParamInt(int type, String param) {
		Logger.log(Log.DEBUG, false, TAG, "barcodeGetParamInt");

		checkBarcodeAlive();

		if (barcodeController != null) {
			return barcodeController.getParamInt(type, param);
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
			// -35 is the not-active result. The String getters below return it as the text "-35".
			return -35;
		}
	}

	protected int barcodeSetParamStr(int type, String param, String value) {
		Logger.log(Log.DEBUG, false, TAG, "barcodeSetParamStr");

		checkBarcodeAlive();

		if (barcodeController != null) {
			return barcodeController.setParamStr(type, param, value);
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
			return -35;
		}
	}

	protected String barcodeGetParamStr(int type, String param) {
		Logger.log(Log.DEBUG, false, TAG, "barcodeGetParamStr");

		checkBarcodeAlive();

		if (barcodeController != null) {
			return barcodeController.getParamStr(type, param);
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
			return Integer.toString(-35);
		}
	}

	protected int barcodeSetParameter(int type, String param) {
		Logger.log(Log.DEBUG, false, TAG, "barcodeSetParameter");

		checkBarcodeAlive();

		if (barcodeController != null) {
			return barcodeController.setParameter(type, param);
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
			return -35;
		}
	}

	protected String barcodeGetParameter(int type) {
		Logger.log(Log.DEBUG, false, TAG, "barcodeGetParameter");

		checkBarcodeAlive();

		if (barcodeController != null) {
			return barcodeController.getParameter(type);
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
			return Integer.toString(-35);
		}
	}

	protected int barcodeGetSupportedDevicesInfo() {
		Logger.log(Log.DEBUG, false, TAG, "barcodeGetSupportedDevicesInfo");

		checkBarcodeAlive();

		if (barcodeController != null) {
			return barcodeController.getSupportedDevicesInfo();
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
			return -35;
		}
	}

	/**
	 * Maps device error codes 1 to 9 onto -48 to -40 in reverse order (code n gives n - 49, so
	 * 0x03 gives -46). Any other code gives -1.
	 */
	private int toErrorCode(int errCode) {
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

	// checks that the response command byte belongs to the pending request state
	private boolean isValidCommand(int reqState, byte ccmd) {
		boolean result = true;
		// Compound assignment casts the result back to byte, so ccmd keeps its signed range
		// -128..127. Expected values above 127 are therefore written as negative byte values.
		ccmd &= 0xFF;
		// Each request state accepts exactly one response command byte. Any state not listed here
		// is rejected by the default branch.
		switch (reqState) {
		case 65552:
			if (ccmd != 112)
				result = false;
			break;
		case 65568:
			if (ccmd != 113)
				result = false;
			break;
		case 65584:
			if (ccmd != 8)
				result = false;
			break;
		case 65616:
			if (ccmd != 0)
				result = false;
			break;
		case 65632:
			if (ccmd != 1)
				result = false;
			break;
		case 65648:
			if (ccmd != 2)
				result = false;
			break;
		case 65664:
			if (ccmd != 3)
				result = false;
			break;
		case 65680:
			if (ccmd != 7)
				result = false;
			break;
		case 65792:
			if (ccmd != -128)
				result = false;
			break;
		case 65808:
			if (ccmd != -124)
				result = false;
			break;
		case 65824:
			if (ccmd != -123)
				result = false;
			break;
		case 65840:
			if (ccmd != -122)
				result = false;
			break;
		case 65856:
			if (ccmd != 16)
				result = false;
			break;
		case 65872:
			if (ccmd != -112)
				result = false;
			break;
		case 65888:
			if (ccmd != -119)
				result = false;
			break;
		case 65904:
			if (ccmd != 19)
				result = false;
			break;
		case 65920:
			if (ccmd != 17)
				result = false;
			break;
		case 65936:
			if (ccmd != 18)
				result = false;
			break;
		case 66048:
			if (ccmd != -111)
				result = false;
			break;
		case 66064:
			if (ccmd != 20)
				result = false;
			break;
		case 66080:
			if (ccmd != 9)
				result = false;
			break;
		case 66112:
			if (ccmd != -15)
				result = false;
			break;
		case 66128:
			if (ccmd != -14)
				result = false;
			break;
		case 66144:
			if (ccmd != -13)
				result = false;
			break;
		case 66160:
			if (ccmd != -31)
				result = false;
			break;
		case 66176:
			if (ccmd != -30)
				result = false;
			break;
		case 66192:
			if (ccmd != -29)
				result = false;
			break;
		case 66304:
			if (ccmd != -28)
				result = false;
			break;
		case 66320:
			if (ccmd != -27)
				result = false;
			break;
		case 66336:
			if (ccmd != -109)
				result = false;
			break;
		case 66352:
			if (ccmd != -108)
				result = false;
			break;
		case 66368:
			if (ccmd != 21)
				result = false;
			break;
		case 66384:
			if (ccmd != 22)
				result = false;
			break;
		case 66400:
			if (ccmd != 23)
				result = false;
			break;
		case 66416:
			if (ccmd != 6)
				result = false;
			break;
		case 66432:
			if (ccmd != -125)
				result = false;
			break;
		case 66448:
			if (ccmd != -96)
				result = false;
			break;
		case 66560:
			if (ccmd != 24)
				result = false;
			break;
		case 66576:
			if (ccmd != -106)
				result = false;
			break;
		case 66592:
			if (ccmd != 28)
				result = false;
			break;
		// These states accept any response command byte.
		case 66608:
		case 66624:
		case 2097152:
			break;
		case 66640:
			if (ccmd != -77)
				result = false;
			break;
		case 66656:
			if (ccmd != -76)
				result = false;
			break;
		case 66672:
			if (ccmd != -75)
				result = false;
			break;
		case 66688:
			if (ccmd != -74)
				result = false;
			break;
		case 66704:
			if (ccmd != -73)
				result = false;
			break;
		case 66816:
			if (ccmd != -72)
				result = false;
			break;
		case 66832:
			if (ccmd != -71)
				result = false;
			break;
		case 66848:
			if (ccmd != -70)
				result = false;
			break;
		case 66864:
			if (ccmd != -69)
				result = false;
			break;
		case 66880:
			if (ccmd != -68)
				result = false;
			break;
		case 66896:
			if (ccmd != -67)
				result = false;
			break;
		case 66912:
			if (ccmd != -66)
				result = false;
			break;
		case 66928:
			if (ccmd != -65)
				result = false;
			break;
		case 66944:
			if (ccmd != 25)
				result = false;
			break;
		case 67088:
			if (ccmd != 64)
				result = false;
			break;
		case 67104:
			if (ccmd != 65)
				result = false;
			break;
		case 67120:
			if (ccmd != 66)
				result = false;
			break;
		case 67136:
			if (ccmd != 67)
				result = false;
			break;
		case 67152:
			if (ccmd != 68)
				result = false;
			break;
		case 67168:
			if (ccmd != 69)
				result = false;
			break;
		case 67184:
			if (ccmd != 70)
				result = false;
			break;
		case 67200:
			if (ccmd != 71)
				result = false;
			break;
		case 67216:
			if (ccmd != 72)
				result = false;
			break;
		case 67328:
			if (ccmd != 75)
				result = false;
			break;
		case 67344:
			if (ccmd != -117)
				result = false;
			break;
		case 67360:
			if (ccmd != 31)
				result = false;
			break;
		case 67376:
			if (ccmd != -46)
				result = false;
			break;
		case 67392:
			if (ccmd != -47)
				result = false;
			break;
		case 67408:
			if (ccmd != -45)
				result = false;
			break;
		case 67424:
			if (ccmd != -44)
				result = false;
			break;
		default:
			result = false;
			break;
		}
		// A mismatch is only logged; the caller decides what to do with a false result.
		if (result == false) {
			Logger.log(Log.DEBUG, false, TAG, "invalidCommand result = " + result + " state = " + commandName(reqState) + " ccmd = "
					+ ccmd);
		}
		return result;
	}

	/**
	 * Gives a readable name for a request state, used only in log messages.
	 */
	private String commandName(int reqState) {
		// Used as the name for states 66624 to 66704, whose cases below break without assigning
		// one.
		String name = "RS_SB_SET_COMMAND";
		switch (reqState) {
		case 0:
			name = "RS_NONE";
			break;
		case 2:
			name = "RS_INVENTORY";
			break;
		case 4:
			name = "RS_READ";
			break;
		case 8:
			name = "RS_WRITE";
			break;
		case 16:
			name = "RS_LOCK";
			break;
		case 32:
			name = "RS_KILL";
			break;
		case 64:
			name = "RS_BLOCKWRITE";
			break;
		case 128:
			name = "RS_BLOCKERASE";
			break;
		case 256:
			name = "RS_BLCOKPERMALOCK";
			break;
		case 512:
			name = "RS_READ_REGISTER";
			break;
		case 1024:
			name = "RS_WRITE_REGISTER";
			break;
		case 2048:
			name = "RS_READ_OEMDATA";
			break;
		case 4096:
			name = "RS_WRITE_OEMDATA";
			break;
		case 8192:
			name = "RS_UPDATE_FW_BEGIN";
			break;
		case 16384:
			name = "RS_UPDATE_FW";
			break;
		case 32768:
			name = "RS_UPDATE_FW_END";
			break;
		case 65536:
			name = "RS_SD_TRIGGER_PRESSED";
			break;
		case 65552:
			name = "RS_SD_CONNECT";
			break;
		case 65568:
			name = "RS_SD_DISCONNECT";
			break;
		case 65584:
			name = "RS_SD_CONNECT_STATE";
			break;
		case 65616:
			name = "RS_SD_GET_VERSION";
			break;
		case 65632:
			name = "RS_SD_GET_BATTERY_STATUS";
			break;
		case 65648:
			name = "RS_SD_GET_BATCH_TOTAL_COUNT";
			break;
		case 65664:
			name = "RS_SD_GET_BATCH_RECORD";
			break;
		case 65680:
			name = "RS_SD_GET_TRIGGER_MODE";
			break;
		case 65792:
			name = "RS_SD_SET_RTC_TIME";
			break;
		case 65808:
			name = "RS_SD_REMOVE_ALL_BATCH";
			break;
		case 65824:
			name = "RS_SD_SET_BUZZER_LEVEL";
			break;
		case 65840:
			name = "RS_SD_SET_AUTO_SLEEP_TIMEOUT";
			break;
		case 65856:
			name = "RS_SD_GET_RTC_TIME";
			break;
		case 65872:
			name = "RS_SD_SET_TRIGGER_MODE";
			break;
		case 65888:
			name = "RS_SD_SET_BUZZER_MUTE";
			break;
		case 65904:
			name = "RS_SD_GET_BUZZER_MUTE";
			break;
		case 65920:
			name = "RS_SD_GET_BUZZER_LEVEL";
			break;
		case 65936:
			name = "RS_SD_GET_AUTO_SLEEP_TIMEOUT";
			break;
		case 66048:
			name = "RS_SD_RFID_REBOOT";
			break;
		case 66064:
			name = "RS_SD_GET_CHARGE_STATE";
			break;
		case 66080:
			name = "RS_SD_GET_SERIAL_NUMBER";
			break;
		case 66096:
			name = "RS_SD_UPDATE_SD_FIRMWARE";
			break;
		case 66112:
			name = "RS_SD_UPDATE_FW_BEGIN";
			break;
		case 66128:
			name = "RS_SD_UPDATE_FW";
			break;
		case 66144:
			name = "RS_SD_UPDATE_FW_END";
			break;
		case 66160:
			name = "RS_SD_TEST_LED_COMM";
			break;
		case 66176:
			name = "RS_SD_TEST_LED_BATT";
			break;
		case 66192:
			name = "RS_SD_TEST_LED_MODE";
			break;
		case 66304:
			name = "RS_SD_TEST_LED_POWER";
			break;
		case 66320:
			name = "RS_SD_TEST_LED_STATUS";
			break;
		case 66336:
			name = "RS_SD_SET_MODE_KEY_ENABLE";
			break;
		case 66352:
			name = "RS_SD_SET_TRIGGER_KEY_ENABLE";
			break;
		case 66368:
			name = "RS_SD_GET_MODE_KEY_ENABLE_STATE";
			break;
		case 66384:
			name = "RS_SD_GET_TRIGGER_KEY_ENABLE_STATE";
			break;
		case 66400:
			name = "RS_SD_GET_BT_VERSION";
			break;
		case 66416:
			name = "RS_SD_GET_BT_NAME";
			break;
		case 66432:
			name = "RS_SD_SET_BT_NAME";
			break;
		case 66448:
			name = "RS_SD_SLED_RESET_DEFAULT";
			break;
		case 66560:
			name = "RS_SD_GET_BOOTLOADER_VERSION";
			break;
		case 66576:
			name = "RS_SD_SET_TAG_BUZZER_ENABLE";
			break;
		case 66592:
			name = "RS_SD_GET_TAG_BUZZER_STATE";
			break;
		case 66608:
			name = "RS_SB_REQ_COMMAND";
			break;
		case 66624:
		case 66640:
		case 66656:
		case 66672:
		case 66688:
		case 66704:
			break;
		case 66816:
			name = "RS_SB_SET_PREFIX";
			break;
		case 66832:
			name = "RS_SB_GET_PREFIX";
			break;
		case 66848:
			name = "RS_SB_SET_SUFFIX";
			break;
		case 66864:
			name = "RS_SB_GET_SUFFIX";
			break;
		case 66880:
			name = "RS_SB_SET_PREAMBLE";
			break;
		case 66896:
			name = "RS_SB_GET_PREAMBLE";
			break;
		case 66912:
			name = "RS_SB_SET_POSTAMBLE";
			break;
		case 66928:
			name = "RS_SB_GET_POSTAMBLE";
			break;
		case 66944:
			name = "RS_SD_GET_SLED_BOARD_TYPE";
			break;
		case 67088:
			name = "RS_SD_GET_SMART_BATT_STATUS";
			break;
		case 67104:
			name = "RS_SD_GET_SMART_BATT_VOLTAGE";
			break;
		case 67120:
			name = "RS_SD_GET_SMART_BATT_PRESENT_STATUS";
			break;
		case 67136:
			name = "RS_SD_GET_SMART_BATT_LEVEL";
			break;
		case 67152:
			name = "RS_SD_GET_SMART_BATT_LIFE_TIME";
			break;
		case 67168:
			name = "RS_SD_GET_SMART_BATT_HEALTH";
			break;
		case 67184:
			name = "RS_SD_GET_SMART_BATT_TEMPERATURE";
			break;
		case 67200:
			name = "RS_SD_GET_SMART_BATT_CYCLE_COUNT";
			break;
		case 67216:
			name = "RS_SD_GET_SMART_BATT_CAPACITY";
			break;
		case 67328:
			name = "RS_SD_GET_SMART_BATT_SERIAL";
			break;
		case 67344:
			name = "RS_SD_SET_LED_ENABLE";
			break;
		case 67360:
			name = "RS_SD_GET_LED_ENABLE_STATE";
			break;
		case 131072:
			name = "RS_SD_TRIGGER_RELEASED";
			break;
		case 262144:
			name = "RS_SD_TRIGGER_LOW_BAT";
			break;
		case 524288:
			name = "RS_STOP";
			break;
		case 1048576:
			name = "RS_SD_COMMAND";
			break;
		case 2097152:
			name = "RS_CARRIER_ON";
			break;
		case 4194304:
			name = "RS_ND_AUTHENTICATE_TAM1";
			break;
		case 8388608:
			name = "RS_ND_AUTHENTICATE_TAM2";
			break;
		case 13238271:
			name = "RS_ALL";
			break;
		case 1073741824:
			name = "RS_EXIT";
			break;
		// Unlisted states are named with their numeric value, e.g. "RS_SD_UNKNOWN = 12345".
		default:
			name = "RS_SD_UNKNOWN = " + reqState;
			break;
		}
		return name;
	}

}
