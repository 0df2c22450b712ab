/*
 * A percent read by one strategy, with its base confidence.
 */
package com.example.nexusrfid.rfid.search

data class SignalCandidate(
    val strategy: SignalStrategyKind,
    val percent: Int,
    val baseConfidence: Int
)
