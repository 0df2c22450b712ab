/*
 * Tests HomologationBluetoothReader over Robolectric's Bluetooth shadows. bondAnR6 grants
 * BLUETOOTH_CONNECT, bonds one named device and keeps the shadow of the socket created for it with
 * the same UUID. Tests feed that socket CRLF-terminated text lines as the reader's input and read
 * the reader's commands back from its output sink. The reader parses on its own, so readLines
 * sleeps 300 ms before draining tags.
 */
package com.example.nexusrfid.rfid.homologation

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import androidx.test.core.app.ApplicationProvider
import com.example.nexusrfid.rfid.CollectorModel
import com.example.nexusrfid.rfid.RfidConnectionState
import com.example.nexusrfid.rfid.RfidTagRead
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothSocket

@RunWith(RobolectricTestRunner::class)
class HomologationBluetoothReaderTest {
    /**
     * The address passed to connect in both tests. Only a bonded address connects, as the IH21
     * part of the second test shows.
     */
    private val r6 = ShadowBluetoothDevice.newInstance("00:AA:BB:CC:DD:01")
    private lateinit var socket: ShadowBluetoothSocket

    @Before
    fun bondAnR6() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(r6).setName("R6-UHF")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(r6))
        socket = shadowOf(r6.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
    }

    private fun readLines(reader: HomologationBluetoothReader, vararg lines: String): List<RfidTagRead> {
        // A CRLF follows every line, the last included, so no line is left unterminated in the
        // stream.
        socket.inputStreamFeeder.write(lines.joinToString("") { "$it\r\n" }.toByteArray())
        socket.inputStreamFeeder.flush()
        Thread.sleep(300)
        return reader.readAvailableTags()
    }

    @Test
    fun linesAreParsedIntoTagsByTheEpcAndRssiRulesAndTheFilters() {
        val reader = HomologationBluetoothReader(CollectorModel.R6)
        val states = mutableListOf<RfidConnectionState>()
        reader.setStatusListener { state, _ -> states += state }
        val found = mutableListOf<String>()
        reader.startScan { found += it.name }
        assertEquals(listOf("R6-UHF"), found)
        reader.connect("00:AA:BB:CC:DD:01")
        assertEquals(listOf(RfidConnectionState.Connecting, RfidConnectionState.Connected), states)

        // A 24-hex EPC written in lower case inside text is reported upper-cased with RSSI -61.7.
        // A 15-hex run and a 65-hex run starting E2 yield nothing, and a bare 20-hex line yields a
        // tag without RSSI.
        val reads = readLines(
            reader,
            "tag e2000017221101441890abcd rssi=-61.7",
            "too short: 0123456789ABCDE",
            "E2" + "0".repeat(63) + " RSSI:-40",
            "3000AABBCCDDEEFF0011"
        )
        assertEquals(listOf("E2000017221101441890ABCD", "3000AABBCCDDEEFF0011"), reads.map { it.epc })
        // rssi drops the fraction of -61.7 to give -61, while rawRssiString keeps the text; the
        // bare line has a null rssi.
        assertEquals(-61, reads[0].rssi)
        assertEquals("-61.7", reads[0].rawRssiString)
        assertEquals(null, reads[1].rssi)

        // With the padded lower-case E200 prefix filter set, the line starting 3000 no longer
        // yields a tag.
        reader.setSearchFilters(listOf(" e200 ", ""))
        assertEquals(listOf("E2000017221101441890ABCD"), readLines(reader, "E2000017221101441890ABCD", "3000AABBCCDDEEFF0011").map { it.epc })
        reader.release()
    }

    @Test
    fun modelsSpeakTheirOwnCommandsAndAnUnbondedAddressFails() {
        val reader = HomologationBluetoothReader(CollectorModel.R6)
        reader.connect("00:AA:BB:CC:DD:01")
        reader.startInventory()
        reader.stopInventory()
        // R6 sets no power over the link, it only reports the socket
        assertEquals(true, reader.setPower(40))
        // 17 bytes is the exact length of "INVENTORY\r\nSTOP\r\n" (9+2+4+2), so the comparison
        // checks both commands, in order, from the first byte sent.
        val sent = ByteArray(17)
        socket.outputStreamSink.read(sent)
        assertEquals("INVENTORY\r\nSTOP\r\n", String(sent))
        reader.disconnect()

        val ih21 = HomologationBluetoothReader(CollectorModel.HONEYWELL_IH21)
        var last: RfidConnectionState? = null
        ih21.setStatusListener { state, _ -> last = state }
        // This address was never bonded, so connect ends in Error, and setPower on the unconnected
        // reader returns false.
        ih21.connect("00:AA:BB:CC:DD:99")
        assertEquals(RfidConnectionState.Error, last)
        assertEquals(false, ih21.setPower(40))
    }
}
