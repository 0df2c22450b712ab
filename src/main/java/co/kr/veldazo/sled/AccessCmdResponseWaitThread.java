/*
 * Watchdog thread that spins while the protocol reports an access command as running, and calls
 * onAccessCmdFailed once the command outlasts this thread's own timeout. The timeout comes from
 * the constructor or from setTimeout, where zero selects 300 for the two serial protocol types and
 * 5000 for any other. A cancel() call or the command ending on its own stops the loop with no
 * failure report.
 */
package co.kr.veldazo.sled;

import android.os.SystemClock;

class AccessCmdResponseWaitThread extends Thread {

    private final static String logTag = AccessCmdResponseWaitThread.class.getSimpleName();
    private BaseProtocol protocol;
    private boolean running;
    private long timeout;
    private boolean cancelled;

    public AccessCmdResponseWaitThread(BaseProtocol protocol, long timeout) {
        Logger.log(3,false,logTag, "AccessCmdResponseThread");
        if (protocol == null) {
            Logger.log(0,true,logTag, "protocol is null");
        }

        this.protocol = protocol;
        cancelled = false;
        setTimeout(timeout);
    }

    /**
     * Zero means use the default; other values, including negative ones, are stored as given, and
     * a negative one ends the wait on the first pass.
     */
    public void setTimeout(long timeout) {
        Logger.log(3,false,logTag, "setTimeout");
        if (timeout == 0) {
            setTimeoutDefault();
        } else {
            this.timeout = timeout;
        }
    }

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

    /**
     * Sets both flags, so the loop in run() exits on its next check.
     */
    public void cancel() {
        Logger.log(3,false,logTag, "cancel");
        cancelled = true;
        running = false;
    }

    @Override
    public void run() {
        Logger.log(3,false,logTag, "AccessCmdResponseThread::run...");
        if (protocol == null) {
            Logger.log(0,true,logTag, "mProtocol is null");
            return;
        }

        Logger.log(3,false,logTag, "Enter AccessCmdResponseThread loop");
        boolean timeexceed = false;
        long startTime;

        running = true;
        startTime = SystemClock.elapsedRealtime();

        while (running && !cancelled && protocol.isAccessCmdRunning()) {
            long current = SystemClock.elapsedRealtime();
            // Example: a SerProtocol with the default 300 that still has its command running at
            // 301 elapsed breaks out with timeexceed set.
            if ((current - startTime) > timeout) {
                timeexceed = true;
                break;
            }
        }

        try {
            // The command is checked again so one that completed right at the deadline is not
            // failed; a cancelled or finished wait skips the callback.
            if (timeexceed && protocol.isAccessCmdRunning()) {
                protocol.onAccessCmdFailed();
            }
        } catch (NullPointerException e) {
            Logger.log(0,true,logTag, "exception mProtocol is null");
        }

        Logger.log(3,false,logTag, "Escape AccessCmdResponseThread loop");
    }
}
