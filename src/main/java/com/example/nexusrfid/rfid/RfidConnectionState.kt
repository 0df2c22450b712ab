/*
 * Connection stages a reader reports through its status listener, plus Error.
 */
package com.example.nexusrfid.rfid

enum class RfidConnectionState {
    Idle,
    Scanning,
    Connecting,
    Connected,
    Disconnected,
    Error
}
