/*
 * Holds the app's current colour palette as Compose snapshot state and exposes each colour as a
 * getter that reads through it, so composables that read a colour recompose when the palette
 * changes. setDark and setLight update the dark flag and the palette together, and applyPalette
 * writes the palette only when it differs. Three accent colours are fixed and do not depend on the
 * palette.
 */
package com.example.nexusrfid.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

// Reads go through a mutableStateOf palette so Compose observes them;
// NexusRFIDTheme switches palettes by calling setDark()/setLight() in a SideEffect.
object AppColors {
    /**
     * Starts as LightPalette, so any read made before the theme's SideEffect first runs gets light
     * colours.
     */
    private var palette by mutableStateOf(LightPalette)

    /**
     * Only setDark and setLight change this; calling applyPalette(DarkPalette) directly switches
     * colours but leaves isDark false.
     */
    var isDark by mutableStateOf(false)
        private set

    fun setDark() {
        isDark = true
        applyPalette(DarkPalette)
    }

    fun setLight() {
        isDark = false
        applyPalette(LightPalette)
    }

    fun applyPalette(newPalette: AppColorPalette) {
        // Skips the state write when the same palette is reapplied, so repeated theme passes cause
        // no palette change.
        if (palette != newPalette) palette = newPalette
    }

    /**
     * Returns the same value as reading isDark.
     */
    fun getIsDark(): Boolean = isDark

    /**
     * These three build a new Color on each read from a constant and look the same in light and
     * dark mode.
     */
    val nebulaGlow: Color get() = Color(0xFF8B5CF6)
    val auroraMint: Color get() = Color(0xFF34D399)
    val starlight: Color get() = Color(0xFFF8FAFC)

    /**
     * Each getter reads the palette state at call time; a value copied into a plain field outside
     * composition would not follow later switches.
     */
    val screenBackground: Color get() = palette.screenBackground
    val cardSurface: Color get() = palette.cardSurface
    val cardSurfaceHighlight: Color get() = palette.cardSurfaceHighlight
    val divider: Color get() = palette.divider
    val accentBorder: Color get() = palette.accentBorder
    val fieldBackground: Color get() = palette.fieldBackground
    val primaryActionBlue: Color get() = palette.primaryActionBlue
    val brandSignalBlue: Color get() = palette.brandSignalBlue
    val textPrimary: Color get() = palette.textPrimary
    val textSecondary: Color get() = palette.textSecondary
    val topBarBlue: Color get() = palette.topBarBlue
    val topBarOnBlue: Color get() = palette.topBarOnBlue
    val warningAmber: Color get() = palette.warningAmber
    val automationFuchsia: Color get() = palette.automationFuchsia
    val positiveGreen: Color get() = palette.positiveGreen
    val dangerRed: Color get() = palette.dangerRed
    val mutedSurface: Color get() = palette.mutedSurface
    val darkModal: Color get() = palette.darkModal
    val brandMarkSurface: Color get() = palette.brandMarkSurface
    val brandMarkOnSurface: Color get() = palette.brandMarkOnSurface
    val accentSurface: Color get() = palette.accentSurface
    val heroSurface: Color get() = palette.heroSurface
    val heroSurfaceStrong: Color get() = palette.heroSurfaceStrong
    val positiveBorder: Color get() = palette.positiveBorder
    val dangerSoft: Color get() = palette.dangerSoft
    val brandBlue900: Color get() = palette.brandBlue900
    val brandBlue700: Color get() = palette.brandBlue700
    val brandBlue500: Color get() = palette.brandBlue500
    val brandBlue300: Color get() = palette.brandBlue300
    val brandBlue100: Color get() = palette.brandBlue100
}
