package com.example.nexusrfid.rfid.zebra

import org.robolectric.RuntimeEnvironment
import com.example.nexusrfid.rfid.RfidConnectionState
import com.example.nexusrfid.rfid.RfidDevice
import com.example.nexusrfid.rfid.RfidTagRead
import com.zebra.rfid.api3.ENUM_TRANSPORT
import com.zebra.rfid.api3.Readers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The MC339U's reader on the stand-ins of the two SDKs (stubs/com/zebra).
@RunWith(RobolectricTestRunner::class)
class ZebraInternalReaderTest {
    private val reader = ZebraInternalReader(RuntimeEnvironment.getApplication())
    private val states = mutableListOf<Pair<RfidConnectionState, RfidDevice?>>()

    init {
        reader.setStatusListener { state, device -> states.add(state to device) }
    }

    @After
    fun tearDown() {
        reader.release()
        System.clearProperty("zebra.rfid.tags")
        System.clearProperty("zebra.scanner.barcode")
    }

    @Test
    fun startScanListsTheBuiltInMc33Reader() {
        val found = mutableListOf<RfidDevice>()
        reader.startScan { found.add(it) }
        assertEquals(listOf(RfidDevice(name = "MC3330xR", address = "SERIAL:RFID0")), found)
        assertEquals(RfidConnectionState.Idle, states.last().first)
    }

    @Test
    fun connectReportsConnected() {
        reader.connect("AUTO")
        assertEquals(RfidConnectionState.Connected to RfidDevice("MC3330xR", "SERIAL:RFID0"), states.last())
    }

    @Test
    fun powerTwentyMapsToItsPowerIndex() {
        reader.connect("AUTO")
        assertTrue(reader.setPower(20))
        // 201 power levels: (20 - 1) / 29 of index 200 is 131.
        val device = Readers(RuntimeEnvironment.getApplication(), ENUM_TRANSPORT.SERVICE_SERIAL)
            .GetAvailableRFIDReaderList().single().rfidReader
        assertEquals(131, device.Config.Antennas.getAntennaRfConfig(1).transmitPowerIndex)
    }

    @Test
    fun searchWithTwoTargetsReadsOnlyTheirTagsWithPeakRssi() {
        System.setProperty("zebra.rfid.tags", "30AB00000001:-41,30CD00000002:-63,E20000000003:-38")
        reader.connect("AUTO")
        reader.setSearchFilters(listOf("30ab00000001", "30-CD"))
        assertTrue(reader.startInventory())
        val reads = mutableMapOf<String, RfidTagRead>()
        val deadline = System.currentTimeMillis() + 5000
        while (reads.size < 2 && System.currentTimeMillis() < deadline) {
            reader.readAvailableTags().forEach { reads[it.epc] = it }
            Thread.sleep(20)
        }
        reader.stopInventory()
        Thread.sleep(300)
        reader.readAvailableTags().forEach { reads[it.epc] = it }
        assertEquals(setOf("30AB00000001", "30CD00000002"), reads.keys)
        assertEquals(-41, reads.getValue("30AB00000001").rssi)
        assertEquals("-63", reads.getValue("30CD00000002").rawRssiString)
    }

    @Test
    fun barcodeTriggeredOnTheScannerReachesTheListener() {
        System.setProperty("zebra.scanner.barcode", "7891234567895")
        val codes = mutableListOf<String>()
        reader.setBarcodeListener { codes.add(it) }
        reader.connect("AUTO")
        reader.setBarcodeEnabled(true)
        assertTrue(reader.triggerBarcodeScan())
        assertEquals(listOf("7891234567895"), codes)
    }

    @Test
    fun lostLinkReportsDisconnected() {
        reader.connect("AUTO")
        Readers(RuntimeEnvironment.getApplication(), ENUM_TRANSPORT.SERVICE_SERIAL)
            .GetAvailableRFIDReaderList().single().rfidReader.linkLost()
        assertEquals(RfidConnectionState.Disconnected, states.last().first)
    }
}
