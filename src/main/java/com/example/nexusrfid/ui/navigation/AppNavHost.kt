/*
 * Picks what to show from the app state. Without a session, only the login form appears. With one,
 * a column holds the top bar, the current route's screen in the remaining height, and the tab bar.
 * Screen data and every callback go to and from NexusRfidAppState, so this function keeps no state
 * of its own. Unknown routes fall back to global search, both for the body and for the title.
 */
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
import com.example.nexusrfid.ui.components.TagTargetKind
import com.example.nexusrfid.ui.screens.globalsearch.GlobalSearchScreen
import com.example.nexusrfid.ui.screens.inventory.InventoryListScreen
import com.example.nexusrfid.ui.screens.login.LoginScreen
import com.example.nexusrfid.ui.screens.settings.SettingsScreen
import com.example.nexusrfid.ui.theme.AppColors

/**
 * The login form until a sign-in succeeds, then the current tab under the top bar, above the tab bar.
 */
@Composable
fun AppNavHost(appState: NexusRfidAppState) {
    // Returning here keeps the top bar, settings button and tab bar out of reach until a session
    // exists.
    if (appState.session == null) {
        LoginScreen(onLoginRequest = { user, password -> appState.signIn(user, password) })
        return
    }
    // Read once, so the title, the body and the selected tab all use the same route in this
    // composition.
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
        // weight(1f) gives the body whatever height the top bar and tab bar leave.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            // Any route other than Inventory or Settings shows the search screen. Its back action
            // stops reading before switching to Inventory. onBarcodeScan is null when the app
            // state reports no barcode scanning, which hides the scan button.
            when (route) {
                Routes.Inventory -> InventoryListScreen(inventories = appState.inventories)
                // Back from settings always goes to global search, not to the previously shown
                // tab.
                Routes.Settings -> SettingsScreen(
                    appState = appState,
                    onBackClick = { appState.navigateTo(Routes.GlobalSearch) }
                )
                else -> GlobalSearchScreen(
                    products = appState.products,
                    searchSummary = appState.searchSummary,
                    targets = appState.targets,
                    types = TagTargetKind.entries,
                    onBackClick = {
                        appState.stopReading()
                        appState.navigateTo(Routes.Inventory)
                    },
                    initialSearchType = appState.selectedTypeKey,
                    rfidTagPreview = appState.readItems,
                    flashEnabled = appState.flashEnabled,
                    collectorModel = appState.collectorModel,
                    searchValue = appState.searchValue,
                    isReading = appState.isReading,
                    onSearchTypeChange = { appState.selectedTypeKey = it },
                    onSearchValueChange = { appState.searchValue = it },
                    onAddTarget = appState::addTarget,
                    onRemoveTarget = appState::removeTarget,
                    onToggleReading = { if (appState.isReading) appState.stopReading() else appState.startReading() },
                    onClearSearch = appState::clearSearch,
                    onProductInput = { appState.productInput = it },
                    onBarcodeScan = if (appState.canScanBarcode) ({ appState.triggerBarcodeScan() }) else null
                )
            }
        }
        // Tab taps call navigateTo directly; only the search screen's back action also stops
        // reading.
        CupertinoTabBar(
            selectedRoute = route,
            onTabClick = appState::navigateTo
        )
    }
}

/**
 * Top bar title for each route; any other route is titled as global search.
 */
private fun titleFor(route: String): String = when (route) {
    Routes.Inventory -> "Inventários"
    Routes.Settings -> "Ajustes"
    else -> "Busca Global"
}
