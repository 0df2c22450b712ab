package com.example.nexusrfid.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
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
