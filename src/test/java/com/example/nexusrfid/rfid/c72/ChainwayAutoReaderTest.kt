/*
 * Tests ChainwayAutoReader with its setup in system properties: nexusrfid.rscja.uart names the
 * UART path that answers, nexusrfid.rscja.r3usb set to "true" attaches an R3 over USB, and
 * nexusrfid.rscja.tags lists tags as semicolon-separated EPC,RSSI[,TID,antenna] entries. startScan
 * reports the single device found, connect takes its address and reports states through the
 * listener, and readAvailableTags drains reads after startInventory. The last test calls
 * C72Compatibility.applyLegacySdkOverrides directly and reads back the static DeviceConfiguration
 * fields it wrote.
 */
package com.example.nexusrfid.rfid.c72

import com.example.nexusrfid.rfid.RfidConnectionState
import com.example.nexusrfid.rfid.RfidDevice
import com.example.nexusrfid.rfid.RfidTagRead
import com.rscja.deviceapi.DeviceConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

/**
 * The C72 reader on the stand-in modules: the settings name the UART port the built-in module
 * answers on, whether an R3 is attached over USB, and the tags in the field.
 */
@RunWith(RobolectricTestRunner::class)
class ChainwayAutoReaderTest {
    /**
     * Every status callback, paired with the device it carried. Tests check either the last entry
     * or the whole sequence.
     */
    private val states = mutableListOf<Pair<RfidConnectionState, RfidDevice?>>()
    private lateinit var reader: ChainwayAutoReader

    @Before
    fun setUp() {
        // C72Compatibility reads the device signature once per process, so every test sets it.
        ShadowBuild.setModel("C72")
        reader = ChainwayAutoReader(RuntimeEnvironment.getApplication())
        reader.setStatusListener { state, device -> states += state to device }
    }

    @After
    fun tearDown() {
        reader.release()
        // All three properties are cleared, so a test that expects no R3 or no answering UART
        // never sees another test's settings.
        listOf("nexusrfid.rscja.uart", "nexusrfid.rscja.r3usb", "nexusrfid.rscja.tags").forEach(System::clearProperty)
    }

    @Test
    fun withoutR3TheBuiltInModuleConnectsOnTheFirstUartThatAnswers() {
        // Only the third candidate path answers. connect has to get past the first two and settle
        // on this one, which DeviceConfiguration.uartPath_RFID confirms below.
        val answering = C72Compatibility.candidateUhfUartPaths()[2]
        System.setProperty("nexusrfid.rscja.uart", answering)
        System.setProperty("nexusrfid.rscja.tags", "E2000001,-52,TID1,1;E2000002,-61")
        val found = mutableListOf<RfidDevice>()

        // The scan result is used right after startScan returns, so startScan must deliver its
        // device synchronously; found.single() fails on zero or several devices.
        reader.startScan { found += it }
        reader.connect(found.single().address)

        assertEquals(listOf("Chainway C72 UHF"), found.map { it.name })
        assertEquals(RfidConnectionState.Connected, states.last().first)
        assertEquals(answering, DeviceConfiguration.uartPath_RFID)
        assertTrue(reader.startInventory())
        val reads = readUntil(2)
        assertEquals(setOf("E2000001", "E2000002"), reads.map { it.epc }.toSet())
        val first = reads.first { it.epc == "E2000001" }
        // The entry "E2000001,-52,TID1,1" maps field by field to rssi -52, rawRssi "-52", tid
        // "TID1" and antenna "1".
        assertEquals(listOf(-52, "-52", "TID1", "1"), listOf(first.rssi, first.rawRssi, first.tid, first.antenna))
    }

    @Test
    fun withR3AttachedSearchAndReadingGoThroughUsbAndThePrefixFilterDropsOtherTags() {
        System.setProperty("nexusrfid.rscja.r3usb", "true")
        System.setProperty("nexusrfid.rscja.tags", "E2001111,-40;300833B2,-45;e2002222,-50")
        val found = mutableListOf<RfidDevice>()

        reader.startScan { found += it }
        // The filter comes padded and in lower case. After trimming and upper-casing it keeps EPCs
        // starting with E200, so "e2002222" passes and is reported upper-cased, while "300833B2"
        // is dropped.
        reader.setSearchFilters(listOf(" e200 "))
        reader.connect(found.single().address)

        assertEquals("Chainway R3 USB", found.single().name)
        assertEquals(RfidConnectionState.Connected to "Chainway R3 USB", states.last().let { it.first to it.second?.name })
        assertTrue(reader.startInventory())
        // After two distinct EPCs arrive, the test waits 250 ms more and drains again. A late read
        // of the filtered-out tag would then land in the set and fail the assertion.
        val reads = readUntil(2) + Thread.sleep(250).let { reader.readAvailableTags() }
        assertEquals(setOf("E2001111", "E2002222"), reads.map { it.epc }.toSet())
    }

    @Test
    fun withNoAnsweringUartTheBuiltInModuleReportsAnError() {
        // With no uart property and no R3 set, connect goes from Connecting straight to Error, and
        // inventory then refuses to start.
        reader.connect("C72:INTERNAL")

        assertEquals(listOf(RfidConnectionState.Connecting, RfidConnectionState.Error), states.map { it.first })
        assertFalse(reader.startInventory())
    }

    @Test
    fun legacySdkOverridesPairEachUhfPortWithItsScannerPort() {
        // Each call returns true for a UHF port it pairs. The asserts read the static fields it
        // wrote: the S1 port fills the RFID, 2D and platform fields, and the MT3 port fills the
        // fingerprint and 1D fields instead.
        assertTrue(C72Compatibility.applyLegacySdkOverrides("/dev/ttyS1"))
        assertEquals(listOf("/dev/ttyS1", "/dev/ttyS0", 1), listOf(DeviceConfiguration.uartPath_RFID, DeviceConfiguration.uartPath_2D, DeviceConfiguration.CURRENT_PLATFORM))
        assertTrue(C72Compatibility.applyLegacySdkOverrides("/dev/ttyMT3"))
        assertEquals(listOf("/dev/ttyMT3", "/dev/ttyMT0"), listOf(DeviceConfiguration.uartPath_Fingerprint, DeviceConfiguration.uartPath_1D))
    }

    /**
     * Polls every 20 ms, for up to 3000 ms, until the number of distinct EPCs reaches the count.
     * It returns every read with duplicates included, so callers compare sets.
     */
    private fun readUntil(distinct: Int): List<RfidTagRead> {
        val reads = mutableListOf<RfidTagRead>()
        val deadline = System.currentTimeMillis() + 3000
        while (reads.map { it.epc }.distinct().size < distinct && System.currentTimeMillis() < deadline) {
            reads += reader.readAvailableTags()
            Thread.sleep(20)
        }
        return reads
    }
}
