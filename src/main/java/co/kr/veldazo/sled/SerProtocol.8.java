package co.kr.veldazo.sled;

/**
 * Protocol for the serial link that matches response frames against the pending command state and
 * records a text result for each.
 */
class SerProtocol extends BaseProtocol {
	private static final String TAG = SerProtocol.class.getSimpleName();
	/**
	 * Static, so every instance shares this one lock for bcState, separate from stateLock, which
	 * guards currentState.
	 */
	protected static final Object LOCK = new Object();
	int responseCode;
	protected final SerialHandler handler = new SerialHandler(this);

	int mode = 0;
	int maxRetries = 2;

	protected int bcState = 0;
	private ChargeInfo chargeInfo;

	// Sets the bits of "state" and clears the bits of "clearState"
	@Override
	protected void setState(int state, int clearState) {
		DebugLog.log(3, false, TAG, "SetState " + commandName(clearState) + " -> " + commandName(state));
		synchronized (stateLock) {
			// Zero or negative arguments are skipped, so setState(0, 0) changes no bits but still
			// reaches clearHotswap.
			if (state > 0) currentState |= state;
			if (clearState > 0) currentState &= ~clearState;
		}

		// Runs on every state change, including calls that set and clear nothing.
		this.clearHotswap();

		DebugLog.log(3, false, TAG, "SetState = " + currentState);
	}

	@Override
	protected int getState() {
		synchronized (stateLock) {
			return currentState;
		}
	}

	@Override
	protected int getBcState() {
		synchronized (LOCK) {
			return bcState;
		}
	}

	@Override
	protected void setBcState(int state) {
		DebugLog.log(3, false, TAG, "SetBCState" );
		synchronized (LOCK) {
			bcState = state;
		}

		DebugLog.log(3, false, TAG, "SetState = " + bcState);
	}

	/**
	 * Reads ready without taking either lock.
	 */
	protected boolean isReady() {
		return this.ready;
	}

	private void setReady(boolean ready) {
		this.ready = ready;
	}


	protected int analyzeCommand(byte[] bytes) {
		int commandType;
		int result;

		// Preset to "-1" so that every early return leaves a failure marker instead of the
		// previous result.
		setStoredText("-1");

		frameParser.parse(bytes);
		result = frameParser.getResult();
		if (result == 0) {
			commandType = frameParser.getFlags();
			// A frame with flag bit 0 set returns before the state is touched, so the pending
			// state stays set for a later frame.
			if ((commandType & 0x01) == 1) {
				return 0;
			}

			commandType = frameParser.getCommandId();
			// Commands 5, 7, 11 and 6 return early and never reach the state clear below; only
			// command 5 forwards its payload.
			if (commandType == 5) {
				postMessage(4, 88, 0, (Object) frameParser.getPayload());
				return 0;
			} else if (commandType == 7) {
				return 0;
			} else if (commandType == 11) {
				return 0;
			} else if (commandType == 6) {
				return 0;
			} else if (commandType == 3) {
				// Result is always 0 inside this branch, so Integer.toString(result) stores "0"
				// for every command that uses it.
				setStoredText(Integer.toString(result));
			} else if (commandType == 4) {
				frameParser.getStatus();
				setStoredText(Integer.toString(result));
			} else if (commandType == 12) {
				postMessage(4, 88, -32, (Object) null);
				setStoredText(Integer.toString(result));
			} else if (commandType == 9) {
				String name = frameParser.getName();
				setStoredText(name);
			} else if (commandType == 2) {
				setStoredText(Integer.toString(result));
				frameParser.getCount();
				frameParser.getBarcode();
				frameParser.getCodeId();
				frameParser.getBarcodeLength();
			} else if (commandType == 8) {
				// The access state is reset only when the status code is 0; the duress value is
				// stored either way.
				if (frameParser.getStatusCode() == 0)
					accessState.reset();

				int duress = frameParser.getDuress();
				setStoredText(Integer.toString(duress));
			} else if (commandType == 10) {
				setStoredText(Integer.toString(result));
			} else if (commandType == 0) {
				setStoredText(Integer.toString(result));
			} else if (commandType == 1) {
				setStoredText(Integer.toString(result));
			} else {
				setStoredText(Integer.toString(result));
			}

			// Bit 0 is known to be clear here, so this tests bit 1 alone: flags 0x02 keeps the
			// pending state, while 0x00 clears it.
			if ((frameParser.getFlags() & 0x03) != 2) {
				// Passing the current state as clearState clears every bit set, but only when that
				// value is positive; a state with the sign bit set is left untouched because
				// setState ignores non-positive arguments.
				setState(0, getState());
			}
		} else {
			// A frame that fails to parse clears the pending state and leaves the stored text at
			// "-1".
			setState(0, getState());
		}

		// Always returns 0; callers learn the outcome only from the stored text and the state.
		return 0;
	}

	//----------------------------------------------------------------------------------------------

	// Stores the result of a response frame according to the current state
	protected int analyzeSD(byte[] bytes) {
		// The state is read once and matched by exact value, so a state with several bits combined
		// falls through to the final else branch.
		int commandType = getState();
		setStoredText("-1");
		DebugLog.log(3, false, TAG, "analyzeSD::state = " + commandType);

		if (commandType == 66112) {
			// bytes[5] is read next, so at least 6 bytes are required; a shorter frame returns
			// with the state still set and the stored text left at "-1".
			if (bytes.length < 6) return 0;
			// A frame whose command byte does not match the pending state is ignored and the state
			// is kept, so a stray reply cannot complete the wrong request.
			if (!isValidCommand(commandType, bytes[5])) return 0;
			setStoredText(parseResult(bytes));
		} else if (commandType == 66128) {
			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;
			setStoredText(parseResult(bytes));
		} else if (commandType == 66144) {
			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;
			setStoredText(parseResult(bytes));
		} else if (commandType == 65552) {
			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;
			// The sled type is updated only for frames of 8 bytes or more, although only index 6
			// is read; shorter valid frames still store "0".
			if ((bytes != null) && (bytes.length > 7))
				updateSledType(bytes[6]);
			setStoredText("0");
		} else if (commandType == 66640) {

			// This message is posted before the length and command checks, so it fires even for
			// frames that are then rejected.
			postMessage(4, 90, 0, (Object) null);
			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;
			setStoredText(parseResult(bytes));
		} else if (commandType == 65568) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			setStoredText("0");
		} else if (commandType == 65584) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			setStoredText(parsePayload(bytes));
		} else if (commandType == 66448) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			setStoredText(parseResult(bytes));
		} else if (commandType == 66064) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;


			// For sled type 1 the stored text comes from isSledCharging rather than from this
			// frame's payload.
			if (getSledType() == 0x01) {
				String ret = isSledCharging();
				DebugLog.log(3, false, TAG, "Analyze IN analyzeSD::state = " + ret);
				setStoredText(ret);
			} else {
				String ret = parsePayload(bytes);
				DebugLog.log(3, false, TAG, "Analyze OUT analyzeSD::state = " + ret);
				setStoredText(ret);
			}

		} else if (commandType == 66944) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			setStoredText(parsePayload(bytes));
		} else if (commandType == 66080) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			// When isConnected reports false the stored text is "-5", and the state is still
			// cleared at the end.
			if (isConnected(bytes))
				setStoredText(parseVersionPayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 65616) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parseVersionPayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66832) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePresetPayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66864) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePresetPayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66896) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePresetPayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66928) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePresetPayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66400) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parseVersionPayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66560) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parseVersionPayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66704) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66672) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 65632) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 65648) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 65664) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 65680) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66384) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66048) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 65792) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText("0");
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 65808) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText("0");
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66688) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66656) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 65824) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText("0");
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 65888) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText("0");
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66576) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText("0");
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66592) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 67344) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText("0");
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 67360) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66816) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66848) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66880) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66912) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66336) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText("0");
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 65904) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 65920) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66368) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 65936) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 65872) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText("0");
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66352) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText("0");
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 65840) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText("0");
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 65856) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parseRtcPayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66160) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parseResult(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66176) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parseResult(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66192) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parseResult(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66304) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parseResult(bytes));
			else
				setStoredText(Integer.toString(-5));
		} else if (commandType == 66320) {

			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parseResult(bytes));
			else
				setStoredText(Integer.toString(-5));
		}

		else {
			// Any state not listed above, including 0, is handled as a generic payload reply after
			// the same length and command checks.
			if (bytes.length < 6) return 0;
			if (!isValidCommand(commandType, bytes[5])) return 0;

			if (isConnected(bytes))
				setStoredText(parsePayload(bytes));
			else
				setStoredText(Integer.toString(-5));
		}

		// Reached only after a frame passed both checks, so rejected frames never clear the
		// pending state.
		setState(0, getState());

		// Always returns 0, whether the frame was accepted or rejected.
		return 0;
	}
}
