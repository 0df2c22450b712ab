/*
 * Tests SearchBatchProcessor.process with simple lambdas: a target matches an EPC it prefixes, an
 * exact match needs equal strings, canonicalizing upper-cases and no product name is found. Each
 * call returns updated targets that the next call takes back as currentTargets, while the read
 * registry map persists across calls. Tests chain calls with rising now values to check the keep
 * window and the registry limits.
 */
package com.example.nexusrfid.rfid.search

import com.example.nexusrfid.rfid.CollectorModel
import com.example.nexusrfid.rfid.RfidTagRead
import com.example.nexusrfid.ui.app.ReadTagItemUi
import com.example.nexusrfid.ui.components.TagTargetItemUi
import com.example.nexusrfid.ui.components.TagTargetKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchBatchProcessorTest {
    private val processor = SearchBatchProcessor()
    /**
     * process mutates this map. JUnit creates a new test instance per test, so each test starts
     * with it empty.
     */
    private val registry = mutableMapOf<String, ReadTagItemUi>()

    private fun process(batch: List<RfidTagRead>, targets: List<TagTargetItemUi>, now: Long) = processor.process(
        batch = batch,
        currentTargets = targets,
        collectorModel = CollectorModel.SIMULADOR,
        readRegistry = registry,
        now = now,
        matchProductNameForTag = { null },
        matchTargetIndexForTag = { epc, list -> list.indexOfFirst { epc.startsWith(it.epc) } },
        isExactMatch = { target, epc -> target.epc == epc },
        canonicalizeTag = { it.uppercase() }
    )

    @Test
    fun matchesAreLabelledAndTargetsExpireAfterTheWindow() {
        // "E2001" is prefixed by both targets, and indexOfFirst picks index 0, the Tag target.
        val targets = listOf(TagTargetItemUi("E2001", TagTargetKind.Tag), TagTargetItemUi("E2", TagTargetKind.Reduced))
        val seen = process(listOf(RfidTagRead("E2001", rssi = -40, rawRssi = "-40", seenAtMillis = 1000)), targets, now = 1000)
        assertTrue(seen.hadMatchThisCycle)
        assertEquals("TAG ENCONTRADA", seen.updatedTargets[0].proximityLabel)
        assertEquals(1, seen.foundCount)
        // strongestSignal equals the proximity percent of the matched target.
        assertEquals(seen.updatedTargets[0].proximityPercent, seen.strongestSignal)

        // 1500 ms later the target is kept; a moment after, it is back to waiting
        val kept = process(emptyList(), seen.updatedTargets, now = 2500)
        assertEquals("TAG ENCONTRADA", kept.updatedTargets[0].proximityLabel)
        // The keep window is inclusive: at 2500 - 1000 = 1500 ms the target is kept, and at 1501
        // ms it is reset.
        val expired = process(emptyList(), kept.updatedTargets, now = 2501)
        assertEquals("Aguardando", expired.updatedTargets[0].proximityLabel)
        assertEquals(0, expired.updatedTargets[0].proximityPercent)
        assertTrue(expired.updatedTargets[0].detectedTags.isEmpty())
        assertEquals(0, expired.foundCount)
        assertFalse(expired.hadMatchThisCycle)
    }

    @Test
    fun aTagReadAgainWithinTheWindowKeepsItsNewRead() {
        val targets = listOf(TagTargetItemUi("E2001", TagTargetKind.Tag))
        val first = process(listOf(RfidTagRead("E2001", rssi = -70, rawRssi = "-70")), targets, now = 1000)
        val again = process(listOf(RfidTagRead("E2001", rssi = -40, rawRssi = "-40")), first.updatedTargets, now = 2000)
        val tag = again.updatedTargets[0].detectedTags.single()
        // lastSeenAtMillis is 2000, the now of the second call, and lastRawRssi takes the newer
        // read's "-40".
        assertEquals(2000L, tag.lastSeenAtMillis)
        assertEquals("-40", tag.lastRawRssi)
        // 1400 ms after the newer read it is still there
        assertEquals(1, process(emptyList(), again.updatedTargets, now = 3400).updatedTargets[0].detectedTags.size)
    }

    @Test
    fun theReadRegistryDropsOldReadsAndKeepsTheNewestHundred() {
        // Only A001..A003, seen at 1..3 ms, enter the registry at now 0.
        process((1..103).map { RfidTagRead("A%03d".format(it), rssi = -50, seenAtMillis = it.toLong()) }.take(3), emptyList(), now = 0)
        // 100 more EPCs arrive at now 4000, making 103 entries; the cap of 100 evicts the three
        // seen earliest.
        process((4..103).map { RfidTagRead("A%03d".format(it), rssi = -50) }, emptyList(), now = 4000)
        // 103 reads: the 3 oldest go once the cap of 100 holds
        assertEquals(100, registry.size)
        assertFalse(registry.containsKey("A001"))
        // unseen for more than 5000 ms
        process(listOf(RfidTagRead("B001", rssi = -50)), emptyList(), now = 9001)
        assertEquals(setOf("B001"), registry.keys)
    }
}
