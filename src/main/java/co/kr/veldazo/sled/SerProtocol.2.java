package co.kr.veldazo.sled;

/**
 * Serial variant of BaseProtocol. It maps each response frame to stored text according to the
 * request state that readState reports as pending.
 */
class SerProtocol extends BaseProtocol {

    /**
     * Logger TAG
     **/
    private static final String TAG = SerProtocol.class.getSimpleName();

    private Thread readThread;
    int responseCode;
    int customLength;
    int mode = 0;
    /**
     * Handler for message
     **/
    protected final SerialHandler handler = new SerialHandler(this);

    private SledManager sledManager;

    /**
     * Analyze and generate message based on response data
     *
     * @param data - response data
     */
    protected int analyzeResponse(byte[] data) {

        // state codes of the pending request
        int baseState = readState();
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
            postMessage(4, 90, 0, (Object) null);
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
                String val = Integer.toString(ByteUtils2.parseWithRadix(result, 16), 10);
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
            if (data != null && data.length > 7) setSledType(data[6]);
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
            if (isFrameValid(data)) {
                String result = parseVersionPayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65616) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parseVersionPayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66832) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePresetPayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66864) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePresetPayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66896) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePresetPayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66928) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePresetPayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66400) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parseVersionPayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66560) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parseVersionPayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66704) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66672) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67088) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67104) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67120) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67136) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67152) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67168) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67184) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67200) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67216) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67328) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parseVersionPayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65632) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65648) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65664) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65680) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66384) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66048) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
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
            if (isFrameValid(data)) {
                setStoredText("0");
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65808) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                setStoredText("0");
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66688) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66656) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65824) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                setStoredText("0");
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65888) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                setStoredText("0");
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66576) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                setStoredText("0");
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66592) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67344) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                setStoredText("0");
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 67360) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66816) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66848) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66880) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66912) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66336) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                setStoredText("0");
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65904) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65920) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66368) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65936) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65872) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                setStoredText("0");
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66352) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                setStoredText("0");
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65840) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                setStoredText("0");
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 65856) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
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

            if (isFrameValid(data)) {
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

            if (isFrameValid(data)) {
                String result = parseResult(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66192) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parseResult(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66304) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
                String result = parseResult(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        } else if (baseState == 66320) {
            if (data.length < 7 || !isValidCommand(baseState, data[6])) {
                return 0;
            }

            if (isFrameValid(data)) {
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

            if (isFrameValid(data)) {
                String result = parsePayload(data);
                setStoredText(result);
            } else {
                setStoredText(Integer.toString(-5));
            }
        }
        // reset state
        updateState(0, readState());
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

}
