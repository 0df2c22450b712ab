/*
 * Every reader backend implements these calls. Status changes are reported through the listener
 * set with setStatusListener. Only probeRecognition has a default body, which simply applies the
 * power.
 */
package com.example.nexusrfid.rfid

/**
 * Common contract of every reader backend. The app state drives the active reader only through
 * these calls.
 */
interface RfidReader {
    fun setStatusListener(listener: (RfidConnectionState, RfidDevice?) -> Unit)

    fun startScan(onDeviceFound: (RfidDevice) -> Unit)

    fun stopScan()

    fun connect(address: String)

    fun disconnect()

    fun setPower(power: Int): Boolean

    fun setSearchFilters(filters: List<String>)

    fun startInventory(): Boolean

    fun stopInventory(): Boolean

    fun readAvailableTags(): List<RfidTagRead>

    fun release()

    /**
     * Readers that can check whether the module answers override this; the others only apply the
     * power.
     */
    fun probeRecognition(power: Int): Boolean = setPower(power)
}
