package com.example.nexusrfid.ui.components

/**
 * lastSeenAtMillis defaults to construction time, and copy() keeps the old value unless it is
 * passed again.
 */
data class DetectedTag(
    val epc: String,

    val proximityPercent: Int,

    val proximityLabel: String,

    // Raw RSSI text, or null when none was given.
    val lastRawRssi: String? = null,

    // Epoch milliseconds when the tag was last seen.
    val lastSeenAtMillis: Long = System.currentTimeMillis(),

    val distanceHint: String? = null,

    val signalSource: String? = null,

    val confidencePercent: Int = 0
)
