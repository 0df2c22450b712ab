package co.kr.veldazo.sled;

import android.content.Context;

/**
 * The barcode session a protocol runs on the sled's barcode engine: started or stopped, paused
 * or resumed (telling the resume listener), and the engine state it reports to the protocol (1
 * open, 0 closed). Reading and writing the engine's parameters is not done here: those calls
 * answer NOT_SUPPORTED (-36) or null.
 */
class BarcodeController {
    private Context context;
    private BaseProtocol protocol;
    private BCResumeListener resumeListener;
    private boolean started;
    private boolean paused;
    private boolean pressed;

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
        if (listener != null) {
            setResumeListener(listener);
        }
        BCResumeListener target;
        synchronized (this) {
            paused = false;
            target = resumeListener;
        }
        if (target != null) {
            target.onCompleted(started ? 0 : -1);
        }
    }

    synchronized void setResumeListener(BCResumeListener listener) { resumeListener = listener; }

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

    int getParamInt(int type, String param) { return AbstractReader.NOT_SUPPORTED; }
    String getParamStr(int type, String param) { return null; }
    int setParamStr(int type, String param, String value) { return AbstractReader.NOT_SUPPORTED; }
    String getParameter(int type) { return null; }
    int setParameter(int type, String value) { return AbstractReader.NOT_SUPPORTED; }
    int getSupportedDevicesInfo() { return AbstractReader.NOT_SUPPORTED; }
}
