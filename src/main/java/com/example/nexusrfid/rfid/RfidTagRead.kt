/*
 * Holds a single tag read. seenAtMillis defaults to the moment the object is built, and
 * rawRssiString returns rawRssi unchanged.
 */
package com.example.nexusrfid.rfid

/**
 * One tag read as a backend reports it. rssi is the numeric value when the reader gives one,
 * rawRssi the text as read.
 */
data class RfidTagRead(
    val epc: String,
    val rssi: Int? = null,
    val rawRssi: String? = null,
    val seenAtMillis: Long = System.currentTimeMillis(),
    val antenna: String? = null,
    val tid: String? = null,
    val data: String? = null
) {
    val rawRssiString: String?
        get() = rawRssi
}
