/*
 * Five ways to read a raw value; each label is user-facing Portuguese text, and Unknown's means no
 * reference.
 */
package com.example.nexusrfid.rfid.search

/**
 * How a raw reader value was read as a signal; the label is shown as the signal source.
 */
enum class SignalStrategyKind(val label: String) {
    Unknown("Sem referência"),
    NegativeRssi("RSSI dBm"),
    DirectPercent("Percentual"),
    PositiveRssi("RSSI positivo"),
    RelativeStrength("Intensidade relativa")
}
