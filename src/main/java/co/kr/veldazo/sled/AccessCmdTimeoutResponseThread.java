/*
 * Polls about once a millisecond until cancel is called or the protocol reports that its access
 * command has ended. If the elapsed time passes timeout first, it calls onAccessCmdTimeout once
 * and exits.
 */
package co.kr.veldazo.sled;

/**
 * Watches a running access command and calls onAccessCmdTimeout when the timeout passes while
 * the command still runs (AccessCmdResponseWaitThread's twin for the command timeout).
 */
class AccessCmdTimeoutResponseThread extends Thread {
    private final BaseProtocol protocol;
    private final long timeout;
    private volatile boolean cancelled;

    AccessCmdTimeoutResponseThread(BaseProtocol protocol, long timeout) {
        this.protocol = protocol;
        // Zero selects the default the access-command threads use.
        this.timeout = timeout == 0 ? 300 : timeout;
    }

    long getTimeout() {
        return timeout;
    }

    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        long start = System.nanoTime();
        while (!cancelled && protocol.isAccessCmdRunning()) {
            // Elapsed nanoseconds divided by 1,000,000 give whole milliseconds, and the test is
            // strictly greater than. With the default 300, the callback therefore fires at the
            // first check made at least 301 ms after start.
            if ((System.nanoTime() - start) / 1_000_000 > timeout) {
                protocol.onAccessCmdTimeout();
                return;
            }
            ByteUtils2.sleep(1);
        }
    }
}
