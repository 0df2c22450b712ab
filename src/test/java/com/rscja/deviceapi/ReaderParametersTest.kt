package com.rscja.deviceapi

import com.rscja.deviceapi.entity.ReaderIP
import com.rscja.deviceapi.interfaces.IBluetoothData
import com.rscja.team.qcom.bluetooth.response.CommandResponse
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * ReaderBluetoothParameter and ReaderBootLoader over a Bluetooth connection that answers with
 * scripted frames: 0xA5, command, length (2 bytes), payload, XOR check.
 */
@RunWith(RobolectricTestRunner::class)
class ReaderParametersTest {
    private class ScriptedConnection(vararg answers: ByteArray?) : IBluetoothData {
        val sent = mutableListOf<ByteArray>()
        private val answers = ArrayDeque(answers.toList())

        override fun sendAndReceive(cmd: ByteArray, timeout: Int): CommandResponse? {
            sent += cmd
            return answers.removeFirstOrNull()?.let(::CommandResponse)
        }
    }

    private fun frame(command: Int, vararg payload: Int): ByteArray {
        val body = byteArrayOf(command.toByte(), (payload.size shr 8).toByte(), payload.size.toByte()) +
            ByteArray(payload.size) { payload[it].toByte() }
        return byteArrayOf(0xA5.toByte()) + body + body.fold(0) { check, b -> check xor b.toInt() }.toByte()
    }

    @Test
    fun bluetoothParametersAreReadFromTheAnswerEntries() {
        val connection = ScriptedConnection(
            frame(1, 0x02, 4, 0, 1, 0xC2, 0),
            frame(1, 0x05, 6, 0xAA, 0xBB, 0xCC, 0x0D, 0x0E, 0x0F),
            frame(1, 0x65, 2, 'H'.code, '1'.code, 0x70, 1, 9, 0x68, 2, 'A'.code, 'B'.code)
        )
        val parameters = ReaderBluetoothParameter.getInstance(connection)

        assertEquals(115200, parameters.baudrate)
        assertEquals("AA:BB:CC:0D:0E:0F", parameters.bluetoothMAC)
        val info = parameters.bluetoothInfo
        assertEquals(listOf("H1", null, "AB"), listOf(info.hardwareVersion, info.firmwareVersion, info.manufactor))
        // Each single-entry getter asks for its entry; the info reads several and names none.
        assertEquals(
            listOf(frame(1, 0x02), frame(1, 0x05), frame(1)).map { it.toList() },
            connection.sent.map { it.toList() }
        )
    }

    @Test
    fun bluetoothSettersSendTheirEntryAndReportTheStatus() {
        val connection = ScriptedConnection(frame(2, 0), frame(2, 1))
        val parameters = ReaderBluetoothParameter.getInstance(connection)

        assertTrue(parameters.setPinkey("123456"))
        assertArrayEquals(frame(2, 0x03, 6, 1, 2, 3, 4, 5, 6), connection.sent[0])
        assertFalse(parameters.setKeyboard(1))
        assertFalse(parameters.setBluetoothMac("AA:BB:CC:DD:EE:GG"))
        assertFalse(parameters.setPinkey("12345a"))
        assertEquals(2, connection.sent.size)
    }

    @Test
    fun numericBluetoothSettersSendTheValueTheirGetterReads() {
        val connection = ScriptedConnection(frame(2, 0), frame(2, 0), frame(2, 0))
        val parameters = ReaderBluetoothParameter.getInstance(connection)

        assertTrue(parameters.setBaudrate(115200))
        assertTrue(parameters.setPostBluetoothConnectionTime(300))
        assertTrue(parameters.setHidKeyboardCharInterval(20.toShort()))
        assertEquals(
            listOf(frame(2, 0x02, 4, 0, 1, 0xC2, 0), frame(2, 0x08, 2, 1, 0x2C), frame(2, 0x06, 2, 0, 20)).map { it.toList() },
            connection.sent.map { it.toList() }
        )
    }

    @Test
    fun answersThatFailTheFrameRulesAreRejected() {
        val good = frame(1, 0x02, 4, 0, 1, 0xC2, 0)
        val badCheck = good.copyOf().also { it[it.size - 1] = (it.last() + 1).toByte() }
        val otherCommand = frame(3, 0x02, 4, 0, 1, 0xC2, 0)
        val truncated = good.copyOf(good.size - 2)
        val parameters = ReaderBluetoothParameter.getInstance(ScriptedConnection(badCheck, otherCommand, truncated, null))

        repeat(4) { assertEquals(-1, parameters.baudrate) }
    }

    @Test
    fun bootParametersAreReadFromTheAnswerEntries() {
        val connection = ScriptedConnection(
            frame(3, 0x06, 2, 0x1F, 0x90),
            frame(3, 0x02, 6, 0, 0x11, 0x22, 0x33, 0x44, 0x55),
            frame(3, 0x01, 2, 1, 2),
            frame(3, 0x05, 4, 10, 0, 0, 7, 0x09, 4, 255, 255, 255, 0, 0x07, 4, 10, 0, 0, 1)
        )
        val loader = ReaderBootLoader.getInstance(connection)

        assertEquals(8080, loader.readerPort)
        assertEquals("00:11:22:33:44:55", loader.ethernetMAC)
        assertEquals("0102", loader.bootParamVersion)
        val ip = loader.readerIP
        // Each address entry fills its own field (the answer has no DNS entry).
        assertEquals(listOf(true, true, false, true), listOf(ip.ip, ip.gateway, ip.dns1, ip.subnetMask).map { it != null })
        // Each single-entry getter asks for its entry; the address reads several and names none.
        assertEquals(
            listOf(frame(3, 0x06), frame(3, 0x02), frame(3, 0x01), frame(3)).map { it.toList() },
            connection.sent.map { it.toList() }
        )
    }

    @Test
    fun readerIpIsSentAsItsFourAddressEntriesOnlyWhenEachIsValid() {
        val connection = ScriptedConnection(frame(4, 0))
        val loader = ReaderBootLoader.getInstance(connection)
        val ip = ReaderIP().apply {
            this.ip = "10.0.0.7"
            gateway = "10.0.0.1"
            subnetMask = "255.255.255.0"
            dns1 = "10.0.0.2"
        }

        assertTrue(loader.setReaderIP(ip))
        assertArrayEquals(
            frame(4, 0x0a, 1, 1, 0x05, 4, 10, 0, 0, 7, 0x07, 4, 10, 0, 0, 1, 0x09, 4, 255, 255, 255, 0, 0x08, 4, 10, 0, 0, 2),
            connection.sent.single()
        )
        ip.gateway = "10.0.0.256"
        assertFalse(loader.setReaderIP(ip))
        assertEquals(1, connection.sent.size)
    }
}
