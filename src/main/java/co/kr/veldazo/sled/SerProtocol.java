package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.bluebird.sled.SledManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import android.text.TextUtils;
import co.kr.veldazo.sled.epc_convert.EPCConvert;
import co.kr.veldazo.sled.epc_convert.EPCData;
import java.util.Iterator;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;
import java.io.File;
import android.net.Uri;
import co.kr.veldazo.sled.packageUpdate.PkgEntryInfo;
import co.kr.veldazo.sled.packageUpdate.UpdateCallback;
import co.kr.veldazo.sled.packageUpdate.UpdateCallbackOld;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import android.util.Log;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;


class SerProtocol extends BaseProtocol {

	private static final String TAG = SerProtocol.class.getSimpleName();
	protected final static Object LOCK = new Object();;
	private Context context;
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
	private ChargeInfo sledMonitor;
	private Thread readThread;
	private BarcodeResponseThread barcodeResponseThread;
	private AccessCmdResponseWaitThread accessCmdResponseThread;
	private AccessCmdResponseThreadE710 accessCmdResponseThread2;
	private AccessCmdTimeoutResponseThread accessCmdTimeoutResponseThread;

	private String frequency = null;
	
	protected final SerialHandler handler = new SerialHandler(this);

	// State the protocol keeps for a session (sled, inventory options, access command, helpers).
	private final Object stateLock = new Object();
	private int currentState;
	private PacketEvent currentEvent;
	private boolean sledOpened;
	private boolean opened;
	private boolean ready;
	private int readyState;
	private boolean accessCmdRunning;
	private boolean barcodeDisabled;
	private BarcodeController bcResume;
	private boolean bcResumeStopped;
	private boolean pcFormat;
	private boolean rawMode;
	private boolean hoppingFlag;
	private boolean locationEnabled;
	private boolean reportRssiDirect;
	private boolean disableTidReport;
	boolean rssiLimitEnabled;
	private boolean timeoutDisabled;
	private boolean inventoryFlag1, inventoryFlag3, inventoryFlag4, inventoryFlag5, inventoryFlag6;
	private boolean useNormalMode, useLbtMode, usePwrSavMode, useNbMode, useReportRssi;
	private boolean firstSelectFlag, secondSelectFlag, thirdSelectFlag, fourthSelectFlag;
	private int timedDuration;
	/** The last acknowledge frame: type 0, command 32, 1 ACK or 2 NACK. */
	private final byte[] latestAck = {0, 32, 1};
	private final Object writeLock = new Object();
	private IndySettingResponseThread indySettingResponseThread;
	private InvResponseThread invResponseThread;
	private RfidConfig rfidConfig;
	private SledConfig sledConfig;
	private ReaderInfo readerInfo;
	private ReaderStatus readerStatus;
	private RegisterMap registerMap;
	private SettingsHolder settingsHolder;
	private RfMacCommands rfMacCommands;

	public SerProtocol(Context con, Handler handler) {
		DebugLog.log(3, false, TAG, "SerProtocol");
		statusCode = 0;
		setReady(false);
		
		mode = 0;
		bandSet = false;
		packetQueue = new CopyOnWriteArrayList<>();
		channelFrequencies = new ArrayList<>();
	
		
		// Initialize manager components
		accessState = new CommandState();
		readerStatus = new ReaderStatus();
		readerInfo = new ReaderInfo();
		rfidConfig = new RfidConfig();
		sledConfig = new SledConfig();
		
		// Initialize protocol handler
		responseParser = new SbResponseParser();
		sbPacketBuilder = new SbPacketBuilder();
		
		
		setStoredText("-1");
		context = con;
		thirdPartyHandler = handler;
		
		// this.handler is the SerialHandler field, set before the constructor body runs. The
		// handler parameter shadows it and is kept as thirdPartyHandler.
		chargeInfo = new ChargeInfo(context, this.handler);
		chargeInfo.start();
		opened = false;
		
		barcodeController = new BarcodeController(context, this);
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
		setRegSetting(25, Integer.toString(0), null, null, "0");
		// Commands go out in this fixed order, 20 ms apart.
		ByteUtils2.sleep(20L);
		setRegSetting(33, Integer.toString(rfidConfig.getQValue()), "0", "15", "0");
		ByteUtils2.sleep(20L);
		setRegSetting(52, Integer.toString(rfidConfig.getSession()), null, null, "0");
		ByteUtils2.sleep(20L);
		setRegSetting(19, Integer.toString(rfidConfig.getTarget()), null, null, "0");
		ByteUtils2.sleep(20L);
		setRegSetting(51, Integer.toString(rfidConfig.getToggle()), null, null, "0");
		ByteUtils2.sleep(20L);
		setRegSetting(40, Integer.toString(rfidConfig.getLinkProfile()), null, null, "0");
		ByteUtils2.sleep(20L);
		setRegSetting(27, "1", null, "0", "0");
		ByteUtils2.sleep(20L);
		// Duty cycle is sent times ten, so 5 becomes "50".
		setRegSetting(31, Integer.toString(rfidConfig.getDutyCycle() * 10), null, null, "0");
		ByteUtils2.sleep(20L);
		return true;
	}
	
	protected void setCurrentState(PacketEvent state) {
		// The event is recorded only while the operation state is non-zero.
		if (getState2() != 0) {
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
					result = sledWrite(frame);
					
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
				postMessage(4, 88, 0, responseParser.getBarcodeData());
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
				postMessage(4, 88, -32, null);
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
					accessState.reset();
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
				setState(0, getState2());
			}
		} else {
			setState(0, getState2());
		}
		return 0;
	}
	protected int analyzeSdCommon(byte[] response) {
		int result;
		int state = getState2();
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
		setState(0, getState2());
		return 0;
	}


    int responseCode;
    int customLength;

    /**
     * Analyze and generate message based on response data
     *
     * @param data - response data
     */
    protected int analyzeResponse(byte[] data) {

        // state codes of the pending request
        int baseState = getState2();
        // Stored text is set to "-1" before any branch runs. Every early return 0 below leaves it
        // at "-1" and skips the state reset at the end, so the request stays pending. A branch
        // that accepts the response replaces it with a parsed result, "0" for success without
        // data, or "-5" for a frame that fails isFrameValid.
        setStoredText("-1");
        Logger.log(3, false, TAG, "analyzeSDE710::state = " + baseState);
        if (baseState == 66112) {
            // The length test must stay ahead of data[6]. Because || short-circuits, a frame
            // shorter than 7 bytes returns before index 6 is read. Every branch repeats this
            // guard. A null array throws NullPointerException at data.length.
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            // States 66112, 66128 and 66144 store the parseResult text with no frame check.
            String result = parseResult(data);
            setStoredText(result);
        } else if (baseState == 66128) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            String result = parseResult(data);
            setStoredText(result);
        } else if (baseState == 66144) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            String result = parseResult(data);
            setStoredText(result);
        } else if (baseState == 66640) {
            // This message is posted before the response is checked. It goes out even when the
            // frame is then rejected and the state stays pending.
            postMessage(4, 90, 0, null);
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            String result = parseResult(data);
            setStoredText(result);
        } else if (baseState == 67392) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            // Region info states use parseRegionInfo rather than parseResult, and they store its
            // text as is.
            String result = parseRegionInfo(data);
            setStoredText(result);
        } else if (baseState == 67376) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }
            // Only the command byte is checked here. No payload is read, and success is reported
            // as "0".
            Logger.log(3, true, TAG, "RS_SD_SET_REGION_INFO::result");
            setStoredText("0");
        } else if (baseState == 67424) {
            Logger.log(3, true, TAG, "RS_SD_GET_REGION_INFO_VERSION");
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }
            String result = parseRegionInfo(data);
            if (result != null) {
                // Integer.toString with radix 10 writes the parsed number as decimal text. If
                // parseWithRadix reads result in base 16, "1A" is stored as "26". When result is
                // null, nothing is stored here, so the text stays "-1" while the state is still
                // cleared.
                String val = Integer.toString(ByteUtils2.parseInt(result, 16), 10);
                Logger.log(3, true, TAG, "RS_SD_GET_REGION_INFO_VERSION::result = " + result + " ,val = " + val);

                setStoredText(val);
            }
        } else if (baseState == 67408) {

            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            String result = parseRegionInfo(data);
            // The parsed region info is only logged. The caller always sees "0" for this state
            // once the command check passes.
            Logger.log(3, true, TAG, "RS_SD_SET_REGION_INFO_VERSION::result = " + result);
            setStoredText("0");

        } else if (baseState == 65552) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }
            // Byte 6 is both the command byte checked above and the sled type stored here. A frame
            // of exactly 7 bytes passes the guard but leaves the sled type unchanged, and "0" is
            // still stored.
            if (data != null && data.length > 7) updateSledType(data[6]);
            setStoredText("0");
        } else if (baseState == 65568) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            setStoredText("0");
        } else if (baseState == 65584) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            String result = parsePayload(data);
            setStoredText(result);
        } else if (baseState == 66448) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            String result = parseResult(data);
            setStoredText(result);
        } else if (baseState == 66064) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            // The sled type used here comes from an earlier 65552 response. Type 1 answers from
            // isSledCharging and ignores this frame's payload. Any other type parses the payload.
            if (getSledType() == 1) {
                String result = isSledCharging();
                setStoredText(result);
            } else {
                String result = parsePayload(data);
                setStoredText(result);
            }
        } else if (baseState == 66944) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            String result = parsePayload(data);
            setStoredText(result);
        } else if (baseState == 66080) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            // From this branch on, a response must also pass isFrameValid. On failure "-5" is
            // stored and the state is still cleared at the end, unlike a failed command check. The
            // branches above this one store their parse result without a frame check.
            if (isConnected(data)) {
                String result = parseVersionPayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65616) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parseVersionPayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66832) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePresetPayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66864) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePresetPayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66896) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePresetPayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66928) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePresetPayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66400) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parseVersionPayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66560) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parseVersionPayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66704) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66672) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67088) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67104) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67120) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67136) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67152) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67168) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67184) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67200) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67216) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67328) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parseVersionPayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65632) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65648) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65664) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65680) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66384) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66048) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65792) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            // This branch is acknowledge-only: a valid frame is reported as "0" and any payload is
            // not parsed.
            if (isConnected(data)) {
                setStoredText("0");
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65808) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                setStoredText("0");
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66688) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66656) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65824) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                setStoredText("0");
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65888) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                setStoredText("0");
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66576) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                setStoredText("0");
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66592) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67344) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                setStoredText("0");
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67360) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66816) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66848) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66880) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66912) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66336) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                setStoredText("0");
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65904) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65920) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66368) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65936) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65872) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                setStoredText("0");
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66352) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                setStoredText("0");
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65840) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                setStoredText("0");
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65856) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                // Only state 65856 uses the RTC parser. A frame that passes the command check but
                // fails isFrameValid is stored as "-5".
                String result = parseRtcPayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66160) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                // These states run parseResult but, unlike the first branches, they require a
                // valid frame first.
                String result = parseResult(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66176) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parseResult(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66192) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parseResult(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66304) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parseResult(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66320) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parseResult(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else {

            // Any state not listed above falls back to parsePayload with the same command and
            // frame checks. A new command needs its own branch only if it needs another parser or
            // a different check.
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isConnected(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        }
        // reset state
        setState(0, getState2());
        // Every path returns 0, whether the response was accepted or rejected. Callers must read
        // the outcome from the stored text and the state, not from this value.
        return (0);
    }

    /**
     * Sends a single 0x00 byte through sendSdCommand. Per its log line, it is meant to keep the
     * UART from suspending.
     */
    private void sendKeepAlive() {
        try {
            byte[] gpkg = new byte[]{0x00};
            sendSdCommand(gpkg);
            Logger.log(3, false, "PCP", " Keep-alive dummy sent to prevent UART Suspend");
        } catch (Exception ex) {
            // Exceptions are printed and swallowed, so a failed keep-alive is never reported to
            // the caller.
            ex.printStackTrace();
        }
    }


	private static final int PACKET_TYPE_RF_SWITCH = 0x01;
	private static final int PACKET_TYPE_RF_INVENTORY = 0x02;

	private static final int CODE_E710_TAG_INVENTORY_REPORT = 0x03;
	private static final int CODE_E710_ACCESS_REPORT = 0x29;

	private static final int CODE_E710_ENCODING_INVENTORY_ENCODING_REPORT = 0x57;
	private static final int CODE_E710_INVENTORY_CUSTOM_REPORT = 0x4E;
	private static final int CODE_E710_AUTHENTICATE_M775_REPORT = 0x3F;
	private static final int CODE_E710_ALIVE_REPORT = 0xF0;

	private static final int CODE_E710_BULK_ENCODING_REPORT = 0x58;

	private static final int CODE_E710_RESET_MCU = 0x81;
	private static final int CODE_E710_GET_VERSION = 0x00;
	private static final int CODE_E710_START_INVENTORY = 0x01;
	private static final int CODE_E710_STOP_INVENTORY = 0x02;
	private static final int CODE_E710_GET_RF_POWER = 0x04;
	private static final int CODE_E710_SET_RF_POWER = 0x05;
	private static final int CODE_E710_GET_RF_MODE = 0x06;
	private static final int CODE_E710_SET_RF_MODE = 0x07;
	private static final int CODE_E710_GET_TARGET = 0x08;
	private static final int CODE_E710_SET_TARGET = 0x09;
	private static final int CODE_E710_GET_SINGULATION = 0x0A;
	private static final int CODE_E710_SET_SINGULATION = 0x0B;

	private static final int CODE_E710_GET_TOGGLE = 0x0C;
	private static final int CODE_E710_SET_TOGGLE = 0x0D;
	private static final int CODE_E710_GET_DUTY = 0x0E;
	private static final int CODE_E710_SET_DUTY = 0x0F;
	private static final int CODE_E710_GET_DWELL = 0x10;
	private static final int CODE_E710_SET_DWELL = 0x11;
	private static final int CODE_E710_GET_ACCESSTIMEOUT = 0x12;
	private static final int CODE_E710_SET_ACCESSTIMEOUT = 0x13;
	private static final int CODE_E710_GET_SESSION = 0x14;
	private static final int CODE_E710_SET_SESSION = 0x15;
	private static final int CODE_E710_GET_SELECT_FLAG = 0x16;
	private static final int CODE_E710_SET_SELECT_FLAG = 0x17;
	private static final int CODE_E710_SET_SELECT = 0x19;
	private static final int CODE_E710_CW_TEST_START = 0x1A;
	private static final int CODE_E710_CW_TEST_STOP = 0x1B;
	private static final int CODE_E710_GET_SEL_PARM = 0x1C;
	private static final int CODE_E710_SET_SEL_PARM = 0x1D;

	private static final int CODE_E710_REBOOT = 0x1E;
	private static final int CODE_E710_FW_UPDATE_START = 0x20;
	private static final int CODE_E710_FW_UPDATE_RECEIVE_FILE = 0x21;
	private static final int CODE_E710_FW_UPDATE_END = 0x22;

	private static final int CODE_E710_GET_REGION = 0x23;
	private static final int CODE_E710_SET_REGION = 0x24;

	private static final int CODE_E710_ACCESS_READ = 0x25;
	private static final int CODE_E710_ACCESS_WRITE = 0x26;
	private static final int CODE_E710_ACCESS_LOCK = 0x27;
	private static final int CODE_E710_ACCESS_KILL = 0x28;
	private static final int CODE_E710_GET_FAST_ID = 0x2E;
	private static final int CODE_E710_SET_FAST_ID = 0x2F;

	private static final int CODE_E710_GET_TAG_FOCUS = 0x2C;
	private static final int CODE_E710_SET_TAG_FOCUS = 0x2D;

	private static final int CODE_E710_REMOVE_SELECT = 0x34;

	private static final int CODE_E710_GET_DEFAULT_CHANNELS = 0x35;
	private static final int CODE_E710_GET_ENABLE_CHANNELS = 0x36;
	private static final int CODE_E710_SET_ENABLE_CHANNELS = 0x37;

	private static final int CODE_E710_BLOCK_WRITE = 0x38;
	private static final int CODE_E710_BLOCK_PERMAL_LOCK = 0x39;
	private static final int CODE_E710_BLOCK_ERASE = 0x3A;

	private static final int CODE_E710_GET_RF_POWER_LIMIT = 0x3C;
	private static final int CODE_E710_SET_RF_POWER_LIMIT = 0x3D;
	private static final int CODE_E710_AUTHENTICATE_M775 = 0x3E;

	private static final int CODE_E710_INVENTORY_CUSTOM = 0x4E;

	private static final int CODE_E710_ACCESS_WRITE_BULK = 0x4F;

	private static final int CODE_E710_ACCESS_SWITCH_PRIVATE_MODE = 0x50;
	private static final int CODE_E710_ACCESS_SWITCH_NORMAL_MODE = 0x51;

	private static final int CODE_E710_GET_GEN2X_STATE = 0x52;
	private static final int CODE_E710_SET_GEN2X_STATE = 0x53;

	private static final int CODE_E710_START_INVENTORY_ENCODING = 0x54;
	private static final int CODE_E710_ADD_ENCODING_INFORMATION = 0x55;
	private static final int CODE_E710_STOP_INVENTORY_ENCODING = 0x56;

	private static final int CODE_E710_GET_ANT_PORT = 0x48;
	private static final int CODE_E710_E710_SET_ANT_PORT = 0x49;

	private static final int CODE_E710_GET_RF_MODE_EXPANSION = 0x62;
	private static final int CODE_E710_SET_RF_MODE_EXPANSION = 0x63;

	private static final int CODE_E710_GET_PKG_VERTION = 0x64;
	private static final int CODE_E710_SET_PKG_VERTION = 0x65;

	// NXP
	private static final int CODE_E710_NXP_DNA_KEYINSERTION = 0x66;
	private static final int CODE_E710_NXP_DNA_KEYVERIFICATION = 0x67;
	private static final int CODE_E710_NXP_DNA_KEYACTIVATION = 0x68;
	private static final int CODE_E710_NXP_DNA_AUTHENTICATE_TAM1 = 0x69;
	private static final int CODE_E710_NXP_DNA_AUTHENTICATE_TAM2 = 0x6A;
	int customOffset;

	// Parses one E710 packet: command responses (type 1) and reports (type 2).
	protected int analyzeRfe710(byte[] msg) {
		DebugLog.log(3, false, TAG, "analyzeRFE710");

		int nRFReceive = msg.length;
		int pos = 2;

		int msgType = msg[0] & 0xFF;
		int code = msg[1] & 0xFF;
		DebugLog.log(3, false, TAG, " analyzeRFE710::msgType = " + msgType + " ,code = " + code);

		switch (msgType) {
		case PACKET_TYPE_RF_SWITCH:
			switch (code) {
			case CODE_E710_RESET_MCU:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_RESET_MCU SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_RESET_MCU FAIL::v = " + 0);
				}
				setState(0, getState2());
				break;

			case CODE_E710_GET_VERSION: {
				int versionLength = nRFReceive - 3;
				byte[] VersionData = new byte[versionLength];
				System.arraycopy(msg, 3, VersionData, 0, versionLength);

				if ((msg[pos] & 0xFF) == 0) {
					StringBuilder sb = new StringBuilder(versionLength);
					for (int i = 0; i < versionLength; i++) {
						char c = (char) (VersionData[i] & 0xFF);
						if (c != '.' && c != 0x00 && c != '\n') {
							String ch = Character.toString(c);
							sb.append(ch);
						}
					}
					String bt_RFID_version = sb.toString().replaceAll("[a-zA-Z-_.\\s]", "");
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_VERSION SUCCESS::RFID fw version = " + bt_RFID_version);
					setStoredText(bt_RFID_version);
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_VERSION FAIL");
				}
				setState(0, getState2());
				break;
			}

			case CODE_E710_START_INVENTORY:
				inventoryRunning = true;
				mainHandler.removeCallbacks(pollTask);
				mainHandler.postDelayed(pollTask, 4000L);
				if ((msg[pos] & 0xFF) == 0)
					DebugLog.log(3, false, "PCP", " CODE_E710_START_INVENTORY SUCCESS");
				else
					DebugLog.log(3, false, "PCP", " CODE_E710_START_INVENTORY FAIL");
				break;

			case CODE_E710_STOP_INVENTORY: {
				inventoryRunning = false;
				mainHandler.removeCallbacks(pollTask);
				DebugLog.log(3, false, "PCP", " Keep-alive timer cancelled.");
				int v = msg[pos] & 0xFF;
				if (v == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY SUCCESS");
				} else
					DebugLog.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY FAIL");

				postMessage(0, 6, 0, Integer.toString(v));
				break;
			}

			case CODE_E710_GET_RF_POWER: {
				int dataLength = nRFReceive - 3;
				byte[] power = new byte[dataLength];
				System.arraycopy(msg, 3, power, 0, dataLength);
				int resRFPower = msg[pos] & 0xFF;
				if (resRFPower == 0) {
					int v = ByteUtils2.toInt(power, dataLength - 1);

					if (v != -1)
						radioSettings.setRfPower(v);
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_POWER SUCCESS::v = " + v);

					setStoredText(Integer.toString(radioSettings.getRfPower() / 100));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_POWER FAIL::resResult = " + resRFPower);
				}

				setState(0, getState2());
				break;
			}

			case CODE_E710_SET_RF_POWER: {
				int v = msg[pos] & 0xFF;
				if (v == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_POWER SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_POWER FAIL::resResult = " + v);
				}

				setState(0, getState2());
				break;
			}

			case CODE_E710_GET_RF_MODE: {
				int dataLength = nRFReceive - 3;
				byte[] RFData = new byte[dataLength];
				System.arraycopy(msg, 3, RFData, 0, dataLength);

				if ((msg[pos] & 0xFF) == 0) {
					int v = ByteUtils2.toInt(RFData, dataLength - 1);

					if (v != -1)
						radioSettings.setRfMode(v);
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_MODE SUCCESS::v = " + v);

					setStoredText(Integer.toString(radioSettings.getRfMode()));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_MODE FAIL");
				}
				setState(0, getState2());
				break;
			}

			case CODE_E710_SET_RF_MODE: {
				int v = msg[pos] & 0xFF;
				if (v == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_MODE SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_MODE FAIL::v = " + 0);
				}

				setStoredText(Integer.toString(v));
				setState(0, getState2());
				break;
			}

			case CODE_E710_GET_TARGET: {
				int dataLength = nRFReceive - 3;
				byte[] Target = new byte[dataLength];
				System.arraycopy(msg, 3, Target, 0, dataLength);
				if ((msg[pos] & 0xFF) == 0) {
					int v = ByteUtils2.toInt(Target, dataLength - 1);

					if (v != -1)
						radioSettings.setTarget(v);
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_TARGET SUCCESS::v = " + v);
					setStoredText(Integer.toString(radioSettings.getTarget()));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_TARGET FAIL");
				}
				setState(0, getState2());
				break;
			}

			case CODE_E710_SET_TARGET:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_TARGET SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_TARGET FAIL::v = " + 0);
				}
				setState(0, getState2());
				break;

			case CODE_E710_GET_SINGULATION: {
				int dataLength = nRFReceive - 3;
				System.arraycopy(msg, 3, new byte[dataLength], 0, dataLength);

				int resRF = msg[pos] & 0xFF;

				int resRFSingulation_minQ = msg[3] & 0xFF;
				int resRFSingulation_startQ = msg[4] & 0xFF;
				int resRFSingulation_maxQ = msg[5] & 0xFF;

				if (resRF == 0) {
					DebugLog.log(3, true, "PCP", " CODE_E710_GET_SINGULATION SUCCESS::minQ = " + resRFSingulation_minQ + " ,startQ = " + resRFSingulation_startQ + " ,maxQ = " + resRFSingulation_maxQ);

					switch (accessState.getCommand()) {
					case 26:
						radioSettings.setMinQ(resRFSingulation_minQ);
						setStoredText(Integer.toString(radioSettings.getMinQ()));
						break;
					case 28:
						radioSettings.setMaxQ(resRFSingulation_maxQ);
						setStoredText(Integer.toString(radioSettings.getMaxQ()));
						break;
					case 33:
						radioSettings.setStartQ(resRFSingulation_startQ);
						setStoredText(Integer.toString(radioSettings.getStartQ()));
						break;
					default:
						break;
					}
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_SINGULATION FAIL");
				}
				setState(0, getState2());
				break;
			}

			case CODE_E710_SET_SINGULATION:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_SINGULATION SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_SINGULATION FAIL::v = " + 0);
				}
				setState(0, getState2());
				break;

			case CODE_E710_GET_TOGGLE: {
				int dataLength = nRFReceive - 3;
				byte[] Toggle = new byte[dataLength];
				System.arraycopy(msg, 3, Toggle, 0, dataLength);
				if ((msg[pos] & 0xFF) == 0) {
					int v = ByteUtils2.toInt(Toggle, dataLength - 1);

					if (v != -1)
						radioSettings.setToggle(v);
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_TOGGLE SUCCESS::v = " + v);
					setStoredText(Integer.toString(radioSettings.getToggle()));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_TOGGLE FAIL");
				}
				setState(0, getState2());
				break;
			}

			case CODE_E710_SET_TOGGLE:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_TOGGLE SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_TOGGLE FAIL::v = " + 0);
				}
				setState(0, getState2());
				break;

			case CODE_E710_GET_DUTY: {
				int dataLength = nRFReceive - 3;
				byte[] Duty = new byte[dataLength];
				System.arraycopy(msg, 3, Duty, 0, dataLength);

				if ((msg[pos] & 0xFF) == 0) {
					int v = ByteUtils2.toInt(Duty, dataLength - 1);

					if (v != -1)
						radioSettings.setDutyCycle(v);
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_DUTY::v = " + v);
					setStoredText(Integer.toString(radioSettings.getDutyCycle()));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_DUTY");
				}

				setState(0, getState2());
				break;
			}

			case CODE_E710_SET_DUTY:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_DUTY SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_DUTY FAIL::v = " + 0);
				}

				setState(0, getState2());
				break;

			case CODE_E710_GET_DWELL: {
				int dataLength = nRFReceive - 3;
				byte[] Dwell = new byte[dataLength];
				System.arraycopy(msg, 3, Dwell, 0, dataLength);
				if ((msg[pos] & 0xFF) == 0) {
					int v = ByteUtils2.toInt(Dwell, dataLength - 1);

					if (v != -1)
						radioSettings.setDwellTime(v);
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_DWELL SUCCESS::v = " + v);
					setStoredText(Integer.toString(radioSettings.getDwellTime()));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_DWELL FAIL");
				}
				setState(0, getState2());
				break;
			}

			case CODE_E710_SET_DWELL:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_DWELL SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_DWELL FAIL::v = " + 0);
				}
				setState(0, getState2());
				break;

			case CODE_E710_GET_ACCESSTIMEOUT: {
				int dataLength = nRFReceive - 3;
				byte[] Timeout = new byte[dataLength];
				System.arraycopy(msg, 3, Timeout, 0, dataLength);
				if ((msg[pos] & 0xFF) == 0) {
					int v = ByteUtils2.toInt(Timeout, dataLength - 1);

					if (v != -1)
						radioSettings.setAccessTimeout(v);
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT SUCCESS::v = " + v);
					setStoredText(Integer.toString(radioSettings.getAccessTimeout()));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT FAIL");
				}
				setState(0, getState2());
				break;
			}

			case CODE_E710_SET_ACCESSTIMEOUT:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT FAIL::v = " + 0);
				}
				setState(0, getState2());
				break;

			case CODE_E710_GET_SESSION: {
				int dataLength = nRFReceive - 3;
				byte[] session = new byte[dataLength];
				System.arraycopy(msg, 3, session, 0, dataLength);
				if ((msg[pos] & 0xFF) == 0) {
					int v = ByteUtils2.toInt(session, dataLength - 1);

					if (v != -1)
						radioSettings.setSession(v);
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_SESSION SUCCESS::v = " + v);
					setStoredText(Integer.toString(radioSettings.getSession()));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_SESSION FAIL");
				}
				setState(0, getState2());
				break;
			}

			case CODE_E710_SET_SESSION:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_SESSION SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_SESSION FAIL::v = " + 0);
				}
				setState(0, getState2());
				break;

			case CODE_E710_GET_SELECT_FLAG: {
				int dataLength = nRFReceive - 3;
				byte[] select_flag = new byte[dataLength];
				System.arraycopy(msg, 3, select_flag, 0, dataLength);
				if ((msg[pos] & 0xFF) == 0) {
					int v = ByteUtils2.toInt(select_flag, dataLength - 1);

					if (v != -1)
						radioSettings.setSelectFlag(v);
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG SUCCESS::v = " + v);
					setStoredText(Integer.toString(radioSettings.getSelectFlag()));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG FAIL");
				}
				setState(0, getState2());
				break;
			}

			case CODE_E710_SET_SELECT_FLAG:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG FAIL::v = " + 0);
				}
				setState(0, getState2());
				break;

			case CODE_E710_SET_SELECT:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_SELECT SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_SELECT FAIL");
				}
				break;

			case CODE_E710_CW_TEST_START: {
				int v = msg[pos] & 0xFF;
				if (v == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_CW_TEST_START SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_CW_TEST_START FAIL::v = " + 0);
				}
				postMessage(0, 63, v, null);
				setState(0, getState2());
				break;
			}

			case CODE_E710_CW_TEST_STOP:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP FAIL::v = " + 0);
				}

				setState(0, getState2());
				break;

			case CODE_E710_GET_SEL_PARM: {
				int dataLength = nRFReceive - 3;
				byte[] RFSelectParam = new byte[dataLength];
				System.arraycopy(msg, 3, RFSelectParam, 0, dataLength);
				if ((msg[pos] & 0xFF) == 0 && dataLength >= 10) {
					byte index = RFSelectParam[0];
					byte target = RFSelectParam[1];
					byte action = RFSelectParam[2];
					byte bank = RFSelectParam[3];
					int startPos = ByteUtils2.toInt(RFSelectParam, 7);

					// bank 1 starts 16 units later; result in bit units
					startPos = (startPos > 0 && bank == 1 ? startPos - 16 : startPos) / 4;
					byte cnt = RFSelectParam[8];

					byte len = RFSelectParam[9];
					byte[] data = new byte[dataLength - 10];
					System.arraycopy(RFSelectParam, 10, data, 0, data.length);

					String mask = ByteUtils2.toHexString(data);
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::index= " + index + " ,target=" + target + " ,action=" + action + " ,bank=" + bank + " ,startPos=" + startPos + " ,cnt=" + cnt + " ,mask=" + (mask != null ? mask : "NO CRITERIA"));
					if (cnt != 0x00) {
						DebugLog.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::ADD CRITERIA::INDEX =" + (int) index);

						setCurrentState(new PacketEvent(bank, mask, startPos, cnt, action));
						setStoredText("1");
					} else {
						DebugLog.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::NO CRITERIA::INDEX =" + (int) index);
						setStoredText("0");
					}
				} else {
					setStoredText(null);
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM FAIL");
				}
				setState(0, getState2());
				break;
			}

			case CODE_E710_SET_SEL_PARM:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_SEL_PARM SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_SEL_PARM FAIL");
				}
				break;

			case CODE_E710_REBOOT:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_REBOOT SUCCESS");
					setStoredText(Integer.toString(0));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_REBOOT FAIL");
				}
				setState(0, getState2());
				break;

			case CODE_E710_FW_UPDATE_START: {
				int START_v = msg[pos] & 0xFF;
				if (START_v == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START SUCCESS");
					setStoredText(Integer.toString(START_v));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START FAIL");
					setStoredText(null);
				}
				setState(0, getState2());
				break;
			}

			case CODE_E710_FW_UPDATE_RECEIVE_FILE: {
				int RECEIVE_v = msg[pos] & 0xFF;
				if (RECEIVE_v == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE SUCCESS");
					setStoredText(Integer.toString(RECEIVE_v));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE FAIL");
					setStoredText(null);
				}
				setState(0, getState2());
				break;
			}

			case CODE_E710_FW_UPDATE_END: {
				int END_v = msg[pos] & 0xFF;
				if (END_v == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_FW_UPDATE_END SUCCESS");
					setStoredText(Integer.toString(END_v));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_FW_UPDATE_END FAIL");
					setStoredText(null);
				}
				setState(0, getState2());
				break;
			}

			case CODE_E710_GET_REGION: {
				int dataLength = nRFReceive - 3;
				byte[] region = new byte[dataLength];
				System.arraycopy(msg, 3, region, 0, dataLength);
				int v = ByteUtils2.toInt(region, dataLength - 1);
				if (v != -1)
					radioSettings.setRegion(v);
				DebugLog.log(3, false, "PCP", " CODE_E710_GET_REGION::v = " + v);
				setStoredText(Integer.toString(radioSettings.getRegion()));

				setState(0, getState2());
				break;
			}

			case CODE_E710_SET_REGION: {
				int regionResult = msg[pos] & 0xFF;
				boolean isInitialSetBand = this.bandSet;
				if (regionResult == 0) {
					if (!isInitialSetBand) {
						postMessage(0, 22, 0, null);
					}
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_REGION SUCCESS");
				} else {
					if (!isInitialSetBand) {
						postMessage(0, 22, -1, null);
					}
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_REGION FAIL::v = " + 0);
				}
				setStoredText(Integer.toString(regionResult));
				setState(0, getState2());
				bandSet = false;
				break;
			}

			case CODE_E710_ACCESS_READ:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_READ SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_READ FAIL");
				}
				break;

			case CODE_E710_ACCESS_WRITE:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE FAIL");
				}
				break;

			case CODE_E710_ACCESS_LOCK:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK FAIL");
				}
				break;

			case CODE_E710_ACCESS_KILL:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_KILL SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_KILL FAIL");
				}
				break;

			case CODE_E710_GET_TAG_FOCUS: {
				byte[] Btarget = new byte[4];
				System.arraycopy(msg, 3, Btarget, 0, 4);
				if ((msg[pos] & 0xFF) == 0) {
					int tagFocus = ByteUtils2.toInt(Btarget, 3);

					if (tagFocus == 0x00 || tagFocus == 0x01)
						radioSettings.setTagFocus(tagFocus);

					DebugLog.log(3, true, TAG, " CODE_E710_GET_TAG_FOCUS SUCCESS::v = " + radioSettings.getTagFocus());
					setStoredText(Integer.toString(tagFocus));
				} else {
					DebugLog.log(3, true, TAG, " CODE_E710_GET_TAG_FOCUS FAIL");
				}
				setState(0, getState2());
				break;
			}

			case CODE_E710_SET_TAG_FOCUS: {
				int result = msg[pos] & 0xFF;
				if (result == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_TAG_FOCUS SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_TAG_FOCUS FAIL");
				}
				setStoredText(Integer.toString(result));
				setState(0, getState2());
				break;
			}

			case CODE_E710_GET_FAST_ID:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " E710_GET_FAST_ID SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " E710_GET_FAST_ID FAIL");
				}
				setState(0, getState2());
				break;

			case CODE_E710_SET_FAST_ID:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_FAST_ID SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_FAST_ID FAIL");
				}
				break;

			case CODE_E710_REMOVE_SELECT:
				if ((msg[pos] & 0xFF) == 0)
					DebugLog.log(3, false, "PCP", " CODE_E710_REMOVE_SELECT SUCCESS");
				else
					DebugLog.log(3, false, "PCP", " CODE_E710_REMOVE_SELECT FAIL");

				setState(0, getState2());
				break;

			case CODE_E710_GET_DEFAULT_CHANNELS: {
				int nRFStatus = getState2();
				if ((msg[pos] & 0xFF) == 0) {
					if (nRFStatus == 512) {
						DebugLog.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS SUCCESS");
						int channelsCount = nRFReceive > 3 ? msg[3] & 0xFF : 0;
						if (4 + channelsCount * 4 > nRFReceive) {
							DebugLog.log(3, true, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::Length error");
							channelsCount = 0;
						}
						byte[] channels = new byte[channelsCount * 4];

						if (channels.length > 0)
							System.arraycopy(msg, 4, channels, 0, channels.length);

						byte[] temp = new byte[4];
						int n = 0;
						int value = 0;
						for (int icnt = 0; icnt < channelsCount; icnt++) {
							for (int ip = 0; ip < 4; ip++) {
								temp[ip] = channels[n++];
							}

							int intCh = ByteUtils2.toInt(temp, 3);
							DebugLog.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::intCh = " + intCh);

							// scale the channel value to six digits
							if (intCh > 0) {
								int digits = (int) (Math.log10(intCh) + 1.0);
								if (digits < 6) {
									if (digits == 5) {
										intCh *= 10;
									} else if (digits == 4) {
										intCh *= 100;
									} else if (digits == 3) {
										intCh *= 1000;
									} else if (digits == 2) {
										intCh *= 10000;
									} else if (digits == 1) {
										intCh *= 100000;
									} else
										DebugLog.log(3, true, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::Range error 1");
								} else if (digits > 6) {
									digits -= 6;
									int div = 10;

									for (int dcount = 0; dcount < digits; dcount++) {
										value = intCh / div;
										div *= 10;
									}

									intCh = value;
								}
							} else {
								DebugLog.log(3, true, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::Range error 2");
							}

							String channel = Integer.toString(intCh);
							DebugLog.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::channel = " + channel);

							channelFrequencies.add(channel);
						}
					} else {
						DebugLog.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::STATE CHANGED");
					}
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS FAIL");
				}
				setState(0, getState2());
				break;
			}

			case CODE_E710_GET_ENABLE_CHANNELS: {
				int nRFStatus = getState2();
				if ((msg[pos] & 0xFF) == 0) {
					if (nRFStatus == 512) {
						DebugLog.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS SUCCESS");
						int channelsCount = nRFReceive > 3 ? msg[3] & 0xFF : 0;
						if (4 + channelsCount * 4 > nRFReceive) {
							DebugLog.log(3, true, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::Length error");
							channelsCount = 0;
						}
						byte[] channels = new byte[channelsCount * 4];

						if (channels.length > 0)
							System.arraycopy(msg, 4, channels, 0, channels.length);

						byte[] temp = new byte[4];
						int n = 0;
						int value = 0;
						for (int icnt = 0; icnt < channelsCount; icnt++) {
							for (int ip = 0; ip < 4; ip++) {
								temp[ip] = channels[n++];
							}
							int intCh = ByteUtils2.toInt(temp, 3);

							DebugLog.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::intCh = " + intCh);

							// scale the channel value to six digits
							if (intCh > 0) {
								int digits = (int) (Math.log10(intCh) + 1.0);
								if (digits < 6) {
									if (digits == 5) {
										intCh *= 10;
									} else if (digits == 4) {
										intCh *= 100;
									} else if (digits == 3) {
										intCh *= 1000;
									} else if (digits == 2) {
										intCh *= 10000;
									} else if (digits == 1) {
										intCh *= 100000;
									} else
										DebugLog.log(3, true, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::Range error 1");
								} else if (digits > 6) {
									digits -= 6;
									int div = 10;

									for (int dcount = 0; dcount < digits; dcount++) {
										value = intCh / div;
										div *= 10;
									}

									intCh = value;
								}
							} else {
								DebugLog.log(3, true, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::Range error 2");
							}

							String channel = Integer.toString(intCh);
							DebugLog.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::channel = " + channel);

							channelFrequencies.add(channel);
						}
					} else {
						DebugLog.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::STATE CHANGED");
					}
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS FAIL");
				}
				setState(0, getState2());
				break;
			}

			case CODE_E710_SET_ENABLE_CHANNELS: {
				int totalCh = msg[pos] & 0xFF;

				if (totalCh == 0) {
					postMessage(0, 22, 0, null);
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS SUCCESS");
				} else {
					postMessage(0, 22, -1, null);
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS FAIL = " + totalCh);
				}
				setState(0, getState2());
				break;
			}

			case CODE_E710_BLOCK_WRITE:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_BLOCK_WRITE SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_BLOCK_WRITE FAIL");
				}
				break;

			case CODE_E710_BLOCK_PERMAL_LOCK:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_BLOCK_PERMAL_LOCK SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_BLOCK_PERMAL_LOCK FAIL");
				}
				break;

			case CODE_E710_BLOCK_ERASE:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_BLOCK_ERASE SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_BLOCK_ERASE FAIL");
				}
				break;

			case CODE_E710_GET_RF_POWER_LIMIT: {
				int dataLength = nRFReceive - 3;
				byte[] RFPowerLimit = new byte[dataLength];
				System.arraycopy(msg, 3, RFPowerLimit, 0, dataLength);

				if ((msg[pos] & 0xFF) == 0) {
					int v = ByteUtils2.toInt(RFPowerLimit, dataLength - 1);

					if (v != -1)
						radioSettings.setRfPowerLimit(v / 100);

					DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT SUCCESS::v = " + radioSettings.getRfPowerLimit());
					setStoredText(Integer.toString(radioSettings.getRfPowerLimit()));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT FAIL");
				}

				setState(0, getState2());
				break;
			}

			case CODE_E710_SET_RF_POWER_LIMIT: {
				int SetRFPower_v = msg[pos] & 0xFF;
				if (SetRFPower_v == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT FAIL");
				}

				setStoredText(Integer.toString(SetRFPower_v));
				setState(0, getState2());
				break;
			}

			case CODE_E710_AUTHENTICATE_M775: {
				int vCmd = msg[pos] & 0xFF;
				if (vCmd == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 FAIL = " + vCmd);
				}

				setState(0, getState2());
				break;
			}

			case 0x44:
				// stores the value byte on success, else the result code
				if ((msg[pos] & 0xFF) == 0) {
					setStoredText(Integer.toString(msg[pos + 1] & 0xFF));
				} else {
					setStoredText(Integer.toString(msg[pos] & 0xFF));
				}
				setState(0, getState2());
				break;

			case 0x45:
				setStoredText(Integer.toString(msg[pos] & 0xFF));
				setState(0, getState2());
				break;

			case CODE_E710_GET_ANT_PORT: {
				int antResult = msg[pos] & 0xFF;
				if (antResult == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_ANT_PORT SUCCESS");

					int antPort = ByteUtils2.toBitIndexes(msg[pos + 1]).get(0).intValue();
					setStoredText(Integer.toString(antPort));
				} else {
					setStoredText(Integer.toString(toErrorCode(antResult)));
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_ANT_PORT FAIL::v = " + 0);
				}

				setState(0, getState2());
				break;
			}

			case CODE_E710_E710_SET_ANT_PORT:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_E710_SET_ANT_PORT SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_E710_SET_ANT_PORT FAIL::v = " + 0);
				}

				setState(0, getState2());
				break;

			case CODE_E710_INVENTORY_CUSTOM:
				inventoryRunning = true;
				mainHandler.removeCallbacks(pollTask);
				mainHandler.postDelayed(pollTask, 4000L);
				if ((msg[pos] & 0xFF) == 0)
					DebugLog.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM SUCCESS");
				else
					DebugLog.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM FAIL");
				break;

			case CODE_E710_ACCESS_WRITE_BULK:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_BULK SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_BULK FAIL");
				}
				break;

			case CODE_E710_ACCESS_SWITCH_PRIVATE_MODE:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_SWITCH_PRIVATE_MODE SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_SWITCH_PRIVATE_MODE FAIL");
				}
				break;

			case CODE_E710_ACCESS_SWITCH_NORMAL_MODE:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_SWITCH_NORMAL_MODE SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_SWITCH_NORMAL_MODE FAIL");
				}
				break;

			case CODE_E710_GET_GEN2X_STATE: {
				int dataLength = nRFReceive - 2;
				byte[] RFSelectMode = new byte[dataLength];
				System.arraycopy(msg, 2, RFSelectMode, 0, dataLength);

				int gen2xResult = msg[pos] & 0xFF;
				if (gen2xResult == 0) {
					int v = ByteUtils2.bytesToShort(RFSelectMode, dataLength - 1);

					if (v != -1)
						radioSettings.setGen2xState(v);

					DebugLog.log(3, false, "PCP", " CODE_E710_GET_GEN2X_STATE SUCCESS::v = " + v);
					setStoredText(Integer.toString(radioSettings.getGen2xState()));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_GEN2X_STATE FAIL");
					setStoredText(Integer.toString(toErrorCode(gen2xResult)));
				}

				setState(0, getState2());
				break;
			}

			case CODE_E710_SET_GEN2X_STATE: {
				int gen2xResult = msg[pos] & 0xFF;
				if (gen2xResult == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_GEN2X_STATE SUCCESS");
				} else
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_GEN2X_STATE FAIL");

				setStoredText(Integer.toString(toErrorCode(gen2xResult)));

				setState(0, getState2());
				break;
			}

			case CODE_E710_START_INVENTORY_ENCODING:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_START_INVENTORY_ENCODING SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_START_INVENTORY_ENCODING FAIL");
				}

				setState(0, getState2());
				break;

			case CODE_E710_ADD_ENCODING_INFORMATION: {
				byte[] seqInfo = new byte[2];
				System.arraycopy(msg, 3, seqInfo, 0, 2);

				int seqID = ByteUtils2.bytesToShort(seqInfo, 1);
				int staus = msg[pos] & 0xFF;
				if (staus == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_ADD_ENCODING_INFORMATION SUCCESS::SEQ ID = " + seqID);

					postMessage(0, 66, 0, Integer.toString(seqID));
					break;
				}
				switch (staus) {
				case 0x07:
					staus = -42;
					break;
				case 0x08:
					staus = -41;
					break;
				case 0x09:
					staus = -40;
					break;
				default:
					break;
				}

				DebugLog.log(3, false, "PCP", " CODE_E710_ADD_ENCODING_INFORMATION FAIL::SEQ ID = " + seqID + " , Error = " + staus);

				postMessage(0, 66, staus, Integer.toString(seqID));
				break;
			}

			case CODE_E710_STOP_INVENTORY_ENCODING:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY_ENCODING SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY_ENCODING FAIL");
				}

				setState(0, getState2());
				break;

			case CODE_E710_GET_RF_MODE_EXPANSION: {
				int dataLength = nRFReceive - 3;
				byte[] RFData = new byte[dataLength];
				System.arraycopy(msg, 3, RFData, 0, dataLength);

				DebugLog.log(3, false, "PCP", "#####CODE_E710_GET_RF_MODE_EXPANSION::buffer#####");
				ByteUtils2.printHex(msg, msg.length);
				DebugLog.log(3, false, "PCP", "#####CODE_E710_GET_RF_MODE_EXPANSION::RFData#####");
				ByteUtils2.printHex(RFData, dataLength);

				if ((msg[pos] & 0xFF) == 0) {
					int v = ByteUtils2.toInt(RFData, dataLength - 1);

					if (v != -1)
						radioSettings.setRfMode(v);
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_MODE_EXPANSION SUCCESS::v = " + v);

					setStoredText(Integer.toString(radioSettings.getRfMode()));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_MODE_EXPANSION FAIL");
				}
				setState(0, getState2());
				break;
			}

			case CODE_E710_SET_RF_MODE_EXPANSION: {
				int result2 = msg[pos] & 0xFF;
				DebugLog.log(3, false, "PCP", "#####CODE_E710_SET_RF_MODE_EXPANSION::buffer#####");
				ByteUtils2.printHex(msg, msg.length);

				if (result2 == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_MODE_EXPANSION SUCCESS");

					setStoredText(Integer.toString(result2));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_MODE_EXPANSION FAIL::v = " + result2);
					setStoredText(Integer.toString(toErrorCode(result2)));
				}

				setState(0, getState2());
				break;
			}

			case CODE_E710_GET_PKG_VERTION:
				DebugLog.log(3, false, "PCP", " //////////////// CODE_E710_GET_PKG_VERTION //////////////");
				ByteUtils2.printHex(msg, msg.length);

				if ((msg[pos] & 0xFF) == 0) {
					byte[] tempPkgVersion = new byte[4];
					System.arraycopy(msg, 3, tempPkgVersion, 0, 4);

					int pkgVersion = ByteUtils2.toInt(tempPkgVersion, 3);

					radioSettings.setPkgVersion(pkgVersion);
					DebugLog.log(3, true, TAG, " CODE_E710_GET_PKG_VERTION SUCCESS::v = " + radioSettings.getPkgVersion());
					setStoredText(Integer.toString(pkgVersion));
				} else {
					setStoredText(Integer.toString(1));
					DebugLog.log(3, true, TAG, " CODE_E710_GET_PKG_VERTION FAIL");
				}
				setState(0, getState2());
				break;

			case CODE_E710_SET_PKG_VERTION: {
				DebugLog.log(3, false, "PCP", " //////////////// CODE_E710_SET_PKG_VERTION //////////////");
				ByteUtils2.printHex(msg, msg.length);

				int result3 = msg[pos] & 0xFF;
				if (result3 == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_PKG_VERTION SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_PKG_VERTION FAIL");
				}
				setStoredText(Integer.toString(result3));

				setState(0, getState2());
				break;
			}

			case CODE_E710_NXP_DNA_KEYINSERTION: {
				int keyInsertResult = msg[pos] & 0xFF;
				if (keyInsertResult == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_NXP_DNA_KEYINSERTION SUCCESS");
					setStoredText(Integer.toString(keyInsertResult));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_NXP_DNA_KEYINSERTION FAIL");
					setStoredText(null);
				}
				break;
			}

			case CODE_E710_NXP_DNA_KEYVERIFICATION: {
				int keyVerifyResult = msg[pos] & 0xFF;
				if (keyVerifyResult == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_NXP_DNA_KEYVERIFICATION SUCCESS");
					setStoredText(Integer.toString(keyVerifyResult));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_NXP_DNA_KEYVERIFICATION FAIL");
					setStoredText(null);
				}
				break;
			}

			case CODE_E710_NXP_DNA_KEYACTIVATION: {
				int keyActivationResult = msg[pos] & 0xFF;
				if (keyActivationResult == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_NXP_DNA_KEYACTIVATION SUCCESS");
					setStoredText(Integer.toString(keyActivationResult));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_NXP_DNA_KEYACTIVATION FAIL");
					setStoredText(null);
				}
				break;
			}

			case CODE_E710_NXP_DNA_AUTHENTICATE_TAM1: {
				int keyTam1Result = msg[pos] & 0xFF;
				if (keyTam1Result == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_NXP_DNA_AUTHENTICATE_TAM1 SUCCESS");
					setStoredText(Integer.toString(keyTam1Result));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_NXP_DNA_AUTHENTICATE_TAM1 FAIL");
					setStoredText(null);
				}
				break;
			}

			case CODE_E710_NXP_DNA_AUTHENTICATE_TAM2: {
				int keyTam2Result = msg[pos] & 0xFF;
				if (keyTam2Result == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_NXP_DNA_AUTHENTICATE_TAM2 SUCCESS");
					setStoredText(Integer.toString(keyTam2Result));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_NXP_DNA_AUTHENTICATE_TAM2 FAIL");
					setStoredText(null);
				}
				break;
			}

			default:
				DebugLog.log(3, false, "PCP", " CODE DEFAULT");

				setState(0, getState2());
				break;
			}
			break;

		case PACKET_TYPE_RF_INVENTORY:
			switch (code) {
			case CODE_E710_TAG_INVENTORY_REPORT: {
				if (inventoryRunning) {
					mainHandler.removeCallbacks(pollTask);
					mainHandler.postDelayed(pollTask, 4000L);
				}

				if (nRFReceive < 3 || nRFReceive < (msg[2] & 0xFF) + 15) {
					DebugLog.log(3, true, TAG, " CODE_E710_TAG_INVENTORY_REPORT::Length error = " + nRFReceive);
					break;
				}

				int dataLength = nRFReceive - 3;
				System.arraycopy(msg, 3, new byte[dataLength], 0, dataLength);

				int length = msg[2] & 0xFF;

				// PC + EPC
				int tagLen = length + 2;
				byte[] inventoryTag = new byte[tagLen];
				System.arraycopy(msg, 3, inventoryTag, 0, tagLen);

				String tagID = parsePcEpc(inventoryTag, pcFormat);

				StringBuilder sb = new StringBuilder(tagID);

				int rssiIndex = length + 5 + 2;
				double P = (short) ((msg[rssiIndex - 2] & 0xFF) | ((msg[rssiIndex - 1] & 0xFF) << 8)) / 10.0;

				if (rssiLimitEnabled && rssiLimit > P) {
					DebugLog.log(3, false, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + P);
					break;
				}
				if (radioSettings.getRssiReport() > 0) {
					sb.append(";rssi:");
					sb.append(P);
				}

				int customIndex = length + 14;
				int custom = msg[customIndex] & 0xFF;

				if (custom != 0) {
					byte[] TIDData = new byte[custom];
					customIndex++; // skip the customLength field
					if (customIndex + custom > nRFReceive) {
						DebugLog.log(3, true, TAG, " CODE_E710_TAG_INVENTORY_REPORT::Custom length error = " + custom);
						break;
					}

					System.arraycopy(msg, customIndex, TIDData, 0, custom);

					sb.append("^custom=");
					sb.append(parseTidPayload(TIDData, 0, custom));
					DebugLog.log(3, false, "PCP", " TIDData::tidLength = " + custom + " ,tag = " + sb.toString());
				}

				if (epcDecodeEnabled) {
					EPCData epcData = EPCConvert.getInstance().decode(sb.toString());
					if (epcData != null && !TextUtils.isEmpty(epcData.getDecodeData())) {
						sb.append(";epcdc:");
						sb.append(epcData.getDecodeData());
					}
				}

				if (reportRssiDirect) {
					postMessageDirect(0, 17, 0, Integer.valueOf(ByteUtils2.rssiToLocation(P)));
				} else if (reportLocation) {
					sb.append(";loc:");
					sb.append(ByteUtils2.rssiToLocation(P));

					postMessage(0, 5, 0, sb.toString());
				} else {
					if (reportPhase) {
						byte phase = (byte) (msg[length + 9] & 0xFF);
						sb.append(":pha:");
						sb.append(phase);
						DebugLog.log(3, false, "PCP", " CODE_E710_INVEN_DATA::mIsPhase");
					}

					if (reportFrequency) {
						byte[] frequencyRaw = new byte[4];
						System.arraycopy(msg, length + 10, frequencyRaw, 0, 4);

						int freqValue = (frequencyRaw[0] & 0xFF)
								+ ((frequencyRaw[1] & 0xFF) << 8)
								+ ((frequencyRaw[2] & 0xFF) << 16)
								+ ((frequencyRaw[3] & 0xFF) << 24);

						int digit = (int) (Math.log10(freqValue) + 1.0);

						int divValue;
						if (digit == 4) {
							divValue = 10;
						} else if (digit == 5) {
							divValue = 100;
						} else if (digit == 6) {
							divValue = 1000;
						} else {
							divValue = 10;
						}

						if (digit >= 4) {
							sb.append(":freq:");
							int quotient = freqValue / divValue;
							int remainder = freqValue % divValue;
							String frequency = String.format("%d.%d", quotient, remainder);
							this.frequency = new StringBuilder(frequency).toString();
							sb.append(this.frequency);
						}
					}

					postMessage(0, 5, 0, sb.toString());
				}
				DebugLog.log(3, false, "PCP", " CODE_E710_INVEN_DATA::epcLength = " + length + " ,TAG = " + sb.toString());
				break;
			}

			case CODE_E710_ACCESS_REPORT: {
				int result01 = getState2();
				int tempState = getAccessCmdFromRfCmd(accessState.getCommand());
				DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_REPORT::state = " + result01 + " ,cmdMsg = " + tempState);

				stopAccessCmdResponseThreadE710();
				setState(0, getState2());

				switch (result01) {
				case 4: {
					int dataLength = nRFReceive - 3;
					byte[] tempData = new byte[dataLength];
					System.arraycopy(msg, 3, tempData, 0, dataLength);

					int resReadCmd = msg[2] & 0xFF;
					if (resReadCmd == 16) {
						DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_READ_REPORT SUCCESS");
						StringBuilder sb = new StringBuilder();
						for (byte c : tempData)
							sb.append(String.format("%02X", c & 0xFF));

						postMessage(0, 7, 0, sb.toString());
					} else {
						DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_READ_REPORT FAIL");
						postMessage(0, 7, resReadCmd, null);
					}
					break;
				}

				case 8: {
					int resWriteCmd = msg[2] & 0xFF;
					if (resWriteCmd == 16) {
						DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT SUCCESS");
						postMessage(0, tempState, 0, null);
					} else {
						DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT FAIL");
						postMessage(0, tempState, resWriteCmd, null);
					}
					break;
				}

				case 16: {
					int resLockCmd = msg[2] & 0xFF;
					if (resLockCmd == 16) {
						DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT SUCCESS");
						postMessage(0, 15, 0, null);
					} else {
						DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT FAIL");
						postMessage(0, 15, resLockCmd, null);
					}
					break;
				}

				case 32: {
					int resKillCmd = msg[2] & 0xFF;
					if (resKillCmd == 16) {
						DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT SUCCESS");
						postMessage(0, 16, 0, null);
					} else {
						DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT FAIL");
						postMessage(0, 16, resKillCmd, null);
					}
					break;
				}

				case 64: {
					int resBlockWriteCmd = msg[2] & 0xFF;
					if (resBlockWriteCmd == 16) {
						DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT SUCCESS");
						postMessage(0, 12, 0, null);
					} else {
						DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT FAIL");
						postMessage(0, 12, resBlockWriteCmd, null);
					}
					break;
				}

				case 128: {
					int resBlockEraseCmd = msg[2] & 0xFF;
					if (resBlockEraseCmd == 16) {
						DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT SUCCESS");
						postMessage(0, 14, 0, null);
					} else {
						DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT FAIL");
						postMessage(0, 14, resBlockEraseCmd, null);
					}
					break;
				}

				case 256: {
					int resBlockPermaLockCmd = msg[2] & 0xFF;
					if (resBlockPermaLockCmd == 16) {
						DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT SUCCESS");
						postMessage(0, 13, 0, null);
					} else {
						DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT FAIL");
						postMessage(0, 13, resBlockPermaLockCmd, null);
					}
					break;
				}

				case 4194304: {
					int dataLength = nRFReceive - 3;
					byte[] tam1Temp = new byte[dataLength];
					System.arraycopy(msg, 3, tam1Temp, 0, dataLength);

					int resNXPCmd = msg[2] & 0xFF;
					if (resNXPCmd == 16) {
						StringBuilder sb = new StringBuilder();
						for (byte c : tam1Temp) {
							sb.append(String.format("%02X", c & 0xFF));
						}
						DebugLog.log(3, false, "PCP", " CODE_E710_NXP_DNA_AUTHENTICATE_TAM1 SUCCESS");
						postMessage(0, tempState, 0, sb.toString());
					} else {
						DebugLog.log(3, false, "PCP", " CODE_E710_NXP_DNA_AUTHENTICATE_TAM1 FAIL");
						postMessage(0, tempState, resNXPCmd, null);
					}
					break;
				}

				case 8388608: {
					int dataLength = nRFReceive - 3;
					byte[] tam2Temp = new byte[dataLength];
					System.arraycopy(msg, 3, tam2Temp, 0, dataLength);

					int resNXPCmd = msg[2] & 0xFF;
					if (resNXPCmd == 16) {
						StringBuilder sb = new StringBuilder();
						for (byte c : tam2Temp) {
							sb.append(String.format("%02X", c & 0xFF));
						}
						DebugLog.log(3, false, "PCP", " CODE_E710_NXP_DNA_AUTHENTICATE_TAM2 SUCCESS");
						postMessage(0, tempState, 0, sb.toString());
					} else {
						DebugLog.log(3, false, "PCP", " CODE_E710_NXP_DNA_AUTHENTICATE_TAM2 FAIL");
						postMessage(0, tempState, resNXPCmd, null);
					}
					break;
				}

				default:
					break;
				}
				break;
			}

			case CODE_E710_AUTHENTICATE_M775_REPORT: {
				DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT error code = " + (msg[2] & 0xFF));

				int nIndex = 3;
				if (nRFReceive <= nIndex || nRFReceive < nIndex + 1 + (msg[nIndex] & 0xFF) + 22) {
					DebugLog.log(3, true, TAG, " CODE_E710_AUTHENTICATE_M775_REPORT::Length error = " + nRFReceive);
					break;
				}
				int nRFEinventoryDataNb = (msg[nIndex++] & 0xFF);

				// EPC
				byte[] epcTemp = new byte[nRFEinventoryDataNb];
				System.arraycopy(msg, nIndex, epcTemp, 0, nRFEinventoryDataNb);

				nIndex += nRFEinventoryDataNb;
				String epcCode = "epc:" + parsePcEpc(epcTemp, false);

				StringBuilder sb = new StringBuilder(epcCode);

				DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::EPC = " + sb);

				// TID
				byte[] tidTemp = new byte[8];
				System.arraycopy(msg, nIndex, tidTemp, 0, 8);
				nIndex += 8;

				sb.append(";tid:");
				sb.append(ByteUtils2.toHexString(tidTemp));
				DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::TID = " + sb);

				// Challenge
				byte[] randomNumberTemp = new byte[6];
				System.arraycopy(msg, nIndex, randomNumberTemp, 0, 6);
				nIndex += 6;

				sb.append(";challenge:");
				sb.append(ByteUtils2.toHexString(randomNumberTemp));
				DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::AUTH = " + sb);

				// Response
				byte[] challengeTemp = new byte[8];
				System.arraycopy(msg, nIndex, challengeTemp, 0, 8);

				sb.append(";response:");
				sb.append(ByteUtils2.toHexString(challengeTemp));
				DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::RESPONSE = " + sb);

				postMessage(0, 56, 0, sb.toString());
				break;
			}

			case CODE_E710_INVENTORY_CUSTOM_REPORT: {
				if (inventoryRunning) {
					mainHandler.removeCallbacks(pollTask);
					mainHandler.postDelayed(pollTask, 4000L);
				}

				if (nRFReceive < 3 || nRFReceive < (msg[2] & 0xFF) + 15) {
					DebugLog.log(3, true, TAG, " CODE_E710_INVENTORY_CUSTOM_REPORT::Length error = " + nRFReceive);
					break;
				}

				int dataLength = nRFReceive - 3;
				System.arraycopy(msg, 3, new byte[dataLength], 0, dataLength);

				int length = msg[2] & 0xFF;

				// PC + EPC
				int tagLen = length + 2;
				byte[] inventoryTag = new byte[tagLen];
				System.arraycopy(msg, 3, inventoryTag, 0, tagLen);

				String tagID = parsePcEpc(inventoryTag, pcFormat);

				StringBuilder sb = new StringBuilder(tagID);

				int rssiIndex = length + 5 + 2;
				double P = (short) ((msg[rssiIndex - 2] & 0xFF) | ((msg[rssiIndex - 1] & 0xFF) << 8)) / 10.0;

				if (rssiLimitEnabled && rssiLimit > P) {
					DebugLog.log(3, true, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + P);
					break;
				}
				if (radioSettings.getRssiReport() > 0) {
					sb.append(";rssi:");
					sb.append(P);
				}

				int customIndex = length + 14;
				int custom = msg[customIndex] & 0xFF;

				if (custom != 0) {
					byte[] TIDData = new byte[custom];
					customIndex++; // skip the customLength field
					if (customIndex + custom > nRFReceive) {
						DebugLog.log(3, true, TAG, " CODE_E710_INVENTORY_CUSTOM_REPORT::Custom length error = " + custom);
						break;
					}
					System.arraycopy(msg, customIndex, TIDData, 0, custom);

					sb.append("^custom=");
					sb.append(parseTidPayload(TIDData, 0, custom));
					DebugLog.log(3, false, "PCP", " tidData::tidLength = " + custom + " ,tag = " + sb.toString());
				}

				if (epcDecodeEnabled) {
					EPCData epcData = EPCConvert.getInstance().decode(sb.toString());
					if (epcData != null && !TextUtils.isEmpty(epcData.getDecodeData())) {
						sb.append(";epcdc:");
						sb.append(epcData.getDecodeData());
					}
				}

				if (reportRssiDirect) {
					postMessageDirect(0, 17, 0, Integer.valueOf(ByteUtils2.rssiToLocation(P)));
				} else if (reportLocation) {
					sb.append(";loc:");
					sb.append(ByteUtils2.rssiToLocation(P));

					postMessage(0, 5, 0, sb.toString());
				} else {
					if (reportPhase) {
						byte phase = (byte) (msg[length + 9] & 0xFF);
						sb.append(":pha:");
						sb.append(phase);
						DebugLog.log(3, false, "PCP", " CODE_E710_INVEN_DATA::mIsPhase");
					}

					if (reportFrequency) {
						byte[] frequencyRaw = new byte[4];
						System.arraycopy(msg, length + 10, frequencyRaw, 0, 4);

						int freqValue = (frequencyRaw[0] & 0xFF)
								+ ((frequencyRaw[1] & 0xFF) << 8)
								+ ((frequencyRaw[2] & 0xFF) << 16)
								+ ((frequencyRaw[3] & 0xFF) << 24);

						int digit = (int) (Math.log10(freqValue) + 1.0);

						int divValue;
						if (digit == 4) {
							divValue = 10;
						} else if (digit == 5) {
							divValue = 100;
						} else if (digit == 6) {
							divValue = 1000;
						} else {
							divValue = 10;
						}

						if (digit >= 4) {
							sb.append(":freq:");
							int quotient = freqValue / divValue;
							int remainder = freqValue % divValue;
							String frequency = String.format("%d.%d", quotient, remainder);
							this.frequency = new StringBuilder(frequency).toString();
							sb.append(this.frequency);
						}
					}

					postMessage(0, 18, 0, sb.toString());
				}

				DebugLog.log(3, false, "PCP", " INVENTORY_CUSTOM_READ::TAG = " + sb.toString());
				break;
			}

			case CODE_E710_ENCODING_INVENTORY_ENCODING_REPORT: {
				int dataLength = nRFReceive - 2;
				byte[] inventory_customEncodingTemp = new byte[dataLength];
				System.arraycopy(msg, 2, inventory_customEncodingTemp, 0, dataLength);
				DebugLog.log(3, true, TAG, " analyzeRFE710::nRFReceive = " + nRFReceive + " ,pos = 2");
				ByteUtils2.printHex(inventory_customEncodingTemp, dataLength);

				if (dataLength < 1 || dataLength <= (inventory_customEncodingTemp[0] & 0xFF) + 12) {
					DebugLog.log(3, true, TAG, " CODE_E710_ENCODING_INVENTORY_DATA::Length error = " + dataLength);
					break;
				}

				int epcLen = inventory_customEncodingTemp[0] & 0xFF;

				int tagLen = epcLen + 2;
				byte[] encodingInventoryTag = new byte[tagLen];
				System.arraycopy(inventory_customEncodingTemp, 1, encodingInventoryTag, 0, tagLen);

				String tagID = parsePcEpc(encodingInventoryTag, pcFormat);
				StringBuilder sb = new StringBuilder(tagID);
				DebugLog.log(3, false, "PCP", "EPC = " + sb);

				int rssiIndex = epcLen + 3 + 2;
				double P = (short) (((inventory_customEncodingTemp[rssiIndex - 1] & 0xFF) << 8) | (inventory_customEncodingTemp[rssiIndex - 2] & 0xFF)) / 10.0;

				if (rssiLimitEnabled && rssiLimit > P) {
					DebugLog.log(3, true, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + P);
					break;
				}
				if (radioSettings.getRssiReport() > 0) {
					sb.append(";rssi:");
					sb.append(P);
				}
				DebugLog.log(3, false, "PCP", "EPC;RSSI = " + sb);

				int phaseIndex = rssiIndex + 2;
				int frequencyIndex = phaseIndex + 1;
				int tidLengthIndex = frequencyIndex + 4;
				int TIDLength = inventory_customEncodingTemp[tidLengthIndex] & 0xFF;
				if (tidLengthIndex + 1 + TIDLength >= dataLength) {
					DebugLog.log(3, true, TAG, " CODE_E710_ENCODING_INVENTORY_DATA::TID length error = " + TIDLength);
					break;
				}
				if (TIDLength != 0) {
					byte[] TIDData = new byte[TIDLength];
					System.arraycopy(inventory_customEncodingTemp, tidLengthIndex + 1, TIDData, 0, TIDLength);

					sb.append("^custom=");
					sb.append(parseTidPayload(TIDData, 0, TIDLength));
					DebugLog.log(3, false, "PCP", " TIDValue::TIDLength = " + TIDLength + " ,tag = " + sb.toString());
				}

				if (epcDecodeEnabled) {
					EPCData epcData = EPCConvert.getInstance().decode(sb.toString());
					if (epcData != null && !TextUtils.isEmpty(epcData.getDecodeData())) {
						sb.append(";epcdc:");
						sb.append(epcData.getDecodeData());
					}
				}

				if (reportRssiDirect) {
					postMessageDirect(0, 17, 0, Integer.valueOf(ByteUtils2.rssiToLocation(P)));
				} else if (reportLocation) {
					sb.append(";loc:");
					sb.append(ByteUtils2.rssiToLocation(P));

					postMessage(0, 5, 0, sb.toString());
				} else {
					if (reportPhase) {
						byte phase = (byte) (inventory_customEncodingTemp[phaseIndex] & 0xFF);
						sb.append(":pha:");
						sb.append(phase);
						DebugLog.log(3, false, "PCP", " CODE_E710_ENCODING_INVENTORY_DATA::mIsPhase");
					}

					if (reportFrequency) {
						byte[] frequencyRaw = new byte[4];
						System.arraycopy(inventory_customEncodingTemp, frequencyIndex, frequencyRaw, 0, 4);

						int freqValue = (frequencyRaw[0] & 0xFF)
								+ ((frequencyRaw[1] & 0xFF) << 8)
								+ ((frequencyRaw[2] & 0xFF) << 16)
								+ ((frequencyRaw[3] & 0xFF) << 24);

						int digit = (int) (Math.log10(freqValue) + 1.0);

						int divValue;
						if (digit == 4) {
							divValue = 10;
						} else if (digit == 5) {
							divValue = 100;
						} else if (digit == 6) {
							divValue = 1000;
						} else {
							divValue = 10;
						}

						if (digit >= 4) {
							sb.append(":freq:");
							int quotient = freqValue / divValue;
							int remainder = freqValue % divValue;
							String frequency = String.format("%d.%d", quotient, remainder);
							this.frequency = new StringBuilder(frequency).toString();
							sb.append(this.frequency);
						}
					}

					byte[] ant = new byte[1];
					System.arraycopy(inventory_customEncodingTemp, tidLengthIndex + 1 + TIDLength, ant, 0, 1);

					sb.append(";antid:");
					sb.append((byte) (ant[0] & 0xFF));

					postMessage(0, 64, 0, sb.toString());
				}
				DebugLog.log(3, false, "PCP", " CODE_E710_ENCODING_INVENTORY_DATA::epcLength = " + epcLen + " ,TAG = " + sb.toString());
				break;
			}

			case CODE_E710_BULK_ENCODING_REPORT: {
				int dataLength = nRFReceive - 2;
				byte[] bulk_encodingTemp = new byte[dataLength];
				System.arraycopy(msg, 2, bulk_encodingTemp, 0, dataLength);
				int seqID = ByteUtils2.bytesToShort(bulk_encodingTemp, dataLength - 2);

				int bulkResult = bulk_encodingTemp[2] & 0xFF;
				if (bulkResult == 16) {
					DebugLog.log(3, false, "PCP", " CODE_E710_BULK_ENCODING_REPORT SUCCESS::SEQ ID = " + seqID);
					postMessage(0, 65, 0, Integer.toString(seqID));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_BULK_ENCODING_REPORT FAIL::SEQ ID = " + seqID);
					postMessage(0, 65, bulkResult, Integer.toString(seqID));
				}
				break;
			}

			case CODE_E710_ALIVE_REPORT:
				DebugLog.log(3, false, "PCP", " CODE_E710_ALIVE_REPORT");
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}

		return 0;
	}

    String customData;

    protected boolean enableSelection(boolean enable, int n) {
        boolean ret = false;
        DebugLog.log(3, false, TAG, "enableSelectionE710");
        if(true == enable) {
            ret = true;
        }

        // The flag is sent as a 4-byte value in bytes 2 to 5 of the 6-byte payload. The return
        // value is true only when sendPayload reports a positive result.
        int nUseURI = ret?1:0;
        byte[] packetPayload1 = new byte[6];
        packetPayload1[0] = 0;
        packetPayload1[1] = 25;
        byte[] strGTin = ByteUtils2.intToBytes(nUseURI);
        System.arraycopy(strGTin, 0, packetPayload1, 2, strGTin.length);
        int ret1 = this.sendPayload(packetPayload1);
        return ret1 > 0;
    }

    protected String getRegSetting(byte n) {
        DebugLog.log(3, false, TAG, "indyGetRegSettingInternalE710");
        if(!this.isAvailable()) {
            return null;
        } else {
            // State 512 marks a register read in progress. A failed send puts the state back so
            // later commands are not blocked.
            this.setState(512, 0);
            int retval = this.sendPayload(new byte[]{0, 28, n});
            if(retval <= 0) {
                this.setState(0, this.getState2());
                return null;
            } else {
                // This waits for the reply, and the stored text is read only after it. Null means
                // unavailable, send failure or no reply.
                this.startIndySettingResponseThread(0L);
                DebugLog.log(3, false, TAG, "end indyGetRegSettingInternalE710");
                if(this.getStoredText() == null) {
                    DebugLog.log(3, true, TAG, "indyGetRegSettingInternalE710::getResultString is NULL!!!");
                    return null;
                }
                return this.getStoredText();
            }
        }
    }

    private SelectionCriterias buildSelectionCriterias() {
        SelectionCriterias criterias = new SelectionCriterias();

        // Selection slots 0 to 7 are read one at a time. "1" means the slot holds a criterion, "0"
        // means it is empty, and null means the read failed. Any other reply is ignored.
        for(int sel = 0; sel < 8; ++sel) {
            String result = this.getRegSetting((byte)sel);
            if(result != null && result.equals("1")) {
                // The criterion is taken from the state left by the getRegSetting call just made,
                // so this must follow it directly.
                PacketEvent packet = this.getCurrentState();
                if(packet != null) {
                    try {
                        DebugLog.log(3, true, TAG, "ADD CRITERIA TO LIST::" + "type = " + packet.getType() + " ," + "mask = " + packet.getMask() + " ," + "startPos = " + packet.getStartPos() + " ," + "length = " + packet.getLength() + " ," + "action = " + packet.getAction());
                        criterias.makeCriteriaSilent(packet.getType(), packet.getMask(), packet.getStartPos(), packet.getLength(), packet.getAction());
                    } catch (StringIndexOutOfBoundsException e) {
                    }
                } else {
                    DebugLog.log(3, true, TAG, "CRITERIA is NULL");
                }
            } else if(result != null && result.equals("0")) {
                DebugLog.log(3, true, TAG, "SUCCESS BUT NO CRITERIA");
            } else if(result == null) {
                DebugLog.log(3, true, TAG, "GET SELECTION FAILED");
            }
        }

        return criterias;
    }

    /**
     * Returns 1 when there are no criteria. Otherwise it returns only the result of the last send,
     * so an earlier failure is not reported.
     */
    private int applySelection() {
        int ret = 1;
        if(this.selection != null && this.selection.getCriteria() != null && this.selection.getCriteria().size() > 0) {
            int i = 0;
            Iterator iterator = this.selection.getCriteria().iterator();

            while(iterator.hasNext()) {
                SelectionCriterias.Criteria criteria = (SelectionCriterias.Criteria)iterator.next();
                DebugLog.log(3, true, TAG, "setSelection::" + "idx = " + i + " ," + "action = " + criteria.getAction() + " ," + "type = " + criteria.getMemType() + " ," + "startPos = " + criteria.getStartPos() + " ," + "length = " + (int)criteria.getLengthBit() + " ," + "bit cnt = " + (int)criteria.getMaskBitCount() + " ," + "mask = " + criteria.getMask());
                byte[] mask = ByteUtils2.hexToBytes(criteria.getMask());
                // Layout: 0, 29, slot index, 4, action, memory type, start position (4), mask bit
                // length, 0, mask. A 2-byte mask gives a 14-byte payload.
                byte[] payload = new byte[mask.length + 12];
                payload[0] = 0;
                payload[1] = 29;
                // Slots follow list order from 0, and only the low 8 bits of the index are sent.
                payload[2] = (byte)i;
                payload[3] = 4;
                payload[4] = (byte)criteria.getAction();
                payload[5] = (byte)criteria.getMemType();
                byte[] startPos = ByteUtils2.intToBytes(criteria.getStartPos());
                System.arraycopy(startPos, 0, payload, 6, startPos.length);
                payload[10] = (byte)criteria.getSelectMaskLengthBit();
                payload[11] = 0;
                System.arraycopy(mask, 0, payload, 12, mask.length);
                ret = this.sendPayload(payload);
                ++i;
            }

            return ret;
        } else {
            return ret;
        }
    }

    private int clearSelection() {
        DebugLog.log(3, false, TAG, "removeSelection");
        if(this.selection != null) {
            // The local criteria are cleared before the device is told, even if that send fails.
            this.selection.getCriteria().clear();
        }

        return this.sendPayload(new byte[]{0, 52});
    }

    protected int startInventory(boolean bTagType, boolean multi_tag_option, boolean business_mode, boolean password_use_f, boolean password_use_g, boolean login_use) {
        DebugLog.log(3, false, TAG, "indyInventoryE710 2");
        if(!this.isAvailable()) {
            return -1;
        } else {
            // The state is reset and the reader thread started before the inventory state is set.
            // readThread must be an InventoryThread here, and accessState must not be null, since
            // neither is created.
            this.setState(0, this.getState2());
            ((InventoryThread)this.readThread).startReading();
            this.setState(2, 0);
            this.accessState.reset();
            this.accessState.setCommand(18);
            this.inventoryFlag1 = bTagType;
            this.pcFormat = multi_tag_option;
            this.inventoryFlag3 = business_mode;
            this.inventoryFlag4 = password_use_f;
            this.inventoryFlag5 = password_use_g;
            this.inventoryFlag6 = login_use;
            this.timedMode = false;
            // Old responses are cleared before the start command. The return value 0 means the
            // request was queued; the sendPayload result is not checked.
            BaseProtocol.resetAccessResult();
            this.sendPayload(new byte[]{0, 1, (byte)(bTagType?1:0)});
            return 0;
        }
    }

    protected int startInventoryEncoding(boolean bTagType, boolean multi_tag_option, boolean business_mode, boolean password_use_f, boolean password_use_g, boolean login_use) {
        DebugLog.log(3, true, TAG, "indyInventoryEncodingE710");
        if(!this.isAvailable()) {
            return -1;
        } else {
            this.setState(0, this.getState2());
            ((InventoryThread)this.readThread).startReading();
            // State 66321 marks encoding inventory. Only stopEncoding accepts it; stopInventory2
            // returns -11 for it.
            this.setState(66321, 0);
            this.accessState.reset();
            this.accessState.setCommand(18);
            this.inventoryFlag1 = bTagType;
            this.pcFormat = multi_tag_option;
            this.inventoryFlag3 = business_mode;
            this.inventoryFlag4 = password_use_f;
            this.inventoryFlag5 = password_use_g;
            this.inventoryFlag6 = login_use;
            this.timedMode = false;
            BaseProtocol.resetAccessResult();
            this.sendPayload(new byte[]{0, 84});
            return 0;
        }
    }

    protected int stopEncoding() {
        DebugLog.log(3, false, TAG, "indyStopEncodingE710::GetState() = " + this.getState2());
        if(!this.isAvailable()) {
            return -1;
        } else if(this.getState2() == 2 || this.getState2() == 66321 || this.getState2() == 0 || this.getState2() == 1) {
            if(this.accessState == null) {
                this.accessState = new CommandState();
            }

            this.accessState.reset();
            this.accessState.setCommand(1);
            this.setState(0, this.getState2());
            if(this.readThread != null) {
                ((InventoryThread)this.readThread).release();
            }

            this.sendPayload(new byte[]{0, 86});
            return 0;
        } else {
            return -11;
        }
    }

    protected int startTimedInventory(boolean bTagType, boolean multi_tag_option, int timeout) {
        DebugLog.log(3, false, TAG, "indyInventoryE710 3");
        if(!this.isAvailable()) {
            return -1;
        } else {
            this.setState(0, this.getState2());
            ((InventoryThread)this.readThread).startReading();
            this.setState(2, 0);
            this.accessState.reset();
            this.accessState.setCommand(18);
            this.inventoryFlag1 = bTagType;
            this.pcFormat = multi_tag_option;
            this.inventoryFlag3 = false;
            this.inventoryFlag4 = false;
            this.inventoryFlag5 = false;
            this.inventoryFlag6 = false;
            // In timed mode the timeout is kept for later use, and the extra inventory flags are
            // forced off.
            this.timedMode = true;
            this.timedDuration = timeout;
            int nUseURI = bTagType?1:0;
            BaseProtocol.resetAccessResult();
            this.sendPayload(new byte[]{0, 1, (byte)nUseURI});
            return 0;
        }
    }

    protected int stopInventory2() {
        DebugLog.log(3, false, TAG, "indyStopE710::GetState() = " + this.getState2());
        if(!this.isAvailable()) {
            return -1;
        } else if(this.getState2() != 2 && this.getState2() != 0 && this.getState2() != 1) {
            return -11;
        } else {
            if(this.accessState == null) {
                this.accessState = new CommandState();
            }

            this.accessState.reset();
            this.accessState.setCommand(1);
            this.setState(0, this.getState2());
            if(this.readThread != null) {
                ((InventoryThread)this.readThread).release();
            }

            this.sendPayload(new byte[]{0, 2});
            return 0;
        }
    }

    protected boolean enableFastId(boolean bTagNo) {
        boolean ret = false;
        DebugLog.log(3, false, TAG, "enableFastIDE710");
        if(true == bTagNo) {
            ret = true;
        }

        int nUseURI = ret?1:0;
        byte[] packetPayload1 = new byte[6];
        packetPayload1[0] = 0;
        packetPayload1[1] = 47;
        byte[] strGTin = ByteUtils2.intToBytes(nUseURI);
        System.arraycopy(strGTin, 0, packetPayload1, 2, strGTin.length);
        int ret1 = this.sendPayload(packetPayload1);
        return ret1 > 0;
    }

    protected boolean enableCustomFilter(int nReadMemory, int nFilterMemory, int nFilterBitOffset, String szFilterData) {
        DebugLog.log(3, false, TAG, "enableCustomE710");
        // The four bytes at 5 to 8 carry szFilterData parsed as a hex integer. The three bytes
        // before them keep only their low 8 bits, so a bit offset of 260 is sent as 4.
        int nFilterDataLength = ByteUtils2.hexToInt(szFilterData);
        byte[] packetPayload = new byte[9];
        byte[] strGTin = ByteUtils2.intToBytes(nFilterDataLength);
        packetPayload[0] = 0;
        packetPayload[1] = 77;
        packetPayload[2] = (byte)(nReadMemory & 255);
        packetPayload[3] = (byte)(nFilterMemory & 255);
        packetPayload[4] = (byte)(nFilterBitOffset & 255);
        System.arraycopy(strGTin, 0, packetPayload, 5, strGTin.length);
        int ret1 = this.sendPayload(packetPayload);
        DebugLog.log(3, true, TAG, "enableCustomE710::ret = " + ret1);
        return ret1 > 0;
    }

    protected int startCustomRead(int nReadMemory, int nReadStartPos, int nWordCount, String pwd) {
        DebugLog.log(3, false, TAG, "indyInventoryCustomReadE710");
        if(!this.isAvailable()) {
            return -1;
        } else {
            // The read parameters are kept in fields for the response handling that follows. The
            // inventory is always started with flag 1, whatever was passed.
            this.responseCode = nReadMemory;
            this.customOffset = nReadStartPos;
            this.customLength = nWordCount;
            this.customData = pwd;
            this.inventoryFlag3 = false;
            this.inventoryFlag4 = false;
            this.inventoryFlag5 = false;
            this.inventoryFlag6 = false;
            this.timedMode = false;
            // The reader thread is stopped between two response clears. Anything queued while it
            // stops is dropped before the request goes out.
            this.setState(0, 13238271);
            this.setState(1, 0);
            BaseProtocol.resetAccessResult();
            this.accessState.reset();
            this.accessState.setCommand(47);
            ((InventoryThread)this.readThread).release();
            BaseProtocol.resetAccessResult();
            this.sendPayload(new byte[]{0, 1, 1});
            return 0;
        }
    }

    protected int readData(int nMemoryBank, int nReadAddress, int nWordCount, String pwd) {
        DebugLog.log(3, false, TAG, "indyReadE710");
        if(!this.isAvailable()) {
            return -1;
        } else {
            this.setState(0, this.getState2());
            this.setState(4, 0);
            BaseProtocol.resetAccessResult();
            this.accessState.reset();
            this.accessState.setCommand(13);
            int byteadrspw = ByteUtils2.hexToInt(pwd);
            // Layout: 0, 37, bank, start address (4), word count, access password (4), 12 bytes in
            // all. A word count of 300 is sent as 44.
            byte[] payload = new byte[12];
            byte[] startaddrbyte = ByteUtils2.intToBytes(nReadAddress);
            byte[] adrspwbyte = ByteUtils2.intToBytes(byteadrspw);
            payload[0] = 0;
            payload[1] = 37;
            payload[2] = (byte)(nMemoryBank & 255);
            System.arraycopy(startaddrbyte, 0, payload, 3, startaddrbyte.length);
            payload[7] = (byte)(nWordCount & 255);
            System.arraycopy(adrspwbyte, 0, payload, 8, adrspwbyte.length);
            this.sendPayload(payload);
            this.startAccessCmdResponseThreadE710(0L);
            return 0;
        }
    }

    protected int writeAccess(String szKillPw, String szNewAccessPw, int nBank, int nOffset, int nMask, String szWriteData, int nAction) {
        DebugLog.log(3, true, TAG, "indyWriteE710 3");
        if(!this.isAvailable()) {
            return -1;
        } else if(szKillPw != null && szNewAccessPw != null) {
            // Action 82 needs a kill password that is not the exact string "00000000" and needs
            // the write data. Action 83 only rejects a new access password of "00000000". Both
            // compare strings, so other spellings of zero pass.
            if(nAction == 82) {
                if(szKillPw.equals("00000000")) {
                    DebugLog.log(3, true, TAG, "ACCESS_SWITCH_PRIVATE_MODE::It should be New-Password is Non zero!");
                    return -1;
                }

                if(szWriteData == null) {
                    DebugLog.log(3, true, TAG, "ACCESS_SWITCH_PRIVATE_MODE::mask is null");
                    return -4;
                }
            } else if(nAction == 83 && szNewAccessPw.equals("00000000")) {
                DebugLog.log(3, true, TAG, "ACCESS_SWITCH_NORMAL_MODE::It should be Old-Password is Non zero!");
                return -1;
            }

            if(szWriteData != null) {
                // The range checks count hex digits: an offset past 64 minus the data length gives
                // -5, and a mask bit count above 4 bits per digit gives -6. For example, "ABCD"
                // allows an offset of up to 60 and a mask of up to 16 bits.
                if(nOffset > 64 - szWriteData.length()) {
                    return -5;
                }

                if(nMask > szWriteData.length() * 4) {
                    return -6;
                }
            }

            if(nMask >= 0 && nOffset >= 0) {
                // Offsets are in hex digits, so the bit address is 4 per digit, and bank 1 starts
                // 16 bits further in. An offset of 2 in bank 1 gives 24. Only the low 8 bits are
                // sent, so larger values wrap.
                int byteadrsbit = nOffset * 4;
                if(nBank == 1) {
                    byteadrsbit = nOffset * 4 + 16;
                }

                BaseProtocol.resetAccessResult();
                this.accessState.reset();
                this.accessState.setCommand(nAction);
                this.setState(0, this.getState2());
                this.setState(8, 0);
                byte[] payload = null;
                byte[] strGTin = ByteUtils2.intToBytes(ByteUtils2.hexToInt(szKillPw));
                byte[] strGTin2 = ByteUtils2.intToBytes(ByteUtils2.hexToInt(szNewAccessPw));
                if(nAction == 82) {
                    DebugLog.log(3, true, TAG, "indyWriteE710 3::ACCESS_SWITCH_PRIVATE_MODE");
                    byte[] writedata = ByteUtils2.hexToBytes(szWriteData);
                    // Layout: 0, 80, kill password (4), new access password (4), bank, bit
                    // address, mask bit count, then the data. With "ABCD" the payload is 4+2+4+3+2
                    // = 15 bytes.
                    payload = new byte[strGTin.length + 2 + strGTin2.length + 3 + writedata.length];
                    payload[0] = 0;
                    payload[1] = 80;
                    // The offset runs 2, 6, 10, 11, 12, 13: kill password at 2, new password at 6,
                    // then bank, bit address and mask count, with the data from byte 13.
                    int offset = 0;
                    System.arraycopy(strGTin, 0, payload, offset + 2, strGTin.length);
                    offset += 2;
                    offset += strGTin.length;
                    System.arraycopy(strGTin2, 0, payload, offset, strGTin2.length);
                    offset += strGTin2.length;
                    int next = offset + 1;
                    payload[offset] = (byte)(nBank & 255);
                    offset = next + 1;
                    payload[next] = (byte)(byteadrsbit & 255);
                    next = offset + 1;
                    payload[offset] = (byte)(nMask & 255);
                    System.arraycopy(writedata, 0, payload, next, writedata.length);
                } else if(nAction == 83) {
                    DebugLog.log(3, true, TAG, "indyWriteE710 3::ACCESS_SWITCH_NORMAL_MODE");
                    payload = new byte[strGTin.length + 2 + strGTin2.length];
                    payload[0] = 0;
                    payload[1] = 81;
                    System.arraycopy(strGTin, 0, payload, 2, strGTin.length);
                    System.arraycopy(strGTin2, 0, payload, 2 + strGTin.length, strGTin2.length);
                } else {
                    DebugLog.log(3, true, TAG, "indyWriteE710 3::ERROR");
                }

                this.sendPayload(payload);
                this.startAccessCmdResponseThreadE710(0L);
                return 0;
            } else {
                return -5;
            }
        } else {
            DebugLog.log(3, true, TAG, "Access Pwd is null!");
            return -1;
        }
    }

    protected int writeWithMask(int nBank1, String szWriteData1, int nBank2, String szWriteData2, int nBank3, String szWriteData3, String szAccessPw, int nWriteType, int nOffset, int nMask, String szMask, int nAction) {
        DebugLog.log(3, false, TAG, "indyWriteE710 2");
        if(!this.isAvailable()) {
            return -1;
        } else if(szMask == null) {
            DebugLog.log(3, true, TAG, "indyWriteE710 2::mask is null");
            return -4;
        } else if(nOffset > 64 - szMask.length()) {
            return -5;
        } else if(nMask > szMask.length() * 4) {
            return -6;
        } else if(nOffset >= 0 && nMask >= 0) {
            int byteadrsbit = nOffset * 4;
            // Write type 1 moves the bit address 16 bits further, as bank 1 does in writeAccess.
            if(nWriteType == 1) {
                byteadrsbit = nOffset * 4 + 16;
            }

            BaseProtocol.resetAccessResult();
            this.accessState.reset();
            this.accessState.setCommand(nAction);
            this.setState(0, this.getState2());
            this.setState(8, 0);
            byte[] bank1Data = null;
            int writedatalength = 0;
            byte bank1 = 0;
            byte bank1Length = 0;
            byte[] bank2Data = null;
            byte bank2 = 0;
            byte bank2Length = 0;
            byte[] bank3Data = null;
            byte bank3 = 0;
            byte bank3Length = 0;
            byte[] maskBytes = null;
            String TempStr;
            // A null or all-blank bank string leaves that bank's length and number at 0 and adds
            // nothing to the payload.
            if(szWriteData1 != null) {
                TempStr = szWriteData1.replaceAll(" ", "");
                if(TempStr.length() > 0) {
                    bank1Data = ByteUtils2.hexToBytes(TempStr);
                    writedatalength += bank1Data.length;
                    bank1Length = (byte)(bank1Data.length & 255);
                    bank1 = (byte)(nBank1 & 255);
                }
            }

            if(szWriteData2 != null) {
                TempStr = szWriteData2.replaceAll(" ", "");
                if(TempStr.length() > 0) {
                    bank2Data = ByteUtils2.hexToBytes(TempStr);
                    writedatalength += bank2Data.length;
                    bank2Length = (byte)(bank2Data.length & 255);
                    bank2 = (byte)(nBank2 & 255);
                }
            }

            if(szWriteData3 != null) {
                TempStr = szWriteData3.replaceAll(" ", "");
                if(TempStr.length() > 0) {
                    bank3Data = ByteUtils2.hexToBytes(TempStr);
                    writedatalength += bank3Data.length;
                    bank3Length = (byte)(bank3Data.length & 255);
                    bank3 = (byte)(nBank3 & 255);
                }
            }

            if(szMask != null) {
                TempStr = szMask.replaceAll(" ", "");
                if(TempStr.length() > 0) {
                    maskBytes = ByteUtils2.hexToBytes(TempStr);
                    writedatalength += maskBytes.length;
                }
            }

            int accessPw = ByteUtils2.hexToInt(szAccessPw);
            // header (8) + data + access password (4) + write type, bit address, mask bit count
            byte[] payload = new byte[writedatalength + 8 + 4 + 1 + 1 + 1];
            payload[0] = 0;
            payload[1] = 79;
            payload[2] = bank1Length;
            payload[3] = bank1;
            payload[4] = bank2Length;
            payload[5] = bank2;
            payload[6] = bank3Length;
            payload[7] = bank3;
            int offset = 8;
            if(bank1Data != null && bank1Data.length > 0) {
                System.arraycopy(bank1Data, 0, payload, offset, bank1Data.length);
                offset += bank1Data.length;
            }

            if(bank2Data != null && bank2Data.length > 0) {
                System.arraycopy(bank2Data, 0, payload, offset, bank2Data.length);
                offset += bank2Data.length;
            }

            if(bank3Data != null && bank3Data.length > 0) {
                System.arraycopy(bank3Data, 0, payload, offset, bank3Data.length);
                offset += bank3Data.length;
            }

            byte[] accessPwBytes = ByteUtils2.intToBytes(accessPw);
            System.arraycopy(accessPwBytes, 0, payload, offset, accessPwBytes.length);
            int index = offset + 4;
            payload[index] = (byte)(nWriteType & 255);
            ++index;
            payload[index] = (byte)(byteadrsbit & 255);
            ++index;
            payload[index] = (byte)(nMask & 255);
            ++index;
            if(maskBytes != null && maskBytes.length > 0) {
                System.arraycopy(maskBytes, 0, payload, index, maskBytes.length);
            }

            this.sendPayload(payload);
            this.startAccessCmdResponseThreadE710(0L);
            return 0;
        } else {
            return -5;
        }
    }

    protected int encodeInformation(int nMemorybank, int nStartAddr, int nFieldCount, String TagInfo, String AccessPw, int nLockType1, int nLockType2, int nLockType3, String KillPw, int nAction) {
        DebugLog.log(3, false, TAG, "indyEncodeInformationE710");
        if(!this.isAvailable()) {
            return -1;
        } else {
            BaseProtocol.resetAccessResult();
            this.accessState.reset();
            // The command is recorded before validation, so a -3 return still leaves accessState
            // set to nAction. This method sends without starting a response thread.
            this.accessState.setCommand(nAction);
            // Tag info, kill password and access password must all be non-empty. If any is
            // missing, or any conversion yields no bytes, the result is -3 and nothing is sent.
            if(TagInfo != null && TagInfo.length() > 0) {
                byte[] tagInfoBytes = ByteUtils2.hexToBytes(TagInfo.replaceAll(" ", ""));
                if(KillPw != null && KillPw.length() > 0) {
                    byte[] killPwBytes = ByteUtils2.hexToBytes(KillPw.replaceAll(" ", ""));
                    // The fixed 12 bytes cover the two header bytes, the intToLongBytes field and
                    // the start and count bytes. They are followed by the access password (4),
                    // three lock types and the kill password.
                    byte[] payload = new byte[tagInfoBytes.length + 12 + 4 + 1 + 1 + 1 + killPwBytes.length];
                    payload[0] = 0;
                    payload[1] = 85;
                    byte[] strtaddr = ByteUtils2.intToBytes(nMemorybank);
                    if(strtaddr != null && strtaddr.length > 0) {
                        System.arraycopy(strtaddr, 0, payload, 2, strtaddr.length);
                        int offset = 2 + strtaddr.length;
                        payload[offset] = (byte)(nStartAddr & 255);
                        ++offset;
                        payload[offset] = (byte)(nFieldCount & 255);
                        ++offset;
                        if(tagInfoBytes != null && tagInfoBytes.length > 0) {
                            System.arraycopy(tagInfoBytes, 0, payload, offset, tagInfoBytes.length);
                            offset += tagInfoBytes.length;
                            if(AccessPw != null && AccessPw.length() > 0) {
                                byte[] accessPwBytes = ByteUtils2.intToBytes(ByteUtils2.hexToInt(AccessPw.replaceAll(" ", "")));
                                System.arraycopy(accessPwBytes, 0, payload, offset, accessPwBytes.length);
                                offset += accessPwBytes.length;
                                payload[offset] = (byte)(nLockType1 & 255);
                                ++offset;
                                payload[offset] = (byte)(nLockType2 & 255);
                                ++offset;
                                payload[offset] = (byte)(nLockType3 & 255);
                                ++offset;
                                if(killPwBytes != null && killPwBytes.length > 0) {
                                    System.arraycopy(killPwBytes, 0, payload, offset, killPwBytes.length);
                                    this.sendPayload(payload);
                                    return 0;
                                } else {
                                    return -3;
                                }
                            } else {
                                return -3;
                            }
                        } else {
                            return -3;
                        }
                    } else {
                        return -3;
                    }
                } else {
                    return -3;
                }
            } else {
                return -3;
            }
        }
    }

    protected int writeData(int nMemoryBank, int nWriteAddr, String pszWriteData, String pwd, int write_command) {
        DebugLog.log(3, false, TAG, "indyWriteE710 1");
        if(!this.isAvailable()) {
            return -1;
        } else {
            BaseProtocol.resetAccessResult();
            this.accessState.reset();
            this.accessState.setCommand(write_command);
            // pszWriteData must not be null. Its length must be a multiple of 4 hex digits, that
            // is whole 16-bit words, or -1 is returned after accessState was already reset.
            int writedatalength = pszWriteData.length();
            if(writedatalength % 4 == 0) {
                int nWordCount = writedatalength / 4;
                int byteadrspw = ByteUtils2.hexToInt(pwd);
                this.setState(0, this.getState2());
                this.setState(8, 0);
                byte[] convertedTEMP = ByteUtils2.intToBytes(nWriteAddr);
                byte[] writedata = ByteUtils2.hexToBytes(pszWriteData);
                byte[] adrspwbyte = ByteUtils2.intToBytes(byteadrspw);
                // Layout: 0, 38, bank, address (4), data, password (4). "12345678" gives 4 data
                // bytes and a 15-byte payload.
                byte[] payload = new byte[writedata.length + 11];
                payload[0] = 0;
                payload[1] = 38;
                payload[2] = (byte)(nMemoryBank & 255);
                System.arraycopy(convertedTEMP, 0, payload, 3, convertedTEMP.length);
                System.arraycopy(writedata, 0, payload, 7, writedata.length);
                System.arraycopy(adrspwbyte, 0, payload, writedata.length + 7, 4);
                this.sendPayload(payload);
                this.startAccessCmdResponseThreadE710(0L);
                return 0;
            } else {
                return -1;
            }
        }
    }

    protected int lockTag(byte btuLockType, byte btuLockStatus, String btuAccessPw) {
        DebugLog.log(3, false, TAG, "indyLockE710");
        if(!this.isAvailable()) {
            return -1;
        } else {
            this.setState(0, this.getState2());
            this.setState(16, 0);
            BaseProtocol.resetAccessResult();
            this.accessState.reset();
            this.accessState.setCommand(12);
            byte[] strGTin = ByteUtils2.intToBytes(ByteUtils2.hexToInt(btuAccessPw));
            // Layout: 0, 39, lock type, lock status, access password (4), 8 bytes.
            byte[] payload = new byte[strGTin.length + 4];
            payload[0] = 0;
            payload[1] = 39;
            payload[2] = btuLockType;
            payload[3] = btuLockStatus;
            System.arraycopy(strGTin, 0, payload, 4, strGTin.length);
            this.sendPayload(payload);
            this.startAccessCmdResponseThreadE710(0L);
            return 0;
        }
    }

    protected int killTag(String szKillPw, String szAccessPw) {
        DebugLog.log(3, false, TAG, "indyKillE710");
        if(!this.isAvailable()) {
            return -1;
        } else {
            this.setState(0, this.getState2());
            this.setState(32, 0);
            BaseProtocol.resetAccessResult();
            this.accessState.reset();
            this.accessState.setCommand(10);
            // The kill password is parsed with parseHexInt and the access password with hexToInt.
            // The access password is placed at the fixed offset 6, right after a 4-byte kill
            // password.
            int killpw = ByteUtils2.hexToInt(szKillPw);
            int accesspw = ByteUtils2.hexToInt(szAccessPw);
            byte[] killpwbyte = ByteUtils2.intToBytes(killpw);
            byte[] accesspwbyte = ByteUtils2.intToBytes(accesspw);
            byte[] payload = new byte[killpwbyte.length + 2 + accesspwbyte.length];
            payload[0] = 0;
            payload[1] = 40;
            System.arraycopy(killpwbyte, 0, payload, 2, killpwbyte.length);
            System.arraycopy(accesspwbyte, 0, payload, 6, accesspwbyte.length);
            this.sendPayload(payload);
            this.startAccessCmdResponseThreadE710(0L);
            return 0;
        }
    }

    protected int blockWrite(int nBank, int nAddr, String szData, String szPassword) {
        // szData is read here before the availability check, so it must not be null even when the
        // reader is unavailable.
        DebugLog.log(3, false, TAG, "indyBlockWriteE710::" + "szData = " + szData + " ," + "szData.length = " + szData.length());
        if(!this.isAvailable()) {
            return -1;
        } else {
            this.setState(0, this.getState2());
            BaseProtocol.resetAccessResult();
            this.accessState.reset();
            this.accessState.setCommand(2);
            int writedatalength = szData.length();
            // Like writeData, the data must be whole words (4 hex digits each), or -1 is returned.
            // The bank byte is cast without masking.
            if(writedatalength % 4 == 0) {
                int nWordCount = writedatalength / 4;
                this.setState(64, 0);
                int byteadrspw = ByteUtils2.hexToInt(szPassword);
                byte[] bWriteData = ByteUtils2.hexToBytes(szData);
                byte[] adrspwbyte = ByteUtils2.intToBytes(byteadrspw);
                byte[] convertedTEMP = ByteUtils2.intToBytes(nAddr);
                // Layout: 0, 56, bank, address (4), data, password (4). Eight hex digits give a
                // 15-byte payload.
                byte[] payload = new byte[bWriteData.length + 7 + 4];
                payload[0] = 0;
                payload[1] = 56;
                payload[2] = (byte)nBank;
                System.arraycopy(convertedTEMP, 0, payload, 3, convertedTEMP.length);
                System.arraycopy(bWriteData, 0, payload, 7, bWriteData.length);
                System.arraycopy(adrspwbyte, 0, payload, bWriteData.length + 7, adrspwbyte.length);
                this.sendPayload(payload);
                this.startAccessCmdResponseThreadE710(0L);
                return 0;
            } else {
                return -1;
            }
        }
    }


    protected int eraseBlock(int bank, int offset, int count, String password) {
        DebugLog.log(3, false, TAG, "indyBlockEraseE710");
        if (!isAvailable()) {
            return -1;
        }
        // Clears every flag currently set before marking this request's own flag, so no earlier
        // request still looks pending.
        setState(0, getState2());
        setState(128, 0);
        BaseProtocol.resetAccessResult();
        this.accessState.reset();
        this.accessState.setCommand(9);
        byte[] passwordBytes = ByteUtils2.intToBytes(ByteUtils2.hexToInt(password));
        byte[] offsetBytes = ByteUtils2.intToBytes(offset);
        byte[] countBytes = ByteUtils2.intToBytes(count);
        // Frame layout is zero, the opcode, one byte from bank, then the converted offset, count and hex
        // value at offsets 3, 7 and 11. Each converted array must be at most four bytes, or the
        // copy overruns the 15-byte frame and throws.
        byte[] payload = new byte[15];
        payload[0] = 0;
        payload[1] = (byte) CODE_E710_BLOCK_ERASE;
        payload[2] = (byte) bank;
        System.arraycopy(offsetBytes, 0, payload, 3, offsetBytes.length);
        System.arraycopy(countBytes, 0, payload, 7, countBytes.length);
        System.arraycopy(passwordBytes, 0, payload, 11, passwordBytes.length);
        // The send result is not part of the return value. A result of 0 means the frame was
        // issued and the access response wait was started.
        sendPayload(payload);
        startAccessCmdResponseThreadE710(0L);
        return 0;
    }

    protected int permaLockBlock(int bank, int offset, int range, int action, String password) {
        DebugLog.log(3, false, TAG, "indyBlockPermaLockE710");
        if (!isAvailable()) {
            return -1;
        }
        setState(0, getState2());
        setState(256, 0);
        BaseProtocol.resetAccessResult();
        this.accessState.reset();
        this.accessState.setCommand(7);
        // Frame holds bank as one byte, offset and action as two big-endian bytes each, range as one byte, then
        // the hex value from offset 8. For example, offset = 291 gives bytes 1 and 35. Only the low 16
        // bits of offset and action survive, and the hex value must convert to at most four bytes.
        byte[] payload = new byte[12];
        byte[] passwordBytes = ByteUtils2.intToBytes(ByteUtils2.hexToInt(password));
        payload[0] = 0;
        payload[1] = (byte) CODE_E710_BLOCK_PERMAL_LOCK;
        payload[2] = (byte) (bank & 255);
        payload[3] = (byte) (offset >> 8);
        payload[4] = (byte) (offset & 255);
        payload[5] = (byte) (range & 255);
        payload[6] = (byte) (action >> 8);
        payload[7] = (byte) (action & 255);
        System.arraycopy(passwordBytes, 0, payload, 8, passwordBytes.length);
        sendPayload(payload);
        startAccessCmdResponseThreadE710(0L);
        return 0;
    }

    /**
     * Reads cached values only and sends nothing. Returns null when the radio is unavailable and
     * an empty string for an unknown id.
     */
    protected String getSetting(int i) {
        DebugLog.log(3, false, TAG, "indyGetSettingE710");
        if (!isAvailable()) {
            return null;
        }
        String valueOf;
        switch (i) {
        case 5:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.getConfig5())});
        case 17:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.getConfig17())});
        case 21:
            // This is fixed text; this id is never read from the radio.
            return "5.90.00.04";
        case 25:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.getConfig25())});
        case 38:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.getConfig38())});
        case 39:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.getConfig39())});
        case 45:
            // 32-bit value as four big-endian bytes
            byte[] config45Bytes = new byte[4];
            // The parameter is reused as the loop index. The branch has already been chosen, so
            // this does not change it.
            i = 0;
            while (i < 4) {
                config45Bytes[i] = (byte) ((this.radioSettings.getConfig45() >> (24 - (i * 8))) & 255);
                i++;
            }
            // Any value not above zero, including one with the top bit set, prints as "0". For
            // example, 0x12345678 gives the bytes 0x12, 0x34, 0x56, 0x78 before hex formatting.
            valueOf = String.format("%s", new Object[]{this.radioSettings.getConfig45() > 0 ? ByteUtils2.toHexString(config45Bytes) : "0"});
            break;
        case 50:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.getConfig50())});
        case 51:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.getConfig51())});
        case 52:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.getConfig52())});
        case 61:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.isConfig61() ? 1 : 0)});
        case 62:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.getConfig62())});
        case 63:
            return String.format("%d", new Object[]{Integer.valueOf(this.radioSettings.getConfig63())});
        default:
            return "";
        }
        return valueOf;
    }

    /**
     * Each supported id maps to a two-byte request, and the reply is read from the stored text
     * once the response thread returns. A result of -1 means the radio is unavailable, the id is
     * unknown, the send failed or there is no reply text.
     */
    protected int getOemSetting(int i) {
        DebugLog.log(3, false, TAG, "indyGetOemSettingE710");
        if (!isAvailable()) {
            return -1;
        }
        int sendResult;
        setState(0, getState2());
        setState(2048, 0);
        this.accessState.reset();
        this.accessState.setCommand(i);
        switch (i) {
        case 11:
            byte[] regionRequest = new byte[2];
            regionRequest[0] = (byte) 0;
            regionRequest[1] = (byte) CODE_E710_GET_REGION;
            sendResult = sendPayload(regionRequest);
            break;
        case 24:
            byte[] rfModeRequest = new byte[2];
            rfModeRequest[0] = (byte) 0;
            rfModeRequest[1] = (byte) CODE_E710_GET_RF_MODE;
            sendResult = sendPayload(rfModeRequest);
            break;
        case 44:
            byte[] powerLimitRequest = new byte[2];
            powerLimitRequest[0] = (byte) 0;
            powerLimitRequest[1] = (byte) CODE_E710_GET_RF_POWER_LIMIT;
            sendResult = sendPayload(powerLimitRequest);
            break;
        case 68:
            byte[] setting68Request = new byte[2];
            setting68Request[0] = (byte) 0;
            setting68Request[1] = (byte) 68;
            sendResult = sendPayload(setting68Request);
            break;
        case 84:
            byte[] gen2xStateRequest = new byte[2];
            gen2xStateRequest[0] = (byte) 0;
            gen2xStateRequest[1] = (byte) CODE_E710_GET_GEN2X_STATE;
            sendResult = sendPayload(gen2xStateRequest);
            break;
        case 90:
            byte[] rfModeExpansionRequest = new byte[2];
            rfModeExpansionRequest[0] = (byte) 0;
            rfModeExpansionRequest[1] = (byte) CODE_E710_GET_RF_MODE_EXPANSION;
            sendResult = sendPayload(rfModeExpansionRequest);
            break;
        case 91:
            byte[] tagFocusRequest = new byte[2];
            tagFocusRequest[0] = (byte) 0;
            tagFocusRequest[1] = (byte) CODE_E710_GET_TAG_FOCUS;
            sendResult = sendPayload(tagFocusRequest);
            break;
        case 94:
            byte[] pkgVersionRequest = new byte[2];
            pkgVersionRequest[0] = (byte) 0;
            pkgVersionRequest[1] = (byte) CODE_E710_GET_PKG_VERTION;
            sendResult = sendPayload(pkgVersionRequest);
            break;
        // An unknown id clears the flags and returns without sending anything.
        default:
            setState(0, getState2());
            return -1;
        }
        if (sendResult <= 0) {
            setState(0, getState2());
            return -1;
        }
        startIndySettingResponseThread(0L);
        DebugLog.log(3, false, TAG, "end indyGetOemSettingE710");
        return getStoredText() == null ? -1 : ByteUtils2.toInt(getStoredText());
    }

    /**
     * Empties the frequency list before the request, so the list holds only entries gathered for
     * this read.
     */
    protected int readEnableChannelRegister() {
        setState(0, getState2());
        this.accessState.reset();
        this.accessState.setCommand(0);
        setState(512, 0);
        this.channelFrequencies.clear();
        int sendPayload = sendPayload(new byte[]{(byte) 0, (byte) 54});
        if (sendPayload <= 0) {
            setState(0, getState2());
            return -1;
        }
        // Waits 400 ms for the reply.
        startIndySettingResponseThread(400L);
        DebugLog.log(3, false, TAG, "end internalGetRegEnableChannelE710");
        // sendPayload is positive at this point, so this always returns 0.
        return sendPayload > 0 ? 0 : -1;
    }

    protected int readDefaultChannelRegister() {
        setState(0, getState2());
        this.accessState.reset();
        this.accessState.setCommand(0);
        setState(512, 0);
        this.channelFrequencies.clear();
        int sendPayload = sendPayload(new byte[]{(byte) 0, (byte) 53});
        if (sendPayload <= 0) {
            setState(0, getState2());
            return -1;
        }
        startIndySettingResponseThread(400L);
        DebugLog.log(3, false, TAG, "end internalGetRegDefaultChannelsE710");
        return sendPayload > 0 ? 0 : -1;
    }

    /**
     * Reads the region setting first and filters the default channels by it. Returns null if the
     * register read fails and an empty array if no entry is left.
     */
    protected String[] getDefaultChannels() {
        DebugLog.log(3, false, TAG, "indyGetRegDefaultChannelsE710");
        int oemSetting = getOemSetting(11);
        // Pauses 20 ms between the two back-to-back requests.
        ByteUtils2.sleep(20L);
        String[] strArr = null;
        if (readDefaultChannelRegister() == 0) {
            filterChannelFrequencies(oemSetting);
            strArr = new String[this.channelFrequencies.size()];
            for (int i = 0; i < this.channelFrequencies.size(); i++) {
                strArr[i] = this.channelFrequencies.get(i);
            }
        }
        return strArr;
    }

    protected String[] getEnableChannels() {
        DebugLog.log(3, false, TAG, "indyGetRegEnableChannelE710");
        // Same sequence as getDefaultChannels, but against the enable-channel register.
        int oemSetting = getOemSetting(11);
        ByteUtils2.sleep(20L);
        String[] strArr = null;
        if (readEnableChannelRegister() == 0) {
            filterChannelFrequencies(oemSetting);
            strArr = new String[this.channelFrequencies.size()];
            for (int i = 0; i < this.channelFrequencies.size(); i++) {
                strArr[i] = this.channelFrequencies.get(i);
            }
        }
        return strArr;
    }

    /**
     * Marks the band as set before sending, whatever the send result. Uses the same opcode as
     * setOemSetting id 11 but does not update radioSettings.
     */
    private int sendGlobalBand(int i) {
        this.bandSet = true;
        byte[] c = ByteUtils2.intToBytes(i);
        byte[] bArr = new byte[(c.length + 2)];
        bArr[0] = (byte) 0;
        bArr[1] = (byte) 36;
        System.arraycopy(c, 0, bArr, 2, c.length);
        return sendPayload(bArr);
    }

    // Scales each channel to a common unit by the length of its text
    private String[] convertChannels(String[] strArr) {
        String[] strArr2 = new String[strArr.length];
        for (int i = 0; i < strArr.length; i++) {
            int length = strArr[i].length();
            // Four digits are multiplied by 100, five digits by 10, and any other length by 1. So
            // "9171" becomes 917100, "91725" becomes 917250, and "917250" stays 917250. Text that
            // is not an integer throws NumberFormatException.
            int scale = length == 4 ? 100 : length == 5 ? 10 : 1;
            length = Integer.parseInt(strArr[i]) * scale;
            strArr2[i] = String.valueOf(length);
            DebugLog.log(0, true, TAG, "Channel(int) = " + length + " ,Channel(str) = " + strArr2[i] + " ,channels[" + i + "] = " + strArr[i] + " ,Convert Channels[" + i + "]" + strArr2[i]);
        }
        return strArr2;
    }

    /**
     * Returns -3 for a null or empty table or a region outside 0 to 39, and -1 when the radio is
     * unavailable.
     */
    protected int setChannelTable(int i, int region, String[] strArr) {
        DebugLog.log(3, false, TAG, "indySetRegSettingE710 1");
        if (!isAvailable()) {
            return -1;
        }
        if (strArr == null || strArr.length == 0) {
            DebugLog.log(3, true, TAG, "no channel table");
            return -3;
        } else if (region > 39 || region < 0) {
            DebugLog.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
            return -3;
        } else {
            setState(0, getState2());
            this.accessState.reset();
            this.accessState.setCommand(i);
            setState(1024, 0);
            // The band frame goes out first, and its result is not checked before the table is
            // built.
            sendGlobalBand(region);
            String[] convertChannels = convertChannels(strArr);
            postMessage(0, 21, 0, null);
            this.radioSettings.setGlobalBand(region);
            this.radioSettings.setChannels(convertChannels);
            int length = convertChannels.length;
            // The frame has four header bytes plus four per channel, so three channels give 16
            // bytes. The count byte keeps only the low 8 bits, so more than 255 channels wrap in
            // the header while every channel is still copied.
            byte[] bArr = new byte[((length * 4) + 4)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 55;
            bArr[2] = (byte) (region & 255);
            bArr[3] = (byte) (length & 255);
            // Reuses the command-id parameter as the loop index; the id has already been stored.
            for (i = 0; i < length; i++) {
                byte[] c = ByteUtils2.intToBytes(ByteUtils2.toInt(convertChannels[i]));
                System.arraycopy(c, 0, bArr, (i * 4) + 4, c.length);
            }
            sendPayload(bArr);
            startIndySettingResponseThread(0L);
            return 0;
        }
    }

    /**
     * This is the only path that creates accessState when it is null.
     */
    protected int getRegSetting(int i) {
        DebugLog.log(3, false, TAG, "indyGetRegSettingE710");
        if (!isAvailable()) {
            return -1;
        }
        setState(0, getState2());
        if (this.accessState == null) {
            this.accessState = new CommandState();
        }
        this.accessState.reset();
        this.accessState.setCommand(i);
        setState(512, 0);
        int sendResult;
        switch (i) {
        case 88:
            sendResult = sendPayload(new byte[]{(byte) 0, (byte) CODE_E710_GET_ANT_PORT});
            break;
        // Unknown ids leave the result at 0, which fails below without sending anything.
        default:
            sendResult = 0;
            break;
        case 19:
            byte[] request = new byte[2];
            request[0] = (byte) 0;
            request[1] = (byte) CODE_E710_GET_DWELL;
            sendResult = sendPayload(request);
            break;
        case 22:
            request = new byte[2];
            request[0] = (byte) 0;
            request[1] = (byte) CODE_E710_GET_VERSION;
            sendResult = sendPayload(request);
            break;
        case 25:
            request = new byte[2];
            request[0] = (byte) 0;
            request[1] = (byte) CODE_E710_GET_TARGET;
            sendResult = sendPayload(request);
            break;
        // These three ids share one request.
        case 26:
        case 28:
        case 33:
            byte[] singulationRequest = new byte[2];
            singulationRequest[0] = (byte) 0;
            singulationRequest[1] = (byte) CODE_E710_GET_SINGULATION;
            sendResult = sendPayload(singulationRequest);
            break;
        case 31:
            request = new byte[2];
            request[0] = (byte) 0;
            request[1] = (byte) CODE_E710_GET_RF_POWER;
            sendResult = sendPayload(request);
            break;
        case 36:
            sendResult = sendPayload(new byte[]{(byte) 0, (byte) CODE_E710_REBOOT});
            break;
        case 38:
            request = new byte[2];
            request[0] = (byte) 0;
            request[1] = (byte) CODE_E710_GET_SESSION;
            sendResult = sendPayload(request);
            break;
        case 39:
            request = new byte[2];
            request[0] = (byte) 0;
            request[1] = (byte) CODE_E710_GET_SELECT_FLAG;
            sendResult = sendPayload(request);
            break;
        case 40:
            request = new byte[2];
            request[0] = (byte) 0;
            request[1] = (byte) CODE_E710_GET_TOGGLE;
            sendResult = sendPayload(request);
            break;
        case 51:
            request = new byte[2];
            request[0] = (byte) 0;
            request[1] = (byte) CODE_E710_GET_ACCESSTIMEOUT;
            sendResult = sendPayload(request);
            break;
        case 52:
            request = new byte[2];
            request[0] = (byte) 0;
            request[1] = (byte) CODE_E710_GET_DUTY;
            sendResult = sendPayload(request);
            break;
        }
        if (sendResult <= 0) {
            setState(0, getState2());
            return -1;
        }
        // Id 36 waits 700 ms; all other ids start the wait with 0.
        startIndySettingResponseThread((long) (i == 36 ? 700 : 0));
        DebugLog.log(3, false, TAG, "end indyGetRegSettingE710");
        return getStoredText() == null ? -1 : ByteUtils2.toInt(getStoredText());
    }

    /**
     * Only updates radioSettings; apart from applyConfig63, nothing is sent. Unknown ids are
     * ignored and still return 0.
     */
    protected int setSetting(int i, String str) {
        DebugLog.log(3, false, TAG, "indySetSettingE710");
        if (!isAvailable()) {
            return -1;
        }
        int b = ByteUtils2.toIntOrDefault(str, 0);
        switch (i) {
        case 5:
            this.radioSettings.setConfig5(b);
            break;
        case 17:
            this.radioSettings.setConfig17(b);
            break;
        case 45:
            // Reset first, so any text that is not exactly 8 characters leaves the value at 0.
            this.radioSettings.setConfig45(0);
            if (str.length() == 8) {
                byte[] a = ByteUtils2.hexToBytes(str);
                // The bytes are combined big-endian, so "12345678" becomes 0x12345678.
                this.radioSettings.setConfig45((((a[0] & 255) << 24) + ((a[1] & 255) << 16)) + (((a[2] & 255) << 8) + (a[3] & 255)));
                break;
            }
            break;
        case 50:
            this.radioSettings.setConfig50(b);
            break;
        case 63:
            this.radioSettings.setConfig63(b);
            setSimpleInventory(b);
            break;
        }
        return 0;
    }

    /**
     * radioSettings is updated before sending, so the cached value changes even when the send
     * fails. Only a negative send result counts as failure. A zero result, including one from an
     * unknown id, still waits for a reply.
     */
    protected int setOemSetting(int i, String str) {
        DebugLog.log(3, false, TAG, "indySetOemSettingE710");
        if (!isAvailable()) {
            return -1;
        }
        int sendPayload;
        this.accessState.reset();
        this.accessState.setCommand(i);
        int b = ByteUtils2.toIntOrDefault(str, 0);
        setState(0, getState2());
        setState(4096, 0);
        byte[] valueBytes;
        byte[] payload;
        switch (i) {
        case 11:
            postMessage(0, 21, 0, null);
            this.radioSettings.setGlobalBand(b);
            valueBytes = ByteUtils2.intToBytes(b);
            payload = new byte[(valueBytes.length + 2)];
            payload[0] = (byte) 0;
            payload[1] = (byte) CODE_E710_SET_REGION;
            System.arraycopy(valueBytes, 0, payload, 2, valueBytes.length);
            sendPayload = sendPayload(payload);
            DebugLog.log(3, false, TAG, "mSettings.nGlobalBand = " + b);
            break;
        case 24:
            this.radioSettings.setLinkProfile(b);
            DebugLog.log(3, false, TAG, "mSettings.setLinkProfile = " + b);
            valueBytes = ByteUtils2.intToBytes(b);
            payload = new byte[(valueBytes.length + 2)];
            payload[0] = (byte) 0;
            payload[1] = (byte) CODE_E710_SET_RF_MODE;
            System.arraycopy(valueBytes, 0, payload, 2, valueBytes.length);
            sendPayload = sendPayload(payload);
            break;
        case 43:
            this.radioSettings.setPowerLimitation(b);
            DebugLog.log(3, false, TAG, "mSettings.setPowerLimitation = " + b);
            valueBytes = ByteUtils2.intToBytes(b);
            // This is a fixed six-byte frame, so the converted value must be at most four bytes.
            payload = new byte[6];
            payload[0] = (byte) 0;
            payload[1] = (byte) CODE_E710_SET_RF_POWER_LIMIT;
            System.arraycopy(valueBytes, 0, payload, 2, valueBytes.length);
            sendPayload = sendPayload(payload);
            break;
        case 68:
            this.radioSettings.setConfig68(b);
            sendPayload = sendPayload(new byte[]{(byte) 0, (byte) 69, ByteUtils2.toByte(b)});
            break;
        case 74:
            valueBytes = ByteUtils2.intToBytes(b);
            payload = new byte[(valueBytes.length + 2)];
            payload[0] = (byte) 0;
            payload[1] = (byte) CODE_E710_CW_TEST_START;
            System.arraycopy(valueBytes, 0, payload, 2, valueBytes.length);
            sendPayload = sendPayload(payload);
            break;
        case 75:
            sendPayload = sendPayload(new byte[]{(byte) 0, (byte) 27});
            break;
        case 84:
            this.radioSettings.setGen2XState(b);
            DebugLog.log(3, false, TAG, "mSettings.setGen2XState = " + b);
            sendPayload = sendPayload(new byte[]{(byte) 0, (byte) 83, ByteUtils2.toByte(b)});
            break;
        case 85:
            sendPayload = sendPayload(new byte[]{(byte) 0, (byte) -127});
            break;
        // Handled on its own path, which returns the reply parsed as an integer. Non-numeric reply
        // text throws NumberFormatException.
        case 90:
            DebugLog.log(3, false, TAG, "mSettings.RFMODE_EXPANSION = " + b);
            byte[] c = ByteUtils2.intToBytes(b);
            byte[] rfModeExpansionPayload = new byte[(c.length + 2)];
            rfModeExpansionPayload[0] = (byte) 0;
            rfModeExpansionPayload[1] = (byte) CODE_E710_SET_RF_MODE_EXPANSION;
            System.arraycopy(c, 0, rfModeExpansionPayload, 2, c.length);
            if (sendPayload(rfModeExpansionPayload) < 0) {
                setState(0, getState2());
                return -1;
            }
            startIndySettingResponseThread(0L);
            if (getStoredText() == null) {
                return -1;
            }
            return Integer.parseInt(getStoredText());
        case 91:
            this.radioSettings.setTagFocus(b);
            DebugLog.log(3, false, TAG, "mSettings.setTagFocus = " + b);
            valueBytes = ByteUtils2.intToBytes(b);
            payload = new byte[6];
            payload[0] = (byte) 0;
            payload[1] = (byte) CODE_E710_SET_TAG_FOCUS;
            System.arraycopy(valueBytes, 0, payload, 2, valueBytes.length);
            sendPayload = sendPayload(payload);
            break;
        case 94:
            this.radioSettings.setPackageVersion(b);
            DebugLog.log(3, false, TAG, "mSettings.setPackageVersion = " + b);
            valueBytes = ByteUtils2.intToBytes(b);
            payload = new byte[6];
            payload[0] = (byte) 0;
            payload[1] = (byte) CODE_E710_SET_PKG_VERTION;
            System.arraycopy(valueBytes, 0, payload, 2, valueBytes.length);
            sendPayload = sendPayload(payload);
            break;
        default:
            sendPayload = 0;
            break;
        }
        DebugLog.log(3, false, TAG, "indySetSettingE710::nResult = " + sendPayload);
        if (sendPayload < 0) {
            setState(0, getState2());
            return -1;
        }
        startIndySettingResponseThread(0L);
        if (getStoredText() == null) {
            return -1;
        }
        // Setting 36 is read back only when one of these ids reported a send result of 0.
        if ((i == 24 || i == 43 || i == 68) && sendPayload == 0) {
            getRegSetting(36);
        }
        // Negative results have already returned, so this always yields 0.
        return sendPayload < 0 ? sendPayload : 0;
    }

    /**
     * Only id 37 does anything; every other id returns -1. There is no response wait, and the
     * request's own flag is cleared on exit.
     */
    protected int setRegSelSetting(int i, SelectionCriterias selectionCriterias) {
        DebugLog.log(3, false, TAG, "indySetRegSelSettingE710");
        if (!isAvailable()) {
            return -1;
        }
        int result;
        setState(0, getState2());
        this.accessState.reset();
        this.accessState.setCommand(i);
        setState(1024, 0);
        switch (i) {
        case 37:
            copySelection(selectionCriterias);
            result = applySelection();
            break;
        default:
            result = 0;
            break;
        }
        setState(0, 1024);
        return result > 0 ? 0 : -1;
    }

    /**
     * Returns -1 when the radio is unavailable, the send fails or the id is unknown; otherwise
     * returns 0 after the reply wait.
     */
    protected int setRegSetting(int i, String str, String str2, String str3, String str4) {
        DebugLog.log(3, false, TAG, "indySetRegSettingE710");
        if (!isAvailable()) {
            return -1;
        }
        setState(0, getState2());
        this.accessState.reset();
        this.accessState.setCommand(i);
        int b = ByteUtils2.toIntOrDefault(str, 0);
        setState(1024, 0);
        int makeSelectCondition;
        byte[] c;
        byte[] bArr;
        switch (i) {
        case 19:
            this.radioSettings.setConfig19(b);
            c = ByteUtils2.intToBytes(b);
            bArr = new byte[(c.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 17;
            System.arraycopy(c, 0, bArr, 2, c.length);
            makeSelectCondition = sendPayload(bArr);
            break;
        case 25:
            this.radioSettings.setConfig25(b);
            // Sends the value read back from radioSettings rather than b directly. Ids 38, 39, 51
            // and 52 do the same.
            c = ByteUtils2.intToBytes(this.radioSettings.getConfig25());
            bArr = new byte[(c.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 9;
            System.arraycopy(c, 0, bArr, 2, c.length);
            makeSelectCondition = sendPayload(bArr);
            break;
        case 27:
            makeSelectCondition(b, str2, ByteUtils2.toInt(str3), ByteUtils2.toInt(str4));
            makeSelectCondition = clearSelection();
            break;
        case 31:
            this.radioSettings.setConfig31(b);
            c = ByteUtils2.intToBytes(b);
            bArr = new byte[(c.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 5;
            System.arraycopy(c, 0, bArr, 2, c.length);
            makeSelectCondition = sendPayload(bArr);
            break;
        case 33:
            this.radioSettings.setConfig33First(ByteUtils2.toIntOrDefault(str2, 0));
            this.radioSettings.setConfig33Second(b);
            this.radioSettings.setConfig33Third(ByteUtils2.toIntOrDefault(str3, 0));
            // Each of the three values keeps only its low byte, and the trailing byte is always 0.
            // For str2 "1", str "2" and str3 "3", the frame is 0, 11, 1, 2, 3, 0.
            byte[] bArr2 = new byte[6];
            bArr2[0] = (byte) 0;
            bArr2[1] = (byte) 11;
            bArr2[2] = (byte) (ByteUtils2.toIntOrDefault(str2, 0) & 255);
            bArr2[3] = (byte) (b & 255);
            bArr2[4] = (byte) (ByteUtils2.toIntOrDefault(str3, 0) & 255);
            bArr2[5] = (byte) 0;
            makeSelectCondition = sendPayload(bArr2);
            break;
        case 38:
            this.radioSettings.setConfig38(b);
            c = ByteUtils2.intToBytes(this.radioSettings.getConfig38());
            bArr = new byte[(c.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 21;
            System.arraycopy(c, 0, bArr, 2, c.length);
            makeSelectCondition = sendPayload(bArr);
            break;
        case 39:
            this.radioSettings.setConfig39(b);
            c = ByteUtils2.intToBytes(this.radioSettings.getConfig39());
            bArr = new byte[(c.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 23;
            System.arraycopy(c, 0, bArr, 2, c.length);
            makeSelectCondition = sendPayload(bArr);
            break;
        case 40:
            this.radioSettings.setConfig40(b);
            c = ByteUtils2.intToBytes(b);
            bArr = new byte[(c.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 13;
            System.arraycopy(c, 0, bArr, 2, c.length);
            makeSelectCondition = sendPayload(bArr);
            break;
        case 51:
            this.radioSettings.setConfig51(b);
            c = ByteUtils2.intToBytes(this.radioSettings.getConfig51());
            bArr = new byte[(c.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 19;
            System.arraycopy(c, 0, bArr, 2, c.length);
            makeSelectCondition = sendPayload(bArr);
            break;
        case 52:
            this.radioSettings.setConfig52(b);
            c = ByteUtils2.intToBytes(this.radioSettings.getConfig52());
            bArr = new byte[(c.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 15;
            System.arraycopy(c, 0, bArr, 2, c.length);
            makeSelectCondition = sendPayload(bArr);
            break;
        case 61:
            // The stored flag changes only for exactly "1" or "0". Any other text leaves the flag
            // unchanged but still sends the parsed value as one byte.
            if (str.equals("1")) {
                this.radioSettings.setConfig61(true);
            } else if (str.equals("0")) {
                this.radioSettings.setConfig61(false);
            }
            makeSelectCondition = sendPayload(new byte[]{(byte) 0, (byte) 67, (byte) b});
            break;
        case 62:
            this.radioSettings.setConfig62(b);
            c = ByteUtils2.intToBytes(b);
            bArr = new byte[(c.length + 2)];
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 65;
            System.arraycopy(c, 0, bArr, 2, c.length);
            makeSelectCondition = sendPayload(bArr);
            break;
        case 87:
            this.radioSettings.setConfig87(b);
            makeSelectCondition = sendPayload(new byte[]{(byte) 0, (byte) 73, ByteUtils2.toByte(b)});
            break;
        default:
            makeSelectCondition = 0;
            break;
        }
        if (makeSelectCondition <= 0) {
            DebugLog.log(3, false, TAG, "nResult Error");
            setState(0, getState2());
            return -1;
        }
        startIndySettingResponseThread(0L);
        DebugLog.log(3, false, TAG, "end indySetRegSettingE710");
        return makeSelectCondition > 0 ? 0 : -1;
    }

    /**
     * Only command code -93 is handled; any other code, or an unavailable radio, returns the text
     * "-1". A failed send or a missing reply also returns "-1", so that text is not a distinct
     * reply value.
     */
    protected String processSbCommand(byte b) {
        DebugLog.log(3, false, TAG, "processSBCmdStringE710");
        if (!isAvailable()) {
            return Integer.toString(-1);
        }
        int writeEncodedCommand;
        this.accessState.reset();
        this.accessState.setCommand(b);
        switch (b) {
        case (byte) -93:
            setState(66608, 0);
            writeEncodedCommand = writeEncodedCommand(b);
            if (writeEncodedCommand <= 0) {
                setState(0, getState2());
                return Integer.toString(-1);
            }
            startSdResponseThread(0L);
            DebugLog.log(3, false, TAG, "end processSBCmdString");
            return getStoredText() == null ? Integer.toString(-1) : getStoredText();
        default:
            return Integer.toString(-1);
        }
    }

    int statusCode;
    int resultCode;
    String resultMessage;
    private String lastCommand;
    int defaultLevel = 2;
    int currentLevel = 0;

    /**
     * Sends a single-byte E710 command and returns the parsed reply. Returns -1 when the sled is
     * unavailable, the command is not listed below, no bytes were written, or no reply text is
     * stored. A byte such as 16, 17 or -47 maps to a different access code here than in
     * processSdCmd or processSdCmd2, so each path keeps its own table.
     */
    protected int processCmdE710(byte cmd) {
        DebugLog.log(3, false, TAG, "processSBCmdE710 1");

        if (!isAvailable())
            return -1;
        accessState.reset();
        accessState.setCommand(cmd);
        // Each accepted command records its access code before the write. An unlisted command
        // records 0 with the previous code and is never sent.
        switch (cmd) {
            case -56:
            case -48:
            case -47:
            case -46:
            case -40:
            case -28:
            case -27:
            case -23:
            case -22:
            case -60:
            case -59:
            case 16:
            case 17:
                setState(66624, 0);
                break;
            case -45:
            case -43:
                setState(66608, 0);
                break;

            default:
                setState(0, getState2());
                return -1;
        }

        // A write count of zero or less is a failure, and the access code is set back to 0 with
        // the previous code kept.
        if (writeEncodedCommand(cmd) <= 0) {
            setState(0, getState2());
            return -1;
        }
        // The reply is read from the stored text only after startSdResponseThread returns. Every
        // E710 command passes a wait of 0.
        startSdResponseThread(0L);
        DebugLog.log(3, false, TAG, "end processSBCmdE710");

        if (this.getStoredText() == null)
            return -1;
        return ByteUtils2.toInt(this.getStoredText());
    }

    /**
     * Same flow as processCmdE710, but the payload goes with the command byte to
     * writeEncodedCommandWithData.
     */
    protected int processCmdE710WithData(byte cmd, byte[] data) {
        DebugLog.log(3, false, TAG, "processSBCmdE710 b");

        if (!isAvailable())
            return -1;
        accessState.reset();
        accessState.setCommand(cmd);
        switch (cmd) {
            case -128:
            case -64:
            case -63:
            case -58:
            case -55:
            case -9:
                setState(66624, 0);
                break;
            case -57:
                setState(66608, 0);
                break;

            default:
                setState(0, getState2());
                return -1;
        }

        if (writeEncodedCommandWithData(cmd, data) <= 0) {
            setState(0, getState2());
            return -1;
        }
        startSdResponseThread(0L);
        DebugLog.log(3, false, TAG, "end processSBCmdE710 b");

        if (this.getStoredText() == null)
            return -1;
        return ByteUtils2.toInt(this.getStoredText());
    }

    /**
     * Unlike the int variants, every failure returns the string "-1", while a missing reply
     * returns null, so callers must check for both.
     */
    protected String processStringCmd(byte cmd) {
        DebugLog.log(3, false, TAG, "processSDCmdStringE710 1");

        if (!isAvailable())
            return Integer.toString(-1);
        accessState.reset();
        accessState.setCommand(cmd);
        switch (cmd) {
            case 24:
                setState(66560, 0);
                break;
            case 23:
                setState(66400, 0);
                break;
            case 9:
                setState(66080, 0);
                break;
            case -65:
                setState(66928, 0);
                break;
            case -67:
                setState(66896, 0);
                break;
            case -69:
                setState(66864, 0);
                break;
            case -71:
                setState(66832, 0);
                break;

            case 0:
                setState(65616, 0);
                break;
            case 16:
                setState(65856, 0);
                break;
            case 75:
                setState(67328, 0);
                break;

            default:
                setState(0, getState2());
                return Integer.toString(-1);
        }

        // This path uses sendByteCommand, not writeEncodedCommand.
        if (sendByteCommand(cmd) <= 0) {
            setState(0, getState2());
            return Integer.toString(-1);
        }
        startSdResponseThread(0L);
        DebugLog.log(3, false, TAG, "end processSDCmdStringE710 1");
        return this.getStoredText();
    }

    /**
     * Sends a single-byte SD command and returns the parsed reply or -1. responseWaitMs starts at
     * 2500, but every accepted case sets it: 0 for most commands, 2500 for -27 to -31, 1000 for
     * -96 and 10000 for -124.
     */
    protected int processSdCmd(byte cmd) {
        DebugLog.log(3, false, TAG, "processSDCmd 1::cmd = " + cmd);
        long responseWaitMs = 2500L;

        if (!isAvailable())
            return -1;
        accessState.reset();
        accessState.setCommand(cmd);
        switch (cmd) {
            case 7:
                setState(65680, 0);
                responseWaitMs = 0L;
                break;
            case 2:
                setState(65648, 0);
                responseWaitMs = 0L;
                break;
            case 1:
                setState(65632, 0);
                responseWaitMs = 0L;
                break;

            case 21:
                setState(66368, 0);
                responseWaitMs = 0L;
                break;
            case 20:
                setState(66064, 0);
                responseWaitMs = 0L;
                break;
            case 18:
                setState(65936, 0);
                responseWaitMs = 0L;
                break;
            case 17:
                setState(65920, 0);
                responseWaitMs = 0L;
                break;
            case 19:
                setState(65904, 0);
                responseWaitMs = 0L;
                break;
            case 22:
                setState(66384, 0);
                responseWaitMs = 0L;
                break;

            case 25:
                setState(66944, 0);
                responseWaitMs = 0L;
                break;
            case -27:
                setState(66320, 0);
                responseWaitMs = 2500L;
                break;
            case -28:
                setState(66304, 0);
                responseWaitMs = 2500L;
                break;
            case -31:
                setState(66160, 0);
                responseWaitMs = 2500L;
                break;
            case -30:
                setState(66176, 0);
                responseWaitMs = 2500L;
                break;
            case -29:
                setState(66192, 0);
                responseWaitMs = 2500L;
                break;

            case 72:
                setState(67216, 0);
                responseWaitMs = 0L;
                break;
            case 65:
                setState(67104, 0);
                responseWaitMs = 0L;
                break;
            case 64:
                setState(67088, 0);
                responseWaitMs = 0L;
                break;
            case 70:
                setState(67184, 0);
                responseWaitMs = 0L;
                break;
            case 31:
                setState(67360, 0);
                responseWaitMs = 0L;
                break;
            case 67:
                setState(67136, 0);
                responseWaitMs = 0L;
                break;
            case 71:
                setState(67200, 0);
                responseWaitMs = 0L;
                break;
            case 66:
                setState(67120, 0);
                responseWaitMs = 0L;
                break;
            case 68:
                setState(67152, 0);
                responseWaitMs = 0L;
                break;
            case 69:
                setState(67168, 0);
                responseWaitMs = 0L;
                break;
            case 28:
                setState(66592, 0);
                responseWaitMs = 0L;
                break;
            case 8:
                setState(65584, 0);
                responseWaitMs = 0L;
                break;

            // Sent without waiting for a reply. Returns 0 when any bytes were written and -1
            // otherwise, and the access code is cleared before the send.
            case 29:
                setState(0, getState2());
                if (sendByteCommand(cmd) <= 0) {
                    return -1;
                }
                return 0;
            // Posts message 4/89 before the send and returns 0 whatever the write count, without
            // waiting for a reply.
            case -77:
                postMessage(4, 89, 0, null);
                setState(66640, 0);
                sendByteCommand((byte) -77);
                return 0;

            case -75:
                setState(66672, 0);
                responseWaitMs = 0L;
                break;
            case -73:
                setState(66704, 0);
                responseWaitMs = 0L;
                break;

            // The reply is parsed as a base-10 number instead of through parseResponse, so the
            // return value is that number.
            case -44:
                setState(67424, 0);
                if (sendByteCommand(cmd) <= 0) {
                    setState(0, getState2());
                    return -1;
                }

                startSdResponseThread(0L);
                DebugLog.log(3, false, TAG, "end processSDCmd 1");

                if (this.getStoredText() == null)
                    return -1;
                return ByteUtils2.parseInt(this.getStoredText(), 10);

            case -111:
                setState(66048, 0);
                responseWaitMs = 0L;
                break;

            case 112:
                setState(65552, 0);
                responseWaitMs = 0L;
                break;
            case 113:
                setState(65568, 0);
                responseWaitMs = 0L;
                break;

            case -128: {
                // The command is followed by the four current time bytes.
                setState(65792, 0);
                byte[] timeBytes = getCurrentTimeBytes();
                // getCurrentTimeBytes must return at least four bytes, because indexes 0 to 3 are
                // read. The packet is always five bytes long.
                if (sendSdCommand(new byte[]{cmd, timeBytes[0], timeBytes[1], timeBytes[2], timeBytes[3]}) <= 0) {
                    setState(0, getState2());
                    return -1;
                }

                startSdResponseThread(0L);

                if (this.getStoredText() == null)
                    return -1;
                return ByteUtils2.toInt(this.getStoredText());
            }

            case -124:
                setState(65808, 0);
                responseWaitMs = 10000L;
                break;
            case -96:
                setState(66448, 0);
                responseWaitMs = 1000L;
                break;

            default:
                setState(0, getState2());
                return -1;
        }


        // Commands 8, 112 and 113 go out through writeByteCommand. Every other accepted command
        // uses sendByteCommand.
        if (cmd == 8 || cmd == 112 || cmd == 113) {
            if (writeByteCommand(cmd) <= 0) {
                setState(0, getState2());
                return -1;
            }
        } else if (sendByteCommand(cmd) <= 0) {
            setState(0, getState2());
            return -1;
        }

        startSdResponseThread(responseWaitMs);
        DebugLog.log(3, false, TAG, "end processSDCmd 1");

        if (this.getStoredText() == null)
            return -1;
        return ByteUtils2.toInt(this.getStoredText());
    }

    /**
     * Sends a command byte and one argument byte as a two-byte packet, for example {-109, arg},
     * and returns the parsed reply or -1.
     */
    protected int processSdCmd2(byte cmd, byte arg) {
        DebugLog.log(3, false, TAG, "processSDCmdE710 2");

        if (!isAvailable())
            return -1;
        accessState.reset();
        accessState.setCommand(cmd);
        switch (cmd) {
            case -109:
                setState(66336, 0);
                break;
            case -108:
                setState(66352, 0);
                break;
            case -122:
                setState(65840, 0);
                break;
            case -112:
                setState(65872, 0);
                break;
            case -119:
                setState(65888, 0);
                break;
            case -123:
                setState(65824, 0);
                break;
            case -117:
                setState(67344, 0);
                break;

            case -74:
                setState(66688, 0);
                break;
            case -76:
                setState(66656, 0);
                break;
            case -106:
                setState(66576, 0);
                break;
            // The region reply is not parsed. Any stored reply gives 0, and only a null reply
            // gives -1.
            case -47:
                setState(67392, 0);
                if (sendSdCommand(new byte[]{cmd, arg}) <= 0) {
                    setState(0, getState2());
                    return -1;
                }
                startSdResponseThread(0L);
                DebugLog.log(3, false, TAG, "end processSDCmd 2");

                if (this.getStoredText() == null) {
                    DebugLog.log(3, false, TAG, "Region Info is NULL!!!");
                    return -1;
                }
                return 0;

            default:
                setState(0, getState2());
                return -1;
        }


        if (sendSdCommand(new byte[]{cmd, arg}) <= 0) {
            setState(0, getState2());
            return -1;
        }
        startSdResponseThread(0L);
        DebugLog.log(3, false, TAG, "end processSDCmd 2");

        if (getStoredText() == null)
            return -1;
        return ByteUtils2.toInt(this.getStoredText());
    }

    /**
     * Sends a command byte followed by a payload of any length and returns the parsed reply or -1.
     */
    protected int processSdCmd3(byte cmd, byte[] data) {
        DebugLog.log(3, false, TAG, "processSDCmd 3");

        if (!isAvailable())
            return -1;
        accessState.reset();
        accessState.setCommand(cmd);
        switch (cmd) {
            case -72:
                setState(66816, 0);
                break;
            case -70:
                setState(66848, 0);
                break;
            case -68:
                setState(66880, 0);
                break;
            case -66:
                setState(66912, 0);
                break;

            case -46:
                setState(67376, 0);
                break;
            case -45:
                setState(67408, 0);
                break;

            // Settings a Bluetooth sled takes as a 4-byte number (BTReader): the states of their
            // one-byte form.
            case -123:
                setState(65824, 0);
                break;
            case -122:
                setState(65840, 0);
                break;
            case -112:
                setState(65872, 0);
                break;
            case -109:
                setState(66336, 0);
                break;
            case -108:
                setState(66352, 0);
                break;
            default:
                setState(0, getState2());
                return -1;
        }

        // The command byte is prepended to the payload.
        byte[] packet = null;
        // A null payload sends the command byte alone. Example: command -72 with payload {1, 2}
        // becomes {-72, 1, 2}.
        if (data != null) {
            packet = new byte[data.length + 1];
            packet[0] = cmd;
            for (int i = 0; i < data.length; i++)
                packet[(i + 1)] = data[i];
        } else {
            packet = new byte[]{cmd};
        }

        if (sendSdCommand(packet) <= 0) {
            setState(0, getState2());
            return -1;
        }
        startSdResponseThread(0L);
        DebugLog.log(3, false, TAG, "end processSDCmd 3");

        if (this.getStoredText() == null)
            return -1;
        return ByteUtils2.toInt(this.getStoredText());
    }

    /**
     * Only code 30 builds a result. Any other code returns null after the access state is reset.
     * The access code is cleared first, and nothing is sent.
     */
    protected SelectionCriterias getRegSelSetting(int setting) {
        DebugLog.log(3, false, TAG, "indyGetRegSelSetting");
        if (!isAvailable()) {
            return null;
        }

        setState(0, getState2());
        SelectionCriterias retSelection = null;

        accessState.reset();
        accessState.setCommand(setting);

        switch (setting) {
            case 30:
                retSelection = buildSelectionCriterias();
                break;
        }

        DebugLog.log(3, false, TAG, "end indyGetRegSelSetting");
        return retSelection;
    }

    /**
     * Stopping first keeps at most one E710 reader. Start and stop are both synchronized, so they
     * cannot interleave. Priority 10 is Thread.MAX_PRIORITY.
     */
    private synchronized void startReadThreadE710() {
        DebugLog.log(3, false, TAG, "startReadThreadE710");

        stopReadThreadE710();
        readThread = new InventoryThread(this, handler);
        // forceInitState matches this exact name.
        readThread.setName("SerialReadThreadE710");
        readThread.setPriority(Thread.MAX_PRIORITY);
        readThread.start();
    }

    /**
     * stopReading is called before join, and release runs after the join returns or right away if
     * the join is interrupted. The field is then cleared, so a second call does nothing.
     */
    private synchronized void stopReadThreadE710() {
        DebugLog.log(3, false, TAG, "stopReadThreadE710");
        if (readThread != null) {
            DebugLog.log(3, true, TAG, "### ThrName = " + readThread.getName());
            try {
                ((InventoryThread) readThread).stopReading();

                if (readThread.isAlive()) {
                    readThread.join();
                    DebugLog.log(3, true, TAG, "###JOIN::ThrName = " + readThread.getName());
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((InventoryThread) readThread).release();
            readThread = null;
        }
    }

    /**
     * Resets the radio settings and the settings holder, then writes them to the module. Returns
     * false only when the sled is unavailable or radioSettings is null, and true otherwise,
     * whatever the writes return.
     */
    protected boolean setSettingsDefault() {
        DebugLog.log(3, false, TAG, "setSettingsDefault");
        if (!isAvailable()) {
            return false;
        }

        if (radioSettings == null) {
            return false;
        }
        radioSettings.reset();
        settingsHolder.reset();

        setRegSetting2(33, Integer.toString(radioSettings.getCode33Value1()), Integer.toString(radioSettings.getCode33Value2()), Integer.toString(radioSettings.getCode33Value3()), "0");
        // A 20 ms gap separates consecutive setting writes. loadSettings uses the same spacing.
        ByteUtils2.sleep(20L);
        setRegSetting2(19, Integer.toString(radioSettings.getCode19Value()), null, null, "0");
        ByteUtils2.sleep(20L);
        setRegSetting2(31, Integer.toString(radioSettings.getCode31Value()), null, null, "0");
        ByteUtils2.sleep(20L);
        setRegSetting2(40, Integer.toString(radioSettings.getCode40Value()), null, null, "0");
        ByteUtils2.sleep(20L);
        // Writes back the current value of setting 25.
        setSetting2(25, getSetting2(25));
        ByteUtils2.sleep(20L);
        // Only the default path sets code 27; loadSettings leaves it untouched.
        setRegSetting2(27, "1", null, "0", "0");
        return true;
    }

    /**
     * Replays the current settings without resetting them, so values changed since the last reset
     * are kept. radioSettings must be non-null here because it is not checked. Selection criteria
     * are reapplied only when at least one exists.
     */
    private void loadSettings() {
        DebugLog.log(3, false, TAG, "loadSettings");

        setRegSetting2(33, Integer.toString(radioSettings.getCode33Value1()), Integer.toString(radioSettings.getCode33Value2()), Integer.toString(radioSettings.getCode33Value3()), "0");
        ByteUtils2.sleep(20L);
        setRegSetting2(19, Integer.toString(radioSettings.getCode19Value()), null, null, "0");
        ByteUtils2.sleep(20L);
        setRegSetting2(31, Integer.toString(radioSettings.getCode31Value()), null, null, "0");
        ByteUtils2.sleep(20L);
        setRegSetting2(40, Integer.toString(radioSettings.getCode40Value()), null, null, "0");
        ByteUtils2.sleep(20L);
        setSetting2(25, getSetting2(25));
        ByteUtils2.sleep(20L);


        if (selection != null) {
            if (selection.getCriteria() != null) {
                if (selection.getCriteria().size() > 0) {
                    setSelection();
                }
            }
        }
    }

    /**
     * Prepares the object for a new session. A null context or handler marks the sled closed and
     * returns false. Existing helper objects are kept, so their state survives a reinit; only
     * missing ones are created.
     */
    protected boolean reinit(Context ctx, Handler h) {
        DebugLog.log(3, false, TAG, "reInit");

        if (ctx == null || h == null) {
            DebugLog.log(0, true, TAG, "SLED Open Error");

            this.sledOpened = false;
            return false;
        }

        // The stored reply becomes "-1" and the ready state is cleared, so reply text from the
        // previous session does not carry over.
        setStoredText("-1");
        this.readyState = 0;
        this.setReady(false);

        mode = 0;
        bandSet = false;

        if (packetQueue == null) {
            packetQueue = new CopyOnWriteArrayList<byte[]>();
        }

        if (channelFrequencies == null) {
            channelFrequencies = new ArrayList<String>();
        }

        if (accessState == null) {
            accessState = new CommandState();
        }

        if (registerMap == null) {
            registerMap = new RegisterMap();
        }

        if (rfMacCommands == null) {
            rfMacCommands = new RfMacCommands();
        }

        if (radioSettings == null) {
            radioSettings = new RadioSettings();
        }

        if (settingsHolder == null) {
            settingsHolder = new SettingsHolder();
        }

        if (responseParser == null) {
            responseParser = new SbResponseParser();
        }

        if (sbPacketBuilder == null) {
            sbPacketBuilder = new SbPacketBuilder();
        }


        this.context = ctx;
        this.thirdPartyHandler = h;

        // ChargeInfo is started on every reinit, either newly created or after update with the new
        // context and handler.
        if (chargeInfo == null) {
            chargeInfo = new ChargeInfo(context, handler);
        } else {
            chargeInfo.update(context, handler);
        }
        chargeInfo.start();

        // The barcode controller is set up only when barcode use is enabled, and its resume
        // listener is cleared each time.
        if (!this.barcodeDisabled) {
            if (this.barcodeController == null) {
                barcodeController = new BarcodeController(this.context, this);
            } else {
                barcodeController.update(this.context, this);
            }
            barcodeController.start();
            barcodeController.setResumeListener((BCResumeListener) null);
        }
        return true;
    }

    /**
     * Closes the sled through the "sled" system service, then stops whichever reader runs, chosen
     * by thread name. Returns false when the service is missing or the SledManager class is
     * absent. Otherwise it returns true, including when no reader was running.
     */
    private boolean forceInitState() {
        try {
            sledManager = (SledManager) context.getSystemService("sled");
            if (sledManager == null) {
                DebugLog.log(2, true, TAG, "forceInitState::SledManager is null");
                return false;
            }

            sledManager.BBSledClose();
            DebugLog.log(0, true, TAG, "forceInitState::SledClose");
            if (readThread != null) {
                if (readThread.getName().equals("SerialReadThread")) {
                    DebugLog.log(2, true, TAG, "forceInitState::stopReadThread");
                    stopReadThread();
                } else if (readThread.getName().equals("SerialReadThreadE710")) {
                    DebugLog.log(2, true, TAG, "forceInitState::stopReadThreadE710");
                    stopReadThreadE710();
                }
            }
        } catch (NoClassDefFoundError e) {
            DebugLog.log(0, true, TAG, "forceInitState::Can't find SLED class");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Wakes the serial link and tries the R2000 open first. On success it waits 150 ms and probes
     * with command 0x08. A result of 0 or 1 keeps the connection, while -32 or -1 closes it and
     * reopens as Exxx. Any other result is left as is and still returns true.
     */
    public boolean openSledIntegrated() {
        DebugLog.log(2, false, TAG, "openSledIntegrated");

        try {
            int status = wakeupSerialInternal();
            forceInitState();

            if (openSledFlex("R2000") == true) {
                if (status >= 0) {
                    int ret;
                    ByteUtils2.sleep(150L);
                    ret = processSdCommand((byte) 0x08);
                    DebugLog.log(4, true, TAG, "openSledIntegrated::connecting state = " + ret + " ,150");

                    if (ret == 1 || ret == 0) {
                        DebugLog.log(2, true, TAG, "> ready_state");
                    } else if (ret == -32 || ret == -1) {
                        forceInitState();
                        openSledFlex("Exxx");
                        DebugLog.log(2, true, TAG, "##########ADD DELAY 150##########");
                        ByteUtils2.sleep(150L);
                    }
                } else {
                    // A failed first wakeup is retried once. A second failure returns false
                    // without probing.
                    status = wakeupSerialInternal();
                    DebugLog.log(2, true, TAG, "openSledIntegrated::retry wakeup -> " + status);
                    if (status < 0) {
                        DebugLog.log(2, true, TAG, "openSledIntegrated::retry wakeup failed");
                        return false;
                    } else {
                        int ret;
                        ByteUtils2.sleep(150L);
                        ret = processSdCommand((byte) 0x08);
                        DebugLog.log(4, true, TAG, "openSledIntegrated::connecting state = " + ret + " ,150");

                        if (ret == 1 || ret == 0) {
                            DebugLog.log(2, true, TAG, "> ready_state");
                        } else if (ret == -32 || ret == -1) {
                            forceInitState();
                            openSledFlex("Exxx");
                            DebugLog.log(2, true, TAG, "##########ADD DELAY 150##########");
                            ByteUtils2.sleep(150L);
                        }
                    }
                }
            } else {
                // When the R2000 open fails, the sled is reopened as Exxx and the method still
                // returns true. The 150 ms delay follows that open.
                DebugLog.log(2, true, TAG, "openSledIntegrated::switching");
                openSledFlex("Exxx");
                DebugLog.log(2, true, TAG, "##########ADD DELAY 150##########");
                ByteUtils2.sleep(150L);
            }
        } catch (NoSuchMethodError e) {
            // If the platform lacks the SledManager method or class, the sled is closed, the E710
            // reader is stopped, and openSled("R2000") decides the result. A missing service
            // returns false.
            DebugLog.log(0, true, TAG, "NoSuchMethodError");
            DebugLog.log(0, true, TAG, "Open [Exxx] failed, Try Open [R2000]");

            if (sledManager == null) {
                sledManager = (SledManager) context.getSystemService("sled");
            }
            if (sledManager != null) {
                sledManager.BBSledClose();
                stopReadThreadE710();
                return openSled("R2000");
            } else {
                return false;
            }

        } catch (NoClassDefFoundError e) {
            DebugLog.log(0, true, TAG, "NoClassDefFoundError");
            DebugLog.log(0, true, TAG, "Open [Exxx] failed, Try Open [R2000]");

            if (sledManager == null) {
                sledManager = (SledManager) context.getSystemService("sled");
            }
            if (sledManager != null) {
                sledManager.BBSledClose();
                stopReadThreadE710();
                return openSled("R2000");
            } else {
                return false;
            }

        } catch (NullPointerException e) {
            DebugLog.log(0, true, TAG, "NullPointerExceptions");
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            DebugLog.log(0, true, TAG, "Exceptions");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * For "R2000", opens at 230400 baud with protocol version 1 and the R2000 reader. For "Exxx",
     * opens at 921600 baud with version 2 and the E710 reader. Any other type returns false
     * without opening. type must not be null, because the log line calls equals on it before any
     * check.
     */
    public boolean openSledFlexSwitch(String type, int powerMode) {
        DebugLog.log(2, true, TAG, "openSledFlexSwitch::type = " + ((type.equals("R2000")) ? "R2000" : "Exxx"));

        try {
            if (sledManager == null) {
                sledManager = (SledManager) context.getSystemService("sled");
            }
        } catch (NoClassDefFoundError e) {
            DebugLog.log(0, true, TAG, "openSledFlexSwitch::Can't find SLED class");
            return false;
        }

        if (sledManager != null) {
            if (type.equals("R2000")) {
                try {
                    int ret = sledManager.BBSledOpenSwitch(230400, powerMode);
                    DebugLog.log(0, true, TAG, "openSledFlexSwitch::BBSledOpen");
                    // Only -1 counts as failure. Any other return marks the sled open.
                    if (ret == -1) {
                        DebugLog.log(0, true, TAG, "openSledFlexSwitch::SLED Open Error");

                        this.sledOpened = false;
                        return false;
                    } else {
                        this.sledOpened = true;
                        this.setProtocolVersion(1);
                        startReadThread();
                        ByteUtils2.sleep(100L);

                        DebugLog.log(2, true, TAG, "openSledFlexSwitch:: Join with [R2000]");
                        return true;
                    }
                } catch (NoClassDefFoundError e) {
                    DebugLog.log(0, true, TAG, "openSledFlexSwitch::NoClassDefFoundError");
                    e.printStackTrace();
                    return false;
                } catch (NoSuchMethodError e) {
                    DebugLog.log(0, true, TAG, "openSledFlexSwitch::NoSuchMethodError");
                    e.printStackTrace();
                    return false;
                } catch (NullPointerException e) {
                    DebugLog.log(2, true, TAG, "openSledFlexSwitch::NullPointerException");
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    DebugLog.log(2, true, TAG, "openSledFlexSwitch::Exception");
                    e.printStackTrace();
                    return false;
                }
            } else if (type.equals("Exxx")) {
                try {
                    int ret = sledManager.BBSledOpenSwitch(921600, powerMode);
                    DebugLog.log(0, true, TAG, "openSledFlexSwitch::BBSledOpenWithBaud");
                    if (ret == -1) {
                        DebugLog.log(0, true, TAG, "openSledFlexSwitch::SLED OpenWB Error");

                        this.sledOpened = false;
                        return false;
                    } else {
                        this.sledOpened = true;
                        this.setProtocolVersion(2);
                        startReadThreadE710();
                        ByteUtils2.sleep(100L);

                        DebugLog.log(2, true, TAG, "openSledFlexSwitch:: Join with [Exxx]");
                        return true;
                    }
                } catch (NoClassDefFoundError e) {
                    DebugLog.log(0, true, TAG, "openSledFlexSwitch::NoClassDefFoundError");
                    e.printStackTrace();
                    return false;
                } catch (NoSuchMethodError e) {
                    DebugLog.log(0, true, TAG, "openSledFlexSwitch::NoSuchMethodError");
                    e.printStackTrace();
                    return false;
                } catch (NullPointerException e) {
                    DebugLog.log(2, true, TAG, "openSledFlexSwitch::NullPointerException");
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    DebugLog.log(2, true, TAG, "openSledFlexSwitch::Exception");
                    e.printStackTrace();
                    return false;
                }
            }
        } else {
            return false;
        }
        return false;
    }


    /**
     * Opens through switch index i. R2000 runs at 230400 baud with SerialReadThread, and Exxx runs
     * at 921600 with the E710 read thread. Any other model name returns false. str must not be
     * null, because the log line dereferences it outside any catch.
     */
    public boolean openSledSwitch(String str, int i) {
        DebugLog.log(2, true, TAG, "openSled::type = " + (str.equals("R2000") ? "R2000" : "Exxx"));
        try {
            // NoClassDefFoundError is caught because the SledManager class may be absent from the
            // platform.
            sledManager = (SledManager) context.getSystemService("sled");
            if (sledManager == null) {
                DebugLog.log(2, true, TAG, ">> SledManager is null <<");
                return false;
            }
        } catch (NoClassDefFoundError e) {
            DebugLog.log(0, true, TAG, "Can't find SLED class");
            return false;
        }
        if (sledManager == null) {
            return false;
        }

        String modelName = str;
        if (modelName.equals("R2000")) {
            try {
                // -1 is the only failure code checked; any other result counts as opened.
                int open = sledManager.BBSledOpenSwitch(230400, i);
                if (open != -1) {
                    sledOpened = true;
                    setProtocolVersion(1);
                    startReadThread();
                    ByteUtils2.sleep(100L);
                    DebugLog.log(2, true, TAG, "=>> Join with [R2000]");
                    return true;
                }
                DebugLog.log(0, true, TAG, "SLED Open Error");
                sledOpened = false;
                return false;
            } catch (NoClassDefFoundError e2) {
                DebugLog.log(0, true, TAG, "openSled::NoClassDefFoundError");
                e2.printStackTrace();
                return false;
            } catch (NoSuchMethodError e3) {
                DebugLog.log(0, true, TAG, "openSled::NoSuchMethodError");
                e3.printStackTrace();
                return false;
            } catch (NullPointerException e4) {
                DebugLog.log(2, true, TAG, "NullPointerException");
                e4.printStackTrace();
                return false;
            } catch (java.lang.Exception e5) {
                DebugLog.log(2, true, TAG, "Exception");
                e5.printStackTrace();
                return false;
            }
        } else if (modelName.equals("Exxx")) {
            try {
                int openWithBaudSwitch = sledManager.BBSledOpenSwitch(921600, i);
                if (openWithBaudSwitch != -1) {
                    sledOpened = true;
                    setProtocolVersion(2);
                    startReadThreadE710();
                    ByteUtils2.sleep(100L);
                    DebugLog.log(2, true, TAG, "=>> Join with [Exxx]");
                    return true;
                }
                DebugLog.log(0, true, TAG, "SLED OpenWB Error");
                sledOpened = false;
                return false;
            } catch (NoClassDefFoundError e6) {
                DebugLog.log(0, true, TAG, "openSled::NoClassDefFoundError");
                e6.printStackTrace();
                return false;
            } catch (NoSuchMethodError e7) {
                DebugLog.log(0, true, TAG, "openSled::NoSuchMethodError");
                e7.printStackTrace();
                return false;
            } catch (NullPointerException e8) {
                DebugLog.log(2, true, TAG, "NullPointerException");
                e8.printStackTrace();
                return false;
            } catch (java.lang.Exception e9) {
                DebugLog.log(2, true, TAG, "Exception");
                e9.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Probes which module is fitted. It wakes the link, resets it and tries R2000. If the state
     * query (command 8) answers -32 or -1, it resets again and opens Exxx. Returns true whenever
     * no exception is thrown, whatever the Exxx open returns. Returns false only when the second
     * wakeup also fails.
     */
    public boolean openIntegratedSwitch(int i) {
        int connectingState;
        DebugLog.log(2, false, TAG, "openSledIntegratedSwitch");
        try {
            // Uses the internal wakeup because wakeupSerial returns -1 while sledOpened is false.
            int wakeupResult = wakeupSerialInternal();
            // Closes any previous switch state and read thread before the first open attempt.
            forceInitState(i);
            if (openSledFlexSwitch("R2000", i)) {
                if (wakeupResult >= 0) {
                    ByteUtils2.sleep(150L);
                    connectingState = processSdCommand((byte) 8);
                    DebugLog.log(4, true, TAG, "openSledIntegratedSwitch::connecting state = " + connectingState + " ,150");
                } else {
                    // A failed first wakeup gets exactly one retry, and its result decides whether
                    // probing continues.
                    int retryWakeupResult = wakeupSerialInternal();
                    DebugLog.log(2, true, TAG, "openSledIntegratedSwitch::retry wakeup -> " + retryWakeupResult);
                    if (retryWakeupResult < 0) {
                        DebugLog.log(2, true, TAG, "openSledIntegratedSwitch::retry wakeup failed");
                        return false;
                    }
                    ByteUtils2.sleep(150L);
                    connectingState = processSdCommand((byte) 8);
                    DebugLog.log(4, true, TAG, "openSledIntegratedSwitch::connecting state = " + connectingState + " ,150");
                }
                // 0 and 1 are the ready states. Results other than these and -32 or -1 leave the
                // R2000 link open as it is.
                if (connectingState != 1 && connectingState != 0) {
                    // No answer from an R2000 sled: fall back to the Exxx module
                    if (connectingState == -32 || connectingState == -1) {
                        forceInitState(i);
                        openSledFlexSwitch("Exxx", i);
                    }
                } else {
                    DebugLog.log(2, true, TAG, "> ready_state");
                }
            } else {
                DebugLog.log(2, true, TAG, "openSledIntegratedSwitch::switching");
                // If the R2000 open itself fails, Exxx is tried directly without a state query.
                openSledFlexSwitch("Exxx", i);
            }
            return true;
        } catch (NullPointerException e) {
            DebugLog.log(0, true, TAG, "NullPointerExceptions");
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            DebugLog.log(0, true, TAG, "Exceptions");
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Teardown order is the response threads, then the read thread, then the switch. Local state
     * is reset even when BBSledCloseSwitch fails. In that case only sledManager is kept, so a
     * later close can try again.
     */
    public boolean closeSledSwitch(int index) {
        DebugLog.log(3, true, TAG, "closeSledSwitch::start");
        stopIndySettingResponseThread();
        stopSdResponseThread();
        stopInvResponseThread();
        stopAccessCmdResponseThread();
        stopAccessCmdTimeoutResponseThread();
        // The running read thread is told apart only by its name, so the start methods must keep
        // the names "SerialReadThread" and "SerialReadThreadE710".
        if (!(this.readThread == null)) {
            if (this.readThread.getName().equals("SerialReadThread")) {
                stopReadThread();
            } else if (this.readThread.getName().equals("SerialReadThreadE710")) {
                stopReadThreadE710();
            }
        }
        if (channelFrequencies != null) {
            channelFrequencies.clear();
            channelFrequencies = null;
        }
        // Stays -1 when SledManager's class or method is missing, which makes the method return
        // false.
        int iret = -1;
        try {
            if (sledManager != null) {
                iret = sledManager.BBSledCloseSwitch(index);
                DebugLog.log(0, true, TAG, "closeSled::BBSledClose");
            } else {
                iret = -1;
            }
        } catch (NoSuchMethodError e) {
            DebugLog.log(0, true, TAG, "NoSuchMethodError");
        } catch (NoClassDefFoundError e2) {
            DebugLog.log(0, true, TAG, "NoClassDefFoundError");
        }
        if (barcodeController != null) {
            barcodeController.stop();
            barcodeController.release();
            barcodeController = null;
        }
        if (chargeInfo != null) {
            chargeInfo.release();
        }
        sledOpened = false;
        bcResumeStopped = false;
        currentEvent = null;
        if (iret == -1) {
            return false;
        }
        sledManager = null;
        DebugLog.log(3, true, TAG, "closeSled::end");
        return true;
    }

    /**
     * Re-fetches SledManager, closes switch index and stops whichever read thread runs. sledOpened
     * and the response threads are left untouched.
     */
    private boolean forceInitState(int index) {
        try {
            sledManager = (SledManager) context.getSystemService("sled");
            if (sledManager == null) {
                DebugLog.log(2, true, TAG, "forceInitState::SledManager is null");
                return false;
            }
            sledManager.BBSledCloseSwitch(index);
            DebugLog.log(0, true, TAG, "forceInitState::SledClose");
            if (!(this.readThread == null)) {
                if (this.readThread.getName().equals("SerialReadThread")) {
                    DebugLog.log(2, true, TAG, "forceInitState::stopReadThread");
                    stopReadThread();
                } else if (this.readThread.getName().equals("SerialReadThreadE710")) {
                    DebugLog.log(2, true, TAG, "forceInitState::stopReadThreadE710");
                    stopReadThreadE710();
                }
            }
            return true;
        } catch (NoClassDefFoundError e) {
            DebugLog.log(0, true, TAG, "forceInitState::Can't find SLED class");
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodError e2) {
            DebugLog.log(0, true, TAG, "openSled::NoSuchMethodError");
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the sled over a link of its own (BTProtocol's, which writes and reads the frames)
     * rather than the platform's service: an Exxx module when it answers the battery command, else
     * an R2000.
     */
    void openLink() {
        sledOpened = true;
        setProtocolVersion(2);
        startReadThreadE710();
        if (processSdCmd((byte) 1) < 0) {
            stopReadThreadE710();
            setProtocolVersion(1);
            startReadThread();
        }
    }

    /**
     * Works like openSledSwitch but without a switch index. R2000 opens at the manager's default
     * rate via BBSledOpen, and Exxx opens at 921600. The R2000 branch has no catch, so errors from
     * BBSledOpen reach the caller.
     */
    public boolean openSled(String str) {
        DebugLog.log(2, true, TAG, "openSled::type = " + (str.equals("R2000") ? "R2000" : "Exxx"));
        try {
            sledManager = (SledManager) context.getSystemService("sled");
            if (sledManager == null) {
                DebugLog.log(2, true, TAG, ">> SledManager is null <<");
                return false;
            }
        } catch (NoClassDefFoundError e) {
            DebugLog.log(0, true, TAG, "Can't find SLED class");
            return false;
        }
        if (sledManager == null) {
            return false;
        }
        String modelName = str;
        if (modelName.equals("R2000")) {
            int open = sledManager.BBSledOpen();
            if (open != -1) {
                sledOpened = true;
                setProtocolVersion(1);
                startReadThread();
                ByteUtils2.sleep(100L);
                DebugLog.log(2, true, TAG, "=>> Join with [R2000]");
                return true;
            }
            DebugLog.log(0, true, TAG, "SLED Open Error");
            sledOpened = false;
            return false;
        } else if (modelName.equals("Exxx")) {
            try {
                int openWithBaud = sledManager.BBSledOpenWithBaud(921600);
                if (openWithBaud != -1) {
                    sledOpened = true;
                    setProtocolVersion(2);
                    startReadThreadE710();
                    ByteUtils2.sleep(100L);
                    DebugLog.log(2, true, TAG, "=>> Join with [Exxx]");
                    return true;
                }
                DebugLog.log(0, true, TAG, "SLED OpenWB Error");
                sledOpened = false;
                return false;
            } catch (NoClassDefFoundError e2) {
                DebugLog.log(0, true, TAG, "openSled::NoClassDefFoundError");
                e2.printStackTrace();
                return false;
            } catch (NoSuchMethodError e3) {
                DebugLog.log(0, true, TAG, "openSled::NoSuchMethodError");
                e3.printStackTrace();
                return false;
            } catch (NullPointerException e4) {
                DebugLog.log(2, true, TAG, "NullPointerException");
                e4.printStackTrace();
                return false;
            } catch (java.lang.Exception e5) {
                DebugLog.log(2, true, TAG, "Exception");
                e5.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Unlike openSled, this keeps an existing SledManager and fetches one only when none is held.
     */
    public boolean openSledFlex(String str) {
        DebugLog.log(2, true, TAG, "openSledFlex::type = " + (str.equals("R2000") ? "R2000" : "Exxx"));
        try {
            if (sledManager == null) {
                sledManager = (SledManager) context.getSystemService("sled");
            }
        } catch (NoClassDefFoundError e) {
            DebugLog.log(0, true, TAG, "openSledFlex::Can't find SLED class");
            return false;
        }
        if (sledManager == null) {
            return false;
        }
        String modelName = str;
        if (modelName.equals("R2000")) {
            int open = sledManager.BBSledOpen();
            DebugLog.log(0, true, TAG, "openSledFlex::BBSledOpen");
            if (open != -1) {
                sledOpened = true;
                setProtocolVersion(1);
                startReadThread();
                ByteUtils2.sleep(100L);
                DebugLog.log(2, true, TAG, "openSledFlex:: Join with [R2000]");
                return true;
            }
            DebugLog.log(0, true, TAG, "openSledFlex::SLED Open Error");
            sledOpened = false;
            return false;
        } else if (modelName.equals("Exxx")) {
            try {
                int openWithBaud = sledManager.BBSledOpenWithBaud(921600);
                DebugLog.log(0, true, TAG, "openSledFlex::BBSledOpenWithBaud");
                if (openWithBaud != -1) {
                    sledOpened = true;
                    setProtocolVersion(2);
                    startReadThreadE710();
                    ByteUtils2.sleep(100L);
                    DebugLog.log(2, true, TAG, "openSledFlex:: Join with [Exxx]");
                    return true;
                }
                DebugLog.log(0, true, TAG, "openSledFlex::SLED OpenWB Error");
                sledOpened = false;
                return false;
            } catch (NoClassDefFoundError e2) {
                DebugLog.log(0, true, TAG, "openSledFlex::NoClassDefFoundError");
                e2.printStackTrace();
                return false;
            } catch (NoSuchMethodError e3) {
                DebugLog.log(0, true, TAG, "openSledFlex::NoSuchMethodError");
                e3.printStackTrace();
                return false;
            } catch (NullPointerException e4) {
                DebugLog.log(2, true, TAG, "openSledFlex::NullPointerException");
                e4.printStackTrace();
                return false;
            } catch (java.lang.Exception e5) {
                DebugLog.log(2, true, TAG, "openSledFlex::Exception");
                e5.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Releases everything closeSled does but never calls BBSledClose. It therefore always returns
     * true and always drops sledManager.
     */
    public boolean closeSledInternal() {
        DebugLog.log(3, true, TAG, "closeSledInternal::start");
        stopIndySettingResponseThread();
        stopSdResponseThread();
        stopInvResponseThread();
        stopAccessCmdResponseThread();
        stopAccessCmdTimeoutResponseThread();
        if (!(this.readThread == null)) {
            if (this.readThread.getName().equals("SerialReadThread")) {
                stopReadThread();
            } else if (this.readThread.getName().equals("SerialReadThreadE710")) {
                stopReadThreadE710();
            }
        }
        if (channelFrequencies != null) {
            channelFrequencies.clear();
            channelFrequencies = null;
        }
        if (barcodeController != null) {
            barcodeController.stop();
            barcodeController.release();
            barcodeController = null;
        }

        if (chargeInfo != null) {
            chargeInfo.release();
        }
        sledOpened = false;
        bcResumeStopped = false;
        currentEvent = null;
        sledManager = null;
        DebugLog.log(3, true, TAG, "closeSledInternal::end");
        return true;
    }

    /**
     * When BBSledClose returns -1 or no manager is held, the local state is still reset. The
     * method then returns false and keeps sledManager.
     */
    public boolean closeSled() {
        DebugLog.log(3, true, TAG, "closeSled::start");
        stopIndySettingResponseThread();
        stopSdResponseThread();
        stopInvResponseThread();
        stopAccessCmdResponseThread();
        stopAccessCmdTimeoutResponseThread();
        if (!(this.readThread == null)) {
            if (this.readThread.getName().equals("SerialReadThread")) {
                stopReadThread();
            } else if (this.readThread.getName().equals("SerialReadThreadE710")) {
                stopReadThreadE710();
            }
        }
        if (channelFrequencies != null) {
            channelFrequencies.clear();
            channelFrequencies = null;
        }
        int iret;
        if (sledManager != null) {
            iret = sledManager.BBSledClose();
            DebugLog.log(0, true, TAG, "closeSled::BBSledClose");
        } else {
            iret = -1;
        }

        if (barcodeController != null) {
            barcodeController.stop();
            barcodeController.release();
            barcodeController = null;
        }
        if (chargeInfo != null) {
            chargeInfo.release();
        }
        sledOpened = false;
        bcResumeStopped = false;
        currentEvent = null;
        if (iret == -1) {
            return false;
        }
        sledManager = null;
        DebugLog.log(3, true, TAG, "closeSled::end");
        return true;
    }

    @Override
    protected boolean startBcResume(BCResumeListener bcResumeListener) {
        if (barcodeController == null) {
            barcodeController = new BarcodeController(context, this);
            barcodeController.start();
            barcodeController.setResumeListener(bcResumeListener);
            bcResumeStopped = false;
            return true;
        }
        bcResumeStopped = false;
        return false;
    }

    @Override
    protected boolean stopBcResume() {
        if (barcodeController != null) {
            barcodeController.stop();
            barcodeController.release();
            barcodeController = null;
            bcResumeStopped = true;
            return true;
        }
        bcResumeStopped = true;
        return false;
    }

    /**
     * The open state is sledOpened alone; the log line is written only when closed.
     */
    protected boolean isAvailable() {
        if (sledOpened) {
            return true;
        }
        DebugLog.log(3, false, TAG, "Sled is not available");
        return sledOpened;
    }

    protected void clearHotswap() {
        connected = false;
    }

    protected boolean isHotswapState() {
        if (connected) {
            DebugLog.log(3, false, TAG, "Sled is Hotswap State");
        }
        return connected;
    }

    @Override
    protected void setStoredText(String str) {
        // Text is kept only when the store mode is non-zero; otherwise the previous value stays.
        if (getState2() != 0) {
            storedText = str;
        }
    }

    @Override
    protected String getStoredText() {
        return storedText;
    }

    /**
     * For protocol 1, the reply means connected unless it starts 'S' 'P' with type 3 and has 5 at
     * byte 6. In that case data needs at least 7 bytes. Protocol 2 always counts as connected, and
     * any other version never does.
     */
    private boolean isConnected(byte[] data) {
        DebugLog.log(3, false, TAG, "isConnected");
        switch (getProtocolVersion()) {
            case 1:
                DebugLog.log(3, false, TAG, "isConnected::R2000");
                return data[0] != 83 || data[1] != 80 || data[2] != 3 || data[6] != 5;
            case 2:
                DebugLog.log(3, false, TAG, "isConnected::Exxx");
                return true;
            default:
                return false;
        }
    }

    // The RTC value is packed as year(6) month(4) day(5) hour(5) minute(6) second(6) bits
    private String parseRtcPayload(byte[] data) {
        DebugLog.log(3, false, TAG, "getRtcPayload");
        if (data == null || data.length == 0) {
            return null;
        }
        // Bytes 3 and 4 hold the total frame length. The payload runs from byte 7 up to the 2-byte
        // checksum, so it is length - 9 bytes long. Example: length 13 gives a 4-byte payload at
        // bytes 7..10.
        int length = ((data[3] & 255) * 256) + (data[4] & 255);
        byte[] payload = new byte[(length - 9)];
        System.arraycopy(data, 7, payload, 0, (length - 2) - 7);
        // A one-byte payload is returned as its unsigned decimal value, e.g. 0xFF gives "255".
        if (payload.length <= 1) {
            return Long.toString(Long.parseLong(String.format("%02X", new Object[]{Byte.valueOf(payload[0])}), 16));
        }
        StringBuilder result = new StringBuilder();
        // Bytes are read last to first, so the value arrives least significant byte first. Each
        // byte becomes 8 binary digits; the space padding is turned into zeros below.
        for (int i = payload.length - 1; i >= 0; i--) {
            result.append(String.format("%8S", Integer.toBinaryString(ByteUtils2.parseInt(String.format("%02X", Byte.valueOf(payload[i])), 16))));
        }
        String replaceAll = result.toString().replaceAll(" ", "0");
        result.delete(0, result.length());
        // Fields are cut from the first 32 bits and zero-padded into "YYYYMMDDhhmmss", with the
        // 6-bit year added to 2000. Example: month bits 0011 at positions 6..9 give "03".
        result.append(String.format("%4S", Integer.toString(ByteUtils2.parseInt(replaceAll.substring(0, 6), 2) + 2000)));
        result.append(String.format("%2S", new Object[]{Integer.toString(ByteUtils2.parseInt(replaceAll.substring(6, 10), 2))}));
        result.append(String.format("%2S", new Object[]{Integer.toString(ByteUtils2.parseInt(replaceAll.substring(10, 15), 2))}));
        result.append(String.format("%2S", new Object[]{Integer.toString(ByteUtils2.parseInt(replaceAll.substring(15, 20), 2))}));
        result.append(String.format("%2S", new Object[]{Integer.toString(ByteUtils2.parseInt(replaceAll.substring(20, 26), 2))}));
        result.append(String.format("%2S", Integer.toString(ByteUtils2.parseInt(replaceAll.substring(26, 32), 2))));
        return result.toString().replaceAll(" ", "0");
    }

    private String parsePcEpc(byte[] data, boolean skipPc) {
        if (data != null && data.length != 0) {
            StringBuilder builder = new StringBuilder();
            try {
                // The top five bits of the first PC byte give the EPC length in words, and +1
                // counts the PC word itself. Example: 0x30 >> 3 = 6, so 7 words or 14 bytes are
                // expected.
                int pcWords = (ByteUtils2.parseInt(String.format("%02X", Integer.valueOf(data[0] & 0xff)), 16) >> 3) + 1;
                int index = 2;
                // A length mismatch is only logged; the hex string is built from whatever bytes
                // are present.
                if (pcWords * 2 != data.length) {
                    DebugLog.log(1, false, TAG, "If this value is PC + EPC, PC length Error");
                }
                // skipPc drops the two PC bytes and returns only the EPC hex.
                if (!skipPc) {
                    index = 0;
                }
                for (; index < data.length; index++) {
                    builder.append(String.format("%02X", Integer.valueOf(data[index] & 255)));
                }
            } catch (NegativeArraySizeException | NumberFormatException e) {
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * Packs the local time into 4 bytes, most significant first. It uses the same 32-bit layout
     * parseRtcPayload reads: year-2000 (6), month (4), day (5), hour (5), minute (6), second (6).
     */
    private final byte[] getCurrentTimeBytes() {

        DebugLog.log(3, false, TAG, "getCurrentTime");
        GregorianCalendar calendar = new GregorianCalendar();
        String sec = Integer.toBinaryString(calendar.get(Calendar.SECOND));
        String min = Integer.toBinaryString(calendar.get(Calendar.MINUTE));
        String hour = Integer.toBinaryString(calendar.get(Calendar.HOUR_OF_DAY));
        String day = Integer.toBinaryString(calendar.get(Calendar.DAY_OF_MONTH));
        // GregorianCalendar months start at 0, hence +1. Field 11 is the 24-hour hour.
        String month = Integer.toBinaryString(calendar.get(Calendar.MONTH) + 1);
        // Each field must fit its width, e.g. a year offset of 0..63. %nS pads but does not
        // truncate, so a longer binary string would shift every later field.
        String year = Integer.toBinaryString(calendar.get(Calendar.YEAR) - 2000);
        DebugLog.log(3, false, TAG, "sec = " + sec + " min = " + min + " hour = " + hour + " day = " + day + " mon = " + month + " year = " + year);
        String replaceAll = (String.format("%6S", year) + String.format("%4S", month) + String.format("%5S", day) + String.format("%5S", hour) + String.format("%6S", min) + String.format("%6S", sec)).replaceAll(" ", "0");
        DebugLog.log(3, false, TAG, "time string = " + replaceAll);
        byte[] arr = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Byte i takes characters 8i..8i+7 of the 32-character bit string.
            arr[i] = ByteUtils2.toByte((int) Long.parseLong(replaceAll.substring(i * 8, (i * 8) + 8), 2));
            DebugLog.log(3, false, TAG, String.format("%02X", arr[i]));
        }
        return arr;
    }

    /**
     * Mirrors the ACK/NACK flag into latestAck[2], so the frame writeLatestAck sends carries the
     * latest flag.
     */
    private void setAckFlag(boolean z) {
        if (z) {
            latestAck[2] = 1;
        } else {
            latestAck[2] = 2;
        }
    }

    protected int writeLatestAck() {
        DebugLog.log(3, true, TAG, "writeLatestAck");
        return writeFrame(latestAck);
    }

    /**
     * Sends a type-0 frame with command 32 and flag 1 for ACK or 2 for NACK.
     */
    protected int sendAckOrNack(boolean ack) {
        setAckFlag(ack);
        byte[] arr = new byte[3];
        arr[0] = 0;
        arr[1] = 32;
        if (ack) {
            arr[2] = 1;
        } else {
            arr[2] = 2;
            DebugLog.log(3, true, TAG, "NACK");
        }
        return writeFrame(arr);
    }

    @Override
    protected int writeCommand(byte[] commandData) {
        if (!isAvailable()) {
            return -1;
        }
        if (commandData == null || commandData.length <= 0) {
            return -2;
        }
        byte[] arr = new byte[(commandData.length + 1)];
        arr[0] = 0;
        System.arraycopy(commandData, 0, arr, 1, commandData.length);
        return writeFrame(arr);
    }

    protected int writeByteCommand(byte b) {
        if (!isAvailable()) {
            return -1;
        }
        byte[] arr = new byte[2];
        arr[0] = 0;
        arr[1] = b;
        return writeFrame(arr);
    }

    /**
     * Same checks as writeCommand, but the prepended type byte is 1.
     */
    protected int writeDataCommand(byte[] commandData) {
        if (!isAvailable()) {
            return -1;
        }
        if (commandData == null || commandData.length <= 0) {
            return -2;
        }
        byte[] payload = new byte[(commandData.length + 1)];
        payload[0] = 1;
        System.arraycopy(commandData, 0, payload, 1, commandData.length);
        return writeFrame(payload);
    }

    protected int writeEncodedCommand(byte b) {
        if (!isAvailable()) {
            return -1;
        }
        return writeFrame(sbPacketBuilder.buildPacket(b));
    }

    protected int writeEncodedCommandWithData(byte b, byte[] commandData2) {
        if (!isAvailable()) {
            return -1;
        }
        return writeFrame(sbPacketBuilder.buildPacketWithData(b, commandData2));
    }

    /**
     * Writes are serialised on writeLock so frames from different threads never interleave.
     * Returns the last BBSledWrite result, so a value <= 0 means all 10 attempts failed. Returns
     * -1 when sledManager is null.
     */
    private int writeFrame(byte[] payload) {
        // payload must be non-null and hold at least the type byte, which buildFrame2 reads
        // unconditionally.
        byte[] frame = buildFrame2(payload);
        int iret = -1;
        if (frame != null && frame.length > 0) {
            try {
                synchronized (writeLock) {
                    iret = -1;
                    // Retry the write up to 10 times until the sled accepts it
                    for (int i = 0; i < 10; i++) {
                        iret = sledWrite(frame);
                        if (iret > 0) {
                            break;
                        }
                    }
                    ByteUtils2.printHex(frame, frame.length);
                    return iret;
                }
            } catch (NullPointerException ne) {
                return -1;
            }
        }
        return iret;
    }

    // Frame layout: 'S' 'P' type, 2-byte total length, payload, 2-byte sum of all preceding bytes
    private final byte[] buildFrame2(byte[] payload) {
        // The output length is payload + 6: 2 marker bytes, type, 2 length bytes, payload[1..] and 2
        // checksum bytes. Example: {0, 32, 1} gives the 9-byte frame 53 50 00 00 09 20 01 00 CD,
        // where 0xCD = 83+80+0+0+9+32+1.
        byte[] out = new byte[(payload.length + 6)];
        out[0] = 83;
        out[1] = 80;
        out[2] = payload[0];
        // The length field counts the whole frame including header and checksum, high byte first.
        out[3] = (byte) ((out.length >> 8) & 255);
        out[4] = (byte) (out.length & 255);
        System.arraycopy(payload, 1, out, 5, payload.length - 1);
        int checksumIndex = 5 + (payload.length - 1);
        int sum = 0;
        for (int i = 0; i < checksumIndex; i++) {
            sum += out[i] & 255;
        }
        // Only the low 16 bits of the sum are kept.
        out[checksumIndex] = (byte) ((sum >> 8) & 255);
        out[checksumIndex + 1] = (byte) (sum & 255);
        return out;
    }

    /** Writes a frame to the sled: its length once written. A sled on a link of its own (BTProtocol) overrides it. */
    protected int sledWrite(byte[] frame) {
        return sledManager.BBSledWrite(frame);
    }

    /** What the sled sent since the last read, null when nothing came. A sled on a link of its own overrides it. */
    protected byte[] sledRead() {
        return sledManager.BBSledRead();
    }

    /**
     * Returns the number of bytes copied, 0 when nothing was read, and -1 when closed or without a
     * manager. buffer must be at least as long as the read, or arraycopy throws.
     */
    public int readSled(byte[] buffer) {
        if (!isAvailable()) {
            return -1;
        }
        try {
            byte[] read = sledRead();
            if (read == null || read.length <= 0) {
                return 0;
            }
            System.arraycopy(read, 0, buffer, 0, read.length);
            return read.length;
        } catch (NullPointerException ne) {
            return -1;
        }
    }

    /**
     * A negative wakeup result makes later calls use a freshly fetched SledManager, but the
     * failing result is still returned.
     */
    public int wakeupSerial() {
        DebugLog.log(3, false, TAG, "wakeupSerial");
        if (!isAvailable()) {
            return -1;
        }
        try {
            int iwakeupSerial = this.sledManager.BBSledWakeup();
            if (iwakeupSerial < 0) {
                try {
                    this.sledManager = (SledManager) this.context.getSystemService("sled");
                } catch (NoClassDefFoundError e) {
                    DebugLog.log(0, true, TAG, "Can't find SLED class");
                }
            }
            return iwakeupSerial;
        } catch (NullPointerException NPE) {
            return -1;
        } catch (NoClassDefFoundError e3) {
            DebugLog.log(0, true, TAG, "wakeupSerial::Can't find SLED class");
            e3.printStackTrace();
            return -1;
        }
    }

    /**
     * Same as wakeupSerial without the open check, so it works before sledOpened is set. Returns
     * -1 when no SledManager is held.
     */
    protected int wakeupSerialInternal() {
        DebugLog.log(3, false, TAG, "wakeupSerialInternal");
        try {
            int iwakeupSerial = this.sledManager.BBSledWakeup();
            if (iwakeupSerial < 0) {
                try {
                    this.sledManager = (SledManager) this.context.getSystemService("sled");
                } catch (NoClassDefFoundError e) {
                    DebugLog.log(0, true, TAG, "Can't find SLED class");
                }
            }
            return iwakeupSerial;
        } catch (NullPointerException NPE) {
            return -1;
        } catch (NoClassDefFoundError e3) {
            DebugLog.log(0, true, TAG, "wakeupSerialInternal::Can't find SLED class");
            e3.printStackTrace();
            return -1;
        }
    }


	protected int bcState = 0;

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
	protected int getState2() {
		synchronized (stateLock) {
			return currentState;
		}
	}

	@Override
	protected int getState() {
		synchronized (LOCK) {
			return bcState;
		}
	}

	@Override
	protected void setState(int state) {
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

		responseParser.parseBarcodeData(bytes);
		result = responseParser.getResult();
		if (result == 0) {
			commandType = responseParser.getStatus();
			// A frame with flag bit 0 set returns before the state is touched, so the pending
			// state stays set for a later frame.
			if ((commandType & 0x01) == 1) {
				return 0;
			}

			commandType = responseParser.getType();
			// Commands 5, 7, 11 and 6 return early and never reach the state clear below; only
			// command 5 forwards its payload.
			if (commandType == 5) {
				postMessage(4, 88, 0, responseParser.getBarcodeData());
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
				responseParser.getReasonOfNak();
				setStoredText(Integer.toString(result));
			} else if (commandType == 12) {
				postMessage(4, 88, -32, null);
				setStoredText(Integer.toString(result));
			} else if (commandType == 9) {
				String name = responseParser.getRevision();
				setStoredText(name);
			} else if (commandType == 2) {
				setStoredText(Integer.toString(result));
				responseParser.getSupportedBaudrate();
				responseParser.getSupportedParity();
				responseParser.getSupportedOption();
				responseParser.getSupportedCmds();
			} else if (commandType == 8) {
				// The access state is reset only when the status code is 0; the duress value is
				// stored either way.
				if (responseParser.getRequestParam() == 0)
					accessState.reset();

				int duress = responseParser.getRequestParamData();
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
			if ((responseParser.getStatus() & 0x03) != 2) {
				// Passing the current state as clearState clears every bit set, but only when that
				// value is positive; a state with the sign bit set is left untouched because
				// setState ignores non-positive arguments.
				setState(0, getState2());
			}
		} else {
			// A frame that fails to parse clears the pending state and leaves the stored text at
			// "-1".
			setState(0, getState2());
		}

		// Always returns 0; callers learn the outcome only from the stored text and the state.
		return 0;
	}

	//----------------------------------------------------------------------------------------------

	// Stores the result of a response frame according to the current state
	protected int analyzeSD(byte[] bytes) {
		// The state is read once and matched by exact value, so a state with several bits combined
		// falls through to the final else branch.
		int commandType = getState2();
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
			postMessage(4, 90, 0, null);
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
		setState(0, getState2());

		// Always returns 0, whether the frame was accepted or rejected.
		return 0;
	}


    //Variable
    int responseValue;
    String responseText;
    // endregion

    //region . Analyze Packet .
    protected int analyzePacket(byte[] readBuffer)
    {
        int packetType  = 0;
        int data        = 0;
        int lock        = 0;
        int kill        = 0;
        int state       = getState2();
        int nPacketType = 0;

        // This is the default answer. Any branch below that sets nothing leaves "-1" for the
        // caller.
        setStoredText("-1");

        Logger.log(3, false, TAG, "analyze state = " + state);

        if (state == 0x200) {

            if (readBuffer.length >= 8) {

                packetType = ByteUtils2.getWord(readBuffer, 3);
                data = ByteUtils2.getDword(readBuffer, 7);
                accessState.setValues(packetType, data, 0);

                if (accessState.getType() == 1798) {
                    int value = ByteUtils2.getDword(readBuffer, 7);
                    // -1 keeps the previously cached register. The text is the cached value
                    // divided by 10, so 300 becomes "30".
                    if (value != -1)
                        radioSettings.setRegister0706(value);

                    setStoredText(Integer.toString(radioSettings.getRegister0706() / 10));
                }
                else if(accessState.getType() == 2312){
                    // Little-endian signed 16-bit value in tenths. For example, bytes 4 = 0x9C and
                    // 5 = 0xFF give -100, stored as "-10.0".
                    int v = (readBuffer[5] << 8) | (readBuffer[4] & 0xff);
                    double rssi = (short) v / 10.0;

                    Logger.log(3, true, TAG, "#GET HST_INV_RSSI_FILTERING_THRESHOLD v = " + rssi);
                    setStoredText(Double.toString(rssi));
                }
                else if (accessState.getType() == 3097) {
                    int v = ByteUtils2.getDword(readBuffer, 7);

                    // As in the other register reads, -1 leaves the cached setting unchanged, and
                    // the text always reports the cached value.
                    if (v != -1) {
                        String bits = Integer.toHexString(v);
                        int r = ByteUtils2.parseHexString(bits, 0);
                        Logger.log(3, false, TAG, "DYN RF MODE = (int)" + v + " ,x = 0x" + bits + " ,r = " + r);

                        radioSettings.setDynRfMode(r);
                    }

                    Logger.log(3, false, TAG, "DYN RF MODE = " + radioSettings.getDynRfMode());
                    setStoredText(Integer.toString(radioSettings.getDynRfMode()));
                }
                else if (accessState.getType() == 3098) {
                    int v = ByteUtils2.getDword(readBuffer, 7);

                    if (v != -1) {
                        String bits = Integer.toHexString(v);
                        int r = ByteUtils2.parseHexString(bits, 0);
                        Logger.log(3, false, TAG, "DYN START Q = (int)" + v + " ,x = 0x" + bits + " ,r = " + r);

                        radioSettings.setDynStartQ(r);
                    }

                    Logger.log(3, false, TAG, "DYN START Q = " + radioSettings.getDynStartQ());
                    setStoredText(Integer.toString(radioSettings.getDynStartQ()));
                }
                else if (accessState.getType() == 3099) {
                    int v = ByteUtils2.getDword(readBuffer, 7);

                    if (v != -1) {
                        String bits = Integer.toHexString(v);
                        int r = ByteUtils2.parseHexString(bits, 0);
                        Logger.log(3, false, TAG, "DYN MODE SQEUENCE = (int)" + v + " ,x = 0x" + bits + " ,r = " + r);

                        radioSettings.setDynModeSequence(r);
                    }

                    Logger.log(3, false, TAG, "DYN MODE SQEUENCE = " + radioSettings.getDynModeSequence());
                    setStoredText(Integer.toString(radioSettings.getDynModeSequence()));
                }
                else if (accessState.getType() == 3100) {
                    int v = ByteUtils2.getDword(readBuffer, 7);

                    if (v != -1) {
                        String bits = Integer.toHexString(v);
                        int r = ByteUtils2.parseHexString(bits, 0);
                        Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = (int)" + v + " ,x = 0x" + bits + " ,r = " + r);

                        radioSettings.setDynMinMaxQPerMode(r);
                    }

                    Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = " + radioSettings.getDynMinMaxQPerMode());
                    setStoredText(Integer.toString(radioSettings.getDynMinMaxQPerMode()));
                }
                else if (accessState.getType()  == 513) {
                    int i = ByteUtils2.getDword(readBuffer, 7);
                    if (i != -1) {
                        radioSettings.setCarrier(i);
                    }

                    Logger.log(3, false, TAG, "carier v = " + i);
                    setStoredText(Integer.toString(radioSettings.getCarrier()));
                }
                else if (accessState.getType()  == 3075) {
                    int v = ByteUtils2.getDword(readBuffer, 7);
                    if (v != -1) {
                        // Low 16 bits times 6, divided by the high 16 bits, with the dot removed.
                        // For example, v = 0x0002000A gives 10*6/2 = 30.0, which becomes "300". A
                        // zero high half yields "Infinity" or "NaN" rather than throwing.
                        String lbtTime = Double.toString((double) (v&0xffff) * 6.0 / ((double) (v>>16))).replaceAll("\\.","");
                        radioSettings.setRegister0C03(lbtTime);
                    }

                    setStoredText(radioSettings.getRegister0C03());
                }
                else if (accessState.getType()  == 3074) {
                    int v = ByteUtils2.getDword(readBuffer, 7);
                    if (v != -1)
                        radioSettings.setRegister0C02(v);
                    
                    setStoredText(Integer.toString(radioSettings.getRegister0C02()));
                }
                else if (accessState.getType()  == 0x0911) {
                    int v = ByteUtils2.getDword(readBuffer, 7);

                    Logger.log(3, true, TAG, "# 0x0911 = " + v);
                }
                else if (accessState.getType() == 0x0912) {
                    int v = ByteUtils2.getDword(readBuffer, 7);

                    Logger.log(3, true, TAG, "# 0x0912 = " + v);
                }
                else if (accessState.getType() == 0x0913) {
                    int v = ByteUtils2.getDword(readBuffer, 7);

                    Logger.log(3,true, TAG, "# 0x0913 = " + v);
                }
                else if (accessState.getType() == 0x0914) {
                    int v = ByteUtils2.getDword(readBuffer, 7);

                    Logger.log(3, true, TAG, "# 0x0914 = " + v);
                }
                else if (accessState.getType()  == 2309) {
                    int v = ByteUtils2.getDword(readBuffer, 7);
                    if (v != -1)
                        radioSettings.setRegister0905(v);
                    
                    setStoredText(Integer.toString(radioSettings.getRegister0905()));
                }
                else if (accessState.getType() == 2307) {
                    int v = ByteUtils2.getDword(readBuffer, 7);
                    if (v != -1) {
                        // Three 4-bit fields are taken from the low 12 bits. For example, 0x321
                        // gives low 1, middle 2 and high 3.
                        radioSettings.setInventoryConfigLow(v & 0x000f);
                        radioSettings.setInventoryConfigMiddle((v >> 4) & 0x000f);
                        radioSettings.setInventoryConfigHigh((v >> 8) & 0x000f); 
                    }
                    
                    // The reported value depends on the pending RF command. Other commands leave
                    // "-1".
                    if (accessState.getRfCommand() == 33) {
                        setStoredText(Integer.toString(radioSettings.getCommand33Value()));
                    } else if (accessState.getRfCommand() == 26) {
                        setStoredText(Integer.toString(radioSettings.getCommand26Value()));
                    } else if (accessState.getRfCommand() == 28) {
                        setStoredText(Integer.toString(radioSettings.getCommand28Value()));
                    }
                }
                else if (accessState.getType() == 1797) {
                    int v = ByteUtils2.getDword(readBuffer, 7);
                    if (v != -1)
                        radioSettings.setRegister0705(v);
                    
                    setStoredText(Integer.toString(radioSettings.getRegister0705()));
                }
                else if(accessState.getType() == 0) {
                    String power = "";
                    // Bytes 7, 6, 5 and 4 are concatenated as decimal text. Single-character
                    // values from bytes 6 and 5 get a leading zero so each contributes at least
                    // two digits.
                    power = Integer.toString(ByteUtils2.parseInt(Byte.toString(readBuffer[7]), 10));
                    String tempPower = Byte.toString(readBuffer[6]);
                    if (tempPower.length() < 2) {
                        power = power + "0" + tempPower;
                    } else {
                        power = power + Integer.toString(ByteUtils2.toInt(tempPower),10);
                    }
                    tempPower = Byte.toString(readBuffer[5]);
                    if (tempPower.length() < 2) {
                        power = power + "0" + tempPower;
                    } else {
                        power = power + Integer.toString(ByteUtils2.toInt(tempPower),10);
                    }
                    power = power + Integer.toString(ByteUtils2.parseInt(Byte.toString(readBuffer[4]), 10));
                    setStoredText(power);
                }else if(accessState.getType() == 2919) {
                    setStoredText(Integer.toString(ByteUtils2.getDword(readBuffer, 7)));
                }else if(accessState.getType() == 2920) {
                    setStoredText(Integer.toString(ByteUtils2.getDword(readBuffer, 7)));
                }else if(accessState.getType() == 2927) {
                    setStoredText(Integer.toString(ByteUtils2.getDword(readBuffer, 7)));
                }else if(accessState.getType() == 64959) {
                    accessState.setValue(ByteUtils2.getWord(readBuffer, 7));
                    // 64959 maps to "0" and 64958 to "-1". Any other word keeps the default "-1".
                    if(accessState.getValue() == 64959) {
                        setStoredText(Integer.toString(0));
                    }
                    else if(accessState.getValue() == 64958) {
                        setStoredText(Integer.toString(-1));
                    }
                }else if(accessState.getType() == 2049) {
                    setStoredText(Integer.toString(ByteUtils2.getDword(readBuffer, 7) & 0xFFFFFFFF));
                }else if(accessState.getType() == 2050) {
                    setStoredText(Integer.toString(ByteUtils2.getDword(readBuffer, 7) & 0xFFFFFFFF));
                }else if(accessState.getType() == 2051) {
                    setStoredText(Integer.toString(ByteUtils2.getDword(readBuffer, 7) & 0xFFFFFFFF));
                }else if(accessState.getType() == 2052) {
                    setStoredText(Integer.toString(ByteUtils2.getDword(readBuffer, 7) & 0xFFFFFFFF));
                }else if(accessState.getType() == 2053 || accessState.getType() == 2054 || accessState.getType() == 2055
                        || accessState.getType() == 2056 || accessState.getType() == 2057 || accessState.getType() == 2058 ||
                        accessState.getType() == 2059 || accessState.getType() == 2060) {
                    StringBuilder sb = new StringBuilder();
                    // Hex dump from byte 4 to the end, two uppercase digits per byte. For example,
                    // 0x0A and 0xFF give "0AFF".
                    for (int i = 4; i < readBuffer.length; i++) {
                        sb.append(String.format("%02X", (0xFF & readBuffer[i])));
                    }
                    setStoredText(sb.toString());
                }
            }
            // This runs whether or not the buffer was long enough, so the state update also
            // happens for short replies.
            setState(0, 0x0200);
        }
        else if (state == 2048) {
            if (readBuffer.length >= 48) {
                data = ByteUtils2.getDword(readBuffer, 27);
                lock = ByteUtils2.getDword(readBuffer, 31);
                kill = ByteUtils2.getDword(readBuffer, 47);

                accessState.setValues(data, lock, kill);
                if (accessState.getType() == 172) {
                    radioSettings.setParam172(accessState.getValue());
                    setStoredText(Integer.toString(radioSettings.getParam172()));
                }
                else if (accessState.getType() == 140) {
                    // Only the bits above the low byte are kept; for example, 0x1234 gives 0x12.
                    radioSettings.setParam140(accessState.getValue() >> 8);
                    setStoredText(Integer.toString(radioSettings.getParam140()));
                }
                else if (accessState.getType() == 164) {
                    radioSettings.setParam164(accessState.getValue());
                    setStoredText(Integer.toString(radioSettings.getParam164()));
                }
                else if (accessState.getType() == 166) {
                    radioSettings.setParam166(accessState.getValue());
                    // The cached value is reported in tenths, truncated, so 125 becomes "12".
                    setStoredText(Integer.toString(radioSettings.getParam166() / 10));
                }
                else if (accessState.getType() == 963) {
                    radioSettings.setParam963(accessState.getValue());
                    setStoredText(Integer.toString(radioSettings.getParam963()));
                }
                else if (accessState.getType() == 354) {
                    setStoredText(Integer.toString(accessState.getValue()));
                }
                else if (accessState.getType() == 355) {
                    setStoredText(Integer.toString(accessState.getValue()));
                }
                else if (accessState.getType() == 356) {
                    setStoredText(Integer.toString(accessState.getValue()));
                }
                else if (accessState.getType() == 357) {
                    setStoredText(Integer.toString(accessState.getValue()));
                }
                else if (accessState.getType() == 348) {
                    radioSettings.setParam348(accessState.getValue());
                    setStoredText(Integer.toString(radioSettings.getParam348()));
                }
                else if (accessState.getType() == 1536) {
                    radioSettings.setParam1536(accessState.getValue());
                    setStoredText(Integer.toString(radioSettings.getParam1536()));
                }
                else if (accessState.getType() == 55) {
                    radioSettings.setParam55(accessState.getValue());
                    setStoredText(Integer.toString(radioSettings.getParam55()));
                }
            }
            setState(0, 2048);
        }
        else if (state == 4096) {
            if (readBuffer.length >= 32) {
                // "0" is set whenever the reply is long enough, whatever the status.
                accessState.setStatus(ByteUtils2.getDword(readBuffer, 31));
                setStoredText(Integer.toString(0));
            }
            setState(0, 4096);
        }
        else if (state == 8192) {
            if (readBuffer.length >= 64) {
                accessState.setStatus(readBuffer[60]);
                
                // Only status 14 sets "0". Any other status leaves "-1".
                if (accessState.getStatus() == 14) {
                    setStoredText(Integer.toString(0));
                }
            }
            setState(0, 8192);
        }
        else if (state == 16384) {
            if (readBuffer.length >= 16) {
                accessState.setStatus(readBuffer[12]);
                
                if (accessState.getStatus() == 0) {
                    setStoredText(Integer.toString(0));
                }
            }
            setState(0, 16384);
        }
        else if (state == 32768) {
            if (readBuffer.length >= 16) {
                accessState.setStatus(readBuffer[12]);
                
                // Status 9 or 10 counts as success here.
                if (accessState.getStatus() == 10 || accessState.getStatus() == 9) {
                    setStoredText(Integer.toString(0));
                }
            }
            setState(0, 32768);
        }
        else {
            nPacketType = processCmdPacket(readBuffer);
            Logger.log(3, false, "PCP", "AnalyzerRF::nPacketType = " + nPacketType + ", state = " + state);

            if (nPacketType == 1) {
                // Bit 2 is tested before bit 1, so it wins when both are set. The done message is
                // delayed by the configured done delay.
                if ((state & 2) > 0) {
                    handler.sendEmptyMessageDelayed(5, radioSettings.getDoneDelay());
                }
                else if ((state & 1) > 0) {
                    handler.sendEmptyMessageDelayed(32, radioSettings.getDoneDelay());
                }
                else {
                    // Only these access commands go through retry or result reporting. Others just
                    // clear the state.
                    int accessCmd = getAccessCmdFromRfCmd(accessState.getRfCommand());
                    
                    switch (accessCmd) {
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 51:
                        case 52:
                            // When retries are on and the limit is reached, -32 is posted and the
                            // method returns at once. Otherwise a resend message is chosen by the
                            // exact state value, and any other state is cleared without posting.
                            if (BaseProtocol.isRetryEnabled()) {
                                if (BaseProtocol.isRetryExceeded(radioSettings.getRetryLimit(), true)) {
                                    setState(0, getState2());
                                    postMessage(0, accessCmd, -32, null);
                                    return nPacketType;
                                }
                                if (state == 4) {
                                    handler.sendEmptyMessageDelayed(6, radioSettings.getRetryDelay());
                                }
                                else if (state == 8) {
                                    handler.sendEmptyMessageDelayed(22, radioSettings.getRetryDelay());
                                }
                                else if (state == 16) {
                                    handler.sendEmptyMessageDelayed(23, radioSettings.getRetryDelay());
                                }
                                else if (state == 32) {
                                    handler.sendEmptyMessageDelayed(24, radioSettings.getRetryDelay());
                                }
                                else if (state == 64) {
                                    handler.sendEmptyMessageDelayed(25, radioSettings.getRetryDelay());
                                }
                                else if (state == 256) {
                                    handler.sendEmptyMessageDelayed(26, radioSettings.getRetryDelay());
                                }
                                else if (state == 128) {
                                    handler.sendEmptyMessageDelayed(27,
                                            radioSettings.getRetryDelay());
                                }
                                else {
                                    setState(0, getState2());
                                }
                            }
                            else {
                                setState(0, getState2());
                                
                                // The success count wins over the error count, which wins over the
                                // access result. A zero code is replaced (-1 or -32) so a failure
                                // is never posted as 0.
                                if (BaseProtocol.getSuccessCount() > 0) {
                                    // Only these three states carry result data with a successful
                                    // post.
                                    if (state == 4 || state == 4194304 || state == 8388608) {
                                        postMessage(0, accessCmd, 0, BaseProtocol.getResultData());
                                    }
                                    else {
                                        postMessage(0, accessCmd, 0, null);
                                    }
                                }
                                else if (BaseProtocol.getErrorCount() > 0) {
                                    int conditionError = BaseProtocol.getErrorCode();
                                    if (conditionError == 0) {
                                        conditionError = -1;
                                    }
                                    postMessage(0, accessCmd, conditionError, null);
                                }
                                else {
                                    int bankMemoryoverrun = BaseProtocol.getAccessResult();
                                    if (bankMemoryoverrun == 0) {
                                        bankMemoryoverrun = -32;
                                    }
                                    postMessage(0, accessCmd, bankMemoryoverrun, null);
                                }
                            }
                            break;
                        default:
                            setState(0, getState2());
                            break;
                    }
                }
            }
            else if (nPacketType == 4080) {
                Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_18K6C_INVENTORY_START");
                // A start packet begins the inventory only when state bit 2 is not already set.
                if ((state & 2) == 0) {
                    startInventory();
                }
            }
            else if (nPacketType == 4081) {
                Logger.log(3, false,"PCP", "AnalyzerRF::RF_PACKET_TYPE_STOP_OPERATION");
                stopInventory();
            }
            else if (nPacketType == 64703) {
                Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_ABORT_OPERATION");
                setStoredText("0");
                setState(0, 2);
            }
            else if (nPacketType == -3 && getState2() != 2) {
                setState(0, getState2());
            }
        }
        return nPacketType;
    }
    //endregion

    // region . Analyze Serial Packet .
    private int processCmdPacket(byte[] bytPacket)
    {
        Logger.log(3, false, TAG, "processCmdPackets");

        byte flags  = bytPacket[1];
        int type    = ByteUtils2.getWord(bytPacket, 3);
        int length  = ByteUtils2.getWord(bytPacket, 5);

        Logger.log(3, false, "PCP", "processCmdPackets::impinJ pkt::flags = " + flags + " ,type = " + type + " ,len = " + length);

        switch (type)
        {
            case 0:
                Logger.log(3, false, "PCP", "COMMAND_BEGIN");
                if (accessCmdResponseThread != null) {
                    // A new command begin replaces any monitor still held from an earlier command.
                    stopAccessCmdResponseThread();
                }
                switch (getAccessCmdFromRfCmd(accessState.getRfCommand())) {
                    case 5:
                        // The timeout for access command 5 is the cached register plus 1000.
                        // Commands 8-16 set 0, and others keep the current timeout.
                        if (!timeoutDisabled) {
                            startAccessCmdTimeoutResponseThread((long) (radioSettings.getRegister0705() + 1000));
                        }
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        startAccessCmdTimeoutResponseThread(0L);
                        break;
                    default:
                        break;
                }
                setStoredText("0");
                break;

            case 1:
                Logger.log(3, false, "PCP", "COMMAND_END");
                stopAccessCmdTimeoutResponseThread();
                setStoredText("0");
                break;

            case 4081:
                Logger.log(3, false, "PCP", "STOP_OPERATION");
                break;

            case 2:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_CYCLE_BEGIN");
                break;

            case 3:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_BEGIN");
                break;

            case 4:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN");
                break;

            case 5:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY");

                // The length field is multiplied by 4, so it counts 4-byte units after 3 of them;
                // for example, length 8 gives 20 bytes. Zero or less means there is no EPC, and
                // the packet is only logged.
                int epc_len = (length - 3) * 4;
                if (epc_len > 0) {
                    switch (flags & 1) {
                        case 0:
                            // Any state bit in this mask suppresses tag counting and reporting
                            // entirely.
                            if ((getState2() & 0xc001fc) == 0) {
                                BaseProtocol.increaseTagCount();

                                // In inventory mode 0 only the first tag is reported and the state
                                // is switched to 2. Later tags are still counted but dropped here.
                                if (radioSettings.getInventoryMode() == 0) {
                                    if (BaseProtocol.getTagCount() == 1) {
                                        setState(0, 2);
                                    }
                                    else {
                                        break;
                                    }
                                }

                                // Bits 6-7 of flags give a count of bytes to drop from the end,
                                // and 2 more are always dropped. For example, epc_len 20 with
                                // flags 0x40 leaves 17 bytes. A negative result skips the tag.
                                int epcLength = epc_len - (flags >> 6 & 3) - 2;
                                if (epcLength < 0) {
                                    break;
                                }
                                byte[] epc = new byte[epcLength];
                                // If the packet is shorter than 20 + epcLength, arraycopy throws
                                // before copying anything. The caught exception leaves epc all
                                // zeros, and that is still parsed and reported below.
                                try {
                                    System.arraycopy(bytPacket, 20, epc, 0, epc.length);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }

                                String epcString = parsePcEpc(epc, pcFormat);

                                StringBuilder epcBuffer = new StringBuilder(epcString);

                                // The RSSI bytes 16-18 are required. A packet of 18 bytes or fewer
                                // produces no message at all.
                                if (bytPacket.length > 18) {
                                    int lrssi = bytPacket[17] & 0xFF;
                                    int mrssi = bytPacket[18] & 0xFF;

                                    if (!locationEnabled && !rawMode) {
                                        if (radioSettings.getRssiOption() > 0) {
                                            // lrssi is the high byte and byte 16 the low byte; the
                                            // short cast makes the result signed. For example,
                                            // 0xFF and 0x9C give 0xFF9C = -100, shown as -10.0.
                                            int v = (lrssi << 8) | (bytPacket[16] & 0xff);
                                            double rssi_stat = (short) v / 10.0;

                                            epcBuffer.append(";rssi:");
                                            epcBuffer.append(rssi_stat);

                                            if (phaseEnabled) {
                                                epcBuffer.append(":pha:");
                                                epcBuffer.append(mrssi);
                                            }

                                            if (freqEnabled) {
                                                if (frequency != null) {
                                                    epcBuffer.append(":freq:");
                                                    epcBuffer.append(frequency);
                                                }
                                            }
                                        }

                                        if(epcDecodeEnabled) {
                                            EPCData epcData = EPCConvert.getInstance().decode(epcBuffer.toString());
                                            if (epcData != null) {
                                                if (!TextUtils.isEmpty(epcData.getDecodeData())) {
                                                    epcBuffer.append(";epcdc:");
                                                    epcBuffer.append(epcData.getDecodeData());
                                                }
                                            }
                                        }

                                        // With state bit 1, the EPC is held in lastCommand until
                                        // the following tag-access packet appends its data. With
                                        // state 0, nothing is posted.
                                        if ((getState2() & 0x00000001) > 0) {
                                            lastCommand = epcBuffer.toString();
                                        }
                                        else if (getState2() != 0) {
                                            postMessage(0, 5, 0, epcBuffer.toString());
                                        }
                                    }
                                    else {
                                        int v = (lrssi << 8) | (bytPacket[16] & 0xff);
                                        double rssi_stat = (short) v / 10.0;

                                        if (locationEnabled) {
                                            epcBuffer.append(";loc:");
                                            epcBuffer.append(ByteUtils2.rssiToLocation(rssi_stat));

                                            if (phaseEnabled) {
                                                epcBuffer.append(":pha:");
                                                epcBuffer.append(mrssi);
                                            }

                                            if (freqEnabled) {
                                                if (frequency != null) {
                                                    epcBuffer.append(":freq:");
                                                    epcBuffer.append(frequency);
                                                }
                                            }

                                            postMessage(0, 5, 0, epcBuffer.toString());
                                        }
                                        else {
                                            postMessageDirect(0, 17, 0, ByteUtils2.rssiToLocation(rssi_stat));
                                        }
                                    }
                                }
                            }
                            break;

                        default:
                            // Bit 0 of flags returns -1 immediately, which analyzePacket treats as
                            // none of its handled packet types.
                            return -1;
                    }
                }
                break;
            case 7:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_CYCLE_END");
                break;

            case 8:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_END");
                break;

            case 9:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_END");
                break;

            case 2305:
                Logger.log(3, false, "PCP", "HST_INV_CFG");
                break;

            case 10:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_INVENTORY_CYCLE_BEGIN");
                break;

            case 11:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_INVENTORY_CYCLE_END");
                break;

            case 6:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_TAG_ACCESS");

                // Bits 6-7 of flags are subtracted from the copy size below.
                int tagId = (flags >> 6 & 3);
                int nMemoryId = bytPacket[12] & 0xff;
                int xpc0 = bytPacket[13] & 0xff;
                BaseProtocol.setAccessStatus(xpc0);
                int ulStartAddress = ByteUtils2.getWord(bytPacket, 15);
                BaseProtocol.setAccessResult(ulStartAddress);
                // Bit 2 of flags is tested before bit 1. Neither path overrides a result once a
                // success has been counted in this operation.
                if ((flags & 2) > 0) {
                    if (BaseProtocol.getSuccessCount() == 0) {
                        BaseProtocol.setErrorCount(1);
                    }
                }
                else if ((flags & 1) > 0) {
                    if (BaseProtocol.getSuccessCount() == 0) {
                        int nbleCode = BaseProtocol.getAccessResult();
                        // The access result is remapped before reporting: 65535 becomes 10, and 2,
                        // 3 and 4 become 12, 13 and 14. Other codes pass through.
                        if (nbleCode == 65535) {
                            nbleCode = 10;
                        }
                        else if (nbleCode == 2 || nbleCode == 3 || nbleCode == 4) {
                            nbleCode += 10;
                        }

                        BaseProtocol.setAccessResult(nbleCode);
                    }
                }
                else {
                    BaseProtocol.increaseSuccessCount();
                    if (194 == nMemoryId || 48 == nMemoryId || 49 == nMemoryId) {
                        // This reduces to length * 4 - 12; for example, length 6 gives 12 bytes.
                        // tagId is then subtracted, and the copy only happens if it fits after
                        // offset 20.
                        int size = length * 4 + 8 - 6 * 4 + 4;
                        if (size > 0) {
                            int i = size - tagId;
                            // Only the first successful access keeps result data, unless state bit
                            // 1 asks for every one.
                            if ((BaseProtocol.getSuccessCount() == 1 || (getState2() & 1) > 0)
                                    && i >= 0 && i <= bytPacket.length - 20) {
                                byte[] temp = new byte[i];
                                System.arraycopy(bytPacket, 20, temp, 0, i);

                                String strVal = parsePcEpc(temp, false);
                                if (strVal != null) {

                                    if ((getState2() & 1) > 0) {
                                        // The held EPC is joined with the access data and cleared,
                                        // so each stored EPC is sent once.
                                        strVal = lastCommand + "^custom=" + strVal;
                                        lastCommand = null;
                                        postMessage(0, 18, 0, strVal);
                                    }
                                }

                                if (strVal != null) {
                                    BaseProtocol.setResultData(strVal);
                                }
                            }
                        }
                    }
                }
                break;

            case 14:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_COMMAND_ACTIVE");
                break;

            case 12:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_CARRIER_INFO");
                // Three bytes are assembled little-endian from offsets 12-14, but the short cast
                // keeps only the low 16 bits as a signed value.
                int frq = ((bytPacket[14] & 0xFF) << 16) | ((bytPacket[13] & 0xFF) << 8) | (bytPacket[12] & 0xFF);
                frq = (short) frq;
                if (isSupportedMode()) {
                    frq = frq * 250;
                }

                // Number of decimal digits decides where the decimal point goes
                int nLog = (int) (Math.log10(frq) + 1);
                // The digit count picks the divisor. For example, 91525 has 5 digits, so it is
                // split by 100 into "915.25". Seven or more digits keep mok at 10.
                int mok = 10;
                switch (nLog) {
                    case 4:
                        mok = 10;
                        break;
                    case 5:
                        mok = 100;
                        break;
                    case 6:
                        mok = 1000;
                        break;
                }

                // Fewer than 4 digits, and zero or negative values (log10 gives -Infinity or NaN),
                // leave the previous frequency string unchanged.
                if (nLog >= 4) {
                    int nShow = frq / mok;
                    int nRem = frq % mok;
                    frequency = new StringBuilder(String.format("%d.%d", nShow, nRem)).toString();
                }
                break;

            case 64703:
                Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ABORT_OPERATION");
                break;

            case 4080:
                Logger.log(3, false, "PCP", "INVENTORY_START");
                break;
            default:
                Logger.log(3, false, "PCP", "default error pkt_type = " + type);
                // Unknown types report -3 instead of the type, so the caller can tell them apart.
                return -3;
        }
        return type;
    }


    private boolean isSupportedMode() {
        switch (radioSettings.getRegion()) {
            // This returns true only for the listed region codes.
            case 0: case 2: case 3: case 4: case 5: case 6:
            case 8: case 10: case 12: case 16: case 18: case 20:
            case 21: case 22: case 24: case 25: case 26: case 27: case 28:
            case 30: case 32: case 33: case 34: case 35: case 39:
                return true;
            default:
                return false;
        }
    }

    private int regValueFor(int mode) {
        // The parameter hides the mode field. Only 1 selects 0x0212, and every other value writes
        // 0x0210.
        return mode == 1 ? writeRegister(0x0201, 0x0212) : writeRegister(0x0201, 0x0210);
    }

    private final Object barcodeLock = new Object();

    private int readOemData(short addr) {
        Logger.log(3, false, TAG, "RF_MacReadOemData");
        int result = 0;
        // The OEM address goes to 0x0500 and is followed by command 3 at 0xF000.
        result += writeRegister(0x0500, (int) addr);
        return result + writeRegister(0xF000, 0x0003);
    }

    private int writeOemData(short addr, int data) {
        Logger.log(3, false, TAG, "RF_MacWriteOemData");
        int result = 0;
        // The address, the data and then command 2 at 0xF000 are written in that order, followed
        // by a 30 ms pause.
        result += writeRegister(0x0500, (int) addr);
        result += writeRegister(0x0501, data);
        result += writeRegister(0xF000, 0x0002);
        ByteUtils2.sleep(30);
        return result;
    }

    private int writeOemDataLong(short addr, long data) {
        Logger.log(3, false, TAG, "RF_MacWriteOemData");
        int result = 0;
        result += writeRegister(0x0500, (int) addr);
        result += writeRegisterLong(0x0501, data);
        result += writeRegister(0xF000, 0x0002);
        ByteUtils2.sleep(30);
        return result;
    }

    private int writeRegisterLong(int addr, long data) {
        Logger.log(3, false, TAG, "RF_MacWriteRegister");
        int result = 0;
        if (addr == 0xF000) {
            if (data == 0xFL) {
                if (!accessCmdRunning) {
                    startAccessCmdResponseThread(0);
                }
            } else if (data == 0x10L || data == 0x11L || data == 0x12L || data == 0x13L || data == 0x1EL || data == 0x1FL || data == 0x2EL) {
                startAccessCmdResponseThread(0);
            }
        }
        byte[] request = RfMacCommands.buildWriteRegisterLong(addr, data);
        if (request != null && request.length > 0) {
            result += writeDataCommand(request);
        }
        return result;
    }

    private int writeRegister(int addr, int data) {
        Logger.log(3, false, TAG, "RF_MacWriteRegister");
        int result = 0;
        if (addr == 0xF000) {
            // Command 15 starts the access response thread only when no access command is running.
            if (data == 15) {
                if (!accessCmdRunning) {
                    startAccessCmdResponseThread(0);
                }
            } else if (data == 16 || data == 17 || data == 18 || data == 19 || data == 30 || data == 31 || data == 46) {
                startAccessCmdResponseThread(0);
            } else if (data == 1) {
                Logger.log(3, false, TAG, "RF_MacWriteRegister::do not start access timeout thread");
                data = 0x0010;
            }
        }
        // The return value is the sum of the writeDataCommand results. It is 0 when the builder
        // returns null or an empty request.
        byte[] request = RfMacCommands.buildWriteRegister(addr, data);
        if (request != null && request.length > 0) {
            result += writeDataCommand(request);
        }
        return result;
    }

    private int readRegister(int addr) {
        Logger.log(3, false, TAG, "RF_MacReadRegister");
        int result = 0;
        byte[] request = RfMacCommands.buildReadRegister(addr);
        if (request != null && request.length > 0) {
            result += writeDataCommand(request);
        }
        return result;
    }

    // Packs the hex mask into consecutive 32-bit registers, clearing the bits past the mask length.
    private void writeMaskRegister(short addr, int offset, String mask) {
        Logger.log(3, false, TAG, "RF_MacWriteMaskRegister");
        byte[] decodedMask = ByteUtils2.hexToBytes(mask);
        // Here offset is a bit count; callers pass the mask bit count. It is rounded up to whole
        // bytes, so 20 bits gives 3 bytes in one register, and 40 bits gives 5 bytes split 4 + 1
        // across two registers. The decoded mask must hold at least that many bytes, or the
        // indexing below throws.
        int bytesRemaining = (offset + 8 - 1) / 8;
        int maskIndex = 0;
        while (bytesRemaining > 0) {
            int chunkSize = bytesRemaining > 4 ? 4 : bytesRemaining;
            bytesRemaining -= chunkSize;
            int registerValue = 0;
            int shiftBits = 0;
            while (chunkSize > 0) {
                // The first mask byte lands in the lowest byte of the register. For example, bytes
                // 12 34 56 become 0x00563412.
                registerValue |= (decodedMask[maskIndex] & 0xFF) << shiftBits;
                chunkSize--;
                shiftBits += 8;
                maskIndex++;
            }
            if (bytesRemaining <= 0) {
                int remainder = offset % 8;
                if (remainder > 0) {
                    // This clears trailing bits only in the last register and only when the bit
                    // count is not a multiple of 8. The mask is built with the signed >> operator,
                    // so it sign-extends.
                    registerValue &= ~((0xFFFFFFFF << (32 - (8 - remainder))) >> (32 - (shiftBits - remainder)));
                }
            }
            // The address is advanced before the write, so this write still goes to the current
            // register and the next chunk goes to the one after it.
            addr++;
            writeRegister(addr - 1, registerValue);
        }
    }

    private int configureFilterEnable() {
        int regValue = 0;
        int result = 0;
        result += writeRegister(0x0902, 0x0001);
        regValue = RegBits.algParm2Rfu(0);
        boolean settingExists = radioSettings.getToggleSetting() != 0;
        // The toggle bit is set only when the setting is nonzero, while configureFilterDefault
        // always sets it.
        if (settingExists) {
            regValue |= RegBits.toggleBit();
        }
        result += writeRegister(0x0905, regValue);
        return result;
    }

    private int configureFilterDefault() {
        int regValue = 0;
        int result = 0;
        result += writeRegister(0x0902, 0x0001);
        regValue = RegBits.algParm2Rfu(0);
        regValue |= RegBits.toggleBit();
        result += writeRegister(0x0905, regValue);
        return result;
    }

    private int writeBlfConfig() {
        int value = radioSettings.getBlf();
        return writeRegister(0x0705, value);
    }

    public int postMatch(boolean enable) {
        Logger.log(4, false, TAG, "postMatch = " + enable);
        int result;

        // Each of these early paths writes 0 to 0x0911 and returns that write result. Filtering is
        // kept only for exactly one criterion whose memory type is 1.
        if (selection == null) {
            Logger.log(3, true, TAG, "postmatch::Criterias instance is null");
            result = writeRegister(0x0911, 0);
            Logger.log(3, true, TAG, "postmatch::filter disable, return = " + result);
            return result;
        }

        if (selection.getCriteria() == null || selection.getCriteria().size() != 1) {
            Logger.log(3, true, TAG, "postmatch::no criteria item");
            result = writeRegister(0x0911, 0);
            Logger.log(3, true, TAG, "postmatch::filter disable, return = " + result);
            return result;
        }

        if (selection.getCriteria().get(0).getSelectMemType() != 1) {
            Logger.log(3, true, TAG, "postmatch::support only EPC");
            result = writeRegister(0x0911, 0);
            Logger.log(3, true, TAG, "postmatch::filter disable, return = " + result);
            return result;
        }

        if (!enable) {
            result = writeRegister(0x0911, 0);
            Logger.log(3, true, TAG, "postmatch::filter disable, return = " + result);
            return result;
        }

        // The length is packed from the mask bit count, while the log line below packs the mask
        // length instead.
        int registerValue = RegBits.epcMatchCfgMatch(0) | 0x1;
        registerValue |= RegBits.epcMatchCfgLen(selection.getCriteria().get(0).getMaskBitCount());
        registerValue |= RegBits.epcMatchCfgOff((selection.getCriteria().get(0).getSelectStartPosByte() * 4));
        registerValue |= RegBits.epcMatchCfgRfu1(0);

        // The enable path always returns 0. This adjusted result is used only in the log.
        result = writeRegister(0x0911, registerValue) - 1;

        writeMaskRegister((short) 0x0912, selection.getCriteria().get(0).getMaskBitCount(),
                selection.getCriteria().get(0).getSelectMask());

        Logger.log(3, true, TAG, "postmatch::filter enable, mask = "
                + selection.getCriteria().get(0).getSelectMask() + " ,start pos = "
                + selection.getCriteria().get(0).getSelectStartPosByte() * 4 + " ,bit cnt = "
                + (int) selection.getCriteria().get(0).getMaskBitCount() + " ,SelEndbit = "
                + (int) selection.getCriteria().get(0).getLengthBit() + " ,postmatch::HST_INV_EPC_MATCH_CFG_MATCH = "
                + RegBits.epcMatchCfgMatch(0) + " ,postmatch::HST_INV_EPC_MATCH_CFG_LEN = "
                + RegBits.epcMatchCfgLen(selection.getCriteria().get(0).getLengthBit()) + " ,postmatch::HST_INV_EPC_MATCH_CFG_OFF = "
                + RegBits.epcMatchCfgOff((selection.getCriteria().get(0).getSelectStartPosByte() * 4)) + " ,postmatch::HST_INV_EPC_MATCH_CFG_RFU1 = "
                + RegBits.epcMatchCfgRfu1(0) + " ,postmatch::registerValue = " + registerValue + " ,postmatch::return = "
                + result);

        return 0;
    }


    protected String indyGetRegSetting(int reg) {
        Logger.log(3, true, TAG, "indyGetRegSettingWrite");

        int result = 0;

        if (!isAvailable()) return null;

        // The operation mode is written before the read and written again on failure.
        setState(0, getState2());
        setState(0x0200, 0);

        accessState.reset();

        // Only requests 0x44 to 0x47 issue a read. Any other value leaves result at 0 and returns
        // null.
        accessState.setCommand(reg);

        switch (reg) {
            case 0x44:
                result += readRegister(0x0911);
                Logger.log(3, true, TAG, "1.result = " + result);
                break;
            case 0x45:
                result += readRegister(0x0912);
                Logger.log(3, true, TAG, "2.result = " + result);
                break;
            case 0x46:
                result += readRegister(0x0913);
                Logger.log(3, true, TAG, "3.result = " + result);
                break;
            case 0x47:
                result += readRegister(0x0914);
                Logger.log(3, true, TAG, "4.result = " + result);
                break;
            default:
                //Do nothing
                break;
        }

        if (result <= 0) {
            setState(0, getState2());
            return null;
        }

        startIndySettingResponseThread(0);
        Logger.log(3, true, TAG, "end indyGetRegSettingWrite");

        // The reply is whatever the response thread stored, and null if nothing arrived.
        if (getStoredText() == null) return null;

        return getStoredText();
    }

    protected boolean enableSelectionCustom(boolean enable, int cmd) {
        Logger.log(3, false, TAG, "enableSelectionCustom");

        int registerValue = 0;
        int result = 0;

        // All four select flags are reset on both paths before the registers are rewritten.
        firstSelectFlag = false;
        secondSelectFlag = false;
        thirdSelectFlag = false;
        fourthSelectFlag = false;

        if (enable) {
            registerValue = RegBits.queryCfgRfu0(0) | RegBits.queryCfgTarget(radioSettings.getTarget())
                    | RegBits.queryCfgSession(radioSettings.getSession()) | RegBits.queryCfgSelect(radioSettings.getSelectFlag())
                    | RegBits.queryCfgRfu1(0);
            result += writeRegister(0x0900, registerValue);

            registerValue = 0x4001;

            RegBits.rememberSelectInvCfg(0x4001);
        } else {
            registerValue = RegBits.queryCfgRfu0(0) | RegBits.queryCfgTarget(radioSettings.getTarget())
                    | RegBits.queryCfgSession(radioSettings.getSession()) | RegBits.queryCfgSelect(0x1)
                    | RegBits.queryCfgRfu1(0);
            result += writeRegister(0x0900, registerValue);

            registerValue = 0x0001;

            RegBits.rememberPlainInvCfg(0x01);
        }

        Logger.log(3, false, TAG, "registerValue = " + registerValue);
        result += writeRegister(0x0901, registerValue);

        // This is true if any register write reported a nonzero result, not only if all of them
        // did.
        if (result > 0) return true;
        else return false;
    }

    protected boolean enableSelectionForINV(boolean enable, int cmd) {
        Logger.log(3, false, TAG, "enableSelectionForINV");

        int registerValue = 0;
        int result = 0;

        if (enable) {
            registerValue = RegBits.queryCfgRfu0(0) | RegBits.queryCfgTarget(radioSettings.getTarget())
                    | RegBits.queryCfgSession(radioSettings.getSession()) | RegBits.queryCfgSelect(radioSettings.getSelectFlag())
                    | RegBits.queryCfgRfu1(0);
            result += writeRegister(0x0900, registerValue);

            registerValue = 0x4001;

            RegBits.rememberSelectInvCfg(0x4001);
        } else {
            registerValue = RegBits.queryCfgRfu0(0) | RegBits.queryCfgTarget(radioSettings.getTarget())
                    | RegBits.queryCfgSession(radioSettings.getSession()) | RegBits.queryCfgSelect(0x1)
                    | RegBits.queryCfgRfu1(0);
            result += writeRegister(0x0900, registerValue);

            registerValue = 0x0001;

            RegBits.rememberPlainInvCfg(0x01);
        }

        // Bit 6 of the inventory config is cleared only for commands 0x12 and 0x2F. For any other
        // command, 0x4001 becomes 0x4041 and 0x0001 becomes 0x0041.
        if (cmd == 0x0012 || cmd == 0x002F) {
            System.out.println("selection inventory");
            registerValue &= ~(1 << 6);
        } else {
            System.out.println("selection else cmd");
            registerValue |= (1 << 6);
        }

        Logger.log(3, false, TAG, "registerValue = " + registerValue);
        result += writeRegister(0x0901, registerValue);

        if (result > 0) return true;
        else return false;
    }

    protected boolean enableSelection2(boolean enable, int cmd) {
        Logger.log(3, false, TAG, "enableSelection");

        int registerValue = 0;
        int result = 0;

        if (enable) {
            registerValue = RegBits.queryCfgRfu0(0) | RegBits.queryCfgTarget(radioSettings.getTarget())
                    | RegBits.queryCfgSession(radioSettings.getSession()) | RegBits.queryCfgSelect(radioSettings.getSelectFlag())
                    | RegBits.queryCfgRfu1(0);
            result += writeRegister(0x0900, registerValue);

            registerValue = 0x4001;

            RegBits.rememberSelectInvCfg(0x4001);
        } else {
            registerValue = RegBits.queryCfgRfu0(0) | RegBits.queryCfgTarget(radioSettings.getTarget())
                    | RegBits.queryCfgSession(radioSettings.getSession()) | RegBits.queryCfgSelect(0x1)
                    | RegBits.queryCfgRfu1(0);
            result += writeRegister(0x0900, registerValue);

            registerValue = 0x0001;

            RegBits.rememberPlainInvCfg(0x01);
        }

        if (cmd == 0x0012 || cmd == 0x002F) {
            System.out.println("selection inventory");
            registerValue &= ~(1 << 6);
        } else {
            System.out.println("selection else cmd");
            registerValue |= (1 << 6);
        }

        Logger.log(3, false, TAG, "registerValue = " + registerValue);
        result += writeRegister(0x0901, registerValue);

        if (result > 0) {
            String curMCUFWVerNum = "0";
            int curMCUFWVer = 0;
            int curModuleFWVer = 0;

            int oemFwType = getOemSetting2(77);

            if (oemFwType == 4326160) {
                try {
                    curMCUFWVerNum = processSdCommandString((byte) 0x00);
                    // The version is taken from character 7 up to but not including the last
                    // character. Any parse or substring failure makes the whole call return false,
                    // even though the selection registers are already written.
                    curMCUFWVer = Integer.parseInt(curMCUFWVerNum.substring(7, curMCUFWVerNum.length() - 1));

                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                Logger.log(3, true, TAG, "BURM900 curMCUFWVer = " + curMCUFWVer);

                if (curMCUFWVer >= 20211110) {
                    Logger.log(3, true, TAG, "BURM900 postMatch " + (!enable ? "disable" : "enable"));
                    postMatch(enable);
                } else {
                    Logger.log(3, true, TAG, "BURM900 this MCU FW version is not support postMatch");
                    postMatch(false);
                }
            } else if (oemFwType == 5374732) {
                // The register value is read as a decimal string and cut to its first 6 digits, so
                // 17121205 becomes 171212 before the comparison.
                curMCUFWVerNum = Integer.toString(getRegSetting2(0x16));
                if (curMCUFWVerNum.length() >= 6) {
                    curMCUFWVerNum = curMCUFWVerNum.substring(0, 6);
                }

                curModuleFWVer = Integer.parseInt(curMCUFWVerNum);

                Logger.log(3, true, TAG, "curModuleFWVer = " + curModuleFWVer);

                if (curModuleFWVer >= 171212) {
                    Logger.log(3, true, TAG, "postMatch " + (!enable ? "disable" : "enable"));
                    postMatch(enable);
                } else {
                    Logger.log(3, true, TAG, "this fw version is not support postMatch");
                    postMatch(false);
                }
            }

            // This returns true whatever postMatch returned, and for any other firmware type no
            // postMatch call is made.
            return true;
        } else
            return false;
    }


    private void makeSelectCondition(int type, String mask, int startPos, int cnt) {
        Logger.log(3, false, TAG, "makeSelectCondition");
        selectBuilder.clear();
        if (mask != null) {
            selectBuilder.setMask(mask);
            selectBuilder.setMemBank(type);
            // Each hex character is 4 bits, so "3000" gives a 16-bit mask.
            selectBuilder.setMaskBitCount((short) (mask.length() * 4));
            selectBuilder.setStartPos((short) startPos);
            selectBuilder.setCount(cnt);
        } else {
            // A null mask falls back to the default mask, and only the mask and bit count are set.
            // The other fields keep the values left by clear().
            selectBuilder.setMask(DefaultSelection.value);
            selectBuilder.setMaskBitCount((short) (DefaultSelection.value.length() * 4));
        }
        Logger.log(3, false, TAG, "make mask = " + selectBuilder.getMask());
    }

    private SelectionCriterias readSelectionCriteria() {
        SelectionCriterias selectionCriterias = new SelectionCriterias();
        String buffer;
        for (int i = 0; i < 8; i++) {
            writeRegister(0x0800, i);

            int cfg = ByteUtils2.toInt(getRegSettingString(0x22));

            Logger.log(3, true, TAG, "getSelection::cfg = " + cfg);

            // Reading stops at the first slot whose config is 0, so later slots are never read. At
            // most 8 slots are read.
            if (cfg == 0) break;

            String binary = Integer.toBinaryString(cfg);
            if (binary.length() <= 4) {
                binary = "0";
            } else {
                binary = binary.substring(0, binary.length() - 4);
                if (binary.length() > 3) {
                    binary = binary.substring(binary.length() - 3, binary.length());
                }
            }
            // The action is bits 4 to 6 of cfg, with the low 4 bits dropped. For example, 0x35 is
            // 110101, which gives "11", so the action is 3. A cfg of 15 or less gives action 0.
            int action = ByteUtils2.parseInt(binary, 2);
            int type = ByteUtils2.toInt(getRegSettingString(0x04));
            int len = ByteUtils2.toInt(getRegSettingString(0x17));
            int posBit = ByteUtils2.toInt(getRegSettingString(0x20));
            StringBuilder builder = new StringBuilder();

            // One 32-bit register is read per started 32 bits of mask, so a len of 40 reads two
            // registers from 0x0035 onward.
            int raw = len / 32;
            if ((len % 32) > 0) raw++;

            int startAddr = 0x0035;
            for (int n = 0; n < raw; n++) {
                buffer = getRegSettingString(startAddr);
                startAddr++;
                builder.append(buffer);
            }


            // For type 1, the position passed on is 16 less than the stored one.
            if (type == 1) posBit = posBit - 16;

            try {
                // len / 4 is the hex character count of the mask, and posBit / 4 is passed on as
                // the start position.
                selectionCriterias.makeCriteriaSilent(type, builder.substring(0, len / 4).toString(), posBit / 4, len, action);
            } catch (StringIndexOutOfBoundsException e) {
                // mask shorter than its stated length: skip this entry
            }
        }
        return selectionCriterias;
    }

    private void copySelection(SelectionCriterias criterias) {
        Logger.log(3, true, TAG, "copySelection::Criteria size = " + criterias.getCriteria().size());
        // A null or empty source leaves the current selection unchanged. Otherwise its items
        // replace the current items.
        if (criterias == null || criterias.getCriteria() == null || criterias.getCriteria().size() <= 0)
            return;
        if (selection != null) {
            if (selection.getCriteria() != null && selection.getCriteria().size() > 0) {
                selection.getCriteria().clear();
            }
        } else {
            selection = new SelectionCriterias();
        }

        for (SelectionCriterias.Criteria item : criterias.getCriteria()) {

            Logger.log(3, true, TAG, "copySelection::type = " + item.getSelectMemType()
                    + " ,mask = " + item.getMask() + " ,startPos = " + (int) item.getSelectStartPosByte()
                    + " ,length = " + item.getSelectMaskLengthBit() + " ,action = " + item.getSelectAction());

            selection.makeCriteria(item.getSelectMemType(), item.getMask(), item.getSelectStartPosByte(),
                    item.getSelectMaskLengthBit(), item.getSelectAction());

        }
    }

    private int setSelection() {
        int index = 0;
        int result = 0;
        // With no criteria this returns 0 without touching any slot, so earlier hardware slots
        // stay as they were.
        if (selection == null || selection.getCriteria() == null || selection.getCriteria().size() <= 0)
            return 0;
        for (SelectionCriterias.Criteria item : selection.getCriteria()) {
            int registerValue = RegBits.tagMaskEnable() | RegBits.tagMaskTarget(0x04) | RegBits.tagMaskAction(item.getAction()) | RegBits.tagMaskTruncate(0);
            result += writeRegister(0x0800, index);
            result += writeRegister(0x0801, registerValue);
            result += writeRegister(0x0802, RegBits.tagMaskBank(item.getMemType()) | RegBits.tagMaskBankRfu(0));
            result += writeRegister(0x0803, item.getStartPos());
            result += writeRegister(0x0804, RegBits.tagMaskLength(item.getLengthBit()) | RegBits.tagMaskLengthRfu(0));
            // The mask register writes are not counted in the result.
            writeMaskRegister((short) 0x0805, item.getMaskBitCount(), item.getMask());
            result += writeRegister(0x0800, index);
            Logger.log(3, true, TAG, "setSelection::idx = " + index + " ,action = " + item.getAction()
                    + " ,type = " + item.getMemType() + " ,startPos = " + item.getStartPos()
                    + " ,length = " + (int) item.getLengthBit() + " ,bit cnt = " + (int) item.getMaskBitCount() +
                    " ,mask = " + item.getMask());
            index++;
        }

        // Slots after the last criterion, up to 8, are disabled by writing 0 to their config
        // register.
        for (int i = index; i < 8; i++) {
            writeRegister(0x0800, i);
            writeRegister(0x0801, 0);
        }

        return result;
    }

    private int removeSelection() {
        Logger.log(3, false, TAG, "removeSelection");

        int result = 0;

        if (selection != null) selection.getCriteria().clear();

        // Each slot from 7 down to 0 is first written from selectBuilder and then disabled.
        for (int i = 7; i >= 0; i--) {
            int registerValue = RegBits.tagMaskEnable() | RegBits.tagMaskTarget(0x04) | RegBits.tagMaskAction(0) | RegBits.tagMaskTruncate(0);

            result += writeRegister(0x0800, i);
            result += writeRegister(0x0801, registerValue);
            result += writeRegister(0x0802, RegBits.tagMaskBank(selectBuilder.getMemBank()) | RegBits.tagMaskBankRfu(0));
            result += writeRegister(0x0803, selectBuilder.getPointer());
            result += writeRegister(0x0804, RegBits.tagMaskLength(selectBuilder.getMaskLength()) | RegBits.tagMaskLengthRfu(0));
            writeMaskRegister((short) 0x0805, selectBuilder.getMaskBitCount(), selectBuilder.getMask());
            writeRegister(0x0800, i);
            writeRegister(0x0801, 0);
        }

        return result;
    }

    protected int setQvalue(String q_min, String q_max, String q_init) {
        Logger.log(3, false, TAG, "setQvalue");
        int result = 0;
        int value = 0;

        value = RegBits.invCfgAlgorithm(0x01);
        value |= RegBits.invCfgMatchRep(0);
        value |= RegBits.invCfgTagSelect(0);
        result += writeRegister(0x0901, value);

        result += writeRegister(0x0902, 0x0001);

        value = 0;
        // The Q strings are parsed as integers. The threshold is fixed at 4.
        value = RegBits.qMinBits(ByteUtils2.toInt(q_min));
        value |= RegBits.qInitBits(ByteUtils2.toInt(q_init));
        value |= RegBits.qMaxBits(ByteUtils2.toInt(q_max));
        value |= RegBits.qThresholdBits(4);
        value |= RegBits.qReservedBits(0);
        result += writeRegister(0x0903, value);

        value = 0;
        value |= RegBits.algParm1Retry(0);
        value |= RegBits.algParm1Rfu(0);
        result += writeRegister(0x0904, value);

        result += writeRegister(0x0906, 0);
        result += writeRegister(0x0707, 0);

        return result;
    }

    private int radioReboot() {
        Logger.log(3, false, TAG, "RF_RadioReboot");
        int result = 0;
        byte[] request = RfMacCommands.buildReboot();
        if (request != null && request.length > 0) {
            result += writeDataCommand(request);
        }
        return result;
    }

    private int radioAbortOperation() {
        Logger.log(3, false, TAG, "RF_RadioAbortOperation");
        byte[] request = RfMacCommands.buildAbort();
        if (request != null && request.length > 0) {
            // The abort request is sent three times. The return value is parsed from the text
            // stored by the response thread.
            writeDataCommand(request);
            writeDataCommand(request);
            writeDataCommand(request);
        }
        startInvResponseThread(4500);
        return ByteUtils2.toInt(getStoredText());
    }

    private double uniform(double v) {
        Logger.log(3, false, TAG, "uniform");
        double value = 0;
        Random r = new Random();
        double rand = Math.abs(v);
        // This masks to 0 through 32767 and then scales into the range 0 to just under |v|. For
        // negative v the result is |v| minus twice that, which spans just over -|v| to |v|. For
        // example, v = -10 with a scaled value of 2.5 gives 5.
        value = r.nextInt() & 0x7fff;
        value = (value / 32768.0) * rand;
        if (v < 0) value = Math.abs(v) - (value * 2);
        return value;
    }

    private int saveFrequencyHoppingTable() {
        Logger.log(3, false, TAG, "indy_save_frequency_hopping_table");
        // The table is written on a background thread, and this method always returns 0 at once.
        // The outcome is posted as message 22, with 0 on success or -1 when the frequency table
        // setup fails.
        Thread thread = new Thread() {
            @Override
            public void run() {
                int mode, i, tempChannel;
                int nResult;
                int r = 0;
                int hopTable;
                setReady(true);
                postMessage(0, 21, 0, null);
                nResult = configureFrequencyTable(0x02, true);
                if (nResult != 0) {
                    Logger.log(0, true, TAG, "Region setting error nResult = " + nResult);
                    setReady(false);

                    postMessage(0, 22, -1, null);
                    return;
                }
                mode = radioSettings.getRegion();
                if (toRegionCode(mode) == 1)
                    hopTable = 0x14070300;
                else
                    hopTable = 0x14070100;
                // Register 0xAC holds 0xFA while the table is written and is set back to the
                // region code afterward.
                writeRegisterInt((short) 0xAC, 0xFA);
                // There are 50 slots of three registers each from 0xBC. Slot 2 uses 0xC2 for its
                // enable value, 0xC3 for the channel and 0xC4 for the hop table. Slots at or past
                // the channel count get 1 in their first register.
                for (i = 0; i < 50; i++) {
                    int count = radioSettings.getChannelCount();
                    if (i < count) {
                        int channelValue = 3;
                        tempChannel = (i * 0x3) + 0xBC;
                        writeRegisterInt((short) tempChannel, 0x00000003);
                        if (mode == 5) {
                            if (radioSettings.getChannel(i) < 0xA)
                                r = radioSettings.getStartFrequency() + (radioSettings.getFrequencyStep() * radioSettings.getChannel(i));
                            else
                                r = (radioSettings.getFrequencyStep() * (radioSettings.getChannel(i) - 0xA)) + 0xE4D;
                            // The frequency is ORed into the low 16 bits below the high bits, so
                            // it must fit in 16 bits or it will overlap them.
                            channelValue = (radioSettings.getChannelHighBits() << 16) | r;
                        } else if (mode == 32) {
                            if (radioSettings.getChannel(i) < 0xC)
                                r = radioSettings.getStartFrequency() + radioSettings.getFrequencyStep() * radioSettings.getChannel(i);
                            else
                                r = (radioSettings.getFrequencyStep() * (radioSettings.getChannel(i) - 0xC)) + 0xE75;
                            channelValue = (radioSettings.getChannelHighBits() << 16) | r;
                        } else if (mode == 13 || mode == 14) {
                            if (radioSettings.getChannel(i) < 0x3) {
                                if (radioSettings.getChannel(i) == 0) {
                                    r = radioSettings.getStartFrequency();
                                    channelValue = (radioSettings.getChannelHighBits() << 16) | r;
                                } else if (radioSettings.getChannel(i) == 0x1) {
                                    r = 0x23DC;
                                    channelValue = (radioSettings.getChannelHighBits() << 16) | r;
                                } else if (radioSettings.getChannel(i) == 0x2) {
                                    r = 0x23E8;
                                    channelValue = (radioSettings.getChannelHighBits() << 16) | r;
                                }
                            } else {
                                r = (radioSettings.getFrequencyStep() * (radioSettings.getChannel(i) - 0x3)) + 0x23F4;
                                channelValue = (radioSettings.getChannelHighBits() << 16) | r;
                            }
                        } else {
                            r = radioSettings.getStartFrequency() + (radioSettings.getFrequencyStep() * radioSettings.getChannel(i));
                            channelValue = (radioSettings.getChannelHighBits() << 16) | r;
                        }
                        writeRegisterInt((short) (tempChannel + 0x01), channelValue);
                        writeRegisterInt((short) (tempChannel + 0x02), hopTable);
                    } else
                        writeRegisterInt((short) (i * 0x3 + 0xBC), 0x00000001);

                }
                writeRegisterInt((short) 0xAC, radioSettings.getRegion());
                getOemSetting2(0x0B);
                setReady(false);
                postMessage(0, 22, 0, null);
            }
        };
        thread.setName("save_hopping");
        thread.start();
        return 0;
    }


    // ========================================================================
    // 지역 설정 관련
    // ========================================================================

    /**
     * 주파수 호핑 테이블 설정
     *
     * @param fsDetect   FS 모드 (0 이면 오류, 2 이면 50 채널)
     * @param channelNum 호핑 채널 활성화 여부
     * @return 성공(0), 실패(-1)
     */
    private int configureFrequencyTable(int fsDetect, boolean channelNum) {
        Logger.log(3, false, TAG, "indy_set_frequency_hopping_table");

        int regionCode = radioSettings.getRegion();

        // 지역 코드가 없으면 1 로 설정함
        if (regionCode == -1) {
            radioSettings.setRegion(1);
            regionCode = radioSettings.getRegion();
        }
        switch (regionCode) {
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
            case 3:
                radioSettings.setChannelCount(12);
                radioSettings.setStartFrequency(3681);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 21:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(3673);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 4:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(3701);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 6:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(3693);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 5:
                radioSettings.setChannelCount(35);
                radioSettings.setStartFrequency(3611);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 7:
                radioSettings.setChannelCount(16);
                radioSettings.setStartFrequency(7365);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(48);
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
            case 11:
            case 15:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(8657);
                radioSettings.setChannelSpacing(6);
                radioSettings.setFrequencyDivider(60);
                break;
            case 17:
                radioSettings.setChannelCount(2);
                radioSettings.setStartFrequency(8677);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(60);
                break;
            case 23:
                radioSettings.setChannelCount(17);
                radioSettings.setStartFrequency(9156);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(60);
                break;
            case 29:
            case 36:
                radioSettings.setChannelCount(3);
                radioSettings.setStartFrequency(8663);
                radioSettings.setChannelSpacing(6);
                radioSettings.setFrequencyDivider(60);
                break;
            case 37:
                radioSettings.setChannelCount(4);
                radioSettings.setStartFrequency(8663);
                radioSettings.setChannelSpacing(6);
                radioSettings.setFrequencyDivider(60);
                break;
            case 38:
                radioSettings.setChannelCount(3);
                radioSettings.setStartFrequency(9163);
                radioSettings.setChannelSpacing(12);
                radioSettings.setFrequencyDivider(60);
                break;
            case 2:
            case 33:
            case 35:
                radioSettings.setChannelCount(50);
                radioSettings.setStartFrequency(3611);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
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
            case 10:
                radioSettings.setChannelCount(6);
                radioSettings.setStartFrequency(3681);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 16:
                radioSettings.setChannelCount(8);
                radioSettings.setStartFrequency(3677);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            case 34:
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
            case 39:
                radioSettings.setChannelCount(18);
                radioSettings.setStartFrequency(3675);
                radioSettings.setChannelSpacing(2);
                radioSettings.setFrequencyDivider(24);
                break;
            default: {
                return -1;
            }
        }
        // 중복 없는 임의 순서의 호핑 테이블 생성
        radioSettings.clearHoppingTable();
        for (int i = 0; i < radioSettings.getChannelCount(); i++) {
            int x = (int) uniform((double) radioSettings.getChannelCount());
            boolean isDuplicate = false;
            for (int k = 0; k < i; k++) {
                if (radioSettings.getHoppingChannel(k) == x) {
                    isDuplicate = true;
                    break;
                }
            }
            if (isDuplicate) {
                i--;
            } else {
                radioSettings.setHoppingChannel(i, x);
            }
        }
        if (fsDetect == 0) {
            Logger.log(0, true, TAG, "FS_NONE error");
            return -1;
        }
        int j = fsDetect == 2 ? 50 : radioSettings.getChannelCount();
        int uiTxInterval = toRegionCode(regionCode) == 1 ? 0x14070300 : 0x14070100;
        int result = 0;
        int i = 0;
        if (radioSettings.isHoppingEnabled()) {
            for (; i < j; i++) {
                writeRegister(3073, i);
                if (regionCode == 5) {
                    if (radioSettings.getHoppingChannel(i) < 10) {
                        writeRegister(3075, radioSettings.getStartFrequency() + radioSettings.getChannelSpacing() * radioSettings.getHoppingChannel(i) | radioSettings.getFrequencyDivider() << 16);
                    } else {
                        writeRegister(3075, radioSettings.getChannelSpacing() * (radioSettings.getHoppingChannel(i) - 10) + 3661 | radioSettings.getFrequencyDivider() << 16);
                    }
                } else if (regionCode == 32) {
                    if (radioSettings.getHoppingChannel(i) < 12) {
                        writeRegister(3075, radioSettings.getStartFrequency() + radioSettings.getChannelSpacing() * radioSettings.getHoppingChannel(i) | radioSettings.getFrequencyDivider() << 16);
                    } else {
                        writeRegister(3075, radioSettings.getChannelSpacing() * (radioSettings.getHoppingChannel(i) - 12) + 3701 | radioSettings.getFrequencyDivider() << 16);
                    }
                } else if ((regionCode == 13) || (regionCode == 14)) {
                    if (radioSettings.getHoppingChannel(i) < 3) {
                        if (radioSettings.getHoppingChannel(i) == 0) {
                            writeRegister(3075, radioSettings.getStartFrequency() | radioSettings.getFrequencyDivider() << 16);
                        } else if (radioSettings.getHoppingChannel(i) == 1) {
                            writeRegister(3075, radioSettings.getFrequencyDivider() << 16 | 0x23dc);
                        } else if (radioSettings.getHoppingChannel(i) == 2) {
                            writeRegister(3075, radioSettings.getFrequencyDivider() << 16 | 0x23e8);
                        }
                    } else {
                        writeRegister(3075, radioSettings.getChannelSpacing() * (radioSettings.getHoppingChannel(i) - 3) + 9204 | radioSettings.getFrequencyDivider() << 16);
                    }
                } else {
                    writeRegister(3075, radioSettings.getStartFrequency() + radioSettings.getChannelSpacing() * radioSettings.getHoppingChannel(i) | radioSettings.getFrequencyDivider() << 16);
                }
                writeRegister(3076, uiTxInterval);
                result = writeRegister(3074, (channelNum) && (i < radioSettings.getChannelCount()) ? 1 : 0);
            }
        } else {
            for (; i < j; i++) {
                writeRegister(3073, i);
                if (regionCode == 5) {
                    if (i < 10) {
                        writeRegister(3075, radioSettings.getStartFrequency() + radioSettings.getChannelSpacing() * i | radioSettings.getFrequencyDivider() << 16);
                    } else {
                        writeRegister(3075, radioSettings.getChannelSpacing() * (i - 10) + 3661 | radioSettings.getFrequencyDivider() << 16);
                    }
                } else if (regionCode == 32) {
                    if (i < 12) {
                        writeRegister(3075, radioSettings.getStartFrequency() + radioSettings.getChannelSpacing() * i | radioSettings.getFrequencyDivider() << 16);
                    } else {
                        writeRegister(3075, radioSettings.getChannelSpacing() * (i - 12) + 3701 | radioSettings.getFrequencyDivider() << 16);
                    }
                } else if ((regionCode == 13) || (regionCode == 14)) {
                    if (i < 3) {
                        if (i == 0) {
                            writeRegister(3075, radioSettings.getStartFrequency() | radioSettings.getFrequencyDivider() << 16);
                        } else if (i == 1) {
                            writeRegister(3075, radioSettings.getFrequencyDivider() << 16 | 0x23dc);
                        } else if (i == 2) {
                            writeRegister(3075, radioSettings.getFrequencyDivider() << 16 | 0x23e8);
                        }
                    } else {
                        writeRegister(3075, radioSettings.getChannelSpacing() * (i - 3) + 9204 | radioSettings.getFrequencyDivider() << 16);
                    }
                } else {
                    writeRegister(3075, radioSettings.getStartFrequency() + radioSettings.getChannelSpacing() * i | radioSettings.getFrequencyDivider() << 16);
                }
                writeRegister(3076, uiTxInterval);
                result = writeRegister(3074, i == radioSettings.getFixedChannel() ? 1 : 0);
            }
        }
        if (result <= 0) {
            Logger.log(0, true, TAG, "Region data write error = " + result);
            return -1;
        }
        return 0;
    }

    /**
     * 링크 프로파일 설정
     *
     * @return 설정 결과
     */
    private int setLinkProfile() {
        Logger.log(3, false, TAG, "indy_set_link_profile");
        writeRegisterInt((short) 0x9f, 0x1111110);
        return writeRegisterInt((short) 0x8c, radioSettings.getLinkProfile() << 8 | 0x01);
    }

    /**
     * 전력 제한 설정
     *
     * @return 설정 결과
     */
    private int setPowerLimitation() {
        Logger.log(3, false, TAG, "indy_set_power_limitation");
        return writeRegisterInt((short) 0xa6, radioSettings.getPowerLimit());
    }

    /**
     * 통신 속도 설정
     *
     * @return 설정 결과
     */
    private int setBaudRate() {
        Logger.log(3, false, TAG, "indy_set_baud_rate");
        return writeRegisterInt((short) 0xa4, radioSettings.getBaudRate());
    }

    // ========================================================================
    // 트리거 관련 메서드
    // ========================================================================

    /**
     * 트리거 액션 알림
     *
     * @param action 트리거 액션 값
     * @return 성공(0), 리스너 없음(-1)
     */
    protected int notifyTriggerAction(int action) {
        if (triggerAction != null) {
            triggerAction.onTriggerAction(action);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 트리거 액션 해제
     */
    protected void clearTriggerAction() {
        triggerAction = null;
        radioSettings.setSwitchActionCommand((SwitchActionCommand) null);
    }

    /**
     * 트리거 액션 설정
     *
     * @param listener 트리거 액션 리스너
     * @return 성공(0)
     */
    protected int setTriggerAction(ITriggerAction listener) {
        this.triggerAction = listener;
        return 0;
    }

    /**
     * 트리거 누름
     *
     * @return 성공(0), 실패(-1)
     */
    protected int pressTrigger() {
        Logger.log(3, false, TAG, "indyPress");
        if (!isAvailable()) return -1;
        postMessage(1, 41, 0, null);
        return 0;
    }

    /**
     * 트리거 해제
     *
     * @return 성공(0), 실패(-1)
     */
    protected int releaseTrigger() {
        Logger.log(3, false, TAG, "indyRelease");
        if (!isAvailable()) return -1;
        postMessage(1, 42, 0, null);
        return 0;
    }

    /**
     * 새로운 트리거 누름
     *
     * @return 성공(0), 실패(-1)
     */
    protected int pressNewTrigger() {
        Logger.log(3, false, TAG, "newTriggerPress");
        if (!isAvailable()) return -1;
        postMessage(4, 86, 0, null);
        return 0;
    }

    /**
     * 새로운 트리거 해제
     *
     * @return 성공(0), 실패(-1)
     */
    protected int releaseNewTrigger() {
        Logger.log(3, false, TAG, "newTriggerRelease");
        if (!isAvailable()) return -1;
        postMessage(4, 87, 0, null);
        return 0;
    }

    // ========================================================================
    // 시스템 상태 관련 콜백
    // ========================================================================

    /**
     * 배터리 상태 변경 콜백
     *
     * @param value 배터리 상태 값
     */
    protected void onBatteryChanged(int value) {
        Logger.log(3, false, TAG, "batteryChanged value = " + value);
        postMessage(1, 43, value, null);
    }

    /**
     * 모드 변경 콜백
     *
     * @param value 모드 값
     */
    protected void onModeChanged(int value) {
        Logger.log(3, false, TAG, "modeChanged value = " + value);
        if (value == 0 || value == 1) {
            postMessage(1, 45, value, null);
        }
    }

    /**
     * 핫스왑 상태 변경 콜백
     *
     * @param value 핫스왑 상태 값
     */
    protected void onHotswapChanged(int value) {
        Logger.log(3, false, TAG, "hotswapChanged value = " + value);
        if (value == 0 || value == 1) {
            connected = value == 0;
            postMessage(1, 69, value, null);
        }
    }

    /**
     * 인벤토리 상태 변경 콜백
     *
     * @param reason 상태 변경 이유
     */
    protected void onInventoryStateChanged(int reason) {
        int currentState = getState2();
        if (currentState == 2 || currentState == 0) {
            setState(0, getState2());
            if (reason == 20) {
                reason = -37;
            }
            Logger.log(0, true, TAG, "sledInventoryStateChanged reason = " + reason);
            postMessage(1, 46, reason, null);
        }
    }

    // ========================================================================
    // 인벤토리 관련 메서드
    // ========================================================================

    /**
     * RSSI 필터 포함 인벤토리 시작
     *
     * @param disableTidReport true 이면 1792 레지스터에 65535, 아니면 1
     * @param useNormalMode   Normal 모드 플래그
     * @param rssi            RSSI 값
     * @return 성공(0), 실패(-1)
     */
    protected int startInventoryWithRssi(boolean disableTidReport, boolean useNormalMode, int rssi) {
        Logger.log(3, false, TAG, "indyInventory 3");
        if (!isAvailable()) return -1;

        setState(0, getState2());

        writeCommand(new byte[0]);
        ((ReaderControl) readThread).prepareInventory();

        setState(2, 0);

        accessState.reset();
        accessState.setCommand(0x12);

        this.disableTidReport = disableTidReport;
        this.useNormalMode = useNormalMode;
        this.useLbtMode = false;
        this.usePwrSavMode = false;
        this.useNbMode = false;
        this.useReportRssi = false;

        if (disableTidReport) {
            writeRegister(0x700, 65535);
        } else {
            writeRegister(0x700, 1);
        }

        int threshold = rssi * -1 * 10;
        threshold = ~threshold + 1;
        int inv_rssi_value = ByteUtils2.parseInt(ByteUtils2.toHexString(ByteUtils2.intToBytes(threshold)), 16);
        Logger.log(3, true, TAG, "threshold = " + inv_rssi_value);
        int intlittle32 = writeRegister(0x907, 0x12);
        Logger.log(3, true, TAG, "ENABLE INV WITH RSSI_FILTERING = " + intlittle32);
        intlittle32 = writeRegister(0x908, inv_rssi_value);
        Logger.log(3, true, TAG, "ENABLE INV WITH RSSI_THRESHOLD = " + intlittle32);
        BaseProtocol.resetAccessResult();
        writeRegister(0xf000, 0xf);

        return 0;
    }

    /**
     * 플래그 옵션을 포함한 인벤토리 시작
     *
     * @param disableTidReport true 이면 1792 레지스터에 65535, 아니면 1
     * @param useNormalMode   Normal 모드 플래그
     * @param useLbtMode      LBT 모드 플래그
     * @param usePwrSavMode   PwrSav 모드 플래그
     * @param useNbMode       NB 모드 플래그
     * @param useReportRssi   RSSI 리포트 플래그
     * @return 성공(0), 실패(-1)
     */
    protected int startInventoryWithFlags(boolean disableTidReport,
                                           boolean useNormalMode, boolean useLbtMode, boolean usePwrSavMode,
                                           boolean useNbMode, boolean useReportRssi) {
        Logger.log(3, false, TAG, "indyInventory 2");
        if (!isAvailable()) return -1;

        setState(0, getState2());

        writeCommand(new byte[0]);
        ((ReaderControl) readThread).prepareInventory();

        setState(2, 0);

        accessState.reset();
        accessState.setCommand(0x12);

        this.disableTidReport = disableTidReport;
        this.useNormalMode = useNormalMode;
        this.useLbtMode = useLbtMode;
        this.usePwrSavMode = usePwrSavMode;
        this.useNbMode = useNbMode;
        this.useReportRssi = useReportRssi;

        if (disableTidReport) {
            writeRegister(0x700, 65535);
        } else {
            writeRegister(0x700, 1);
        }

        if (useReportRssi) {
            writeRegister(0x201, 0x212);
        } else {
            writeRegister(0x201, 528);
        }
        BaseProtocol.resetAccessResult();
        writeRegister(0xf000, 0xf);
        return 0;
    }

    /**
     * 인벤토리 시작
     *
     * @return 성공(0), 실패(-1)
     */
    protected int startInventory() {
        Logger.log(3, false, TAG, "indyInventory");
        if (!isAvailable()) return -1;

        setState(0, getState2());

        writeCommand(new byte[0]);
        ((ReaderControl) readThread).prepareInventory();

        setState(2, 0);

        accessState.reset();
        accessState.setCommand(0x12);
        BaseProtocol.resetAccessResult();
        writeRegister(0xf000, 0xf);

        return 0;
    }

    /**
     * 인벤토리 중지
     *
     * @return 성공(0), 실패(-1), 중단 실패(-17), 잘못된 상태(-11)
     */
    protected int stopInventory() {
        Logger.log(3, false, TAG, "indyStop::GetState() = " + getState2());
        if (!isAvailable()) return -1;

        // RSSI 필터링 해제
        int intlittle32 = writeRegister(0x907, 0x0);
        Logger.log(3, false, TAG, "STOP INV_RSSI_FILTERING = " + intlittle32);
        intlittle32 = writeRegister(0x908, 0x0);
        Logger.log(3, false, TAG, "STOP INV_RSSI_FILTERING_THRESHOLD = " + intlittle32);

        if (getState2() == 2 || getState2() == 0) {

            accessState.reset();
            accessState.setCommand(0x1);

            if (this.disableTidReport == true) {
                if (radioAbortOperation() == 0) {
                    writeCommand(new byte[0]);
                    return 0;
                }
                return -17;
            } else {
                setState(0, getState2());

                writeCommand(new byte[0]);
                ByteUtils2.sleep(300L);
                return 0;
            }
        } else if (getState2() == 1) {
            accessState.reset();
            accessState.setCommand(0x1);
            setState(0, 13238271);

            ByteUtils2.sleep(300L);

            ((ReaderControl) readThread).prepareAccess();
            return 0;
        } else {
            return -11;
        }
    }

    // ========================================================================
    // 커스텀 읽기 및 데이터 처리
    // ========================================================================


    /**
     * 커스텀 읽기 시작
     *
     * @param bank     메모리 뱅크
     * @param offset   오프셋
     * @param length   길이
     * @param password 액세스 비밀번호
     * @return 성공(0), 실패(-1)
     */
    protected int startCustomRead2(int bank, int offset, int length, String password) {
        Logger.log(3, false, TAG, "indyInventoryCustomRead");
        if (!isAvailable()) return -1;

        responseCode = bank;
        customOffset = offset;
        customLength = length;
        customData = password;

        useLbtMode = false;
        usePwrSavMode = false;
        useNbMode = false;
        useReportRssi = false;

        setState(0, 13238271);
        setState(1, 0);

        BaseProtocol.resetAccessResult();
        accessState.reset();
        accessState.setCommand(0x2f);

        ((ReaderControl) readThread).prepareAccess();
        BaseProtocol.resetAccessResult();
        int accessPassword = ByteUtils2.hexToInt(password);
        writeRegister(2562, bank);
        writeRegister(2563, offset);
        writeRegister(2564, length);
        writeRegister(2566, accessPassword);
        writeRegister(0xf000, 1);

        return 0;
    }

    /**
     * 원시 커스텀 읽기 시작
     *
     * @param bank     메모리 뱅크
     * @param offset   오프셋
     * @param length   길이
     * @param password 액세스 비밀번호
     * @return 성공(0)
     */
    protected int startCustomReadRaw(int bank, int offset, int length, String password) {
        Logger.log(3, false, TAG, "indyInventoryCustomRead");

        BaseProtocol.resetAccessResult();
        accessState.reset();
        accessState.setCommand(0x2f);
        BaseProtocol.resetAccessResult();
        int accessPassword = ByteUtils2.hexToInt(password);
        writeRegister(2562, bank);
        writeRegister(2563, offset);
        writeRegister(2564, length);
        writeRegister(2566, accessPassword);
        writeRegister(0xf000, 1);

        return 0;
    }

    /**
     * 태그 읽기
     *
     * @param bank     메모리 뱅크
     * @param offset   오프셋
     * @param length   길이
     * @param password 액세스 비밀번호
     * @return 성공(0), 실패(-1)
     */
    protected int readTag(int bank, int offset, int length, String password) {
        Logger.log(3, false, TAG, "indyRead");
        if (!isAvailable()) return -1;

        this.setState(0, this.getState2());
        setState(4, 0);

        BaseProtocol.resetAccessResult();
        accessState.reset();
        accessState.setCommand(0xd);

        int accessPassword = ByteUtils2.hexToInt(password);
        writeRegister(2562, bank);
        writeRegister(2563, offset);
        writeRegister(2564, length);
        writeRegister(2566, accessPassword);
        writeRegister(0xf000, 0x10);
        return 0;
    }

    /**
     * 태그 쓰기
     *
     * @param bank      메모리 뱅크
     * @param offset    오프셋
     * @param data      기록할 데이터 (16진 문자열, 4 문자 단위)
     * @param password  액세스 비밀번호
     * @param operation 동작 코드
     * @return 성공(0), 실패(-1)
     */
    protected int writeTag(int bank, int offset, String data, String password, int operation) {
        Logger.log(3, false, TAG, "indyWrite");
        if (!isAvailable()) return -1;

        BaseProtocol.resetAccessResult();
        accessState.reset();
        accessState.setCommand(operation);

        int size = data.length();
        if ((size % 4 != 0)) {
            return -1;
        }
        int wordCount = size / 4;
        char[] chars = data.toCharArray();
        int[] words = new int[100];
        ByteUtils2.hexToWords(words, chars);
        int accessPassword = ByteUtils2.hexToInt(password);
        setState(0, this.getState2());
        setState(8, 0);
        writeRegister(2562, bank);
        writeRegister(2563, offset);
        writeRegister(2566, accessPassword);
        writeRegister(2564, wordCount);
        int remain = wordCount >= 17 ? wordCount - 16 : 0;
        writeRegister(2568, 0);
        for (int index = 0; index < 16; index++) {
            writeRegister((short) (index + 2569), words[index] | index << 16);
        }
        // 16 워드를 넘는 데이터는 2568 레지스터를 1 로 바꾼 뒤 기록
        if (remain > 0) {
            writeRegister(2568, 1);
            for (int index = 0; index < remain; index++) {
                int wordIndex = index + 16;
                int regValue = wordIndex << 16 | words[wordIndex];
                Logger.log(3, true, TAG, "regValue = " + regValue);
                writeRegister((short) (index + 2569), regValue);
            }
        }

        writeRegister(0xf000, 0x11);

        return 0;
    }

    /**
     * 태그 잠금
     *
     * @param mask     잠금 마스크 (상위 10 비트)
     * @param action   잠금 동작 (하위 10 비트)
     * @param password 액세스 비밀번호
     * @return 성공(0), 실패(-1)
     */
    protected int lockTag(String mask, String action, String password) {
        Logger.log(3, false, TAG, "indyLock");

        if (!isAvailable()) return -1;

        setState(0, getState2());
        setState(16, 0);
        BaseProtocol.resetAccessResult();
        accessState.reset();
        accessState.setCommand(0xc);

        char[] actionChars = action.toCharArray();
        char[] maskChars = mask.toCharArray();
        int[] actionWords = new int[16];
        ByteUtils2.hexToWords(actionWords, actionChars);
        int[] maskWords = new int[16];
        ByteUtils2.hexToWords(maskWords, maskChars);

        int accessPassword = ByteUtils2.hexToInt(password);
        int lockValue = maskWords[0] << 10 | actionWords[0];
        writeRegister(2566, accessPassword);
        writeRegister(2565, lockValue);
        writeRegister(0xf000, 0x12);

        return 0;
    }

    // ========================================================================
    // 태그 킬 및 블록 작업
    // ========================================================================


    /**
     * 태그 킬
     *
     * @param killPassword   킬 비밀번호
     * @param accessPassword 액세스 비밀번호
     * @return 성공(0), 실패(-1)
     */
    protected int killTag2(String killPassword, String accessPassword) {
        Logger.log(3, false, TAG, "indyKill");
        if (!isAvailable()) return -1;

        setState(0, getState2());
        setState(32, 0);
        BaseProtocol.resetAccessResult();
        accessState.reset();
        accessState.setCommand(10);

        int killValue = ByteUtils2.hexToInt(killPassword);
        int accessValue = ByteUtils2.hexToInt(accessPassword);
        writeRegister(2567, killValue);
        writeRegister(2566, accessValue);
        writeRegister(0xf000, 0x13);

        return 0;
    }

    /**
     * 태그 블록 쓰기
     *
     * @param bank     메모리 뱅크
     * @param offset   오프셋
     * @param data     기록할 데이터 (16진 문자열, 4 문자 단위)
     * @param password 액세스 비밀번호
     * @return 성공(0), 실패(-1)
     */
    protected int writeTagBlock(int bank, int offset, String data, String password) {
        Logger.log(3, false, TAG, "indyBlockWrite");
        if (!isAvailable()) return -1;

        BaseProtocol.resetAccessResult();

        accessState.reset();
        accessState.setCommand(2);

        int size = data.length();
        if (size % 4 != 0) {
            return -1;
        }
        int dwcount = size / 4;
        char[] chars = data.toCharArray();
        int[] words = new int[100];
        ByteUtils2.hexToWords(words, chars);
        int intlittle32 = ByteUtils2.hexToInt(password);
        setState(0, getState2());
        setState(64, 0);
        writeRegister(2562, bank);
        writeRegister(2563, offset);
        writeRegister(2566, intlittle32);
        writeRegister(2564, dwcount);

        // 두 워드를 묶어 한 레지스터에 기록
        int wordIndex = 0;
        for (int index = 0; index < dwcount; index++) {
            int a = words[wordIndex] << 16;
            int b = words[(wordIndex + 1)];
            writeRegister((short) (index + 2569), a | b);
            wordIndex += 2;
        }
        writeRegister(0xf000, 31);
        return 0;
    }

    /**
     * 태그 블록 소거
     *
     * @param bank     메모리 뱅크
     * @param offset   오프셋
     * @param length   길이
     * @param password 액세스 비밀번호
     * @return 성공(0), 실패(-1)
     */
    protected int eraseTagBlock(int bank, int offset, int length, String password) {
        Logger.log(3, false, TAG, "indyBlockErase");
        if (!isAvailable()) return -1;

        setState(0, getState2());
        setState(128, 0);
        BaseProtocol.resetAccessResult();
        accessState.reset();
        accessState.setCommand(9);

        int accessPassword = ByteUtils2.hexToInt(password);
        writeRegister(2562, bank);
        writeRegister(2563, offset);
        writeRegister(2564, length);
        writeRegister(2566, accessPassword);
        writeRegister(0xf000, 0x1E);

        return 0;
    }

    /**
     * 태그 블록 영구 잠금
     *
     * @param bank      메모리 뱅크
     * @param offset    오프셋
     * @param length    길이
     * @param blockMask 2569 레지스터에 기록할 값
     * @param password  액세스 비밀번호
     * @return 성공(0), 실패(-1)
     */
    protected int permaLockTagBlock(int bank, int offset, int length, int blockMask, String password) {
        Logger.log(3, false, TAG, "indyBlockPermaLock");
        if (!isAvailable()) return -1;

        setState(0, getState2());
        setState(256, 0);
        BaseProtocol.resetAccessResult();
        accessState.reset();
        accessState.setCommand(7);

        String data = "0000";
        char[] firstChars = data.toCharArray();
        char[] secondChars = data.toCharArray();
        int[] firstWords = new int[16];
        ByteUtils2.hexToWords(firstWords, firstChars);
        int[] secondWords = new int[16];
        ByteUtils2.hexToWords(secondWords, secondChars);
        int intlittle32 = ByteUtils2.hexToInt(password);

        writeRegister(2586, 49);
        writeRegister(2562, bank);
        writeRegister(2563, offset);
        writeRegister(2564, length);
        writeRegister(2569, blockMask);
        writeRegister(2566, intlittle32);
        writeRegister(0xf000, 0x2e);

        return 0;
    }

    // ========================================================================
    // 동적 프로파일 업데이트
    // ========================================================================

    protected boolean updateDynProfileInternal() {
        Logger.log(3, false, TAG, "indyUpdateDYNProfile1Internal");
        DynProfileUpdater updater = new DynProfileUpdater(this);
        boolean writeProfile = false;
        boolean initResult = updater.beginUpdate();
        if (initResult) {
            postMessage(0, 53, 0, null);
            writeProfile = updater.writeDefaultProfile();
        } else {
            postMessage(0, 53, -1, null);
        }
        boolean readProfile = updater.endUpdate();
        if ((initResult == true) && (writeProfile == true) && (readProfile == true)) {
            postMessage(0, 55, 0, null);
        } else {
            postMessage(0, 55, -1, null);
        }
        return true;
    }

    protected int updateDynProfile(final String path) {
        Logger.log(3, false, TAG, "indyUpdateDYNProfile");
        if (!isAvailable()) return -1;

        File file = new File(path);
        if (!file.exists()) return -13;

        Thread thread = new Thread() {
            @Override
            public void run() {
                DynProfileUpdater updater = new DynProfileUpdater(SerProtocol.this);
                boolean writeProfile = false;
                boolean initResult = updater.beginUpdate();
                setReady(true);
                if (initResult) {
                    postMessage(0, 53, 0, null);
                    writeProfile = updater.writeProfile(path);
                } else {
                    postMessage(0, 53, -1, null);
                }
                boolean readProfile = updater.endUpdate();
                setReady(false);
                if ((initResult == true) && (writeProfile == true) && (readProfile == true)) {
                    sendMessageToHandler(0, 55, 0, null, 1000L);
                } else {
                    sendMessageToHandler(0, 55, -1, null, 1000L);
                }
            }
        } ;
        thread.setName("indyUpdateDYNProfile");
        thread.start();
        return 0;
    }

    // ========================================================================
    // 명령 전송 메서드들
    // ========================================================================

    @Override
    protected void sendValue(short regNum, long value) {
        writeRegisterLong(regNum, value);
    }


	/**
	 * Writes the LBT and RF mode OEM registers on a worker thread. It posts 57 with 0 or -1 for
	 * the begin step, then sends 59 with 0 only if begin, write and end all succeed.
	 */
	protected int writeLBTAndRFMode4OemReg() {
		DebugLog.log(3, false, TAG, "indyWriteLBTAndRFMode4OemReg");

		if(!isAvailable()) return -1;

		Thread t = new Thread() {
			@Override
			public void run() {
				RFOemRegUtils util_rf = new RFOemRegUtils(SerProtocol.this);
				boolean isOemRegBegin = util_rf.writeOemRegBegin();

				boolean isWriteRegRFMode = false;
				boolean isOemRegEnd = false;

				setReady(true);

				if(isOemRegBegin) {
					postMessage(0, 57, 0, null);

					isWriteRegRFMode = util_rf.writeLBTAndRFMode4OemReg();
				}
				else
					postMessage(0, 57, -1, null);

				// The end step runs even when begin failed, so every started sequence is closed
				// before the result is reported.
				isOemRegEnd = util_rf.writeOemRegEnd();
				// The register read comes after the end step and before ready is cleared, so it
				// sees the state left by the write.
				getRegSetting2(0x24);
				setReady(false);

				// The result is success only if all three steps succeeded. A failed begin leaves
				// the write flag false, so it reports -1.
				if(isOemRegBegin && isWriteRegRFMode && isOemRegEnd)
					sendMessageToHandler(0, 59, 0, null, 1 * 1000);
				else
					sendMessageToHandler(0, 59, -1, null, 1 * 1000);
			}
		};

		t.setName("indyWriteLBTAndRFMode4OemReg");
		t.start();

		return 0;
	}

	/**
	 * Same sequence as writeLBTAndRFMode4OemReg, but it writes the LBT offset registers instead of
	 * the RF mode.
	 */
	protected int writeLBTOemRegInit() {
		DebugLog.log(3, false, TAG, "indyWriteLBTOemRegInit");

		if(!isAvailable()) return -1;

		Thread t = new Thread() {
			@Override
			public void run() {
				RFOemRegUtils util_rf = new RFOemRegUtils(SerProtocol.this);
				boolean isOemRegBegin = util_rf.writeOemRegBegin();
				boolean isWriteRegLBTOffset = false;
				boolean isOemRegEnd = false;

				setReady(true);

				if(isOemRegBegin) {
					postMessage(0, 57, 0, null);

					isWriteRegLBTOffset = util_rf.writeLBTOemRegInit();
				}
				else
					postMessage(0, 57, -1, null);

				isOemRegEnd = util_rf.writeOemRegEnd();
				getRegSetting2(0x24);
				setReady(false);

				if(isOemRegBegin && isWriteRegLBTOffset && isOemRegEnd)
					sendMessageToHandler(0, 59, 0, null, 1 * 1000);
				else
					sendMessageToHandler(0, 59, -1, null, 1 * 1000);

			}
		};

		t.setName("indyWriteLBTOemRegInit");
		t.start();

		return 0;
	}

	/**
	 * Writes the DYN profile on a worker thread. It posts 53 for the begin step and sends 55 with
	 * the overall result.
	 */
	protected int updateDYNProfile() {
		DebugLog.log(3, false, TAG, "indyUpdateDYNProfile");

		if(!isAvailable()) return -1;

		Thread t = new Thread() {
			@Override
			public void run() {
				DynProfileUpdater dynUpdater = new DynProfileUpdater(SerProtocol.this);

				boolean isDYNUpdateBegin = dynUpdater.beginUpdate();
				boolean isDYNUpdated = false;
				boolean isDYNUpdateEnd = false;

				setReady(true);

				if(isDYNUpdateBegin) {
					postMessage(0, 53, 0, null);

					isDYNUpdated = dynUpdater.writeProfile();
				}
				else
					postMessage(0, 53, -1, null);

				// The end step always runs, whatever begin and write returned.
				isDYNUpdateEnd = dynUpdater.endUpdate();
				setReady(false);

				if(isDYNUpdateBegin && isDYNUpdated && isDYNUpdateEnd)
					sendMessageToHandler(0, 55, 0, null, 1 * 1000);
				else
					sendMessageToHandler(0, 55, -1, null, 1 * 1000);
			}
		};

		t.setName("indyUpdateDYNProfile");
		t.start();

		return 0;
	}

	/**
	 * Firmware update from a file path that also refreshes the DYN profile first. The message
	 * codes are 66 and 68 when isMCUUpdate is set, otherwise 48 and 50.
	 */
	protected int updateFWWithDYN(final String filePath, final boolean isDynUpdate, final boolean isMCUUpdate) {
		DebugLog.log(3, false, TAG, "sledUpdateFWWithDYN 1");

		if(!isAvailable()) return -1;

		final File f = new File(filePath);
		if(!f.exists())
			return -13;

		String tmp_appfw = null;

		// The current firmware version is read on the calling thread, before the worker starts, so
		// the worker can capture it as a final value. For a protocol version other than 1 or 2 it
		// stays null.
		switch (getProtocolVersion()) {
			case 1:
				tmp_appfw = processSdCommandString((byte) 0); //read FW version
				break;
			case 2:
				tmp_appfw = processStringCmd((byte) 0); //read FW version
				break;
		}

		final String version = tmp_appfw;

		Thread t = new Thread() {
			@Override
			public void run() {
				FirmwareUpdater updater = new FirmwareUpdater(SerProtocol.this, version, isDynUpdate, isMCUUpdate);
				// Ready is set before the DYN refresh, so the refresh and the whole firmware
				// sequence run in the ready state.
				setReady(true);

				updateDynProfileInternal();

				boolean isFwUpdateBegin = updater.beginUpdate(filePath);
				boolean isFwUpdated = false;
				boolean isFwUpdateEnd = false;

				if(isFwUpdateBegin) {
					if(isMCUUpdate)
						postMessage(1, 66, 0, null);
					else
						postMessage(1, 48, 0, null);

					isFwUpdated = updater.writeFirmware(filePath);
				} else {
					if(isMCUUpdate)
						postMessage(1, 66, -1, null);
					else
						postMessage(1, 48, -1, null);
				}

				isFwUpdateEnd = updater.endUpdate();

				setReady(false);

				// Success goes through sendMessageToHandler with a 2 * 1000 value. Failure is
				// posted straight away with -1.
				if(isFwUpdateBegin && isFwUpdated && isFwUpdateEnd) {
					if(isMCUUpdate)
						sendMessageToHandler(1, 68, 0, null, 2 * 1000);
					else
						sendMessageToHandler(1, 50, 0, null, 2 * 1000);
				} else {
					if(isMCUUpdate)
						postMessage(1, 68, -1, null);
					else
						postMessage(1, 50, -1, null);
				}
			}
		};

		t.setName("sledUpdateFWWithDYN 1");
		t.start();

		return 0;
	}

	/**
	 * Same as updateFWWithDYN, but the image is read from a content Uri through the context.
	 */
	protected int updateFWWithDYNFromUri(final Uri uri, final boolean isDynUpdate, final boolean isMCUUpdate) {
		DebugLog.log(3, false, TAG, "sledUpdateFWWithDYN 2");

		if(!isAvailable()) return -1;

		InputStream is = null;

		// The stream is opened only to check that the Uri resolves. A failure to open it is logged
		// and reported as -13.
		try {
			is = context.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if(is == null)
			return -13;

		String tmp_appfw = null;

		switch (getProtocolVersion()) {
			case 1:
				tmp_appfw = processSdCommandString((byte) 0); //read FW version
				break;
			case 2:
				tmp_appfw = processStringCmd((byte) 0);//read FW version
				break;
		}

		final String version = tmp_appfw;

		Thread t = new Thread() {
			@Override
			public void run() {
				FirmwareUpdater updater = new FirmwareUpdater(SerProtocol.this, version, isDynUpdate, isMCUUpdate);
				setReady(true);

				updateDynProfileInternal();

				boolean isFwUpdateBegin = updater.beginUpdate(context, uri);
				boolean isFwUpdated = false;
				boolean isFwUpdateEnd = false;

				if(isFwUpdateBegin) {
					if(isMCUUpdate)
						postMessage(1, 66, 0, null);
					else
						postMessage(1, 48, 0, null);

					isFwUpdated = updater.writeFirmware(context, uri);
				}
				else {
					if(isMCUUpdate)
						postMessage(1, 66, -1, null);
					else
						postMessage(1, 48, -1, null);
				}

				isFwUpdateEnd = updater.endUpdate();

				setReady(false);

				if(isFwUpdateBegin && isFwUpdated && isFwUpdateEnd) {
					if(isMCUUpdate)
						sendMessageToHandler(1, 68, 0, null, 2 * 1000);
					else
						sendMessageToHandler(1, 50, 0, null, 2 * 1000);
				}
				else {
					if(isMCUUpdate)
						postMessage(1, 68, -1, null);
					else
						postMessage(1, 50, -1, null);
				}
			}
		};

		t.setName("sledUpdateFWWithDYN 2");
		t.start();

		return 0;
	}

	/**
	 * Firmware update from a file path without the DYN refresh.
	 */
	protected int updateFW(final String filePath, final boolean isDynUpdate, final boolean isMCUUpdate) {
		DebugLog.log(3, false, TAG, "sledUpdateFW 1");

		if(!isAvailable()) return -1;

		final File f = new File(filePath);
		if(!f.exists())
			return -13;

		String tmp_appfw = null;

		switch (getProtocolVersion()) {
			case 1:
				tmp_appfw = processSdCommandString((byte) 0);//read FW version
				break;
			case 2:
				tmp_appfw = processStringCmd((byte) 0);//read FW version
				break;
		}

		final String version = tmp_appfw;

		Thread t = new Thread() {
			@Override
			public void run() {
				// The worker pauses 900 ms before starting the update.
				ByteUtils2.sleep(900L);

				FirmwareUpdater updater = new FirmwareUpdater(SerProtocol.this, version, isDynUpdate, isMCUUpdate);
				boolean isFwUpdateBegin = updater.beginUpdate(filePath);
				boolean isFwUpdated = false;
				boolean isFwUpdateEnd = false;
				// Here ready is set after beginUpdate, unlike the DYN variant, where it is set
				// before.
				setReady(true);

				if(isFwUpdateBegin) {
					if(isMCUUpdate)
						postMessage(1, 66, 0, null);
					else
						postMessage(1, 48, 0, null);

					isFwUpdated = updater.writeFirmware(filePath);
				}
				else {
					if(isMCUUpdate)
						postMessage(1, 66, -1, null);
					else
						postMessage(1, 48, -1, null);
				}

				isFwUpdateEnd = updater.endUpdate();

				setReady(false);

				if(isFwUpdateBegin && isFwUpdated && isFwUpdateEnd) {
					if(isMCUUpdate)
						sendMessageToHandler(1, 68, 0, null, 2 * 1000);
					else
						sendMessageToHandler(1, 50, 0, null, 2 * 1000);
				}
				else {
					if(isMCUUpdate)
						postMessage(1, 68, -1, null);
					else
						postMessage(1, 50, -1, null);
				}
			}
		};

		t.setName("sledUpdateFW 1");
		t.start();

		return 0;
	}

	/**
	 * Updates firmware from the MCU entry of a package file and reports the result to callback.
	 * That callback runs on the worker thread, and only when an MCU entry exists.
	 */
	protected int updatePackageMCUFW(final String packagePath, List<PkgEntryInfo> pkgList, final boolean isDynUpdate, final boolean isMCUUpdate,
									 final UpdateCallbackOld callback) {
		DebugLog.log(3, false, TAG, "UpdatePackageMCUFW");

		if(!isAvailable())
			return -1;

		try {
			File f = new File(packagePath);
			if(!f.exists()) {
				return -13;
			}

			// Opening the stream confirms that the existing file is readable. A
			// FileNotFoundException maps to -13.
			FileInputStream fis = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();

			return -13;
		}

		final PkgEntryInfo entry = findPkgEntryByType(pkgList, "MCU");
		// A package with no MCU entry is not an error. onComplete is called at once on the calling
		// thread and 0 is returned without starting a worker.
		if(entry == null) {
			DebugLog.log(3, true, TAG, "@UpdatePackageMCUFW::MCU Pkg is null");
			callback.onComplete(packagePath, pkgList);

			return 0;
		}

		DebugLog.log(3, true, TAG, "@UpdatePackageMCUFW::pkg = " + entry.toString());

		String tmp_appfw = null;

		switch(getProtocolVersion()) {
			case 1 :
				tmp_appfw = processSdCommandString((byte) 0);//read FW version
				break;
			case 2 :
				tmp_appfw = processStringCmd((byte) 0);//read FW version
				break;
		}

		DebugLog.log(3, true, TAG, "@@UpdatePackageMCUFW::finalFirmwareVersion = " + tmp_appfw);

		final String version = tmp_appfw;

		Thread t = new Thread() {
			@Override
			public void run() {
				ByteUtils2.sleep(900L);

				boolean isFwUpdateBegin = false;
				boolean isFwUpdated = false;
				boolean isFwUpdateEnd = false;

				FirmwareUpdater updater = new FirmwareUpdater(SerProtocol.this, version, isDynUpdate, isMCUUpdate);

				// Begin and write both take the entry's start offset and size, so only that slice
				// of the package is used.
				isFwUpdateBegin = updater.beginPackageUpdate(context, packagePath, entry.getFWStratOffset(), entry.getFWSize());
				setReady(true);

				if(isFwUpdateBegin) {
					if(isMCUUpdate)
						postMessage(1, 66, 0, null);
					else
						postMessage(1, 48, 0, null);

					isFwUpdated = updater.writePackageFirmware(context, packagePath, entry.getFWStratOffset(), entry.getFWSize());
				}
				else {
					if(isMCUUpdate)
						postMessage(1, 66, -1, null);
					else
						postMessage(1, 48, -1, null);
				}

				isFwUpdateEnd = updater.endPackageUpdate();
				setReady(false);

				DebugLog.log(3, true, TAG, "@UpdatePackageMCUFW::FW result::start = " + isFwUpdateBegin + " ,result = " + isFwUpdated + " ,endResult = " + isFwUpdateEnd);

				// The success message uses 10 * 1000 rather than the 2 * 1000 of the plain
				// updates. It is sent before onComplete.
				if(isFwUpdateBegin && isFwUpdated && isFwUpdateEnd) {
					if(isMCUUpdate)
						sendMessageToHandler(1, 68, 0, null, 10 * 1000);
					else
						sendMessageToHandler(1, 50, 0, null, 10 * 1000);

					callback.onComplete(packagePath, pkgList);
				}
				else {
					if(isMCUUpdate)
						postMessage(1, 68, -1, null);
					else
						postMessage(1, 50, -1, null);

					// On any failed step, the failure message is posted before onError is called.
					callback.onError("MCU update fail!");
				}
			}
		};

		t.setName("UpdatePackageMCUFW");
		t.start();

		return 0;
	}

	/**
	 * Uri form of updatePackageMCUFW. Its callback receives the Uri instead of the path.
	 */
	protected int updatePackageMCUFWFromUri(final Uri uri, List<PkgEntryInfo> pkgList, final boolean isDynUpdate, final boolean isMCUUpdate,
											final UpdateCallback callback) {
		DebugLog.log(3, false, TAG, "UpdatePackageMCUFW");

		if(!isAvailable()) return -1;

		InputStream is = null;

		try {
			is = context.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if(is == null)
			return -13;

		final PkgEntryInfo entry = findPkgEntryByType(pkgList, "MCU");
		if(entry == null) {
			DebugLog.log(3, true, TAG, "@UpdatePackageMCUFW::MCU Pkg is null");
			callback.onComplete(uri, pkgList);

			return 0;
		}

		DebugLog.log(3, true, TAG, "@UpdatePackageMCUFW::pkg = " + entry.toString());

		String tmp_appfw = null;

		switch(getProtocolVersion()) {
			case 1:
				tmp_appfw = processSdCommandString((byte) 0); //read FW version
				break;

			case 2:
				tmp_appfw = processStringCmd((byte) 0); //read FW version
				break;
		}

		DebugLog.log(3, true, TAG, "@@UpdatePackageMCUFW::finalFirmwareVersion = " + tmp_appfw);

		final String version = tmp_appfw;

		Thread t = new Thread() {
			@Override
			public void run() {
				ByteUtils2.sleep(900L);

				boolean isFwUpdateBegin = false;
				boolean isFwUpdated = false;
				boolean isFwUpdateEnd = false;

				FirmwareUpdater updater = new FirmwareUpdater(SerProtocol.this, version, isDynUpdate, isMCUUpdate);
				isFwUpdateBegin = updater.beginPackageUpdate(context, uri, entry.getFWStratOffset(), entry.getFWSize());
				setReady(true);

				if(isFwUpdateBegin) {
					if(isMCUUpdate)
						postMessage(1, 66, 0, null);
					else
						postMessage(1, 48, 0, null);

					isFwUpdated = updater.writePackageFirmware(context, uri, entry.getFWStratOffset(), entry.getFWSize());
				}
				else {
					if(isMCUUpdate)
						postMessage(1, 66, -1, null);
					else
						postMessage(1, 48, -1, null);
				}

				isFwUpdateEnd = updater.endPackageUpdate();
				setReady(false);

				DebugLog.log(3, true, TAG, "@UpdatePackageMCUFW::startResult = " + isFwUpdateBegin + " ,result = " + isFwUpdated + " ,endResult = " + isFwUpdateEnd);

				if(isFwUpdateBegin && isFwUpdated && isFwUpdateEnd) {
					if(isMCUUpdate)
						sendMessageToHandler(1, 68, 0, null, 10 * 1000);
					else
						sendMessageToHandler(1, 50, 0, null, 10 * 1000);

					callback.onComplete(uri, pkgList);
				}
				else {
					if(isMCUUpdate)
						postMessage(1, 68, -1, null);
					else
						postMessage(1, 50, -1, null);

					callback.onError("MCU update fail!");
				}
			}
		};

		t.setName("UpdatePackageMCUFW");
		t.start();

		return 0;
	}

	/**
	 * Uri form of updateFW, with the same 900 ms pause and the same message codes.
	 */
	protected int updateFWFromUri(final Uri uri, final boolean isDynUpdate, final boolean isMCUUpdate) {
		DebugLog.log(3, false, TAG, "sledUpdateFW 2");

		if(!isAvailable()) return -1;

		InputStream is = null;

		try {
			is = context.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if(is == null)
			return -13;

		String tmp_appfw = null;

		switch (getProtocolVersion()) {
			case 1:
				tmp_appfw = processSdCommandString((byte) 0); //read FW version
				break;

			case 2:
				tmp_appfw = processStringCmd((byte) 0); //read FW version
				break;
		}

		final String version = tmp_appfw;

		Thread t = new Thread() {
			@Override
			public void run() {
				ByteUtils2.sleep(900L);

				FirmwareUpdater updater = new FirmwareUpdater(SerProtocol.this, version, isDynUpdate, isMCUUpdate);
				boolean isFwUpdateBegin = updater.beginUpdate(context, uri);
				boolean isFwUpdated = false;
				boolean isFwUpdateEnd = false;
				setReady(true);

				if(isFwUpdateBegin) {
					if(isMCUUpdate)
						postMessage(1, 66, 0, null);
					else
						postMessage(1, 48, 0, null);

					isFwUpdated = updater.writeFirmware(context, uri);
				}
				else {
					if(isMCUUpdate)
						postMessage(1, 66, -1, null);
					else
						postMessage(1, 48, -1, null);
				}

				isFwUpdateEnd = updater.endUpdate();
				setReady(false);

				if(isFwUpdateBegin && isFwUpdated && isFwUpdateEnd) {
					if(isMCUUpdate)
						sendMessageToHandler(1, 68, 0, null, 2 * 1000);
					else
						sendMessageToHandler(1, 50, 0, null, 2 * 1000);
				}
				else {
					if(isMCUUpdate)
						postMessage(1, 68, -1, null);
					else
						postMessage(1, 50, -1, null);
				}
			}
		};

		t.setName("sledUpdateFW 2");
		t.start();

		return 0;
	}

	/**
	 * Firmware upgrade from a file path. It posts 23 for the begin step and sends 25 with the
	 * overall result. Both outcomes use 4 * 1000.
	 */
	protected int upgradeFW(final String filePath) {
		DebugLog.log(3, false, TAG, "indyUpgradeFW 1");

		if(!isAvailable()) return -1;

		final File f = new File(filePath);
		if(!f.exists())
			return -13;// success = 0 // cannot find file = -13

		Thread t = new Thread() {
			@Override
			public void run() {
				ByteUtils2.sleep(900L);

				FirmwareUpgradeUtils upgradeUtil = new FirmwareUpgradeUtils(SerProtocol.this);
				boolean isUpgradeBegin = upgradeUtil.beginUpgrade();
				boolean isUpgraded = false;
				boolean isUpgradeEnd = false;

				setReady(true);

				if(isUpgradeBegin) {
					postMessage(0, 23, 0, null);

					isUpgraded = upgradeUtil.upgradeFromFile(filePath);
				}
				else
					postMessage(0, 23, -1, null);

				// The end step always runs, followed by the register read, before ready is
				// cleared.
				isUpgradeEnd = upgradeUtil.endUpgrade();
				getRegSetting2(0x24);
				setReady(false);

				if(isUpgradeBegin && isUpgraded && isUpgradeEnd)
					sendMessageToHandler(0, 25, 0, null, 4 * 1000);
				else
					sendMessageToHandler(0, 25, -1, null, 4 * 1000);
			}
		};

		t.setName("indyUpdateFW 1");
		t.start();

		return 0;
	}

	/**
	 * Uri form of upgradeFW. The Uri is opened once up front only to check that it resolves.
	 */
	protected int upgradeFWFromUri(final Uri uri) {
		DebugLog.log(3, false, TAG, "indyUpgradeFW 2");

		if(!isAvailable()) return -1;

		InputStream is = null;

		try {
			is = context.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if(is == null)
			return -13;

		Thread t = new Thread() {
			@Override
			public void run() {
				ByteUtils2.sleep(900L);

				FirmwareUpgradeUtils upgradeUtil = new FirmwareUpgradeUtils(SerProtocol.this);
				boolean isUpgradeBegin = upgradeUtil.beginUpgrade();
				boolean isUpgraded = false;
				boolean isUpgradeEnd = false;

				setReady(true);

				if(isUpgradeBegin) {
					postMessage(0, 23, 0, null);

					isUpgraded = upgradeUtil.upgradeFromUri(context, uri);
				}
				else
					postMessage(0, 23, -1, null);

				isUpgradeEnd = upgradeUtil.endUpgrade();
				getRegSetting2(0x24);
				setReady(false);

				if(isUpgradeBegin && isUpgraded && isUpgradeEnd)
					sendMessageToHandler(0, 25, 0, null, 4 * 1000);
				else
					sendMessageToHandler(0, 25, -1, null, 4 * 1000);
			}
		};

		t.setName("indyUpdateFW 2");
		t.start();

		return 0;
	}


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
                    ByteUtils2.sleep(900L);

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
                    ByteUtils2.sleep(900L);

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
                    ByteUtils2.sleep(900L);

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
                    ByteUtils2.sleep(900L);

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
                    sKey = ByteUtils2.bytesToString(keybytes);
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
        setState(0, getState2());
        setState(2048, 0);

        int func = -1;

        accessState.reset();
        accessState.setCommand(setting);

        switch (setting) {
            case 11:
                func = readOemData((short) 172);
                break;

            case 24:
                func = readOemData((short) 140);
                break;

            case 35:
                func = readOemData((short) 164);
                break;

            case 44:
                func = readOemData((short) 166);
                break;

            case 68:
                func = readOemData((short) 963);
                break;

            case 77:
                func = readOemData((short) 55);
                break;

            case 78:
                func = readOemData((short) 348);
                break;

            case 79:
                func = readOemData((short) 1536);
                break;

            case 84:
                func = readOemData((short) 182);
                break;

            case 85:
                func = readOemData((short) 382);
                break;

            case 86:
                func = readOemData((short) 425);
                break;

            case 87:
                func = readOemData((short) 470);
                break;
        }


        // No read was issued, so the idle state is restored and the method does not wait for a
        // response.
        if (func <= 0) {
            setState(0, getState2());
            func = -1;
            return func;
        }
        startIndySettingResponseThread(0L);

        DebugLog.log(3, false, TAG, "end indyGetOemSetting");
        if (getStoredText() == null)
            return -1;
        else
            return ByteUtils2.toInt(getStoredText());
    }

    /**
     * Only setting 30 reads anything; every other id returns null.
     */
    protected SelectionCriterias getRegSelSetting2(int setting) {
        DebugLog.log(3, false, TAG, "indyGetRegSelSetting");

        if (!isAvailable())
            return null;

        SelectionCriterias selectionCriterias = null;
        accessState.reset();
        accessState.setCommand(setting);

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
            int idx = (int) uniform((double) radioSettings.getChannelCount());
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
        setState(0, getState2());
        accessState.reset();
        accessState.setCommand(setting);

        String[] strChannelArray = getEnabledChannelNames();
        DebugLog.log(3, false, TAG, "end indyGetRegEnableChannelSetting");
        return strChannelArray;
    }

    protected int[] getRegIsOnChannelSettings(int setting) {
        DebugLog.log(3, false, TAG, "indyGetRegIsONChannel");

        if (!isAvailable())
            return null;
        setState(0, getState2());
        accessState.reset();
        accessState.setCommand(setting);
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

        setState(512, 0);
        switch (setting) {
            case 66:
                // The channel index is written before the read is issued, and this order must be
                // kept.
                writeRegister(3073, channel);
                ret = readRegister(3075);
                break;
        }

        if (ret <= 0) {
            setState(0, getState2());
            return null;
        }
        startIndySettingResponseThread(0L);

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
        setState(512, 0);
        switch (setting) {
            case 67:
                writeRegister(3073, channel);
                ret = readRegister(3074);
                break;
        }

        // No read was issued, so the idle state is restored instead of waiting.
        if (ret <= 0) {
            setState(0, getState2());
            return null;
        }
        startIndySettingResponseThread(0L);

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


	int NORMAL = 0;
	private boolean stateFlag = false;
	private String strParse;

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
		int nDiv = toRegionIndex(nVer);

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
		if (toRegionCode(radioSettings.getRegion()) == 1) {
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
				setReady(true);

				postMessage(0, 21, 0, null);
				int nResult = setupChannels(2, true);
				if (nResult != 0) {
					Logger.log(0, true, TAG, "Region setting error nResult = "
							+ nResult);
					setReady(false);

					postMessage(0, 22, -1, null);
					return;
				}

				int RegionCode = radioSettings.getRegion();
				int PLL_CHANNEL_TABLE_REG = 336003328;
				if (toRegionCode(RegionCode) == 1) {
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
				getOemSetting2(0x0B);
				setReady(false);
				postMessage(0, 22, 0, null);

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
		setState(0, getState2());

		accessState.reset();
		accessState.setCommand(nNum);
		setState(0x200, 0);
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
			nResult = radioReboot();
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
			setState(0, getState2());
			return -1;
		}

		startIndySettingResponseThread(0L);
		Logger.log(3, false, TAG, "end indyGetRegSetting");

		if (getStoredText() == null) {
			return -1;
		}

		int nTest = ByteUtils2.toInt(getStoredText());
		// A zero result from the 0x24 read is followed by a 700 pause and a reload of the cached
		// settings.
		if (nNum == 0x0024 && nTest == 0) {
			ByteUtils2.sleep(700L);
			loadSettings();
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

		int nValue = ByteUtils2.toIntOrDefault(value, 0);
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
			setSimpleInventory(nValue);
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

		setState(0x200, 0);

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
			setState(0, getState2());
			return null;
		}
		startIndySettingResponseThread(0L);
		Logger.log(3, false, TAG, "end indyGetRegSettingE710");
		if (getStoredText() == null) {
			return null;
		}
		return getStoredText();
	}

	/**
	 * The four send methods differ only in the flag raised and the wait passed to waitResponse.
	 * Short uses 0x2000 with 2500, medium uses 0x4000 with 2500 after a 3 pause, long uses 0x8000
	 * with 20000, and extended uses 0x8000 with 4500.
	 */
	@Override
	protected int sendShortCommand(final byte[] command) {
		// Pending flags are cleared before this command's own flag is raised.
		setState(0, getState2());
		int nResult = 0;
		setState(0x2000, 0);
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
			setState(0, getState2());
			return -1;
		}

		startIndySettingResponseThread(2500L);
		if (getStoredText() == null) {
			return -1;
		}
		return ByteUtils2.toInt(getStoredText());
	}

	@Override
	protected int sendMediumCommand(final byte[] command) {
		ByteUtils2.sleep(3L);

		setState(0, getState2());
		int nResult = 0;
		setState(0x4000, 0);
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
			setState(0, getState2());
			return -1;
		}

		startIndySettingResponseThread(2500L);
		if (getStoredText() == null) {
			return -1;
		}
		return ByteUtils2.toInt(getStoredText());
	}

	@Override
	protected int sendLongCommand(final byte[] command) {
		setState(0, getState2());

		int nResult = 0;
		setState(0x8000, 0);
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
			setState(0, getState2());
			return -1;
		}

		startIndySettingResponseThread(20000L);
		if (getStoredText() == null) {
			return -1;
		}
		return ByteUtils2.toInt(getStoredText());
	}

	@Override
	protected int sendExtendedCommand(final byte[] command) {
		setState(0, getState2());

		int nResult = 0;
		setState(0x8000, 0);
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
			setState(0, getState2());
			return -1;
		}

		startIndySettingResponseThread(4500L);
		if (getStoredText() == null) {
			return -1;
		}
		return ByteUtils2.toInt(getStoredText());
	}

	private int writeRegisterLong(final short nNumber, final long nValue) {
		setState(0, getState2());
		setState(0x1000, 0);
		int nResult = 0;
		nResult = writeOemDataLong(nNumber, nValue);
		if (nResult <= 0) {
			setState(0, getState2());
			return -1;
		}

		startIndySettingResponseThread(0L);
		if (getStoredText() == null) {
			return -1;
		}
		return ByteUtils2.toInt(getStoredText());
	}

	/**
	 * Writes an int value to a register and waits for the response.
	 * 
	 * @return int
	 */
	private int writeRegisterInt(final short nNumber, final int nValue) {
		setState(0, getState2());
		setState(0x1000, 0);
		int nResult = 0;
		nResult = writeRegister(nNumber, nValue);
		if (nResult <= 0) {
			setState(0, getState2());
			return -1;
		}

		startIndySettingResponseThread(0L);
		if (getStoredText() == null) {
			return -1;
		}
		return ByteUtils2.toInt(getStoredText());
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

		int nValue = ByteUtils2.toIntOrDefault(value, 0);
		int nResult = 0;
		switch (rConfig) {
		case 0x000B:
			radioSettings.setGlobalBand(nValue);
			Logger.log(3, false, TAG, "mSettings.nGlobalBand = " + nValue);
			nResult = applyRegion(nValue);
			break;
		case 0x0018:
			radioSettings.setLinkProfile(nValue);
			Logger.log(3, false, TAG, "mSettings.setLinkProfile = " + nValue);
			nResult = setLinkProfile();
			break;
		case 0x0023:
			radioSettings.setBaudRate(nValue);
			Logger.log(3, false, TAG, "mSettings.setBaudRate = " + nValue);
			nResult = setBaudRate();
			break;
		case 0x002B:
			radioSettings.setPowerLimitation(nValue);
			Logger.log(3, false, TAG, "mSettings.setPowerLimitation = " + nValue);
			nResult = setPowerLimitation();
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

		setState(0, getState2());

		int nResult = 0;
		accessState.reset();
		accessState.setCommand(value);
		setState(0x0400, 0);

		switch (value) {
		case 0x0025:
			copySelection(criteria);
			nResult = setSelection();
			break;
		}
		setState(0, 0x0400);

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

		setState(0, getState2());
		int nResult = 0;
		accessState.reset();
		accessState.setCommand(nSetting);

		setState(0x0400, 0);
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
		setState(0, 0x0400);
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

		setState(0, getState2());
		accessState.reset();
		accessState.setCommand(nSetting);

		int nResult = 0;
		int nValue1 = ByteUtils2.toIntOrDefault(sValue1, 0);
		int nValue = 0;
		setState(0x0400, 0);
		switch (nSetting) {
		case 0x0013:
			radioSettings.setConfig19(nValue1);
			nResult = writeBlfConfig();
			break;
		case 0x001B:
			makeSelectCondition(nValue1, lValue1, ByteUtils2.toInt(flagsValue),
					ByteUtils2.toInt(fValue1));
			nResult = removeSelection();
			break;
		case 0x001F:
			radioSettings.setConfig31(nValue1);
			nResult = writeRegister(0x0706, nValue1);
			break;
		case 0x0021:
			radioSettings.setConfig33(nValue1);
			radioSettings.setConfig33Second(ByteUtils2.toIntOrDefault(lValue1, 0));
			radioSettings.setConfig33Third(ByteUtils2.toIntOrDefault(flagsValue, 0));
			nResult = setQvalue(sValue1, lValue1, flagsValue);
			break;
		case 0x0028:
			radioSettings.setConfig40(nValue1);
			nResult = configureFilterEnable();
			break;
		case 0x003D:
			// Values other than "1" and "0" leave nResult at 0, which the bump below turns into
			// success without any write.
			if (sValue1.equals("1")) {
				radioSettings.setChannelFlag(true);
				nResult = configureFrequencyTable(2, true);
			} else if (sValue1.equals("0")) {
				radioSettings.setChannelFlag(false);
				nResult = configureFrequencyTable(2, false);
			}

			// configureChannels signals success with 0, so it is raised to 1 for the positive
			// check at the end.
			if (nResult == 0) {
				nResult++;
			}
			break;
		case 0x003E:
			radioSettings.setChannelSelection(nValue1);
			nResult = configureFrequencyTable(2, true);

			if (nResult == 0) {
				nResult++;
			}
			break;
		case 0x0040:
			radioSettings.setConfig64(nValue1);
			nResult = regValueFor(nValue1);
			break;
		case 0x0045:
			radioSettings.setDynRfMode(nValue1);
			// The cached value is parsed as decimal, but the register gets a hex parse: "10" is
			// cached as 10 and written as 16.
			nValue = ByteUtils2.parseInt(sValue1, 16);
			Logger.log(3, false, TAG, "DYNRFMODE = " + nValue);
			nResult = writeRegister(0xC19, nValue);
			break;
		case 0x0046:
			radioSettings.setDynStartQ(nValue1);
			nValue = ByteUtils2.parseInt(sValue1, 16);
			Logger.log(3, false, TAG, "DYN_START_Q val = " + nValue);
			nResult = writeRegister(0xC1A, nValue);
			break;
		case 0x0047:
			radioSettings.setDynModeSequence(nValue1);
			nValue = ByteUtils2.parseInt(sValue1, 16);
			Logger.log(3, false, TAG, "DYN_MODE_SEQUENCE val = "
					+ nValue);
			nResult = writeRegister(0xC1B, nValue);
			break;
		case 0x0048:
			radioSettings.setDynModeMinMaxQ(nValue1);
			nValue = ByteUtils2.parseInt(sValue1, 16);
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
			nResult = writeRegisterLong(mac, write);
			break;
		case 0x004C:
			// The entered value is scaled by 10 and negated in two's complement, so "45" becomes
			// -450.
			int rssi = Integer.parseInt(sValue1);

			rssi *= 10;
			rssi = ~rssi; // Flip bits
			rssi += 1; // Add 1 to flipped
			Logger.log(3, true, TAG, "rssi = " + rssi);
			int threshold = ByteUtils2.parseInt(
					ByteUtils2.toHexString(ByteUtils2.intToBytes(rssi)), 16);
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
		setState(0, 0x0400);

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
				writeRegister(0x010D, 9180 | (radioSettings.getPllDivider() << 16));
			} else if (channel == 2) {
				writeRegister(0x010D, 9192 | (radioSettings.getPllDivider() << 16));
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
		setState(0x200000, 0);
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

		setState(0, 0x200000);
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

    private SdResponseThread sdResponseThread;
    int commandArg1;
    int commandArg2;
    int commandArg3;
    String commandText;
    private boolean active = false;
    private ArrayList<String> entries;

    /**
     * Returns -1 only when the reader is unavailable. Otherwise it returns 0 whatever the
     * individual settings calls returned. The parameter hides the field of the same name, and the
     * field is not read here.
     */
    protected int setSimpleInventory(final int mode) {
        Logger.log(3, false, TAG, "indySetSimpleInventory");

        if(!isAvailable()) {
            return -1;
        }
        // Every settings call in both branches sits inside the same status sequence: setState(0,
        // getState2()), then setState(1024, 0) before the call, and setState(0, 1024) after
        // it. Keep that wrapping when adding a step.
        if (mode == 1) {
            setState(0, getState2());
            setState(1024, 0);
            setQvalue("0","0","0");
            setState(0, 1024);

            setRegSetting(0x28, Integer.toString(1), null, null, "0");
            setState(0, getState2());
            setState(1024, 0);

            this.configureFilterDefault();
            setState(0, 1024);
        } else {
            setState(0, getState2());
            setState(1024, 0);
            setQvalue(Integer.toString(radioSettings.getRegionCode()),Integer.toString(radioSettings.getChannelCode()),
                    Integer.toString(radioSettings.getPowerLevel()));

            setState(0, 1024);

            setState(0, getState2());
            setState(1024, 0);
            this.configureFilterEnable();
            setState(0, 1024);

        }
        return 0;
    }

    @Override
    protected int transceiveCmd1(byte cmd[]) {
        int result;
        setState(0, getState2());
        setState(66112, 0);

        // Protocol version 1 writes the raw frame and version 2 goes through sendSdCommand. Any
        // other version leaves result at 0, which the check below treats as a failed send.
        switch (this.getProtocolVersion()) {
            case 1:
                result = this.writeCommand(cmd);
                break;
            case 2:
                result = this.sendSdCommand(cmd);
                break;
            default:
                result = 0;
                break;
        }

        if(result<=0){
            setState(0, getState2());
            return  -1;
        }
        // This call blocks for up to the thread's timeout plus 100 ms, so the stored text is read
        // only after the wait. If getState2() is 0, no thread runs and the stored text is read
        // at once.
        this.startSdResponseThread(2500L);

        if (this.getStoredText() != null) {
            // The reply text is parsed as an int and becomes the return value. A missing reply
            // gives -1, the same as a failed send.
            int sbrc = ByteUtils2.toInt(this.getStoredText());
            result = sbrc;
        } else {
            result = -1;
        }

        return result;
    }

    /**
     * Same flow as transceiveCmd1, except for a 10 ms pause before sending and a different status
     * value.
     */
    @Override
    protected int transceiveCmd2(byte cmd[]) {
        int result;
        ByteUtils2.sleep(10L);
        setState(0, getState2());
        setState(66128, 0);

        switch (this.getProtocolVersion()) {
            case 1:
                result = writeCommand(cmd);
                break;
            case 2:
                result = sendSdCommand(cmd);
                break;
            default:
                result = 0;
                break;
        }

        if(result<=0){
            setState(0, getState2());
            return  -1;
        }

        startSdResponseThread(2500L);

        if (this.getStoredText() != null) {
            int sbrc = ByteUtils2.toInt(this.getStoredText());
            result = sbrc;
        } else {
            result = -1;
        }


        return result;
    }

    /**
     * Same flow as transceiveCmd3, including its status value, but it waits up to 20 s instead of
     * 2.5 s.
     */
    @Override
    protected int transceiveLongCmd(byte cmd[]) {
        int result;
        setState(0, getState2());
        setState(66144, 0);

        switch (this.getProtocolVersion()) {
            case 1:
                result = this.writeCommand(cmd);
                break;
            case 2:
                result = sendSdCommand(cmd);
                break;
            default:
                result = 0;
                break;
        }

        if(result<=0){
            setState(0, getState2());
            return  -1;
        }

        startSdResponseThread(20000L);
        if (this.getStoredText() != null) {
            int sbrc = ByteUtils2.toInt(this.getStoredText());
            result = sbrc;
        } else {
            result = -1;
        }
        return result;
    }

    @Override
    protected int transceiveCmd3(byte cmd[]) {
        int result;
        setState(0, getState2());
        setState(66144, 0);

        switch (this.getProtocolVersion()) {
            case 1:
                result = this.writeCommand(cmd);
                break;
            case 2:
                result = this.sendSdCommand(cmd);
                break;
            default:
                result = 0;
                break;
        }

        if(result<=0){
            setState(0, getState2());
            return  -1;
        }

        startSdResponseThread(2500L);

        if (this.getStoredText() != null) {
            int sbrc = ByteUtils2.toInt(this.getStoredText());
            result = sbrc;
        } else {
            result = -1;
        }

        return result;
    }

    // Maps an ISO country code to the reader's region index
    protected int getCountryRegion(String region) {
        // 0x10 is what "MY" returns, because its case only breaks. Codes not listed get 0xFA.
        int value = 0x10;

        // A switch on a String throws NullPointerException when region is null. Matching is
        // case-sensitive, so "us" falls to the default 0xFA.
        switch (region) {
            case "AE":
            case "AM":
            case "AT":
            case "AZ":
            case "BE":
            case "BG":
            case "BA":
            case "BY":
            case "CH":
            case "CY":
            case "CZ":
            case "DE":
            case "DK":
            case "ES":
            case "EE":
            case "FI":
            case "FR":
            case "GB":
            case "GR":
            case "HR":
            case "HU":
            case "IE":
            case "IS":
            case "IT":
            case "LT":
            case "LU":
            case "LV":
            case "MK":
            case "MT":
            case "MD":
            case "NL":
            case "NO":
            case "NG":
            case "OM":
            case "PL":
            case "PT":
            case "RO":
            case "RS":
            case "SA":
            case "SK":
            case "SI":
            case "SE":
            case "TN":
            case "TR":
            case "UA":
            case "AD":
            case "AL":
            case "BH":
            case "GE":
            case "KW":
            case "IQ":
            case "KZ":
            case "LB":
            case "MC":
            case "ME":
            case "QA":
            case "XK" : value = 0x01; break;
            case "PY" : value = 0x27; break;
            case "IN" : value = 0x09; break;
            case "IR" : value = 0x0b; break;
            case "JO" : value = 0x0F; break;
            case "PK" : value = 0x13; break;
            case "RU" : value = 0x1D; break;
            case "KH" : value = 0x24; break;
            case "MM" : value = 0x25; break;
            case "AR" :
            case "CA" :
            case "CO" :
            case "CR" :
            case "DO" :
            case "MX" :
            case "PA" :
            case "US" :
            case "HN" :
            case "SV" : value = 0x02;
                break;
            case "AU" : value = 0x03; break;
            case "BD" : value = 0x04; break;
            case "BR" : value = 0x05; break;
            case "BN" : value = 0x06; break;
            case "ID" : value = 0x0A; break;
            case "HK" : value = 0x08; break;
            case "SG" : value = 0x16; break;
            case "TH" : value = 0x19; break;
            case "VN" : value = 0x1c; break;
            case "IL" : value = 0x0C; break;
            case "KR" : value = 0x00; break;
            case "MY" : break;
            case "NZ" : value = 0x12; break;
            case "PE" : value = 0x14; break;
            case "PH" : value = 0x15; break;
            case "ZA" : value = 0x17; break;
            case "UY" : value = 0x1A; break;
            case "TW" : value = 0x18; break;
            case "VE" : value = 0x1B; break;
            case "CN" : value = 0x07; break;
            case "JP" : value = 0x0D; break;
            case "DZ" : value = 0x1E; break;
            case "MA" : value = 0x11; break;
            case "EG" : value = 0x1F; break;
            case "CL" : value = 0x20; break;
            case "GT" : value = 0x21; break;
            case "MO" : value = 0x22; break;
            case "NI" : value = 0x23; break;
            default : value = 0xFA; break;
        }

        return value;
    }

    /**
     * Folds the values from getCountryRegion into a smaller set. For example, "JP" gives 0x0D,
     * which maps to 0x02, and "IN" gives 0x09, which maps to 0x01. Any value not listed, including
     * 0x00 and 0x02, maps to 0x00.
     */
    @Override
    protected int toRegionCode(int region) {
        int value;

        switch (region) {
            case 0x01 :
            case 0x09 :
            case 0x0b :
            case 0x0f :
            case 0x1d :
            case 0x24 :
            case 0x25 : value = 0x01; break;
            case 0x07 : value = 0x04; break;
            case 0x0c : value = 0x09; break;
            case 0x0d : value = 0x02; break;
            case 0x0e : value = 0x03; break;
            case 0x11 : value = 0x07; break;
            case 0x1e : value = 0x06; break;
            case 0x1f : value = 0x05; break;
            case 0x20 : value = 0x08; break;
            default : value = 0x00; break;
        }

        return value;
    }

    /**
     * Uses the same table as toRegionCode. Change both together or they will disagree.
     */
    protected int toRegionIndex(int region) {
        int value;

        switch (region) {
            case 0x01 :
            case 0x09 :
            case 0x0b :
            case 0x0f :
            case 0x1d :
            case 0x24 :
            case 0x25 : value = 0x01; break;
            case 0x07 : value = 0x04; break;
            case 0x0c : value = 0x09; break;
            case 0x0d : value = 0x02; break;
            case 0x0e : value = 0x03; break;
            case 0x11 : value = 0x07; break;
            case 0x1e : value = 0x06; break;
            case 0x1f : value = 0x05; break;
            case 0x20 : value = 0x08; break;
            default : value = 0x00; break;
        }

        return value;
    }

    /**
     * Only command -93 (0xA3 as an unsigned byte) is handled. Every failure returns the string
     * "-1", so callers must compare strings, not ints.
     */
    protected String processSbCmdString(byte cmd) {
        Logger.log(3, false, TAG, "processSBCmdString");
        if (!isAvailable()) {
            return Integer.toString(-1);
        }
        // The history is cleared before each command, so it only ever holds the latest command
        // byte.
        CommandHistory.clear();
        CommandHistory.add(cmd);
        switch (cmd) {
            case -93:
                setState(66608, 0);
                if (writeEncodedCommand(cmd) <= 0) {
                    setState(0, getState2());
                    return Integer.toString(-1);
                }
                // With 0 passed as the timeout, the wait still lasts up to getTimeout() + 100 ms.
                startSdResponseThread(0L);
                Logger.log(3, false, TAG, "end processSBCmdString");
                if (getStoredText() == null) {
                    return Integer.toString(-1);
                }
                return getStoredText();
            default:
                return Integer.toString(-1);
        }
    }

    protected int processSbCmd(byte cmd) {
        Logger.log(3, false, TAG, "processSBCmd 1");
        if (!isAvailable()) {
            return -1;
        }
        CommandHistory.clear();
        CommandHistory.add(cmd);
        // Command bytes are signed Java bytes, so case -60 matches the wire byte 0xC4. The status
        // code is chosen per command. Unsupported bytes reset the status and return -1 without
        // sending anything.
        switch (cmd) {
            case -60:
            case -59:
            case -56:
            case -48:
            case -47:
            case -46:
            case -40:
            case -28:
            case -27:
            case -23:
            case -22:
            case 16:
            case 17:
                setState(66624, 0);
                break;
            case -45:
            case -43:
                setState(66608, 0);
                break;
            default:
                setState(0, getState2());
                return -1;
        }
        if (writeEncodedCommand(cmd) <= 0) {
            setState(0, getState2());
            return -1;
        }
        startSdResponseThread(0L);
        Logger.log(3, false, TAG, "end processSBCmd");
        if (getStoredText() == null) {
            return -1;
        }
        return ByteUtils2.toInt(getStoredText());
    }

    protected int processSbCmdWithData(byte cmd, byte[] data) {
        Logger.log(3, false, TAG, "processSBCmd b");
        if (!isAvailable()) {
            return -1;
        }
        CommandHistory.clear();
        CommandHistory.add(cmd);
        // Case -128 is the wire byte 0x80. The payload is handed to sendSbCommandWithData
        // unchanged.
        switch (cmd) {
            case -128:
            case -64:
            case -63:
            case -58:
            case -55:
            case -9:
                setState(66624, 0);
                break;
            case -57:
                setState(66608, 0);
                break;
            default:
                setState(0, getState2());
                return -1;
        }
        if (writeEncodedCommandWithData(cmd, data) <= 0) {
            setState(0, getState2());
            return -1;
        }
        startSdResponseThread(0L);
        Logger.log(3, false, TAG, "end processSBCmd b");
        if (getStoredText() == null) {
            return -1;
        }
        return ByteUtils2.toInt(getStoredText());
    }

    /**
     * Unlike the other process methods, a missing reply is returned as null here, not as "-1".
     * Callers must handle null.
     */
    protected String processSdCommandString(byte cmd) {
        Logger.log(3, false, TAG, "processSDCmdString 1");
        if (!isAvailable()) {
            return Integer.toString(-1);
        }
        CommandHistory.clear();
        CommandHistory.add(cmd);
        switch (cmd) {
            case -71:
                setState(66832, 0);
                break;
            case -69:
                setState(66864, 0);
                break;
            case -67:
                setState(66896, 0);
                break;
            case -65:
                setState(66928, 0);
                break;
            case 0:
                setState(65616, 0);
                break;
            case 9:
                setState(66080, 0);
                break;
            case 16:
                setState(65856, 0);
                break;
            case 23:
                setState(66400, 0);
                break;
            case 24:
                setState(66560, 0);
                break;
            default:
                setState(0, getState2());
                return Integer.toString(-1);
        }
        if (writeByteCommand(cmd) <= 0) {
            setState(0, getState2());
            return Integer.toString(-1);
        }
        startSdResponseThread(0L);
        Logger.log(3, false, TAG, "end processSDCmdString 1");
        return getStoredText();
    }

    protected int processSdCommand(byte cmd) {
        Logger.log(3, false, TAG, "processSDCmd 1::cmd = " + (int) cmd);
        if (!isAvailable()) {
            return -1;
        }
        CommandHistory.clear();
        CommandHistory.add(cmd);
        // Commands that do not set their own timeout wait 2500 ms.
        long timeout = 2500L;
        switch (cmd) {
            // This command goes out as five bytes through writeCommand: the command byte followed
            // by the first four suffix bytes. getCurrentTimeBytes() must return at least four bytes,
            // or an ArrayIndexOutOfBoundsException is thrown.
            case -128:
                {
                    setState(65792, 0);
                    byte[] suffix = getCurrentTimeBytes();
                    if (writeCommand(new byte[]{cmd, suffix[0], suffix[1], suffix[2], suffix[3]}) <= 0) {
                        setState(0, getState2());
                        return -1;
                    }
                    startSdResponseThread(0L);
                    if (getStoredText() == null) {
                        return -1;
                    }
                    return ByteUtils2.toInt(getStoredText());
                }
            case -124:
                setState(65808, 0);
                timeout = 10000L;
                break;
            case -111:
                setState(66048, 0);
                timeout = 0L;
                break;
            case -96:
                setState(66448, 0);
                timeout = 1000L;
                break;
            // The message is posted before sending. The method returns 0 even if the send fails,
            // because the send result is ignored.
            case -77:
                {
                    // Sent without waiting for a response
                    postMessage(4, 89, 0, null);
                    setState(66640, 0);
                    writeByteCommand((byte) -77);
                    return 0;
                }
            case -75:
                setState(66672, 0);
                timeout = 0L;
                break;
            case -73:
                setState(66704, 0);
                timeout = 0L;
                break;
            case -31:
                setState(66160, 0);
                break;
            case -30:
                setState(66176, 0);
                break;
            case -29:
                setState(66192, 0);
                break;
            case -28:
                setState(66304, 0);
                break;
            case -27:
                setState(66320, 0);
                break;
            case 1:
                setState(65632, 0);
                timeout = 0L;
                break;
            case 2:
                setState(65648, 0);
                timeout = 0L;
                break;
            case 7:
                setState(65680, 0);
                timeout = 0L;
                break;
            case 8:
                setState(65584, 0);
                timeout = 300L;
                break;
            case 17:
                setState(65920, 0);
                timeout = 0L;
                break;
            case 18:
                setState(65936, 0);
                timeout = 0L;
                break;
            case 19:
                setState(65904, 0);
                timeout = 0L;
                break;
            case 20:
                setState(66064, 0);
                timeout = 0L;
                break;
            case 21:
                setState(66368, 0);
                timeout = 0L;
                break;
            case 22:
                setState(66384, 0);
                timeout = 0L;
                break;
            case 25:
                setState(66944, 0);
                timeout = 0L;
                break;
            case 28:
                setState(66592, 0);
                timeout = 0L;
                break;
            // The status is reset before sending and no reply is waited for. The method returns 0
            // as soon as the send succeeds.
            case 29:
                setState(0, getState2());
                if (writeByteCommand(cmd) <= 0) {
                    return -1;
                }
                return 0;
            case 31:
                setState(67360, 0);
                timeout = 0L;
                break;
            case 112:
                setState(65552, 0);
                timeout = 0L;
                break;
            case 113:
                setState(65568, 0);
                timeout = 0L;
                break;
            default:
                setState(0, getState2());
                return -1;
        }
        if (writeByteCommand(cmd) <= 0) {
            setState(0, getState2());
            return -1;
        }
        startSdResponseThread(timeout);
        Logger.log(3, false, TAG, "end processSDCmd 1");
        if (getStoredText() == null) {
            return -1;
        }
        int result = ByteUtils2.toInt(getStoredText());
        // Only command 112 with a reply of 0 triggers loadSettings(), and only after a
        // 200 ms pause.
        if (cmd == 112 && result == 0) {
            ByteUtils2.sleep(200L);
            loadSettings();
        }
        return result;
    }

    protected int processSdCmdWithArg(byte cmd, byte arg) {
        Logger.log(3, false, TAG, "processSDCmd 2");
        if (!isAvailable()) {
            return -1;
        }
        CommandHistory.clear();
        CommandHistory.add(cmd);
        switch (cmd) {
            case -123:
                setState(65824, 0);
                break;
            case -122:
                setState(65840, 0);
                break;
            case -119:
                setState(65888, 0);
                break;
            case -117:
                setState(67344, 0);
                break;
            case -112:
                setState(65872, 0);
                break;
            case -109:
                setState(66336, 0);
                break;
            case -108:
                setState(66352, 0);
                break;
            case -106:
                setState(66576, 0);
                break;
            case -76:
                setState(66656, 0);
                break;
            case -74:
                setState(66688, 0);
                break;
            default:
                setState(0, getState2());
                return -1;
        }
        // The frame is always two bytes: the command byte and arg.
        if (writeCommand(new byte[]{cmd, arg}) <= 0) {
            setState(0, getState2());
            return -1;
        }
        startSdResponseThread(0L);
        Logger.log(3, false, TAG, "end processSDCmd 2");
        if (getStoredText() == null) {
            return -1;
        }
        return ByteUtils2.toInt(getStoredText());
    }

    protected int processSdCmdWithData(byte cmd, byte[] data) {
        Logger.log(3, false, TAG, "processSDCmd 3");
        if (!isAvailable()) {
            return -1;
        }
        CommandHistory.clear();
        CommandHistory.add(cmd);
        switch (cmd) {
            case -72:
                setState(66816, 0);
                break;
            case -70:
                setState(66848, 0);
                break;
            case -68:
                setState(66880, 0);
                break;
            case -66:
                setState(66912, 0);
                break;
            // Settings a Bluetooth sled takes as a 4-byte number (BTReader): the states of their
            // one-byte form.
            case -123:
                setState(65824, 0);
                break;
            case -122:
                setState(65840, 0);
                break;
            case -112:
                setState(65872, 0);
                break;
            case -109:
                setState(66336, 0);
                break;
            case -108:
                setState(66352, 0);
                break;
            default:
                setState(0, getState2());
                return -1;
        }
        // Command byte followed by the payload
        byte[] packet;
        // The payload is shifted one place right behind the command byte. For example, data {0x01,
        // 0x02} becomes {cmd, 0x01, 0x02}. Null or empty data sends just the command byte.
        if (data != null) {
            packet = new byte[data.length + 1];
            packet[0] = cmd;
            int next;
            for (int index = 0; index < data.length; index = next) {
                next = index + 1;
                packet[next] = data[index];
            }
        } else {
            packet = new byte[]{cmd};
        }
        if (writeCommand(packet) <= 0) {
            setState(0, getState2());
            return -1;
        }
        startSdResponseThread(0L);
        Logger.log(3, false, TAG, "end processSDCmd 3");
        if (getStoredText() == null) {
            return -1;
        }
        return ByteUtils2.toInt(getStoredText());
    }

    /**
     * Any previous instance is cancelled first, so at most one runs. The caller blocks for up to
     * getTimeout() + 100 ms. Because the method is synchronized, other synchronized methods on
     * this object also wait for that time.
     */
    private synchronized void startIndySettingResponseThread(long timeout) {
        Logger.log(3, false, TAG, "startIndySettingResponseThread");
        stopIndySettingResponseThread();
        if (getState2() != 0) {
            indySettingResponseThread = new IndySettingResponseThread(this, timeout);
            indySettingResponseThread.setName("IndySettingResponseThread");
            indySettingResponseThread.start();
            try {
                if (indySettingResponseThread.isAlive()) {
                    indySettingResponseThread.join(indySettingResponseThread.getTimeout() + 100L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopIndySettingResponseThread() {
        Logger.log(3, false, TAG, "stopIndySettingResponseThread");
        if (indySettingResponseThread != null) {
            indySettingResponseThread.cancel();
            indySettingResponseThread = null;
        }
    }

    /**
     * Every process and transceive method depends on this blocking join, so the reply is stored
     * before getStoredText() is read. The monitor on this object stays held for the whole wait.
     */
    private synchronized void startSdResponseThread(long timeout) {
        Logger.log(3, false, TAG, "startSDResponseThread");
        stopSdResponseThread();
        if (getState2() != 0) {
            sdResponseThread = new SdResponseThread(this, timeout);
            sdResponseThread.setName("SDResponseThread");
            sdResponseThread.start();
            try {
                if (sdResponseThread.isAlive()) {
                    sdResponseThread.join(sdResponseThread.getTimeout() + 100L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopSdResponseThread() {
        Logger.log(3, false, TAG, "stopSDResponseThread");
        if (sdResponseThread != null) {
            sdResponseThread.cancel();
            sdResponseThread = null;
        }
    }

    private synchronized void startInvResponseThread(long timeout) {
        Logger.log(3, false, TAG, "startINVResponseThread");
        stopInvResponseThread();
        if (getState2() != 0) {
            invResponseThread = new InvResponseThread(this, timeout);
            invResponseThread.setName("InventoryStopResponseThread");
            invResponseThread.start();
            try {
                if (invResponseThread.isAlive()) {
                    invResponseThread.join(invResponseThread.getTimeout() + 100L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopInvResponseThread() {
        Logger.log(3, false, TAG, "stopINVResponseThread");
        if (invResponseThread != null) {
            invResponseThread.cancel();
            invResponseThread = null;
        }
    }

    /**
     * Priority 10 is Thread.MAX_PRIORITY. The old read thread is stopped and closed before a new
     * one is created.
     */
    private synchronized void startReadThread() {
        Logger.log(3, false, TAG, "startReadThread");
        stopReadThread();
        readThread = new ReaderControl(this, handler);
        readThread.setName("SerialReadThread");
        readThread.setPriority(Thread.MAX_PRIORITY);
        readThread.start();
    }

    /**
     * Assumes readThread is a ReaderControl, since the cast throws ClassCastException otherwise.
     * join() has no time limit, so this blocks until the read thread ends. close() runs only after
     * that.
     */
    private synchronized void stopReadThread() {
        Logger.log(3, false, TAG, "stopReadThread");
        if (readThread != null) {
            try {
                ((ReaderControl) readThread).cancel();
                if (readThread.isAlive()) {
                    readThread.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((ReaderControl) readThread).close();
            readThread = null;
        }
    }

    /**
     * The running flag is set before the old thread is cancelled. The new thread starts only if
     * the flag is still true and getState2() is not 0. Unlike the SD wait, this returns without
     * joining the new thread.
     */
    private synchronized void startAccessCmdResponseThreadE710(long timeout) {
        setAccessCmdRunningState(true);
        Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710");
        if (accessCmdResponseThread2 != null) {
            accessCmdResponseThread2.cancel();
            if (accessCmdResponseThread2.isAlive()) {
                try {
                    accessCmdResponseThread2.join(accessCmdResponseThread2.getTimeout() + 100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThread2 = null;
        }
        Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710::GetState = " + getState2() + " ,getAccessCmdRunningState = " + isAccessCmdRunning());
        if (getState2() != 0 && isAccessCmdRunning()) {
            accessCmdResponseThread2 = new AccessCmdResponseThreadE710(this, timeout);
            accessCmdResponseThread2.setName("AccessCmdResponseThreadE710");
            accessCmdResponseThread2.start();
        }
    }

    /**
     * The flag is cleared first, then the thread is cancelled and joined for up to getTimeout() +
     * 100 ms.
     */
    private synchronized void stopAccessCmdResponseThreadE710() {
        setAccessCmdRunningState(false);
        Logger.log(3, false, TAG, "stopAccessCmdResponseThreadE710");
        if (accessCmdResponseThread2 != null) {
            accessCmdResponseThread2.cancel();
            if (accessCmdResponseThread2.isAlive()) {
                try {
                    accessCmdResponseThread2.join(accessCmdResponseThread2.getTimeout() + 100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThread2 = null;
        }
    }

    /**
     * Same order as the E710 variant: set the flag, cancel and join the old thread, then start a
     * new one only while the flag is still true.
     */
    private synchronized void startAccessCmdResponseThread(long timeout) {
        setAccessCmdRunningState(true);
        Logger.log(3, false, TAG, "startAccessCmdResponseThread");
        if (accessCmdResponseThread != null) {
            accessCmdResponseThread.cancel();
            if (accessCmdResponseThread.isAlive()) {
                try {
                    accessCmdResponseThread.join(accessCmdResponseThread.getTimeout() + 100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThread = null;
        }
        Logger.log(3, false, TAG, "startAccessCmdResponseThread::GetState=" + getState2() + " ,getAccessCmdRunningState=" + isAccessCmdRunning());
        if (getState2() != 0 && isAccessCmdRunning()) {
            accessCmdResponseThread = new AccessCmdResponseWaitThread(this, timeout);
            accessCmdResponseThread.setName("AccessCmdResponseThread");
            accessCmdResponseThread.start();
        }
    }

    private synchronized void stopAccessCmdResponseThread() {
        setAccessCmdRunningState(false);
        Logger.log(3, false, TAG, "stopAccessCmdResponseThread");
        if (accessCmdResponseThread != null) {
            accessCmdResponseThread.cancel();
            if (accessCmdResponseThread.isAlive()) {
                try {
                    accessCmdResponseThread.join(accessCmdResponseThread.getTimeout() + 100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThread = null;
        }
    }

    /**
     * This method does not set the running flag. It starts a thread only if an access command has
     * already set the flag and getState2() is not 0.
     */
    private synchronized void startAccessCmdTimeoutResponseThread(long timeout) {
        Logger.log(3, false, TAG, "startAccessCmdTimeoutResponseThread");
        stopAccessCmdTimeoutResponseThread();
        if (getState2() != 0 && isAccessCmdRunning()) {
            accessCmdTimeoutResponseThread = new AccessCmdTimeoutResponseThread(this, timeout);
            accessCmdTimeoutResponseThread.setName("AccessCmdTimeoutResponseThread");
            accessCmdTimeoutResponseThread.start();
        }
    }

    private synchronized void stopAccessCmdTimeoutResponseThread() {
        Logger.log(3, false, TAG, "stopAccessCmdTimeoutResponseThread");
        if (accessCmdTimeoutResponseThread != null) {
            accessCmdTimeoutResponseThread.cancel();
            if (accessCmdTimeoutResponseThread.isAlive()) {
                try {
                    accessCmdTimeoutResponseThread.join(accessCmdTimeoutResponseThread.getTimeout() + 100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdTimeoutResponseThread = null;
        }
    }

    /**
     * The thread type is chosen by its name. The thread is closed without being cancelled or
     * joined, and readThread keeps its reference.
     */
    protected void clearThreadCollection() {
        if(readThread!=null) {
            if (readThread.getName().equals("SerialReadThread")) {
                Logger.log(3, false, TAG, "clearThreadCollection::" + "SerialReadThread");
                ((ReaderControl) readThread).close();
            } else if (readThread.getName().equals("SerialReadThreadE710")) {
                Logger.log(3, false, TAG, "clearThreadCollection::" + "SerialReadThreadE710");
                ((InventoryThread) readThread).close();
            }
        }
    }

    @Override
    protected void postMessage(int what, int arg1, int arg2, Object obj) {
        try {
            if (obj != null) {
                if (((String) obj).equals("")) {
                    obj = null;
                }
            }

            if (thirdPartyHandler != null) {
                thirdPartyHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
            }

        } catch (NullPointerException e) {
            Logger.log(0, true, TAG, "mHandler is null");
        }
    }

    @Override
    protected void postMessageDirect(int what, int arg1, int arg2, Object obj) {
        try {
            if (thirdPartyHandler != null) {
                thirdPartyHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
            }
        } catch (NullPointerException e) {
            Logger.log(0, true, TAG, "mHandler is null");
        }
    }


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
		if (getState() == 3) {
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

			barcodeController = new BarcodeController(context, this);
			barcodeController.initialize();

			barcodeController.setResumeListener((BCResumeListener) null);
			barcodeDisabled = false;
			return true;
		} else {
			Logger.log(Log.DEBUG, true, TAG, "checkBCBarcodeStatus #1 => BARCODE " + (getState() == 1 ? "OPEN_STATUS" : "CLOSE_STATUS"));

			// State 3 must be set before the response thread is started, because
			// startBarcodeResponseThread starts no thread in any other state. The lock keeps
			// concurrent callers from interleaving the state change, the query and the thread
			// start.
			synchronized (barcodeLock) {
				setState(3);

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

			barcodeController = new BarcodeController(context, this);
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


    public void processMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_PKT_ANALYZE");
                this.analyzePacket((byte[]) msg.obj);
                break;
            case 4:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_UPDATE_SD_FW");
                this.postMessage(1, 49, msg.arg1, null);
                break;
            case 31:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_UPDATE_SD_BOOT");
                this.postMessage(1, 67, msg.arg1, null);
                break;
            case 3:
                Logger.log(3, false, SerProtocol.TAG, "SerialHandler::MSG_UPDATE_RF_FW");
                this.postMessage(0, 24, msg.arg1, null);
                break;
            case 33:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_UPDATE_DYN_MAC");
                this.postMessage(0, 54, msg.arg1, null);
                break;
            case 36:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_WRITE_LBT_OEM");
                this.postMessage(0, 58, msg.arg1, null);
                break;
            case 9:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_SLED_DETACHED");
                // Order matters: access state is cleared and the flags reset before the ready flag
                // drops and listeners hear of the detach.
                this.clearAccessState(0);
                this.setState(0, this.getState2());
                this.setReady(false);
                this.postMessage(1, 51, 0, null);
                break;
            case 10:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_SLED_ATTACHED");
                break;
            case 2:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_INV_STOP");
                // Protocol versions other than 1 or 2 stop nothing, but the stop event is still
                // posted.
                if (this.getProtocolVersion() == 1) {
                    this.stopInventory();
                } else if (this.getProtocolVersion() == 2) {
                    this.stopInventory2();
                }
                this.postMessage(1, 46, -12, null);
                break;
            case 5:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_INVENTORY_IDLE_TIME");
                if (this.getState2() == 2) {
                    this.writeRegister(0xF000, 15);
                    break;
                }
                break;
            case 6:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_READ_IDLE_TIME");
                // Each idle-time message resends its command only if the flags equal the single
                // flag for that operation. Any other bit also being set skips the resend. Read is
                // 4 for 16, write 8 for 17, lock 16 for 18, kill 32 for 19, block write 64 for 31,
                // block erase 128 for 30, block permalock 256 for 46.
                if (this.getState2() == 4) {
                    this.writeRegister(0xF000, 16);
                    break;
                }
                break;
            case 22:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_WRITE_IDLE_TIME");
                if (this.getState2() == 8) {
                    this.writeRegister(0xF000, 17);
                    break;
                }
                break;
            case 24:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_KILL_IDLE_TIME");
                if (this.getState2() == 32) {
                    this.writeRegister(0xF000, 19);
                    break;
                }
                break;
            case 23:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_LOCK_IDLE_TIME");
                if (this.getState2() == 16) {
                    this.writeRegister(0xF000, 18);
                    break;
                }
                break;
            case 25:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_BLOCKWRITE_IDLE_TIME");
                if (this.getState2() == 64) {
                    this.writeRegister(0xF000, 31);
                    break;
                }
                break;
            case 26:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_BLOCKPERMALLOCK_IDLE_TIME");
                if (this.getState2() == 256) {
                    this.writeRegister(0xF000, 46);
                    break;
                }
                break;
            case 27:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_BLOCKERASE_IDLE_TIME");
                if (this.getState2() == 128) {
                    this.writeRegister(0xF000, 30);
                    break;
                }
                break;
            case 32:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_CUSTOM_READ_IDLE_TIME");
                if (this.getState2() == 1) {
                    this.startCustomReadRaw(this.responseCode, this.customOffset, this.customLength, this.customData);
                    break;
                }
                break;
            case 20:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_SLED_PRESSED");
                this.postMessage(2, 81, 0, null);
                break;
            case 21:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_SLED_RELEASED");
                this.postMessage(2, 82, 0, null);
                break;
            case 34:
                Logger.log(3, true, SerProtocol.TAG, "SerialHandler::MSG_SMARTBATT_CRITICAL_TEMPERATURE");
                if (this.getProtocolVersion() == 1) {
                    this.stopInventory();
                } else if (this.getProtocolVersion() == 2) {
                    this.stopInventory2();
                }
                this.postMessage(1, 43, -50, null);
                break;
            // Holding Reader.lock keeps the disconnect command, the close and the version reset
            // together. An exception is logged and not passed on.
            case 37:
                try {
                    synchronized (Reader.lock) {
                        Logger.log(3, true, SerProtocol.TAG, "<-FORCE SLED CLOSE");
                        switch (this.getProtocolVersion()) {
                            case 1:
                                Logger.log(3, true, SerProtocol.TAG, "R2000::DISCONNECT");
                                this.processSdCommand((byte) 113);
                                break;
                            case 2:
                                Logger.log(3, true, SerProtocol.TAG, "Exxx::DISCONNECT");
                                this.processSdCmd((byte) 113);
                                break;
                        }
                        this.closeSledInternal();
                        // After a forced close the protocol version returns to 1, so the next
                        // session starts from version 1 paths.
                        this.setProtocolVersion(1);
                        Logger.log(3, true, SerProtocol.TAG, "FORCE SLED CLOSE->");
                    }
                } catch (Exception e) {
                    Logger.log(0, true, SerProtocol.TAG, "MSG_SLED_CLOSE::Exception ...");
                    e.printStackTrace();
                }
        }
    }

    @Override
    protected void setAccessCmdRunningState(boolean running) {
        Logger.log(3, false, SerProtocol.TAG, "setAccessCndRunningState " + running);
        // Guarded by ParamStore so the flag written on one thread is seen by the response and
        // handler threads.
        synchronized (LOCK) {
            this.accessCmdRunning = running;
        }
    }

    @Override
    protected boolean isAccessCmdRunning() {
        synchronized (LOCK) {
            return this.accessCmdRunning;
        }
    }

    void clearAccessState(int errorCode) {
    }

    @Override
    protected void onAccessCmdFailed() {
        Logger.log(0, true, SerProtocol.TAG, "indyAccessCmdFailed " + this.getState2());
        this.setAccessCmdRunningState(false);
        // Zero flags means no access command is pending, so nothing is reported. Flag 1 (custom
        // inventory) is also left untouched.
        if (this.getState2() == 0) {
            return;
        }
        if (this.getState2() == 1) {
            Logger.log(0, true, SerProtocol.TAG, "indyAccessCmdFailed::Ignore failed when cosutom inventory");
            return;
        }
        this.setState(0, this.getState2());
        int protocolValue = this.getAccessCmdFromRfCmd(accessState.getRfCommand());
        // RF command 18 maps to 5. It is reported as 17 instead while hoppingFlag is set. The
        // timeout path applies the same rule.
        if (protocolValue == 5 && this.hoppingFlag) {
            protocolValue = 17;
        }
        this.postMessage(0, protocolValue, -32, null);
    }

    @Override
    protected void onAccessCmdTimeout() {
        Logger.log(0, true, SerProtocol.TAG, "indyAccessCmdTimeout " + this.getState2());
        // Unlike the failure path, a timeout does not call setAccessCmdRunningState(false). It reports
        // code 10 rather than -32.
        this.setState(0, this.getState2());
        int protocolValue = this.getAccessCmdFromRfCmd(accessState.getRfCommand());
        if (protocolValue == 5 && this.hoppingFlag) {
            protocolValue = 17;
        }
        this.postMessage(0, protocolValue, 10, null);
    }

    @Override
    protected void sendRawCommand(short s, long l) {
        this.writeRegisterLong(s, l);
    }

    @Override
    protected void sendCustomData(String strEn, String data) {
        // Version 1 uses setRegSetting2 and version 2 uses setRegSetting. Any other version sends
        // nothing.
        switch (this.getProtocolVersion()) {
            case 1:
                this.setRegSetting2(73, strEn, data, null, null);
                break;
            case 2:
                this.setRegSetting(73, strEn, data, null, null);
        }
    }

    @Override
    protected void dispatchToHandler(Message msg) {
        this.handler.dispatchMessage(msg);
    }

    @Override
    protected void releaseResumeListener() {
        if (this.bcResume != null) {
            this.bcResume.setResumeListener((BCResumeListener) null);
        }
    }

    // Maps an RF command id to the access-command message id reported to listeners.
    protected int getAccessCmdFromRfCmd(int rfType) {
        Logger.log(3, false, SerProtocol.TAG, "getRFAccessCmdMsgFromRFCmd");
        // Any RF command not listed below maps to 50.
        int protocolValue = 50;
        switch (rfType) {
            case 1: {
                protocolValue = 6;
                break;
            }
            case 2: {
                protocolValue = 12;
                break;
            }
            case 18: {
                protocolValue = 5;
                break;
            }
            case 15: {
                protocolValue = 9;
                break;
            }
            case 10: {
                protocolValue = 16;
                break;
            }
            case 9: {
                protocolValue = 14;
                break;
            }
            case 12: {
                protocolValue = 15;
                break;
            }
            case 13: {
                protocolValue = 7;
                break;
            }
            case 11: {
                protocolValue = 21;
                break;
            }
            case 16: {
                protocolValue = 10;
                break;
            }
            case 81: {
                protocolValue = 60;
                break;
            }
            case 83: {
                protocolValue = 62;
                break;
            }
            case 82: {
                protocolValue = 61;
                break;
            }
            case 20: {
                protocolValue = 11;
                break;
            }
            case 7: {
                protocolValue = 13;
                break;
            }
            case 14: {
                protocolValue = 8;
                break;
            }
            case 49: {
                protocolValue = 52;
                break;
            }
            case 48: {
                protocolValue = 51;
                break;
            }
        }
        return protocolValue;
    }

    public int writeE710Memory(int bank, String data) {
        Logger.log(3, false, SerProtocol.TAG, "indyWriteE710");
        if (!this.isAvailable()) {
            return -1;
        }
        BaseProtocol.resetAccessResult();
        accessState.reset();
        accessState.setRfCommand(14);
        int num = data.length();
        // The hex string must be whole 16-bit words of four characters each. "E2001234" is 8
        // characters, so 2 words. prepareAccess and accessState.reset have already run when this
        // check returns -1.
        if (num % 4 != 0) {
            return -1;
        }
        num /= 4;
        char[] charBuffer = data.toCharArray();
        int[] accessArray = new int[100];
        ByteUtils2.hexToWords(accessArray, charBuffer);
        this.setState(0, this.getState2());
        this.setState(0x8, 0);
        this.writeRegister(0xA02, 3);
        if (bank == 1) {
            this.writeRegister(0xA03, 192);
        } else {
            this.writeRegister(0xA03, 208);
        }
        this.writeRegister(0xA04, num);
        int num2 = 0;
        if (num >= 17) {
            num2 = num - 16;
        }
        Logger.log(3, true, SerProtocol.TAG, "nWcount = " + num + " ,nWcount17Over = " + num2);
        this.writeRegister(0xA08, 0);
        int i = 0;
        while (i < 16) {
            // This loop always writes all 16 slots, whatever the word count. Each value puts the
            // slot index in the upper 16 bits and the data word in the lower 16. Slots past the
            // data carry accessArray's zero entries.
            this.writeRegister((short) (0xA09 + i), accessArray[i] | i << 16);
            ++i;
        }
        // Words after the 16th go out after 0xA08 is set to 1, reusing registers from 0xA09. Their
        // upper 16 bits hold the absolute index: 20 words give num2 = 4, written as indices 16 to
        // 19.
        if (num2 > 0) {
            this.writeRegister(0xA08, 1);
            i = 0;
            while (i < num2) {
                int n = i + 16;
                int writeWord = n << 16 | accessArray[n];
                Logger.log(3, true, SerProtocol.TAG, "regValue = " + writeWord);
                this.writeRegister((short) (0xA09 + i), writeWord);
                ++i;
            }
        }
        this.writeRegister(0xF000, 17);
        return 0;
    }

    public int keyInsertionE710(int keyType, String keyData) {
        Logger.log(3, false, SerProtocol.TAG, "indy_ND_KeyInsertionE710");
        if (!this.isAvailable()) {
            return -1;
        }
        BaseProtocol.resetAccessResult();
        accessState.reset();
        accessState.setRfCommand(14);
        int num = keyData.length();
        if (num % 4 != 0) {
            return -1;
        }
        num /= 4;
        this.setState(0, this.getState2());
        this.setState(8, 0);
        byte[] keyBuffer = ByteUtils2.hexToBytes(keyData);
        // Payload is [0, 102, low byte of keyType, key bytes]. A 16-character key gives 8 bytes
        // and an 11-byte payload. num is only used for the length check.
        byte[] payload = new byte[keyBuffer.length + 3];
        payload[0] = 0;
        payload[1] = 102;
        payload[2] = (byte) (keyType & 0xFF);
        System.arraycopy(keyBuffer, 0, payload, 3, keyBuffer.length);
        this.sendPayload(payload);
        this.startAccessCmdResponseThreadE710(0L);
        return 0;
    }

    public int keyVerification(int bank) {
        Logger.log(3, false, SerProtocol.TAG, "indy_ND_KeyVerification");
        if (!this.isAvailable()) {
            return -1;
        }
        // Mask 13238271 is passed as the second argument before flag 4 is applied. The
        // authenticate methods use the same mask.
        this.setState(0, 13238271);
        this.setState(4, 0);
        BaseProtocol.resetAccessResult();
        accessState.reset();
        accessState.setRfCommand(13);
        this.writeRegister(0xA02, 3);
        if (bank == 1) {
            this.writeRegister(0xA03, 192);
        } else {
            this.writeRegister(0xA03, 208);
        }
        // Eight words are requested, the same count register that writeE710Memory fills with its
        // word count.
        this.writeRegister(0xA04, 8);
        this.writeRegister(0xF000, 16);
        return 0;
    }

    public int keyVerificationE710(int keyType) {
        Logger.log(3, false, SerProtocol.TAG, "indy_ND_KeyVerificationE710");
        if (!this.isAvailable()) {
            return -1;
        }
        BaseProtocol.resetAccessResult();
        accessState.reset();
        accessState.setRfCommand(14);
        this.setState(0, this.getState2());
        this.setState(8, 0);
        // Same three-byte frame as key insertion and activation, differing only in the second
        // byte: 103 here, 102 for insertion, 104 for activation.
        final byte[] payload = {0, 103, (byte) (keyType & 0xFF)};
        this.sendPayload(payload);
        this.startAccessCmdResponseThreadE710(0L);
        return 0;
    }

    public int keyActivation(int bank) {
        Logger.log(3, false, SerProtocol.TAG, "indy_ND_KeyActivation");
        if (!this.isAvailable()) {
            return -1;
        }
        this.setState(0, 13238271);
        this.setState(8, 0);
        BaseProtocol.resetAccessResult();
        accessState.reset();
        accessState.setRfCommand(14);
        // The key is fixed as one word (4 hex characters / 4 = 1), so the check below never fails.
        final String strKey = "E200";
        int num = strKey.length();
        if (num % 4 != 0) {
            return -1;
        }
        num /= 4;
        final char[] charBuffer = strKey.toCharArray();
        final int[] accessArray = new int[100];
        ByteUtils2.hexToWords(accessArray, charBuffer);
        this.writeRegister(0xA02, 3);
        if (bank == 1) {
            // Activation uses 200/216 in 0xA03, while write and verification use 192/208 for the
            // same bank choice.
            this.writeRegister(0xA03, 200);
        } else {
            this.writeRegister(0xA03, 216);
        }
        this.writeRegister(0xA04, num);
        for (int i = 0; i < num; ++i) {
            this.writeRegister((short) (0xA09 + i), accessArray[i] | i << 16);
        }
        this.writeRegister(0xF000, 17);
        return 0;
    }

    public int keyActivationE710(int keyType) {
        Logger.log(3, false, SerProtocol.TAG, "indy_ND_KeyActivationE710");
        if (!this.isAvailable()) {
            return -1;
        }
        BaseProtocol.resetAccessResult();
        accessState.reset();
        accessState.setRfCommand(14);
        this.setState(0, this.getState2());
        this.setState(8, 0);
        final byte[] payload = {0, 104, (byte) (keyType & 0xFF)};
        this.sendPayload(payload);
        this.startAccessCmdResponseThreadE710(0L);
        return 0;
    }

    public int authenticateTam1() {
        Logger.log(3, false, SerProtocol.TAG, "indy_ND_Authenticate_TAM1");
        if (!this.isAvailable()) {
            return -1;
        }
        this.setState(0, 13238271);
        this.setState(4194304, 0);
        BaseProtocol.resetAccessResult();
        accessState.reset();
        accessState.setRfCommand(48);
        this.writeRegister(0xF000, 48);
        return 0;
    }

    public int authenticateTam1E710() {
        Logger.log(3, false, SerProtocol.TAG, "indy_ND_Authenticate_TAM1E710");
        if (!this.isAvailable()) {
            return -1;
        }
        this.setState(0, 13238271);
        this.setState(4194304, 0);
        BaseProtocol.resetAccessResult();
        accessState.reset();
        accessState.setRfCommand(48);
        final byte[] payload = {0, 105};
        this.sendPayload(payload);
        this.startAccessCmdResponseThreadE710(0L);
        return 0;
    }

    public int authenticateTam2(int first, int second, int third) {
        Logger.log(3, false, SerProtocol.TAG, "indy_ND_Authenticate_TAM2");
        if (!this.isAvailable()) {
            return -1;
        }
        this.setState(0, 13238271);
        this.setState(8388608, 0);
        BaseProtocol.resetAccessResult();
        accessState.reset();
        accessState.setRfCommand(49);
        this.writeRegister(0xA02, first);
        this.writeRegister(0xA03, second);
        this.writeRegister(0xA04, third);
        this.writeRegister(0xF000, 49);
        return 0;
    }

    public int authenticateTam2E710(int first, int second, int third) {
        Logger.log(3, false, SerProtocol.TAG, "indy_ND_Authenticate_TAM2E710");
        if (!this.isAvailable()) {
            return -1;
        }
        this.setState(0, 13238271);
        this.setState(8388608, 0);
        BaseProtocol.resetAccessResult();
        accessState.reset();
        accessState.setRfCommand(49);
        // Layout: two header bytes, first's low byte at 2, second at 3..6, third at 7..10. The
        // 11-byte size leaves 4 bytes for each intToBytes result. A longer result makes arraycopy
        // throw.
        final byte[] payload = new byte[11];
        final byte[] secondBuffer = ByteUtils2.intToBytes(second);
        final byte[] thirdBuffer = ByteUtils2.intToBytes(third);
        payload[0] = 0;
        payload[1] = 106;
        payload[2] = (byte) (first & 0xFF);
        System.arraycopy(secondBuffer, 0, payload, 3, secondBuffer.length);
        System.arraycopy(thirdBuffer, 0, payload, 7, thirdBuffer.length);
        this.sendPayload(payload);
        this.startAccessCmdResponseThreadE710(0L);
        return 0;
    }

    public int imjAuthenticate(String keyData) {
        Logger.log(3, false, SerProtocol.TAG, "indy_IMJ_Authenticate");
        if (!this.isAvailable()) {
            return -1;
        }
        this.setState(0, 13238271);
        this.setState(4194304, 0);
        BaseProtocol.resetAccessResult();
        accessState.reset();
        accessState.setRfCommand(50);
        // Two header bytes leave room for at most 4 encoded key bytes. A longer encoded key makes
        // arraycopy throw IndexOutOfBoundsException.
        final byte[] payload = new byte[6];
        byte[] byteArray = ByteUtils2.hexToBytes(keyData);
        byteArray = ByteUtils2.encodeBytes(byteArray);
        payload[0] = 0;
        payload[1] = 62;
        System.arraycopy(byteArray, 0, payload, 2, byteArray.length);
        this.sendPayload(payload);
        return 0;
    }

    protected int getBatteryCapacity() {
        // Property 4 is BatteryManager.BATTERY_PROPERTY_CAPACITY, the remaining charge in percent.
        return ((BatteryManager) context.getSystemService("batterymanager")).getIntProperty(4);
    }

    protected String isSledCharging() {
        String charging = "";
        try {
            Intent batteryStatus;
            // The registerReceiver overload taking a flags argument exists only from API 26. A
            // null receiver just returns the last sticky battery intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger.log(3, true, SerProtocol.TAG, "getSledInChargeInfo");
                batteryStatus = context.getApplicationContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"), 2);
            } else {
                batteryStatus = context.getApplicationContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            }
            final int plugged = batteryStatus.getIntExtra("plugged", -1);
            // Plugged values 1, 2 and 4 are AC, USB and wireless power. Unplugged or a missing
            // extra (-1) gives "0".
            charging = (plugged == 1 || plugged == 2 || plugged == 4) ? "1" : "0";
        } catch (Exception e) {
            // On any failure, including a null sticky intent, the result stays "", not "0".
            Logger.log(3, true, SerProtocol.TAG, "Excepton getSledInChargeInfo");
        }
        return charging;
    }

    protected void filterChannelFrequencies(int regionCode) {
        // Frequencies are strings in kHz ("920250" is 920.25 MHz). Region 6 keeps 800000 to 950000
        // inclusive. A non-numeric entry throws NumberFormatException.
        if (regionCode == 6) {
            Iterator<String> iterator = this.channelFrequencies.iterator();
            while (iterator.hasNext()) {
                final String channelFreq = iterator.next();
                final int freq = Integer.parseInt(channelFreq);

                if (freq < 800000 || freq > 950000) {
                    iterator.remove();
                }
            }
        } else if (regionCode == 19) {
            // Regions 19 and 28 replace the list with fixed channels 500 kHz apart. Other regions
            // leave it unchanged.
            this.channelFrequencies.clear();
            final String[] vn_channels = {"920250", "920750", "921250", "921750", "922250", "922750", "923250", "923750",
                    "924250", "924750"};
            for (int i = 0; i < 10; ++i) {
                this.channelFrequencies.add(vn_channels[i]);
            }
        } else if (regionCode == 28) {
            this.channelFrequencies.clear();
            final String[] taiwan_channels = {"918750", "919250", "919750", "920250", "920750", "921250", "921750",
                    "922250", "922750"};
            for (int i = 0; i < 9; ++i) {
                this.channelFrequencies.add(taiwan_channels[i]);
            }
        }
    }


    /**
     * The no-argument Handler constructor binds to the Looper of the thread creating the
     * SerProtocol. That thread must have one or construction throws.
     */
    protected static class SerialHandler extends Handler {
        private final WeakReference<SerProtocol> serialReference;

        public SerialHandler(final SerProtocol cls) {
            // Held weakly so queued messages do not keep the protocol alive. Messages arriving
            // after it is collected are dropped.
            this.serialReference = new WeakReference<SerProtocol>(cls);
        }

        @Override
        public void handleMessage(final Message msg) {
            final SerProtocol serialObj = this.serialReference.get();
            if (serialObj != null) {
                serialObj.processMessage(msg);
            }
        }
    }
}
