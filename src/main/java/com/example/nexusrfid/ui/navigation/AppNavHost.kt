package com.example.nexusrfid.ui.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.nexusrfid.ui.app.NexusRfidAppState
import com.example.nexusrfid.ui.app.Routes
import com.example.nexusrfid.ui.components.AppTopBar
import com.example.nexusrfid.ui.components.CupertinoTabBar
import com.example.nexusrfid.ui.components.EmptyStateBox
import com.example.nexusrfid.ui.screens.inventory.InventoryListScreen
import com.example.nexusrfid.ui.screens.login.LoginScreen
import com.example.nexusrfid.ui.theme.AppColors

/**
 * The login form until a sign-in succeeds, then the current tab under the top bar, above the tab bar.
 */
@Composable
fun AppNavHost(appState: NexusRfidAppState) {
    if (appState.session == null) {
        LoginScreen(onLoginRequest = { user, password -> appState.signIn(user, password) })
        return
    }
    val route = appState.currentRoute
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.screenBackground)
            .statusBarsPadding()
    ) {
        AppTopBar(
            title = titleFor(route),
            isDarkMode = appState.isDarkMode,
            onDarkModeToggle = appState::toggleDarkMode,
            onSettingsClick = { appState.navigateTo(Routes.Settings) }
        )
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            when (route) {
                Routes.Inventory -> InventoryListScreen(inventories = appState.inventories)
                Routes.Settings -> EmptyStateBox(title = "Ajustes do coletor")
                else -> EmptyStateBox(title = "Busca global")
            }
        }
        CupertinoTabBar(
            selectedRoute = route,
            onTabClick = appState::navigateTo
        )
    }
}

private fun titleFor(route: String): String = when (route) {
    Routes.Inventory -> "Inventários"
    Routes.Settings -> "Ajustes"
    else -> "Busca Global"
}
