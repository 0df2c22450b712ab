package co.kr.veldazo.sled;
import android.os.Handler;
import android.text.TextUtils;
import co.kr.veldazo.sled.epc_convert.EPCConvert;
import co.kr.veldazo.sled.epc_convert.EPCData;
import java.util.ArrayList;

class USBSerProtocol extends BaseProtocol {
    private static final String TAG = USBSerProtocol.class.getSimpleName();
    public static boolean logEnabled = false;
    private SerialPort link;
    int state;
    private String accessCmdState = null;
    int mode = 0;
    protected final SerialHandler handler = new SerialHandler(this);
    byte[] buffer;
    int bufferLength;
    private boolean opened;
    private boolean inventoryActive;
    // restarted on every inventory report while an inventory is running
    private final Handler keepAliveHandler;
    private final Runnable keepAliveTask;
    private ArrayList<String> channelList;

    class RequestInfo {
        int arg1;
        int arg2;
        int arg3;
        int arg4;
        RequestType type;

        RequestInfo(int arg1, int arg2, int arg3, int arg4, RequestType type) {
            this.arg1 = arg1;
            this.arg2 = arg2;
            this.arg3 = arg3;
            this.arg4 = arg4;
            this.type = type;
        }
    }

    protected int analyzeRFE710(byte[] data) {
        DebugLog.log(3, false, TAG, "analyzeRFE710");
        int nRFReceive = data.length;
        int msgType = data[0] & 0xFF;
        int cmdCode = data[1] & 0xFF;
        DebugLog.log(3, false, TAG, " analyzeRFE710::msgType = " + msgType + " ,code = " + cmdCode);
        switch (msgType) {
            case 1: // response
                switch (cmdCode) {
                    case 0x80: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_ANT_STATUS SUCCESS");
                            setResponse(decodeBitmask(data[3]).toString());
                        } else {
                            setResponse(Integer.toString(toErrorCode(v)));
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_ANT_STATUS FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 0x81: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_RESET_MCU SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_RESET_MCU FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 0: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            StringBuilder sb = new StringBuilder(dataLen);
                            for (int i = 0; i < dataLen; i++) {
                                if ((char) (readData[i] & 0xFF) == '.' || (char) (readData[i] & 0xFF) == 0x00 || (char) (readData[i] & 0xFF) == '\n')
                                    continue;
                                sb.append(Character.toString((char) (readData[i] & 0xFF)));
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_VERSION SUCCESS" + "::RFID fw version = " + sb.toString().replaceAll("[a-zA-Z-_.\\s]", ""));
                            setResponse(sb.toString().replaceAll("[a-zA-Z-_.\\s]", ""));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_VERSION FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 1: {
                        inventoryActive = true;
                        keepAliveHandler.removeCallbacks(keepAliveTask);
                        keepAliveHandler.postDelayed(keepAliveTask, 4000);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_START_INVENTORY SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_START_INVENTORY FAIL");
                        }
                        break;
                    }
                    case 2: {
                        inventoryActive = false;
                        keepAliveHandler.removeCallbacks(keepAliveTask);
                        DebugLog.log(3, false, "PCP", " Keep-alive timer cancelled.");
                        int code = data[2] & 0xFF;
                        if (code == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY FAIL");
                        }
                        sendMessageToHandler(0, 6, 0, Integer.toString(code));
                        break;
                    }
                    case 4: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.bytesToInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setRfPower(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_POWER SUCCESS" + "::v = " + v);
                            setResponse(Integer.toString(radioSettings.getRfPower() / 100));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_POWER FAIL" + "::resResult = " + cmdResult);
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 5: {
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_POWER SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_POWER FAIL" + "::resResult = " + cmdResult);
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 6: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.bytesToInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setRfMode(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_MODE SUCCESS" + "::v = " + v);
                            setResponse(Integer.toString(radioSettings.getRfMode()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_MODE FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 7: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_MODE SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_MODE FAIL::v = 0");
                        }
                        setResponse(Integer.toString(v));
                        setState(0, getState2());
                        break;
                    }
                    case 8: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.bytesToInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setTarget(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_TARGET SUCCESS" + "::v = " + v);
                            setResponse(Integer.toString(radioSettings.getTarget()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_TARGET FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 9: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_TARGET SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_TARGET FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 10: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int resResult = data[2] & 0xFF;
                        int v1 = (data[3] & 0xFF);
                        int v2 = (data[4] & 0xFF);
                        int v3 = (data[5] & 0xFF);
                        if (resResult == 0) {
                            DebugLog.log(3, true, "PCP", " CODE_E710_GET_SINGULATION SUCCESS" + "::minQ = " + v1 + " ,startQ = " + v2 + " ,maxQ = " + v3);

                            switch (accessState.getCommand()) {
                                case 0x1A:
                                    radioSettings.setMinQ(v1);
                                    setResponse(Integer.toString(radioSettings.getMinQ()));
                                    break;
                                case 0x1C:
                                    radioSettings.setMaxQ(v3);
                                    setResponse(Integer.toString(radioSettings.getMaxQ()));
                                    break;
                                case 0x21:
                                    radioSettings.setStartQ(v2);
                                    setResponse(Integer.toString(radioSettings.getStartQ()));
                                    break;
                            }
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_SINGULATION FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 11: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_SINGULATION SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_SINGULATION FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 12: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.bytesToInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setToggle(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_TOGGLE SUCCESS" + "::v = " + v);
                            setResponse(Integer.toString(radioSettings.getToggle()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_TOGGLE FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 13: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_TOGGLE SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_TOGGLE FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 14: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.bytesToInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setDuty(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_DUTY" + "::v = " + v);
                            setResponse(Integer.toString(radioSettings.getDuty()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_DUTY");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 15: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_DUTY SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_DUTY FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 16: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.bytesToInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setDwell(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_DWELL SUCCESS" + "::v = " + v);
                            setResponse(Integer.toString(radioSettings.getDwell()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_DWELL FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 17: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_DWELL SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_DWELL FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 18: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.bytesToInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setAccessTimeout(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT SUCCESS" + "::v = " + v);
                            setResponse(Integer.toString(radioSettings.getAccessTimeout()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 19: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 20: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.bytesToInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setSession(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_SESSION SUCCESS" + "::v = " + v);
                            setResponse(Integer.toString(radioSettings.getSession()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_SESSION FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 21: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_SESSION SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_SESSION FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 22: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.bytesToInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setSelectFlag(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG SUCCESS" + "::v = " + v);
                            setResponse(Integer.toString(radioSettings.getSelectFlag()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 23: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 25: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_SELECT SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_SELECT FAIL");
                        }
                        break;
                    }
                    case 26: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_CW_TEST_START SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_CW_TEST_START FAIL::v = 0");
                        }
                        sendMessageToHandler(0, 63, v, null);
                        setState(0, getState2());
                        break;
                    }
                    case 27: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 28: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int resResult = data[2] & 0xFF;
                        if (resResult == 0) {
                            byte index = readData[0];
                            byte target = readData[1];
                            byte action = readData[2];
                            byte bank = readData[3];
                            int offset = ByteUtils2.bytesToInt(readData, 7);
                            if (offset > 0 && bank == 1) {// EPC
                                offset = offset - 16;
                            }
                            offset = offset / 4;
                            byte ptrLen = readData[8];

                            int maskLen = dataLen - 10;
                            byte[] filter = new byte[maskLen];
                            System.arraycopy(readData, 10, filter, 0, maskLen);

                            String strSelectData = ByteUtils2.bytesToHexString(filter);

                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM" + "::" + "index= " + index + " ,target=" + target + " ,action=" + action + " ,bank=" + bank + " ,startPos=" + offset + " ,cnt=" + ptrLen + " ,mask=" + (strSelectData != null ? strSelectData : "NO CRITERIA"));
                            if (ptrLen != 0) { // add
                                DebugLog.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::ADD CRITERIA::INDEX =" + index);
                                setListener(new PacketEvent(bank, strSelectData, offset, ptrLen, action));
                                setResponse("1");
                            } else {
                                DebugLog.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::NO CRITERIA::INDEX =" + index);
                                setResponse("0");
                            }
                        } else {
                            setResponse(null);
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 29: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_SEL_PARM SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_SEL_PARM FAIL");
                        }
                        break;
                    }
                    case 30: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_REBOOT SUCCESS");
                            setResponse(Integer.toString(0));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_REBOOT FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 32: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START SUCCESS");
                            setResponse(Integer.toString(v));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START FAIL");
                            setResponse(null);
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 33: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE SUCCESS");
                            setResponse(Integer.toString(v));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE FAIL");
                            setResponse(null);
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 34: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_FW_UPDATE_END SUCCESS");
                            setResponse(Integer.toString(v));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_FW_UPDATE_END FAIL");
                            setResponse(null);
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 35: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int v = ByteUtils2.bytesToInt(readData, dataLen - 1);
                        if (v != -1) {
                            radioSettings.setRegion(v);
                        }
                        DebugLog.log(3, false, "PCP", " CODE_E710_GET_REGION" + "::v = " + v);
                        setResponse(Integer.toString(radioSettings.getRegion()));
                        setState(0, getState2());
                        break;
                    }
                    case 36: {
                        int v = data[2] & 0xFF;
                        boolean connected = opened;
                        if (v == 0) {
                            if (!connected) {
                                sendMessageToHandler(0, 22, 0, null);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_REGION SUCCESS");
                        } else {
                            if (!connected) {
                                sendMessageToHandler(0, 22, -1, null);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_REGION FAIL::v = 0");
                        }
                        setResponse(Integer.toString(v));
                        setState(0, getState2());
                        opened = false;
                        break;
                    }
                    case 37: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_READ SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_READ FAIL");
                        }
                        break;
                    }
                    case 38: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE FAIL");
                        }
                        break;
                    }
                    case 39: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK FAIL");
                        }
                        break;
                    }
                    case 40: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_KILL SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_KILL FAIL");
                        }
                        break;
                    }
                    case 44: {
                        byte[] readData = new byte[4];
                        System.arraycopy(data, 3, readData, 0, 4);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.bytesToInt(readData, 3);
                            DebugLog.log(3, true, TAG, " CODE_E710_GET_TAG_FOCUS SUCCESS::v = " + radioSettings.getTagFocus());
                            setResponse(Integer.toString(v));
                        } else {
                            DebugLog.log(3, true, TAG, " CODE_E710_GET_TAG_FOCUS FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 45: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_TAG_FOCUS SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_TAG_FOCUS FAIL");
                        }
                        setResponse(Integer.toString(v));
                        setState(0, getState2());
                        break;
                    }
                    case 46: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " E710_GET_FAST_ID SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " E710_GET_FAST_ID FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 47: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_FAST_ID SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_FAST_ID FAIL");
                        }
                        break;
                    }
                    case 52: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_REMOVE_SELECT SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_REMOVE_SELECT FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 53: {
                        int currentState = getState2();
                        int resResult = data[2] & 0xFF;
                        if (resResult == 0) {
                            if (currentState == 512) {
                                DebugLog.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS SUCCESS");

                                int chCnt = Math.min(data[3] & 0xFF, Math.max(0, (nRFReceive - 4) / 4));
                                int totalChLen = chCnt * 4;
                                byte[] totalCh = new byte[totalChLen];
                                System.arraycopy(data, 4, totalCh, 0, totalCh.length);
                                byte[] tempCh = new byte[4];
                                int totalChIndex = 0;
                                int intCh = 0;
                                int result = 0;
                                for (int i = 0; i < chCnt; i++) {
                                    for (int j = 0; j < 4; j++) {
                                        tempCh[j] = totalCh[totalChIndex++];
                                    }
                                    intCh = ByteUtils2.bytesToInt(tempCh, 3);
                                    DebugLog.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS" + "::intCh = " + intCh);
                                    if (intCh > 0) {
                                        // scale the channel value to six digits
                                        int ch_value_len = (int) (Math.log10(intCh) + 1);
                                        if (ch_value_len < 6) {
                                            if (ch_value_len == 5) {
                                                intCh = intCh * 10;
                                            } else if (ch_value_len == 4) {
                                                intCh = intCh * 100;
                                            } else if (ch_value_len == 3) {
                                                intCh = intCh * 1000;
                                            } else if (ch_value_len == 2) {
                                                intCh = intCh * 10000;
                                            } else if (ch_value_len == 1) {
                                                intCh = intCh * 100000;
                                            } else {
                                                DebugLog.log(3, true, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS" + "::Range error 1");
                                            }
                                        } else if (ch_value_len > 6) {
                                            int div = ch_value_len - 6;
                                            int tens = 10;
                                            for (int t = 0; t < div; t++) {
                                                result = intCh / tens;
                                                tens *= 10;
                                            }
                                            intCh = result;
                                        }
                                    } else {
                                        DebugLog.log(3, true, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS" + "::Range error 2");
                                    }
                                    String channel = Integer.toString(intCh);
                                    DebugLog.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS" + "::channel = " + channel);
                                    channelList.add(channel);
                                }
                            } else {
                                DebugLog.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS" + "::STATE CHANGED");
                            }
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 54: {
                        int currentState = getState2();
                        int resResult = data[2] & 0xFF;
                        if (resResult == 0) {
                            if (currentState == 512) {
                                DebugLog.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS SUCCESS");

                                int chCnt = Math.min(data[3] & 0xFF, Math.max(0, (nRFReceive - 4) / 4));
                                int totalChLen = chCnt * 4;
                                byte[] totalCh = new byte[totalChLen];
                                System.arraycopy(data, 4, totalCh, 0, totalCh.length);
                                byte[] tempCh = new byte[4];
                                int totalChIndex = 0;
                                int intCh = 0;
                                int result = 0;
                                for (int i = 0; i < chCnt; i++) {
                                    for (int j = 0; j < 4; j++) {
                                        tempCh[j] = totalCh[totalChIndex++];
                                    }
                                    intCh = ByteUtils2.bytesToInt(tempCh, 3);
                                    DebugLog.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS" + "::intCh = " + intCh);
                                    if (intCh > 0) {
                                        // scale the channel value to six digits
                                        int ch_value_len = (int) (Math.log10(intCh) + 1);
                                        if (ch_value_len < 6) {
                                            if (ch_value_len == 5) {
                                                intCh = intCh * 10;
                                            } else if (ch_value_len == 4) {
                                                intCh = intCh * 100;
                                            } else if (ch_value_len == 3) {
                                                intCh = intCh * 1000;
                                            } else if (ch_value_len == 2) {
                                                intCh = intCh * 10000;
                                            } else if (ch_value_len == 1) {
                                                intCh = intCh * 100000;
                                            } else {
                                                DebugLog.log(3, true, "PCP", " CODE_E710_GET_ENABLE_CHANNELS" + "::Range error 1");
                                            }
                                        } else if (ch_value_len > 6) {
                                            int div = ch_value_len - 6;
                                            int tens = 10;
                                            for (int t = 0; t < div; t++) {
                                                result = intCh / tens;
                                                tens *= 10;
                                            }
                                            intCh = result;
                                        }
                                    } else {
                                        DebugLog.log(3, true, "PCP", " CODE_E710_GET_ENABLE_CHANNELS" + "::Range error 2");
                                    }
                                    String channel = Integer.toString(intCh);
                                    DebugLog.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS" + "::channel = " + channel);
                                    channelList.add(channel);
                                }
                            } else {
                                DebugLog.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS" + "::STATE CHANGED");
                            }
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 55: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            sendMessageToHandler(0, 22, 0, null);
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS SUCCESS");
                        } else {
                            sendMessageToHandler(0, 22, -1, null);
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS FAIL = " + v);
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 56: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_BLOCK_WRITE SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_BLOCK_WRITE FAIL");
                        }
                        break;
                    }
                    case 57: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_BLOCK_PERMAL_LOCK SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_BLOCK_PERMAL_LOCK FAIL");
                        }
                        break;
                    }
                    case 58: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_BLOCK_ERASE SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_BLOCK_ERASE FAIL");
                        }
                        break;
                    }
                    case 60: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.bytesToInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setRfPowerLimit(v / 100);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT SUCCESS" + "::v = " + radioSettings.getRfPowerLimit());
                            setResponse(Integer.toString(radioSettings.getRfPowerLimit()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 61: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT FAIL");
                        }
                        setResponse(Integer.toString(v));
                        setState(0, getState2());
                        break;
                    }
                    case 62: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 FAIL = " + v);
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 68: {
                        if ((data[2] & 0xFF) == 0) {
                            setResponse(Integer.toString(data[3] & 0xFF));
                        } else {
                            setResponse(Integer.toString(data[2] & 0xFF));
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 69: {
                        setResponse(Integer.toString(data[2] & 0xFF));
                        setState(0, getState2());
                        break;
                    }
                    case 72: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_ANT_PORT SUCCESS");
                            setResponse(Integer.toString(ByteUtils2.bitmaskToList(data[3]).get(0)));
                        } else {
                            setResponse(Integer.toString(toErrorCode(v)));
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_ANT_PORT FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 73: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_E710_SET_ANT_PORT SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_E710_SET_ANT_PORT FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 78: {
                        inventoryActive = true;
                        keepAliveHandler.removeCallbacks(keepAliveTask);
                        keepAliveHandler.postDelayed(keepAliveTask, 4000);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM FAIL");
                        }
                        break;
                    }
                    case 79: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_BULK SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_BULK FAIL");
                        }
                        break;
                    }
                    case 80: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_SWITCH_PRIVATE_MODE SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_SWITCH_PRIVATE_MODE FAIL");
                        }
                        break;
                    }
                    case 81: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_SWITCH_NORMAL_MODE SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_SWITCH_NORMAL_MODE FAIL");
                        }
                        break;
                    }
                    case 82: {
                        int dataLen = nRFReceive - 2;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 2, readData, 0, dataLen);
                        int resResult = data[2] & 0xFF;
                        if (resResult == 0) {
                            int v = ByteUtils2.bytesToShort(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setGen2xState(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_GEN2X_STATE SUCCESS" + "::v = " + v);
                            setResponse(Integer.toString(radioSettings.getGen2xState()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_GEN2X_STATE FAIL");
                            setResponse(Integer.toString(toErrorCode(resResult)));
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 83: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_GEN2X_STATE SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_GEN2X_STATE FAIL");
                        }
                        setResponse(Integer.toString(toErrorCode(v)));
                        setState(0, getState2());
                        break;
                    }
                    case 84: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_START_INVENTORY_ENCODING SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_START_INVENTORY_ENCODING FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 85: {
                        byte seqid_array[] = new byte[2];
                        System.arraycopy(data, 3, seqid_array, 0, seqid_array.length);
                        int seqId_short = ByteUtils2.bytesToShort(seqid_array, 1);
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ADD_ENCODING_INFORMATION SUCCESS" + "::SEQ ID = " + seqId_short);
                            sendMessageToHandler(0, 66, 0, Integer.toString(seqId_short));
                        } else {
                            int error = v;
                            if (v == 7) {
                                error = -42;
                            } else if (v == 8) {
                                error = -41;
                            } else if (v == 9) {
                                error = -40;
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_ADD_ENCODING_INFORMATION FAIL" + "::SEQ ID = " + seqId_short + " , Error = " + error);
                            sendMessageToHandler(0, 66, error, Integer.toString(seqId_short));
                        }
                        break;
                    }
                    case 86: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY_ENCODING SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY_ENCODING FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 98: {
                        int dataLen = nRFReceive - 3;
                        byte[] readData = new byte[dataLen];
                        System.arraycopy(data, 3, readData, 0, dataLen);
                        DebugLog.log(3, false, "PCP", "#####CODE_E710_GET_RF_MODE_EXPANSION::buffer#####");
                        ByteUtils2.printHex(data, data.length);
                        DebugLog.log(3, false, "PCP", "#####CODE_E710_GET_RF_MODE_EXPANSION::RFData#####");
                        ByteUtils2.printHex(readData, dataLen);
                        int cmdResult = data[2] & 0xFF;
                        if (cmdResult == 0) {
                            int v = ByteUtils2.bytesToInt(readData, dataLen - 1);
                            if (v != -1) {
                                radioSettings.setRfMode(v);
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_MODE_EXPANSION SUCCESS" + "::v = " + v);
                            setResponse(Integer.toString(radioSettings.getRfMode()));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_GET_RF_MODE_EXPANSION FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 99: {
                        int v = data[2] & 0xFF;
                        DebugLog.log(3, false, "PCP", "#####CODE_E710_SET_RF_MODE_EXPANSION::buffer#####");
                        ByteUtils2.printHex(data, data.length);
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_MODE_EXPANSION SUCCESS");
                            setResponse(Integer.toString(v));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_RF_MODE_EXPANSION FAIL" + "::v = " + v);
                            setResponse(Integer.toString(toErrorCode(v)));
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 100: {
                        DebugLog.log(3, false, "PCP", " //////////////// CODE_E710_GET_PKG_VERTION //////////////");
                        ByteUtils2.printHex(data, data.length);
                        int resResult = data[2] & 0xFF;
                        if (resResult == 0) {
                            byte[] readData = new byte[4];
                            System.arraycopy(data, 3, readData, 0, 4);
                            int v = ByteUtils2.bytesToInt(readData, 3);
                            radioSettings.setPackageVersion(v);
                            DebugLog.log(3, true, TAG, " CODE_E710_GET_PKG_VERTION SUCCESS::v = " + radioSettings.getPackageVersion());
                            setResponse(Integer.toString(v));
                        } else {
                            setResponse(Integer.toString(1));
                            DebugLog.log(3, true, TAG, " CODE_E710_GET_PKG_VERTION FAIL");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 101: {
                        DebugLog.log(3, false, "PCP", " //////////////// CODE_E710_SET_PKG_VERTION //////////////");
                        ByteUtils2.printHex(data, data.length);
                        int resResult = data[2] & 0xFF;
                        if (resResult == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_PKG_VERTION SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_SET_PKG_VERTION FAIL");
                        }
                        setResponse(Integer.toString(resResult));
                        setState(0, getState2());
                        break;
                    }
                    case 108: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ENABLE_DUPLICATE_INVENTORY SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_ENABLE_DUPLICATE_INVENTORY FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    case 109: {
                        int v = data[2] & 0xFF;
                        if (v == 0) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_DISABLE_DUPLICATE_INVENTORY SUCCESS");
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_DISABLE_DUPLICATE_INVENTORY FAIL::v = 0");
                        }
                        setState(0, getState2());
                        break;
                    }
                    default:
                        DebugLog.log(3, false, "PCP", " CODE DEFAULT");
                        setState(0, getState2());
                        break;
                }
                break;
            case 2: // report
                switch (cmdCode) {
                    case 3: {
                        if (inventoryActive) {
                            keepAliveHandler.removeCallbacks(keepAliveTask);
                            keepAliveHandler.postDelayed(keepAliveTask, 4000);
                        }
                        int dataLen = nRFReceive - 3;
                        byte[] spiData = new byte[dataLen];
                        System.arraycopy(data, 3, spiData, 0, spiData.length);
                        int epcLen = data[2] & 0xFF;
                        if (nRFReceive < epcLen + 15) {
                            DebugLog.log(3, true, "PCP", " CODE_E710_INVEN_DATA::Length error::epcLength = " + epcLen + " ,nRFReceive = " + nRFReceive);
                            break;
                        }
                        byte[] epcData = new byte[epcLen + 2];
                        System.arraycopy(data, 3, epcData, 0, epcData.length);
                        String tagCode = bytesToHex(epcData, upperCase);
                        StringBuilder stringBuilder = new StringBuilder(tagCode);
                        int i = epcLen + 5 + 2;
                        double rssi = (short) ((data[i - 1] & 0xFF) << 8 | (data[i - 2] & 0xFF)) / 10.0;
                        if (rssiFilterEnabled && rssiLimit > rssi) {
                            DebugLog.log(3, false, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
                        } else {
                            if (radioSettings.getRssiOption() > 0) {
                                stringBuilder.append(";rssi:");
                                stringBuilder.append(rssi);
                            }
                            int tidLen = data[14 + epcLen] & 0xFF;
                            if (14 + epcLen + 1 + tidLen > nRFReceive) {
                                DebugLog.log(3, true, "PCP", " CODE_E710_INVEN_DATA::Length error::tidLength = " + tidLen + " ,nRFReceive = " + nRFReceive);
                                break;
                            }
                            if (tidLen != 0) {
                                byte[] tidData = new byte[tidLen];
                                System.arraycopy(data, (14 + epcLen + 1), tidData, 0, tidData.length);
                                stringBuilder.append("^custom=");
                                stringBuilder.append(getTIDPayload(tidData, 0, tidLen));
                                DebugLog.log(3, false, "PCP", " TIDData" + "::tidLength = " + tidLen + " ,tag = " + stringBuilder.toString());
                            }
                            if (epcDecodeEnabled) {
                                EPCData epcData2 = EPCConvert.getInstance().decode(stringBuilder.toString());
                                if (epcData2 != null) {
                                    if (!TextUtils.isEmpty(epcData2.getDecodeData())) {
                                        stringBuilder.append(";epcdc:");
                                        stringBuilder.append(epcData2.getDecodeData());
                                    }
                                }
                            }
                            if (reportDistance) {
                                postMessageToHandler(0, 17, 0, ByteUtils2.rssiToDistance(rssi));
                            } else if (reportLocation) {
                                stringBuilder.append(";loc:");
                                stringBuilder.append(ByteUtils2.rssiToDistance(rssi));
                                sendMessageToHandler(0, 5, 0, stringBuilder.toString());
                            } else {
                                if (reportPhase) {
                                    byte pha = (byte) (data[9 + epcLen] & 0xFF);
                                    stringBuilder.append(":pha:");
                                    stringBuilder.append(pha);
                                    DebugLog.log(3, false, "PCP", " CODE_E710_INVEN_DATA" + "::mIsPhase");
                                }
                                if (reportFrequency) {
                                    byte[] freq_array = new byte[4];
                                    System.arraycopy(data, 10 + epcLen, freq_array, 0, freq_array.length);
                                    int frequency = (freq_array[0] & 0xFF) + ((freq_array[1] & 0xFF) << 8) + ((freq_array[2] & 0xFF) << 16) + ((freq_array[3] & 0xFF) << 24);
                                    int zeroCount = (int) (Math.log10(frequency) + 1);
                                    int x = 10;
                                    if (zeroCount == 4) {
                                        x = 10;
                                    } else if (zeroCount == 5) {
                                        x = 100;
                                    } else if (zeroCount == 6) {
                                        x = 1000;
                                    }

                                    if (zeroCount >= 4) {
                                        stringBuilder.append(":freq:");
                                        accessCmdState = (new StringBuilder(String.format("%d.%d", frequency / x, frequency % x))).toString();
                                        stringBuilder.append(accessCmdState);
                                    }
                                }
                                sendMessageToHandler(0, 5, 0, stringBuilder.toString());
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_INVEN_DATA" + "::epcLength = " + epcLen + " ,TAG = " + stringBuilder.toString());
                        }
                        break;
                    }
                    case 41: {
                        int currentState = getState2();

                        int value = toAccessCmdMsg(accessState.getCommand());
                        DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_REPORT" + "::state = " + currentState + " ,cmdMsg = " + value);
                        stopAccessCmdResponseThreadE710();
                        setState(0, getState2());
                        if (currentState == 4) {
                            int dataLen = nRFReceive - 3;
                            byte[] readData = new byte[dataLen];
                            System.arraycopy(data, 3, readData, 0, readData.length);
                            int resCode = data[2] & 0xFF;
                            if (resCode == 16) {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_READ_REPORT SUCCESS");
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < readData.length; i++) {
                                    stringBuilder.append(String.format("%02X", readData[i] & 0xFF));
                                }
                                sendMessageToHandler(0, 7, 0, stringBuilder.toString());
                            } else {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_READ_REPORT FAIL");
                                sendMessageToHandler(0, 7, resCode, null);
                            }
                        } else if (currentState == 8) {
                            int resCode = data[2] & 0xFF;
                            if (resCode == 16) {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT SUCCESS");
                                sendMessageToHandler(0, value, 0, null);
                            } else {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT FAIL");
                                sendMessageToHandler(0, value, resCode, null);
                            }
                        } else if (currentState == 16) {
                            int resCode = data[2] & 0xFF;
                            if (resCode == 16) {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT SUCCESS");
                                sendMessageToHandler(0, 15, 0, null);
                            } else {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT FAIL");
                                sendMessageToHandler(0, 15, resCode, null);
                            }
                        } else if (currentState == 32) {
                            int resCode = data[2] & 0xFF;
                            if (resCode == 16) {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT SUCCESS");
                                sendMessageToHandler(0, 16, 0, null);
                            } else {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT FAIL");
                                sendMessageToHandler(0, 16, resCode, null);
                            }
                        } else if (currentState == 64) {
                            int resCode = data[2] & 0xFF;
                            if (resCode == 16) {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT SUCCESS");
                                sendMessageToHandler(0, 12, 0, null);
                            } else {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT FAIL");
                                sendMessageToHandler(0, 12, resCode, null);
                            }
                        } else if (currentState == 128) {
                            int resCode = data[2] & 0xFF;
                            if (resCode == 16) {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT SUCCESS");
                                sendMessageToHandler(0, 14, 0, null);
                            } else {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT FAIL");
                                sendMessageToHandler(0, 14, resCode, null);
                            }
                        } else if (currentState == 256) {
                            int resCode = data[2] & 0xFF;
                            if (resCode == 16) {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT SUCCESS");
                                sendMessageToHandler(0, 13, 0, null);
                            } else {
                                DebugLog.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT FAIL");
                                sendMessageToHandler(0, 13, resCode, null);
                            }
                        }
                        break;
                    }
                    case 63: {
                        int resCode = data[2] & 0xFF;
                        DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT error code = " + resCode);
                        int epcLen = data[3] & 0xFF;
                        if (nRFReceive < 4 + epcLen + 8 + 6 + 8) {
                            DebugLog.log(3, true, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::Length error::epcLength = " + epcLen + " ,nRFReceive = " + nRFReceive);
                            break;
                        }
                        byte[] epcData = new byte[epcLen];
                        System.arraycopy(data, 4, epcData, 0, epcData.length);
                        StringBuilder stringBuilder = new StringBuilder("epc:" + bytesToHex(epcData, false));
                        DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT" + "::EPC = " + stringBuilder);

                        byte[] tidData = new byte[8];
                        System.arraycopy(data, (4 + epcLen), tidData, 0, tidData.length);
                        stringBuilder.append(";tid:");
                        stringBuilder.append(ByteUtils2.bytesToHexString(tidData));
                        DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT" + "::TID = " + stringBuilder);

                        byte[] authData = new byte[6];
                        System.arraycopy(data, (4 + epcLen) + 8, authData, 0, authData.length);
                        stringBuilder.append(";challenge:");
                        stringBuilder.append(ByteUtils2.bytesToHexString(authData));
                        DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT" + "::AUTH = " + stringBuilder);

                        byte[] authResponse = new byte[8];
                        System.arraycopy(data, (4 + epcLen) + 8 + 6, authResponse, 0, authResponse.length);
                        stringBuilder.append(";response:");
                        stringBuilder.append(ByteUtils2.bytesToHexString(authResponse));
                        DebugLog.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT" + "::RESPONSE = " + stringBuilder);

                        sendMessageToHandler(0, 56, 0, stringBuilder.toString());
                        break;
                    }
                    case 78: {
                        if (inventoryActive) {
                            keepAliveHandler.removeCallbacks(keepAliveTask);
                            keepAliveHandler.postDelayed(keepAliveTask, 4000);
                        }
                        int dataLen = nRFReceive - 3;
                        byte[] spiData = new byte[dataLen];
                        System.arraycopy(data, 3, spiData, 0, spiData.length);
                        int epcLen = data[2] & 0xFF;
                        if (nRFReceive < epcLen + 15) {
                            DebugLog.log(3, true, "PCP", " INVENTORY_CUSTOM_READ::Length error::epcLength = " + epcLen + " ,nRFReceive = " + nRFReceive);
                            break;
                        }
                        byte[] epcData = new byte[epcLen + 2];
                        System.arraycopy(data, 3, epcData, 0, epcData.length);
                        String tagCode = bytesToHex(epcData, upperCase);
                        StringBuilder stringBuilder = new StringBuilder(tagCode);
                        int i = epcLen + 5 + 2;
                        double rssi = (short) ((data[i - 1] & 0xFF) << 8 | (data[i - 2] & 0xFF)) / 10.0;
                        if (rssiFilterEnabled && rssiLimit > rssi) {
                            DebugLog.log(3, true, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
                        } else {
                            if (radioSettings.getRssiOption() > 0) {
                                stringBuilder.append(";rssi:");
                                stringBuilder.append(rssi);
                            }
                            int tidLen = data[14 + epcLen] & 0xFF;
                            if (14 + epcLen + 1 + tidLen > nRFReceive) {
                                DebugLog.log(3, true, "PCP", " INVENTORY_CUSTOM_READ::Length error::tidLength = " + tidLen + " ,nRFReceive = " + nRFReceive);
                                break;
                            }
                            if (tidLen != 0) {
                                byte[] tidData = new byte[tidLen];
                                System.arraycopy(data, (14 + epcLen + 1), tidData, 0, tidData.length);
                                stringBuilder.append("^custom=");
                                stringBuilder.append(getTIDPayload(tidData, 0, tidLen));
                                DebugLog.log(3, false, "PCP", " tidData" + "::tidLength = " + tidLen + " ,tag = " + stringBuilder.toString());
                            }
                            if (epcDecodeEnabled) {
                                EPCData epcData2 = EPCConvert.getInstance().decode(stringBuilder.toString());
                                if (epcData2 != null) {
                                    if (!TextUtils.isEmpty(epcData2.getDecodeData())) {
                                        stringBuilder.append(";epcdc:");
                                        stringBuilder.append(epcData2.getDecodeData());
                                    }
                                }
                            }
                            if (reportDistance) {
                                postMessageToHandler(0, 17, 0, ByteUtils2.rssiToDistance(rssi));
                            } else if (reportLocation) {
                                stringBuilder.append(";loc:");
                                stringBuilder.append(ByteUtils2.rssiToDistance(rssi));
                                sendMessageToHandler(0, 5, 0, stringBuilder.toString());
                            } else {
                                if (reportPhase) {
                                    byte pha = (byte) (data[9 + epcLen] & 0xFF);
                                    stringBuilder.append(":pha:");
                                    stringBuilder.append(pha);
                                    DebugLog.log(3, false, "PCP", " CODE_E710_INVEN_DATA" + "::mIsPhase");
                                }
                                if (reportFrequency) {
                                    byte[] freq_array = new byte[4];
                                    System.arraycopy(data, 10 + epcLen, freq_array, 0, freq_array.length);
                                    int frequency = (freq_array[0] & 0xFF) + ((freq_array[1] & 0xFF) << 8) + ((freq_array[2] & 0xFF) << 16) + ((freq_array[3] & 0xFF) << 24);
                                    int zeroCount = (int) (Math.log10(frequency) + 1);
                                    int x = 10;
                                    if (zeroCount == 4) {
                                        x = 10;
                                    } else if (zeroCount == 5) {
                                        x = 100;
                                    } else if (zeroCount == 6) {
                                        x = 1000;
                                    }

                                    if (zeroCount >= 4) {
                                        stringBuilder.append(":freq:");
                                        accessCmdState = (new StringBuilder(String.format("%d.%d", frequency / x, frequency % x))).toString();
                                        stringBuilder.append(accessCmdState);
                                    }
                                }
                                sendMessageToHandler(0, 18, 0, stringBuilder.toString());
                            }
                            DebugLog.log(3, false, "PCP", " INVENTORY_CUSTOM_READ::TAG = " + stringBuilder.toString());
                        }
                        break;
                    }
                    case 87: {
                        int dataLen = nRFReceive - 2;
                        byte[] spiData = new byte[dataLen];
                        System.arraycopy(data, 2, spiData, 0, spiData.length);
                        DebugLog.log(3, true, TAG, " analyzeRFE710::nRFReceive = " + nRFReceive + " ,pos = " + 2);
                        ByteUtils2.printHex(spiData, spiData.length);
                        int epcLen = spiData[0] & 0xFF;
                        if (spiData.length < epcLen + 13) {
                            DebugLog.log(3, true, "PCP", " CODE_E710_ENCODING_INVENTORY_DATA::Length error::epcLength = " + epcLen + " ,nRFReceive = " + nRFReceive);
                            break;
                        }
                        byte[] epcData = new byte[epcLen + 2];
                        System.arraycopy(spiData, 1, epcData, 0, epcData.length);
                        String tagCode = bytesToHex(epcData, upperCase);
                        StringBuilder stringBuilder = new StringBuilder(tagCode);
                        DebugLog.log(3, false, "PCP", "EPC = " + stringBuilder);
                        int i = epcLen + 3 + 2;
                        double rssi = (short) ((spiData[i - 1] & 0xFF) << 8 | (spiData[i - 2] & 0xFF)) / 10.0;
                        if (rssiFilterEnabled && rssiLimit > rssi) {
                            DebugLog.log(3, true, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
                        } else {
                            if (radioSettings.getRssiOption() > 0) {
                                stringBuilder.append(";rssi:");
                                stringBuilder.append(rssi);
                            }
                            DebugLog.log(3, false, "PCP", "EPC;RSSI = " + stringBuilder);

                            // phase byte, then 4 frequency bytes, then the TID length
                            int phaseIndex = i + 2;
                            int freqIndex = phaseIndex + 1;
                            int tidIndex = freqIndex + 4;
                            int tidLen = spiData[tidIndex] & 0xFF;
                            if (tidIndex + 1 + tidLen > spiData.length) {
                                DebugLog.log(3, true, "PCP", " CODE_E710_ENCODING_INVENTORY_DATA::Length error::TIDLength = " + tidLen + " ,nRFReceive = " + nRFReceive);
                                break;
                            }
                            if (tidLen != 0) {
                                byte[] tidData = new byte[tidLen];
                                System.arraycopy(spiData, tidIndex + 1, tidData, 0, tidData.length);
                                stringBuilder.append("^custom=");
                                stringBuilder.append(getTIDPayload(tidData, 0, tidLen));
                                DebugLog.log(3, false, "PCP", " TIDValue" + "::TIDLength = " + tidLen + " ,tag = " + stringBuilder.toString());
                            }
                            if (epcDecodeEnabled) {
                                EPCData epcData2 = EPCConvert.getInstance().decode(stringBuilder.toString());
                                if (epcData2 != null) {
                                    if (!TextUtils.isEmpty(epcData2.getDecodeData())) {
                                        stringBuilder.append(";epcdc:");
                                        stringBuilder.append(epcData2.getDecodeData());
                                    }
                                }
                            }
                            if (reportDistance) {
                                postMessageToHandler(0, 17, 0, ByteUtils2.rssiToDistance(rssi));
                            } else if (reportLocation) {
                                stringBuilder.append(";loc:");
                                stringBuilder.append(ByteUtils2.rssiToDistance(rssi));
                                sendMessageToHandler(0, 5, 0, stringBuilder.toString());
                            } else {
                                if (reportPhase) {
                                    byte pha = (byte) (spiData[phaseIndex] & 0xFF);
                                    stringBuilder.append(":pha:");
                                    stringBuilder.append(pha);
                                    DebugLog.log(3, false, "PCP", " CODE_E710_ENCODING_INVENTORY_DATA" + "::mIsPhase");
                                }
                                if (reportFrequency) {
                                    byte[] freq_array = new byte[4];
                                    System.arraycopy(spiData, freqIndex, freq_array, 0, freq_array.length);
                                    int frequency = (freq_array[0] & 0xFF) + ((freq_array[1] & 0xFF) << 8) + ((freq_array[2] & 0xFF) << 16) + ((freq_array[3] & 0xFF) << 24);
                                    int zeroCount = (int) (Math.log10(frequency) + 1);
                                    int x = 10;
                                    if (zeroCount == 4) {
                                        x = 10;
                                    } else if (zeroCount == 5) {
                                        x = 100;
                                    } else if (zeroCount == 6) {
                                        x = 1000;
                                    }

                                    if (zeroCount >= 4) {
                                        stringBuilder.append(":freq:");
                                        accessCmdState = (new StringBuilder(String.format("%d.%d", frequency / x, frequency % x))).toString();
                                        stringBuilder.append(accessCmdState);
                                    }
                                }

                                if (tidIndex + 1 + tidLen + 1 > spiData.length) {
                                    DebugLog.log(3, true, "PCP", " CODE_E710_ENCODING_INVENTORY_DATA::Length error::nRFReceive = " + nRFReceive);
                                    break;
                                }
                                byte[] antData = new byte[1];
                                System.arraycopy(spiData, tidIndex + 1 + tidLen, antData, 0, antData.length);
                                stringBuilder.append(";antid:");
                                stringBuilder.append((byte) (antData[0] & 0xFF));

                                sendMessageToHandler(0, 64, 0, stringBuilder.toString());
                            }
                            DebugLog.log(3, false, "PCP", " CODE_E710_ENCODING_INVENTORY_DATA" + "::epcLength = " + epcLen + " ,TAG = " + stringBuilder.toString());
                        }
                        break;
                    }
                    case 88: {
                        int dataLen = nRFReceive - 2;
                        byte[] resData = new byte[dataLen];
                        System.arraycopy(data, 2, resData, 0, resData.length);
                        int seqId_short = ByteUtils2.bytesToShort(resData, dataLen - 2);
                        int v = resData[2] & 0xFF;
                        if (v == 16) {
                            DebugLog.log(3, false, "PCP", " CODE_E710_BULK_ENCODING_REPORT SUCCESS" + "::SEQ ID = " + seqId_short);
                            sendMessageToHandler(0, 65, 0, Integer.toString(seqId_short));
                        } else {
                            DebugLog.log(3, false, "PCP", " CODE_E710_BULK_ENCODING_REPORT FAIL" + "::SEQ ID = " + seqId_short);
                            sendMessageToHandler(0, 65, v, Integer.toString(seqId_short));
                        }
                        break;
                    }
                    case 240: {
                        if (inventoryActive) {
                            keepAliveHandler.removeCallbacks(keepAliveTask);
                            keepAliveHandler.post(keepAliveTask);
                        }
                        DebugLog.log(3, false, "PCP", " CODE_E710_ALIVE_REPORT");
                        break;
                    }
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
