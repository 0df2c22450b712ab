/*
 * Connects to a paired Bluetooth RFID collector over an RFCOMM serial socket, sends model-specific
 * ASCII commands and turns the collector's text lines into tag reads. connect opens the socket and
 * starts a daemon thread that reads lines, parses each into an EPC and optional RSSI, applies the
 * prefix filters and queues the result. readAvailableTags drains that queue on the caller's side.
 * The socket, running flag and filters are shared between caller and reader thread, and connect
 * must succeed before write-based calls can return true.
 */
package com.example.nexusrfid.rfid.homologation

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import com.example.nexusrfid.rfid.CollectorModel
import com.example.nexusrfid.rfid.RfidConnectionState
import com.example.nexusrfid.rfid.RfidDevice
import com.example.nexusrfid.rfid.RfidReader
import com.example.nexusrfid.rfid.RfidTagRead
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Generic Bluetooth SPP RFID reader.
 * The parser extracts EPC-like hex values and an optional RSSI number
 * from line-oriented ASCII responses.
 */
class HomologationBluetoothReader(
    private val model: CollectorModel
) : RfidReader {
    /**
     * Hand-off point between threads: the reader thread offers parsed tags, readAvailableTags
     * polls them, and startInventory clears leftovers from an earlier run.
     */
    private val pending = ConcurrentLinkedQueue<RfidTagRead>()
    private var socket: BluetoothSocket? = null
    private var readThread: Thread? = null
    private var listener: ((RfidConnectionState, RfidDevice?) -> Unit)? = null
    private var running = false
    private var filters: List<String> = emptyList()

    override fun setStatusListener(listener: (RfidConnectionState, RfidDevice?) -> Unit) {
        this.listener = listener
    }

    /**
     * Reports only already-bonded devices whose names match an alias for the model; no discovery
     * runs, so stopScan has nothing to stop.
     */
    override fun startScan(onDeviceFound: (RfidDevice) -> Unit) {
        bondedCandidates().forEach { onDeviceFound(it.toRfidDevice()) }
    }

    override fun stopScan() = Unit

    override fun connect(address: String) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter?.bondedDevices?.firstOrNull { it.address == address }
        // For an address that is not bonded, a placeholder with the model label is still built, so
        // the listener sees Connecting and then Error for that address.
        val rfidDevice = device?.toRfidDevice() ?: RfidDevice(model.label, address)
        listener?.invoke(RfidConnectionState.Connecting, rfidDevice)

        // Any failure here, whether the unbonded case raised by error(), socket creation or
        // connect(), is reported as Error rather than thrown.
        runCatching {
            val target = device ?: error("Leitor nao pareado")
            socket = target.createRfcommSocketToServiceRecord(SPP_UUID).also { it.connect() }
            startReaderThread()
            listener?.invoke(RfidConnectionState.Connected, rfidDevice)
        }.onFailure {
            listener?.invoke(RfidConnectionState.Error, rfidDevice)
        }
    }

    /**
     * Clearing running and interrupting lets the loop exit; closing the socket makes a blocked
     * readLine throw an IOException, which the thread catches.
     */
    override fun disconnect() {
        running = false
        readThread?.interrupt()
        readThread = null
        runCatching { socket?.close() }
        socket = null
        listener?.invoke(RfidConnectionState.Disconnected, null)
    }

    /**
     * Only IH21 and ACURA get a power command, with the level clamped to 1..30 (45 sends ".sp30");
     * other models just report whether a socket is connected.
     */
    override fun setPower(power: Int): Boolean = when (model) {
        CollectorModel.HONEYWELL_IH21, CollectorModel.ACURA -> write(".sp${power.coerceIn(1, 30)}\r\n")
        else -> socket?.isConnected == true
    }

    /**
     * Stored trimmed and upper-cased to match the upper-cased EPC in parseLine; blank entries are
     * dropped, and an empty list turns filtering off.
     */
    override fun setSearchFilters(filters: List<String>) {
        this.filters = filters
            .map { it.trim().uppercase() }
            .filter { it.isNotBlank() }
    }

    override fun startInventory(): Boolean {
        pending.clear()
        return when (model) {
            CollectorModel.HONEYWELL_IH21, CollectorModel.ACURA -> write(".iv\r\n")
            else -> write("INVENTORY\r\n")
        }
    }

    override fun stopInventory(): Boolean = when (model) {
        CollectorModel.HONEYWELL_IH21, CollectorModel.ACURA -> write(".ab\r\n")
        else -> write("STOP\r\n")
    }

    /**
     * Drains what is queued now; tags offered meanwhile land in this batch or the next.
     */
    override fun readAvailableTags(): List<RfidTagRead> {
        val tags = mutableListOf<RfidTagRead>()
        while (true) {
            val tag = pending.poll() ?: break
            tags.add(tag)
        }
        return tags
    }

    override fun release() {
        disconnect()
    }

    private fun startReaderThread() {
        running = true
        readThread = Thread {
            try {
                val input = socket?.inputStream ?: return@Thread
                val reader = BufferedReader(InputStreamReader(input))
                while (running && !Thread.currentThread().isInterrupted) {
                    // A null line means the stream ended, which also ends the thread.
                    val line = reader.readLine() ?: break
                    parseLine(line)?.let { pending.offer(it) }
                }
            } catch (e: IOException) {
                // The socket was closed while reading; the reader thread simply ends.
            }
        }.apply {
            name = "rfid-homologation-${model.name.lowercase()}"
            // Daemon, so a reader left connected does not keep the process alive.
            isDaemon = true
            start()
        }
    }

    private fun parseLine(line: String): RfidTagRead? {
        val normalized = line.trim().uppercase()
        // Upper-casing first lets lower-case hex match. In "EPC:3000E2001234567890AB RSSI:-61" the
        // 20-digit run is the EPC, because the colon before it is not hex; a line with no run of
        // 16 to 64 digits yields null.
        val epc = EPC_REGEX.findAll(normalized)
            .map { it.value }
            .firstOrNull { it.length in 16..64 }
            ?: return null
        // Filters are EPC prefixes: "3000" keeps the example above, and "E200" drops it.
        if (filters.isNotEmpty() && filters.none { epc.startsWith(it) }) return null
        // Needs the literal RSSI followed by colons, equals signs or spaces, then a number; if it
        // is absent, both RSSI fields stay null.
        val rssi = RSSI_REGEX.find(normalized)?.groupValues?.getOrNull(1)
        // A raw value of "-61.7" gives rssi -61, since toInt truncates toward zero; rawRssi
        // keeps the text as read.
        return RfidTagRead(epc = epc, rssi = rssi?.toFloatOrNull()?.toInt(), rawRssi = rssi)
    }

    /**
     * Returns false when no socket is open or the write throws.
     */
    private fun write(command: String): Boolean = runCatching {
        val output = socket?.outputStream ?: return false
        output.write(command.toByteArray())
        output.flush()
        true
    }.getOrDefault(false)

    private fun bondedCandidates(): List<BluetoothDevice> {
        val devices = (BluetoothAdapter.getDefaultAdapter()?.bondedDevices ?: emptySet()).filter { device ->
            val name = device.name.orEmpty()
            aliases(model).any { name.contains(it, ignoreCase = true) }
        }
        return devices
    }

    private fun BluetoothDevice.toRfidDevice(): RfidDevice = RfidDevice(
        name = name.orEmpty().ifBlank { model.label },
        address = address,
        bonded = true
    )

    companion object {
        private val SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        private val EPC_REGEX = Regex("(?<![0-9A-F])[0-9A-F]{16,64}(?![0-9A-F])")
        private val RSSI_REGEX = Regex("(?:RSSI[:= ]+)(-?\\d+(?:\\.\\d+)?)")

        // Device names match by case-insensitive substring, so short aliases such as "BAT" or "R6"
        // match any name containing them; models not listed match no device.
        fun aliases(model: CollectorModel): List<String> = when (model) {
            CollectorModel.MARKANTI_AUTOID9 -> listOf("AUTOID9", "MARKANTI")
            CollectorModel.IDENTIX_C4000 -> listOf("C4000", "IDENTIX")
            CollectorModel.BAT_R9016 -> listOf("R9016", "9016")
            CollectorModel.BAT -> listOf("BAT")
            CollectorModel.DOTR_R900 -> listOf("R900", "DOTR")
            CollectorModel.ACURA -> listOf("TSL", "1128", "1153", "1166", "2128", "3138", "ACURA")
            CollectorModel.EMBISPHERE -> listOf("EMBI", "EMBISPHERE")
            CollectorModel.HONEYWELL_IH21 -> listOf("IH21", "IH25")
            CollectorModel.HONEYWELL_IP30 -> listOf("IP30")
            CollectorModel.R6 -> listOf("R6")
            else -> emptyList()
        }
    }
}
