/*
 * One tab: its route, label, and icons for the selected and unselected states.
 */
package com.example.nexusrfid.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class TabItemSpec(
    val route: String,
    val label: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector
)
