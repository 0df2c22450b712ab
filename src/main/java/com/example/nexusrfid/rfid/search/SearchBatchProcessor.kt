/*
 * Turns each batch of RFID reads into updated search-target state for the UI. process
 * canonicalizes each EPC and asks the shared SignalResolver for a signal reading. It records that
 * reading in the caller-owned read registry and gathers per-target maxima, exact-match flags,
 * product names and detected tags. Those are merged into copies of the matched targets; stale
 * targets are then expired, the registry trimmed and resolver history cleaned. An empty batch
 * skips straight to expiration and trimming, and the resolver's per-EPC history persists across
 * calls until resetSignal or expiration clears it.
 */
package com.example.nexusrfid.rfid.search

import com.example.nexusrfid.rfid.CollectorModel
import com.example.nexusrfid.rfid.RfidTagRead
import com.example.nexusrfid.ui.app.ReadTagItemUi
import com.example.nexusrfid.ui.components.DetectedTag
import com.example.nexusrfid.ui.components.TagTargetItemUi

/**
 * The resolver is held for the processor's lifetime, so its per-EPC state carries from one process
 * call to the next; injecting it lets callers share or replace it.
 */
class SearchBatchProcessor(
    private val signalResolver: SignalResolver = SignalResolver()
) {
    /**
     * Matching and canonicalization rules come from the callbacks. readRegistry is mutated in
     * place while targets come back as a new list, and now must use the same clock as every stored
     * lastSeenAtMillis, since all expiry tests subtract them.
     */
    fun process(
        batch: List<RfidTagRead>,
        currentTargets: List<TagTargetItemUi>,
        collectorModel: CollectorModel,
        readRegistry: MutableMap<String, ReadTagItemUi>,
        now: Long,
        matchProductNameForTag: (String) -> String?,
        matchTargetIndexForTag: (String, List<TagTargetItemUi>) -> Int,
        isExactMatch: (TagTargetItemUi, String) -> Boolean,
        canonicalizeTag: (String) -> String
    ): SearchBatchProcessingResult {
        // With no reads nothing is refreshed, so targets only decay: one last seen at 1000 is
        // reset once now passes 2500.
        if (batch.isEmpty()) {
            signalResolver.cleanup(now, ExpirationWindowMillis)
            val targetsAfterExpiration = expireTargets(
                targets = currentTargets,
                collectorModel = collectorModel,
                now = now
            )
            trimRegistry(readRegistry, now)
            return SearchBatchProcessingResult(
                updatedTargets = targetsAfterExpiration,
                hadMatchThisCycle = false,
                strongestSignal = targetsAfterExpiration.maxOfOrNull { it.proximityPercent } ?: 0,
                foundCount = countFoundEntries(targetsAfterExpiration)
            )
        }

        // 1. Processamento do lote e agrupamento por target
        val updatedTargets = currentTargets.toMutableList()
        // These maps are keyed by index into updatedTargets, whose size does not change during the
        // loop, so the indexes stay valid in step 2.
        val batchSignalsByTarget = mutableMapOf<Int, Int>()
        val batchExactByTarget = mutableMapOf<Int, Boolean>()
        val batchProductByTarget = mutableMapOf<Int, String>()
        val batchDetectedByTarget = mutableMapOf<Int, MutableList<DetectedTag>>()
        var hadMatchThisCycle = false

        batch.forEach { tagRead ->
            val epcKey = canonicalizeTag(tagRead.epc)
            // Reads whose canonical key is blank are dropped before the resolver or registry sees
            // them.
            if (epcKey.isBlank()) return@forEach

            val signalResult = signalResolver.resolve(
                epcKey = epcKey,
                read = tagRead,
                model = collectorModel
            )

            // Registro da leitura, independente do target
            val matchedProductName = matchProductNameForTag(tagRead.epc)
            // Every kept read overwrites its entry, so the registry holds only the latest reading
            // per canonical EPC, including tags that match no target.
            readRegistry[epcKey] = ReadTagItemUi(
                epcKey,
                matchedProductName,
                now,
                signalResult.percent,
                signalResult.rawRssiString,
                signalResult.distanceHint,
                signalResult.strategy.label,
                signalResult.confidencePercent
            )

            // Match com target da lista
            val targetIndex = matchTargetIndexForTag(tagRead.epc, updatedTargets)
            // A negative index means no target matched, and the read then only updates the
            // registry.
            if (targetIndex >= 0) {
                hadMatchThisCycle = true
                val currentTarget = updatedTargets[targetIndex]
                val currentSignal = batchSignalsByTarget[targetIndex] ?: 0
                // Several reads for one target in a batch keep the highest percent, for example 40
                // then 65 gives 65.
                batchSignalsByTarget[targetIndex] = maxOf(currentSignal, signalResult.percent)

                if (isExactMatch(currentTarget, tagRead.epc)) {
                    // The flag is only ever set to true, so a single exact read anywhere in the
                    // batch marks the target.
                    batchExactByTarget[targetIndex] = true
                }
                if (!matchedProductName.isNullOrBlank()) {
                    batchProductByTarget[targetIndex] = matchedProductName
                }

                val tagList = batchDetectedByTarget.getOrPut(targetIndex) { mutableListOf() }
                // Dropping the earlier entry for the same EPC keeps one DetectedTag per EPC,
                // holding the latest read rather than the strongest.
                tagList.removeAll { it.epc == epcKey }
                tagList.add(
                    DetectedTag(
                        epc = epcKey,
                        proximityPercent = signalResult.percent,
                        proximityLabel = proximityLabelFor(signalResult.percent),
                        lastRawRssi = signalResult.rawRssiString,
                        lastSeenAtMillis = now,
                        distanceHint = signalResult.distanceHint,
                        signalSource = signalResult.strategy.label,
                        confidencePercent = signalResult.confidencePercent
                    )
                )
            }
        }

        // 2. Atualiza targets rastreados
        var overallStrongestSignal = 0
        // Only targets matched in this batch are rewritten here; every such index also has a
        // detected-tag list, so bestTag below is never null in this loop.
        batchSignalsByTarget.forEach { (targetIndex, maxSignal) ->
            val currentTarget = updatedTargets[targetIndex]
            // Tags from earlier cycles survive only if seen less than 1500 ms ago.
            val currentRecentDetectedTags = currentTarget.detectedTags.filter { now - it.lastSeenAtMillis < ExpirationWindowMillis }
            val batchTags = batchDetectedByTarget[targetIndex] ?: emptyList()
            // Batch tags come first so distinctBy keeps the fresh reading over an older one for
            // the same EPC; sorting then puts the strongest tag first.
            val mergedTags = (batchTags + currentRecentDetectedTags).distinctBy { it.epc }
                .sortedByDescending { it.proximityPercent }
            
            val bestTag = mergedTags.firstOrNull()
            // Target proximity is the batch maximum alone, so a stronger but older tag in the
            // merged list does not hold the value up.
            val finalSignal = maxSignal
            overallStrongestSignal = maxOf(overallStrongestSignal, finalSignal)
            // An exact match anywhere in the batch overrides the percent-based label.
            val proximityLabel = if (batchExactByTarget[targetIndex] == true) "TAG ENCONTRADA" else proximityLabelFor(finalSignal)

            val finalMatchedProductName = batchProductByTarget[targetIndex] ?: currentTarget.matchedProductName
            val finalRawRssi = bestTag?.lastRawRssi ?: currentTarget.lastRawRssi
            val finalDetectedTags = mergedTags
            val distanceHint = bestTag?.distanceHint
                ?: distanceHintFor(
                    percent = finalSignal,
                    model = collectorModel,
                    confidencePercent = bestTag?.confidencePercent ?: 0
                )
            val signalSource = bestTag?.signalSource ?: currentTarget.signalSource
            val confidencePercent = bestTag?.confidencePercent ?: currentTarget.confidencePercent

            updatedTargets[targetIndex] = currentTarget.copy(
                proximityPercent = finalSignal,
                proximityLabel = proximityLabel,
                matchedProductName = finalMatchedProductName,
                lastSeenAtMillis = now,
                lastRawRssi = finalRawRssi,
                detectedTags = finalDetectedTags,
                distanceHint = distanceHint,
                signalSource = signalSource,
                confidencePercent = confidencePercent
            )
        }

        // 3) expira targets antigos
        val targetsAfterExpiration = expireTargets(
            targets = updatedTargets,
            collectorModel = collectorModel,
            now = now
        )

        // 4) limita o registry
        trimRegistry(readRegistry, now)

        // 5) limpa o historico antigo de sinais
        signalResolver.cleanup(now, 3000L)

        // The maximum also covers targets not read this batch that have not expired yet, so their
        // retained percent can still be the strongest.
        val finalStrongestSignal = maxOf(
            overallStrongestSignal,
            targetsAfterExpiration.maxOfOrNull { it.proximityPercent } ?: 0
        )

        return SearchBatchProcessingResult(
            updatedTargets = targetsAfterExpiration,
            hadMatchThisCycle = hadMatchThisCycle,
            strongestSignal = finalStrongestSignal,
            foundCount = countFoundEntries(targetsAfterExpiration)
        )
    }

    /**
     * Forwards to the resolver; the default null is passed through unchanged.
     */
    fun resetSignal(epcKey: String? = null) {
        signalResolver.reset(epcKey)
    }

    /**
     * Targets never seen, with a null lastSeenAtMillis, pass through untouched.
     */
    private fun expireTargets(
        targets: List<TagTargetItemUi>,
        collectorModel: CollectorModel,
        now: Long
    ): List<TagTargetItemUi> {
        return targets.map { target ->
            val lastSeen = target.lastSeenAtMillis ?: return@map target
            // Expiry uses greater-than while tag filtering uses less-than, so at exactly 1500 ms a
            // target stays live but all its tags are dropped.
            if (now - lastSeen > ExpirationWindowMillis) {
                // The resolver's state for this EPC is reset together with the target, before the
                // target fields are cleared.
                signalResolver.reset(target.epc)
                target.copy(
                    proximityPercent = 0,
                    proximityLabel = "Aguardando",
                    lastSeenAtMillis = null,
                    lastRawRssi = null,
                    detectedTags = emptyList(),
                    distanceHint = null,
                    signalSource = null,
                    confidencePercent = 0
                )
            } else {
                // Live targets keep only recent tags, and distance hint, source and confidence
                // come from the strongest remaining tag, then from the target's own values.
                val recentTags = target.detectedTags.filter {
                    now - it.lastSeenAtMillis < ExpirationWindowMillis
                }
                val bestTag = recentTags.maxByOrNull { it.proximityPercent }
                target.copy(
                    detectedTags = recentTags,
                    distanceHint = bestTag?.distanceHint
                        ?: target.distanceHint
                        ?: distanceHintFor(target.proximityPercent, collectorModel, target.confidencePercent),
                    signalSource = bestTag?.signalSource ?: target.signalSource,
                    confidencePercent = bestTag?.confidencePercent ?: target.confidencePercent
                )
            }
        }
    }

    private fun trimRegistry(
        readRegistry: MutableMap<String, ReadTagItemUi>,
        now: Long
    ) {
        // Entries older than 5000 ms are removed first; their keys are collected into a list
        // before removal starts.
        readRegistry.filterValues { now - it.lastSeenAtMillis > RegistryExpirationWindowMillis }
            .keys
            .toList()
            .forEach(readRegistry::remove)

        // Then the oldest entries are evicted one at a time until at most 100 remain, each pass
        // scanning all values.
        while (readRegistry.size > MaxRegistrySize) {
            val oldest = readRegistry.values.minByOrNull { it.lastSeenAtMillis } ?: break
            readRegistry.remove(oldest.epc ?: break)
        }
    }

    /**
     * A target with tags counts each tag; without tags it counts 1 if it has signal or the
     * exact-match label. For example, targets with 3 tags, with none at 20%, and with none at 0%
     * give 4.
     */
    private fun countFoundEntries(targets: List<TagTargetItemUi>): Int {
        return targets.sumOf { target ->
            when {
                target.detectedTags.isNotEmpty() -> target.detectedTags.size
                target.proximityPercent > 0 || target.proximityLabel == "TAG ENCONTRADA" -> 1
                else -> 0
            }
        }
    }

    /**
     * 1500 ms governs target and tag freshness, while 5000 ms and 100 entries bound the read
     * registry.
     */
    private companion object {
        private const val ExpirationWindowMillis = 1500L
        private const val RegistryExpirationWindowMillis = 5000L
        private const val MaxRegistrySize = 100
        private const val ExactMatchLabel = "TAG ENCONTRADA"
    }
}
