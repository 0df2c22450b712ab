/*
 * Kept separate from RfidReader, so only readers with a scanner implement it; the listener
 * parameter accepts null.
 */
package com.example.nexusrfid.rfid

/**
 * A reader that also has a barcode scanner; scanned codes reach the listener.
 */
interface BarcodeCapableReader {
    fun setBarcodeListener(listener: ((String) -> Unit)?)

    fun setBarcodeEnabled(enabled: Boolean)

    fun triggerBarcodeScan(): Boolean
}
