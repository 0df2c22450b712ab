package co.kr.veldazo.sled;

import java.io.File;

/**
 * 시리얼 기반 프로토콜 구현 클래스
 *
 * 시리얼 통신을 통한 RFID 리더 제어를 담당하는 클래스입니다.
 * BaseProtocol을 상속하여 시리얼 통신에 특화된 기능을 제공합니다.
 */
class SerProtocol extends BaseProtocol {

    // ========================================================================
    // 상수 및 필드 선언
    // ========================================================================

    /** 로그 태그 */
    private static final String TAG = SerProtocol.class.getSimpleName();

    /** 리더 스레드 */
    private Thread readThread;

    /** 핸들러 객체 */
    protected final SerialHandler handler = new SerialHandler(this);

    int mode = 0;

    int maxRetries = 2;

    int errorCode = 0;

    /** 커스텀 읽기 시 2562 레지스터에 기록하는 값 */
    int responseCode;

    /** 커스텀 읽기 오프셋 (2563 레지스터) */
    int customOffset;

    /** 커스텀 읽기 길이 (2564 레지스터) */
    int customLength;

    /** 커스텀 읽기 액세스 비밀번호 문자열 */
    String customData;

    /** 트리거 액션 리스너 */
    ITriggerAction triggerAction = null;

    /** 핫스왑 상태 플래그 (값이 0 이면 true) */
    private boolean connected;

    private String lastCommand;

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
        int currentState = getState();
        if (currentState == 2 || currentState == 0) {
            updateState(0, getState());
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

        updateState(0, getState());

        writeCommand(new byte[0]);
        ((ReaderControl) readThread).prepareInventory();

        updateState(2, 0);

        accessState.reset();
        accessState.setOperation(0x12);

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
        BaseProtocol.clearResponseQueue();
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

        updateState(0, getState());

        writeCommand(new byte[0]);
        ((ReaderControl) readThread).prepareInventory();

        updateState(2, 0);

        accessState.reset();
        accessState.setOperation(0x12);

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
        BaseProtocol.clearResponseQueue();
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

        updateState(0, getState());

        writeCommand(new byte[0]);
        ((ReaderControl) readThread).prepareInventory();

        updateState(2, 0);

        accessState.reset();
        accessState.setOperation(0x12);
        BaseProtocol.clearResponseQueue();
        writeRegister(0xf000, 0xf);

        return 0;
    }

    /**
     * 인벤토리 중지
     *
     * @return 성공(0), 실패(-1), 중단 실패(-17), 잘못된 상태(-11)
     */
    protected int stopInventory() {
        Logger.log(3, false, TAG, "indyStop::GetState() = " + getState());
        if (!isAvailable()) return -1;

        // RSSI 필터링 해제
        int intlittle32 = writeRegister(0x907, 0x0);
        Logger.log(3, false, TAG, "STOP INV_RSSI_FILTERING = " + intlittle32);
        intlittle32 = writeRegister(0x908, 0x0);
        Logger.log(3, false, TAG, "STOP INV_RSSI_FILTERING_THRESHOLD = " + intlittle32);

        if (getState() == 2 || getState() == 0) {

            accessState.reset();
            accessState.setOperation(0x1);

            if (this.disableTidReport == true) {
                if (radioAbortOperation() == 0) {
                    writeCommand(new byte[0]);
                    return 0;
                }
                return -17;
            } else {
                updateState(0, getState());

                writeCommand(new byte[0]);
                ByteUtils2.sleep(300L);
                return 0;
            }
        } else if (getState() == 1) {
            accessState.reset();
            accessState.setOperation(0x1);
            updateState(0, 13238271);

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

        updateState(0, 13238271);
        updateState(1, 0);

        BaseProtocol.clearResponseQueue();
        accessState.reset();
        accessState.setOperation(0x2f);

        ((ReaderControl) readThread).prepareAccess();
        BaseProtocol.clearResponseQueue();
        int accessPassword = ByteUtils2.parseAccessPassword(password);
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

        BaseProtocol.clearResponseQueue();
        accessState.reset();
        accessState.setOperation(0x2f);
        BaseProtocol.clearResponseQueue();
        int accessPassword = ByteUtils2.parseAccessPassword(password);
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

        this.updateState(0, this.getState());
        updateState(4, 0);

        BaseProtocol.clearResponseQueue();
        accessState.reset();
        accessState.setOperation(0xd);

        int accessPassword = ByteUtils2.parseAccessPassword(password);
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

        BaseProtocol.clearResponseQueue();
        accessState.reset();
        accessState.setOperation(operation);

        int size = data.length();
        if ((size % 4 != 0)) {
            return -1;
        }
        int wordCount = size / 4;
        char[] chars = data.toCharArray();
        int[] words = new int[100];
        ByteUtils2.hexToWords(words, chars);
        int accessPassword = ByteUtils2.parseAccessPassword(password);
        updateState(0, this.getState());
        updateState(8, 0);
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

        updateState(0, getState());
        updateState(16, 0);
        BaseProtocol.clearResponseQueue();
        accessState.reset();
        accessState.setOperation(0xc);

        char[] actionChars = action.toCharArray();
        char[] maskChars = mask.toCharArray();
        int[] actionWords = new int[16];
        ByteUtils2.hexToWords(actionWords, actionChars);
        int[] maskWords = new int[16];
        ByteUtils2.hexToWords(maskWords, maskChars);

        int accessPassword = ByteUtils2.parseAccessPassword(password);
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

        updateState(0, getState());
        updateState(32, 0);
        BaseProtocol.clearResponseQueue();
        accessState.reset();
        accessState.setOperation(10);

        int killValue = ByteUtils2.parseKillPassword(killPassword);
        int accessValue = ByteUtils2.parseAccessPassword(accessPassword);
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

        BaseProtocol.clearResponseQueue();

        accessState.reset();
        accessState.setOperation(2);

        int size = data.length();
        if (size % 4 != 0) {
            return -1;
        }
        int dwcount = size / 4;
        char[] chars = data.toCharArray();
        int[] words = new int[100];
        ByteUtils2.hexToWords(words, chars);
        int intlittle32 = ByteUtils2.parseAccessPassword(password);
        updateState(0, getState());
        updateState(64, 0);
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

        updateState(0, getState());
        updateState(128, 0);
        BaseProtocol.clearResponseQueue();
        accessState.reset();
        accessState.setOperation(9);

        int accessPassword = ByteUtils2.parseAccessPassword(password);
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

        updateState(0, getState());
        updateState(256, 0);
        BaseProtocol.clearResponseQueue();
        accessState.reset();
        accessState.setOperation(7);

        String data = "0000";
        char[] firstChars = data.toCharArray();
        char[] secondChars = data.toCharArray();
        int[] firstWords = new int[16];
        ByteUtils2.hexToWords(firstWords, firstChars);
        int[] secondWords = new int[16];
        ByteUtils2.hexToWords(secondWords, secondChars);
        int intlittle32 = ByteUtils2.parseAccessPassword(password);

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
        boolean initResult = updater.begin();
        if (initResult) {
            postMessage(0, 53, 0, null);
            writeProfile = updater.writeDefaultProfile();
        } else {
            postMessage(0, 53, -1, null);
        }
        boolean readProfile = updater.end();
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
                boolean initResult = updater.begin();
                setReady(true);
                if (initResult) {
                    postMessage(0, 53, 0, null);
                    writeProfile = updater.writeProfile(path);
                } else {
                    postMessage(0, 53, -1, null);
                }
                boolean readProfile = updater.end();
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

}
