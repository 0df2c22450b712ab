package com.obrovik.serial.utils;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the sled's native serial port (the /dev/ttyUSB ports, which only the handheld has)
 * and the sled module behind it. Opening takes the first path named. The module answers each valid
 * frame (STX 02699601, CRC-16/ARC of length and data, length, both low byte first; the data is a
 * module and a function code, then TLVs of a 1-byte tag, 2-byte length high byte first and the
 * value) after ANSWER_MS on the port's reader thread, with a frame of the same form carrying
 * module, function, status 0000 and its data: battery (15 01) D0 the level (100) and D2 the
 * charging flag (0); version (09 01) D0 the text V1.00; PSAM (13 xx) open 00, close 01, detect 02
 * and deactivate 04 acknowledged, activate 08 with the card's ATR (3B00) and exchange 05 with the
 * card's answer to the APDU in D1, both as a D1 TLV: GET CHALLENGE (INS 84) gives Le random bytes
 * and 9000, any other instruction 6D00; LED (06 00) sets the LED named by the first TLV to the
 * second's value. Other frames are acknowledged; an SQ610 grip's text frames get no answer. A
 * started response timer (in seconds) that is not cancelled reports code 15, "Time out".
 */
public class SerialPortTool {
    static final int ANSWER_MS = 10;
    private static final Map<Integer, Integer> leds = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private volatile ExecutorService reader;
    private volatile SerialPortListener listener;
    private String pathName = "";
    private int speed = -1;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            SerialPortListener current = listener;
            if (current != null) {
                current.onFail("15", "Time out");
            }
        }
    };

    /**
     * Whether the sled's LED of this number is lit.
     */
    public static boolean isLedOn(int which) {
        Integer on = leds.get(which);
        return on != null && on != 0;
    }

    /**
     * 0 when opened, 1 when no path was given.
     */
    public synchronized int openSerialPort(List<String> paths, int speed) {
        if (paths == null || paths.isEmpty()) {
            return 1;
        }
        this.pathName = paths.get(0);
        this.speed = speed;
        if (reader == null) {
            reader = Executors.newSingleThreadExecutor();
        }
        return 0;
    }

    public int close() {
        closeSerial();
        return 0;
    }

    public synchronized void closeSerial() {
        if (reader != null) {
            reader.shutdownNow();
            reader = null;
        }
        cancelTimer();
    }

    /**
     * 0 when written, 6 ("Failed to send") when the port is closed.
     */
    public synchronized int sendBuffData(final byte[] data, final int length) {
        if (reader == null) {
            return 6;
        }
        reader.execute(new Runnable() {
            @Override
            public void run() {
                byte[] answer = answer(data, length);
                SerialPortListener current = listener;
                if (answer == null || current == null) {
                    return;
                }
                try {
                    Thread.sleep(ANSWER_MS);
                } catch (InterruptedException e) {
                    return;
                }
                current.onReceive(answer);
            }
        });
        return 0;
    }

    private byte[] answer(byte[] frame, int length) {
        String hex = BytesUtil.bytes2HexString(frame).substring(0, 2 * Math.min(length, frame.length));
        if (hex.length() < 20 || !hex.startsWith("02699601")) {
            return null;
        }
        int size = Integer.parseInt(hex.substring(14, 16) + hex.substring(12, 14), 16);
        if (hex.length() != 16 + 2 * size || !hex.substring(8, 12).equals(BytesUtil.CrcCall(BytesUtil.hexString2Bytes(hex.substring(12))))) {
            return null;
        }
        String code = hex.substring(16, 20);
        String tlvs = hex.substring(20);
        String data = "";
        if (code.equals("1501")) {
            data = "D0000164" + "D2000100";
        } else if (code.equals("0901")) {
            data = "D00005" + BytesUtil.bytes2HexString("V1.00".getBytes());
        } else if (code.equals("1308")) {
            data = "D100023B00";
        } else if (code.equals("1305")) {
            String card = card(value(tlvs, 1));
            data = "D1" + String.format("%04X", card.length() / 2) + card;
        } else if (code.equals("0600")) {
            leds.put(Integer.parseInt(value(tlvs, 0), 16), Integer.parseInt(value(tlvs, 1), 16));
        }
        String reply = code + "0000" + data;
        String lengthHex = String.format("%02X%02X", (reply.length() / 2) & 0xFF, (reply.length() / 2) >> 8);
        return BytesUtil.hexString2Bytes("02699601" + BytesUtil.CrcCall(BytesUtil.hexString2Bytes(lengthHex + reply)) + lengthHex + reply);
    }

    /**
     * The value of the TLV at this position.
     */
    private static String value(String tlvs, int index) {
        int at = 0;
        for (int i = 0; i < index; i++) {
            at += 6 + 2 * Integer.parseInt(tlvs.substring(at + 2, at + 6), 16);
        }
        return tlvs.substring(at + 6, at + 6 + 2 * Integer.parseInt(tlvs.substring(at + 2, at + 6), 16));
    }

    /**
     * The PSAM card's answer to an APDU (CLA INS P1 P2 [Le]).
     */
    private String card(String apdu) {
        if (apdu.length() >= 8 && apdu.substring(2, 4).equals("84")) {
            byte[] challenge = new byte[apdu.length() >= 10 ? Integer.parseInt(apdu.substring(8, 10), 16) : 8];
            random.nextBytes(challenge);
            return BytesUtil.bytes2HexString(challenge) + "9000";
        }
        return "6D00";
    }

    public void setOnListener(SerialPortListener listener) {
        this.listener = listener;
    }

    public void startTimer(int time) {
        handler.postDelayed(timeout, time * 1000L);
    }

    public void cancelTimer() {
        handler.removeCallbacks(timeout);
    }

    public void removeTimerCallbacks() {
        cancelTimer();
    }

    public int getCurrentSpeed() {
        return speed;
    }

    public String getPathName() {
        return pathName;
    }
}
