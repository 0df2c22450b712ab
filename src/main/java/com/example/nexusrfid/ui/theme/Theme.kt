/*
 * Wraps content in MaterialTheme using the darkMode palette's colours, the app's shapes and
 * typography, and keeps AppColors in step with darkMode.
 */
package com.example.nexusrfid.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect

@Composable
fun NexusRFIDTheme(
    darkMode: Boolean = false,
    content: @Composable () -> Unit
) {
    val palette = appPaletteFor(darkMode)

    // Runs after composition commits, so the AppColors state write does not happen
    // mid-composition.
    SideEffect {
        if (darkMode) AppColors.setDark() else AppColors.setLight()
    }

    val colorScheme = if (darkMode) nexusDarkColorScheme(palette) else nexusLightColorScheme(palette)

    MaterialTheme(
        colorScheme = colorScheme,
        shapes = nexusShapes,
        typography = AppTypography.material,
        content = content
    )
}
