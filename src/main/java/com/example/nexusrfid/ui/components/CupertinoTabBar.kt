/*
 * Draws a bottom tab bar with three fixed tabs, highlighting the tab whose route equals
 * selectedRoute and reporting taps through onTabClick. The bar keeps no selection state of its
 * own, so the highlight only moves once the caller passes the new route back in as selectedRoute.
 * Each tab's route string is both the key compared for highlighting and the value handed to the
 * callback.
 */
package com.example.nexusrfid.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.Assignment
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.nexusrfid.ui.theme.AppColors

/**
 * Barra inferior no estilo Cupertino (ícones e rótulos).
 */
@Composable
fun CupertinoTabBar(
    selectedRoute: String,
    onTabClick: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The tab list is built once and reused across recompositions, and its order sets the
    // left-to-right order of the tabs.
    val items = remember {
        listOf(
            TabItemSpec("global_search", "Buscar", Icons.Filled.Search, Icons.Outlined.Search),
            TabItemSpec("inventory", "Inventários", Icons.Filled.Assignment, Icons.Outlined.Assignment),
            TabItemSpec("settings", "Ajustes", Icons.Filled.Settings, Icons.Outlined.Settings)
        )
    }

    // navigationBarsPadding adds the system navigation bar inset inside the background, so the
    // tabs sit above that bar while the card colour still fills the area behind it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(AppColors.cardSurface)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A hairline divider along the top edge separates the bar from the screen content above
        // it.
        HorizontalDivider(
            thickness = 0.5.dp,
            color = AppColors.accentBorder
        )
        // Fixed 49 dp row in which equal weights give each of the three tabs one third of the
        // width.
        androidx.compose.foundation.layout.Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(49.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            // If selectedRoute matches none of the three routes, for example on a screen outside
            // the tabs, every tab is drawn unselected.
            items.forEach { spec ->
                val selected = selectedRoute == spec.route
                // Selection changes three things together: the tint of icon and label, filled
                // versus outlined icon, and the label's font weight.
                val tint = if (selected) AppColors.primaryActionBlue else AppColors.textSecondary
                val icon: ImageVector = if (selected) spec.selectedIcon else spec.unselectedIcon

                // Each tab gets its own interaction source, paired below with indication = null so
                // a tap shows no ripple or press highlight.
                val interaction = remember { MutableInteractionSource() }
                // The whole full-height cell is the tap target, not just the icon, and the padding
                // applied after clickable stays inside that touch area.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable(
                            interactionSource = interaction,
                            indication = null,
                            onClick = { onTabClick(spec.route) }
                        )
                        .padding(top = 4.dp, bottom = 2.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The label doubles as the icon's accessibility description.
                    Icon(
                        imageVector = icon,
                        contentDescription = spec.label,
                        modifier = Modifier.size(24.dp),
                        tint = tint
                    )
                    Text(
                        text = spec.label,
                        color = tint,
                        fontSize = 10.sp,
                        fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
                        letterSpacing = 0.1.sp
                    )
                }
            }
        }
    }
}
