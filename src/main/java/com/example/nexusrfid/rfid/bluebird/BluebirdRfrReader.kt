/*
 * Adapts the vendor SLED `Reader` SDK to the app's `RfidReader` interface for a reader built into
 * the handheld, so scanning just reports one fixed local device. `connect` opens the SDK with a
 * main-thread `Handler`, and the SDK reports tag reads and connection events back through that
 * handler. Tag reports are parsed, filtered by EPC prefix and queued, and `readAvailableTags`
 * drains the queue. `connect` must succeed before `setPower` or `startInventory` does anything.
 */
package com.example.nexusrfid.rfid.bluebird

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import co.kr.veldazo.sled.Reader

import com.example.nexusrfid.rfid.RfidConnectionState
import com.example.nexusrfid.rfid.RfidDevice
import com.example.nexusrfid.rfid.RfidReader
import com.example.nexusrfid.rfid.RfidTagRead

import java.util.concurrent.ConcurrentLinkedQueue

class BluebirdRfrReader(context: Context) : RfidReader {
    private val appContext = context.applicationContext
    /**
     * Filled on the main thread by `handleRfMessage` and drained by `readAvailableTags` from any
     * thread, so a concurrent queue is used instead of a lock.
     */
    private val pendingTags = ConcurrentLinkedQueue<RfidTagRead>()
    private var statusListener: ((RfidConnectionState, RfidDevice?) -> Unit)? = null

    @Volatile
    private var reader: Reader? = null

    @Volatile
    private var connected = false

    @Volatile
    private var inventoryRunning = false

    /**
     * Upper-cased EPC prefixes; an empty list lets every tag through.
     */
    private var filters = emptyList<String>()
    /**
     * Stays within 5..30 once `setPower` has run, and `connect` reapplies it.
     */
    private var power = 15

    // what == 0: RF events, what == 1: SLED events
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(message: Message) {
            when (message.what) {
                0 -> handleRfMessage(message)
                1 -> handleSledMessage(message)
            }
        }
    }

    override fun setStatusListener(listener: (RfidConnectionState, RfidDevice?) -> Unit) {
        statusListener = listener
    }

    /**
     * There is no real discovery: the single local device is reported at once.
     */
    override fun startScan(onDeviceFound: (RfidDevice) -> Unit) {
        val device = device()
        onDeviceFound(device)
        statusListener?.invoke(RfidConnectionState.Idle, device)
    }

    override fun stopScan() = Unit

    /**
     * `address` is ignored. The reader counts as connected only when `SD_Open` returns true and
     * the connect state is 1. Any exception becomes an `Error` status.
     */
    override fun connect(address: String) {
        val device = device()
        statusListener?.invoke(RfidConnectionState.Connecting, device)
        runCatching {
            val current = Reader.getReader(appContext, handler)
                ?: error("SDK Bluebird nao encontrou o servico SLED")
            reader = current
            val opened = current.SD_Open()
            connected = opened && current.SD_GetConnectState() == 1
            if (connected) {
                current.RF_SetRssiTrackingState(1)
                // This must come after `connected` is set, because `setPower` returns false while
                // it is unset.
                setPower(power)
                statusListener?.invoke(RfidConnectionState.Connected, device)
            } else {
                statusListener?.invoke(RfidConnectionState.Error, device)
            }
        }.onFailure { error ->
            connected = false
            Log.e(TAG, "Falha ao abrir leitor Bluebird", error)
            statusListener?.invoke(RfidConnectionState.Error, device)
        }
    }

    override fun disconnect() {
        // This runs before `reader` is cleared, because `stopInventory` needs it. Each SDK call
        // below is wrapped separately, so a failing call cannot skip the close or the state reset.
        stopInventory()
        val current = reader
        if (current != null) {
            runCatching {
                if (current.SD_GetConnectState() == 1) current.SD_Disconnect()
            }
            runCatching { current.SD_Close() }
        }
        reader = null
        connected = false
        pendingTags.clear()
        statusListener?.invoke(RfidConnectionState.Disconnected, null)
    }

    override fun setPower(power: Int): Boolean {
        val current = reader ?: return false
        // The value is stored even when not connected, so a later `connect` applies it. For
        // example, 40 becomes 30 and 2 becomes 5.
        this.power = power.coerceIn(5, 30)
        if (!connected) return false
        return runCatching {
            current.RF_SetRadioPowerState(this.power) == 0
        }.getOrDefault(false)
    }

    /**
     * Passing the check also changes the stored power as a side effect.
     */
    override fun probeRecognition(power: Int): Boolean {
        if (!connected || reader == null) return false
        return reader?.SD_GetConnectState() == 1 &&
            setPower(power)
    }

    override fun setSearchFilters(filters: List<String>) {
        // For example, " e200 " becomes "E200", and blank entries are dropped.
        this.filters = filters.map { it.trim().uppercase() }.filter { it.isNotBlank() }
    }

    override fun startInventory(): Boolean {
        val current = reader ?: return false
        if (!connected) return false
        // If inventory is already running, this returns true without restarting it or clearing
        // queued reads.
        if (inventoryRunning) return true
        pendingTags.clear()
        val result = runCatching {
            // ignorePC drops the PC word, so each report starts with the EPC alone.
            current.RF_PerformInventory(false, false, true)
        }.getOrNull()
        inventoryRunning = result == 0
        return inventoryRunning
    }

    override fun stopInventory(): Boolean {
        val current = reader ?: return false
        if (!connected) return false
        val result = runCatching { current.RF_StopInventory() }.getOrNull()
        // The flag is cleared whatever the SDK returns.
        inventoryRunning = false
        // -11 is also accepted as a successful stop
        return result == 0 || result == -11
    }

    override fun readAvailableTags(): List<RfidTagRead> {
        val tags = mutableListOf<RfidTagRead>()
        while (true) {
            // `poll` returns null once the queue is empty, which ends the loop; reads that arrive
            // during the drain may be included.
            tags += pendingTags.poll() ?: break
        }
        return tags
    }

    override fun release() {
        disconnect()
    }

    private fun handleRfMessage(msg: Message) {
        // Only messages with `arg1` of 5 or 7 and `arg2` of 0 are treated as tag reports.
        if (msg.arg1 != 5 &&
            msg.arg1 != 7
        ) return

        if (msg.arg2 != 0) return

        val payload = msg.obj as? String ?: return
        // For example, "e2001234;rssi:-55.4" gives the EPC "E2001234", an `rssi` of -55 (`toInt`
        // truncates toward zero) and a `rawRssi` of "-55.4".
        val parts = payload.split(';')
        val epc = parts.firstOrNull()?.trim().orEmpty().uppercase()
        if (epc.isBlank()) return
        if (filters.isNotEmpty() && filters.none { epc.startsWith(it) }) return

        val rawRssi = parts.firstOrNull { it.startsWith("rssi:", ignoreCase = true) }
            ?.substringAfter(':')
            ?.trim()
        pendingTags.offer(
            RfidTagRead(
                epc = epc,
                rssi = rawRssi?.toFloatOrNull()?.toInt(),
                rawRssi = rawRssi
            )
        )
    }

    private fun handleSledMessage(msg: Message) {
        // The `reader` is kept, so a later `disconnect` still closes it.
        if (msg.arg1 == 51) {
            connected = false
            inventoryRunning = false
            statusListener?.invoke(RfidConnectionState.Disconnected, null)
        }
    }

    private fun device() = RfidDevice(
        name = "Bluebird ${Build.MODEL.orEmpty()}".trim(),
        address = "BLUEBIRD:LOCAL"
    )

    private companion object {
        const val TAG = "BluebirdRfrReader"
    }
}
