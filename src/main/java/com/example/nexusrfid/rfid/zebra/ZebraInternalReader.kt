/*
 * Wraps the Zebra RFID API3 reader and the Zebra scanner control SDK behind the app's RfidReader
 * and BarcodeCapableReader interfaces. Discovery walks three transports through one lazily created
 * Readers object. connect picks a device, swaps the active RFIDReader, configures triggers, events
 * and full power, then applies the barcode mode. SDK read events fill a concurrent queue that
 * readAvailableTags drains, and every state change goes to the single status listener. Set the
 * listener before scanning or connecting, connect before power, filters or inventory, and call
 * release last.
 */
package com.example.nexusrfid.rfid.zebra

import android.content.Context
import android.util.Log
import com.example.nexusrfid.rfid.BarcodeCapableReader
import com.example.nexusrfid.rfid.RfidConnectionState
import com.example.nexusrfid.rfid.RfidDevice
import com.example.nexusrfid.rfid.RfidReader
import com.example.nexusrfid.rfid.RfidTagRead
import com.zebra.rfid.api3.ENUM_TRANSPORT
import com.zebra.rfid.api3.ENUM_TRIGGER_MODE
import com.zebra.rfid.api3.FILTER_ACTION
import com.zebra.rfid.api3.MEMORY_BANK
import com.zebra.rfid.api3.PreFilters
import com.zebra.rfid.api3.RFIDReader
import com.zebra.rfid.api3.ReaderDevice
import com.zebra.rfid.api3.Readers
import com.zebra.rfid.api3.RfidEventsListener
import com.zebra.rfid.api3.RfidReadEvents
import com.zebra.rfid.api3.RfidStatusEvents
import com.zebra.rfid.api3.START_TRIGGER_TYPE
import com.zebra.rfid.api3.STATE_AWARE_ACTION
import com.zebra.rfid.api3.STATUS_EVENT_TYPE
import com.zebra.rfid.api3.STOP_TRIGGER_TYPE
import com.zebra.rfid.api3.TARGET
import com.zebra.rfid.api3.TagData
import com.zebra.rfid.api3.TriggerInfo
import com.zebra.scannercontrol.DCSSDKDefs
import com.zebra.scannercontrol.DCSScannerInfo
import com.zebra.scannercontrol.FirmwareUpdateEvent
import com.zebra.scannercontrol.IDcsSdkApiDelegate
import com.zebra.scannercontrol.SDKHandler
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.roundToInt

/**
 * The instance registers itself as the listener for both Zebra SDKs, so reader events and scanner
 * delegate callbacks all land on its fields.
 */
class ZebraInternalReader(context: Context) : RfidReader, RfidEventsListener, BarcodeCapableReader, IDcsSdkApiDelegate {
    private val appContext = context.applicationContext
    /**
     * Created on first discovery and kept until release disposes it.
     */
    private var readers: Readers? = null
    /**
     * Replaced in connect only when a different RFIDReader instance is selected, and set to null
     * by disconnect.
     */
    private var reader: RFIDReader? = null
    private var scannerSdk: SDKHandler? = null
    private var statusListener: ((RfidConnectionState, RfidDevice?) -> Unit)? = null
    private var barcodeListener: ((String) -> Unit)? = null
    private var barcodeEnabled = false
    /**
     * Zero means no scanner session. It is set after a session opens and reset by
     * terminateScannerSession, and triggerBarcodeScan refuses any value of zero or less.
     */
    private var scannerId = 0
    private val scannerList = mutableListOf<DCSScannerInfo>()
    /**
     * Written from the SDK read-event callback and drained by readAvailableTags, so both sides can
     * run on different threads without extra locking.
     */
    private val tagBuffer = ConcurrentLinkedQueue<RfidTagRead>()
    /**
     * discoverReaders tries these in order and keeps the first device seen per key, so a reader
     * found over serial wins over the same key found later over USB or Bluetooth.
     */
    private val transportFallback = listOf(
        ENUM_TRANSPORT.SERVICE_SERIAL,
        ENUM_TRANSPORT.SERVICE_USB,
        ENUM_TRANSPORT.BLUETOOTH
    )

    override fun setStatusListener(listener: (RfidConnectionState, RfidDevice?) -> Unit) {
        statusListener = listener
    }

    override fun startScan(onDeviceFound: (RfidDevice) -> Unit) {
        // Scanning is reported first. The scan ends in Idle when at least one device was found,
        // and in Error when none was found or discovery threw.
        statusListener?.invoke(RfidConnectionState.Scanning, null)
        runCatching {
            val found = discoverReaders()
            found.forEach { onDeviceFound(it.toUiDevice()) }
            if (found.isEmpty()) {
                statusListener?.invoke(RfidConnectionState.Error, null)
            } else {
                statusListener?.invoke(RfidConnectionState.Idle, null)
            }
        }.onFailure { error ->
            Log.e(TAG, "Falha ao buscar leitores Zebra", error)
            statusListener?.invoke(RfidConnectionState.Error, null)
        }
    }

    override fun stopScan() {
        val current = reader
        // Discovery runs synchronously inside startScan, so this only resets the UI to Idle, and
        // stays silent while a reader is connected.
        if (current?.isConnected != true) {
            statusListener?.invoke(RfidConnectionState.Idle, null)
        }
    }

    override fun connect(address: String) {
        // A blank address shows as "AUTO" in the pending device reported while connecting and on
        // failure.
        val pending = RfidDevice(name = "MC33xxR", address = address.ifBlank { "AUTO" })
        statusListener?.invoke(RfidConnectionState.Connecting, pending)
        runCatching {
            val devices = discoverReaders()
            if (devices.isEmpty()) error("Nenhum leitor Zebra encontrado nos transportes suportados.")
            // An explicit address takes the case-insensitive match, or falls back to the first
            // device. A blank address or "AUTO" prefers a name containing "MC33", else the first
            // device.
            val selected = if (address.isBlank().not() && address.equals("AUTO", ignoreCase = true).not()) {
                devices.firstOrNull { it.address.equals(address, ignoreCase = true) } ?: devices.first()
            } else {
                devices.firstOrNull { (it.name ?: "").uppercase(Locale.ROOT).contains("MC33") } ?: devices.first()
            }

            val targetReader = selected.rfidReader ?: error("Leitor Zebra sem ponteiro RFIDReader.")
            // Identity check: reselecting the same instance keeps its connection. A different one
            // replaces the old reader, whose listener is removed and which is disconnected, with
            // errors ignored so the switch proceeds.
            if (reader !== targetReader) {
                runCatching {
                    reader?.Events?.removeEventsListener(this)
                    reader?.disconnect()
                }
                reader = targetReader
            }
            // Connects only when needed. The second check turns a silent connect failure into an
            // exception, so Error is reported.
            if (reader?.isConnected != true) reader?.connect()
            if (reader?.isConnected != true) error("Conexao Zebra nao estabelecida.")

            // setupReader sets RFID trigger mode, so applyBarcodeMode must run after it for a
            // stored barcode preference to take effect.
            setupReader(reader ?: error("Reader desconectado durante setup."))
            applyBarcodeMode()
            // Connected is reported only after setup succeeded. Any throw above lands in onFailure
            // with the pending device.
            statusListener?.invoke(RfidConnectionState.Connected, selected.toUiDevice())
        }.onFailure { error ->
            Log.e(TAG, "Falha na conexao Zebra", error)
            statusListener?.invoke(RfidConnectionState.Error, pending)
        }
    }

    override fun disconnect() {
        runCatching {
            // Errors in these calls are swallowed, so the field is cleared and Disconnected is
            // reported in every case.
            reader?.Events?.removeEventsListener(this)
            terminateScannerSession()
            reader?.disconnect()
        }
        reader = null
        statusListener?.invoke(RfidConnectionState.Disconnected, null)
    }

    override fun setPower(power: Int): Boolean {
        // Returns false with no reader, with a disconnected reader, or when the SDK throws.
        val current = reader ?: return false
        if (current.isConnected.not()) return false
        return runCatching {
            applyPower(current, power)
        }.getOrElse { error ->
            Log.e(TAG, "Falha ao ajustar potencia Zebra", error)
            false
        }
    }

    override fun setSearchFilters(filters: List<String>) {
        val current = reader ?: return
        if (current.isConnected.not()) return
        runCatching {
            // Existing pre-filters are deleted first, so the list replaces them, and an empty list
            // leaves none active.
            current.Actions.PreFilters.deleteAll()
            // Masks are normalized, blanks dropped, duplicates removed and capped at
            // MaxHardwareFilters, with 1-based filter indices. Example: "e2-80 11" becomes
            // "E28011".
            filters.asSequence()
                .map { it.normalizeFilterMask() }
                .filter { it.isNotBlank() }
                .distinct()
                .take(MaxHardwareFilters)
                .forEachIndexed { index, mask ->
                    val preFilter = PreFilters().PreFilter().apply {
                        setAntennaID(1)
                        setFilterIndex(index + 1)
                        setTagPattern(mask)
                        // Each hex digit is 4 bits, so "E28011" matches 24 bits.
                        setTagPatternBitCount(mask.length * 4)
                        // Skips the 16-bit CRC and 16-bit PC words that precede the EPC in the
                        // Gen2 EPC bank.
                        setBitOffset(32)
                        setMemoryBank(MEMORY_BANK.MEMORY_BANK_EPC)
                        // State-aware filtering sets matching tags' S0 flag to A and non-matching
                        // tags' to B.
                        setFilterAction(FILTER_ACTION.FILTER_ACTION_STATE_AWARE)
                        StateAwareAction.setTarget(TARGET.TARGET_INVENTORIED_STATE_S0)
                        StateAwareAction.setStateAwareAction(STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_A_NOT_INV_B)
                    }
                    current.Actions.PreFilters.add(preFilter)
                }
            // Logs the number of input filters, not the number left after normalization, dedup and
            // the cap.
            Log.d(TAG, "Filtros Zebra aplicados em hardware: ${filters.size}")
        }.onFailure { error ->
            Log.e(TAG, "Falha ao aplicar Pre-Filters Zebra", error)
        }
    }

    override fun startInventory(): Boolean {
        val current = reader ?: return false
        if (current.isConnected.not()) return false
        // Tags still queued from the previous inventory are discarded before the new one starts.
        tagBuffer.clear()
        return runCatching {
            current.Actions.Inventory.perform()
            true
        }.getOrElse { error ->
            Log.e(TAG, "Falha ao iniciar inventario Zebra", error)
            false
        }
    }

    override fun stopInventory(): Boolean {
        val current = reader ?: return false
        if (current.isConnected.not()) return false
        return runCatching {
            current.Actions.Inventory.stop()
            true
        }.getOrElse { error ->
            Log.e(TAG, "Falha ao parar inventario Zebra", error)
            false
        }
    }

    override fun readAvailableTags(): List<RfidTagRead> {
        val tags = mutableListOf<RfidTagRead>()
        // Drains whatever is queued at this moment. The null guard covers poll returning nothing
        // if another caller emptied the queue first.
        while (tagBuffer.isEmpty().not()) {
            tagBuffer.poll()?.let { tags.add(it) }
        }
        return tags
    }

    override fun release() {
        // disconnect runs first, so the listener is removed and the scanner session ends before
        // Readers is disposed. Nulling readers makes the next discovery create a fresh one.
        disconnect()
        runCatching { readers?.Dispose() }
        readers = null
    }

    override fun setBarcodeListener(listener: ((String) -> Unit)?) {
        barcodeListener = listener
    }

    override fun setBarcodeEnabled(enabled: Boolean) {
        barcodeEnabled = enabled
        // Takes effect now if a reader is connected. Otherwise it is stored and applied by
        // connect.
        applyBarcodeMode()
    }

    override fun triggerBarcodeScan(): Boolean {
        val sdk = scannerSdk ?: return false
        // Needs the session id set by setupScannerSdk.
        if (scannerId <= 0) return false
        val inXml = "<inArgs><scannerID>$scannerId</scannerID></inArgs>"
        return runCatching {
            // Succeeds only when the SDK returns DCSSDK_RESULT_SUCCESS. An exception also yields
            // false.
            sdk.dcssdkExecuteCommandOpCodeInXMLForScanner(
                DCSSDKDefs.DCSSDK_COMMAND_OPCODE.DCSSDK_DEVICE_PULL_TRIGGER,
                inXml,
                StringBuilder(),
                scannerId
            ) == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS
        }.getOrDefault(false)
    }

    override fun eventReadNotify(events: RfidReadEvents?) {
        val current = reader ?: return
        // Read events carry no tag data because setAttachTagDataWithReadEvent(false) is set in
        // setupReader, so up to 100 tags are pulled per event. A failed pull yields an empty list.
        val tags = runCatching { current.Actions.getReadTags(100) }.getOrNull().orEmpty()
        // One timestamp is shared by the whole batch.
        val seenAt = System.currentTimeMillis()
        tags.forEach { tag ->
            val epc = tag.tagID.orEmpty()
            if (epc.isBlank()) return@forEach
            tagBuffer.add(
                RfidTagRead(
                    epc = epc,
                    rssi = tag.peakRSSI.toInt(),
                    rawRssi = tag.peakRSSI.toString(),
                    seenAtMillis = seenAt
                )
            )
        }
    }

    override fun eventStatusNotify(events: RfidStatusEvents?) {
        val status = events?.StatusEventData ?: return
        // Only disconnection events are handled. They end the scanner session and report
        // Disconnected, but the reader field is left set.
        if (status.statusEventType == STATUS_EVENT_TYPE.DISCONNECTION_EVENT) {
            terminateScannerSession()
            statusListener?.invoke(RfidConnectionState.Disconnected, null)
        }
    }

    override fun dcssdkEventBarcode(barcodeData: ByteArray?, barcodeType: Int, fromScannerID: Int) {
        // Bytes are decoded as UTF-8 and trimmed, and blank results are dropped.
        val text = barcodeData?.toString(Charsets.UTF_8)?.trim().orEmpty()
        if (text.isNotBlank()) barcodeListener?.invoke(text)
    }

    /**
     * The remaining delegate callbacks are required by IDcsSdkApiDelegate and do nothing.
     */
    override fun dcssdkEventScannerAppeared(scanner: DCSScannerInfo?) = Unit
    override fun dcssdkEventScannerDisappeared(scannerId: Int) = Unit
    override fun dcssdkEventCommunicationSessionEstablished(scanner: DCSScannerInfo?) = Unit
    override fun dcssdkEventCommunicationSessionTerminated(scannerId: Int) = Unit
    override fun dcssdkEventImage(bytes: ByteArray?, scannerId: Int) = Unit
    override fun dcssdkEventVideo(bytes: ByteArray?, scannerId: Int) = Unit
    override fun dcssdkEventBinaryData(bytes: ByteArray?, scannerId: Int) = Unit
    override fun dcssdkEventFirmwareUpdate(event: FirmwareUpdateEvent?) = Unit
    override fun dcssdkEventAuxScannerAppeared(scanner: DCSScannerInfo?, auxScanner: DCSScannerInfo?) = Unit

    private fun setupReader(target: RFIDReader) {
        runCatching {
            val trigger = TriggerInfo().apply {
                // With immediate triggers, inventory starts on perform and ends on stop rather
                // than on a hardware event.
                StartTrigger.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE)
                StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE)
            }
            // Connect removes this listener from a reader it swaps out, and disconnect removes it
            // too.
            target.Events.addEventsListener(this)
            target.Events.setHandheldEvent(true)
            target.Events.setTagReadEvent(true)
            target.Events.setAttachTagDataWithReadEvent(false)
            target.Events.setReaderDisconnectEvent(true)
            // RFID mode is the default here. applyBarcodeMode may switch it afterwards.
            target.Config.setTriggerMode(ENUM_TRIGGER_MODE.RFID_MODE, true)
            target.Config.setStartTrigger(trigger.StartTrigger)
            target.Config.setStopTrigger(trigger.StopTrigger)

            // Full power is the last index, for example 299 for a 300-entry table, or 0 when the
            // table is empty.
            val maxPowerIndex = (target.ReaderCapabilities.transmitPowerLevelValues.size - 1).coerceAtLeast(0)
            val rfConfig = target.Config.Antennas.getAntennaRfConfig(1)
            rfConfig.setTransmitPowerIndex(maxPowerIndex)
            target.Config.Antennas.setAntennaRfConfig(1, rfConfig)
        }.onFailure { error ->
            Log.e(TAG, "Falha ao configurar leitor Zebra", error)
            // Rethrown so connect fails and reports Error instead of claiming Connected.
            throw error
        }
    }

    private fun applyBarcodeMode() {
        val current = reader ?: return
        if (current.isConnected.not()) return
        runCatching {
            if (barcodeEnabled) {
                // The scanner session is set up before the trigger is switched to barcode mode.
                setupScannerSdk(current)
                // The two branches differ in the trigger mode. Only the barcode branch
                // opens a scanner session.
                current.Config.setTriggerMode(ENUM_TRIGGER_MODE.BARCODE_MODE, true)
            } else {
                // This only switches the trigger mode. An open scanner session stays open until
                // disconnect or a disconnection event ends it.
                current.Config.setTriggerMode(ENUM_TRIGGER_MODE.RFID_MODE, true)
            }
        }.onFailure { error ->
            Log.e(TAG, "Falha ao alternar modo do scanner Zebra", error)
        }
    }

    // Maps the 1..30 power scale onto the reader's transmit power index table.
    private fun applyPower(target: RFIDReader, power: Int): Boolean {
        // Example with 300 levels: maxIndex is 299, and power 15 gives ratio 14/29 ≈ 0.483, so 299
        // × 0.483 ≈ 144.3 and index 144. Power 1 gives 0, and power 30 or more gives 299.
        val values = target.ReaderCapabilities.transmitPowerLevelValues
        val maxIndex = values.size - 1
        // An empty power table means no power can be set, so false is returned.
        if (maxIndex < 0) return false
        val normalizedPower = power.coerceIn(1, 30)
        val ratio = (normalizedPower - 1).toFloat() / 29f
        val index = (maxIndex * ratio).roundToInt().coerceIn(0, maxIndex)
        val config = target.Config.Antennas.getAntennaRfConfig(1)
        config.setTransmitPowerIndex(index)
        target.Config.Antennas.setAntennaRfConfig(1, config)
        return true
    }

    private fun discoverReaders(): List<ReaderDevice> {
        val readersApi = getOrCreateReaders()
        // Insertion order is kept, so devices from earlier transports come first, which is what
        // connect's first() falls back to.
        val found = linkedMapOf<String, ReaderDevice>()
        transportFallback.forEach { transport ->
            runCatching {
                // setTransport changes the shared Readers object. A failing transport is logged
                // and skipped so the others are still tried.
                readersApi.setTransport(transport)
                val devices = readersApi.GetAvailableRFIDReaderList().orEmpty()
                devices.forEach {
                    // The key is the address, or the name when the address is blank. Devices with
                    // neither are dropped.
                    val key = it.address?.takeIf { addr -> addr.isNotBlank() } ?: it.name.orEmpty()
                    if (key.isNotBlank() && found.containsKey(key).not()) {
                        found[key] = it
                    }
                }
            }.onFailure { error ->
                Log.w(TAG, "Falha no transporte $transport", error)
            }
        }
        return found.values.toList()
    }

    private fun getOrCreateReaders(): Readers {
        if (readers == null) {
            // Starts on serial transport, and discoverReaders switches it per transport.
            readers = Readers(appContext, ENUM_TRANSPORT.SERVICE_SERIAL)
        }
        return readers ?: error("Readers Zebra nao inicializado.")
    }

    private fun ReaderDevice.toUiDevice(): RfidDevice {
        val normalizedName = normalizeReaderName(name.orEmpty())
        return RfidDevice(name = normalizedName, address = address.orEmpty())
    }

    private fun normalizeReaderName(raw: String): String {
        val upper = raw.uppercase(Locale.ROOT)
        // Specific models are checked before the generic "MC33" match. A blank name becomes "Zebra
        // RFID".
        return when {
            upper.contains("MC3330") -> "MC3330xR"
            upper.contains("MC3390") -> "MC3390xR"
            upper.contains("MC33") -> "MC33xxR"
            raw.isBlank() -> "Zebra RFID"
            else -> raw
        }
    }

    private fun String.normalizeFilterMask(): String {
        // Keeps only hex digits after uppercasing, so separators and other letters vanish.
        return uppercase(Locale.ROOT).filter { it.isDigit() || it in 'A'..'F' }
    }

    private fun setupScannerSdk(activeReader: RFIDReader) {
        // The handler is built once with three operational modes, this instance as delegate, and
        // the subscribed event mask.
        if (scannerSdk == null) {
            scannerSdk = SDKHandler(appContext).also { handler ->
                handler.dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE.DCSSDK_OPMODE_USB_CDC)
                handler.dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE.DCSSDK_OPMODE_BT_LE)
                handler.dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE.DCSSDK_OPMODE_BT_NORMAL)
                handler.dcssdkSetDelegate(this)
                handler.dcssdkSubsribeForEvents(
                    DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SCANNER_APPEARANCE.value or
                        DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SCANNER_DISAPPEARANCE.value or
                        DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_BARCODE.value or
                        DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_ESTABLISHMENT.value or
                        DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_TERMINATION.value
                )
            }
        }
        val sdk = scannerSdk ?: return
        // The scanner list is refreshed every time barcode mode is applied.
        scannerList.clear()
        scannerList.addAll(sdk.dcssdkGetAvailableScannersList().orEmpty())
        val hostName = activeReader.hostName.orEmpty()
        // Prefers a scanner whose name contains the reader's host name, else the first one. With
        // no scanners, no session opens and scannerId is unchanged.
        val info = scannerList.firstOrNull {
            hostName.isNotBlank() && it.scannerName.orEmpty().contains(hostName, ignoreCase = true)
        } ?: scannerList.firstOrNull()
        if (info != null) {
            runCatching {
                sdk.dcssdkEstablishCommunicationSession(info.scannerID)
                // Recorded only after the establish call returns without throwing.
                scannerId = info.scannerID
            }.onFailure { error ->
                Log.e(TAG, "Falha ao iniciar sessao do scanner Zebra", error)
            }
        }
    }

    private fun terminateScannerSession() {
        val sdk = scannerSdk ?: return
        // Without a session there is nothing to end. The id is reset even if terminate throws.
        if (scannerId <= 0) return
        runCatching { sdk.dcssdkTerminateCommunicationSession(scannerId) }
        scannerId = 0
    }

    companion object {
        private const val TAG = "ZebraInternalReader"
        /**
         * Upper bound on hardware pre-filters applied by setSearchFilters.
         */
        private const val MaxHardwareFilters = 8
    }
}
