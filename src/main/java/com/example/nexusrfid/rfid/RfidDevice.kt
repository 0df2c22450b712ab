/*
 * A reader as scanning reports it: name, address and bonded, which is false unless given.
 */
package com.example.nexusrfid.rfid

data class RfidDevice(
    val name: String,
    val address: String,
    val bonded: Boolean = false
)
