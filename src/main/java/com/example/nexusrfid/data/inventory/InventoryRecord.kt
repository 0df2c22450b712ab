/*
 * Holds one inventory or conference job with its expected tags, the tags read so far, and optional
 * session-lock and reader-power settings.
 */
package com.example.nexusrfid.data.inventory

data class InventoryRecord(
    val id: String,
    val publicId: String,
    val department: String,
    val name: String,
    val responsible: String,
    val scheduledDate: String,
    val updatedAtMillis: Long,
    val status: InventoryStatus,
    val tags: List<String>,
    val tagsLidas: List<String> = emptyList(),
    val operationType: InventoryOperationType = InventoryOperationType.Inventory,
    val typeLabel: String = "Inventário",
    val notes: String? = null,
    val lockedBySession: String? = null,
    val readerPower: Int? = null,
    val readerPowerFixed: Boolean = false
) {
    /**
     * Conference jobs count the tags actually read, while other types count the expected list; a
     * conference with 10 tags and 3 tagsLidas reports 3.
     */
    val readCount: Int
        get() = if (operationType == InventoryOperationType.Conference) tagsLidas.size else tags.size
}
