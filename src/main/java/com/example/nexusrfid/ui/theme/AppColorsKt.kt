/*
 * Defines the two fixed palettes and turns a palette into a Material 3 colour scheme.
 * appPaletteFor picks a palette from a dark flag, NexusRFIDTheme passes it to nexusDarkColorScheme
 * or nexusLightColorScheme, and AppColors switches between these same two palette objects. The
 * JvmName annotation fixes the JVM class name for these top-level declarations as AppColorsKt.
 */
@file:JvmName("AppColorsKt")

package com.example.nexusrfid.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Colours are 0xAARRGGBB; all are opaque except positiveBorder and dangerSoft, whose 0x33 alpha is
 * 51/255, about 20% opacity. Several roles share one value, for example topBarBlue and
 * cardSurface.
 */
internal val DarkPalette = AppColorPalette(
    screenBackground = Color(0xFF000000),
    cardSurface = Color(0xFF161617),
    cardSurfaceHighlight = Color(0xFF1D1D1F),
    divider = Color(0xFF2C2C2E),
    accentBorder = Color(0xFF3A3A3C),
    fieldBackground = Color(0xFF1C1C1E),
    primaryActionBlue = Color(0xFF2997FF),
    brandSignalBlue = Color(0xFF2997FF),
    textPrimary = Color(0xFFF5F5F7),
    textSecondary = Color(0xFF86868B),
    topBarBlue = Color(0xFF161617),
    topBarOnBlue = Color(0xFFF5F5F7),
    warningAmber = Color(0xFFFF9F0A),
    automationFuchsia = Color(0xFFAF52DE),
    positiveGreen = Color(0xFF30D158),
    dangerRed = Color(0xFFFF453A),
    mutedSurface = Color(0xFF1C1C1E),
    darkModal = Color(0xFF161617),
    brandMarkSurface = Color(0xFF1C1C1E),
    brandMarkOnSurface = Color(0xFFFFFFFF),
    accentSurface = Color(0xFF1C1C1E),
    heroSurface = Color(0xFF161617),
    heroSurfaceStrong = Color(0xFF1D1D1F),
    positiveBorder = Color(0x3330D158),
    dangerSoft = Color(0x33FF453A),
    brandBlue900 = Color(0xFF1C1C1E),
    brandBlue700 = Color(0xFF2997FF),
    brandBlue500 = Color(0xFF2997FF),
    brandBlue300 = Color(0xFF7DB5FF),
    brandBlue100 = Color(0xFF2C2C2E),
)

/**
 * positiveBorder and dangerSoft use alpha 0x1A (26/255, about 10%), a fainter tint than the dark
 * palette's 0x33.
 */
internal val LightPalette = AppColorPalette(
    screenBackground = Color(0xFFF5F5F7),
    cardSurface = Color(0xFFFFFFFF),
    cardSurfaceHighlight = Color(0xFFFAFAFC),
    divider = Color(0xFFD2D2D7),
    accentBorder = Color(0xFFC7C7CC),
    fieldBackground = Color(0xFFFFFFFF),
    primaryActionBlue = Color(0xFF0071E3),
    brandSignalBlue = Color(0xFF0066CC),
    textPrimary = Color(0xFF1D1D1F),
    textSecondary = Color(0xFF6E6E73),
    topBarBlue = Color(0xFFFFFFFF),
    topBarOnBlue = Color(0xFF1D1D1F),
    warningAmber = Color(0xFFFF9F0A),
    automationFuchsia = Color(0xFFAF52DE),
    positiveGreen = Color(0xFF34C759),
    dangerRed = Color(0xFFFF3B30),
    mutedSurface = Color(0xFFE5E5EA),
    darkModal = Color(0xFFFFFFFF),
    brandMarkSurface = Color(0xFFFFFFFF),
    brandMarkOnSurface = Color(0xFF0066CC),
    accentSurface = Color(0xFFFAFAFC),
    heroSurface = Color(0xFFFFFFFF),
    heroSurfaceStrong = Color(0xFFF5F5F7),
    positiveBorder = Color(0x1A34C759),
    dangerSoft = Color(0x1AFF3B30),
    brandBlue900 = Color(0xFF1D1D1F),
    brandBlue700 = Color(0xFF0066CC),
    brandBlue500 = Color(0xFF0071E3),
    brandBlue300 = Color(0xFF2997FF),
    brandBlue100 = Color(0xFFE8F2FF),
)

/**
 * Sets 15 roles from the palette; any Material role not listed keeps lightColorScheme's default.
 * onPrimary, onSecondary and onError are always white whatever the palette.
 */
fun nexusLightColorScheme(palette: AppColorPalette): ColorScheme = lightColorScheme(
    primary = palette.primaryActionBlue,
    onPrimary = Color.White,
    secondary = palette.positiveGreen,
    onSecondary = Color.White,
    tertiary = palette.brandSignalBlue,
    background = palette.screenBackground,
    onBackground = palette.textPrimary,
    surface = palette.cardSurface,
    onSurface = palette.textPrimary,
    surfaceVariant = palette.fieldBackground,
    onSurfaceVariant = palette.textSecondary,
    error = palette.dangerRed,
    onError = Color.White,
    outline = palette.divider,
    outlineVariant = palette.mutedSurface,
)

/**
 * Same mapping as the light scheme, but unset roles take dark defaults, so the caller must pair
 * this with DarkPalette to keep both halves consistent.
 */
fun nexusDarkColorScheme(palette: AppColorPalette): ColorScheme = darkColorScheme(
    primary = palette.primaryActionBlue,
    onPrimary = Color.White,
    secondary = palette.positiveGreen,
    onSecondary = Color.White,
    tertiary = palette.brandSignalBlue,
    background = palette.screenBackground,
    onBackground = palette.textPrimary,
    surface = palette.cardSurface,
    onSurface = palette.textPrimary,
    surfaceVariant = palette.fieldBackground,
    onSurfaceVariant = palette.textSecondary,
    error = palette.dangerRed,
    onError = Color.White,
    outline = palette.divider,
    outlineVariant = palette.mutedSurface,
)

/**
 * Returns one of the two shared palette instances rather than building a new one.
 */
fun appPaletteFor(isDark: Boolean): AppColorPalette {
    return if (isDark) DarkPalette else LightPalette
}
