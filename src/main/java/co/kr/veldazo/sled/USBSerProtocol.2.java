package co.kr.veldazo.sled;

class USBSerProtocol extends BaseSerialProtocol {
	private static final String TAG = USBSerProtocol.class.getSimpleName();
	public static boolean logEnabled = false;
	String customPattern;
	int mode = 0;
	protected final SerialHandler handler = new SerialHandler(this);
	byte[] buffer;
	int bufferLength;

	class ChannelEntry {
		int code;
		int length;
		int count;
		int timeout;
		ChipType mode;

		ChannelEntry(int code, int length, int count, int timeout, ChipType mode) {
			this.code = code;
			this.length = length;
			this.count = count;
			this.timeout = timeout;
			this.mode = mode;
		}
	}

	/**
	 * Parses one frame and publishes a response string through setResponse. The return value is
	 * always 0; results are carried only by setResponse, setState and handler messages.
	 */
	protected int analyzeResponse(byte[] data) {
		// Preset to "-1" so every early return, and every parser error, reports "-1" unless a
		// branch below overwrites it.
		setResponse("-1");
		frameParser.parse(data);
		int result = frameParser.getErrorCode();
		if (result == 0) {
			int dataIndication = frameParser.getDataIndication();
			// A frame with bit 0 of the data indication set is accepted without touching the
			// state. The response stays "-1".
			if ((dataIndication & 0x1) == 1) {
				return 0;
			}
			int result2 = frameParser.getMessageType();
			// Type 5 is forwarded to the handler with the parsed data. It returns before the
			// response or the state is touched.
			if (result2 == 5) {
				sendMessageToHandler(4, 88, 0, frameParser.getData());
				return 0;
			}
			// Types 7, 11 and 6 are accepted silently. They leave the response at "-1" and do not
			// reset the state.
			if (result2 == 7) {
				return 0;
			} else if (result2 == 11) {
				return 0;
			} else if (result2 == 6) {
				return 0;
			}
			if (result2 == 3) {
				setResponse(Integer.toString(result));
			} else if (result2 == 4) {
				// The event is consumed before the response is published.
				frameParser.consumeEvent();
				setResponse(Integer.toString(result));
			} else if (result2 == 12) {
				// The handler is notified with -32 before the response is set.
				sendMessageToHandler(4, 88, -32, null);
				setResponse(Integer.toString(result));
			} else if (result2 == 9) {
				setResponse(frameParser.getText());
			} else if (result2 == 2) {
				setResponse(Integer.toString(result));
				// After the response is set, every parsed field is cleared so the next frame
				// starts from an empty parser.
				frameParser.clearHeader();
				frameParser.clearLength();
				frameParser.clearPayload();
				frameParser.clearChecksum();
			} else if (result2 == 8) {
				// AccessState is reset only when the status is 0. The value is reported either
				// way.
				if (frameParser.getStatus() == 0) {
					AccessState.reset();
				}
				setResponse(Integer.toString(frameParser.getValue()));
			} else if (result2 == 10) {
				setResponse(Integer.toString(result));
			} else if (result2 == 0) {
				setResponse(Integer.toString(result));
			} else if (result2 == 1) {
				setResponse(Integer.toString(result));
			} else {
				setResponse(Integer.toString(result));
			}
			// Bit 0 was handled by the early return above, so these two bits are only 0 or 2 here.
			// A value of 2 keeps the current state, and 0 resets it through setState.
			if ((frameParser.getDataIndication() & 0x3) == 2) {
				dataIndication = 0;
			} else {
				dataIndication = 1;
			}
			if (dataIndication != 0) {
				setState(0, getState2());
			}
		} else {
			// A nonzero error code always resets the state and keeps the "-1" response.
			setState(0, getState2());
		}
		return 0;
	}

	/**
	 * Handles replies to the common sled commands, where the command byte sits at index 5. A frame
	 * that fails validation returns with the state unchanged and the response at "-1".
	 */
	protected int analyzeSDCommon(byte data[]) {
		int state = getState2();
		setResponse("-1");
		Logger.log(3, false, TAG, "analyzeSDCommon::state = " + state);
		if (state == 65552) {
			if (data.length < 6 || !isValidCommand(state, data[5])) return 0;

			if (data != null) {
				// The sled type is taken from byte 6 only when the frame is longer than 7 bytes.
				if (data.length > 7) {
					setSledType(data[6]);
				}
			}
			setResponse("0");
		} else if (state == 65568) {
			if (data.length < 6 || !isValidCommand(state, data[5])) return 0;

			setResponse("0");
		} else if (state == 65584) {
			if (data.length < 6 || !isValidCommand(state, data[5])) return 0;

			setResponse(getPayloadSDCommon(data));
		}
		setState(0, getState2());
		return 0;
	}

	/**
	 * Handles replies where the command byte sits at index 6, one later than in analyzeSDCommon.
	 * Any state not listed falls to the final branch, which returns the payload. A frame that
	 * fails validation returns before setState, so the command stays pending.
	 */
	protected int analyzeSDE710(byte data[]) {
		int state = getState2();
		setResponse("-1");
		Logger.log(3, false, TAG, "analyzeSDE710::state = " + state);
		if (state == 66112) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			setResponse(getResult(data));
		} else if (state == 66128) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			setResponse(getResult(data));
		} else if (state == 66144) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			setResponse(getResult(data));
		} else if (state == 66640) {
			// The handler is notified before validation, so this message is sent even when the
			// frame is then rejected.
			sendMessageToHandler(4, 90, 0, null);
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			setResponse(getResult(data));
		} else if (state == 67392) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			setResponse(getPayloadRegionInfo(data));
		} else if (state == 67376) {//RS_SD_SET_REGION_INFO
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;
			Logger.log(3, true, TAG, "RS_SD_SET_REGION_INFO::result");
			setResponse("0");
		} else if (state == 67424) {//RS_SD_GET_REGION_INFO_VERSION
			Logger.log(3, true, TAG, "RS_SD_GET_REGION_INFO_VERSION");
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			String result = getPayloadRegionInfo(data);
			// When no payload is found the response stays "-1", but the state is still reset
			// below.
			if (result != null) {
				// The payload is parsed with radix 16 and reported in decimal. For example, a
				// payload of "1A" becomes "26".
				int val = ByteUtils2.parseInt(result, 16);
				String valStr = Integer.toString(val, 10);
				Logger.log(3, true, TAG, "RS_SD_GET_REGION_INFO_VERSION::result = "
						+ result + " ,val = " + valStr);
				setResponse(valStr);
			}
		} else if (state == 67408) {//RS_SD_SET_REGION_INFO_VERSION
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			String result = getPayloadRegionInfo(data);
			Logger.log(3, true, TAG, "RS_SD_SET_REGION_INFO_VERSION::result = " + result);
			setResponse("0");
		} else if (state == 65552) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (data != null) {
				if (data.length > 7) {
					setSledType(data[6]);
				}
			}
			setResponse("0");
		} else if (state == 65568) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			setResponse("0");
		} else if (state == 65584) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			setResponse(getPayload(data));
		} else if (state == 66448) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			setResponse(getResult(data));
		} else if (state == 66064) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			// For sled type 0x01 the charge state is reported instead of the frame payload.
			if (getSledType() == 0x01) {
				setResponse(getChargeState());
			} else {
				setResponse(getPayload(data));
			}
		} else if (state == 66944) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			setResponse(getPayload(data));
		} else if (state == 66080) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			// In the branches that check isConnected, a frame reporting no connection yields "-5"
			// instead of the payload. The state is still reset.
			if (isConnected(data)) {
				setResponse(getVersionPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 65616) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getVersionPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66832) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPresetPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66864) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPresetPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66896) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPresetPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66928) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPresetPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66400) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getVersionPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66560) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getVersionPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66704) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66672) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 67088) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 67104) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 67120) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 67136) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 67152) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 67168) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 67184) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 67200) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 67216) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 67328) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getVersionPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 65632) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 65648) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 65664) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 65680) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66384) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66048) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 65792) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse("0");
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 65808) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse("0");
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66688) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66656) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 65824) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse("0");
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 65888) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse("0");
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66576) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse("0");
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66592) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 67344) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse("0");
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 67360) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 67376) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66816) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66848) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66880) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66912) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66336) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse("0");
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 65904) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 65920) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66368) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 65936) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 65872) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse("0");
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66352) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse("0");
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 65840) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse("0");
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 65856) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(parseRtcPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66160) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getResult(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66176) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getResult(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66192) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getResult(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66304) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getResult(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else if (state == 66320) {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getResult(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		} else {
			if (data.length < 6 || !isValidCommand(state, data[6])) return 0;

			if (isConnected(data)) {
				setResponse(getPayload(data));
			} else {
				setResponse(Integer.toString(-5));
			}
		}
		// Reached only after a frame passed validation in some branch, so the pending command ends
		// here.
		setState(0, getState2());
		return 0;
	}

	/**
	 * Sends a one-byte dummy command so that the UART does not suspend.
	 */
	private void sendKeepAlive() {
		// Exceptions are printed and swallowed, so a failed keep-alive never reaches the caller.
		try {
			sendCommand(new byte[]{0}); // only sends 1 byte
			Logger.log(3, false, "PCP", " Keep-alive dummy sent to prevent UART Suspend");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
