/*
 * Watchdog thread that spins while the protocol reports an access command as running, and calls
 * the protocol's onAccessCmdFailed if that command outlasts the access timeout held in the
 * protocol's radio settings. The loop ends early when cancel() is called or when the command stops
 * running on its own. The timeout passed to the constructor or set later is kept and returned by
 * getTimeout, but run() never reads it.
 */
package co.kr.veldazo.sled;

import android.os.SystemClock;

public class AccessCmdResponseThreadE710 extends Thread {

    private final static String logTag = AccessCmdResponseThreadE710.class.getSimpleName();
    private BaseProtocol protocol;
    private long timeout;
    /**
     * Set true only when run() starts; cancel() clears it and also sets cancelled, and the loop
     * checks both on every pass.
     */
    private boolean running;
    private boolean cancelled;

    public AccessCmdResponseThreadE710(BaseProtocol protocol, long timeout) {
        Logger.log(3,false,logTag, "AccessCmdResponseThread");
        if (protocol == null) {
            Logger.log(0,true,logTag, "protocol is null");
        }

        this.protocol = protocol;
        cancelled = false;
        setTimeout(timeout);
    }

    /**
     * Zero picks the default for this protocol type; any other value, even a negative one, is
     * stored unchanged.
     */
    public void setTimeout(long timeout) {
        Logger.log(3,false,logTag, "setTimeout");
        if (timeout == 0) {
            setTimeoutDefault();
        } else {
            this.timeout = timeout;
        }
    }

    /**
     * A null protocol falls through to the 5000 branch, because the instanceof tests run only
     * after the null check.
     */
    public void setTimeoutDefault() {
        Logger.log(3,false,logTag, "setTimeoutDefault");
        if ((protocol != null) && (protocol instanceof SerProtocol || protocol instanceof USBSerProtocol)) {
            timeout = 300;
        } else {
            timeout = 5000;
        }
    }

    public long getTimeout() {
        Logger.log(3,false,logTag, "getTimeout");
        return timeout;
    }

    public void cancel() {
        Logger.log(3,false,logTag, "cancel");
        cancelled = true;
        running = false;
    }

    @Override
    public void run() {
        Logger.log(3,false,logTag, "AccessCmdResponseThreadE710::run...");
        // With no protocol the thread ends at once, without waiting and without reporting a
        // failure.
        if (protocol == null) {
            Logger.log(0,true,logTag, "mProtocol is null");
            return;
        }

        Logger.log(3,false,logTag, "Enter AccessCmdResponseThreadE710 loop");
        boolean timeexceed = false;
        long startTime;

        running = true;
        startTime = SystemClock.elapsedRealtime();

        // the timeout is taken from the protocol's timer, not from this thread's setting
        while (running && !cancelled && protocol.isAccessCmdRunning()) {
            long current = SystemClock.elapsedRealtime();
            // Example: with an access timeout of 2000 and the command still running at 2001
            // elapsed, the loop breaks with timeexceed set.
            if ((current - startTime) > protocol.radioSettings.getAccessTimeout()) {
                timeexceed = true;
                break;
            }
        }

        try {
            // The running state is checked again, so a command that finished just as the time ran
            // out is not reported as failed.
            if (timeexceed && protocol.isAccessCmdRunning()) {
                protocol.onAccessCmdFailed();
            }
        } catch (NullPointerException e) {
            Logger.log(0,true,logTag, "exception mProtocol is null");
        }

        Logger.log(3,false,logTag, "Escape AccessCmdResponseThreadE710 loop");
    }
}
