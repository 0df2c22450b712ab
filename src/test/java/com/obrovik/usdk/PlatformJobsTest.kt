/*
 * Runs SDK init on a handheld set up through a project property and a temporary pogo node. It then
 * changes the grip state by rewriting the node and sending a uevent on the grip's event path, and
 * checks which module is connected and what the switch callback reports. The Handheld shadows let
 * the framework's observer thread take those events. instrumentedPackages lets Robolectric apply
 * the GripNode shadow to the uevent observer package, which it would not instrument otherwise.
 */
package com.obrovik.usdk

import android.device.DeviceManager
import android.os.Looper
import com.obrovik.usdk.io.trans.TransManager
import com.obrovik.usdk.rfid.Reader
import com.obrovik.usdk.util.WriteState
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
 * The platform jobs on an SQ610 with the grip's pogo node: the grip state that UEventManager
 * reads and follows picks and switches the module; the 5 V node state kept by WriteState.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Handheld.Kernel::class, Handheld.GripNode::class], instrumentedPackages = ["com.obrovik.uevent.observer"])
class PlatformJobsTest {
    private val sdk get() = RFIDSDKManager.getInstance()
    private val gripEvent = "/devices/virtual/backpogo_event_class/backpogo_event"

    @Before
    fun sq610() {
        // A new temporary file per test, holding "0" before init, so init finds the grip closed
        // and no earlier write carries over.
        Handheld.node = File.createTempFile("backpogo", "").apply { writeText("0") }
        // Set before init; cleared in release so later tests in the same JVM see no project.
        DeviceManager().setSettingProperty("pwv.project", "SQ610")
    }

    @After
    fun release() {
        // The SDK is released before the node file is deleted, so nothing reads a missing file
        // while shutting down.
        sdk.release()
        DeviceManager().setSettingProperty("pwv.project", null)
        Handheld.node.delete()
    }

    private fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    @Test
    fun gripStateEventsPickAndSwitchTheModule() {
        var status: Boolean? = null
        sdk.init(RuntimeEnvironment.getApplication()) { status = it }
        assertEquals(true, status)
        // node "0": the grip is closed, its own module is connected
        assertEquals(0, UEventUtils.getInstance().isGripState)
        assertTrue(TransManager.getInstance().isConnect)
        val statuses = CopyOnWriteArrayList<Int>()
        // Registering reports the statuses so far at once: 0 and 2 from init are already in the
        // list on the next line.
        sdk.setSwitchCallback { statuses.add(it) }
        assertEquals(listOf(0, 2), statuses)
        // the grip opens: the handheld's own module takes over
        Handheld.node.writeText("1")
        // The node is written first because the event only signals a change; the state is read
        // from the node when the event is handled.
        Handheld.uevent(gripEvent)
        until { Reader.RRlib.isConnect }
        assertFalse(TransManager.getInstance().isConnect)
        // it closes again: once the grip module answers, it is back
        Handheld.node.writeText("0")
        Handheld.uevent(gripEvent)
        until { statuses.size == 4 }
        // Closing the grip adds 1 and then 2, after the grip module answers.
        assertEquals(listOf(0, 2, 1, 2), statuses)
        assertFalse(Reader.RRlib.isConnect)
    }

    @Test
    fun writeStateKeepsTheNodeState() {
        // Starts true without any setup, and is set back to true at the end so later tests find it
        // unchanged.
        assertTrue(WriteState.getEnableStatus())
        WriteState.setEnableStatus(false)
        assertFalse(WriteState.getEnableStatus())
        WriteState.setEnableStatus(true)
    }
}
