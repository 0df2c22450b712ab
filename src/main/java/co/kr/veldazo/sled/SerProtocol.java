package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bluebird.sled.SledManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

class SerProtocol extends BaseProtocol {

	private static final String TAG = SerProtocol.class.getSimpleName();
	protected final static Object LOCK = new Object();;
	private SerialPort context;
	private SledManager sledManager;

	private boolean connected;
	
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Runnable pollTask = new Runnable() {
		@Override
		public void run() {			
			// Once inventoryRunning is false, the task returns without reposting, ending the
			// 4-second keep-alive chain on the main looper.
			if (!inventoryRunning) {
				return;
			}

			sendKeepAlive();
			mainHandler.postDelayed(this, 4000);
		}
	};
	int maxRetries = 2;
	int errorCode = 0;
	
	int mode = 0;
	private boolean bandSet = false;
	private boolean inventoryRunning = false;

	int accessBank;
	int accessOffset;
	int accessLength;
	String accessPassword;
	private String storedText;

	protected int configValue = 0;
	ITriggerAction triggerAction = null;
	private final Object syncLock = new Object();

	private CopyOnWriteArrayList<byte[]> packetQueue;
	private ArrayList<String> channelFrequencies;
	private ChargeInfo chargeInfo;
	private Thread readThread;
	private BarcodeResponseThread barcodeResponseThread;
	private AccessCmdResponseWaitThread accessCmdResponseThread;
	private AccessCmdResponseThreadE710 accessCmdResponseThread2;
	private FrameParser accessCmdTimeoutResponseThread;

	private String frequency = null;
	
	protected final SerialHandler handler = new SerialHandler(this);

	public SerProtocol(Context con, Handler handler) {
		DebugLog.log(3, false, TAG, "SerProtocol");
		statusCode = 0;
		setReady(false);
		
		mode = 0;
		bandSet = false;
		packetQueue = new CopyOnWriteArrayList<>();
		channelFrequencies = new ArrayList<>();
	
		
		// Initialize manager components
		commandState = new CommandState();
		readerStatus = new ReaderStatus();
		readerInfo = new ReaderInfo();
		rfidConfig = new RfidConfig();
		sledConfig = new SledConfig();
		
		// Initialize protocol handler
		responseParser = new SbResponseParser();
		packetBuilder = new SbPacketBuilder();
		
		
		setStoredText("-1");
		appContext = con;
		eventHandler = handler;
		
		// this.handler is the SerialHandler field, set before the constructor body runs. The
		// handler parameter shadows it and is kept as eventHandler.
		chargeInfo = new ChargeInfo(appContext, this.handler);
		chargeInfo.start();
		opened = false;
		
		barcodeController = new BarcodeController(appContext, this);
		barcodeController.init();
		barcodeController.setResumeListener((BCResumeListener) null);
	}

	
	// Getters and setters for protocol version and sled type
	int getProtocolVersion() {
		// The protocol version is held in maxRetries, default 2, and the sled type in errorCode.
		return maxRetries;
	}

	void setProtocolVersion(int version) {
		maxRetries = version;
	}

	int getSledType() {
		return errorCode;
	}

	void updateSledType(byte value) {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("%02X", value & 255));
		// 0x55 gives type 1. 0x00 gives 2 under protocol version 1 and 3 otherwise. Any other byte
		// gives 0.
		if (builder.toString().equals("55")) {
			errorCode = 1;
		} else if (builder.toString().equals("00")) {
			if (getProtocolVersion() == 1) {
				errorCode = 2;
			} else {
				errorCode = 3;
			}
		} else {
			errorCode = 0;
		}

		DebugLog.log(3, false, TAG, "setSledType :" + errorCode);
	}

	protected boolean setSettingsDefaultE710() {
		DebugLog.log(3, false, TAG, "setSettingsDefaultE710");
		if (!isAvailable()) {
			return false;
		}
		if (rfidConfig == null) {
			return false;
		}
		rfidConfig.loadDefaults();
		sledConfig.loadDefaults();
		sendConfigCommand(25, Integer.toString(0), null, null, "0");
		// Commands go out in this fixed order, 20 ms apart.
		ByteUtils2.sleep(20L);
		sendConfigCommand(33, Integer.toString(rfidConfig.getQValue()), "0", "15", "0");
		ByteUtils2.sleep(20L);
		sendConfigCommand(52, Integer.toString(rfidConfig.getSession()), null, null, "0");
		ByteUtils2.sleep(20L);
		sendConfigCommand(19, Integer.toString(rfidConfig.getTarget()), null, null, "0");
		ByteUtils2.sleep(20L);
		sendConfigCommand(51, Integer.toString(rfidConfig.getToggle()), null, null, "0");
		ByteUtils2.sleep(20L);
		sendConfigCommand(40, Integer.toString(rfidConfig.getLinkProfile()), null, null, "0");
		ByteUtils2.sleep(20L);
		sendConfigCommand(27, "1", null, "0", "0");
		ByteUtils2.sleep(20L);
		// Duty cycle is sent times ten, so 5 becomes "50".
		sendConfigCommand(31, Integer.toString(rfidConfig.getDutyCycle() * 10), null, null, "0");
		ByteUtils2.sleep(20L);
		return true;
	}
	
	protected void setCurrentState(PacketEvent state) {
		// The event is recorded only while the operation state is non-zero.
		if (getOperationState() != 0) {
			currentEvent = state;
		}
	}

	protected PacketEvent getCurrentState() {
		return currentEvent;
	}

	private String parseResult(byte[] data) {
		DebugLog.log(3, false, TAG, "getResult");
		if (data == null || data.length == 0) {
			return null;
		}

		try {
			switch (getProtocolVersion()) {
				case 1:
					// Version 1 frames carry their big-endian length in bytes 3-4 and the result
					// in byte 6; version 2 shifts both by one. The value is returned only when the
					// declared length equals the array length. For example, length 00 09 on a
					// 9-byte array with byte 6 = 0x1F gives "31".
					if (((data[4] & 255) + ((data[3] & 255) * 256)) == data.length) {
						return Long.toString(Long.parseLong(String.format("%02X", data[6]), 16));
					}
					break;
				case 2:
					if (((data[5] & 255) + ((data[4] & 255) * 256)) == data.length) {
						return Long.toString(Long.parseLong(String.format("%02X", data[7]), 16));
					}
					break;
				default:
					break;
			}
			return null;

		} catch (NegativeArraySizeException | NumberFormatException ignored) {
			return null;
		}
	}

	private String parseRtcPayload2(byte[] data) {
		DebugLog.log(3, false, TAG, "getPayloadSDCommon");
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			// Always the version-1 layout: the payload is len - 9 bytes from offset 7, read
			// big-endian. len 12 with bytes 01 02 03 gives "66051". More than 8 bytes, or 8 with
			// the top bit set, overflow parseLong and yield null. len 9 falls back to parseResult,
			// len 8 means "0", and anything shorter gives null. The array must hold at least len -
			// 2 bytes.
			int len = ((data[4] & 255) + ((data[3] & 255) * 256));
			if (len > 9) {
				int size = len - 9;
				byte[] dataTemp = new byte[size];
				System.arraycopy(data, 7, dataTemp, 0, size);

				long value;
				if (size > 1) {
					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < size; i++) {
						builder.append(String.format("%02X", dataTemp[i]));
					}
					DebugLog.log(3, false, TAG, "rtc data = " + builder.toString());
					value = Long.parseLong(builder.toString(), 16);
				} else {
					value = Long.parseLong(String.format("%02X", dataTemp[0]), 16);
				}
				return Long.toString(value);
			} else if (len == 9) {
				return parseResult(data);
			} else if (len == 8) {
				return "0";
			}
			return null;
		} catch (NegativeArraySizeException | NumberFormatException ignored) {
			return null;

		}
	}

	private String parseRegionInfo(byte[] data) {
		DebugLog.log(3, false, TAG, "getPayloadRegionInfo");
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			switch (getProtocolVersion()) {
				case 2:
					// Version 2 only. Returns the len - 10 bytes from offset 8 as an uppercase hex
					// string, not a number. len 10 falls back to parseResult, and len 9 means "0".
					int val_len = ((data[5] & 255) + ((data[4] & 255) * 256));
					if (val_len > 10) {
						int size = val_len - 10;
						byte[] dataTemp = new byte[size];
						System.arraycopy(data, 8, dataTemp, 0, size);
						StringBuilder builder = new StringBuilder();
						for (int i = 0; i < size; i++) {
							builder.append(String.format("%02X", dataTemp[i]));
						}
						DebugLog.log(3, false, TAG, "getPayloadRegionInfo::val = " + builder.toString());
						return builder.toString();
					} else if (val_len == 10) {
						return parseResult(data);
					} else if (val_len == 9) {
						return "0";
					}
					break;
				default:
					break;
			}
			return null;
		} catch (NegativeArraySizeException e2) {
			e2.getMessage();
		} catch (NumberFormatException e4) {
			e4.getMessage();
		}
		return null;
	}

	private String parsePayload(byte[] data) {
		DebugLog.log(3, false, TAG, "getPayload");
		if (data == null || data.length == 0) {
			return null;
		}

		try {
			// Same layout rules as parseRtcPayload2. Case 2 uses offset 8 and len - 10 because its
			// length field sits one byte later. Other protocol versions yield null.
			switch (getProtocolVersion()) {
				case 1:
					int len = ((data[4] & 255) + ((data[3] & 255) * 256));
					if (len > 9) {
						int size = len - 9;
						byte[] dataTemp = new byte[size];
						System.arraycopy(data, 7, dataTemp, 0, len - 2 - 7);

						long value;
						if (size > 1) {
							StringBuilder builder = new StringBuilder();
							for (int i = 0; i < size; i++) {
								builder.append(String.format("%02X", dataTemp[i]));
							}
							DebugLog.log(3, false, TAG, "rtc data = " + builder.toString());
							value = Long.parseLong(builder.toString(), 16);
						} else {
							value = Long.parseLong(String.format("%02X", dataTemp[0]), 16);
						}
						return Long.toString(value);
					} else if (len == 9) {
						return parseResult(data);
					} else if (len == 8) {
						return "0";
					}
					break;

				case 2:
					int len2 = ((data[5] & 255) + ((data[4] & 255) * 256));
					if (len2 > 10) {
						int size = len2 - 10;
						byte[] dataTemp = new byte[size];
						System.arraycopy(data, 8, dataTemp, 0, size);
						long value;
						if (size > 1) {
							StringBuilder builder = new StringBuilder();
							for (int i = 0; i < size; i++) {
								builder.append(String.format("%02X", dataTemp[i]));
							}
							DebugLog.log(3, false, TAG, "data = " + builder.toString());
							value = Long.parseLong(builder.toString(), 16);
						} else {
							value = Long.parseLong(String.format("%02X", dataTemp[0]), 16);
						}
						return Long.toString(value);
					} else if (len2 == 10) {
						return parseResult(data);
					} else if (len2 == 9) {
						return "0";
					}
					break;
			}
			return null;

		} catch (NegativeArraySizeException e2) {
			e2.getMessage();
		} catch (NumberFormatException e4) {
			e4.getMessage();
		}
		return null;
	}

	private String parseVersionPayload(byte[] data) {
		DebugLog.log(3, false, TAG, "getVersionPayload");
		if (data == null || data.length == 0) {
			return null;
		}

		StringBuilder versionString = new StringBuilder();
		try {
			// Each payload byte becomes one char. Frames of length 7 or 8 instead give byte 6 in
			// decimal. Unlike the other version-2 parsers, case 2 reads from offset 7 and takes
			// len - 9 bytes. A parse exception yields "" rather than null.
			switch (getProtocolVersion()) {
				case 1:
					int len = ((data[4] & 255) + ((data[3] & 255) * 256));
					if (len > 9) {
						int size = len - 9;
						byte[] dataTemp = new byte[size];
						System.arraycopy(data, 7, dataTemp, 0, len - 2 - 7);
						for (int i = 0; i < size; i++) {
							versionString.append((char) ByteUtils2.parseInt(String.format("%02X", dataTemp[i]), 16));
						}
					} else if (len > 6 && len < 9) {
						versionString.append(Integer.toString(data[6] & 0xFF));
					}
					break;
				case 2:
					int len2 = ((data[5] & 255) + ((data[4] & 255) * 256));
					if (len2 > 9) {
						int size = len2 - 9;
						byte[] dataTemp = new byte[size];
						System.arraycopy(data, 7, dataTemp, 0, size);
						for (int i = 0; i < size; i++) {
							versionString.append((char) ByteUtils2.parseInt(String.format("%02X", dataTemp[i]), 16));
							DebugLog.log(3, false, TAG, "getVersionPayload = " + versionString.toString());
						}
					} else if (len2 > 6 && len2 < 9) {
						versionString.append(Integer.toString(data[6] & 0xFF));
					}
					break;
			}
			return versionString.toString();
		} catch (NegativeArraySizeException e2) {
			e2.printStackTrace();
		} catch (NumberFormatException e3) {
			e3.printStackTrace();
		}
		return "";
	}

	private String parsePresetPayload(byte[] data) {
		DebugLog.log(3, false, TAG, "getPresetPayload");
		if (data == null || data.length == 0) {
			return null;
		}
		StringBuilder presetBuilder = new StringBuilder();
		try {
			switch (getProtocolVersion()) {
				case 1:
					int len = ((data[4] & 255) + ((data[3] & 255) * 256));
					if (len > 9) {
						int size = len - 9;
						byte[] dataTemp = new byte[size];
						System.arraycopy(data, 7, dataTemp, 0, len - 2 - 7);

						for (int i = 0; i < size; i++) {
							presetBuilder.append((char) ByteUtils2.parseInt(String.format("%02X", dataTemp[i]), 16));
						}
					} else if (len == 9) {
						// A 9-byte (version 1) or 10-byte (version 2) reply whose value byte is
						// 0xFF marks the call as unsupported. Any other short reply yields "".
						if ((data[6] & 0xFF) == 0xFF) {
							presetBuilder.append("NOT_SUPPORTED_API");
						}
					}
					break;
				case 2:
					int len2 = ((data[5] & 255) + ((data[4] & 255) * 256));
					if (len2 > 10) {
						int size = len2 - 10;
						byte[] dataTemp = new byte[size];
						System.arraycopy(data, 8, dataTemp, 0, len2 - 2 - 7 - 1);

						for (int i = 0; i < size; i++) {
							presetBuilder.append((char) ByteUtils2.parseInt(String.format("%02X", dataTemp[i]), 16));
						}
					} else if (len2 == 10) {
						if ((data[7] & 0xFF) == 0xFF) {
							presetBuilder.append("NOT_SUPPORTED_API");
						}
					}
					break;
			}
			return presetBuilder.toString();

		} catch (NegativeArraySizeException | NumberFormatException ignored) {

		}
		return "";
	}

	private String parseTidPayload(byte[] data, int arrayLength, int arrayOffset) {
		DebugLog.log(3, false, TAG, "getTIDPayload");
		if (data == null || data.length == 0) {
			return null;
		}
		StringBuilder buffer = new StringBuilder();

		try {
			// Hex of data[arrayLength] up to but excluding data[arrayOffset]. If arrayLength is
			// not below arrayOffset, the result is "".
			int result = arrayOffset;
			for (int i = arrayLength; i < result; i++) {
				buffer.append(String.format("%02X", data[i] & 255));
			}
			return buffer.toString();
		} catch (NegativeArraySizeException | NumberFormatException ignored) {
			return buffer.toString();
		}
	}

	
	@Override
	protected int sendSdCommand(byte[] data) {
		int isWrite;
		// Returns -1 when unavailable, -2 for null or empty data, otherwise the writeToSled
		// result.
		if (!isAvailable()) {
			return -1;
		}
		if (data == null) {
			return -2;
		} else if (data.length <= 0) {
			return -2;
		} else {
			isWrite = data.length;
			// The leading 0 becomes the frame's command byte in buildFrame. sendPayload uses 1
			// instead, so the two paths differ in byte 3 of the frame.
			byte[] buf = new byte[(isWrite + 1)];
			buf[0] = (byte) 0;
			System.arraycopy(data, 0, buf, 1, isWrite);
			return writeToSled(buf);
		}

	}

	/**
	 * Sent as [0, b], giving a 9-byte frame with command byte 0.
	 */
	protected int sendByteCommand(byte b) {
		if (!isAvailable()) {
			return -1;
		}
		byte[] buf = new byte[]{(byte) 0, b};
		return writeToSled(buf);
	}

	@Override
	protected int sendPayload(byte[] payload) {
		if (!isAvailable()) {
			return -1;
		}
		if (payload == null) {
			return -2;
		}
		if (payload.length <= 0) {
			return -2;
		}
		int count = payload.length;
		byte[] frame = new byte[(count + 1)];
		frame[0] = (byte) 1;
		System.arraycopy(payload, 0, frame, 1, count);
		return writeToSled(frame);
	}

	

	/**
	 * Frame size is payload length plus 7: two header bytes, sequence, command, two length bytes
	 * and two checksum bytes, with the payload's first byte used as the command. A 3-byte payload
	 * gives a 10-byte frame with length bytes 00 0A, data at 6..7 and checksum at 8..9. The
	 * payload must hold at least one byte.
	 */
	private final byte[] buildFrame(byte[] payload) {
		// Frame structure: [0xA3][0xA0][SEQUENCE][CMD][LENGTH_HIGH][LENGTH_LOW][DATA...][CHECKSUM_HIGH][CHECKSUM_LOW]
		int frameSize = payload.length + 7;
		byte[] result = new byte[frameSize];
		
		// Add header
		result[0] = (byte) 163;  // 0xA3
		result[1] = (byte) 160;  // 0xA0
		
		// Update sequence number
		if (mode < 256) {
			result[2] = (byte) (mode++ & 255);
		} else {
			mode = 0;
			result[2] = (byte) (mode & 255);
		}
		
		// Set command byte
		result[3] = payload[0];
		
		// Set length (big endian)
		result[4] = (byte) ((frameSize >> 8) & 255);
		result[5] = (byte) (frameSize & 255);
		
		// Copy payload data (skip command byte)
		System.arraycopy(payload, 1, result, 6, payload.length - 1);
		
		// Calculate and add checksum
		int checksum = 0;
		// The checksum is the plain sum of every byte before it, header included, kept to its low
		// 16 bits.
		int checksumPosition = 6 + payload.length - 1;
		for (int i = 0; i < checksumPosition; i++) {
			checksum += result[i] & 255;
		}
		
		// Add checksum (big endian) after current data
		result[checksumPosition] = (byte) ((checksum >> 8) & 255);
		result[checksumPosition + 1] = (byte) (checksum & 255);
		
		return result;
	}

	private int writeToSled(byte[] payload) {
		byte[] frame = buildFrame(payload);
		if (frame == null || frame.length <= 0) {
			return -1;
		}

		int result = -1;  // Default result

		try {
			synchronized (writeLock) {
				// Up to 10 attempts, stopping on the first positive return. If none succeeds, the
				// last non-positive value is returned. The frame is hex-dumped either way.
				for (int i = 0; i < 10; i++) { // Retry up to 10 times
					result = sledManager.BBSledWrite(frame);
					
					if (result > 0) {
						// Successfully written
						break;
					}
					
				}
				
				ByteUtils2.printHex(frame, frame.length);
				
				return result;
			}
		} catch (NullPointerException e) {
			return -1;
		}
	}

	protected int handleSdResponse(byte[] data) {
		
		int result;
		int type;
		int inbounds;
		int status;
	
		
		// Reset to "-1" first, so a reader of the stored text sees "-1" unless this response sets
		// a value.
		setStoredText("-1");
		
		responseParser.parseBarcodeDataE710(data);
		
		result = responseParser.getResult();
		
		
		if (result == 0) {
			
			inbounds = (responseParser.getStatus() & 0x01); // Means In-bounds command
			// In-bounds responses return at once, leaving the stored text at "-1" and register 0
			// untouched. Types 7, 11 and 6 below do the same.
			if (inbounds == 0x01) {
				return 0;
			}

			// Parse response based on operation type
			type = responseParser.getType();
			if (type == 5) {
				postMessage(4, 88, 0, (Object) responseParser.getBarcodeData());
				return 0;
			}
			if (type == 7) {
				return 0;
			}
			if (type == 11) {
				return 0;
			}
			if (type == 6) {
				return 0;
			}
			if (type == 3) {
				setStoredText(Integer.toString(result));
			} else if (type == 4) {
				responseParser.getReasonOfNak();
				setStoredText(Integer.toString(result));
			} else if (type == 12) {
				postMessage(4, 88, -32, (Object) null);
				setStoredText(Integer.toString(result));
			} else if (type == 9) {
				setStoredText(responseParser.getRevision());
			} else if (type == 2) {
				setStoredText(Integer.toString(result));
				responseParser.getSupportedBaudrate();
				responseParser.getSupportedParity();
				responseParser.getSupportedOption();
				responseParser.getSupportedCmds();
			} else if (type == 8) {
				if (responseParser.getRequestParam() == 0) {
					commandState.reset();
				}
				setStoredText(Integer.toString(responseParser.getRequestParamData()));
			} else if (type == 10) {
				setStoredText(Integer.toString(result));
			} else if (type == 0) {
				setStoredText(Integer.toString(result));
			} else if (type == 1) {
				setStoredText(Integer.toString(result));
			} else {
				setStoredText(Integer.toString(result));
			}
			status = responseParser.getStatus();
			// Register 0 is rewritten with the operation state unless the low two status bits
			// equal 2. A non-zero result always rewrites it.
			if ((status & 0x03) != 0x02) {
				writeRegisterLong(0, getOperationState());
			}
		} else {
			writeRegisterLong(0, getOperationState());
		}
		return 0;
	}
	protected int analyzeSdCommon(byte[] response) {
		int result;
		int state = getOperationState();
		setStoredText("-1");

		DebugLog.log(3, false, TAG, "analyzeSDCommon::state = " + state);

		
		// Each known state needs at least 6 bytes and a command byte at index 5 matching the
		// state. Otherwise it returns without writing register 0. Unknown states go straight to
		// the write. The response must not be null.
		if (state == 65552) {
			result = 0;
			if (response.length < 6) {
				
				return 0;
			}
			if (isValidCommand(state, response[5])) {
				// The sled type is read from byte 6 only when the reply exceeds 7 bytes.
				if (response != null && response.length > 7) {
					updateSledType(response[6]);
				}
				setStoredText(Integer.toString(result));
			} else {
				
				return 0;
			}
		} else if (state == 65568) {
			result = 0;
			if (response.length < 6) {
				return 0;
			}
			if (isValidCommand(state, response[5])) {
				setStoredText(Integer.toString(result));
			} else {
				return 0;
			}
		} else if (state == 65584) {
			if (response.length < 6) {
				return 0;
			}

			if (isValidCommand(state, response[5])) {
				setStoredText(parseRtcPayload2(response));
			} else {	
				return 0;
			}
		}
		writeRegisterLong(0, getOperationState());
		return 0;
	}

	
	protected static class SerialHandler extends Handler {
		/**
		 * Held weakly so queued messages do not keep the protocol alive. Messages arriving after
		 * it is collected are dropped.
		 */
		private final WeakReference<SerProtocol> protocolRef;
		
		public SerialHandler(SerProtocol protocol) {
			protocolRef = new WeakReference<SerProtocol>(protocol);
		}
		@Override
		public void handleMessage(Message msg) {
			SerProtocol protocol = protocolRef.get();
            if (protocol != null) {
				protocol.dispatchMessage(msg);
			}
		}
	}
	
}
