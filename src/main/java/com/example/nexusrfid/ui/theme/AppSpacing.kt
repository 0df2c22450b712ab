/*
 * Fixed spacing scale in dp, rising from 4.dp to 24.dp.
 */
package com.example.nexusrfid.ui.theme

import androidx.compose.ui.unit.dp

object AppSpacing {
    val xxs = 4.dp
    val xs = 6.dp
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 20.dp
    val xxl = 24.dp
}
