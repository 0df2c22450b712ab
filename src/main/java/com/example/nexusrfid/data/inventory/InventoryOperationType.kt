/*
 * Maps the operation-type text received remotely onto one of two kinds, each with a display label.
 */
package com.example.nexusrfid.data.inventory

enum class InventoryOperationType(
    val remoteValue: String,
    val label: String
) {
    Inventory("inventory", "Inventário"),
    Conference("conference", "Conferência");

    companion object {
        fun fromRemote(value: String?): InventoryOperationType {
            // Trims and lowercases the value before matching, so " CONFERENCE " yields Conference;
            // null, blank or unknown values fall back to Inventory.
            val normalized = value?.trim()?.lowercase()
            return entries.firstOrNull { it.remoteValue == normalized } ?: Inventory
        }
    }
}
