package com.example.nexusrfid.rfid.search

/**
 * Per-EPC signal state kept by SignalResolver between reads.
 */
class SignalHistory(
    var smoothedPercent: Float,
    var lastSeenAtMillis: Long,
    var lastPercent: Int,
    var sampleCount: Int,
    val recentPercents: ArrayDeque<Int> = ArrayDeque()
)
