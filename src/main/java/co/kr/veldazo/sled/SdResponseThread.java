/*
 * Polls the protocol's pending state every millisecond until it reads 0, cancel is called or the
 * timeout runs out. Only the timeout path stores the -32 text and calls setState.
 */
package co.kr.veldazo.sled;

/**
 * Waits for the reply to a sled command: the reply handler clears the protocol's pending-command
 * flags. If they are still set when the timeout passes, "-32" (no reply) is stored as the reply
 * and the flags are cleared. The caller starts it and joins it for getTimeout() + 100 ms.
 */
class SdResponseThread extends Thread {
    private static final String TAG = SdResponseThread.class.getSimpleName();
    /** The wait when the caller passes 0. */
    static final long DEFAULT_TIMEOUT = 1000;

    private final BaseProtocol protocol;
    private final long timeout;
    private volatile boolean cancelled;

    SdResponseThread(BaseProtocol protocol, long timeout) {
        this.protocol = protocol;
        // Only 0 is replaced; any other value is kept as given.
        this.timeout = timeout == 0 ? DEFAULT_TIMEOUT : timeout;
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
        while (!cancelled && protocol.getState2() != 0) {
            // Elapsed time comes from nanoTime, which ignores wall-clock changes, and is truncated
            // to whole milliseconds; with 1000, the wait ends on the first check past 1000 ms.
            if ((System.nanoTime() - start) / 1_000_000 > timeout) {
                DebugLog.log(3, false, TAG, getName() + " timeout::" + timeout);
                protocol.setStoredText(Integer.toString(-32));
                protocol.setState(0, protocol.getState2());
                return;
            }
            ByteUtils2.sleep(1);
        }
    }
}
