/*
 * Drives the handheld's built-in UHF module through the SDK behind the RfidReader interface.
 * connect() must succeed before power, inventory or polling do anything; it reports Connecting,
 * then Connected or Error, to the status listener. startInventory() starts the SDK inventory and a
 * daemon poller thread. The poller drains the SDK buffer, normalises and filters EPCs, and queues
 * the reads. readAvailableTags() empties that queue on the caller's thread. stopInventory() and
 * disconnect() clear the running flag and interrupt the poller, and release() is the same as
 * disconnect().
 */
package com.example.nexusrfid.rfid.c72

import android.content.Context
import com.example.nexusrfid.rfid.RfidConnectionState
import com.example.nexusrfid.rfid.RfidDevice
import com.example.nexusrfid.rfid.RfidReader
import com.example.nexusrfid.rfid.RfidTagRead
import com.rscja.deviceapi.RFIDWithUHFUART
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The C72 handheld's built-in UHF module on its serial port. Connecting points the SDK's port
 * configuration at each candidate port in turn (C72Compatibility) until the module answers on one.
 */
class C72InternalReader(context: Context) : RfidReader {
    private val appContext = context.applicationContext
    private val sdk = RFIDWithUHFUART.getInstance()
    private val device = RfidDevice(name = "Chainway C72 UHF", address = "C72:INTERNAL")

    /**
     * The poller thread fills this and readAvailableTags() drains it. It is a concurrent queue
     * because the two sides run on different threads.
     */
    private val pendingTags = ConcurrentLinkedQueue<RfidTagRead>()
    private var statusListener: ((RfidConnectionState, RfidDevice?) -> Unit)? = null
    /**
     * Volatile because the poller reads it in its loop condition while stopInventory() clears it
     * from another thread.
     */
    @Volatile
    private var inventoryRunning = false
    private var connected = false
    private var filters: List<String> = emptyList()
    private var poller: Thread? = null
    /**
     * The last requested power, kept within 1..30 by setPower(); it stays 15 until changed.
     */
    private var power = 15

    override fun setStatusListener(listener: (RfidConnectionState, RfidDevice?) -> Unit) {
        statusListener = listener
    }

    override fun startScan(onDeviceFound: (RfidDevice) -> Unit) {
        // Only a device that looks like a C72-class handheld offers its built-in module.
        if (C72Compatibility.isLikelyC72Device()) onDeviceFound(device)
    }

    override fun stopScan() = Unit

    override fun connect(address: String) {
        statusListener?.invoke(RfidConnectionState.Connecting, device)
        // Ports are tried in the preferred order; the first one on which the module inits wins and
        // stays in the SDK's configuration.
        connected = C72Compatibility.candidateUhfUartPaths().any { path ->
            C72Compatibility.applyLegacySdkOverrides(path)
            // A thrown init counts as a failure, so any() moves on to the next port.
            runCatching { sdk.init(appContext) }.getOrDefault(false)
        }
        if (connected) {
            setPower(power)
            statusListener?.invoke(RfidConnectionState.Connected, device)
        } else {
            statusListener?.invoke(RfidConnectionState.Error, device)
        }
    }

    override fun disconnect() {
        stopInventory()
        runCatching { sdk.free() }
        connected = false
        statusListener?.invoke(RfidConnectionState.Disconnected, null)
    }

    override fun setPower(power: Int): Boolean {
        // Stored even while disconnected; connect() applies it.
        this.power = power.coerceIn(1, 30)
        // Example: setPower(40) stores 30, then returns the SDK's result when connected and false
        // otherwise.
        return if (connected) runCatching { sdk.setPower(this.power) }.getOrDefault(false) else false
    }

    /**
     * Filters are kept as upper-case prefixes, so " e200 " becomes "E200". Blank entries are
     * dropped, since an empty prefix would match every tag.
     */
    override fun setSearchFilters(filters: List<String>) {
        this.filters = filters
            .map { it.trim().uppercase() }
            .filter { it.isNotBlank() }
    }

    override fun startInventory(): Boolean {
        // While disconnected this returns the current flag without touching the SDK.
        if (!connected) return inventoryRunning
        // A repeated call while inventory runs returns true and never starts a second poller.
        if (inventoryRunning) return true
        inventoryRunning = runCatching { sdk.startInventoryTag() }.getOrDefault(false)
        if (inventoryRunning) startPoller()
        return inventoryRunning
    }

    override fun stopInventory(): Boolean {
        // The flag is cleared before the SDK stop, so the poller's loop condition fails on its
        // next pass.
        inventoryRunning = false
        poller?.interrupt()
        poller = null
        // Returns false when not connected. Reads already queued are kept until
        // readAvailableTags() drains them.
        return if (connected) runCatching { sdk.stopInventory() }.getOrDefault(false) else false
    }

    override fun readAvailableTags(): List<RfidTagRead> {
        val out = mutableListOf<RfidTagRead>()
        while (true) {
            // Takes everything queued at this moment, oldest first, and returns an empty list when
            // nothing is pending.
            val item = pendingTags.poll() ?: break
            out += item
        }
        return out
    }

    override fun release() = disconnect()

    private fun startPoller() {
        poller = Thread {
            while (inventoryRunning && !Thread.currentThread().isInterrupted) {
                // An SDK exception is handled the same way as an empty buffer.
                val tag = runCatching { sdk.readTagFromBuffer() }.getOrNull()
                if (tag == null) {
                    try {
                        // A short pause on an empty buffer keeps the loop from spinning. An
                        // interrupt during the sleep ends the thread.
                        Thread.sleep(8)
                    } catch (e: InterruptedException) {
                        break
                    }
                    continue
                }

                // A null EPC becomes blank and is skipped on the next line.
                val epc = tag.epc.orEmpty().trim().uppercase()
                if (epc.isBlank()) continue
                // An empty filter list accepts every tag; otherwise one prefix must match.
                if (filters.isNotEmpty() && filters.none { epc.startsWith(it) }) continue

                // RSSI text such as "-61.5" parses to -61.5 and truncates to -61. Unparsable text
                // leaves rssi null, while rawRssi keeps the text as read.
                pendingTags.offer(
                    RfidTagRead(
                        epc = epc,
                        rssi = tag.rssi?.toFloatOrNull()?.toInt(),
                        rawRssi = tag.rssi,
                        antenna = tag.ant,
                        tid = tag.tid
                    )
                )
            }
        }.apply {
            name = "chainway-c72-inventory"
            // Daemon, so a running poller doesn't keep the process alive.
            isDaemon = true
            start()
        }
    }
}
