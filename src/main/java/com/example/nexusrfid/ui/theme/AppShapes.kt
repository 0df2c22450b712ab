package com.example.nexusrfid.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

object AppShapes {
    val input = RoundedCornerShape(11.dp)
    val card = RoundedCornerShape(18.dp)
    /**
     * The 50 is a percent of the shorter side, so buttons get fully rounded pill ends.
     */
    val button = RoundedCornerShape(50)
    val modal = RoundedCornerShape(18.dp)
}

/**
 * Material shapes built from AppShapes, so Material components round like the app's own.
 */
val nexusShapes = Shapes(
    small = AppShapes.input,
    medium = AppShapes.card,
    large = AppShapes.modal
)
