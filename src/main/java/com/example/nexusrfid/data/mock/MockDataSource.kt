/*
 * Most sample lists derive from products, so the inventories, search targets and preview rows
 * reuse the same catalogue EPCs and stay consistent with it. Nothing changes after init, because
 * every property is a read-only list or value.
 */
package com.example.nexusrfid.data.mock

import com.example.nexusrfid.data.inventory.InventoryOperationType
import com.example.nexusrfid.data.inventory.InventoryRecord
import com.example.nexusrfid.data.inventory.InventoryStatus
import com.example.nexusrfid.rfid.RfidDevice
import com.example.nexusrfid.ui.app.ReadTagItemUi
import com.example.nexusrfid.ui.components.TagTargetItemUi
import com.example.nexusrfid.ui.components.TagTargetKind
import com.example.nexusrfid.ui.screens.globalsearch.SearchSummaryUi

/**
 * Fixed sample data: the product catalogue the simulator reads and the search dialog lists, and the
 * inventories the inventory tab lists, and what the screen previews show.
 */
object MockDataSource {
    /**
     * Reference codes repeat across variants, but every tagCode is distinct. They begin with E2,
     * not 30, so EPCConvert.decode returns null for them.
     */
    val products: List<ProductListItem> = listOf(
        ProductListItem("101.20.30451", "Camisa Oxford", "Azul", "02", "M", "E28011700000020F5A3B1C01"),
        ProductListItem("101.20.30451", "Camisa Oxford", "Branco", "01", "G", "E28011700000020F5A3B1C02"),
        ProductListItem("214.05.11820", "Calça Sarja", "Preto", "03", "42", "E28011700000020F5A3B1C03"),
        ProductListItem("214.05.11820", "Calça Sarja", "Bege", "07", "40", "E28011700000020F5A3B1C04"),
        ProductListItem("330.11.50002", "Jaqueta Jeans", "Azul", "02", "P", "E28011700000020F5A3B1C05"),
        ProductListItem("412.30.00917", "Tênis Casual", "Branco", "01", "39", "E28011700000020F5A3B1C06")
    )

    /**
     * products must stay declared above this: object properties initialise top to bottom. The
     * first inventory expects the first four catalogue EPCs. The second expects all six and lists
     * the first two as already read in tagsLidas.
     */
    val inventories: List<InventoryRecord> = listOf(
        InventoryRecord(
            id = "inv-001",
            publicId = "INV-2026-001",
            department = "Loja Centro",
            name = "Inventário geral",
            responsible = "Ana Souza",
            scheduledDate = "20/12/2026",
            updatedAtMillis = 1_796_000_000_000L,
            status = InventoryStatus.Pending,
            tags = products.map { it.tagCode }.take(4)
        ),
        InventoryRecord(
            id = "inv-002",
            publicId = "CONF-2026-007",
            department = "Depósito",
            name = "Conferência de recebimento",
            responsible = "Carlos Lima",
            scheduledDate = "18/12/2026",
            updatedAtMillis = 1_795_900_000_000L,
            status = InventoryStatus.InProgress,
            tags = products.map { it.tagCode },
            tagsLidas = products.map { it.tagCode }.take(2),
            operationType = InventoryOperationType.Conference,
            typeLabel = InventoryOperationType.Conference.label
        )
    )

    /**
     * Lists every TagTargetKind in declaration order, so a new kind shows up among the search
     * types automatically.
     */
    val searchTypes: List<TagTargetKind> = TagTargetKind.entries

    /**
     * The first target copies the EPC and name of products[0]. The second is a short EPC fragment
     * of kind Reduced, with every other field left at its default.
     */
    val searchTargets: List<TagTargetItemUi> = listOf(
        TagTargetItemUi(
            epc = products[0].tagCode,
            kind = TagTargetKind.Product,
            proximityPercent = 72,
            proximityLabel = "Proximo",
            matchedProductName = products[0].name,
            lastRawRssi = "-46 dBm",
            distanceHint = "Estimado ~3m",
            signalSource = "RSSI dBm",
            confidencePercent = 80
        ),
        TagTargetItemUi(epc = "E2801170", kind = TagTargetKind.Reduced)
    )

    /**
     * Literal figures, not computed from the lists above.
     */
    val searchSummary = SearchSummaryUi(readCount = 48, foundCount = 1, strongestSignal = 72)

    /**
     * Indexes 0, 1 and 2 give rssiPercent 80, 60 and 40 and raw strings -45, -60 and -75 dBm;
     * lastSeenAtMillis stays 0.
     */
    val rfidTagPreviewTargets: List<ReadTagItemUi> = products.take(3).mapIndexed { index, product ->
        ReadTagItemUi(
            epc = product.tagCode,
            matchedProductName = product.name,
            lastSeenAtMillis = 0L,
            rssiPercent = 80 - index * 20,
            rawRssiString = "${-45 - index * 15} dBm"
        )
    }

    /**
     * Two bonded devices for previews.
     */
    val r6PreviewDevices: List<RfidDevice> = listOf(
        RfidDevice("R6 RFID 01", "00:11:22:33:44:01", bonded = true),
        RfidDevice("R6 RFID 02", "00:11:22:33:44:02", bonded = true)
    )

    /**
     * Points at the first preview device, so the device shown matches the connection status.
     */
    val settingsPreviewState = SettingsPreviewState(
        statusMessage = "Leitor R6 RFID 01 conectado",
        connectedDevice = r6PreviewDevices.first(),
        soundEnabled = true,
        isSearchingDevices = false
    )
}

/** What the settings preview shows of a reader connection. */
data class SettingsPreviewState(
    val statusMessage: String,
    val connectedDevice: RfidDevice?,
    val soundEnabled: Boolean,
    val isSearchingDevices: Boolean
)
