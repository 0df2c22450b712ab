/*
 * Supplies the app's Material typography: the default scale with four styles turned semibold, so
 * the settings screen's labelLarge header and titleMedium values render semibold while every other
 * style keeps Material's defaults.
 */
package com.example.nexusrfid.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.FontWeight

object AppTypography {
    private val base = Typography()

    /**
     * Material's scale with semibold titles and labels.
     */
    val material = base.copy(
        headlineSmall = base.headlineSmall.copy(fontWeight = FontWeight.SemiBold),
        titleMedium = base.titleMedium.copy(fontWeight = FontWeight.SemiBold),
        titleSmall = base.titleSmall.copy(fontWeight = FontWeight.SemiBold),
        labelLarge = base.labelLarge.copy(fontWeight = FontWeight.SemiBold)
    )
}
