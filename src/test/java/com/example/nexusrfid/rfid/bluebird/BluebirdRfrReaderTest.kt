/*
 * Tests BluebirdRfrReader against a SledManager registered as the "sled" system service, with the
 * EPCs to report listed in SledManager.EPCS_PROPERTY. setUp connects on a worker thread and idles
 * the main looper until that thread ends, so any work connect posts there can run while it waits.
 * readFor then polls readAvailableTags in the same way, idling the looper before each drain.
 */
package com.example.nexusrfid.rfid.bluebird

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bluebird.sled.SledManager
import com.example.nexusrfid.rfid.RfidConnectionState
import com.example.nexusrfid.rfid.RfidTagRead
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import kotlin.concurrent.thread

/** The app's Bluebird reader on the stand-in sled, through the SDK's Reader and SerProtocol. */
@RunWith(RobolectricTestRunner::class)
class BluebirdRfrReaderTest {
    private val states = mutableListOf<RfidConnectionState>()
    private lateinit var sled: SledManager
    private lateinit var reader: BluebirdRfrReader

    @Before
    fun setUp() {
        // EPC_1 carries ":-61.7" as its RSSI and EPC_2 carries none. The first test expects
        // "-60.0" for EPC_2, so an entry without a value is reported at that RSSI.
        System.setProperty(SledManager.EPCS_PROPERTY, "$EPC_1:-61.7,$EPC_2")
        val app = ApplicationProvider.getApplicationContext<Application>()
        sled = SledManager(app)
        Shadow.extract<ShadowContextImpl>(app.baseContext).setSystemService("sled", sled)
        reader = BluebirdRfrReader(app)
        reader.setStatusListener { state, _ -> states += state }
        // The settings tab connects from a background thread, which has no looper.
        val connecting = thread { reader.connect("BLUEBIRD:LOCAL") }
        // Idles the main looper every 5 ms until connect returns. A connect that waits on
        // main-looper work would never finish if the looper were not idled.
        while (connecting.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @After
    fun tearDown() {
        reader.release()
        System.clearProperty(SledManager.EPCS_PROPERTY)
    }

    /**
     * Collects tags for at most millis ms and stops early once until holds on what has been read.
     * Each pass sleeps 20 ms and idles the main looper before draining readAvailableTags.
     */
    private fun readFor(millis: Long, until: (List<RfidTagRead>) -> Boolean = { false }): List<RfidTagRead> {
        val tags = mutableListOf<RfidTagRead>()
        val end = System.currentTimeMillis() + millis
        while (!until(tags) && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            tags += reader.readAvailableTags()
        }
        return tags
    }

    @Test
    fun inventoryDeliversTheSledsEpcsWithRssi() {
        assertTrue(reader.startInventory())
        val tags = readFor(3000) { read -> read.map { it.epc }.toSet().size == 2 }
        val first = tags.first { it.epc == EPC_1 }
        assertEquals("-61.7", first.rawRssi)
        // rssi drops the fraction toward zero, so -61.7 becomes -61 rather than -62, while rawRssi
        // keeps the text "-61.7".
        assertEquals(-61, first.rssi)
        assertEquals("-60.0", tags.first { it.epc == EPC_2 }.rawRssi)
    }

    @Test
    fun stopEndsTheReports() {
        reader.startInventory()
        readFor(3000) { it.isNotEmpty() }
        assertTrue(reader.stopInventory())
        // The first 150 ms drains reports already queued when stopInventory returned; only the
        // following 300 ms must stay empty.
        readFor(150)
        assertTrue(readFor(300).isEmpty())
    }

    private companion object {
        const val EPC_1 = "E28011606000020A1B2C3D4E"
        const val EPC_2 = "300833B2DDD9014000000001"
    }
}
