/*
 * Wraps a USB-attached UHF RFID reader SDK in the RfidReader interface. connect initialises the
 * SDK on the first listed USB device, reapplies the stored power and reports each state through
 * the listener. startInventory starts SDK inventory plus a daemon poller thread that pulls tags
 * from the SDK buffer, normalises and prefix-filters their EPCs and queues them. Callers drain
 * that queue with readAvailableTags. connect must come before startInventory, and disconnect stops
 * inventory before freeing the SDK.
 */
package com.example.nexusrfid.rfid.c72

import android.content.Context
import com.example.nexusrfid.rfid.RfidConnectionState
import com.example.nexusrfid.rfid.RfidDevice
import com.example.nexusrfid.rfid.RfidReader
import com.example.nexusrfid.rfid.RfidTagRead
import com.rscja.deviceapi.RFIDWithUHFUSB
import java.util.concurrent.ConcurrentLinkedQueue

class ChainwayR3UsbReader(context: Context) : RfidReader {
    private val appContext = context.applicationContext
    private val sdk = RFIDWithUHFUSB.getInstance()

    /**
     * Filled by the poller thread and drained by the caller's thread, so it needs a concurrent
     * queue.
     */
    private val pendingTags = ConcurrentLinkedQueue<RfidTagRead>()
    private var statusListener: ((RfidConnectionState, RfidDevice?) -> Unit)? = null
    private var inventoryRunning = false
    private var connected = false
    private var filters: List<String> = emptyList()
    private var poller: Thread? = null
    /**
     * Kept so that a power set before connect is applied once connect succeeds.
     */
    private var power = 15

    /**
     * Any exception from the SDK counts as not attached.
     */
    fun isAttached(): Boolean = runCatching { sdk.getUsbDeviceList(appContext).isNotEmpty() }.getOrDefault(false)

    override fun setStatusListener(listener: (RfidConnectionState, RfidDevice?) -> Unit) {
        statusListener = listener
    }

    override fun startScan(onDeviceFound: (RfidDevice) -> Unit) {
        val usbDevices = sdk.getUsbDeviceList(appContext)
        usbDevices.forEach { usb -> onDeviceFound(RfidDevice(name = "Chainway R3 USB", address = "USB:${usb.deviceId}")) }
    }

    override fun stopScan() = Unit

    override fun connect(address: String) {
        // The first USB device is used whatever the address. The address only labels the device,
        // and a blank one becomes "USB:R3".
        val usb = sdk.getUsbDeviceList(appContext).firstOrNull()
        val device = RfidDevice(name = "Chainway R3 USB", address = address.ifBlank { "USB:R3" })
        statusListener?.invoke(RfidConnectionState.Connecting, device)

        // connected is true only when a device exists and init returns true without throwing.
        connected = usb?.let { runCatching { sdk.init(it, appContext) }.getOrDefault(false) } ?: false
        if (connected) {
            setPower(power)
            statusListener?.invoke(RfidConnectionState.Connected, device)
        } else {
            statusListener?.invoke(RfidConnectionState.Error, device)
        }
    }

    override fun disconnect() {
        // Stopping inventory first ends the poller before the SDK is freed.
        stopInventory()
        runCatching { sdk.free() }
        connected = false
        statusListener?.invoke(RfidConnectionState.Disconnected, null)
    }

    override fun setPower(power: Int): Boolean {
        // Example: 40 becomes 30 and 0 becomes 1. When not connected, the value is still stored
        // but false is returned.
        this.power = power.coerceIn(1, 30)
        return if (connected) runCatching { sdk.setPower(this.power) }.getOrDefault(false) else false
    }

    override fun setSearchFilters(filters: List<String>) {
        // Example: [" e200 ", " "] becomes ["E200"]. An empty result turns filtering off.
        this.filters = filters
            .map { it.trim().uppercase() }
            .filter { it.isNotBlank() }
    }

    override fun startInventory(): Boolean {
        if (!connected) return inventoryRunning
        // A repeated call returns early, so no second poller thread is started.
        if (inventoryRunning) return true
        inventoryRunning = runCatching { sdk.startInventoryTag() }.getOrDefault(false)
        if (inventoryRunning) startPoller()
        return inventoryRunning
    }

    override fun stopInventory(): Boolean {
        // Clearing the flag also ends the loop when the interrupt arrives outside the sleep.
        inventoryRunning = false
        poller?.interrupt()
        poller = null
        return if (connected) runCatching { sdk.stopInventory() }.getOrDefault(false) else false
    }

    override fun readAvailableTags(): List<RfidTagRead> {
        val out = mutableListOf<RfidTagRead>()
        // Takes everything queued so far, and returns an empty list when nothing is queued.
        while (true) {
            val item = pendingTags.poll() ?: break
            out += item
        }
        return out
    }

    override fun release() = disconnect()

    private fun startPoller() {
        poller = Thread {
            while (inventoryRunning && !Thread.currentThread().isInterrupted) {
                // A throwing read is handled like an empty buffer.
                val tag = runCatching { sdk.readTagFromBuffer() }.getOrNull()
                if (tag == null) {
                    // An interrupt from stopInventory() ends the poller instead of crashing the thread.
                    try {
                        // An 8 ms pause on an empty buffer keeps the loop from spinning.
                        Thread.sleep(8)
                    } catch (e: InterruptedException) {
                        break
                    }
                    continue
                }

                val code = tag.epc.orEmpty().trim().uppercase()
                if (code.isBlank()) continue
                // Prefix match: with ["E200"], "E2001234" is kept and "3000ABCD" is skipped.
                if (filters.isNotEmpty() && filters.none { code.startsWith(it) }) continue

                pendingTags.offer(
                    RfidTagRead(
                        epc = code,
                        rssi = tag.rssi?.toFloatOrNull()?.toInt(),
                        rawRssi = tag.rssi,
                        antenna = tag.ant,
                        tid = tag.tid
                    )
                )
            }
        }.apply {
            name = "chainway-r3-inventory"
            // As a daemon, the thread does not keep the process alive.
            isDaemon = true
            start()
        }
    }
}
