/*
 * Simulates an RFID reader without hardware: connecting and scanning only flip flags and report
 * states, while a running inventory drives a main-looper Handler loop that puts fake tag reads
 * into a queue. The loop picks a random product with a non-blank tag code from MockDataSource,
 * ramps its RSSI up to -40 dBm and back down, and queues one read per tick until the tag fades or
 * reaches 12 reads, then picks another. Callers connect before startInventory and then drain reads
 * with readAvailableTags; stopInventory or disconnect cancels the loop.
 */
package com.example.nexusrfid.rfid.simulator

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.example.nexusrfid.data.mock.MockDataSource
import com.example.nexusrfid.rfid.RfidConnectionState
import com.example.nexusrfid.rfid.RfidDevice
import com.example.nexusrfid.rfid.RfidReader
import com.example.nexusrfid.rfid.RfidTagRead
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.random.Random

class SimulatorReader(private val context: Context) : RfidReader {

    private val device = RfidDevice("SIMULADOR RFID", "SIMULATOR:LOCAL")
    /**
     * The connection exists only as this flag, and startInventory refuses to run while it is
     * false.
     */
    private var isConnected = false
    private var isScanning = false
    private var isInventoryRunning = false
    private val handler = Handler(Looper.getMainLooper())
    
    private var statusListener: ((RfidConnectionState, RfidDevice?) -> Unit)? = null
    
    /**
     * Filled by the simulation loop on the Handler's thread and drained by readAvailableTags; a
     * concurrent queue means draining needs no lock shared with that thread.
     */
    private val pendingTagsQueue = ConcurrentLinkedQueue<RfidTagRead>()
    private var simulationRunnable: Runnable? = null
    
    /**
     * State of the tag currently approaching: null means the next tick draws a new product, and
     * the RSSI starts at -85 and moves by rssiStep each tick.
     */
    private var currentSimulatedTag: String? = null
    private var currentRssi: Int = -85
    private var rssiStep: Int = 5
    private var readCountForCurrentTag: Int = 0

    override fun setStatusListener(listener: (RfidConnectionState, RfidDevice?) -> Unit) {
        this.statusListener = listener
        // Replays the current state at once, so a listener set late still sees Connected or Idle
        // without waiting for a change.
        listener(if (isConnected) RfidConnectionState.Connected else RfidConnectionState.Idle, if (isConnected) device else null)
    }

    override fun startScan(onDeviceFound: (RfidDevice) -> Unit) {
        isScanning = true
        statusListener?.invoke(RfidConnectionState.Scanning, null)
        // The device appears after one second, and only if stopScan was not called in between.
        handler.postDelayed({
            if (isScanning) {
                onDeviceFound(device)
            }
        }, 1000)
    }

    override fun stopScan() {
        isScanning = false
        statusListener?.invoke(if (isConnected) RfidConnectionState.Connected else RfidConnectionState.Idle, if (isConnected) device else null)
    }

    override fun connect(address: String) {
        isConnected = true
        statusListener?.invoke(RfidConnectionState.Connected, device)
    }

    override fun disconnect() {
        isConnected = false
        stopInventory()
        statusListener?.invoke(RfidConnectionState.Disconnected, null)
    }

    override fun setPower(power: Int): Boolean = true

    override fun setSearchFilters(filters: List<String>) {
        // Filtros não são utilizados pelo simulador
    }

    override fun startInventory(): Boolean {
        if (!isConnected) return false
        isInventoryRunning = true
        // Drops reads left over from an earlier run.
        pendingTagsQueue.clear()
        startSimulationLoop()
        return true
    }

    override fun stopInventory(): Boolean {
        isInventoryRunning = false
        stopSimulationLoop()
        return true
    }

    override fun readAvailableTags(): List<RfidTagRead> {
        val list = mutableListOf<RfidTagRead>()
        while (true) {
            val tag = pendingTagsQueue.poll() ?: break
            list.add(tag)
        }
        return list
    }

    override fun release() {
        disconnect()
    }

    private fun startSimulationLoop() {
        // Cancels any earlier loop so two runnables never post onto the handler at the same time.
        stopSimulationLoop()
        val mockProducts = MockDataSource.products.filter { it.tagCode.isNotBlank() }
        if (mockProducts.isEmpty()) {
            android.util.Log.w("SimulatorReader", "Nenhum produto cadastrado no MockDataSource para simulação.")
            return
        }

        simulationRunnable = object : Runnable {
            override fun run() {
                if (!isInventoryRunning) return

                // Sorteia uma tag para aproximar do portal se nenhuma estiver sendo simulada no momento
                if (currentSimulatedTag == null) {
                    val randomProduct = mockProducts[kotlin.random.Random.nextInt(mockProducts.size)]
                    currentSimulatedTag = randomProduct.tagCode
                    currentRssi = -85
                    // The step is 3 to 6 dBm per tick, since the upper bound is exclusive.
                    rssiStep = kotlin.random.Random.nextInt(3, 7)
                    readCountForCurrentTag = 0
                    android.util.Log.d("SimulatorReader", "Simulando aproximação da tag ${randomProduct.name} (EPC: ${randomProduct.tagCode})")
                }

                // Calcula intensidade do sinal simulando a aproximacao de uma tag
                // Aumenta gradualmente o sinal ate -40 dBm e depois diminui ate -90 dBm
                currentRssi += rssiStep
                // Example with step 5: -80, -75, ... -45, then -40 is clamped and the step flips
                // to -5, so the next reads are -45, -50, -55; that twelfth read ends the tag
                // before it could fade to -90.
                if (currentRssi >= -40) {
                    currentRssi = -40
                    rssiStep = -rssiStep // Inverte para o sinal comecar a enfraquecer
                } else if (currentRssi <= -90) {
                    // Sinal perdido
                    currentSimulatedTag = null
                }

                // When the signal reached -90 the tag was cleared above, so that tick queues no
                // read.
                currentSimulatedTag?.let { tag ->
                    val read = RfidTagRead(
                        epc = tag,
                        rssi = currentRssi,
                        rawRssi = "$currentRssi dBm"
                    )
                    pendingTagsQueue.add(read)
                    readCountForCurrentTag++
                    
                    // Limita a quantidade de leituras por tag simulada
                    if (readCountForCurrentTag >= 12) {
                        currentSimulatedTag = null
                    }
                }

                // Intervalo de leitura: entre 200ms e 400ms
                val delay = kotlin.random.Random.nextLong(200, 400)
                // Reposts itself after a random 200 to 399 ms; it stops when isInventoryRunning is
                // false or removeCallbacks cancels the pending post.
                handler.postDelayed(this, delay)
            }
        }
        handler.post(simulationRunnable!!)
    }

    private fun stopSimulationLoop() {
        simulationRunnable?.let {
            handler.removeCallbacks(it)
        }
        simulationRunnable = null
        // Clearing the tag makes the next startInventory begin a fresh approach at -85 dBm.
        currentSimulatedTag = null
    }
}
