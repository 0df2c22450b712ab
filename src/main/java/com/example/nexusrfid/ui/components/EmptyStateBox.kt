/*
 * Shows a bordered card with a title line, an optional secondary line and an optional outlined
 * action button, stacked top to bottom with even spacing. Each optional part is drawn only when
 * its text is non-blank, and the button also needs a callback.
 */
package com.example.nexusrfid.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.nexusrfid.ui.theme.AppColors
import com.example.nexusrfid.ui.theme.AppShapes
import com.example.nexusrfid.ui.theme.AppSpacing

@Composable
fun EmptyStateBox(
    title: String,
    supportingText: String? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first, so its constraints wrap the whole card; the fill and the
    // 1 dp border then share the card shape, and the padding is applied inside both.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                color = AppColors.cardSurface,
                shape = AppShapes.card
            )
            .border(
                width = 1.dp,
                color = AppColors.divider,
                shape = AppShapes.card
            )
            .padding(AppSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.md),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.bodyLarge,
            color = AppColors.textPrimary
        )

        // A whitespace-only string such as "  " counts as absent, and the check smart-casts the
        // text to non-null for Text.
        if (!supportingText.isNullOrBlank()) {
            Text(
                text = supportingText,
                style = MaterialTheme.typography.bodySmall,
                color = AppColors.textSecondary
            )
        }

        // The button needs both a label and a callback; a label with a null onAction shows
        // nothing, and the check smart-casts onAction for onClick.
        if (!actionLabel.isNullOrBlank() && onAction != null) {
            ActionButtonOutline(
                text = actionLabel,
                contentColor = AppColors.positiveGreen,
                borderColor = AppColors.positiveGreen,
                onClick = onAction
            )
        }
    }
}
