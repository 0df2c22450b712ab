/*
 * Exposes a single sled reader that sends each RFID, barcode and sled command to the protocol that
 * fits the attached hardware. For each API call a caller passes up to three forms of the call
 * (R2000 module, E710 module, USB sled), and form() picks one: first by whether the protocol is a
 * USBSerProtocol, then by its protocol version. Almost every dispatch goes through call, text or
 * channels. These take the shared lock, run check() (sled open, not hot-swapping, no command
 * pending) and then run the chosen form, so a missing form yields NOT_SUPPORTED and a refusal
 * yields its code. getReader must come first to bind the context and handler. SD_Open then builds
 * or reinitialises the protocol, and SD_Close drops it so that the next open starts afresh. A
 * package firmware update runs as two stages linked by PackageStage callbacks, and the RFID stage
 * is posted to the main looper after the MCU stage completes.
 */
package co.kr.veldazo.sled;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;

import co.kr.veldazo.sled.driver.UsbSerialDriver;
import co.kr.veldazo.sled.driver.UsbSerialProber;
import co.kr.veldazo.sled.packageUpdate.PackageUpdataFile;
import co.kr.veldazo.sled.packageUpdate.PkgEntryInfo;
import co.kr.veldazo.sled.packageUpdate.PkgEntryInfoList;
import co.kr.veldazo.sled.packageUpdate.UpdateCallback;
import co.kr.veldazo.sled.packageUpdate.UpdateCallbackOld;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.IntSupplier;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The reader of the integrated sled (the platform's "sled" service), driving a SerProtocol, or,
 * where the platform has no sled service, of a sled attached over USB, driving a USBSerProtocol:
 * BTReader's sibling for a sled on the handheld. One reader exists; getReader rebinds it to
 * the latest caller. The API calls hold lock, which the protocol also takes when it closes the
 * sled on its own. Results: 0 ok, -3 argument out of range, -4 another command pending, -5 not
 * connected, -11 no inventory to stop, -12 battery too low, -37 hot-swap, -1 failure, -36 a call
 * the sled's module (R2000 or E710) or the USB sled's protocol lacks. Tag access and updates
 * answer at once; their results reach the handler (what 0: arg1 7 read data, 8 write, 9/10
 * password writes, 15 lock, 16 kill, 12-14 block commands, 51/52 TAM1/TAM2, 23-25 update begin,
 * progress and end, 53-55 the DYN profile's, 57-59 the OEM registers'; what 1: 48-50 the sled
 * firmware's; what 4, arg1 88 a scanned barcode).
 */
public class Reader extends AbstractReader {
    private static final String TAG = Reader.class.getSimpleName();
    /**
     * One monitor for the whole class: it is static and package-private, so the single instance
     * and the protocol classes in this package synchronize on the same object. Java monitors are
     * reentrant, so a form that calls another API method from inside call() (RF_SetRegionISO,
     * RF_checkRegionISO, RF_SetEnableChannels by country) takes the lock again without blocking.
     */
    static final Object lock = new Object();
    /** The barcode session's trigger modes, by BC_SetBarcodeTriggerMode's number (BTReader's names). */
    private static final List<String> TRIGGER_MODES = Arrays.asList("Level", "Pulse", "Edge", "Autostand");
    /** The handheld models (internal sleds) a firmware package names, as BTReader lists them. */
    private static final List<String> MODELS = Arrays.asList("HF550XR", "X40", "S10", "T10", "FX50", "S21");
    /** The rate of a USB sled's serial line (an E710 sled). */
    private static final int USB_BAUD = 921600;
    /** How long SD_Open waits for the user's answer to the USB permission request. */
    private static final int USB_PERMISSION_WAIT_SECONDS = 30;
    /**
     * Created only inside getReader under lock; later calls reuse it and just swap its context and
     * handler.
     */
    private static Reader instance;

    /**
     * Replaced by every getReader call; an open protocol keeps the context and handler it was
     * built or last reinitialised with until SD_Open hands it the new ones.
     */
    private Context context;
    private Handler handler;
    /** SerProtocol for the integrated sled, USBSerProtocol for a USB sled; null while none is open. */
    private BaseProtocol protocol;
    /**
     * Maps barcode parameter type codes to the bytes sent to the engine and holds their valid
     * ranges; SB_GetParamValue and SB_SetParamValue consult it before any command goes out.
     */
    private final SbParamRegistry params = new SbParamRegistry();

    /**
     * Private so that getReader is the only way in, which keeps one instance.
     */
    private Reader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** The reader, bound to this context and handler; null when either is missing. */
    public static Reader getReader(Context context, Handler handler) {
        synchronized (lock) {
            DebugLog.log(3, true, TAG, "getReader");
            // Tested before the instance is touched, so a null argument never replaces a context
            // or handler already bound.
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

    /**
     * Opens the sled: the integrated one probing for an R2000 module and falling back to an E710
     * (Exxx) one; where the platform has no sled service, a sled attached over USB, once the user
     * lets the app use it.
     */
    @Override
    public boolean SD_Open() {
        // USB is probed only on a first open and only where getSystemService("sled") answers null;
        // with a protocol already in place the device stays null and the existing protocol is
        // reused, whatever its kind.
        UsbDevice device = protocol == null && context.getSystemService("sled") == null ? usbSled() : null;
        // Without the user's leave the open stops here, before any protocol is built.
        if (device != null && !usbPermission(device)) {
            return false;
        }
        // Built outside the lock and through onLooper, which may have to wait for the handler's
        // thread; nothing is built when a protocol already exists.
        BaseProtocol created = protocol != null ? null
                : onLooper(device != null ? () -> new USBSerProtocol(context, handler, 0) : () -> new SerProtocol(context, handler));
        synchronized (lock) {
            DebugLog.log(3, true, TAG, "SD_Open");
            // On a first open the new protocol is stored; it is null when onLooper's work threw,
            // and the integrated path below then answers false.
            if (protocol == null) {
                protocol = created;
            } else if (usb() != null) {
                usb().reInit(context, handler, 0);
            } else {
                ser().reinit(context, handler);
            }
            // The integrated sled opens here under the lock; only a USB sled continues past this
            // block.
            if (usb() == null) {
                return protocol != null && ser().openSledIntegrated();
            }
        }
        // The lock is released before this step because openViaUSB runs on the handler's looper
        // when the caller's thread has none. If the caller kept the lock while waiting in
        // task.get(), the synchronized block on that looper thread could never enter. A null or
        // failed result becomes false.
        return Boolean.TRUE.equals(onLooper(() -> {
            synchronized (lock) {
                return usb() != null && usb().openViaUSB(USB_BAUD);
            }
        }));
    }

    /**
     * Runs work on this thread or, when it has no looper, on the looper of the handler the caller
     * gave: the protocol's own handler, and a USB sled's read thread, bind to the looper of the
     * thread that builds them. Null when the work fails.
     */
    private <T> T onLooper(Callable<T> work) {
        // FutureTask gives the same result-or-exception path whether the work runs here or on the
        // handler's thread.
        FutureTask<T> task = new FutureTask<>(work);
        // A thread with a looper runs the work inline. This includes the handler's own thread, so
        // that thread never posts to itself and then waits.
        if (Looper.myLooper() != null) {
            task.run();
        } else {
            // The caller blocks in get() until the handler's looper runs the task; an exception
            // thrown by the work surfaces there as an ExecutionException.
            handler.post(task);
        }
        try {
            return task.get();
        } catch (InterruptedException | ExecutionException e) {
            // A failure of the work, or an interrupt while waiting, is logged and turned into
            // null, which SD_Open treats as a failed open.
            DebugLog.log(0, true, TAG, "SD_Open::" + e);
            return null;
        }
    }

    /** The device of the first sled the USB serial prober finds attached; null when there is none. */
    private UsbDevice usbSled() {
        // Only the first driver found is used when several sleds are attached; an empty list means
        // no USB sled, and SD_Open then builds a SerProtocol.
        List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers((UsbManager) context.getSystemService(Context.USB_SERVICE));
        return drivers.isEmpty() ? null : drivers.get(0).getDevice();
    }

    /**
     * Whether the user lets the app use the USB sled. Without that leave the user is asked, and the
     * answer (heard by a USBEventReceiver) awaited, except on the main thread, which delivers it:
     * there the open fails and a later one finds the leave given.
     */
    private boolean usbPermission(UsbDevice device) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // A leave already given skips both the receiver and the request.
        if (manager.hasPermission(device)) {
            return true;
        }
        CompletableFuture<Boolean> answer = new CompletableFuture<>();
        // The receiver completes the future with the answer it hears; it is registered before the
        // request goes out, so the answer cannot arrive unheard.
        USBEventReceiver receiver = new USBEventReceiver(context, answer::complete);
        receiver.register();
        // The intent names this package, so the permission broadcast comes back to this app's
        // receiver.
        Intent request = new Intent(USBEventReceiver.ACTION_USB_PERMISSION).setPackage(context.getPackageName());
        manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, request, PendingIntent.FLAG_MUTABLE));
        // Returning false here instead of waiting matters: on the main thread a blocking get()
        // would stall the very looper that delivers the answer.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        try {
            // Waits at most USB_PERMISSION_WAIT_SECONDS; a refusal, a timeout and an interrupt all
            // make the open fail.
            return answer.get(USB_PERMISSION_WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            receiver.unregister();
            return false;
        }
    }

    /** The USB sled's protocol; null for the integrated sled. */
    private USBSerProtocol usb() {
        // instanceof is false for null, so with no protocol open this returns null and callers
        // fall through to ser(), which then returns null too.
        return protocol instanceof USBSerProtocol ? (USBSerProtocol) protocol : null;
    }

    /** The integrated sled's protocol. */
    private SerProtocol ser() {
        // A plain cast: callers reach it only after usb() returned null, so the protocol is a
        // SerProtocol or null at that point.
        return (SerProtocol) protocol;
    }

    /** Whether a sled is open and answers commands. */
    private boolean available() {
        // The null test comes first, so neither accessor is used on a missing protocol; the
        // protocol's kind then decides whose isAvailable is asked.
        return protocol != null && (usb() != null ? usb().isAvailable() : ser().isAvailable());
    }

    /** 1 while the open sled answers (R2000: connecting state 0 or 1; E710: its battery level), else 0. */
    public int SD_GetConnectState() {
        // No check() here, so a hot-swap or a pending command does not change the answer; only
        // availability and one sled command decide it.
        synchronized (lock) {
            if (!available()) {
                return 0;
            }
            if (usb() != null) {
                // The USB form (and the E710 form below) asks sled command 1 and counts any
                // non-negative answer as connected, so a battery level of 0 still gives 1.
                return usb().processSdCmd((byte) 1) >= 0 ? 1 : 0;
            }
            // A version-1 (R2000) sled answers command 8 with a connecting state; any other state,
            // including an error code, gives 0.
            if (ser().getProtocolVersion() == 1) {
                int state = ser().processSdCommand((byte) 8);
                return state == 0 || state == 1 ? 1 : 0;
            }
            return ser().processSdCmd((byte) 1) >= 0 ? 1 : 0;
        }
    }

    /** Tells the sled the host leaves and releases the session, as a forced close does. */
    public int SD_Disconnect() {
        synchronized (lock) {
            DebugLog.log(3, true, TAG, "SD_Disconnect");
            // Answers -5 when nothing is open, so a disconnect after SD_Close or before SD_Open
            // sends nothing.
            if (!available()) {
                return -5;
            }
            if (usb() != null) {
                // Command 113's answer is ignored; only the close decides the result.
                usb().processSdCmd((byte) 113);
                return usb().closeSledInternal() ? 0 : -1;
            }
            if (ser().getProtocolVersion() == 1) {
                ser().processSdCommand((byte) 113);
            } else {
                ser().processSdCmd((byte) 113);
            }
            // Unlike SD_Close, the protocol field stays set, so a later SD_Open reinitialises this
            // protocol instead of building a new one.
            return ser().closeSledInternal() ? 0 : -1;
        }
    }

    @Override
    public boolean SD_Close() {
        synchronized (lock) {
            DebugLog.log(3, true, TAG, "SD_Close");
            // False only when no sled was ever opened or it is already closed.
            if (protocol == null) {
                return false;
            }
            if (usb() != null) {
                usb().closeSledInternal();
            } else {
                ser().closeSled();
            }
            // Clearing the field makes the next SD_Open probe for a USB sled again and build a
            // fresh protocol.
            protocol = null;
            return true;
        }
    }

    @Override
    public int RF_SetRssiTrackingState(int state) {
        String value = Integer.toString(state);
        // The RSSI report is setting 17, written through each form's plain setting call rather
        // than as a register; the range test runs before any sled is asked.
        return !inRange(state, 0, 1) ? -3 : call(() -> ser().setSetting2(17, value), () -> ser().setSetting(17, value), () -> usb().setSetting(17, value));
    }

    /** Power in dBm, 5 to 30; an R2000 module takes it in tenths, an E710 one in hundredths. */
    @Override
    public int RF_SetRadioPowerState(int power) {
        // For example, 30 dBm becomes "300" for an R2000 module and "3000" for E710 and USB sleds;
        // out-of-range values are refused with -3 before any text reaches a sled.
        String e710 = Integer.toString(power * 100);
        return !inRange(power, 5, 30) ? -3 : call(() -> ser().setRegSetting2(31, Integer.toString(power * 10), null, null, "0"),
                () -> ser().setRegSetting(31, e710, null, null, "0"), () -> usb().setRegSettingMulti(31, e710, null, null, "0"));
    }

    @Override
    public int RF_PerformInventory(boolean turboMode, boolean enableSelection, boolean ignorePC) {
        // Delegates with EPC decoding off.
        return RF_PerformInventory(turboMode, enableSelection, ignorePC, false);
    }

    /** Starts an inventory once the battery level (sled command 1) is above 7. */
    @Override
    public int RF_PerformInventory(boolean turboMode, boolean enableSelection, boolean ignorePC, boolean isEPCDecode) {
        synchronized (lock) {
            DebugLog.log(3, true, TAG, "RF_PerformInventory");
            // check(), the battery test and the start all run under one hold of the lock, so no
            // other reader call can come in between.
            int check = check();
            if (check != 0) {
                return check;
            }
            // The decode flag is stored on the protocol, and it is set even when the battery test
            // below refuses the start.
            protocol.epcDecodeEnabled = isEPCDecode;
            USBSerProtocol usb = usb();
            if (usb != null) {
                // A level of 7 or less refuses with -12: 8 starts and 7 does not. A negative error
                // answer is also refused.
                if (usb.processSdCmd((byte) 1) <= 7) {
                    return -12;
                }
                // Selection for command 18 and FastID off must both succeed; if either fails the
                // answer is -1 and no inventory is started.
                if (!usb.enableSelectionE710(enableSelection, 18) || !usb.indyEnableFastIDE710(false)) {
                    return -1;
                }
                return usb.indyInventoryE710(turboMode, ignorePC, false, false, false, false);
            }
            // Version-1 (R2000) modules use their own selection and start calls and skip the
            // FastID step.
            if (ser().getProtocolVersion() == 1) {
                if (ser().processSdCommand((byte) 1) <= 7) {
                    return -12;
                }
                if (!ser().enableSelectionForINV(enableSelection, 18)) {
                    return -1;
                }
                return ser().startInventoryWithFlags(turboMode, ignorePC, false, false, false, false);
            }
            // The remaining E710 form reads the level with processSdCmd and also turns FastID off
            // before starting.
            if (ser().processSdCmd((byte) 1) <= 7) {
                return -12;
            }
            if (!ser().enableSelection(enableSelection, 18) || !ser().enableFastId(false)) {
                return -1;
            }
            return ser().startInventory(turboMode, ignorePC, false, false, false, false);
        }
    }

    @Override
    public int RF_StopInventory() {
        synchronized (lock) {
            DebugLog.log(3, true, TAG, "RF_StopInventory");
            // Skips check(), so a stop goes out even while hot-swapping or while getState2 reports
            // a command under way, cases where call() would refuse with -37 or -4. Only a missing
            // sled refuses here, and with -1 rather than -5.
            if (!available()) {
                return -1;
            }
            if (usb() != null) {
                return usb().indyStop();
            }
            // Version 1 stops with stopInventory; any other version uses stopInventory2.
            return ser().getProtocolVersion() == 1 ? ser().stopInventory() : ser().stopInventory2();
        }
    }

    // Inventory parameters and radio. Setting numbers as the protocol names them: 19 dwell time,
    // 25 session target, 26/28/33 minimum/maximum/start Q, 31 power, 38 session, 39 selection flag,
    // 40 toggle, 51 access timeout, 52 duty cycle, 50 inventory timeout, 17 RSSI report.

    @Override
    public int RF_GetRadioPowerState() {
        // Each getter passes three forms, and call() runs the one that form() picks for the open
        // sled; the R2000 form reads the register through getRegSetting2.
        return call(() -> ser().getRegSetting2(31), () -> ser().getRegSetting(31), () -> usb().getRegSetting(31));
    }

    @Override
    public int RF_GetSession() {
        // ByteUtils2.toInt turns the R2000 text setting into a number; the E710 and USB forms read
        // register 38 directly.
        return call(() -> ByteUtils2.toInt(ser().getSetting2(38)), () -> ser().getRegSetting(38), () -> usb().getRegSetting(38));
    }

    @Override
    public int RF_SetSession(int session) {
        // Session 0 to 3. An R2000 module takes it as a plain setting, so setRegister gets that
        // call as its R2000 override.
        return !inRange(session, 0, 3) ? -3 : setRegister(38, session, () -> ser().setSetting2(38, Integer.toString(session)));
    }

    @Override
    public int RF_GetToggle() {
        return call(() -> ser().getRegSetting2(40), () -> ser().getRegSetting(40), () -> usb().getRegSetting(40));
    }

    @Override
    public int RF_SetToggle(int toggle) {
        // A null override makes setRegister write register 40 in every form.
        return !inRange(toggle, 0, 1) ? -3 : setRegister(40, toggle, null);
    }

    @Override
    public int RF_GetInventorySessionTarget() {
        return call(() -> ByteUtils2.toInt(ser().getSetting2(25)), () -> ser().getRegSetting(25), () -> usb().getRegSetting(25));
    }

    @Override
    public int RF_SetInventorySessionTarget(int target) {
        // The R2000 form goes through its OEM setting call; the others write register 25.
        return !inRange(target, 0, 1) ? -3 : setRegister(25, target, () -> ser().setOemSetting2(25, Integer.toString(target)));
    }

    @Override
    public int RF_GetSelectionFlag() {
        return call(() -> ByteUtils2.toInt(ser().getSetting2(39)), () -> ser().getRegSetting(39), () -> usb().getRegSetting(39));
    }

    @Override
    public int RF_SetSelectionFlag(int flag) {
        // Only 1 to 3 pass; 0 is refused with -3.
        return !inRange(flag, 1, 3) ? -3 : setRegister(39, flag, () -> ser().setOemSetting2(39, Integer.toString(flag)));
    }

    @Override
    public int RF_GetDwelltime() {
        return call(() -> ser().getRegSetting2(19), () -> ser().getRegSetting(19), () -> usb().getRegSetting(19));
    }

    @Override
    public int RF_SetDwelltime(int dwell) {
        // 50 to 400, written as register 19 in every form.
        return !inRange(dwell, 50, 400) ? -3 : setRegister(19, dwell, null);
    }

    @Override
    public int RF_GetDutyCycle() {
        return call(() -> ByteUtils2.toInt(ser().getSetting2(52)), () -> ser().getRegSetting(52), () -> usb().getRegSetting(52));
    }

    @Override
    public int RF_SetDutyCycle(int millisec) {
        // 0 to 1000 ms inclusive, so 0 is accepted.
        return !inRange(millisec, 0, 1000) ? -3 : setRegister(52, millisec, () -> ser().setSetting2(52, Integer.toString(millisec)));
    }

    @Override
    public int RF_GetAccessTimeout() {
        return call(() -> ByteUtils2.toInt(ser().getSetting2(51)), () -> ser().getRegSetting(51), () -> usb().getRegSetting(51));
    }

    @Override
    public int RF_SetAccessTimeout(int millisec) {
        // 100 to 10000 ms; the R2000 form writes a plain setting, and the others write register
        // 51.
        return !inRange(millisec, 100, 10000) ? -3 : setRegister(51, millisec, () -> ser().setSetting2(51, Integer.toString(millisec)));
    }

    @Override
    public int RF_GetINVTimeout() {
        // Every form reads a text setting here, so each result goes through ByteUtils2.toInt.
        return call(() -> ByteUtils2.toInt(ser().getSetting2(50)), () -> ByteUtils2.toInt(ser().getSetting(50)),
                () -> ByteUtils2.toInt(usb().getSetting(50)));
    }

    @Override
    public int RF_SetINVTimeout(int millisec) {
        String value = Integer.toString(millisec);
        // 6000 to 600000 ms, that is 6 s to 10 minutes; written as a plain setting in every form
        // rather than through setRegister.
        return !inRange(millisec, 6000, 600000) ? -3 : call(() -> ser().setSetting2(50, value), () -> ser().setSetting(50, value),
                () -> usb().setSetting(50, value));
    }

    @Override
    public int RF_GetRssiTrackingState() {
        // Reads setting 17 as text in every form, the value that RF_SetRssiTrackingState writes.
        return call(() -> ByteUtils2.toInt(ser().getSetting2(17)), () -> ByteUtils2.toInt(ser().getSetting(17)),
                () -> ByteUtils2.toInt(usb().getSetting(17)));
    }

    @Override
    public int RF_GetSingulationControl() {
        // Start Q is register 33; the minimum and maximum getters below read 26 and 28.
        return call(() -> ser().getRegSetting2(33), () -> ser().getRegSetting(33), () -> usb().getRegSetting(33));
    }

    @Override
    public int RF_GetMinSingulationControl() {
        return call(() -> ser().getRegSetting2(26), () -> ser().getRegSetting(26), () -> usb().getRegSetting(26));
    }

    @Override
    public int RF_GetMaxSingulationControl() {
        return call(() -> ser().getRegSetting2(28), () -> ser().getRegSetting(28), () -> usb().getRegSetting(28));
    }

    /** The start Q with its minimum and maximum, each 0 to 15. */
    @Override
    public int RF_SetSingulationControl(int startQ, int minQ, int maxQ) {
        // Together the tests require 0 ≤ min ≤ start ≤ max ≤ 15. For example, start 4, min 2, max
        // 8 passes; start 1 with min 2 fails the third test, and max 3 with min 5 fails the
        // second.
        if (!inRange(minQ, 0, 15) || !inRange(maxQ, minQ, 15) || !inRange(startQ, minQ, maxQ)) {
            return -3;
        }
        String q = Integer.toString(startQ);
        String min = Integer.toString(minQ);
        String max = Integer.toString(maxQ);
        // One write carries start, min and max together on register 33.
        return call(() -> ser().setRegSetting2(33, q, min, max, "0"), () -> ser().setRegSetting(33, q, min, max, "0"),
                () -> usb().setRegSettingMulti(33, q, min, max, "0"));
    }

    @Override
    public int RF_GetTagFocus() {
        // With a null R2000 form, an R2000 module answers NOT_SUPPORTED once check() passes.
        return call(null, () -> ser().getOemSetting(91), () -> usb().getOemSetting(91));
    }

    @Override
    public int RF_SetTagFocus(int mode) {
        // Only 0 or 1; the E710 and USB forms write OEM setting 91.
        return !inRange(mode, 0, 1) ? -3 : call(null, () -> ser().setOemSetting(91, Integer.toString(mode)),
                () -> usb().setOemSetting(91, Integer.toString(mode)));
    }

    @Override
    public int RF_GetRFExpansionMode() {
        return call(null, () -> ser().getOemSetting(90), () -> usb().getOemSetting(90));
    }

    @Override
    public int RF_SetRFExpansionMode(int mode) {
        // No range test: the mode goes to the sled as given.
        return call(null, () -> ser().setOemSetting(90, Integer.toString(mode)), () -> usb().setOemSetting(90, Integer.toString(mode)));
    }

    @Override
    public int RF_GetLBTSValue() {
        return call(() -> ser().getOemSetting2(68), () -> ser().getOemSetting(68), () -> usb().getOemSetting(68));
    }

    @Override
    public int RF_SetLBTValue(int value) {
        String lbt = Integer.toString(value);
        // The LBT value is passed to the sled unchecked.
        return call(() -> ser().setOemSetting2(68, lbt), () -> ser().setOemSetting(68, lbt), () -> usb().setOemSetting(68, lbt));
    }

    @Override
    public int RF_GetEnableAntennaPort() {
        return call(null, () -> ser().getRegSetting(88), () -> usb().getRegSetting(88));
    }

    @Override
    public int RF_SetEnableAntennaPort(int antenna) {
        // Antenna 1 or 2 only; other values are refused with -3.
        return !inRange(antenna, 1, 2) ? -3 : call(null, () -> ser().setRegSetting(87, Integer.toString(antenna), null, null, "0"),
                () -> usb().setRegSettingMulti(87, Integer.toString(antenna), null, null, "0"));
    }

    @Override
    public int RF_GetRFIDProtocolType() {
        return call(null, () -> ser().getOemSetting(84), () -> usb().getOemSetting(84));
    }

    @Override
    public int RF_SetRFIDProtocolType(int type) {
        // Types 0 to 2 only.
        return !inRange(type, 0, 2) ? -3 : call(null, () -> ser().setOemSetting(84, Integer.toString(type)),
                () -> usb().setOemSetting(84, Integer.toString(type)));
    }

    @Override
    public int RF_GetPackageVersion() {
        // Read by updatePackage before a package update and written back by PackageStage.onError
        // when a stage fails.
        return call(null, () -> ser().getOemSetting(94), () -> usb().getOemSetting(94));
    }

    @Override
    public int RF_SetPackageVersion(String version) {
        // The version text is passed as given; updatePackage passes null when the file name holds
        // no run of eight digits.
        return call(null, () -> ser().setOemSetting(94, version), () -> usb().setOemSetting(94, version));
    }

    @Override
    public int RF_ModuleReboot() {
        return call(() -> ser().getRegSetting2(36), () -> ser().getRegSetting(36), () -> usb().getRegSetting(36));
    }

    @Override
    public int RF_ResetConfigToFactoryDefaults() {
        // Each form has its own defaults call; the boolean result is mapped to 0 or -1.
        return call(() -> ser().setSettingsDefault() ? 0 : -1, () -> ser().setSettingsDefaultE710() ? 0 : -1,
                () -> usb().setSettingsDefaultE710() ? 0 : -1);
    }

    @Override
    public String RF_GetRFIDVersion() {
        // The version is a register number turned into text; a refusal from text() comes back as
        // its code, for example "-5".
        return text(() -> Integer.toString(ser().getRegSetting2(22)), () -> Integer.toString(ser().getRegSetting(22)),
                () -> Integer.toString(usb().getRegSetting(22)));
    }

    @Override
    public String RF_GetLibVersion() {
        return text(() -> ser().getSetting2(21), () -> ser().getSetting(21), () -> usb().getSetting(21));
    }

    // Region and channels: setting 11 is the region (0 to 39), 65 the channel table.

    @Override
    public int RF_GetRegion() {
        return call(() -> ser().getOemSetting2(11), () -> ser().getOemSetting(11), () -> usb().getOemSetting(11));
    }

    @Override
    public int RF_SetRegion(int region) {
        String value = Integer.toString(region);
        // 0 to 39; a region outside that range gets -3 before any sled is asked.
        return !inRange(region, 0, 39) ? -3 : call(() -> ser().setOemSetting2(11, value), () -> ser().setOemSetting(11, value),
                () -> usb().setOemSetting(11, value));
    }

    /** The region of a country code (ISO 3166 alpha-2). */
    @Override
    public int RF_SetRegionISO(String isoCode) {
        // RF_SetRegion runs call() again inside this call's lock, taking the reentrant lock a
        // second time and repeating check(). A country whose region falls outside 0 to 39 gets -3
        // from it, and R2000 and USB sleds answer NOT_SUPPORTED.
        return isoCode == null ? -3 : call(null, () -> RF_SetRegion(ser().getCountryRegion(isoCode)));
    }

    /** Whether the sled's region is the one of the country code. */
    @Override
    public boolean RF_checkRegionISO(String isoCode) {
        if (isoCode == null) {
            return false;
        }
        synchronized (lock) {
            // && short-circuits, so getCountryRegion is reached only for an available sled that is
            // not on USB; a USB sled and any refusal always give false. RF_GetRegion re-enters the
            // lock.
            return check() == 0 && usb() == null && ser().getCountryRegion(isoCode) == RF_GetRegion();
        }
    }

    @Override
    public String[] RF_GetEnableChannels() {
        // The R2000 and E710 forms use differently named calls; the USB form reads the register's
        // channel list.
        return channels(() -> ser().getEnabledChannels(), () -> ser().getEnableChannels(), () -> usb().getRegEnableChannels());
    }

    @Override
    public String[] RF_GetDefaultChannels() {
        // No R2000 form, and channels() gives null both for a refusal and for an unsupported
        // module.
        return channels(null, () -> ser().getDefaultChannels(), () -> usb().getRegDefaultChannels());
    }

    /** Channels in kHz (or in tens or hundreds of kHz, "9171" being 917.1 MHz) for a region. */
    @Override
    public int RF_SetEnableChannels(int region, String[] channels) {
        // The region is not range-tested here; R2000 modules answer NOT_SUPPORTED.
        return call(null, () -> ser().setChannelTable(65, region, channels), () -> usb().setRegSetting(65, region, channels));
    }

    @Override
    public int RF_SetEnableChannels(String isoCode, String[] channels) {
        // Resolves the country as RF_SetRegionISO does, then re-enters the lock through the region
        // overload.
        return isoCode == null ? -3 : call(null, () -> RF_SetEnableChannels(ser().getCountryRegion(isoCode), channels));
    }

    @Override
    public int RF_SetSelection(SelectionCriterias criterias) {
        // A null criterias is refused before any sled is asked; the criteria are written as
        // selection setting 37.
        return criterias == null ? -3 : call(() -> ser().setRegSelSetting2(37, criterias), () -> ser().setRegSelSetting(37, criterias),
                () -> usb().setRegSelSetting(37, criterias));
    }

    @Override
    public SelectionCriterias RF_GetSelection() {
        synchronized (lock) {
            // Null stands for every refusal, since this method has no code to return.
            if (check() != 0) {
                return null;
            }
            if (usb() != null) {
                return usb().indyGetRegSelSetting(30);
            }
            return ser().getProtocolVersion() == 1 ? ser().getRegSelSetting2(30) : ser().getRegSelSetting(30);
        }
    }

    @Override
    public int RF_RemoveSelection() {
        // Clears the selection by writing zeros to register 27.
        return call(() -> ser().setRegSetting2(27, "0", null, "0", "0"), () -> ser().setRegSetting(27, "0", null, "0", "0"),
                () -> usb().setRegSettingMulti(27, "0", null, "0", "0"));
    }

    // Tag access: passwords are 8 hex digits, memory banks 0 (reserved) to 3 (user), data whole
    // words (4 hex digits each). A selection, when asked, narrows the access to the tags it matches.

    @Override
    public int RF_READ(int memType, int start, int length, String accessPassword, boolean enableSelection) {
        // Bank and password are tested here; start and length go on unchecked. Access command 13
        // is also the command the selection is set up for.
        return !inRange(memType, 0, 3) || !isPassword(accessPassword) ? -3 : access(enableSelection, 13,
                () -> ser().readTag(memType, start, length, accessPassword),
                () -> ser().readData(memType, start, length, accessPassword),
                () -> usb().indyReadTagE710(memType, start, length, accessPassword));
    }

    @Override
    public int RF_WRITE(int memType, int start, String data, String accessPassword, boolean enableSelection) {
        // Bank and password are tested here; empty or null data is refused in write().
        return !inRange(memType, 0, 3) || !isPassword(accessPassword) ? -3 : write(memType, start, data, accessPassword, enableSelection, 14);
    }

    @Override
    public int RF_WriteAccessPassword(String password, String accessPassword, boolean enableSelection) {
        // In Gen2 the access password is words 2 and 3 of the reserved bank, so its 8 hex digits
        // (two words) are written from word 2.
        return !isPassword(password) || !isPassword(accessPassword) ? -3 : write(0, 2, password, accessPassword, enableSelection, 15);
    }

    @Override
    public int RF_WriteKillPassword(String password, String accessPassword, boolean enableSelection) {
        // The kill password fills words 0 and 1 of the reserved bank.
        return !isPassword(password) || !isPassword(accessPassword) ? -3 : write(0, 0, password, accessPassword, enableSelection, 16);
    }

    /** Writes the EPC bank from a word (2 is the first word of the EPC, after CRC and PC). */
    @Override
    public int RF_WriteTagID(int start, String data, String accessPassword, boolean enableSelection) {
        // Bank 1 is the EPC bank; the start word is not range-checked.
        return !isPassword(accessPassword) ? -3 : write(1, start, data, accessPassword, enableSelection, 20);
    }

    private int write(int memType, int start, String data, String accessPassword, boolean enableSelection, int command) {
        // The command number goes both to the write call and, through access(), to the selection
        // set up for it.
        return data == null || data.isEmpty() ? -3 : access(enableSelection, command,
                () -> ser().writeTag(memType, start, data, accessPassword, command),
                () -> ser().writeData(memType, start, data, accessPassword, command),
                () -> usb().indyWriteWordE710(memType, start, data, accessPassword, command));
    }

    /**
     * lockMask picks one field (0300 kill password, 00C0 access password, 0030 EPC, 000C TID,
     * 0003 user memory) and action its bits: none unlocks, the upper one locks, the lower one
     * locks for good, both lock for good.
     */
    @Override
    public int RF_LOCK(String lockMask, String action, String accessPassword, boolean enableSelection) {
        // The field is the mask's position in the list, so "0300" is field 0 and "0003" is field
        // 4; any other mask, null included, gives -1.
        int field = Arrays.asList("0300", "00C0", "0030", "000C", "0003").indexOf(lockMask);
        // The mask's bits are parsed only for a listed mask.
        int mask = field < 0 ? 0 : ByteUtils2.parseInt(lockMask, 16);
        // The action must have exactly four characters; a negative parse result is refused below.
        int bits = action == null || action.length() != 4 ? -1 : ByteUtils2.parseInt(action, 16);
        // Action bits outside the mask are refused. With mask 0030, action 0040 leaves 0040 &
        // ~0030 = 0040, so the answer is -3.
        if (field < 0 || bits < 0 || (bits & ~mask) != 0 || !isPassword(accessPassword)) {
            return -3;
        }
        // For mask 0030 the upper bit is 0020 and the lower one 0010. So action 0020 gives
        // lockAction 1, 0010 gives 2, 0030 gives 3 and 0000 gives 0.
        int upper = Integer.highestOneBit(mask);
        byte lockAction = (byte) (((bits & upper) != 0 ? 1 : 0) + ((bits & (mask & ~upper)) != 0 ? 2 : 0));
        // The R2000 form takes the mask and action text as given; the E710 and USB forms take the
        // field index and the derived action. Access command 12.
        return access(enableSelection, 12, () -> ser().lockTag(lockMask, action, accessPassword),
                () -> ser().lockTag((byte) field, lockAction, accessPassword),
                () -> usb().indyLockE710((byte) field, lockAction, accessPassword));
    }

    @Override
    public int RF_KILL(String killPassword, String accessPassword, boolean enableSelection) {
        // Access command 10; both passwords must have eight characters.
        return !isPassword(killPassword) || !isPassword(accessPassword) ? -3 : access(enableSelection, 10,
                () -> ser().killTag2(killPassword, accessPassword), () -> ser().killTag(killPassword, accessPassword),
                () -> usb().indyKillE710(killPassword, accessPassword));
    }

    @Override
    public int RF_BlockWrite(int memType, int offset, String data, String accessPassword) {
        // Block writes go straight through call(), without the selection step that access() adds.
        return !inRange(memType, 0, 3) || !isPassword(accessPassword) || data == null ? -3 : call(
                () -> ser().writeTagBlock(memType, offset, data, accessPassword),
                () -> ser().blockWrite(memType, offset, data, accessPassword),
                () -> usb().indyBlockWriteE710(memType, offset, data, accessPassword));
    }

    @Override
    public int RF_BlockErase(int memType, int offset, int count, String accessPassword) {
        // The block count is passed unchecked.
        return !inRange(memType, 0, 3) || !isPassword(accessPassword) ? -3 : call(
                () -> ser().eraseTagBlock(memType, offset, count, accessPassword),
                () -> ser().eraseBlock(memType, offset, count, accessPassword),
                () -> usb().blockErase(memType, offset, count, accessPassword));
    }

    /** Permanently locks (action 1) or reads the lock state of user-memory blocks. */
    @Override
    public int RF_BlockPermalock(int blockPtr, int blockRange, int action, String accessPassword) {
        // Bank 3 is fixed; the block pointer, range and action are passed unchecked.
        return !isPassword(accessPassword) ? -3 : call(
                () -> ser().permaLockTagBlock(3, blockPtr, blockRange, action, accessPassword),
                () -> ser().permaLockBlock(3, blockPtr, blockRange, action, accessPassword),
                () -> usb().blockPermaLock(3, blockPtr, blockRange, action, accessPassword));
    }

    // Tag authentication (NXP UCODE DNA): a key (32 hex digits) is inserted into key slot 1 or
    // 2, verified and activated; TAM1 then authenticates the tag, TAM2 also reads a block of it.

    @Override
    public int RF_NXP_DNA_KeyInsertion(int tam, String keyData) {
        // Only the E710 form inserts keys, and the key data must have 32 characters; R2000 and USB
        // sleds answer NOT_SUPPORTED.
        return !inRange(tam, 1, 2) || keyData == null || keyData.length() != 32 ? -3 : call(null, () -> ser().keyInsertionE710(tam, keyData));
    }

    @Override
    public int RF_NXP_DNA_KeyVerification(int tam) {
        // There is no USB form, so a USB sled answers NOT_SUPPORTED.
        return !inRange(tam, 1, 2) ? -3 : call(() -> ser().keyVerification(tam), () -> ser().keyVerificationE710(tam));
    }

    @Override
    public int RF_NXP_DNA_KeyActivation(int tam) {
        return !inRange(tam, 1, 2) ? -3 : call(() -> ser().keyActivation(tam), () -> ser().keyActivationE710(tam));
    }

    @Override
    public int RF_NXP_DNA_Authenticate_TAM1() {
        return call(() -> ser().authenticateTam1(), () -> ser().authenticateTam1E710());
    }

    /** TAM2 with a block of memory bank 1 to 3: block pointer and length 0 or 1. */
    @Override
    public int RF_NXP_DNA_Authenticate_TAM2(int memType, int blockPtr, int blockLen) {
        // memType 1 to 3, with pointer and length each 0 or 1: (3, 1, 1) passes, (0, 0, 0) does
        // not.
        return !inRange(memType, 1, 3) || !inRange(blockPtr, 0, 1) || !inRange(blockLen, 0, 1) ? -3
                : call(() -> ser().authenticateTam2(memType, blockPtr, blockLen), () -> ser().authenticateTam2E710(memType, blockPtr, blockLen));
    }

    /** An access command on the selected tags (enableSelection) or on any tag. */
    private int access(boolean enableSelection, int command, IntSupplier r2000, IntSupplier e710, IntSupplier usb) {
        // The selection is set for this command first; if that fails the access command is not
        // sent and the result is -1. Both steps run under one hold of call()'s lock, so no other
        // command can come between them.
        return call(() -> ser().enableSelection2(enableSelection, command) ? r2000.getAsInt() : -1,
                () -> ser().enableSelection(enableSelection, command) ? e710.getAsInt() : -1,
                () -> usb().enableSelectionE710(enableSelection, command) ? usb.getAsInt() : -1);
    }

    // Barcode engine (SB_): commands to the engine go through the sled; its settings (sound,
    // trigger mode, presets) are the sled's.

    /** Scans once: the decoded barcode reaches the handler (what 4, arg1 88). */
    @Override
    public int SB_StartScan(boolean isEnableTrigger) {
        // The flag picks one of two command bytes, and the same byte goes to whichever form runs.
        byte command = (byte) (isEnableTrigger ? -28 : -27);
        return engine(() -> ser().processSbCmd(command), () -> ser().processCmdE710(command), () -> usb().processSbCmdE710(command));
    }

    @Override
    public int SB_EnableBarcodeScanner(boolean enable) {
        byte command = (byte) (enable ? -23 : -22);
        return engine(() -> ser().processSbCmd(command), () -> ser().processCmdE710(command), () -> usb().processSbCmdE710(command));
    }

    @Override
    public int SB_EnableAim(boolean enable) {
        byte command = (byte) (enable ? -59 : -60);
        return engine(() -> ser().processSbCmd(command), () -> ser().processCmdE710(command), () -> usb().processSbCmdE710(command));
    }

    @Override
    public int SB_EnableIllumination(boolean enable) {
        return SB_EnableIllumination(enable, null);
    }

    @Override
    public int SB_EnableIllumination(boolean enable, byte[] illuminationData) {
        byte command = (byte) (enable ? -63 : -64);
        // illuminationData may be null, as the one-argument overload passes it.
        return engine(() -> ser().processSbCmdWithData(command, illuminationData), () -> ser().processCmdE710WithData(command, illuminationData),
                () -> usb().processSbCmdE710WithData(command, illuminationData));
    }

    @Override
    public int SB_GetParamValue(int typeCode) {
        // An unknown type code gives -3 before any command goes out.
        byte[] param = params.isValidParam(typeCode) ? params.toParamBytes(typeCode) : null;
        return param == null ? -3 : engine(() -> ser().processSbCmdWithData((byte) -57, param), () -> ser().processCmdE710WithData((byte) -57, param),
                () -> usb().processSbCmdE710WithData((byte) -57, param));
    }

    @Override
    public int SB_SetParamValue(int typeCode, int value) {
        if (!params.isValidParam(typeCode) || !params.isValidRange(typeCode, value)) {
            return -3;
        }
        byte[] param = params.toParamBytes(typeCode);
        // The value byte follows the parameter bytes, so a two-byte parameter becomes three bytes.
        // The value is narrowed to a byte, so 200 goes out as 0xC8.
        byte[] data = Arrays.copyOf(param, param.length + 1);
        data[param.length] = (byte) value;
        return engine(() -> ser().processSbCmdWithData((byte) -58, data), () -> ser().processCmdE710WithData((byte) -58, data),
                () -> usb().processSbCmdE710WithData((byte) -58, data));
    }

    @Override
    public String SB_GetRevision() {
        // A refusal comes back as its code in text.
        return text(() -> ser().processSbCmdString((byte) -93), () -> ser().processSbCommand((byte) -93), () -> usb().processSbCommand((byte) -93));
    }

    /** Resets the engine's parameters; the sled tells the handler when it is done (what 4, 89 and 90). */
    @Override
    public int SB_ResetBarcodeConfiguration() {
        return sd(-77);
    }

    @Override
    public int SB_EnableBarcodeSound(boolean enable) {
        // true sends 1 and false sends 0.
        return setSd(-76, enable ? 1 : 0);
    }

    @Override
    public int SB_GetBarcodeSoundState() {
        return sd(-75);
    }

    @Override
    public int SB_SetBarcodeTriggerMode(int mode) {
        // Modes 0 to 3, sent as the argument byte of sled command -74.
        return !inRange(mode, 0, 3) ? -3 : setSd(-74, mode);
    }

    @Override
    public int SB_GetBarcodeTriggerMode() {
        return sd(-73);
    }

    /** Text of up to 15 ASCII characters sent before (0, 1) or after (2, 3) each barcode. */
    @Override
    public int SB_SetBarcodePresetValue(int presetType, String presetValue) {
        if (!inRange(presetType, 0, 3) || presetValue == null || presetValue.length() > 15 || !presetValue.matches("\\p{ASCII}*")) {
            return -3;
        }
        // The setters use the even commands -72, -70, -68 and -66 for types 0 to 3; the getter
        // below uses the odd command after each.
        byte command = (byte) (-72 + 2 * presetType);
        // The ASCII test above gives one byte per character, so at most 15 bytes go out.
        byte[] preset = presetValue.getBytes(StandardCharsets.US_ASCII);
        return call(() -> ser().processSdCmdWithData(command, preset), () -> ser().processSdCmd3(command, preset),
                () -> usb().processSdCmdWithData(command, preset));
    }

    @Override
    public String SB_GetBarcodePresetValue(int presetType) {
        // Computed before the range test but used only after it passes: type 1 gives -69.
        byte command = (byte) (-71 + 2 * presetType);
        // A refused type comes back as the text "-3".
        return !inRange(presetType, 0, 3) ? "-3" : text(() -> ser().processSdCommandString(command), () -> ser().processStringCmd(command),
                () -> usb().processSdCmdStringE710(command));
    }

    /** A reply of 255 means the engine lacks the call. */
    private int engine(IntSupplier r2000, IntSupplier e710, IntSupplier usb) {
        int result = call(r2000, e710, usb);
        // Refusals from check() pass through unchanged; only 255 is mapped.
        return result == 255 ? NOT_SUPPORTED : result;
    }

    // Barcode session (BC_): the wedge that hands scanned barcodes on, and its parameters.

    @Override
    public int BC_SetTriggerState(boolean pressed) {
        // No R2000 form; a false from the press or release call becomes -35.
        return call(null, () -> (pressed ? ser().barcodePressed() : ser().barcodeReleased(false)) ? 0 : -35,
                () -> (pressed ? usb().barcodePressed() : usb().barcodeReleased(false)) ? 0 : -35);
    }

    @Override
    public int BC_PauseBarcode() {
        // stopBcResume is called on the protocol field, so one supplier serves both the E710 and
        // the USB form; false becomes -34.
        IntSupplier pause = () -> protocol.stopBcResume() ? 0 : -34;
        return call(null, pause, pause);
    }

    @Override
    public int BC_ResumeBarcode() {
        // A resume without a listener; false becomes -33.
        IntSupplier resume = () -> protocol.startBcResume(null) ? 0 : -33;
        return call(null, resume, resume);
    }

    /** The listener hears 0 once the session runs again, or why it does not. */
    @Override
    public void BC_ResumeBarcode(BCResumeListener listener) {
        // A null listener does nothing at all, not even a resume.
        if (listener != null) {
            IntSupplier resume = () -> protocol.startBcResume(listener) ? 0 : -33;
            int result = call(null, resume, resume);
            // The listener is told here only when the resume was refused or did not start;
            // otherwise it was handed to startBcResume.
            if (result != 0) {
                listener.onCompleted(result);
            }
        }
    }

    /** 0 while the session runs, 1 while it is paused. */
    @Override
    public int BC_GetBarcodeState() {
        // A null barcodeController reads as paused.
        IntSupplier state = () -> protocol.barcodeController == null ? 1 : 0;
        return call(null, state, state);
    }

    @Override
    public int BC_SetBarcodeTriggerMode(int mode) {
        // The mode number indexes TRIGGER_MODES: 1 sends "Pulse" as parameter 503.
        return !inRange(mode, 0, TRIGGER_MODES.size() - 1) ? -3 : call(null, () -> ser().barcodeSetParamStr(503, "value", TRIGGER_MODES.get(mode)),
                () -> usb().barcodeSetParamStr(503, "value", TRIGGER_MODES.get(mode)));
    }

    @Override
    public int BC_GetBarcodeTriggerMode() {
        // indexOf maps the engine's text back to a number ("Edge" gives 2); a text not in the list
        // gives -1.
        return call(null, () -> TRIGGER_MODES.indexOf(ser().barcodeGetParamStr(503, "value")),
                () -> TRIGGER_MODES.indexOf(usb().barcodeGetParamStr(503, "value")));
    }

    @Override
    public int BC_SetBarcodeMultiScan(int state) {
        // 0 or 1, written as parameter 572.
        return !inRange(state, 0, 1) ? -3 : call(null, () -> ser().barcodeSetParamStr(572, "value", Integer.toString(state)),
                () -> usb().barcodeSetParamStr(572, "value", Integer.toString(state)));
    }

    @Override
    public int BC_GetBarcodeMultiScanState() {
        return call(null, () -> ser().barcodeGetParamInt(572, "value"), () -> usb().barcodeGetParamInt(572, "value"));
    }

    @Override
    public int BC_SetBarcodeMultiScanNumber(int number) {
        // 1 to 10 scans, written as parameter 573.
        return !inRange(number, 1, 10) ? -3 : call(null, () -> ser().barcodeSetParamStr(573, "value", Integer.toString(number)),
                () -> usb().barcodeSetParamStr(573, "value", Integer.toString(number)));
    }

    @Override
    public int BC_GetBarcodeMultiScanNumber() {
        // The count is stored as text, so ByteUtils2.toInt turns it back into a number.
        return call(null, () -> ByteUtils2.toInt(ser().barcodeGetParamStr(573, "value")), () -> ByteUtils2.toInt(usb().barcodeGetParamStr(573, "value")));
    }

    @Override
    public int BC_SetBarcodeMultiScanType(int type) {
        return !inRange(type, 0, 1) ? -3 : call(null, () -> ser().barcodeSetParamStr(574, "value", Integer.toString(type)),
                () -> usb().barcodeSetParamStr(574, "value", Integer.toString(type)));
    }

    @Override
    public int BC_GetBarcodeMultiScanType() {
        return call(null, () -> ser().barcodeGetParamInt(574, "value"), () -> usb().barcodeGetParamInt(574, "value"));
    }

    @Override
    public int BC_SetBarcodeParam(int itemType, String value) {
        // itemType and value go to the session unchecked.
        return call(null, () -> ser().barcodeSetParameter(itemType, value), () -> usb().barcodeSetParameter(itemType, value));
    }

    @Override
    public String BC_GetBarcodeParam(int itemType) {
        return text(null, () -> ser().barcodeGetParameter(itemType), () -> usb().barcodeGetParameter(itemType));
    }

    @Override
    public int BC_GetSupportedDevicesInfo() {
        return call(null, () -> ser().barcodeGetSupportedDevicesInfo(), () -> usb().barcodeGetSupportedDevicesInfo());
    }

    // The sled itself: versions, battery, trigger, buzzer, LED and keys. A sled command answers
    // the value asked for, or 0 when a setting is taken.

    @Override
    public String SD_GetVersion() {
        return sdText(0);
    }

    @Override
    public String SD_GetBootLoaderVersion() {
        return sdText(24);
    }

    @Override
    public String SD_GetSerialNumber() {
        return sdText(9);
    }

    @Override
    public String SD_GetBTVersion() {
        return sdText(23);
    }

    @Override
    public String SD_GetHostSerialNumber() {
        // Read without the lock or check(), so it answers even with no sled open.
        return new SerialNumberReader(context).read();
    }

    /** The module of the open sled: 1 R2000, 2 E710 (Exxx); -5 when no sled is open. */
    @Override
    public int SD_GetModel() {
        synchronized (lock) {
            // Skips check(), so the model is reported even while hot-swapping or while a command
            // is pending.
            return !available() ? -5 : usb() != null ? usb().getProtocolVersion() : ser().getProtocolVersion();
        }
    }

    /** Battery level in percent. */
    @Override
    public int SD_GetBatteryStatus() {
        return sd(1);
    }

    /** 1 while the sled charges. */
    @Override
    public int SD_GetChargeState() {
        return sd(20);
    }

    /** 0 RFID mode, 1 barcode mode. */
    @Override
    public int SD_GetTriggerMode() {
        return sd(7);
    }

    @Override
    public int SD_SetTriggerMode(int mode) {
        // 0 or 1, the modes that SD_GetTriggerMode reports.
        return !inRange(mode, 0, 1) ? -3 : setSd(-112, mode);
    }

    @Override
    public int SD_GetBuzzerLevel() {
        return sd(17);
    }

    @Override
    public int SD_SetBuzzerLevel(int level) {
        // Levels 0 to 2.
        return !inRange(level, 0, 2) ? -3 : setSd(-123, level);
    }

    @Override
    public int SD_GetBuzzerState() {
        return sd(19);
    }

    @Override
    public int SD_SetBuzzerEnable(int state) {
        return !inRange(state, 0, 1) ? -3 : setSd(-119, state);
    }

    @Override
    public int SD_GetTagBuzzerState() {
        return sd(28);
    }

    @Override
    public int SD_SetTagBuzzerEnable(int state) {
        return !inRange(state, 0, 1) ? -3 : setSd(-106, state);
    }

    /** Sounds the tag beep once. */
    @Override
    public int SD_SetTagBuzzerSound() {
        return sd(29);
    }

    @Override
    public int SD_GetAutoSleepTimeout() {
        return sd(18);
    }

    @Override
    public int SD_SetAutoSleepTimeout(int timeout) {
        // 0 to 6, sent as the argument byte.
        return !inRange(timeout, 0, 6) ? -3 : setSd(-122, timeout);
    }

    @Override
    public int SD_GetLEDEnableState() {
        return sd(31);
    }

    @Override
    public int SD_SetLEDEnable(int state) {
        return !inRange(state, 0, 1) ? -3 : setSd(-117, state);
    }

    @Override
    public int SD_GetModeKeyEnableState() {
        return sd(21);
    }

    @Override
    public int SD_SetModeKeyEnable(int state) {
        return !inRange(state, 0, 1) ? -3 : setSd(-109, state);
    }

    @Override
    public int SD_GetTriggerKeyEnableState() {
        return sd(22);
    }

    @Override
    public int SD_SetTriggerKeyEnable(int state) {
        return !inRange(state, 0, 1) ? -3 : setSd(-108, state);
    }

    @Override
    public int SD_ResetConfiguration() {
        return sd(-96);
    }

    @Override
    public String SD_GetSmartBatterySerial() {
        // No R2000 form: this and the smart battery calls below answer NOT_SUPPORTED on an R2000
        // module.
        return text(null, () -> ser().processStringCmd((byte) 75), () -> usb().processSdCmdStringE710((byte) 75));
    }

    @Override
    public int SD_GetSmartBatteryStatus() {
        return call(null, () -> ser().processSdCmd((byte) 64), () -> usb().processSdCmd((byte) 64));
    }

    @Override
    public int SD_GetSmartBatteryVoltage() {
        return call(null, () -> ser().processSdCmd((byte) 65), () -> usb().processSdCmd((byte) 65));
    }

    @Override
    public int SD_GetSmartBatteryPresentStatus() {
        return call(null, () -> ser().processSdCmd((byte) 66), () -> usb().processSdCmd((byte) 66));
    }

    @Override
    public int SD_GetSmartBatteryLevel() {
        return call(null, () -> ser().processSdCmd((byte) 67), () -> usb().processSdCmd((byte) 67));
    }

    @Override
    public int SD_GetSmartBatteryLifeTime() {
        return call(null, () -> ser().processSdCmd((byte) 68), () -> usb().processSdCmd((byte) 68));
    }

    @Override
    public int SD_GetSmartBatteryHealth() {
        return call(null, () -> ser().processSdCmd((byte) 69), () -> usb().processSdCmd((byte) 69));
    }

    @Override
    public int SD_GetSmartBatteryTemperature() {
        return call(null, () -> ser().processSdCmd((byte) 70), () -> usb().processSdCmd((byte) 70));
    }

    @Override
    public int SD_GetSmartBatteryCycleCnt() {
        return call(null, () -> ser().processSdCmd((byte) 71), () -> usb().processSdCmd((byte) 71));
    }

    @Override
    public int SD_GetSmartBatteryCapacity() {
        return call(null, () -> ser().processSdCmd((byte) 72), () -> usb().processSdCmd((byte) 72));
    }

    private int sd(int command) {
        // The three forms differ only in the call's name; the command is narrowed to a byte, and
        // values such as -96 or 113 fit unchanged.
        return call(() -> ser().processSdCommand((byte) command), () -> ser().processSdCmd((byte) command), () -> usb().processSdCmd((byte) command));
    }

    private int setSd(int command, int value) {
        // Command and value are both narrowed to bytes; after the callers' range tests every value
        // passed here lies between 0 and 6.
        return call(() -> ser().processSdCmdWithArg((byte) command, (byte) value), () -> ser().processSdCmd2((byte) command, (byte) value),
                () -> usb().processSdCmdE710((byte) command, (byte) value));
    }

    private String sdText(int command) {
        // The replies are text; a refusal becomes its code as text through text().
        return text(() -> ser().processSdCommandString((byte) command), () -> ser().processStringCmd((byte) command),
                () -> usb().processSdCmdStringE710((byte) command));
    }

    // Firmware: the image streams to the sled in the background; the handler hears the begin
    // (what 0, arg1 23; for the sled's own firmware what 1, arg1 48), the progress in percent
    // (0, 24 / 1, 49) and the end (0, 25 / 1, 50), with arg2 0 on success and -1 on failure.

    @Override
    public int RF_UpdateRFIDFirmware(String filepath) {
        // A null path is refused; unlike SD_UpdatePackageFirmware, this method does not check that
        // the file exists.
        return filepath == null ? -3 : call(() -> ser().upgradeFW(filepath), () -> ser().updateFirmwareFromFile(filepath),
                () -> usb().updateFwE710FromPath(filepath));
    }

    @Override
    public int RF_UpdateRFIDFirmware(Uri uri) {
        return uri == null ? -3 : call(() -> ser().upgradeFWFromUri(uri), () -> ser().updateFirmwareFromUri(uri), () -> usb().updateFwE710FromUri(uri));
    }

    @Override
    public int SD_UpdateSLEDFirmware(String filepath) {
        // Both integrated forms make the same call, so the module does not affect the sled
        // firmware update.
        return filepath == null ? -3 : call(() -> ser().updateFW(filepath, false, false), () -> ser().updateFW(filepath, false, false),
                () -> usb().updateFirmwareFromPath(filepath, false, false));
    }

    @Override
    public int SD_UpdateSLEDFirmware(Uri uri) {
        return uri == null ? -3 : call(() -> ser().updateFWFromUri(uri, false, false), () -> ser().updateFWFromUri(uri, false, false),
                () -> usb().updateFirmwareFromUri(uri, false, false));
    }

    // The DYN profile goes to the R2000 module (what 0: arg1 53 begin, 54 progress, 55 end); with the
    // sled's firmware, the default profile goes first. The OEM registers (R2000): 57, 58, 59. An E710
    // has neither (-36), as in BTReader.

    @Override
    public int SD_UpdateSLEDFirmwareAndDYN(String filepath) {
        // No E710 form, so E710 and USB sleds answer NOT_SUPPORTED.
        return filepath == null ? -3 : call(() -> ser().updateFWWithDYN(filepath, false, false), null);
    }

    @Override
    public int SD_UpdateSLEDFirmwareAndDYN(Uri uri) {
        return uri == null ? -3 : call(() -> ser().updateFWWithDYNFromUri(uri, false, false), null);
    }

    @Override
    public int RF_UpdateDYNProfile(String filepath) {
        return filepath == null ? -3 : call(() -> ser().updateDynProfile(filepath), null);
    }

    @Override
    public int RF_UpdateDYNProfile() {
        return call(() -> ser().updateDYNProfile(), null);
    }

    /** 0 puts the LBT OEM part back to its initial value, 1 writes it with RF mode 4 (BTReader's choice). */
    @Override
    public int RF_WriteOemReg(int val) {
        // Values other than 0 and 1 answer NOT_SUPPORTED rather than -3.
        return call(() -> val == 0 ? ser().writeLBTOemRegInit() : val == 1 ? ser().writeLBTAndRFMode4OemReg() : NOT_SUPPORTED, null);
    }

    /**
     * A package (PackageUpdataFile) holds images for handheld models: those for this handheld
     * (its model in its serial number, from BTReader's list of internal models) that the sled does
     * not run yet are written, the MCU image, then, once the sled has restarted (25 s), the RFID
     * image. The package version becomes the first eight-digit date in the file name, and goes
     * back to what it was when a stage fails. 0 also when there is nothing to write; a USB sled
     * takes no package (-36).
     */
    @Override
    public int SD_UpdatePackageFirmware(String filepath) {
        if (filepath == null) {
            return -3;
        }
        File file = new File(filepath);
        // A missing file answers -13; the file's name later supplies the package version.
        return file.exists() ? updatePackage(filepath, null, file.getName()) : -13;
    }

    @Override
    public int SD_UpdatePackageFirmware(Uri uri) {
        if (uri == null) {
            return -3;
        }
        String name = null;
        // The display name is used only for the version date; a failed query leaves name null, and
        // the update still runs.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) != -1) {
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } catch (RuntimeException e) {
            // A query failure is only logged.
            DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware::" + e);
        }
        return updatePackage(null, uri, name);
    }

    private int updatePackage(String path, Uri uri, String name) {
        // Read outside the lock; a USB sled is refused before anything else is read.
        if (usb() != null) {
            return NOT_SUPPORTED;
        }
        String serial = SD_GetHostSerialNumber();
        String model = null;
        // The first MODELS entry found in the serial wins, so the list order settles ties. A null
        // serial never matches, and the result is then -3.
        for (String candidate : MODELS) {
            if (model == null && serial != null && serial.contains(candidate)) {
                model = candidate;
            }
        }
        if (model == null) {
            DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware::Internal model name error");
            return -3;
        }
        // Each read takes the lock on its own; a refused read hands its code as text to the
        // parser.
        String mcuVersion = SD_GetVersion();
        String rfidVersion = RF_GetRFIDVersion();
        PackageUpdataFile file = new PackageUpdataFile();
        PkgEntryInfoList parsed = path != null ? file.parserPackageUpdataFile(context, path, 0, mcuVersion, rfidVersion)
                : file.parserPackageUpdataFile(context, uri, 0, mcuVersion, rfidVersion);
        List<PkgEntryInfo> entries = new ArrayList<>();
        for (PkgEntryInfo entry : parsed.getEntries()) {
            // Only this model's RFID and MCU images are kept; other types and models are dropped.
            if (entry.getModel().equals(model) && (entry.getFWType().equals("RFID") || entry.getFWType().equals("MCU"))) {
                entries.add(entry);
            }
        }
        if (entries.isEmpty()) {
            DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware::Already latest FW");
            // Nothing to write counts as success, and the package version is left as it was.
            return 0;
        }
        // Saved before the new version is written, so that a failed stage can put it back.
        int previousVersion = RF_GetPackageVersion();
        // \d{8} takes the first eight digits of the first run of eight or more, so
        // "pkg_123456789.bin" gives "12345678"; with no such run the version is set to null.
        Matcher date = Pattern.compile("\\d{8}").matcher(name != null ? name : "");
        RF_SetPackageVersion(date.find() ? date.group() : null);
        PackageStage mcu = new PackageStage(path, uri, previousVersion, false);
        // The MCU stage runs through call(), so check() refusals come back as codes; the same
        // supplier serves both the R2000 and the E710 form.
        IntSupplier stage = () -> path != null ? ser().updatePackageMCUFW(path, entries, false, false, mcu)
                : ser().updatePackageMCUFWFromUri(uri, entries, false, false, mcu);
        return call(stage, stage);
    }

    /** A stage of a package update told how it ended: the MCU stage starts the RFID stage. */
    private class PackageStage implements UpdateCallback, UpdateCallbackOld {
        /**
         * Only one of path and uri is set, the one the update came from; the other is null.
         */
        private final String path;
        private final Uri uri;
        private final int previousVersion;
        /**
         * false for the MCU stage and true for the RFID stage, which ends the chain.
         */
        private final boolean rfid;

        PackageStage(String path, Uri uri, int previousVersion, boolean rfid) {
            this.path = path;
            this.uri = uri;
            this.previousVersion = previousVersion;
            this.rfid = rfid;
        }

        @Override
        public void onComplete(Uri uri, List<PkgEntryInfo> entries) {
            // Uri and path completions both lead to the next stage.
            next(entries);
        }

        @Override
        public void onComplete(String path, List<PkgEntryInfo> entries) {
            next(entries);
        }

        @Override
        public void onError(String error) {
            // Puts back the version read before the update. The restore goes through call() and
            // may itself be refused, which only the log shows.
            int result = RF_SetPackageVersion(Integer.toString(previousVersion));
            DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware::" + error + " ,package version back to " + previousVersion + " ,r = " + result);
        }

        private void next(List<PkgEntryInfo> entries) {
            // The RFID stage's completion ends the chain.
            if (rfid) {
                return;
            }
            // The RFID stage carries the same source and saved version, so its failure restores
            // the same value.
            PackageStage stage = new PackageStage(path, uri, previousVersion, true);
            IntSupplier update = () -> path != null ? ser().updatePackageRfidFromFile(path, entries, stage)
                    : ser().updatePackageRfidFromUri(uri, entries, stage);
            // Posted to the main looper 25000 ms later to give the sled time to restart after its
            // MCU image. The RFID stage runs through call(), so a sled that is not available yet
            // is refused, and onError restores the version.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (call(update, update) != 0) {
                    stage.onError("RFID update not started");
                }
            }, 25000);
        }
    }

    /** call for a call the USB sled's protocol lacks. */
    private int call(IntSupplier r2000, IntSupplier e710) {
        // Delegates with no USB form, so a USB sled answers NOT_SUPPORTED.
        return call(r2000, e710, null);
    }

    /** A reader call: the guards, then the call for the sled's module or the USB sled (none: NOT_SUPPORTED). */
    private int call(IntSupplier r2000, IntSupplier e710, IntSupplier usb) {
        synchronized (lock) {
            // check() runs under the same hold of the lock as the call, so the state it approves
            // cannot change before the form runs.
            int check = check();
            if (check != 0) {
                return check;
            }
            IntSupplier form = form(r2000, e710, usb);
            // A form is null when the caller gave none for this sled. Suppliers are evaluated only
            // here, so the ser() and usb() calls inside them see the protocol as it stands under
            // the lock.
            return form == null ? NOT_SUPPORTED : form.getAsInt();
        }
    }

    private String text(Supplier<String> r2000, Supplier<String> e710) {
        return text(r2000, e710, null);
    }

    /** call for a text: the reason a call is refused comes as its number. */
    private String text(Supplier<String> r2000, Supplier<String> e710, Supplier<String> usb) {
        synchronized (lock) {
            int check = check();
            if (check != 0) {
                // For example, with no sled open the result is "-5".
                return Integer.toString(check);
            }
            Supplier<String> form = form(r2000, e710, usb);
            return form == null ? Integer.toString(NOT_SUPPORTED) : form.get();
        }
    }

    /** call for a channel list; null when the call is refused. */
    private String[] channels(Supplier<String[]> r2000, Supplier<String[]> e710, Supplier<String[]> usb) {
        synchronized (lock) {
            if (check() != 0) {
                // Null stands for every refusal.
                return null;
            }
            Supplier<String[]> form = form(r2000, e710, usb);
            return form == null ? null : form.get();
        }
    }

    /** The form of a call for the open sled: its module's (R2000 or E710), or the USB sled's. */
    private <T> T form(T r2000, T e710, T usb) {
        // USB is tested first, so ser()'s cast is reached only for a SerProtocol; version 1
        // selects the R2000 form and any other version the E710 form.
        return usb() != null ? usb : ser().getProtocolVersion() == 1 ? r2000 : e710;
    }

    /** A radio register setting; r2000 when that module takes it otherwise than as a register. */
    private int setRegister(int setting, int value, IntSupplier r2000) {
        String text = Integer.toString(value);
        // Without an override, the R2000 form writes the register through setRegSetting2. Every
        // form leaves min and max null and passes "0" last.
        return call(r2000 != null ? r2000 : () -> ser().setRegSetting2(setting, text, null, null, "0"),
                () -> ser().setRegSetting(setting, text, null, null, "0"),
                () -> usb().setRegSettingMulti(setting, text, null, null, "0"));
    }

    private static boolean inRange(int value, int min, int max) {
        // Both bounds are inclusive: inRange(5, 5, 30) is true.
        return value >= min && value <= max;
    }

    private static boolean isPassword(String password) {
        // Only the length is tested, so any eight characters pass.
        return password != null && password.length() == 8;
    }

    /** 0 when a command may go to the sled, else the reason it may not. */
    private int check() {
        // The order decides which code wins: no sled gives -5 even when other states also apply,
        // then hot-swap gives -37, then a pending command gives -4.
        if (!available()) {
            return -5;
        }
        if (usb() != null ? usb().isHotswapState() : ser().isHotswapState()) {
            return -37;
        }
        // getState2 is called on BaseProtocol, so it is read the same way for both kinds of
        // protocol.
        if (protocol.getState2() != 0) {
            return -4;
        }
        return 0;
    }
}
