/*
 * Drives the handheld's built-in RFID module through the U-SDK and presents it as an RfidReader.
 * connect initialises the SDK and, in its completion callback, accepts the RfidManager only if it
 * reports connected; it then registers the tag callback, switches RSSI to dBm and applies the
 * stored power. During inventory the SDK pushes tags to the callback, which normalises EPCs,
 * applies the prefix filters and queues them for readAvailableTags to drain. Scanning just reports
 * one fixed local device, and disconnect stops inventory, unregisters the callback and releases
 * the SDK.
 */
package com.example.nexusrfid.rfid.urovo

import android.content.Context
import android.os.Build
import android.util.Log
import com.example.nexusrfid.rfid.RfidConnectionState
import com.example.nexusrfid.rfid.RfidDevice
import com.example.nexusrfid.rfid.RfidReader
import com.example.nexusrfid.rfid.RfidTagRead
import com.obrovik.usdk.RFIDSDKManager
import com.obrovik.usdk.rfid.RfidManager
import com.obrovik.usdk.rfid.aidl.IRfidCallback
import java.util.concurrent.ConcurrentLinkedQueue

class UrovoInternalReader(
    context: Context
) : RfidReader {
    private val appContext = context.applicationContext
    private val sdk = RFIDSDKManager.getInstance()
    /**
     * The queue between the SDK callback, which offers reads, and readAvailableTags, which drains
     * them.
     */
    private val pendingTags = ConcurrentLinkedQueue<RfidTagRead>()

    /**
     * Volatile so a value written on one thread, such as the reset in onInventoryTagEnd, is seen
     * by the others.
     */
    @Volatile
    private var manager: RfidManager? = null
    private var statusListener: ((RfidConnectionState, RfidDevice?) -> Unit)? = null
    private var filters: List<String> = emptyList()
    /**
     * The desired output power, kept even while disconnected so that connect can apply it.
     */
    private var power = 15
    @Volatile
    private var connected = false
    @Volatile
    private var inventoryRunning = false
    /**
     * Prevents registering the same callback twice, since both connect and startInventory try to
     * register it.
     */
    private var callbackRegistered = false

    private val callback = object : IRfidCallback {
        override fun onInventoryTag(epc: String?, data: String?, rssi: Int) {
            // Example: " e2001a " becomes "E2001A"; null or blank EPCs are dropped.
            val normalizedEpc = epc.orEmpty().trim().uppercase()
            if (normalizedEpc.isBlank() || !matchesFilter(normalizedEpc)) {
                return
            }
            pendingTags.offer(
                RfidTagRead(
                    epc = normalizedEpc,
                    rssi = rssi,
                    rawRssi = rssi.toString(),
                    data = data?.trim()?.uppercase()?.takeIf { it.isNotBlank() }
                )
            )
        }

        // The module reports that the inventory ended on its own; clearing the flag lets
        // startInventory start again instead of returning early.
        override fun onInventoryTagEnd() {
            inventoryRunning = false
        }
    }

    override fun setStatusListener(listener: (RfidConnectionState, RfidDevice?) -> Unit) {
        statusListener = listener
    }

    override fun startScan(onDeviceFound: (RfidDevice) -> Unit) {
        val device = urovoDevice()
        onDeviceFound(device)
        // Reports Idle together with the device, since no real discovery takes place.
        statusListener?.invoke(RfidConnectionState.Idle, device)
    }

    override fun stopScan() = Unit

    override fun connect(address: String) {
        val device = urovoDevice()
        statusListener?.invoke(RfidConnectionState.Connecting, device)
        runCatching {
            sdk.init(appContext) { module ->
                val activeManager = sdk.rfidManager
                // Connected only when the SDK reports the module ready, a manager exists and that
                // manager says it is connected; otherwise manager stays null.
                connected = module && activeManager != null && activeManager.isConnected()
                manager = activeManager.takeIf { connected }
                if (connected) {
                    registerCallbackIfNeeded(activeManager!!)
                    activeManager.setRssiInDbm(true)
                    activeManager.setOutputPower(power)
                    statusListener?.invoke(RfidConnectionState.Connected, device)
                } else {
                    Log.e(LogTag, "U-SDK nao inicializou o RFID integrado")
                    statusListener?.invoke(RfidConnectionState.Error, device)
                }
            }
        }.onFailure { error ->
            connected = false
            // Exceptions thrown by the init call end up here; connected is reset and Error is
            // reported.
            Log.e(LogTag, "Falha ao inicializar U-SDK", error)
            statusListener?.invoke(RfidConnectionState.Error, device)
        }
    }

    override fun disconnect() {
        stopInventory()
        // Unregisters while the manager reference is still set, before it is dropped below.
        manager?.let(::unregisterCallback)
        // Release errors are ignored, so the local state below is reset either way.
        runCatching { sdk.release() }
        manager = null
        connected = false
        pendingTags.clear()
        statusListener?.invoke(RfidConnectionState.Disconnected, null)
    }

    override fun setPower(power: Int): Boolean {
        // Example: 50 is stored as 30 and 0 as 1; the stored value stays even when the call below
        // returns false.
        this.power = power.coerceIn(1, 30)
        val activeManager = manager ?: return false
        if (!connected) return false
        // True only when the SDK returns 0; an exception counts as failure.
        return runCatching { activeManager.setOutputPower(this.power) == Success }.getOrDefault(false)
    }

    override fun probeRecognition(power: Int): Boolean {
        val activeManager = manager ?: return false
        // Recognition succeeds only with a live connection and a successful power change.
        return connected &&
            activeManager.isConnected &&
            setPower(power)
    }

    /**
     * Trimmed and uppercased, with blanks removed, so that they match the normalised EPCs by
     * prefix.
     */
    override fun setSearchFilters(filters: List<String>) {
        this.filters = filters
            .map { it.trim().uppercase() }
            .filter { it.isNotBlank() }
    }

    override fun startInventory(): Boolean {
        val activeManager = manager ?: return false
        if (!connected || !activeManager.isConnected) return false
        // An inventory that is already running counts as success and keeps the queued reads.
        if (inventoryRunning) return true
        pendingTags.clear()
        registerCallbackIfNeeded(activeManager)
        val started = runCatching { activeManager.startInventory() == Success }.getOrDefault(false)
        inventoryRunning = started
        return started
    }

    override fun stopInventory(): Boolean {
        val activeManager = manager ?: return false
        if (!connected) return false
        val stopped = runCatching { activeManager.stopInventory() == Success }.getOrDefault(false)
        // The flag is cleared even when the SDK reports failure, so a later startInventory tries
        // again.
        inventoryRunning = false
        return stopped
    }

    override fun readAvailableTags(): List<RfidTagRead> {
        val result = mutableListOf<RfidTagRead>()
        while (true) {
            // Drains everything queued so far; reads offered while this loop runs may be included.
            val tag = pendingTags.poll() ?: break
            result.add(tag)
        }
        return result
    }

    override fun release() = disconnect()

    private fun registerCallbackIfNeeded(activeManager: RfidManager) {
        if (callbackRegistered) return
        activeManager.registerCallback(callback)
        callbackRegistered = true
    }

    private fun unregisterCallback(activeManager: RfidManager) {
        // Unregister failures are swallowed and the flag is reset anyway, so the next connection
        // registers again.
        if (!callbackRegistered) return
        runCatching { activeManager.unregisterCallback(callback) }
        callbackRegistered = false
    }

    private fun matchesFilter(epc: String): Boolean {
        // An empty filter list accepts every tag; otherwise an EPC passes if it starts with any
        // filter.
        if (filters.isEmpty()) return true
        return filters.any { epc.startsWith(it) }
    }

    private fun urovoDevice(): RfidDevice {
        // Falls back to the package name when Build.MODEL is blank.
        val model = Build.MODEL.orEmpty().ifBlank { appContext.packageName }
        return RfidDevice(
            name = "Urovo RFID ($model)",
            address = "UROVO:LOCAL"
        )
    }

    private companion object {
        const val LogTag = "UrovoInternalReader"
        /**
         * The return code that SDK calls are compared against to detect success.
         */
        const val Success = 0
    }
}
