package co.kr.veldazo.sled;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import co.kr.veldazo.sled.epc_convert.EPCConvert;
import co.kr.veldazo.sled.epc_convert.EPCData;
import java.util.ArrayList;

class SerProtocol extends BaseProtocol {

	private static final String TAG = SerProtocol.class.getSimpleName();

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

	int responseCode;
	int customLength;
	int customOffset;

	private String frequency = null;

	protected final SerialHandler handler = new SerialHandler(this);

	int mode = 0;

	int maxRetries = 2;

	private boolean bandSet = false;
	private boolean inventoryRunning = false;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	// sends a keep-alive every 4 seconds while an inventory is running
	private final Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			if (!inventoryRunning) return;
			sendKeepAlive();
			mainHandler.postDelayed(this, 4000L);
		}
	};
	private ArrayList<String> channelFrequencies;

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
				forwardState(0, getState());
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
				forwardState(0, getState());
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

				forwardState(0, getState());
				break;
			}

			case CODE_E710_SET_RF_POWER: {
				int v = msg[pos] & 0xFF;
				if (v == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_POWER SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_POWER FAIL::resResult = " + v);
				}

				forwardState(0, getState());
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
				forwardState(0, getState());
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
				forwardState(0, getState());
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
				forwardState(0, getState());
				break;
			}

			case CODE_E710_SET_TARGET:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_TARGET SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_TARGET FAIL::v = " + 0);
				}
				forwardState(0, getState());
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
				forwardState(0, getState());
				break;
			}

			case CODE_E710_SET_SINGULATION:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_SINGULATION SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_SINGULATION FAIL::v = " + 0);
				}
				forwardState(0, getState());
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
				forwardState(0, getState());
				break;
			}

			case CODE_E710_SET_TOGGLE:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_TOGGLE SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_TOGGLE FAIL::v = " + 0);
				}
				forwardState(0, getState());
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

				forwardState(0, getState());
				break;
			}

			case CODE_E710_SET_DUTY:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_DUTY SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_DUTY FAIL::v = " + 0);
				}

				forwardState(0, getState());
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
				forwardState(0, getState());
				break;
			}

			case CODE_E710_SET_DWELL:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_DWELL SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_DWELL FAIL::v = " + 0);
				}
				forwardState(0, getState());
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
				forwardState(0, getState());
				break;
			}

			case CODE_E710_SET_ACCESSTIMEOUT:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT FAIL::v = " + 0);
				}
				forwardState(0, getState());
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
				forwardState(0, getState());
				break;
			}

			case CODE_E710_SET_SESSION:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_SESSION SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_SESSION FAIL::v = " + 0);
				}
				forwardState(0, getState());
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
				forwardState(0, getState());
				break;
			}

			case CODE_E710_SET_SELECT_FLAG:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG FAIL::v = " + 0);
				}
				forwardState(0, getState());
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
				forwardState(0, getState());
				break;
			}

			case CODE_E710_CW_TEST_STOP:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP FAIL::v = " + 0);
				}

				forwardState(0, getState());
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
				forwardState(0, getState());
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
				forwardState(0, getState());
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
				forwardState(0, getState());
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
				forwardState(0, getState());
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
				forwardState(0, getState());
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

				forwardState(0, getState());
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
				forwardState(0, getState());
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
					int v2 = ByteUtils2.toInt(Btarget, 3);

					if (v2 == 0x00 || v2 == 0x01)
						radioSettings.setTagFocus(v2);

					DebugLog.log(3, true, TAG, " CODE_E710_GET_TAG_FOCUS SUCCESS::v = " + radioSettings.getTagFocus());
					setStoredText(Integer.toString(v2));
				} else {
					DebugLog.log(3, true, TAG, " CODE_E710_GET_TAG_FOCUS FAIL");
				}
				forwardState(0, getState());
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
				forwardState(0, getState());
				break;
			}

			case CODE_E710_GET_FAST_ID:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " E710_GET_FAST_ID SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " E710_GET_FAST_ID FAIL");
				}
				forwardState(0, getState());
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

				forwardState(0, getState());
				break;

			case CODE_E710_GET_DEFAULT_CHANNELS: {
				int nRFStatus = getState();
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
				forwardState(0, getState());
				break;
			}

			case CODE_E710_GET_ENABLE_CHANNELS: {
				int nRFStatus = getState();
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
				forwardState(0, getState());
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
				forwardState(0, getState());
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

				forwardState(0, getState());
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
				forwardState(0, getState());
				break;
			}

			case CODE_E710_AUTHENTICATE_M775: {
				int vCmd = msg[pos] & 0xFF;
				if (vCmd == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 FAIL = " + vCmd);
				}

				forwardState(0, getState());
				break;
			}

			case 0x44:
				// stores the value byte on success, else the result code
				if ((msg[pos] & 0xFF) == 0) {
					setStoredText(Integer.toString(msg[pos + 1] & 0xFF));
				} else {
					setStoredText(Integer.toString(msg[pos] & 0xFF));
				}
				forwardState(0, getState());
				break;

			case 0x45:
				setStoredText(Integer.toString(msg[pos] & 0xFF));
				forwardState(0, getState());
				break;

			case CODE_E710_GET_ANT_PORT: {
				int antResult = msg[pos] & 0xFF;
				if (antResult == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_ANT_PORT SUCCESS");

					int antPort = ((Integer) ByteUtils2.toBitIndexes(msg[pos + 1]).get(0)).intValue();
					setStoredText(Integer.toString(antPort));
				} else {
					setStoredText(Integer.toString(toErrorCode(antResult)));
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_ANT_PORT FAIL::v = " + 0);
				}

				forwardState(0, getState());
				break;
			}

			case CODE_E710_E710_SET_ANT_PORT:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_E710_SET_ANT_PORT SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_E710_SET_ANT_PORT FAIL::v = " + 0);
				}

				forwardState(0, getState());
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
					int v = ByteUtils2.toInt16(RFSelectMode, dataLength - 1);

					if (v != -1)
						radioSettings.setGen2xState(v);

					DebugLog.log(3, false, "PCP", " CODE_E710_GET_GEN2X_STATE SUCCESS::v = " + v);
					setStoredText(Integer.toString(radioSettings.getGen2xState()));
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_GET_GEN2X_STATE FAIL");
					setStoredText(Integer.toString(toErrorCode(gen2xResult)));
				}

				forwardState(0, getState());
				break;
			}

			case CODE_E710_SET_GEN2X_STATE: {
				int gen2xResult = msg[pos] & 0xFF;
				if (gen2xResult == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_GEN2X_STATE SUCCESS");
				} else
					DebugLog.log(3, false, "PCP", " CODE_E710_SET_GEN2X_STATE FAIL");

				setStoredText(Integer.toString(toErrorCode(gen2xResult)));

				forwardState(0, getState());
				break;
			}

			case CODE_E710_START_INVENTORY_ENCODING:
				if ((msg[pos] & 0xFF) == 0) {
					DebugLog.log(3, false, "PCP", " CODE_E710_START_INVENTORY_ENCODING SUCCESS");
				} else {
					DebugLog.log(3, false, "PCP", " CODE_E710_START_INVENTORY_ENCODING FAIL");
				}

				forwardState(0, getState());
				break;

			case CODE_E710_ADD_ENCODING_INFORMATION: {
				byte[] seqInfo = new byte[2];
				System.arraycopy(msg, 3, seqInfo, 0, 2);

				int seqID = ByteUtils2.toInt16(seqInfo, 1);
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

				forwardState(0, getState());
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
				forwardState(0, getState());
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

				forwardState(0, getState());
				break;
			}

			case CODE_E710_GET_PKG_VERTION:
				DebugLog.log(3, false, "PCP", " //////////////// CODE_E710_GET_PKG_VERTION //////////////");
				ByteUtils2.printHex(msg, msg.length);

				if ((msg[pos] & 0xFF) == 0) {
					byte[] tempPkgVersion = new byte[4];
					System.arraycopy(msg, 3, tempPkgVersion, 0, 4);

					int v2 = ByteUtils2.toInt(tempPkgVersion, 3);

					radioSettings.setPkgVersion(v2);
					DebugLog.log(3, true, TAG, " CODE_E710_GET_PKG_VERTION SUCCESS::v = " + radioSettings.getPkgVersion());
					setStoredText(Integer.toString(v2));
				} else {
					setStoredText(Integer.toString(1));
					DebugLog.log(3, true, TAG, " CODE_E710_GET_PKG_VERTION FAIL");
				}
				forwardState(0, getState());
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

				forwardState(0, getState());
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

				forwardState(0, getState());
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

				if (decodeEpc) {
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
				int result01 = getState();
				int tempState = getAccessCmdFromRfCmd(accessState.getCommand());
				DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_REPORT::state = " + result01 + " ,cmdMsg = " + tempState);

				stopAccessCmdResponseThreadE710();
				forwardState(0, getState());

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
						postMessage(0, tempState, 0, null);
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

				if (decodeEpc) {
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

				if (decodeEpc) {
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
				int seqID = ByteUtils2.toInt16(bulk_encodingTemp, dataLength - 2);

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
}
