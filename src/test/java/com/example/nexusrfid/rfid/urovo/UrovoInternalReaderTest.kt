/*
 * Tests UrovoInternalReader end to end. The obrovik.epcs property lists the EPCs the internal
 * module reports, and connecting to "UROVO:LOCAL" must report Connecting then Connected. After
 * setPower and a prefix filter, inventory is polled every 20 ms for up to 5 s until a read
 * arrives, and the reader is released after each test.
 */
package com.example.nexusrfid.rfid.urovo

import com.example.nexusrfid.rfid.RfidConnectionState
import com.example.nexusrfid.rfid.RfidTagRead
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UrovoInternalReaderTest {
    /**
     * Each test gets a new reader, since JUnit builds a fresh instance per test, and release runs
     * after it.
     */
    private val reader = UrovoInternalReader(RuntimeEnvironment.getApplication())

    @After
    fun release() = reader.release()

    @Test
    fun connectedReaderQueuesTheFilteredTagsInDbm() {
        System.setProperty("obrovik.epcs", "e20000000000000000000001,300000000000000000000002")
        val states = mutableListOf<RfidConnectionState>()
        reader.setStatusListener { state, _ -> states.add(state) }
        reader.connect("UROVO:LOCAL")
        assertEquals(listOf(RfidConnectionState.Connecting, RfidConnectionState.Connected), states)
        assertTrue(reader.setPower(20))
        // " e2 " is trimmed and upper-cased, so it matches the first EPC, given in lower case, and
        // drops the one starting 30.
        reader.setSearchFilters(listOf(" e2 "))
        assertTrue(reader.startInventory())
        val reads = mutableListOf<RfidTagRead>()
        val deadline = System.currentTimeMillis() + 5_000
        while (reads.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            reads += reader.readAvailableTags()
        }
        assertTrue(reader.stopInventory())
        assertEquals(setOf("E20000000000000000000001"), reads.map { it.epc }.toSet())
        // The first read carries -56 both as the integer rssi and as the rawRssi text.
        assertEquals(-56, reads.first().rssi)
        assertEquals("-56", reads.first().rawRssi)
    }
}
