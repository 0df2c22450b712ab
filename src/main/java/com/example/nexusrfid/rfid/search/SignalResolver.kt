/*
 * Turns each tag read into a 0 to 100 signal percent with a confidence score, keeping a per-tag
 * history keyed by epcKey. resolve gets one number, either the numeric rssi or the first number in
 * the raw text, and selectCandidate scores several readings of it. The chosen percent is smoothed
 * against the stored history, recorded, and used with the sample count and recent jitter to
 * compute confidence. For C72 only, the percent is then capped by confidence and sample count.
 * reset and cleanup drop history entries by key or by age.
 */
package com.example.nexusrfid.rfid.search

import com.example.nexusrfid.rfid.CollectorModel
import com.example.nexusrfid.rfid.RfidTagRead
import kotlin.math.abs
import kotlin.math.roundToInt

class SignalResolver {
    /**
     * Insertion-ordered per-tag state that persists across reads until reset or cleanup removes
     * it.
     */
    private val histories = linkedMapOf<String, SignalHistory>()

    fun resolve(epcKey: String, read: RfidTagRead, model: CollectorModel): ResolvedSignal {
        // The rssi field wins; parsing the raw text is only used when it is null.
        val numeric = read.rssi ?: extractNumericSignal(read.rawRssiString)
        val candidate = selectCandidate(numeric, read.rawRssiString, model)
        val previous = histories[epcKey]
        val smoothed = smoothPercent(previous, candidate.percent, model)
        // Order matters: smoothing reads the previous history before updateHistory overwrites it,
        // and confidence then uses the updated sample count and recent window that already include
        // this read.
        val history = updateHistory(epcKey, previous, smoothed, read.seenAtMillis)
        val confidence = computeConfidence(candidate, history, numeric)
        val stabilizedPercent = stabilizePercentForModel(smoothed, confidence, history, model)
        return ResolvedSignal(
            stabilizedPercent,
            confidence,
            candidate.strategy,
            distanceHintFor(stabilizedPercent, model, confidence),
            read.rawRssiString,
            numeric
        )
    }

    fun reset(epcKey: String? = null) {
        // A null key clears every tag, while a given key removes only that one.
        if (epcKey == null) histories.clear() else histories.remove(epcKey)
    }

    fun cleanup(now: Long, maxAgeMillis: Long) {
        // Only entries strictly older than maxAgeMillis are removed, so one exactly at the limit
        // stays.
        histories.entries.removeAll { now - it.value.lastSeenAtMillis > maxAgeMillis }
    }

    private fun selectCandidate(numeric: Int?, rawText: String?, model: CollectorModel): SignalCandidate {
        // With no number at all the result is Unknown, at 0 percent and base confidence 15.
        if (numeric == null) return SignalCandidate(SignalStrategyKind.Unknown, 0, 15)
        val text = rawText.orEmpty()
        // Every interpretation of the raw value that fits becomes a candidate
        val candidates: List<SignalCandidate> = buildList {
            // Example: -57 stays inside -95..-20, and (-57 + 95) / 75 = 0.507 gives 51 percent.
            if (numeric < 0 || text.contains("-")) {
                val clamped = numeric.coerceIn(-95, -20)
                val percent = (((clamped + 95f) / 75f) * 100f).roundToInt().coerceIn(0, 100)
                add(SignalCandidate(SignalStrategyKind.NegativeRssi, percent, 82))
            }
            if (numeric in 0..100) {
                // C72 squares the fraction, so a value of 50 becomes 25, which pulls mid-range
                // values down.
                val percent = if (model == CollectorModel.C72) {
                    ((numeric / 100f).let { it * it } * 100f).roundToInt().coerceIn(0, 100)
                } else numeric
                add(SignalCandidate(SignalStrategyKind.DirectPercent, percent, if (model == CollectorModel.C72) 34 else 72))
            }
            if (numeric > 0) {
                val maxScale = when (model) {
                    CollectorModel.R6 -> 255f
                    CollectorModel.UROVO -> 180f
                    CollectorModel.C72 -> 180f
                    CollectorModel.MC339U -> 100f
                    CollectorModel.BLUEBIRD -> 100f
                    CollectorModel.SIMULADOR -> 100f
                    else -> 100f
                }
                val percent = ((numeric / maxScale) * 100f).roundToInt().coerceIn(0, 100)
                // Example: R6 reading 200 gives 78 percent at base 74 plus the R6 bonus of 6.
                // DirectPercent is not offered because 200 is outside 0..100.
                val base = if (model == CollectorModel.R6 && numeric > 100) 74 else if (model == CollectorModel.C72) 46 else 62
                add(SignalCandidate(SignalStrategyKind.PositiveRssi, percent, base))
            }
            val fallbackPercent = when {
                // RelativeStrength is always added, so the list is never empty. Negatives map
                // -120..-30 onto 0..100, so -75 gives 50.
                numeric < 0 -> (((numeric.coerceIn(-120, -30) + 120f) / 90f) * 100f).roundToInt()
                numeric <= 255 -> ((numeric / 255f) * 100f).roundToInt()
                else -> 100
            }
            add(SignalCandidate(SignalStrategyKind.RelativeStrength, fallbackPercent.coerceIn(0, 100), 50))
        }
        // Pick the candidate with the highest base confidence plus format/model bonus; first wins on ties
        return candidates.maxByOrNull { candidate ->
            var score = candidate.baseConfidence
            // For text such as "-60", NegativeRssi scores 82 + 10 = 92, which beats
            // RelativeStrength at 50.
            if (candidate.strategy == SignalStrategyKind.NegativeRssi && text.contains("-")) score += 10
            if (candidate.strategy == SignalStrategyKind.PositiveRssi && model == CollectorModel.R6) score += 6
            if (candidate.strategy == SignalStrategyKind.PositiveRssi && model == CollectorModel.C72) score += 4
            score
        } ?: SignalCandidate(SignalStrategyKind.Unknown, 0, 15)
    }

    private fun smoothPercent(history: SignalHistory?, rawPercent: Int, model: CollectorModel): Int {
        if (history == null) return rawPercent.coerceIn(0, 100)
        val attack = when (model) {
            CollectorModel.R6 -> 0.58f
            CollectorModel.C72 -> 0.28f
            CollectorModel.UROVO -> 0.32f
            CollectorModel.SIMULADOR -> 0.5f
            else -> 0.42f
        }
        val decay = when (model) {
            CollectorModel.R6 -> 0.22f
            CollectorModel.C72 -> 0.1f
            CollectorModel.UROVO -> 0.14f
            CollectorModel.SIMULADOR -> 0.2f
            else -> 0.18f
        }
        val delta = rawPercent - history.smoothedPercent
        // Changes under 2 points keep the previous smoothed value.
        if (abs(delta) < 2f) return history.smoothedPercent.roundToInt().coerceIn(0, 100)
        val factor = if (delta > 0) attack else decay
        // Example: a previous value of 40 and a raw value of 60 on R6 give 40 + 20 × 0.58 = 51.6,
        // which rounds to 52. Drops move more slowly, using the decay factor.
        return (history.smoothedPercent + (delta * factor)).roundToInt().coerceIn(0, 100)
    }

    private fun updateHistory(epcKey: String, previous: SignalHistory?, percent: Int, seenAtMillis: Long): SignalHistory {
        // A first read creates a history seeded with this percent.
        val history = previous ?: SignalHistory(percent.toFloat(), seenAtMillis, percent, 0)
        history.smoothedPercent = percent.toFloat()
        history.lastSeenAtMillis = seenAtMillis
        history.lastPercent = percent
        history.sampleCount += 1
        history.recentPercents.addLast(percent)
        // Only the last six percents are kept for the jitter measure.
        while (history.recentPercents.size > 6) history.recentPercents.removeFirst()
        histories[epcKey] = history
        return history
    }

    private fun computeConfidence(candidate: SignalCandidate, history: SignalHistory, numeric: Int?): Int {
        // The bonus grows by 3 per sample and stops at 8 samples, which is 24.
        val samplesBonus = (history.sampleCount.coerceAtMost(8) * 3)
        val stabilityPenalty = if (history.recentPercents.size < 2) 0 else {
            val diffs = history.recentPercents.zipWithNext().map { abs(it.first - it.second) }
            // The penalty is the mean absolute step between consecutive recent percents, capped at
            // 28. For example, [50, 54, 50] gives steps of 4 and 4, so the penalty is 4.
            diffs.average().roundToInt().coerceAtMost(28)
        }
        val rawBonus = when {
            numeric == null -> -8
            numeric < 0 -> 6
            numeric > 0 -> 4
            else -> 0
        }
        // Example: DirectPercent on a non-C72 model with 3 samples gives 72 + 9 + 4 - 4 = 81.
        return (candidate.baseConfidence + samplesBonus + rawBonus - stabilityPenalty).coerceIn(5, 100)
    }

    private fun stabilizePercentForModel(percent: Int, confidence: Int, history: SignalHistory, model: CollectorModel): Int {
        if (model != CollectorModel.C72) return percent.coerceIn(0, 100)
        var stabilized = percent.coerceIn(0, 100)
        // The confidence caps and the sample-count caps both apply, so the lower cap wins. For
        // example, confidence 50 with one sample ends at 28.
        if (confidence < 40) stabilized = minOf(stabilized, 18)
        else if (confidence < 55) stabilized = minOf(stabilized, 32)
        else if (confidence < 70) stabilized = minOf(stabilized, 48)
        if (history.sampleCount < 2) stabilized = minOf(stabilized, 28)
        else if (history.sampleCount < 4) stabilized = minOf(stabilized, 45)
        return stabilized
    }

    private fun extractNumericSignal(rawText: String?): Int? {
        if (rawText.isNullOrBlank()) return null
        // Takes only the first number and rounds any decimal part, so "-61.6" becomes -62.
        return Regex("-?\\d+(?:\\.\\d+)?")
            .find(rawText)
            ?.value
            ?.toFloatOrNull()
            ?.roundToInt()
    }
}
