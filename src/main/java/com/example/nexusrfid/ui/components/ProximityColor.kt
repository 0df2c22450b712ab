/*
 * Maps a percent to a colour band: 0 or less uses the secondary text colour, under 25 red, under
 * 55 amber, under 80 blue, and anything else green. For example, 60 is blue.
 */
package com.example.nexusrfid.ui.components

import androidx.compose.ui.graphics.Color
import com.example.nexusrfid.ui.theme.AppColors

/**
 * Colour of a proximity percent, in the same bands as proximityLabelFor.
 */
fun proximityColorFor(percent: Int): Color = when {
    percent <= 0 -> AppColors.textSecondary
    percent < 25 -> AppColors.dangerRed
    percent < 55 -> AppColors.warningAmber
    percent < 80 -> AppColors.primaryActionBlue
    else -> AppColors.positiveGreen
}
