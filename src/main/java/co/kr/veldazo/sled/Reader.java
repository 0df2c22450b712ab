package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The reader of the integrated sled (the platform's "sled" service): BTReader's sibling for a
 * sled on the handheld itself, driving a SerProtocol. One reader exists; getReader rebinds it to
 * the latest caller. The API calls hold lock, which the protocol also takes when it closes the
 * sled on its own. Results: 0 ok, -3 argument out of range, -4 another command pending, -5 not
 * connected, -11 no inventory to stop, -12 battery too low, -37 hot-swap, -1 failure.
 */
public class Reader extends AbstractReader {
    private static final String TAG = Reader.class.getSimpleName();
    static final Object lock = new Object();
    private static Reader instance;

    private Context context;
    private Handler handler;
    private SerProtocol protocol;

    private Reader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** The reader, bound to this context and handler; null when either is missing. */
    public static Reader getReader(Context context, Handler handler) {
        synchronized (lock) {
            DebugLog.log(3, true, TAG, "getReader");
            if (context == null || handler == null) {
                return null;
            }
            if (instance == null) {
                instance = new Reader(context, handler);
            } else {
                instance.context = context;
                instance.handler = handler;
            }
            return instance;
        }
    }

    /** Opens the sled: probes for an R2000 module and falls back to an E710 (Exxx) one. */
    @Override
    public boolean SD_Open() {
        SerProtocol created = protocol == null ? newProtocol() : null;
        synchronized (lock) {
            DebugLog.log(3, true, TAG, "SD_Open");
            if (protocol == null) {
                protocol = created;
            } else {
                protocol.reinit(context, handler);
            }
            return protocol != null && protocol.openSledIntegrated();
        }
    }

    /**
     * The protocol's own handler binds to the looper of the thread that builds it, so a caller
     * without a looper has it built on the looper of the handler it gave.
     */
    private SerProtocol newProtocol() {
        if (Looper.myLooper() != null) {
            return new SerProtocol(context, handler);
        }
        FutureTask<SerProtocol> build = new FutureTask<>(() -> new SerProtocol(context, handler));
        handler.post(build);
        try {
            return build.get();
        } catch (InterruptedException | ExecutionException e) {
            DebugLog.log(0, true, TAG, "SD_Open::" + e);
            return null;
        }
    }

    /** 1 while the open sled answers (R2000: connecting state 0 or 1; E710: its battery level), else 0. */
    public int SD_GetConnectState() {
        synchronized (lock) {
            if (protocol == null || !protocol.isAvailable()) {
                return 0;
            }
            if (protocol.getProtocolVersion() == 1) {
                int state = protocol.processSdCommand((byte) 8);
                return state == 0 || state == 1 ? 1 : 0;
            }
            return protocol.processSdCmd((byte) 1) >= 0 ? 1 : 0;
        }
    }

    /** Tells the sled the host leaves and releases the session, as a forced close does. */
    public int SD_Disconnect() {
        synchronized (lock) {
            DebugLog.log(3, true, TAG, "SD_Disconnect");
            if (protocol == null || !protocol.isAvailable()) {
                return -5;
            }
            if (protocol.getProtocolVersion() == 1) {
                protocol.processSdCommand((byte) 113);
            } else {
                protocol.processSdCmd((byte) 113);
            }
            return protocol.closeSledInternal() ? 0 : -1;
        }
    }

    @Override
    public boolean SD_Close() {
        synchronized (lock) {
            DebugLog.log(3, true, TAG, "SD_Close");
            if (protocol == null) {
                return false;
            }
            protocol.closeSled();
            protocol = null;
            return true;
        }
    }

    @Override
    public int RF_SetRssiTrackingState(int state) {
        synchronized (lock) {
            if (state < 0 || state > 1) {
                return -3;
            }
            int check = check();
            if (check != 0) {
                return check;
            }
            String value = Integer.toString(state);
            return protocol.getProtocolVersion() == 1 ? protocol.setSetting2(17, value) : protocol.setSetting(17, value);
        }
    }

    /** Power in dBm, 5 to 30; an R2000 module takes it in tenths, an E710 one in hundredths. */
    @Override
    public int RF_SetRadioPowerState(int power) {
        synchronized (lock) {
            if (power < 5 || power > 30) {
                return -3;
            }
            int check = check();
            if (check != 0) {
                return check;
            }
            if (protocol.getProtocolVersion() == 1) {
                return protocol.setRegSetting2(31, Integer.toString(power * 10), null, null, "0");
            }
            return protocol.setRegSetting(31, Integer.toString(power * 100), null, null, "0");
        }
    }

    @Override
    public int RF_PerformInventory(boolean turboMode, boolean enableSelection, boolean ignorePC) {
        return RF_PerformInventory(turboMode, enableSelection, ignorePC, false);
    }

    /** Starts an inventory once the battery level (sled command 1) is above 7. */
    @Override
    public int RF_PerformInventory(boolean turboMode, boolean enableSelection, boolean ignorePC, boolean isEPCDecode) {
        synchronized (lock) {
            DebugLog.log(3, true, TAG, "RF_PerformInventory");
            int check = check();
            if (check != 0) {
                return check;
            }
            protocol.epcDecodeEnabled = isEPCDecode;
            if (protocol.getProtocolVersion() == 1) {
                if (protocol.processSdCommand((byte) 1) <= 7) {
                    return -12;
                }
                if (!protocol.enableSelectionForINV(enableSelection, 18)) {
                    return -1;
                }
                return protocol.startInventoryWithFlags(turboMode, ignorePC, false, false, false, false);
            }
            if (protocol.processSdCmd((byte) 1) <= 7) {
                return -12;
            }
            if (!protocol.enableSelection(enableSelection, 18) || !protocol.enableFastId(false)) {
                return -1;
            }
            return protocol.startInventory(turboMode, ignorePC, false, false, false, false);
        }
    }

    @Override
    public int RF_StopInventory() {
        synchronized (lock) {
            DebugLog.log(3, true, TAG, "RF_StopInventory");
            if (protocol == null || !protocol.isAvailable()) {
                return -1;
            }
            return protocol.getProtocolVersion() == 1 ? protocol.stopInventory() : protocol.stopInventory2();
        }
    }

    /** 0 when a command may go to the sled, else the reason it may not. */
    private int check() {
        if (protocol == null || !protocol.isAvailable()) {
            return -5;
        }
        if (protocol.isHotswapState()) {
            return -37;
        }
        if (protocol.getState2() != 0) {
            return -4;
        }
        return 0;
    }
}
