/*
 * Tests the RfidReaderMange singleton with Handheld's Kernel and SledNode shadows, and instruments
 * com.obrovik.rfid so those shadows apply to it. Before each test a temp file holding "0" becomes
 * Handheld.node, and initialize must return 0. Afterwards the singleton is released and the file
 * deleted, because the same instance serves every test. Callbacks arrive on other threads, hence
 * CopyOnWriteArrayList, and until advances the main looper while polling.
 */
package com.obrovik.rfid

import android.os.Looper
import com.obrovik.serial.utils.BytesUtil
import com.obrovik.serial.utils.SerialPortTool
import com.obrovik.usdk.Handheld
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The sled manager's jobs over its serial port, with the sled attached (its pogo node reads 0):
 * module version, battery monitoring, PSAM commands and the LED.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Handheld.Kernel::class, Handheld.SledNode::class], instrumentedPackages = ["com.obrovik.rfid"])
class SledJobsTest {
    /**
     * A getter, so every use goes through getInstance and reaches the instance initialized in
     * attached.
     */
    private val sled get() = RfidReaderMange.getInstance()

    @Before
    fun attached() {
        Handheld.node = File.createTempFile("pogoid", "").apply { writeText("0") }
        assertEquals(0, sled.initialize(RuntimeEnvironment.getApplication()))
    }

    @After
    fun release() {
        sled.release()
        Handheld.node.delete()
    }

    /**
     * Each pass idles the main looper by 10 ms so callbacks posted there run. If done is still
     * false after 10 s, assertTrue fails the test.
     */
    private fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    @Test
    fun versionAndModuleInfoComeFromTheSled() {
        val versions = CopyOnWriteArrayList<String>()
        sled.getModuleVersion { versions.add(it) }
        until { versions.isNotEmpty() }
        assertEquals("V1.00", versions.first())
        val infos = CopyOnWriteArrayList<Map<String, Any>>()
        val states = CopyOnWriteArrayList<String>()
        assertEquals(0, sled.startMonitorModuleInfo(object : RfidReaderMangeModuleInfoCallBack {
            override fun onReadBatteryInfo(info: Map<String, Any>) {
                infos.add(info)
            }

            override fun onModuleStatus(status: String) {
                states.add(status)
            }
        }))
        until { infos.isNotEmpty() && states.size >= 2 }
        // The first battery report must carry level 100 and status 1.
        assertEquals(mapOf("BatteryLevel" to 100, "BatteryStatus" to 1), infos.first())
        // attached, then data coming through
        assertEquals(listOf("0", "2"), states.take(2))
        sled.stopMonitorModuleInfo()
    }

    @Test
    fun psamCommandsAreAnsweredAndTheLedIsLit() {
        val states = CopyOnWriteArrayList<Int>()
        val answers = CopyOnWriteArrayList<String>()
        sled.addIccCallback(object : RfidIccInfoCallBack {
            override fun onCMD(response: String) {
                answers.add(response)
            }

            override fun onState(state: Int) {
                states.add(state)
            }
        })
        sled.openPSAM()
        // openPSAM must report a state before detect and activate are sent; activation then
        // answers once with "3B00".
        until { states.isNotEmpty() }
        sled.detectPSAM()
        sled.activePSAM()
        until { answers.size == 1 }
        assertEquals("3B00", answers[0])
        // GET CHALLENGE of 8 bytes
        sled.exPSAMCmd(1, BytesUtil.hexString2Bytes("0084000008"))
        until { answers.size == 2 }
        // The answer must be 16 hex digits, the 8 requested bytes, followed by status 9000.
        assertTrue(answers[1], answers[1].matches(Regex("[0-9A-F]{16}9000")))
        sled.controlLed(1, 1)
        // The LED state is read from SerialPortTool itself, so this checks that controlLed reached
        // the port.
        until { SerialPortTool.isLedOn(1) }
        val before = states.size
        sled.closePSAM()
        // Closing must add a state, and no state reported during the test may be -1.
        until { states.size > before }
        assertFalse(states.contains(-1))
    }
}
