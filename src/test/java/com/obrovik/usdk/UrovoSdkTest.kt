/*
 * Drives RfidManager, and the RFIDFactory behind it, first on the module init picks off the
 * handheld and then on the grip after switchDevice. It checks power, inventory, tag memory, masks,
 * match lists and parameters. A shared callback gathers EPC and RSSI pairs and counts inventory
 * ends. These fields start empty for every test because JUnit makes a new instance per test.
 * factory() reads the manager's private mFactory field, so module jobs that RfidManager does not
 * expose can be called directly.
 */
package com.obrovik.usdk

import android.os.Looper
import com.obrovik.usdk.bean.RfidParameter
import com.obrovik.usdk.impl.RFIDFactory
import com.obrovik.usdk.io.rfid.ProtocolReaderManager
import com.obrovik.usdk.rfid.Reader
import com.obrovik.usdk.rfid.RfidManager
import com.obrovik.usdk.rfid.aidl.IRfidCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's jobs as the Urovo reader calls them, on both modules: royalRay, which init picks off
 * the handheld, and the grip's UProtocol, reached through the SDK's own grip switch.
 */
@RunWith(RobolectricTestRunner::class)
class UrovoSdkTest {
    private val sdk get() = RFIDSDKManager.getInstance()
    /**
     * Thread-safe because the callback may add while inventory() and the tests read.
     */
    private val tags = CopyOnWriteArrayList<Pair<String, Int>>()
    /**
     * Volatile so the polling loop in inventory() sees increments made on the callback's thread.
     */
    @Volatile
    private var ends = 0
    private val callback = object : IRfidCallback {
        override fun onInventoryTag(epc: String?, data: String?, rssi: Int) {
            tags.add(epc.orEmpty() to rssi)
        }

        override fun onInventoryTagEnd() {
            ends++
        }
    }

    @Before
    fun epcs() {
        // the first tag at -61 dBm, the second at the default -56
        System.setProperty("obrovik.epcs", "E20000000000000000000001:-61,E20000000000000000000002")
    }

    @After
    fun release() {
        sdk.release()
    }

    private fun connect(): RfidManager {
        var status: Boolean? = null
        sdk.init(RuntimeEnvironment.getApplication()) { status = it }
        assertEquals(true, status)
        // A later switchDevice keeps this manager and changes the factory inside it, which is why
        // factory() is read again after each switch.
        return sdk.rfidManager
    }

    /**
     * The module the manager drives: royalRay after init off the handheld, the grip after the switch.
     */
    private fun factory(manager: RfidManager) =
        RfidManager::class.java.getDeclaredField("mFactory").apply { isAccessible = true }.get(manager) as RFIDFactory

    private fun connectGrip(): RfidManager {
        val manager = connect()
        assertTrue(sdk.switchDevice(false, "UProtocol"))
        return manager
    }

    private fun inventory(manager: RfidManager) {
        manager.registerCallback(callback)
        // Both waits share one 5-second deadline. The first waits for two distinct EPCs without
        // running the looper; the second runs the looper so posted end callbacks reach ends.
        assertEquals(0, manager.startInventory())
        val deadline = System.currentTimeMillis() + 5_000
        while (tags.map { it.first }.toSet().size < 2 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(0, manager.stopInventory())
        while (ends == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // toMap keeps the last RSSI per EPC, so repeated reads of one tag collapse into a single
        // entry.
        assertEquals(mapOf("E20000000000000000000001" to -61, "E20000000000000000000002" to -56), tags.toMap())
        assertTrue(ends > 0)
    }

    @Test
    fun initConnectsTheModule() {
        val manager = connect()
        assertTrue(manager.isConnected)
        // off the handheld (no grip node) init takes the royalRay module
        assertTrue(Reader.RRlib.isConnect)
    }

    @Test
    fun royalRayPowerReachesTheModule() {
        val manager = connect()
        assertEquals(0, manager.setOutputPower(20))
        val power = ByteArray(1)
        // GetReaderInformation fills caller-supplied arrays, and the one-byte second array
        // receives the power, read back as 20.
        Reader.RRlib.GetReaderInformation(ByteArray(2), power, ByteArray(1), ByteArray(1), ByteArray(1))
        assertEquals(20, power[0].toInt())
    }

    @Test
    fun royalRayInventoryDeliversTheEpcsAndEnds() {
        inventory(connect())
    }

    @Test
    fun royalRayTagMemoryPasswordsAndMasks() {
        System.setProperty("obrovik.epcs", "E20000000000000000000031,E20000000000000000000032")
        val manager = connect()
        val r = factory(manager)
        val epc = "E20000000000000000000031"
        val other = "E20000000000000000000032"
        assertEquals(0, r.writeTag(epc, "00000000", 3, 1, "1234ABCD"))
        assertEquals("00001234ABCD", r.readTag(epc, 3, 0, 3, "00000000").data)
        // access password 7: a lock with another password fails the access, with it the lock holds
        assertEquals(0, r.writeTag(epc, "00000000", 0, 2, "00000007"))
        // On this module a wrong access password gives 1, where the grip returns 4 in
        // GripJobsTest; the later write without the password gives 4.
        assertEquals(1, r.lockTag(epc, "00000006", 3, 2))
        assertEquals(0, r.lockTag(epc, "00000007", 3, 2))
        assertEquals(4, r.writeTag(epc, "00000000", 3, 0, "FFFF"))
        // a mask on the second EPC: one round reports that tag alone
        manager.registerCallback(callback)
        assertEquals(0, r.addMask(1, 8, 24, other))
        r.inventorySingle()
        // inventorySingle delivers its reads before returning here, since the list is checked at
        // once without waiting.
        assertEquals(listOf(other), tags.map { it.first })
        assertEquals(0, r.clearMask())
        // kill password 5: the killed tag leaves the field
        assertEquals(0, r.writeTag(epc, "00000007", 0, 0, "00000005"))
        // FindEPC is non-null while the tag answers and null once it is killed.
        assertNotNull(r.FindEPC(epc))
        assertEquals(0, r.killTag(epc, "00000005"))
        assertNull(r.FindEPC(epc))
    }

    @Test
    fun royalRayMatchListNarrowsTheInventoryUntilEmptied() {
        val manager = connect()
        val r = factory(manager)
        manager.registerCallback(callback)
        // A match list of one EPC limits a round to that tag; the empty list on the next call
        // removes the limit, so both tags return.
        assertEquals(0, r.setInventoryMatchData(0, listOf("E20000000000000000000002")))
        r.inventorySingle()
        assertEquals(listOf("E20000000000000000000002"), tags.map { it.first })
        tags.clear()
        assertEquals(0, r.setInventoryMatchData(0, emptyList()))
        r.inventorySingle()
        assertEquals(2, tags.size)
    }

    @Test
    fun inventoryParametersSetAloneReadBackOnBothModules() {
        val manager = connect()
        // The same checks run first on the module init connected, then on the grip;
        // factory(manager) is read inside the loop to pick up the switch.
        for (switch in listOf(false, true)) {
            if (switch) assertTrue(sdk.switchDevice(false, "UProtocol"))
            val r = factory(manager)
            // Only Session, QValue and Target are set; the three must read back without the other
            // fields disturbing them.
            assertEquals(0, r.setInventoryParameter(RfidParameter().apply { Session = 1; QValue = 5; Target = 1 }))
            r.inventoryParameter.let { assertEquals(listOf(1, 5, 1), listOf(it.Session, it.QValue, it.Target)) }
            assertEquals(0, r.setLBTforJPVaule(1))
            assertEquals(1, r.getLBTforJPVaule())
        }
    }

    @Test
    fun royalRayWorkRegionReadsBackItsChannelsAndFrequencies() {
        val r = factory(connect())
        assertEquals(0, r.SetWorkRegion("KR"))
        r.workRegion.let {
            // The Double values compare exactly through List equality, so the getter must return
            // 917.3 and 920.3 exactly.
            assertEquals(listOf(3, 0, 5, 917.3, 920.3), listOf(it.band, it.minfre, it.maxfre, it.minFreq, it.maxFreq))
        }
    }

    @Test
    fun gripPowerIsSetAndReadBackThroughRfdpwr() {
        val manager = connectGrip()
        assertTrue(manager.isConnected)
        assertEquals(0, manager.setOutputPower(20))
        // Read back from ProtocolReaderManager, since on the grip the power is checked on the
        // module's own reader.
        assertEquals(20, ProtocolReaderManager.getInstance().outputPower)
    }

    @Test
    fun gripInventoryDeliversTheEpcsInDbmAndEnds() {
        val manager = connectGrip()
        // Set before inventory because the expected map holds dBm values.
        manager.setRssiInDbm(true)
        inventory(manager)
    }

    @Test
    fun anUnregisteredGripCallbackGetsNoMoreTags() {
        val r = factory(connectGrip())
        // The second argument, 0, is the same on register and unregister.
        r.registerCallback(callback, 0)
        assertEquals(0, r.inventorySingle())
        val deadline = System.currentTimeMillis() + 5_000
        while (tags.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(tags.isNotEmpty())
        r.unregisterCallback(callback, 0)
        tags.clear()
        assertEquals(0, r.inventorySingle())
        // A fixed wait, since no tag is expected; a tag arriving later than 500 ms would go
        // unseen.
        Thread.sleep(500)
        assertTrue(tags.isEmpty())
    }

    @Test
    fun gripErrorRepliesBecomeCodes() {
        connectGrip()
        val reader = ProtocolReaderManager.getInstance()
        // nothing stored answers ER1: a set-style wait gives its code, a get-style wait ERROR_12
        assertEquals(1, reader.setCmdResult("SLPTIM?", 301))
        assertEquals(-12, reader.sleepTime)
    }
}
