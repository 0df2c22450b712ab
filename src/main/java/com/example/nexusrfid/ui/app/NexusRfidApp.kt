/*
 * Root composable that builds the app state once and keeps its dark-mode flag equal to the system
 * setting. It releases that state when it leaves composition and shows the navigation host inside
 * the themed full-size surface.
 */
package com.example.nexusrfid.ui.app

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import com.example.nexusrfid.ui.navigation.AppNavHost
import com.example.nexusrfid.ui.theme.NexusRFIDTheme

@Composable
fun NexusRfidApp() {
    val appState = rememberNexusRfidAppState()
    val systemDarkMode = isSystemInDarkTheme()

    // This runs again only when the system setting changes, and it toggles only on a mismatch, so
    // the state follows the system instead of flipping. The theme itself reads the system flag
    // directly.
    LaunchedEffect(systemDarkMode) {
        if (appState.isDarkMode != systemDarkMode) {
            appState.toggleDarkMode()
        }
    }

    DisposableEffect(appState) {
        onDispose {
            nexusRfidAppOnDispose(appState)
        }
    }

    NexusRFIDTheme(darkMode = systemDarkMode) {
        Surface(modifier = Modifier.fillMaxSize()) {
            AppNavHost(appState = appState)
        }
    }
}
