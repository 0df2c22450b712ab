/*
 * Holds the app's Compose state and drives the RFID tag search. On creation it listens to and
 * connects the simulator reader, then reloads the saved search from Room. While reading, a loop
 * polls the active reader every 250 ms and hands each batch to SearchBatchProcessor. processBatch
 * then updates targets, the read list and the summary, beeps on a first find and persists the
 * batch. Reader callbacks are posted to the main scope and dropped once selectModel has replaced
 * that reader. release must be called when the app leaves composition.
 */
package com.example.nexusrfid.ui.app

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.example.nexusrfid.data.local.AppDatabase
import com.example.nexusrfid.data.inventory.InventoryRecord
import com.example.nexusrfid.data.local.dao.SearchDao
import com.example.nexusrfid.data.local.entities.DetectedTagEntity
import com.example.nexusrfid.data.local.entities.SearchSessionEntity
import com.example.nexusrfid.data.local.entities.TagTargetEntity
import com.example.nexusrfid.data.mock.MockDataSource
import com.example.nexusrfid.data.mock.ProductListItem
import com.example.nexusrfid.data.supabase.SupabaseAuthService
import com.example.nexusrfid.data.supabase.SupabaseSession
import com.example.nexusrfid.rfid.BarcodeCapableReader
import com.example.nexusrfid.rfid.CollectorModel
import com.example.nexusrfid.rfid.RfidConnectionState
import com.example.nexusrfid.rfid.RfidDevice
import com.example.nexusrfid.rfid.RfidReader
import com.example.nexusrfid.rfid.RfidTagRead
import com.example.nexusrfid.rfid.search.SearchBatchProcessor
import com.example.nexusrfid.rfid.search.proximityLabelFor
import com.example.nexusrfid.rfid.bluebird.BluebirdRfrReader
import com.example.nexusrfid.rfid.c72.ChainwayAutoReader
import com.example.nexusrfid.rfid.homologation.HomologationBluetoothReader
import com.example.nexusrfid.rfid.simulator.SimulatorReader
import com.example.nexusrfid.rfid.urovo.UrovoInternalReader
import com.example.nexusrfid.rfid.zebra.ZebraInternalReader
import com.example.nexusrfid.ui.components.DetectedTag
import com.example.nexusrfid.ui.components.TagTargetItemUi
import com.example.nexusrfid.ui.components.TagTargetKind
import com.example.nexusrfid.ui.screens.globalsearch.SearchSummaryUi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The state is keyed on the application context and database, so it survives recomposition and is
 * rebuilt only if either of them changes.
 */
@Composable
fun rememberNexusRfidAppState(): NexusRfidAppState {
    val appContext = LocalContext.current.applicationContext
    val database = AppDatabase.getDatabase(appContext)

    return remember(appContext, database) {
        NexusRfidAppState(appContext, database.searchDao())
    }
}

/**
 * App-wide state: the signed-in session, the current tab, the active reader and the tag search, which
 * is kept in Room as it runs.
 */
class NexusRfidAppState(
    private val appContext: Context,
    private val searchDao: SearchDao
) {
    /**
     * Main.immediate makes every launched block write Compose state on the main thread.
     * SupervisorJob keeps one failed launch from cancelling the others. release cancels the scope,
     * after which nothing launched here runs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    var isDarkMode by mutableStateOf(false)
        private set

    /** The signed-in operator's session; null keeps the app on the login form. */
    var session by mutableStateOf<SupabaseSession?>(null)
        private set

    /**
     * Holds one of the Routes strings and is reset to GlobalSearch by signOut.
     */
    var currentRoute by mutableStateOf(Routes.GlobalSearch)
        private set

    /**
     * Fixed lists from MockDataSource; products is what productNameForTag searches.
     */
    val inventories: List<InventoryRecord> = MockDataSource.inventories
    val products: List<ProductListItem> = MockDataSource.products

    var collectorModel by mutableStateOf(CollectorModel.SIMULADOR)
        private set
    /**
     * A plain field, not Compose state. Only selectModel replaces it, and it starts as the
     * simulator reader, which init connects.
     */
    var activeReader: RfidReader = createReader(collectorModel)
        private set

    var connectionState by mutableStateOf(RfidConnectionState.Idle)
        private set
    var statusMessage by mutableStateOf("")
        private set
    var connectedDevice by mutableStateOf<RfidDevice?>(null)
        private set
    var isSearchingDevices by mutableStateOf(false)
        private set
    var devices by mutableStateOf<List<RfidDevice>>(emptyList())
        private set
    var selectedDevice by mutableStateOf<RfidDevice?>(null)
        private set
    /**
     * Stays null until the reader accepts a power in applyPower; checkRecognition uses
     * DefaultPower while it is null.
     */
    var readerPower by mutableStateOf<Int?>(null)
        private set
    /**
     * Null means no recognition check has finished yet.
     */
    var recognitionOk by mutableStateOf<Boolean?>(null)
        private set
    var soundEnabled by mutableStateOf(true)
    var flashEnabled by mutableStateOf(false)

    private val searchProcessor = SearchBatchProcessor()
    /**
     * Keyed by canonical EPC and filled in place by SearchBatchProcessor; readItems is a sorted
     * copy of its values.
     */
    private val readRegistry = mutableMapOf<String, ReadTagItemUi>()
    private var readingJob: Job? = null
    private var toneGenerator: ToneGenerator? = null
    /**
     * Serializes the target-table writes that run under it in processBatch, removeTarget and
     * clearSearch.
     */
    private val targetWrites = Mutex()

    var targets by mutableStateOf<List<TagTargetItemUi>>(emptyList())
        private set
    var readItems by mutableStateOf<List<ReadTagItemUi>>(emptyList())
        private set
    var searchSummary by mutableStateOf(SearchSummaryUi(0, 0, 0))
        private set
    var isReading by mutableStateOf(false)
        private set
    var selectedTypeKey by mutableStateOf(TagTargetKind.Product.key)
    var searchValue by mutableStateOf("")
    var productInput by mutableStateOf("")
    /**
     * The key of the last added target. It is saved in the session row and restored from it, but
     * it is not Compose state.
     */
    private var selectedTargetKey = ""
    /** Set by the operator's first change, so a restore that ends later does not overwrite it. */
    private var searchTouched = false

    /**
     * The listener is set before connect, so the states of the first connection reach the UI. The
     * restore runs in the background and gives way to any change the operator makes first.
     */
    init {
        listenTo(activeReader)
        activeReader.connect(SimulatorAddress)
        attachBarcodeScanner()
        scope.launch { restoreSearch() }
    }

    /** One reader per collector model; R6 has no reader of its own and goes through Bluetooth. */
    private fun createReader(model: CollectorModel): RfidReader = when (model) {
        CollectorModel.SIMULADOR -> SimulatorReader(appContext)
        CollectorModel.C72 -> ChainwayAutoReader(appContext)
        CollectorModel.BLUEBIRD -> BluebirdRfrReader(appContext)
        CollectorModel.UROVO -> UrovoInternalReader(appContext)
        CollectorModel.MC339U -> ZebraInternalReader(appContext)
        else -> HomologationBluetoothReader(model)
    }

    private fun listenTo(reader: RfidReader) {
        // Each status update is posted to the main scope. The identity check drops updates from a
        // reader that selectModel has since replaced. connectedDevice changes only on Connected or
        // when no device comes with the state, so Connecting to device B keeps device A shown
        // until B connects.
        reader.setStatusListener { state, device ->
            scope.launch {
                if (reader !== activeReader) return@launch
                connectionState = state
                if (state == RfidConnectionState.Connected || device == null) connectedDevice = device
                statusMessage = when (state) {
                    RfidConnectionState.Connected -> "Leitor ${device?.name.orEmpty()} conectado"
                    RfidConnectionState.Connecting -> "Conectando a ${device?.name.orEmpty()}"
                    RfidConnectionState.Scanning -> "Buscando leitores ${collectorModel.label}"
                    RfidConnectionState.Error -> "Não foi possível conectar ao leitor"
                    RfidConnectionState.Disconnected -> "Leitor desconectado"
                    RfidConnectionState.Idle -> ""
                }
            }
        }
    }

    /** Releases the current reader and builds the one of the chosen model. */
    fun selectModel(model: CollectorModel) {
        // Reading and scanning stop on the old reader before it is released, so no poll or scan
        // callback runs against a released reader. The new reader starts Idle and unconnected,
        // with every device field cleared.
        if (model == collectorModel) return
        stopReading()
        stopDeviceSearch()
        activeReader.release()
        collectorModel = model
        devices = emptyList()
        selectedDevice = null
        connectedDevice = null
        readerPower = null
        recognitionOk = null
        connectionState = RfidConnectionState.Idle
        statusMessage = ""
        activeReader = createReader(model)
        listenTo(activeReader)
        attachBarcodeScanner()
    }

    /**
     * The reader is captured so that results from a replaced reader are dropped. A device reported
     * twice with the same address is listed once. isSearchingDevices stays true until
     * stopDeviceSearch is called.
     */
    fun searchDevices() {
        devices = emptyList()
        isSearchingDevices = true
        val reader = activeReader
        reader.startScan { device ->
            scope.launch {
                if (reader === activeReader && devices.none { it.address == device.address }) devices = devices + device
            }
        }
    }

    fun stopDeviceSearch() {
        // stopScan is called only when a search was started here.
        if (!isSearchingDevices) return
        isSearchingDevices = false
        activeReader.stopScan()
    }

    fun selectDevice(device: RfidDevice) {
        selectedDevice = device
    }

    /** Connecting may block on the transport, so it runs off the main thread. */
    fun connectSelectedDevice() {
        // This does nothing without a selected device. The reader is captured before the hop to
        // IO, so a model switch in between cannot redirect the connect to the new reader.
        val device = selectedDevice ?: return
        stopDeviceSearch()
        val reader = activeReader
        scope.launch(Dispatchers.IO) { reader.connect(device.address) }
    }

    fun disconnectReader() {
        // Inventory is stopped before the link is dropped.
        stopReading()
        val reader = activeReader
        scope.launch(Dispatchers.IO) { reader.disconnect() }
    }

    /**
     * readerPower changes only when the reader accepts the value, but the status message reports
     * either outcome.
     */
    fun applyPower(power: Int) {
        val reader = activeReader
        scope.launch {
            val applied = withContext(Dispatchers.IO) { reader.setPower(power) }
            if (applied) readerPower = power
            statusMessage = if (applied) "Potência ajustada para $power" else "O leitor não aceitou a potência $power"
        }
    }

    fun checkRecognition() {
        val reader = activeReader
        val power = readerPower ?: DefaultPower
        scope.launch {
            recognitionOk = withContext(Dispatchers.IO) { reader.probeRecognition(power) }
        }
    }

    /**
     * Clearing the session brings back the login form, and the route reset makes the next sign-in
     * start on the global search. The reader connection and the targets are kept.
     */
    fun signOut() {
        stopReading()
        session = null
        currentRoute = Routes.GlobalSearch
    }

    fun toggleDarkMode() {
        isDarkMode = !isDarkMode
    }

    /**
     * Asks the sign-in service; returns null once signed in, otherwise the text the form shows.
     */
    fun signIn(username: String, password: String): String? {
        return SupabaseAuthService.signIn(username, password).fold(
            onSuccess = {
                session = it
                null
            },
            onFailure = { it.message ?: "Não foi possível entrar." }
        )
    }

    fun navigateTo(route: String) {
        currentRoute = route
    }

    /**
     * The value is canonicalized, so " ab-12 cd " becomes "AB12CD". searchTouched is set even when
     * the value is then rejected, so any attempt stops a pending restore from applying. The
     * product name comes from the argument or else from the catalog lookup.
     */
    fun addTarget(kind: TagTargetKind, value: String, productName: String? = null) {
        searchTouched = true
        val key = canonicalizeTag(value)
        // Blank values and keys already in the list are ignored.
        if (key.isBlank() || targets.any { it.epc == key }) return
        val target = TagTargetItemUi(epc = key, kind = kind, matchedProductName = productName ?: productNameForTag(key))
        targets = targets + target
        selectedTargetKey = key
        activeReader.setSearchFilters(targets.map { it.epc })
        scope.launch {
            searchDao.insertTarget(target.toEntity())
            saveSession()
        }
    }

    /**
     * epc must equal the stored canonical key. The processor's signal for it is reset, so a target
     * added again starts fresh.
     */
    fun removeTarget(epc: String) {
        searchTouched = true
        val target = targets.firstOrNull { it.epc == epc } ?: return
        targets = targets - target
        searchProcessor.resetSignal(epc)
        activeReader.setSearchFilters(targets.map { it.epc })
        scope.launch { targetWrites.withLock { searchDao.deleteTarget(target.toEntity()) } }
    }

    /**
     * Memory is cleared at once. The rows are deleted under the mutex, and then the session is
     * saved with zeroed counters.
     */
    fun clearSearch() {
        searchTouched = true
        stopReading()
        targets = emptyList()
        readRegistry.clear()
        readItems = emptyList()
        searchSummary = SearchSummaryUi(0, 0, 0)
        searchProcessor.resetSignal()
        activeReader.setSearchFilters(emptyList())
        scope.launch {
            targetWrites.withLock { searchDao.clearFullSession() }
            saveSession()
        }
    }

    /**
     * Starts the active reader's inventory and polls its reads into the search until stopReading.
     */
    fun startReading(): Boolean {
        // If already reading, this returns true without restarting. If the reader refuses to
        // start, it returns false and isReading stays false. Filters are pushed first so the
        // inventory uses the current targets.
        if (isReading) return true
        activeReader.setSearchFilters(targets.map { it.epc })
        if (!activeReader.startInventory()) return false
        isReading = true
        // The loop polls at most four times a second; the suspending writes in processBatch add to
        // each interval. activeReader is read on every pass, and selectModel stops the loop before
        // swapping readers.
        readingJob = scope.launch {
            while (isActive) {
                processBatch(activeReader.readAvailableTags(), System.currentTimeMillis())
                delay(PollIntervalMillis)
            }
        }
        return true
    }

    fun stopReading() {
        // The job is cancelled before stopInventory, so no poll follows the stop. stopInventory is
        // called only if an inventory was started.
        readingJob?.cancel()
        readingJob = null
        if (isReading) activeReader.stopInventory()
        isReading = false
    }

    /** A reader with a barcode scanner puts each scanned code into the search input. */
    private fun attachBarcodeScanner() {
        (activeReader as? BarcodeCapableReader)?.run {
            setBarcodeListener { code -> searchValue = code }
            setBarcodeEnabled(true)
        }
    }

    /**
     * Checked against whichever reader is current at the time of the read.
     */
    val canScanBarcode: Boolean
        get() = activeReader is BarcodeCapableReader

    /**
     * Returns false when the current reader has no scanner or does not start a scan.
     */
    fun triggerBarcodeScan(): Boolean = (activeReader as? BarcodeCapableReader)?.triggerBarcodeScan() ?: false

    /**
     * The processor updates readRegistry in place and returns the targets in their old positions,
     * which the zip relies on. With targets A (seen) and B (never seen), a batch that first hits B
     * gives one beep, however many tags it holds.
     */
    private suspend fun processBatch(batch: List<RfidTagRead>, now: Long) {
        val result = searchProcessor.process(
            batch = batch,
            currentTargets = targets,
            collectorModel = collectorModel,
            readRegistry = readRegistry,
            now = now,
            matchProductNameForTag = ::productNameForTag,
            matchTargetIndexForTag = ::targetIndexForTag,
            isExactMatch = ::isExactMatch,
            canonicalizeTag = ::canonicalizeTag
        )
        val newlyFound = result.updatedTargets.zip(targets).any { (after, before) ->
            before.lastSeenAtMillis == null && after.lastSeenAtMillis != null
        }
        if (soundEnabled && newlyFound) playFoundTone()
        targets = result.updatedTargets
        readItems = readRegistry.values.sortedByDescending { it.lastSeenAtMillis }
        // readCount adds every read in the batch, including reads that match no target. foundCount
        // and strongestSignal come from the processor.
        searchSummary = SearchSummaryUi(
            readCount = searchSummary.readCount + batch.size,
            foundCount = result.foundCount,
            strongestSignal = result.strongestSignal
        )
        // An empty batch still refreshes the screen state but writes nothing.
        if (batch.isEmpty()) return
        // These are the targets hit by this batch, since their last-seen time equals its
        // timestamp. The check against targets skips any target removed while this coroutine
        // waited for the lock, so a deleted row is not written back.
        val seenNow = result.updatedTargets.filter { it.lastSeenAtMillis == now }
        // INSERT OR REPLACE moves a saved row to the end and the targets come back in row order, so all of them
        // are saved again in the list's order: after a restart they keep the order they were added in. Stopping
        // the reading does not cut short the saving of a batch that is already counted.
        withContext(NonCancellable) {
            if (seenNow.isNotEmpty()) targetWrites.withLock {
                result.updatedTargets.forEach { t -> if (targets.any { it.epc == t.epc }) searchDao.insertTarget(t.toEntity()) }
            }
            // Each detected tag is stored under its target's EPC, with the product name the
            // registry matched for it.
            searchDao.insertDetectedTags(seenNow.flatMap { target ->
                target.detectedTags.map { tag ->
                    DetectedTagEntity(
                        tag.epc,
                        tag.proximityPercent,
                        tag.lastRawRssi,
                        readRegistry[tag.epc]?.matchedProductName,
                        tag.lastSeenAtMillis,
                        target.epc
                    )
                }
            })
            saveSession()
        }
    }

    /** One short beep; the generator is made on the first found target and kept until release. */
    private fun playFoundTone() {
        // The generator is created lazily on the stream STREAM_NOTIFICATION at volume 80 on
        // ToneGenerator's 0–100 scale.
        val tones = toneGenerator ?: ToneGenerator(AudioManager.STREAM_NOTIFICATION, FoundToneVolume).also { toneGenerator = it }
        tones.startTone(ToneGenerator.TONE_PROP_BEEP, FoundToneMillis)
    }

    /**
     * A single row under SessionId that each save overwrites. It keeps the input fields, the
     * selected type and target, and the counters, stamped with the save time.
     */
    private suspend fun saveSession() {
        searchDao.upsertSession(
            SearchSessionEntity(
                SessionId,
                productInput,
                searchValue,
                selectedTypeKey,
                selectedTargetKey,
                searchSummary.readCount,
                searchSummary.foundCount,
                System.currentTimeMillis()
            )
        )
    }

    /**
     * Reads back the last search: its session row, its targets and the tags detected for them.
     */
    private suspend fun restoreSearch() {
        // Detected tags are read once, as the flow's first value, and grouped per target by
        // targetEpc. A target's proximity is the maximum over its tags, so tags at 40 and 75 give
        // 75 and the label of the 75 tag. A target with no tags gets 0 and "Aguardando". kind is
        // read back by name, matching toEntity.
        val detected = searchDao.getAllDetectedTagsFlow().first()
        val restored = searchDao.getAllTargets().map { entity ->
            val tags = detected.filter { it.targetEpc == entity.epc }.map {
                DetectedTag(
                    epc = it.epc,
                    proximityPercent = it.rssiPercent,
                    proximityLabel = proximityLabelFor(it.rssiPercent),
                    lastRawRssi = it.rawRssiString,
                    lastSeenAtMillis = it.lastSeenAtMillis
                )
            }
            TagTargetItemUi(
                epc = entity.epc,
                kind = TagTargetKind.valueOf(entity.kind),
                proximityPercent = tags.maxOfOrNull { it.proximityPercent } ?: 0,
                proximityLabel = tags.maxByOrNull { it.proximityPercent }?.proximityLabel ?: "Aguardando",
                matchedProductName = entity.matchedProductName,
                lastSeenAtMillis = entity.lastSeenAtMillis,
                detectedTags = tags
            )
        }
        val saved = searchDao.getSession(SessionId)
        // The check comes after every read, so an operator change made while they were suspended
        // wins and the restored data is dropped.
        if (searchTouched) return
        targets = restored
        if (saved != null) {
            productInput = saved.productInput
            searchValue = saved.searchValue
            selectedTypeKey = saved.selectedTypeKey
            selectedTargetKey = saved.selectedTargetKey
            // The strongest signal is not stored in the session row, so it is rebuilt from the
            // restored targets.
            searchSummary = SearchSummaryUi(saved.readCount, saved.foundCount, targets.maxOfOrNull { it.proximityPercent } ?: 0)
        }
        activeReader.setSearchFilters(targets.map { it.epc })
    }

    fun release() {
        // Polling stops before the reader is released, and the scope is cancelled last. After this
        // call the object should not be used.
        stopReading()
        activeReader.release()
        toneGenerator?.release()
        scope.cancel()
    }

    /**
     * Keeps only letters and digits after uppercasing, so " e2-80 11 " becomes "E28011".
     */
    private fun canonicalizeTag(raw: String): String = raw.trim().uppercase().filter { it.isLetterOrDigit() }

    /**
     * Returns the first product whose tagCode equals the canonical EPC, ignoring case, or null
     * when none matches.
     */
    private fun productNameForTag(epc: String): String? =
        products.firstOrNull { it.tagCode.equals(canonicalizeTag(epc), ignoreCase = true) }?.name

    /**
     * A target is a prefix of the EPCs it finds: a whole EPC, a reduced code or an EAN-13. A read goes to the
     * longest target it starts with, so the exact EPC comes first, whatever the order of the list.
     */
    private fun targetIndexForTag(epc: String, currentTargets: List<TagTargetItemUi>): Int {
        // With targets ["E280", "E28011AB"] and the read "e2-80-11ab-99", the key "E28011AB99"
        // starts with both, and index 1 (length 8) wins. If no target is a prefix, the result is
        // -1.
        val key = canonicalizeTag(epc)
        return currentTargets.indices.filter { key.startsWith(currentTargets[it].epc) }
            .maxByOrNull { currentTargets[it].epc.length } ?: -1
    }

    /**
     * True only when the whole canonical read equals the target, not just a prefix of it.
     */
    private fun isExactMatch(target: TagTargetItemUi, epc: String): Boolean = canonicalizeTag(epc) == target.epc

    /**
     * The kind is stored as its enum name, which restoreSearch reads back with valueOf.
     */
    private fun TagTargetItemUi.toEntity() = TagTargetEntity(epc, kind.name, matchedProductName, lastSeenAtMillis)

    /**
     * PollIntervalMillis sets the reading loop's pause. DefaultPower is the probe power used
     * before any power is accepted. FoundToneMillis is the beep length.
     */
    private companion object {
        const val SessionId = "global_search"
        const val SimulatorAddress = "SIMULATOR:LOCAL"
        const val PollIntervalMillis = 250L
        const val DefaultPower = 20
        const val FoundToneVolume = 80
        const val FoundToneMillis = 150
    }
}

/** The key a search type is kept under in the session row. */
val TagTargetKind.key: String
    get() = name.lowercase()

/**
 * Releases what the state holds when the app leaves composition.
 */
fun nexusRfidAppOnDispose(appState: NexusRfidAppState) {
    appState.release()
}

/**
 * Route strings held by currentRoute; navigateTo itself accepts any string.
 */
object Routes {
    const val GlobalSearch = "global_search"
    const val Inventory = "inventory"
    const val Settings = "settings"
}
