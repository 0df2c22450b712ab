package com.obrovik.usdk

import android.os.Looper
import com.obrovik.usdk.io.rfid.ProtocolReaderManager
import com.obrovik.usdk.rfid.Reader
import com.obrovik.usdk.rfid.RfidManager
import com.obrovik.usdk.rfid.aidl.IRfidCallback
import org.junit.After
import org.junit.Assert.assertEquals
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
    private val tags = CopyOnWriteArrayList<Pair<String, Int>>()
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
        System.setProperty("obrovik.epcs", "E20000000000000000000001,E20000000000000000000002")
    }

    @After
    fun release() {
        sdk.release()
    }

    private fun connect(): RfidManager {
        var status: Boolean? = null
        sdk.init(RuntimeEnvironment.getApplication()) { status = it }
        assertEquals(true, status)
        return sdk.rfidManager
    }

    private fun connectGrip(): RfidManager {
        val manager = connect()
        assertTrue(sdk.switchDevice(false, "UProtocol"))
        return manager
    }

    private fun inventory(manager: RfidManager) {
        manager.registerCallback(callback)
        assertEquals(0, manager.startInventory())
        val deadline = System.currentTimeMillis() + 5_000
        while (tags.map { it.first }.toSet().size < 2 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(0, manager.stopInventory())
        while (ends == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertEquals(setOf("E20000000000000000000001", "E20000000000000000000002"), tags.map { it.first }.toSet())
        assertEquals(setOf(-56), tags.map { it.second }.toSet())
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
        Reader.RRlib.GetReaderInformation(ByteArray(2), power, ByteArray(1), ByteArray(1), ByteArray(1))
        assertEquals(20, power[0].toInt())
    }

    @Test
    fun royalRayInventoryDeliversTheEpcsAndEnds() {
        inventory(connect())
    }

    @Test
    fun gripPowerIsSetAndReadBackThroughRfdpwr() {
        val manager = connectGrip()
        assertTrue(manager.isConnected)
        assertEquals(0, manager.setOutputPower(20))
        assertEquals(20, ProtocolReaderManager.getInstance().outputPower)
    }

    @Test
    fun gripInventoryDeliversTheEpcsInDbmAndEnds() {
        val manager = connectGrip()
        manager.setRssiInDbm(true)
        inventory(manager)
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
