/*
 * Three stages of an inventory, each carrying its Portuguese display label.
 */
package com.example.nexusrfid.data.inventory

enum class InventoryStatus(val label: String) {
    Pending("Pendente"),
    InProgress("Em andamento"),
    Completed("Concluído")
}
