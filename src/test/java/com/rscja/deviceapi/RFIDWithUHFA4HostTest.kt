/*
 * Tests the RFIDWithUHFA4Host singleton on two transports. The first is a network reader played by
 * a loopback ServerSocket thread, which answers the line START with tag lines. The second is a
 * UART whose port and tags come from system properties. Tags are taken either by polling
 * readTagFromBuffer or through the inventory callback, and connection changes come through the
 * status callback. The singleton and the JVM properties outlive each test, so tearDown clears both
 * callbacks, frees the host and removes the properties.
 */
package com.rscja.deviceapi

import com.rscja.deviceapi.entity.UHFTAGInfo
import com.rscja.deviceapi.interfaces.ConnectionStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.PrintWriter
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class RFIDWithUHFA4HostTest {
    private val host = RFIDWithUHFA4Host.getInstance()
    private val loopback = InetAddress.getLoopbackAddress()

    @After
    fun tearDown() {
        host.setInventoryCallback(null)
        host.setConnectionStatusCallback(null)
        host.free()
        listOf("nexusrfid.rscja.a4.port", "nexusrfid.rscja.uart", "nexusrfid.rscja.tags").forEach(System::clearProperty)
    }

    @Test
    fun networkBackendInventoriesTheTagsOfAReaderOnThisMachine() {
        // Port 0 lets the system choose a free port, and backlog 1 admits the one connection the
        // host makes; use closes the server afterwards.
        ServerSocket(0, 1, loopback).use { server ->
            answerStart(server, "E2000001,-48.5,TID01,2", "E2000002")
            // setIPAndPort gets 0, while the listening port reaches the host through the property
            // that answerStart set.
            host.setIPAndPort(loopback.hostAddress, 0)

            assertTrue(host.init(RuntimeEnvironment.getApplication()))
            // 1 is the network type; setUart changes it to 2 in the next test.
            assertEquals(1, host.connectionType)
            assertEquals(ConnectionStatus.CONNECTED, host.connectStatus)
            assertTrue(host.startInventoryTag())
            val tags = readTags(2)
            assertEquals(listOf("E2000001", "E2000002"), tags.map { it.epc })
            // RSSI, TID and antenna stay strings, exactly as sent.
            assertEquals(listOf("-48.5", "TID01", "2"), listOf(tags[0].rssi, tags[0].tid, tags[0].ant))
            assertTrue(host.stopInventory())
        }
    }

    @Test
    fun uartTransportReplacesTheNetworkOneAndReadsTheModuleOnThatPort() {
        // The property and the setUart call name the same port.
        System.setProperty("nexusrfid.rscja.uart", "/dev/ttyS4")
        System.setProperty("nexusrfid.rscja.tags", "E2000003,-60")
        host.setIPAndPort(loopback.hostAddress, 0)
        host.setUart("/dev/ttyS4")

        // connectionType is 2 as soon as setUart returns, before init.
        assertEquals(2, host.connectionType)
        assertTrue(host.init(RuntimeEnvironment.getApplication()))
        assertTrue(host.startInventoryTag())
        assertEquals(listOf("E2000003"), readTags(1).map { it.epc })
    }

    @Test
    fun callbacksGetEachTagAndEachConnectionChangeOfBothTransports() {
        val tags = LinkedBlockingQueue<UHFTAGInfo>()
        val statuses = CopyOnWriteArrayList<ConnectionStatus>()
        host.setInventoryCallback { tags.put(it) }
        host.setConnectionStatusCallback { statuses += it }
        ServerSocket(0, 1, loopback).use { server ->
            answerStart(server, "E2000004", "E2000005")
            host.setIPAndPort(loopback.hostAddress, 0)
            assertTrue(host.init(RuntimeEnvironment.getApplication()))
            assertTrue(host.startInventoryTag())
            assertEquals(listOf("E2000004", "E2000005"), List(2) { tags.poll(3, TimeUnit.SECONDS)?.epc })
            // With a callback set, tags go to it and the buffer stays empty.
            assertNull(host.readTagFromBuffer())
            // Freed inside use, so the disconnect is reported before the server socket closes.
            host.free()
        }
        System.setProperty("nexusrfid.rscja.uart", "/dev/ttyS4")
        System.setProperty("nexusrfid.rscja.tags", "E2000006")
        host.setUart("/dev/ttyS4")
        assertTrue(host.init(RuntimeEnvironment.getApplication()))
        assertTrue(host.startInventoryTag())
        assertEquals("E2000006", tags.poll(3, TimeUnit.SECONDS)?.epc)
        host.free()

        val connectAndDisconnect = listOf(ConnectionStatus.CONNECTED, ConnectionStatus.DISCONNECTED)
        // Each transport reports CONNECTED on init and DISCONNECTED on free, giving two pairs in
        // order.
        assertEquals(connectAndDisconnect + connectAndDisconnect, statuses)
    }

    /**
     * A reader on this machine, at the port the setting names, that answers START with [lines].
     */
    private fun answerStart(server: ServerSocket, vararg lines: String) {
        // A daemon thread, so a test whose host never connects cannot keep the JVM alive.
        thread(isDaemon = true) {
            server.accept().use { socket ->
                val input = socket.getInputStream().bufferedReader()
                val out = PrintWriter(socket.getOutputStream(), true)
                // Tag lines are sent only if the first line is START. The thread then waits for
                // one more line, or end of stream, so the socket stays open while tags are read.
                if (input.readLine() == "START")
                    lines.forEach(out::println)
                input.readLine()
            }
        }
        // Set before returning, and so before the caller's init connects.
        System.setProperty("nexusrfid.rscja.a4.port", server.localPort.toString())
    }

    private fun readTags(count: Int): List<UHFTAGInfo> {
        val tags = mutableListOf<UHFTAGInfo>()
        val deadline = System.currentTimeMillis() + 3000
        while (tags.size < count && System.currentTimeMillis() < deadline) {
            // Polls every 10 ms for up to three seconds and returns what it has, so a short list
            // fails at the caller's assertion.
            host.readTagFromBuffer()?.let { tags += it } ?: Thread.sleep(10)
        }
        return tags
    }
}
