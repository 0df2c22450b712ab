/*
 * Lists inventory records as cards in a lazy column keyed by id, or shows an empty-state box when
 * there are none. Each card shows the operation type and status, the name, department and
 * responsible person, the scheduled date and the tag count. All values come from the record as
 * given, with no formatting beyond upper-casing the operation type.
 */
package com.example.nexusrfid.ui.screens.inventory

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.nexusrfid.data.inventory.InventoryRecord
import com.example.nexusrfid.ui.components.EmptyStateBox
import com.example.nexusrfid.ui.theme.AppColors
import com.example.nexusrfid.ui.theme.AppShapes
import com.example.nexusrfid.ui.theme.AppSpacing

/**
 * The inventories of the operator, one card each, or an empty-state box when there are none.
 */
@Composable
fun InventoryListScreen(
    inventories: List<InventoryRecord>,
    modifier: Modifier = Modifier
) {
    // Returns early, so the list is never built when empty. The caller's modifier gets padding
    // here, but fillMaxSize in the list case.
    if (inventories.isEmpty()) {
        EmptyStateBox(
            title = "Nenhum inventário",
            supportingText = "Os inventários agendados aparecem aqui.",
            modifier = modifier.padding(AppSpacing.lg)
        )
        return
    }
    // contentPadding pads inside the scrolling area, so the first and last cards keep their margin
    // while scrolled content can still pass beneath it.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.md),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(AppSpacing.lg)
    ) {
        // Keying by id keeps each card tied to its record when the list changes. Ids must be
        // unique, because LazyColumn throws on duplicate keys.
        items(inventories, key = { it.id }) { record ->
            InventoryRecordCard(record)
        }
    }
}

@Composable
private fun InventoryRecordCard(record: InventoryRecord) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = AppShapes.card,
        colors = CardDefaults.cardColors(containerColor = AppColors.cardSurface),
        border = BorderStroke(1.dp, AppColors.divider)
    ) {
        Column(
            modifier = Modifier.padding(AppSpacing.lg),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.xxs)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(AppSpacing.sm)) {
                // The operation type is upper-cased for display only; the label itself is
                // unchanged.
                Text(
                    text = record.operationType.label.uppercase(),
                    color = AppColors.brandSignalBlue,
                    style = MaterialTheme.typography.labelMedium
                )
                Text(
                    text = record.status.label,
                    color = AppColors.textSecondary,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            Text(text = record.name, color = AppColors.textPrimary, style = MaterialTheme.typography.titleMedium)
            // Department and responsible share one line, separated by a middle dot.
            Text(
                text = "${record.department} · ${record.responsible}",
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.bodySmall
            )
            // scheduledDate is shown in its own string form, with no date formatting here.
            Text(
                text = "Agendado para ${record.scheduledDate}",
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.bodySmall
            )
            Text(
                text = "${record.readCount} tags",
                color = AppColors.textPrimary,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
