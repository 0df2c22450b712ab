/*
 * Presents two Chainway readers, the built-in one and an R3 USB reader, as one `RfidReader` by
 * forwarding each call to whichever is currently active. The active reader is chosen anew in
 * `startScan` and `connect`, preferring USB when the R3 is attached. The listener and search
 * filters are stored here so they can be re-applied to the newly chosen reader. Other calls go to
 * whichever reader was chosen last.
 */
package com.example.nexusrfid.rfid.c72

import android.content.Context
import com.example.nexusrfid.rfid.RfidConnectionState
import com.example.nexusrfid.rfid.RfidDevice
import com.example.nexusrfid.rfid.RfidReader
import com.example.nexusrfid.rfid.RfidTagRead

class ChainwayAutoReader(context: Context) : RfidReader {
    private val internalReader = C72InternalReader(context)
    private val r3UsbReader = ChainwayR3UsbReader(context)
    /**
     * Starts as the internal reader, so calls before any scan or connect reach it.
     */
    private var active: RfidReader = internalReader
    private var listener: ((RfidConnectionState, RfidDevice?) -> Unit)? = null
    private var filters: List<String> = emptyList()

    override fun setStatusListener(listener: (RfidConnectionState, RfidDevice?) -> Unit) {
        // Both readers get the listener, so status from either reaches the caller.
        this.listener = listener
        internalReader.setStatusListener(listener)
        r3UsbReader.setStatusListener(listener)
    }

    override fun startScan(onDeviceFound: (RfidDevice) -> Unit) {
        active = if (r3UsbReader.isAttached()) r3UsbReader else internalReader
        active.startScan(onDeviceFound)
    }

    override fun stopScan() {
        active.stopScan()
    }

    override fun connect(address: String) {
        // An address such as "USB:…" forces the USB reader even when no R3 is currently detected.
        active = if (r3UsbReader.isAttached() || address.startsWith("USB:")) r3UsbReader else internalReader
        // Falls back to a no-op listener when none was set.
        active.setStatusListener(listener ?: { _, _ -> })
        active.setSearchFilters(filters)
        active.connect(address)
    }

    override fun disconnect() {
        active.disconnect()
    }

    override fun setPower(power: Int): Boolean = active.setPower(power)

    override fun probeRecognition(power: Int): Boolean = active.probeRecognition(power)

    override fun setSearchFilters(filters: List<String>) {
        this.filters = filters
        active.setSearchFilters(filters)
    }

    override fun startInventory(): Boolean = active.startInventory()

    override fun stopInventory(): Boolean = active.stopInventory()

    override fun readAvailableTags(): List<RfidTagRead> = active.readAvailableTags()

    /**
     * Both readers are released, not just the active one.
     */
    override fun release() {
        internalReader.release()
        r3UsbReader.release()
    }
}
