/*
 * Bundles one inventory's read payloads with the address, model and name of the reader; any of the
 * reader fields may be null.
 */
package com.example.nexusrfid.ui.app

import com.example.nexusrfid.data.supabase.InventoryReadSyncPayload

data class PendingInventoryReadBatch(
    val inventoryId: String,
    val readerAddress: String?,
    val readerModel: String?,
    val readerName: String?,
    val reads: List<InventoryReadSyncPayload>
)
