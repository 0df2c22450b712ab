/*
 * Draws a centred brand block: a 56 dp tile in the card shape holding a tag icon, then the fixed
 * product name, then the caller's tagline. The three parts are stacked with small spacing.
 */
package com.example.nexusrfid.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Sell
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.nexusrfid.ui.theme.AppColors
import com.example.nexusrfid.ui.theme.AppShapes
import com.example.nexusrfid.ui.theme.AppSpacing

/**
 * Brand mark, product name and a tagline, stacked and centred.
 */
@Composable
fun NexusRfidBrandLockup(tagline: String) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(AppSpacing.sm)
    ) {
        // The background is drawn in the card shape. contentAlignment centres the icon within the
        // 56 dp square.
        Box(
            modifier = Modifier
                .size(56.dp)
                .background(AppColors.brandMarkSurface, AppShapes.card),
            contentAlignment = Alignment.Center
        ) {
            // The icon is decorative and has a null content description, so accessibility services
            // skip it and announce only the name and tagline.
            Icon(
                imageVector = Icons.Outlined.Sell,
                contentDescription = null,
                tint = AppColors.brandSignalBlue
            )
        }
        Text(
            text = "Nexus RFID",
            color = AppColors.textPrimary,
            style = MaterialTheme.typography.headlineSmall
        )
        // TextAlign.Center matters when a long tagline wraps. The Column centres only the text's
        // box, not the lines inside it.
        Text(
            text = tagline,
            color = AppColors.textSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
