package com.example.nexusrfid.data.supabase

/**
 * One tag read of an inventory, as it is sent for syncing.
 */
data class InventoryReadSyncPayload(
    val epc: String,
    val readAtMillis: Long
)
