/*
 * Bundles one reading's proximity percent, confidence, strategy, distance hint and raw or
 * normalized RSSI.
 */
package com.example.nexusrfid.rfid.search

data class ResolvedSignal(
    val percent: Int,
    val confidencePercent: Int,
    val strategy: SignalStrategyKind,
    val distanceHint: String,
    val rawRssiString: String?,
    val normalizedRssi: Int?
)
