package co.kr.veldazo.sled;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The barcode session a protocol runs on the sled's barcode engine: started or stopped, paused
 * or resumed (telling the resume listener), the engine state it reports to the protocol (1 open,
 * 0 closed), and the session's parameters (the wedge's settings, by item number and name), kept
 * for the session. The devices it supports are not known here: that call answers NOT_SUPPORTED.
 */
class BarcodeController {
    private Context context;
    private BaseProtocol protocol;
    private BCResumeListener resumeListener;
    private boolean started;
    private boolean paused;
    private boolean pressed;
    private final Map<String, String> params = new HashMap<>();

    BarcodeController(Context context, BaseProtocol protocol) {
        this.context = context;
        this.protocol = protocol;
    }

    void init() { start(); }
    void initialize() { start(); }

    synchronized void start() {
        started = true;
        paused = false;
    }

    synchronized void stop() {
        started = false;
        pressed = false;
    }

    void release() { stop(); }
    void destroy() { stop(); resumeListener = null; }

    /** Moves the session to a new context and protocol. */
    synchronized void update(Context context, BaseProtocol protocol) {
        this.context = context;
        this.protocol = protocol;
    }

    void reset(Context context, BaseProtocol protocol) {
        update(context, protocol);
        start();
    }

    synchronized void pause() { paused = true; }

    void resume(BCResumeListener listener) {
        BCResumeListener target;
        synchronized (this) {
            if (listener != null) {
                resumeListener = listener;
            }
            paused = false;
            target = resumeListener;
        }
        if (target != null) {
            target.onCompleted(started ? 0 : -1);
        }
    }

    /** A session already running tells a new listener so (0). */
    void setResumeListener(BCResumeListener listener) {
        boolean running;
        synchronized (this) {
            resumeListener = listener;
            running = started && !paused;
        }
        if (listener != null && running) {
            listener.onCompleted(0);
        }
    }

    /** Reports the engine state to the protocol: 1 open, 0 closed. */
    void checkStatus() {
        boolean open;
        synchronized (this) {
            open = started && !paused;
        }
        protocol.setState(open ? 1 : 0);
    }

    synchronized boolean press() { return pressed = started && !paused; }
    boolean pressTrigger() { return press(); }
    synchronized void release(boolean decode) { pressed = false; }
    void releaseTrigger(boolean decode) { release(decode); }

    /** A parameter as a number; -1 when it is not set or not a number. */
    int getParamInt(int type, String param) { return ByteUtils2.toInt(getParamStr(type, param)); }
    synchronized String getParamStr(int type, String param) { return params.get(type + "/" + param); }
    synchronized int setParamStr(int type, String param, String value) { params.put(type + "/" + param, value); return 0; }
    synchronized String getParameter(int type) { return params.get(Integer.toString(type)); }
    synchronized int setParameter(int type, String value) { params.put(Integer.toString(type), value); return 0; }
    int getSupportedDevicesInfo() { return AbstractReader.NOT_SUPPORTED; }
}
