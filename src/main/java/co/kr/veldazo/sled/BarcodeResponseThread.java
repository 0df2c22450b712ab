/*
 * Thread that waits for the protocol's state to change from 3, and once its timeout has passed
 * stores the text "-32" as the result and leaves the state at 3. The timeout is 500 unless a
 * non-zero value is given to the constructor or to setTimeout. cancel() clears both loop flags so
 * the wait stops without storing anything.
 */
package co.kr.veldazo.sled;

import android.os.SystemClock;

public class BarcodeResponseThread extends Thread {

    private final static String logTag = BarcodeResponseThread.class.getSimpleName();
    private BaseProtocol protocol;
    private long timeout;
    private boolean running;
    private boolean cancelled;

    public BarcodeResponseThread(BaseProtocol protocol, long timeout) {
        Logger.log(3,false,logTag, "BarcodeResponseThread");
        if (protocol == null) {
            Logger.log(0,true,logTag, "protocol is null");
        }

        this.protocol = protocol;
        cancelled = false;
        setTimeout(timeout);
    }

    /**
     * Zero falls back to 500; any other value is used as given.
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
        timeout = 500;
    }

    /**
     * The loop sees these flags on its next pass and exits without writing a stored text.
     */
    public void cancel() {
        cancelled = true;
        running = false;
    }

    @Override
    public void run() {
        Logger.log(3,true,logTag, "BarcodeResponseThread::run...");
        // With no protocol the thread ends before it enters the loop.
        if (protocol == null) {
            Logger.log(0,true,logTag, "mProtocol is null");
            return;
        }

        Logger.log(3,false,logTag, "Enter BarcodeResponseThread loop");
        long startTime;

        running = true;
        startTime = SystemClock.elapsedRealtime();

        // wait while the barcode state stays 3; on timeout report -32 as the response
        while (running && !cancelled) {
            // Any state other than 3 ends the wait at once and leaves the stored text alone.
            if (protocol.getState() != 3) {
                Logger.log(3,true,logTag, "GetBCState => " + protocol.getState());
                running = false;
                break;
            }
            else {
                long current = SystemClock.elapsedRealtime();
                // Example: with the default 500, if the state is still 3 at 501 elapsed, the
                // stored text becomes "-32".
                if ((current - startTime) > timeout) {
                    protocol.setStoredText(Integer.toString(-32));
                    running = false;
                    protocol.setState(3);

                    Logger.log(0,true,logTag, "BarcodeResponseThread timeout::" + timeout);
                    break;
                }
            }
        }

        Logger.log(3,true,logTag, "Escape BarcodeResponseThread loop");
    }
}
