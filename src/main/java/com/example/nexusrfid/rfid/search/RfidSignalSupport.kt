/*
 * Turns a 0–100 signal percent into a proximity label, an estimated distance scaled to each
 * collector model's metre range, and a hint that also weighs confidence.
 */
package com.example.nexusrfid.rfid.search

import com.example.nexusrfid.rfid.CollectorModel

/**
 * Input is clamped first, so 130 reads as Muito Proximo and -5 as Afastado.
 */
fun proximityLabelFor(percent: Int): String {
    val normalized = percent.coerceIn(0, 100)
    return when {
        normalized in 0..24 -> "Afastado"
        normalized in 25..54 -> "Aproximando"
        normalized in 55..79 -> "Proximo"
        else -> "Muito Proximo"
    }
}

fun rangeMetersForPercent(percent: Int, model: CollectorModel): Int {
    val range = when (model) {
        CollectorModel.R6 -> 1..8
        CollectorModel.C72 -> 1..5
        CollectorModel.MC339U -> 1..10
        CollectorModel.UROVO -> 1..6
        CollectorModel.BLUEBIRD -> 1..10
        CollectorModel.SIMULADOR -> 1..10
        else -> 1..10
    }

    val clamped = percent.coerceIn(0, 100)
    val normalizedDistance = (100 - clamped) / 100f
    // Higher percent means shorter distance: C72 at 75 gives (100-75)/100 = 0.25, then 1 + 4 *
    // 0.25 = 2 metres.
    val meters = range.first + ((range.last - range.first) * normalizedDistance)
    return meters.toInt().coerceIn(range.first, range.last)
}

fun distanceHintFor(percent: Int, model: CollectorModel, confidencePercent: Int): String {
    val confidence = confidencePercent.coerceIn(0, 100)
    val approxMeters = rangeMetersForPercent(percent, model)

    return when {
        // Checks the unclamped percent, so zero or negative reads Sem sinal regardless of
        // confidence.
        percent <= 0 -> "Sem sinal"
        confidence < 35 -> "Sinal fraco"
        confidence < 60 -> "Estimado ~${approxMeters}m"
        else -> "Estimado ~${approxMeters}m"
    }
}
